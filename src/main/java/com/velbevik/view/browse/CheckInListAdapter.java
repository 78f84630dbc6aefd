/*
 * Backs a flat RecyclerView of check-in points of interest with a database cursor for
 * GuideBrowserCheckInListActivity. Each swapCursor first re-reads the positions of the needed
 * columns into package-visible index fields. CheckInRowViewHolder then uses those fields to read
 * each row, and rows are bound through the OnCursorChangedListener callback. Sections are turned
 * off, so no header holders are built. Rows of type -1003 get a promotional banner that is bound
 * once, when the row is created.
 */
package com.velbevik.view.browse;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DebugFlags;
import com.velbevik.util.PreferencesHelper;
import com.velbevik.util.Tracker2;
import com.velbevik.view.component.adapter.SectionHeaderHolder;
import com.velbevik.view.component.adapter.SectionedCursorAdapter;
import com.velbevik.view.component.list.OnCursorChangedListener;
import com.velbevik.view.fragment.PreviousFooterFragment;

final class CheckInListAdapter extends SectionedCursorAdapter<RecyclerView.ViewHolder> {
    /**
     * Column positions looked up by name in bindColumns. Each is -1 when the current cursor lacks
     * that column, and 0 until the first non-null cursor arrives, since the constructor's call
     * with null sets nothing.
     */
    private int aIdmTripIndex;
    int cityAreaIndex;
    int categoryNameIndex;
    int distanceIndex;
    /**
     * Owning screen; it supplies the inflater, colors, location, subject settings and image
     * loading that the row holders read.
     */
    final GuideBrowserCheckInListActivity activity;
    int featuredIndex;
    int favoriteIndex;
    private int hasYelpIndex;
    int idIndex;
    private int idmTripIndex;
    int latitudeIndex;
    int longitudeIndex;
    /**
     * Read once from PreferencesHelper at construction, so a later change of the unit setting
     * reaches this adapter only when a new one is built.
     */
    boolean metricUnits;
    int municipalityIndex;
    int nameIndex;
    int pictureIdmTripIndex;
    int pictureIndex;
    int priceRangeIndex;
    int ratingIndex;
    private int showPictureIndex;
    int symbolIndex;
    int tripIndex;
    int useInTripIndex;
    int visitedIndex;

    public CheckInListAdapter(GuideBrowserCheckInListActivity activity) {
        // Starts with no cursor; rows appear only after swapCursor.
        super(null, 1);
        this.activity = activity;
        // Together with canShowSections returning false, this keeps the list flat with no header
        // rows.
        this.setSectionsEnabled(false);
        this.bindColumns((Cursor) null);
        PreferencesHelper prefs = PreferencesHelper.getInstance(activity.getApplicationContext());
        this.metricUnits = prefs.metricUnits;
    }

    private void bindColumns(Cursor results) {
        // Skips the lookup on a null cursor or a finishing activity, leaving the previous indices
        // in place.
        if (results != null && !this.activity.isFinishing()) {
            this.idIndex = results.getColumnIndex("_id");
            this.municipalityIndex = results.getColumnIndex("ZA_ZMUNICIPALITY");
            this.pictureIndex = results.getColumnIndex("ZA_ZPICTURE");
            this.nameIndex = results.getColumnIndex("ZA_ZNAME");
            this.ratingIndex = results.getColumnIndex("ZA_ZRATING");
            this.categoryNameIndex = results.getColumnIndex("ZCATEGORY_ZNAME");
            this.distanceIndex = results.getColumnIndex("ZA_ZDISTANCE");
            this.latitudeIndex = results.getColumnIndex("ZA_ZLATITUDE");
            this.longitudeIndex = results.getColumnIndex("ZA_ZLONGITUDE");
            this.priceRangeIndex = results.getColumnIndex("ZA_ZPRICERANGE");
            this.useInTripIndex = results.getColumnIndex("ZA_ZUSEDINTRIP");
            this.cityAreaIndex = results.getColumnIndex("ZCITYAREA_ZNAME");
            this.idmTripIndex = results.getColumnIndex("ZIDMTRIP");
            this.aIdmTripIndex = results.getColumnIndex("ZA_ZIDMTRIP");
            this.favoriteIndex = results.getColumnIndex("ZA_ZFAVORITE");
            this.visitedIndex = results.getColumnIndex("ZPOIVISIT_ZVISITED");
            this.tripIndex = results.getColumnIndex("ZPOIVISIT_ZTRIP");
            this.symbolIndex = results.getColumnIndex("ZSYMBOL");
            this.showPictureIndex = results.getColumnIndex("ZSHOW_PICTURE");
            this.featuredIndex = results.getColumnIndex("ZA_ZFEATURED");
            this.pictureIdmTripIndex = results.getColumnIndex("ZA_ZPICTURE_IDMTRIP");
            this.hasYelpIndex = results.getColumnIndex("ZA_HAS_YELP");
        }
    }

    @Override
    protected final boolean canShowSections() {
        return false;
    }

    @Override
    public final int getItemViewType(int position) {
        // Returns the superclass's type unchanged in both branches; the -1003 banner type also
        // comes from there.
        int type = super.getItemViewType(position);
        if (type == 1001) {
            return 1001;
        } else {
            return type;
        }
    }

    @Override
    protected final long getIdFromCursor(Cursor cursor) {
        // Every row reports -1, so no row id is derived from the cursor.
        return -1L;
    }

    @Override
    public final Cursor swapCursor(Cursor cursor) {
        // Indices are updated first, so they already match the new cursor's columns when the
        // superclass takes it over.
        this.bindColumns(cursor);
        return super.swapCursor(cursor);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // -1003 is the premium banner row type
        if (viewType == -1003) {
            // The banner is wired to its promotion once here; bindView later skips this row type.
            View baseLayout = activity.getInflater().inflate(R.layout.upgrade_to_premium_banner, null);
            PreviousFooterFragment.bindPromo(baseLayout, activity);
            holder = new SectionHeaderHolder(baseLayout);
        } else {
            LayoutInflater inflater = activity.getInflater();
            View rowView = inflater.inflate(R.layout.guide_browser_check_in_list_activity_row, null, false);
            holder = new CheckInRowViewHolder(this, rowView);
        }
        return holder;
    }

    @Override
    public final void bindView(RecyclerView.ViewHolder holder, Cursor cursor, int position) {
        // Any exception while binding a row is logged through AppUtils.logException rather than
        // thrown to the RecyclerView.
        try {
            if (DebugFlags.enabled) {
                new StringBuilder("onBindViewHolder.position").append(position).append(" results.position: ").append(cursor.getPosition());
            }
            String TAG = this.getClass().toString();
            new StringBuilder().append(TAG).append(".onBindViewHolder");
            new Tracker2();
            if (this.getItemViewType(position) != -1003) {
                boolean debug = DebugFlags.enabled;
                // The holder fills itself from the cursor item at this position; with sections
                // off, the adapter position is used as is.
                if (holder instanceof OnCursorChangedListener) {
                    ((OnCursorChangedListener)holder).onCursorChanged((Cursor)getItem(position));
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
    }

    @Override
    public final RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent) {
        // No header holder exists because sections are disabled.
        return null;
    }

    @Override
    public final void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
    }
}
