/*
 * Loads weather off the UI thread for a TransportWeatherFragment and hands the result, or null, to
 * its showWeather. It passes no DAO, and its third argument comes from the fragment's "mess"
 * argument rather than from a session key.
 */
package com.velbevik.view.fragment;

import android.location.Location;
import android.os.AsyncTask;

final class TransportWeatherLoadTask extends AsyncTask {
    final TransportWeatherFragment fragment;

    protected final Object doInBackground(Object[] params) {
        WeatherResult weatherResult =null;
        Location[] locations = (Location[]) params;
        weatherResult = loadWeather(locations);

        return weatherResult;
    }


    protected final void onPostExecute(Object result) {
        WeatherResult weatherResult = (WeatherResult) result;
        this.fragment.showWeather((WeatherResult) weatherResult);
    }

    TransportWeatherLoadTask(TransportWeatherFragment fragment) {
        this.fragment = fragment;
    }

    private WeatherResult loadWeather(Location[] locations) {
        WeatherResult weatherResult = null;
        try {
            Location location = null;
            // An empty array or a null first element leaves the location null.
            if ((locations != null) && (locations.length > 0) && (locations[0] != null)) {
                location = locations[0];
            }

            // Any exception here is swallowed, so null becomes the result handed to showWeather.
            weatherResult = WeatherFragment.loadWeather(location, null, fragment.getArguments().getString("mess"),this.fragment.getAppContext());

        } catch (Exception e) {
        }
        return weatherResult;
    }

}
