/*
 * Loads the current weather and a forecast for one location and renders them into a small panel
 * that stays hidden until there is something to show. The static loadWeather picks where to query:
 * the device position, the centre of the data's bounding box, or a named place. It reuses a JSON
 * cache file kept per data version and language while that file is fresh enough, and otherwise
 * fetches over the network and rewrites the file. fetchWeather hands the last cached device
 * location to a WeatherLoadTask, and showWeather fills the icon, temperature, title and forecast
 * rows in the stored temperature unit. onDestroy clears the view references so that a result
 * arriving later is ignored.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.dao.AttractionDao;
import com.velbevik.location.LastLocationCache;
import com.velbevik.osm.geo.GeoBounds;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.FontUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.Utils;
import com.velbevik.view.component.CheckChangeListener;
import com.velbevik.weather.ForecastType;
import com.velbevik.weather.LocationType;
import com.velbevik.weather.WeatherClient;
import com.velbevik.weather.WeatherParser;
import com.velbevik.weather.model.LocationQuery;
import com.velbevik.weather.model.WeatherEntry;
import com.velbevik.weather.model.WeatherQuery;
import com.velbevik.weather.view.SwitchTemperatureUnitButton;

import android.widget.CompoundButton;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Panel fragment whose layout comes from getLayoutId, so a subclass can supply a different layout
 * with the same view ids.
 */
public class WeatherFragment extends BaseFragment {

    private TextView tempView;
    private TextView iconView;
    private TextView titleView;
    private ViewGroup forecastContainer;
    private SwitchTemperatureUnitButton switchUnitButton;
    /** The inflated root, hidden until the weather is shown (getView() is the support library's wrapper around it). */
    private View weatherView;
    /**
     * Reset to false in showWeather's finally block on every outcome, including the early returns.
     */
    protected boolean loading = false;

