/*
 * Minimal contract for any object that reports a checked state.
 */
package com.velbevik.view.component;

public interface Checkable {

	boolean isChecked();
}
