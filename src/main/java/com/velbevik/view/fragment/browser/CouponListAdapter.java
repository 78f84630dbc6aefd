/*
 * Shows a sectioned coupon list. The list is driven by a cursor that the base adapter swaps in.
 * swapCursor first reads this cursor's column positions into the int fields, then hands the cursor
 * to the base class. Rows of view type -1003 become a promotional banner that has no cursor data,
 * and bindView skips them. Every other row becomes a CouponViewHolder, which is built with this
 * adapter and bound to the cursor row that matches its list position.
 */
package com.velbevik.view.fragment.browser;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.depaso.euskadiguide.R;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.component.adapter.SectionHeaderHolder;
import com.velbevik.view.component.adapter.SectionedCursorAdapter;
import com.velbevik.view.fragment.PreviousFooterFragment;

final class CouponListAdapter extends SectionedCursorAdapter {
    /**
     * Owning fragment; it supplies the layout inflater, the host activity and the availability
     * check.
     */
    final CouponListFragment2 fragment;
    /**
     * Column positions for the current cursor. They stay 0 until a cursor is bound, and
     * getColumnIndex gives -1 for a column the query does not return.
     */
    int idColumn4;
    int pictureColumn;
    int nameColumn;
    int mtripIdColumn;
    int showPictureColumn;
    int featuredColumn;
    int symbolColumn;

    public CouponListAdapter(final CouponListFragment2 fragment) {
        super();
        this.fragment = fragment;
        // Passing null returns at once, so the column fields keep their defaults until the first
        // swapCursor.
        bindColumns(null);
    }

    @Override
    public final void bindView(final RecyclerView.ViewHolder holder, final Cursor cursor, final int position) {
        // Type -1003 is the banner row, which has no cursor row to bind.
        if (getItemViewType(position) == -1003) {
            return;
        }
        ((CouponViewHolder) holder).bind((Cursor) getItem(getCursorPosition(position)));
    }

    private void bindColumns(final Cursor cursor) {
        // When the fragment is unavailable, the earlier column positions are kept as they are.
        if (cursor == null || fragment.isUnavailable()) {
            return;
        }

        idColumn4 = cursor.getColumnIndex("_id");
        pictureColumn = cursor.getColumnIndex("ZA_ZPICTURE");
        nameColumn = cursor.getColumnIndex("ZA_ZNAME");
        mtripIdColumn = cursor.getColumnIndex("ZA_ZIDMTRIP");
        showPictureColumn = cursor.getColumnIndex("ZSHOW_PICTURE");
        featuredColumn = cursor.getColumnIndex("ZA_ZFEATURED");
        symbolColumn = cursor.getColumnIndex("ZSYMBOL");
    }

    @Override
    public final Cursor swapCursor(final Cursor cursor) {
        // The positions are refreshed before the base swap, so rows bound from the new cursor
        // never use positions from the old one.
        bindColumns(cursor);
        return super.swapCursor(cursor);
    }

    @Override
    protected final long getIdFromCursor(final Cursor cursor) {
        // Every row reports id 0 to the base adapter.
        return 0;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int i) {
        // The banner layout is wired by bindPromo with the host activity and wrapped in a plain
        // section holder.
        if (i == -1003) {
            final View promoBanner = fragment.getLayoutInflater().inflate(R.layout.upgrade_to_premium_banner, viewGroup, false);
            PreviousFooterFragment.bindPromo(promoBanner, (AbstractMtripActivity) fragment.getActivity());
            return new SectionHeaderHolder(promoBanner);
        } else {
            return new CouponViewHolder(this, fragment.getLayoutInflater().inflate(R.layout.guide_browser_coupon_list_activity_row, viewGroup, false));
        }
    }

    @Override
    public final RecyclerView.ViewHolder createHeaderViewHolder(final ViewGroup parent) {
        // No header holder is created here.
        return null;
    }

    @Override
    public final void bindHeaderViewHolder(final RecyclerView.ViewHolder holder, final int position) {
    }
}
