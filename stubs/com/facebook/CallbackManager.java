// Stand-in for com.facebook.CallbackManager (Facebook Android SDK 4.x): no Facebook activity is ever started here,
// so no activity result is ever Facebook's.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		public static CallbackManager create() {
			return new CallbackManager() {
				@Override
				public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
					return false;
				}
			};
		}
	}
}
