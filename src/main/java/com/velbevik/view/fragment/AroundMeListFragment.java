package com.velbevik.view.fragment;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.velbevik.ActivityNavigator;
import com.velbevik.location.LastLocationCache;
import com.velbevik.location.LocationHolder;
import com.velbevik.storage.MapFileQuery;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.poi.AbstractGuideHtmlPoiActivity;
import com.velbevik.view.poi.GuideHtmlPoiAroundMeActivity;

import org.mapsforge.a.a.a_2;

/**
 * The places of a subject around the user's last known location; a tap opens the place.
 */
public class AroundMeListFragment extends StickyListFragment {

	/**
	 * @param subjectId the subject listed
	 * @param symbol the subject's icon glyph, shown for the places without picture
	 */
	public static StickyListFragment newInstance(int subjectId, String symbol) {
		AroundMeListFragment fragment = new AroundMeListFragment();
		Bundle args = new Bundle();
		args.putInt("KY_SUBJECT", subjectId);
		args.putString("KY_SYMBOL", symbol);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	String getTitle() {
		return getArguments() != null ? getArguments().getString("KY_SYMBOL") : null;
	}

	/**
	 * @return the location the list is built around
	 */
	Location getCenter() {
		return LastLocationCache.getInstance().getLastLocation();
	}

	@Override
	protected MapFileQuery createAdapter() {
		Location center = getCenter();
		return new MapFileQuery(center != null ? new a_2(center) : null, -1, 0);
	}

	/**
	 * @return the detail screen the places open in
	 */
	Class<? extends AbstractGuideHtmlPoiActivity> getDetailScreen() {
		return GuideHtmlPoiAroundMeActivity.class;
	}

	/**
	 * Opens the place tapped, among the places of the list's subject
	 * 
	 * @param poiId the place
	 * @param position its position in the list
	 */
	@Override
	void onHeaderChanged(int poiId, int position) {
		if (isInactive()) {
			return;
		}
		LocationHolder.getInstance().location = getCenter();
		Context context = getAppContext();
		SessionUtils.ensureSession(context);
		String suffix = getDetailScreen().getName() + "_" + SessionUtils.getSessionId();
		AppPreferences preferences = AppPreferences.getInstance(context);
		preferences.setIntPref("id_poi_key_of_br_" + suffix, poiId);
		preferences.setIntPref("CURRENT_POSITION_POI_" + suffix, position);
		// the page pages through the places of this list's subject
		preferences.setIntPref("KY_CURRENT_SUBJECT_" + suffix, subjectId);
		ActivityNavigator.getInstance().openHtmlPoiActivity(getActivity(), getDetailScreen());
	}
}
