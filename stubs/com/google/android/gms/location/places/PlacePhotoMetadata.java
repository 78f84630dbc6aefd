// Stand-in for com.google.android.gms.location.places.PlacePhotoMetadata (Google Play services Places).
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

/**
 * Lacks the library's getPhoto, getMaxWidth and getMaxHeight.
 */
public interface PlacePhotoMetadata {
	PendingResult<PlacePhotoResult> getScaledPhoto(GoogleApiClient client, int width, int height);

	CharSequence getAttributions();
}
