/*
 * Loads the attraction behind a POI row off the UI thread and, on success, stores page keys in
 * preferences and opens the HTML POI activity. It reaches the holder and the activity only through
 * the PoiCheckTask that started it. onPreExecute sets destroyed to true and sends progress 95.
 * onPostExecute clears destroyed and reports progress 95 whenever the activity is not finishing,
 * even after a failed load.
 */
package com.velbevik.view;

import android.os.AsyncTask;

import com.velbevik.ActivityNavigator;
import com.velbevik.dao.AttractionDao;
import com.velbevik.model.ModelItem;
import com.velbevik.util.AppUtils;
import com.velbevik.util.PreferencesHelper;
import com.velbevik.view.fragment.WifiUpdateDialog;
import com.velbevik.view.poi.GuideHtmlPoiTravelActivity;

final class PoiLoadTask extends AsyncTask<Void, Void, Object[]> {

	final PoiCheckTask checkTask;

	PoiLoadTask(PoiCheckTask poiCheckTask) {

		super();
		checkTask = poiCheckTask;
	}

	@Override
	protected final Object[] doInBackground(Void... params) {
		return loadPoiData();
	}

	@Override
	protected final void onPostExecute(Object[] result) {
		super.onPostExecute(result);
		if (!checkTask.holder.activity4.isFinishing()) {
			checkTask.holder.activity4.destroyed = false;
			if (result != null) {
				// result[1] is the attraction id; a value of zero or less shows WifiUpdateDialog
				// instead of opening the page.
				Integer integer = Integer.valueOf(result[1].toString());
				if (integer.intValue() <= 0) {
					WifiUpdateDialog.showUpdateDialog(checkTask.holder.activity4.getSupportFragmentManager());
				} else {
					PageInfo pageinfo = checkTask.holder.activity4;
					checkTask.holder.activity4.appSettings.setBoolPref(
							pageinfo.getLink(), true);
					checkTask.holder.activity4.appSettings.setBoolPref(
							pageinfo.getSubtitle(), false);
					checkTask.holder.activity4.appSettings.setIntPref(
							pageinfo.getPoiIdKey(), integer.intValue());
					checkTask.holder.activity4.appSettings.setIntPref(
							pageinfo.getType(),
							Integer.valueOf(result[0].toString()).intValue());
					checkTask.holder.activity4.appSettings.setBoolPref(
							"KY_IS_DETAIL_VIEW_OPEN", false);
					// Key example: itemKey abc gives ID_SHARE_POI, then the class's toString text,
					// an underscore and abc; the key stores result[2].
					checkTask.holder.activity4.appSettings.setIntPref(
							(new StringBuilder("ID_SHARE_POI"))
									.append(GuideHtmlPoiTravelActivity.class
											.toString()).append("_")
									.append(checkTask.holder.itemKey).toString(),
							Integer.valueOf(result[2].toString()).intValue());
					ActivityNavigator.getInstance().openHtmlPoiActivity(
							checkTask.holder.activity4,
							GuideHtmlPoiTravelActivity.class);
				}
			}
			checkTask.holder.activity4.notifyProgress(95);
		}
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		checkTask.holder.activity4.destroyed = true;
		checkTask.holder.activity4.sendHandlerMessage(95);
	}

	/**
	 * Opens the AttractionDao with the default language link for connexionType, registers it with
	 * a null model item in PreferencesHelper, then clears the saved scroll state. The array is {0,
	 * attraction id, nightsOrTypeId}: with nightsOrTypeId 5 the id is getPrimaryKey(5), and with 0
	 * or less it is findIdByType(typeId). Any exception gives null, so no page opens.
	 */
	private Object[] loadPoiData() {
		Object result[];
		try {
			AttractionDao attractiondao = new AttractionDao(
					checkTask.holder.activity4.getApplicationContext(),
					checkTask.holder.itemKey);
			PreferencesHelper preferenceshelper = PreferencesHelper
					.getInstance(checkTask.holder.activity4.getApplicationContext());
			preferenceshelper.setDao(attractiondao);
			preferenceshelper.setModelItem((ModelItem) null);
			attractiondao.open(checkTask.holder.activity4.mainDao
					.getDefaultLanguageLink(checkTask.holder.connexionType),
					false);
			checkTask.holder.activity4.appSettings
					.removePref("KY_KEY_SCROLL_STATE");
			result = (new Object[] {
					Integer.valueOf(0),
					Integer.valueOf(checkTask.holder.nightsOrTypeId > 0 ? attractiondao
							.getPrimaryKey(checkTask.holder.nightsOrTypeId, "zattraction")
							: attractiondao.findIdByType(checkTask.holder.typeId,
									"zattraction")),
					Integer.valueOf(checkTask.holder.nightsOrTypeId) });
		} catch (Exception exception) {
			AppUtils.logException(exception, false);
			result = null;
		}
		return result;
	}
}
