/*
 * Callback interface with a single no-argument refresh request method.
 */
package com.velbevik.view.fragment;

public interface RefreshRequestListener {
	void onRefreshRequested();
}
