package com.velbevik.osm.geo;

/**
 * A node of the metro route search (A*): the network node it stands for, the cost to reach it,
 * its score (cost plus the estimate to the end), the line and direction it was reached on, and the node
 * it was reached from.
 */
public final class SearchNode {
	/** Number of the network node (-1 for the end of the route). */
	public final Integer id;
	/** Cost to reach the node (min). */
	public double cost;
	/** Cost plus the estimated cost to the end: the order of the search queue. */
	public double score;
	/** Line the node was reached on. */
	public int wayName;
	/** Direction the node was reached in. */
	public int direction;
	public SearchNode parent;

	public SearchNode(Integer id, double cost, double score, int wayName, int direction, SearchNode parent) {
		this.id = id;
		this.cost = cost;
		this.score = score;
		this.wayName = wayName;
		this.direction = direction;
		this.parent = parent;
	}
}
