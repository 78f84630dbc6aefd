/*
 * Ranks PointOfInterest2 objects by their distance to the nearest of a shared list of reference
 * locations, returning ComparisonResult values. Null points are ordered before any distance is
 * measured.
 */
package com.velbevik.metro;

import com.velbevik.model.PointOfInterest2;
import com.velbevik.time.ComparisonResult;

import java.util.ArrayList;
import java.util.Comparator;

public final class DistanceComparator implements Comparator {

	final ItineraryPlanner planner;
	private final ArrayList<PointOfInterest2> locations;

	DistanceComparator(ItineraryPlanner planner, ArrayList list, byte unused) {
		this(planner, list);
	}

	DistanceComparator(ItineraryPlanner planner, ArrayList list) {
		this.planner = planner;
		this.locations = list;
	}

	@Override
	public final int compare(Object tile1, Object tile2) {
		PointOfInterest2 poi1 = (PointOfInterest2) tile1;
		PointOfInterest2 poi2 = (PointOfInterest2) tile2;

		int retValue;
		// Two nulls tie; a null first argument yields Ascending, a null second yields Descending.
		if (poi1 == null && poi2 == null) {
			retValue = ComparisonResult.NSOrderedSame.value;
		} else if (poi2 == null && poi1 != null) {
			retValue = ComparisonResult.NSOrderedDescending.value;
		} else if (poi1 == null && poi2 != null) {
			retValue = ComparisonResult.NSOrderedAscending.value;
		} else {
			// Despite the names, closePOI holds poi1's minimum distance and farPOI holds poi2's.
			// Both start at 100000000, so an empty location list leaves them equal and yields
			// Same.
			double farPOI = 100000000;
			double closePOI = farPOI;

			// distance of each poi to the nearest of the reference locations
			for (PointOfInterest2 locationPoi : this.locations) {
				closePOI = Math.min(poi1.distanceTo(locationPoi), closePOI);
				farPOI = Math.min(poi2.distanceTo(locationPoi), farPOI);
			}

			// The point nearer its closest location gets Descending: poi1 at minimum 5 against
			// poi2 at minimum 3 yields Ascending.
			if (closePOI > farPOI) {
				retValue = ComparisonResult.NSOrderedAscending.value;
			} else if (closePOI < farPOI) {
				retValue = ComparisonResult.NSOrderedDescending.value;
			} else {
				retValue = ComparisonResult.NSOrderedSame.value;
			}

		}

		return retValue;
	}
}
