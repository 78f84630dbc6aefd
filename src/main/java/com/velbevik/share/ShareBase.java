/*
 * Base for sharing calls to a journal server. The constructor gathers request metadata from the
 * device, the app preferences and the user agent. decodeKey and getEndpoint map one shared set of
 * type codes to a key decrypted from string resources and to a server path. Subclasses set subject
 * and message and use these helpers, and clear drops the stored references afterwards.
 */
package com.velbevik.share;

import android.content.Context;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Utils;

public abstract class ShareBase {
	protected Context context;
	/**
	 * Type codes 1 to 6 are shared by decodeKey and getEndpoint. They are constant variables,
	 * which lets them serve as switch case labels.
	 */
	protected final int tripType = 1;
	protected final int noteType = 2;
	protected final int pictureType = 3;
	protected final int publishType = 4;
	protected final int unpublishType = 5;
	protected final int nameType = 6;
	protected int version;
	protected String subject;
	protected String appVersion;
	protected String deviceInfo;
	protected String userAgent;
	protected String message;
	protected String language;
	protected static String cdnHost = "cdn.travelguide.example";
	/**
	 * Base URL of the journal server (no trailing slash). It cannot be reached from here: a test or a run
	 * points it at a server on this machine, by setting the field or with the system property velbevik.journal.url.
	 */
	public static String serverUrl = System.getProperty("velbevik.journal.url", "http://journal.travelguide.example");
	
	public ShareBase(Context context) {
		this.context = context;
		// version is always 1 and appVersion is fixed here, not read from the package.
		this.version = 1;
		this.appVersion = "1.1.1";
		// deviceInfo is built up as one string that starts with a space, for example " OS Version:
		// … OS API Level: 30 Device: … Model (and Product): … (…)".
		this.deviceInfo = " OS Version: " + System.getProperty("os.version") + "(" + android.os.Build.VERSION.INCREMENTAL + ")";
		this.deviceInfo = deviceInfo + " OS API Level: " + android.os.Build.VERSION.SDK_INT;
		this.deviceInfo = deviceInfo + " Device: " + android.os.Build.DEVICE;
		this.deviceInfo = deviceInfo + " Model (and Product): " + android.os.Build.MODEL + " (" + android.os.Build.PRODUCT + ")";
		this.userAgent = AppUtils.getUserAgent(context);
		// The language comes from the stored locale and is normalized before use.
		this.language = AppPreferences.normalizeLanguage(AppPreferences.getLocale(context).getLanguage());
	}
	
	/**
	 * Returns the key for a type code, decrypted from three string resources. A decryption failure
	 * is logged without rethrowing and leaves the result empty, and an unrecognized code also
	 * returns empty.
	 */
	protected String decodeKey(int keyType) {
		String result = "";
		
		switch (keyType) {
			case tripType:
				try {
					result = Utils.decryptDesCbc(
						context.getString(R.string.share_m_trip_key_sk),
						context.getString(R.string.share_m_trip_key_em),
						context.getString(R.string.share_m_trip_key_ss));
				} catch(Exception e) {
					AppUtils.logException(e, false);
				} break;
			case noteType:
				try {
					result = Utils.decryptDesCbc(
							context.getString(R.string.share_m_note_key_sk),
							context.getString(R.string.share_m_note_key_em),
							context.getString(R.string.share_m_note_key_ss));
				} catch(Exception e) {
					AppUtils.logException(e, false);
				}
				break;
			case pictureType:
				try {
					result = Utils.decryptDesCbc(
						context.getString(R.string.share_m_pict_key_sk),
						context.getString(R.string.share_m_pict_key_em),
						context.getString(R.string.share_m_pict_key_ss));
				} catch(Exception e) {
					AppUtils.logException(e, false);
				}
				break;
			// Publish and unpublish use the same key.
			case publishType:
			case unpublishType:
				try {
					result = Utils.decryptDesCbc(
							context.getString(R.string.share_m_publish_key_sk),
							context.getString(R.string.share_m_publish_key_em),
							context.getString(R.string.share_m_publish_key_ss));
				} catch(Exception e) {
					AppUtils.logException(e, false);
				}
				break;
			case nameType:
				try {
					result = Utils.decryptDesCbc(
							context.getString(R.string.share_m_name_key_sk),
							context.getString(R.string.share_m_name_key_em),
							context.getString(R.string.share_m_name_key_ss));
				} catch(Exception e) {
					AppUtils.logException(e, false);
				}
			default:
				break;
		}
		
		return result;
	}
	
	/**
	 * Builds the URL from serverUrl as read at call time, so reassigning that field redirects
	 * later calls. Notes and pictures share one path, and an unrecognized code returns an empty
	 * string.
	 */
	protected String getEndpoint(int type) {
		String result = "";
		
		switch (type) {
			case tripType:
				result = serverUrl + "/share_trip";
				break;
			case noteType:
				result = serverUrl + "/user_datas";
				break;
			case pictureType:
				result = serverUrl + "/user_datas";
				break;
			case publishType:
				result = serverUrl + "/share_publish";
				break;
			case unpublishType:
				result = serverUrl + "/share_unpublish";
				break;
			case nameType:
				result = serverUrl + "/check_username";
				break;
		}
		
		return result;
	}
	
	/**
	 * Releases the Context and the strings. After this, decodeKey fails inside its try blocks,
	 * logs the error and returns empty, while getEndpoint still works because it uses only the
	 * static serverUrl.
	 */
	public void clear() {
		context = null;
		subject = null;
		appVersion = null;
		deviceInfo = null;
		userAgent = null;
		message = null;
		language = null;
	}
}
