/*
 * Turns a trip's visit cursor into a RecyclerView list with sticky headers, picking one of five
 * row layouts for each row from its type text, its header flag or its id. Column indices are
 * looked up once per cursor by bindColumns, in the constructor and again on every swapCursor, and
 * all binding and search methods read rows through those cached indices. Rows with the same period
 * type form one header section. The search helpers move the shared cursor while they scan, so each
 * one saves its position first and restores it afterwards.
 */
package com.velbevik.view.fragment;

import android.database.Cursor;
import android.view.ViewGroup;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppUtils;
import com.velbevik.util.PreferencesHelper;
import com.velbevik.util.Tracker2;
import com.velbevik.view.adapter.listener.ItemsListener;
import com.velbevik.view.component.list.CursorRecyclerAdapter;

final class TravelActivityCursorAdapter extends CursorRecyclerAdapter
    implements ItemsListener
{
    int shareColumn;
    int markerColumn;
    private int headerColumn;
    private int headerFlagColumn;
    /**
     * A single slot written by saveCursorPosition and read by restoreCursorPosition, so each save
     * must be matched by its restore before the next save.
     */
    private int savedPosition;
    int idColumn;
    int mtripColumn;
    int mtripIdColumn;
    int imageColumn;
    int nameColumn;
    int commentsColumn;
    int reservationCodeColumn;
    int roomTypeColumn;
    int tagsColumn;
    int ratingColumn;
    int latitudeColumn;
    int longitudeColumn;
    int dayNumberColumn;
    int poiColumn;
    int orderColumn;
    int categoryNameColumn;
    int cityAreaColumn;
    int startTimeColumn;
    int periodTypeColumn;
    int symbolColumn;
    int visitedColumn;
    int municipalityColumn;
    int typeColumn;
    int descriptionColumn;
    int durationColumn;
    int categorySymbolColumn;
    /**
     * Supplies the inflater, the app context and the names of the computed columns whose indices
     * are looked up from the cursor.
     */
    final TripActivityFragmentTravel travel;
    /**
     * Read from the preferences once, at construction; nothing in this adapter reads it again.
     */
    boolean compactMode;

    public TravelActivityCursorAdapter(TripActivityFragmentTravel tripactivityfragmenttravel, Cursor cursor)
    {
        super(cursor);
        travel = tripactivityfragmenttravel;
        bindColumns(cursor);
        compactMode = PreferencesHelper.getInstance(tripactivityfragmenttravel.getAppContext()).compactLayout;
    }

    private void bindColumns(Cursor cursor)
    {
        // With no cursor, or while the fragment is detached, the previous indices are kept (all 0
        // on first construction), so only a later swap with a live cursor fills them in;
        // getColumnIndex gives -1 for a column the query did not return.
        if (cursor != null && !travel.isNotAttached())
        {
            idColumn = cursor.getColumnIndex("_id");
            mtripColumn = cursor.getColumnIndex("ZA_ZIDMTRIP");
            ratingColumn = cursor.getColumnIndex("ZA_ZRATING");
            nameColumn = cursor.getColumnIndex("ZA_ZNAME");
            imageColumn = cursor.getColumnIndex("ZA_ZPICTURE");
            categoryNameColumn = cursor.getColumnIndex("ZCATEGORY_ZNAME");
            dayNumberColumn = cursor.getColumnIndex("ZVISIT_ZDAYNUMBER");
            periodTypeColumn = cursor.getColumnIndex("ZVISIT_ZPERIODTYPE");
            // This index and three below come from column names held by the fragment rather than
            // literals, so they follow whatever names its query uses.
            poiColumn = cursor.getColumnIndex(travel.visitOrderColumn);
            latitudeColumn = cursor.getColumnIndex("ZA_ZLATITUDE");
            longitudeColumn = cursor.getColumnIndex("ZA_ZLONGITUDE");
            orderColumn = cursor.getColumnIndex("ZVISIT_ZORDERINPERIOD");
            markerColumn = cursor.getColumnIndex(travel.startingPointColumn);
            headerColumn = cursor.getColumnIndex(travel.separatorViewColumn);
            headerFlagColumn = cursor.getColumnIndex(travel.hasPoiItemColumn);
            cityAreaColumn = cursor.getColumnIndex("ZCITYAREA_ZNAME");
            mtripIdColumn = cursor.getColumnIndex("ZIDMTRIP");
            symbolColumn = cursor.getColumnIndex("ZSYMBOL");
            typeColumn = cursor.getColumnIndex("ZTYPE");
            visitedColumn = cursor.getColumnIndex("ZPOIVISIT_ZVISITED");
            startTimeColumn = cursor.getColumnIndex("ZVISIT_ZSTART_TIME");
            municipalityColumn = cursor.getColumnIndex("ZA_ZMUNICIPALITY");
            descriptionColumn = cursor.getColumnIndex("ZDESCRIPTION_ZTEXTHTML");
            durationColumn = cursor.getColumnIndex("ZVISIT_ZVISIT_DURATION");
            categorySymbolColumn = cursor.getColumnIndex("ZCATEGORY_ZSYMBOL");
            shareColumn = cursor.getColumnIndex("ZA_ZIDSHARE");
            commentsColumn = cursor.getColumnIndex("ZVISIT_ZCOMMENTS");
            tagsColumn = cursor.getColumnIndex("ZVISIT_ZTAGS");
            reservationCodeColumn = cursor.getColumnIndex("ZVISIT_ZRESERVATION_CODE");
            roomTypeColumn = cursor.getColumnIndex("ZVISIT_ZTYPE_OF_ROOM");
        }
    }

    @Override
    public final android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewgroup, int i)
    {
        // Each view type from getItemViewType gets its own layout; type 0 goes through the
        // sticky-header factory, so in-list headers use the same separator holder as the sticky
        // one.
        if (i == 4)
        {
            return new DescriptionViewHolder(this, travel.inflater.inflate(R.layout.trip_travel_activity_free_txt_row, viewgroup, false));
        }
        if (i == 3)
        {
            return new ActivityViewHolder(this, travel.inflater.inflate(R.layout.trip_travel_activity_row, viewgroup, false));
        }
        if (i == 2)
        {
            return new ButtonViewHolder(this, travel.inflater.inflate(R.layout.trip_activity_no_acco_row, viewgroup, false));
        }
        if (i == 1)
        {
            return new PoiViewHolder2(this, travel.inflater.inflate(R.layout.trip_travel_poi_activity_row, viewgroup, false));
        }
        if (i == 0)
        {
            return onCreateHeaderViewHolder(viewgroup);
        } else
        {
            // getItemViewType only produces 0 to 4, so it never leads here.
            return null;
        }
    }

    // 4: free text, 3: activity, 0: header, 2: row without accommodation, 1: poi
    @Override
    public final int getItemViewType(int i)
    {
        // Defaults to header, and any exception while reading the row also yields 0.
        int type = 0;
        try
        {
            Cursor cursor = (Cursor)getItem(i);
            // The order of checks matters: the type text wins over the header flag, so a free-text
            // or activity row is never a header even if its flag is 1. The match ignores case, so
            // "ACTIVITY" also gives 3, and an id of -8 selects the button row.
            if ("free_text".equalsIgnoreCase(cursor.getString(typeColumn)))
            {
                type = 4;
            } else if ("activity".equalsIgnoreCase(cursor.getString(typeColumn)))
            {
                type = 3;
            } else if (cursor.getInt(headerColumn) == 1)
            {
                type = 0;
            } else if (cursor.getInt(idColumn) == -8)
            {
                type = 2;
            } else
            {
                type = 1;
            }
        }
        catch (Exception exception) { }
        return type;
    }

    @Override
    public final void bindView(android.support.v7.widget.RecyclerView.ViewHolder viewholder, Cursor cursor, int i)
    {
        try
        {
            new StringBuilder().append(getClass().toString()).append(".onBindViewHolder");
            new Tracker2();
            // A closed cursor is not read, so the holder keeps its previous content.
            if (!cursor.isClosed())
            {
                int viewType = getItemViewType(i);
                new StringBuilder().append(getClass().toString()).append(".onBindViewHolder: viewType ").append(viewType);
                // Tags are hidden (8) when null or empty, so a recycled holder never shows another
                // row's tags; type 2 rows are left as inflated, with no data bound.
                if (viewType == 4)
                {
                    DescriptionViewHolder holder = (DescriptionViewHolder)viewholder;
                    holder.descriptionText.setText(cursor.getString(holder.adapter.descriptionColumn));
                    String tags = cursor.getString(holder.adapter.tagsColumn);
                    if (!AppUtils.isNullOrEmpty(tags))
                    {
                        holder.tagText.setText(tags);
                        holder.tagText.setVisibility(0);
                    } else
                    {
                        holder.tagText.setVisibility(8);
                    }
                } else if (viewType == 3)
                {
                    ((ActivityViewHolder)viewholder).bind(cursor);
                } else if (viewType != 2)
                {
                    if (viewType == 1)
                    {
                        ((PoiViewHolder2)viewholder).bind(cursor);
                    } else if (viewType == 0)
                    {
                        onBindHeaderViewHolder(viewholder, i);
                    }
                }
            }
        }
        catch (Exception exception)
        {
            // Errors are logged, not rethrown, and the holder keeps whatever was set before the
            // failure.
            AppUtils.logException(exception, false);
        }
    }

    @Override
    public final Cursor swapCursor(Cursor cursor)
    {
        // Indices are refreshed before the base class takes the new cursor, so any binding it then
        // runs reads the new cursor's columns.
        bindColumns(cursor);
        return super.swapCursor(cursor);
    }

    @Override
    public final long getCursorItemId(int i)
    {
        Object item = getItem(i);
        if (item == null)
        {
            return -1L;
        } else
        {
            // The period type serves as the item id, so all rows of one period share an id; -1
            // when there is no item at that position.
            return ((Cursor)item).getInt(periodTypeColumn);
        }
    }

    @Override
    public final int getCursorPosition(int i)
    {
        // Adapter positions map one to one onto cursor rows, with no offset, because headers are
        // cursor rows themselves.
        return i;
    }

    @Override
    public final android.support.v7.widget.RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewgroup)
    {
        return new SeparatorViewHolder2(this, travel.inflater.inflate(R.layout.trip_activity_header_row_with_edge, viewgroup, false));
    }

    @Override
    public final void onBindHeaderViewHolder(android.support.v7.widget.RecyclerView.ViewHolder viewholder, int i)
    {
        SeparatorViewHolder2 holder = (SeparatorViewHolder2)viewholder;
        Cursor cursor = (Cursor)getItem(i);
        // Hidden first so a recycled holder never keeps an earlier title; the name is shown,
        // upper-cased, only when the has-poi flag is non-zero and the name is non-empty, so other
        // headers are plain separators.
        holder.separatorText.setVisibility(8);
        if (cursor.getInt(holder.adapter.headerFlagColumn) != 0)
        {
            String s = cursor.getString(holder.adapter.nameColumn);
            if (!AppUtils.isNullOrEmpty(s))
            {
                holder.separatorText.setVisibility(0);
                holder.separatorText.setText(s.toUpperCase());
            }
        }
    }

    @Override
    public final boolean isHeaderPosition(int i)
    {
        // Any position whose view type falls back to 0, including one that failed to read, counts
        // as a header.
        return getItemViewType(i) == 0;
    }

    @Override
    public final boolean hasStickyHeaders()
    {
        return true;
    }

    @Override
    public final int getNumColumns()
    {
        return 1;
    }

    @Override
    public final int getPositionInSection(int i)
    {
        return i;
    }

    @Override
    public final long getSectionId(int i)
    {
        // Sticky sections are grouped by period type; unlike getCursorItemId, this does not check
        // for a missing item.
        return ((Cursor)getItem(i)).getInt(periodTypeColumn);
    }

    /**
     * Returns the id of the nearest row above the row whose visit-order value equals i, skipping
     * negative ids; i 0 gives -1 and i 1 defers to findLastVisitId. Example: ids 12 and -8 at rows
     * 0 and 1, target at row 2: step to row 1 (-8, go on), then row 0 (12) gives 12. A target at
     * row 0 gives -1, and if every row above is negative, the last negative id read is returned.
     */
    public final int findVisitIdBefore(int i)
    {
        int j = -1;
        if (i != 0)
        {
            if (i != 1)
            {
                Cursor cursor = getCursor();
                saveCursorPosition();
                // Parks the cursor before the first row; each pass of the loop then positions it
                // explicitly.
                cursor.moveToPosition(-1);
                int count = getItemCount();
                for (int k = 0; k < count; k++)
                {
                    cursor.moveToPosition(k);
                    if (cursor.getInt(poiColumn) == i)
                    {
                        do
                        {
                            if (k - 1 < 0 || k >= cursor.getCount())
                            {
                                break;
                            }
                            k--;
                            cursor.moveToPosition(k);
                            j = cursor.getInt(idColumn);
                        } while (j < 0);
                        break;
                    }
                }
                restoreCursorPosition();
                return j;
            }
            j = findLastVisitId();
        }
        return j;
    }

    /**
     * Scans upward from the last row for the first row with 1 in markerColumn and returns its id
     * without checking its sign; -1 when no row is flagged or the cursor has fewer than 2 rows.
     */
    public final int findLastVisitId()
    {
        int i = -1;
        Cursor cursor = getCursor();
        if (cursor.getCount() >= 2)
        {
            saveCursorPosition();
            for (int k = getItemCount() - 1; k >= 0; k--)
            {
                if (cursor.moveToPosition(k) && cursor.getInt(markerColumn) == 1)
                {
                    i = cursor.getInt(idColumn);
                    break;
                }
            }
            restoreCursorPosition();
            return i;
        }
        return i;
    }

    private void saveCursorPosition()
    {
        savedPosition = getCursor().getPosition();
    }

    private void restoreCursorPosition()
    {
        // Only a position from 0 to getItemCount()-1 is restored; a saved -1 leaves the cursor on
        // the last row the scan visited.
        if (savedPosition >= 0 && savedPosition < getItemCount())
        {
            getCursor().moveToPosition(savedPosition);
        }
    }

    /**
     * Follows the same search as findVisitIdBefore but builds an a_2 from the found row's latitude
     * and longitude, and returns null rather than an id when no row qualifies. Here only a row
     * with a non-negative id yields a point, both in the upward walk and in the i 1 case.
     */
    public final org.mapsforge.a.a.a_2 getLocationOfVisit(int i)
    {
        org.mapsforge.a.a.a_2 point = null;
        if (i != 0)
        {
            if (i != 1)
            {
                Cursor cursor = getCursor();
                saveCursorPosition();
                cursor.moveToPosition(-1);
                int count = getItemCount();
                for (int k = 0; k < count; k++)
                {
                    cursor.moveToPosition(k);
                    if (cursor.getInt(poiColumn) == i)
                    {
                        int id = -1;
                        // Walks upward past negative-id rows; if row 0 is reached and its id is
                        // still negative, no point is built.
                        while (k - 1 >= 0 && k < cursor.getCount())
                        {
                            k--;
                            cursor.moveToPosition(k);
                            id = cursor.getInt(idColumn);
                            if (id >= 0)
                            {
                                break;
                            }
                        }
                        if (id >= 0)
                        {
                            point = new org.mapsforge.a.a.a_2(cursor.getDouble(latitudeColumn), cursor.getDouble(longitudeColumn));
                        }
                        break;
                    }
                }
                restoreCursorPosition();
                return point;
            }
            Cursor cursor = getCursor();
            // Repeats the findLastVisitId scan but also skips flagged rows whose id is negative;
            // fewer than 2 rows gives null.
            if (cursor.getCount() >= 2)
            {
                saveCursorPosition();
                for (int k = getItemCount() - 1; k >= 0; k--)
                {
                    if (cursor.moveToPosition(k) && cursor.getInt(markerColumn) == 1 && cursor.getInt(idColumn) >= 0)
                    {
                        point = new org.mapsforge.a.a.a_2(cursor.getDouble(latitudeColumn), cursor.getDouble(longitudeColumn));
                        break;
                    }
                }
                restoreCursorPosition();
                return point;
            }
        }
        return point;
    }
}
