// Stand-in for com.facebook.share.model.ShareOpenGraphObject (Facebook Android SDK 4.x): keeps the properties put in.
package com.facebook.share.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Only string properties and no getters, unlike the SDK class.
 */
public final class ShareOpenGraphObject {
	private final Map<String, String> properties;

	ShareOpenGraphObject(Map<String, String> properties) {
		this.properties = properties;
	}

	public static final class Builder {
		private final Map<String, String> properties = new LinkedHashMap<String, String>();

		public Builder() {
		}

		public Builder putString(String key, String value) {
			properties.put(key, value);
			return this;
		}

		public ShareOpenGraphObject build() {
			return new ShareOpenGraphObject(new LinkedHashMap<String, String>(properties));
		}
	}
}
