/*
 * Checks the fragment's submit state again after every edit of the watched field. The
 * before-change and on-change hooks do nothing.
 */
package com.velbevik.view.fragment.flight;

import android.text.Editable;
import android.text.TextWatcher;

final class AClosure8 implements TextWatcher {
      AClosure8(AddFlightManuallyFragment parameter) {
        fragment = parameter;
      }
      
      @Override
      public void afterTextChanged(Editable editable) {
        // Runs after the edit is applied, so updateSubmitState sees the new text.
        this.fragment.updateSubmitState();
      }
      
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
      
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {}
      final AddFlightManuallyFragment fragment;

}
