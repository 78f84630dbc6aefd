/*
 * Feeds a RecyclerView with journal entries from a cursor and puts one publish-or-sync header row
 * at adapter position 0. Each adapter position p above 0 maps to cursor row p - 1, and
 * getItemCount, onBindViewHolder and getItemViewType all keep that offset. getItemViewType derives
 * a layout type for each row, and both onCreateViewHolder and bindView switch on it. swapCursor
 * refreshes the column indexes before the base class takes the new cursor, and getPhotoIds, which
 * walks the shared cursor, puts it back on a given row when it is done.
 */
package com.velbevik.view.fragment;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Utils;
import com.velbevik.view.component.list.CursorRecyclerAdapter;

import java.util.ArrayList;

final class TripJournalAdapter extends CursorRecyclerAdapter {

    final TripJournalMainFragment owner;
    /**
     * Column indexes into the current cursor, found by name in bindColumns; a name the cursor
     * lacks gives -1.
     */
    int typeColumn;
    int idColumn7;
    int imageColumn;
    int textColumn;
    int poiNameColumn;
    int poiIdColumn;
    int longitudeColumn;
    int latitudeColumn;
    int dateColumn;
    int journalColumn;
    int shareFacebookColumn;
    int shareIdColumn;
    int localIdColumn;
    int poiLocalIdColumn;
    int sharedAtColumn;
    int subjectIdColumn;
    int categoryColumn;
    /**
     * The header row reads this from the first cursor row to choose between Sync and Publish.
     */
    int journalShareIdColumn;

    // With a single entry left the parent pager reloads its dates; otherwise only this list reloads.
    final void reloadEntries() {
        // The test holds when the base count is 1, that is, the list shows one entry plus the
        // header.
        if (super.getItemCount() + 1 == 2) {
            ((DateSelectionListener) owner.getParentFragment()).onDateSelected(owner.journalDate);
        } else {
            new LoadCursorTask(owner).execute();
        }
    }

    public TripJournalAdapter(TripJournalMainFragment owner) {
        super(null);
        this.owner = owner;

        // No cursor exists yet, so the indexes keep their default 0 until swapCursor supplies one.
        bindColumns((Cursor) null);
    }

    private void bindColumns(Cursor c) {
        // A null cursor leaves the previous indexes in place.
        if(c != null) {
            typeColumn = c.getColumnIndex("ZTRIPJOURNALENTRY_ZTYPE");
            idColumn7 = c.getColumnIndex("_id");
            imageColumn = c.getColumnIndex("ZTRIPJOURNALENTRY_ZIMAGEFILENAME");
            textColumn = c.getColumnIndex("ZTRIPJOURNALENTRY_ZTEXT");
            poiNameColumn = c.getColumnIndex("ZTRIPJOURNALENTRY_ZPOINAME");
            poiIdColumn = c.getColumnIndex("ZTRIPJOURNALENTRY_ZPOIIDMTRIP");
            shareIdColumn = c.getColumnIndex("ZTRIPJOURNALENTRY_ZIDSHARE");
            shareFacebookColumn = c.getColumnIndex("ZTRIPJOURNALENTRY_ZSHOULDSHAREONFACEBOOK");
            journalColumn = c.getColumnIndex("ZTRIPJOURNALENTRY_ZJOURNAL");
            dateColumn = c.getColumnIndex("ZTRIPJOURNALENTRY_ZDATE");
            latitudeColumn = c.getColumnIndex("ZTRIPJOURNALENTRY_ZLATITUDE");
            longitudeColumn = c.getColumnIndex("ZTRIPJOURNALENTRY_ZLONGITUDE");
            sharedAtColumn = c.getColumnIndex("ZTRIPJOURNALENTRY_ZSHAREDAT");
            poiLocalIdColumn = c.getColumnIndex("ZTRIPJOURNALENTRY_ZPOIIDLOCAL");
            localIdColumn = c.getColumnIndex("ZTRIPJOURNALENTRY_ZIDLOCAL");
            subjectIdColumn = c.getColumnIndex("ZTRIPJOURNALENTRY_ZSUBJECTIDMTRIP");
            categoryColumn = c.getColumnIndex("ZTRIPJOURNALENTRY_ZCATEGORYNAME");
            journalShareIdColumn = c.getColumnIndex("ZJOURNAL_ZIDSHARE");
        }
    }

