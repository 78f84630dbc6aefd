package com.velbevik.view.fragment;

import android.location.Location;
import android.os.Bundle;

import com.velbevik.model.PointOfInterest2;
import com.velbevik.storage.MapFileQuery;
import com.velbevik.view.poi.AbstractGuideHtmlPoiActivity;
import com.velbevik.view.poi.GuideHtmlPoiNearByActivity;

import org.mapsforge.a.a.a_2;

/**
 * The places of a subject near a point of interest; a tap opens the place.
 */
public class NearByPlaceFragment extends AroundMeListFragment {

	/**
	 * @param subjectId the subject listed
	 * @param poi the point of interest the places are near
	 * @param poiId its id
	 * @param symbol the subject's icon glyph, shown for the places without picture
	 */
	public static StickyListFragment newInstance(int subjectId, PointOfInterest2 poi, int poiId, String symbol) {
		NearByPlaceFragment fragment = new NearByPlaceFragment();
		Bundle args = new Bundle();
		args.putInt("KY_SUBJECT", subjectId);
		args.putString("KY_SYMBOL", symbol);
		args.putInt("ID_POI_KEY", poiId);
		if (poi != null) {
			args.putDouble("center_latitude_key", poi.getLatitude());
			args.putDouble("center_longitude_key", poi.getLongitude());
		}
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	Location getCenter() {
		Bundle args = getArguments();
		if (args == null || !args.containsKey("center_latitude_key")) {
			return null;
		}
		Location center = new Location("");
		center.setLatitude(args.getDouble("center_latitude_key"));
		center.setLongitude(args.getDouble("center_longitude_key"));
		return center;
	}

	/** The places near the point of interest, itself left out (as GuideHtmlPoiNearByActivity pages them). */
	@Override
	protected MapFileQuery createAdapter() {
		Location center = getCenter();
		return new MapFileQuery(center != null ? new a_2(center) : null, getArguments().getInt("ID_POI_KEY"), 1);
	}

	@Override
	Class<? extends AbstractGuideHtmlPoiActivity> getDetailScreen() {
		return GuideHtmlPoiNearByActivity.class;
	}
}
