package com.velbevik.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.Spanned;

import com.skobbler.ngx.SKCoordinate;
import com.velbevik.model.PointOfInterest2;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * General helpers: date arithmetic, text and list helpers, files and archives, HTTP streams and the
 * ciphers of the keys and server payloads.
 */
public final class Utils {

    private static final long DAY_MS = 24L * 60L * 60L * 1000L;

    /** 2001-01-01T00:00:00Z, the reference date of the timestamps the guide database and the servers use. */
    private static final long SERVER_EPOCH_MS = 978307200000L;

    private static final int HTTP_TIMEOUT_MS = 30000;

    /** Accented letters and their plain forms, for accent-blind searches in SQL. */
    private static final String ACCENTED = "áàâäãåéèêëíìîïóòôöõúùûüñçÁÀÂÄÃÅÉÈÊËÍÌÎÏÓÒÔÖÕÚÙÛÜÑÇ";
    private static final String PLAIN = "aaaaaaeeeeiiiiooooouuuuncAAAAAAEEEEIIIIOOOOOUUUUNC";

    private Utils() {
    }

    // ------------------------------------------------------------------ dates

    /** Milliseconds since 1970 as seconds since 2001-01-01 UTC, the server (Core Data) time stamps. */
    public static long toServerSeconds(long millis) {
        // Example: 978307260000 ms, one minute after the reference date, gives 60. Times before
        // 2001 give negative values.
        return (millis - SERVER_EPOCH_MS) / 1000L;
    }

    /** Midnight (local time) of the day the date falls in. */
    public static Date startOfDayOfDate(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        clearTimeFields(cal);
        return cal.getTime();
    }

    /** Midnight (local time) of the day the time falls in. */
    public static Date startOfDay(long millis) {
        return new Date(startOfDayMillis(millis));
    }

    /** Midnight (local time) of the day the time falls in, in milliseconds. */
    public static long startOfDayMillis(long millis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        clearTimeFields(cal);
        return cal.getTimeInMillis();
    }

