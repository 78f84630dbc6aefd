// Stand-in for com.android.vending.licensing.ValidationException (licence verification library, LVL): a value
// that cannot be unobfuscated.
package com.android.vending.licensing;

public class ValidationException extends Exception {
	public ValidationException(String message) {
		super(message);
	}
}
