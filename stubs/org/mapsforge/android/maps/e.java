// Stand-in for org.mapsforge.android.maps.e, the obfuscated ZoomControlsHideHandler of the customised mapsforge
// 0.3 fork: a Handler that hides the two control views when it gets a message.
package org.mapsforge.android.maps;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

public class e extends Handler {
	private final View first;
	private final View second;

	public e(View first, View second) {
		super(Looper.getMainLooper());
		this.first = first;
		this.second = second;
	}

	@Override
	public void handleMessage(Message message) {
		if (first != null) {
			first.setVisibility(View.GONE);
		}
		if (second != null) {
			second.setVisibility(View.GONE);
		}
	}
}
