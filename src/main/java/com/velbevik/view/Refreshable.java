/*
 * Single-method contract for objects that can be told to refresh.
 */
package com.velbevik.view;

public interface Refreshable {
	void refresh();
}
