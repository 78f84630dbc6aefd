/*
 * Binds one text journal entry from a cursor row into its views: subject icon text,
 * point-of-interest title, converted date and note, showing or hiding the header, share button,
 * separator and delete button to match. Selection lives on the adapter's owner as isLoaded plus
 * the selected entry id in owner.tripId, which SelectableViewHolder sets on long click and clears
 * on touch. Delete removes the entry, clears that selection and then either reloads the adapter or
 * reopens the journal screen. bind must run before any click, because every listener reads itemId
 * and tripId as bind left them.
 */
package com.velbevik.view.fragment;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.util.AppUtils;
import com.velbevik.util.FontUtils;
import com.velbevik.util.Utils;
import com.velbevik.view.component.IconTextView;

import java.util.Date;

final class JournalEntryHolder extends SelectableViewHolder implements View.OnClickListener {
	public final ViewGroup headerLayout;
	private final View separatorLayout;
	public final TextView titleText;
	public final TextView dateText;
	public final TextView noteText;
	public final ViewGroup noteLayout;
	public final IconTextView iconView;
	private final Button deleteButton;
	private final View shareButton;
	final TripJournalAdapter journalAdapter;

	public JournalEntryHolder(TripJournalAdapter adapter, View itemView) {
		super(adapter, itemView);
		this.journalAdapter = adapter;
		// Plain clicks go to onClick below, while long clicks and touches are handled by the
		// listeners SelectableViewHolder installs.
		itemView.setOnClickListener(this);
		iconView = (IconTextView) itemView.findViewById(R.id.iconSubjectIV);
		iconView.setTypeface(FontUtils.getIconTypeface(itemView.getContext().getApplicationContext()));
		shareButton = itemView.findViewById(R.id.shareBtn);
		deleteButton = (Button) itemView.findViewById(R.id.deleteBtn);
		dateText = (TextView) itemView.findViewById(R.id.dateTV);
		headerLayout = (ViewGroup) itemView.findViewById(R.id.headerLL);
		separatorLayout = itemView.findViewById(R.id.separatorLL);
		titleText = (TextView) itemView.findViewById(R.id.titleTV);
		noteText = (TextView) itemView.findViewById(R.id.noteTV);
		noteText.setTypeface(FontUtils.getNoteFont(itemView.getContext()));
		noteLayout = (ViewGroup) itemView.findViewById(R.id.noteLL);

		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Selection is cleared right after the delete, so no recycled row keeps a delete
				// button for an id that no longer exists.
				journalAdapter.owner.getJournalDao().deleteEntry(itemId);
				journalAdapter.owner.tripId = -1;
				journalAdapter.owner.isLoaded = false;
				try {
					// Edit mode is switched off and the journal screen reopened when no entries
					// are left, and also when the check itself throws; otherwise the remaining
					// entries are reloaded in place.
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
				// tripId in this holder is the point-of-interest id read in bind, so the share
				// text is the name the database returns for it.
				journalAdapter.owner.prefs.setFbShareText(journalAdapter.owner.getDatabase().getName(tripId, "zattraction"));
				journalAdapter.owner.setProgress(310);
			}
		});
	}

	public void bind(Cursor entry) {
		// The subject column is looked up by name on every bind, and its value also feeds the
		// separator rule below.
		String type = entry.getString(entry.getColumnIndex("ZTRIPJOURNALENTRY_ZSBJSMB"));
		iconView.setText(type);
		// This holder's tripId holds the poi id of the row, unlike owner.tripId, which holds the
		// selected entry id.
		tripId = entry.getInt(journalAdapter.poiIdColumn);
		itemId = entry.getInt(journalAdapter.idColumn7);
		String poiName = entry.getString(journalAdapter.poiNameColumn);
		boolean hasTitle = !AppUtils.isNullOrEmpty(poiName);
		if (hasTitle) {
			titleText.setText(poiName);
			titleText.setVisibility(View.VISIBLE);
			headerLayout.setVisibility(View.VISIBLE);
			shareButton.setVisibility(View.VISIBLE);
		}
		else {
			titleText.setVisibility(View.GONE);
			titleText.setText("");
			headerLayout.setVisibility(View.GONE);
			shareButton.setVisibility(View.GONE);
		}
		long time = entry.getLong(journalAdapter.dateColumn);
		// new Date(time).getTime() is just time, so only Utils.convertTimezone with the flag true
		// changes the timestamp before it is formatted.
		Date date = new Date(Utils.convertTimezone(new Date(time).getTime(), true));
		dateText.setText(journalAdapter.owner.timeFormat.format(date));
		String text = entry.getString(journalAdapter.textColumn);
		boolean hasText = !AppUtils.isNullOrEmpty(text);
		if (hasText) {
			noteText.setText(text);
			noteText.setVisibility(View.VISIBLE);
			dateText.setVisibility(View.VISIBLE);
		} else {
			noteText.setText("");
			noteText.setVisibility(View.GONE);
		}
		// The separator needs note text plus something above it: text "Nice" with an empty title
		// and a non-empty subject shows it, while empty text hides it whatever the title.
		if (hasText && (hasTitle || !AppUtils.isNullOrEmpty(type))) {
			separatorLayout.setVisibility(View.VISIBLE);
		}
		else {
			separatorLayout.setVisibility(View.GONE);
		}
		// Only the selected row shows delete: after a long press on entry 7, owner.tripId is 7 and
		// isLoaded is true, so only a row whose bound itemId is 7 passes; itemId -1 never does.
		deleteButton.setVisibility(journalAdapter.owner.isLoaded && itemId >= 0 && journalAdapter.owner.tripId == itemId ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		ActivityNavigator.getInstance().openJournalEditNote(journalAdapter.owner.getActivity(), tripId, itemId);
	}
}
