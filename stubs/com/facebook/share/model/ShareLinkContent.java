// Stand-in for com.facebook.share.model.ShareLinkContent (Facebook Android SDK 4.x): keeps what its builder is given.
package com.facebook.share.model;

import android.net.Uri;

/**
 * Unlike the SDK class, it keeps these values without getters or parcelling, so nothing can read
 * them back.
 */
public final class ShareLinkContent extends ShareContent {
	private final String contentTitle;
	private final String contentDescription;
	private final Uri contentUrl;
	private final Uri imageUrl;

	ShareLinkContent(Builder builder) {
		this.contentTitle = builder.contentTitle;
		this.contentDescription = builder.contentDescription;
		this.contentUrl = builder.contentUrl;
		this.imageUrl = builder.imageUrl;
	}

	public static final class Builder {
		String contentTitle;
		String contentDescription;
		Uri contentUrl;
		Uri imageUrl;

		public Builder() {
		}

		public Builder setContentTitle(String contentTitle) {
			this.contentTitle = contentTitle;
			return this;
		}

		public Builder setContentDescription(String contentDescription) {
			this.contentDescription = contentDescription;
			return this;
		}

		public Builder setContentUrl(Uri contentUrl) {
			this.contentUrl = contentUrl;
			return this;
		}

		public Builder setImageUrl(Uri imageUrl) {
			this.imageUrl = imageUrl;
			return this;
		}

		public ShareLinkContent build() {
			return new ShareLinkContent(this);
		}
	}
}
