/*
 * Binds one cursor row of the journal list (title, place, note and picture counts, date range and
 * cover photo) and handles taps on it. A long press sets the fragment's selectedId to this row's
 * trip id and sets reloadPending, so bind shows the delete panel on that row only. While
 * reloadPending is set, a touch or the undo button clears the selection instead of acting.
 * Otherwise a click makes this journal the main one and opens it, and the delete button deletes
 * the journal and reloads the fragment. The fragment's selectedId and reloadPending are state that
 * every holder of the adapter shares.
 */
package com.velbevik.view.fragment;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.GuideUtils;
import com.velbevik.util.Utils;

import java.util.Date;
import java.util.Locale;

final class TripJournalRowHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
        View.OnLongClickListener {

    /**
     * Owning adapter, whose fragment field gives access to the shared selection state, the DAO and
     * the date format.
     */
    final TripJournalMainAdapter adapter;
    public final TextView titleView;
    public ImageView photoView;
    public TextView placeCountView;
    public TextView noteCountView;
    public TextView pictureCountView;
    public TextView pathView;
    public TextView dateView;
    public View undoLayout;
    /**
     * Id of the journal bound to this row; bind sets it, and every tap handler uses it.
     */
    protected int tripId;
    public View swipingLayout;
    private View deleteButton;
    private ViewGroup deleteLayout;

    public TripJournalRowHolder(TripJournalMainAdapter adapter_p, View itemView) {
        super(itemView);

        this.adapter = adapter_p;
        this.swipingLayout = itemView.findViewById(R.id.swiping_layout);
        this.undoLayout = itemView.findViewById(R.id.undo);
        undoLayout.setVisibility(View.GONE);
        itemView.findViewById(R.id.undo_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Undo cancels the pending delete and redraws all rows, so the delete panel
                // disappears.
                adapter.fragment.selectedId = -1L;
                adapter.fragment.reloadPending = false;
                adapter.notifyDataSetChanged();
                undoLayout.setVisibility(View.GONE);
            }

        });
        itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                boolean handled = false;
                // On ACTION_DOWN during a pending delete, the selection is cleared and returning
                // true consumes the touch, so this tap does not also open a journal.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (adapter.fragment.reloadPending) {
                        adapter.fragment.reloadPending = false;
                        adapter.fragment.selectedId = -1L;
                        adapter.notifyDataSetChanged();
                        handled = true;
                    }
                }
                return handled;
            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (adapter.fragment.reloadPending) {
                    adapter.fragment.reloadPending = false;
                    adapter.fragment.selectedId = -1L;
                    adapter.fragment.adapter.notifyDataSetChanged();
                } else {
                    // Clears the new-journal flag, makes this trip the main journal, then opens
                    // the journal screen.
                    AppPreferences.getInstance(adapter.fragment.getAppContext()).setBoolPref(
                            "PREF_IS_NEW_JOURNAL", false);
                    adapter.fragment.getJournalDao().setMainJournal(tripId);
                    ActivityNavigator.getInstance().openTripJournal(
                            adapter.fragment.getActivity(), true);
                }
            }
        });
        itemView.setOnLongClickListener(this);
        deleteLayout = (ViewGroup) itemView.findViewById(R.id.deleteLL);
        deleteButton = itemView.findViewById(R.id.deleteBtn);
        deleteButton.setOnClickListener(this);

        titleView = (TextView) itemView.findViewById(R.id.titleTripJournalTV);
        photoView = (ImageView) itemView.findViewById(R.id.photoIV);
        // The photo height is a third of the stored screen height; for example, 1920 px gives 640.
        photoView.getLayoutParams().height = adapter.fragment.settings.screenHeight / 3;
        placeCountView = (TextView) itemView.findViewById(R.id.numberOfPlaceTV);
        noteCountView = (TextView) itemView.findViewById(R.id.numberOfNoteTV);
        pictureCountView = (TextView) itemView.findViewById(R.id.numberOfPictureTV);
        pathView = (TextView) itemView.findViewById(R.id.userPathTV);
        dateView = (TextView) itemView.findViewById(R.id.tripDateTV);
    }

    @Override
    public final boolean onLongClick(View v) {
        // Marks this row for deletion and redraws every row, so that bind shows the panel here and
        // hides it elsewhere. Returning true keeps the long press from also counting as a click.
        adapter.fragment.reloadPending = true;
        adapter.fragment.selectedId = tripId;
        adapter.fragment.adapter.notifyDataSetChanged();
        return true;
    }

    public final void bind(Cursor cursor) {
        // Resets the undo and swipe state, because a recycled holder may still carry state from
        // another row.
        undoLayout.setVisibility(View.GONE);
        swipingLayout.setVisibility(View.VISIBLE);
        swipingLayout.setTranslationX(0);
        tripId = cursor.getInt(adapter.idColumn6);
        titleView.setText(cursor.getString(adapter.titleColumn));
        placeCountView.setText(String.valueOf(cursor.getInt(adapter.placeCountColumn)));
        noteCountView.setText(String.valueOf(cursor.getInt(adapter.noteCountColumn)));
        int pictures = cursor.getInt(adapter.pictureCountColumn);
        pictureCountView.setText(String.valueOf(pictures));

        Date startDate = new Date(Utils.convertTimezone(new Date(cursor.getLong(
                adapter.startDateColumn)).getTime(), true));
        Date endDate = new Date(Utils.convertTimezone(new Date(cursor.getLong(
                adapter.endDateColumn)).getTime(), true));
        // When start and end fall on the same calendar day, one date is printed; otherwise both
        // dates are joined with " | ". Each is upper-cased in the default locale.
        if (startDate.getDate() == endDate.getDate() && startDate.getMonth() == endDate.getMonth()
                && startDate.getYear() == endDate.getYear()) {
            dateView.setText(adapter.fragment.dateFormat.format(startDate).toUpperCase(Locale.getDefault()));
        } else {
            dateView.setText(adapter.fragment.dateFormat.format(startDate).toUpperCase(Locale.getDefault())
                    + " | " + adapter.fragment.dateFormat.format(endDate).toUpperCase(Locale.getDefault()));
        }
        // The panel shows only on the row whose id equals selectedId while a delete is pending;
        // rows with negative ids never show it.
        if (adapter.fragment.reloadPending && tripId >= 0
                && adapter.fragment.selectedId == tripId) {
            deleteLayout.setVisibility(View.VISIBLE);
        } else {
            deleteLayout.setVisibility(View.GONE);
        }

        String cover = cursor.getString(adapter.photoPathColumn);

        // The cover loads only when the journal has at least one picture. Otherwise the image and
        // background are cleared and the view is hidden, so a recycled row shows no old photo.
        if (pictures > 0) {
            photoView.setVisibility(View.VISIBLE);
            adapter.fragment.getComponent().displayDefault(GuideUtils.toLocalImageName(cover),
                    photoView,
                    adapter.fragment.getAppContext(), false, false, true, true);
        } else {
            photoView.setBackgroundDrawable(null);
            photoView.setImageBitmap(null);
            photoView.setBackgroundResource(0);
            photoView.setVisibility(View.GONE);
        }

    }

    @Override
    public final void onClick(View v) {
        if (v.getId() == R.id.deleteBtn) {
            // Deletes at once with no undo, clears the pending selection and asks the fragment to
            // reload its rows.
            adapter.fragment.getJournalDao().deleteJournal(tripId);
            adapter.fragment.selectedId = -1L;
            adapter.fragment.reloadPending = false;
            adapter.fragment.reload();
        }

    }
}
