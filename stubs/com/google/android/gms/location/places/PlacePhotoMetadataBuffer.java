// Stand-in for com.google.android.gms.location.places.PlacePhotoMetadataBuffer (Google Play services Places).
package com.google.android.gms.location.places;

import com.google.android.gms.common.data.DataBuffer;

import java.util.List;

public class PlacePhotoMetadataBuffer extends DataBuffer<PlacePhotoMetadata> {
	public PlacePhotoMetadataBuffer(List<PlacePhotoMetadata> photos) {
		super(photos);
	}
}
