/*
 * Callback that receives a Cursor when it changes.
 */
package com.velbevik.view.component.list;

import android.database.Cursor;

public interface OnCursorChangedListener {
    void onCursorChanged(Cursor cursor);
}
