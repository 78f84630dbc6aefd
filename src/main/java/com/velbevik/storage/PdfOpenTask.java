/*
 * Opens a PDF given by its path: the background step copies it into the app's PDF temp directory
 * unless that file already exists, then the UI thread hands the local file to a PDF viewer. Before
 * and after the work the activity gets the value 95, but only while it is not finishing. A null or
 * unsuccessful result, an empty path, or no viewer app all fall back to opening the original path
 * through ActivityNavigator.
 */
package com.velbevik.storage;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.velbevik.ActivityNavigator;
import com.velbevik.request.ApiResponse;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Utils;
import com.velbevik.view.AbstractMtripActivity;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;

final class PdfOpenTask extends AsyncTask<Void, Void, ApiResponse> {

	/**
	 * The pdf path to be open
	 */
	final String pdfPath;

	/**
	 * The activity instance to be open the pdf
	 */
	final AbstractMtripActivity activity;

	PdfOpenTask(final String path, final AbstractMtripActivity activity) {
		pdfPath = path;
		this.activity = activity;
	}

	@Override
	protected ApiResponse doInBackground(final Void... nothing) {
		return downloadPdf();
	}

	/**
	 * Downloads a remote pdf unless it is already stored locally
	 * 
	 * @return The response holding the local pdf path, or null on error
	 */
	private ApiResponse<String> downloadPdf() {
		ApiResponse<String> result = null;

		try {
			result = new ApiResponse<String>();

			String fileName = pdfPath.substring(pdfPath.lastIndexOf("/"));
			String outMapPath = StoragePaths.getInstance(activity.getApplicationContext()).getPdfTempDir() + "/" + fileName;
			result.body = outMapPath;

			// An existing file is reused as a success without checking its contents.
			if (!new File(outMapPath).exists()) {
				InputStream responseStream = Utils.openHttpStream(pdfPath);

				boolean success = Utils.writeStreamToFile(responseStream, outMapPath, true);

				if (!success) {
					result.statusCode = -500;
				} else {
					result.statusCode = HttpURLConnection.HTTP_OK;
				}
			} else {
				result.statusCode = HttpURLConnection.HTTP_OK;
			}
		} catch (Exception e) {
			// Any failure yields null, which onPostExecute treats as failure.
			result = null;
		}

		return result;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		if (activity != null && !activity.isFinishing()) {
			activity.sendHandlerMessage(95);
		}
	}

	@Override
	protected void onPostExecute(final ApiResponse response) {
		super.onPostExecute(response);

		if (activity != null && !activity.isFinishing()) {
			activity.notifyProgress(95);

			if (response == null || !response.isSuccess() || AppUtils.isNullOrEmpty((String) response.body)) {
				ActivityNavigator.getInstance().openExternalUrlFromActivity(pdfPath, activity);
			} else {
				try {
					File file = new File((String) response.body);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(file), "application/pdf");
					// NO_HISTORY keeps the viewer out of the back stack.
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					activity.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					ActivityNavigator.getInstance().openExternalUrlFromActivity(pdfPath, activity);
				}
			}
		}
	}
}
