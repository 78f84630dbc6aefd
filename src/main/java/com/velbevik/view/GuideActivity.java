/*
 * Runs the guide home screen: once its base class calls checkServices, it inflates the guide
 * layout, marks the guide tab in the toolbar and stores the cell background colour channels. On
 * the first resume of each instance it starts the sync service, and the "mode" broadcasts that
 * come back pick a pop-up in handleBroadcastIntent. Listener callbacks either reload the guide
 * fragment's loader or hand off to ActivityNavigator. Coupon and guide choices query the guide DAO
 * on an AsyncTask and navigate on the main thread only while the activity is not finishing.
 */
package com.velbevik.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.dao.services.AutoSyncManadgerIntentService;
import com.velbevik.storage.ActivityHelper;
import com.velbevik.storage.GuideLauncher;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.util.Tracker2;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.component.PositionListener;
import com.velbevik.view.fragment.BrowserCallbacks;
import com.velbevik.view.fragment.EditNameDialog;
import com.velbevik.view.fragment.GeofenceSettingsListener;
import com.velbevik.view.fragment.GuideActivityFragment;
import com.velbevik.view.fragment.ItemSelectionListener;
import com.velbevik.view.fragment.RateDialogFragment;
import com.velbevik.view.fragment.SharePopupDialogFragment;
import com.velbevik.view.fragment.SubjectNameEditListener;
import com.velbevik.view.fragment.SubjectPickerListener;
import com.velbevik.view.fragment.ToolBarFragment;
import com.velbevik.view.fragment.WifiUpdateDialog;
import com.velbevik.view.listener.DataLoadListener;

import java.util.Arrays;
import java.util.List;

