package com.velbevik.view;

/**
 * Listener interface
 * 
 */
public interface ItemSelectListener {

	/**
	 * Called when an item has been selected
	 * 
	 * @param requestCode
	 * @param itemId
	 */
	public void onItemSelected(int requestCode, int itemId);
}
