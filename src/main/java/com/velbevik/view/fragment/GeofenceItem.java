/*
 * Plain data holder for one row of the geofence settings list; its two flags choose the row's view
 * type in GeofenceItemAdapter.
 */
package com.velbevik.view.fragment;

public final class GeofenceItem	{

	public		int			cursorPosition;
	/**
	 * Serves as the row's stable id in GeofenceItemAdapter.getItemId, so it stays -1 unless set.
	 */
	public int tripId			= -1;
	public boolean isRadiusItem	= false;
	public		boolean			geofenceActive;
	String		subjectTranslation;

	public boolean isTitleItem	= false;

}
