// Stand-in for com.facebook.share.model.SharePhotoContent (Facebook Android SDK 4.x): keeps its photos.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public final class SharePhotoContent extends ShareContent {
	private final List<SharePhoto> photos;

	SharePhotoContent(List<SharePhoto> photos) {
		this.photos = photos;
	}

	public static final class Builder {
		private final List<SharePhoto> photos = new ArrayList<SharePhoto>();

		public Builder() {
		}

		/**
		 * Null entries stay here; the SDK builder drops them.
		 */
		public Builder setPhotos(List<SharePhoto> photos) {
			this.photos.clear();
			if (photos != null) {
				this.photos.addAll(photos);
			}
			return this;
		}

		public SharePhotoContent build() {
			return new SharePhotoContent(new ArrayList<SharePhoto>(photos));
		}
	}
}
