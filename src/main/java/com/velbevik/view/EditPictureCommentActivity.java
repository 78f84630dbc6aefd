/*
 * Lets the user edit the note text and date/time of a point of interest and hands the result back
 * to the calling activity. checkServices reads the "facebook-session" intent extra and uses it as
 * the key for loading the item; if no item is found it cancels at once. Tapping the date or time
 * label opens a dialog through ActivityNavigator, and the callbacks onDateSelected and
 * onTimeChosen both lead into updateDateTime. Save returns the text, the item's time in millis and
 * the same session string in a RESULT_OK intent.
 */
package com.velbevik.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.model.PointOfInterest;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.FontUtils;
import com.velbevik.util.Utils;
import com.velbevik.view.fragment.DateSelectionListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class EditPictureCommentActivity extends AbstractMtripActivity implements TimeSetListener, DateSelectionListener {

	PointOfInterest commentItem;
	protected String facebookSession;

	private TextView dateTextView;

	private TextView timeTextView;

	private DateFormat dateFormat;

	private DateFormat timeFormat;

	@Override
	public final void onDateSelected(final long time, final boolean inFuture) {
		// The inFuture flag is ignored; any selected time goes straight into the item.
		updateDateTime(time);
	}

	private void updateDateTime(final long time) {
		// Both labels are then formatted from the item's stored date rather than from time, so
		// they show whatever the item kept.
		this.commentItem.setTimeMillisIfPositive(time);
		this.dateTextView.setText(this.dateFormat.format(this.commentItem.getDate()));
		this.timeTextView.setText(this.timeFormat.format(this.commentItem.getDate()));
	}

	@Override
	public final void onTimeChosen(final int hourOfDay, final int minute, final int second) {
		// commentItem is null when loading failed or after onDestroy, so late dialog callbacks are
		// dropped.
		if (this.commentItem != null && !isFinishing()) {
			Date date = this.commentItem.getDate();
			// Starts from the item's date, or from now if it has none, and replaces only hour and
			// minute. For example, 2 Mar 10:15:30 with 18:05 chosen gives 2 Mar 18:05:30; the
			// second argument is not used.
			Calendar c = Calendar.getInstance();
			if (date != null) {
				c.setTime(date);
			}
			c.set(Calendar.HOUR_OF_DAY, hourOfDay);
			c.set(Calendar.MINUTE, minute);
			updateDateTime(c.getTimeInMillis());
		}
	}

	@Override
	public final void handleBack() {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	@Override
	protected final void checkServices(Bundle savedInstanceState) {
		super.checkServices(savedInstanceState);

		setContentView(R.layout.edit_your_note_activity);

		// Must be stored before loadComment runs, because loadComment reads this field as its
		// lookup key.
		this.facebookSession = getIntent().getStringExtra("facebook-session");

		this.commentItem = loadComment();

		// With no item, every view stays unbound and the caller gets RESULT_CANCELED.
		if (this.commentItem == null) {
			handleBack();
		} else {
			this.dateTextView = (TextView) findViewById(R.id.dateET);
			this.timeTextView = (TextView) findViewById(R.id.timeTV);
			Context ctx = getApplicationContext();
			// If obtaining or applying the formats throws, both labels fall back to fixed patterns
			// in the app locale, showing the current time.
			try {
				this.dateFormat = Utils.getDefaultDateFormat(getApplicationContext());
				this.timeFormat = Utils.getTimeFormat(ctx);
				if (this.commentItem.getDate() != null) {
					this.dateTextView.setText(AppUtils.formatDate("EEEE MMM. d H:mm", this.commentItem.getDate(), this.dateFormat, getApplicationContext()));
					this.timeTextView.setText(" - "+AppUtils.formatDate("EEEE MMM. d H:mm", this.commentItem.getDate(), this.timeFormat, getApplicationContext()));
				} else {					
					this.dateTextView.setText(this.dateFormat.format(Calendar.getInstance().getTime()));
					this.timeTextView.setText(" - "+timeFormat.format(Calendar.getInstance().getTime()));
				}
			} catch (Exception e) {
				this.dateTextView.setText(new SimpleDateFormat("EEEE MMM. d", AppPreferences.getLocale(ctx)).format(Calendar.getInstance().getTime()));
				this.timeTextView.setText(" - "+new SimpleDateFormat("H:mm", AppPreferences.getLocale(ctx)).format(Calendar.getInstance().getTime()));	
			}
			this.dateTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					long time;
					Date date = commentItem.getDate();
					if (date == null) {
						// -1 tells the day dialog that there is no existing date.
						time = -1;
					} else {
						time = date.getTime();
					}
					ActivityNavigator.getInstance().showDayDialog(getSupportFragmentManager(), false, time, false);
				}
			});

			this.timeTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					Calendar c = Calendar.getInstance();
					Date d = commentItem.getDate();
					if (d != null) {
						c.setTime(d);
					}
					// When there is no date, the dialog opens at the current hour and minute.
					ActivityNavigator.getInstance().showTimeDialog(getSupportFragmentManager(), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), -1);
				}
			});

			final EditText text = (EditText) findViewById(R.id.noteET);

			if (this.commentItem.legend != null) {
				text.setText(this.commentItem.legend);
			}

			text.setTypeface(FontUtils.getTypeface(getApplicationContext()));

			findViewById(R.id.saveBtn).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					Intent data = new Intent();
					// The session string goes back under "title_key" so the caller can match the
					// result to the item it sent.
					data.putExtra("title_key", facebookSession);
					data.putExtra("KY_TEXT", text.getText().toString());
					// Returns the item's current millis, which includes any picks made through
					// updateDateTime.
					data.putExtra("KY_d", commentItem.getTimeMillis());
					data.setAction("WRITE_COMMENT");
					setResult(RESULT_OK, data);
					finish();
				}
			});
		}
	}

	/**
	 * Looks the item up by the session string stored in checkServices, so it returns nothing
	 * useful before that field is set.
	 */
	public PointOfInterest loadComment() {
		return this.getTripDao().readPointOfInterest(this.facebookSession, -1, false);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		this.dateFormat = null;
		this.facebookSession = null;
		this.dateFormat = null;
		this.commentItem = null;
		super.onDestroy();
	}
}
