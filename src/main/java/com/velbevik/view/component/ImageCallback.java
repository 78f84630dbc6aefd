package com.velbevik.view.component;

/**
 * Interface to handle Image loading event
 */
public interface ImageCallback {

	
	/**
	 * @return true if image loading is requested.
	 */
	boolean isPending();

	/**
	 * Notify that the Image has been loaded
	 */
	void notifyShown();

}
