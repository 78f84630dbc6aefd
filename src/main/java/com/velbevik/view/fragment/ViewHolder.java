/*
 * Holds the icon and title text views of one routing option row, looked up once and kept in the
 * row's tag.
 */
package com.velbevik.view.fragment;

import android.view.View;
import android.widget.TextView;

import com.depaso.euskadiguide.R;

final class ViewHolder {
    public TextView iconView;
    public TextView titleView;

    public ViewHolder(View view) {
        iconView = (TextView) view.findViewById(R.id.iconITV);
        titleView = (TextView) view.findViewById(R.id.itemBtn1);
    }
}
