/*
 * Dialog asking whether to share the current guide now. It records the display time under a
 * preference key that includes the current guide id. Cancelling resets that value to -1. The
 * custom title shows the guide's suggestion count. Choosing yes closes the dialog and, when a
 * network is available, starts the sync service with action 5 and the extras of the activity's
 * intent; without a network a short toast is shown instead. Choosing later only closes the dialog.
 */
package com.velbevik.view.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.dao.services.AutoSyncManadgerIntentService;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GuideUtils;
import com.velbevik.util.SessionUtils;

public class SharePopupDialogFragment extends BaseAlertDialogFragment {

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    final AppPreferences preferences =
        AppPreferences.getInstance(this.getActivity().getApplicationContext());
    // The session must be set up before asking for the current guide id, because that id forms
    // part of the key.
    SessionUtils.ensureSession(this.getActivity().getApplicationContext());
    preferences.setLongPref("KY_LAST_SHARE_POP_UP_DISPLAY_"
        + SessionUtils.getCurrentGuideId(), System.currentTimeMillis());
  }

  @Override
  public void onCancel(final DialogInterface dialog) {
    // Only a cancel, such as back or an outside touch, resets the stored time to -1; dismissing
    // through "Later" keeps the time written in onCreate.
    super.onCancel(dialog);
    final AppPreferences preferences =
        AppPreferences.getInstance(this.getActivity().getApplicationContext());
    SessionUtils.ensureSession(this.getActivity().getApplicationContext());
    preferences.setLongPref("KY_LAST_SHARE_POP_UP_DISPLAY_"
        + SessionUtils.getCurrentGuideId(), -1L);
  }

  @Override
  public final android.support.v7.app.AlertDialog createDialog() {
    final Activity activity = getActivity();
    final LayoutInflater inflater = activity.getLayoutInflater();
    final View view = inflater.inflate(R.layout.alert_update_mtrip_guide_activity, null);
    ((TextView) view.findViewById(R.id.itemToBeShareTV)).setText(""
        + getGuideDao().getSuggestionCount());

    final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity(),
        R.style.MtripAlertDialogStyle);
    builder.setCustomTitle(view);
    builder.setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(final DialogInterface dialog, final int which) {
        dismiss();
        if (AppUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
          final Activity actSync = getActivity();
          final Intent activityIntent = getActivity().getIntent();
          if (actSync != null) {
            try {
              final Intent serviceIntent =
                  new Intent(actSync, AutoSyncManadgerIntentService.class);
              serviceIntent.putExtra("action", 5);
              // The activity intent's extras are copied onto the service intent, so the service
              // receives the same extras the activity was started with.
              serviceIntent.putExtras(activityIntent);
              actSync.startService(serviceIntent);
            }
            catch (final Exception e) {
              // A failure to start the service is logged and not rethrown, so tapping yes never
              // crashes the screen.
              AppUtils.logException(e, false);
            }
          }
        }
        else {
          GuideUtils.showShortToast(SharePopupDialogFragment.this.getActivity(),
              R.string.No_network_is_detected);
        }
      }
    });

    builder.setNegativeButton(R.string.Later, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(final DialogInterface dialog, final int which) {
        dismiss();
      }
    });
    builder.setMessage(R.string.Would_you_like_to_share_it_now__);
    final android.support.v7.app.AlertDialog dialog = builder.create();
    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(final DialogInterface dialog1) {
        // Passes the built dialog to onDialogShown, not the listener's argument, which refers to
        // the same dialog.
        onDialogShown(dialog);
      }
    });
    return dialog;
  }

}