    /** Sets the hour, minute, second and millisecond of the calendar to zero. */
    public static void clearTimeFields(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Moves a time between the device's time zone and the stored form, which keeps the local wall-clock
     * time as if it were UTC.
     *
     * @param fromStored true to turn a stored time into a local one, false to turn a local time into its stored form
     */
    public static long convertTimezone(long millis, boolean fromStored) {
        TimeZone zone = TimeZone.getDefault();
        if (fromStored) {
            // Example for a zone one hour ahead without daylight saving: local 10:00 is the
            // instant 09:00Z, stored as 10:00Z. Reading it back subtracts the offset in force an
            // hour earlier, giving 09:00Z again. Taking the offset at millis - rawOffset picks the
            // right side of a daylight-saving change.
            return millis - zone.getOffset(millis - zone.getRawOffset());
        }
        return millis + zone.getOffset(millis);
    }

    /**
     * A time stamp of the database as a date, or null when it is not set (zero or less).
     *
     * @param serverSeconds true when the value is in seconds since 2001-01-01 UTC (see {@link #toServerSeconds}),
     *                      false when it is in milliseconds since 1970
     */
    public static Date toDate(long value, boolean serverSeconds) {
        if (value <= 0) {
            return null;
        }
        // Values of 0 or less give null, so 0 cannot stand for the reference date itself.
        return new Date(serverSeconds ? value * 1000L + SERVER_EPOCH_MS : value);
    }

    /** The time, or the midnight of its day when asked. */
    public static long getTimeMillis(long millis, boolean startOfDay) {
        return startOfDay ? startOfDayMillis(millis) : millis;
    }

    /** Seconds since 1970 as milliseconds. */
    public static long toLocalMillis(long seconds) {
        return seconds * 1000L;
    }

    /** Whole seconds from the first time to the second (negative when the second is earlier). */
    public static long secondsBetween(long fromMillis, long toMillis) {
        return (toMillis - fromMillis) / 1000L;
    }

    /** Days (with their fraction) from the first time to the second. */
    public static double daysBetween(long fromMillis, long toMillis) {
        return (toMillis - fromMillis) / (double) DAY_MS;
    }

    /** Number of calendar days from the day of the first time to the day of the second (negative when earlier). */
    public static int daysBetweenSigned(long fromMillis, long toMillis) {
        Calendar from = Calendar.getInstance();
        from.setTimeInMillis(startOfDayMillis(fromMillis));
        Calendar to = Calendar.getInstance();
        to.setTimeInMillis(startOfDayMillis(toMillis));
        // count in UTC-free days: add the zone offsets so that daylight-saving days count as one
        long a = from.getTimeInMillis() + from.get(Calendar.ZONE_OFFSET) + from.get(Calendar.DST_OFFSET);
        long b = to.getTimeInMillis() + to.get(Calendar.ZONE_OFFSET) + to.get(Calendar.DST_OFFSET);
        return (int) Math.round((b - a) / (double) DAY_MS);
    }

    /** Compares the calendar days of two times: negative, zero or positive. */
    public static int compareDays(long millis1, long millis2) {
        long d1 = startOfDayMillis(millis1);
        long d2 = startOfDayMillis(millis2);
        return d1 < d2 ? -1 : (d1 == d2 ? 0 : 1);
    }

    /** A duration of days, hours and minutes, in milliseconds. */
    public static long toDurationMillis(int days, int hours, int minutes) {
        // The 24L makes the arithmetic long, so large day counts do not overflow int before the
        // last multiplication.
        return ((days * 24L + hours) * 60L + minutes) * 60000L;
    }

    /** The present moment shown as GMT wall-clock time when formatted in the device's time zone. */
    public static Date getCurrentGmtDate() {
        long now = System.currentTimeMillis();
        // Shifts the instant by the zone offset so that formatting in the device zone shows GMT
        // wall-clock time. The result is not the current instant.
        return new Date(now - TimeZone.getDefault().getOffset(now));
    }

    /** A duration as hours and minutes, e.g. "2 h 05 min" or "45 min". */
    public static String formatDuration(Context context, long millis) {
        // Example: 125 minutes gives "2 h 05 min". A negative duration gives "0 min".
        long minutes = Math.max(0L, millis / 60000L);
        long hours = minutes / 60L;
        minutes = minutes % 60L;
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%d h %02d min", hours, minutes);
        }
        return String.format(Locale.getDefault(), "%d min", minutes);
    }

    /** Short date, e.g. "12/31/2016", in the user's format. */
    public static DateFormat getDefaultDateFormat(Context context) {
        return android.text.format.DateFormat.getDateFormat(context);
    }

