/*
 * Binds one photo-only journal entry: the image column is turned into a local image name and
 * loaded into photoView, the date is converted and formatted, and the delete button is shown only
 * for the selected row. It shares the owner's isLoaded and tripId selection with the other
 * holders. A tap while a selection exists only clears it; otherwise the full-screen album opens
 * from the photo ids the adapter returns for this row's position. Share stores the raw image value
 * from the last bind before calling setProgress.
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
import com.velbevik.util.GuideUtils;
import com.velbevik.util.Utils;
import com.velbevik.view.journal.GuideTripJournalAlbumActivity;

import java.util.Date;

final class PhotoEntryHolder extends SelectableViewHolder implements View.OnClickListener {
	final ImageView photoView;
	public final TextView dateText;
	private final View deleteButton;
	private final View shareButton;
	public String photoUrl;
	/**
	 * Cursor position from the last bind, used to ask the adapter for the album's photo ids.
	 */
	public int position;
	final TripJournalAdapter journalAdapter;

	public PhotoEntryHolder(final TripJournalAdapter adapter, View itemView) {
		super(adapter, itemView);
		this.journalAdapter = adapter;
		itemView.setOnClickListener(this);
		photoView = (ImageView) itemView.findViewById(R.id.photoIV);
		// The image is capped at a third of the screen height and the full screen width, so a
		// 1920-pixel-high screen allows at most 640 pixels.
		photoView.setMaxHeight(AppPreferences.getInstance(itemView.getContext()).screenHeight / 3);
		photoView.setMaxWidth(AppPreferences.getInstance(itemView.getContext()).screenWidth);
		shareButton = itemView.findViewById(R.id.shareBtn);
		dateText = (TextView) itemView.findViewById(R.id.dateTV);
		deleteButton = itemView.findViewById(R.id.deleteBtn);

		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				journalAdapter.owner.getJournalDao().deleteEntry(itemId);
				journalAdapter.owner.tripId = -1;
				journalAdapter.owner.isLoaded = false;
				try {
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
				// photoUrl is the unconverted cursor value, not the local name passed to the image
				// loader.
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
		// The same selection test as the other holders: isLoaded, a non-negative itemId and
		// owner.tripId equal to it.
		if (journalAdapter.owner.isLoaded && itemId >= 0 && journalAdapter.owner.tripId == itemId) {
			deleteButton.setVisibility(View.VISIBLE);
		} else {
			deleteButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (journalAdapter.owner.isLoaded) {
			// With a selection active, the tap only clears it and redraws every row; no album
			// opens.
			journalAdapter.owner.isLoaded = false;
			journalAdapter.owner.tripId = -1;
			journalAdapter.owner.adapter.notifyDataSetChanged();
		}
		else {
			int[] photoIds = journalAdapter.owner.adapter.getPhotoIds(position);
			// The album opens only for a non-empty id array, starting at index 0 with this entry's
			// id.
			if (photoIds != null && photoIds.length > 0) {
				ActivityNavigator.getInstance().openAlbumFullScreen(journalAdapter.owner.getActivity(), 0, photoIds, itemId, GuideTripJournalAlbumActivity.class);
			}
		}
	}
}
