package com.velbevik.view.fragment;

/**
 * Listener of the date and day pickers (calendars, day strips, date dialogs). A listener overrides
 * the callbacks of the pickers it hosts.
 */
public interface DateSelectionListener {
    /** A date was picked. */
    default void onDateSelected(long date) {
        onDateSelected(date, false);
    }

    /**
     * A date was picked.
     *
     * @param date the date (milliseconds)
     * @param flag the picker's flag (start date of a range, date in the future ...)
     */
    default void onDateSelected(long date, boolean flag) {
    }

    /** The day strip moved to the next day. */
    default void onNextDay(int day) {
    }

    /** The day strip moved to the previous day. */
    default void onPreviousDay(int day) {
    }

    /** A day was picked. */
    default void onDatePicked(int day) {
    }

    /** The day strip is moving to a day. */
    default void onDateChanging(int day) {
    }

    /** The day strip scrolled to a day. */
    default void onDateScrolled(int day) {
    }

    /** A period (day of the trip) was clicked. */
    default void onPeriodClicked(int dayIndex) {
    }

    /** A period (day of the trip) was selected. */
    default void onPeriodSelected(int dayIndex) {
    }

    /** The closing state of the selected day changed. */
    default void updateClosedButton(int dayIndex) {
    }

    /** The selected dates changed. */
    default void onSelectionChanged() {
    }

    /** The selected day (its position) changed. */
    default void onSelectionChanged(int position) {
        onSelectionChanged();
    }

    /** Shows the page of a day. */
    default void selectPage(int day) {
    }

    default void selectPageFromDate(int day) {
    }

    default void selectPageFromMap(int day) {
    }

    /** Shows the tab of a day. */
    default void selectTab(int day) {
    }

    default void selectTabFromDate(int day) {
    }

    default void selectTabFromPicker(int day) {
    }
}
