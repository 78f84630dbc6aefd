/*
 * Fallback page for documents the app can't render itself. It shows the item's title and a button
 * that hands the document to another app. The button opens the local file path/fileName with a
 * MIME type derived from the URL. When no app takes the file, or there is no local path, it opens
 * the URL through ActivityNavigator instead. Arguments are copied to fields in onAttach, before
 * onCreateView uses them.
 */
package com.velbevik.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.util.AppUtils;
import com.velbevik.view.document.DocumentItem;
import com.velbevik.view.fragment.BaseFragment;

import java.io.File;

public final class UnsupportedDocumentFragment extends BaseFragment {

    String path;
    String fileName;
    String title;
    String url;

    /**
     * Uses the same keys as the other document fragments, plus "title" for the heading.
     */
    static UnsupportedDocumentFragment newInstance(DocumentItem item) {
        UnsupportedDocumentFragment result = new UnsupportedDocumentFragment();
        Bundle args = new Bundle();
        args.putString("imageFileName", item.fileName);
        args.putString("path", item.basePath);
        args.putString("url", item.url);
        args.putString("title", item.title);
        result.setArguments(args);
        return result;
    }

    public UnsupportedDocumentFragment() {
    }

    private class SystemAppOpenClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // An empty base path means there is no local copy, so the URL is opened instead.
            if (!AppUtils.isNullOrEmpty(path)) {
                try {
                    final File pdfFile = new File(path + "/" + fileName);
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The MIME type comes from the URL, not from the local file name.
                    intent.setDataAndType(Uri.fromFile(pdfFile), AppUtils.getMimeType(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    getActivity().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // Only ActivityNotFoundException falls back to the URL, and other exceptions
                    // propagate. The host activity must be an AbstractMtripActivity for this cast.
                    ActivityNavigator.getInstance().openExternalUrlFromActivity(url, (AbstractMtripActivity) getActivity());
                }
            } else {
                ActivityNavigator.getInstance().openExternalUrlFromActivity(url, (AbstractMtripActivity) getActivity());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.guide_documents_no_internal_renderer_layout, container, false);
        ((TextView) result.findViewById(R.id.titleTv)).setText(title);
        result.findViewById(R.id.openWithSystemAppBtn).setOnClickListener(new SystemAppOpenClickListener());
        return result;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        Bundle args = this.getArguments();
        // No arguments give empty strings for all four fields. A missing key gives null.
        this.path = args != null ? args.getString("path") : "";
        this.fileName = args != null ? args.getString("imageFileName") : "";
        this.url = args != null ? args.getString("url") : "";
        this.title = args != null ? args.getString("title") : "";
    }

}
