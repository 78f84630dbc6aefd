package com.velbevik.storage;

import android.content.Context;

import com.velbevik.ActivityNavigator;
import com.velbevik.time.BrowserMode;
import com.velbevik.view.AbstractMtripActivity;

/**
 * Allows guide launching
 */
public final class GuideLauncher {

	/**
	 * Opens a guide by business id
	 * 
	 * @param guideId
	 *            The guide id to be show
	 * @param context
	 *            The activity context to show the guide
	 */
	public static void showGuide(final int guideId, final Context context) {
		GuideLauncher.showGuideOfType(guideId, context, BrowserMode.GUIDE);
	}

	/**
	 * Opens a guide by business id passing the Browser mode
	 * 
	 * @param guideId
	 *            The guide id to be show
	 * @param context
	 *            The activity context to show the guide
	 * @param mode
	 *            The Browser mode
	 */
	private static void showGuideOfType(final int guideId, final Context context, final BrowserMode mode) {
		ActivityNavigator.getInstance().openBrowserList(context, true, mode, guideId, -1);
	}

	/**
	 * Shows favorites for the loaded guide
	 * 
	 * @param context
	 *            The activity context to show the guide
	 */
	public static void showFavorites(final Context context) {
		GuideLauncher.showGuideOfType(900001, context, BrowserMode.FAVORITE_LIST);
	}

	/**
	 * Opens an activity
	 * 
	 * @param id
	 *            The activity id
	 * @param context
	 *            The activity context to show the activity
	 * @param loadData
	 *            Passed on to the browser list
	 * @param mode
	 *            The display mode
	 */
	public static void openActivity(final int id, final Context context, final boolean loadData,
			final BrowserMode mode) {
		ActivityNavigator.getInstance().openBrowserList(context, loadData, mode, id, -1);
	}

	/**
	 * Opens a PDF.
	 * 
	 * @param docPath
	 *            The pdf path
	 * @param mtMapActivity
	 *            The mtrip activity instance
	 * 
	 * @return Always true
	 */
	public static boolean openPdf(final AbstractMtripActivity mtMapActivity, final String docPath) {
		new PdfOpenTask(docPath, mtMapActivity).execute();
		return true;
	}
}
