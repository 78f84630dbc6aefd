/*
 * Fills a point-of-interest row from the current cursor row, using the adapter's column indexes
 * and the activity's state. It sets the visited mark, the price level, the category text, the city
 * area and separator, and the distance text. Every branch sets a visibility or text explicitly, so
 * a reused view does not keep the previous row's values. The exception is the separator, which is
 * only updated in guide-browser mode. Subclasses call this method first and then bind their own
 * image parts.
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

class PoiViewHolder extends AbstractBrowseViewHolder {
    public TextView cityAreaView;
    final GuideBrowserAdapter adapter2;
    public PriceIconTextView priceView;
    public View separatorView;
    public final TextView addressView;
    public final TextView distanceView;
    public final TextView visitedView;

    public PoiViewHolder(GuideBrowserAdapter parentAdapter, View itemView) {
        super(parentAdapter, itemView);

        adapter2 = parentAdapter;

        priceView = (PriceIconTextView) itemView.findViewById (R.id.priceRangeIV);
        separatorView = itemView.findViewById (R.id.separatorPointTV);
        cityAreaView = (TextView) itemView.findViewById (R.id.cityAreaTV);
        distanceView = (TextView) itemView.findViewById (R.id.poiDistanceTV);
        addressView = (TextView) itemView.findViewById (R.id.poiAdressTV);
        visitedView = (TextView) itemView.findViewById (R.id.checkVisiteIV);
    }

    @Override
    public void onCursorChanged(Cursor cursor) {
        // The mark shows only when the visited flag is exactly 1 and the visit trip column equals
        // activity.visitMinute. A flag of 0, or a visit from another trip, hides it with GONE.
        if (cursor.getInt(adapter2.visitedColumn) == 1 && adapter2.activity.visitMinute == cursor.getInt(adapter2.visitTripColumn)) {
            visitedView.setVisibility(View.VISIBLE);
        }
        else {
            visitedView.setVisibility(View.GONE);
        }
        visitedView.setTextColor( AppUtils.getColor(adapter2.activity.getApplicationContext(), R.color.darkGreyColor ) );

        super.onCursorChanged(cursor);
        new StringBuilder().append(getClass().toString()).append(".ViewCacheAdapterNoPicture.bindDefaultView");
        new Tracker2();
        final int currentItemId = cursor.getInt(adapter2.idColumn3);
        final int currentPriceRange = cursor.getInt(adapter2.priceRangeColumn);
        // The value is the negation of isPremium(). The address, city and separator block below is
        // therefore filled only when isPremium() returns false, and hidden otherwise.
        final boolean currentIsPremium = !adapter2.activity.isPremium();

        // A level of 3 draws three price marks. A level of 0 or less hides the view with
        // INVISIBLE, which keeps its space so the rest of the row does not shift.
        if (currentPriceRange > 0) {
            priceView.setPriceLevel(currentPriceRange, false);
            priceView.setVisibility(View.VISIBLE);
        } else {
            priceView.setVisibility(View.INVISIBLE);
        }

        // When nearby mode is on, the row whose id equals savedPosition shows no distance. Every
        // other row shows it.
        if (adapter2.activity.nearbyEnabled && adapter2.activity.savedPosition == currentItemId) {
            distanceView.setVisibility(View.GONE);
        } else {
            distanceView.setVisibility(View.VISIBLE);
        }

        if (!currentIsPremium) {
            cityAreaView.setVisibility(View.GONE);
            separatorView.setVisibility(View.GONE);
            addressView.setVisibility(View.GONE);
        } else {
            // The address view actually shows the category name. A null or empty name hides it.
            String itemCategoryName  = cursor.getString(adapter2.categoryNameColumn);
            addressView.setText(itemCategoryName);

            if (AppUtils.isNullOrEmpty(itemCategoryName)) {
                addressView.setVisibility(View.GONE);
            } else {
                addressView.setVisibility(View.VISIBLE);
            }

            // The separator depends on whether bindCityArea reports that it showed a city area for
            // this row.
            boolean haveSeparator = currentIsPremium && ViewUtils.bindCityArea(cityAreaView, adapter2.preferenceEnabled, cursor, adapter2.municipalityColumn, adapter2.cityAreaColumn);

            // Outside guide-browser mode the separator is left as it was, so it keeps whatever
            // state the view already had.
            if (GuideBrowserListActivity.isGuideBrowser) {
                if (haveSeparator) {
                    separatorView.setVisibility(View.VISIBLE);
                } else {
                    separatorView.setVisibility(View.GONE);
                }
            }
        }

        // In the accommodation and add-to-trip modes the distance text is not touched.
        switch (adapter2.activity.browserMode) {
            case ACCOMODATION_GENIUS:
            case ACCOMODATION:
            case ADD_TO_MY_TRIP_FROM_FAVORITE:
            case ADD_TO_MY_TRIP:
                break;
            default:
                // A MatrixCursor carries an already formatted distance string, which is copied as
                // is.
                if (cursor instanceof MatrixCursor) {
                    distanceView.setText(cursor.getString(adapter2.distanceColumn));
                } else if (adapter2.activity.currentLocation != null && adapter2.distanceColumn != -1) {
                    distanceView.setText(GeoUtils.formatDistance( adapter2.activity.getApplicationContext(), GeoUtils.convertDistance( cursor.getDouble(adapter2.distanceColumn) ), adapter2.activity.isCompactLayout) );
                } else if (adapter2.activity.currentLocation != null) {
                    // Without a distance column, the distance is computed from the row's
                    // coordinates to the current location. Invalid coordinates leave the text
                    // blank.
                    final double  currentLongitude = cursor.getDouble(adapter2.longitudeColumn);
                    final double  currentLatitude = cursor.getDouble(adapter2.latitudeColumn);
                    if (GeoUtils.isValidCoordinate(currentLatitude, currentLongitude)) {
                        final double distance = GeoUtils.distanceBetween(adapter2.activity.currentLocation.getLatitude(), adapter2.activity.currentLocation.getLongitude(), currentLatitude, currentLongitude);
                        distanceView.setText(GeoUtils.formatDistance(adapter2.activity.getApplicationContext(), distance, adapter2.activity.isCompactLayout));
                    } else {
                        distanceView.setText("");
                    }
                } else {
                    // With no current location the text is cleared, so a reused row shows no stale
                    // distance.
                    distanceView.setText("");
                }
                break;
        }
    }
}
