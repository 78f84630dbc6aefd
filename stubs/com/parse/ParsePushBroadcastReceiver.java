// Stand-in for com.parse.ParsePushBroadcastReceiver (Parse Android SDK 1.x): a plain BroadcastReceiver that hands
// the Parse push broadcasts to its two hooks; push is not rebuilt, so the hooks do nothing by default.
package com.parse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ParsePushBroadcastReceiver extends BroadcastReceiver {
	public static final String ACTION_PUSH_RECEIVE = "com.parse.push.intent.RECEIVE";
	public static final String ACTION_PUSH_OPEN = "com.parse.push.intent.OPEN";
	public static final String KEY_PUSH_DATA = "com.parse.Data";

	public ParsePushBroadcastReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION_PUSH_RECEIVE.equals(action)) {
			onPushReceive(context, intent);
		} else if (ACTION_PUSH_OPEN.equals(action)) {
			onPushOpen(context, intent);
		}
	}

	/** A push arrived (the push data is the JSON string extra KEY_PUSH_DATA). */
	protected void onPushReceive(Context context, Intent intent) {
	}

	/** The user opened the notification of a push. */
	protected void onPushOpen(Context context, Intent intent) {
	}
}
