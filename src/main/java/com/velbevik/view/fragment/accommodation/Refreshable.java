/*
 * Single-method contract for components that can be asked to reload their content.
 */
package com.velbevik.view.fragment.accommodation;

public interface Refreshable
{
	void refresh();
}