    /**
     * Blocking call that may read files and do network I/O, so it should not run on the main
     * thread. Any exception is logged and turns into a null result, while an offline run with no
     * usable cache returns an empty WeatherResult whose fields are both null.
     */
    public static WeatherResult loadWeather(Location requestedLocation, AttractionDao dao, String dataVersion,Context appContext) {
        WeatherResult result = null;
        Location location = requestedLocation;
        try {
            result = new WeatherResult();
            LocationQuery locationQuery = new LocationQuery();
            locationQuery.locationType = LocationType.GPS;
            // Without a dao the requested location is used as it is, with no bounding-box check.
            if (dao != null) {
                GeoBounds bounds = dao.loadBoundingBox(true,true);
                // outside the covered area, or without a position, use the center of the area
                if ((bounds != null) && ((location == null) || (!bounds.contains(location.getLatitude(), location.getLongitude())))) {
                    org.mapsforge.a.a.a_2 point = bounds.getCenter();
                    if (point != null) {
                        location = new Location("gps");
                        location.setLatitude(point.getLatitude());
                        location.setLongitude(point.getLongitude());
                    }
                }
            }

            // The query stays GPS only for a non-null, valid location; anything else becomes a
            // NAMED query whose name is dataVersion.
            if ((location != null) && (GeoUtils.isValidLocation(location))) {
                locationQuery.setLatitude(location.getLatitude());
                locationQuery.setLongitude(location.getLongitude());
            } else {
                locationQuery.locationType=LocationType.NAMED;
                locationQuery.locationName = (dataVersion);
            }

            WeatherQuery weatherQuery = new WeatherQuery(locationQuery, ForecastType.CURRENT);
            weatherQuery.language = AppPreferences.getInstance(appContext).locale.getLanguage();

            // The language is part of the file name, so switching locale reads and writes a
            // separate cache file; every key inside the file is also suffixed with dataVersion.
            String fileName = StoragePaths.getInstance(appContext).weatherCacheFile(dataVersion+"_weather_" + weatherQuery.language);
            JSONObject cache;
            File f = new File(fileName);

            if (f.exists()) {
                try {
                    FileInputStream fis = new FileInputStream(fileName);

                    cache = new JSONObject(Utils.readStreamToString(fis,
                            "UTF-8", true));
                    // Stored in seconds since the epoch (see the put after a fetch); a missing key
                    // reads as 0 and is handled by the final else, which discards the file.
                    long last_fetch = cache.optLong("last_fetch_"+dataVersion,0);
                    if(last_fetch>0) {
                        // secondsBetween returns seconds, and dividing by 60 gives whole minutes,
                        // e.g. a fetch 2700 s ago gives 45.
                        long mdiiff = Utils.secondsBetween(Utils.toLocalMillis(last_fetch),Utils.toLocalMillis(System.currentTimeMillis()/1000))/60;

                        // Worked cases: 150 minutes is always discarded; 45 minutes is discarded
                        // only when the network is up, so offline it is still used; 20 minutes is
                        // always used, through the NAMED branch or the position check below.
                        if (mdiiff > 120) {
                            // if cache is older than 120 minutes, consider it must be removed
                            cache = new JSONObject();
                            (new File(fileName)).delete();
                        }
                        else if(mdiiff>30 && AppUtils.isNetworkAvailable(appContext)){
                            // older than 30 minutes is only dropped when it can be refreshed
                            cache = new JSONObject();
                            (new File(fileName)).delete();
                        }
                        else if (locationQuery.locationType == LocationType.NAMED) {
                            // if all cached data available is valid, return cached data faster
                            if (cache.has("current_condition_" + dataVersion)) {
                                JSONObject obj = cache.optJSONObject("current_condition_"+dataVersion);
                                result.currentCondition = WeatherParser.parseCondition(obj);
                            }
                            if (cache.has("weather_forcast_" + dataVersion)) {
                                JSONObject obj = cache.optJSONObject("weather_forcast_"+dataVersion);
                                result.forecast = WeatherParser.parseForecast(obj, ForecastType.FORECAST);
                            }
                        }
                        else{
                            // optDouble returns NaN for a missing key, so a file written without a
                            // position falls through with nothing loaded; the file is kept and
                            // later fetches are added to it.
                            double lat = cache.optDouble("USER_LOCATION_LAT_KEY_"+dataVersion);
                            double lon = cache.optDouble("USER_LOCATION_LON_KEY_"+dataVersion);
                            if (!Double.isNaN(lat) && !Double.isNaN(lon)) {

                                // With no current location the cached data is used whatever its
                                // position; with one, e.g. a cached point 25 km away, the 20000 m
                                // test discards it.
                                org.mapsforge.a.a.a_2 cachedPoint = new org.mapsforge.a.a.a_2(lat, lon);
                                // cached weather of a place more than 20 km away is dropped
                                if (location != null
                                        && GeoUtils.distanceBetween(cachedPoint, new org.mapsforge.a.a.a_2(location)) > 20000.0D) {
                                    cache = new JSONObject();
                                    (new File(fileName)).delete();
                                } else {

                                    if (cache.has("current_condition_"+dataVersion)) {
                                        JSONObject obj = cache.optJSONObject("current_condition_"+dataVersion);
                                        result.currentCondition = WeatherParser.parseCondition(obj);
                                    }

                                    if (cache.has("weather_forcast_"+dataVersion)) {
                                        JSONObject obj = cache.optJSONObject("weather_forcast_"+dataVersion);
                                        result.forecast = WeatherParser.parseForecast(obj, ForecastType.FORECAST);
                                    }
                                }
                            }
                        }

                    } else {
                        // A file with no positive last_fetch is treated as unusable and deleted.
                        cache = new JSONObject();
                        (new File(fileName)).delete();
                    }
                } catch (Exception readError) {
                    // A file that cannot be read or parsed is ignored but not deleted here; it is
                    // overwritten on the next successful fetch.
                    cache = new JSONObject();
                }
            }
            else{
                 cache = new JSONObject();
            }

            boolean hasChanged = false;
            new WeatherClient();
            // The network is used only when no cached current condition was loaded; a cache hit
            // for both parts skips all fetching.
            if ((result.currentCondition == null) && AppUtils.isNetworkAvailable(appContext)) {
                if ((location == null)
                        && (locationQuery.locationType == LocationType.GPS)) {
                    return null;
                }
                weatherQuery.forecastType = ForecastType.CURRENT;
                String s1 = WeatherClient.fetch(weatherQuery);
                JSONObject response = new JSONObject(s1);

                // The fetch time is refreshed only with the current condition, so a forecast added
                // later inherits the older timestamp and expires with it.
                cache.put("last_fetch_" + dataVersion,System.currentTimeMillis()/1000);
                cache
                        .put("current_condition_" + dataVersion, response);
                result.currentCondition = WeatherParser.parseCondition(response);
                hasChanged = true;
            }

            // The forecast is fetched only after a current condition exists, so a failed or
            // skipped current fetch also skips the forecast.
            if ((result.currentCondition != null) && (result.forecast == null) && AppUtils.isNetworkAvailable(appContext)) {
                if ((location == null)
                        && (locationQuery.locationType == LocationType.GPS)) {
                    return null;
                }
                weatherQuery.forecastType = ForecastType.FORECAST;
                String s1 = WeatherClient.fetch(weatherQuery);
                JSONObject response = new JSONObject(s1);

                cache.put("weather_forcast_"+dataVersion,
                        response);
                result.forecast = WeatherParser.parseForecast(
                        response, weatherQuery.forecastType);
                hasChanged = true;
            }
            if (hasChanged) {
                // The file is written only when a current condition is present, together with the
                // query language and, for a known location, its coordinates that the 20 km check
                // reads back.
                if (result.currentCondition != null) {


                    cache.put("LANGUAGES_KEY_"+dataVersion, weatherQuery.language);
                    if (location != null) {
                        cache.put("USER_LOCATION_LAT_KEY_"+dataVersion, location.getLatitude());
                        cache.put("USER_LOCATION_LON_KEY_"+dataVersion, location.getLongitude());
                    }


                    Utils.writeTextFile(fileName, cache.toString());
                }
            }

        } catch (Exception e){
            // The second argument to logException is false here and in showWeather.
            AppUtils.logException(e,false);
            result=null;
        }

        return result;
    }

