/*
 * Filtered-list counterpart of the geofence price holder. After the base row binding, it shows a
 * price read from the price-category column. When filter and currentFilter differ, the price is
 * converted into the filter currency with distanceFormat; otherwise it is printed raw with
 * currentFilter's symbol or code.
 */
package com.velbevik.view.browse;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.util.GuideUtils;
import com.velbevik.util.Tracker2;

class TourPriceHolder extends BaseRowHolder {

	// view lookup cache
	public TextView priceText;

	final FilteredListAdapter context;

	public TourPriceHolder(FilteredListAdapter context, View view) {
		super(context, view);
		this.context = context;
		priceText = (TextView) view.findViewById(R.id.priceRangeIV);

	}

	@Override
	public void onCursorChanged(Cursor cursor) {
		super.onCursorChanged(cursor);
		new Tracker2();
		// Nothing is changed unless both price and booking columns are present.
		if (context.priceCatIndex != -1 && context.bookingIdIndex != -1) {
			priceText.setVisibility(View.VISIBLE);

			double priceEUR = -1;

			if (cursor.getString(context.priceCatIndex) != null)
			{
				// Booked rows in isSpecialCity mode are first multiplied by currentFilter's rate.
				if (cursor.getInt(context.bookingIdIndex) > 0 && context.activity.isSpecialCity)
					priceEUR = cursor.getDouble(context.priceCatIndex) * context.currentFilter.rate;
				else
					priceEUR = cursor.getDouble(context.priceCatIndex);
			}
			if (priceEUR > 0) {
				try {
					if (context.filter.equals(context.currentFilter) == false
							&& context.distanceFormat != null) {
						// For example, a price of 30 with a filter rate of 2 and a currentFilter
						// rate of 1 becomes 60, truncated to an int before formatting.
						priceText.setText(context.distanceFormat
								.format((int) (priceEUR * context.filter.rate / context.currentFilter.rate)));
					} else {
						String ret = String.valueOf(priceEUR);
						int length = ret.length();
						// drop a trailing ".0"
						if (ret.charAt(length - 2) == '.' && ret.charAt(length - 1) == '0')
							ret = ret.substring(0, length - 2);

						String priceLabel = context.currentFilter.code;
						if (GuideUtils.hasCents(context.currentFilter)) {
							ret = ret + " " + context.currentFilter.symbol;
						} else {
							ret = ret + " " + priceLabel;
						}
						priceText.setText(ret);
					}
				} catch (Exception e) {
					// A failure while converting or formatting clears the text.
					priceText.setText("");
				}
			} else
				priceText.setText("");
		}

	}

}
