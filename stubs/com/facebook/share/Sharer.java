// Stand-in for com.facebook.share.Sharer (Facebook Android SDK 4.x).
package com.facebook.share;

public interface Sharer {
	final class Result {
		private final String postId;

		public Result(String postId) {
			this.postId = postId;
		}
	}
}
