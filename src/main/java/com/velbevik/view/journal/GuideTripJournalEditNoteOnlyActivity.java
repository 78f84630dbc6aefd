/*
 * Lets the user write or edit a text-only journal entry and pick its date and time before saving
 * it through the trip DAO. checkServices builds the screen: it loads an entry by the int extra
 * "facebook-session" or creates a new MapMarker, then fills the note field and the four date
 * labels. The date and time pickers report back through onDateSelected and onTimeChosen, which
 * both go through setTimeMillis, so the entry and the labels change together. Saving stores the
 * note text, fills a missing position from the last cached location, and returns the entry's time
 * and maxZoom to the caller; a blank note cancels instead.
 */
package com.velbevik.view.journal;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.location.LastLocationCache;
import com.velbevik.model.MapMarker;
import com.velbevik.util.AppUtils;
import com.velbevik.util.FontUtils;
import com.velbevik.util.ViewUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.fragment.DateSelectionListener;
import com.velbevik.view.TimeSetListener;
import com.velbevik.view.component.police.EditTextMtrip;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * This activity is responsible of editing or creating a new journal
 */
public class GuideTripJournalEditNoteOnlyActivity extends AbstractMtripActivity implements DateSelectionListener, TimeSetListener {

	/**
	 * Journal entry being managed
	 */
	MapMarker entry;

	private TextView dayNameView;
	private TextView hourView;
	private TextView datePeriodView;
	private TextView dayView;
	private SimpleDateFormat dayFormat;
	private SimpleDateFormat dayNameFormat;
	private SimpleDateFormat hourFormat;
	private SimpleDateFormat periodFormat;

