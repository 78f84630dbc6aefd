/*
 * Background task that, on an AsyncTask worker thread, makes one call with true on a mapsforge
 * singleton and returns null.
 */
package com.velbevik.view.fragment;

import android.os.AsyncTask;

final class TripActivityFragmentClosure2x1 extends AsyncTask {
    final TripActivityFragmentClosure2 owner;
    TripActivityFragmentClosure2x1(TripActivityFragmentClosure2 closure) {
        super();
        this.owner = closure;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        org.mapsforge.b.a.a_2.b().a(true);
        return null;
    }
}
