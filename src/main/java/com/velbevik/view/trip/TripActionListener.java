/*
 * Callbacks for actions on a trip visit, each keyed by visit id.
 */
package com.velbevik.view.trip;

public interface TripActionListener {

	void onMoreInfo(int visitId, int subjectId);
	
	void onVisited(int visitId);
	
	void onRate(int visitId);

	void onDirections(int visitId);

}
