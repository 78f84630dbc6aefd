/*
 * Binds a cursor of points of interest to list rows and, when a row is clicked, stores the row's
 * id, its position and the host fragment's poi data in preferences, then opens a related-POI
 * activity. newView creates each row once, with its holder and click listener. bindView refreshes
 * the holder every time the row view is reused, so the listener reads the values of the row's most
 * recent binding.
 */
package com.velbevik.view.poi;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.view.PageInfo;

public final class PoiTravelAdapter extends ResourceCursorAdapter {

    final PoiDetailFragment2 fragment;

    /**
     * Cursor column indexes: column 0 is the id read in bindView, column 1 the subject and column
     * 2 the title.
     */
    private int titleColumn = 2;
    private int subjectColumn = 1;

    public PoiTravelAdapter(final PoiDetailFragment2 aFrag,
                            final Cursor aCursor, final Context aContext) {

        // Flags 0 means no auto-requery and no content observer; the same layout id is inflated
        // again in newView.
        super(aContext, R.layout.trip_activity_fragment_travel_row, aCursor, 0);

        fragment = aFrag;
    }

    @Override
    public final View newView(final Context aContext, final Cursor aCursor,
                              final ViewGroup aParent) {

        LayoutInflater cursorInflater = (LayoutInflater) aContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        final View view = cursorInflater.inflate(
                R.layout.trip_activity_fragment_travel_row, aParent, false);

        final PoiRowHolder holder = new PoiRowHolder(view);

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                // The host activity must implement PageInfo or this cast throws ClassCastException
                // at click time.
                PageInfo pageInfo = (PageInfo) fragment.getActivity();

                // Each preference key below except KY_IS_DETAIL_VIEW_OPEN gets this class name
                // appended as a suffix.
                final String con = GuideHtmlPoiTripActivity.class.getName();


                fragment.settings.setBoolPref(pageInfo.getLink() + con, true);
                fragment.settings.setBoolPref(pageInfo.getSubtitle() + con, false);

                // holder.poiId and holder.position are read at click time, so they reflect
                // whatever bindView last wrote for this recycled row view.
                fragment.settings.setIntPref(pageInfo.getPoiIdKey() + con, holder.poiId);
                fragment.settings.setIntPref(pageInfo.getType() + con, holder.position);
                fragment.settings.setIntPref(pageInfo.getSubjectKey() + con, fragment.poi.subjectId);

                fragment.settings.setBoolPref("KY_IS_DETAIL_VIEW_OPEN", true);

                fragment.settings.setIntPref("ID_SHARE_POI" + con,
                        fragment.poi.serverId);

                ActivityNavigator.getInstance().
                        openHtmlPoiActivity(fragment.getActivity(), GuideHtmlUserPoiRelatedActivity.class);
            }
        });
        // The holder is stored as the tag so bindView can get it back from a reused view without
        // calling findViewById again.
        view.setTag(holder);
        return view;
    }

    @Override
    public final void bindView(final View aView, final Context aContext,
                               final Cursor aCursor) {

        final PoiRowHolder holder = (PoiRowHolder) aView.getTag();

        // Writing into the holder here keeps the click listener, which is created only once in
        // newView, pointing at the row's current cursor data.
        holder.poiId = aCursor.getInt(0);
        holder.position = aCursor.getPosition();

        holder.titleText.setText(aCursor.getString(titleColumn));
        holder.subjectText.setText(aCursor.getString(subjectColumn));
    }
}
