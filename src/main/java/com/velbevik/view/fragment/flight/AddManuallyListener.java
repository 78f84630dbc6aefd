/*
 * Callback a host implements to hear that the user chose manual entry.
 */
package com.velbevik.view.fragment.flight;

public interface AddManuallyListener {
	public void onAddManually();
}
