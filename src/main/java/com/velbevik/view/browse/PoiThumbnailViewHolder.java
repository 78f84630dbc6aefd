/*
 * Binds a point-of-interest row that has a thumbnail but no loaded picture. The shared
 * point-of-interest binding runs first. Then a nested thumbnail holder writes the symbol text into
 * the photo view of the same item view.
 */
package com.velbevik.view.browse;

import android.database.Cursor;
import android.view.View;

import com.velbevik.util.Tracker2;

final class PoiThumbnailViewHolder extends PoiViewHolder {
    final GuideBrowserAdapter adapter4;
    public final ThumbnailHolder thumbnailHolder;

    public PoiThumbnailViewHolder(GuideBrowserAdapter parentAdapter, View itemView) {
        super(parentAdapter, itemView);
        adapter4 = parentAdapter;
        // Built on the same item view, so the thumbnail sizing in its constructor also applies to
        // this row.
        thumbnailHolder = new ThumbnailHolder(parentAdapter, itemView);
    }

    @Override
    public final void onCursorChanged(Cursor cursor) {
        super.onCursorChanged(cursor);
        thumbnailHolder.bind(cursor);
        new StringBuilder().append(getClass().toString()).append(".ViewCacheAdapterPicture.bindDefaultView");
        new Tracker2();
    }
}
