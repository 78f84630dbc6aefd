/*
 * Saves a guide in the background while a waiting dialog is shown, then picks the next screen from
 * two flags. loadGuideFlags builds an AttractionDao for guideId and calls activity.saveGuide with
 * the mode. It returns the DAO's advertising flags only when the save succeeds; a failed save or
 * an exception yields {false, false}.
 */
package com.velbevik.view;

import android.content.Context;
import android.os.AsyncTask;

import com.velbevik.ActivityNavigator;
import com.velbevik.dao.AttractionDao;
import com.velbevik.util.AppUtils;
import com.velbevik.view.component.waiting.WaitingDialogFragment;

final class GuideVoyageActivityClosure5 extends AsyncTask<Void, Void, Boolean[]> {
    final GuideVoyageActivity activity;
    final String guideId;
    final int mode;

    GuideVoyageActivityClosure5(GuideVoyageActivity guidevoyageactivity, String s, int i) {
        super();
        activity = guidevoyageactivity;
        guideId = s;
        mode = i;
    }

    @Override
    protected final Boolean[] doInBackground(Void... voids) {
        return loadGuideFlags();
    }

    @Override
    protected final void onPostExecute(Boolean[] aboolean) {
        super.onPostExecute(aboolean);
        if(!activity.isFinishing()) {
            activity.destroyed = false;
            WaitingDialogFragment.dismissExisting(activity.getSupportFragmentManager());
            // Indexes 0 and 1 are read unguarded, so getAdvertisingFlags must return at least two
            // non-null values. Flag 0 wins over flag 1. For example, {false, false} from a failed
            // save opens the guide, and {false, true} opens the trip.
            if(aboolean[0].booleanValue()) {
                ActivityNavigator.getInstance().openAds(activity);
                return;
            }
            if(!aboolean[1].booleanValue()) {
                ActivityNavigator.getInstance().openGuide((Context) activity);
                return;
            } else {
                ActivityNavigator.getInstance().openTrip(activity, true);
                return;
            }
        }
        return;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        // destroyed is reset in onPostExecute only when the activity is not finishing. The dialog
        // is likewise dismissed only on that path.
        activity.destroyed = true;
        WaitingDialogFragment.show(activity.getSupportFragmentManager(), 95);
    }

    private Boolean[] loadGuideFlags() {
        try {
            AttractionDao attractiondao = new AttractionDao(activity.getApplicationContext(), guideId);
            if(activity.saveGuide(mode, attractiondao))
                return attractiondao.getAdvertisingFlags();
        } catch(Exception exception) {
            AppUtils.logException(exception, false);
        }
        return new Boolean[] {
            false, false
        };
    }
}
