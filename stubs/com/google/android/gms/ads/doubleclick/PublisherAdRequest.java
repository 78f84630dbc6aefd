// Stand-in for com.google.android.gms.ads.doubleclick.PublisherAdRequest (Google Mobile Ads).
package com.google.android.gms.ads.doubleclick;

public final class PublisherAdRequest {
	PublisherAdRequest() {
	}

	/**
	 * Lacks the SDK builder's targeting setters.
	 */
	public static final class Builder {
		public Builder() {
		}

		public PublisherAdRequest build() {
			return new PublisherAdRequest();
		}
	}
}
