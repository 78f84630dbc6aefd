/*
 * Binds a point-of-interest row that has a picture. The shared point-of-interest binding runs
 * first, and then a nested picture holder loads the image. Both work on the same item view, so
 * each writes into the same child views.
 */
package com.velbevik.view.browse;

import android.database.Cursor;
import android.view.View;

import com.velbevik.util.Tracker2;

final class PoiPictureViewHolder extends PoiViewHolder {
    final GuideBrowserAdapter adapter3;
    public final PhotoViewHolder pictureHolder;

    public PoiPictureViewHolder(GuideBrowserAdapter parentAdapter, View itemView) {
        super(parentAdapter, itemView);

        adapter3 = parentAdapter;

        // The picture holder gets the same item view, so it finds the thumbnail container and
        // photo view inside this row.
        pictureHolder = new PhotoViewHolder(parentAdapter, itemView);
    }

    @Override
    public final void onCursorChanged (final Cursor cursor) {
        super.onCursorChanged(cursor);
        pictureHolder.bind (cursor);
        new StringBuilder().append(getClass().toString()).append(".ViewCacheAdapterPicture.bindDefaultView");
        new Tracker2();
    }
}
