/*
 * Shows the journal as a sticky-header list whose rows come from a cursor loader, loader id 0,
 * that runs getDaoSession().getJournalSummaries() in the background. onLoadFinished swaps that
 * cursor into the adapter. It then shows either the empty panel or the list and tells the host
 * activity, which must implement EditModeListener, whether edit mode applies. onResume restarts
 * the loader so each return to the screen re-queries. A swiped row is marked selected and a
 * Snackbar opens; the entry is deleted and the list reloaded only when the Snackbar times out,
 * while its Cancel action just clears the mark.
 */
package com.velbevik.view.fragment;

import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Utils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.adapter.listener.ItemsListener;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.component.list.StickyListHeadersRecyclerGridView;
import com.velbevik.view.CursorLoaderBase;

import java.text.DateFormat;
import java.util.Date;

/**
 * This fragment allow management of my notes
 */
public class GuideTripJournalMainFragment extends BaseFragment implements LoaderManager.LoaderCallbacks {
    /**
     * Built in onCreateView and set to null in onDestroy, so callers after destruction must
     * null-check it.
     */
    TripJournalMainAdapter adapter;
    DateFormat dateFormat;
    /**
     * Cleared together with selectedId whenever a deletion ends or is cancelled; resetSelection
     * only acts while it is true.
     */
    boolean reloadPending;
    /**
     * Set to -1 in every path that ends or cancels a pending removal.
     */
    long selectedId;

