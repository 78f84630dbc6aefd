/*
 * Binds a journal entry that has both a photo and a note: it loads the local version of the image
 * column into photoView, formats the converted date, and shows the note text only when it is
 * non-empty. Selection is held on the owner as isLoaded and tripId; a long press sets it through
 * SelectableViewHolder, and the delete button appears only on the row whose itemId matches.
 * Tapping clears an active selection, otherwise it opens the full-screen album for the photo ids
 * the adapter gives for this position. Delete follows the same remove, clear and reload-or-reopen
 * sequence as the other entry holders.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.FontUtils;
import com.velbevik.util.GuideUtils;
import com.velbevik.util.Utils;
import com.velbevik.view.journal.GuideTripJournalAlbumActivity;

import java.util.Date;

final class PhotoNoteHolder extends SelectableViewHolder implements View.OnClickListener {
	final ImageView photoView;
	private final TextView noteText;
	/**
	 * Set from the cursor in bind and read on tap to find this row's photo ids.
	 */
	public int position;
	public final TextView dateText;
	private final View shareButton;
	private final View deleteButton;
	public String photoUrl;
	final TripJournalAdapter journalAdapter;

	public PhotoNoteHolder(final TripJournalAdapter adapter, View itemView) {
		super(adapter, itemView);
		this.journalAdapter = adapter;
		itemView.setOnClickListener(this);
		photoView = (ImageView) itemView.findViewById(R.id.photoIV);
		// Max size comes from the screen size cached in AppPreferences: height divided by 3, full
		// width.
		photoView.setMaxHeight(AppPreferences.getInstance(itemView.getContext()).screenHeight / 3);
		photoView.setMaxWidth(AppPreferences.getInstance(itemView.getContext()).screenWidth);
		shareButton = itemView.findViewById(R.id.shareBtn);
		noteText = (TextView) itemView.findViewById(R.id.noteTV);
		noteText.setTypeface(FontUtils.getNoteFont(itemView.getContext()));
		dateText = (TextView) itemView.findViewById(R.id.dateTV);
		deleteButton = itemView.findViewById(R.id.deleteBtn);

		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// itemId is whatever the last bind read from the id column, so deleting before any
				// bind would pass the default 0.
				journalAdapter.owner.getJournalDao().deleteEntry(itemId);
				journalAdapter.owner.tripId = -1;
				journalAdapter.owner.isLoaded = false;
				try {
					// No remaining entries, or an exception from the check, turns edit mode off
					// and reopens the journal screen through the navigator.
					if (!journalAdapter.owner.getJournalDao().hasEntries()) {
						journalAdapter.owner.prefs.setBoolPref("is_edit_mode", false);
						ActivityNavigator.getInstance().openTripJournalByMode(journalAdapter.owner.getActivity());
					} else {
						journalAdapter.reloadEntries();
					}
				} catch (Exception e) {
					journalAdapter.owner.prefs.setBoolPref("is_edit_mode", false);
					ActivityNavigator.getInstance().openTripJournalByMode(journalAdapter.owner.getActivity());
				}
			}
		});

		shareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shares the image value stored by the last bind, then hands 3041 to the owner's
				// setProgress.
				journalAdapter.owner.prefs.setFbSharePicName(photoUrl);
				journalAdapter.owner.setProgress(3041);
			}
		});
	}

	public void bind(Cursor entry) {
		itemId = entry.getInt(journalAdapter.idColumn7);
		position = entry.getPosition();
		Context appContext = journalAdapter.owner.getActivity().getApplicationContext();
		photoUrl = entry.getString(journalAdapter.imageColumn);
		String localUrl = GuideUtils.toLocalImageName(photoUrl);
		journalAdapter.owner.getComponent().displayDefault(localUrl, photoView, appContext, false,
				false, true, true);
		long time = entry.getLong(journalAdapter.dateColumn);
		Date date = new Date(Utils.convertTimezone(new Date(time).getTime(), true));
		dateText.setText(journalAdapter.owner.timeFormat.format(date));
		String text = entry.getString(journalAdapter.textColumn);
		// Empty or null note text hides the note view and blanks it so a recycled row shows no
		// stale text; the date view is only touched when text exists.
		if (!AppUtils.isNullOrEmpty(text)) {
			noteText.setText(text);
			noteText.setVisibility(View.VISIBLE);
			dateText.setVisibility(View.VISIBLE);
		} else {
			noteText.setText("");
			noteText.setVisibility(View.GONE);
		}
		// For example, with owner.tripId 12 and isLoaded true, only the row bound to entry 12
		// shows delete; with isLoaded false none do.
		deleteButton.setVisibility(journalAdapter.owner.isLoaded && itemId >= 0 && journalAdapter.owner.tripId == itemId
				? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		// The first tap after a long press clears the selection instead of opening the album.
		if (journalAdapter.owner.isLoaded) {
			journalAdapter.owner.isLoaded = false;
			journalAdapter.owner.tripId = -1;
			journalAdapter.owner.adapter.notifyDataSetChanged();
		}
		else {
			int[] photoIds = journalAdapter.owner.adapter.getPhotoIds(position);
			if (photoIds != null && photoIds.length > 0) {
				ActivityNavigator.getInstance().openAlbumFullScreen(journalAdapter.owner.getActivity(), 0, photoIds, itemId, GuideTripJournalAlbumActivity.class);
			}
		}
	}
}
