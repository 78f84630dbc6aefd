/*
 * Clear action for the flight number. It empties the field, checks again whether the form can be
 * submitted, and then calls access$3500 on the fragment.
 */
package com.velbevik.view.fragment.flight;

import android.view.View;

final class AClosure7 implements View.OnClickListener {
      AClosure7(AddFlightManuallyFragment owner) {
        fragment = owner;
      }
      
      @Override
      public void onClick(View view) {
        fragment.flightNumberView.setText("");
        fragment.updateSubmitState();
        AddFlightManuallyFragment.access$3500(fragment);
      }
      
   final AddFlightManuallyFragment fragment;
}
