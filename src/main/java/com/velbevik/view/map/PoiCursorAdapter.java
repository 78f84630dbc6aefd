/*
 * Turns the rows of a cursor of trip stops into pager pages, one row per page. onCursorChanged
 * caches the column indexes that bindView and the click handler read, which is why the constructor
 * calls it before any binding. newView inflates a page sized to the activity's pageWidth and
 * attaches a PoiViewHolder2 and a click listener. bindView fills that holder with the row's number
 * or symbol, picture, rating, category and a distance from the selected visit or the previous row.
 * Reading another row moves the shared cursor, so each such read saves and restores its position
 * through savedPosition.
 */
package com.velbevik.view.map;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.model.ContentPeriod;
import com.velbevik.util.AppUtils;
import com.velbevik.util.FontUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.view.adapter.CursorPagerAdapter;
import com.velbevik.view.component.PositionImageView;

public final class PoiCursorAdapter extends CursorPagerAdapter
{
    /**
     * Supplies the inflater, pageWidth, picture loading, selectedVisit, guideDao and appSettings
     * that binding and clicks depend on.
     */
    final AbstractTripMapActivity activity;
    /**
     * Column indexes cached by onCursorChanged; each is -1 when the cursor lacks that column.
     */
    int categoryColumn;
    /**
     * Holds the hasYelpColumn value of the last row read by bindView or by the click handler, and
     * it is the value passed to the options dialog.
     */
    String yelpUrl;
    int hasYelpColumn;
    int latitudeColumn;
    int longitudeColumn;
    int periodTypeColumn;
    int mainColorColumn;
    int nameColumn;
    int pictureColumn;
    int idColumn;
    int ratingColumn;
    int subjectColumn;
    int symbolColumn;
    /**
     * A single slot shared by bindView, findPositionById and the click handler, so their save and
     * restore pairs must not nest; it starts at 0.
     */
    private int savedPosition;
    int tripIdColumn;
    
    public PoiCursorAdapter(final AbstractTripMapActivity activity, final Cursor cursor) {
        super(cursor);
        this.activity = activity;
        // Column indexes have to be set before bindView first runs.
        this.onCursorChanged(cursor);
    }