    protected int getLayoutId(){
        return R.layout.weather_fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState) {
        // The root is inflated without attaching to the container; the fragment system attaches
        // the returned view.
        View view = inflater.inflate(getLayoutId(), container, false);
        iconView = (TextView) view.findViewById(R.id.weatherIcon);
        iconView.setTypeface(FontUtils.getIconTypeface(this.getAppContext()));

        tempView = (TextView) view.findViewById(R.id.weatherTemp);
        titleView = (TextView) view.findViewById(R.id.titleWeather);
        forecastContainer = (ViewGroup) view.findViewById(R.id.weatherForcastLL);
        switchUnitButton = (SwitchTemperatureUnitButton) view
                .findViewById(R.id.switchTemperatureUnitLL);
        switchUnitButton.setCelsiusLabel("℃");
        switchUnitButton.setFahrenheitLabel("℉");
        switchUnitButton.setVisibility(View.GONE);
        switchUnitButton
                .setOnCheckedChangeListener(new CheckChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // The new unit is persisted first so that the refetch and showWeather,
                        // which read AppPreferences.usesCelsius, render in that unit.
                        settings.setBoolPref(
                                "IS_CELSIUS_TEMPERATURE_UNIT",
                                isChecked);

                        fetchWeather();
                    }
                });
        // The whole panel starts hidden; showWeather makes it visible only when there is a
        // condition or a non-empty forecast.
        view.setVisibility(View.GONE);
        weatherView = view;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (switchUnitButton != null) {
            // The switch is set to the stored unit before the first fetch, so its state matches
            // what showWeather will render.
            switchUnitButton.setCelsius(AppPreferences
                    .usesCelsius(getAppContext()));
        }
        fetchWeather();

    }

    public void fetchWeather() {
        // Each call starts a new task, so toggling the unit while a load runs can leave two tasks
        // in flight.
        new WeatherLoadTask(this).execute(new Location[]{LastLocationCache
                .getInstance().getLastLocation()});
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // showWeather checks the switch, icon and title references for null, so clearing them here
        // makes a late result return without touching the views.
        switchUnitButton = null;
        tempView = null;
        iconView = null;
        titleView = null;
    }

    protected final void showWeather(WeatherResult weatherResult) {
        try {
            // A stopped fragment is left as it is; the finally block still resets loading.
            if (isStopped()) {
                return;
            }
            if (this.switchUnitButton == null || this.iconView == null
                    || titleView == null) {
                return;
            }
            // A null result, or one with neither a condition nor any forecast entry, hides the
            // panel instead of showing empty fields.
            if ((weatherResult == null)
                    || ((weatherResult.currentCondition == null) && (weatherResult.forecast == null || weatherResult.forecast
                    .isEmpty()))) {

                View rootView = weatherView;
                if(rootView!=null)
                rootView.setVisibility(View.GONE);
                return;
            }

            // Clearing first keeps forecast rows from piling up when the weather is shown again,
            // e.g. after a unit toggle.
            forecastContainer.removeAllViews();

            Context context = getAppContext();
            if (weatherResult.currentCondition != null) {
                iconView.setText(weatherResult.currentCondition.symbol);
                if (AppPreferences.usesCelsius(getAppContext())) {
                    tempView.setText(weatherResult.currentCondition.temperature
                            .celsiusText());
                } else {
                    tempView.setText(weatherResult.currentCondition.temperature
                            .fahrenheitText());
                }
                String description = weatherResult.currentCondition.description;

                titleView.setText(Utils.capitalize(description));
            } else {
                // Only the forecast arrived, so the current-condition fields are blanked rather
                // than left showing an older reading.
                iconView.setText("");
                tempView.setText("");
                titleView.setText("");
            }
            // The unit switch appears only once there is data that it can affect.
            switchUnitButton.setVisibility(View.VISIBLE);
            if (weatherResult.forecast != null
                    && !weatherResult.forecast.isEmpty()) {
                // A 7 dp gap converted to pixels for the current screen density, used as each
                // forecast row's margin.
                int w = AppUtils.dpToPx(7, getResources().getDisplayMetrics());
                // The pattern "E" gives the short day-of-week name in the app's chosen locale.
                SimpleDateFormat dateFormat = new SimpleDateFormat("E",
                        AppPreferences.getLocale(context));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.weight = 1.0f;
                LayoutInflater inflater = ((LayoutInflater) getActivity().getSystemService("layout_inflater"));
                int len = weatherResult.forecast.size();
                boolean usesCelsius = AppPreferences
                        .usesCelsius(getAppContext());
                WeatherEntry entry;
                Date date;
                for (int i = 0; i < len; i++) {
                    if (isStopped())
                        break;
                    entry = weatherResult.forecast.get(i);
                    View itemView = inflater.inflate(R.layout.weather_forcast_items, forecastContainer,false);
                    TextView iconTV = (TextView) itemView
                            .findViewById(R.id.weatherIconTV);

                    iconTV.setTypeface(FontUtils.getIconTypeface(context));
                    iconTV.setText(entry.symbol);
                    if (usesCelsius) {
                        ((TextView) itemView.findViewById(R.id.temperatureTV))
                                .setText(entry.highTemperature.celsiusText()
                                        + " - "
                                        + entry.lowTemperature.celsiusText());
                    } else {
                        ((TextView) itemView.findViewById(R.id.temperatureTV))
                                .setText(entry.highTemperature
                                        .fahrenheitText()
                                        + " - "
                                        + entry.lowTemperature
                                        .fahrenheitText());
                    }
                    TextView dateView = (TextView) itemView
                            .findViewById(R.id.dateTV);
                    long timestamp = entry.timestamp;
                    // A timestamp below 2 is treated as having no date, and the day label is left
                    // blank.
                    if(timestamp< 2L)
                        date = null;
                    else date = new Date(Utils.toLocalMillis(timestamp));

                    dateView.setText(date == null ? "" : dateFormat.format(date));
                    LinearLayout.LayoutParams itemParams = (LinearLayout.LayoutParams) itemView
                            .getLayoutParams();
                    // A width of -1 is MATCH_PARENT; with a weight of 1 on every row they share
                    // the container equally.
                    itemParams.width = -1;
                    itemParams.weight = 1.0f;
                    // With three rows the margins are (0,w,w,w), (w,w,w,w) and (w,w,0,w); a single
                    // row takes the first case and keeps its right margin.
                    if (i == 0) {
                        // the first item has no left margin
                        itemParams.setMargins(0, w, w, w);
                    } else if (i == len - 1) {
                        // the last item has no right margin
                        itemParams.setMargins(w, w, 0, w);
                    } else {
                        itemParams.setMargins(w, w, w, w);
                    }
                    // Rows are added in list order, so the forecast order from the parser is the
                    // order on screen.
                    forecastContainer.addView(itemView);
                }
            }
            View rootView = weatherView;
            if (rootView != null) {
                rootView.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
        finally {
            // Runs on every path through this method, including the early returns and any caught
            // exception.
            this.loading = false;
        }
    }
}
