/*
 * Row holder that adds visited state, price level, category, city area and distance to the base
 * POI row. onCursorChanged sets the visited mark, lets PoiViewHolder bind the shared fields, then
 * fills its own views from the same cursor row through adapter14's column indices.
 */
package com.velbevik.view.fragment.browser;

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

class PriceViewHolder extends PoiViewHolder {
	public PriceIconTextView priceRangeView;
	public View separatorView;
	public final TextView visitedText;
	public TextView cityAreaText;
	public final TextView addressText;
	public final TextView distanceText;
	final PoiCursorAdapter adapter14;

	public PriceViewHolder(PoiCursorAdapter cursorAdapterCustom, View view) {
		super(cursorAdapterCustom, view);
		this.adapter14 = cursorAdapterCustom;
	  priceRangeView = (PriceIconTextView) view.findViewById(R.id.priceRangeIV);
	  separatorView = view.findViewById(R.id.separatorPointTV);
	  cityAreaText = (TextView) view.findViewById(R.id.cityAreaTV);
		distanceText = (TextView) view.findViewById(R.id.poiDistanceTV);
		addressText = (TextView) view.findViewById(R.id.poiAdressTV);
		visitedText = (TextView) view.findViewById(R.id.checkVisiteIV);
	}
	
	@Override
	public void onCursorChanged(Cursor results) {
	// The visited mark shows only when the visit flag is 1 and the visit belongs to the trip whose
	// id is in appSettings; a visit recorded for another trip stays hidden.
	if (results.getInt(adapter14.visitedColumn) == 1 && adapter14.fragment.appSettings.id == results.getInt(adapter14.poiVisitTripColumn)) {
		visitedText.setVisibility(View.VISIBLE);
	} else {
		visitedText.setVisibility(View.GONE);
	}
	visitedText.setTextColor(AppUtils.getColor(adapter14.fragment.getActivityContext(), R.color.darkGreyColor));
	super.onCursorChanged(results);

	new StringBuilder().append(this.getClass().toString()).append(".ViewCacheAdapterNoPicture.bindDefaultView");
	new Tracker2();
	int temIDposition = results.getInt(adapter14.idColumn5);
	int priceRange = results.getInt(adapter14.priceRangeColumn);
	// Premium users get no address line: category, city area and separator are all hidden.
	boolean hasAddress = !adapter14.fragment.isPremium;
	if (priceRange > 0) {
		priceRangeView.setPriceLevel(priceRange, false);
		priceRangeView.setVisibility(View.VISIBLE);
	} else {
		// INVISIBLE instead of GONE so that all the rows keep the same spacing
		priceRangeView.setVisibility(View.INVISIBLE);
	}

	// The row selected for a custom position hides its distance.
	if (adapter14.fragment.hasCustomPosition && adapter14.fragment.positionIndex == temIDposition) {
		distanceText.setVisibility(View.GONE);
	} else {
		distanceText.setVisibility(View.VISIBLE);
	}
	if (!hasAddress) {

		cityAreaText.setVisibility(View.GONE);
		separatorView.setVisibility(View.GONE);
		addressText.setVisibility(View.GONE);

	} else {
		String categoryName = results.getString(adapter14.categoryNameColumn);

		addressText.setText(categoryName);
		if (AppUtils.isNullOrEmpty(categoryName)) {
			addressText.setVisibility(View.GONE);
		} else {
			addressText.setVisibility(View.VISIBLE);
		}
		// bindCityArea reports whether it wrote anything; in guide mode the separator is shown
		// only in that case, and outside guide mode its visibility is left as it was.
		boolean isAnyValueSet = (hasAddress && ViewUtils.bindCityArea(cityAreaText, adapter14.metricUnits, results, adapter14.municipalityColumn, adapter14.cityAreaNameColumn));
		if (GuideBrowserFragment2.isGuideMode) {
			if (isAnyValueSet) {
				separatorView.setVisibility(View.VISIBLE);
			} else {				
				separatorView.setVisibility(View.GONE);
			}
		}
	}

	// Trip and accommodation subjects leave the distance text untouched; every other subject fills
	// it below.
	switch (adapter14.fragment.subjectType) {
	case ACCOMODATION_GENIUS:
	case ACCOMODATION:
	case ADD_TO_MY_TRIP_FROM_FAVORITE:
	case ADD_TO_MY_TRIP:
		break;
	default:
		// Distance sources in order: a MatrixCursor already holds the text; with a known location
		// and a distance column the stored value goes through GeoUtils.convertDistance and
		// formatDistance; with a location but no distance column it is computed from the row's
		// coordinates; with no location the text is empty.
		if (results instanceof MatrixCursor) {
			// Already calculated in the cursor
			distanceText.setText(results.getString(adapter14.distanceColumn));
		} else {
			if (adapter14.fragment.currentLocation != null && adapter14.distanceColumn != -1) {
				double distance = results.getDouble(adapter14.distanceColumn);
				distance = GeoUtils.convertDistance(distance);
				distanceText.setText(GeoUtils.formatDistance(adapter14.fragment.getActivityContext(), distance, adapter14.metricUnits));
			} else if (adapter14.fragment.currentLocation != null) {
				double longitude = results.getDouble(adapter14.longitudeColumn);
				double latitude = results.getDouble(adapter14.latitudeColumn);
				// Coordinates rejected by GeoUtils.isValidCoordinate give an empty distance
				// instead of a computed one.
				if (GeoUtils.isValidCoordinate(latitude, longitude)) {
					double greaterCircleDistance2 = GeoUtils.distanceBetween(adapter14.fragment.currentLocation.getLatitude(), adapter14.fragment.currentLocation.getLongitude(), latitude, longitude);
					distanceText.setText(GeoUtils.formatDistance(adapter14.fragment.getActivityContext(), greaterCircleDistance2, adapter14.metricUnits));

				} else {
					distanceText.setText("");
				}
			} else {
				distanceText.setText("");
			}
		}
		break;
	}

}
}
