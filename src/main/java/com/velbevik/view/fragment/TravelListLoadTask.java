/*
 * Loads one travel day's cursor in the background and installs it in the owning
 * TravelDayFragment's list. doInBackground asks fragment.travel to build a cursor for day
 * pageNumber + 1. If the travel fragment is attached and the list exists, onPostExecute wraps the
 * cursor in a TravelActivityCursorAdapter, adds a header decoration and restores a saved scroll
 * position keyed by the activity's page type.
 */
package com.velbevik.view.fragment;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.AsyncTask;

import com.depaso.euskadiguide.R;
import com.velbevik.util.Tracker2;
import com.velbevik.view.PageInfo;
import com.velbevik.view.adapter.listener.HeaderDecoration;

final class TravelListLoadTask extends AsyncTask
{
    private HeaderDecoration edgeDecoration;
    final TravelDayFragment fragment;

    private TravelListLoadTask(TravelDayFragment traveldayfragment)
    {
        super();
        fragment = traveldayfragment;
    }

    TravelListLoadTask(TravelDayFragment traveldayfragment, byte byte0)
    {
        this(traveldayfragment);
    }

    private Cursor loadCursor()
    {
        new Tracker2();
        MatrixCursor cursor = null;
        try
        {
            // pageNumber is zero-based, so page 0 requests day 1; an Exception leaves the result
            // null.
            cursor = fragment.travel.buildCursor(fragment.pageNumber + 1);
        }
        catch (Exception exception) { }
        catch (Throwable throwable)
        {
            throw throwable;
        }
        return cursor;
    }

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        return loadCursor();
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        Cursor cursor = (Cursor)obj;
        super.onPostExecute(cursor);
        if (fragment.travel.isNotAttached())
        {
            return;
        }
        if (fragment.itemsList != null)
        {
            try
            {
                TravelActivityCursorAdapter travelactivitycursoradapter = new TravelActivityCursorAdapter(fragment.travel, cursor);
                fragment.itemsList.setAdapter(travelactivitycursoradapter);
                if (edgeDecoration != null)
                {
                    fragment.itemsList.removeItemDecoration(edgeDecoration);
                    edgeDecoration = null;
                }
                // The decoration is built from the new adapter so header positions match its rows;
                // index 0 places it ahead of the spacing decoration added in onCreateView.
                edgeDecoration = new HeaderDecoration(travelactivitycursoradapter, fragment.getResources().getDimension(R.dimen.edge_lenght));
                fragment.itemsList.addItemDecoration(edgeDecoration, 0);
                String type = ((PageInfo)fragment.getActivity()).getType();
                // A saved value of zero or less is ignored. A positive one, for example 5, scrolls
                // to row 5 and is then removed, so it applies only once.
                if (fragment.travel.settings.getIntOrZero(type) > 0)
                {
                    fragment.itemsList.scrollToPosition(fragment.travel.settings.getIntOrZero(type));
                    fragment.travel.settings.removePref(type);
                }
            }
            catch (Exception exception) { }
        }
    }
}
