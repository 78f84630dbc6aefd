/*
 * Shows one photo document full screen in a zoomable ImageViewTouch. newInstance puts the item's
 * file name, base path and URL into the arguments. onAttach copies them into fields before
 * onCreateView, which passes them to the shared image loader.
 */
package com.velbevik.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppUtils;
import com.velbevik.view.document.DocumentItem;
import com.velbevik.view.fragment.BaseFragment;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.c;

/**
 * Fragment for full screen photo document
 *
 *
 */
public final class PhotoFragment extends BaseFragment {

    String path;
    String fileName;
    String imageUrl;

    /**
     * These argument keys must match the ones onAttach reads. The file name goes under
     * "imageFileName".
     */
    public static PhotoFragment newInstance(DocumentItem item) {
        PhotoFragment result = new PhotoFragment();
        Bundle args = new Bundle();
        args.putString("imageFileName", item.fileName);
        args.putString("path", item.basePath);
        args.putString("url", item.url);
        result.setArguments(args);
        return result;
    }

    public PhotoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.guide_voyage_documents_photos, container, false);
        ImageViewTouch iTouch = (ImageViewTouch) result.findViewById(R.id.pictureAttractionDescription);
        iTouch.b(c.c);
        // With a file name, the loader gets name, URL, target view, context and base path. Without
        // one, the view is cleared.
        if (!AppUtils.isNullOrEmpty(fileName)) {
            getImageLoader().displayWithOptions(fileName,
                          imageUrl,
                          iTouch,
                          getContext(),
                          false, path, false);
        } else {
            iTouch.setImageBitmap(null);
        }
        return result;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        Bundle args = this.getArguments();
        // Missing arguments give empty strings. A present Bundle without a key gives null for that
        // field.
        this.path = args != null ? args.getString("path") : "";
        this.fileName = args != null ? args.getString("imageFileName") : "";
        this.imageUrl = args != null ? args.getString("url") : "";
    }
}
