/*
 * Holds the label TextView with id itemBtn1 from an item view, so the label is looked up only once
 * per view.
 */
package com.velbevik.view.fragment;

import android.view.View;
import android.widget.TextView;

import com.depaso.euskadiguide.R;

public class ItemButtonHolder {
    public final TextView label;

    public ItemButtonHolder(View view) {
        this.label = (TextView)view.findViewById(R.id.itemBtn1);
    }
}
