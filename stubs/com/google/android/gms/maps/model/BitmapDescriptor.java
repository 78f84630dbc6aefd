// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Play services maps): keeps the bitmap it stands for.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
	final Bitmap bitmap;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
