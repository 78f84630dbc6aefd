/*
 * Base activity that owns the in-app billing client and the purchase flow. onCreate runs
 * checkServices inside a try, and any failure is logged and the splash screen is opened.
 * checkServices creates the IabHelper and may start sync services, depending on stored
 * preferences. startPurchase launches a flow with billingListener; its callback records a
 * successful or already-owned purchase in AppPreferences, calls the subclass hooks, and then opens
 * the splash screen. onActivityResult hands results to the helper, and onDestroy disposes of it
 * and drops both listeners.
 */
package com.velbevik.view;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.analytics.sdk.events.EventTracker;
import com.analytics.sdk.events.TrackingEvent;
import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.dao.services.AutoSyncHelper;
import com.velbevik.inapp.billing.IabException;
import com.velbevik.inapp.billing.IabHelper;
import com.velbevik.inapp.billing.PurchaseErrorListener;
import com.velbevik.inapp.billing.PurchaseInfo;
import com.velbevik.inapp.billing.PurchaseListener;
import com.velbevik.inapp.billing.PurchaseQuery;
import com.velbevik.inapp.billing.PurchaseResult;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DownloadReporter;
import com.velbevik.util.GuideUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.util.Tracker2;

public abstract class AbstractInAppActivity extends FragmentActivity {

    IabHelper billingHelper;
    PurchaseErrorListener purchaseListener = new PurchaseErrorListener() {
    };

