/*
 * Dialog that offers three ways to share or open the current guide's itinerary: by mail, to
 * Facebook, or by opening its web page. All listeners are wired in checkServices once the content
 * view is set. The Facebook path closes the dialog only when shareContentDirectly is called back
 * with the request code 315 that the button passed in. Tapping the background outside the buttons
 * closes the dialog through handleBack.
 */
package com.velbevik.view;

import android.os.Bundle;
import android.view.View;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.share.ShareHelper;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GuideUtils;

public class DialogShareItineraryLinkActivity extends AbstractFacebookActivity {

    @Override
    protected final void checkServices(final Bundle savedInstanceState) {
        super.checkServices(savedInstanceState);
        setContentView(R.layout.dialog_share_trip_link_activity);

        findViewById(R.id.shareByMailBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                validateSimple("UserPage", "Share", "Itinerary");
                    // Runs after the validateSimple call with the three label strings, and the
                    // dialog stays open afterwards.
                    ShareHelper.shareItinerary(DialogShareItineraryLinkActivity.this, getGuideDao());

            }
        });

        findViewById(R.id.shareByFacebookBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                shareToFacebook(315);
            }
        });

        // The URL comes without a scheme, so the button is shown only when one could be built.
        final String pageUrl = GuideUtils.buildItineraryUrl(getGuideDao());

        if (!AppUtils.isNullOrEmpty(pageUrl)) {
            findViewById(R.id.visitPageBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (checkNetworkAvailable(R.string.You_are_not_connected_to_the_Internet)) {
                        ActivityNavigator.getInstance().openExternalUrlFromActivity(String.format("http://%s", pageUrl), DialogShareItineraryLinkActivity.this);
                        finish();
                    }
                }
            });
        } else {
            findViewById(R.id.visitPageBtn).setVisibility(View.GONE);
        }

        // A click on the root content view dismisses the dialog, so taps outside the buttons act
        // like back.
        findViewById(android.R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                handleBack();
            }
        });

    }

    @Override
    protected final void shareContentDirectly(final int requestCode) {
        super.shareContentDirectly(requestCode);
        switch (requestCode) {
        case 315:
            try {
                finish();
            } catch (Exception e) {
                AppUtils.logException(e, false);
            }
            break;
        }
    }

    @Override
    public final void handleBack() {
        finish();
    }

}
