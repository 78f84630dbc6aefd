/*
 * Abstract RecyclerView row holder that carries the route fields shared by trip rows and also
 * serves as the row's click listener. Subclasses fill the fields when binding and read them on
 * tap.
 */
package com.velbevik.view.fragment;

import android.view.View;

abstract class RouteRowHolder extends android.support.v7.widget.RecyclerView.ViewHolder 
implements 
	View.OnClickListener {
	public int position;
	public boolean hasCoordinates;
	public int id;
	public int dayNumber;
	public int dayPeriod;
	protected int tripId;
	public boolean isMarked;
	
	public RouteRowHolder(View itemView) {
		super(itemView);
	}
	
	@Override
	public String toString() {
		return "position: "+position + " id "+id+" dayPeriod : "+dayPeriod+" dayNumber: "+dayNumber;
	}
}
