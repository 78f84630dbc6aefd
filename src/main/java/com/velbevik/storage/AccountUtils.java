package com.velbevik.storage;

import android.content.Context;
import android.util.Log;

import com.velbevik.dao.AttractionDao;
import com.velbevik.dao.JournalDao;
import com.velbevik.model.AccountPrefs;
import com.velbevik.request.ApiResponse;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.PreferencesHelper;
import com.velbevik.util.SessionUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Client of the account server: registration, sign-in (e-mail or Facebook), account mails, the user's voyages, trips
 * and favourites, the device registration for the push messages and the account synchronisation.
 * <p>
 * Every call is a JSON request to {@link #serverUrl} + a path (listed on each method). The session token
 * the sign-in returns is kept in the user info ({@link AppPreferences#getUserInfo}) and sent back in the
 * {@code X-Session-Token} header. A call that cannot reach the server answers the status -1.
 * <p>
 * The server cannot be reached from here: a test or a run points {@link #serverUrl} at a server on this
 * machine, either by setting the field or with the system property {@code velbevik.account.url}.
 */
public final class AccountUtils {

    private static final String TAG = "AccountUtils";

    /** Base URL of the account server (no trailing slash). */
    public static String serverUrl = System.getProperty("velbevik.account.url", "https://account.velbevik.com/api");

    private static final int TIMEOUT_MS = 30000;

    /** Login types kept in the user info. */
    private static final int LOGIN_EMAIL = 1;
    private static final int LOGIN_FACEBOOK = 2;

    private final Context context;

    private final AttractionDao dao;

    private volatile HttpURLConnection current;

    private volatile boolean stopped;

    /**
     * @param source the DAO of the open guide (its favourites are marked by {@link #syncAccountData}), or any
     *               other holder of the screen's data, which is not needed
     */
    public AccountUtils(Context context, Object source) {
        this(context, source instanceof AttractionDao ? (AttractionDao) source : null, null);
    }

    /**
     * @param journalDao the journal of the guide (the synchronisation sends no journal data)
     */
    public AccountUtils(Context context, AttractionDao dao, JournalDao journalDao) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.dao = dao;
    }

    // ------------------------------------------------------------------ account state

    private static AccountPrefs userInfo(Context context) {
        return AppPreferences.getInstance(context).getUserInfo(context);
    }

    /** True when a sign-in gave a session token. */
    public static boolean isLoggedIn(Context context) {
        AccountPrefs info = userInfo(context);
        return info != null && !AppUtils.isEmptyString(info.sessionToken);
    }

    /** True when the user is signed in with an account that has an e-mail (needed to publish a journal). */
    public static boolean isAccountReady(Context context) {
        AccountPrefs info = userInfo(context);
        return isLoggedIn(context) && !AppUtils.isEmptyString(info.getEmail(context));
    }

    /** True when the account can be synchronised now: signed in and online. */
    public static boolean isAvailable(Context context) {
        return isLoggedIn(context) && AppUtils.isNetworkAvailable(context);
    }

    // ------------------------------------------------------------------ sign-in

    /**
     * Signs in with an e-mail (or user name) and a password: POST /login.
     *
     * @return 200 or 208 when signed in, 203 or 201 for a wrong password, 205 for an e-mail that belongs to
     * another account, 204 when the account must be reset, -1 when the server cannot be reached
     */
    public final int login(Context context, String email, String password) {
        return signInWithEmail("/login", null, email, password);
    }

    /** Creates an account with a name, an e-mail and a password and signs in with it: POST /register. Same answers as {@link #login}. */
    public final int register(Context context, String name, String email, String password) {
        return signInWithEmail("/register", name, email, password);
    }

    /** POSTs the e-mail, the password and the name (when there is one) to the path, and keeps the session it answers. */
    private int signInWithEmail(String path, String name, String email, String password) {
        JSONObject body = new JSONObject();
        try {
            body.putOpt("name", name);
            body.put("email", email);
            body.put("password", password);
            putDevice(body);
        } catch (JSONException e) {
            AppUtils.logException(e, false);
        }
        ApiResponse<String> response = call("POST", path, body, false);
        if (response.isSuccess()) {
            saveSession(response.body, LOGIN_EMAIL, null);
        }
        return response.statusCode;
    }

    /** Signs in with a Facebook access token: POST /login/facebook. Same answers as {@link #login}. */
    public final int loginWithFacebook(Context context, String accessToken) {
        JSONObject body = new JSONObject();
        try {
            body.put("access_token", accessToken);
            putDevice(body);
        } catch (JSONException e) {
            AppUtils.logException(e, false);
        }
        ApiResponse<String> response = call("POST", "/login/facebook", body, false);
        if (response.isSuccess()) {
            saveSession(response.body, LOGIN_FACEBOOK, accessToken);
        }
        return response.statusCode;
    }

    /** Sends the mail that confirms the e-mail address again: POST /account/confirmation. 200 when sent. */
    public final int resendConfirmation(String email) {
        return call("POST", "/account/confirmation", emailBody(email), false).statusCode;
    }

    /** Sends the mail with the sign-in information: POST /account/password. 200 when sent. */
    public final int sendAuthEmail(String email) {
        return call("POST", "/account/password", emailBody(email), false).statusCode;
    }

    private JSONObject emailBody(String email) {
        JSONObject body = new JSONObject();
        try {
            body.put("email", email);
        } catch (JSONException e) {
            AppUtils.logException(e, false);
        }
        return body;
    }

    /**
     * Keeps the session the server answered: {"session_token", "user_id", "email", "first_name",
     * "last_name", "name"}.
     */
    private void saveSession(String json, int loginType, String facebookToken) {
        if (AppUtils.isBlank(json)) {
            return;
        }
        try {
            JSONObject user = new JSONObject(json);
            AppPreferences prefs = AppPreferences.getInstance(context);
            AccountPrefs info = prefs.getUserInfo(context);
            info.sessionToken = user.optString("session_token", info.sessionToken);
            info.userId = user.optInt("user_id", info.userId);
            info.loginType = loginType;
            if (user.has("email")) {
                info.setEmail(user.optString("email"), context);
            }
            if (user.has("first_name")) {
                info.setFirstName(user.optString("first_name"), context);
            }
            if (user.has("last_name")) {
                info.setLastName(user.optString("last_name"), context);
            }
            if (user.has("name")) {
                info.region = user.optString("name");
            }
            if (facebookToken != null) {
                info.setFacebookToken(facebookToken, context);
            }
            prefs.saveUserInfo(info, context);
            PreferencesHelper.load(context);
        } catch (JSONException e) {
            AppUtils.logException(e, false);
        }
    }

    // ------------------------------------------------------------------ voyages, trips, favourites

    /** The user's voyages: GET /voyages. 200 with {"voyages": [...], "tags": [...]}, 204 when there is none. */
    public final ApiResponse<String> requestVoyages(Context context) {
        return call("GET", "/voyages", null, true);
    }

    /**
     * One voyage: GET /voyages/{id}?since={parameter}. 200 with its details, another 2xx with its basics.
     *
     * @param parameter what the guide database asks with the request (the time stamp of its copy)
     */
    public final ApiResponse<String> requestVoyage(Context context, int voyageId, Object parameter) {
        String path = "/voyages/" + voyageId;
        if (parameter != null && !AppUtils.isBlank(parameter.toString())) {
            path += "?since=" + encode(parameter.toString());
        }
        return call("GET", path, null, true);
    }

    /** Tells the server the voyage is installed: POST /voyages/{id}/confirm. */
    public final boolean confirmVoyage(Context context, int voyageId) {
        return call("POST", "/voyages/" + voyageId + "/confirm", new JSONObject(), true).isSuccess();
    }

    /** Sends the guides the user chose for the voyage: POST /voyages/{id}/guides. 202 when accepted. */
    public final int sendGuideSelection(int voyageId, ArrayList<String> guides) {
        JSONObject body = new JSONObject();
        try {
            body.put("guides", new JSONArray(guides == null ? new ArrayList<String>() : guides));
        } catch (JSONException e) {
            AppUtils.logException(e, false);
        }
        return call("POST", "/voyages/" + voyageId + "/guides", body, true).statusCode;
    }

    /** The user's favourite places: GET /favorites, [{"poi_id"} or {"user_poi_id"}]; null when it fails. */
    public final JSONArray fetchFavorites(Context context) {
        return array(call("GET", "/favorites", null, true), "favorites");
    }

    /** The suggested trips of the guide: GET /trips?guide={guide key}; null when it fails. */
    public final JSONArray fetchTripList() {
        SessionUtils.ensureSession(context);
        return array(call("GET", "/trips?guide=" + encode(String.valueOf(SessionUtils.getCurrentGuideKey())), null, true), "trips");
    }

    private static JSONArray array(ApiResponse<String> response, String name) {
        if (!response.isSuccess()) {
            return null;
        }
        if (AppUtils.isBlank(response.body)) {
            return new JSONArray();
        }
        try {
            String body = response.body.trim();
            if (body.startsWith("[")) {
                return new JSONArray(body);
            }
            JSONArray list = new JSONObject(body).optJSONArray(name);
            return list != null ? list : new JSONArray();
        } catch (JSONException e) {
            AppUtils.logException(e, false);
            return null;
        }
    }

    // ------------------------------------------------------------------ synchronisation

    /** Reads the profile again: GET /account, then keeps its names and e-mail. */
    public final boolean syncAccount() {
        ApiResponse<String> response = call("GET", "/account", null, true);
        if (response.isSuccess()) {
            AccountPrefs info = userInfo(context);
            saveSession(response.body, info.loginType, null);
            return true;
        }
        return false;
    }

    /** Marks as favourites in the guide the places the account has as favourites. */
    public final boolean syncAccountData() {
        JSONArray items = fetchFavorites(context);
        if (items == null) {
            return false;
        }
        if (dao == null) {
            return true;
        }
        boolean ok = true;
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            int poiId = item == null ? 0 : item.optInt("poi_id");
            if (poiId > 0) {
                ok &= dao.setFavorite(true, poiId);
            }
        }
        return ok;
    }

    /** Puts the account, the device and the guide in a synchronisation request. */
    public final void fillRequest(JSONObject request) throws JSONException {
        AccountPrefs info = userInfo(context);
        request.put("session_token", info.sessionToken);
        request.put("user_id", info.userId);
        SessionUtils.ensureSession(context);
        request.put("guide", SessionUtils.getCurrentGuideKey());
        putDevice(request);
    }

    /** Sends a synchronisation request: POST /sync. */
    public final boolean sendRequest(JSONObject request) {
        return call("POST", "/sync", request, true).isSuccess();
    }

    // ------------------------------------------------------------------ push registration

    /** Registers the device for the account's push messages: POST /devices. */
    public final void registerUser(String account) {
        call("POST", "/devices", deviceBody(account), true);
    }

    /** Refreshes the registration of the device: PUT /devices/{device id}. */
    public final void syncUser(String account) {
        call("PUT", "/devices/" + encode(AppUtils.getDeviceId(context)), deviceBody(account), true);
    }

    /** Removes the registration of the device: DELETE /devices/{device id}. */
    public final void removeUser(String account) {
        call("DELETE", "/devices/" + encode(AppUtils.getDeviceId(context)) + "?account=" + encode(String.valueOf(account)), null, true);
    }

    private JSONObject deviceBody(String account) {
        JSONObject body = new JSONObject();
        try {
            body.put("account", account);
            putDevice(body);
        } catch (JSONException e) {
            AppUtils.logException(e, false);
        }
        return body;
    }

    private void putDevice(JSONObject body) throws JSONException {
        body.put("udid", AppUtils.getDeviceId(context));
        body.put("app", context.getPackageName());
        body.put("version", AppUtils.getAppVersionCode(context));
    }

    // ------------------------------------------------------------------ life cycle

    /** Stops the request under way; no other is sent afterwards. */
    public final void stop() {
        stopped = true;
        HttpURLConnection connection = current;
        if (connection != null) {
            connection.disconnect();
        }
    }

    // ------------------------------------------------------------------ HTTP

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (IOException e) {
            return value;
        }
    }

    /**
     * Sends one request.
     *
     * @param body the JSON body (null for none)
     * @param signed whether to send the session token
     * @return the status and the body text; status -1 when the server cannot be reached or the client is stopped
     */
    private ApiResponse<String> call(String method, String path, JSONObject body, boolean signed) {
        ApiResponse<String> response = new ApiResponse<String>();
        if (stopped) {
            return response;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(serverUrl + path).openConnection();
            current = connection;
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(method);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("User-Agent", AppUtils.getUserAgent(context));
            if (signed) {
                AccountPrefs info = userInfo(context);
                if (info != null && !AppUtils.isEmptyString(info.sessionToken)) {
                    connection.setRequestProperty("X-Session-Token", info.sessionToken);
                }
            }
            if (body != null) {
                byte[] bytes = body.toString().getBytes("UTF-8");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                connection.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
            }
            response.statusCode = connection.getResponseCode();
            InputStream in = response.statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            response.body = in == null ? "" : read(in);
        } catch (IOException e) {
            Log.w(TAG, method + " " + path + " failed: " + e);
            response.statusCode = -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            current = null;
        }
        return response;
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
