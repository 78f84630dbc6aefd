/*
 * Runs a cursor query for the owning StickyListFragment off the UI thread and hands the result to
 * that fragment's list adapter. doInBackground queries through owner.createAdapter() using
 * owner.subjectId and owner.getDao(). onPostExecute then swaps the cursor into owner.listAdapter,
 * but only while the fragment is still attached.
 */
package com.velbevik.view.fragment;

import android.database.Cursor;
import android.os.AsyncTask;

final class CursorQueryTask extends AsyncTask
{
    final StickyListFragment owner;

    CursorQueryTask(StickyListFragment stickylistfragment)
    {
        super();
        owner = stickylistfragment;
    }

    CursorQueryTask(StickyListFragment stickylistfragment, byte byte0)
    {
        this(stickylistfragment);
    }

    /**
     * Returns null if the query throws, so onPostExecute can pass a null cursor to swapCursor.
     */
    private Cursor queryCursor()
    {
        Cursor cursor = null;
        try
        {
            cursor = owner.createAdapter().query(null, owner.subjectId, null, null, null, owner.getDao(), null, 1, null, -1, null);
        }
        catch (Exception exception) { }
        return cursor;
    }

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        return queryCursor();
    }

    @Override
    protected final void onPostExecute(Object obj1)
    {
        Cursor cursor = (Cursor)obj1;
        super.onPostExecute(cursor);
        if (owner.isNotAttached())
        {
            return;
        }
        if (owner.listAdapter != null)
        {
            try
            {
                owner.listAdapter.swapCursor(cursor);
                return;
            }
            catch (Exception exception)
            {
                return;
            }
        }
    }
}
