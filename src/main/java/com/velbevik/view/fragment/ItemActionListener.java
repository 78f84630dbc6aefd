/*
 * Callback interface with two action-and-place-name methods and one result-code method.
 */
package com.velbevik.view.fragment;

public interface ItemActionListener {
	void onItemAction(int action, String placeName);
	void onItemUpdate(int action, String placeName);
	void onItemRemoved(int resultCode);
}
