/*
 * Shows an "other destinations" web page in a transparent WebView activity and sends a screen view
 * when it starts. Every link the page follows is intercepted and handled by the app. A PDF link
 * opens in the PDF viewer, a link naming this guide opens the guide, and a "?id=" link launches or
 * downloads another guide app. Any other URL is ignored, because the handler always reports the
 * link as handled.
 */
package com.velbevik.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.storage.GuideLauncher;
import com.velbevik.storage.LicenseManager;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GuideUtils;

import java.util.Locale;

public class GuideOthersDestinationsActivity extends WebViewActivity {

    @Override
    protected final void checkServices(final Bundle savedInstanceState) {
        super.checkServices(savedInstanceState);
        this.sendScreenView("Others/Other_Destinations", true);
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.guide_others_destinations_activity;
    }

    @Override
    protected final WebViewClient createWebViewClient() {
        return new WebViewClient() {

            @Override
            public final boolean shouldOverrideUrlLoading(final WebView viewParam,
                                                          final String url) {
                try {
                    // Tests run in order: a .pdf suffix, then this guide's name anywhere in the
                    // URL ignoring case, then a "?id=" query.
                    if (url != null && url.endsWith(".pdf")) {
                        GuideLauncher.openPdf(GuideOthersDestinationsActivity.this, url);
                    } else if (url != null && url.toLowerCase(Locale.getDefault()).contains(getGuideDao().getGuideName().toLowerCase(Locale.getDefault()))) {
                        ActivityNavigator.getInstance().openGuide(GuideOthersDestinationsActivity.this);
                    } else if (url != null && url.indexOf("?id=") > 0) {
                        // Everything after "?id=" is taken, so ".../app?id=foo&x=1" yields
                        // "foo&x=1".
                        String guideId = url.substring(url.indexOf("?id=") + "?id=".length());
                        if (GuideUtils.isAppInstalled(guideId, getApplicationContext())) {
                            GuideUtils.launchApp(guideId, GuideOthersDestinationsActivity.this);
                        } else {
                            if (checkNetworkAvailable(R.string.You_are_not_connected_to_the_Internet)) {
                                ActivityNavigator.getInstance().openExternalUrlFromActivity(url,
                                        GuideOthersDestinationsActivity.this);
                            }
                        }
                    }
                } catch (Exception ex) {
                    new StringBuilder().append(GuideOthersDestinationsActivity.this.getPackageName()).append(" Can't launch ")
                            .append(url).append(" ").append(ex.getMessage());
                    try {
                        final Context context = getApplicationContext();
                        // After a launch failure, LicenseManager is initialised only when online
                        // and the GuideUtils expiry check returns false, and any error there is
                        // swallowed.
                        if (AppUtils.isNetworkAvailable(context) && !GuideUtils.isExpiredJun2014()) {
                            new LicenseManager(context);
                            LicenseManager.initialize();
                        }
                    } catch (Exception e) {
                    }
                }
                // Returning true stops the WebView from loading any intercepted URL itself.
                return true;
            }
        };
    }

    @Override
    protected final int getBackgroundColor() {
        // Transparent so the layout's own background shows through the web page.
        return Color.TRANSPARENT;
    }

    @Override
    public final void handleBack() {
        this.finish();
    }
}
