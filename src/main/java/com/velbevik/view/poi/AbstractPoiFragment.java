/*
 * Shows one point of interest with a compass, a distance label and picture-dependent styling, and
 * routes its buttons to booking, map, route, review and edit screens. Subclasses create the views
 * and assign the protected fields. The hosting activity drives updates through onMessage: codes 0
 * to 5 toggle the action view, switch between picture and no-picture colours, or rotate the
 * compass through updateCompass. onDataChanged shows the distance label only while textVisible is
 * set. onDestroy clears the view references, after which isInactive reports true and the handlers
 * skip whatever they null-check.
 */
package com.velbevik.view.poi;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.app.AppState;
import com.velbevik.model.Currency2;
import com.velbevik.osm.geo.GeoBounds;
import com.velbevik.osm.views.overlay.CompassView;
import com.velbevik.types.TravelMode;
import com.velbevik.storage.PoiNavigator;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.GuideUtils;
import com.velbevik.view.AbstractCompassActivity;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.TripPoiListDialog;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.component.RoundedBkgLinearLayout;

import org.mapsforge.a.a.a_2;

/**
 * Subclasses must assign the view fields before messages arrive; compassView and nameView are used
 * without null checks in onMessage cases 2, 3 and 5.
 */
public abstract class AbstractPoiFragment extends PoiFragment {

    /**
     * Gates the distance label in onDataChanged and the locate-on-map and route buttons in
     * onClick.
     */
    protected boolean textVisible;

    protected CompassView compassView;
    protected RoundedBkgLinearLayout roundedLayout;
    protected TextView nameView;
    protected View actionView;

    protected TextView leftLabel, rightLabel;

    @Override
    public void showDialog(Integer requestId, Integer resultCode, String picture) {
        if (isDetachedState()) {
            return;
        }
        switch (requestId) {
        case 248:
            break;
        default:
            // Result -110 shows the action view in place of the picture and leaves the stored
            // picture unchanged.
            if (resultCode.intValue() == -110) {
                actionView.setVisibility(View.VISIBLE);
                image.setVisibility(View.INVISIBLE);
            } else {
                actionView.setVisibility(View.GONE);
                // Two-pane layouts load the picture through displayWithType; single-pane layouts
                // use displayDefault. The placeholder is hidden in both cases.
                final ImageLoader imageLoader = ((AbstractMtripActivity)getActivity()).getComponentHelper();
                if (((AbstractMtripActivity)getActivity()).isTwoPane()) {
                    imageLoader.setPlaceholderVisibility(View.GONE);
                    imageLoader.displayWithType(picture, null, image, getHostContext());
                } else {
                    imageLoader.setPlaceholderVisibility(View.GONE);
                    imageLoader.displayDefault(picture, image, getHostContext(), false, false, false, true);
                }
                // The new picture is stored in mapLink and persisted. poi is replaced by the
                // object the DAO returns, so later reads see the stored state.
                poi.mapLink = picture;
                poi  = getAttractionDao().updateAttractionPicture(poi);
            }
            ((AbstractMtripActivity) getActivity()).notifyProgress(93);
            break;
        }
    }

