/*
 * AsyncTask that shares selected pictures through an ACTION_SEND_MULTIPLE intent. onPreExecute
 * posts progress message 93 when the activity is active and online. The background step copies
 * each readable bitmap into the shared image store and gathers their URIs. onPostExecute records a
 * share event, starts the chooser intent when one was built, and reports progress 93.
 */
package com.velbevik.view;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore.Images;
import android.text.Html;

import com.depaso.euskadiguide.R;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GuideUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Task for sharing the selected pictures.
 * 
 */
public final class SharePicturesTask extends AsyncTask<Object, Void, Object> {

	final AbstractMtripActivity activity;

	public SharePicturesTask(final AbstractMtripActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(final Object... params) {
		return buildShareIntent(params);
	}

	@Override
	protected final void onPostExecute(final Object shareIntentObject) {
		final Intent shareIntent = (Intent) shareIntentObject;
		// If the activity is finishing, nothing is started and progress is not reported.
		if (!activity.isFinishing()) {
			activity.validateSimple("Picture", "Share", "Email");
			if (shareIntent != null) {
				activity.startActivity(shareIntent);
			}
			activity.notifyProgress(93);
			super.onPostExecute(shareIntent);
		}
	}

	@Override
	protected final void onPreExecute() {
		// When there is no network, this only skips the progress message; doInBackground still
		// runs.
		if (!activity.isFinishing() 
				&& activity.checkNetworkAvailable(R.string.You_are_not_connected_to_the_Internet)
		) {
			activity.sendHandlerMessage(93);
			super.onPreExecute();
		}
	}
	
	private Intent buildShareIntent(final Object... params) {
		try {
			
			// params[0] must be an ArrayList of picture file paths. With no params, no intent is
			// built.
			if (params != null && params.length > 0 ) { // Share selected pictures
				final ArrayList<String> selectedFilePaths = (ArrayList<String>) params[0];
				final Intent i = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
				i.setType("text/html");
				i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<br/><br/> " + GuideUtils.buildDownloadLinks(activity.guideDao)));
				i.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.Check_out_where_I_went_during_my_trip));
				// This replaces the earlier text/html type, so the intent is sent as plain/text.
				i.setType("plain/text");
				final ArrayList<Uri> imageUris = new ArrayList<Uri>();
				// Each path with a loadable bitmap is inserted as a new JPEG at quality 100. Paths
				// whose bitmap is null are skipped.
				for (final String selectedFilePath : selectedFilePaths) {
					final Bitmap image = activity.getTripDao().loadBitmap(selectedFilePath);
					if (image != null) {
						try {
							final Context context = activity.getApplicationContext();
							final String dataPath = StoragePaths.getInstance(context).getCurrentDataDirPath(context);
							final String tempPath = dataPath + "/" + selectedFilePath;
							final ContentValues values = new ContentValues();
							values.put(Images.ImageColumns.TITLE, selectedFilePath);
							values.put(Images.ImageColumns.BUCKET_ID, "Wanderly Album");
							values.put(Images.ImageColumns.DESCRIPTION, activity.getGuideDao().getPictureCaption(selectedFilePath));
							values.put(Images.ImageColumns.MIME_TYPE, "image/jpeg");
							final Uri url = activity.getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, values);
							final OutputStream outputStream = activity.getContentResolver().openOutputStream(url);
							image.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
							outputStream.close();
							// Deletes the file at the current data directory joined with the path,
							// after the image has been written out.
							new File(tempPath).delete();
							imageUris.add(url);
						} catch (IOException e) {
						}
					}
				}
				// Empties the caller's list once the URIs have been collected.
				selectedFilePaths.clear();
				i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
				return i;
			}
		} catch (Exception e) {
			// Any other failure is logged and the task returns null, so onPostExecute starts no
			// activity.
			AppUtils.logException(e, false);
		}
		return null;
	}
}
