package com.velbevik.app;

import android.net.Uri;

/**
 * The place being added or edited: set by the navigator before the add a
 * place screen opens, then filled in by that screen.
 */
public final class PoiDraft {
    private static PoiDraft instance = null;

    /** The place edited, -1 when a new place is added */
    public int attractionId = -1;
    public int categoryId = -1;
    public int subjectId = -1;
    /** R.string.Public_Place or R.string.Private_Place */
    public int typeResId = -1;
    /** Editing an existing place rather than adding one */
    public boolean editMode;
    /** The picture chosen for the place, null when none */
    public Uri pictureUri;

    private PoiDraft() {
    }

    public static PoiDraft getInstance() {
        if (instance == null) {
            instance = new PoiDraft();
        }
        return instance;
    }
}
