package com.velbevik.view.date;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.dao.AttractionDao;
import com.velbevik.model.ContentPeriod;
import com.velbevik.util.AppUtils;
import com.velbevik.view.fragment.DateSelectionListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The date bar of the trip: shows the selected day of the trip (its date, or "Day n" when the trip has
 * no dates) between a previous and a next button. A tap on a button selects the day and tells the
 * listener.
 */
public final class DateController implements View.OnClickListener {

	private TextView dateView;
	private TextView dayView;
	private View previousButton;
	private View nextButton;
	private DateSelectionListener listener;
	/** Dates of the trip's days, empty when the trip has no dates */
	private ArrayList<Date> dates = new ArrayList<Date>();
	private int dayCount;
	private int selectedIndex = -1;
	private final SimpleDateFormat dayNumberFormat = new SimpleDateFormat("dd", Locale.getDefault());
	private final SimpleDateFormat dayNameFormat = new SimpleDateFormat("EEE", Locale.getDefault());

	/**
	 * @param root the date bar (trip_date_fragment)
	 * @param dao the guide's database, which holds the trip
	 * @param listener told of the days chosen
	 * @param whiteTheme whether the labels are drawn in white
	 * @param notifyFirstDay whether the listener is told of the day shown first
	 */
	public DateController(View root, AttractionDao dao, DateSelectionListener listener, boolean whiteTheme,
			boolean notifyFirstDay) {
		this.listener = listener;
		dateView = (TextView) root.findViewById(R.id.dateTV);
		dayView = (TextView) root.findViewById(R.id.dayNumberTV);
		previousButton = root.findViewById(R.id.previousDateBtn);
		nextButton = root.findViewById(R.id.nextDateBtn);
		if (whiteTheme) {
			dateView.setTextColor(Color.WHITE);
			dayView.setTextColor(Color.WHITE);
		}
		previousButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		int firstDay = 1;
		if (dao != null) {
			try {
				dates = dao.getTripDates();
				dayCount = Math.max(dates.size(), (int) Math.round(dao.getTripDayCount()));
				ContentPeriod period = dao.getCurrentPeriod();
				if (period != null && period.dayToShow > 0) {
					firstDay = period.dayToShow;
				}
			} catch (Exception e) {
				AppUtils.logException(e, false);
			}
		}
		selectIndex(firstDay - 1);
		if (notifyFirstDay && hasSelection()) {
			notifyListener();
		}
	}

	/**
	 * @return the date of the selected day, null without selection or trip dates
	 */
	public Date getSelectedDate() {
		return selectedIndex >= 0 && selectedIndex < dates.size() ? dates.get(selectedIndex) : null;
	}

	/**
	 * @return the index of the selected day (0 for the first day), -1 without selection
	 */
	public int getSelectedIndex() {
		return selectedIndex;
	}

	public boolean hasSelection() {
		return selectedIndex >= 0;
	}

	/**
	 * Shows the day at the index (kept within the trip), without telling the listener
	 */
	public void selectIndex(int index) {
		if (dayCount <= 0) {
			selectedIndex = -1;
		} else {
			selectedIndex = Math.max(0, Math.min(index, dayCount - 1));
		}
		updateViews();
	}

	/**
	 * Lets go of the views and the listener
	 */
	public void release() {
		if (previousButton != null) {
			previousButton.setOnClickListener(null);
		}
		if (nextButton != null) {
			nextButton.setOnClickListener(null);
		}
		dateView = null;
		dayView = null;
		previousButton = null;
		nextButton = null;
		listener = null;
	}

	@Override
	public void onClick(View v) {
		if (!hasSelection()) {
			return;
		}
		int index = v == previousButton ? selectedIndex - 1 : selectedIndex + 1;
		if (index >= 0 && index < dayCount) {
			selectIndex(index);
			notifyListener();
		}
	}

	private void updateViews() {
		if (dateView == null) {
			return;
		}
		Date date = getSelectedDate();
		if (date != null) {
			dateView.setText(dayNumberFormat.format(date));
			dayView.setText(dayNameFormat.format(date));
		} else if (hasSelection()) {
			dateView.setText(String.valueOf(selectedIndex + 1));
			dayView.setText(dateView.getContext().getString(R.string.Day_decimalValue_, Integer.valueOf(selectedIndex + 1)));
		} else {
			dateView.setText("");
			dayView.setText("");
		}
		previousButton.setEnabled(selectedIndex > 0);
		nextButton.setEnabled(hasSelection() && selectedIndex < dayCount - 1);
	}

	/**
	 * Tells the listener of the day stepped to; each host of the bar overrides the callback of its kind
	 * (not onDatePicked: the switch-day dialog keeps there the day it swaps from)
	 */
	private void notifyListener() {
		if (listener == null) {
			return;
		}
		listener.selectPage(selectedIndex);
		listener.selectTab(selectedIndex);
		listener.onPeriodClicked(selectedIndex);
		listener.updateClosedButton(selectedIndex);
	}
}
