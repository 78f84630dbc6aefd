/*
 * Shows a weather forecast for a location passed in the fragment arguments, reusing the parent
 * weather fragment's view creation and display. fetchWeather reads the centre coordinates and
 * starts a TransportWeatherLoadTask, and the result comes back through showWeather.
 */
package com.velbevik.view.fragment;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.util.FontUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.weather.WeatherIcon;

public final class TransportWeatherFragment extends WeatherFragment {

    @Override
    protected final int getLayoutId(){
        return R.layout.weather_transport_fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view=  super.onCreateView(inflater, container,
                savedInstanceState);

        return view;
    }


    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView iconView = (TextView) view.findViewById(R.id.iconWeater);
        // The icon typeface is set before the glyph text so the glyph is drawn from the icon font.
        iconView.setTypeface(FontUtils.getIconTypeface(this.getAppContext()));
        iconView.setText(WeatherIcon.CLIMAT_ICON_SUN.glyph);
        ((TextView) view.findViewById(R.id.weatherForcastTitle))
                .setText(getString(R.string.Weather_forecast_for_STRING,
                        getArguments().getString("title_key")));

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void fetchWeather() {
        // The loading flag keeps repeated calls from starting parallel loads while one is in
        // progress.
        if(!loading) {
            loading=true;
        // Bundle.getDouble returns 0.0 for a missing key, and the pair is then checked by
        // isValidCoordinate.
        double latitude = getArguments().getDouble("center_latitude_key");
        double longitude = getArguments().getDouble("center_longitude_key");
            // Invalid coordinates still start a load, but with an empty array, so the task passes
            // a null location to the weather loader.
            if(GeoUtils.isValidCoordinate(latitude,longitude)) {
                Location location = new Location("network");
                location.setLatitude(latitude);
                location.setLongitude(longitude);

                new TransportWeatherLoadTask(this).execute(new Location[]{location});
            }
            else
                new TransportWeatherLoadTask(this).execute(new Location[0]);
        }
    }
}
