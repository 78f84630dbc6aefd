package com.velbevik.view.component.calendar;

/**
 * This interface should be implemented by any object that hosts date fragment
 */
public interface DateHostListener {

	void onDatesShown();
}
