package com.velbevik.view.trip;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Tracker2;
import com.velbevik.view.component.ChangeListener;
import com.velbevik.view.component.TouchInterceptor;

/**
 * Adapters for switch Cursors
 */
final class TripSwitchCursorAdapter extends ResourceCursorAdapter
        implements ChangeListener {

    /** Cursor column indexes */
    int idColumn, ratingColumn, nameColumn, pictureColumn, categoryNameColumn,
            dayNumberColumn, periodTypeColumn, dayDateColumn, latitudeColumn, longitudeColumn,
            orderColumn, itineraryColumn, cityAreaColumn, tripIdColumn,
            symbolColumn, visitedColumn, hasYelpColumn;

    private int headerFlagColumn, sortColumn;

    private long draggedId;

    final TripPagerFragment dayFragment;

    public TripSwitchCursorAdapter(TripPagerFragment dayFragment, Cursor c) {
        // Flags 0 turn off automatic requery and content observing, so every database write below
        // is followed by an explicit changeCursor.
        super(dayFragment.host.getApplicationContext(), R.layout.trip_activity_switch_activity_row, c, 0);
        this.dayFragment = dayFragment;
        bindColumns(c);
    }

    /**
     * Bind view to cursor columns
     * @param c The cursor object
     */
    private void bindColumns(Cursor c) {
        // Column indexes are kept from the previous cursor when the new one is null or the host is
        // finishing; getColumnIndex gives -1 for a missing column.
        if (c != null && !dayFragment.host.isFinishing()) {
            idColumn = c.getColumnIndex(BaseColumns._ID);
            ratingColumn = c.getColumnIndex("ZA_ZRATING");
            nameColumn = c.getColumnIndex("ZA_ZNAME");
            pictureColumn = c.getColumnIndex("ZA_ZPICTURE");
            categoryNameColumn = c.getColumnIndex("ZCATEGORY_ZNAME");
            dayNumberColumn = c.getColumnIndex("ZVISIT_ZDAYNUMBER");
            periodTypeColumn = c.getColumnIndex("ZVISIT_ZPERIODTYPE");
            dayDateColumn = c.getColumnIndex(dayFragment.host.visitOrderKey);
            latitudeColumn = c.getColumnIndex("ZA_ZLATITUDE");
            longitudeColumn = c.getColumnIndex("ZA_ZLONGITUDE");
            orderColumn = c.getColumnIndex("ZVISIT_ZORDERINPERIOD");
            itineraryColumn = c.getColumnIndex(dayFragment.host.startingPointKey);
            headerFlagColumn = c.getColumnIndex(dayFragment.host.separatorViewKey);
            sortColumn = c.getColumnIndex(dayFragment.host.hasPoiItemKey);
            cityAreaColumn = c.getColumnIndex("ZCITYAREA_ZNAME");
            tripIdColumn = c.getColumnIndex("ZIDMTRIP");
            symbolColumn = c.getColumnIndex("ZSYMBOL");
            visitedColumn = c.getColumnIndex("ZPOIVISIT_ZVISITED");
            hasYelpColumn = c.getColumnIndex("ZA_HAS_YELP");
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view;
        if (getRowType(cursor) == 1) {
            view = dayFragment.host.inflater.inflate(R.layout.trip_activity_header_switch_row, null, false);
            view.setTag(new SeparatorRowHolder(this, view));
        } else {
            view = dayFragment.host.inflater.inflate(R.layout.trip_activity_switch_activity_row, null, false);
            PoiRowHolder holder = new PoiRowHolder(this, view);
            view.findViewById(R.id.routeDNDLL).setOnTouchListener(new RowTouchListener(this, view, holder));
            view.setTag(holder);
        }

        return view;
    }

    /**
     * Check if the view should be a simple header
     * @param cursor The cursor object
     * @return 1 if header, 0 otherwise
     */
    private int getRowType(Cursor cursor) {
        // Only a flag of exactly 1 marks a header; any other value is a visit row.
        return cursor.getInt(headerFlagColumn) != 1 ? 0 : 1;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Used to disable separator views
     * @param position The view position
     * @return true if view is enabled (not separator)
     */
    @Override
    public boolean isEnabled(int position) {
        // Rows with a negative id are not clickable; notifyRangeChanged treats ids below -1 as
        // headers.
        return getItemId(position) > -1;
    }

    @Override
    public int getItemViewType(int position) {

        int type = 0;

        // Any failure reading the row yields type 0, the visit layout.
        try {
            type = getRowType((Cursor) getItem(position));
        }catch(Exception e){}

        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values of getRowType so recycled views carry the right holder.
        return 2;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        if (!cursor.isClosed()) {
            // Reset because a recycled view may have been hidden as the dragged row.
            view.setVisibility(View.VISIBLE);
            if (getRowType(cursor) == 1) {
                SeparatorRowHolder holder = (SeparatorRowHolder) view.getTag();
                holder.titleView.setText(cursor.getString(holder.adapter.nameColumn).toUpperCase());
                // A zero in this column shows the header's empty view.
                if (cursor.getInt(holder.adapter.sortColumn) == 0) {
                    holder.emptyView.setVisibility(View.VISIBLE);
                } else {
                    holder.emptyView.setVisibility(View.GONE);
                }
            } else {
                int noTildePoiId = cursor.getInt(idColumn);
                // While dragging, the row whose id matches the dragged one stays invisible,
                // keeping its slot in the list.
                if (((TouchInterceptor) dayFragment.getListView()).isDragging() &&
                        noTildePoiId == draggedId) {
                    //DnD
                    view.setVisibility(View.INVISIBLE);
                } else {
                    final PoiRowHolder holder = (PoiRowHolder) view.getTag();
                    holder.bindCursor(cursor);
                }
            }
        }
    }

    /**
     * Change cursor, rebinding the column indexes first
     * @param c The new Cursor
     */
    @Override
    public void changeCursor(Cursor c) {
        // Indexes are rebound before the adapter starts binding rows of the new cursor.
        bindColumns(c);
        super.changeCursor(c);
    }

    /**
     * Swap cursor, in case it changes
     * @param newCursor The new Cursor
     * @return The old cursor
     */
    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // Same ordering as changeCursor: indexes first, then the cursor.
        bindColumns(newCursor);
        return super.swapCursor(newCursor);
    }

    /**
     * Notify position to change following a drag
     * @param from the original position
     * @param to the dragged position
     * @param id the tag id
     */
    @Override
    public void notifyRangeChanged(final int from, final int to, final long id) {
        String msg;
        new Tracker2();
        this.draggedId = id;
        dayFragment.host.hidePictures = true;
        // the day of the page: the DAO calls below take it as their day number
        int tripId = dayFragment.pageNumber + 1;

        // getCursorInt moves the shared cursor; positions it cannot reach read as 0.
        int fromOrderInPeriod = this.getOrderInPeriod(from);
        int toOrderInPeriod = this.getOrderInPeriod(to);
        msg = " fromOrderInPeriod "+fromOrderInPeriod+" toOrderInPeriod "+toOrderInPeriod;
        AppUtils.logDebug();
        int fromDayPeriod = getPeriodType(from);
        int toDayPeriod = getPeriodType(to);
        msg = " fromDayPeriod "+fromDayPeriod+" toDayPeriod "+toDayPeriod;
        AppUtils.logDebug();
        msg = " DragListener from "+from+" DragListener to "+to;
        AppUtils.logDebug();

        int fromId = (int) getItemId(from), toId = (int) getItemId(to);
        msg = " DragListener fromId "+fromId+" DragListener toId "+toId;
        AppUtils.logDebug();

        // Both rows are visits, so they trade order and period. Dropping order 2 onto order 2 of
        // another period gives the dropped visit 3 and the target 2.
        if (fromId >= 0 && toId >= 0) {
            // equal orders: the dropped visit goes one further
            int orderNumber = (fromOrderInPeriod == toOrderInPeriod) ? toOrderInPeriod + 1 : toOrderInPeriod;
            // place the dropped visit in place of the targeted
            dayFragment.host.guideDao.moveVisit(fromId, orderNumber, tripId,
                    toDayPeriod, dayFragment.host.trip.id);
            // and place the targeted in place of the dropped
            dayFragment.host.guideDao.moveVisit(toId, fromOrderInPeriod, tripId,
                    fromDayPeriod, dayFragment.host.trip.id);
            // Rebuilds the page's rows after the writes.
            changeCursor(dayFragment.host.buildCursor(tripId));
        } else if (fromId >= 0 && toId < -1) {
            //moving a visit above or below a header
            if(fromDayPeriod == toDayPeriod &&
                    fromOrderInPeriod != toOrderInPeriod) {
                // Dropped onto a header while staying in its own period at a different order: the
                // visit moves into the next period.
                toDayPeriod = dayFragment.host.guideDao.nextPeriodType(fromDayPeriod);
            }else if(dayFragment.host.guideDao.isPeriodFull(toDayPeriod)){
                // A full target period sends the visit to the period before it.
                toDayPeriod = dayFragment.host.guideDao.previousPeriod(toDayPeriod);
                // No period left to move into
                if (toDayPeriod == dayFragment.host.guideDao.getNoPeriod()) {
                    return;
                }
            }

            // Nothing is written if the visit is already in that period for this day and trip.
            if(!dayFragment.host.guideDao.hasVisit(fromId, tripId, toDayPeriod, dayFragment.host.trip.id)){
                // Dragged upward: the visit is appended after the period's last order, so a last
                // order of 4 gives it 5.
                if(to < from){
                    int orderInPeriod = dayFragment.host.guideDao.getLastOrderInPeriod(tripId, toDayPeriod, dayFragment.host.trip.id);
                    dayFragment.host.guideDao.moveVisitToPeriod(fromId, orderInPeriod+1, tripId,
                            toDayPeriod, fromDayPeriod, dayFragment.host.trip.id);
                }else {
                    // Dragged downward: shiftOrders runs on the target period and the visit then
                    // takes order 1.
                    dayFragment.host.guideDao.shiftOrders(tripId, toDayPeriod, dayFragment.host.trip.id);
                    dayFragment.host.guideDao.moveVisitToPeriod(fromId, 1, tripId,
                            toDayPeriod, fromDayPeriod, dayFragment.host.trip.id);
                }
            }
            changeCursor(dayFragment.host.buildCursor(tripId));
        }
        dayFragment.host.hidePictures = false;
        notifyDataSetChanged();
        // Forces every visible row to rebind, including the row that was hidden while dragging.
        dayFragment.getListView().invalidateViews();
    }

    /**
     * Fetches the dayPeriodType present on the row at the given position
     *
     * @return The period type at this position
     */
    private int getPeriodType(int pos) {
        return getCursorInt(pos, periodTypeColumn);
    }

    /**
     * Fetches the orderInPeriod present on the row at the given position
     *
     * @return The order in period at this position
     */
    private int getOrderInPeriod(int pos) {
        return getCursorInt(pos, orderColumn);
    }

    /**
     * Helper function that fetches an Int according to the given row and column
     *
     * @return The value of this cursor at this column
     */
    private int getCursorInt(int pos, int column) {
        Cursor cur = getCursor();
        int result = 0;
        // Returns 0 when there is no cursor or the position is out of range.
        if (cur != null && cur.moveToPosition(pos)) {
            result = cur.getInt(column);
        }
        return result;
    }


    /**
     * Resets the DAO state and the dragged row after a drop
     */
    @Override
    public void notifyChanged() {
        // Runs only while the host is alive and the DAO is set; a draggedId of -1 matches no visit
        // row, so no row stays hidden.
        if (!dayFragment.host.isFinishing() && dayFragment.host.guideDao != null) {
            dayFragment.host.guideDao.reset();
            draggedId = -1;
            notifyDataSetChanged();
        }
    }
}
