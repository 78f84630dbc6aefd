/*
 * WebView client for the agency description. Links ending in .pdf are opened through
 * GuideLauncher.openPdf, and any other non-null link is passed to the activity's
 * confirmBrowserOpen. Exceptions from either path are logged.
 */
package com.velbevik.view;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velbevik.storage.GuideLauncher;
import com.velbevik.util.AppUtils;

final class GuideYourAgencyActivity$7 extends WebViewClient
{
    final GuideYourAgencyActivity activity;

    GuideYourAgencyActivity$7(GuideYourAgencyActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(final WebView view, final String url )
    {
        boolean openPDF = false;
        try
        {
            // Open a browser for the user
            if (url != null && url.endsWith(".pdf"))
            {
                // The suffix check is case-sensitive, so a link ending in .PDF takes the browser
                // branch instead.
                GuideLauncher.openPdf(activity, url);
                openPDF = true;
            }
            else if (url != null && Uri.parse(url) != null)
            {
                activity.confirmBrowserOpen(url);
            }
        }
        catch (Exception e)
        {
            AppUtils.logException(e, false);
        }
        // Only a handled PDF stops the WebView from loading the URL itself
        return openPDF;
    }
}
