/*
 * Checks on a background thread whether the fragment's point has pictures, and opens the photo
 * gallery for that point if it does. A progress indicator with id 95 is shown in onPreExecute and
 * hidden in onPostExecute, but only while the fragment is attached.
 */
package com.velbevik.view.poi;

import android.os.AsyncTask;

import com.velbevik.ActivityNavigator;
import com.velbevik.view.AbstractMtripActivity;

final class OpenPoiTask extends AsyncTask {
    final PoiDetailFragment2 owner;

    OpenPoiTask(PoiDetailFragment2 detailFragment) {
        super();
        owner = detailFragment;
    }

    @Override
    protected final Object doInBackground(Object ... params) {
        return Boolean.valueOf(isPoiSaved());
    }
    
    @Override
    protected final void onPostExecute(Object result) {
        super.onPostExecute(result);
        if (!owner.isDetachedFromActivity()) {
            // The gallery call requires the activity to be an AbstractMtripActivity.
            if (((Boolean)result).booleanValue())
                ActivityNavigator.getInstance().openPhotoGallery((AbstractMtripActivity)owner.getActivity(), 
                        owner.poi.poiId, owner.getActivity().getIntent());
            // The progress indicator is hidden whether or not the gallery opened.
            owner.hideProgress(95);
        }
        
    }
    
    private Boolean isPoiSaved() {
        Object result;
        try {
            result = Boolean.valueOf(owner.getDao().hasPictures(owner.poi.poiId));
        } catch (Exception ex) {
            // A failed query counts as no pictures, so nothing opens.
            result = Boolean.valueOf(false);
        }
        return (Boolean)result;
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        owner.showProgress(95);
    }
}
