/*
 * Binds review rows from a database cursor into the review list layout. Column positions are
 * looked up by name once per cursor and cached in fields. changeCursor refreshes them before
 * handing the cursor to the superclass, so later bindView calls read the right columns. newView
 * keeps a ReviewViewHolder in each row's tag, so bindView only has to set text and visibility.
 */
package com.velbevik.view;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.depaso.euskadiguide.R;

import java.util.Date;

final class ReviewCursorAdapter extends ResourceCursorAdapter {
    final GuideUsersReviewActivity activity;
    /**
     * getColumnIndex returns -1 when a column name is not present.
     */
    private int nameColumn;

    private int textColumn;

    private int dateColumn;

    private int sourceTypeColumn;

    ReviewCursorAdapter(GuideUsersReviewActivity activity, Cursor cursor) {
        super(activity.getApplicationContext(), R.layout.guide_users_review_row, cursor);
        this.activity = activity;

        updateColumnIndices(cursor);
    }

    private void updateColumnIndices(final Cursor cursor) {
        // A null cursor leaves the previously cached indices in place.
        if (cursor != null) {
            this.nameColumn = cursor.getColumnIndex("ZREVIEW_ZNAME");

            this.textColumn = cursor.getColumnIndex("ZREVIEW_ZTEXT");

            this.dateColumn = cursor.getColumnIndex("ZCREATEDAT");
            
            this.sourceTypeColumn = cursor.getColumnIndex("ZSOURCETYPE_ZIDMTRIP");
        }
    }

    @Override
    public final View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        final View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.guide_users_review_row, parent, false);
        final ReviewViewHolder holder = new ReviewViewHolder(view);
        view.setTag(holder);

        return view;
    }

    @Override
    public final void bindView(final View view, final Context context, final Cursor cursor) {
        final ReviewViewHolder holder = (ReviewViewHolder) view.getTag();
        final TextView commentView = holder.commentView;
        final String comment = cursor.getString(textColumn);
        commentView.setText(comment);

        final TextView userNameView = holder.userNameView;
        final String userName = cursor.getString(nameColumn);
        userNameView.setText(userName);

        // Any exception while reading or converting the date leaves the date text empty. A null
        // date or a missing format leaves the text unchanged.
        try {
            final long updateMillis = cursor.getLong(dateColumn);
            final Date postedDate = com.velbevik.util.Utils.toDate(updateMillis,
                    true);
            if (postedDate != null && activity.dateFormat != null) {
            	holder.dateView.setText(activity.dateFormat.format(postedDate));
            }
        } catch (Exception e) {
        	holder.dateView.setText("");
        }
        
        // The marker view shows only for rows whose source type column holds 31.
        holder.sourceTypeView.setVisibility(cursor.getInt(sourceTypeColumn) == 
        		31 ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void changeCursor(final Cursor cursor) {
        // The indices are updated first, because the superclass may bind rows from the new cursor
        // during the change.
        updateColumnIndices(cursor);
        super.changeCursor(cursor);
    }
    
}
