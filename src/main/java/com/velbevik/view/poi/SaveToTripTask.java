/*
 * Saves a query text for the fragment's point under a type code on a background thread. It shows a
 * thank-you toast when the DAO reports success. type is a string resource id, passed on as the
 * code unless it is Others or Description.
 */
package com.velbevik.view.poi;

import android.os.AsyncTask;

import com.depaso.euskadiguide.R;
import com.velbevik.time.HtmlSource;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GuideUtils;

final class SaveToTripTask extends AsyncTask {
    final PoiDetailFragment owner;
    final String query;
    final int type;

    SaveToTripTask(PoiDetailFragment owner, String query, int type) {
        super();
        this.owner = owner;
        this.query = query;
        this.type = type;
    }

    @Override
    protected final Object doInBackground(Object ... params) {
        return addToTrip();
    }

    @Override
    protected final void onPostExecute(Object result) {
        super.onPostExecute(result);
        // result is null when saveToTrip threw, so it is checked before unboxing.
        if (result != null && !owner.isDetachedFromActivity() && ((Boolean)result).booleanValue())
            GuideUtils.showShortToast(owner.getActivity(), R.string.Thank_You);
    }
    
    private Boolean addToTrip() {
        Boolean result = null;
        try {
            // "Others" and "Description" are filed under the transport infos type
            result =  owner.getDao().saveToTrip(owner.poi.poiCode,
             query, type != R.string.Others && type != R.string.Description ? type : HtmlSource.TRANSPORT_INFOS.code);
        } catch (Exception ex) {
            // The failure is logged, result stays null, and no toast is shown.
            AppUtils.logException(ex, false);
        }
        return result;
    }
}
