/*
 * Runs on the UI thread after OrderTripRunnable finishes: unless the dialog is stale, it validates
 * the order, closes the progress dialog, tells the nearest ItemActionListener that the item
 * changed, and dismisses the SwitchOrderDialog.
 */
package com.velbevik.view.trip;

import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.fragment.BaseAlertDialogFragment;
import com.velbevik.view.fragment.ItemActionListener;

final class OrderDoneRunnable implements Runnable {
    final SwitchOrderDialog dialog;
    
    OrderDoneRunnable(SwitchOrderDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        if (!dialog.isStale()) {
            ((AbstractMtripActivity) dialog.getActivity()).validate("Itinerary", "Order",
                    "", true);
            BaseAlertDialogFragment.dismissProgress(dialog.getActivity().getSupportFragmentManager());

            // Notify the listener of the update
            ItemActionListener source;
            // The parent fragment is checked before the activity, so a listening parent fragment
            // wins even if the activity also listens.
            if (dialog.getParentFragment() instanceof ItemActionListener) {
                source = (ItemActionListener) dialog.getParentFragment();
            } else if (dialog.getActivity() instanceof ItemActionListener) {
                source = (ItemActionListener) dialog.getActivity();
            } else
                source = null;
            if (source != null) {
                // The id passed is the int argument that showOrderDialog stores, 1049, with no
                // data object.
                source.onItemUpdate(dialog.getArguments().getInt("facebook-session"), null);
            }

            dialog.dismiss();
        }
    }
}
