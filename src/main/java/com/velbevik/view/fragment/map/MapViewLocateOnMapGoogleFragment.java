/*
 * Shows one point of interest or picture as a single marker on a Google map, with its info window
 * opened right away. loadArguments reads the map mode and ids from the launching activity's intent
 * and resolves poi through the DAO. addPoiMarker then draws the marker and packs the poi's fields
 * into its comma-separated snippet, which the info window adapter splits again to fill one of two
 * reused views. updateCamera centres the map on coordinates from the same intent, while the batch
 * loading and overlay hooks return nothing or do nothing.
 */
package com.velbevik.view.fragment.map;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.velbevik.map.google.GoogleMtripMap;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.osm.geo.GeoBounds;
import com.velbevik.osm.views.overlays2.OverlayViews;
import com.velbevik.time.MapMode;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Constants;
import com.velbevik.util.FontUtils;
import com.velbevik.view.component.RatingTextView;

public class MapViewLocateOnMapGoogleFragment extends GoogleMapFragment{

    /**
     * Set in loadArguments; addPoiMarker checks it to choose what goes into snippet field 6.
     */
    private MapMode mapMode;
    /**
     * The only point drawn; addPoiMarker adds no marker while it is null.
     */
    private PointOfInterest2 poi;

    @Override
    protected final void onViewCreated3(View view) {
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.map_view_google;
    }

    @Override
    protected final boolean loadArguments() {
        Intent intent=getActivity().getIntent();
        boolean isPicture=intent.getBooleanExtra("is_picture",false);
        // When the mode extra is missing, the mode falls back to LOCATE_POI.
        mapMode=MapMode.fromCode(intent.getIntExtra("com.velbevik.map.mode", MapMode.LOCATE_POI.code));

        // -10 is the default when the extra is absent.
        int poiId=intent.getIntExtra("ID_POI_KEY", -10);
        // Picks the lookup: journal mode uses the trip table; LOCATE_POI_PICTURE with is_picture
        // looks up ID_PICTURE; any other mode with is_picture passes poiId to findPoi; without the
        // flag, getPoiById is used.
        if (mapMode==MapMode.TRIP_JOURNAL) {
            poi=new PointOfInterest2(getDao().getTripPoi(poiId),getDao());
        } else {
            if (mapMode == MapMode.LOCATE_POI && isPicture) {
                poi = getDao().getPoiById(poiId);
            } else if (mapMode == MapMode.LOCATE_POI_PICTURE && isPicture) {
                int pictureId = intent.getIntExtra("ID_PICTURE", -10);
                poi=new PointOfInterest2(getDao().findPoi(null, pictureId, true),getDao());
            } else if (isPicture) {
                poi=new PointOfInterest2(getDao().findPoi(null, poiId, true),getDao());
            } else {
                poi = getDao().getPoiById(poiId);
            }
        }
        // Returns true whichever branch ran, even if the lookup found nothing.
        return true;
    }

    @Override
    protected final void addPoiMarker() {
        try{
            if (poi != null) {
                // category 900002 marks a picture
                String iconCode=poi.categoryId==900002?"!":poi.symbol;
                Drawable drawable = OverlayViews.createMarkerDrawable(poi.mainColor, iconCode, getContext(),
                        poi.categoryId==900002?FontUtils.getTypeface(getContext()):null);
                Bitmap markerBitmap=toBitmap(drawable);
                BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromBitmap(markerBitmap);
                MarkerOptions markerOptions;
                // Journal modes put translatedName in snippet field 6, and other modes put mapLink
                // there.
                boolean isJournal = mapMode != null && (mapMode == MapMode.TRIP_JOURNAL || mapMode== MapMode.LOCATE_POI_TRIP_JOURNAL);
                if(isJournal){
                    // Snippet fields by index: 0 id, 1 rating, 2 category, 3 colour, 4 symbol, 5
                    // -1, 6 name or map link, 7 extra info; getInfoWindow reads them by position,
                    // so the order must match.
                    markerOptions=new MarkerOptions().position(new LatLng(poi.getLatitude(), poi.getLongitude()))
                            .icon(markerIcon)
                            .snippet(poi.poiId + "," + poi.rating + "," + poi.categoryId + "," + poi.mainColor+ "," + poi.symbol+ ",-1," + poi.translatedName+"," +poi.extraInfo)
                            .title(poi.translatedName);
                }else{
                    markerOptions=new MarkerOptions().position(new LatLng(poi.getLatitude(), poi.getLongitude()))
                            .icon(markerIcon)
                            .snippet(poi.poiId + "," + poi.rating + "," + poi.categoryId + "," + poi.mainColor+ "," + poi.symbol+ ",-1," +poi.mapLink+"," +poi.extraInfo)
                            .title(poi.translatedName);
                }
                // Assumes mapControl is a GoogleMtripMap; showInfoWindow then calls the adapter
                // below at once.
                Marker marker=((GoogleMtripMap) mapControl).getGoogleMap().addMarker(markerOptions);
                marker.showInfoWindow();
            }
        }catch (Exception ex){AppUtils.logException(ex,false);}
    }

