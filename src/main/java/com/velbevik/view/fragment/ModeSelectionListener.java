/*
 * Callback that receives the transport mode code chosen by a mode button, such as 2 or 4.
 */
package com.velbevik.view.fragment;

public interface ModeSelectionListener {

	void onModeSelected(int transportMode);
	
}