    @Override
    public final void bindView(final View view, final Cursor cursor) {
        // 4 is View.INVISIBLE; the walk view keeps it when the formatted distance comes back
        // blank.
        int visibility = 4;
        org.mapsforge.a.a.a_2 prevGeoPoint = null;
        // The holder newView stored under key -111.
        final PoiViewHolder2 viewHolder = (PoiViewHolder2)view.getTag(-111);
        final Context applicationContext = this.activity.getApplicationContext();
        final int id = cursor.getInt(this.idColumn);
        int tripId = cursor.getInt(this.tripIdColumn);
        // A trip id of 0 falls back to the subject column.
        if (tripId == 0) {
            tripId = cursor.getInt(this.subjectColumn);
        }
        viewHolder.tripId = tripId;
        viewHolder.symbol = cursor.getString(this.symbolColumn);
        viewHolder.color = AppUtils.parseColor(cursor.getString(this.mainColorColumn));
        viewHolder.latitude = cursor.getDouble(this.latitudeColumn);
        viewHolder.longitude = cursor.getDouble(this.longitudeColumn);
        // inRange gates both distance calculations below.
        viewHolder.inRange = GeoUtils.isValidCoordinate(cursor.getDouble(this.latitudeColumn), cursor.getDouble(this.longitudeColumn));
        viewHolder.annotationId = id;
        viewHolder.dayPeriod = cursor.getInt(this.periodTypeColumn);
        viewHolder.positionView.setVisibility(View.VISIBLE);

        // Rows with an id of 0 or below get only the holder fields and a visible position view;
        // their text, picture and rating views are not touched.
        if (id > 0) {
            int position  = cursor.getPosition();
            // Pages are numbered from 1, so cursor row 0 shows 1 and row 4 shows 5.
            final int n = position + 1;
            final PositionImageView pictureView = viewHolder.pictureView;

            boolean selected = false;
            if (activity.selectedVisit != null && id == activity.selectedVisit.poiId) {
                selected = true;
            }
            pictureView.setBackgroundColor(AppUtils.getColor(this.activity.getApplicationContext(), R.color.shadow_light_light));
            pictureView.text = cursor.getString(this.symbolColumn);
            // The selected visit shows its symbol in bold with 4-pixel padding and an overlay
            // alpha of -1. Every other row shows its number n and also passes n as the overlay
            // alpha.
            if (selected) {
                viewHolder.positionView.setBackgroundColor(viewHolder.color);
                viewHolder.positionView.setTypeface(FontUtils.kelsonBold(applicationContext));
                viewHolder.positionView.setText(pictureView.text);
                viewHolder.positionView.setPadding(4, 4, 4, 4);
                pictureView.setOverlayAlpha(-1);
            }
            else {
                viewHolder.positionView.setPadding(0, 0, 0, 0);
                viewHolder.positionView.setBackgroundColor(viewHolder.color);
                viewHolder.positionView.setTypeface(FontUtils.openSansRegular(applicationContext));
                viewHolder.positionView.setText(String.valueOf(n));
                pictureView.setOverlayAlpha(n);
            }

            final String pictureUrl = cursor.getString(this.pictureColumn);

            this.activity.loadPicture(pictureView, pictureUrl);

            viewHolder.titleView.setText(cursor.getString(this.nameColumn));
            // Overwritten on every bind, so it reflects whichever row was bound last; the click
            // handler re-reads it for the clicked row.
            this.yelpUrl = cursor.getString(this.hasYelpColumn);

            viewHolder.ratingView.setVisibility(View.VISIBLE);
            viewHolder.ratingView.setRating(cursor.getFloat(this.ratingColumn), true);

            final String category = cursor.getString(this.categoryColumn);
            viewHolder.addressView.setText(category);
            viewHolder.walkView.setVisibility(View.INVISIBLE);
            viewHolder.position = n;
            viewHolder.timeView.setText("");
            Label_0524: {
                if (n == 1) {
                    // first stop: distance from the selected visit
                    if (!selected && this.activity.selectedVisit != null && viewHolder.inRange && this.activity.selectedVisit.isValid()) {
                        // The distance from the selected visit is cut to whole meters before
                        // formatting, and the walk view becomes visible (0) only when the text is
                        // non-blank.
                        final String formatDistance = AppUtils.formatDistance((int)GeoUtils.distanceMeters(this.activity.selectedVisit.b(cursor.getDouble(this.latitudeColumn), cursor.getDouble(this.longitudeColumn))), applicationContext);
                        final View walkView = viewHolder.walkView;
                        int visibility2;
                        if (AppUtils.isBlank(formatDistance)) {
                            visibility2 = visibility;
                        }
                        else {
                            visibility2 = 0;
                        }
                        walkView.setVisibility(visibility2);
                        viewHolder.timeView.setText((CharSequence)formatDistance);
                    }
                }
                else {
                    // other stops: distance from the previous row
                    if (position > 0 && this.getCount() > 1) {
                        // The previous row is read by moving the adapter's cursor back one row, so
                        // binding row 3 reads row 2. The position is restored afterwards because
                        // the distance call below reads the current row's coordinates from the
                        // cursor again.
                        final Cursor cursor2 = this.getCursor();
                        this.saveCursorPosition();
                        cursor2.moveToPosition(position - 1);

                        // A previous row with a negative id yields no point, and therefore no
                        // distance.
                        if (cursor2.getInt(this.idColumn) >= 0) {
                            prevGeoPoint = new org.mapsforge.a.a.a_2(cursor2.getDouble(this.latitudeColumn), cursor2.getDouble(this.longitudeColumn));
                        } else {
                            prevGeoPoint = null;
                        }
                        this.restoreCursorPosition();
                    }
                    // The distance is shown only when both this row and the previous point pass
                    // their validity checks; otherwise the time view stays empty.
                    if (prevGeoPoint == null || !viewHolder.inRange || !GeoUtils.isValidPoint(prevGeoPoint)) {
                        break Label_0524;
                    }
                    final String formatDistance = AppUtils.formatDistance((int)GeoUtils.distanceMeters(prevGeoPoint.b(cursor.getDouble(this.latitudeColumn), cursor.getDouble(this.longitudeColumn))), applicationContext);
                    final View walkView = viewHolder.walkView;
                    int visibility2;
                    if (AppUtils.isBlank(formatDistance)) {
                        visibility2 = visibility;
                    }
                    else {
                        visibility2 = 0;
                    }
                    walkView.setVisibility(visibility2);
                    viewHolder.timeView.setText((CharSequence)formatDistance);
                }
            }
        }
    }
    
