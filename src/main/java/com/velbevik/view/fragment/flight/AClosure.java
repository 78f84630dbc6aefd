/*
 * Clears the chosen airline whenever the airline text changes, then restarts loader 0 with the new
 * text so the fragment can reload matching airlines. The fragment itself is passed as the loader
 * callbacks.
 */
package com.velbevik.view.fragment.flight;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.depaso.euskadiguide.R;

final class AClosure implements TextWatcher {
      AClosure(AddFlightManuallyFragment owner) {
        fragment = owner;
      }
      
      @Override
      public void afterTextChanged(Editable editable) {
        Bundle bundle = new Bundle();
        // The search text goes under "KY_TEXT", the same key that AClosure4 reads back from its
        // argument bundle.
        bundle.putString("KY_TEXT", editable.toString());
        // Edited text no longer matches a chosen airline, so both stored codes are cleared. The
        // placeholder icon then replaces the logo before the submit state is checked again.
        fragment.airlineView.setTag(R.id.IATA_KEY, null);
        fragment.airlineView.setTag(R.id.ICAO_KEY, null);
        fragment.airlineIconPlaceholder.setVisibility(View.VISIBLE);
        fragment.airlineLogoView.setImageBitmap(null);
        fragment.airlineLogoView.setVisibility(View.GONE);
        fragment.updateSubmitState();
        fragment.getLoaderManager().restartLoader(0, bundle, fragment);
      }
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
    
   final AddFlightManuallyFragment fragment;
}
