/*
 * Caches the title TextView of one row so repeated binds skip the lookup.
 */
package com.velbevik.view.fragment;

import android.view.View;
import android.widget.TextView;

import com.depaso.euskadiguide.R;

final class MorePanelViewHolder {
    public final TextView a;

    public MorePanelViewHolder(View view) {
        this.a = (TextView) view.findViewById(R.id.itemBtn1);
    }
}
