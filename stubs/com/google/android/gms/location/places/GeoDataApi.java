// Stand-in for com.google.android.gms.location.places.GeoDataApi (Google Play services Places). Places is a
// Google server that cannot be reached here: it answers empty. Searches find no prediction and no photo; a place
// id (which only a prediction could give) is not found.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Collections;

public final class GeoDataApi {
	GeoDataApi() {
	}

	public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client,
			String query, LatLngBounds bounds, AutocompleteFilter filter) {
		return new PendingResult<AutocompletePredictionBuffer>(new AutocompletePredictionBuffer(
				new Status(Status.SUCCESS), Collections.<AutocompletePrediction>emptyList()));
	}

	public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
		return new PendingResult<PlaceBuffer>(new PlaceBuffer(new Status(Status.ERROR),
				Collections.<Place>emptyList()));
	}

	public PendingResult<PlacePhotoMetadataResult> getPlacePhotos(GoogleApiClient client, String placeId) {
		return new PendingResult<PlacePhotoMetadataResult>(new PlacePhotoMetadataResult(new Status(Status.SUCCESS),
				new PlacePhotoMetadataBuffer(Collections.<PlacePhotoMetadata>emptyList())));
	}
}
