/*
 * Click action that dismisses the snackbar it was built with.
 */
package com.velbevik.view.fragment.flight;

import android.support.design.widget.Snackbar;
import android.view.View;

final class DismissSnackbarListener implements View.OnClickListener {
  DismissSnackbarListener(final AClosure2 loader, final Snackbar snackbar) {
    this.loader = loader;
    this.snackbar = snackbar;
    return;
  }
  
  @Override
  public void onClick(View view) {
    // The clicked view is ignored; only the stored snackbar is dismissed.
    this.snackbar.dismiss();
  }

  final AClosure2 loader;
  final Snackbar snackbar;
}