    /**
     * Created on first use by getSelectionHelper and reused after that.
     */
    private ImageLoader headerAdapter;
    private ViewGroup contentView;
    private ViewGroup emptyView;
    private StickyListHeadersRecyclerGridView itemsList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.guide_trip_journal_main_activity_fragment, container, false);

        final ImageView imageView = (ImageView) view.findViewById(R.id.headerIV);
        // Uses the inherited settings field, because the local settings variable is declared
        // further down; a 1920 px screen gives a 640 px header.
        imageView.getLayoutParams().height = settings.screenHeight / 3;

        dateFormat = Utils.getDefaultDateFormat(getAppContext());

        emptyView = (ViewGroup) view.findViewById(R.id.noJournalEntryLL);
        contentView = (ViewGroup) view.findViewById(R.id.journalEntryLL);

        // Both panels stay hidden until the first load finishes, when onLoadFinished picks which
        // one to show.
        emptyView.setVisibility(View.INVISIBLE);
        contentView.setVisibility(View.INVISIBLE);

        itemsList = (StickyListHeadersRecyclerGridView) view.findViewById(R.id.itemsLV);
        itemsList.setStickyHeadersEnabled(true);
        itemsList.setLayoutManager(new LinearLayoutManager(getAppContext()));


        final int spacingInPixels = (int) getResources().getDimension(R.dimen.dip_margin_left_nav);
        // Header rows get no offset; every other row gets the spacing below it, and the row at
        // position 0 also gets it above. With 16 px spacing, row 0 has 16 px top and bottom and
        // the rows after it 16 px bottom only, so gaps stay even.
        itemsList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view,
                          RecyclerView parent, RecyclerView.State state) {

                int position = parent.getChildAdapterPosition(view);

                RecyclerView.Adapter adapter = parent.getAdapter();
                if ((adapter instanceof ItemsListener) && ((ItemsListener) adapter).isHeaderPosition(position)) {
                    return;
                }

                outRect.bottom = spacingInPixels;
                outRect.left = 0;
                outRect.right = 0;
                if (position == 0) {
                    outRect.top = spacingInPixels;
                }
            }
        });

        adapter = new TripJournalMainAdapter(this);
        itemsList.setAdapter(adapter);


        final View coordinatorLayoutView = view.findViewById(R.id.myCoordinatorLayout);

        android.support.v7.widget.helper.ItemTouchHelper mItemTouchHelper = new android.support.v7.widget.helper.ItemTouchHelper(new android.support.v7.widget.helper.ItemTouchHelper.Callback() {

            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                return false;
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                return 0;
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(final RecyclerView.ViewHolder viewHolder, int direction) {
                // The id is copied into a final local so the delete below targets this entry even
                // if the holder is recycled before the Snackbar closes.
                final int id = ((TripJournalRowHolder) viewHolder).tripId;

                Snackbar snackbar = Snackbar.make(coordinatorLayoutView, getString(R.string.Done), Snackbar.LENGTH_LONG)
                        .setCallback(new Snackbar.Callback() {
                            @Override
                            public void onDismissed(Snackbar snackbar, int event) {
                                super.onDismissed(snackbar, event);
                                try {
                                    // dismissed by timeout, not by the undo action
                                    if (event == 2) {
                                        // The deletion runs only here, so an entry the user
                                        // cancels or that is still pending is never removed.
                                        getDaoSession().deleteJournal(id);
                                        // The Snackbar can close after the fragment's views are
                                        // gone, so state is reset and a reload requested only
                                        // while the UI still exists.
                                        if (!isUiGone()) {
                                            selectedId = -1;
                                            reloadPending = false;
                                            reload();
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }

                        })
                        .setAction(getString(R.string.Cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancel only clears the mark and redraws without reloading,
                                // because nothing was deleted; the dismissal that follows is not a
                                // timeout, so the callback above skips the delete.
                                adapter.clearSelectedPosition();
                                selectedId = -1;
                                reloadPending = false;
                                adapter.notifyDataSetChanged();

                            }
                        });

                snackbar.show();
                // Marks the swiped row after the Snackbar is shown; the Cancel action or the
                // reload after deletion undoes this.
                adapter.setSelectedPosition(viewHolder.getAdapterPosition());
            }

            @Override
            public void clearView(RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder) {
                if (viewHolder != null) {
                    // Resets the row's foreground swipingLayout through the default helper so a
                    // recycled holder does not keep the swipe offset.
                    final View foregroundView = ((TripJournalRowHolder) viewHolder).swipingLayout;
                    getDefaultUIUtil().clearView(foregroundView);
                }
            }
        });
        mItemTouchHelper.attachToRecyclerView(itemsList);


        // Initialise LoaderManager
        getLoaderManager().initLoader(0, null, this);

        // Without a camera, the take-picture button is removed from the layout rather than left
        // without a listener.
        if (AppUtils.hasCamera(getAppContext()) == false) {
            view.findViewById(R.id.takePictureBtn).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.takePictureBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.getInstance().openCameraCapture((AbstractMtripActivity) getActivity());
                }
            });
        }
        view.findViewById(R.id.importPictureBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.getInstance().openPictureChooser(getActivity());
            }
        });

        view.findViewById(R.id.writeANoteBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.getInstance().openJournalEditNote(getActivity(), -1, -1);
            }
        });

        view.findViewById(R.id.checkInBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubjectPickerDialog fragment = SubjectPickerDialog.newInstance();
                fragment.show(getActivity().getSupportFragmentManager(), SubjectPickerDialog.class.toString());
            }
        });

        AppPreferences settings = AppPreferences.getInstance(getActivity().getApplicationContext());
        // Stores the current time in milliseconds each time this view is created.
        settings.setLongPref("KY_T_J_D", new Date().getTime());

        return view;
    }

    @Override
    public void onLoadFinished(Loader loader, Object cursor) {
        // Results that arrive while the activity is finishing are dropped, and the cursor is not
        // swapped in.
        if (!((AbstractMtripActivity) getActivity()).isFinishing()) {
            if (adapter != null) {
                adapter.swapCursor((Cursor) cursor);
                if (adapter == null || adapter.getItemCount() <= 0) {
                    // An empty result hides the list completely with GONE and turns edit mode off;
                    // a non-empty one does the reverse.
                    emptyView.setVisibility(View.VISIBLE);
                    contentView.setVisibility(View.GONE);
                    ((EditModeListener) getActivity()).setEditMode(false);
                } else {
                    emptyView.setVisibility(View.GONE);
                    contentView.setVisibility(View.VISIBLE);
                    ((EditModeListener) getActivity()).setEditMode(true);
                }
            }
        }
    }

    /**
     * Restarting loader 0 discards the previous result and runs a fresh query; onLoadFinished then
     * swaps the new cursor in.
     */
    public final void reload() {
        if (!isUiGone()) {
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    @Override
    public void onResume() {
        // Reloading on every resume picks up entries added or edited on other screens opened from
        // the buttons above.
        reload();
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Loader 0 is destroyed before the adapter is set to null, so onLoaderReset can still swap
        // out its cursor.
        getLoaderManager().destroyLoader(0);

        dateFormat = null;

        if (itemsList != null) {
            // Detaching the adapter and emptying the containers drops the view references this
            // fragment holds once it is destroyed.
            itemsList.setAdapter((RecyclerView.Adapter) null);
            itemsList = null;
        }

        if (adapter != null) {
            adapter = null;
        }

        if (emptyView != null) {
            emptyView.removeAllViews();
            emptyView = null;
        }

        if (contentView != null) {
            contentView.removeAllViews();
            contentView = null;
        }
    }

    protected final ImageLoader getSelectionHelper() {
        // Lazily builds one ImageLoader with its placeholder hidden and returns that same instance
        // on later calls.
        if (headerAdapter == null) {
            headerAdapter = new ImageLoader();
            headerAdapter.setPlaceholderVisibility(View.INVISIBLE);
        }
        return headerAdapter;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // when creating new loader : creating new loader to be loaded

        return new CursorLoaderBase(getActivity()) {
            @Override
            public Cursor loadInBackground() {
                Cursor cursor = loadCursor();
                return (cursor);
            }

            @Override
            public Cursor loadCursor() {
                return getDaoSession().getJournalSummaries();
            }
        };
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Swapping in null makes the adapter release the cursor the loader is about to invalidate.
        adapter.swapCursor((Cursor) null);
    }

    public final void resetSelection() {
        // Does nothing unless a removal is pending, so calling it with no pending removal leaves
        // selection and the list untouched.
        if (reloadPending && adapter != null) { //pending removal..
            reloadPending = false;
            selectedId = -1;
            adapter.notifyDataSetChanged();
        }
    }
}
