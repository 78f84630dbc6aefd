package com.velbevik.view;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.dao.AttractionDao;
import com.velbevik.model.ValidationState;
import com.velbevik.storage.OfflineDataManager;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GuideUtils;
import com.velbevik.util.PreferencesHelper;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.fragment.DownloadProgressViewFragment;

/**
 * The launcher. {@link #proceed()} checks what of the guide's data is on the device
 * (OfflineDataManager.buildDataState): when the guide database or its archive is missing (the first
 * run, or a new version of the app), it starts the install through the download service and shows its
 * progress in a DownloadProgressViewFragment; the service reports on the local broadcast
 * "com.velbevik.dl", and once it is done the check runs again and the guide's home is opened.
 * <p>
 * Opened from a push notification ("mode" 123125 with a link, 12312435 with a message; the
 * "BRODCAST_INFO_NOTIFICATION_ID" of the notification, its text in "BRODCAST_INFO_BUNDLE_TITLE" and
 * "&lt;notification id&gt;###&lt;link&gt;" in "BRODCAST_INFO_INTENT"), it removes the notification and, once the
 * guide is open, opens the link or shows the message.
 * <p>
 * It extends AbstractMtripActivity (an AbstractMainMtripActivity) because the download progress
 * fragment and its receiver call the screen through that class.
 */
public class GuideContainerSplashScreenActivity extends AbstractMtripActivity {

    private static final int PUSH_LINK = 123125;
    private static final int PUSH_MESSAGE = 12312435;

    private SplashScreenHandler splashHandler;
    private BroadcastReceiver downloadReceiver;
    /** The guide's data was found incomplete: its database handle is opened again once installed. */
    boolean dataWasMissing;
    /** This screen started the install of the data. */
    boolean installStarted;
    boolean checking;
    private int pushMode = -1;
    private String pushTitle;
    private String pushInfo;

    @Override
    protected void checkServices(final Bundle savedInstanceState) {
        super.checkServices(savedInstanceState);
        setContentView(R.layout.guide_container_splash_screen_activity);
        splashHandler = new SplashScreenHandler(this);

        final Intent intent = getIntent();
        if (intent != null) {
            pushMode = intent.getIntExtra("mode", -1);
            pushTitle = intent.getStringExtra("BRODCAST_INFO_BUNDLE_TITLE");
            pushInfo = intent.getStringExtra("BRODCAST_INFO_INTENT");
            final int notificationId = intent.getIntExtra("BRODCAST_INFO_NOTIFICATION_ID", -1);
            if (notificationId >= 0) {
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
            }
        }

        final FragmentManager fragmentManager = getSupportFragmentManager();
        final String tag = DownloadProgressViewFragment.class.toString();
        Fragment progressFragment = fragmentManager.findFragmentByTag(tag);
        if (progressFragment == null) {
            progressFragment = new DownloadProgressViewFragment();
            fragmentManager.beginTransaction().add(R.id.dl_fragment_container, progressFragment, tag).commit();
        }

        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent broadcast) {
                switch (broadcast.getIntExtra("mode", -1)) {
                    case 125: // done or cancelled
                    case 126: // nothing to download
                    case 128: // the pictures are still downloading, the rest is there
                    case 129:
                        if (splashHandler != null) {
                            splashHandler.sendEmptyMessage(0);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (downloadReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(downloadReceiver, new IntentFilter("com.velbevik.dl"));
        }
        if (splashHandler != null) {
            splashHandler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (downloadReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(downloadReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        if (splashHandler != null) {
            splashHandler.removeCallbacksAndMessages(null);
            splashHandler = null;
        }
        downloadReceiver = null;
        super.onDestroy();
    }

    /**
     * Checks the guide's data in the background, then opens the guide, or starts the install when a part
     * the guide cannot be opened without is missing.
     */
    final void proceed() {
        if (checking) {
            return;
        }
        checking = true;
        final Context appContext = getApplicationContext();
        new AsyncTask<Void, Void, ValidationState>() {

            @Override
            protected ValidationState doInBackground(final Void... params) {
                SessionUtils.ensureSession(appContext);
                return OfflineDataManager.buildDataState(appContext, SessionUtils.getCurrentGuideKey(), SessionUtils.hasSession(appContext));
            }

            @Override
            protected void onPostExecute(final ValidationState state) {
                checking = false;
                if (isFinishing()) {
                    return;
                }
                if (state != null && !state.hasMissingParts()) {
                    openGuideScreen();
                } else {
                    dataWasMissing = true;
                    if (!installStarted) {
                        startInstall();
                    }
                }
            }
        }.execute();
    }

    final void startInstall() {
        installStarted = true;
        try {
            final Context appContext = getApplicationContext();
            SessionUtils.ensureSession(appContext);
            OfflineDataManager.startDownloadService(this, SessionUtils.getSessionKey(), SessionUtils.hasSession(appContext), SessionUtils.getDownloadMode(appContext));
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
    }

    final void openGuideScreen() {
        if (dataWasMissing) {
            // the handle kept while the data was missing points at no database: the guide opens it again
            final AttractionDao staleDao = guideDao;
            guideDao = null;
            PreferencesHelper.getInstance(getApplicationContext()).setDao(null);
            if (staleDao != null) {
                staleDao.close();
            }
        }
        ActivityNavigator.getInstance().openGuide(this);
        if (pushMode == PUSH_LINK && pushInfo != null && pushInfo.contains("###")) {
            ActivityNavigator.openExternalUrl(pushInfo.substring(pushInfo.indexOf("###") + 3), this);
        } else if (pushMode == PUSH_MESSAGE && !AppUtils.isNullOrEmpty(pushTitle)) {
            GuideUtils.showLongToast(this, pushTitle);
        }
    }

    /** The download service stopped: the data is checked again. */
    @Override
    public void onDownloadFinished() {
        if (splashHandler != null) {
            splashHandler.sendEmptyMessage(0);
        }
    }

    /** The connection was set up again after the service found none: the install starts again. */
    @Override
    public void onWirelessSettingsRequested() {
        installStarted = false;
        if (splashHandler != null) {
            splashHandler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onItemUpdate(final int key, final String content) {
        super.onItemUpdate(key, content);
        if (key == 560) {
            // the install was aborted: the guide cannot run without its data
            finish();
        }
    }

    @Override
    public final void handleBack() {
        if (installStarted) {
            ActivityNavigator.showAbortDownloadDialog(this);
        } else {
            finish();
        }
    }
}
