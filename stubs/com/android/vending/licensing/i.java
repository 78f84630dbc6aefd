// Stand-in for com.android.vending.licensing.i, the obfuscated and customised LicenseCheckerCallback of the
// licence verification library (LVL): a() licensed, a(int) not licensed (the caller may retry), b() licensed
// and a synchronisation is due, b(int) error.
package com.android.vending.licensing;

public interface i {
	void a();

	void a(int reason);

	void b();

	void b(int reason);
}
