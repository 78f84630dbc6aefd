/*
 * Binds a tour row on top of the point of interest row and fills the price view. The price is
 * hidden when the adapter has no price column and left empty for a missing or non-positive price.
 * Otherwise it is converted through the two areas' rates, or shown as is with the currency symbol
 * or code.
 */
package com.velbevik.view.fragment.browser;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.util.Tracker2;

/**
 * Row of a tour in the browser list: the point of interest row with the tour's price, in the guide's
 * currency or converted to the currency the user chose.
 */
class TourViewHolder extends PoiViewHolder {
	public final TextView priceView;
	/**
	 * The same adapter given to super, kept here to read the price column and the currency state.
	 */
	final PoiCursorAdapter tourAdapter;

	public TourViewHolder(PoiCursorAdapter adapter, View view) {
		super(adapter, view);
		this.tourAdapter = adapter;
		priceView = (TextView) view.findViewById(R.id.priceRangeIV);
	}

	@Override
	public void onCursorChanged(Cursor results) {
		super.onCursorChanged(results);
		new StringBuilder().append(getClass().toString()).append(".ViewCacheTourAdapterNoPicture.bindDefaultView");
		new Tracker2();
		// Without a price column the view is hidden, so no empty gap is left for the price.
		if (tourAdapter.priceCategoryColumn == -1) {
			priceView.setVisibility(View.GONE);
			return;
		}
		priceView.setVisibility(View.VISIBLE);
		// A null price reads as -1, so null, zero and negative prices all end with empty text.
		double price = results.getString(tourAdapter.priceCategoryColumn) != null
				? results.getDouble(tourAdapter.priceCategoryColumn) : -1.0D;
		if (price <= 0.0D) {
			priceView.setText("");
			return;
		}
		try {
			// The conversion multiplies by cityArea.rate and divides by currentArea.rate, and the
			// rate check keeps the divisor above zero. A price of 100 with rates 2 and 4 shows 50;
			// the int cast drops any fraction.
			if (tourAdapter.sameArea && tourAdapter.distanceFormat != null && tourAdapter.currentArea != null
					&& tourAdapter.currentArea.rate > 0) {
				// converted to the currency chosen by the user
				priceView.setText(tourAdapter.distanceFormat.format(
						(int) (price * tourAdapter.cityArea.rate / tourAdapter.currentArea.rate)));
			} else {
				String priceText = String.valueOf(price);
				// Whole prices lose the trailing ".0": 25.0 shows as "25", while 25.5 stays
				// "25.5".
				if (priceText.endsWith(".0")) {
					priceText = priceText.substring(0, priceText.length() - 2);
				}
				String currency = "";
				if (tourAdapter.currentArea != null) {
					// The symbol is preferred; the code is used when the symbol is null or empty.
					currency = tourAdapter.currentArea.symbol != null && tourAdapter.currentArea.symbol.length() > 0
							? tourAdapter.currentArea.symbol : tourAdapter.currentArea.code;
				}
				priceView.setText(currency == null || currency.length() == 0 ? priceText : priceText + " " + currency);
			}
		} catch (Exception e) {
			// Any failure while formatting leaves the price empty rather than stale.
			priceView.setText("");
		}
	}
}
