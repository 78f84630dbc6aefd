/*
 * Row holder that adds a formatted price to the base POI fields for tour rows. The price is read
 * from the price-category column and may be scaled by the guide currency's rate. It is then either
 * converted into the user's currency with the adapter's formatter, or printed raw with the guide
 * currency's symbol or code.
 */
package com.velbevik.view.browse;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.util.GuideUtils;
import com.velbevik.util.Tracker2;

class GeofenceTourPriceHolder extends AbstractPoiHolder {

    public TextView priceText;

    final GeofenceListAdapter adapter11;

    public GeofenceTourPriceHolder(GeofenceListAdapter adapter1, View view) {
        super(adapter1, view);
        adapter11 = adapter1;
        priceText = (TextView) view.findViewById(R.id.priceRangeIV);

    }

    @Override
    public void onCursorChanged(Cursor cursor) {
        super.onCursorChanged(cursor);
        new Tracker2();

        // Price handling runs only when both the price and booking columns exist; otherwise
        // priceText keeps its earlier visibility and text.
        if (adapter11.priceCategoryColumn != -1 && adapter11.bookingIdColumn != -1) {
            priceText.setVisibility(View.VISIBLE);

            // -1 means no price; a null price cell keeps this value, and the text is cleared
            // below.
            double priceEUR = -1;

            if (cursor.getString(adapter11.priceCategoryColumn) != null)
            {
                // Booked rows in isBudapestOrPrague mode are multiplied by the guide currency's
                // rate.
                if (cursor.getInt(adapter11.bookingIdColumn) > 0 && adapter11.activity.isBudapestOrPrague) {
                    priceEUR = cursor.getDouble(adapter11.priceCategoryColumn) * adapter11.defaultUnit.rate;
                } else {
                    priceEUR = cursor.getDouble(adapter11.priceCategoryColumn);
                }
            }
            if (priceEUR > 0) {
                try {
                    if (adapter11.currentUnit != null && adapter11.currentUnit.equals(adapter11.defaultUnit) == false
                        && adapter11.distanceFormat != null) {
                        // Converts through the guide currency and truncates to an int before
                        // formatting. For example, a price of 20 with a user rate of 4 and a guide
                        // rate of 1 is formatted as 80.
                        priceText.setText(adapter11.distanceFormat
                            .format((int) (priceEUR * adapter11.currentUnit.rate / adapter11.defaultUnit.rate)));
                    } else {
                        // For example, 25.0 becomes "25", while 12.5 stays "12.5".
                        String ret = String.valueOf(priceEUR);
                        int length = ret.length();
                        // drop a trailing ".0"
                        if (ret.charAt(length - 2) == '.' && ret.charAt(length - 1) == '0') {
                            ret = ret.substring(0, length - 2);
                        }

                        String priceLabel = adapter11.defaultUnit.code;
                        // Currencies for which hasCents is true get their symbol; all others get
                        // their code.
                        if (GuideUtils.hasCents(adapter11.defaultUnit)) {
                            ret = ret + " " + adapter11.defaultUnit.symbol;
                        } else {
                            ret = ret + " " + priceLabel;
                        }
                        priceText.setText(ret);
                    }
                } catch (Exception e) {
                    // Any formatting failure clears the price text instead of breaking the bind.
                    priceText.setText("");
                }
            } else {
                priceText.setText("");
            }
        }

    }

}