    @Override
    public final void onMessage(Message message) {
        try {
            if (isDetachedState() || message == null) {
                return;
            }
            switch (message.what) {
            case 0:
                if (actionView != null) {
                    actionView.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                if (actionView != null) {
                    actionView.setVisibility(View.GONE);
                }
                break;
            // No-picture styling: hides the image, uses the no-picture circle colour and secondary
            // text, gives the action button the suggested background, and uses light colours for
            // the labels.
            case 2:
                if (image != null) {
                    image.setVisibility(View.INVISIBLE);
                }
                if (roundedLayout != null) {
                    roundedLayout.setBackgroundColor(noPictureCircleColor);
                }
                compassView.setTextColor(secondaryColor);
                nameView.setTextColor(secondaryColor);

                if (actionView != null) {
                    actionView.setBackgroundResource(R.drawable._bkg_button_suggested);
                }

                if (leftLabel != null) {
                    leftLabel.setTextColor(lightColor);
                }
                if (rightLabel != null) {
                    rightLabel.setTextColor(lightColor);
                }
                break;
            // Picture styling without touching the action view or labels; case 5 applies the same
            // styling and also resets those two.
            case 3:
                if (image != null) {
                    image.setVisibility(View.VISIBLE);
                }
                if (roundedLayout != null) {
                    roundedLayout.setBackgroundColor(circleColor);
                }
                compassView.setTextColor(noColor);
                nameView.setTextColor(noColor);
                break;
            case 4:
                // message.obj must be a Float heading, since it is cast and unboxed.
                updateCompass(poi.getLatitude(), poi.getLongitude(), (Float) message.obj);
                break;
            case 5:
                if (image != null) {
                    image.setVisibility(View.VISIBLE);
                }
                if (actionView != null) {
                    // Resource id 0 removes the action view's background.
                    actionView.setBackgroundResource(0);
                }
                if (roundedLayout != null) {
                    roundedLayout.setBackgroundColor(circleColor);
                }

                ColorStateList colorList = AppUtils.getColorStateList(getContext(), R.drawable._txt_icon_white_tab_bar_color);

                if (leftLabel != null) {
                    leftLabel.setTextColor(colorList);
                }

                if (rightLabel != null) {
                    rightLabel.setTextColor(colorList);
                }

                compassView.setTextColor(noColor);
                nameView.setTextColor(noColor);
                break;

            }
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }

        
    }

    /**
     * Does nothing while detached or before the rounded layout and compass exist. The activity's
     * getDistanceTo result is used directly as the compass rotation.
     */
    protected final void updateCompass(double lat, double lon, float heading) {
        try {
            if (!isDetachedState() && roundedLayout != null && compassView!=null) {
                final float degree = ((AbstractCompassActivity)getActivity()).getDistanceTo(lat, lon, heading);
                // The circle is shown only when the coordinate is valid and the distance label is
                // non-blank and not "..."; a label of "..." hides it even with a valid position.
                boolean geoVisible = GeoUtils.isValidCoordinate(lat, lon)
                        && AppUtils.isBlank(poi.distanceLabel)==false
                        && poi.distanceLabel.equalsIgnoreCase("...") == false;

                roundedLayout.setVisibility(geoVisible ? View.VISIBLE : View.GONE);         
                // The compass stays visible even when the surrounding circle is hidden.
                compassView.setVisibility(View.VISIBLE);
                compassView.setCompassRotation(degree);      
            }
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }

    }

    @Override
    public void onDestroy() {
        // Only the fields declared here are cleared; the superclass handles its own state in
        // super.onDestroy.
        super.onDestroy();

        rightLabel = null;
        actionView = null;
        leftLabel = null;

        compassView = null;
        nameView = null;
        roundedLayout = null;
    }

    @Override
    protected final void onDataChanged() {
        if (nameView != null && isDetachedState() == false) {
            // A null label or a cleared textVisible makes the name view INVISIBLE, so it still
            // keeps its layout space.
            if (poi.distanceLabel != null && textVisible) {
                nameView.setVisibility(View.VISIBLE);
                nameView.setText(poi.distanceLabel);
            } else {
                nameView.setVisibility(View.INVISIBLE);
            }
        }

    }

    @Override
    public boolean isInactive() {
        // A null compass means the views were never set up or have been destroyed.
        return compassView == null || super.isInactive();
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        try {
            switch (v.getId()) {
            case R.id.bookNowBarBtn:
            case R.id.bookNowBarBtn2:
                final Currency2 curr = getPoiData();
                final String hotelUrl = String.format("%s?aid=%d&hotel_id=%d&stage=0&hostname=www.booking.com&test=0&lang=%s&selected_currency=%s",
                        poi.webLink != null ? poi.webLink.replaceFirst("www", "m") : "m.booking.com", -1, poi.weight, AppPreferences.normalizeLanguage(AppPreferences.getLocale(getHostContext()).getLanguage()), curr != null && curr.code != null ? curr.code : "");
                // Nothing is tracked or opened unless the assembled string passes the URL check.
                if (AppUtils.isValidUrl(hotelUrl)) {
                    ((AbstractMtripActivity)getActivity()).sendTrackingEvent("Booking", "book", poi.name, true, false);
                    ActivityNavigator.getInstance().openBookingDate(getActivity(),   
                            poi.mapImage, hotelUrl);
                }
                break;
            case R.id.bookInfoBtn:
                ActivityNavigator.getInstance().openInternalWebPage((AbstractMtripActivity)getActivity(), false, poi.name, getAttractionDao().getBookingWebsite(poi.poiId));
                break;
            case R.id.reportErrorBtn:
                TripPoiListDialog.newInstance(getChildFragmentManager());
                break;
            case R.id.descriptionInc:
                // Newlines become <br/> so the description keeps its line breaks when rendered as
                // HTML.
                ActivityNavigator.getInstance().openWebViewDescription(getActivity(), poi.description != null ? poi.description.replaceAll("\n", "<br/>") : "", poi.mapImage, poi.poiId);
                break;
            case R.id.pictureAttractionDescription:
            case R.id.suggestedBtn:
                // The preference records which POI the suggestion was opened from before it is
                // loaded in the background.
                settings.setIntPref("HK_CURRENT_POI_ID_FOR_SUGGESSTED", poi.poiId);
                PoiNavigator.loadPoiInBackground((AbstractGuideHtmlPoiActivity)(AbstractMtripActivity)getActivity(), poi.poiId, poi.poiCode, getAttractionDao());
                break;
            case R.id.nearByInc:
                ActivityNavigator.getInstance().openNearByPlace(false, poi.poiId, poi.subjectId, getActivity(), ((AbstractGuideHtmlPoiActivity)getActivity()).getClass());
                break;
            case R.id.locateOnMapBtn:
                // Checked in order: map mode opens the map view; a point inside the loaded
                // bounding box opens the POI. In main-city-only guides, a point on a tile whose
                // visible flag is false also opens the POI. Every other case asks through a dialog
                // about showing the location in an external maps app.
                if (textVisible) {
                    if (((AbstractGuideHtmlPoiActivity) getActivity()).isMapModeEnabled()) {
                        ActivityNavigator.getInstance().openMapView(getActivity(), true, null);
                    } else if (getAttractionDao().loadBoundingBox(true, true).containsPoint(new a_2(poi.getLatitude(), poi.getLongitude()))) {
                        AppState.getInstance();
                        PoiNavigator.openPoi(getActivity(), poi, ((AbstractGuideHtmlPoiActivity) getActivity()).getClass());
                    } else if (getAttractionDao().isMainCityOnly()) {
                        GeoBounds tile = getAttractionDao().findTileAt(new a_2(poi.getLatitude(), poi.getLongitude()), false);
                        if (tile != null && tile.visible == false) {
                            AppState.getInstance();
                            PoiNavigator.openPoi(getActivity(), poi, ((AbstractGuideHtmlPoiActivity) getActivity()).getClass());
                        } else {
                            ActivityNavigator.showBookingDialog(getActivity(),getString(R.string.This_location_is_outside_the_map_boundaries),getString(R.string.Do_you_want_to_show_this_location_in_the_Maps_application__));
                        }

                    } else {
                        ActivityNavigator.showBookingDialog(getActivity(),getString(R.string.This_location_is_outside_the_map_boundaries),getString(R.string.Do_you_want_to_show_this_location_in_the_Maps_application__));
                    }
                }
                break;
            case R.id.contactInfo:
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call.
                v.getContext().startActivity(new Intent(Intent.ACTION_DIAL, GuideUtils.buildTelUri(poi.phone)));
                break;
            case R.id.rateItPoiDetailBtn:
                ActivityNavigator.getInstance().openRateReview(getActivity(), poi.poiId, false, true);
                break;
            case R.id.routeBtn:
                // Ignored while a sync is running. The flag passed on is whether an accommodation
                // attraction is set, meaning an id above zero.
                if (textVisible && ((AbstractMtripActivity)getActivity()).isSyncRunning() == false) {
                    ActivityNavigator.showTravelDialog(poi.poiId, 
                            -1, poi.subjectId, getActivity(), getAttractionDao().getAccommodationAttractionId()>0, false, TravelMode.POI_DETAIL, getActivity().getSupportFragmentManager());
                }
                break;
            case R.id.numberOfVotesTV:
                ActivityNavigator.getInstance().openUsersReview(getActivity(), poi.poiId, getActivity().getIntent());
                break;
            case R.id.editPoiBtn:
                ActivityNavigator.getInstance().openAddPoi(poi.poiId, poi.categoryId, poi.subjectId, R.string.Public_Place, getActivity(), false, 114, true);
                break;
            }
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
    }

}
