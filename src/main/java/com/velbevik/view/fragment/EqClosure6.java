/*
 * Click listener that builds a place share payload from the place JSON and the dialog's departure
 * coordinates, then sends it with the given url. A blank url makes the click do nothing.
 */
package com.velbevik.view.fragment;

import android.view.View;

import com.velbevik.util.AppUtils;
import com.velbevik.util.Utils;

import org.json.JSONObject;

final class EqClosure6
	implements android.view.View.OnClickListener
{

	final String url;
	final JSONObject place;
	final boolean hasLocation;
	
	final FlightDetailDialog dialog;

	EqClosure6(FlightDetailDialog flightdetaildialog, String text, JSONObject jsonobject, boolean flag)
	{
		super();
		dialog = flightdetaildialog;
		url = text;
		place = jsonobject;
		hasLocation = flag;
	}

	@Override
	public final void onClick(View view)
	{
        if (AppUtils.isBlank(url)) {
        	return;
        }
		
		final String placeName = place.optString("name");
		// When street1 is missing or blank, the text falls back to the name, and a non-blank city
		// is then appended. For example, an empty street1, the name Hotel and the city Rome give
		// "Hotel, Rome".
		String placeText = place.optString("street1");
		
		if (AppUtils.isBlank(placeText)) {
			placeText = Utils.defaultIfEmpty(placeName, "");
		}
		
		final String placeCity = place.optString("city");
		if (!AppUtils.isBlank(placeCity)) {
			placeText = placeText + ", " + placeCity;
		}
		
		// Without a location, -500 is passed for both coordinates, which is outside any valid
		// latitude or longitude range.
		final com.f.a.a.a.d shareContent = (new com.f.a.a.a.e()).a().a(
    		(float)(hasLocation ? dialog.departureLocation.getLatitude() : -500D), 
    		(float)(hasLocation ? dialog.departureLocation.getLongitude() : -500D), 
			Utils.defaultIfEmpty(placeName, ""), Utils.defaultIfEmpty(placeText, "")
		).b();
        new com.f.a.a.a.b().a(url).a(shareContent).a().a(dialog.getContext());
	}
}
