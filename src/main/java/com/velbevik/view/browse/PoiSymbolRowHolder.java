/*
 * POI row holder that shows a symbol instead of a picture. It binds the full no-picture row, then
 * sets the symbol text through a SymbolThumbnailHolder on the same view, with no image loading.
 */
package com.velbevik.view.browse;

import android.database.Cursor;
import android.view.View;

import com.velbevik.util.Tracker2;

final class PoiSymbolRowHolder extends PoiNoPictureHolder {

    public final SymbolThumbnailHolder symbolHolder;
    final GeofenceListAdapter adapter10;

    public PoiSymbolRowHolder(GeofenceListAdapter adapter1, View view) {
        super(adapter1, view);
        adapter10 = adapter1;
        symbolHolder = new SymbolThumbnailHolder(adapter1, view);
    }

    @Override
    public final void onCursorChanged(Cursor cursor) {

        super.onCursorChanged(cursor);
        // Only the symbol text is set here; no picture is requested.
        symbolHolder.bindCursor(cursor);

        new Tracker2();
        // Same visited rule as the parent: flag equals 1 and visit trip equals the activity's
        // visitMinute.
        boolean visited = cursor.getInt(adapter10.visitedColumn) == 1
            && adapter10.activity.visitMinute == cursor.getInt(adapter10.visitTripColumn);

        if (visited) {
            visitedCheck.setVisibility(View.VISIBLE);

        } else {
            visitedCheck.setVisibility(View.GONE);

        }

    }
}
