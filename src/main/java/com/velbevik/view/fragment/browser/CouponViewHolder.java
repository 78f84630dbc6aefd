/*
 * Holds the subviews of one list row and fills them from the cursor's current row, using column
 * indices kept on the adapter. A click hands the row's id and cursor position to the adapter's
 * fragment via saveSelection, so bind must run before clicks carry real values.
 */
package com.velbevik.view.fragment.browser;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppUtils;
import com.velbevik.view.component.PositionImageView;

final class CouponViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final TextView titleView;
    public final ViewGroup thumbLayout;
    public final PositionImageView photoView;
    public final View featuredIcon;
    /**
     * Set in bind and read in onClick; both stay 0 until the first bind.
     */
    public int cursorPosition;
    public int poiId;

    final CouponListAdapter adapter;

    public CouponViewHolder(final CouponListAdapter adapter, final View view) {
        super(view);
        this.adapter = adapter;
        view.setOnClickListener(this);

        this.featuredIcon = view.findViewById(R.id.featuredIV);
        this.titleView = (TextView) view.findViewById(R.id.poiTitleTV);
        this.thumbLayout = (ViewGroup) view.findViewById(R.id.poiThumbRL);
        this.photoView = (PositionImageView) view.findViewById(R.id.photoIV);
    }

    @Override
    public final void onClick(final View v) {
        adapter.fragment.saveSelection(poiId, cursorPosition);
    }


    public final void bind(final Cursor cursor) {
        cursorPosition = cursor.getPosition();
        // Holders are recycled, so the icon is hidden on every bind and shown again only for
        // featured rows.
        featuredIcon.setVisibility(View.GONE);
        // A column index of 0 or less skips the featured check, leaving the row background as it
        // was from the previous bind.
        if (adapter.featuredColumn > 0) {
            if (cursor .getInt(adapter.featuredColumn) == 1) {
                featuredIcon.setVisibility(View.VISIBLE);
                itemView.setBackgroundColor(AppUtils.getColor(adapter.fragment.getHostContext(), R.color.TGFeaturedColor));
            } else {
                itemView.setBackgroundResource(R.drawable.guide_html_bkg_row_items_with_selection);
            }
        }
        poiId= cursor.getInt(adapter.idColumn4);
        final String name = cursor.getString(adapter.nameColumn);
        // A null subjectData hides the thumbnail. Otherwise it shows when pictures are on for all
        // rows, or per item when this row's flag column is 1.
        if (adapter.fragment.subjectData != null && (adapter.fragment.subjectData.showPicture || (adapter.fragment.subjectData.isPicturePerItem() && cursor.getInt(adapter.showPictureColumn) == 1))) {
            thumbLayout.setVisibility(View.VISIBLE);
            photoView.text = cursor.getString(adapter.symbolColumn);
            adapter.fragment.loadImage(photoView, cursor.getString(adapter.pictureColumn), cursor.getInt(adapter.mtripIdColumn));
        } else {
            thumbLayout.setVisibility(View.GONE);
        }
        titleView.setText(name);
    }
}
