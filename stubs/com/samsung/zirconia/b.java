// Stand-in for com.samsung.zirconia.b, the obfuscated LicenseCheckListener of Samsung's Zirconia licence check:
// a() licence valid, b() licence invalid (the checker's b() then gives the error code).
package com.samsung.zirconia;

public interface b {
	void a();

	void b();
}
