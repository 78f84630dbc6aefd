/*
 * Holds the item-name TextView of one share-list row, so a recycled row does not search for it
 * again.
 */
package com.velbevik.view;

import android.view.View;
import android.widget.TextView;

import com.depaso.euskadiguide.R;

final class ShareItemViewHolder {
    public final TextView nameView;

    public ShareItemViewHolder(final View view) {
            nameView = (TextView) view.findViewById(R.id.itemName);
    }

}
