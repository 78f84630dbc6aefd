/*
 * Adapts the rows of a database Cursor to a RecyclerView, with an optional selected position that
 * hides one cursor row from the list. The item count drops by one while a row is selected, and
 * binding shifts every position from the selected one onward to the next cursor row. The adapter
 * registers CursorDataObserver on whichever cursor it holds, and swapCursor moves that
 * registration from the old cursor to the new one. Subclasses only implement bindView and receive
 * a cursor already moved to the row they should show.
 */
package com.velbevik.view.component.list;

import android.database.Cursor;
import android.database.DataSetObserver;
import android.support.v7.widget.RecyclerView;

public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private Cursor cursor;
    boolean dataValid;
    /**
     * -1 means no selection; a non-negative value is the cursor row that is left out of the list.
     */
    private int selectedPosition = -1;
    private int idColumn;
    private DataSetObserver changeObserver;
    //constructor
    public CursorRecyclerAdapter(Cursor cursor2) {
        this.cursor = cursor2;
        this.dataValid = cursor2 != null;
        // getColumnIndex gives -1 when there is no "_id" column, whereas swapCursor uses
        // getColumnIndexOrThrow and fails on such a cursor.
        this.idColumn = this.dataValid ? this.cursor.getColumnIndex("_id") : -1;
        this.changeObserver = new CursorDataObserver(this);
        if (this.cursor != null) {
            this.cursor.registerDataSetObserver(this.changeObserver);
        }
    }

    //actions
    public abstract void bindView(VH vh, Cursor cursor, int position);

    //getters and setters
    public final Cursor getCursor() {
        return this.cursor;
    }

    public final void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyItemChanged(position);
    }

    @Override
    public void onBindViewHolder(VH vh, int position) {
        // Example: with 5 cursor rows and row 2 selected, the count is 4, and adapter positions 0,
        // 1, 2, 3 bind cursor rows 0, 1, 3, 4.
        if (this.selectedPosition != -1) {
            if (this.selectedPosition == position) {
                if (moveToPositionSafely(position + 1)) {
                    bindView(vh, this.cursor, position + 1);
                }
            } else if (position < this.selectedPosition) {
                if (moveToPositionSafely(position)) {
                    bindView(vh, this.cursor, position);
                }
            } else if (position > this.selectedPosition && moveToPositionSafely(position + 1)) {
                bindView(vh, this.cursor, position + 1);
            }
        } else if (moveToPositionSafely(position)) {
            bindView(vh, this.cursor, position);
        }
    }

    @Override
    public long getItemId(int position) {
        if (this.dataValid && this.cursor != null && this.cursor.moveToPosition(position)) {
            return this.cursor.getLong(this.idColumn);
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        int i = 0;
        if (!this.dataValid || this.cursor == null) {
            return 0;
        }
        int count = this.cursor.getCount();
        // One row is subtracted for the hidden selected row, so 5 cursor rows give 4 items.
        if (this.selectedPosition >= 0) {
            i = 1;
        }
        return count - i;
    }

    protected final boolean moveToPositionSafely(int position) {
        // The dataValid check runs first and is false whenever the cursor is null, so the cursor
        // is never touched in that case.
        return this.dataValid && this.cursor.moveToPosition(position);
    }

    public Cursor swapCursor(Cursor cursor2) {
        Cursor oldCursor;
        this.selectedPosition = -1;
        // Swapping in the same cursor keeps its observer registration and returns null rather than
        // the current cursor.
        if (cursor2 == this.cursor) {
            oldCursor = null;
        } else {
            oldCursor = this.cursor;
            if (oldCursor != null && this.changeObserver != null) {
                oldCursor.unregisterDataSetObserver(this.changeObserver);
            }
            this.cursor = cursor2;
            if (cursor2 != null) {
                if (this.changeObserver != null) {
                    cursor2.registerDataSetObserver(this.changeObserver);
                }
                this.idColumn = cursor2.getColumnIndexOrThrow("_id");
                this.dataValid = true;
                notifyDataSetChanged();
            } else {
                this.idColumn = -1;
                this.dataValid = false;
                notifyDataSetChanged();
            }
        }
        return oldCursor;
    }

    public final void clearSelectedPosition() {
        this.selectedPosition = -1;
    }

    /**
     * 获取游标
     */
    public final Object getItem(int position) {
        if (!this.dataValid || this.cursor == null) {
            return null;
        }
        // The shared cursor itself is returned, so its position changes on the next bind or
        // lookup.
        this.cursor.moveToPosition(position);
        return this.cursor;
    }
}
