/*
 * Backs the sectioned "on my way" list of points of interest with a cursor, grouping rows under
 * headers named after their city area or municipality. swapCursor refreshes the column indices
 * that PoiRowViewHolder reads while binding. getIdFromCursor and onBindHeaderViewHolder derive the
 * section name the same way, so a header's title matches the key its rows share. Each row's add
 * button adds the point to, or removes it from, the trip slot held in the activity's visitMonth,
 * visitHour and visitMinute, and asks for confirmation when the point looks closed. Rows of type
 * -1003 are a footer supplied by the activity.
 */
package com.velbevik.view.browse;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.time.TimeUtils;
import com.velbevik.util.PreferencesHelper;
import com.velbevik.util.Tracker2;
import com.velbevik.util.Utils;
import com.velbevik.view.component.AddRemoveButtonTextView;
import com.velbevik.view.component.adapter.SectionedCursorAdapter;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

final class OnMyWayListAdapter extends SectionedCursorAdapter<RecyclerView.ViewHolder> {
    /**
     * Column positions from bindColumns; each is -1 when the cursor lacks the column, and 0 until
     * a non-null cursor has been seen.
     */
    private int aIdmTripIndex;
    int cityAreaIndex;
    int categoryNameIndex;
    int distanceIndex;
    final GuideBrowserOnMyWayListActivity activity;
    int featuredIndex;
    int favoriteIndex;
    private int hasYelpIndex;
    int idIndex;
    private int idmTripIndex;
    int latitudeIndex;
    int longitudeIndex;
    /**
     * Read once from PreferencesHelper at construction.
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
    /**
     * Position of the column marking a point as already used in the current day period;
     * PoiRowViewHolder uses it to choose the add button mode.
     */
    int useInCurrentStatusIndex;
    int useInTripIndex;
    int visitedIndex;

    public OnMyWayListAdapter(GuideBrowserOnMyWayListActivity activity) {
        // No cursor yet; the null bindColumns call leaves every index at its default of 0.
        this.activity = activity;
        bindColumns((Cursor) null);
        PreferencesHelper prefs = PreferencesHelper.getInstance(activity.getApplicationContext());
        this.metricUnits = prefs.metricUnits;
    }

