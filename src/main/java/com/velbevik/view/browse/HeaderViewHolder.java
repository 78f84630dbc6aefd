/*
 * Wraps a section header row; OnMyWayListAdapter writes the section name into titleView.
 */
package com.velbevik.view.browse;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

final class HeaderViewHolder extends RecyclerView.ViewHolder {
    TextView titleView;
    public HeaderViewHolder(View itemView) {
        super(itemView);
    }
}
