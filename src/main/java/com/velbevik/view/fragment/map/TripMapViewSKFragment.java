/*
 * Draws the active trip's day on a Skobbler map surface. The task built in `createTask` clears
 * overlays, refreshes `selectedPoi` and queries the day's entries. It then adds one annotation per
 * row, with the selected POI showing its symbol in bold and other rows showing their position
 * number. Finally it draws a polyline through the points and fits the view to them. `notifyHost`
 * and `reloadMap` restart that task. Selecting an annotation either fits the map to a tile's
 * bounds or rebuilds the selection overlay and tells the host. `loadContent` writes the overlay's
 * ids into settings before opening a detail activity.
 */
package com.velbevik.view.fragment.map;

import android.database.Cursor;
import android.location.Location;
import android.view.View;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.map.SKMapSurfaceViewIMap;
import com.velbevik.model.LocatedItem;
import com.velbevik.model.MapAnnotation;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.osm.geo.GeoBounds;
import com.velbevik.storage.TripQuery;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.util.FontUtils;
import com.velbevik.util.ViewUtils;
import com.velbevik.view.PageInfo;
import com.velbevik.view.map.SKMapFragment;
import com.velbevik.view.poi.GuideHtmlPoiNavigationMapActivity;
import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.map.SKAnimationSettings;
import com.skobbler.ngx.map.SKAnnotation;
import com.skobbler.ngx.map.SKCoordinateRegion;
import com.skobbler.ngx.map.SKMapSurfaceView;

import java.util.ArrayList;
import java.util.List;

