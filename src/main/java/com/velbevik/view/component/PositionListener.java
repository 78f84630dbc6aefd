/*
 * Callback that receives a single integer position.
 */
package com.velbevik.view.component;

public interface PositionListener {
	void setPosition(int pos);
}
