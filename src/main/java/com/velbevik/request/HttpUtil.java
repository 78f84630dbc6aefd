/*
 * Sends POST and PUT requests through HttpURLConnection and reports the result as an ApiResponse
 * rather than throwing. POST can stream a UTF-8, browser-compatible multipart body that a
 * MultipartWriter fills in, and can hand back the response stream. PUT flattens a JSONObject into
 * a URL-encoded form string. In both, the ConnectionConfigurer sets headers before any body is
 * written, and exceptions are caught, so a failed call returns the ApiResponse with whatever
 * status it held.
 */
package com.velbevik.request;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONObject;

import com.velbevik.util.AppUtils;

public final class HttpUtil {
	public static ApiResponse post(String endpoint, boolean returnStream,
			MultipartWriter multipartWriter, ConnectionConfigurer headerWriter)
			throws IOException {
		ApiResponse result = new ApiResponse<>();

		try {
			final URL url = new java.net.URL(endpoint);
			final HttpURLConnection con = (HttpURLConnection) url
					.openConnection();
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setRequestMethod("POST");
			// Headers must be applied here, before getOutputStream connects. A null headerWriter
			// throws, the catch handles it, and the response goes back unchanged.
			headerWriter.apply(con);

			// With no writer, the POST is sent with no body.
			if (multipartWriter != null) {
				MultipartEntityBuilder entity = MultipartEntityBuilder.create();
				entity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
				entity.setCharset(Charset.forName("UTF-8"));
				multipartWriter.write(entity);

				HttpEntity mpEntity = entity.build();
				// The Content-Type comes from the built entity, so the multipart boundary in the
				// header matches the body.
				con.setRequestProperty(mpEntity.getContentType().getName(),
						mpEntity.getContentType().getValue());
				OutputStream os = con.getOutputStream();
				mpEntity.writeTo(os);
				os.close();
			}

			// Reading the response code finishes the request and waits for the server's reply.
			result.statusCode = con.getResponseCode();
			// The stream is kept only when the caller asked for it and the status counts as
			// success; the caller then reads and closes it.
			if (returnStream && result.isSuccess()) {
				result.stream = con.getInputStream();
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}

		return result;
	}
	
	/**
	 * Builds a form string such as {"a":"x y","b":1} -> "a=x+y&b=1". Keys follow the JSONObject
	 * iterator order, and an empty object gives "".
	 */
	private static String toQueryString(JSONObject json) throws UnsupportedEncodingException {
		StringBuilder result = new StringBuilder();
		boolean first = true;
		
		Iterator<String> i = json.keys();
		while (i.hasNext()) {
			if (first) {
				first = false;
			} else {
				result.append("&");
			}
			
			String key = i.next();
			
			result.append(URLEncoder.encode(key, "UTF-8"));
			result.append("=");
			result.append(URLEncoder.encode(json.optString(key), "UTF-8"));
		}
		
		return result.toString();
	}

	public static ApiResponse put(String endpoint, JSONObject jsonBody,
			ConnectionConfigurer headerWriter) throws IOException {
		ApiResponse result = new ApiResponse<>();

		try {
			final URL url = new java.net.URL(endpoint);
			final HttpURLConnection con = (HttpURLConnection) url
					.openConnection();
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setRequestMethod("PUT");
			headerWriter.apply(con);

			OutputStream os = con.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			// The body is form-encoded text, not JSON.
			writer.write(toQueryString(jsonBody));
			writer.flush();
			writer.close();
			os.close();
			
			result.statusCode = con.getResponseCode();
		} catch (Exception e) {
			// failures leave the default status code
		}

		return result;
	}
}
