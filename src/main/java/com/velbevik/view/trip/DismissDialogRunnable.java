/*
 * Dismisses the trip activity's progress dialog when run, unless the activity is finishing;
 * location callbacks post it through runOnUiThread.
 */
package com.velbevik.view.trip;

import com.velbevik.view.fragment.BaseAlertDialogFragment;

final class DismissDialogRunnable implements Runnable {
  final TripActivitySwitchActivity activity;

  DismissDialogRunnable(TripActivitySwitchActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void run() {
    if(!activity.isFinishing()) {
      BaseAlertDialogFragment.dismissProgress(activity.getSupportFragmentManager());
    }
  }
}
