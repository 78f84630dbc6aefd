/*
 * Posted to the UI thread by the location callbacks to close the progress dialog shown for a
 * reorder, skipping the call when the owning SwitchOrderDialog is stale.
 */
package com.velbevik.view.trip;

import com.velbevik.view.fragment.BaseAlertDialogFragment;

final class HideProgressRunnable implements Runnable {

    final SwitchOrderDialog dialog;
    
    HideProgressRunnable(SwitchOrderDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public final void run() {
        if(!dialog.isStale()) {
            BaseAlertDialogFragment.dismissProgress(dialog.getActivity().getSupportFragmentManager());
        }
    }
}
