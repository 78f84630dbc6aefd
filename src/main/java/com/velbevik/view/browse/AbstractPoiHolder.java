/*
 * Base row holder for the geofence list. The constructor looks up the row's child views once and
 * caches them. Each rebind through onCursorChanged reads the cursor's current row, using column
 * indices held by the shared GeofenceListAdapter, and sets the title, rating, featured marker, and
 * favorite and trip icons. Subclasses call super.onCursorChanged first and then bind their own
 * views on top. A tap on the row sends the stored poiId, together with the cursor position that
 * matches the holder's layout position, to the activity's openPoi.
 */
package com.velbevik.view.browse;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.util.Tracker2;
import com.velbevik.view.component.RatingTextView;
import com.velbevik.view.component.RemoveButtonTextView;
import com.velbevik.view.component.list.OnCursorChangedListener;

abstract class AbstractPoiHolder extends RecyclerView.ViewHolder implements View.OnClickListener, OnCursorChangedListener {

    public TextView favoriteIcon, useInTripIcon;

    /**
     * Set on every bind from the adapter's id column; onClick passes it to the activity.
     */
    public int poiId;
    /**
     * Cursor row index recorded at the last bind.
     */
    public int position;


    // view lookup cache

    public RemoveButtonTextView removeButton;
    public RatingTextView ratingBar;
    public ViewGroup removeContainer;
    public Button deleteButton;
    public final TextView titleText;
    public final View featuredIcon;

    final GeofenceListAdapter adapter;

    public AbstractPoiHolder(GeofenceListAdapter adapter1, View view) {
        super(view);
        adapter = adapter1;
        view.setOnClickListener(this);
        removeButton = (RemoveButtonTextView) view.findViewById(R.id.removeIV_ref);

        removeContainer = (ViewGroup) view.findViewById(R.id.removeIVRL);
        deleteButton = (Button) view.findViewById(R.id.deleteBtn);

        // The add-to-list toggle is hidden for every row built by this holder.
        view.findViewById(R.id.addToPoiListTB).setVisibility(View.GONE);

        featuredIcon = view.findViewById(R.id.featuredIV);

        titleText = (TextView) view.findViewById(R.id.poiTitleTV);
        ratingBar = (RatingTextView) view.findViewById(R.id.poiRatingBarRB);

        favoriteIcon = (TextView) view.findViewById(R.id.favoriteIV);
        useInTripIcon = (TextView) view.findViewById(R.id.useInTripIV);

        // The delete handler is attached only when the activity's subjectType is 900001. It clears
        // the favorite for activity.savedPosition, resets savedPosition to -1 only when
        // setFavorite returns true, and refreshes the list in either case.
        if (adapter1.activity.subjectType == 900001) {
            deleteButton.setOnClickListener((v) -> {
                if (adapter.activity.guideDao.setFavorite(false, adapter.activity.savedPosition)) {
                    adapter.activity.savedPosition = -1;
                }
                adapter.activity.onRefresh();
            });
        }
    }

    @Override
    public void onCursorChanged(Cursor cursor) {
        new Tracker2();

        poiId = cursor.getInt(adapter.idColumn2);
        // Remove and delete buttons are hidden again on every bind, so a recycled view does not
        // carry them over from its previous row.
        removeButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        position = cursor.getPosition();
        featuredIcon.setVisibility(View.GONE);
        // The background changes only when featuredColumn is above 0; otherwise the view keeps the
        // background it already had.
        if (adapter.featuredColumn > 0) {
            boolean featured = cursor.getInt(adapter.featuredColumn) == 1;
            if (featured) {
                featuredIcon.setVisibility(View.VISIBLE);
                itemView.setBackgroundResource(R.drawable.guide_html_bkg_row_items_with_selection_featured);
            } else {
                itemView.setBackgroundResource(R.drawable.guide_html_bkg_row_items_with_selection);
            }
        }

        String name = cursor.getString(adapter.nameColumn);

        titleText.setText(name);

        ratingBar.setVisibility(View.VISIBLE);
        ratingBar.setRating(cursor.getFloat(adapter.ratingColumn), true);
        ratingBar.setVisibility(View.VISIBLE);
        ratingBar.setRating(cursor.getFloat(adapter.ratingColumn), true);

        // The favorite column is read as a float and counts only when it equals exactly 1.
        boolean visiteFav = cursor.getFloat(adapter.favoriteColumn) == 1;
        if (visiteFav)
            favoriteIcon.setVisibility(View.VISIBLE);
        else
            favoriteIcon.setVisibility(View.GONE);

        boolean uset = cursor.getInt(adapter.usedInTripColumn) == 1;
        if (uset)
            useInTripIcon.setVisibility(View.VISIBLE);
        else
            useInTripIcon.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // The layout position is mapped back to a cursor row through the adapter, because list
        // positions and cursor rows differ in the sectioned adapter.
        adapter.activity.openPoi(poiId, adapter.getCursorPosition(getLayoutPosition()));
    }

}
