/*
 * Saves a picture given by Uri in the background and reports the outcome to the calling activity.
 * onPreExecute shows progress for the operation code. processImage builds a PointOfInterest from
 * the file's EXIF data and the code's rules and saves it through ImageCache. onPostExecute hands
 * the integer result and this task's sessionId to hideProgress. The activity is held only weakly,
 * and each callback checks that it still exists and is not finishing.
 */
package com.velbevik.task;

import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;

import com.velbevik.dao.ImageCache;
import com.velbevik.dao.AttractionDao;
import com.velbevik.model.PointOfInterest;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Utils;
import com.velbevik.view.AbstractMtripActivity;

import org.mapsforge.a.a.a_2;

import java.io.File;
import java.lang.ref.WeakReference;

public final class PhotoSaveTask extends AsyncTask {


	private int operation;
	/**
	 * Generated once per task; it names the saved image and is passed back to the activity with
	 * the result.
	 */
	private final String sessionId = Utils.generateId();
	@Override
	protected final Object doInBackground(Object[] params) {
		return processImage(params);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected final void onPostExecute(Object param) {
		Integer result = (Integer) param;
		if (!isActivityGone() ) {
			activityRef.get().hideProgress(operation, result,sessionId);
		}
	}

	/*
	 * Weak reference to the calling activity.
	 */
	private WeakReference<AbstractMtripActivity> activityRef;

	public PhotoSaveTask(int op, AbstractMtripActivity context) {
		this.operation = op;
		activityRef =  new WeakReference<AbstractMtripActivity>(context);
	}

	/**
	 * params[0] must be the Uri; for codes 81, 83 and 248 params[1] must be an Integer attraction
	 * id, and for 444 the copy count. Returns -1 only when a known code ran and every save
	 * returned true. A missing Uri, a gone activity, an unknown code, a failed save or any
	 * exception gives -110.
	 */
	private Integer processImage(Object... params) {
		boolean res = true;
		try {
			
			// Waits 1.5 seconds, then stops if the activity closed in the meantime.
			Thread.sleep(1500);
			if (isActivityGone()) {
				return -110;
			}

			if (params != null && params.length > 0) {

				final Uri uri = (Uri) params[0];
				final AbstractMtripActivity context = activityRef.get();
				File file = new File(AppUtils.getFilePathFromUri(uri, context));
				String path = file.getAbsolutePath();
				ExifInterface exif = new ExifInterface(path);
				a_2 exifLocation = new a_2(exif);
				PointOfInterest pictureLocation2 = new PointOfInterest();
				final AttractionDao dao = context.getGuideDao();
				switch (operation) {
				case 83:
					pictureLocation2.position=dao.getNextPicturePosition(sessionId);
					// falls through: saved like case 81 with its position set
				case 81: {

					pictureLocation2.attractionId=(Integer) params[1];
					pictureLocation2.imageFileName=sessionId;
					pictureLocation2.isActive=true;
					pictureLocation2.isSuggest=true;
					pictureLocation2.setTimeMillis(file.lastModified());
					pictureLocation2.copyLocationFrom(exifLocation);
					res &= ImageCache.saveFromUri(uri, pictureLocation2,context.getApplicationContext(),true,dao,false);
					
					break;
				} case 248: {
					
					pictureLocation2.attractionId=(Integer) params[1];
					pictureLocation2.imageFileName=sessionId;
					// Rank and active state come from the current profile rather than being fixed,
					// and the save passes false where codes 81 and 83 pass true.
					pictureLocation2.rank=dao.getCurrentProfile().rank;
					pictureLocation2.isActive=dao.getCurrentProfile().isActive;
					pictureLocation2.position=0;
					pictureLocation2.setTimeMillis(file.lastModified());
					pictureLocation2.copyLocationFrom(exifLocation);
					res &= ImageCache.saveFromUri(uri, pictureLocation2,context.getApplicationContext(),false,dao,false);
					
					break;
					
				} case 298: {
					
					// Same as case 248 but with the fixed attraction id -5 instead of params[1].
					pictureLocation2.attractionId=-5;
					pictureLocation2.imageFileName=sessionId;
					pictureLocation2.rank=dao.getCurrentProfile().rank;
					pictureLocation2.isActive=dao.getCurrentProfile().isActive;
					pictureLocation2.position=0;
					pictureLocation2.setTimeMillis(file.lastModified());
					pictureLocation2.copyLocationFrom(exifLocation);
					res &= ImageCache.saveFromUri(uri, pictureLocation2,context.getApplicationContext(),false,dao,false);
					
					break;
					
				} case 444: {
					
					//Multiple pictures!					
					int n = ((Integer) params[1]).intValue();

					pictureLocation2.attractionId=-5;
					pictureLocation2.rank=dao.getCurrentProfile().rank;
					pictureLocation2.isActive=dao.getCurrentProfile().isActive;
					pictureLocation2.position=0;
					pictureLocation2.setTimeMillis(file.lastModified());
					context.getApplicationContext();
					// Unlike the other cases, no EXIF location is copied; the location is cleared.
					pictureLocation2.clearLocation();
					
					// Saves the same Uri n times under distinct names; with n = 3 the names end in
					// 0, 1 and 2 after sessionId and the current millis. Because res uses &=, one
					// failed save makes the result -110, but later copies are still attempted.
					for (int i = 0; i < n; i++) {
						pictureLocation2.imageFileName=sessionId+System.currentTimeMillis()+i;
						res &= ImageCache.saveFromUri(uri, pictureLocation2,context.getApplicationContext(),false,dao,false);
					}
					
					break;
					
				} default: {
					res = false;
					break;
				}
				}
				if(res){
					return -1;
				}

			}
		} catch (Exception e) {
			AppUtils.logException(e,false);
		}
		return -110;
	}

	@Override
	protected final void onPreExecute() {
		if (!isActivityGone()) {
			activityRef.get().showProgress(operation);
			super.onPreExecute();
		}
	}

	private boolean isActivityGone() {
		return ( activityRef.get() == null  || activityRef.get().isFinishing());
	}

}
