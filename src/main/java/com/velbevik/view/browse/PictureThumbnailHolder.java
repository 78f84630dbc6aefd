/*
 * Geofence-list thumbnail holder that adds image loading to the symbol binding. After the symbol
 * text is set, the row's picture path and picture trip id are passed to the activity's loadImage
 * for the photo view.
 */
package com.velbevik.view.browse;

import android.database.Cursor;
import android.view.View;

import com.velbevik.util.Tracker2;

final class PictureThumbnailHolder extends SymbolThumbnailHolder {

    final GeofenceListAdapter adapter13;

    public PictureThumbnailHolder(GeofenceListAdapter activityContext, View view) {
        super(activityContext, view);
        adapter13 = activityContext;

    }

    @Override
    public final void bindCursor(Cursor cursor) {
        super.bindCursor(cursor);

        new Tracker2();

        String path = cursor.getString(adapter13.pictureColumn);

        adapter13.activity.loadImage(photo, path, cursor.getInt(adapter13.pictureTripIdColumn));

    }
}
