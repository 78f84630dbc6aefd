package com.velbevik.weather;

import com.velbevik.weather.model.LocationQuery;
import com.velbevik.weather.model.WeatherQuery;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Client of the weather server: GET {@link #serverUrl}?type=current|forecast&amp;lang=&lt;language&gt; with
 * &amp;lat=&lt;latitude&gt;&amp;lon=&lt;longitude&gt; for a position, or &amp;q=&lt;name&gt; for a named place. The answer is
 * the JSON text that WeatherParser reads.
 * <p>
 * The server is set by the system property {@code velbevik.weather.url} or by setting the field; a test
 * or a run points it at a server on this machine.
 */
public final class WeatherClient {

    /** Address of the weather server. */
    public static String serverUrl = System.getProperty("velbevik.weather.url", "https://weather.velbevik.com/forecast");

    private static final int TIMEOUT_MS = 20000;

    /**
     * @return the answer of the server
     * @throws IOException when the server cannot be reached or does not answer 2xx
     */
    public static String fetch(final WeatherQuery query) throws IOException {
        final StringBuilder url = new StringBuilder(serverUrl);
        url.append(serverUrl.indexOf('?') >= 0 ? '&' : '?');
        url.append("type=").append(query.forecastType == ForecastType.FORECAST ? "forecast" : "current");
        if (query.language != null) {
            url.append("&lang=").append(URLEncoder.encode(query.language, "UTF-8"));
        }
        final LocationQuery location = query.location;
        if (location.locationType == LocationType.NAMED) {
            url.append("&q=").append(URLEncoder.encode(location.locationName != null ? location.locationName : "", "UTF-8"));
        } else {
            url.append("&lat=").append(location.getLatitude()).append("&lon=").append(location.getLongitude());
        }
        final HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            final int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new IOException("weather server answered " + status);
            }
            final InputStream in = connection.getInputStream();
            try {
                final ByteArrayOutputStream body = new ByteArrayOutputStream();
                final byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    body.write(buffer, 0, read);
                }
                return body.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
