/*
 * Fills a tour row and shows its price. The price is taken from the price column and may be scaled
 * by the current trip's rate. It is then written either as a plain number with a currency symbol
 * or code, or converted between two trip rates and formatted. Zero, missing or failing prices
 * leave the text empty.
 */
package com.velbevik.view.browse;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.util.GuideUtils;
import com.velbevik.util.Tracker2;

class TourViewHolder extends AbstractBrowseViewHolder {
    final GuideBrowserAdapter adapter5;
    public TextView priceView;

    public TourViewHolder(GuideBrowserAdapter parentAdapter, View itemView) {
        super(parentAdapter, itemView);

        adapter5 = parentAdapter;

        priceView = (TextView) itemView.findViewById(R.id.priceRangeIV);
    }

    @Override
    public void onCursorChanged(Cursor cursor) {
        super.onCursorChanged(cursor);
        new StringBuilder().append(getClass().toString()).append(".ViewCacheTourAdapterNoPicture.bindDefaultView");
        new Tracker2();
        // The price view is used only when the cursor has both a price column and a booking
        // column. Otherwise it is left untouched.
        if (adapter5.priceCategoryColumn != -1 && adapter5.bookingIdColumn != -1) {
            priceView.setVisibility(View.VISIBLE);
            double currentPrice = -1.0D;
            // A null price keeps the value at -1, which the check below turns into empty text.
            if (cursor.getString(adapter5.priceCategoryColumn) != null) {
                // A booked row (id above 0) in city-restricted mode is scaled. A price of 10 with
                // a rate of 1.5 shows 15.
                if (cursor.getInt(adapter5.bookingIdColumn) > 0 && adapter5.activity.isCityRestricted) {
                    currentPrice = cursor.getDouble(adapter5.priceCategoryColumn) * adapter5.currentTrip.rate;
                } else {
                    currentPrice = cursor.getDouble(adapter5.priceCategoryColumn);
                }
            }

            if (currentPrice <= 0.0D) {
                priceView.setText("");
                return;
            }

            try {
                // Shown directly in the current trip's currency when the two trips are equal or no
                // formatter exists. Otherwise it is converted.
                if (adapter5.trip.equals(adapter5.currentTrip) || adapter5.distanceFormat == null) {
                    String currentPriceString = String.valueOf(currentPrice);
                    // A price of 12.0 gives "12.0", which is shortened to "12". A price of 12.5
                    // stays "12.5".
                    int currentPriceLength = currentPriceString.length();
                    // drop a trailing ".0"
                    if (currentPriceString.charAt(currentPriceLength - 2) == '.' && currentPriceString.charAt(currentPriceLength - 1) == '0') {
                        currentPriceLength -= 2;
                        currentPriceString = currentPriceString.substring(0, currentPriceLength);
                    }

                    // The symbol replaces the code when it is non-empty. Either way the text is
                    // "<price> <currency>".
                    String currentCurrency = adapter5.currentTrip.code;
                    if (adapter5.currentTrip.symbol != null && adapter5.currentTrip.symbol.length() > 0) {
                        currentCurrency = adapter5.currentTrip.symbol;
                        priceView.setText(currentPriceString + " " + currentCurrency);
                    } else {
                        priceView.setText(currentPriceString + " " + currentCurrency);
                    }

                } else {
                    // A price of 100, with trip.rate 2 and currentTrip.rate 4, becomes 50. The
                    // result is cut to an int before formatting.
                    String tripPrice = adapter5.distanceFormat.format((int)(currentPrice * adapter5.trip.rate / adapter5.currentTrip.rate));
                    priceView.setText(tripPrice);
                }
            } catch (Exception exepction) {
                priceView.setText("");
                return;
            }
        }
    }
}
