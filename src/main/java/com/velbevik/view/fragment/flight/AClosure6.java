/*
 * Clear action for the airline field. It empties the field and its tag, calls access$3300, and
 * reloads airlines with an empty search.
 */
package com.velbevik.view.fragment.flight;

import android.os.Bundle;
import android.view.View;

final class AClosure6 implements View.OnClickListener {
      AClosure6(AddFlightManuallyFragment owner) {
              fragment = owner;
      }
      
      @Override
      public void onClick(View view) {
        fragment.airlineView.setTag("");
        fragment.airlineView.setText("");
        AddFlightManuallyFragment.access$3300(fragment);
        Bundle bundle = new Bundle();
        // An empty string is passed instead of a null bundle, so the loader still gets arguments
        // and runs a search.
        bundle.putString("KY_TEXT", "");
        fragment.getLoaderManager().restartLoader(0, bundle, fragment);
      }
      
      final AddFlightManuallyFragment fragment;
}
