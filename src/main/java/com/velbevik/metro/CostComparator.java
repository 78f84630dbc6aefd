/*
 * Orders SearchNode objects by their score, lowest first; arguments that are not SearchNode
 * instances raise ClassCastException.
 */
package com.velbevik.metro;

import com.velbevik.osm.geo.SearchNode;

import java.util.Comparator;

final class CostComparator implements Comparator {

	final RouteStore store;

	CostComparator(RouteStore store) {
		this.store = store;
	}

	@Override
	public final int compare(Object o1, Object o2) {
		SearchNode tile1 = (SearchNode) o1;
		SearchNode tile2 = (SearchNode) o2;

		// Double.compare treats NaN as greater than every other score and -0.0 as below 0.0.
		return Double.compare(tile1.score, tile2.score);
	}
}
