/*
 * Row holder for POI rows that adds price level, a visited mark, a category line, city area and
 * distance to the base fields. getDateFormat returning false turns on the detailed address lines,
 * and the static pendingReload flag controls the separator. Distance comes from the first source
 * that applies: a ready-made string in a MatrixCursor, the stored distance column when a current
 * location exists, or a live calculation from the row's coordinates.
 */
package com.velbevik.view.browse;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.view.View;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.Tracker2;
import com.velbevik.util.ViewUtils;
import com.velbevik.view.component.PriceIconTextView;

class PoiNoPictureHolder extends AbstractPoiHolder {


    public final TextView distanceText;
    public final TextView visitedCheck;
    public final TextView addressText;
    public TextView cityAreaText;
    public PriceIconTextView priceIcon;
    public View separator;
    final GeofenceListAdapter adapter8;


    public PoiNoPictureHolder(GeofenceListAdapter adapter1, View view) {
        super(adapter1, view);
        adapter8 = adapter1;
        priceIcon = (PriceIconTextView) view.findViewById(R.id.priceRangeIV);
        separator = (View) view.findViewById(R.id.separatorPointTV);
        cityAreaText = (TextView) view.findViewById(R.id.cityAreaTV);

        distanceText = (TextView) view.findViewById(R.id.poiDistanceTV);
        addressText = (TextView) view.findViewById(R.id.poiAdressTV);


        visitedCheck = (TextView) view.findViewById(R.id.checkVisiteIV);

    }

    @Override
    public void onCursorChanged(Cursor cursor) {

        super.onCursorChanged(cursor);
        new Tracker2();
        // A price level of 0 or less hides the icon with INVISIBLE, so it keeps its space in the
        // layout.
        int priceRange = cursor.getInt(adapter8.priceRangeColumn);
        boolean showDetailedAddress = adapter8.activity.getDateFormat() == false;

        if (priceRange > 0) {
            priceIcon.setPriceLevel(priceRange, false);
            priceIcon.setVisibility(View.VISIBLE);
        } else {
            priceIcon.setVisibility(View.INVISIBLE);
        }

        distanceText.setVisibility(View.VISIBLE);
        // A row counts as visited only when its visited flag is 1 and its visit trip equals the
        // activity's visitMinute. For example, visited 1 with a different trip leaves the check
        // hidden.
        boolean visited = cursor.getInt(adapter8.visitedColumn) == 1
            && adapter8.activity.visitMinute == cursor.getInt(adapter8.visitTripColumn);

        if (visited) {
            visitedCheck.setVisibility(View.VISIBLE);
        } else {
            visitedCheck.setVisibility(View.GONE);
        }

        // The check color is set on every bind, whether or not the check is shown.
        visitedCheck.setTextColor(AppUtils.getColor(adapter8.activity.getApplicationContext(), R.color.darkGreyColor));

        if (!showDetailedAddress) {
            cityAreaText.setVisibility(View.GONE);
            separator.setVisibility(View.GONE);
            addressText.setVisibility(View.GONE);

        } else {
            // The address line shows the category name and is hidden when that name is blank.
            String address = cursor.getString(adapter8.categoryNameColumn);

            addressText.setText(address);
            if (AppUtils.isBlank(address))
                addressText.setVisibility(View.GONE);
            else
                addressText.setVisibility(View.VISIBLE);
            // The boolean returned by bindCityArea decides the separator's visibility below.
            boolean hasCityArea = showDetailedAddress && ViewUtils.bindCityArea(cityAreaText, adapter8.showPictures, cursor,
                adapter8.municipalityColumn, adapter8.cityAreaNameColumn);

            // Without pendingReload, the separator keeps its visibility from the layout or from an
            // earlier bind.
            if (GuideBrowserGeofenceListActivity.pendingReload) {
                if (hasCityArea)
                    separator.setVisibility(View.VISIBLE);
                else
                    separator.setVisibility(View.GONE);

            }
        }


        // A MatrixCursor row already holds the distance as text, so it is shown as it is.
        if (cursor instanceof MatrixCursor) {
            distanceText.setText(cursor.getString(adapter8.distanceColumn));
        } else if (adapter8.activity.currentLocation != null && adapter8.distanceColumn != -1) {
            // A stored distance goes through convertDistance before formatting; this path needs a
            // current location and a present distance column.
            distanceText.setText(
                GeoUtils.formatDistance(adapter8.activity.getApplicationContext(), GeoUtils.convertDistance(cursor.getDouble(adapter8.distanceColumn)),
                    adapter8.activity.isCompactLayout));
        } else if (adapter8.activity.currentLocation != null) {
            // With no distance column, the distance from the current location to the row's
            // coordinates is computed here; invalid coordinates give empty text.
            double lon = cursor.getDouble(adapter8.longitudeColumn);
            double lat = cursor.getDouble(adapter8.latitudeColumn);

            if (GeoUtils.isValidCoordinate(lat, lon)) {
                double d = GeoUtils.distanceBetween(adapter8.activity.currentLocation.getLatitude(), adapter8.activity.currentLocation.getLongitude(), lat,
                    lon);
                distanceText.setText(GeoUtils.formatDistance(adapter8.activity.getApplicationContext(), d, adapter8.activity.isCompactLayout));
            } else
                distanceText.setText("");
        } else {
            // Without a current location, no distance is shown.
            distanceText.setText("");
        }
    }

}
