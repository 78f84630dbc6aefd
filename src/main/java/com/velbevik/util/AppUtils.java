package com.velbevik.util;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.velbevik.location.LastLocationCache;
import com.velbevik.storage.StoragePaths;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Application helpers: error logging, text checks, colours and sizes, network, location, sensors and
 * storage state, files and URIs, bitmaps and small view helpers.
 */
public final class AppUtils {

    private static final String TAG = "AppUtils";

    private static final long MB = 1024L * 1024L;

    /** Walking speed used for the walking times, in metres per minute (5 km/h). */
    private static final double WALKING_METERS_PER_MINUTE = 5000.0 / 60.0;

    private AppUtils() {
    }

    // ------------------------------------------------------------------ errors (logged, never sent)

    /**
     * Logs a caught exception.
     *
     * @param report true when it deserves a crash report: logged as an error, else as a warning
     */
    public static void logException(Throwable e, boolean report) {
        logException(e, report, null);
    }

    /** Logs a caught exception with a detail (e.g. the URL being fetched). */
    public static void logException(Throwable e, boolean report, String detail) {
        String message = detail == null ? String.valueOf(e) : detail + ": " + e;
        if (report) {
            Log.e(TAG, message, e);
        } else {
            Log.w(TAG, message, e);
        }
    }