public class TripMapViewSKFragment extends
		SKMapFragment<SKMapSurfaceViewIMap> {
	/**
	 * Resolved in `initPreferences` and used as the fill colour for the loaded annotations and for
	 * `selectionAnnotation`.
	 */
	int centerColor;
	/**
	 * Refreshed at the start of every load and compared by `poiId` to decide which entry is drawn
	 * as selected.
	 */
	PointOfInterest2 selectedPoi;

	@Override
	public void onMapRegionChanged(SKCoordinateRegion mapRegion) {

	}

	@Override
	public void onMapRegionChangeStarted(SKCoordinateRegion mapRegion) {

	}

	@Override
	public void onMapRegionChangeEnded(SKCoordinateRegion mapRegion) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// References are dropped after the base teardown so they are not held past destruction.
		overlayAnnotation = null;
		selectedPoi = null;
	}

	@Override
	protected final void loadContent() {
		// Without an overlay only the callout is hidden and no activity is opened.
		if (overlayAnnotation == null) {
			calloutView.setVisibility(View.GONE);
		} else {
			// The cast requires the host activity to implement `PageInfo`; any other host throws
			// `ClassCastException` here.
			PageInfo host = (PageInfo) getActivity();

			// Keys come from the host, and the overlay's id and subject id are stored before the
			// activity opens, so the detail screen can read them.
			settings.setBoolPref(host.getLink(), false);
			settings.setBoolPref(host.getSubtitle(), true);
			settings.setIntPref(host.getPoiIdKey(), overlayAnnotation.getUniqueID());
			settings.setIntPref(host.getSubjectKey(), getDataManager().getSubjectIdOfAttraction(overlayAnnotation.getUniqueID()));
			settings.setIntPref(host.getType(), 0);
			ActivityNavigator.getInstance().openHtmlPoiActivity(getActivity(),
				GuideHtmlPoiNavigationMapActivity.class);
		}
	}

	@Override
	protected final void bindViews(View view) {
		super.bindViews(view);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				
			}
		});
	}

	@Override
	protected final MapTask createTask(GeoBounds area, boolean cache,
			boolean status, boolean userRequested, boolean param) {
		return new MapTask(this, area, cache, status) {

			@Override
			protected ArrayList<MapAnnotation> doInBackground(Object[] params) {
				return loadPoints();
			}

			private final ArrayList<MapAnnotation> loadPoints() {
				// Annotations go straight onto the map; the returned list stays empty
				ArrayList<MapAnnotation> annotations = new ArrayList<MapAnnotation>(200);

				Cursor c = null;

				try {
					((SKMapSurfaceViewIMap) mapControl).clearOverlays();
					selectedPoi = getDataManager().getSelectedPoi();
					TripQuery tripQuery = new TripQuery();
					c = tripQuery.query(null, -1, null, null,
							null, getDataManager(), null,
							getDataManager().loadActiveTrip(true, true, false).dayToShow,
							null, -1, null);

					MapAnnotation marker;
					List<SKCoordinate> locations = new ArrayList<SKCoordinate>();
					SKCoordinate current;
					if (c != null) {
						// Rewinds to before the first row so `moveToNext` starts at row 0 even if
						// the cursor was already moved.
						c.moveToPosition(-1);
					}
					while (c != null
							&& c.moveToNext()) {
						current = new SKCoordinate();
						double mlat = c.getDouble(c
								.getColumnIndex("ZA_ZLATITUDE"));
						double mlng = c
								.getDouble(c
										.getColumnIndex("ZA_ZLONGITUDE"));
						current.setLatitude(mlat);
						current.setLongitude(mlng);
						locations.add(current);
						int id = c.getInt(c
								.getColumnIndex("_id"));

						// A match with the selected POI picks the row's symbol and bold font;
						// every other row gets its one-based position and the regular typeface.
						if (selectedPoi != null && selectedPoi.poiId == id) {
							String symbol = c.getString(c.getColumnIndex("ZSYMBOL"));
							// The category column is read but its value is not used
							c.getInt(c.getColumnIndex("ZIDMTRIP"));
							marker = ViewUtils.createAnnotation(
									id, 
									mlat,
									mlng, 
									centerColor, 
									symbol,
									getAppContext(),
									FontUtils.kelsonBold(getAppContext()));
							marker.isUserMarker = (true);
						} else {
							// The third row, at position 2, is labelled "3".
							String label = "" + (c.getPosition() + 1);
							c.getInt(c.getColumnIndex("ZIDMTRIP"));
							marker = ViewUtils.createAnnotation(
									id, 
									mlat,
									mlng, 
									centerColor, 
									label,
									getAppContext(),
									FontUtils.getTypeface(getAppContext()));
						}
						marker.isHidden = (true);
						// The index is one-based like the label; `onAnnotationSelected` hands it
						// back to `showOverlay` so the overlay shows the same number.
						marker.index = c.getPosition() + 1;
						((SKMapSurfaceViewIMap) mapControl).addAnnotationAnimated(
								marker,
								SKAnimationSettings.ANIMATION_NONE);
					}
					// The selected POI is appended after all rows, so the polyline ends at it and
					// the fitted box includes it even when it is not in the day's list.
					if (selectedPoi != null) {
						locations.add(selectedPoi);
					}
					if (locations.size() > 0) {
						SKMapSurfaceView view = ((SKMapSurfaceViewIMap) getMapControl())
								.getMapSurfaceView();
						view.addPolyline(AppUtils2.createPolyline(locations));

						view.fitBoundingBox(GeoBounds.boundsOf(locations), 80, 300);
					}
				} catch (Exception ex) {
				} finally {
					// The cursor is closed whether reading finished or threw.
					if (c != null)
						c.close();
				}
				return annotations;
			}

		};
	}

	@Override
	protected final boolean isBalloonEnabled() {
		return false;
	}

	@Override
	public final void showLocation(Location location, String iconPath,
			int iconId, int colorId, String symbol, boolean loadCallout,
			int imageResId, boolean adaptMaps) {
		// `imageResId` is stored as the item id, and `iconPath` is parsed as the overlay index:
		// null or empty gives 1, non-numeric text throws `NumberFormatException`.
		LocatedItem item = new LocatedItem();
		item.poiId = imageResId;
		item.setLatitude(location.getLatitude());
		item.setLongitude(location.getLongitude());
		item.iconId = iconId;
		item.subcategoryId = colorId;
		item.iconName = symbol;
		showOverlay(item,
				!AppUtils.isNullOrEmpty(iconPath) ? Integer.valueOf(iconPath) : 1);

	}

	@Override
	protected final void showOverlay(LocatedItem item, int index) {
		// Earlier overlays are cleared and the map's annotation with this id is deleted, so the
		// rebuilt marker replaces it instead of doubling it.
		this.clearOverlays();
		if (item != null) {
			((SKMapSurfaceViewIMap) mapControl).deleteAnnotation(item.poiId);
			boolean isSelected = selectedPoi != null && selectedPoi.poiId == item.poiId;
			// Two annotations come from the same item: this one uses `centerColor` and is kept in
			// the field, while the one below uses `subcategoryId` as its colour and is placed on
			// the map.
			selectionAnnotation = ViewUtils.createAnnotation(
					item.poiId,
					item.getLatitude(), 
					item.getLongitude(), 
					centerColor,
					isSelected ? item.iconName : String.valueOf(index),
					getAppContext(),
					isSelected ? 
							FontUtils.kelsonBold(getAppContext()) : 
							FontUtils.getTypeface(getAppContext()));
			selectionAnnotation.isHidden = (true);
			
			selectionAnnotation.index = index;
		
			MapAnnotation marker =ViewUtils.createAnnotation(
					item.poiId,
					item.getLatitude(), 
					item.getLongitude(), 
					item.subcategoryId,
					isSelected ? item.iconName : String.valueOf(index),
					getAppContext(),
					isSelected ? 
							FontUtils.kelsonBold(getAppContext()) : 
							FontUtils.getTypeface(getAppContext())
							);
			marker.isHidden = (true);
			
			marker.index = index;
			((SKMapSurfaceViewIMap) mapControl).addAnnotation(marker);
		}
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.map_view_sk_new;
	}

	@Override
	protected final void initPreferences() {
		centerColor = AppUtils.getColor(getAppContext(), R.color.gh_subject_un_selected_center);
	}

	@Override
	protected final boolean prepareArguments() {
		return true;
	}

	@Override
	protected final void notifyHost() {
		// After telling the host, the map reloads with `query` true, which cancels the running
		// task and removes all annotations first.
		if (getActivity() instanceof MapCallback) {
			((MapCallback) getActivity()).onMapUpdated();
		} else if (getParentFragment() instanceof MapCallback) {
			((MapCallback) getParentFragment()).onMapUpdated();
		}
		reloadMap(true, true, false, false);
	}
	@Override
	public final void reloadMap(boolean cache, boolean query, boolean load, boolean canCache) {
		if(mapControl!=null){
			SKMapSurfaceView map = ((SKMapSurfaceViewIMap) mapControl)
					.getMapSurfaceView();
			if(map!=null){
				// Without `query` the running task is left alone and the new task's annotations
				// are added to those already shown.
				if(query){
					cancelTask();
					map.deleteAllAnnotationsAndCustomPOIs();
				}
				// The new task covers the currently visible region of the map.
				GeoBounds bounds = new GeoBounds(
						map.getBoundingBoxForRegion(map
								.getCurrentMapRegion()));
				startMapTask(bounds, cache, load, null,
						false, canCache);
			}
		}
	}
	
	@Override
	public void onAnnotationSelected(SKAnnotation annotation) {
		// Annotations flagged as selected fit the map to the tile found by their `type`; any other
		// annotation rebuilds the overlay.
		if(annotation instanceof MapAnnotation 
				&& ((MapAnnotation) annotation).isSelected) {
			GeoBounds bounds = getDataManager().findTileByPk(
					((MapAnnotation)annotation).type, false);
			fitBounds(bounds);
			
		} else if(annotation!=null && mapControl!=null 
				&& !isInvalid() && calloutView!=null) {
				LocatedItem item = getDataManager().getAttraction(annotation.getUniqueID());
				// The cast requires the annotation to be a `MapAnnotation`; any other type
				// reaching this branch throws `ClassCastException`.
				showOverlay(item, ((MapAnnotation) annotation).index);
				if (getActivity() instanceof MapCallback) {
					((MapCallback) getActivity()).onAnnotationSelected(annotation
							.getUniqueID());
				} else if (getParentFragment() instanceof MapCallback) {
					((MapCallback) getParentFragment())
							.onAnnotationSelected(annotation.getUniqueID());
				}
		} 
	}

}
