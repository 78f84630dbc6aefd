/*
 * Sends the user from a point of interest to the next screen through the shared ActivityNavigator.
 * openPoi saves the poi's coordinates in preferences before it opens the map on that poi.
 * loadPoiInBackground looks up pictures on a worker thread, then opens the gallery, the
 * change-picture screen or an unavailable notice on the main thread. handleGuideAction turns a
 * BrowserMode2 value and a poi id into the guide or browser screen to open. The class holds no
 * state, so each call stands alone.
 */
package com.velbevik.storage;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.velbevik.ActivityNavigator;
import com.velbevik.dao.AttractionDao;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.time.BrowserMode;
import com.velbevik.time.BrowserMode2;
import com.velbevik.time.MapMode;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.poi.AbstractGuideHtmlPoiActivity;

public final class PoiNavigator {

    /**
     * Opens poi on map.
     *
     * @param fragmentActivity activity
     * @param poi selected poi
     */
    public static void openPoi(final FragmentActivity fragmentActivity, final PointOfInterest2 poi, Class<? extends AbstractGuideHtmlPoiActivity> poiDetailsClass) {
        // The application context is used only for the two preference writes; the navigator call
        // below still receives the activity itself.
        Context context = fragmentActivity.getApplicationContext();

        AppPreferences.setLatitude(poi.getLatitude(), 1, context);
        AppPreferences.setLongitude(poi.getLongitude(), 1, context);

        ActivityNavigator.getInstance().openMapAtPoi(fragmentActivity, false, poi.poiId, -1, MapMode.LOCATE_POI, false,
                -1, poiDetailsClass, fragmentActivity.getIntent());
    }

    /**
     * Checks in the background whether the poi has pictures, then opens its details
     * or the pictures screen.
     */
    public static void loadPoiInBackground(final AbstractGuideHtmlPoiActivity activity, final int poiId,
                                           final int pictureId, final AttractionDao dao) {
        // onPreExecute and onPostExecute run on the main thread and doInBackground runs on a
        // worker, so the database lookup stays off the main thread while the activity shows
        // progress 95 and is later notified with 95.
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void ... params) {
                return hasPicturesSafely();
            }

            @Override
            protected void onPostExecute(Boolean hasPictures) {
                super.onPostExecute(hasPictures);
                // A finishing activity gets no navigation and no progress notification, since the
                // task can complete after the user has left the screen.
                if (!activity.isFinishing()) {
                    if (hasPictures) {
                        ActivityNavigator.getInstance().openPhotoGallery(activity, poiId, activity.getIntent());
                    } else {
                        // With no pictures, nothing opens unless the activity reports it is
                        // openable; notifyProgress below runs in either case.
                        if (activity.isOpenable()) {
                            if (AppUtils.canOpenPictures(activity.getApplicationContext())) {
                                ActivityNavigator.getInstance().openChangePoiPicture(activity, pictureId);
                            } else {
                                ActivityNavigator.getInstance().showPicturesUnavailable(activity);
                            }
                        }
                    }
                    activity.notifyProgress(95);
                }
            }

            // Any exception from the lookup becomes false, so the task does not fail on the worker
            // thread and onPostExecute treats it as a poi without pictures.
            private Boolean hasPicturesSafely() {
                try {
                    return dao.hasPictures(poiId);
                } catch (Exception e) {
                    return false;
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                activity.showProgress(95);
            }
        }.execute();
    }

    /**
     * Chooses the screen in three steps: a null mode opens the plain guide; otherwise a positive
     * poiId opens the browser list in GUIDE mode whatever the mode; otherwise the switch maps the
     * BrowserMode2 value to a GuideLauncher call. For example, mode GUIDE_BROWSER_ACCO with poiId
     * 0 calls GuideLauncher.openActivity(-1, activity, true, ACCOMODATION).
     */
    public static void handleGuideAction(AbstractMtripActivity activity, BrowserMode2 mode, AttractionDao dao, int poiId) {
        if (mode == null) {
            ActivityNavigator.getInstance().openGuide(activity);
        } else {
            if (poiId > 0) {
                ActivityNavigator.getInstance().openBrowserList(activity, true, BrowserMode.GUIDE, -1, poiId);
            } else {
                switch (mode) {
                    case GUIDE_BROWSER:
                        GuideLauncher.openActivity(-1, activity, true, BrowserMode.GUIDE);
                        break;
                    case GUIDE_BROWSER_ACCO:
                        GuideLauncher.openActivity(-1, activity, true, BrowserMode.ACCOMODATION);
                        break;
                    case GUIDE_BROWSER_ADD_TO_MY_TRIP_FROM_FAVORITE:
                        GuideLauncher.openActivity(-1, activity, true, BrowserMode.ADD_TO_MY_TRIP_FROM_FAVORITE);
                        break;
                    case GUIDE_BROWSER_ADD_TO_MY_TRIP:
                        GuideLauncher.openActivity(-1, activity, true, BrowserMode.ADD_TO_MY_TRIP);
                        break;
                    case GUIDE_BROWSER_FAVORITE:
                        GuideLauncher.showFavorites(activity);
                        break;
                    // A BrowserMode2 value not listed above falls back to the plain guide, the
                    // same as a null mode.
                    default:
                        ActivityNavigator.getInstance().openGuide(activity);
                }
            }
        }
    }
}