    public static DateFormat getDateFormat(Context context) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
    }

    /** Time of day, in the user's 12/24-hour format. */
    public static DateFormat getTimeFormat(Context context) {
        return android.text.format.DateFormat.getTimeFormat(context);
    }

    /** Day and short month, e.g. "31 Dec". */
    public static DateFormat getDayMonthFormat(Context context) {
        Locale locale = Locale.getDefault();
        return new SimpleDateFormat(android.text.format.DateFormat.getBestDateTimePattern(locale, "dMMM"), locale);
    }

    /** Week day, day, month and year, e.g. "Sat, Dec 31, 2016". */
    public static DateFormat getDayMonthFormatMedium(Context context) {
        Locale locale = Locale.getDefault();
        return new SimpleDateFormat(android.text.format.DateFormat.getBestDateTimePattern(locale, "EEEdMMMyyyy"), locale);
    }

    /** Month and year, e.g. "December 2016". */
    public static DateFormat getMonthYearFormat(Context context) {
        Locale locale = Locale.getDefault();
        return new SimpleDateFormat(android.text.format.DateFormat.getBestDateTimePattern(locale, "MMMMyyyy"), locale);
    }

    // ------------------------------------------------------------------ text

    public static String defaultIfEmpty(String value, String defaultValue) {
        return value == null || value.length() == 0 ? defaultValue : value;
    }

    public static String defaultIfNull(String value, String defaultValue) {
        return value == null ? defaultValue : value;
    }

    /** The integer the text holds, or the default. */
    public static int valueOrDefault(String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            // Integer parsing comes first. "3.7" falls back to the double parse and is truncated
            // to 3. Text that is neither number gives the default.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            try {
                return (int) Double.parseDouble(value.trim());
            } catch (NumberFormatException e2) {
                return defaultValue;
            }
        }
    }

    /** "true"/"false" (or "1"/"0", "yes"/"no") as the "1"/"0" the database keeps; any other value as it is. */
    public static String normalizeBoolean(String value) {
        if (value == null) {
            // A null value gives "", not "0". Values other than the six words are returned as
            // given, untrimmed.
            return "";
        }
        String v = value.trim().toLowerCase(Locale.US);
        if ("true".equals(v) || "1".equals(v) || "yes".equals(v)) {
            return "1";
        }
        if ("false".equals(v) || "0".equals(v) || "no".equals(v)) {
            return "0";
        }
        return value;
    }

    /** The text with its first letter in upper case. */
    public static String capitalize(String text) {
        if (text == null || text.length() == 0) {
            return text;
        }
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    /** The text without its diacritics ("é" becomes "e"). */
    public static String removeAccents(String text) {
        if (text == null) {
            return null;
        }
        String decomposed = Normalizer.normalize(text, Normalizer.Form.NFD);
        return decomposed.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    /** Search text made comparable with {@link #getSearchColumn}: lower case, without accents. */
    public static String normalizeSearchText(String text) {
        String t = removeAccents(text);
        return t == null ? null : t.toLowerCase(Locale.US);
    }

    /**
     * SQL expression of the column in lower case and without accents. Only the lower-case accented letters are
     * replaced, after lower(): SQLite's parser stack overflows when a search clause nests all 50 replace calls.
     */
    public static String getSearchColumn(String column, Context context) {
        StringBuilder open = new StringBuilder();
        StringBuilder close = new StringBuilder();
        // ACCENTED holds 50 letters, and its first 25 are the lower-case ones. Half the length
        // therefore nests 25 replace calls, enough once lower() has run. ACCENTED and PLAIN must
        // keep matching positions and that order of halves.
        for (int i = 0; i < ACCENTED.length() / 2; i++) {
            open.append("replace(");
            close.append(",'").append(ACCENTED.charAt(i)).append("','").append(PLAIN.charAt(i)).append("')");
        }
        // Example for one letter: replace(lower(col),'á','a'). The first letter of the table is
        // the innermost replace.
        return open + "lower(" + column + ")" + close;
    }

    /** The text without the separator at its end (e.g. the last comma of an id list). */
    public static String removeTrailingSeparator(String separator, String text) {
        // An empty separator is returned as is, because endsWith("") is always true and the loop
        // would never end.
        if (text == null || separator == null || separator.length() == 0) {
            return text;
        }
        String t = text;
        // Repeated separators are all removed: "1,2,," gives "1,2".
        while (t.endsWith(separator)) {
            t = t.substring(0, t.length() - separator.length());
        }
        return t;
    }

    /** The ids joined by commas, e.g. "3,5,8". */
    public static String joinWithComma(List<Integer> ids) {
        StringBuilder sb = new StringBuilder();
        if (ids != null) {
            for (Integer id : ids) {
                if (id == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(id);
            }
        }
        return sb.toString();
    }

    /** The names joined by ", ". */
    public static String join(ArrayList<String> names) {
        StringBuilder sb = new StringBuilder();
        if (names != null) {
            for (String name : names) {
                if (name == null || name.length() == 0) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(name);
            }
        }
        return sb.toString();
    }

    /** Adds the integers of a comma-separated list to the given list (created when null), and returns it. */
    public static ArrayList<Integer> parseIntList(String text, ArrayList<Integer> into) {
        ArrayList<Integer> list = into != null ? into : new ArrayList<Integer>();
        if (text != null) {
            // Empty and non-numeric parts are skipped. The numbers are appended after whatever the
            // list already holds.
            for (String part : text.split(",")) {
                String p = part.trim();
                if (p.length() == 0) {
                    continue;
                }
                try {
                    list.add(Integer.valueOf(p));
                } catch (NumberFormatException e) {
                    // not an id
                }
            }
        }
        return list;
    }

    public static int[] toIntArray(ArrayList<Integer> list) {
        int[] array = new int[list == null ? 0 : list.size()];
        for (int i = 0; i < array.length; i++) {
            Integer v = list.get(i);
            // Null entries become 0, so the array always has the list's length.
            array[i] = v == null ? 0 : v.intValue();
        }
        return array;
    }

    /** Sets every entry of the array to null, so that the strings can be collected. */
    public static void clearArray(String[] array) {
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                array[i] = null;
            }
        }
    }

    /** Adds to {@code found} each wanted column that is among the names. */
    public static void copyContained(ArrayList<String> wanted, ArrayList<String> found, String[] names) {
        if (wanted == null || found == null || names == null) {
            return;
        }
        for (String column : wanted) {
            for (String name : names) {
                if (name != null && name.equalsIgnoreCase(column)) {
                    found.add(column);
                    break;
                }
            }
        }
    }

    /** Removes from the list every POI of the other list. */
    public static void removeAll(ArrayList<PointOfInterest2> list, ArrayList<PointOfInterest2> toRemove) {
        if (list != null && toRemove != null) {
            list.removeAll(toRemove);
        }
    }

    /** The coordinates without the ones that repeat the coordinate before them. */
    public static ArrayList<SKCoordinate> removeDuplicates(List<SKCoordinate> coordinates) {
        ArrayList<SKCoordinate> result = new ArrayList<SKCoordinate>();
        SKCoordinate previous = null;
        if (coordinates != null) {
            for (SKCoordinate c : coordinates) {
                // Null coordinates are skipped and leave the previous one as it was. Only
                // consecutive repeats are dropped; a point seen again later is kept.
                if (c == null) {
                    continue;
                }
                if (previous == null || previous.getLatitude() != c.getLatitude()
                        || previous.getLongitude() != c.getLongitude()) {
                    result.add(c);
                }
                previous = c;
            }
        }
        return result;
    }

    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html == null ? "" : html);
    }

    /** The URL with its spaces encoded. */
    public static String normalizeUrl(String url) {
        return url == null ? null : url.trim().replace(" ", "%20");
    }

    /** A size in bytes for display, e.g. "12.3 MB". */
    public static String formatSize(long bytes) {
        // Example: 1536 bytes gives "1.5 KB". Every step divides by 1024.
        if (bytes < 1024L) {
            return bytes + " B";
        }
        double kb = bytes / 1024.0;
        if (kb < 1024.0) {
            return String.format(Locale.getDefault(), "%.1f KB", kb);
        }
        double mb = kb / 1024.0;
        if (mb < 1024.0) {
            return String.format(Locale.getDefault(), "%.1f MB", mb);
        }
        return String.format(Locale.getDefault(), "%.2f GB", mb / 1024.0);
    }

    /** A download speed in bytes per second for display, e.g. "350 KB/s". */
    public static String formatSpeed(int bytesPerSecond, Context context) {
        if (bytesPerSecond < 1024 * 1024) {
            // Below 1 MB/s the speed is shown in whole KB, truncated. 1500 B/s gives "1 KB/s", and
            // a negative speed gives "0 KB/s".
            return String.format(Locale.getDefault(), "%d KB/s", Math.max(0, bytesPerSecond) / 1024);
        }
        return String.format(Locale.getDefault(), "%.1f MB/s", bytesPerSecond / (1024.0 * 1024.0));
    }

    // ------------------------------------------------------------------ ids

    public static String generateId() {
        return UUID.randomUUID().toString();
    }

    /** A new local id for a journal entry. */
    public static String randomLocalId() {
        return "local_" + UUID.randomUUID().toString();
    }

    /** A new local id for a user POI. */
    public static String randomApoiId() {
        return "apoi_" + UUID.randomUUID().toString();
    }

    /** A new file name for a picture taken or imported by the user ("local_" pictures). */
    public static String randomLocalImageName() {
        // The time stamp orders the names, and the UUID prefix separates pictures made in the same
        // millisecond.
        return "local_" + System.currentTimeMillis() + "_" + UUID.randomUUID().toString().substring(0, 8);
    }

    // ------------------------------------------------------------------ files

    /** Creates the parent folders and the file when missing; returns the path. */
    public static String ensureFileExists(String path) {
        File file = new File(path);
        ensureParentDir(file);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            AppUtils.logException(e, false);
        }
        return path;
    }

    public static void ensureParentDir(File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }

    /** Deletes the file, or the folder with everything in it. */
    public static void deleteRecursive(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // listFiles() returns null for a plain file, so files are deleted directly. A folder is
        // deleted after its contents.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }

    /** Total size of the files in the folder and its sub-folders, in bytes (0 when missing). */
    public static long directorySize(File dir) {
        if (dir == null || !dir.exists()) {
            return 0L;
        }
        if (dir.isFile()) {
            return dir.length();
        }
        long size = 0L;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                size += directorySize(child);
            }
        }
        return size;
    }

    /** Renames every file of the folder (and its sub-folders) whose name contains the text, replacing it. */
    public static void replaceInFileNames(String dir, String target, String replacement) {
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return;
        }
        // Only file names are changed; folders keep their names and are searched recursively.
        // Every occurrence of the text in a name is replaced.
        for (File f : files) {
            if (f.isDirectory()) {
                replaceInFileNames(f.getAbsolutePath(), target, replacement);
            } else if (f.getName().contains(target)) {
                f.renameTo(new File(f.getParentFile(), f.getName().replace(target, replacement)));
            }
        }
    }

    public static void copyFile(File source, String destination) {
        try {
            writeStreamToFile(new FileInputStream(source), destination, true);
        } catch (IOException e) {
            AppUtils.logException(e, false);
        }
    }

    /** Writes the text (UTF-8) to the file, replacing it. */
    public static void writeTextFile(String path, String text) {
        try {
            ensureParentDir(new File(path));
            OutputStream out = new FileOutputStream(path);
            try {
                out.write((text == null ? "" : text).getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            AppUtils.logException(e, false);
        }
    }

    /**
     * Copies the stream into the file (replacing it).
     *
     * @param close whether to close the input stream afterwards
     * @return true when everything was written
     */
    public static boolean writeStreamToFile(InputStream input, String path, boolean close) {
        // A null stream (e.g. from openHttpStream after a failed request) writes nothing and gives
        // false.
        if (input == null || path == null) {
            return false;
        }
        try {
            ensureParentDir(new File(path));
            OutputStream out = new FileOutputStream(path);
            try {
                copy(input, out);
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            AppUtils.logException(e, false);
            return false;
        } finally {
            if (close) {
                closeQuietly(input);
            }
        }
    }

    /**
     * Reads the whole stream as text.
     *
     * @param close whether to close the stream afterwards
     * @return the text, or null when the stream is null or cannot be read
     */
    public static String readStreamToString(InputStream input, String charset, boolean close) {
        if (input == null) {
            return null;
        }
        try {
            byte[] bytes = readAllBytes(input);
            // Names written with underscores are accepted: "ISO_8859_1" becomes "ISO-8859-1". Null
            // means UTF-8.
            String name = charset == null ? "UTF-8" : charset.replace('_', '-');
            return new String(bytes, name);
        } catch (IOException e) {
            AppUtils.logException(e, false);
            return null;
        } finally {
            if (close) {
                closeQuietly(input);
            }
        }
    }

    public static byte[] readAllBytes(InputStream input) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(input, out);
        return out.toByteArray();
    }

    /** Saves the bitmap as a JPEG file at the path. */
    public static void saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return;
        }
        try {
            ensureParentDir(new File(path));
            OutputStream out = new FileOutputStream(path);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            AppUtils.logException(e, false);
        }
    }

    /** Opens a GET request to the URL; null when it fails or does not answer 200. */
    public static InputStream openHttpStream(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(HTTP_TIMEOUT_MS);
            connection.setReadTimeout(HTTP_TIMEOUT_MS);
            connection.setInstanceFollowRedirects(true);
            // Redirects are followed before the code is read. Any final code other than 200 closes
            // the connection and gives null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                return null;
            }
            return new BufferedInputStream(connection.getInputStream());
        } catch (Exception e) {
            AppUtils.logException(e, false);
            return null;
        }
    }

    /** Downloads the URL into the file. */
    public static void downloadFile(String url, String path) {
        InputStream in = openHttpStream(url);
        if (in != null) {
            writeStreamToFile(in, path, true);
        }
    }

    // ------------------------------------------------------------------ archives

    /**
     * Unzips the archive into the folder.
     *
     * @param deleteArchive whether to delete the archive once it is unpacked
     * @param listener told of the progress; stops the unpacking when it is no longer running
     * @return true when every entry was written
     */
    public static boolean unzipFile(String zipPath, String destDir, boolean deleteArchive, ProgressListener listener) {
        File zip = new File(zipPath);
        if (!zip.exists()) {
            return false;
        }
        // countEntries gives 0 when the archive cannot be opened as a ZipFile. The progress then
        // uses the entries done as its count.
        int total = countEntries(zip);
        boolean ok = true;
        ZipInputStream zin = null;
        try {
            File dest = new File(destDir);
            dest.mkdirs();
            // The separator is appended so that a sibling folder sharing the prefix, such as
            // "dest2" next to "dest", does not pass the check.
            String destCanonical = dest.getCanonicalPath() + File.separator;
            zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(zip)));
            ZipEntry entry;
            int done = 0;
            while ((entry = zin.getNextEntry()) != null) {
                // A stop leaves the entries written so far and keeps the archive, because ok is
                // false.
                if (listener != null && !listener.isRunning()) {
                    ok = false;
                    break;
                }
                File out = new File(dest, entry.getName());
                if (!out.getCanonicalPath().startsWith(destCanonical)) {
                    // A skipped entry does not count towards the progress.
                    continue; // an entry that would land outside the folder
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    ensureParentDir(out);
                    OutputStream os = new FileOutputStream(out);
                    try {
                        copy(zin, os);
                    } finally {
                        os.close();
                    }
                }
                done++;
                if (listener != null) {
                    // Math.max keeps the step within the count when the entry count is 0 or short.
                    listener.onProgressUpdate(done, Math.max(done, total));
                }
            }
        } catch (IOException e) {
            AppUtils.logException(e, false);
            ok = false;
        } finally {
            closeQuietly(zin);
        }
        if (ok && deleteArchive) {
            zip.delete();
        }
        return ok;
    }

    /** Unzips the archive into its own folder and deletes it. */
    public static boolean unzipInPlace(String zipPath, ProgressListener listener) {
        File zip = new File(zipPath);
        File parent = zip.getParentFile();
        return unzipFile(zipPath, parent == null ? "." : parent.getAbsolutePath(), true, listener);
    }

    /**
     * Unzips the archive into its own folder, then every archive it held, and deletes them.
     * Entries encrypted with the password are not supported: such an archive is left as it is.
     */
    public static void unzipRecursive(String zipPath, String password, ProgressListener listener) {
        File zip = new File(zipPath);
        File parent = zip.getParentFile();
        // Names present before unpacking are recorded so that only archives that came out of this
        // one are unpacked in turn. Archives already in the folder are left alone.
        List<String> existing = new ArrayList<String>();
        File[] previous = parent == null ? null : parent.listFiles();
        if (previous != null) {
            for (File f : previous) {
                existing.add(f.getName());
            }
        }
        // unzipInPlace deletes the archive only on success. On failure the archive stays and
        // nothing deeper is unpacked.
        if (parent == null || !unzipInPlace(zipPath, listener)) {
            return;
        }
        File[] files = parent.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile() && !existing.contains(f.getName())
                        && f.getName().toLowerCase(Locale.US).endsWith(".zip")) {
                    unzipRecursive(f.getAbsolutePath(), password, listener);
                }
            }
        }
    }

    /**
     * Joins the parts of a split download into one file (the parts are deleted).
     *
     * @return true when every part was copied
     */
    public static boolean mergeFiles(String[] parts, String target, ProgressListener listener) {
        if (parts == null || parts.length == 0) {
            return false;
        }
        try {
            ensureParentDir(new File(target));
            // When the first part is the target itself, it is opened for appending and not copied
            // onto itself. It is also not deleted afterwards.
            boolean firstIsTarget = parts[0].equals(target);
            OutputStream out = new FileOutputStream(target, firstIsTarget);
            try {
                for (int i = 0; i < parts.length; i++) {
                    if (listener != null && !listener.isRunning()) {
                        // A stop returns before the parts are deleted, so they can be merged
                        // again. The target then holds what was copied so far.
                        return false;
                    }
                    if (!(i == 0 && firstIsTarget)) {
                        InputStream in = new FileInputStream(parts[i]);
                        try {
                            copy(in, out);
                        } finally {
                            in.close();
                        }
                    }
                    if (listener != null) {
                        listener.onProgressUpdate(i + 1, parts.length);
                    }
                }
            } finally {
                out.close();
            }
            for (String part : parts) {
                if (!part.equals(target)) {
                    new File(part).delete();
                }
            }
            return true;
        } catch (IOException e) {
            AppUtils.logException(e, false);
            return false;
        }
    }

    private static int countEntries(File zip) {
        int count = 0;
        try {
            java.util.zip.ZipFile zf = new java.util.zip.ZipFile(zip);
            try {
                count = zf.size();
            } finally {
                zf.close();
            }
        } catch (IOException e) {
            // 0 stands for an unknown count. unzipFile copes with it.
            count = 0;
        }
        return count;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // read() returns -1 only at the end of the stream, while 0 can occur with some streams, so
        // the loop tests for -1.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }

    // ------------------------------------------------------------------ ciphers

    /**
     * Decrypts a key kept in the string resources: {@code encrypted} is Base64 DES/CBC (PKCS5 padding)
     * ciphertext, {@code key} the DES key and {@code iv} the initialisation vector (their first 8 UTF-8 bytes).
     *
     * @return the plain text (UTF-8), or null when it cannot be decrypted
     */
    public static String decryptDesCbc(String key, String encrypted, String iv) {
        try {
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // The key and the IV are cut or padded to 8 bytes, so only the first 8 bytes of a
            // longer key take part.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(fit(key, 8), "DES"), new IvParameterSpec(fit(iv, 8)));
            byte[] plain = cipher.doFinal(android.util.Base64.decode(encrypted, android.util.Base64.DEFAULT));
            return new String(plain, "UTF-8");
        } catch (Exception e) {
            AppUtils.logException(e, false);
            return null;
        }
    }

    /**
     * Decrypts a value of the guide database: Base64 DES/ECB (PKCS5 padding) ciphertext with the key.
     *
     * @return the plain text, or null when it cannot be decrypted
     */
    public static String decryptDes(String key, String encrypted) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(fit(key, 8), "DES"));
            byte[] plain = cipher.doFinal(android.util.Base64.decode(encrypted, android.util.Base64.DEFAULT));
            return new String(plain, "UTF-8");
        } catch (Exception e) {
            AppUtils.logException(e, false);
            return null;
        }
    }

    /**
     * AES/ECB (PKCS5 padding) encryption with a 128-bit key made from the key text (its SHA-256).
     *
     * @return the ciphertext, or null when it cannot be encrypted
     */
    public static byte[] encryptAes(byte[] data, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey(key), "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            AppUtils.logException(e, false);
            return null;
        }
    }

    /**
     * Decrypts Base64 text made by {@link #encryptAes} with the same key.
     *
     * @return the plain text (UTF-8), or null when it cannot be decrypted
     */
    public static String decryptAes(String key, String encrypted) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey(key), "AES"));
            byte[] plain = cipher.doFinal(android.util.Base64.decode(encrypted, android.util.Base64.DEFAULT));
            return new String(plain, "UTF-8");
        } catch (Exception e) {
            AppUtils.logException(e, false);
            return null;
        }
    }

    private static byte[] aesKey(String key) throws Exception {
        // Only the first 16 bytes of the digest are used, giving an AES-128 key. Changing the
        // digest or the length makes values encrypted earlier unreadable.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest((key == null ? "" : key).getBytes("UTF-8"));
        byte[] k = new byte[16];
        System.arraycopy(digest, 0, k, 0, 16);
        return k;
    }

    /** The first {@code size} UTF-8 bytes of the text, zero-padded. */
    private static byte[] fit(String text, int size) throws IOException {
        byte[] raw = (text == null ? "" : text).getBytes("UTF-8");
        byte[] out = new byte[size];
        // Text longer than size bytes is cut. Shorter text leaves the remaining bytes at zero.
        System.arraycopy(raw, 0, out, 0, Math.min(size, raw.length));
        return out;
    }
}
