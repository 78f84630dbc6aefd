// Stand-in for com.android.vending.licensing.g, the obfuscated and customised LicenseChecker of the licence
// verification library (LVL): a(i) = checkAccess, a() = onDestroy. There is no Play licensing service here, so
// the check always refuses: the callback's not-licensed hook a(j.g) is called, on a background thread as in LVL.
package com.android.vending.licensing;

import android.content.Context;

public class g {
	private final Context context;
	private final String publicKey;
	private volatile boolean destroyed;

	public g(Context context, String publicKey) {
		this.context = context;
		this.publicKey = publicKey;
	}

	/** checkAccess: always answers "not licensed". */
	public synchronized void a(final i callback) {
		if (destroyed) {
			return;
		}
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				if (!destroyed) {
					callback.a(j.g);
				}
			}
		}, "LicenseChecker");
		thread.start();
	}

	/** onDestroy: pending answers are dropped. */
	public synchronized void a() {
		destroyed = true;
	}
}
