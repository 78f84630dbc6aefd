/*
 * Receives place details, stores the first place as a PlaceBooking in the autocomplete field's tag
 * and revalidates the form.
 */
package com.velbevik.view.fragment.accommodation;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.PlaceBuffer;
import com.velbevik.model.PlaceBooking;

final class PlaceResultCallback implements ResultCallback<PlaceBuffer> {

  private final AccommodationFragment fragment;

  PlaceResultCallback(AccommodationFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onResult(PlaceBuffer places) {

    // The buffer is released on both paths; on failure, the previous tag is kept.
    if (!places.getStatus().isSuccess()) {
      places.release();
      return;
    }
    
    fragment.departureCityView.setTag(new PlaceBooking(places.get(0)));
    fragment.updateSearchEnabled();

    places.release();
  }

}
