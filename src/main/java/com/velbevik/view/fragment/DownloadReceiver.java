/*
 * Reacts to local download broadcasts for DownloadProgressViewFragment, picking a case by the
 * integer mode extra. Each case either hides or updates the fragment's view, or opens dialogs
 * through ActivityNavigator and the host activity. Nothing runs once the fragment's view is
 * released, and any exception raised in a case is swallowed rather than propagated.
 */
package com.velbevik.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.util.Utils;
import com.velbevik.view.AbstractMtripActivity;

final class DownloadReceiver extends BroadcastReceiver {

    final DownloadProgressViewFragment fragment;
    
    DownloadReceiver(DownloadProgressViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            if (!fragment.isViewReleased()) {
                // A missing mode yields -1, which matches no case, and the same goes for any mode
                // not listed.
                switch (intent.getIntExtra("mode", -1)) {
                    case 125: {
                        // 8 is View.GONE and 0 is View.VISIBLE in the cases below.
                        fragment.getView().setVisibility(8);
                        break;
                    }
                    case 121: {
                        fragment.getView().setVisibility(8);
                        ActivityNavigator.dismissDialogs();
                        String title = intent.getStringExtra("BRODCAST_INFO_BUNDLE_TITLE");
                        // Uses tag 2110, the value the fragment's onItemAction and onItemUpdate
                        // react to; the message gets the file title from the broadcast.
                        ActivityNavigator.showChoiceDialogWithTag(fragment.getChildFragmentManager(),
                                fragment.getString(R.string.Contact_us),
                                fragment.getString(R.string.try_again),
                                fragment.getString(R.string.There_was_an_error_while_downloading_the__STRING__file___Please_try_again___If_it_continues_please_contact_us_at_STRING,
                                        title,
                                        "support@travelguide.example"
                               ), 2110, null);
                        break;
                    }
                    case 124: {
                        // Used as at least two ints, with data[0] acting as the total and data[1]
                        // as the amount done, plus an optional third int for speed in bytes per
                        // second.
                        int[] data = intent.getIntArrayExtra("BRODCAST_INFO_INTENT");
                        if (!fragment.isViewReleased() && data != null) {
                            fragment.getView().setVisibility(0);
                            fragment.progressView.setVisibility(0);
                            int extra1;
                            int extra = data[1];
                            double extra2 = data[0];
                            extra1  = (extra);
                            
                            // Progress is floored at one percent of data[0]: for {2000, 500},
                            // max(500, 20) is 500 and percent is 25; for {2000, 0}, max(0, 20) is
                            // 20, which gives 1.
                            double absoluteValue = (Math.max(extra1, Math.abs(extra2 / 100)));
                            int percent = (int) ((absoluteValue / data[0]) * 100);
                            fragment.progressView.setProgress(percent);
                            // When a speed value is present, the labels show the downloading text;
                            // without one, the speed text is cleared and the extracting text is
                            // shown.
                            if (data.length > 2 && fragment.speedTextView != null) {
                                int speedBytesPerSec = data[2];
                                fragment.speedTextView.setText("(" + Utils.formatSpeed(speedBytesPerSec, fragment.getAppContext()) + ")");
                                fragment.infoTextView.setText(R.string.Downloading_your_OFFLINE_travel_guide______);
                            } else {
                                fragment.speedTextView.setText("");
                                fragment.infoTextView.setText(R.string.Extracting_data);
                            }
                            break;
                        }
                        break;
                    }
                    case 122: {
                        // Hides the progress view and lets the host activity report the stop.
                        fragment.getView().setVisibility(8);
                        ((AbstractMtripActivity) fragment.getActivity()).showDownloadStopped();
                        break;
                    }
                    // Here the same extra key carries a string message, not the int array used by
                    // mode 124.
                    case 130: {
                        ((AbstractMtripActivity) fragment.getActivity()).showDownloadMessage(intent.getStringExtra("BRODCAST_INFO_INTENT"));
                        break;
                    }
                    case 131: {
                        AbstractMtripActivity nav = (AbstractMtripActivity) fragment.getActivity();

                        // The download error appears only when checkNetworkAvailable, given the
                        // connection-required message, returns true.
                        if (nav.checkNetworkAvailable(R.string.A_connection_to_the_internet_is_required_to_download_the_complimentary_data__one_time_download_)) {
                            nav.showDownloadError();
                        }
                        break;
                    }
                    case 133: {
                        ActivityNavigator.dismissDialogs();
                        // The limit message joins two strings with a newline, and the limit string
                        // id is also passed as the last argument.
                        String dialogMessage = fragment.getString(R.string.You_have_reached_the_maximum_number_of_destination_data_downloads) + 
                                    "\n" + fragment.getString(R.string.Please_contact_your_agency);
                        ActivityNavigator.showOkDialogOnManager(fragment.getActivity().getSupportFragmentManager(), fragment.getString(R.string.OK), dialogMessage, R.string.You_have_reached_the_maximum_number_of_destination_data_downloads);
                        break;
                    }
                }
            }
        } catch (final Exception e) {
            // catch ANY exceptions, bail out
        }
    }
}
