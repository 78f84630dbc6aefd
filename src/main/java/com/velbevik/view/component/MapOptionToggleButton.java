/*
 * Toggle button for map options that adds nothing to ToggleButton; only the XML-inflation
 * constructors exist, so it cannot be built from code with a Context alone.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

/**
 * Specialized toggle button used on the maps
 */
public class MapOptionToggleButton extends ToggleButton {
    public MapOptionToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapOptionToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
