/*
 * A RecyclerView row holder with a circular download button whose look follows the item's download
 * state. bindDownload stores the item key, state and connection type, hides the button for
 * non-downloadable items, and otherwise checks two per-item preference flags and
 * DownloadManadgerCTIntentService's active download ids. It shows failure, loading, spinning,
 * stopped or percent progress from these. refresh re-runs that binding with a broadcast intent so
 * the button can follow download events. onClick uses the same stored values to offer an abort
 * dialog for a download already running, and sends all other clicks to the subclass's
 * performAction.
 */
package com.velbevik.view;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.dao.services.DownloadManadgerCTIntentService;
import com.velbevik.util.AppUtils;
import com.velbevik.view.component.waiting.CircularDownloadProgressView;

import java.util.List;

/**
 * List item with a circular download progress button.
 *
 */
abstract class DownloadViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * itemKey, downloadState and connexionType are written only by bindDownload and are read back
     * by onClick and refresh.
     */
    protected String                    itemKey;
    protected CircularDownloadProgressView progressView;
    private int                         downloadState;
    public int                          connexionType;
    final GuideVoyageActivity           activity;

    public DownloadViewHolder(GuideVoyageActivity activity, View iv) {
        super(iv);
        this.activity = activity;
        // The row layout must hold a CircularDownloadProgressView with this id, and the holder
        // listens to its clicks itself.
        this.progressView = (CircularDownloadProgressView) iv.findViewById(R.id.circularDownloadProgressview);
        this.progressView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks on any other view that uses this listener go straight to performAction.
        if (v.getId() == R.id.circularDownloadProgressview) {
            // This is the reverse of bindDownload's mayDownload test, so a hidden button behaves
            // like a plain action.
            if ((this.downloadState == 2) || AppUtils.isNullOrEmpty(this.itemKey)
                    || (this.downloadState == 4)) {
                performAction(v);
            } else {
                // The hash of the key is the id used in both preference keys and active download
                // ids, so it must match what bindDownload computes.
                final int metaId = this.itemKey.hashCode();
                // Favorite !
                if (this.activity.appSettings.getBoolPrefDefaultFalse("HAS_DEFAULT_FAVORITE_" + metaId + "-"
                        + this.connexionType) || this.activity.appSettings.getBoolPrefDefaultFalse("HAS_DEFAULT_FAVORITE_2"
                        + metaId + "-" + this.connexionType)) {
                    performAction(v);
                } else {
                    // A running download is stored under metaId + 402 + connexionType or metaId +
                    // 302 + connexionType. With metaId 1000 and connexionType 1, those are 1403
                    // and 1303.
                    final List<Integer> currentlyDownloadedOids = DownloadManadgerCTIntentService.getActiveDownloads();
                    // already handling this download
                    final boolean currentlyDownloaded = currentlyDownloadedOids.contains(metaId
                            + 2 + 400
                            + this.connexionType)
                            || currentlyDownloadedOids.contains(metaId + 2
                                    + 300 + this.connexionType);
                    // A second tap on a running download offers to abort it and does not call
                    // performAction.
                    if (currentlyDownloaded) {
                        ActivityNavigator.showAbortDownloadDialog((FragmentActivity) this.activity);
                    } else {
                        performAction(v);
                    }
                }
            }
        } else {
            performAction(v);
        }
    }

    /**
     * Control what to do when clicked.
     *
     * @param v
     */
    protected abstract void performAction(View v);

    /**
     * Binds the download state of an item and updates the progress view.
     */
    public final void bindDownload(String itemKey, int downloadState, int connexionType, Intent intent) {
        this.connexionType = connexionType;
        this.itemKey = itemKey;
        this.downloadState = downloadState;
        // State 2, state 4 or a key that AppUtils.isNullOrEmpty rejects hides the button, and
        // nothing else is checked.
        final boolean mayDownload = (downloadState != 2) && !AppUtils.isNullOrEmpty(itemKey)
                && (downloadState != 4);
        if (!mayDownload) {
            this.progressView.setVisibility(View.GONE);
        } else {
            this.progressView.setVisibility(View.VISIBLE);
            final int metaId = itemKey.hashCode();
            final boolean hasDefaultFavorite = this.activity.appSettings.getBoolPrefDefaultFalse("HAS_DEFAULT_FAVORITE_" + metaId
                    + "-" + connexionType);
            final boolean hasFailedFavorite = this.activity.appSettings.getBoolPrefDefaultFalse("HAS_DEFAULT_FAVORITE_2"
                    + metaId + "-" + connexionType);
            // The failure flag wins over the loading flag when both are set.
            if (hasFailedFavorite) {
                this.progressView.showFailure();
            } else {
                if (hasDefaultFavorite) {
                    // Loading is shown first and may be replaced below. If nothing else applies it
                    // stays, because showStopped runs only without this flag.
                    this.progressView.showLoading();
                }
                final List<Integer> currentlyDownloadedOids = DownloadManadgerCTIntentService.getActiveDownloads();
                // Same two id formulas as in onClick, so both agree on what counts as downloading.
                final boolean currentlyDownloading = currentlyDownloadedOids.contains(metaId
                        + 2 + 400
                        + connexionType)
                        || currentlyDownloadedOids.contains(metaId + 2
                                + 300 + connexionType);
                // has default picture on low connexion
                final int defaultConnectionOid = this.activity.appSettings.getIntOrZero("DISPLAY_PICTURE_ON_LOW_CONNEXION");
                // Progress events are followed only for the one item whose key hash is stored in
                // DISPLAY_PICTURE_ON_LOW_CONNEXION, and only at the connection type stored in
                // DISPLAY_PICTURE_ON_HIGH_CONNEXION.
                final boolean hasDefaultGraph = (metaId == defaultConnectionOid);
                if (hasDefaultGraph && currentlyDownloading
                        && (this.activity.appSettings.getIntOrZero("DISPLAY_PICTURE_ON_HIGH_CONNEXION") == connexionType)) {
                    try {
                        // A null intent comes from a plain bind or from refresh(null) below, so
                        // the recursion stops after one extra level.
                        if (intent == null) {
                            if (this.progressView != null) {
                                this.progressView.showStopped();
                            }
                            this.activity.guideList.postInvalidate();
                        } else {
                            // Modes 121, 125, 130 and 131 re-bind with no intent. Mode 122 only
                            // redraws the list, and mode 124 carries progress numbers.
                            switch (intent.getIntExtra("mode", -1)) {
                                case 121:
                                    this.refresh(null);
                                    break;
                                case 122:
                                    this.activity.guideList.postInvalidate();
                                    break;
                                case 124:
                                    final int[] dlInfo = intent.getIntArrayExtra("BRODCAST_INFO_INTENT");
                                    if (!this.activity.isFinishing() && (this.progressView != null) && (dlInfo != null)) {
                                        this.progressView.setVisibility(View.VISIBLE);
                                        // dlInfo[0] is the total and dlInfo[1] the amount done.
                                        // The result never drops below 1%. With {200, 50} it is 50
                                        // / 200 * 100 = 25, and with {200, 0} it is max(0, 2.0) /
                                        // 200 * 100 = 1.
                                        progressView.setProgress((int) ((Math.max(dlInfo[1],
                                                                                  Math.abs(dlInfo[0] / 100.0))
                                                / dlInfo[0]) * 100));
                                    }
                                    break;
                                case 125:
                                    this.refresh(null);
                                    break;
                                case 130:
                                    this.refresh(null);
                                    break;
                                case 131:
                                    this.refresh(null);
                                    break;
                            }
                        }
                    } catch (final Exception e) {
                        // Any error while handling the event is logged and not rethrown, so one
                        // bad broadcast can't break list binding.
                        AppUtils.logException(e, false);
                    }
                } else if (!currentlyDownloadedOids.isEmpty() && currentlyDownloading) {
                    // The id lists running downloads for other items too, so only a match on this
                    // item starts the spinner.
                    progressView.startSpinning();
                } else if (!hasDefaultFavorite) {
                    progressView.showStopped();
                }
            }
        }
    }

    public final void refresh(final Intent intent) {
        // Re-binds with the last stored values, so it must run after at least one bindDownload.
        this.bindDownload(this.itemKey, this.downloadState, this.connexionType, intent);
    }
}