    private void saveCursorPosition() {
        final Cursor cursor = this.getCursor();
        if (cursor != null) {
            // Cursor.getPosition is -1 before the first row, and restoreCursorPosition then
            // declines to move back.
            this.savedPosition = cursor.getPosition();
        }
    }
    
    private void restoreCursorPosition() {
        // Saved values outside 0..count-1, such as -1 or a position past a shrunken count, are
        // ignored.
        if (this.savedPosition >= 0 && this.savedPosition < this.getCount()) {
            final Cursor cursor = this.getCursor();
            if (cursor != null) {
                cursor.moveToPosition(this.savedPosition);
            }
        }
    }
    
    /**
     * Linear scan for the first row whose id column equals id, returning that cursor position. It
     * returns -1 for ids of 0 or below, for a null cursor, or when nothing matches; for row ids 5,
     * 9, 7, searching 9 returns 1.
     */
    public final int findPositionById(final int id) {
        int position = -1;
        Label_0144: {
            if (id <= 0) {
                break Label_0144;
            }
            final Cursor cursor = this.getCursor();
            if (cursor == null) {
                break Label_0144;
            }
            this.saveCursorPosition();
            cursor.moveToPosition(-1);
            final int count = this.getCount();
            int i = 0;
            while (i < count) {
                cursor.moveToPosition(i);
                if (cursor.getInt(this.idColumn) == id) {
                    position = cursor.getPosition();
                    break Label_0144;
                }
                ++i;
            }
            this.restoreCursorPosition();
        }
        return position;
    }
    
    @Override
    public final void onCursorChanged(final Cursor cursor) {
        // A null cursor or a finishing activity keeps the previous indexes.
        if (cursor != null && !this.activity.isFinishing()) {
            this.idColumn = cursor.getColumnIndex("_id");
            this.ratingColumn = cursor.getColumnIndex("ZA_ZRATING");
            this.nameColumn = cursor.getColumnIndex("ZA_ZNAME");
            this.pictureColumn = cursor.getColumnIndex("ZA_ZPICTURE");
            this.categoryColumn = cursor.getColumnIndex("ZCATEGORY_ZNAME");
            this.periodTypeColumn = cursor.getColumnIndex("ZVISIT_ZPERIODTYPE");
            this.tripIdColumn = cursor.getColumnIndex("ZIDMTRIP");
            this.subjectColumn = cursor.getColumnIndex("ZA_ZSUBJECT");
            this.latitudeColumn = cursor.getColumnIndex("ZA_ZLATITUDE");
            this.longitudeColumn = cursor.getColumnIndex("ZA_ZLONGITUDE");
            this.symbolColumn = cursor.getColumnIndex("ZSYMBOL");
            this.mainColorColumn = cursor.getColumnIndex("ZA_MAINCOLOR");
            this.hasYelpColumn = cursor.getColumnIndex("ZA_HAS_YELP");
        }
    }
    