    /**
     * Callback for a finished purchase flow. It does nothing if the helper was disposed or nulled
     * by onDestroy, or if the activity is finishing.
     */
    PurchaseListener billingListener = new PurchaseListener() {
        @Override
        public void onPurchaseFinished(final PurchaseResult result, final PurchaseInfo info) {

            if (billingHelper == null || billingHelper.isDisposed()) {
                return;
            }
            if (isFinishing()) {
                return;
            }

            // response code 7: the item is already owned
            boolean purchaseItemAlreadyOwned = result.getResponse() == 7;

            // Failures other than already-owned are reported as unsuccessful, using the sku or,
            // when info is null, the response code and message.
            if (result.isFailure() && !purchaseItemAlreadyOwned) {
                // handle error
                DownloadReporter.report((info != null ? info.getSku() :
                        (result.getResponse() + "|" + result.getMessage())),
                        false);
                // This return comes before the try below, so for this code neither an error is
                // shown nor the splash screen opened.
                if (result.getResponse() == -1005) {
                    return;
                }

                // For this code an extra message is shown, and the general error below follows as
                // well.
                if (result.getResponse() == -1011) {
                    showError("can't connect to Google Place service");
                }
            }
            try {
                // This early return still passes through the finally block, so the splash screen
                // opens after the error.
                if (result.isFailure() && !purchaseItemAlreadyOwned) {
                    showError("Error purchasing: " + result);
                    return;
                }
                if (purchaseItemAlreadyOwned) {
                    DownloadReporter.report(info.getSku() + "|" + result.getMessage(), true);
                } else {
                    DownloadReporter.report(info.getSku(), true);
                }
                String productId = purchaseItemAlreadyOwned ? info.getSku() : info.getSku();
                // The product is saved with state "3" and committed at once, before the success
                // hooks run.
                AppPreferences.savePurchaseState(productId, "3", getApplicationContext());
                AppPreferences.commitPurchases(getApplicationContext());
                // Finishing skips the hooks, but the finally block still opens the splash screen.
                if (isFinishing()) {
                    return;
                }
                onPurchaseSucceeded(info.getSku());
                onPurchaseReported(info.getSku());
                SessionUtils.setPendingRefresh(false, getApplicationContext());
            } catch (final Exception e) {
                AppUtils.logException(e, true);

            } finally {
                // Runs on every path through the try: success, the early returns and exceptions.
                ActivityNavigator.getInstance().openSplash(AbstractInAppActivity.this);
            }
        }

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Pass on the activity result to the helper for handling
        if ((billingHelper == null) || isPurchasing()) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
                // not handled by the helper, so handle it ourselves
                super.onActivityResult(requestCode, resultCode, data);
            }

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate is inside the try as well, so any startup failure opens the splash screen
        // without finishing this activity.
        try {
            super.onCreate(savedInstanceState);
            Intent intent = getIntent();

            new StringBuilder("onCreateValidate==> ").append(getClass().toString());
            final Tracker2 t = new Tracker2();
            checkServices(savedInstanceState);
        } catch (final Exception e) {
            AppUtils.logException(e, false);
            ActivityNavigator.getInstance().openSplashNoFinish(this);
            return;
        }

    }

    @Override
    protected void onDestroy() {

        new StringBuilder("onDestroy.child==> ").append(getClass().toString());
        final Tracker2 t = new Tracker2();
        try {
            super.onDestroy();
            new StringBuilder("onDestroy==> ").append(getClass().toString());
            // Disposing and nulling the helper makes any late purchase callback return at its
            // first check.
            if (billingHelper != null) {
                billingHelper.dispose();
                billingHelper = null;
            }
            purchaseListener = null;
            billingListener = null;
        } catch (final Exception e) {

        } finally {
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Subclasses override this and call super first, so the helper exists before their own setup.
     * The two sync preferences are checked independently, and both services may start.
     */
    protected void checkServices(Bundle savedInstanceState) {
        // the billing client of the purchases (its stand-in answers "not purchased")
        billingHelper = new IabHelper();

        if (AppPreferences.isUserAskSync(getApplicationContext())) {
            AutoSyncHelper.startSyncService(this, 1);
        }

        if (AppPreferences.isUserAskSyncJ(getApplicationContext())) {
            AutoSyncHelper.startSyncIfEnabled(this);
        }
    }

    public boolean isInAppDisabled() {
        return false;
    }

    /**
     * The passed text is not displayed; only the two listed screens show a generic localized
     * toast.
     */
    protected void showError(String errorMessage) {
        if (((this instanceof MorePanelListActivity) || (this instanceof GuideActivity))) {
            GuideUtils.showLongToast(this, getString(R.string.An_error_has_occured__please_try_later));
        }
    }

    /**
     * Subclasses may override; while it returns true, startPurchase, queryPurchase and
     * onActivityResult bypass the helper.
     */
    public boolean isPurchasing() {
        return false;
    }

    public void onPurchaseReported(String source) {
        if (isPurchasing()) {
            return;
        }
    }

    public void onPurchaseSucceeded(String source) {
        if ((this instanceof GuideIAMtripActivity)) {
            return;
        }
        ActivityNavigator.getInstance();
    }

    /**
     * Does nothing while purchasing or when the helper is missing or disposed. Otherwise it
     * launches the flow, then logs a tracking event for the sku unless tracking is disabled;
     * exceptions are logged.
     */
    protected void startPurchase(final String source, boolean afterValidate) {
        if (isPurchasing()) {
            return;
        }

        try {
            if (billingHelper == null) {
                return;
            }
            if (billingHelper.isDisposed()) {
                return;
            }
            if (billingHelper != null) {
                // Called before each helper operation, here and in queryPurchase.
                billingHelper.flagEndAsync();
            }
            billingHelper.launchPurchaseFlow(this, source, billingListener);

            if (GuideUtils.isTrackingDisabled()) {
                return;
            }
            EventTracker tracker = EventTracker.getInstance();
            tracker.logEvent(new TrackingEvent().setItemId(source));

        } catch (Exception e) {
            AppUtils.logException(e, true);
        }

    }

    /**
     * Queries the in-app purchases through the billing helper.
     */
    public final PurchaseQuery queryPurchase() {
        // Returns null when purchasing, when the helper is missing or disposed, or when the query
        // throws IabException.
        if (isPurchasing()) {
            return null;
        }
        try {
            if (billingHelper == null) {
                return null;
            }
            if (billingHelper.isDisposed()) {
                return null;
            }
            if (billingHelper != null) {
                billingHelper.flagEndAsync();
            }
            return billingHelper.queryPurchases();
        } catch (IabException e) {
            AppUtils.logException(e, true);
            return null;
        }
    }

    @SuppressWarnings("unused")
    protected final void restartApp() {
        // open the base intent again one second after exiting
        final Intent mStartActivity = getIntent();
        final int mPendingIntentId = 0;
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same request id 0.
        final PendingIntent mPendingIntent = PendingIntent.getActivity(this,
                mPendingIntentId, mStartActivity,
                PendingIntent.FLAG_CANCEL_CURRENT);
        final AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000,
                mPendingIntent);
        // The process ends here, and only the alarm set above brings the activity back.
        System.exit(0);

    }

    /**
     * Unlike restartApp, this relaunches the same intent inside the running process and finishes
     * the current instance.
     */
    public final void restart() {
        startActivity(getIntent());
        finish();
    }

}
