/*
 * Shows an SK map surface whose annotations are reloaded for the visible region. prepareArguments
 * reads the map mode. notifyHost then centres on the last location, a trip or the POI id from the
 * intent, and otherwise attaches the balloon view to the callout and reloads the current viewport.
 * Selecting an annotation either fits the map to a tile or shows a callout for the attraction and
 * remembers that annotation. loadContent later uses the remembered annotation to open the POI
 * page.
 */
package com.velbevik.view.fragment.map;

import android.content.Intent;
import android.location.Location;
import android.view.MotionEvent;
import android.view.View;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.time.MapMode;
import com.velbevik.location.LastLocationCache;
import com.velbevik.map.SKMapSurfaceViewIMap;
import com.velbevik.model.LocatedItem;
import com.velbevik.model.MapAnnotation;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.osm.geo.GeoBounds;
import com.velbevik.osm.views.overlays2.OverlayViews;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.FontUtils;
import com.velbevik.view.PageInfo;
import com.velbevik.view.map.AnnotationMapFragment;
import com.velbevik.view.poi.GuideHtmlPoiNavigationMapActivity;
import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.map.SKAnnotation;
import com.skobbler.ngx.map.SKBoundingBox;
import com.skobbler.ngx.map.SKMapSurfaceView;

public class MapViewSKFragment extends AnnotationMapFragment<SKMapSurfaceViewIMap> {

    private MapMode mapMode;

    /**
     * Hidden when the views are bound, and hidden again by the first touch, which its listener
     * consumes.
     */
    View shadowView; // hidden when touched

    @Override
    protected int getLayoutId() {
        return R.layout.map_view_sk_new;
    }

    @Override
    protected void initPreferences() {

    }

    @Override
    protected boolean prepareArguments() {

        this.mapMode = MapMode.fromCode(AppPreferences.getMapMode(getAppContext(),
                MapMode.EXPLORATION.code));
        return true;
    }

    @Override
    protected void notifyHost() {
        // The early return happens only when a location is cached. Without one, the code falls
        // through to the intent and reload handling below.
        if (mapMode == MapMode.LOCATE_POI_FROM_POI_DETAIL_NEAR_BY_AROUND_ME) {
            Location location = LastLocationCache.getInstance().getLastLocation();
            if (location != null) {
                SKCoordinate center = new SKCoordinate();
                center.setLongitude(location.getLongitude());
                center.setLatitude(location.getLatitude());
                mapControl.centerOn(center);

                return;
            }
        }

        Intent intent = getActivity().getIntent();
        if (intent != null) {
            int idPoiToCenter = intent.getIntExtra("ID_POI_KEY_TO_CENTER", -1);
            // Only positive ids are handled. Trip-journal mode builds the POI from the trip
            // record; other modes look the id up in the POI store.
            if (idPoiToCenter > 0) {
                if (mapMode == MapMode.LOCATE_POI_TRIP_JOURNAL) {
                    PointOfInterest2 poi = new PointOfInterest2(getMainDao()
                            .getTripById(idPoiToCenter), getPoiStore());
                    mapControl.centerOn(poi);
                    return;
                }
                mapControl.centerOn(getPoiStore().getPoiById(idPoiToCenter));
                return;
            }
        }

        // The balloon view is attached to the callout before the reload, so annotation callouts
        // can use it.
        calloutView.setCustomView(balloonView);
        reloadMap(true, true, false, false);
    }

    @Override
    public final boolean canSelectAnnotation(int id) {
        return true;
    }

    @Override
    public void reloadMap(boolean centerOnLoad, boolean clearMarkers,
            boolean zoomOnLoad, boolean interested) {

        // Does nothing without a map or after the view is destroyed.
        if (mapControl == null || this.isViewDestroyed()) {
            return;
        }

        SKMapSurfaceView mapSurfaceView = mapControl.getMapSurfaceView();
        if (mapSurfaceView != null) {
            // Clearing removes both the fragment's overlays and every annotation and custom POI on
            // the surface, before the current region's box becomes the GeoBounds for the new map
            // task.
            if (clearMarkers) {
                this.clearOverlays();
                mapSurfaceView.deleteAllAnnotationsAndCustomPOIs();
            }
            SKBoundingBox box = mapSurfaceView.getBoundingBoxForRegion(mapSurfaceView.getCurrentMapRegion());
            GeoBounds mapBounds = new GeoBounds(box);
            this.startMapTask(mapBounds, centerOnLoad, zoomOnLoad, null, false, interested);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the remembered annotation keeps a later loadContent from opening a page for a
        // destroyed fragment.
        this.overlayAnnotation = null;
        this.shadowView = null;
    }

    @Override
    protected final void loadContent() {
        // Without a remembered annotation, loadContent only hides the callout. Otherwise it writes
        // the POI id and its category id under the host's PageInfo keys and opens the POI page.
        if (this.overlayAnnotation == null) {
            calloutView.setVisibility(View.GONE);
        } else {
            PageInfo pageInfo = (PageInfo)getActivity();
            settings.setBoolPref(pageInfo.getLink(), false);
            settings.setBoolPref(pageInfo.getSubtitle(), true);
            settings.setIntPref(pageInfo.getPoiIdKey(), overlayAnnotation.getUniqueID());
            settings.setIntPref(pageInfo.getSubjectKey(), getPoiStore().getCategoryIdFor(overlayAnnotation.getUniqueID()));
            settings.setIntPref(pageInfo.getType(), 0);
            ActivityNavigator.getInstance().openHtmlPoiActivity(getActivity(),
                    GuideHtmlPoiNavigationMapActivity.class);
        }

    }

    @Override
    protected void bindViews(View internal) {
        super.bindViews(internal);

        // An empty click listener makes the root view clickable, so taps on it are consumed rather
        // than passed on.
        internal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        shadowView = internal.findViewById(R.id.shadowLL);
        shadowView.setVisibility(View.GONE);
        shadowView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                shadowView.setVisibility(View.GONE);
                return true;
            }
        });
    }

    @Override
    protected boolean isBalloonEnabled() {
        // Balloons are off here; onAnnotationSelected shows the callout view instead.
        return false;
    }

    public void onAnnotationSelected(SKAnnotation annotation) {
        // A selected MapAnnotation fits the map to the tile found by its type. Any other
        // annotation shows a callout, but only while the map, the view and the callout all exist.
        if (annotation instanceof MapAnnotation && ((MapAnnotation)annotation).isSelected) {
            fitBounds(getPoiStore().findTileByPk(((MapAnnotation)annotation).type, false));
        } else if (annotation != null && mapControl != null && !this.isViewDestroyed() && calloutView != null) {
            LocatedItem item = getPoiStore().getAttraction(annotation.getUniqueID());
            this.overlayAnnotation = annotation;
            OverlayViews.bindItemToView(item, FontUtils.getDefaultTypeface(getAppContext()), balloonView);
            int markerHeight = mapControl.getViewHeight();
            // The offset is the annotation's y offset minus half the map view height, using
            // integer division. For a y of 40 and a height of 601, that gives 40 - 300 = -260.
            calloutView.setVerticalOffset(annotation.getOffset().getY() - markerHeight / 2);
            calloutView.showAtLocation(this.overlayAnnotation.getLocation(), true);
        }
    }

}
