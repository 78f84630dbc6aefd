// Stand-in for com.samsung.zirconia.e, the obfuscated Zirconia licence checker of Samsung's store:
// a(b) = setLicenseCheckListener, a() = checkLicense, b() = the last error code. There is no Samsung store here,
// so the check always refuses: the listener's b() is called on a background thread and b() then gives
// NOT_LICENSED (the project treats every code but 11 as a refusal).
package com.samsung.zirconia;

import android.app.Activity;

public class e {
	/** The error code of a refused check; any code but 11, which the project reads as licensed. */
	public static final int NOT_LICENSED = 21;

	private final Activity activity;
	private volatile b listener;
	private volatile int errorCode;

	public e(Activity activity) {
		this.activity = activity;
	}

	public void a(b listener) {
		this.listener = listener;
	}

	public void a() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				errorCode = NOT_LICENSED;
				b target = listener;
				if (target != null) {
					target.b();
				}
			}
		}, "Zirconia").start();
	}

	public int b() {
		return errorCode;
	}
}