    private void bindColumns(Cursor results) {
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
            this.useInCurrentStatusIndex = results.getColumnIndex("ZA_ZUSEDINTRIP_IN_CURRENT_DAY_PERIOD");
            this.hasYelpIndex = results.getColumnIndex("ZA_HAS_YELP");
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // -1003 is the footer row type
        if (viewType == -1003) {
            // The footer holder comes from the activity rather than from this adapter.
            holder = this.activity.createPreviewFooter();
        } else {
            LayoutInflater inflater = (LayoutInflater)this.activity.getSystemService("layout_inflater");
            // Inflated against parent without attaching, so the row gets layout params from the
            // RecyclerView.
            final PoiRowViewHolder row = new PoiRowViewHolder(this, inflater.inflate(R.layout.guide_browser_list_activity_row, parent, false));
            final AddRemoveButtonTextView addButton = row.addButton;
            addButton.setVisibility(View.VISIBLE);
            addButton.setAddMode(true);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!activity.isFinishing()) {
                        // The button is reset to add mode first; a branch below switches it to
                        // remove mode only after a successful append.
                        addButton.setAddMode(true);
                        if (row.inTrip) {
                            // For a point already in the trip, and only with a month and hour of 0
                            // or more: an existing visit in that slot is removed; otherwise the
                            // point is appended if it is open at the hour given by
                            // TimeUtils.fromId(visitHour). A negative month or hour does nothing.
                            if (activity.visitMonth >= 0 && activity.visitHour >= 0) {
                                if (activity.guideDao.hasVisit(row.itemId, activity.visitMonth, activity.visitHour, activity.visitMinute)) {
                                    if (activity.guideDao.removeFromItinerary(row.itemId, activity.visitMonth, activity.visitHour, true, true, activity.visitMinute, true, activity)) {
                                        addButton.setAddMode(true);
                                        row.inTrip = false;
                                    }
                                } else {
                                    PointOfInterest2 poi = new PointOfInterest2(row.itemId);
                                    Date currentDate = Calendar.getInstance().getTime();
                                    activity.getApplicationContext();
                                    // Opening is checked against the current local time, while
                                    // points not yet in the trip are checked against a GMT date.
                                    if (poi.isOpenAt(currentDate, activity.guideDao, TimeUtils.fromId(activity.visitHour))) {
                                        if (activity.guideDao.appendVisit(row.itemId, activity.visitMonth, activity.visitHour, activity.visitMinute, activity)) {
                                            addButton.setAddMode(false);
                                            row.inTrip = true;
                                        }
                                    } else {
                                        // When the point seems closed, its id and button are
                                        // recorded on the activity before the choice dialog asks
                                        // whether to add it anyway. The dialog receives the
                                        // message resource id as its last argument.
                                        activity.visitDay = row.itemId;
                                        activity.addRemoveButton = addButton;
                                        ActivityNavigator.getInstance();
                                        ActivityNavigator.showChoiceDialog(activity, activity.getString(R.string.Cancel), activity.getString(R.string.Add_to_the_trip), activity.getString(R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__), R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__);
                                    }
                                }
                            }
                        } else {
                            PointOfInterest2 poi = new PointOfInterest2(row.itemId);
                            // Availability is tested on the current date in GMT.
                            Date currentDate = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTime();
                            if (poi.isAvailableOn(currentDate, activity.guideDao)) {
                                if (activity.guideDao.appendVisit(row.itemId, activity.visitMonth, activity.visitHour, activity.visitMinute, activity)) {
                                    addButton.setAddMode(false);
                                    row.inTrip = true;
                                }
                                // The trip is opened whether or not appendVisit succeeded.
                                ActivityNavigator.getInstance().openTrip(activity, true);
                            } else {
                                activity.visitDay = row.itemId;
                                activity.addRemoveButton = addButton;
                                ActivityNavigator.getInstance();
                                ActivityNavigator.showChoiceDialog(activity, activity.getString(R.string.Cancel), activity.getString(R.string.Add_to_the_trip), activity.getString(R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__), R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__);
                            }
                        }
                        // Forces a redraw so the new add or remove mode shows at once.
                        addButton.invalidate();
                    }
                }
            });
            holder = row;
        }
        return holder;
    }

    @Override
    public final void bindView(RecyclerView.ViewHolder holder, Cursor results, int position) {
        // The footer row is left as the activity built it.
        if (getItemViewType(position) != -1003) {
            String className = getClass().toString();
            new StringBuilder().append(className).append(".bindView");
            new Tracker2();
            // The adapter position is translated with getCursorPosition before the cursor row is
            // fetched.
            if (holder instanceof PoiRowViewHolder) {
                ((PoiRowViewHolder)holder).bindCursor((Cursor)getItem(getCursorPosition(position)));
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent) {
        // Header rows are inflated without a parent.
        return new HeaderViewHolder(this.activity.getInflater().inflate(R.layout.guide_browser_list_activity_row_header, null));
    }

    @Override
    public final void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        int indexToUse = -1;
        // A subjectKey of cityArea.name, compared ignoring case, groups by city area; any other
        // key, including null, groups by municipality.
        if ("cityArea.name".equalsIgnoreCase(this.activity.subjectKey)) {
            indexToUse = this.cityAreaIndex;
        } else {
            indexToUse = this.municipalityIndex;
        }
        // An empty name becomes the Others string; if the chosen column is missing (-1), the
        // header always reads Others.
        if (indexToUse != -1) {
            Cursor cursor = (Cursor)this.getItem(position);
            String name = cursor.getString(indexToUse);
            name = Utils.defaultIfEmpty(name, this.activity.getString(R.string.Others));
            ((HeaderViewHolder) holder).titleView.setText(name);
            return;
        }
        String name = this.activity.getString(R.string.Others);
        name = Utils.defaultIfEmpty(name, "");
        ((HeaderViewHolder) holder).titleView.setText(name);
    }

    @Override
    protected final long getIdFromCursor(Cursor cursor) {
        // Mirrors onBindHeaderViewHolder, so rows and their header share one key: the hash of the
        // section name. For example, two rows whose municipality is the same string return the
        // same id, and rows with an empty name share the hash of Others.
        int indexToUse = -1;
        if ("cityArea.name".equalsIgnoreCase(this.activity.subjectKey)) {
            indexToUse = this.cityAreaIndex;
        } else {
            indexToUse = this.municipalityIndex;
        }
        if (indexToUse != -1) {
            String name = cursor.getString(indexToUse);
            name = Utils.defaultIfEmpty(name, this.activity.getString(R.string.Others));
            return (long)name.hashCode();
        }
        String name = this.activity.getString(R.string.Others);
        name = Utils.defaultIfEmpty(name, "");
        return (long)name.hashCode();
    }

    @Override
    public final Cursor swapCursor(Cursor cursor) {
        // For a finishing activity the index refresh is skipped, but the cursor is still handed to
        // the superclass.
        if (this.activity.isFinishing()) {
            return super.swapCursor(cursor);
        } else {
            bindColumns(cursor);
            return super.swapCursor(cursor);
        }
    }
}
