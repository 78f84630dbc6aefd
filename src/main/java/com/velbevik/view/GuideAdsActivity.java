/*
 * Shows a full-screen ad and then moves on. checkServices loads the ad in the background from
 * getPublicityItem, which yields a String array holding the picture name at index 0 and an
 * optional link at index 1. With no ad, closeAd runs at once. Otherwise the picture is displayed,
 * a tap on it follows the link, and closeAd runs after 4000 ms. closeAd and the skip button either
 * finish, when the "KY_AUTO_CLOSE" extra is set, or open the guide.
 */
package com.velbevik.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.storage.StoragePaths;
import com.velbevik.license.Synchronisation;
import com.velbevik.util.AppUtils;
import com.velbevik.util.FontUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.poi.GuideHtmlPoiAdsActivity;
import com.velbevik.view.AsyncLoader;

public class GuideAdsActivity extends AbstractMtripActivity implements PageInfo {

	@Override
	protected final void checkServices(Bundle savedInstanceState) {
		super.checkServices(savedInstanceState);
		setContentView(R.layout.guide_ads_activity);

		final ImageLoader adPanel = getComponentHelper();
		final ImageView pictureView = (ImageView) findViewById(R.id.pictureAttractionDescription);
		// Hides the loader's placeholder so that only the ad picture appears.
		adPanel.setPlaceholderVisibility(View.GONE);
		new AsyncLoader<Void, Object, String[]>() {

			@Override
			protected final Object fetchAdData() {
				return getGuideDao().getPublicityItem();
			}

			@Override
			protected final void onAdLoaded(final Object result) {
				// The result is assumed to be a String[] or null; any other type would throw here.
				final String[] ads = (String[]) result;

				// The load can complete after the activity has started finishing, and then nothing
				// is shown.
				if (!isFinishing() && pictureView != null) {
					if (ads == null) {
						closeAd();
					} else {
						// Resets the "KEY_PUB_COUNT" counter to 0 each time an ad is actually
						// shown.
						appSettings.setIntPref("KEY_PUB_COUNT", 0);
						// The URL combines the picture's id from the DAO with the encoded picture
						// name.
						String url = "http://cdn.travelguide.example/img/" + getGuideDao().getPictureMtripId(ads[0]) + "/original/" + Synchronisation.encodeUrl(ads[0]);
						adPanel.displayWithOptions(ads[0], url, pictureView, getApplicationContext(), false,
								StoragePaths.getInstance(getApplicationContext()).getCurrentPicturesDir(getApplicationContext()), true);
						// Without a link the picture has no click action, and only the skip button
						// or the timer close it.
						if (!AppUtils.isBlank(ads[1])) {
							pictureView.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(final View v) {
									try {
										final String asUrl = ads[1];
										if (!AppUtils.isBlank(asUrl)) {
											// For an in-app link, preferences are written under
											// this activity's PageInfo keys before the POI screen
											// opens.
											if (asUrl.startsWith("mtrip://")) {
												appSettings.setBoolPref(getLink(), false);
												appSettings.setBoolPref(getSubtitle(), false);
												final String attractionKey = asUrl.substring(12, asUrl.length());
												// The id that tableExists returns for the key in
												// "zattraction" is stored as the POI id and used to
												// look up the subject name.
												int adId = getGuideDao().tableExists(attractionKey, "zattraction");
												appSettings.setIntPref(getPoiIdKey(), adId);
												appSettings.setSecureString(getCurrentSubjectKey(), getGuideDao().getAttractionName(adId));
												appSettings.setIntPref(getType(), 0);
												ActivityNavigator.getInstance().openHtmlPoiActivity(GuideAdsActivity.this,
														GuideHtmlPoiAdsActivity.class);
											} else {
												// Any other link opens in the internal web page
												// viewer.
												ActivityNavigator.getInstance().openInternalWebPage(GuideAdsActivity.this, true, "", asUrl);
											}
										}
									} catch (final Exception e) {
										AppUtils.logException(e, false);
									}
								}
							});
						}
						// Auto-closes 4000 ms after the ad is set up; closeAd does nothing if the
						// activity is already finishing.
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								closeAd();
							}
						}, 4000);
					}
				}
			}
		}.execute(new Void[0]);

		TextView skip = (TextView) findViewById(R.id.closePub);
		skip.setTypeface(FontUtils.getButtonTypeface(getApplicationContext()));
		skip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Same choice as closeAd, but with no isFinishing check.
				if (getIntent().getBooleanExtra("KY_AUTO_CLOSE", false)) {
					finish();
				} else {
					ActivityNavigator.getInstance().openGuide((Context) GuideAdsActivity.this);
				}
			}
		});
	}

	/**
	 * With "KY_AUTO_CLOSE" set, this returns to whatever launched the activity; otherwise it opens
	 * the guide.
	 */
	public final void closeAd() {
		if (!isFinishing()) {
			if (getIntent().getBooleanExtra("KY_AUTO_CLOSE", false)) {
				finish();
			} else {
				ActivityNavigator.getInstance().openGuide((Context) this);
			}
		}
	}

	/**
	 * Left empty, so this override takes no action on back.
	 */
	@Override
	public final void handleBack() {
		
	}

	@Override
	public final String getCurrentSubjectKey() {
		// Produces "KY_CURRENT_SUBJECT_" + class name + '_' + session key; ensureSession runs
		// first so a session key exists.
		String s=this.getClass().getName();
		SessionUtils.ensureSession(this.getApplicationContext());
		s="KY_CURRENT_SUBJECT_"+s+'_'+SessionUtils.getSessionKey();
		return s; 
	}

	@Override
	public final String getName2() {
		return null;
	}

	@Override
	public final String getImageUrl() {
		return null;
	}

	@Override
	public final String getCode() {
		return null;
	}

	@Override
	public final String getPoiIdKey() {
		String s=this.getClass().getName();
		SessionUtils.ensureSession(this.getApplicationContext());
		s="id_poi_key_of_br_"+s+'_'+SessionUtils.getSessionKey();
		return s;
	}

	@Override
	public final String getSubtitle() {
		String s=this.getClass().getName();
		SessionUtils.ensureSession(this.getApplicationContext());
		s="KY_MAP_MODE_"+s+'_'+SessionUtils.getSessionKey();
		return s;
	}

	@Override
	public final String getType() {
		String s=this.getClass().getName();
		SessionUtils.ensureSession(this.getApplicationContext());
		s="CURRENT_POSITION_POI_"+s+'_'+SessionUtils.getSessionKey();
		return s;
	}
	
	@Override
	public final String getLink() {
		String s=this.getClass().getName();
		SessionUtils.ensureSession(this.getApplicationContext());
		s="KY_HAS_VIEW_PAGER_"+s+'_'+SessionUtils.getSessionKey();
		return s;
	}
}