	@Override
	protected final void checkServices(Bundle savedInstanceState) {
		super.checkServices(savedInstanceState);
		// setting local layout
		setContentView(R.layout.guide_trip_journal_edit_note_only_activity);

		dayFormat = new SimpleDateFormat("dd", appSettings.locale);
		dayNameFormat = new SimpleDateFormat("EEE", appSettings.locale);
		// Twelve-hour clock without the AM/PM marker, which periodFormat supplies for its own
		// label; 14:05 shows here as "2:05".
		hourFormat = new SimpleDateFormat("h':'mm", appSettings.locale);
		periodFormat = new SimpleDateFormat("a", appSettings.locale);

		// The id defaults to -1, so a missing extra takes the create path below.
		int entryId = getIntent().getIntExtra("facebook-session", -1);

		TextView saveBtn = (TextView) findViewById(R.id.saveBtn);
		// load the existing entry if an id was provided
		if ((entry == null) && (entryId > 0)) {
			entry = getTripDao().loadEntry(entryId);
			saveBtn.setText(R.string.Save);
		} else {
			saveBtn.setText(R.string.Add);
		}
		// Also covers a lookup that returned null, so entry is never null after this point.
		if (entry == null) {
			entry = new MapMarker(2);
		}

		dayView = (TextView) findViewById(R.id.dayTV);
		dayNameView = (TextView) findViewById(R.id.dayNameTV);
		hourView = (TextView) findViewById(R.id.hourTV);
		datePeriodView = (TextView) findViewById(R.id.datePeriodTV);
		final EditTextMtrip mtrip = (EditTextMtrip) findViewById(R.id.noteET);
		ViewUtils.setupEditText(mtrip);

		// if we have an entry, display its current data
		if (entry.label != null) {
			mtrip.setText(entry.label);
		}

		// setting up fonts
		mtrip.setTypeface(FontUtils.getTypeface(getApplicationContext()));

		// show the entry's date, else the one passed in the intent, else the current date
		final Date time = entry.getDate();
		if (time != null) {
			updateLabels(time);
		} else {
			// Only read when the entry has no date; -1 marks the extra as absent.
			long epochMilli = getIntent().getLongExtra("KY_d", -1);
			if (epochMilli != -1) {
				setTimeMillis(epochMilli);
			} else {
				updateLabels(new Date());
			}
		}

		findViewById(R.id.changeDateLL).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Date time = entry.getDate();
				// -1 tells the day dialog there is no current date to preselect.
				ActivityNavigator.getInstance().showDayDialog(getSupportFragmentManager(), false, time != null ? time.getTime() : -1, false);
			}
		});

		findViewById(R.id.changeTimeLL).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Date time = entry.getDate();
				// Without an entry date the picker opens at the current hour and minute.
				Calendar calendar = Calendar.getInstance();
				if (time != null) {
					calendar.setTime(time);
				}
				ActivityNavigator.getInstance().showTimeDialog(getSupportFragmentManager(), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
						-1);
			}
		});

		saveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				entry.label = mtrip.getText().toString();
				// save entry
				if (AppUtils.isBlank(entry.label)) {
					// A blank note is not saved; handleBack reports RESULT_CANCELED and closes the
					// screen.
					handleBack();
				} else {
					// assign position
					if (!entry.hasLocation()) {
						// Only a missing position is filled; if no location is cached, the entry
						// is saved without one.
						Location location = LastLocationCache.getInstance().getLastLocation();
						if (location != null) {
							entry.setLatitude(location.getLatitude());
							entry.setLongitude(location.getLongitude());
						}
					}
					getTripDao().saveEntry(entry, GuideTripJournalEditNoteOnlyActivity.this, getGuideDao());
					Intent intent = new Intent();
					// passing resulting id to the preceding activity
					intent.putExtra("date", entry.getTimeMillis());
					// The caller receives the entry's maxZoom under this key, read after saveEntry
					// has run.
					intent.putExtra("KY_ID_JOURNAL", entry.maxZoom);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}
		});
	}

	/**
	 * Stores the time only through setTimeMillisIfPositive, then redraws the labels from
	 * timeMillis itself.
	 */
	private void setTimeMillis(long timeMillis) {
		entry.setTimeMillisIfPositive(timeMillis);
		updateLabels(new Date(timeMillis));
	}

	private void updateLabels(Date time) {
		// A null date leaves the labels as they were.
		if (time != null) {
			dayView.setText(dayFormat.format(time));
			dayNameView.setText(dayNameFormat.format(time));
			hourView.setText(hourFormat.format(time));
			datePeriodView.setText(periodFormat.format(time));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent extras) {
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			// Only an OK result for request 923 that carries the location bundle moves the entry;
			// super still runs for every result.
			case 923:
				if (extras != null) {
					Bundle bundle = extras.getBundleExtra("LOCATION_BUNDLE_KEY");
					if (bundle != null) {
						final double latitude = bundle.getDouble("center_latitude_key");
						final double longitude = bundle.getDouble("center_longitude_key");
						entry.setLatitude(latitude);
						entry.setLongitude(longitude);
					}
				}
				break;
			default:
				break;
			}
			break;
		}

		super.onActivityResult(requestCode, resultCode, extras);
	}

	@Override
	public final void onDateSelected(long dateMilli, boolean date) {
		setTimeMillis(dateMilli);
	}

	@Override
	public final void onTimeChosen(int hourOfDay, int minute, int id) {
		// Ignores picker callbacks that arrive once the activity is finishing.
		if (entry == null || isFinishing()) {
			return;
		}
		// Keeps the entry's day and replaces only hour and minute; choosing 9:30 sets HOUR_OF_DAY
		// 9 and MINUTE 30, while seconds come from the old date, or from now when the entry has
		// none.
		Calendar cal = Calendar.getInstance();
		Date date = entry.getDate();
		if (date != null)
			cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
		cal.set(Calendar.MINUTE, minute);
		setTimeMillis(cal.getTimeInMillis());
	}

	@Override
	public final void handleBack() {
		// Used both for back navigation and for a save with a blank note.
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

}
