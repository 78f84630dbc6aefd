package com.velbevik.dao;

import android.database.Cursor;

/**
 * Lookups in cursors.
 */
public final class CursorUtils {

    private CursorUtils() {
    }

    /**
     * The position of the picture row whose image file name (ZIMAGEFILENAME) is the given name; the cursor
     * is left where it was.
     *
     * @return the row position, or -1 when the cursor is null or no row has that name
     */
    public static int indexOf(String imageFileName, Cursor cursor) {
        if (cursor == null || imageFileName == null) {
            return -1;
        }
        int column = cursor.getColumnIndex("ZIMAGEFILENAME");
        if (column < 0) {
            return -1;
        }
        int previous = cursor.getPosition();
        try {
            if (cursor.moveToFirst()) {
                do {
                    if (imageFileName.equals(cursor.getString(column))) {
                        return cursor.getPosition();
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.moveToPosition(previous);
        }
        return -1;
    }
}
