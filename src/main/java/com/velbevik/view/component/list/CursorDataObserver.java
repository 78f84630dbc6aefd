/*
 * Forwards a cursor's data callbacks to a CursorRecyclerAdapter, setting its dataValid flag to say
 * whether the data is usable and then asking it to refresh.
 */
package com.velbevik.view.component.list;

import android.database.DataSetObserver;

final class CursorDataObserver extends DataSetObserver {
    final CursorRecyclerAdapter owner;

    CursorDataObserver(final CursorRecyclerAdapter adapter) {
        super();
        this.owner = adapter;
    }

    @Override
    public final void onChanged() {
        super.onChanged();
        // The flag is set before notifyDataSetChanged so any refresh it starts reads the new
        // state.
        owner.dataValid = true;
        owner.notifyDataSetChanged();
    }

    @Override
    public final void onInvalidated() {
        super.onInvalidated();
        owner.dataValid = false;
        owner.notifyDataSetChanged();
    }
}
