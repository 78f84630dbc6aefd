/*
 * Background task that reloads the points for the map view's area into its primary overlay. Then,
 * on the UI thread, it moves the start and end markers to the end of the secondary overlay list
 * and calls y().k() on the view.
 */
package com.velbevik.osm.views.overlays;

import android.database.Cursor;
import android.os.AsyncTask;

import com.velbevik.osm.geo.OsmLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.mapsforge.android.maps.b_2;

/**
 * Loads the locations of the visible map area in the background.
 */
final class AClosure4 extends AsyncTask<Object, Void, Boolean> {
	final AbstractMarkerMapView to_whom;

	AClosure4(AbstractMarkerMapView forWhichMapView) {
		to_whom = forWhichMapView;
	}


	@Override protected void onPreExecute() {
	}

	@Override protected Boolean doInBackground(Object... params) {
		return loadPois();
	}

	private Boolean loadPois() {
		try {
			List<org.mapsforge.android.maps.c.f> locations_to_show =
					Collections.synchronizedList(new ArrayList<org.mapsforge.android.maps.c.f>());
			Cursor pos_of_spec_types = null;
			try {
				pos_of_spec_types = to_whom.dao.getMapSubjects();
				b_2 area_covered_by_mappo_view = to_whom.t();

				// The subject ids read from the ZIDMTRIP column are passed as a filter only when
				// t().b() is at most G() minus 2. Otherwise loadTopAttractions gets an empty list.
				if (area_covered_by_mappo_view.b() <= (to_whom.G() - 2)) {
					ArrayList<Integer> specific_types = new ArrayList<Integer>();
					while(pos_of_spec_types!=null && pos_of_spec_types.moveToNext()) {
						specific_types.add(pos_of_spec_types.getInt(pos_of_spec_types.getColumnIndex("ZIDMTRIP")));
					}
					to_whom.dao.loadTopAttractions(area_covered_by_mappo_view.a(),
								locations_to_show,
								to_whom,
								specific_types);
				} else {
					to_whom.dao.loadTopAttractions(area_covered_by_mappo_view.a(),
								locations_to_show,
								to_whom, new ArrayList<Integer>());
				}
				// Reached only if loading did not throw. Any exception in either try returns false
				// and leaves the overlay items as they were.
				to_whom.primaryOverlay.setItems(locations_to_show);
				return true;
			} catch (Exception e) {

				return false;
			} finally {
				// The cursor is closed whether loading succeeds or fails.
				if (pos_of_spec_types != null) {
					pos_of_spec_types.close();
				}
			}
		} catch (Exception e) {

			return false;
		}
	}

	@Override protected void onPostExecute(Boolean result) {
		if (result && !isCancelled() && !to_whom.H()) {
			List mapOverlays = to_whom.secondaryOverlay.getItems();
			
			//Keep the start and end markers on top of the other overlays.
			if(to_whom.startMarker!=null) {
				// Removing and then adding moves the marker to the end of the list; a marker that
				// was not in the list is simply appended.
				mapOverlays.remove(to_whom.startMarker);
				mapOverlays.add(to_whom.startMarker);
			}
			if(to_whom.endMarker!=null) {
				mapOverlays.remove(to_whom.endMarker);
				mapOverlays.add(to_whom.endMarker);
			}
			
			to_whom.y().k();
		}
	}
}
