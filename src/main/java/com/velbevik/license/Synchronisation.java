/*
 * Keeps a local guide database in step with an update server and sends user contributions to a
 * suggestion server. Downloads go through fetchUrl or fetchUpdatesJson. Each sends a GET carrying
 * a JSON description of the device and data state, encrypted under userKey. applyUpdates then
 * walks the returned object one named section at a time, passing each section's "removals" array
 * to a deleter and its "changes" array to a sync method. Most sync methods upsert rows by the
 * zidmtrip column and turn server ids into local keys through the store. The upload methods read
 * pending rows from the store, post them as multipart forms with a header encrypted under
 * sessionKey, and mark the rows sent once the post succeeds. Every writer shares the values buffer
 * and the running flag, and stop() clears the flag and drops the store so that loops and later
 * sections end early.
 */
package com.velbevik.license;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;

import com.depaso.euskadiguide.R;
import com.velbevik.dao.AttractionDao;
import com.velbevik.dao.ImageCache;
import com.velbevik.storage.StoragePaths;
import com.velbevik.request.HeaderParams;
import com.velbevik.request.HttpUtil;
import com.velbevik.request.MultipartParams;
import com.velbevik.model.Currency2;
import com.velbevik.model.PoiDetails;
import com.velbevik.model.SuggestedPicture;
import com.velbevik.model.PoiNote;
import com.velbevik.model.UserRating;
import com.velbevik.model.PointOfInterest;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Base64;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.GuideUtils;
import com.velbevik.util.PreferencesHelper;
import com.velbevik.util.SessionUtils;
import com.velbevik.util.Tracker2;
import com.velbevik.util.Utils;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one session. The constructor computes the request data once, and every
 * method shares the running flag and the values buffer. stop() ends the session for good, because
 * the store is assigned only by the constructor and stop() sets it to null.
 */
public final class Synchronisation
{
    /**
     * Checked between rows by the sync and removal loops and by the suggestion and picture upload
     * loops. Clearing it ends those loops after the current row, while transactions are still
     * closed in their finally blocks.
     */
    private boolean running;
    /**
     * Every database read and write goes through this object, so the constructor needs it
     * non-null. stop() sets it to null, which makes isUnavailable report true for every later
     * section. The finally blocks test it for null before ending a transaction.
     */
    private AttractionDao store;
    /**
     * Used for string resources, preferences, storage paths and image-cache lookups.
     */
    private Context context;
    /**
     * Number of timeout retries fetchUpdatesJson has already used. It is assigned only in the
     * constructor and in that method, and it is never reset.
     */
    private int retryCount;
    /**
     * Key for the request description sent with download calls (fetchUrl and fetchUpdatesJson). It
     * keeps its null default if decryption throws in the constructor.
     */
    private String userKey;
    /**
     * Key for the request description sent with every upload to the suggestion server. It is kept
     * apart from userKey so downloads and uploads are encrypted differently.
     */
    private String sessionKey;
    /**
     * Read from the store at construction. It is sent as productId|appVersion in the first header
     * of both download calls. The upload methods put the caller's string or the guide SKU in that
     * header instead.
     */
    private String productId;
    /**
     * Location name from the store, lower-cased with the default locale. It is sent as "location"
     * in every request description.
     */
    private String location;
    /**
     * App version from a string resource. It is the right-hand part of the productId|appVersion
     * header value on every request.
     */
    private String appVersion;
    /**
     * Normalized app language. It is sent in request descriptions and selects the rows read by
     * uploadPoiSuggestions.
     */
    private String language;
    /**
     * Device identifier. It goes into every request description, into the rating and review
     * identifiers and into the iphone_poi_id part of picture uploads.
     */
    private String udid;

    /**
     * Text built once from OS and build properties and sent as device_type. Because it is built at
     * construction, it does not change during a session.
     */
    private String deviceType;
    /**
     * Fixed at 4 by the constructor. The request description also sends schema_version 4.
     */
    private final int schemaVersion;

    /** Address of the update server (no trailing slash); a test or a run points it at a server on this machine. */
    public static String updateServerUrl = System.getProperty("velbevik.update.url", "https://update.velbevik.com");

    /** Address of the suggestion server (no trailing slash) that takes the uploads; set like {@link #updateServerUrl}. */
    public static String suggestServerUrl = System.getProperty("velbevik.suggest.url", "https://suggest.velbevik.com");

    /**
     * Scratch row buffer shared by every writer in this class. Each writer clears it before
     * filling a row, and several also clear it in finally. A method must therefore never rely on
     * columns left behind by another method or an earlier row.
     */
    final ContentValues values;
    
    /**
     * Captures everything the requests need before any call runs: decrypted keys, app version,
     * device description, device id, product id, location and language. The store is dereferenced
     * here, so a null store throws at construction.
     */
    public Synchronisation(final Context context, final AttractionDao store)
    {
        this.values = new ContentValues();
        this.schemaVersion = 4;
        this.running = true;
        this.retryCount = 0;
        this.context = context;
        this.store = store;
        this.running = true;
        // A failed key decryption is logged and not rethrown. The object is still built, and
        // whichever key was not yet assigned keeps its null default.
        try
        {
            // Each key comes from three string resources combined by Utils.decryptDesCbc. The
            // resources are used as they stand and are not read anywhere else in this class.
            this.userKey = Utils.decryptDesCbc(this.context.getString(R.string.uek_sk), this.context.getString(R.string.uek_em), this.context.getString(R.string.uek_ss));
            this.sessionKey = Utils.decryptDesCbc(this.context.getString(R.string.sek_sk), this.context.getString(R.string.sek_em), this.context.getString(R.string.sek_ss));
        }
        catch (Throwable e)
        {
            AppUtils.logException(e, false);
        }
        
        this.appVersion = context.getString(R.string.andVersion);
        // Pieces are appended in a fixed order, so the result has the form " OS Version:
        // <os>(<incremental>) OS API Level: <sdk> Device: <device> Model (and Product): <model>
        // (<product>)".
        String s = " OS Version: " + System.getProperty("os.version") + "(" + Build.VERSION.INCREMENTAL + ")";
        s = String.valueOf(s) + " OS API Level: " + Build.VERSION.SDK_INT;
        s = String.valueOf(s) + " Device: " + Build.DEVICE;
        this.deviceType = String.valueOf(s) + " Model (and Product): " + Build.MODEL + " (" + Build.PRODUCT + ")";
        // Read once. The same value appears in every request description for the life of the
        // instance.
        this.udid = AppUtils.getDeviceId(context);
        this.productId = this.store.getProductId();
        // getLocationName(true) is lower-cased with the device's default locale before being
        // stored.
        this.location = this.store.getLocationName(true).toLowerCase(Locale.getDefault());
        // The raw language code from the app locale is replaced by its normalizeLanguage form on
        // the next step. That form is what the requests and the suggestion cursor use.
        this.language = AppPreferences.getLocale(context).getLanguage();
        this.language = AppPreferences.normalizeLanguage(this.language);
    }
    
    // Percent-encodes every byte outside printable ASCII as well as the URL-unsafe characters.
    public static String encodeUrl(String result) {
        // An exception leaves result as it was when the exception was raised, so the input comes
        // back unchanged. getBytes("UTF-8") cannot fail for lack of the charset, because every
        // Java runtime supports UTF-8.
        try {
            new Tracker2();
            // Null or empty input yields an empty string, so callers never receive null.
            if (AppUtils.isNullOrEmpty(result)) {
                result = "";
            } else {
                // Works on UTF-8 bytes, so one non-ASCII character becomes several escapes. For
                // example "é" is the two bytes C3 A9 and becomes "%C3%A9".
                final byte[] bytes = result.getBytes("UTF-8");
                final StringBuilder builder = new StringBuilder(bytes.length);
                for (int i = 0; i < bytes.length; ++i) {
                    // Java bytes are signed, so values 128 to 255 arrive as -128 to -1. Adding 256
                    // maps them back; byte -61 becomes 195, which is hex C3.
                    int n = bytes[i];
                    if (n < 0) {
                        n += 256;
                    }
                    // Escapes control codes and space (0 to 32), DEL and above (127 to 255), and
                    // the characters " % < > [ \ ] ^ ` { | }. Anything else is copied: "a b%"
                    // becomes "a%20b%25", while & = ? / # and + pass through unchanged.
                    if ((n <= 32 || n >= 127 || n == 34 || n == 37 || n == 60 || n == 62 || n == 32 || n == 91 || n == 92 || n == 93 || n == 94 || n == 96 || n == 123 || n == 124 || n == 125)) {
                        // %02X always writes two upper-case hex digits, so byte 10 becomes %0A and
                        // byte 255 becomes %FF.
                        builder.append(String.format("%%%02X", n));
                    } else {
                        // Only bytes 33 to 126 outside the escape set reach this branch, so the
                        // cast to char gives the same ASCII character.
                        builder.append((char)n);
                    }
                }
                result = builder.toString();
            }
        }
        catch (Exception ex) {
        }
        return result;
    }
    
    /**
     * Refreshes currency rates from the update server at most once per day step. It returns true
     * without a request when not due and true after a fetch, even one with an empty or missing
     * body. It returns false only when parsing or a database write throws.
     */
    public final boolean updateCurrencies()
    {
        boolean result=false;
        // The stored time is in seconds. The fallback chain is timestampVersionCurrency, then
        // TIME_STAMP, then the store's day start divided by 1000. Multiplying by 1000 puts it on
        // the currentTimeMillis scale, so 1700000000 seconds becomes 1700000000000 milliseconds.
        long lastUpdateMillis = AppPreferences.getInstance(this.context).getLongPref("timestampVersionCurrency", AppPreferences.getInstance(this.context).getLongPref("TIME_STAMP", this.store.getDayStartMillis() / 1000L)) * 1000L;
        // The difference is signed, so a stored time in the future gives a negative value and
        // counts as up to date along with zero.
        double d = Utils.daysBetweenSigned(lastUpdateMillis, System.currentTimeMillis());
        if (d <= 0) {
          result=true;
        }
        else
        {        
        try
        {
            // fetchUrl returns null for any non-200 status or failure. That skips the parse but
            // still ends with result true.
            String result2 = this.fetchUrl(updateServerUrl + "/updates/currency.json");
            if (result2 != null && result2.length() > 0)
            {

                // The body is an array of [name, rate] pairs. Element 0 is matched against zname
                // with LIKE, so one pair updates every row whose name matches that pattern.
                final JSONArray jsonArray = new JSONArray(result2);
                for (int i = 0; i < jsonArray.length() && this.running; ++i)
                {
                    final JSONArray jsonArray2 = jsonArray.getJSONArray(i);
                    final String string = jsonArray2.getString(0);
                    if (string != null)
                    {
                        // The shared buffer may still hold columns from another method. Clearing
                        // it keeps each update to the zrate column alone.
                        this.values.clear();
                        this.values.put("zrate", jsonArray2.getString(1));
                        this.store.update("zcurrency", "zname like ?", this.values, new String[] { string });
                    }
                }
                // Written only inside the non-empty branch. An empty or failed download leaves the
                // old time, so the next call tries again.
                AppPreferences.getInstance(this.context).setLongPref("timestampVersionCurrency", System.currentTimeMillis() / 1000L);
                // the currencies kept in memory have the old rates
                PreferencesHelper.getInstance(this.context).setCurrency((Currency2) null);
                PreferencesHelper.getInstance(this.context).setGuideCurrency((Currency2) null);
              }
            // Also reached when the body is null or empty, so "nothing downloaded" reports success
            // like a completed update.
            result=true;
            }

        catch (Throwable e)
        {
            AppUtils.logException(e, false);
            result= false;
         }
        }
            return result;
    }

    /**
     * Performs an authenticated GET and returns the body only for HTTP 200. Any other status, a
     * timeout after 30 seconds, or any exception gives null. Callers treat null as "nothing to
     * apply".
     */
    private String fetchUrl(String url)
    {
        String body = null;
        try
        {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // The request description is encrypted under userKey and sent Base64-encoded in the
            // second header. productId|appVersion goes in the first header. If userKey is null,
            // whatever the encryption call does is caught below and the method returns null.
            byte[] encrypted = Utils.encryptAes(this.buildRequestBody().getBytes("UTF-8"), this.userKey);
            connection.addRequestProperty("X-mTrip-Prod", this.productId + "|" + this.appVersion);
            connection.addRequestProperty("X-mTrip-Dict", Base64.encode(encrypted));
            // The connect and read limits are set separately. A slow server can take about 30
            // seconds to connect plus 30 seconds between reads before the catch returns null.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("GET");
            connection.connect();
            switch (connection.getResponseCode())
            {
                case 200:
                    // ISO_8859_1 maps each byte to exactly one char. The text keeps the response
                    // bytes one to one, and the JSON parsers read it from there.
                    body = Utils.readStreamToString(connection.getInputStream(), "ISO_8859_1", false);
                    break;
                default:
                    body = null;
                    break;
            }
        }
        catch (Exception e)
        {
        }
        return body;
    }
    
    /**
     * Builds the JSON description sent, encrypted, with every request: schema_version,
     * data_timestamp (the store's day start in seconds), device_type, language, udid and location.
     * It is built afresh per request, so data_timestamp reflects the store at the moment of the
     * call.
     */
    private String buildRequestBody() {
        final JSONObject jsonObject = new JSONObject();
        // The keys are constants and the values are strings or a long, so put does not throw for
        // these keys. An exception would leave a partial object, which is still returned.
        try {
            jsonObject.put("schema_version", 4);
            jsonObject.put("data_timestamp", this.store.getDayStartMillis() / 1000L);
            jsonObject.put("device_type", this.deviceType);
            jsonObject.put("language", this.language);
            jsonObject.put("udid", this.udid);
            jsonObject.put("location", this.location);
        }
        catch (JSONException ex) {}
        return jsonObject.toString();
    }
    
    /**
     * Copies popularity ranks onto attractions from the server list, at most once per day step
     * reported by Utils.daysBetween. All updates run in one store transaction. It returns true
     * when not due or when the download ends without error, including an empty body, and false if
     * parsing or an update throws.
     */
    public final boolean updatePopularity()
    {
        new Tracker2();
        // Uses the same seconds-based fallback chain as the currency refresh, under its own
        // preference key. The result is multiplied by 1000 to compare with currentTimeMillis.
        final long n = AppPreferences.getInstance(this.context).getLongPref("TIME_STAMP_VERSION_POPULARITY", AppPreferences.getInstance(this.context).getLongPref("TIME_STAMP", this.store.getDayStartMillis() / 1000L)) * 1000L;
        final double n2 = Utils.daysBetween(n, System.currentTimeMillis());
        // Returning here, before beginTransaction3, means no transaction is opened when nothing is
        // due.
        if (n2 <= 0.0)
        {
            return true;
        }
        try
        {
            // the finally below closes the transaction, also when there is nothing to apply
            this.store.beginTransaction3();
            // A null or empty body skips the loop but still counts as success, and the finally
            // still ends the transaction.
            final String result2 = this.fetchUrl(updateServerUrl + "/updates/popularity.json");
			if (result2 != null && result2.length() > 0)
			{

			    // Each element is an array of [server id, rank]. A non-array element throws from
			    // getJSONArray and aborts the whole list with false.
			    final JSONArray jsonArray = new JSONArray(result2);
			    new StringBuilder(" executing ").append(jsonArray.length());
			    for (int i = 0; i < jsonArray.length() && this.running; ++i)
			    {
			        final JSONArray jsonArray2 = jsonArray.getJSONArray(i);
			        this.values.clear();
			        // A missing or non-numeric rank becomes -1 through Utils.valueOrDefault. That
			        // is the same rank syncPois gives an attraction it inserts.
			        this.values.put("zpopularityrank", Utils.valueOrDefault(jsonArray2.getString(1), -1));
			        // The id is read as an int and turned back into text for the bound argument. A
			        // non-numeric id throws and ends the loop.
			        this.store.update("zattraction", "zidmtrip=?", this.values, new String[]
			        {
			            new StringBuilder().append(jsonArray2.getInt(0)).toString()
			        });
			    }
			    // Only a non-empty download records the time. After a failed or empty fetch, the
			    // next call tries again.
			    AppPreferences.getInstance(this.context).setLongPref("TIME_STAMP_VERSION_POPULARITY", System.currentTimeMillis() / 1000L);
			}
        }

        catch (Throwable e)
        {
            AppUtils.logException(e, false);
            return false;
        } 
        finally
            {
                // Runs on every exit after beginTransaction3, including the return false in the
                // catch. It is skipped only when stop() has already cleared the store.
                if (this.store != null)
                {
                    this.store.endTransaction3();
                    this.store.setTransactionSuccessful();
                }
             }
        
        return true;
    }

    /**
     * Handles Poi removals by marking attractions inactive (ZISACTIVE 0) in id batches instead of
     * deleting them. It then keeps visit data in step: orphan visits are deleted when a changed
     * batch contains the current day's attraction, and all visits are renumbered once at the end
     * if any changed batch had visits. Errors are logged and not rethrown.
     */
    private void deactivateAttractions(JSONArray jsonArray)
    {
        if (jsonArray != null)
        {
            // Set once before the loop. Every batch update reuses this single ZISACTIVE=0 column,
            // so nothing inside the loop may touch the buffer.
            values.clear();
            values.put("ZISACTIVE", "0");
            try
            {
                // Read once, before any attraction is deactivated, so every batch is compared with
                // the same id.
                int currentDayAttractionId = store.getCurrentDayAttractionId();
                String ids = new String();
                int length = jsonArray.length();
                boolean needsRenumbering = false;
                for (int i = 0; i < length; i++)
                {
                    if (!running)
                    {
                        break;
                    }
                    // Ids are added as text to an IN list, each followed by a comma. The trailing
                    // comma is cut off with substring before the list is used.
                    ids += jsonArray.get(i) + ",";
                    // Flushes at i = 300, 600, and so on, and at the last element. With 650 ids
                    // the batches hold 301, 300 and 49 ids. A stop mid-batch leaves the ids
                    // gathered so far unflushed.
                    if ((i > 0 && i % 300 == 0) || i == length - 1)
                    {
                        int updated = store.update("zattraction", "zidmtrip IN (" + ids.substring(0, ids.length() - 1) + ")", values);
                        // The visit checks run only when the batch actually changed rows. Ids
                        // unknown locally cost no extra queries.
                        if (updated > 0)
                        {
                            // Tests whether the current day's attraction id appears in the batch
                            // text. If so, its visits are cleaned up through deleteOrphanVisits.
                            if (ids.contains(String.valueOf(currentDayAttractionId)))
                            {
                                store.deleteOrphanVisits();
                            }
                            // Once the flag is set, later batches skip the visit query entirely.
                            if (!needsRenumbering && store.hasVisitsForAttractions(ids.substring(0, ids.length() - 1)))
                            {
                                needsRenumbering = true;
                            }
                        }
                        // Reset so the next batch starts an empty list.
                        ids = "";
                    }
                }
                if (needsRenumbering)
                {
                    // Renumbering runs once after all batches rather than per batch, however many
                    // batches had visits.
                    store.renumberAllVisits();
                }
            }
            catch (Throwable e)
            {
                AppUtils.logException(e, false);
                AppUtils.logException(e, false);
            }
        }
    }

    /**
     * Handles Graphic removals. For each id it deletes the cached image file under the current
     * locale's graphics directory and then the table row with that zidmtrip. A failure on one id,
     * such as a non-numeric id, a missing name or a database error, is swallowed and the loop
     * moves on to the next id.
     */
    private void deleteRemovedFiles(JSONArray jsonArray, String stubTable)
    {
        if (jsonArray != null)
        {
            for (int i = 0; i < jsonArray.length(); i++)
            {
                if (!running)
                {
                    break;
                }
                try
                {
                    int mtripId = jsonArray.getInt(i);
                    // The stored name goes through GuideUtils.stripImageExtensions before joining
                    // the directory. That is the same path syncGraphics deletes when a graphic
                    // changes.
                    String imageFileName = store.getImageFileName(mtripId);
                    File imageFile = new File(StoragePaths.getInstance(context).getCurrentLocaleGraphicsDir(context) + "/" + GuideUtils.stripImageExtensions(imageFileName));
                    // The result of delete is ignored. The row is removed even when no file was
                    // cached.
                    imageFile.delete();
                    // mtripId comes from getInt, so the clause is built from a plain number.
                    store.deleteRecords(stubTable, "zidmtrip=" + mtripId);
                }
                catch (Throwable e)
                {
                }
            }
        }
    }

    /**
     * Handles Picture removals. For each id it looks up the picture file name, deletes its
     * thumbnails through ImageCache and then removes the row. Ids with no file name keep their
     * row. Per-id errors are swallowed.
     */
    private void deleteCachedImages(JSONArray jsonArray, String stubTable)
    {
        if (jsonArray != null)
        {
            for (int i = 0; i < jsonArray.length(); i++)
            {
                if (!running)
                {
                    break;
                }
                try
                {
                    int mtripId = jsonArray.getInt(i);
                    String imageFileName = store.getPictureFileName(mtripId);
                    if (imageFileName != null)
                    {
                        ImageCache.deleteThumbnails(imageFileName, store.context);
                        store.deleteRecords(stubTable, "zidmtrip=" + mtripId);
                    }
                }
                catch (Throwable e)
                {
                }
            }
        }
    }

