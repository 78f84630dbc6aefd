// Stand-in for com.facebook.share.model.SharePhoto (Facebook Android SDK 4.x): keeps its bitmap.
package com.facebook.share.model;

import android.graphics.Bitmap;

public final class SharePhoto {
	private final Bitmap bitmap;

	SharePhoto(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public static final class Builder {
		private Bitmap bitmap;

		public Builder() {
		}

		public Builder setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
			return this;
		}

		public SharePhoto build() {
			return new SharePhoto(bitmap);
		}
	}
}
