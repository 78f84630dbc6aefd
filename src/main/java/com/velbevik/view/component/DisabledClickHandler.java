package com.velbevik.view.component;

/**
 * Handles a click on a disabled view.
 */
public interface DisabledClickHandler {
    /** @return true when the click was handled */
    boolean onDisabledClick();
}
