/*
 * Location callback that opens directions to the dialog's place once the device position is found
 * or has failed. When the dialog has coordinates, it hands off to TransportAccoDialog.access$3000
 * with the found location, or with null on error, plus the dialog's location and departure
 * airport. Otherwise it builds a Google Maps URL whose destination is the name and address, then
 * the address alone, then the name alone, choosing the first whose parts are non-blank. With
 * neither name nor address, nothing happens.
 */
package com.velbevik.view.fragment;

import android.location.Location;

import com.velbevik.ActivityNavigator;
import com.velbevik.location.LocationCallback;
import com.velbevik.util.AppUtils;
import com.velbevik.view.AbstractMtripActivity;

final class EpClosure3 extends LocationCallback {

	final TransportAccoDialog dialog;

	EpClosure3(TransportAccoDialog transportaccodialog) {
		super();
		dialog = transportaccodialog;
	}

	@Override
	public void onLocation(Location location) {
		if (dialog.hasCoordinates) {
			TransportAccoDialog.access$3000(dialog, location, dialog.location, dialog.departureAirport);
		} else if (!AppUtils.isBlank(dialog.address) && !AppUtils.isBlank(dialog.name)) {
			ActivityNavigator.getInstance();
			// saddr carries the found latitude and longitude, and daddr carries the name followed
			// by the address, separated by a space.
			ActivityNavigator.openExternalUrl(String.format("http://maps.google.com/maps?saddr=%s,%s&daddr=%s %s",
					String.valueOf(location.getLatitude()).replace(',', '.'),
					String.valueOf(location.getLongitude()).replace(',', '.'), dialog.name, dialog.address),
					(AbstractMtripActivity) dialog.getActivity());
		} else if (!AppUtils.isBlank(dialog.address)) {
			ActivityNavigator.getInstance();
			ActivityNavigator.openExternalUrl(String.format("http://maps.google.com/maps?saddr=%s,%s&daddr=%s",
					String.valueOf(location.getLatitude()).replace(',', '.'),
					String.valueOf(location.getLongitude()).replace(',', '.'), dialog.address),
					(AbstractMtripActivity) dialog.getActivity());
		} else if (!AppUtils.isBlank(dialog.name)) {
			ActivityNavigator.getInstance();
			ActivityNavigator.openExternalUrl(String.format("http://maps.google.com/maps?saddr=%s,%s&daddr=%s",
					String.valueOf(location.getLatitude()).replace(',', '.'),
					String.valueOf(location.getLongitude()).replace(',', '.'), dialog.name),
					(AbstractMtripActivity) dialog.getActivity());
		}
	}

	@Override
	public void onSearching() {
	}

	@Override
	public void onError() {
		if (dialog.hasCoordinates) {
			// Without a position fix, null is passed as the start location.
			TransportAccoDialog.access$3000(dialog, null, dialog.location, dialog.departureAirport);
		} else if (!AppUtils.isBlank(dialog.address) && !AppUtils.isBlank(dialog.name)) {
			ActivityNavigator.getInstance();
			// On error the URLs carry only daddr and no start point.
			ActivityNavigator.openExternalUrl(String.format("http://maps.google.com/maps?daddr=%s %s", dialog.name, dialog.address),
					(AbstractMtripActivity) dialog.getActivity());
		} else if (!AppUtils.isBlank(dialog.address)) {
			ActivityNavigator.getInstance();
			ActivityNavigator.openExternalUrl(String.format("http://maps.google.com/maps?daddr=%s", dialog.address),
					(AbstractMtripActivity) dialog.getActivity());
		} else if (!AppUtils.isBlank(dialog.name)) {
			ActivityNavigator.getInstance();
			ActivityNavigator.openExternalUrl(String.format("http://maps.google.com/maps?daddr=%s", dialog.name),
					(AbstractMtripActivity) dialog.getActivity());
		}
	}
}
