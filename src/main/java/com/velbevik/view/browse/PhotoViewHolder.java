/*
 * Shows a row's picture in the thumbnail image. The base thumbnail binding runs first. Then the
 * picture name and its trip id are read from the cursor columns the adapter holds, and both are
 * handed to the activity's image loader together with the photo view.
 */
package com.velbevik.view.browse;

import android.database.Cursor;
import android.view.View;

import com.velbevik.util.Tracker2;

final class PhotoViewHolder extends ThumbnailHolder {
    final GuideBrowserAdapter adapter7;

    public PhotoViewHolder(GuideBrowserAdapter parentAdapter, View itemView) {
        super(parentAdapter, itemView);

        adapter7 = parentAdapter;
    }

    @Override
    public final void bind(Cursor cursor) {
        super.bind(cursor);
        new StringBuilder().append(getClass().toString()).append(".ViewPictureHolder.bindDefaultView");
        new Tracker2();
        String imageName = cursor.getString(adapter7.pictureColumn);
        adapter7.activity.loadImage(photoView, imageName, cursor.getInt(adapter7.pictureTripIdColumn));
    }
}
