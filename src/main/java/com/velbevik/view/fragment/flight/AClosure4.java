/*
 * Cursor loader that searches airlines for the text stored under "KY_TEXT" in its argument bundle.
 * The search runs on the loader's background thread through the fragment's flight service.
 */
package com.velbevik.view.fragment.flight;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.velbevik.util.AppUtils;
import com.velbevik.view.CursorLoaderBase;

final class AClosure4 extends CursorLoaderBase {
  AClosure4(final AddFlightManuallyFragment aThis, final Context context, final Bundle bundle) {
    super(context);
    this.fragment = aThis;
    this.args = bundle;
  }

  @Override
  public Cursor loadCursor() {
    Cursor cursor;
    try {
      // A null bundle, or any exception from the service, yields a null cursor rather than an
      // error. A successful result passes through AppUtils.toSafeCursor.
      if (this.args != null)  cursor = AppUtils.toSafeCursor(this.fragment.getFlightService().searchAirlines(this.args.getString("KY_TEXT")));
      else
          cursor = null;
    } catch (Exception e) {
      AppUtils.logException(e, false);
      cursor = null;
    }
    return cursor;
  }

  @Override
  public Cursor loadInBackground() {
    // Delegates to loadCursor, so both entry points share one path.
    return loadCursor();
  }

  final Bundle args;
  final AddFlightManuallyFragment fragment;
}