    /**
     * Upserts sort-key assignments for guides and subjects. A row is written only when sort_key_id
     * resolves to a local ZSORTKEY key, and the model column is filled only when the guide or
     * subject resolves. When a row is the default, all rows of that guide or subject are cleared
     * first so exactly one default remains.
     */
    private boolean syncSortKeyModels(JSONArray jsonArray, String targetTable)
    {
        boolean result = false;
        // A table whose schema text cannot be read counts as absent: the method returns false and
        // writes nothing. The same guard opens most sync methods below.
        if (jsonArray != null && store.getTableSql(targetTable) != null)
        {
            try
            {
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    if (!running)
                    {
                        break;
                    }
                    // optJSONObject returns null for entries that are not objects, and those are
                    // skipped without failing the batch.
                    JSONObject row = jsonArray.optJSONObject(i);
                    if (row != null)
                    {
                        values.clear();
                        // getPrimaryKey turns a server id into the local key. Zero or a negative
                        // value means no local row exists, and the whole change is then skipped.
                        int sortKeyPk = store.getPrimaryKey(row.optInt("sort_key_id"), "ZSORTKEY");
                        if (sortKeyPk > 0)
                        {
                            int recordMtripId = row.optInt("id");
                            // optBoolean yields false for a missing or non-boolean field, so an
                            // absent default_sort_key counts as not default.
                            int defaultFlag = row.optBoolean("default_sort_key") ? 1 : 0;
                            values.put("ZDEFAULTKEY", defaultFlag);
                            values.put("ZASCEND", row.optBoolean("ascend") ? 1 : 0);
                            values.put("ZSORTKEY", sortKeyPk);
                            values.put("zidmtrip", recordMtripId);
                            String modelType = row.optString("model_type");
                            int modelId = row.optInt("model_id");
                            // The model type is compared ignoring case. Any type other than Guide
                            // or Subject stores the row with no model column.
                            if ("Guide".equalsIgnoreCase(modelType))
                            {
                                int guidePk = store.getPrimaryKey(modelId, "ZGUIDE");
                                if (guidePk > 0)
                                {
                                    values.put("ZGUIDE", guidePk);
                                }
                            }
                            else if ("Subject".equalsIgnoreCase(row.optString("model_type")))
                            {
                                int subjectPk = store.getPrimaryKey(modelId, "ZSUBJECT");
                                if (subjectPk > 0)
                                {
                                    values.put("ZSUBJECT", subjectPk);
                                }
                            }
                            // Upsert: update by zidmtrip first, and insert the same values only
                            // when no row matched.
                            int updated = store.update(targetTable, "zidmtrip=?", values, new String[] { String.valueOf(recordMtripId) });
                            if (updated == 0)
                            {
                                store.insert(targetTable, values);
                            }
                            if (defaultFlag == 1)
                            {
                                // Cleared so the two follow-up updates change only ZDEFAULTKEY and
                                // leave the row just written alone.
                                values.clear();
                                if ("Guide".equalsIgnoreCase(modelType) && modelId > 0)
                                {
                                    int guidePk = store.getPrimaryKey(modelId, "ZGUIDE");
                                    values.put("ZDEFAULTKEY", "0");
                                    // Clears the flag on every row of this guide, including the
                                    // one just written; the next update sets it back on this
                                    // record. For example, with guide 5 holding rows 11 (default)
                                    // and 12 and row 12 now the default, both become 0 and then 12
                                    // becomes 1.
                                    store.update(targetTable, "zguide=" + guidePk, values);
                                    values.put("ZDEFAULTKEY", "1");
                                    store.update(targetTable, "zidmtrip=" + recordMtripId + " and zguide=" + guidePk, values);
                                }
                                else if ("Subject".equalsIgnoreCase(modelType) && modelId > 0)
                                {
                                    int subjectPk = store.getPrimaryKey(modelId, "ZSUBJECT");
                                    values.put("ZDEFAULTKEY", "0");
                                    // Same two-step reset as for guides, keyed by the local
                                    // subject key.
                                    store.update(targetTable, "ZSUBJECT=" + subjectPk, values);
                                    values.put("ZDEFAULTKEY", "1");
                                    store.update(targetTable, "zidmtrip=" + recordMtripId + " and ZSUBJECT=" + subjectPk, values);
                                }
                            }
                        }
                    }
                }
                // Also reached after a stop part-way, so true means "no exception", not "every row
                // applied".
                result = true;
            }
            catch (Throwable e)
            {
                AppUtils.logException(e, false);
            }
        }
        return result;
    }

    /**
     * Upserts sort keys by server id. Rows whose SortKey field is missing or empty are skipped
     * entirely and neither update nor insert.
     */
    private boolean syncSortKeys(JSONArray jsonArray, String targetTable)
    {
        boolean result = false;
        if (jsonArray != null && store.getTableSql(targetTable) != null)
        {
            try
            {
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    if (!running)
                    {
                        break;
                    }
                    JSONObject row = jsonArray.optJSONObject(i);
                    if (row != null)
                    {
                        values.clear();
                        // The field is read as "SortKey" with that capitalization. JSON keys are
                        // case-sensitive, so "sort_key" would not match.
                        String sortKey = row.optString("SortKey");
                        if (AppUtils.isNullOrEmpty(sortKey))
                        {
                            continue;
                        }
                        // optInt turns a missing or non-numeric id into 0, and the text "0" is
                        // both written and used in the match.
                        values.put("zidmtrip", row.optInt("id") + "");
                        values.put("zname", row.optString("name"));
                        values.put("ZSORTKEY", sortKey);
                        int updated = store.update(targetTable, "zidmtrip=?", values, new String[] { row.optInt("id") + "" });
                        if (updated == 0)
                        {
                            store.insert(targetTable, values);
                        }
                    }
                }
                result = true;
            }
            catch (Throwable e)
            {
                AppUtils.logException(e, false);
            }
        }
        return result;
    }

    /**
     * Updates existing currencies only: rows are matched by server id and nothing is inserted. A
     * currency unknown locally is ignored. Rate, symbol, name and long name are all overwritten
     * from the change.
     */
    private boolean syncCurrencies(JSONArray jsonArray, String targetTable)
    {
        boolean result = false;
        if (jsonArray != null && store.getTableSql(targetTable) != null)
        {
            try
            {
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    if (!running)
                    {
                        break;
                    }
                    JSONObject row = jsonArray.optJSONObject(i);
                    if (row != null)
                    {
                        values.clear();
                        // zidmtrip is written from the string form while the match uses optInt. An
                        // id of "12" therefore matches row 12 and writes "12" back.
                        values.put("zidmtrip", row.optString("id"));
                        values.put("zrate", row.optString("rate"));
                        values.put("zsymbol", row.optString("symbol"));
                        values.put("zname", row.optString("name"));
                        values.put("zlongname", row.optString("long_name"));
                        store.update(targetTable, "zidmtrip=?", values, new String[] { row.optInt("id") + "" });
                    }
                }
                result = true;
            }
            catch (Throwable e)
            {
                AppUtils.logException(e, false);
            }
        }
        return result;
    }

    /**
     * Writes rating and vote count onto attractions matched by poi_id. It only updates, so unknown
     * attractions are ignored. Missing or non-numeric values become 0 through
     * Utils.valueOrDefault.
     */
    private boolean syncPoiRatings(JSONArray jsonArray, String targetTable)
    {
        boolean result = false;
        if (jsonArray != null && store.getTableSql(targetTable) != null)
        {
            try
            {
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    if (!running)
                    {
                        break;
                    }
                    JSONObject row = jsonArray.optJSONObject(i);
                    if (row != null)
                    {
                        values.clear();
                        values.put("zrating", Utils.valueOrDefault(row.optString("rating"), 0));
                        values.put("znumberofvotes", Utils.valueOrDefault(row.optString("number_of_votes"), 0));
                        store.update(targetTable, "zidmtrip=?", values, new String[] { row.optString("poi_id") });
                    }
                }
                result = true;
            }
            catch (Throwable e)
            {
                AppUtils.logException(e, false);
            }
        }
        return result;
    }

    /**
     * Sets ZFEATURED to 1 only when the featured field reads "true" ignoring case. Anything else,
     * including a missing field, writes 0. applyUpdates runs this after the Poi section, whose
     * upserts reset ZFEATURED to 0, so the flag set here is the one that remains.
     */
    private boolean syncPoiFeatured(JSONArray jsonArray, String targetTable)
    {
        boolean result = false;
        if (jsonArray != null && store.getTableSql(targetTable) != null)
        {
            try
            {
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    if (!running)
                    {
                        break;
                    }
                    JSONObject row = jsonArray.optJSONObject(i);
                    if (row != null)
                    {
                        values.clear();
                        values.put("ZFEATURED", Utils.defaultIfEmpty(row.optString("featured"), "").equalsIgnoreCase("true") ? 1 : 0);
                        store.update(targetTable, "zidmtrip=?", values, new String[] { row.optString("poi_id") });
                    }
                }
                result = true;
            }
            catch (Throwable e)
            {
                AppUtils.logException(e, false);
            }
        }
        return result;
    }

    /**
     * Upserts links from one attraction to another. A change needs poi_id and relation_poi_id
     * greater than zero with both attractions present locally, or it is skipped. ZFROMPOI and
     * ZTOPOI hold local keys, not server ids.
     */
    private boolean syncPoiRelations(JSONArray jsonArray, String targetTable)
    {
        boolean result = false;
        if (jsonArray != null && store.getTableSql(targetTable) != null)
        {
            try
            {
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    if (!running)
                    {
                        break;
                    }
                    JSONObject row = jsonArray.optJSONObject(i);
                    if (row != null)
                    {
                        values.clear();
                        int poiId = row.optInt("poi_id");
                        if (poiId > 0)
                        {
                            int poiPk = store.getPrimaryKey(poiId, "zattraction");
                            if (poiPk <= 0)
                            {
                                continue;
                            }
                            int relationId = row.optInt("relation_poi_id");
                            if (relationId <= 0)
                            {
                                continue;
                            }
                            int relationPk = store.getPrimaryKey(relationId, "zattraction");
                            if (relationPk <= 0)
                            {
                                continue;
                            }
                            values.put("ZFROMPOI", poiPk);
                            values.put("ZTOPOI", relationPk);
                            String recordMtripId = row.optString("id");
                            values.put("zidmtrip", recordMtripId);
                            // A count of zero, or a negative count, triggers the insert, keyed by
                            // the change's own id.
                            int updated = store.update(targetTable, "zidmtrip=?", values, new String[] { recordMtripId });
                            if (updated <= 0)
                            {
                                store.insert(targetTable, values);
                            }
                        }
                    }
                }
                result = true;
            }
            catch (Throwable e)
            {
                AppUtils.logException(e, false);
            }
        }
        return result;
    }

    /**
     * Applies PoiEmail removals by blanking zemail on each listed attraction rather than deleting
     * rows. Errors are swallowed and every path returns true.
     */
    private boolean clearEmails(JSONArray jsonArray, String targetTable)
    {
        if (jsonArray != null)
        {
            try
            {
                int length = jsonArray.length();
                for (int i = 0; i < length; i++)
                {
                    if (!running)
                    {
                        break;
                    }
                    values.clear();
                    values.put("zemail", "");
                    // Each removal entry is the attraction's server id. optString turns numbers
                    // into text for the bound argument.
                    store.update(targetTable, "zidmtrip =?", values, new String[] { jsonArray.optString(i) });
                }
            }
            catch (Throwable e)
            {
            }
            finally
            {
                // Runs even after an error, so the next writer starts with an empty buffer.
                values.clear();
            }
        }
        return true;
    }

    /**
     * Applies PoiCategory removals by setting zcategory to SQL NULL on each listed attraction.
     * Errors are swallowed and every path returns true.
     */
    private boolean clearCategories(JSONArray jsonArray, String targetTable)
    {
        if (jsonArray != null)
        {
            try
            {
                for (int i = 0; i < jsonArray.length() && running; i++)
                {
                    values.clear();
                    // putNull stores a real NULL rather than an empty string, so the attraction
                    // has no category at all.
                    values.putNull("zcategory");
                    store.update(targetTable, "zidmtrip =?", values, new String[] { jsonArray.optString(i) });
                }
            }
            catch (Throwable e)
            {
            }
            finally
            {
                values.clear();
            }
        }
        return true;
    }

    /**
     * Copies email onto attractions matched by poi_id. It only updates. There is no schema guard,
     * so only a null array returns false without touching the store.
     */
    private boolean syncPoiEmails(JSONArray jsonArray, String targetTable)
    {
        boolean result = false;
        if (jsonArray != null)
        {
            try
            {
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    if (!running)
                    {
                        break;
                    }
                    JSONObject row = jsonArray.optJSONObject(i);
                    if (row != null)
                    {
                        values.clear();
                        values.put("zemail", row.optString("email"));
                        store.update(targetTable, "zidmtrip=?", values, new String[] { row.optString("poi_id") });
                    }
                }
                result = true;
            }
            catch (Throwable e)
            {
                AppUtils.logException(e, false);
            }
            finally
            {
                values.clear();
            }
        }
        return result;
    }

    /**
     * Applies PoiHomepage removals by writing an empty ZHOMEPAGE on each listed attraction. Errors
     * are swallowed and every path returns true.
     */
    private boolean clearHomepages(JSONArray jsonArray, String targetTable)
    {
        if (jsonArray != null)
        {
            try
            {
                int length = jsonArray.length();
                for (int i = 0; i < length; i++)
                {
                    if (!running)
                    {
                        break;
                    }
                    values.clear();
                    values.put("ZHOMEPAGE", "");
                    store.update(targetTable, "zidmtrip =?", values, new String[] { jsonArray.optString(i) });
                }
            }
            catch (Throwable e)
            {
            }
            finally
            {
                values.clear();
            }
        }
        return true;
    }

    /**
     * Copies homepage onto attractions matched by poi_id. It only updates, and the buffer is
     * cleared in finally.
     */
    private boolean syncPoiHomepages(JSONArray jsonArray, String targetTable)
    {
        boolean result = false;
        if (jsonArray != null)
        {
            try
            {
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    if (!running)
                    {
                        break;
                    }
                    JSONObject row = jsonArray.optJSONObject(i);
                    if (row != null)
                    {
                        values.clear();
                        values.put("ZHOMEPAGE", row.optString("homepage"));
                        store.update(targetTable, "zidmtrip=?", values, new String[] { row.optString("poi_id") });
                    }
                }
                result = true;
            }
            catch (Throwable e)
            {
                AppUtils.logException(e, false);
            }
            finally
            {
                values.clear();
            }
        }
        return result;
    }

    /**
     * Applies PoiPhone removals by writing an empty ZPHONE on each listed attraction. Errors are
     * swallowed and every path returns true.
     */
    private boolean clearPhones(JSONArray jsonArray, String targetTable)
    {
        if (jsonArray != null)
        {
            try
            {
                int length = jsonArray.length();
                for (int i = 0; i < length; i++)
                {
                    if (!running)
                    {
                        break;
                    }
                    values.clear();
                    values.put("ZPHONE", "");
                    store.update(targetTable, "zidmtrip =?", values, new String[] { jsonArray.optString(i) });
                }
            }
            catch (Throwable e)
            {
            }
            finally
            {
                values.clear();
            }
        }
        return true;
    }

    /**
     * Copies phone onto attractions matched by poi_id. It only updates, and the buffer is cleared
     * in finally.
     */
    private boolean syncPoiPhones(JSONArray jsonArray, String targetTable)
    {
        boolean result = false;
        if (jsonArray != null)
        {
            try
            {
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    if (!running)
                    {
                        break;
                    }
                    JSONObject row = jsonArray.optJSONObject(i);
                    if (row != null)
                    {
                        values.clear();
                        values.put("ZPHONE", row.optString("phone"));
                        store.update(targetTable, "zidmtrip=?", values, new String[] { row.optString("poi_id") });
                    }
                }
                result = true;
            }
            catch (Throwable e)
            {
                AppUtils.logException(e, false);
            }
            finally
            {
                values.clear();
            }
        }
        return result;
    }

    /**
     * Applies PoiAddress removals by blanking house number, street, zip and municipality together.
     * Errors are swallowed and every path returns true.
     */
    private boolean clearAddresses(JSONArray jsonArray, String targetTable)
    {
        if (jsonArray != null)
        {
            try
            {
                int length = jsonArray.length();
                for (int i = 0; i < length; i++)
                {
                    if (!running)
                    {
                        break;
                    }
                    values.clear();
                    values.put("ZHOUSENO", "");
                    values.put("ZSTREET", "");
                    values.put("ZZIP", "");
                    values.put("ZMUNICIPALITY", "");
                    store.update(targetTable, "zidmtrip =?", values, new String[] { jsonArray.optString(i) });
                }
            }
            catch (Throwable e)
            {
            }
            finally
            {
                values.clear();
            }
        }
        return true;
    }

    /**
     * Copies the four address parts onto attractions matched by poi_id. Fields missing from a
     * change become empty strings, because optString returns "" for them.
     */
    private boolean syncPoiAddresses(JSONArray jsonArray, String targetTable)
    {
        boolean result = false;
        if (jsonArray != null)
        {
            try
            {
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    if (!running)
                    {
                        break;
                    }
                    JSONObject row = jsonArray.optJSONObject(i);
                    if (row != null)
                    {
                        values.clear();
                        values.put("ZHOUSENO", row.optString("house_no"));
                        values.put("ZSTREET", row.optString("street"));
                        values.put("ZZIP", row.optString("zip"));
                        values.put("ZMUNICIPALITY", row.optString("municipality"));
                        store.update(targetTable, "zidmtrip=?", values, new String[] { row.optString("poi_id") });
                    }
                }
                result = true;
            }
            catch (Throwable e)
            {
                AppUtils.logException(e, false);
            }
            finally
            {
                values.clear();
            }
        }
        return result;
    }

    /**
     * Applies PoiLocation removals. Latitude and longitude are set to 0.0 and the four sine and
     * cosine columns to 0 in one update per attraction. Every path returns true.
     */
    private boolean clearLocations(JSONArray jsonArray, String targetTable)
    {
        if (jsonArray != null)
        {
            try
            {
                int length = jsonArray.length();
                for (int i = 0; i < length; i++)
                {
                    if (!running)
                    {
                        break;
                    }
                    values.clear();
                    values.put("ZLATITUDE", "0.0");
                    values.put("ZLONGITUDE", "0.0");
                    values.put("ZSINLAT", Integer.valueOf(0));
                    values.put("ZCOSLAT", Integer.valueOf(0));
                    values.put("ZSINLON", Integer.valueOf(0));
                    values.put("ZCOSLON", Integer.valueOf(0));
                    store.update(targetTable, "zidmtrip =?", values, new String[] { jsonArray.optString(i) });
                }
            }
            catch (Throwable e)
            {
            }
            finally
            {
                values.clear();
            }
        }
        return true;
    }

    /**
     * Stores coordinates with precomputed sines and cosines of latitude and longitude. The angles
     * are converted by GeoUtils.toRadians before Math.sin and Math.cos, so a latitude of 60
     * degrees gives ZSINLAT about 0.866 and ZCOSLAT 0.5. It only updates, matching by poi_id.
     */
    private boolean syncPoiLocations(JSONArray jsonArray, String targetTable)
    {
        boolean result = false;
        if (jsonArray != null)
        {
            try
            {
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    if (!running)
                    {
                        break;
                    }
                    JSONObject row = jsonArray.optJSONObject(i);
                    if (row != null)
                    {
                        values.clear();
                        // optDouble returns NaN for a missing or non-numeric field. NaN and its
                        // NaN sine and cosine are then written as they are.
                        double latitude = row.optDouble("latitude");
                        double longitude = row.optDouble("longitude");
                        values.put("ZLATITUDE", Double.valueOf(latitude));
                        values.put("ZLONGITUDE", Double.valueOf(longitude));
                        values.put("ZSINLAT", Double.valueOf(Math.sin(GeoUtils.toRadians(latitude))));
                        values.put("ZCOSLAT", Double.valueOf(Math.cos(GeoUtils.toRadians(latitude))));
                        values.put("ZSINLON", Double.valueOf(Math.sin(GeoUtils.toRadians(longitude))));
                        values.put("ZCOSLON", Double.valueOf(Math.cos(GeoUtils.toRadians(longitude))));
                        store.update(targetTable, "zidmtrip=?", values, new String[] { row.optString("poi_id") });
                    }
                }
                result = true;
            }
            catch (Throwable e)
            {
                AppUtils.logException(e, false);
            }
            finally
            {
                values.clear();
            }
        }
        return result;
    }

    /**
     * Points attractions at a category. Changes without poi_id are skipped. zcategory gets the
     * local key from getCategoryPk, and zsubject is filled only when getCategorySubjectId returns
     * zero or more; otherwise the old subject is kept.
     */
    private boolean syncPoiCategories(JSONArray jsonArray, String targetTable)
    {
        boolean result = false;
        if (jsonArray != null && store.getTableSql(targetTable) != null)
        {
            try
            {
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    if (!running)
                    {
                        break;
                    }
                    JSONObject row = jsonArray.optJSONObject(i);
                    if (row != null)
                    {
                        String poiId = row.optString("poi_id");
                        if (AppUtils.isNullOrEmpty(poiId))
                        {
                            continue;
                        }
                        values.clear();
                        String categoryId = row.optString("category_id");
                        // Resolves against rows written by the Category section, which
                        // applyUpdates applies before PoiCategory.
                        String category = store.getCategoryPk(categoryId);
                        values.put("zcategory", category);
                        int subjectId = store.getCategorySubjectId(categoryId);
                        if (subjectId >= 0)
                        {
                            values.put("zsubject", String.valueOf(subjectId));
                        }
                        store.update(targetTable, "zidmtrip=?", values, new String[] { poiId });
                    }
                }
                result = true;
            }
            catch (Throwable e)
            {
                AppUtils.logException(e, false);
            }
        }
        return result;
    }

    /**
     * Upserts hotel description text per language. A change is skipped unless the attraction, the
     * change id and the language all resolve to non-empty values. The match uses both zidmtrip and
     * ZLANGUAGE, so each language has its own row.
     */
    private boolean syncHotelDescriptions(JSONArray jsonArray, String targetTable)
    {
        boolean result = false;
        if (jsonArray != null && store.getTableSql(targetTable) != null)
        {
            try
            {
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    if (!running)
                    {
                        break;
                    }
                    JSONObject row = jsonArray.optJSONObject(i);
                    if (row != null)
                    {
                        String poiPk = store.getAttractionPk(row.optString("poi_id"));
                        String recordMtripId = row.optString("id");
                        String languagePk = store.getLanguageCode(row.optString("language_id"));
                        if (AppUtils.isNullOrEmpty(poiPk) || AppUtils.isNullOrEmpty(recordMtripId) || AppUtils.isNullOrEmpty(languagePk))
                        {
                            continue;
                        }
                        values.clear();
                        values.put("zattraction", poiPk);
                        values.put("ZLANGUAGE", languagePk);
                        values.put("ZBODY", row.optString("body"));
                        int updated = store.update(targetTable, " zidmtrip=? and ZLANGUAGE=? ", values, new String[] { recordMtripId, languagePk });
                        if (updated == 0)
                        {
                            store.insert(targetTable, values);
                        }
                    }
                }
                result = true;
            }
            catch (Throwable e)
            {
                AppUtils.logException(e, false);
            }
            finally
            {
                if (values != null)
                {
                    values.clear();
                }
            }
        }
        return result;
    }

    /**
     * Adds attraction-to-facility links, skipping any change whose attraction or hotel facility
     * does not resolve. Each change is inserted without a prior update, so the same id arriving
     * twice yields two rows unless the table itself rejects the second.
     */
    private boolean syncPoiHotelFacilities(JSONArray jsonArray, String targetTable)
    {
        boolean result = false;
        if (jsonArray != null && store.getTableSql(targetTable) != null)
        {
            try
            {
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    if (!running)
                    {
                        break;
                    }
                    JSONObject row = jsonArray.optJSONObject(i);
                    if (row != null)
                    {
                        String poiPk = store.getAttractionPk(row.optString("poi_id"));
                        String hotelFacilityPk = store.getHotelFacilityPk(row.optString("hotel_facility_id"));
                        if (poiPk == null || poiPk.length() <= 0 || hotelFacilityPk == null || hotelFacilityPk.length() <= 0)
                        {
                            continue;
                        }
                        values.clear();
                        values.put("zattraction", poiPk);
                        values.put("zhotelfacility", hotelFacilityPk);
                        values.put("zidmtrip", row.optString("id"));
                        store.insert(targetTable, values);
                    }
                }
                result = true;
            }
            catch (Throwable e)
            {
                AppUtils.logException(e, false);
            }
        }
        return result;
    }

    /**
     * Maps every JSON key of an operation-hour row onto a column by name and upserts the row.
     * Unlike most sync methods it opens no transaction. It returns false at the first row that
     * neither updates nor inserts, and the rows after it are not applied.
     */
    private boolean syncOperationHours(JSONArray json, String table)
    {
        boolean flag=false;
        if(json!=null)
        {
         flag= false;
        String tableSql = store.getTableSql(table);
        if (tableSql == null) flag= false;
        else {
        try
        {
            // Dates arrive as yyyy-MM-dd and are parsed in the device's default time zone before
            // Utils.toServerSeconds converts them. The same date can therefore give a different
            // instant on devices in different zones.
            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            int n=0;
            while (n <json.length() && running)
            {
                final JSONObject optJSONObject = json.optJSONObject(n);
                if (optJSONObject != null)
                {
                    values.clear();
                    final Iterator<String> keys = optJSONObject.keys();
                    while (keys.hasNext())
                    {
                        final String string = keys.next().toString();
                        String value = optJSONObject.optString(string);
                        if(value==null) continue;
                        String key=string;
                        
                        // poi_id becomes "attraction" and id becomes "idmtrip". Every key then
                        // loses its underscores and gains a "z" prefix, so poi_id becomes
                        // zattraction, id becomes zidmtrip and a key such as open_time becomes
                        // zopentime.
                        if (string.equalsIgnoreCase("poi_id"))
                        {
                                key = "attraction";
                       }
                        else
                            if (string.equalsIgnoreCase("id"))
                            {
                                key = "idmtrip";
                            }
                        key = "z" + key.replaceAll("_", "").toLowerCase(Locale.getDefault());
                        key = key.toLowerCase(Locale.getDefault());
                        // The key is kept only if its text appears somewhere in the lower-cased
                        // CREATE statement. Keys with no matching column are dropped silently.
                        if (tableSql.toLowerCase(Locale.getDefault()).contains(key))
                        {
                            // The three date columns go to the date branch. Every other column is
                            // converted here.
                            if (!key.equalsIgnoreCase("zondate") && !key.equalsIgnoreCase("zenddate") && !key.equalsIgnoreCase("zstartdate"))
                            {
                                if (key.equalsIgnoreCase("zattraction"))
                                {
                                    // The attraction's server id is replaced by its local key from
                                    // getAttractionPk.
                                    values.put(key, store.getAttractionPk(value));
                                }
                                else if (value.equalsIgnoreCase("true"))
                                {
                                    // Boolean text becomes "1" or "0". The literal text "null" is
                                    // also stored as "0" rather than left empty.
                                    values.put(key, "1");
                                }
                                else if (value.equalsIgnoreCase("false"))
                                {
                                    values.put(key, "0");
                        }
                                else if (value.equalsIgnoreCase("null"))
                                {
                                    values.put(key, "0");
                        }
                                else
                                {
                                    values.put(key, value);
                                }
                            }
                            else if (!value.equalsIgnoreCase("null"))
                            {
                                values.put(key, Utils.toServerSeconds(simpleDateFormat.parse(value).getTime()) + "");
                            }
                        }
                    }
                    // Upsert by the row's id. && short-circuits, so insert runs only when the
                    // update touched no row, and an insert result of -1 makes the method return
                    // false.
                    if (store.update(table, "zidmtrip=?", values, new String[] { optJSONObject.optString("id") }) == 0 && store.insert(table, values) == -1L)
                    {
                        return false;
                    }
                }
                ++n;
            }
            flag = true;
        }
        catch (Throwable t)
        {
            AppUtils.logException(t, false);
            flag= false;
        }
        }
    }
        return flag;
        
    }

    /**
     * Upserts the price of an attraction in a price category. Both references are resolved with
     * tableExists, and a result of -1 is written as an empty string instead of a key.
     */
    private boolean syncPoiPriceCategories(JSONArray jsonArray, String targetTable)
    {
        boolean result = false;
        if (jsonArray != null && store.getTableSql(targetTable) != null)
        {
            try
            {
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    if (!running)
                    {
                        break;
                    }
                    JSONObject row = jsonArray.optJSONObject(i);
                    if (row != null)
                    {
                        values.clear();
                        values.put("zidmtrip", row.optString("id"));
                        String poiId = row.optString("poi_id");
                        // Resolves against attractions written earlier in applyUpdates. An
                        // attraction added in the same update is already present here.
                        int poiPk = store.tableExists(poiId, "zattraction");
                        values.put("zattraction", poiPk == -1 ? "" : String.valueOf(poiPk));
                        int priceCategoryPk = store.tableExists(row.optString("price_category_id"), "ZPRICECATEGORY");
                        values.put("zpricecategory", priceCategoryPk == -1 ? "" : String.valueOf(priceCategoryPk));
                        values.put("zprice", row.optString("price"));
                        int updated = store.update(targetTable, "zidmtrip=?", values, new String[] { row.optString("id") });
                        if (updated == 0)
                        {
                            store.insert(targetTable, values);
                        }
                    }
                }
                result = true;
            }
            catch (Throwable e)
            {
                AppUtils.logException(e, false);
            }
        }
        return result;
    }

    /**
     * Upserts nearby-attraction pairs. zidnearbypoi and zidpoi keep the server ids as sent rather
     * than local keys, and every row written here gets ztype "0".
     */
    private boolean syncNearbyPois(JSONArray jsonArray, String targetTable)
    {
        boolean result = false;
        if (jsonArray != null && store.getTableSql(targetTable) != null)
        {
            try
            {
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    if (!running)
                    {
                        break;
                    }
                    JSONObject row = jsonArray.optJSONObject(i);
                    if (row != null)
                    {
                        values.clear();
                        int poiId = row.optInt("poi_id");
                        String recordMtripId = row.optString("id");
                        values.put("zidmtrip", recordMtripId);
                        values.put("zidnearbypoi", row.optString("nearby_poi_id"));
                        values.put("zidpoi", Integer.valueOf(poiId));
                        values.put("ztype", "0");
                        int updated = store.update(targetTable, "zidmtrip=?", values, new String[] { recordMtripId });
                        if (updated == 0)
                        {
                            store.insert(targetTable, values);
                        }
                    }
                }
                result = true;
            }
            catch (Throwable e)
            {
                AppUtils.logException(e, false);
            }
        }
        return result;
    }

    /**
     * Upserts graphic metadata and drops any cached image file for it. Each row uses its own
     * ContentValues, so the shared buffer is left alone. A failure on one row is logged and the
     * loop continues.
     */
    private boolean syncGraphics(JSONArray jsonArray, String targetTable)
    {
        boolean result = false;
        if (jsonArray != null && store.getTableSql(targetTable) != null)
        {
            try
            {
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    if (!running)
                    {
                        break;
                    }
                    JSONObject row = jsonArray.optJSONObject(i);
                    if (row != null)
                    {
                        try
                        {
                            ContentValues graphicValues = new ContentValues();
                            String recordMtripId = row.optString("id");
                            graphicValues.put("zidmtrip", recordMtripId);
                            graphicValues.put("zcopyright", row.optString("copyright"));
                            graphicValues.put("zcopyrightowner", row.optString("copyright_owner"));
                            graphicValues.put("ZURI", row.optString("uri"));
                            // real_path is both stored as zimagefilename and used to build the
                            // cached path deleted below.
                            String imageFileName = row.optString("real_path");
                            graphicValues.put("zimagefilename", imageFileName);
                            graphicValues.put("ZPERMALINK", row.optString("permalink"));
                            int updated = store.update(targetTable, "zidmtrip=?", graphicValues, new String[] { recordMtripId });
                            if (updated == 0)
                            {
                                // Inserts go to "zgraphic" whatever targetTable says. applyUpdates
                                // passes "ZGraphic", which names the same table because SQLite
                                // table names ignore case.
                                store.insert("zgraphic", graphicValues);
                            }
                            // Deletes whatever is cached at this path, for new and updated rows
                            // alike. The result of delete is ignored.
                            File cachedFile = new File(StoragePaths.getInstance(context).getCurrentLocaleGraphicsDir(context) + "/" + GuideUtils.stripImageExtensions(imageFileName));
                            cachedFile.delete();
                        }
                        catch (Throwable e)
                        {
                            AppUtils.logException(e, false);
                        }
                    }
                }
                result = true;
            }
            catch (Throwable e)
            {
                AppUtils.logException(e, false);
            }
        }
        return result;
    }

    /**
     * Upserts attraction pictures. When the image is missing on disk, or no picture row has its
     * file name, the old rows for the id are deleted and a fresh record is saved through
     * saveAttractionLocation. The metadata is then written onto every row whose ZIMAGEFILENAME
     * matches the name. Each row has its own ContentValues and its own catch, so one bad row is
     * logged and skipped.
     */
    private boolean syncPictures(JSONArray jsonArray, String targetTable)
    {
        boolean result = false;
        if (jsonArray != null && store.getTableSql(targetTable) != null)
        {
            try
            {
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    if (!running)
                    {
                        break;
                    }
                    JSONObject row = jsonArray.optJSONObject(i);
                    if (row != null)
                    {
                        try
                        {
                            ContentValues picValues = new ContentValues();
                            String recordMtripId = Utils.defaultIfEmpty(row.optString("id"), "");
                            String languageCode = Utils.defaultIfEmpty(row.optString("lang"), "");
                            // ZLANGUAGE is set only when lang is non-empty. An update then leaves
                            // the old language in place.
                            if (!AppUtils.isNullOrEmpty(languageCode))
                            {
                                picValues.put("ZLANGUAGE", languageCode);
                            }
                            picValues.put("zidmtrip", recordMtripId);
                            picValues.put("zattraction", Integer.valueOf(store.tableExists(Utils.defaultIfEmpty(row.optString("poi_id"), ""), "zattraction")));
                            picValues.put("zbasename", Utils.defaultIfEmpty(row.optString("basename"), ""));
                            picValues.put("zposition", Utils.defaultIfEmpty(row.optString("position"), ""));
                            picValues.put("zcopyright", Utils.defaultIfEmpty(row.optString("copyright"), ""));
                            picValues.put("zcopyrightowner", Utils.defaultIfEmpty(row.optString("copyright_owner"), ""));
                            String imageFileName = row.optString("image_file_name");
                            picValues.put("zimagefilename", Utils.defaultIfEmpty(imageFileName, ""));
                            picValues.put("ZISMAIN", Utils.normalizeBoolean(row.optString("is_main")));
                            picValues.put("ZLATITUDE", Utils.defaultIfEmpty(row.optString("latitude"), ""));
                            picValues.put("ZLONGITUDE", Utils.defaultIfEmpty(row.optString("longitude"), ""));
                            picValues.put("ZURI", Utils.defaultIfEmpty(row.optString("uri"), ""));
                            // The same attraction lookup is done again for the in-memory record.
                            // Its result becomes attractionId on the picture passed to
                            // saveAttractionLocation.
                            int poiPk = store.tableExists(row.optString("poi_id"), "zattraction");
                            PointOfInterest poi = new PointOfInterest();
                            // Integer.valueOf throws for an empty or non-numeric id. The per-row
                            // catch then logs the error and skips this picture.
                            poi.mtripId = Integer.valueOf(recordMtripId);
                            poi.attractionId = poiPk;
                            poi.imageFileName = imageFileName;
                            poi.isMainPicture = false;
                            poi.isDownloaded = false;
                            File imageFile = new File(ImageCache.getFilePath(imageFileName, store.context));
                            // Rebuilds the row when the file is not on disk or findPictureId finds
                            // no row for the name (zero or less). Pictures already present keep
                            // their row and get only the metadata update below.
                            if (!imageFile.exists() || store.findPictureId(imageFileName) <= 0)
                            {
                                store.deleteRecords("zpicture", "zidmtrip=" + recordMtripId);
                                store.saveAttractionLocation(poi, false);
                            }
                            // Matches by file name with LIKE rather than by zidmtrip. Every row
                            // sharing that name receives this metadata.
                            store.update("zpicture", "ZIMAGEFILENAME like ?", picValues, new String[] { poi.imageFileName });
                            // Only an is_main value of "true", ignoring case, marks the picture as
                            // the attraction's main picture, keyed by the attraction's server id.
                            if (Utils.defaultIfEmpty(row.optString("is_main"), "").equalsIgnoreCase("true"))
                            {
                                store.setPictureByMtripId(row.optInt("poi_id"), imageFileName);
                            }
                        }
                        catch (Throwable e)
                        {
                            AppUtils.logException(e, false);
                        }
                    }
                }
                result = true;
            }
            catch (Throwable e)
            {
                AppUtils.logException(e, false);
            }
        }
        return result;
    }

    /**
     * Upserts reviews inside one transaction. The attraction column is filled only when poi_id
     * resolves, and created and updated times are converted to server seconds. The catch is empty,
     * so a malformed change ends the loop with false and leaves no log entry.
     */
    private boolean syncReviews(JSONArray jsonArray, String targetTable)
    {
        boolean result = false;
        if (jsonArray != null && store.getTableSql(targetTable) != null)
        {
            try
            {
                store.beginTransaction3();
                // parse reads from the start of the text and ignores anything after the seconds,
                // such as a zone suffix. The time is read in the device's default zone. A missing
                // date throws and stops the remaining reviews.
                SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    if (!running)
                    {
                        break;
                    }
                    JSONObject row = jsonArray.optJSONObject(i);
                    if (row != null)
                    {
                        values.clear();
                        String ratingStr = row.optString("rating");
                        String recordMtripId = row.optString("id");
                        values.put("zidmtrip", recordMtripId);
                        String poiPk = store.getAttractionPk(row.optString("poi_id"));
                        if (!AppUtils.isNullOrEmpty(poiPk))
                        {
                            values.put("zattraction", poiPk);
                        }
                        // A non-numeric rating becomes 0 through valueOrDefault and is stored as
                        // text.
                        values.put("zrating", "" + Utils.valueOrDefault(ratingStr, 0));
                        values.put("zlanguage", store.getLanguageCode(row.optString("language_id")));
                        values.put("ztext", row.optString("text"));
                        values.put("zname", row.optString("name"));
                        long updatedTs = isoFormat.parse(row.optString("updated_at")).getTime();
                        long createdTs = isoFormat.parse(row.optString("created_at")).getTime();
                        values.put("zupdatedat", "" + Utils.toServerSeconds(updatedTs));
                        values.put("zcreatedat", "" + Utils.toServerSeconds(createdTs));
                        int updated = store.update(targetTable, "zidmtrip=?", values, new String[] { recordMtripId });
                        if (updated == 0)
                        {
                            store.insert(targetTable, values);
                        }
                    }
                }
                result = true;
            }
            catch (Throwable e)
            {
            }
            finally
            {
                if (store != null)
                {
                    store.endTransaction3();
                    store.setTransactionSuccessful();
                }
            }
        }
        return result;
    }

    /**
     * Upserts booking details per attraction. A change is applied only when its attraction exists
     * locally, and the match uses both the change id and the local attraction key. The catch is
     * empty, so a failure ends the loop silently with false.
     */
    private boolean syncPoiBookingInfos(JSONArray jsonArray, String targetTable)
    {
        boolean result = false;
        if (jsonArray != null && store.getTableSql(targetTable) != null)
        {
            try
            {
                store.beginTransaction3();
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    if (!running)
                    {
                        break;
                    }
                    JSONObject row = jsonArray.optJSONObject(i);
                    if (row != null)
                    {
                        values.clear();
                        String recordMtripId = row.optString("id");
                        values.put("zidmtrip", recordMtripId);
                        values.put("ZAFFILIATEID", row.optString("affiliate_id"));
                        values.put("ZCONTACTNAME", row.optString("contact_name"));
                        values.put("ZWEBSITE", row.optString("website"));
                        values.put("ZFAX", row.optString("fax"));
                        values.put("ZPHONE", row.optString("phone"));
                        values.put("ZZIP", row.optString("zip"));
                        values.put("ZSTREET", row.optString("street"));
                        values.put("ZHOUSENO", row.optString("house_no"));
                        values.put("ZEMAIL", row.optString("email"));
                        // A result of zero or less skips the change entirely rather than storing
                        // it without an attraction.
                        int poiPk = store.tableExists(row.optString("poi_id"), "zattraction");
                        if (poiPk > 0)
                        {
                            values.put("zattraction", Integer.valueOf(poiPk));
                            int updated = store.update(targetTable, "zidmtrip=? and zattraction=?", values, new String[] { recordMtripId, String.valueOf(poiPk) });
                            if (updated == 0)
                            {
                                store.insert(targetTable, values);
                            }
                        }
                    }
                }
                result = true;
            }
            catch (Throwable e)
            {
            }
            finally
            {
                if (store != null)
                {
                    store.endTransaction3();
                    store.setTransactionSuccessful();
                }
            }
        }
        return result;
    }

    /**
     * Upserts city-area names per language. The match is on zidmtrip plus ZLANGUAGE with LIKE, so
     * each language keeps its own row. ZCITYAREA holds whatever tableExists returns for the area's
     * server id.
     */
    private boolean syncCityAreaTranslations(JSONArray jsonArray, String targetTable)
    {
        boolean result = false;
        if (jsonArray != null && store.getTableSql(targetTable) != null)
        {
            try
            {
                store.beginTransaction3();
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    if (!running)
                    {
                        break;
                    }
                    JSONObject row = jsonArray.optJSONObject(i);
                    if (row != null)
                    {
                        values.clear();
                        String recordMtripId = row.optString("id");
                        values.put("zidmtrip", recordMtripId);
                        values.put("ZLANGUAGE", row.optString("lang"));
                        values.put("ZNAME", row.optString("name"));
                        int cityAreaPk = store.tableExists(row.optString("city_area_id"), "ZCITYAREA");
                        values.put("ZCITYAREA", Integer.valueOf(cityAreaPk));
                        int updated = store.update(targetTable, "zidmtrip=? and ZLANGUAGE like ?", values, new String[] { recordMtripId, row.optString("lang") });
                        if (updated == 0)
                        {
                            store.insert(targetTable, values);
                        }
                    }
                }
                result = true;
            }
            catch (Throwable e)
            {
            }
            finally
            {
                if (store != null)
                {
                    store.endTransaction3();
                    store.setTransactionSuccessful();
                }
            }
        }
        return result;
    }

    /**
     * Upserts hotel facility names. The match is on zidmtrip alone, so a second language with the
     * same id overwrites the first instead of adding a row.
     */
    private boolean syncHotelFacilityTranslations(JSONArray jsonArray, String targetTable)
    {
        boolean result = false;
        if (jsonArray != null && store.getTableSql(targetTable) != null)
        {
            try
            {
                store.beginTransaction3();
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    if (!running)
                    {
                        break;
                    }
                    JSONObject row = jsonArray.optJSONObject(i);
                    values.clear();
                    if (row != null)
                    {
                        String recordMtripId = row.optString("id");
                        values.put("zlanguage", row.optString("lang"));
                        values.put("zname", row.optString("name"));
                        values.put("zidmtrip", recordMtripId);
                        int facilityPk = store.tableExists(row.optString("hotel_facility_id"), "ZHOTELFACILITY");
                        values.put("ZHOTELFACILITY", Integer.valueOf(facilityPk));
                        int updated = store.update(targetTable, "zidmtrip=?", values, new String[] { recordMtripId });
                        if (updated == 0)
                        {
                            store.insert(targetTable, values);
                        }
                    }
                }
                result = true;
            }
            catch (Throwable e)
            {
                AppUtils.logException(e, false);
            }
            finally
            {
                if (store != null)
                {
                    store.endTransaction3();
                    store.setTransactionSuccessful();
                }
            }
        }
        return result;
    }

    /**
     * Upserts facility type names. As with hotel facility names, the match is on zidmtrip only and
     * ZFACILITYTYPE gets the tableExists result for the type's server id.
     */
    private boolean syncFacilityTypeTranslations(JSONArray jsonArray, String targetTable)
    {
        boolean result = false;
        if (jsonArray != null && store.getTableSql(targetTable) != null)
        {
            try
            {
                store.beginTransaction3();
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    if (!running)
                    {
                        break;
                    }
                    JSONObject row = jsonArray.optJSONObject(i);
                    values.clear();
                    if (row != null)
                    {
                        String recordMtripId = row.optString("id");
                        values.put("zlanguage", row.optString("lang"));
                        values.put("zname", row.optString("name"));
                        values.put("zidmtrip", recordMtripId);
                        int facilityTypePk = store.tableExists(row.optString("facility_type_id"), "ZFACILITYTYPE");
                        values.put("ZFACILITYTYPE", Integer.valueOf(facilityTypePk));
                        int updated = store.update(targetTable, "zidmtrip=?", values, new String[] { recordMtripId });
                        if (updated == 0)
                        {
                            store.insert(targetTable, values);
                        }
                    }
                }
                result = true;
            }
            catch (Throwable e)
            {
                AppUtils.logException(e, false);
            }
            finally
            {
                if (store != null)
                {
                    store.endTransaction3();
                    store.setTransactionSuccessful();
                }
            }
        }
        return result;
    }

    /**
     * Upserts languages with code, name and position. applyUpdates runs this first, so later
     * sections that call getLanguageCode can resolve codes sent in the same update.
     */
    private boolean syncLanguages(JSONArray jsonArray, String targetTable)
    {
        boolean result = false;
        if (jsonArray != null && store.getTableSql(targetTable) != null)
        {
            try
            {
                store.beginTransaction3();
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    if (!running)
                    {
                        break;
                    }
                    JSONObject row = jsonArray.optJSONObject(i);
                    values.clear();
                    if (row != null)
                    {
                        String recordMtripId = row.optString("id");
                        values.put("zidmtrip", recordMtripId);
                        values.put("zcode", row.optString("code"));
                        values.put("zname", row.optString("name"));
                        values.put("zposition", row.optString("position"));
                        int updated = store.update(targetTable, "zidmtrip=?", values, new String[] { recordMtripId });
                        if (updated == 0)
                        {
                            store.insert(targetTable, values);
                        }
                    }
                }
                result = true;
            }
            catch (Throwable e)
            {
                AppUtils.logException(e, false);
            }
            finally
            {
                if (store != null)
                {
                    store.endTransaction3();
                    store.setTransactionSuccessful();
                }
            }
        }
        return result;
    }

    /**
     * Upserts hotel facilities with only their id and the local facility type reference. Names
     * come separately from the translation section applied after it.
     */
    private boolean syncHotelFacilities(JSONArray jsonArray, String targetTable)
    {
        boolean result = false;
        if (jsonArray != null && store.getTableSql(targetTable) != null)
        {
            try
            {
                store.beginTransaction3();
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    if (!running)
                    {
                        break;
                    }
                    JSONObject row = jsonArray.optJSONObject(i);
                    values.clear();
                    if (row != null)
                    {
                        String recordMtripId = row.optString("id");
                        values.put("zidmtrip", recordMtripId);
                        int facilityTypePk = store.tableExists(row.optString("facility_type_id"), "ZFACILITYTYPE");
                        values.put("ZFACILITYTYPE", Integer.valueOf(facilityTypePk));
                        int updated = store.update(targetTable, "zidmtrip=?", values, new String[] { recordMtripId });
                        if (updated == 0)
                        {
                            store.insert(targetTable, values);
                        }
                    }
                }
                result = true;
            }
            catch (Throwable e)
            {
                AppUtils.logException(e, false);
            }
            finally
            {
                if (store != null)
                {
                    store.endTransaction3();
                    store.setTransactionSuccessful();
                }
            }
        }
        return result;
    }

    /**
     * Upserts price category labels. language_id is turned into a language code through
     * getLanguageCode before storing.
     */
    private boolean syncPriceCategoryLabels(JSONArray jsonArray, String targetTable)
    {
        boolean result = false;
        if (jsonArray != null && store.getTableSql(targetTable) != null)
        {
            try
            {
                store.beginTransaction3();
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    if (!running)
                    {
                        break;
                    }
                    JSONObject row = jsonArray.optJSONObject(i);
                    values.clear();
                    if (row != null)
                    {
                        String recordMtripId = row.optString("id");
                        values.put("zlanguage", store.getLanguageCode(row.optString("language_id")));
                        values.put("zname", row.optString("name"));
                        values.put("zidmtrip", recordMtripId);
                        int updated = store.update(targetTable, "zidmtrip=?", values, new String[] { recordMtripId });
                        if (updated == 0)
                        {
                            store.insert(targetTable, values);
                        }
                    }
                }
                result = true;
            }
            catch (Throwable e)
            {
                AppUtils.logException(e, false);
            }
            finally
            {
                if (store != null)
                {
                    store.endTransaction3();
                    store.setTransactionSuccessful();
                }
            }
        }
        return result;
    }

    /**
     * Upserts price category names by server id. Nothing else is stored, so the labels and the
     * per-attraction prices come from their own sections.
     */
    private boolean syncPriceCategories(JSONArray jsonArray, String targetTable)
    {
        boolean result = false;
        if (jsonArray != null && store.getTableSql(targetTable) != null)
        {
            try
            {
                store.beginTransaction3();
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    if (!running)
                    {
                        break;
                    }
                    JSONObject row = jsonArray.optJSONObject(i);
                    values.clear();
                    if (row != null)
                    {
                        String recordMtripId = row.optString("id");
                        values.put("zname", row.optString("name"));
                        values.put("zidmtrip", recordMtripId);
                        int updated = store.update(targetTable, "zidmtrip=?", values, new String[] { recordMtripId });
                        if (updated == 0)
                        {
                            store.insert(targetTable, values);
                        }
                    }
                }
                result = true;
            }
            catch (Throwable e)
            {
                AppUtils.logException(e, false);
            }
            finally
            {
                if (store != null)
                {
                    store.endTransaction3();
                    store.setTransactionSuccessful();
                }
            }
        }
        return result;
    }

    /**
     * Upserts categories with name and local subject key. It then copies the name onto the
     * category's translation row for the store's current language, so that translation shows the
     * new name even when CategoryTranslation sends nothing.
     */
    private boolean syncCategories(JSONArray jsonArray, String targetTable)
    {
        boolean result = false;
        if (jsonArray != null && store.getTableSql(targetTable) != null)
        {
            try
            {
                store.beginTransaction3();
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    if (!running)
                    {
                        break;
                    }
                    JSONObject row = jsonArray.optJSONObject(i);
                    values.clear();
                    if (row != null)
                    {
                        String recordMtripId = row.optString("id");
                        String categoryName = row.optString("name");
                        values.put("zname", categoryName);
                        values.put("zidmtrip", recordMtripId);
                        // The Subject section runs before Category in applyUpdates, so subjects
                        // added in the same update already resolve here.
                        int subjectPk = store.tableExists(row.optString("subject_id"), "zsubject");
                        values.put("zsubject", Integer.valueOf(subjectPk));
                        int updated = store.update(targetTable, "zidmtrip=?", values, new String[] { recordMtripId });
                        if (updated == 0)
                        {
                            store.insert(targetTable, values);
                        }
                        // Cleared so the translation update changes only zname.
                        values.clear();
                        values.put("zname", categoryName);
                        store.update("ZCATEGORYTRANSLATION", " zcategory = " + store.getCategoryPk(recordMtripId) + " and zlanguage like '" + store.getCurrentLanguage() + "' ", values);
                    }
                }
                result = true;
            }
            catch (Throwable e)
            {
                AppUtils.logException(e, false);
            }
            finally
            {
                if (store != null)
                {
                    store.endTransaction3();
                    store.setTransactionSuccessful();
                }
            }
        }
        return result;
    }

    /**
     * Upserts ancillaries into ZANCILLARY, whatever table name is passed. The color gets a leading
     * # only when it lacks one: "ff0000" and "#ff0000" both store "#ff0000". Every row written
     * here is marked active, and source and subject are stored as local keys.
     */
    private boolean syncAncillaries(JSONArray jsonArray, String targetTable)
    {
        boolean result = false;
        if (jsonArray != null && store.getTableSql(targetTable) != null)
        {
            try
            {
                store.beginTransaction3();
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    if (!running)
                    {
                        break;
                    }
                    JSONObject row = jsonArray.optJSONObject(i);
                    values.clear();
                    if (row != null)
                    {
                        int recordMtripId = row.optInt("id");
                        values.put("zidmtrip", Integer.valueOf(recordMtripId));
                        values.put("zname", row.optString("name"));
                        values.put("ZPRODUCT_SKU", row.optString("product_sku"));
                        String colorFrom = row.optString("color_from");
                        if (!AppUtils.isNullOrEmpty(colorFrom))
                        {
                            values.put("ZCOLOR", colorFrom.startsWith("#") ? colorFrom : "#" + colorFrom);
                        }
                        // The numeric symbol is stored as the character GuideUtils.intToHexChar
                        // returns for it, not as a number.
                        values.put("ZSYMBOL", GuideUtils.intToHexChar(row.optInt("symbol")));
                        values.put("ZURL", row.optString("url"));
                        values.put("ZURLISTEMPLATE", row.optBoolean("url_is_template") ? 1 : 0);
                        values.put("ZACTIVE", "1");
                        values.put("ZAFFILIATE_ID", row.optString("affiliate_id"));
                        values.put("ZAFFILIATE_SUB_ID", row.optString("affiliate_sub_id"));
                        values.put("ZSOURCETYPE", Integer.valueOf(store.getPrimaryKey(row.optInt("source_id"), "ZSOURCETYPE")));
                        values.put("ZSUBJECT", Integer.valueOf(store.getPrimaryKey(row.optInt("subject_id"), "ZSUBJECT")));
                        // Matched with the numeric id built into the clause, since optInt always
                        // yields a number, zero for a missing id.
                        int updated = store.update("ZANCILLARY", "zidmtrip=" + recordMtripId, values);
                        if (updated == 0)
                        {
                            store.insert("ZANCILLARY", values);
                        }
                    }
                }
                result = true;
            }
            catch (Throwable e)
            {
                AppUtils.logException(e, false);
            }
            finally
            {
                if (store != null)
                {
                    store.endTransaction3();
                    store.setTransactionSuccessful();
                }
            }
        }
        return result;
    }

    /**
     * Upserts tags into ZTAG with name, product SKU and visibility. visible becomes 1 only when
     * the field is a true boolean or its text is "true", and 0 otherwise.
     */
    private boolean syncTags(JSONArray jsonArray, String targetTable)
    {
        boolean result = false;
        if (jsonArray != null && store.getTableSql(targetTable) != null)
        {
            try
            {
                store.beginTransaction3();
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    if (!running)
                    {
                        break;
                    }
                    JSONObject row = jsonArray.optJSONObject(i);
                    values.clear();
                    if (row != null)
                    {
                        int recordMtripId = row.optInt("id");
                        values.put("zidmtrip", Integer.valueOf(recordMtripId));
                        values.put("zname", row.optString("name"));
                        values.put("ZPRODUCTSKU", row.optString("product_sku"));
                        values.put("ZVISIBLE", row.optBoolean("visible") ? 1 : 0);
                        int updated = store.update("ZTAG", "zidmtrip=" + recordMtripId, values);
                        if (updated == 0)
                        {
                            store.insert("ZTAG", values);
                        }
                    }
                }
                result = true;
            }
            catch (Throwable e)
            {
                AppUtils.logException(e, false);
            }
            finally
            {
                if (store != null)
                {
                    store.endTransaction3();
                    store.setTransactionSuccessful();
                }
            }
        }
        return result;
    }

    /**
     * Links a tag to one attraction, article or description. A change is skipped when the tag or
     * the named model does not resolve to a positive local key. Any other model type stores just
     * the tag and the id.
     */
    private boolean syncModelTags(JSONArray jsonArray, String targetTable)
    {
        boolean result = false;
        if (jsonArray != null && store.getTableSql(targetTable) != null)
        {
            try
            {
                store.beginTransaction3();
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    if (!running)
                    {
                        break;
                    }
                    JSONObject row = jsonArray.optJSONObject(i);
                    values.clear();
                    if (row != null)
                    {
                        int tagPk = store.getPrimaryKey(row.optInt("tag_id"), "ZTAG");
                        if (tagPk <= 0)
                        {
                            continue;
                        }
                        values.put("ZTAG", Integer.valueOf(tagPk));
                        int recordMtripId = row.optInt("id");
                        values.put("zidmtrip", Integer.valueOf(recordMtripId));
                        // Each model type fills a different column (ZPOI, ZARTICLE or ZDESC). A
                        // row carries only the model column its change named.
                        if ("Poi".equalsIgnoreCase(row.optString("model_type")))
                        {
                            int poiPk = store.getPrimaryKey(row.optInt("model_id"), "zattraction");
                            if (poiPk <= 0)
                            {
                                continue;
                            }
                            values.put("ZPOI", Integer.valueOf(poiPk));
                        }
                        else if ("Article".equalsIgnoreCase(row.optString("model_type")))
                        {
                            int articlePk = store.getPrimaryKey(row.optInt("model_id"), "zarticle");
                            if (articlePk <= 0)
                            {
                                continue;
                            }
                            values.put("ZARTICLE", Integer.valueOf(articlePk));
                        }
                        else if ("Description".equalsIgnoreCase(row.optString("model_type")))
                        {
                            int descriptionPk = store.getPrimaryKey(row.optInt("model_id"), "zdescription");
                            if (descriptionPk <= 0)
                            {
                                continue;
                            }
                            values.put("ZDESC", Integer.valueOf(descriptionPk));
                        }
                        int updated = store.update("ZMODELTAG", "zidmtrip=" + recordMtripId, values);
                        if (updated == 0)
                        {
                            store.insert("ZMODELTAG", values);
                        }
                    }
                }
                result = true;
            }
            catch (Throwable e)
            {
                AppUtils.logException(e, false);
            }
            finally
            {
                if (store != null)
                {
                    store.endTransaction3();
                    store.setTransactionSuccessful();
                }
            }
        }
        return result;
    }

    /**
     * Upserts names per language for several model types, each stored in its own reference column.
     * The match has three steps: by zidmtrip and language, then by the model's local key and
     * language, and only then an insert. An older row for the same model and language is thereby
     * overwritten instead of duplicated. Changes of unknown type, or whose model is missing, are
     * skipped.
     */
    private boolean syncTranslations(JSONArray jsonArray, String targetTable)
    {
        boolean result = false;
        if (jsonArray != null && store.getTableSql(targetTable) != null)
        {
            try
            {
                store.beginTransaction3();
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    if (!running)
                    {
                        break;
                    }
                    JSONObject row = jsonArray.optJSONObject(i);
                    values.clear();
                    if (row != null)
                    {
                        String modelType = row.optString("model_type");
                        int recordMtripId = row.optInt("id");
                        // The language is resolved once and used both in the stored row and in
                        // every WHERE clause below.
                        String languageCode = store.getLanguageCode(row.optString("language_id"));
                        values.put("zlanguage", languageCode);
                        values.put("zidmtrip", Integer.valueOf(recordMtripId));
                        values.put("zname", row.optString("name"));
                        values.put("zmodeltype", modelType);
                        if ("Poi".equalsIgnoreCase(modelType))
                        {
                            int modelPk = store.getPrimaryKey(row.optInt("model_id"), "ZATTRACTION");
                            if (modelPk > 0)
                            {
                                values.put("ZATTRACTION", Integer.valueOf(modelPk));
                                // First try: this translation's own server id in this language.
                                int updated = store.update("ztranslation", "zidmtrip=" + recordMtripId + " and zlanguage='" + languageCode + "'", values);
                                if (updated == 0)
                                {
                                    // Second try: any row already holding a translation of this
                                    // attraction in this language. It receives the new id as well
                                    // as the new name.
                                    updated = store.update("ztranslation", "ZATTRACTION=" + modelPk + " and zlanguage='" + languageCode + "'", values);
                                    if (updated == 0)
                                    {
                                        store.insert("ztranslation", values);
                                    }
                                }
                            }
                        }
                        else if ("Tag".equalsIgnoreCase(modelType))
                        {
                            int modelPk = store.getPrimaryKey(row.optInt("model_id"), "ZTAG");
                            if (modelPk > 0)
                            {
                                values.put("ZTAG", Integer.valueOf(modelPk));
                                int updated = store.update("ztranslation", "zidmtrip=" + recordMtripId + " and zlanguage='" + languageCode + "'", values);
                                if (updated == 0)
                                {
                                    updated = store.update("ztranslation", "ZTAG=" + modelPk + " and zlanguage='" + languageCode + "'", values);
                                    if (updated == 0)
                                    {
                                        store.insert("ztranslation", values);
                                    }
                                }
                            }
                        }
                        else if ("PeriodType".equalsIgnoreCase(modelType))
                        {
                            int modelPk = store.getPrimaryKey(row.optInt("model_id"), "ZPERIODTYPE");
                            if (modelPk > 0)
                            {
                                values.put("ZPERIODTYPE", Integer.valueOf(modelPk));
                                int updated = store.update("ztranslation", "zidmtrip=" + recordMtripId + " and zlanguage='" + languageCode + "'", values);
                                if (updated == 0)
                                {
                                    updated = store.update("ztranslation", "ZPERIODTYPE=" + modelPk + " and zlanguage='" + languageCode + "'", values);
                                    if (updated == 0)
                                    {
                                        store.insert("ztranslation", values);
                                    }
                                }
                            }
                        }
                        else if ("OperationHour".equalsIgnoreCase(modelType))
                        {
                            int modelPk = store.getPrimaryKey(row.optInt("model_id"), "ZOPERATIONHOUR");
                            if (modelPk > 0)
                            {
                                values.put("ZOPERATIONHOUR", Integer.valueOf(modelPk));
                                int updated = store.update("ztranslation", "zidmtrip=" + recordMtripId + " and zlanguage='" + languageCode + "'", values);
                                if (updated == 0)
                                {
                                    updated = store.update("ztranslation", "ZOPERATIONHOUR=" + modelPk + " and zlanguage='" + languageCode + "'", values);
                                    if (updated == 0)
                                    {
                                        store.insert("ztranslation", values);
                                    }
                                }
                            }
                        }
                        else if ("PoiPriceCategory".equalsIgnoreCase(modelType))
                        {
                            int modelPk = store.getPrimaryKey(row.optInt("model_id"), "ZPOIPRICECATEGORY");
                            if (modelPk > 0)
                            {
                                values.put("ZPOIPRICECATEGORY", Integer.valueOf(modelPk));
                                int updated = store.update("ztranslation", "zidmtrip=" + recordMtripId + " and zlanguage='" + languageCode + "'", values);
                                if (updated == 0)
                                {
                                    updated = store.update("ztranslation", "ZPOIPRICECATEGORY=" + modelPk + " and zlanguage='" + languageCode + "'", values);
                                    if (updated == 0)
                                    {
                                        store.insert("ztranslation", values);
                                    }
                                }
                            }
                        }
                        else if ("SortKey".equalsIgnoreCase(modelType))
                        {
                            int modelPk = store.getPrimaryKey(row.optInt("model_id"), "ZSORTKEY");
                            if (modelPk > 0)
                            {
                                values.put("ZSORTKEY", Integer.valueOf(modelPk));
                                int updated = store.update("ztranslation", "zidmtrip=" + recordMtripId + " and zlanguage='" + languageCode + "'", values);
                                if (updated == 0)
                                {
                                    updated = store.update("ztranslation", "ZSORTKEY=" + modelPk + " and zlanguage='" + languageCode + "'", values);
                                    if (updated == 0)
                                    {
                                        store.insert("ztranslation", values);
                                    }
                                }
                            }
                        }
                        else if ("Ancillary".equalsIgnoreCase(modelType))
                        {
                            // The lookup names the table "ZAncillary" while the column written is
                            // ZANCILLARY. These are the same table, since SQLite table names
                            // ignore case.
                            int modelPk = store.getPrimaryKey(row.optInt("model_id"), "ZAncillary");
                            if (modelPk > 0)
                            {
                                values.put("ZANCILLARY", Integer.valueOf(modelPk));
                                int updated = store.update("ztranslation", "zidmtrip=" + recordMtripId + " and zlanguage='" + languageCode + "'", values);
                                if (updated == 0)
                                {
                                    updated = store.update("ztranslation", "ZANCILLARY=" + modelPk + " and zlanguage='" + languageCode + "'", values);
                                    if (updated == 0)
                                    {
                                        store.insert("ztranslation", values);
                                    }
                                }
                            }
                        }
                    }
                }
                result = true;
            }
            catch (Throwable e)
            {
                AppUtils.logException(e, false);
            }
            finally
            {
                if (store != null)
                {
                    store.endTransaction3();
                    store.setTransactionSuccessful();
                }
            }
        }
        return result;
    }

    /**
     * Upserts category names per language. The WHERE also accepts a row with no zidmtrip for the
     * same category and language, so such a row is claimed and given this id instead of a
     * duplicate being inserted.
     */
    private boolean syncCategoryTranslations(JSONArray jsonArray, String targetTable)
    {
        boolean result = false;
        if (jsonArray != null && store.getTableSql(targetTable) != null)
        {
            try
            {
                store.beginTransaction3();
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    if (!running)
                    {
                        break;
                    }
                    JSONObject row = jsonArray.optJSONObject(i);
                    values.clear();
                    if (row != null)
                    {
                        String recordMtripId = row.optString("id");
                        String languageCode = row.optString("lang");
                        String name = row.optString("name");
                        values.put("zname", name);
                        values.put("zlanguage", languageCode);
                        values.put("zidmtrip", recordMtripId);
                        // The category key is used both as a column value and inside the WHERE
                        // text. An unresolved category puts whatever getCategoryPk returns into
                        // both.
                        String categoryPk = store.getCategoryPk(row.optString("category_id"));
                        values.put("ZCATEGORY", categoryPk);
                        int updated = store.update(targetTable, "zidmtrip=?  or (zidmtrip is null and zcategory = " + categoryPk + " and zlanguage like ?) ", values, new String[] { recordMtripId, languageCode });
                        if (updated == 0)
                        {
                            store.insert(targetTable, values);
                        }
                    }
                }
                result = true;
            }
            catch (Throwable e)
            {
                AppUtils.logException(e, false);
            }
            finally
            {
                if (store != null)
                {
                    store.endTransaction3();
                    store.setTransactionSuccessful();
                }
            }
        }
        return result;
    }

    /**
     * Upserts subjects with colors, symbol, display flags and type, and marks each one active. The
     * icon color is fixed to #ffffff. The main color is set only when color_from is non-empty, and
     * # is always prefixed.
     */
    private boolean syncSubjects(JSONArray jsonArray, String targetTable)
    {
        boolean result = false;
        if (jsonArray != null && store.getTableSql(targetTable) != null)
        {
            try
            {
                store.beginTransaction3();
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    if (!running)
                    {
                        break;
                    }
                    JSONObject row = jsonArray.optJSONObject(i);
                    values.clear();
                    if (row != null)
                    {
                        String recordMtripId = row.optString("id");
                        values.put("zname", row.optString("name"));
                        values.put("zidmtrip", recordMtripId);
                        values.put("zposition", row.optString("position"));
                        String colorFrom = row.optString("color_from");
                        if (!AppUtils.isNullOrEmpty(colorFrom))
                        {
                            values.put("ZA_MAINCOLOR", "#" + colorFrom);
                        }
                        values.put("ZA_ICONCOLOR", "#ffffff");
                        values.put("zsymbol", GuideUtils.intToHexChar(row.optInt("symbol")));
                        // Each display flag becomes 1 only when the field is a true boolean or the
                        // text "true", and 0 otherwise.
                        values.put("ZSHOW_ON_MAP", row.optBoolean("show_on_map") ? 1 : 0);
                        values.put("ZSHOW_PICTURE", row.optBoolean("show_picture") ? 1 : 0);
                        values.put("ZSHOW_RATING ", row.optBoolean("show_rating") ? 1 : 0);
                        values.put("ZIS_IN_GENIUS_FAV", row.optBoolean("is_in_genius_fav") ? 1 : 0);
                        values.put("ZTYPE", row.optString("subject_type"));
                        values.put("zactive", "1");
                        int updated = store.update(targetTable, "zidmtrip=?", values, new String[] { recordMtripId });
                        if (updated == 0)
                        {
                            store.insert(targetTable, values);
                        }
                    }
                }
                result = true;
            }
            catch (Throwable e)
            {
                AppUtils.logException(e, false);
            }
            finally
            {
                if (store != null)
                {
                    store.endTransaction3();
                    store.setTransactionSuccessful();
                }
            }
        }
        return result;
    }

    /**
     * Upserts city areas with name and local city key. Called through applySection for the
     * CityArea section, after City, so cities added in the same update resolve here.
     */
    private boolean syncCityAreas(JSONArray jsonArray, String targetTable)
    {
        boolean result = false;
        if (jsonArray != null && store.getTableSql(targetTable) != null)
        {
            try
            {
                store.beginTransaction3();
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    if (!running)
                    {
                        break;
                    }
                    JSONObject row = jsonArray.optJSONObject(i);
                    values.clear();
                    if (row != null)
                    {
                        String recordMtripId = row.optString("id");
                        values.put("zname", row.optString("name"));
                        values.put("zidmtrip", recordMtripId);
                        int cityPk = store.tableExists(row.optString("city_id"), "zcity");
                        values.put("zcity", Integer.valueOf(cityPk));
                        int updated = store.update(targetTable, "zidmtrip=?", values, new String[] { recordMtripId });
                        if (updated == 0)
                        {
                            store.insert(targetTable, values);
                        }
                    }
                }
                result = true;
            }
            catch (Throwable e)
            {
                AppUtils.logException(e, false);
            }
            finally
            {
                if (store != null)
                {
                    store.endTransaction3();
                    store.setTransactionSuccessful();
                }
            }
        }
        return result;
    }

    /**
     * Upserts cities with their guide, currency and country references turned into local keys.
     * zguide is set only when the guide resolves to a positive key, while currency and country are
     * stored whatever tableExists returns. Guide and Currency are applied earlier in applyUpdates.
     */
    private boolean syncCities(JSONArray jsonArray, String targetTable)
    {
        boolean result = false;
        if (jsonArray != null && store.getTableSql(targetTable) != null)
        {
            try
            {
                store.beginTransaction3();
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    if (!running)
                    {
                        break;
                    }
                    JSONObject row = jsonArray.optJSONObject(i);
                    values.clear();
                    if (row != null)
                    {
                        int guidePk = store.tableExists(row.optString("guide_id"), "zguide");
                        if (guidePk > 0)
                        {
                            values.put("zguide", guidePk);
                        }
                        String recordMtripId = row.optString("id");
                        values.put("zname", row.optString("name"));
                        // A missing position defaults to 0 through the two-argument optInt.
                        values.put("zposition", row.optInt("position", 0));
                        values.put("zidmtrip", recordMtripId);
                        values.put("zproductsku", row.optString("product_sku"));
                        values.put("ZSYNCWITHBOOKINGCOM", Utils.normalizeBoolean(row.optString("sync_with_booking_com")));
                        values.put("zidmtrip", recordMtripId);
                        int currencyPk = store.tableExists(row.optString("currency_id"), "ZCURRENCY");
                        values.put("ZCURRENCY", Integer.valueOf(currencyPk));
                        int countryPk = store.tableExists(row.optString("country_id"), "zcountry");
                        values.put("zcountry", Integer.valueOf(countryPk));
                        int updated = store.update(targetTable, "zidmtrip=?", values, new String[] { recordMtripId });
                        if (updated == 0)
                        {
                            store.insert(targetTable, values);
                        }
                    }
                }
                result = true;
            }
            catch (Throwable e)
            {
                AppUtils.logException(e, false);
            }
            finally
            {
                if (store != null)
                {
                    store.endTransaction3();
                    store.setTransactionSuccessful();
                }
            }
        }
        return result;
    }

    /**
     * Upserts period types. A period type named "Accommodation", ignoring case, gets
     * ZISACCOMMODATION 1. A max_items of exactly 1 sets ZCLOSEADDAFTERSELECTION, while a missing
     * value reads as 0 and leaves it off.
     */
    private boolean syncPeriodTypes(JSONArray jsonArray, String targetTable)
    {
        boolean result = false;
        if (jsonArray != null && store.getTableSql(targetTable) != null)
        {
            try
            {
                store.beginTransaction3();
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    if (!running)
                    {
                        break;
                    }
                    JSONObject row = jsonArray.optJSONObject(i);
                    values.clear();
                    if (row != null)
                    {
                        String recordMtripId = row.optString("id");
                        values.put("zname", row.optString("name"));
                        if (row.optString("name").equalsIgnoreCase("Accommodation"))
                        {
                            values.put("ZISACCOMMODATION", Integer.valueOf(1));
                        }
                        else
                        {
                            values.put("ZISACCOMMODATION", Integer.valueOf(0));
                        }
                        if (row.optInt("max_items") == 1)
                        {
                            values.put("ZCLOSEADDAFTERSELECTION", Integer.valueOf(1));
                        }
                        else
                        {
                            values.put("ZCLOSEADDAFTERSELECTION", Integer.valueOf(0));
                        }
                        values.put("ZPOSITION", Integer.valueOf(row.optInt("position")));
                        int updated = store.update(targetTable, "zidmtrip=?", values, new String[] { recordMtripId });
                        if (updated == 0)
                        {
                            store.insert(targetTable, values);
                        }
                    }
                }
                result = true;
            }
            catch (Throwable e)
            {
                AppUtils.logException(e, false);
            }
            finally
            {
                if (store != null)
                {
                    store.endTransaction3();
                    store.setTransactionSuccessful();
                }
            }
        }
        return result;
    }

    /**
     * Upserts city types into the table passed in (ZRegionType from applyUpdates). ZIMPORTANCE is
     * written only when the field is present, so an update without it keeps the old importance.
     */
    private boolean syncCityTypes(JSONArray jsonArray, String targetTable)
    {
        boolean result = false;
        if (jsonArray != null && store.getTableSql(targetTable) != null)
        {
            try
            {
                store.beginTransaction3();
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    if (!running)
                    {
                        break;
                    }
                    JSONObject row = jsonArray.optJSONObject(i);
                    values.clear();
                    if (row != null)
                    {
                        if (row.has("importance"))
                        {
                            values.put("ZIMPORTANCE", Integer.valueOf(row.optInt("importance")));
                        }
                        values.put("zname", row.optString("name"));
                        values.put("ZPRODUCT_SKU", row.optString("product_sku"));
                        int recordMtripId = row.optInt("id");
                        values.put("zidmtrip", Integer.valueOf(recordMtripId));
                        int updated = store.update(targetTable, "zidmtrip=?", values, new String[] { String.valueOf(recordMtripId) });
                        if (updated == 0)
                        {
                            store.insert(targetTable, values);
                        }
                    }
                }
                result = true;
            }
            catch (Throwable e)
            {
                AppUtils.logException(e, false);
            }
            finally
            {
                if (store != null)
                {
                    store.endTransaction3();
                    store.setTransactionSuccessful();
                }
            }
        }
        return result;
    }

    /**
     * Upserts source links for both the ModelSource and PoiGuideSource sections. A change needs a
     * known source type. The model column depends on model_type and receives whatever
     * getPrimaryKey returns, including a non-positive result.
     */
    private boolean syncModelSources(JSONArray jsonArray, String targetTable)
    {
        boolean result = false;
        if (jsonArray != null && store.getTableSql(targetTable) != null)
        {
            try
            {
                store.beginTransaction3();
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    if (!running)
                    {
                        break;
                    }
                    JSONObject row = jsonArray.optJSONObject(i);
                    values.clear();
                    if (row != null)
                    {
                        int sourcePk = store.getPrimaryKey(row.optInt("source_id"), "ZSourceType");
                        if (sourcePk <= 0)
                        {
                            continue;
                        }
                        values.put("ZSOURCETYPE", Integer.valueOf(sourcePk));
                        values.put("ZURL", row.optString("external_link"));
                        String modelType = row.optString("model_type");
                        if ("Poi".equalsIgnoreCase(modelType))
                        {
                            values.put("ZPOI", Integer.valueOf(store.getPrimaryKey(row.optInt("model_id"), "ZATTRACTION")));
                        }
                        else if ("Picture".equalsIgnoreCase(modelType))
                        {
                            values.put("ZPICTURE", Integer.valueOf(store.getPrimaryKey(row.optInt("model_id"), "ZPICTURE")));
                        }
                        else if ("Article".equalsIgnoreCase(modelType))
                        {
                            values.put("ZARTICLE", Integer.valueOf(store.getPrimaryKey(row.optInt("model_id"), "ZARTICLE")));
                        }
                        else if ("Review".equalsIgnoreCase(modelType))
                        {
                            values.put("ZREVIEW", Integer.valueOf(store.getPrimaryKey(row.optInt("model_id"), "ZREVIEW")));
                        }
                        else if ("Description".equalsIgnoreCase(modelType))
                        {
                            values.put("ZDESC", Integer.valueOf(store.getPrimaryKey(row.optInt("model_id"), "ZDESCRIPTION")));
                        }
                        // The record id is taken from id when the field exists and from
                        // model_source_id otherwise. The two section formats therefore land in the
                        // same zidmtrip column.
                        int recordMtripId = row.has("id") ? row.optInt("id") : row.optInt("model_source_id");
                        values.put("zidmtrip", Integer.valueOf(recordMtripId));
                        int updated = store.update(targetTable, "zidmtrip=?", values, new String[] { String.valueOf(recordMtripId) });
                        if (updated == 0)
                        {
                            store.insert(targetTable, values);
                        }
                    }
                }
                result = true;
            }
            catch (Throwable e)
            {
                AppUtils.logException(e, false);
            }
            finally
            {
                if (store != null)
                {
                    store.endTransaction3();
                    store.setTransactionSuccessful();
                }
            }
        }
        return result;
    }

    /**
     * Links graphics to cities. Changes whose city or graphic does not resolve to a positive local
     * key are skipped. Graphic and City are applied before GraphicCity in applyUpdates.
     */
    private boolean syncGraphicCities(JSONArray jsonArray, String targetTable)
    {
        boolean result = false;
        if (jsonArray != null && store.getTableSql(targetTable) != null)
        {
            try
            {
                store.beginTransaction3();
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    if (!running)
                    {
                        break;
                    }
                    JSONObject row = jsonArray.optJSONObject(i);
                    values.clear();
                    if (row != null)
                    {
                        int cityPk = store.getPrimaryKey(row.optInt("city_id"), "zcity");
                        int graphicPk = store.getPrimaryKey(row.optInt("graphic_id"), "zgraphic");
                        if (cityPk <= 0 || graphicPk <= 0)
                        {
                            continue;
                        }
                        values.put("zcity", Integer.valueOf(cityPk));
                        values.put("zgraphic", Integer.valueOf(graphicPk));
                        int recordMtripId = row.optInt("id");
                        values.put("zidmtrip", Integer.valueOf(recordMtripId));
                        int updated = store.update(targetTable, "zidmtrip=?", values, new String[] { String.valueOf(recordMtripId) });
                        if (updated == 0)
                        {
                            store.insert(targetTable, values);
                        }
                    }
                }
                result = true;
            }
            catch (Throwable e)
            {
                AppUtils.logException(e, false);
            }
            finally
            {
                if (store != null)
                {
                    store.endTransaction3();
                    store.setTransactionSuccessful();
                }
            }
        }
        return result;
    }

    /**
     * Upserts source types with name and visibility. Every section that resolves sources against
     * ZSourceType comes after Source in applyUpdates.
     */
    private boolean syncSources(JSONArray jsonArray, String targetTable)
    {
        boolean result = false;
        if (jsonArray != null && store.getTableSql(targetTable) != null)
        {
            try
            {
                store.beginTransaction3();
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    if (!running)
                    {
                        break;
                    }
                    JSONObject row = jsonArray.optJSONObject(i);
                    values.clear();
                    if (row != null)
                    {
                        int recordMtripId = row.optInt("id");
                        values.put("zidmtrip", Integer.valueOf(recordMtripId));
                        values.put("zname", row.optString("name"));
                        values.put("ZVISIBLE", Integer.valueOf(row.optBoolean("visible") ? 1 : 0));
                        int updated = store.update(targetTable, "zidmtrip=?", values, new String[] { String.valueOf(recordMtripId) });
                        if (updated == 0)
                        {
                            store.insert(targetTable, values);
                        }
                    }
                }
                result = true;
            }
            catch (Throwable e)
            {
                AppUtils.logException(e, false);
            }
            finally
            {
                if (store != null)
                {
                    store.endTransaction3();
                    store.setTransactionSuccessful();
                }
            }
        }
        return result;
    }

    /**
     * Links period types to subjects. Changes whose subject or period type does not resolve to a
     * positive local key are skipped.
     */
    private boolean syncPeriodTypeSubjects(JSONArray jsonArray, String targetTable)
    {
        boolean result = false;
        if (jsonArray != null && store.getTableSql(targetTable) != null)
        {
            try
            {
                store.beginTransaction3();
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    if (!running)
                    {
                        break;
                    }
                    JSONObject row = jsonArray.optJSONObject(i);
                    values.clear();
                    if (row != null)
                    {
                        int subjectPk = store.getPrimaryKey(row.optInt("subject_id"), "ZSUBJECT");
                        int periodTypePk = store.getPrimaryKey(row.optInt("period_type_id"), "ZPERIODTYPE");
                        if (subjectPk <= 0 || periodTypePk <= 0)
                        {
                            continue;
                        }
                        values.put("ZSUBJECT", Integer.valueOf(subjectPk));
                        values.put("ZPERIODTYPE", Integer.valueOf(periodTypePk));
                        int recordMtripId = row.optInt("id");
                        values.put("zidmtrip", Integer.valueOf(recordMtripId));
                        int updated = store.update(targetTable, "zidmtrip=?", values, new String[] { String.valueOf(recordMtripId) });
                        if (updated == 0)
                        {
                            store.insert(targetTable, values);
                        }
                    }
                }
                result = true;
            }
            catch (Throwable e)
            {
                AppUtils.logException(e, false);
            }
            finally
            {
                if (store != null)
                {
                    store.endTransaction3();
                    store.setTransactionSuccessful();
                }
            }
        }
        return result;
    }

    /**
     * Updates existing guides only. A change for a guide missing locally makes the method return
     * false at once; the rows after it are not applied, though the finally still ends the
     * transaction. ZISCONTAINER is written only when is_container normalizes to a non-empty value.
     */
    private boolean syncGuides(JSONArray jsonArray, String targetTable)
    {
        boolean result = false;
        if (jsonArray != null && store.getTableSql(targetTable) != null)
        {
            try
            {
                store.beginTransaction3();
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    if (!running)
                    {
                        break;
                    }
                    JSONObject row = jsonArray.optJSONObject(i);
                    values.clear();
                    if (row != null)
                    {
                        String recordMtripId = row.optString("id");
                        values.put("zname", row.optString("name"));
                        values.put("ZSKU", row.optString("product_sku"));
                        String isContainer = Utils.normalizeBoolean(row.optString("is_container"));
                        if (!AppUtils.isNullOrEmpty(isContainer))
                        {
                            values.put("ZISCONTAINER", isContainer);
                        }
                        int updated = store.update(targetTable, "zidmtrip=?", values, new String[] { recordMtripId });
                        if (updated == 0)
                        {
                            return false;
                        }
                    }
                }
                result = true;
            }
            catch (Throwable e)
            {
                AppUtils.logException(e, false);
            }
            finally
            {
                if (store != null)
                {
                    store.endTransaction3();
                    store.setTransactionSuccessful();
                }
            }
        }
        return result;
    }

    /**
     * Upserts article categories and marks each one active (ZISACTIVE 1). Renamed or reactivated
     * categories are handled the same way as new ones.
     */
    private boolean syncArticleCategories(JSONArray jsonArray, String targetTable)
    {
        boolean result = false;
        if (jsonArray != null && store.getTableSql(targetTable) != null)
        {
            try
            {
                store.beginTransaction3();
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    if (!running)
                    {
                        break;
                    }
                    JSONObject row = jsonArray.optJSONObject(i);
                    values.clear();
                    if (row != null)
                    {
                        String recordMtripId = row.optString("id");
                        values.put("zname", row.optString("name"));
                        values.put("zidmtrip", recordMtripId);
                        values.put("ZISACTIVE", "1");
                        int updated = store.update(targetTable, "zidmtrip=?", values, new String[] { recordMtripId });
                        if (updated == 0)
                        {
                            store.insert(targetTable, values);
                        }
                    }
                }
                result = true;
            }
            catch (Throwable e)
            {
                AppUtils.logException(e, false);
                AppUtils.logException(e, false);
            }
            finally
            {
                if (store != null)
                {
                    store.endTransaction3();
                    store.setTransactionSuccessful();
                }
            }
        }
        return result;
    }

    /**
     * Upserts articles with their category, city and guide references turned into local keys by
     * tableExists. All three sections are applied earlier in applyUpdates.
     */
    private boolean syncArticles(JSONArray jsonArray, String targetTable)
    {
        boolean result = false;
        if (jsonArray != null && store.getTableSql(targetTable) != null)
        {
            try
            {
                store.beginTransaction3();
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    if (!running)
                    {
                        break;
                    }
                    JSONObject row = jsonArray.optJSONObject(i);
                    values.clear();
                    if (row != null)
                    {
                        String recordMtripId = row.optString("id");
                        int articleCategoryPk = store.tableExists(row.optString("article_category_id"), "ZARTICLECATEGORY");
                        values.put("zarticlecategory", Integer.valueOf(articleCategoryPk));
                        int cityPk = store.tableExists(row.optString("city_id"), "ZCITY");
                        values.put("zcity", Integer.valueOf(cityPk));
                        values.put("zposition", row.optString("position"));
                        values.put("zidmtrip", recordMtripId);
                        int guidePk = store.tableExists(row.optString("guide_id"), "ZGUIDE");
                        values.put("zguide", Integer.valueOf(guidePk));
                        int updated = store.update(targetTable, "zidmtrip=?", values, new String[] { recordMtripId });
                        if (updated == 0)
                        {
                            store.insert(targetTable, values);
                        }
                    }
                }
                result = true;
            }
            catch (Throwable e)
            {
                AppUtils.logException(e, false);
            }
            finally
            {
                if (store != null)
                {
                    store.endTransaction3();
                    store.setTransactionSuccessful();
                }
            }
        }
        return result;
    }

    /**
     * Upserts parent and child links between articles. It then points the child article's
     * ZSUPERARTICLE at this link row's local key, so the child refers to the link row itself
     * rather than directly to the parent article.
     */
    private boolean syncArticleSubarticles(JSONArray jsonArray, String targetTable)
    {
        boolean result = false;
        if (jsonArray != null && store.getTableSql(targetTable) != null)
        {
            try
            {
                store.beginTransaction3();
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    if (!running)
                    {
                        break;
                    }
                    JSONObject row = jsonArray.optJSONObject(i);
                    values.clear();
                    if (row != null)
                    {
                        String recordMtripId = row.optString("id");
                        int articlePk = store.tableExists(row.optString("article_id"), "ZARTICLE");
                        int subArticlePk = store.tableExists(row.optString("sub_article_id"), "ZARTICLE");
                        values.put("ZPARENT", Integer.valueOf(articlePk));
                        values.put("ZSUBARTICLE", Integer.valueOf(subArticlePk));
                        values.put("zidmtrip", recordMtripId);
                        int updated = store.update(targetTable, "zidmtrip=?", values, new String[] { recordMtripId });
                        if (updated == 0)
                        {
                            store.insert(targetTable, values);
                        }
                        values.clear();
                        // tableExists looks up the link row just written, by its zidmtrip. The
                        // update then targets the child article by its server id.
                        values.put("ZSUPERARTICLE", Integer.valueOf(store.tableExists(recordMtripId, "ZSUBARTICLE")));
                        store.update("ZARTICLE", "zidmtrip=?", values, new String[] { row.optString("sub_article_id") });
                    }
                }
                result = true;
            }
            catch (Throwable e)
            {
                AppUtils.logException(e, false);
            }
            finally
            {
                if (store != null)
                {
                    store.endTransaction3();
                    store.setTransactionSuccessful();
                }
            }
        }
        return result;
    }

    /**
     * Upserts description text per record. The attraction column is set only when the attraction
     * resolves. When poi_name is non-empty and not the text "null", it is also saved as the
     * attraction's translated name in the description's language.
     */
    private boolean syncDescriptions(JSONArray jsonArray, String targetTable)
    {
        boolean result = false;
        if (jsonArray != null && store.getTableSql(targetTable) != null)
        {
            try
            {
                store.beginTransaction3();
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    if (!running)
                    {
                        break;
                    }
                    JSONObject row = jsonArray.optJSONObject(i);
                    values.clear();
                    if (row != null)
                    {
                        String recordMtripId = row.optString("id");
                        values.put("zidmtrip", recordMtripId);
                        int poiId = row.optInt("poi_id");
                        // getPrimaryKey receives the raw poi_id field again. This is the same
                        // attraction that saveTranslation is given further down.
                        int attractionPk = store.getPrimaryKey(row.optInt("poi_id"), "zattraction");
                        if (attractionPk > 0)
                        {
                            values.put("zattraction", attractionPk);
                        }
                        String languageId = row.optString("language_id");
                        values.put("zlanguage", store.getLanguageCode(languageId));
                        values.put("ztexthtml", row.optString("text_html"));
                        values.put("zexternallink", row.optString("external_link"));
                        int articlePk = store.tableExists(row.optString("article_id"), "zarticle");
                        values.put("zarticle", Integer.valueOf(articlePk));
                        values.put("zsubject", Utils.defaultIfEmpty(row.optString("subject"), ""));
                        int updated = store.update(targetTable, "zidmtrip=?", values, new String[] { recordMtripId });
                        if (updated == 0)
                        {
                            store.insert(targetTable, values);
                        }
                        String poiName = row.optString("poi_name");
                        if (poiName != null && poiName.length() > 0 && !poiName.equalsIgnoreCase("null"))
                        {
                            values.clear();
                            store.saveTranslation(store.getPrimaryKey(poiId, "zattraction"), poiName, store.getLanguageCode(languageId));
                        }
                    }
                }
                result = true;
            }
            catch (Throwable e)
            {
                AppUtils.logException(e, false);
            }
            finally
            {
                if (store != null)
                {
                    store.endTransaction3();
                    store.setTransactionSuccessful();
                }
            }
        }
        return result;
    }

    /**
     * Upserts attractions from the full Poi change. The address is built from its parts, the price
     * range is coded as a number, and every upserted attraction is marked active with its featured
     * flag reset. New attractions start with popularity rank -1. An insert failure returns false
     * at once, and the finally still ends the transaction.
     */
    private boolean syncPois(JSONArray jsonArray, String targetTable)
    {
        boolean result = false;
        if (jsonArray != null && store.getTableSql(targetTable) != null)
        {
            try
            {
                store.beginTransaction3();
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    if (!running)
                    {
                        break;
                    }
                    if (jsonArray.optJSONObject(i) != null)
                    {
                        values.clear();
                        // The city area is resolved first, so the zcity derived from it can be
                        // stored next.
                        values.put("zcityarea", Integer.valueOf(store.tableExists(jsonArray.optJSONObject(i).optString("city_area_id"), "zcityarea")));
                        values.put("zcity", store.getCityPkByAreaId(jsonArray.optJSONObject(i).optString("city_area_id")));
                        values.put("zidmtrip", jsonArray.optJSONObject(i).optString("id"));
                        values.put("zname", jsonArray.optJSONObject(i).optString("name"));
                        values.put("zphone2", jsonArray.optJSONObject(i).optString("phone2"));
                        String street = jsonArray.optJSONObject(i).optString("street");
                        values.put("zstreet", street);
                        String houseNo = jsonArray.optJSONObject(i).optString("house_no");
                        values.put("zhouseno", houseNo);
                        // zaddress is set only when street is non-empty. "12" and "Main St" give
                        // "12 Main St", a street alone gives just the street, and an update
                        // without a street keeps the old address.
                        if (!AppUtils.isNullOrEmpty(street))
                        {
                            if (!AppUtils.isNullOrEmpty(houseNo))
                            {
                                values.put("zaddress", houseNo + " " + street);
                            }
                            else
                            {
                                values.put("zaddress", street);
                            }
                        }
                        // Puts zcity a second time, from city_id. ContentValues keeps the last
                        // put, so this value replaces the one derived from the city area.
                        values.put("zcity", store.getCityPk(jsonArray.optJSONObject(i).optString("city_id")));
                        values.put("ZDURATION", jsonArray.optJSONObject(i).optString("visit_duration"));
                        values.put("zcontactname", jsonArray.optJSONObject(i).optString("contact_name"));
                        values.put("zbookingid", Utils.defaultIfEmpty(jsonArray.optJSONObject(i).optString("reservation_code"), ""));
                        // A missing or non-numeric room count becomes -1 through valueOrDefault.
                        values.put("ZNUMBEROFROOMS", Utils.valueOrDefault(jsonArray.optJSONObject(i).optString("nb_rooms"), -1));
                        String priceRange = jsonArray.optJSONObject(i).optString("price_range");
                        String priceRangeValue;
                        // low, middle and high map to "1", "2" and "3", ignoring case. Any other
                        // text, including an empty one, maps to "0".
                        if (priceRange.equalsIgnoreCase("low"))
                        {
                            priceRangeValue = "1";
                        }
                        else if (priceRange.equalsIgnoreCase("middle"))
                        {
                            priceRangeValue = "2";
                        }
                        else if (priceRange.equalsIgnoreCase("high"))
                        {
                            priceRangeValue = "3";
                        }
                        else
                        {
                            priceRangeValue = "0";
                        }
                        values.put("ZPRICERANGE", priceRangeValue);
                        // Reactivates an attraction that an earlier Poi removal deactivated, as
                        // long as its row still exists.
                        values.put("ZISACTIVE", "1");
                        // PoiFeatured is applied after Poi in applyUpdates and sets the real flag
                        // again.
                        values.put("ZFEATURED", "0");
                        int updated = store.update(targetTable, "zidmtrip=?", values, new String[] { jsonArray.optJSONObject(i).optString("id") });
                        if (updated == 0)
                        {
                            // Added only on the insert path. Updates keep the rank last written by
                            // updatePopularity.
                            values.put("zpopularityrank", Integer.valueOf(-1));
                            long newId = store.insert(targetTable, values);
                            if (newId == -1L)
                            {
                                return false;
                            }
                        }
                    }
                }
                result = true;
            }
            catch (Throwable e)
            {
                AppUtils.logException(e, false);
            }
            finally
            {
                if (store != null)
                {
                    store.endTransaction3();
                    store.setTransactionSuccessful();
                }
            }
        }
        return result;
    }

    /**
     * Upserts any table whose JSON keys can be mapped onto its column names. It is used for
     * BoundingBox and FacilityType. The id field only selects the row. Empty values and the text
     * "null" are skipped, so they never overwrite a column. An insert failure returns false at
     * once.
     */
    private boolean syncGenericRows(JSONArray jsonArray, String targetTable)
    {
        boolean result = false;
        if (jsonArray != null)
        {
            String tableSql = store.getTableSql(targetTable);
            if (tableSql != null)
            {
                try
                {
                    store.beginTransaction3();
                    // Lower-cased once, so each column check below compares lower-case text with
                    // lower-case text.
                    tableSql = tableSql.toLowerCase(Locale.getDefault());
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        if (!running)
                        {
                            break;
                        }
                        JSONObject row = jsonArray.optJSONObject(i);
                        if (row != null)
                        {
                            values.clear();
                            Iterator<String> rowKeys = row.keys();
                            while (rowKeys.hasNext())
                            {
                                String originalKey = rowKeys.next().toString();
                                String value = row.optString(originalKey);
                                new StringBuilder().append(originalKey).append("<<<<key:value>>>").append(value);
                                // The id is left out of the columns, and empty or "null" values
                                // are skipped. On update those columns therefore keep their old
                                // values.
                                if (originalKey.equalsIgnoreCase("id") || value == null || value.length() <= 0 || value.equalsIgnoreCase("null"))
                                {
                                    continue;
                                }
                                // Maps the server's field name onto the local column name.
                                String loweredKey = originalKey;
                                // The specific renames run before the general _id and underscore
                                // removal. Order matters: nearby_poi_id must become idnearbypoi
                                // before poi_id is replaced, or it would end up as nearbyidmtrip.
                                loweredKey = loweredKey.replaceAll("visit_duration", "duration");
                                loweredKey = loweredKey.replaceAll("nb_rooms", "NUMBEROFROOMS");
                                loweredKey = loweredKey.replaceAll("reservation_code", "BOOKINGID");
                                loweredKey = loweredKey.replaceAll("nearby_poi_id", "idnearbypoi").replaceAll("poi_id", "idmtrip");
                                // Generic rule: city_area_id becomes city_area and then cityarea,
                                // which the Z prefix turns into Zcityarea.
                                loweredKey = loweredKey.replaceAll("_id", "");
                                loweredKey = loweredKey.replaceAll("_", "");
                                loweredKey = loweredKey.replaceAll("popularity", "POPULARITYRANK");
                                loweredKey = loweredKey.replaceAll("poi_name", "NAME");
                                loweredKey = "Z" + loweredKey;
                                // A key of lang becomes zlanguage. Keys ending in language_id
                                // already become Zlanguage through the _id rule.
                                if (loweredKey.equalsIgnoreCase("zlang"))
                                {
                                    loweredKey = "zlanguage";
                                }
                                // Substring test against the CREATE statement. A key whose name
                                // appears nowhere in it is dropped without error.
                                if (!tableSql.contains(loweredKey.toLowerCase(Locale.getDefault())))
                                {
                                    new StringBuilder("NoSuchColumnException : ").append(loweredKey).append(":").append(value).append(" ORIGINAL KEY =").append(originalKey);
                                    continue;
                                }
                                // Three foreign keys are turned into local keys: a country's
                                // language, a city's country, and a bounding box's city or city
                                // area.
                                if (loweredKey.equalsIgnoreCase("zlanguage") && targetTable.equalsIgnoreCase("zcountry"))
                                {
                                    values.put(loweredKey, store.getLanguagePk(value));
                                }
                                else if (loweredKey.equalsIgnoreCase("zcountry") && targetTable.equalsIgnoreCase("zcity"))
                                {
                                    values.put(loweredKey, store.tableExists(value, "zcountry") + "");
                                }
                                else if (targetTable.equalsIgnoreCase("ZBoundingBox") && (loweredKey.equalsIgnoreCase("zcity") || loweredKey.equalsIgnoreCase("zcityarea")))
                                {
                                    values.put(loweredKey, store.tableExists(value, loweredKey) + "");
                                }
                                else
                                {
                                    // Every other value goes through Utils.normalizeBoolean before
                                    // being stored.
                                    values.put(loweredKey, Utils.normalizeBoolean(value));
                                }
                                new StringBuilder(" KEY3:VALUE Z ").append(loweredKey).append(":").append(value);
                            }
                            // The match uses optInt, so a missing or non-numeric id looks for
                            // zidmtrip "0".
                            int updated = store.update(targetTable, "zidmtrip=?", values, new String[] { row.optInt("id") + "" });
                            if (updated == 0)
                            {
                                // On insert the server id is added for attractions and bounding
                                // boxes unless a mapped key such as poi_id has already supplied
                                // zidmtrip.
                                if ((targetTable.equalsIgnoreCase("Zattraction") || targetTable.equalsIgnoreCase("ZBoundingBox")) && !values.containsKey("zidmtrip"))
                                {
                                    values.put("zidmtrip", row.optInt("id") + "");
                                }
                                long newId = store.insert(targetTable, values);
                                if (newId == -1L)
                                {
                                    new StringBuilder("error updating ").append(targetTable).append(" : zidmtrip=?");
                                    return false;
                                }
                            }
                        }
                    }
                    result = true;
                }
                catch (Throwable e)
                {
                    AppUtils.logException(e, false);
                }
                finally
                {
                    if (store != null)
                    {
                        store.endTransaction3();
                        store.setTransactionSuccessful();
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * Posts each attraction from the suggestion cursor to the suggestion server as its own
     * multipart request, attaching its picture when the file is cached. Attractions are marked
     * suggested one by one on success. The return value reflects only the last attraction posted.
     * Any exception returns false, and the finally closes the cursor and the store transaction.
     */
    public final boolean uploadPoiSuggestions(final String s) {
        Cursor attractionsCursor = null;
        boolean b = true;
        try {
            this.store.beginTransaction3();
            // The caller's string selects the attractions and also fills the product header below.
            attractionsCursor = this.store.getAttractionsCursor(this.language, s);
            final JSONObject jsonObject = new JSONObject();
            b = true;
            // Ends when the cursor is exhausted or running is cleared. A null cursor leaves the
            // method with b true and nothing sent.
            while (attractionsCursor != null && attractionsCursor.moveToNext() && this.running) {
                final PointOfInterest2 poi = new PointOfInterest2(attractionsCursor.getInt(attractionsCursor.getColumnIndex("_id")));
                poi.setLatitude(attractionsCursor.getDouble(attractionsCursor.getColumnIndex("ZA_ZLATITUDE")));
                poi.setLongitude(attractionsCursor.getDouble(attractionsCursor.getColumnIndex("ZA_ZLONGITUDE")));
                poi.name = attractionsCursor.getString(attractionsCursor.getColumnIndex("ZA_ZNAME"));
                // The ZA_ZPICTURE value is kept in mapLink. It names the image file attached below
                // and is passed on when the attraction is marked suggested.
                poi.mapLink = attractionsCursor.getString(attractionsCursor.getColumnIndex("ZA_ZPICTURE"));
                poi.subjectId = attractionsCursor.getInt(attractionsCursor.getColumnIndex("ZIDMTRIP"));
                poi.categoryId = attractionsCursor.getInt(attractionsCursor.getColumnIndex("ZCATEGORY_ZIDMTRIP"));
                poi.description = attractionsCursor.getString(attractionsCursor.getColumnIndex("ZDESCRIPTION_ZTEXTHTML"));
                poi.phone = attractionsCursor.getString(attractionsCursor.getColumnIndex("ZA_ZPHONE"));
                poi.zipCode = attractionsCursor.getString(attractionsCursor.getColumnIndex("ZA_ZZIP"));
                poi.street = attractionsCursor.getString(attractionsCursor.getColumnIndex("ZA_ZSTREET"));
                poi.email = attractionsCursor.getString(attractionsCursor.getColumnIndex("ZA_ZEMAIL"));
                poi.houseNumber = attractionsCursor.getString(attractionsCursor.getColumnIndex("ZA_ZHOUSE_NUMBER"));
                if (!this.running) {
                    break;
                }
                // The same wrapper object is reused for every attraction. Put replaces the
                // previous poi_suggestion, so each request carries only the current one.
                jsonObject.put("poi_suggestion", new JSONObject(poi.toJsonString()));
                final MultipartParams multipartParams = new MultipartParams();
                multipartParams.addPart("suggestion[data_type]", new StringBody("poi_suggestion", ContentType.TEXT_PLAIN));
                // The Java literal "\\n" is a backslash followed by n. It replaces the escaped
                // newlines inside the JSON text with spaces, leaving real line breaks untouched.
                multipartParams.addPart("suggestion[data]", new StringBody(jsonObject.toString().replace("\\n", " "), ContentType.APPLICATION_JSON));
                // A picture part is added only when the cached file exists. Otherwise the
                // suggestion goes without an image.
                if (poi.mapLink != null && ImageCache.fileExists(poi.mapLink, this.context)) {
                    multipartParams.addPart("suggestion[pictures_attributes][][image]", new FileBody(new File(ImageCache.getFilePath(poi.mapLink, this.context)), ContentType.DEFAULT_BINARY, poi.mapLink));
                }
                final HeaderParams headerParams = new HeaderParams();
                headerParams.addHeader("X-mTrip-Prod", s + "|" + this.appVersion);
                // Uploads encrypt the request description under sessionKey, where downloads use
                // userKey.
                headerParams.addHeader("X-mTrip-Dict", Base64.encode(Utils.encryptAes(this.buildRequestBody().getBytes("UTF-8"), this.sessionKey)));
                if (HttpUtil.post(suggestServerUrl + "/suggestions", false, multipartParams, headerParams).isSuccess()) {
                    // Marking happens only after a successful post. A failed attraction stays
                    // pending and is offered again on the next run.
                    this.store.markAttractionSuggested(poi.poiId, poi.mapLink);
                    b = true;
                }
                else {
                    b = false;
                }
            }
        }
        catch (Exception ex) {
            return false;
        }
        finally {
            if (attractionsCursor != null) {
                attractionsCursor.close();
            }
            if (this.store != null) {
                this.store.endTransaction3();
                this.store.setTransactionSuccessful();
            }
        }
        return b;
    }
    
    /**
     * Sends all pending attraction corrections in one request and deletes them locally once it
     * succeeds. No pending rows returns true without any request, and a failed post returns false.
     * An exception is logged and also returns true.
     */
    public final boolean uploadPoiCorrections() {
        Cursor poiCorrectionsCursor = null;
        try {
            poiCorrectionsCursor = this.store.getPoiCorrectionsCursor();
            final JSONArray jsonArray = new JSONArray();
            // Columns are read by position: name, street, phone, email, homepage and then the
            // attraction id. Null text becomes an empty string.
            while (poiCorrectionsCursor != null && poiCorrectionsCursor.moveToNext()) {
                final PoiDetails poiDetails = new PoiDetails();
                poiDetails.name = Utils.defaultIfEmpty(poiCorrectionsCursor.getString(0), "");
                poiDetails.street = Utils.defaultIfEmpty(poiCorrectionsCursor.getString(1), "");
                poiDetails.phone = Utils.defaultIfEmpty(poiCorrectionsCursor.getString(2), "");
                poiDetails.email = Utils.defaultIfEmpty(poiCorrectionsCursor.getString(3), "");
                poiDetails.homepage = Utils.defaultIfEmpty(poiCorrectionsCursor.getString(4), "");
                poiDetails.poiId = poiCorrectionsCursor.getInt(5);
                jsonArray.put(new JSONObject(poiDetails.toJson()));
            }
            // Nothing pending means nothing to send, and that counts as success.
            if (jsonArray.length() <= 0) {
                return true;
            }
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("poi_correction", jsonArray);
            final MultipartParams multipartParams = new MultipartParams();
            multipartParams.addPart("suggestion[data_type]", new StringBody("poi_correction", ContentType.TEXT_PLAIN));
            multipartParams.addPart("suggestion[data]", new StringBody(jsonObject.toString().replace("\\n", " "), ContentType.APPLICATION_JSON));
            final HeaderParams headerParams = new HeaderParams();
            // The product header uses the store's guide SKU rather than productId.
            headerParams.addHeader("X-mTrip-Prod", this.store.getGuideSku() + "|" + this.appVersion);
            headerParams.addHeader("X-mTrip-Dict", Base64.encode(Utils.encryptAes(this.buildRequestBody().getBytes("UTF-8"), this.sessionKey)));
            if (!HttpUtil.post(suggestServerUrl + "/suggestions", false, multipartParams, headerParams).isSuccess()) {
                return false;
            }
            // Local corrections are removed only after a successful post. A failure keeps them for
            // the next call.
            this.store.deletePoiCorrections();
            return true;
        }
        catch (Exception ex) {
            AppUtils.logException(ex, false);
            return true;
        }
        finally {
            if (poiCorrectionsCursor != null) {
                poiCorrectionsCursor.close();
            }
        }
    }
    
    /**
     * Uploads each pending suggested picture as its own request and marks it sent on success.
     * Pictures whose file is no longer cached are marked sent without uploading. Errors on one
     * picture are swallowed, and every path returns true.
     */
    public final boolean uploadCorrectionPictures() {
        // size() is called on the result right away, so the store must return a list, possibly
        // empty.
        final ArrayList<SuggestedPicture> suggestedPictures = this.store.getSuggestedPictures();
        int n = 0;
        if (suggestedPictures.size() > 0) {
            try {
                for (final SuggestedPicture poiLink : suggestedPictures) {
                    if (!this.running) {
                        break;
                    }
                    try {
                        // Entries without a file name are skipped and stay pending.
                        if (poiLink.imageFileName == null) {
                            continue;
                        }
                        if (ImageCache.fileExists(poiLink.imageFileName, this.context)) {
                            final MultipartParams multipartParams = new MultipartParams();
                            multipartParams.addPart("suggestion[data_type]", new StringBody("poi_correction", ContentType.TEXT_PLAIN));
                            // The index n grows with each picture posted, although every request
                            // carries a single picture. The second post therefore uses index 1.
                            multipartParams.addPart("suggestion[pictures_attributes][" + n + "][image]", new FileBody(new File(ImageCache.getFilePath(poiLink.imageFileName, this.context)), ContentType.DEFAULT_BINARY, poiLink.imageFileName));
                            multipartParams.addPart("suggestion[pictures_attributes][" + n + "][poi_id]", new StringBody("" + poiLink.attractionId, ContentType.TEXT_PLAIN));
                            multipartParams.addPart("suggestion[pictures_attributes][" + n + "][iphone_poi_id]", new StringBody(this.udid, ContentType.TEXT_PLAIN));
                            ++n;
                            final HeaderParams headerParams = new HeaderParams();
                            headerParams.addHeader("X-mTrip-Prod", this.store.getGuideSku() + "|" + this.appVersion);
                            headerParams.addHeader("X-mTrip-Dict", Base64.encode(Utils.encryptAes(this.buildRequestBody().getBytes("UTF-8"), this.sessionKey)));
                            if (HttpUtil.post(suggestServerUrl + "/suggestions", false, multipartParams, headerParams).isSuccess()) {
                                // Marking only after success leaves a failed picture pending for
                                // the next call.
                                this.store.markPictureSuggested(poiLink.id);
                            }
                        }
                        else {
                            // A missing local file cannot be uploaded. Marking it stops it from
                            // being tried again.
                            this.store.markPictureSuggested(poiLink.id);
                        }
                    }
                    catch (Exception ex) {
                    }
                }
                return true;
            }
            catch (Exception ex3) {
            }
        }
        return true;
    }
    
    /**
     * Sends every pending rating for the caller's product string in one request and marks them
     * sent on success. In demo mode they are marked without sending. It returns true when nothing
     * is pending, in demo mode or on success, and false on a failed post or an exception.
     */
    public final boolean uploadPoiRatings(final String s) {
        final ArrayList<UserRating> userRatings = this.store.getUserRatings(s);
        if (userRatings.size() <= 0) {
            return true;
        }
        try {
            if (SessionUtils.isDemoMode(this.context)) {
                // Marked as sent so demo ratings are not offered again, although nothing reached
                // the server.
                this.store.markUserRatingsSuggested(s);
                return true;
            }
            final JSONArray jsonArray = new JSONArray();
            // Each rating's JSON gets the prefix "<next picture position>_<udid>", so position 17
            // and device id "abc" give "17_abc".
            final String string = this.store.getNextPicturePosition() + "_" + this.udid;
            final Iterator<UserRating> iterator = userRatings.iterator();
            while (iterator.hasNext()) {
                jsonArray.put(new JSONObject(iterator.next().toJson(string)));
            }
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("poi_rating", jsonArray);
            final MultipartParams multipartParams = new MultipartParams();
            multipartParams.addPart("suggestion[data_type]", new StringBody("poi_rating", ContentType.TEXT_PLAIN));
            multipartParams.addPart("suggestion[data]", new StringBody(jsonObject.toString().replace("\\n", " "), ContentType.APPLICATION_JSON));
            final HeaderParams headerParams = new HeaderParams();
            headerParams.addHeader("X-mTrip-Prod", s + "|" + this.appVersion);
            headerParams.addHeader("X-mTrip-Dict", Base64.encode(Utils.encryptAes(this.buildRequestBody().getBytes("UTF-8"), this.sessionKey)));
            if (HttpUtil.post(suggestServerUrl + "/suggestions", false, multipartParams, headerParams).isSuccess()) {
                this.store.markUserRatingsSuggested(s);
                return true;
            }
            return false;
        }
        catch (Exception ex) {

        }
        finally {
        	// Runs after the return value is chosen, so clearing the list does not change the
        	// result.
        	userRatings.clear();
        } 
        // Reached only after an exception.
        return false;
    }
    
    /**
     * Sends every pending review for the caller's product string in one request and marks them
     * sent on success. It returns true when nothing is pending or on success, and false on a
     * failed post or any exception.
     */
    public final boolean uploadPoiReviews(final String s) {
        final ArrayList<PoiNote> unsuggestedReviews = this.store.getUnsuggestedReviews(s);
        if (unsuggestedReviews.size() <= 0) {
            return true;
        }
        try {
            final JSONArray jsonArray = new JSONArray();
            // Each review's JSON gets the prefix "<product string>_<udid>".
            final String string = s + "_" + this.udid;
            for (final PoiNote poiNote : unsuggestedReviews) {
                // A note whose JSON cannot be parsed is left out of the upload but still marked
                // sent when the rest succeeds.
                try {
                    jsonArray.put(new JSONObject(poiNote.toJson(string)));
                }
                catch (JSONException ex2) {}
            }
            jsonArray.toString();
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("poi_review", jsonArray);
            final MultipartParams multipartParams = new MultipartParams();
            multipartParams.addPart("suggestion[data_type]", new StringBody("poi_review", ContentType.TEXT_PLAIN));
            multipartParams.addPart("suggestion[data]", new StringBody(jsonObject.toString().replace("\\n", " "), ContentType.APPLICATION_JSON));
            final HeaderParams headerParams = new HeaderParams();
            headerParams.addHeader("X-mTrip-Prod", s + "|" + this.appVersion);
            headerParams.addHeader("X-mTrip-Dict", Base64.encode(Utils.encryptAes(this.buildRequestBody().getBytes("UTF-8"), this.sessionKey)));
            if (HttpUtil.post(suggestServerUrl + "/suggestions", false, multipartParams, headerParams).isSuccess()) {
                this.store.markReviewsSuggested(s);
                return true;
            }
            return false;
        }
        catch (Exception ex) {}
        return false;
    }
    
    // A timeout is retried once over the lifetime of this instance; 204 means there is nothing new to download.
    public final String fetchUpdatesJson() {
        // The loop exists only to repeat the request after a socket timeout. Every other path
        // returns from inside the body.
        while (true) {
            try {
                final HttpURLConnection httpURLConnection = (HttpURLConnection)new URL(updateServerUrl + "/updates.json").openConnection();
                // Same authentication as fetchUrl: the request description is encrypted under
                // userKey and sent in the second header.
                final byte[] encrypted = Utils.encryptAes(this.buildRequestBody().getBytes("UTF-8"), this.userKey);
                httpURLConnection.addRequestProperty("X-mTrip-Prod", this.productId + "|" + this.appVersion);
                httpURLConnection.addRequestProperty("X-mTrip-Dict", Base64.encode(encrypted));
                httpURLConnection.setConnectTimeout(30000);
                httpURLConnection.setReadTimeout(30000);
                httpURLConnection.setRequestMethod("GET");
                httpURLConnection.connect();
                try {
                    // 204 records the current time as both the last update date and the last popup
                    // time for the current guide, then returns null as "nothing new".
                    if (httpURLConnection.getResponseCode() == 204) {
                        final long currentTimeMillis = System.currentTimeMillis();
                        // The session is set up first, so getCurrentGuideKey has a guide to report
                        // for the preference keys.
                        SessionUtils.ensureSession(this.store.context);
                        final String guideKey = SessionUtils.getCurrentGuideKey();
                        final AppPreferences instance = AppPreferences.getInstance(this.context);
                        // Keys carry the guide key as a suffix, so each guide keeps its own
                        // last-update and popup times.
                        instance.setLongPref("KY_LAST_UPDATE_DATE_" + guideKey, currentTimeMillis);
                        instance.setLongPref("KY_LAST_POP_UP_DISPLAY_" + guideKey, currentTimeMillis);
                        return null;
                    }
                }
                catch (Exception ex) {
                    return null;
                }
                // The status was already read above, so this second call returns the same code
                // without another request.
                switch (httpURLConnection.getResponseCode()) {
                    case 200:
                        // A 200 body comes back as text read byte for byte (ISO_8859_1) for the
                        // caller to parse. Any other status returns null.
                        return Utils.readStreamToString(httpURLConnection.getInputStream(), "ISO_8859_1", false);
                    default:
                        return null;
                }
            }
            catch (SocketTimeoutException ex3) {
                if (this.retryCount != 0) {
                    AppUtils.logException(ex3, false);
                    return null;
                }
                this.retryCount = 1;
            }
            catch (Exception ex2) {
                AppUtils.logException(ex2, false);
                return null;
            }
            catch (OutOfMemoryError outOfMemoryError) {
                AppUtils.logException(outOfMemoryError, false);
                return null;
            }
        }
    }
    
    /**
     * Applies one update object section by section, in a fixed order in which each section's
     * lookup targets come earlier: languages, currencies and guides before cities, subjects before
     * categories, attractions before their fields, and so on. A missing section is skipped. Each
     * section is removed from the caller's object once applied. The result is true unless an
     * exception reaches the catch; the results of the individual sync methods are not checked.
     */
    public final boolean applyUpdates(JSONObject optJSONObject, long n) {
        boolean b = false;
        new Tracker2();
        try {
            new StringBuilder().append(n);
            // Languages go first so every later getLanguageCode lookup sees codes from this same
            // update.
            JSONObject section = optJSONObject.optJSONObject("Language");
            if (!this.isUnavailable(section)) {
                this.removeRecords(section.optJSONArray("removals"), "ZLANGUAGE");
                this.syncLanguages(section.optJSONArray("changes"), "ZLANGUAGE");
            }
            // Removing each processed section shrinks the object as it is walked. The caller ends
            // with only the sections this method does not handle.
            optJSONObject.remove("Language");
            section = optJSONObject.optJSONObject("Currency");
            if (!this.isUnavailable(section)) {
                this.removeRecords(section.optJSONArray("removals"), "ZCURRENCY");
                this.syncCurrencies(section.optJSONArray("changes"), "ZCURRENCY");
            }
            optJSONObject.remove("Currency");
            // Sort keys come before SortKeyModel, which needs them to resolve its assignments.
            section = optJSONObject.optJSONObject("SortKey");
            if (!this.isUnavailable(section)) {
                this.removeRecords(section.optJSONArray("removals"), "ZSortKey");
                this.syncSortKeys(section.optJSONArray("changes"), "ZSortKey");
            }
            optJSONObject.remove("SortKey");
            section = optJSONObject.optJSONObject("CityType");
            if (!this.isUnavailable(section)) {
                this.removeRecords(section.optJSONArray("removals"), "ZRegionType");
                this.syncCityTypes(section.optJSONArray("changes"), "ZRegionType");
            }
            optJSONObject.remove("CityType");
            section = optJSONObject.optJSONObject("Source");
            if (!this.isUnavailable(section)) {
                this.removeRecords(section.optJSONArray("removals"), "ZSourceType");
                this.syncSources(section.optJSONArray("changes"), "ZSourceType");
            }
            optJSONObject.remove("Source");
            // Guides come before City, Article, ScreenItem and the guide translations, which all
            // look guides up.
            section = optJSONObject.optJSONObject("Guide");
            if (!this.isUnavailable(section)) {
                this.removeRecords(section.optJSONArray("removals"), "ZGuide");
                this.syncGuides(section.optJSONArray("changes"), "ZGuide");
            }
            optJSONObject.remove("Guide");
            section = optJSONObject.optJSONObject("GuideTranslation");
            if (!this.isUnavailable(section)) {
                this.removeRecords(section.optJSONArray("removals"), "ZGuideTRANSLATION");
                this.syncGuideTranslations(section.optJSONArray("changes"), "ZGuideTRANSLATION");
            }
            optJSONObject.remove("GuideTranslation");
            section = optJSONObject.optJSONObject("City");
            if (!this.isUnavailable(section)) {
                this.removeRecords(section.optJSONArray("removals"), "ZCITY");
                this.syncCities(section.optJSONArray("changes"), "ZCITY");
            }
            optJSONObject.remove("City");
            section = optJSONObject.optJSONObject("CityTranslation");
            if (!this.isUnavailable(section)) {
                this.removeRecords(section.optJSONArray("removals"), "ZCITYTRANSLATION");
                this.syncCityTranslations(section.optJSONArray("changes"), "ZCITYTRANSLATION");
            }
            optJSONObject.remove("CityTranslation");
            // CityArea has its own helper, applySection, which does the same remove-then-sync pair
            // as the other sections.
            this.applySection(optJSONObject.optJSONObject("CityArea"), "ZCITYAREA");
            optJSONObject.remove("CityArea");
            // Bounding boxes use the generic key mapping, which resolves their city and city area
            // references.
            section = optJSONObject.optJSONObject("BoundingBox");
            if (!this.isUnavailable(section)) {
                this.removeRecords(section.optJSONArray("removals"), "ZBoundingBox");
                this.syncGenericRows(section.optJSONArray("changes"), "ZBoundingBox");
            }
            optJSONObject.remove("BoundingBox");
            section = optJSONObject.optJSONObject("CityAreaTranslation");
            if (!this.isUnavailable(section)) {
                this.removeRecords(section.optJSONArray("removals"), "ZCITYAREATRANSLATION");
                this.syncCityAreaTranslations(section.optJSONArray("changes"), "ZCITYAREATRANSLATION");
            }
            optJSONObject.remove("CityAreaTranslation");
            section = optJSONObject.optJSONObject("Subject");
            if (!this.isUnavailable(section)) {
                this.removeRecords(section.optJSONArray("removals"), "ZSUBJECT");
                this.syncSubjects(section.optJSONArray("changes"), "ZSUBJECT");
            }
            optJSONObject.remove("Subject");
            section = optJSONObject.optJSONObject("SubjectTranslation");
            if (!this.isUnavailable(section)) {
                this.removeRecords(section.optJSONArray("removals"), "ZSUBJECTTRANSLATION");
                this.syncSubjectTranslations(section.optJSONArray("changes"), "ZSUBJECTTRANSLATION");
            }
            optJSONObject.remove("SubjectTranslation");
            // Categories come after subjects, since syncCategories stores a local subject key.
            section = optJSONObject.optJSONObject("Category");
            if (!this.isUnavailable(section)) {
                this.removeRecords(section.optJSONArray("removals"), "ZCATEGORY");
                this.syncCategories(section.optJSONArray("changes"), "ZCATEGORY");
            }
            optJSONObject.remove("Category");
            section = optJSONObject.optJSONObject("CategoryTranslation");
            if (!this.isUnavailable(section)) {
                this.removeRecords(section.optJSONArray("removals"), "ZCATEGORYTRANSLATION");
                this.syncCategoryTranslations(section.optJSONArray("changes"), "ZCATEGORYTRANSLATION");
            }
            optJSONObject.remove("CategoryTranslation");
            section = optJSONObject.optJSONObject("PriceCategory");
            if (!this.isUnavailable(section)) {
                this.removeRecords(section.optJSONArray("removals"), "ZPRICECATEGORY");
                this.syncPriceCategories(section.optJSONArray("changes"), "ZPRICECATEGORY");
            }
            optJSONObject.remove("PriceCategory");
            section = optJSONObject.optJSONObject("PriceCategoryLabel");
            if (!this.isUnavailable(section)) {
                this.removeRecords(section.optJSONArray("removals"), "ZPriceCategoryLabel");
                this.syncPriceCategoryLabels(section.optJSONArray("changes"), "ZPriceCategoryLabel");
            }
            optJSONObject.remove("PriceCategoryLabel");
            // Facility types use the generic key mapping and come before HotelFacility, which
            // resolves them.
            section = optJSONObject.optJSONObject("FacilityType");
            if (!this.isUnavailable(section)) {
                this.removeRecords(section.optJSONArray("removals"), "ZFacilityType");
                this.syncGenericRows(section.optJSONArray("changes"), "ZFacilityType");
            }
            optJSONObject.remove("FacilityType");
            section = optJSONObject.optJSONObject("FacilityTypeTranslation");
            if (!this.isUnavailable(section)) {
                this.removeRecords(section.optJSONArray("removals"), "ZFacilityTypeTranslation");
                this.syncFacilityTypeTranslations(section.optJSONArray("changes"), "ZFacilityTypeTranslation");
            }
            optJSONObject.remove("FacilityTypeTranslation");
            section = optJSONObject.optJSONObject("HotelFacility");
            if (!this.isUnavailable(section)) {
                this.removeRecords(section.optJSONArray("removals"), "ZHotelFacility");
                this.syncHotelFacilities(section.optJSONArray("changes"), "ZHotelFacility");
            }
            optJSONObject.remove("HotelFacility");
            section = optJSONObject.optJSONObject("HotelFacilityTranslation");
            if (!this.isUnavailable(section)) {
                this.removeRecords(section.optJSONArray("removals"), "ZHotelFacilityTranslation");
                this.syncHotelFacilityTranslations(section.optJSONArray("changes"), "ZHotelFacilityTranslation");
            }
            optJSONObject.remove("HotelFacilityTranslation");
            section = optJSONObject.optJSONObject("SortKeyModel");
            if (!this.isUnavailable(section)) {
                this.removeRecords(section.optJSONArray("removals"), "ZSORTKEYMODEL");
                this.syncSortKeyModels(section.optJSONArray("changes"), "ZSORTKEYMODEL");
            }
            optJSONObject.remove("SortKeyModel");
            // Attraction removals deactivate rows instead of deleting them. Visits and other data
            // that point at those attractions keep valid targets.
            section = optJSONObject.optJSONObject("Poi");
            if (!this.isUnavailable(section)) {
                this.deactivateAttractions(section.optJSONArray("removals"));
                this.syncPois(section.optJSONArray("changes"), "ZATTRACTION");
            }
            optJSONObject.remove("Poi");
            // The PoiEmail, PoiHomepage, PoiLocation, PoiAddress and PoiPhone sections all write
            // ZATTRACTION. Their removals blank the field rather than delete the attraction.
            section = optJSONObject.optJSONObject("PoiEmail");
            if (!this.isUnavailable(section)) {
                this.clearEmails(section.optJSONArray("removals"), "ZATTRACTION");
                this.syncPoiEmails(section.optJSONArray("changes"), "ZATTRACTION");
            }
            optJSONObject.remove("PoiEmail");
            section = optJSONObject.optJSONObject("PoiHomepage");
            if (!this.isUnavailable(section)) {
                this.clearHomepages(section.optJSONArray("removals"), "ZATTRACTION");
                this.syncPoiHomepages(section.optJSONArray("changes"), "ZATTRACTION");
            }
            optJSONObject.remove("PoiHomepage");
            section = optJSONObject.optJSONObject("PoiLocation");
            if (!this.isUnavailable(section)) {
                this.clearLocations(section.optJSONArray("removals"), "ZATTRACTION");
                this.syncPoiLocations(section.optJSONArray("changes"), "ZATTRACTION");
            }
            optJSONObject.remove("PoiLocation");
            section = optJSONObject.optJSONObject("PoiAddress");
            if (!this.isUnavailable(section)) {
                this.clearAddresses(section.optJSONArray("removals"), "ZATTRACTION");
                this.syncPoiAddresses(section.optJSONArray("changes"), "ZATTRACTION");
            }
            optJSONObject.remove("PoiAddress");
            section = optJSONObject.optJSONObject("PoiPhone");
            if (!this.isUnavailable(section)) {
                this.clearPhones(section.optJSONArray("removals"), "ZATTRACTION");
                this.syncPoiPhones(section.optJSONArray("changes"), "ZATTRACTION");
            }
            optJSONObject.remove("PoiPhone");
            // Ratings have no removals. Only changes are applied.
            section = optJSONObject.optJSONObject("PoiRating");
            if (!this.isUnavailable(section)) {
                this.syncPoiRatings(section.optJSONArray("changes"), "ZATTRACTION");
            }
            optJSONObject.remove("PoiRating");
            section = optJSONObject.optJSONObject("PoiCategory");
            if (!this.isUnavailable(section)) {
                this.clearCategories(section.optJSONArray("removals"), "ZATTRACTION");
                this.syncPoiCategories(section.optJSONArray("changes"), "ZATTRACTION");
            }
            optJSONObject.remove("PoiCategory");
            section = optJSONObject.optJSONObject("HotelDescription");
            if (!this.isUnavailable(section)) {
                this.removeRecords(section.optJSONArray("removals"), "ZHotelDescription");
                this.syncHotelDescriptions(section.optJSONArray("changes"), "ZHotelDescription");
            }
            optJSONObject.remove("HotelDescription");
            section = optJSONObject.optJSONObject("PoiHotelFacility");
            if (!this.isUnavailable(section)) {
                this.removeRecords(section.optJSONArray("removals"), "ZPoiHotelFacility");
                this.syncPoiHotelFacilities(section.optJSONArray("changes"), "ZPoiHotelFacility");
            }
            optJSONObject.remove("PoiHotelFacility");
            section = optJSONObject.optJSONObject("PoiPriceCategory");
            if (!this.isUnavailable(section)) {
                this.removeRecords(section.optJSONArray("removals"), "ZPoiPriceCategory");
                this.syncPoiPriceCategories(section.optJSONArray("changes"), "ZPoiPriceCategory");
            }
            optJSONObject.remove("PoiPriceCategory");
            section = optJSONObject.optJSONObject("NearbyPoi");
            if (!this.isUnavailable(section)) {
                this.removeRecords(section.optJSONArray("removals"), "ZNearbyPoi");
                this.syncNearbyPois(section.optJSONArray("changes"), "ZNearbyPoi");
            }
            optJSONObject.remove("NearbyPoi");
            section = optJSONObject.optJSONObject("Picture");
            if (!this.isUnavailable(section)) {
                this.deleteCachedImages(section.optJSONArray("removals"), "ZPicture");
                this.syncPictures(section.optJSONArray("changes"), "ZPicture");
            }
            optJSONObject.remove("Picture");
            // Operation hours are written without a transaction. A failing row stops the rest of
            // this section only.
            section = optJSONObject.optJSONObject("OperationHour");
            if (!this.isUnavailable(section)) {
                this.removeRecords(section.optJSONArray("removals"), "ZOperationHours");
                this.syncOperationHours(section.optJSONArray("changes"), "ZOperationHours");
            }
            optJSONObject.remove("OperationHour");
            section = optJSONObject.optJSONObject("Review");
            if (!this.isUnavailable(section)) {
                this.removeRecords(section.optJSONArray("removals"), "ZReview");
                this.syncReviews(section.optJSONArray("changes"), "ZReview");
            }
            optJSONObject.remove("Review");
            section = optJSONObject.optJSONObject("PoiBookingInfo");
            if (!this.isUnavailable(section)) {
                this.removeRecords(section.optJSONArray("removals"), "ZBOOKINGINFO");
                this.syncPoiBookingInfos(section.optJSONArray("changes"), "ZBOOKINGINFO");
            }
            optJSONObject.remove("PoiBookingInfo");
            // Must come after Poi, whose upserts reset ZFEATURED to 0.
            section = optJSONObject.optJSONObject("PoiFeatured");
            if (!this.isUnavailable(section)) {
                this.syncPoiFeatured(section.optJSONArray("changes"), "ZATTRACTION");
            }
            optJSONObject.remove("PoiFeatured");
            // Relations are only upserted here. This section removes nothing.
            section = optJSONObject.optJSONObject("PoiRelation");
            if (!this.isUnavailable(section)) {
                this.syncPoiRelations(section.optJSONArray("changes"), "ZPOIRELATION");
            }
            optJSONObject.remove("PoiRelation");
            section = optJSONObject.optJSONObject("ArticleCategory");
            if (!this.isUnavailable(section)) {
                this.removeRecords(section.optJSONArray("removals"), "ZArticleCategory");
                this.syncArticleCategories(section.optJSONArray("changes"), "ZArticleCategory");
            }
            optJSONObject.remove("ArticleCategory");
            section = optJSONObject.optJSONObject("ArticleCategoryTranslation");
            if (!this.isUnavailable(section)) {
                this.removeRecords(section.optJSONArray("removals"), "ZARTICLECATEGORYTRANSLATION");
                this.syncArticleCategoryTranslations(section.optJSONArray("changes"), "ZARTICLECATEGORYTRANSLATION");
            }
            optJSONObject.remove("ArticleCategoryTranslation");
            section = optJSONObject.optJSONObject("Article");
            if (!this.isUnavailable(section)) {
                this.removeRecords(section.optJSONArray("removals"), "ZArticle");
                this.syncArticles(section.optJSONArray("changes"), "ZArticle");
            }
            optJSONObject.remove("Article");
            // Removing a link first clears ZSUPERARTICLE on the articles that refer to it, then
            // deletes the link rows.
            section = optJSONObject.optJSONObject("ArticleSubarticle");
            if (!this.isUnavailable(section)) {
                this.removeArticleSubarticles(section.optJSONArray("removals"), "ZSUBARTICLE");
                this.syncArticleSubarticles(section.optJSONArray("changes"), "ZSUBARTICLE");
            }
            optJSONObject.remove("ArticleSubarticle");
            section = optJSONObject.optJSONObject("Description");
            if (!this.isUnavailable(section)) {
                this.removeRecords(section.optJSONArray("removals"), "ZDescription");
                this.syncDescriptions(section.optJSONArray("changes"), "ZDescription");
            }
            optJSONObject.remove("Description");
            // Graphic removals also delete the cached image files before the rows.
            section = optJSONObject.optJSONObject("Graphic");
            if (!this.isUnavailable(section)) {
                this.deleteRemovedFiles(section.optJSONArray("removals"), "ZGraphic");
                this.syncGraphics(section.optJSONArray("changes"), "ZGraphic");
            }
            optJSONObject.remove("Graphic");
            section = optJSONObject.optJSONObject("GraphicCity");
            if (!this.isUnavailable(section)) {
                this.removeRecords(section.optJSONArray("removals"), "ZGraphicCity");
                this.syncGraphicCities(section.optJSONArray("changes"), "ZGraphicCity");
            }
            optJSONObject.remove("GraphicCity");
            section = optJSONObject.optJSONObject("PeriodType");
            if (!this.isUnavailable(section)) {
                this.removeRecords(section.optJSONArray("removals"), "ZPeriodType");
                this.syncPeriodTypes(section.optJSONArray("changes"), "ZPeriodType");
            }
            optJSONObject.remove("PeriodType");
            section = optJSONObject.optJSONObject("PeriodTypeSubject");
            if (!this.isUnavailable(section)) {
                this.removeRecords(section.optJSONArray("removals"), "ZPeriodTypeSubject");
                this.syncPeriodTypeSubjects(section.optJSONArray("changes"), "ZPeriodTypeSubject");
            }
            optJSONObject.remove("PeriodTypeSubject");
            section = optJSONObject.optJSONObject("Ancillary");
            if (!this.isUnavailable(section)) {
                this.removeRecords(section.optJSONArray("removals"), "ZAncillary");
                this.syncAncillaries(section.optJSONArray("changes"), "ZAncillary");
            }
            optJSONObject.remove("Ancillary");
            section = optJSONObject.optJSONObject("Tag");
            if (!this.isUnavailable(section)) {
                this.removeRecords(section.optJSONArray("removals"), "ZTag");
                this.syncTags(section.optJSONArray("changes"), "ZTag");
            }
            optJSONObject.remove("Tag");
            section = optJSONObject.optJSONObject("TagModel");
            if (!this.isUnavailable(section)) {
                this.removeRecords(section.optJSONArray("removals"), "ZModelTag");
                this.syncModelTags(section.optJSONArray("changes"), "ZModelTag");
            }
            optJSONObject.remove("TagModel");
            section = optJSONObject.optJSONObject("Translation");
            if (!this.isUnavailable(section)) {
                this.removeRecords(section.optJSONArray("removals"), "ZTranslation");
                this.syncTranslations(section.optJSONArray("changes"), "ZTranslation");
            }
            optJSONObject.remove("Translation");
            // ModelSource and PoiGuideSource both write ZSource with the same sync method. Their
            // ids share the zidmtrip column.
            section = optJSONObject.optJSONObject("ModelSource");
            if (!this.isUnavailable(section)) {
                this.removeRecords(section.optJSONArray("removals"), "ZSource");
                this.syncModelSources(section.optJSONArray("changes"), "ZSource");
            }
            optJSONObject.remove("ModelSource");
            section = optJSONObject.optJSONObject("PoiGuideSource");
            if (!this.isUnavailable(section)) {
                this.removeRecords(section.optJSONArray("removals"), "ZSource");
                this.syncModelSources(section.optJSONArray("changes"), "ZSource");
            }
            optJSONObject.remove("PoiGuideSource");
            section = optJSONObject.optJSONObject("ScreenItem");
            if (!this.isUnavailable(section)) {
                this.removeRecords(section.optJSONArray("removals"), "ZGUIDESCREENITEM");
                this.syncScreenItems(section.optJSONArray("changes"), "ZGUIDESCREENITEM");
            }
            optJSONObject.remove("ScreenItem");
            // The update time is saved only when no stop occurred. An interrupted run is applied
            // again from the old time.
            if (this.running) {
                this.store.setUpdateTimestamp(n);
            }
            b = true;
        }
        catch (Exception ex) {
            AppUtils.logException(ex, false);
        }
        return b;
    }
    
    /**
     * Upserts city names per language. The match is on zidmtrip plus ZLANGUAGE with LIKE, so each
     * language keeps its own row. The catch is empty, so a failure ends the loop silently with
     * false.
     */
    private boolean syncCityTranslations(JSONArray jsonArray, String targetTable) {
        boolean result = false;
        if (jsonArray != null && this.store.getTableSql(targetTable) != null) {
            try {
                this.store.beginTransaction3();
                for (int i = 0; i < jsonArray.length(); i++) {
                    if (!this.running) {
                        break;
                    }
                    JSONObject row = jsonArray.optJSONObject(i);
                    if (row != null) {
                        this.values.clear();
                        String recordMtripId = row.optString("id");
                        this.values.put("zidmtrip", recordMtripId);
                        String languageCode = row.optString("lang");
                        this.values.put("ZLANGUAGE", languageCode);
                        this.values.put("ZNAME", row.optString("name"));
                        int cityPk = this.store.tableExists(row.optString("city_id"), "ZCITY");
                        this.values.put("ZCITY", Integer.valueOf(cityPk));
                        int updated = this.store.update(
                            targetTable,
                            "zidmtrip=? and ZLANGUAGE like ?",
                            this.values,
                            new String[] { recordMtripId, languageCode });
                        if (updated == 0) {
                            this.store.insert(targetTable, this.values);
                        }
                    }
                }
                result = true;
            }
            catch (Throwable e) {
            }
            finally {
                if (this.store != null) {
                    this.store.endTransaction3();
                    this.store.setTransactionSuccessful();
                }
            }
        }
        return result;
    }

    /**
     * True when the section is absent or stop() has cleared the store. Either way, the section is
     * skipped.
     */
    private boolean isUnavailable(JSONObject json)
    {
        return json == null || this.store == null;
    }

    /**
     * Deletes rows by server id in batches, using the same batch boundaries as
     * deactivateAttractions. Only JSONException is caught here. A failure thrown by the store
     * reaches the catch in applyUpdates, which stops all later sections.
     */
    private void removeRecords(JSONArray jsonArray, String targetTable)
    {
        if (jsonArray != null)
        {
            try
            {
                String ids = new String();
                int length = jsonArray.length();
                new StringBuilder("Synchronisation.removeRecordsWithArray: ").append(targetTable).append("|").append(length);
                new Tracker2();
                // Deletes in batches of about 300 ids.
                for (int i = 0; i < length; i++)
                {
                    if (!running)
                    {
                        break;
                    }
                    ids += jsonArray.get(i) + ",";
                    // With 301 ids the first flush happens at i = 300 and holds all 301. A single
                    // id is flushed at i = 0 because it is also the last element.
                    if (i > 0 && i % 300 == 0 || i == length - 1)
                    {
                        // The ids are joined as raw text into the IN list without the trailing
                        // comma, so "4,5,6," becomes IN (4,5,6).
                        store.deleteRecords(targetTable, "zidmtrip IN (" + ids.substring(0, ids.length() - 1) + ")");
                        ids = "";
                    }
                }
            }
            catch (JSONException e)
            {
            }
        }
    }

    /**
     * Upserts guide names per language. The match is on zidmtrip plus ZLANGUAGE with LIKE, and
     * ZGUIDE holds the tableExists result for the guide's server id. The catch is empty, so a
     * failure ends the loop silently with false.
     */
    private boolean syncGuideTranslations(JSONArray jsonArray, String targetTable)
    {
        boolean result = false;
        if (jsonArray != null && store.getTableSql(targetTable) != null)
        {
            try
            {
                store.beginTransaction3();
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    if (!running)
                    {
                        break;
                    }
                    JSONObject row = jsonArray.optJSONObject(i);
                    if (row != null)
                    {
                        values.clear();
                        String recordMtripId = row.optString("id");
                        values.put("zidmtrip", recordMtripId);
                        String languageCode = row.optString("lang");
                        values.put("ZLANGUAGE", languageCode);
                        values.put("ZNAME", row.optString("name"));
                        int guidePk = store.tableExists(row.optString("guide_id"), "ZGUIDE");
                        values.put("ZGUIDE", Integer.valueOf(guidePk));
                        int updated = store.update(targetTable, "zidmtrip=? and ZLANGUAGE like ?", values, new String[] { recordMtripId, languageCode });
                        if (updated == 0)
                        {
                            store.insert(targetTable, values);
                        }
                    }
                }
                result = true;
            }
            catch (Throwable e)
            {
            }
            finally
            {
                if (store != null)
                {
                    store.endTransaction3();
                    store.setTransactionSuccessful();
                }
            }
        }
        return result;
    }

    /**
     * Upserts the items of a guide's screen and marks each one active. A change is skipped when
     * its guide does not resolve. The model type decides which reference column is filled, and the
     * Specific items map three item names onto subjects with fixed server ids.
     */
    private boolean syncScreenItems(JSONArray jsonArray, String targetTable)
    {
        boolean result = false;
        if (jsonArray != null && store.getTableSql(targetTable) != null)
        {
            try
            {
                store.beginTransaction3();
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    if (!running)
                    {
                        break;
                    }
                    JSONObject row = jsonArray.optJSONObject(i);
                    if (row != null)
                    {
                        int guidePk = store.getPrimaryKey(row.optInt("guide_id"), "zguide");
                        if (guidePk <= 0)
                        {
                            continue;
                        }
                        values.clear();
                        String recordMtripId = row.optString("id");
                        values.put("zidmtrip", recordMtripId);
                        values.put("zguide", Integer.valueOf(guidePk));
                        String itemName = row.optString("item_name");
                        if (!AppUtils.isNullOrEmpty(itemName))
                        {
                            values.put("ZSPECIFIC", itemName);
                        }
                        // A missing position reads as 0 from optInt.
                        values.put("Zposition", Integer.valueOf(row.optInt("position")));
                        String modelType = row.optString("model_type");
                        if ("Subject".equalsIgnoreCase(modelType))
                        {
                            values.put("ZSUBJECT", Integer.valueOf(store.getPrimaryKey(row.optInt("model_id"), "ZSUBJECT")));
                        }
                        else if ("Category".equalsIgnoreCase(modelType))
                        {
                            values.put("ZCATEGORY", Integer.valueOf(store.getPrimaryKey(row.optInt("model_id"), "ZCATEGORY")));
                        }
                        else if ("ArticleCategory".equalsIgnoreCase(modelType))
                        {
                            values.put("ZARTICLECATEGORY", Integer.valueOf(store.getPrimaryKey(row.optInt("model_id"), "ZARTICLECATEGORY")));
                        }
                        else if ("Specific".equalsIgnoreCase(modelType))
                        {
                            // Each recognised item name picks its subject by a fixed server id.
                            // Any other name stores only ZSPECIFIC.
                            if ("booking_hotel".equalsIgnoreCase(itemName))
                            {
                                values.put("zsubject", Integer.valueOf(store.getPrimaryKey(900008, "ZSUBJECT")));
                            }
                            else if ("add_place".equalsIgnoreCase(itemName))
                            {
                                values.put("zsubject", Integer.valueOf(store.getPrimaryKey(900006, "ZSUBJECT")));
                            }
                            else if ("more_guides".equalsIgnoreCase(itemName))
                            {
                                values.put("zsubject", Integer.valueOf(store.getPrimaryKey(900007, "ZSUBJECT")));
                            }
                            if (!AppUtils.isNullOrEmpty(itemName))
                            {
                                values.put("ZSPECIFIC", itemName);
                            }
                        }
                        else if ("Ancillary".equalsIgnoreCase(modelType))
                        {
                            values.put("ZANCILLIARY", Integer.valueOf(store.getPrimaryKey(row.optInt("model_id"), "ZAncillary")));
                        }
                        values.put("ZISACTIVE", "1");
                        int updated = store.update(targetTable, "zidmtrip=?", values, new String[] { recordMtripId });
                        if (updated == 0)
                        {
                            store.insert(targetTable, values);
                        }
                    }
                }
                result = true;
            }
            catch (Throwable e)
            {
            }
            finally
            {
                if (store != null)
                {
                    store.endTransaction3();
                    store.setTransactionSuccessful();
                }
            }
        }
        return result;
    }

    /**
     * Upserts subject names per language. The match tries zidmtrip plus language first, then any
     * row for the same subject and language, and only then inserts, so an existing translation is
     * taken over instead of duplicated. The catch is empty, so a failure ends the loop silently
     * with false.
     */
    private boolean syncSubjectTranslations(JSONArray jsonArray, String targetTable)
    {
        boolean result = false;
        if (jsonArray != null && store.getTableSql(targetTable) != null)
        {
            try
            {
                store.beginTransaction3();
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    if (!running)
                    {
                        break;
                    }
                    JSONObject row = jsonArray.optJSONObject(i);
                    if (row != null)
                    {
                        values.clear();
                        String recordMtripId = row.optString("id");
                        values.put("zidmtrip", recordMtripId);
                        String languageCode = row.optString("lang");
                        values.put("ZLANGUAGE", languageCode);
                        values.put("ZNAME", row.optString("name"));
                        int subjectPk = store.tableExists(row.optString("subject_id"), "ZSUBJECT");
                        values.put("ZSUBJECT", Integer.valueOf(subjectPk));
                        int updated = store.update(targetTable, "zidmtrip=? and ZLANGUAGE like ?", values, new String[] { recordMtripId, languageCode });
                        if (updated == 0)
                        {
                            // Second try: the subject's local key is built into the clause and the
                            // language is bound with LIKE.
                            updated = store.update(targetTable, "zsubject=" + subjectPk + " and ZLANGUAGE like ?", values, new String[] { languageCode });
                            if (updated == 0)
                            {
                                store.insert(targetTable, values);
                            }
                        }
                    }
                }
                result = true;
            }
            catch (Throwable e)
            {
            }
            finally
            {
                if (store != null)
                {
                    store.endTransaction3();
                    store.setTransactionSuccessful();
                }
            }
        }
        return result;
    }

    /**
     * Upserts article category names per language. The match is on zidmtrip plus ZLANGUAGE with
     * LIKE, and ZARTICLECATEGORY holds the tableExists result for the category's server id.
     */
    private boolean syncArticleCategoryTranslations(JSONArray jsonArray, String targetTable)
    {
        boolean result = false;
        if (jsonArray != null && store.getTableSql(targetTable) != null)
        {
            try
            {
                store.beginTransaction3();
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    if (!running)
                    {
                        break;
                    }
                    JSONObject row = jsonArray.optJSONObject(i);
                    if (row != null)
                    {
                        values.clear();
                        String recordMtripId = row.optString("id");
                        values.put("zidmtrip", recordMtripId);
                        String languageCode = row.optString("lang");
                        values.put("ZLANGUAGE", languageCode);
                        values.put("ZNAME", row.optString("name"));
                        int articleCategoryPk = store.tableExists(row.optString("article_category_id"), "ZARTICLECATEGORY");
                        values.put("ZARTICLECATEGORY", Integer.valueOf(articleCategoryPk));
                        int updated = store.update(targetTable, "zidmtrip=? and ZLANGUAGE like ?", values, new String[] { recordMtripId, languageCode });
                        if (updated == 0)
                        {
                            store.insert(targetTable, values);
                        }
                    }
                }
                result = true;
            }
            catch (Throwable e)
            {
            }
            finally
            {
                if (store != null)
                {
                    store.endTransaction3();
                    store.setTransactionSuccessful();
                }
            }
        }
        return result;
    }

    /**
     * Runs the remove-then-sync pair for a section whose changes are city areas. Only the CityArea
     * section calls it.
     */
    private void applySection(JSONObject section, String targetTable)
    {
        if (!isUnavailable(section))
        {
            removeRecords(section.optJSONArray("removals"), targetTable);
            syncCityAreas(section.optJSONArray("changes"), targetTable);
        }
    }

    /**
     * Removes article links in batches, with the same boundaries as removeRecords. Before each
     * batch is deleted, every article whose ZSUPERARTICLE points at one of those link rows is
     * reset to an empty value, so no article is left pointing at a deleted link. Errors are
     * swallowed.
     */
    private void removeArticleSubarticles(JSONArray jsonArray, String targetTable)
    {
        if (jsonArray != null)
        {
            try
            {
                int length = jsonArray.length();
                String ids = "";
                for (int i = 0; i < length; i++)
                {
                    if (!running)
                    {
                        break;
                    }
                    ids += jsonArray.get(i) + ",";
                    if (i > 0 && i % 300 == 0 || i == length - 1)
                    {
                        values.clear();
                        values.put("zsuperarticle", "");
                        // The subquery turns the server ids in the batch into the link rows' local
                        // keys, which are what ZSUPERARTICLE holds.
                        store.update("zarticle", "zsuperarticle in (select z_pk from ZSUBARTICLE where zidmtrip in (" + ids.substring(0, ids.length() - 1) + "))", values, null);
                        store.deleteRecords(targetTable, "zidmtrip IN (" + ids.substring(0, ids.length() - 1) + ")");
                        ids = "";
                    }
                }
            }
            catch (Throwable e)
            {
            }
        }
    }

    /**
     * Ends the session: loops that check running stop at their next check, and clearing the store
     * makes isUnavailable skip every later section.
     */
    public final void stop()
    {
        // Cleared before the store is dropped, so a loop that sees the store gone has also been
        // told to stop.
        this.running = false;
        this.store = null;
    }

    /**
     * Setting true again lets the loops run, but after stop() the store stays null and every
     * applyUpdates section is still skipped.
     */
    public final void setRunning(boolean running)
    {
        this.running = running;
    }
}
