/*
 * Binds a tour row that has a picture. The tour binding, including the price, runs first, and then
 * a nested picture holder loads the image into the same item view.
 */
package com.velbevik.view.browse;

import android.database.Cursor;
import android.view.View;

final class TourPictureViewHolder extends TourViewHolder {
    final GuideBrowserAdapter adapter6;
    private final PhotoViewHolder pictureHolder;

    public TourPictureViewHolder(GuideBrowserAdapter parentAdapter, View itemView) {
        super(parentAdapter, itemView);

        adapter6 = parentAdapter;

        pictureHolder = new PhotoViewHolder(parentAdapter, itemView);
    }

    @Override
    public final void onCursorChanged(Cursor cursor) {
        super.onCursorChanged(cursor);
        pictureHolder.bind(cursor);
    }
}
