package com.velbevik.view.album;

import android.database.Cursor;
import android.view.View;
import android.widget.RelativeLayout;

import com.velbevik.model.PointOfInterest;
import com.velbevik.view.component.CursorNavigator;
import com.velbevik.view.journal.GuideTripJournalAlbumActivity;
import com.velbevik.view.journal.GuideTripJournalEditNoteAlbumActivity;

/**
 * Moves through the pictures of an album shown full screen: shows the current picture, its caption
 * and the "n/count" counter, and enables the previous and next buttons.
 */
final class FullScreenPictureNavigator extends CursorNavigator {

	final AbstractAlbumPictureFullScreenActivity activity;

	FullScreenPictureNavigator(AbstractAlbumPictureFullScreenActivity activity, Cursor cursor,
			RelativeLayout previousButton, RelativeLayout nextButton, int position, String columnName) {
		super(cursor, previousButton, nextButton, position, columnName);
		this.activity = activity;
		showPicture();
	}

	/**
	 * @return the file name of the picture shown
	 */
	public final String getCurrentPicture() {
		return getItem();
	}

	@Override
	public final void setCursor(Cursor cursor, int position) {
		if (cursor != null && cursor.getCount() > 0) {
			super.setCursor(cursor, position);
			if (activity != null) {
				showPicture();
			}
		}
	}

	@Override
	public final void moveTo(int position) {
		super.moveTo(position);
		showPicture();
	}

	@Override
	public final void onNext() {
		showPicture();
	}

	@Override
	public final void onPrevious() {
		showPicture();
	}

	/**
	 * Shows the current picture with its caption, counter and buttons
	 */
	private void showPicture() {
		final String picture = getItem();
		if (picture != null && activity.photoImageView != null) {
			final boolean journal = activity instanceof GuideTripJournalAlbumActivity
					|| activity instanceof GuideTripJournalEditNoteAlbumActivity;
			activity.getComponentHelper().displayDefault(picture, activity.photoImageView,
					activity.getApplicationContext(), false, false, journal, true);
		}
		updatePageCounter();
		updateNavButtons();
		updateCaption();
	}

	/**
	 * Shows "position/count" in the title
	 */
	public final void updatePageCounter() {
		if (activity.titleNumberOfPhotos != null) {
			final int count = getItemCount();
			final int current = getPosition() + 1;
			activity.titleNumberOfPhotos.setText(count > 0 && current <= count ? current + "/" + count : "");
		}
	}

	/**
	 * Enables the previous and next buttons after the position
	 */
	public final void updateNavButtons() {
		final int count = getItemCount();
		setViewState(nextView, getPosition() + 1 < count);
		setViewStateFinal(previousView, getPosition() > 0 && count > 0);
	}

	private void updateCaption() {
		if (activity.commentTextView == null) {
			return;
		}
		final PointOfInterest entry = getItem() != null ? activity.getPictureEntry(getItem()) : null;
		if (entry != null && entry.legend != null && entry.legend.length() > 0) {
			activity.commentTextView.setText(entry.legend);
			activity.commentTextView.setVisibility(View.VISIBLE);
		} else {
			activity.commentTextView.setVisibility(View.GONE);
		}
	}
}
