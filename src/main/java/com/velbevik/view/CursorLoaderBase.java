package com.velbevik.view;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Loader of a cursor queried in the background. Subclasses run their query in loadInBackground
 * (through one of the query hooks below); this class keeps the delivered cursor, closes the cursors it
 * replaces and loads again when started after a change.
 */
@SuppressWarnings("rawtypes")
public abstract class CursorLoaderBase extends AsyncTaskLoader {

    private Cursor cursor;

    public CursorLoaderBase(Context context) {
        super(context);
    }

    /** @return the rows to deliver, null when there are none */
    public Cursor loadCursor() {
        return null;
    }

    public Cursor queryCursor() {
        return null;
    }

    public Cursor query() {
        return null;
    }

    public Cursor queryPois() {
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void deliverResult(Object data) {
        Cursor loaded = (Cursor) data;
        if (isReset()) {
            if (loaded != null && !loaded.isClosed()) {
                loaded.close();
            }
            return;
        }
        Cursor old = this.cursor;
        this.cursor = loaded;
        if (isStarted()) {
            super.deliverResult(loaded);
        }
        if (old != null && old != loaded && !old.isClosed()) {
            old.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (cursor != null) {
            deliverResult(cursor);
        }
        if (takeContentChanged() || cursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(Object data) {
        Cursor canceled = (Cursor) data;
        if (canceled != null && !canceled.isClosed()) {
            canceled.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = null;
    }
}