    /** Logs, at debug level, which method reached this point. */
    public static void logDebug() {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, Tracker2.caller(new Throwable()));
        }
    }

    /** Whether crash reports are wanted: only when the user switched on the verbose debug mode. */
    public static boolean shouldReportCrash(Context context) {
        return AppPreferences.isDebugVerbose(context);
    }

    // ------------------------------------------------------------------ text checks

    public static boolean isNullOrEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /** True for null, empty or white-space-only text. */
    public static boolean isBlank(CharSequence text) {
        return text == null || text.toString().trim().length() == 0;
    }

    /** True for blank text and for the "null" that JSON values give when missing. */
    public static boolean isEmptyString(String text) {
        return isBlank(text) || "null".equalsIgnoreCase(text.trim());
    }

    /** True when the text has something other than white space (and is not "null"). */
    public static boolean hasContent(String text) {
        return !isEmptyString(text);
    }

    public static boolean isValidEmail(String email) {
        return !isBlank(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /** True for a web address (http or https, or a bare host name with a path). */
    public static boolean isValidUrl(String url) {
        return !isBlank(url) && Patterns.WEB_URL.matcher(url.trim()).matches();
    }

    /** True for a link the app can open: a web address or one of its own mtrip:// links. */
    public static boolean isValidLink(String link) {
        return !isBlank(link) && (link.trim().toLowerCase(Locale.US).startsWith("mtrip://") || isValidUrl(link));
    }

    // ------------------------------------------------------------------ colours and sizes

    public static int getColor(Context context, int colorRes) {
        return context.getResources().getColor(colorRes);
    }

    public static ColorStateList getColorStateList(Context context, int colorRes) {
        return context.getResources().getColorStateList(colorRes);
    }

    /** A colour of the database ("#rrggbb", "rrggbb" or "#aarrggbb"); dark grey when missing or invalid. */
    public static int parseColor(String color) {
        if (isBlank(color)) {
            return Color.DKGRAY;
        }
        String c = color.trim();
        if (!c.startsWith("#")) {
            c = "#" + c;
        }
        try {
            return Color.parseColor(c);
        } catch (IllegalArgumentException e) {
            return Color.DKGRAY;
        }
    }

    /** The colour as "#RRGGBB", for HTML. */
    public static String toColorString(int color) {
        return String.format("#%06X", 0xFFFFFF & color);
    }

    public static int dpToPx(int dp, DisplayMetrics metrics) {
        return Math.round(dp * metrics.density);
    }

    public static int dpToPx(int dp) {
        return dpToPx(dp, Resources.getSystem().getDisplayMetrics());
    }

    /** True from hdpi (240 dpi) up. */
    public static boolean isHighDensity(Resources resources) {
        return resources.getDisplayMetrics().densityDpi >= DisplayMetrics.DENSITY_HIGH;
    }

    /** True for large and extra-large screens. */
    public static boolean isTablet(Resources resources) {
        int size = resources.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    /** Whether the animated parallax scrolling can run (it needs view properties, API 11). */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /** Number of threads for the image loader. */
    public static int getThreadCount() {
        return Math.max(2, Math.min(4, Runtime.getRuntime().availableProcessors()));
    }

    // ------------------------------------------------------------------ formatting

    /**
     * A date for display: with the given format when there is one, else with the pattern.
     *
     * @param date a {@link Date} or a time in milliseconds
     */
    public static String formatDate(String pattern, Object date, DateFormat format, Context context) {
        if (date == null) {
            return "";
        }
        DateFormat f = format != null ? format : new SimpleDateFormat(pattern, Locale.getDefault());
        return f.format(date);
    }

    /** The time formatted with the pattern in the device's locale. */
    public static String formatDate(String pattern, long millis, Context context) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /** A distance in metres for display, in the user's units ("350 m", "1.2 km", "0.3 mi"). */
    public static String formatDistance(int meters, Context context) {
        if (meters < 0) {
            return "";
        }
        return GeoUtils.formatDistance(context, meters / 1000.0, AppPreferences.usesMetricDistance(context));
    }

    /** The time it takes to walk the distance (metres) at 5 km/h, e.g. "12 min" or "1 h 05 min". */
    public static String formatWalkingTime(int meters, Context context) {
        if (meters < 0) {
            return "";
        }
        int minutes = (int) Math.max(1, Math.round(meters / WALKING_METERS_PER_MINUTE));
        return formatDuration(minutes, context);
    }

    /** A duration in minutes for display, e.g. "12 min" or "1 h 05 min". */
    public static String formatDuration(int minutes, Context context) {
        return Utils.formatDuration(context, minutes * 60000L);
    }

    // ------------------------------------------------------------------ network

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** True when a network is connected. */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** True when the connected network is Wi-Fi. */
    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** The Wi-Fi link speed, e.g. "54 Mbps" ("" without Wi-Fi). */
    public static String getWifiSpeed(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        if (info == null || info.getLinkSpeed() <= 0) {
            return "";
        }
        return info.getLinkSpeed() + " " + WifiInfo.LINK_SPEED_UNITS;
    }

    /** GET the URL and return its body as text (null when it fails). */
    public static String downloadString(String url) {
        return Utils.readStreamToString(Utils.openHttpStream(url), "UTF-8", true);
    }

    /** The User-Agent of the app's own HTTP requests. */
    public static String getUserAgent(Context context) {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        return context.getPackageName() + "/" + version + " (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    // ------------------------------------------------------------------ location and sensors

    /** True when the app may use the fine or coarse location. */
    public static boolean hasLocationPermission(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /** True when the GPS or the network location provider is switched on. */
    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return false;
        }
        try {
            return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            return false;
        }
    }

    /** True when a location can be had: a provider is on and the app may use it. */
    public static boolean isLocationAvailable(Context context) {
        return hasLocationPermission(context) && isLocationEnabled(context);
    }

    /** True when the device has the accelerometer and the magnetic sensor the compass needs. */
    public static boolean hasSensors(Context context) {
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        return sm != null && sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null
                && sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null;
    }

    public static boolean isCompassEnabled(Context context) {
        return hasSensors(context);
    }

    public static boolean hasCamera(Context context) {
        PackageManager pm = context.getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) || pm.hasSystemFeature("android.hardware.camera.any");
    }

    /** Adds the time and the last known position to the EXIF data of a picture just taken. */
    public static void writeExifData(ExifInterface exif) {
        exif.setAttribute(ExifInterface.TAG_DATETIME, new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).format(new Date()));
        Location location = LastLocationCache.getInstance().getLastLocation();
        if (location != null) {
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, toExifDegrees(location.getLatitude()));
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, location.getLatitude() >= 0 ? "N" : "S");
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, toExifDegrees(location.getLongitude()));
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, location.getLongitude() >= 0 ? "E" : "W");
        }
    }

    private static String toExifDegrees(double value) {
        double v = Math.abs(value);
        int degrees = (int) v;
        v = (v - degrees) * 60.0;
        int minutes = (int) v;
        int seconds = (int) Math.round((v - minutes) * 60.0 * 1000.0);
        return degrees + "/1," + minutes + "/1," + seconds + "/1000";
    }

    // ------------------------------------------------------------------ storage

    /** Root of the app's large files: its folder on the external storage when mounted, else the internal one. */
    public static String getStorageRoot(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File external = context.getExternalFilesDir(null);
            if (external != null) {
                external.mkdirs();
                return external.getAbsolutePath();
            }
        }
        return context.getFilesDir().getAbsolutePath();
    }

    private static long availableBytes(File dir) {
        if (dir == null || !dir.exists()) {
            return 0L;
        }
        StatFs stat = new StatFs(dir.getAbsolutePath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    /** Free bytes on the internal storage. */
    public static long getInternalFreeSpace() {
        return availableBytes(Environment.getDataDirectory());
    }

    /** Free bytes on the external storage (0 when not mounted). */
    public static long getExternalFreeSpace() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 0L;
        }
        return availableBytes(Environment.getExternalStorageDirectory());
    }

    public static long getInternalAvailableMb() {
        return getInternalFreeSpace() / MB;
    }

    public static long getExternalAvailableMb() {
        return getExternalFreeSpace() / MB;
    }

    /** Free megabytes where the guide data goes (the external storage when mounted). */
    public static long getAvailableStorage() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? getExternalAvailableMb() : getInternalAvailableMb();
    }

    /** True when more than the given megabytes are free on the internal storage. */
    public static boolean hasInternalSpace(long neededMb) {
        return getInternalAvailableMb() > neededMb;
    }

    /** True when more than the given megabytes are free on the external storage. */
    public static boolean hasExternalSpace(long neededMb) {
        return getExternalAvailableMb() > neededMb;
    }

    /**
     * @param shortfallMb the megabytes still needed minus the megabytes free on the internal storage
     * @return true when nothing is missing
     */
    public static boolean hasEnoughSpace(long shortfallMb) {
        return shortfallMb <= 0;
    }

    /**
     * @param shortfallMb the megabytes still needed minus the megabytes free on the external storage
     * @return true when nothing is missing
     */
    public static boolean hasEnoughExternalSpace(long shortfallMb) {
        return shortfallMb <= 0;
    }

    /** Size of an asset in bytes (0 when missing). */
    public static int getAssetSize(Context context, String assetPath) {
        InputStream in = null;
        try {
            in = context.getAssets().open(assetPath);
            int size = 0;
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                size += n;
            }
            return size;
        } catch (IOException e) {
            return 0;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing left to do
                }
            }
        }
    }

    /**
     * Copies the stream into the file and closes the stream.
     *
     * @return true when everything was written
     */
    public static boolean copyStream(InputStream input, String path) {
        return Utils.writeStreamToFile(input, path, true);
    }

    /** True when the pictures of the current guide are installed. */
    public static boolean canOpenPictures(Context context) {
        File dir = new File(StoragePaths.getInstance(context).getCurrentPicturesDir(context));
        String[] files = dir.list();
        return files != null && files.length > 0;
    }

    // ------------------------------------------------------------------ app and packages

    public static int getAppVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** The Android id of the device. */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** SHA-1 (hex) of the app's signing certificate, "" when unknown. */
    public static String getSignatureHash(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isAppInstalled(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** True when Google Play services are installed (the Google map needs them). */
    public static boolean isGoogleApiAvailable(Context context) {
        return isAppInstalled("com.google.android.gms", context);
    }

    /**
     * Starts the installed app.
     *
     * @param finish whether to close the current screen afterwards
     */
    public static void launchPackage(String packageName, Activity activity, boolean finish) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            openStorePage(packageName, activity);
            return;
        }
        activity.startActivity(intent);
        if (finish) {
            activity.finish();
        }
    }

    /** Opens the store page of the app (the store app, or the web page without it). */
    public static void openStorePage(String packageName, Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /** Whether the ad banners are to be shown: only when switched on in the preferences (off by default). */
    public static boolean isAdEnabled(Context context) {
        return AppPreferences.getInstance(context).getBoolPref("KY_ADS_ENABLED", false);
    }

    // ------------------------------------------------------------------ files and URIs

    /** MIME type from the file extension of the URL ("application/octet-stream" when unknown). */
    public static String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        String type = extension == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
        return type == null ? "application/octet-stream" : type;
    }

    /** The last segment of the URL's path. */
    public static String getFileName(String url) {
        if (url == null) {
            return null;
        }
        String u = url;
        int q = u.indexOf('?');
        if (q >= 0) {
            u = u.substring(0, q);
        }
        return u.substring(u.lastIndexOf('/') + 1);
    }

    /** The file path of a picture URI (a file URI or a media-store URI); null when unknown. */
    public static String getFilePathFromUri(Uri uri, Context context) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (column >= 0) {
                        return cursor.getString(column);
                    }
                }
            } catch (Exception e) {
                logException(e, false);
            } finally {
                closeCursor(cursor);
            }
            return null;
        }
        return uri.toString();
    }

    // ------------------------------------------------------------------ bitmaps

    public static Bitmap decodeResource(Resources resources, int drawableRes) {
        try {
            return BitmapFactory.decodeResource(resources, drawableRes);
        } catch (OutOfMemoryError e) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            return BitmapFactory.decodeResource(resources, drawableRes, options);
        }
    }

    /** The picture behind the URI, scaled down so that its longer side is at most 1024 pixels. */
    public static Bitmap loadBitmapFromUri(Uri uri, Context context) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, bounds);
            if (in != null) {
                in.close();
            }
            int longer = Math.max(bounds.outWidth, bounds.outHeight);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (longer / options.inSampleSize > 1024) {
                options.inSampleSize *= 2;
            }
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (in != null) {
                in.close();
            }
            return bitmap;
        } catch (IOException e) {
            logException(e, false);
            return null;
        }
    }

    // ------------------------------------------------------------------ views and windows

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** Called when an edit screen pauses: closes its soft keyboard. */
    public static void releaseResources(Activity activity) {
        hideKeyboard(activity);
    }

    /** Puts the screen (when the context is one) in full screen. */
    public static void configureWindow(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** Measures the view at its wanted size and lays it out, so that it can be drawn into a bitmap. */
    public static void measureView(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /** Sets the listener on the search bar and on each of its children. */
    public static void setSearchClickListener(ViewGroup group, View.OnClickListener listener) {
        if (group == null) {
            return;
        }
        group.setOnClickListener(listener);
        for (int i = 0; i < group.getChildCount(); i++) {
            group.getChildAt(i).setOnClickListener(listener);
        }
    }

    /** Fills the container with one link row per entry (label to URL); a click opens the URL. */
    public static void populateLinks(ViewGroup container, Map<?, ?> links, final Activity activity) {
        container.removeAllViews();
        if (links == null) {
            return;
        }
        for (Map.Entry<?, ?> entry : links.entrySet()) {
            final String label = String.valueOf(entry.getKey());
            final String url = String.valueOf(entry.getValue());
            TextView row = new TextView(activity);
            row.setText(label);
            row.setPadding(0, dpToPx(8, activity.getResources().getDisplayMetrics()), 0, dpToPx(8, activity.getResources().getDisplayMetrics()));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        logException(e, false, url);
                    }
                }
            });
            container.addView(row);
        }
    }

    // ------------------------------------------------------------------ cursors and data

    public static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /** Fills the cursor's window (in the loader's thread) and returns it. */
    public static Cursor toSafeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.getCount();
        }
        return cursor;
    }

    /** The values of the bundle as a JSON object. */
    public static JSONObject bundleToJson(Bundle bundle) {
        JSONObject json = new JSONObject();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                try {
                    json.put(key, JSONObject.wrap(bundle.get(key)));
                } catch (JSONException e) {
                    logException(e, false);
                }
            }
        }
        return json;
    }

    /** The numbers (a Double[], double[] or list of numbers) as a Double[]; null stays null. */
    public static Double[] toDoubleArray(Object values) {
        if (values == null) {
            return null;
        }
        if (values instanceof Double[]) {
            return (Double[]) values;
        }
        if (values instanceof double[]) {
            double[] d = (double[]) values;
            Double[] out = new Double[d.length];
            for (int i = 0; i < d.length; i++) {
                out[i] = d[i];
            }
            return out;
        }
        if (values instanceof List) {
            List<?> list = (List<?>) values;
            Double[] out = new Double[list.size()];
            for (int i = 0; i < out.length; i++) {
                Object o = list.get(i);
                out[i] = o instanceof Number ? ((Number) o).doubleValue() : null;
            }
            return out;
        }
        return null;
    }
}
