package com.velbevik.view;

/**
 * Interface for the option selected
 */
public interface PurchaseOptionsListener {

	/**
	 * Return the selected option here
	 * 
	 * @param option the selected option code
	 */
	public void onOptionSelected(int option);
}