    /**
     * Inflates one page and forces its width to pageWidth. It stores the holder under key -111 for
     * bindView and the cursor position at creation as the plain tag.
     */
    @Override
    public final View newView(final Cursor cursor, final ViewGroup viewGroup) {
        final View view = this.activity.inflater.inflate(R.layout.trip_activity_map_row, viewGroup, false);
        view.getLayoutParams().width = this.activity.pageWidth;
        final PoiViewHolder2 viewHolder = new PoiViewHolder2(view);
        viewHolder.pictureView.setVisibility(View.VISIBLE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View clicked) {
                final int annotationId = viewHolder.annotationId;
                // Rows with a negative id ignore clicks.
                if (annotationId >= 0) {
                    // Saves the selected day and the row's period to the trip plan, then records
                    // link, subtitle, POI id, camera zoom, subject and position in app settings
                    // before the dialog opens.
                    final ContentPeriod tripPlan = PoiCursorAdapter.this.activity.guideDao.getTripPlan();
                    tripPlan.dayToShow = PoiCursorAdapter.this.activity.getSelectedDay();
                    tripPlan.totalDays = viewHolder.dayPeriod;
                    PoiCursorAdapter.this.activity.guideDao.updateDayAndPeriod(tripPlan.dayToShow, tripPlan.totalDays, tripPlan.id, tripPlan.maxDay);
                    PoiCursorAdapter.this.activity.appSettings.setBoolPref(PoiCursorAdapter.this.activity.getLink(), true);
                    PoiCursorAdapter.this.activity.appSettings.setBoolPref(PoiCursorAdapter.this.activity.getSubtitle(), true);
                    PoiCursorAdapter.this.activity.appSettings.setIntPref(PoiCursorAdapter.this.activity.getPoiIdKey(), annotationId);
                    PoiCursorAdapter.this.activity.appSettings.setIntPref(PoiCursorAdapter.this.activity.zoomKey(), PoiCursorAdapter.this.activity.mapFragment.getCameraZoom());
                    PoiCursorAdapter.this.activity.appSettings.setIntPref(PoiCursorAdapter.this.activity.getSubjectKey(), viewHolder.tripId);
                    PoiCursorAdapter.this.activity.appSettings.setIntPref(PoiCursorAdapter.this.activity.getType(), viewHolder.position);
                    // Position 1 switches trip mode on. Any other position stores the id at index
                    // position - 1, which is this row's own zero-based cursor index.
                    PoiCursorAdapter.this.activity.tripMode = (viewHolder.position == 1);

                    if (!PoiCursorAdapter.this.activity.tripMode) {
                        PoiCursorAdapter.this.activity.currentPoiIndex = PoiCursorAdapter.this.activity.getIdAtPosition(viewHolder.position - 1);
                    }
                    PoiCursorAdapter.this.activity.state.totalDays = viewHolder.dayPeriod;
                    // The clicked row's yelpUrl is re-read because the field may hold another
                    // row's value from a later bind.
                    final Cursor rowCursor = PoiCursorAdapter.this.getCursor();
                    if (rowCursor != null) {
                        PoiCursorAdapter.this.saveCursorPosition();
                        if (rowCursor.moveToPosition(viewHolder.position - 1)) {
                            PoiCursorAdapter.this.yelpUrl = rowCursor.getString(PoiCursorAdapter.this.hasYelpColumn);
                        }
                        PoiCursorAdapter.this.restoreCursorPosition();
                    }
                    ActivityNavigator.getInstance();
                    // The dialog receives the row's trip id, annotation id and that re-read
                    // yelpUrl.
                    ActivityNavigator.showTripOptionsDialog(PoiCursorAdapter.this.activity.getSupportFragmentManager(), viewHolder.tripId, annotationId, PoiCursorAdapter.this.yelpUrl);
                }
            }
        });
        view.setTag(-111, (Object)viewHolder);
        view.setTag((Object)cursor.getPosition());
        return view;
    }
}
