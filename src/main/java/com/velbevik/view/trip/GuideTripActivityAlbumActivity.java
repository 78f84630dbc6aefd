/*
 * Shows a read-only full-screen album of the pictures attached to one guide point of interest. It
 * fills in the hooks of the shared full-screen album activity. The point id and the starting
 * picture index are read from app settings under the keys the base supplies. Caption editing,
 * deletion and location display are all switched off or left empty, and leaving the album returns
 * to the trip screen.
 */
package com.velbevik.view.trip;

import android.content.Intent;
import android.database.Cursor;
import android.view.GestureDetector;
import android.widget.TextView;

import com.velbevik.ActivityNavigator;
import com.velbevik.dao.BitmapLoader;
import com.velbevik.model.PointOfInterest;
import com.velbevik.view.album.AbstractAlbumPictureFullScreenActivity;
import org.mapsforge.a.a.a_2;

/**
 * Activity for showing a full size image.
 */
public class GuideTripActivityAlbumActivity extends AbstractAlbumPictureFullScreenActivity
		implements GestureDetector.OnGestureListener {
	@Override
	protected final String getPictureFileName(final String id) {
		return "";
	}

	@Override
	protected final PointOfInterest getEntryByTitle(final String name) {
		// The title is the only lookup field used here; the other two arguments are fixed for
		// every call.
		return getGuideDao().findPoi(name, -1, false);
	}

	@Override
	public final void handleBack() {
		super.handleBack();
		// The base back handling runs first, and only then is the trip screen opened on top.
		ActivityNavigator.getInstance().openTrip(this, true);
	}

	@Override
	protected final boolean canEditCaption() {
		return false;
	}

	@Override
	protected final void setCaptionText(final String desc, final TextView textCaption) {
	}

	@Override
	protected final void showLocation(final double lat, final double lon, final String desc) {
	}

	@Override
	protected final boolean hasLocation() {
		return false;
	}

	@Override
	protected final boolean canDelete() {
		return false;
	}

	@Override
	protected final Cursor getCursor() {
		Cursor c = null;
		// A missing setting reads as zero, so an unset or non-positive id skips loading and
		// returns a null cursor. For example, container 7 with a stored selection of 3 positions
		// the album at index 3 of point 7's pictures.
		final int container = appSettings.getIntOrZero(getPoiIdKey());
		if (container > 0) {
			currentPosition = appSettings.getIntOrZero(getSelectionKey());
			c = getGuideDao().getPictures(container);
		}
		return c;
	}

	@Override
	protected final void handleResultIntent(final Intent data) {
	}

	@Override
	protected final PointOfInterest getPictureEntry(final String fileName) {
		return null;
	}

	@Override
	protected final a_2 getLastKnownLocation() {
		return guideDao.getLocation(appSettings.getIntOrZero(getPoiIdKey()));
	}

	@Override
	protected final void showPictureEntry(final int numPhotoPoint, final int numPhotoRoad, final PointOfInterest gpsEntry) {
	}

	@Override
	protected final void saveEntry(final PointOfInterest gpsEntry) {
	}

	@Override
	protected final boolean isPictureShareable(final String fileName) {
		// A picture counts as shareable only when its name matches the title of a guide point.
		return getEntryByTitle(fileName) != null;
	}

	@Override
	protected final boolean canDeletePicture(final String fileName) {
		return false;
	}

	@Override
	protected final BitmapLoader getBitmapCache() {
		return getSettingsDao();
	}
}
