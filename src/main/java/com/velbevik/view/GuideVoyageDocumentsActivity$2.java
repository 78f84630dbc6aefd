/*
 * Click handler for the document on the activity's current pager page. It builds a path from the
 * item's base path and file name, a file name from its URL, and a temp path, then hands all three
 * to ShareDocumentTask.
 */
package com.velbevik.view;

import android.view.View;

import com.velbevik.util.AppUtils;
import com.velbevik.view.document.DocumentItem;

final class GuideVoyageDocumentsActivity$2 implements android.view.View.OnClickListener {
    final GuideVoyageDocumentsActivity activity;

    GuideVoyageDocumentsActivity$2(GuideVoyageDocumentsActivity guidevoyagedocumentsactivity) {
        activity = guidevoyagedocumentsactivity;
    }

    @Override
    public final void onClick(View view) {
        DocumentsPagerAdapter adapter = (DocumentsPagerAdapter)activity.pager.getAdapter();
        // Does nothing when there is no adapter or item list, or when the current page index is
        // past the end of the list, e.g. index 3 with 3 items.
        if (adapter == null || adapter.getItems() == null || adapter.getItems().size() <= activity.pager.getCurrentItem()) {
            return;
        }
        DocumentItem documentitem = (DocumentItem)adapter.getItems().get(activity.pager.getCurrentItem());
        String s = (new StringBuilder(String.valueOf(documentitem.basePath))).append("/").append(documentitem.fileName).toString();
        String s1 = AppUtils.getFileName(documentitem.url);
        // Keeps the URL's last segment with its leading slash, so base path b and URL ending
        // /a.pdf give b/temp/a.pdf.
        String s2 = (new StringBuilder(String.valueOf(documentitem.basePath))).append("/temp").append(documentitem.url.substring(documentitem.url.lastIndexOf("/"))).toString();
        (new ShareDocumentTask(activity)).execute(new String[] {
            s, s1, s2
        });
    }
}
