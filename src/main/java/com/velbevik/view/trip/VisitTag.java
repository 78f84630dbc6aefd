/*
 * Holds the position, id, day period, day number, a flag and a subject key for a visit. toString
 * joins the first four into one line.
 */
package com.velbevik.view.trip;

class VisitTag {

	@Override
	public String toString() {
		return "position: " + position + " id " + id + " dayPeriod : " + dayPeriod + " dayNumber: " + dayNumber;
	}

	protected int subjectKey;

	public int position,id,dayPeriod, dayNumber;
	
	public boolean flagged;

}
