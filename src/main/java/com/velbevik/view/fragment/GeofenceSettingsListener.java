package com.velbevik.view.fragment;

/**
 * Single-method callback; implementers receive onSettingsSaved with no arguments.
 */
public interface GeofenceSettingsListener {

	void onSettingsSaved();
}
