/*
 * Holds the thumbnail views of a geofence-list row and writes the row's symbol column into the
 * photo view. The adapter's symbolColumn must already be resolved from the current cursor.
 * Subclasses add picture loading.
 */
package com.velbevik.view.browse;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppPreferences;
import com.velbevik.view.component.PositionImageView;

class SymbolThumbnailHolder {

    public final PositionImageView photo;
    public final ViewGroup thumbnailContainer;
    final GeofenceListAdapter adapter;

    public SymbolThumbnailHolder(GeofenceListAdapter adapter1, View view) {
        adapter = adapter1;
        thumbnailContainer = (ViewGroup) view.findViewById(R.id.poiThumbRL);
        photo = (PositionImageView) view.findViewById(R.id.photoIV);

        // When pendingReload is set, the photo and its container get a fixed height of a quarter
        // of the screen; for example, a screenHeight of 1600 gives 400.
        if (GuideBrowserGeofenceListActivity.pendingReload) {
            AppPreferences appInfo = AppPreferences.getInstance(view.getContext());

            int height = appInfo.screenHeight / 4;

            photo.getLayoutParams().height = height;
            thumbnailContainer.getLayoutParams().height = height;
        }
    }

    public void bindCursor(Cursor cursor) {
        // Reads the symbol column of the current row; if symbolColumn is -1, the cursor read fails
        // instead of returning text.
        photo.text = cursor.getString(adapter.symbolColumn);
    }


}
