/*
 * Handles a tap on an autocomplete suggestion: it takes the prediction at that position in the
 * fragment's adapter and requests full place details by its id. The result goes to the fragment's
 * shared PlaceResultCallback.
 */
package com.velbevik.view.fragment.accommodation;

import android.view.View;
import android.widget.AdapterView;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;

final class PlaceItemClickListener implements AdapterView.OnItemClickListener {

  private final AccommodationFragment fragment;

  PlaceItemClickListener(AccommodationFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // placesAdapter and apiClient are set in onActivityCreated and cleared in onDestroyView, so
    // they are valid only between those calls.
    final AutocompletePrediction autocompletePrediction = fragment.placesAdapter.getPrediction(position);
    final String placeId = autocompletePrediction.getPlaceId();

    // Fetch the details of the selected place from the Geo Data API
    PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi.getPlaceById(fragment.apiClient, placeId);
    // The request is asynchronous, so the field's tag and the submit state change only when the
    // callback runs.
    placeResult.setResultCallback(fragment.placeResultCallback);
  }
}
