/*
 * Binds related-coupon cursor rows to row views holding a title and a symbol, and opens the
 * related-coupon activity when a row is tapped. Column positions are resolved by name from each
 * new cursor, in the constructor and in swapCursor, before rows are bound.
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
import com.velbevik.app.AppState;
import com.velbevik.time.BrowserMode2;
import com.velbevik.view.PageInfo;

public final class RelatedCouponAdapter extends ResourceCursorAdapter {

    final CouponPoiFragment owner;
    /**
     * Fallback indices, used only until a cursor is supplied; getColumnIndex yields -1 for a
     * missing column.
     */
    private int nameColumnIndex = 2;
    private int symbolColumnIndex = 1;
    public RelatedCouponAdapter(CouponPoiFragment owner, Cursor cursor, Context context) {
        super(context, R.layout.guide_html_poi_related_to_coupon, cursor, 0);
        this.owner = owner;
        bindColumns(cursor);
    }

    private void bindColumns(Cursor cursor) {
        if (cursor != null) {
            nameColumnIndex = cursor.getColumnIndex("ZA_ZNAME");
            symbolColumnIndex = cursor.getColumnIndex("ZSYMBOL");
        }
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater =(LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View retView = inflater.inflate(R.layout.guide_html_poi_related_to_coupon, parent, false);

        final PoiRowHolder holder = new PoiRowHolder(retView);

        // The listener reads holder.position when clicked, so a reused row uses the position it
        // was bound to last. All keys end with the target activity's class name, so that activity
        // can read them back.
        retView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final PageInfo sender = (PageInfo)owner.getActivity();
                final String activityType = GuideHtmlCouponRelatedActivity.class.getName();
                owner.settings.setBoolPref(sender.getLink() + activityType, true);
                owner.settings.setBoolPref(sender.getSubtitle() + activityType, false);
                owner.settings.setIntPref(sender.getPoiIdKey() + activityType, owner.poi.poiId);
                owner.settings.setIntPref(sender.getType() + activityType, holder.position);
                owner.settings.setIntPref(sender.getSubjectKey() + activityType, owner.poi.subjectId);
                owner.settings.setIntPref("ID_SHARE_POI" + activityType, owner.poi.serverId);
                AppState.getInstance().poiBrowserMode = BrowserMode2.GUIDE_BROWSER;
                ActivityNavigator.getInstance().openHtmlPoiActivity(owner.getActivity(), GuideHtmlCouponRelatedActivity.class);          
            }
        });
        retView.setTag(holder);
        return retView;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) { 

        PoiRowHolder holder = ((PoiRowHolder) view.getTag());    

        // Column 0 is read as the row's POI id, whatever the column lookup found.
        holder.poiId = cursor.getInt(0);
        holder.position = cursor.getPosition();

        String title = cursor.getString(nameColumnIndex);         
        holder.titleText.setText(title);

        String subject = cursor.getString(symbolColumnIndex); 
        holder.subjectText.setText(subject);       
    }

    @Override
    public final Cursor swapCursor(Cursor c) {
        // Indices are resolved before the swap so rows bound by the new cursor use its columns; a
        // null cursor keeps the previous indices.
        bindColumns(c);
        return super.swapCursor(c);
    }
}
