/*
 * Tour row holder that adds a thumbnail image on top of the price binding. The price holder binds
 * the shared row fields and the price first; then a PictureThumbnailHolder on the same view sets
 * the symbol and loads the picture.
 */
package com.velbevik.view.browse;

import android.database.Cursor;
import android.view.View;

final class GeofenceTourPictureHolder extends GeofenceTourPriceHolder {

    private final PictureThumbnailHolder pictureHolder;
    final GeofenceListAdapter adapter12;

    public GeofenceTourPictureHolder(GeofenceListAdapter adapter1, View view) {
        super(adapter1, view);
        adapter12 = adapter1;
        pictureHolder = new PictureThumbnailHolder(adapter1, view);
    }

    @Override
    public final void onCursorChanged(Cursor cursor) {
        super.onCursorChanged(cursor);
        pictureHolder.bindCursor(cursor);

    }
}