    /**
     * Collects the _id of each row whose raw type is 1, in cursor order, then leaves the cursor on
     * row position; for example, rows of types 1, 2 and 1 with ids 10, 11 and 12 give [10, 12].
     */
    public final int[] getPhotoIds(int position) {
        int count = super.getItemCount() + 1;
        if (count <= 0) {
            return null;
        }
        Cursor cursor = getCursor();
        cursor.moveToPosition(-1);
        ArrayList<Integer> ints = new ArrayList<Integer>();
        // The loop stops as soon as moveToPosition fails past the last row.
        for (int i = 0; i < count && cursor.moveToPosition(i); i++) {
            if (cursor.getInt(typeColumn) == 1) {
                ints.add(cursor.getInt(idColumn7));
            }
        }
        cursor.moveToPosition(position);
        int[] array = Utils.toIntArray(ints);
        return array;

    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Position 0 is the header and needs no cursor move; any other position moves the cursor
        // to row position - 1 and binds only if that move succeeds.
        if (position == 0 || moveToPositionSafely(position - 1)) {
            bindView(holder, getCursor(), position);
        }
    }

    @Override
    public final int getItemCount() {
        return super.getItemCount() + 1;
    }

    @Override
    public final void bindView(RecyclerView.ViewHolder holder, Cursor cursor, int position) {
        switch (getItemViewType(position)) {
            case 1:
                ((PhotoEntryHolder) holder).bind(cursor);
                break;
            case 2:
            case 22:
                ((JournalEntryHolder) holder).bind(cursor);
                break;
            case 3:
                ((PhotoTitleHolder) holder).bind(cursor);
                break;
            case 4:
                ((PhotoNoteHolder) holder).bind(cursor);
                break;
            case 5:
                // The label is Sync when the first cursor row has a journal share id above 0 and
                // Publish otherwise; for example, share id 42 gives Sync.
                PublishTripHolder h = (PublishTripHolder) holder;
                Cursor c = h.adapter.getCursor();
                if (c != null) {
                    h.publishTripText.setText(c.moveToFirst() && c.getInt(h.adapter.journalShareIdColumn) > 0 ? R.string.Sync : R.string.Publish);
                }
                break;
        }
    }

    @Override
    public final Cursor swapCursor(android.database.Cursor cursor) {
        // The indexes are refreshed first so that they match the new cursor before the base class
        // swaps it in.
        bindColumns(cursor);
        return super.swapCursor(cursor);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A view type not handled below, such as the -1 that getItemViewType returns on error,
        // leaves holder null.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 1:
                holder = new PhotoEntryHolder(this, owner.getInflater().inflate(
                        R.layout.guide_trip_journal_trip_photo_items_new_2, parent,
                        false));
                break;
            case 2:
                holder = new JournalEntryHolder(this, owner.getInflater().inflate(
                        R.layout.guide_trip_journal_trip_article_items_new_2,
                        parent, false));
                break;
            case 3:
                holder = new PhotoTitleHolder(this, owner.getInflater().inflate(
                        R.layout.guide_trip_journal_trip_photo_items_poi_new_2, parent,
                        false));
                break;
            case 4:
                holder = new PhotoNoteHolder(this, owner.getInflater().inflate(
                        R.layout.guide_trip_journal_trip_photo_items_with_comment, parent,
                        false));
                break;
            case 5:
                holder = new PublishTripHolder(this, owner.getInflater().inflate(
                        R.layout.publish_btn_layout, parent,
                        false));
                break;

            // Type 22 binds through the same holder as type 2 but inflates its own layout.
            case 22:
                holder = new JournalEntryHolder(this, owner.getInflater().inflate(
                        R.layout.guide_trip_journal_trip_article_poi_with_note, parent,
                        false));
                break;
        }

        return holder;
    }

    @Override
    public final int getItemViewType(int position) {
        if(position == 0) {
            return 5;
        } else {
            Cursor cursor = null;
            try {
                // Cursor row position - 1 is used because the header takes adapter position 0.
                cursor = (Cursor) getItem(position - 1);
                int type = cursor.getInt(typeColumn);
                boolean hasNote = !AppUtils.isBlank(cursor.getString(textColumn));

                // A type 1 row with a note becomes 4, any row with a note and a POI id above 0
                // becomes 22, a type 1 row with a POI becomes 3, a row with an image and a POI
                // becomes 3, and any other row keeps its raw type; for example, raw type 2 with
                // text "hi" and POI id 7 gives 22.
                if (type == 1 && hasNote) {
                    type = 4;
                } else if (hasNote && cursor.getInt(poiIdColumn) > 0) {
                    type = 22;
                } else if (type == 1 && cursor.getInt(poiIdColumn) > 0) {
                    type = 3;
                } else if (!AppUtils.isBlank(cursor.getString(imageColumn))
                        && cursor.getInt(poiIdColumn) > 0) {
                    type = 3;
                }

                return type;
            } catch (Exception e) {
                return -1;
            }
        }
    }
}
