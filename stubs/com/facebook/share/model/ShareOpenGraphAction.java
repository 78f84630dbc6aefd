// Stand-in for com.facebook.share.model.ShareOpenGraphAction (Facebook Android SDK 4.x): keeps its type and objects.
package com.facebook.share.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Unlike the SDK class, it has no getters, so the type and objects cannot be read back.
 */
public final class ShareOpenGraphAction {
	private final String actionType;
	private final Map<String, ShareOpenGraphObject> objects;

	ShareOpenGraphAction(String actionType, Map<String, ShareOpenGraphObject> objects) {
		this.actionType = actionType;
		this.objects = objects;
	}

	public static final class Builder {
		private String actionType;
		private final Map<String, ShareOpenGraphObject> objects = new LinkedHashMap<String, ShareOpenGraphObject>();

		public Builder() {
		}

		public Builder setActionType(String actionType) {
			this.actionType = actionType;
			return this;
		}

		public Builder putObject(String key, ShareOpenGraphObject value) {
			objects.put(key, value);
			return this;
		}

		public ShareOpenGraphAction build() {
			return new ShareOpenGraphAction(actionType, new LinkedHashMap<String, ShareOpenGraphObject>(objects));
		}
	}
}
