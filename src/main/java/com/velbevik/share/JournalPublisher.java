package com.velbevik.share;

import android.content.ContentValues;
import android.content.Context;

import com.velbevik.dao.JournalDao;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Utils;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Publishes the main trip journal on the journal server ({@link ShareBase#getEndpoint} of the publish type):
 * its name and its owner go out as a form, the server answers the journal's id ({"id": ...}), which is kept
 * as the journal's share id (ZIDSHARE) so that the journal counts as published.
 */
public final class JournalPublisher extends ShareBase {

	private static final int TIMEOUT_MS = 30000;

	public JournalPublisher(Context context) {
		super(context);
	}

	/**
	 * @param journal the journal database
	 * @param name the name the journal is published under
	 * @return true once the server has the journal, false when it cannot be reached or refuses it
	 */
	public boolean publish(JournalDao journal, String name) {
		HttpURLConnection connection = null;
		try {
			StringBuilder form = new StringBuilder();
			form.append("key=").append(URLEncoder.encode(String.valueOf(decodeKey(publishType)), "UTF-8"));
			form.append("&version=").append(version);
			form.append("&user_id=").append(journal.getUserId());
			form.append("&journal_id=").append(journal.getMainShareId());
			form.append("&journal_name=").append(URLEncoder.encode(name, "UTF-8"));
			form.append("&privacy=").append(journal.getMainPrivacy());
			form.append("&language=").append(language);
			form.append("&app_version=").append(URLEncoder.encode(appVersion, "UTF-8"));
			form.append("&device=").append(URLEncoder.encode(deviceInfo, "UTF-8"));
			connection = (HttpURLConnection) new URL(getEndpoint(publishType)).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.setRequestProperty("User-Agent", userAgent);
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			String body = Utils.readStreamToString(connection.getInputStream(), "UTF-8", true);
			int shareId = new JSONObject(body).optInt("id", -1);
			if (shareId > 0) {
				ContentValues values = new ContentValues();
				values.put("ZIDSHARE", shareId);
				values.put("ZSHAREDAT", System.currentTimeMillis());
				journal.updateTable("ZJOURNAL", "zismain=1" + journal.userAndPackageFilter(), values);
			}
			return true;
		} catch (Throwable e) {
			AppUtils.logException(e, false, getEndpoint(publishType));
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
