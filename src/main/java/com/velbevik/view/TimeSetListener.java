package com.velbevik.view;

/**
 * Listener interface
 * 
 */
public interface TimeSetListener {
	/**
	 * @param hour
	 * @param minute
	 * @param requestCode 
	 */
	public void onTimeChosen(int hour, int minute, int requestCode);
}
