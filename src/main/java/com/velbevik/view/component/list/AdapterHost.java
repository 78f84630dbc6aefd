/*
 * Contract for a view that shows an adapter's items and can drop them.
 */
package com.velbevik.view.component.list;

import android.widget.Adapter;

public interface AdapterHost {
    void clear();
    void setAdapter(Adapter adapter);
}
