/*
 * Shows the journal entries of one day in a sticky-header recycler list, filled from a cursor that
 * is loaded in the background. newInstance stores the day in the arguments, and onCreate reads it
 * back into journalDate, picks a 12- or 24-hour time format from the app language and sets the
 * edit-mode preference. onCreateView builds the list and its adapter, and onActivityCreated then
 * starts a LoadCursorTask. The loader from onCreateLoader queries the journal DAO for journalDate,
 * and onLoadFinished and onLoaderReset hand the cursor, or null, to the adapter. The accessor
 * overrides reach the DAOs and the image helper by casting the host activity, so that activity
 * must extend both AbstractMtripActivity and AbstractFacebookActivity.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.depaso.euskadiguide.R;
import com.velbevik.dao.AttractionDao;
import com.velbevik.dao.JournalDao;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.view.AbstractFacebookActivity;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.adapter.listener.ItemsListener;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.component.list.StickyListHeadersRecyclerGridView;
import com.velbevik.view.CursorLoaderBase;

import java.text.SimpleDateFormat;

public final class TripJournalMainFragment extends BaseFragment implements LoaderManager.LoaderCallbacks {

    protected AppPreferences prefs;
    String language;
    /**
     * Created in onCreateView and set to null in onDestroy, so the loader callbacks check it for
     * null before using it.
     */
    TripJournalAdapter adapter;
    boolean isLoaded;
    protected long tripId;
    /**
     * Day whose entries are loaded, read from the "KY_d" argument in onCreate; it stays 0 when the
     * fragment has no arguments.
     */
    long journalDate;
    SimpleDateFormat timeFormat;
    /**
     * Filled by getInflater on its first call and reused after that.
     */
    private LayoutInflater inflater;

    @Override
    public final void onLoadFinished(Loader loader, Object items_p) {
        // The result is a Cursor because the loader from onCreateLoader returns loadCursor() from
        // loadInBackground.
        Cursor items = (Cursor) items_p;

        // The cursor reaches the adapter only when isActive() returns false and the adapter still
        // exists.
        if (!isActive()) {
            if (adapter != null) {
                adapter.swapCursor(items);
            }
        }
    }

    /**
     * Keeping the day in the arguments lets it survive when the system recreates the fragment from
     * its arguments.
     */
    public static TripJournalMainFragment newInstance(long journalDate) {
        TripJournalMainFragment f = new TripJournalMainFragment();

        Bundle args = new Bundle();
        args.putLong("KY_d", journalDate);
        f.setArguments(args);

        return f;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.trip_activity_list_pager, container, false);

        StickyListHeadersRecyclerGridView listView = (StickyListHeadersRecyclerGridView) view.findViewById(R.id.itemsLV);
        listView.setHasFixedSize(true);
        listView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));

        // A single nav-margin dimension, converted to pixels, spaces all rows.
        final int margin = (int) getResources().getDimension(R.dimen.dip_margin_left_nav);
        listView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(android.graphics.Rect outRect,
                    android.view.View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                RecyclerView.Adapter adapter = parent.getAdapter();
                // Section headers get no offsets. Every other row gets the margin below it and
                // zero side insets, and position 0 also gets the margin on top. An adapter that is
                // not an ItemsListener has no headers.
                boolean rl = adapter instanceof ItemsListener && ((ItemsListener) adapter).isSectionHeader(position);
                if (!rl) {
                    outRect.bottom = margin;
                    outRect.left = 0;
                    outRect.right = 0;
                    if (position == 0) {
                        outRect.top = margin;
                    }
                }
            }
        });

        // The rows come from the cursor that onLoadFinished later swaps into this adapter.
        adapter = new TripJournalAdapter(this);
        listView.setAdapter(adapter);
        return view;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loading starts only after the host activity exists, because the DAO accessors cast
        // getActivity().
        new LoadCursorTask(this).execute();
    }

    public final LayoutInflater getInflater() {
        if (inflater == null) {
            // The first call needs an attached activity; later calls return the cached inflater.
            inflater = (LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }
        return inflater;
    }

    @Override
    public final Loader<Cursor> onCreateLoader(int id, Bundle arg) {
        // Uses the application context, so the loader keeps no reference to the activity.
        return new CursorLoaderBase(getActivity().getApplicationContext()) {
            @Override
            public final Object loadInBackground() {
                return loadCursor();
            }

            @Override
            public final Cursor loadCursor() {
                Cursor cursor = null;
                // Any query failure is logged, and loadCursor returns null, which onLoadFinished
                // passes on unchanged.
                try {
                    cursor = getJournalDao().getEntriesCursorForDay(journalDate);
                } catch (Exception e) {
                    AppUtils.logException(e, false);
                }
                return cursor;
            }
        };
    }

    @Override
    public final void onCreate(Bundle instanceState) {
        super.onCreate(instanceState);
        prefs = AppPreferences.getInstance(getActivity().getApplicationContext());
        getDatabase();
        language = AppPreferences.normalizeLanguage(AppPreferences.getLocale(getActivity().getApplicationContext()).getLanguage());
        // This is the same edit-mode flag that TripJournalPagerFragment sets.
        prefs.setBoolPref("is_edit_mode", true);

        // Example: the language "en" gives "hh:mm", so 14:05 prints as 02:05, while other
        // languages print 14:05.
        if ("en".equalsIgnoreCase(language)) {
            timeFormat = new SimpleDateFormat("hh':'mm", prefs.locale);
        } else {
            timeFormat = new SimpleDateFormat("HH':'mm", prefs.locale);
        }
        ((AbstractFacebookActivity) getActivity()).getComponentHelper().clearCache();
        // Without arguments journalDate keeps its default of 0.
        if(getArguments() != null) {
            journalDate = getArguments().getLong("KY_d");
        }
    }

    @Override
    public final void onLoaderReset(Loader arg0) {
        // Uses the same isActive() and adapter gate as onLoadFinished, and passes null in place of
        // the cursor.
        if (!isActive()) {
            if (adapter != null) {
                adapter.swapCursor(null);
            }
        }
    }

    @Override
    public final Context getAppContext() {
        return getActivity().getApplicationContext();
    }

    @Override
    public final AttractionDao getDatabase() {
        return ((AbstractMtripActivity) getActivity()).getGuideDao();
    }

    @Override
    public final ImageLoader getComponent() {
        return ((AbstractFacebookActivity) getActivity()).getComponentHelper();
    }

    @Override
    public final AbstractFacebookActivity getFacebookActivity() {
        return (AbstractFacebookActivity) getActivity();
    }

    @Override
    public final JournalDao getJournalDao() {
        // The journal DAO is the host activity's trip DAO.
        return ((AbstractMtripActivity) getActivity()).getTripDao();
    }

    /**
     * Forwards subSteps to the host activity's shareToFacebook.
     */
    @Override
    public final void setProgress(int subSteps) {
        ((AbstractFacebookActivity) getActivity()).shareToFacebook(subSteps);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Destroys loader id 0 on the activity's loader manager, then drops the adapter so that
        // later callbacks skip it.
        getActivity().getSupportLoaderManager().destroyLoader(0);
        adapter = null;
    }

}