public class GuideActivity extends AbstractMtripActivity implements PositionListener, DataLoadListener, GeofenceSettingsListener, SubjectNameEditListener,
		ItemSelectionListener, SubjectPickerListener, BrowserCallbacks {

	@Override
	protected final ImageLoader createComponentHelper() {
		return new ImageLoader();
	}

	@Override
	public final void handleBack() {
		// The share flag is cleared before finishing, so leaving by back does not carry it over.
		this.appSettings.clearSouldShareOnFb();
		finish();
	}

	@Override
	protected final void checkServices(Bundle savedInstanceState) {
		// An exception anywhere in this setup is logged and swallowed, so the steps after the
		// failing one are skipped while the activity stays open.
		try{
		super.checkServices(savedInstanceState);

		StringBuilder str=new StringBuilder();
		str.append("START-trackView").append(this.getClass().toString());
		new Tracker2();
		sendScreenView("Guide",true);
		final Context c = getApplicationContext();
		// Session and locale errors are dropped here, so they never stop the layout from loading.
		try{
			SessionUtils.ensureSession(c);
			com.a.a.a_2.a("current",SessionUtils.getSessionKey());
			com.a.a.a_2.a("language",AppPreferences.getLocale(c).getLanguage());
		}catch(Exception e){
			
		}
		
		// The colour is a packed ARGB int and alpha is discarded; for example 0xFF336699 gives red
		// 51, green 102 and blue 153.
		int dark = AppUtils.getColor(getApplicationContext(), com.depaso.euskadiguide.R.color.guideCellBkg);
		red = (dark >> 16) & 0xff;
		green = (dark >> 8) & 0xff;
		blue = (dark >> 0) & 0xff;

		// The toolbar fragment can only be found after this layout is inflated; a null lookup
		// would throw at selectTab and land in the outer catch.
		setContentView(R.layout.guide_activity);


		ToolBarFragment frag = (ToolBarFragment) getSupportFragmentManager().findFragmentById(R.id.toolbarFragment);
		frag.selectTab(R.id.guideRL);
		ActivityNavigator.getInstance();
		ActivityNavigator.getInstance();
		}catch(Exception e){
			AppUtils.logException(e, false);	
		}
	}

	/** The pop-ups were asked for since this home screen opened. */
	private boolean popupsChecked;

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is a private field with no saved state, so a recreated activity asks the
		// service again.
		if (!popupsChecked) {
			// every opening of the home screen counts: the sync service decides the pop-ups (ads, rate the app,
			// update, pending suggestions) from its counters and answers with a "mode" broadcast
			popupsChecked = true;
			try {
				Intent intent = new Intent(this, AutoSyncManadgerIntentService.class);
				intent.putExtra("action", 6);
				intent.putExtra("action2", true);
				intent.putExtra("action3", true);
				intent.putExtra("action4", true);
				intent.putExtra("action6", true);
				intent.putExtra("action7", true);
				// A failure to start the service is logged, and the flag stays set, so this
				// instance does not retry.
				startService(intent);
			} catch (Exception e) {
				AppUtils.logException(e, false);
			}
		}
	}

	@Override
	protected final boolean supportsBroadcastReceiver() {
		return true;
	}

	@Override
	protected final void handleBroadcastIntent(Intent intent) {
		// Broadcasts that arrive while closing are ignored, so no dialog or screen opens from a
		// finishing activity.
		if (isFinishing()) {
			return;
		}
		// An intent without "mode" reads as -1 and falls to default, which does nothing.
		switch (intent.getIntExtra("mode", -1)) {
		case 1321:
			ActivityNavigator.getInstance().openAds(this);
			break;
		case 1322:
			RateDialogFragment.showRateDialog(getSupportFragmentManager());
			break;
		case 1323:
			WifiUpdateDialog.showUpdateDialog(getSupportFragmentManager());
			break;
		case 1324:
			new SharePopupDialogFragment().show(getSupportFragmentManager(), SharePopupDialogFragment.class.toString());
			break;
		default:
			break;
		}
	}

	@Override
	public final boolean isAnalyticsEnabled() {
		Context context=getApplicationContext();
		// Analytics count as enabled when either connectivity check passes.
		return AppUtils.isNetworkAvailable(context)||AppUtils.isWifiConnected(context);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		
		// Only request 550 reloads the guide list; any other code is left to the superclass.
		case 550:
			try {
				GuideActivityFragment fragment = (GuideActivityFragment) getSupportFragmentManager().findFragmentById(R.id.guideFragment);
				fragment.reloadLoader();
			} catch (Exception e) {
				AppUtils.logException(e, false);
			}
			break;
		}
	}
	

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Android delivers empty result arrays when the request is interrupted, so nothing is done
		// then.
		if(grantResults==null||grantResults.length==0){
			return;
		}
		// Only the first permission's result decides the branch.
		if(grantResults[0]==PackageManager.PERMISSION_GRANTED){
			switch(requestCode){
			case 52:
				ActivityHelper.checkLocationPermission(this);
				break;
			case 54:
			case 55:
				ActivityHelper.checkCameraPermission(this);
				break;
				default:
					
			}
		}else{
			// On denial, codes 52 and 54 show the location message with dialog tag 1445 and code
			// 55 the camera message with tag 1446.
			switch(requestCode){
			case 52:
			case 54:
				ActivityNavigator.getInstance().showChoiceDialogWithTag(getSupportFragmentManager(), getString(R.string.Cancel),getString(R.string.Settings),
						getString(R.string.Please_turn_on__Location__under_permissions_for_STRING_app__, getString(R.string.app_icone_name)), 1445, null);
				
				break;
			case 55:
				ActivityNavigator.getInstance().showChoiceDialogWithTag(getSupportFragmentManager(), getString(R.string.Cancel),getString(R.string.Settings),
						getString(R.string.Please_turn_on__Camera__under_permissions_for_STRING_app__, getString(R.string.app_icone_name)), 1446, null);
				break;
		   default:

		}
		}
	}

	@Override
	public final void onSubjectPicked(int subject) {
		// Each pick opens a new name editor for that subject.
		EditNameDialog editNameDialog = EditNameDialog.newInstance(subject);
		editNameDialog.show(getSupportFragmentManager(), "fragment_edit_name2");
	}

	@Override
	public final void showDialog(int id, int type) {
		ActivityNavigator.getInstance().openEditPoi(id,type, this);
	}

	@Override
	public final void refreshGuide() {
		try {
			// A missing fragment throws here, and the exception is logged instead of crashing the
			// callback.
			GuideActivityFragment fragment = (GuideActivityFragment) getSupportFragmentManager().findFragmentById(R.id.guideFragment);
			fragment.reloadLoader();
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
	}

	@Override
	public final boolean isEditable() {
		return false;
	}

	/**
	 * Filled from the guideCellBkg colour in checkServices; all three stay 0 if that step fails
	 * first.
	 */
	int red, green, blue;

	@Override
	public final void onSettingsSaved() {
		try {
			GuideActivityFragment fragment = (GuideActivityFragment) getSupportFragmentManager().findFragmentById(R.id.guideFragment);
			fragment.reloadLoader();
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
	}

	@Override
	public final void setPosition(int scrollPosition) {

	}

	@Override
	public final void checkSubscription(int subject, final int poi) {
		final int mSubject = subject;

		// Both DAO queries run off the main thread, and the three results travel back in one
		// array.
		new AsyncTask<Void, Void, Object[]>() {

			@Override
			protected Object[] doInBackground(final Void... voids) {
				// More than one subject row counts as open, so 2 rows give true and 1 gives false.
				boolean subscriptionOPen = getGuideDao().getSubjectCursor(poi, false).getCount() > 1;
				List<Integer> subjects = Arrays.asList(new Integer[] { mSubject });
				// A subject of 0 or less matches without querying.
				boolean subjectMatches = mSubject <= 0 || getGuideDao().hasSubject(poi, mSubject);
				return new Object[] { subscriptionOPen, subjects, subjectMatches };
			}

			@Override
			protected void onPostExecute(final Object[] results) {
				super.onPostExecute(results);
				// The result is used only when all three values are present and the activity is
				// still open.
				if (!isFinishing() && results != null && results.length == 3) {
					boolean subscriptionOPen = Boolean.valueOf(results[0].toString());
					@SuppressWarnings("unchecked")
					List<Integer> mSubject = (List<Integer>) results[1];
					boolean subjectMatches = Boolean.valueOf(results[2].toString());
					// The list screen needs both checks true; otherwise the single coupon opens.
					if (subscriptionOPen && subjectMatches) {
						ActivityNavigator.getInstance().openCouponList(GuideActivity.this, poi, mSubject);
					} else {
						ActivityNavigator.getInstance().openCouponSingle(mSubject, poi, GuideActivity.this);
					}
				}
			}
		}.execute();
	}

	@Override
	public final void onItemSelected(final int itemId) {
		new AsyncTask<Void, Void, Integer>() {

			@Override
			protected Integer doInBackground(Void... params) {
				return fetchStatusCode();
			}

			@Override
			protected void onPostExecute(Integer status) {
				super.onPostExecute(status);
				if (!isFinishing()) {
					// Status 200 opens the guide itself, 201 opens its web page, and -1 does
					// nothing.
					if (status == 200) {
						GuideLauncher.showGuide(itemId, GuideActivity.this);
					} else {
						if (status == 201) {
							// Local files resolve against the current data directory's "files"
							// folder, and the page gets a black background.
							ActivityNavigator.getInstance().openWebViewWithBackground((Context) GuideActivity.this, getGuideDao().getGuideUrl(itemId), "", "file://"
									+ StoragePaths.getInstance(getApplicationContext()).getCurrentDataDir(getApplicationContext()) + "/files", Color.BLACK);
						}
					}
				}
			}

			private Integer fetchStatusCode() {
				// Stays -1 when the DAO throws, so the selection is ignored.
				int status = -1;
				try {
					if (getGuideDao().hasGuideData(itemId)) {
						status = 200;
					} else {
						status = 201;
					}
				} catch (Exception e) {
				}
				return status;
			}
		}.execute();
	}

}
