/*
 * Lets the dialog read a page's city, hotel and dates, copy them into another page, and re-check
 * validation.
 */
package com.velbevik.view.fragment.accommodation;

import com.velbevik.view.component.police.AsyncLoader;

public interface AccommodationForm
{
	void refreshValidation();

	String getCityName();
	String getHotelName();
	long getStartDate();
	long getEndDate();
	AsyncLoader getDateListener();

	void fillForm(String cityName, String hotelName, long startDate, long endDate);
}
