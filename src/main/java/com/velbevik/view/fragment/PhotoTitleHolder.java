/*
 * Binds a photo entry tied to a point of interest: it loads the local image, formats the converted
 * date, and shows the title header with its subject icon only when the poi name is non-empty.
 * itemId and the poi id in tripId come from the cursor in bind, and every listener reads them
 * later. The delete button follows the shared owner selection (isLoaded and owner.tripId), and
 * delete reloads or reopens the journal just like the other holders. Tapping always opens the note
 * editor for this poi and entry, even while a selection is active, and share uses the poi's name
 * as its text.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.FontUtils;
import com.velbevik.util.GuideUtils;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Utils;
import com.velbevik.view.component.IconTextView;

import java.util.Date;

final class PhotoTitleHolder extends SelectableViewHolder implements View.OnClickListener {
	public final ViewGroup headerLayout;
	final ImageView photoView;
	public final TextView dateText;
	public final IconTextView iconView;
	public final View deleteButton;
	public final TextView titleText;
	public final View shareButton;
	public int position;
	final TripJournalAdapter journalAdapter;

	public PhotoTitleHolder(final TripJournalAdapter adapter, View itemView) {
		super(adapter, itemView);
		this.journalAdapter = adapter;
		// onClick here ignores the selection state, unlike the photo-only holders.
		itemView.setOnClickListener(this);
		photoView = (ImageView) itemView.findViewById(R.id.photoIV);
		// A third of the screen height caps the image, so 2400 pixels gives at most 800.
		photoView.setMaxHeight(AppPreferences.getInstance(itemView.getContext()).screenHeight / 3);
		photoView.setMaxWidth(AppPreferences.getInstance(itemView.getContext()).screenWidth);
		dateText = (TextView) itemView.findViewById(R.id.dateTV);
		shareButton = itemView.findViewById(R.id.shareBtn);
		iconView = (IconTextView) itemView.findViewById(R.id.iconSubjectIV);
		iconView.setTypeface(FontUtils.getIconTypeface(itemView.getContext().getApplicationContext()));
		headerLayout = (ViewGroup) itemView.findViewById(R.id.headerLL);
		titleText = (TextView) itemView.findViewById(R.id.titleTV);
		deleteButton = itemView.findViewById(R.id.deleteBtn);

		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				journalAdapter.owner.getJournalDao().deleteEntry(itemId);
				// Resetting owner.tripId to -1 and isLoaded to false drops the selection before
				// the list is reloaded or the screen reopened.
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
				// tripId here is the poi id from bind; its name becomes the share text before
				// setProgress is called with 310.
				journalAdapter.owner.prefs.setFbShareText(journalAdapter.owner.getDatabase().getName(tripId, "zattraction"));
				journalAdapter.owner.setProgress(310);
			}
		});
	}

	public void bind(Cursor entry) {
		itemId = entry.getInt(journalAdapter.idColumn7);
		// This holder's tripId takes the poi id column, which onClick and share then use.
		tripId = entry.getInt(journalAdapter.poiIdColumn);
		position = entry.getPosition();
		Context appContext = journalAdapter.owner.getActivity().getApplicationContext();
		String localUrl = GuideUtils.toLocalImageName(entry.getString(journalAdapter.imageColumn));
		journalAdapter.owner.getComponent().displayDefault(localUrl, photoView, appContext, false,
				false, true, true);
		long time = entry.getLong(journalAdapter.dateColumn);
		Date date = new Date(Utils.convertTimezone(new Date(time).getTime(), true));
		dateText.setText(journalAdapter.owner.timeFormat.format(date));
		String poiName = entry.getString(journalAdapter.poiNameColumn);
		if (!AppUtils.isNullOrEmpty(poiName)) {
			titleText.setText(poiName);
			titleText.setVisibility(View.VISIBLE);
			headerLayout.setVisibility(View.VISIBLE);
			// The subject icon is set only inside the title branch, so a row without a poi name
			// keeps the icon text from whatever row this holder showed before.
			int columnIndex = entry.getColumnIndex("ZTRIPJOURNALENTRY_ZSBJSMB");
			String type = entry.getString(columnIndex);
			iconView.setText(type);
		}
		else {
			titleText.setVisibility(View.GONE);
			titleText.setText("");
			headerLayout.setVisibility(View.GONE);
		}

		// Visible only when a selection is active and owner.tripId equals this row's non-negative
		// itemId.
		deleteButton.setVisibility(journalAdapter.owner.isLoaded && itemId >= 0 && journalAdapter.owner.tripId == itemId
				? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		ActivityNavigator.getInstance().openJournalEditNote(journalAdapter.owner.getActivity(), tripId, itemId);
	}
}
