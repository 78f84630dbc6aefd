/*
 * Image callback for the airline logo that switches between the logo view and its placeholder as
 * the image state changes.
 */
package com.velbevik.view.fragment.flight;

import android.view.View;

import com.velbevik.view.component.ImageCallback;

final class AClosure5 implements ImageCallback {
  AClosure5(final AddFlightManuallyFragment aThis) {
    super();
    this.fragment = aThis;
  }

  @Override
  public boolean isPending() {
    // Always returns false, after hiding the logo and showing the placeholder.
    boolean retval = false;
    this.fragment.airlineLogoView.setVisibility(View.GONE);
    this.fragment.airlineIconPlaceholder.setVisibility(View.VISIBLE);
        return retval;
      }
  
  @Override
  public void notifyShown() {
    this.fragment.airlineLogoView.setVisibility(View.VISIBLE);
    // INVISIBLE rather than GONE keeps the placeholder's space in the layout while the logo is
    // shown.
    this.fragment.airlineIconPlaceholder.setVisibility(View.INVISIBLE);
    return;
  }

  final AddFlightManuallyFragment fragment;
}
