/*
 * Shows a point of interest's description through the parent web view and decides whether a
 * details bottom bar appears. Without a POI id it falls back to handleBack, and offline it hides
 * the bar. Online, a background task looks for a matching wiki file; when one is found, it shows
 * the bar and wires its button to open that file. Arabic text is wrapped for right-to-left
 * display.
 */
package com.velbevik.view;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppUtils;

import java.io.File;
import java.util.Locale;

public class WebViewDescriptionActivity extends WebViewActivity {
	
	@Override
	protected final void checkServices(Bundle savedInstanceState) {
		super.checkServices(savedInstanceState);
		final View seeAverageSpendAndMoreDetailsLinearLayout = findViewById(R.id.bottomBarRL);
		try {
			final boolean offline = !AppUtils.isNetworkAvailable(getApplicationContext());
			final int poiId = getIntent().getIntExtra("ID_POI_KEY", -1);
			if (poiId == -1) {
				handleBack();
			} else {
				// Read on the main thread so the background task can use it.
				final String currentLanguage = appSettings.locale.getLanguage();
				if (offline) {
					seeAverageSpendAndMoreDetailsLinearLayout.setVisibility(View.GONE);
				} else {
					new AsyncTask<Void, Void, String>() {

						@Override
						protected void onPreExecute() {
							// The bar stays hidden while the lookup runs, and afterwards too
							// unless a name is found.
							seeAverageSpendAndMoreDetailsLinearLayout.setVisibility(View.GONE);
						}

						@Override
						protected String doInBackground(Void... params) {
							return resolveContent();
						}

						private String resolveContent() {
							String ret = null;
							try {
								int id = getGuideDao().getMtripId(poiId, "zattraction");
								if (offline) {
									String url = getGuideDao().getDescriptionLink(poiId, currentLanguage);
									// Inserts ".m" after the first host label to get the mobile site address
									String m = url.toLowerCase(Locale.getDefault()).substring(url.toLowerCase(Locale.getDefault()).indexOf("http://") + 7, url.toLowerCase(Locale.getDefault()).length());
									ret = "http://" + m.substring(0, m.indexOf(".")) + ".m" + m.substring(m.indexOf("."), m.length());
								} else {
									// Looks in the current wiki directory for a file named
									// language_id, for example language "en" and id 42 give
									// "en_42". It returns that name only if the file exists,
									// otherwise null.
									String ttt = currentLanguage.toLowerCase(Locale.getDefault()) + "_" + id;
									if (new File(StoragePaths.getInstance(getApplicationContext()).getCurrentWikiDir(getApplicationContext()) + "/" + ttt).exists()) {
										ret = ttt;
									}
								}
							} catch (Exception e) {
								AppUtils.logException(e, false);
							}
							return ret;
						}

						@Override
						protected void onPostExecute(final String result) {
							// A null result leaves the bar hidden and the button without a
							// listener.
							if (! isFinishing() && seeAverageSpendAndMoreDetailsLinearLayout != null && result != null) {
								if (result != null && result.length() > 0) {
									seeAverageSpendAndMoreDetailsLinearLayout.setVisibility(View.VISIBLE);
								} else {
									seeAverageSpendAndMoreDetailsLinearLayout.setVisibility(View.GONE);
								}
								
								findViewById(R.id.seeMoreDetailBtn).setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										try {
											if (offline) {
												if (checkNetworkAvailable(R.string.You_are_not_connected_to_the_Internet)) {
													ActivityNavigator.getInstance().openWebView(WebViewDescriptionActivity.this, null, "", result.toLowerCase(Locale.getDefault()), true);
												}
											} else {
												ActivityNavigator.getInstance().openWebView(WebViewDescriptionActivity.this, null, "", "file://" + StoragePaths.getInstance(getApplicationContext()).getCurrentWikiDir(getApplicationContext()) + "/" + result.toLowerCase(Locale.getDefault()), true);
											}
										} catch (Exception e) {
										}
									}
								});
							}
						}
					}.execute();
				}
			}
		} catch (Exception e) {
			// Any exception while setting up hides the bar.
			seeAverageSpendAndMoreDetailsLinearLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected final int getLayoutResId() {
		return R.layout.web_view_description_activity;
	}
	
	@Override
	protected final void loadContent(final String data, final String url, final Boolean isLoadUrl) {
		final String lang = appSettings.locale.getLanguage();
		super.loadContent((lang != null && data != null & lang.equalsIgnoreCase("ar")) ? "<p style=\"direction: rtl;\">" + data + "</p>" : data, url, isLoadUrl);
	}
}
