/*
 * Caches the views of one saved-item row and the adapter position last bound to it, which the
 * row's listeners use to look up their item.
 */
package com.velbevik.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.depaso.euskadiguide.R;

final class SavedItemViewHolder
{
    public SavedItemViewHolder(View row)
    {
        this.nameView = (TextView)row.findViewById(R.id.itemName);
        this.photoView = (ImageView)row.findViewById(R.id.photoIV);
        this.shareButton = row.findViewById(R.id.shareBtn);
        this.deleteButton = row.findViewById(R.id.deleteBtn);
    }

    public final TextView nameView;

    public final ImageView photoView;

    /**
     * Rewritten on every bind, so it always matches the item the row currently shows.
     */
    public int position;

    public final View shareButton;

    public final View deleteButton;
}
