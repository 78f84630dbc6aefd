/*
 * Marker type for listeners of compound button checked-state changes; it adds no methods.
 */
package com.velbevik.view.component;

import android.widget.CompoundButton;

public interface CheckChangeListener extends CompoundButton.OnCheckedChangeListener {

}
