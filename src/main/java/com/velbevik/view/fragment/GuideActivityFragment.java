/*
 * Drives the guide home screen. onCreateView inflates the layout, wires the shortcut buttons, and
 * starts both a header task and a cursor loader for the subject menu; onLoadFinished then hands
 * the rows to the adapter and restores a saved scroll offset. Menu taps go through the static
 * openMenuItem, which picks a path from the item's action string or special subject id, often
 * through background tasks that call back into openTag, openArticle or openCouponList. The scroll
 * offset is kept under the settings key KY_KEY_SCROLL_STATE: onDestroy writes it, and it is
 * consumed once after the next load.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.time.BrowserMode;
import com.velbevik.model.Article;
import com.velbevik.storage.ActivityHelper;
import com.velbevik.storage.GuideLauncher;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GuideUtils;
import com.velbevik.util.PreferenceUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.util.Tracker2;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.component.OnClickWhenDisableLinearLayout;
import com.velbevik.view.component.PositionListener;
import com.velbevik.view.component.ScrollViewParallaxAnim;
import com.velbevik.view.component.list.AdapterHost;

/**
 * Guide home screen: a header image, the subject menu list loaded from the
 * database and shortcut buttons (favorites, search, nearby, augmented reality).
 */
public class GuideActivityFragment extends BaseFragment implements
		LoaderCallbacks<Cursor>, View.OnClickListener {

	/**
	 * Kept across view recreation; onCreateView builds a new one only after onDestroy has cleared
	 * it.
	 */
	private SubjectsAdapter cursorAdapter;

	private AdapterHost subjectList;
	/**
	 * Package-private so the posted scroll-restore runnable can read it; null after onDestroy.
	 */
	ScrollView scrollView;

	/**
	 * Handles a click on a subject menu item, dispatching on its action string
	 * or, when there is none, on its special subject id.
	 */
	static void openMenuItem(GuideActivityFragment fragment, int subjectId,
			String title, String action, int linkId) {
		// Actions are compared case-insensitively and checked first; only when no action branch
		// matches does the subject id decide.
		if ("GEOFENCE".equalsIgnoreCase(action)) {
			GeofenceSettingsDialog.showGeofenceSettings(fragment.getActivity()
					.getSupportFragmentManager());
		} else if ("ZANCILLARY".equalsIgnoreCase(action)) {
			// For ancillary items, subjectId is passed as the fallback subject and linkId as the
			// affiliate id.
			new GuideActivityFragment$5(fragment, subjectId, linkId)
					.execute(new Void[0]);
		} else if (!AppUtils.isBlank(action)
				&& action.toLowerCase().contains("###")) {
			// action has the form "tag###<id>" or "article###<id>"
			String[] parts = action.split("###");
			// For tag###12, split gives tag and 12, so tag 12 opens with the item's subject as
			// fallback; a first part matching neither tag nor article does nothing.
			int targetId = Integer.valueOf(parts[1]);
			if (parts[0].toLowerCase().startsWith("tag")) {
				fragment.openTag(targetId, subjectId);
			} else if (parts[0].toLowerCase().startsWith("article")) {
				fragment.openArticle(targetId);
			}
		} else if ("coupon".equalsIgnoreCase(action)) {
			// Here subjectId doubles as the article id whose categories are checked.
			new GuideActivityFragment$6(fragment, subjectId)
					.execute(new Void[0]);
		} else {
			switch (subjectId) {
			case 900003:
			case 900012: {
				// Looks up the article linked to linkId for the current trip. A positive id opens
				// it as a tree list; otherwise the subject's articles are listed by search under
				// the subject's name.
				int linkedId = fragment.getDao().getArticleId(
						fragment.getDao().getCurrentTrip(false, false, false,
								false).id, linkId);
				if (linkedId > 0) {
					ActivityNavigator.getInstance().openTreeArticleList(
							fragment.getActivity(), title,
							String.valueOf(linkedId), null, true, 100);
					break;
				}
				ActivityNavigator.getInstance().openSearchArticleList(
						fragment.getActivity(),
						fragment.getDao().getSubjectName(linkId),
						String.valueOf(linkId), false, 100);
				break;
			}
			case 900006:
				if (!((AbstractMtripActivity) fragment.getActivity())
						.isDialogBlocked()) {
					InfoDialogFragment.newInstance().show(
							fragment.getActivity().getSupportFragmentManager(),
							InfoDialogFragment.class.toString());
				}
				break;
			case 900007: {
				// Category 24's article supplies the destinations HTML; a missing article passes
				// null HTML and falls back to the menu title.
				Article art = fragment.getDao().getArticleForLanguage(
						fragment.getDao().getArticlePkByCategory(24));
				String guideUrl = art != null ? art.textHtml : null;
				try {
					String markedUrl = GuideUtils.markInstalledDownloads(
							guideUrl, fragment.getActivity()
									.getApplicationContext());
					ActivityNavigator.getInstance().openOtherDestinations(
							(Context) fragment.getActivity(), markedUrl,
							art != null && art.title != null ? art.title
									: title);
				} catch (Exception e) {
					// ignored: the destinations screen is simply not opened
				}
				break;
			}
			case 900008:
				if (((AbstractMtripActivity) fragment.getActivity())
						.checkNetworkAvailable(R.string.No_network_is_detected)) {
					ActivityNavigator.getInstance().openBookingWebView(-1,
							(AbstractMtripActivity) fragment.getActivity(), "",
							"http://m.booking.com/index.html?aid=-1");
				}
				break;
			case 900009: {
				Context ctx = fragment.getAppContext();
				SessionUtils.ensureSession(ctx);
				// Same steps as the upgrade button in onClick.
				fragment.openArticle(SessionUtils.getUpgradeCode(ctx));
				break;
			}
			case 900010:
				((AbstractMtripActivity) fragment.getActivity())
						.checkNetworkAvailable(R.string.No_network_is_detected);
				break;
			default:
				// Zero or negative ids do nothing. Any other unlisted positive id marks the guide
				// visited and opens that subject, except 900001, which opens favorites.
				if (subjectId > 0) {
					PreferenceUtils.setGuideVisited(fragment.getActivity()
							.getApplicationContext(), true);
					if (subjectId == 900001) {
						GuideLauncher.showFavorites(fragment.getActivity());
						break;
					}
					GuideLauncher.showGuide(subjectId, fragment.getActivity());
				}
				break;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final Tracker2 t = new Tracker2();

		View rv = inflater.inflate(R.layout.guide_activity_fragment, container,
				false);

		final OnClickWhenDisableLinearLayout augmentedRealityBtn = (OnClickWhenDisableLinearLayout) rv
				.findViewById(R.id.augmentedRealityBtn);
		final View localLL = rv.findViewById(R.id.localLL);
		final TextView localTV = (TextView) rv.findViewById(R.id.localTV);

		if(localLL != null){
			// The local section starts hidden; the header task fills localTV but does not change
			// its visibility.
			localLL.setVisibility(View.GONE);
		}
		
		// Runs alongside the loader, and its results are dropped if the fragment is gone by the
		// time it finishes.
		new GuideActivityFragment$4(this, localTV, augmentedRealityBtn)
				.execute(new Void[0]);

		scrollView = (ScrollView) rv.findViewById(R.id.parallaxId);

			if (getActivity() instanceof PositionListener
					&& scrollView instanceof ScrollViewParallaxAnim) {

				((ScrollViewParallaxAnim) scrollView)
						.setScrollListener((PositionListener) getActivity());
			}

		ImageView headerIV = (ImageView) rv.findViewById(R.id.headerIV);
		// The header takes a third of the screen height using integer division; for example, 1920
		// px gives 640 px.
		headerIV.getLayoutParams().height = settings.screenHeight / 3;

		if (cursorAdapter == null)
			cursorAdapter = new SubjectsAdapter(this, (byte) 0);
		// onCreateLoader creates loader 0 as GuideActivityFragment$2; if the loader already
		// exists, initLoader reuses it and redelivers its last cursor.
		getLoaderManager().initLoader(0, null, this);

		subjectList = (AdapterHost) rv.findViewById(R.id.subjectsLV);

		subjectList.setAdapter(cursorAdapter);

		augmentedRealityBtn.setOnClickListener(this);
		// The AR button gets both this click listener and GuideActivityFragment$1 as its Checkable
		// click handler.
		augmentedRealityBtn.setClickHandler(new GuideActivityFragment$1(this));

		rv.findViewById(R.id.favoriteBtn).setOnClickListener(this);

		rv.findViewById(R.id.searchBtn).setOnClickListener(this);

		rv.findViewById(R.id.nearByBtn).setOnClickListener(this);
		return rv;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Only a positive offset is saved, so a top position leaves any earlier value in place;
		// this must run before scrollView is nulled below.
		if (scrollView != null && scrollView.getScrollY() > 0) {
			settings.setIntPref("KY_KEY_SCROLL_STATE",
					scrollView.getScrollY());

		}

		// Destroying loader 0 here means the next onCreateView builds a fresh cursor.
		getLoaderManager().destroyLoader(0);

		if (subjectList != null) {
			subjectList.clear();
		}

		subjectList = null;

		cursorAdapter = null;

		scrollView = null;
	}

	@Override
	public void onClick(View v) {

		// Every branch sits inside the try, so an exception from navigation or DAO calls is logged
		// instead of escaping the click.
		if (v != null) {
			try {
				switch (v.getId()) {
				case R.id.augmentedRealityBtn:
					ActivityHelper
							.checkCameraPermission((AbstractMtripActivity) getActivity());
					break;
				case R.id.favoriteBtn:
					GuideLauncher.showFavorites(getActivity());
					break;
				case R.id.searchBtn:
					ActivityNavigator.getInstance().openMoreSearchPoi(
							this.getActivity());
					break;

				case R.id.nearByBtn:

					ActivityHelper
							.checkLocationPermission((AbstractMtripActivity) getActivity());
					break;
					// These two cases repeat menu items 900007 and 900009, but here failures are
					// logged rather than ignored.
					case R.id.otherGuidesBtn:

						Article				art2		= getDao().getArticleForLanguage(getDao().getArticlePkByCategory(24));
						String				guideUrl2	= art2 != null ? art2.textHtml : null;
						try{
							guideUrl2 = GuideUtils.markInstalledDownloads(guideUrl2, getAppContext());
							ActivityNavigator.
									getInstance()
									.openOtherDestinations((Context) getActivity(), guideUrl2, art2 != null ? art2.title : "");
						}catch (Exception e){
							AppUtils.logException(e, false);
						}
						break;
					case R.id.upgradeBtn:

						Context ctx = getAppContext();
						SessionUtils.ensureSession(ctx);
						openArticle(SessionUtils.getUpgradeCode(ctx));
						break;

				default:
					break;
				}
			} catch (Exception e) {
				AppUtils.logException(e, false);
			}

		}

	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (isFragmentGone() || cursorAdapter == null)
			return;
		cursorAdapter.swapCursor(cursor);

		int state = settings.getIntOrZero("KY_KEY_SCROLL_STATE");
		// The scroll is restored only when there are rows to scroll over; posting defers it to a
		// later pass of the UI thread's queue, after the adapter swap.
		if (state > 0 && cursor != null && cursor.getCount() > 0) {
			scrollView.post(new GuideActivityFragment$3(this));
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
		if (isFragmentGone() || cursorAdapter == null)
			return;
		// Detaches the old cursor from the adapter when the loader resets.
		cursorAdapter.swapCursor(null);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, final Bundle args) {
		return new GuideActivityFragment$2(this, getActivity());
	}

	final void openTag(final int tagId, final int subjectIdDef) {
		// A result of -1 means no attraction has this tag, so the caller's default subject is
		// used; for example, tag 7 with none opens under subjectIdDef.
		int subjectId = getDao().getFirstAttractionIdByTag(tagId);
		ActivityNavigator.getInstance().openBrowserList(
				getActivity(), true,
				BrowserMode.GUIDE,
				subjectId == -1 ? subjectIdDef : subjectId,
				tagId);
	}

	void openArticle(final int articleId) {
		// Runs GuideActivityFragment$7, which loads and displays the article after sending a
		// handler message.
		new GuideActivityFragment$7(this, articleId).execute(new Void[0]);
	}

	final void openCouponList(final int articleId) {
		// Starts GuideActivityFragment$8 with the article id.
		new GuideActivityFragment$8(this, articleId).execute(new Void[0]);
	}

	public final void reloadLoader() {
		try {
			// Restarting loader 0 discards the current cursor and builds a new one through
			// onCreateLoader; errors are logged, not thrown.
			getLoaderManager()
					.restartLoader(0, null, GuideActivityFragment.this);
		} catch (Exception e) {

			AppUtils.logException(e, false);
		}
	}

}
