/*
 * Loads weather off the UI thread for a WeatherFragment, using the fragment's attraction DAO and
 * the current session key. The result then goes to showWeather on the UI thread, and a failure is
 * logged and yields a null result.
 */
package com.velbevik.view.fragment;

import android.location.Location;
import android.os.AsyncTask;

import com.velbevik.dao.AttractionDao;
import com.velbevik.util.AppUtils;
import com.velbevik.util.SessionUtils;

final class WeatherLoadTask extends AsyncTask {
    final WeatherFragment fragment;

    protected final Object doInBackground(Object[] params) {
        Object result = null;
        Location[] locations = (Location[]) params;
        result = loadWeather(locations);
        return result;
    }

    protected final void onPostExecute(Object result) {
        result = (WeatherResult) result;
        this.fragment.showWeather((WeatherResult) result);
    }

    WeatherLoadTask(WeatherFragment fragment) {
        this.fragment = fragment;
    }

    private WeatherResult loadWeather(Location[] locations) {
        WeatherResult weatherResult = null;
        try {

            Location location = null;
            if ((locations != null) && (locations.length > 0) && (locations[0] != null)) {
                location = locations[0];
            }
            AttractionDao dao = this.fragment.getDao();

            // ensureSession runs first so getSessionKey on the next line has a session to read.
            SessionUtils.ensureSession(this.fragment.getAppContext());
            weatherResult = WeatherFragment.loadWeather(location, dao, SessionUtils.getSessionKey(),this.fragment.getAppContext());

        } catch (Exception e) {
            // After logging, null is returned, and showWeather receives it.
            AppUtils.logException(e, false);
        }
        return weatherResult;
    }

}
