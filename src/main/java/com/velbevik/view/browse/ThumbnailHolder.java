/*
 * Sizes and fills the thumbnail area of a browse row. The constructor finds the container and the
 * photo view. In guide-browser mode it also sets both heights to a quarter of the screen height.
 * bind then copies the row's symbol column into the photo view's text, and image-loading holders
 * call it before loading a picture.
 */
package com.velbevik.view.browse;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppPreferences;
import com.velbevik.view.component.PositionImageView;

class ThumbnailHolder {
    final GuideBrowserAdapter adapter;
    public final ViewGroup thumbContainer;
    public final PositionImageView photoView;

    public ThumbnailHolder(GuideBrowserAdapter parentAdapter, View view) {
        adapter = parentAdapter;

        thumbContainer = (ViewGroup) view.findViewById(R.id.poiThumbRL);
        photoView = (PositionImageView) view.findViewById(R.id.photoIV);

        if (GuideBrowserListActivity.isGuideBrowser) {
            // With a screen height of 1920 pixels, both views become 480 pixels high. Integer
            // division drops any remainder.
            int height = AppPreferences.getInstance(view.getContext()).screenHeight / 4;
            photoView.getLayoutParams().height = height;
            thumbContainer.getLayoutParams().height = height;
        }
    }

    public void bind(Cursor cursor) {
        photoView.text = cursor.getString(adapter.symbolColumn);
    }
}