    @Override
    protected final Object[] loadData() {
        // Nothing is batch-loaded, because the marker comes from addPoiMarker.
        return new Object[0];
    }

    @Override
    protected final void onDataLoaded(Object[] poiArray) {
    }

    @Override
    protected final void onLoadStarted() {
    }

    @Override
    protected final GoogleMap.InfoWindowAdapter getInfoWindowAdapter() {
        return new GoogleMap.InfoWindowAdapter() {
            // The inflated views are cached in the adapter and refilled on each call instead of
            // being inflated again.
            private View infoWindowView;
            private View pictureView;

            @Override
            public View getInfoContents(Marker marker) {
                // Returning null here leaves the whole window to getInfoWindow.
                return null;
            }

            @Override
            public View getInfoWindow(Marker marker) {
                View v = null;
                try {
                    // For example, the snippet "12,4.5,900002,-16776961,x,-1,photo.jpg,info" gives
                    // category 900002, so the picture view loads "photo.jpg" from field 6.
                    String[] params = marker.getSnippet().split(",");
                    Integer categoryId = Integer.valueOf(params[2]);
                    // A category of zero or less returns null, and the map then uses its default
                    // window.
                    if (categoryId> 0) {
                        // category 900002 marks a picture
                        if(categoryId==900002){
                            if (pictureView == null) {
                                pictureView = getActivity().getLayoutInflater().inflate(R.layout.custom_balloon_overlay_google_picture, null);
                            }
                            ImageView pictureIV=(ImageView) pictureView.findViewById(R.id.pictureIV);
                            String pictureName=params[6];
                            // setBackground exists only from API 16, so older devices use
                            // setBackgroundDrawable.
                            if(Build.VERSION.SDK_INT< 16){
                                pictureIV.setBackgroundDrawable(new BitmapDrawable(getDao().loadPicture(pictureName)));
                            }else{
                                pictureIV.setBackground(new BitmapDrawable(getResources(),getDao().loadPicture(pictureName)));
                            }
                            v=pictureView;
                        }else{
                            if (infoWindowView == null) {
                                infoWindowView = getActivity().getLayoutInflater().inflate(R.layout.custom_balloon_overlay_osm, null);
                            }
                            // Field 3 holds a signed ARGB int, so a value such as -16776961 parses
                            // as a colour.
                            infoWindowView.findViewById(R.id.iconSubject1BkgLL).setBackgroundColor(Integer.valueOf(params[3]));
                            TextView iconTv1= (TextView) infoWindowView.findViewById(R.id.iconSubject1ITV);
                            iconTv1.setTypeface(FontUtils.getIconTypeface(getContext()));
                            iconTv1.setText(params[4]);
                            TextView titleTv= (TextView) infoWindowView.findViewById(R.id.balloon_item_title);
                            titleTv.setText(marker.getTitle());
                            RatingTextView rb= (RatingTextView) infoWindowView.findViewById(R.id.poiRatingBarRB);
                            // Field 1 is parsed as a float rating.
                            rb.setRating(Float.valueOf(params[1]),true);
                            v=infoWindowView;
                        }
                    }
                }catch(Exception ex)
                {	}
                // Stays null if any parse or lookup threw.
                return v;
            }
        };
    }

    @Override
    protected final void setupMap() {
        // The base setup runs before startLoading so the map exists when loading begins.
        super.setupMap();
        startLoading();
    }

    /**
     * There is no overlay task, because only the single marker is shown.
     */
    @Override protected final MapTask createOverlay(GeoBounds currentBounds, boolean updateAnimated, boolean isMoving, boolean enablePois, boolean enableCategories) {return null;}

    @Override public final boolean isCancelled() {return false;}

    @Override public final void setZoom(float v) {}

    @Override public final void onProgress(float v) { }

    /**
     * Location updates are ignored; this map has no location overlay.
     */
    @Override public final void onLocationReceived(Location location, String poiName, int poiId, int catId, String address, boolean progressBarIsActived, int markersOverlaySize, boolean isLocationOverlayEnable) {}

    @Override
    protected final void updateCamera() {
        Bundle extras= getActivity().getIntent().getExtras();
        // -500 lies outside any valid latitude or longitude, so it marks a missing extra.
        double centerLatitude=extras.getDouble("center_latitude_key", -500);
        double centerLongitude=extras.getDouble("center_longitude_key", -500);
        // The camera moves only when both coordinates were supplied; otherwise it stays where it
        // was.
        if(centerLatitude!=-500 && centerLongitude!=-500) {
            LatLng latLng = new LatLng(centerLatitude, centerLongitude);
            ((GoogleMtripMap)mapControl).animateCamera(CameraUpdateFactory.newLatLngZoom(latLng,Constants.DEFAULT_ZOOM));
        }
    }
}
