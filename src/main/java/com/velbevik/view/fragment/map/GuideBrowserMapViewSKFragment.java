/*
 * Shows attraction markers and a numbered route on a map surface, and opens an attraction page
 * from loadContent when an annotation is selected. notifyHost reloads the visible region; the task
 * from createTask collects annotations off the main thread, then onPostExecute removes those
 * flagged isNew, adds the rest and draws a polyline through the route points. The route
 * coordinates live in the task's pois list, which is filled in the background and read afterwards.
 * poiTypeId, read once in prepareArguments, filters the detail query.
 */
package com.velbevik.view.fragment.map;

import android.database.Cursor;
import android.view.View;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.model.LocatedItem;
import com.velbevik.model.MapAnnotation;
import com.velbevik.map.SKMapSurfaceViewIMap;
import com.velbevik.osm.geo.GeoBounds;
import com.velbevik.osm.views.overlays2.OverlayViews;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.util.FontUtils;
import com.velbevik.util.Utils;
import com.velbevik.util.ViewUtils;
import com.velbevik.view.PageInfo;
import com.velbevik.view.map.BaseMapFragment;
import com.velbevik.view.poi.GuideHtmlPoiNavigationMapActivity;
import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.map.SKAnimationSettings;
import com.skobbler.ngx.map.SKAnnotation;
import com.skobbler.ngx.map.SKMapSurfaceView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GuideBrowserMapViewSKFragment extends BaseMapFragment<SKMapSurfaceViewIMap> {
	int poiTypeId;
	
	@Override
	protected final int getLayoutId() {return R.layout.map_view_sk_new;}
	@Override
	protected final void initPreferences() { }
	
	@Override
	protected final boolean prepareArguments() {
		// The host activity must implement PageInfo, or this cast throws ClassCastException.
		poiTypeId = settings.getIntOrZero(((PageInfo)getActivity()).getSubjectKey());
		
		return true;
	}
	
	@Override
	protected final void notifyHost() {
		calloutView.setCustomView(balloonView);
		
		// center=true, clear=true: every overlay and annotation is dropped before the task runs,
		// so the first collection starts from an empty map.
		reloadMap(true, true, false, false);
		
		// Only one host is told: the activity wins when both implement MapCallback.
		if (getActivity() instanceof MapCallback) {
        	((MapCallback)getActivity()).onMapUpdated();
        } else if (getParentFragment() instanceof MapCallback) {
        	((MapCallback)getParentFragment()).onMapUpdated();
		}
	}
	
	@Override
    public final void reloadMap(boolean center, boolean clear, boolean zoom, boolean show) {
    	// Without a map control no task is started and nothing is cleared.
    	if (mapControl != null) {
        	final SKMapSurfaceView mapSurfaceView = mapControl.getMapSurfaceView();
        	
        	if (clear) {
        		clearOverlays();
            	mapSurfaceView.deleteAllAnnotationsAndCustomPOIs();
        	}

        	// The task's bounds are the region currently on screen.
        	startMapTask(new GeoBounds(mapSurfaceView.getBoundingBoxForRegion(mapSurfaceView.getCurrentMapRegion())), 
        			center, zoom, null, false, show);
    	}
    }
    
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		overlayAnnotation = null;
	}
	
	@Override
	protected final void loadContent() {
		// No selected annotation means there is nothing to open, so the callout is just hidden.
		if (overlayAnnotation == null) {
			calloutView.setVisibility(View.GONE);
		} else {
			final PageInfo superActivity = (PageInfo)getActivity();
			
			// All keys come from the PageInfo host, and every value is written before the activity
			// is opened.
			settings.setBoolPref(superActivity.getLink(), false);
			settings.setBoolPref(superActivity.getSubtitle(), true);
			settings.setIntPref(superActivity.getPoiIdKey(), overlayAnnotation.getUniqueID());
			settings.setIntPref(superActivity.getSubjectKey(), getDataSource().getSubjectIdOfAttraction(overlayAnnotation.getUniqueID()));
			settings.setIntPref(superActivity.getType(), 0);
			
			ActivityNavigator.getInstance().openHtmlPoiActivity(getActivity(), GuideHtmlPoiNavigationMapActivity.class);
		}
	}
	
	@Override
	protected final void bindViews(View narrowView) {
		super.bindViews(narrowView);
		
		balloonView = createBalloonView();
    	
    	// An empty listener still makes the view clickable, so taps on it stop here.
    	narrowView.setOnClickListener(new View.OnClickListener() {
    		@Override
			public final void onClick(View v) {
			}
		});
	}
		
	@Override
	protected final MapTask createTask(GeoBounds bounds, boolean center, boolean zoom, boolean alwaysShow, boolean loadMap) {
		return new MapTask(this, bounds, center, zoom) {
			// Route coordinates, filled by collectPois and read in onPostExecute.
			final List pois = new ArrayList();
			
			final boolean forceShow = alwaysShow;
			
			@Override
			protected final Object doInBackground(Object[] params) {
				return collectPois();
			}
			
			@Override
			protected final void onPostExecute(Object aResult) {
				ArrayList annotations = (ArrayList)aResult;
				
				// The base class handles the result first.
				super.onPostExecute(annotations);
				
				if (annotations != null) {
					// The polyline is drawn only when the task was not cancelled and the route has
					// points.
					if (!cancelled && pois.size() > 0) {
						final SKMapSurfaceView mapSurfaceView = mapControl.getMapSurfaceView();
						
						mapSurfaceView.addPolyline(AppUtils2.createPolyline(pois));
						
						if (zoomOnLoad) {
			    			// Zooms to the route's bounds, passing 50 and 50 as the extra fit
			    			// arguments.
			    			mapSurfaceView.fitBoundingBox(GeoBounds.boundsOf(pois), 50, 50);
			        	}
					}
	
					for (Iterator iter = annotations.iterator(); iter.hasNext(); ) {
						if (cancelled) {
							break;
						} else {
							final MapAnnotation annotation = (MapAnnotation)iter.next();
							
							// isNew here marks an annotation for removal; every other collected
							// annotation is added. The loop stops at the first cancellation check
							// that fails.
							if (annotation.isNew) {
								mapControl.deleteAnnotation(annotation.getUniqueID());
							} else {
								mapControl.addAnnotationAnimated(annotation, SKAnimationSettings.ANIMATION_NONE);
							}
						}
					}
				}
			}
			
			private ArrayList<MapAnnotation> collectPois() {
				final ArrayList newAnnotations = new ArrayList(200);
				
				try {
					final List annotations = mapControl.getAllAnnotations();
					// When centering below zoom 16, the last branch below marks every remaining
					// annotation for removal.
					final boolean showAll = centerOnLoad && mapControl.getZoom() < 16;
					
					String filterIds = "";
					for (Iterator iter = annotations.iterator(); iter.hasNext(); ) {
						final SKAnnotation annotation = 
						    (SKAnnotation)iter.next();
						
						if (cancelled) {
							return null;
						}
						
						final SKCoordinate location = annotation.getLocation();
						final double lat = location.getLatitude();
						final double lng = location.getLongitude();
		        		// Bounds are half-open: latitude in [south, north), longitude in (west,
		        		// east].
		        		final boolean isVisible = (lat < mapData.north && lat >= mapData.south &&
		        							lng > mapData.west && lng <= mapData.east);
		        		
		        		// With forceShow, focused or hidden annotations are removed so fresh ones
		        		// replace them.
		        		if (forceShow && (annotation instanceof MapAnnotation) && (((MapAnnotation)annotation).isFocused || ((MapAnnotation)annotation).isHidden)) {
		        			((MapAnnotation)annotation).isNew = true;
		        			
		        			newAnnotations.add((MapAnnotation)annotation);
		        		} else if ((annotation instanceof MapAnnotation) && (((MapAnnotation)annotation).isFocused || ((MapAnnotation)annotation).isHidden)) {
		        			filterIds += (annotation.getUniqueID()) + ",";
		        		} else {
		        			// Off-screen, unfocused annotations are removed; on-screen ones stay
		        			// and are excluded. Ids kept as 4 and 9 build "4,9,", which goes
		        			// through removeTrailingSeparator before the query.
		        			if (!isVisible && (annotation instanceof MapAnnotation) && !((MapAnnotation)annotation).isFocused || showAll) {
		        				((MapAnnotation)annotation).isNew = true;
		        				
		        				newAnnotations.add((MapAnnotation)annotation);
		        			} else {
		        				filterIds += annotation.getUniqueID() + ",";
		        			}
		        		}
					}
					
					if (cancelled) {
						return null;
					}
					
					Cursor cursor = null;
					
					try {
						String ids = Utils.removeTrailingSeparator(",", filterIds);
						cursor = getDataSource().queryPoiDetails(poiTypeId, ids, mapData);
						
						// Column 0 is the id, 1 and 2 the coordinates, 3 selects the marker view
						// and 7 its text.
						while (cursor != null && cursor.moveToNext() && !cancelled) {
		                    final MapAnnotation annotation = 
		                    	ViewUtils.createAnnotation(cursor.getInt(0), 
		                    	cursor.getDouble(1), cursor.getDouble(2), 
		                    	false, 
		                    	mapControl.getMarkerView(cursor.getInt(3), AppUtils.getColor(getContext(), R.color.gh_subject_un_selected_center), cursor.getString(7))
		                    	);
		                   
		                   newAnnotations.add(annotation);
						}
					} catch (Exception e) {
						// a failed query leaves only the route points to add
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
					
					cursor = null;
					
					try {
				    	pois.clear();
				    	
						cursor = getDataSource().queryPoiLocations(null);
				    	
				    	if (cursor != null) {
			    			// Rewinds to before the first row so moveToNext starts at row 0.
			    			cursor.moveToPosition(-1);
			    		}
				    	
				    	while (cursor != null && cursor.moveToNext() && !cancelled) {
			    			final SKCoordinate latLong = new SKCoordinate();
			    			final double latitude = cursor.getDouble(cursor.getColumnIndex("ZA_ZLATITUDE"));
			    			final double longitude = cursor.getDouble(cursor.getColumnIndex("ZA_ZLONGITUDE"));
			    			
			    			latLong.setLatitude(latitude);
			    			latLong.setLongitude(longitude);
			    			
			    			pois.add(latLong);
			    			
			    			// Labels are 1-based row positions: row 0 becomes "1".
			    			int poi_id = cursor.getPosition() + 1;
			        		final int idMtrip = cursor.getInt(cursor.getColumnIndex("_id"));
			        		final int color = AppUtils.parseColor(
			        				cursor.getString(cursor.getColumnIndex("ZA_MAINCOLOR")));
			        		final String str = String.valueOf(poi_id);
			        		
			        		cursor.getInt(cursor.getColumnIndex("ZIDMTRIP"));
			        		
			        		final MapAnnotation annotation = 
			        				ViewUtils.createAnnotation(idMtrip, latitude, longitude, color, str, getContext(),
			        				FontUtils.kelsonBold(getContext()));
			        		
			        		// isHidden makes a route marker open a numbered balloon when tapped,
			        		// and it is kept or replaced on later reloads rather than removed for
			        		// being off screen.
			        		annotation.isHidden = true;
			        		annotation.index = poi_id;
	
			        		// List.remove drops one entry equal to this annotation, if any, so the
			        		// route marker ends up once, at the end.
			        		newAnnotations.remove(annotation);
			        		newAnnotations.add(annotation);
			            }
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
					
					// Any failure above returns the partial list, and the map still shows what was
					// gathered.
					return newAnnotations;
				} catch (Exception e) {
					// return what has been collected so far
				}
				
				return newAnnotations;
			}
		};
	}
	
	@Override
	protected final boolean isBalloonEnabled() {
		// Balloons are shown explicitly in onAnnotationSelected instead.
		return false;
	}
	
	@Override
	public void onAnnotationSelected(SKAnnotation annotation) {
		final LocatedItem item = getDataSource().getAttraction(annotation.getUniqueID());

		if (annotation instanceof MapAnnotation) {
			// Hidden annotations are route markers, shown with their route number.
			if (((MapAnnotation)annotation).isHidden) {
				showNumberedBalloon(item, ((MapAnnotation)annotation).index);
			} else {
				showBalloonForPoint(item);
			}
		} else {
			showBalloonForPoint(item);
		}
		
		// A callback returning false leaves the callout to this fragment. The offset is a quarter
		// of the largest icon size over density: 96 at density 2 gives 12.
		if (getActivity() instanceof MapCallback) {
			if (!((MapCallback)getActivity()).onAnnotationSelected(annotation.getUniqueID())) {
				final float density = getResources().getDisplayMetrics().density;
				
				calloutView.setVerticalOffset(OverlayViews.getMaxIconSize(getContext()) / 4 / density);
				calloutView.showAtLocation(annotation.getLocation(), true);
				OverlayViews.bindItemToView(item, FontUtils.getTypeface(getContext()), calloutView.getRootView());
			}
		} else if (getParentFragment() instanceof MapCallback) {
        	if (!((MapCallback)getParentFragment()).onAnnotationSelected(annotation.getUniqueID())) {
                final float density = getResources().getDisplayMetrics().density;
                
                calloutView.setVerticalOffset(OverlayViews.getMaxIconSize(getContext()) / 4 / density);
                calloutView.showAtLocation(annotation.getLocation(), true);
                OverlayViews.bindItemToView(item, FontUtils.getTypeface(getContext()), calloutView.getRootView());
        	}
		}
	}
}
