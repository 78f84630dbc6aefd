/*
 * POI row holder with a picture. It binds the full no-picture row first, then loads the thumbnail
 * through a PictureThumbnailHolder attached to the same view.
 */
package com.velbevik.view.browse;

import android.database.Cursor;
import android.view.View;

import com.velbevik.util.Tracker2;

final class PoiPictureRowHolder extends PoiNoPictureHolder {

    public final PictureThumbnailHolder thumbnailHolder;
    final GeofenceListAdapter adapter9;

    public PoiPictureRowHolder(GeofenceListAdapter adapter1, View view) {
        super(adapter1, view);
        adapter9 = adapter1;
        thumbnailHolder = new PictureThumbnailHolder(adapter1, view);
    }

    @Override
    public final void onCursorChanged(Cursor cursor) {

        super.onCursorChanged(cursor);
        // The thumbnail is bound after the parent, so it draws on top of the fully bound row.
        thumbnailHolder.bindCursor(cursor);

        new Tracker2();
        // The visited check is recomputed with the same rule as the parent, so its final
        // visibility matches the parent's result.
        boolean visited = cursor.getInt(adapter9.visitedColumn) == 1
            && adapter9.activity.visitMinute == cursor.getInt(adapter9.visitTripColumn);

        if (visited) {
            visitedCheck.setVisibility(View.VISIBLE);
        } else {
            visitedCheck.setVisibility(View.GONE);
        }

    }

}
