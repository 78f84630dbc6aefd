/*
 * Plans metro journeys over a graph stored in flat binary data files: setEndpoints picks candidate
 * stations near the start and end points, findRoute runs a best-first search from the start
 * candidates until an end candidate is reached, and buildSteps turns the found node chain into
 * ENTER, TAKEMETRO, STOP, TRANSIT and EXIT steps. Node coordinates, adjacency lists, way names,
 * way directions, per-tile node ranges and station line lists are read by record index from
 * separate files. All but two of these are opened lazily and kept open until release. init must
 * run before setEndpoints because the tile grid size it reads drives the station lookup. findRoute
 * empties the end station list, so each new search needs setEndpoints again.
 */
package com.velbevik.metro;

import android.content.Context;
import android.util.SparseArray;

import com.velbevik.model.GeoTile;
import com.velbevik.osm.geo.GeoBounds;
import com.velbevik.osm.geo.SearchNode;
import com.velbevik.storage.RouteStep;
import com.velbevik.time.InstructionType;
import com.velbevik.time.TransportMode;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.PlistParser;
import com.velbevik.util.Tracker2;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.PriorityQueue;

import org.mapsforge.a.a.a_2;
import org.xml.sax.InputSource;

/**
 * Costs throughout are walking distance times 1.1 divided by 80, riding distance divided by 600,
 * plus fixed amounts of 0.5, 4.5 or 5 added at certain node-code transitions; for example 1200
 * walked costs 16.5 and 1200 ridden costs 2.
 */
public final class RouteStore extends RouteEngine {

	/**
	 * Cached handles, each opened on first lookup by its reader and closed by release; the
	 * direction file is not cached here.
	 */
	private RandomAccessFile tileDefFile;
	private RandomAccessFile adjacencyFile;
	private RandomAccessFile wayNameFile;
	private RandomAccessFile coordFile;
	private RandomAccessFile stationLinesFile;

	/**
	 * Grid size of the station lookup tiles, read in init; a tile number is row * lonTiles +
	 * column.
	 */
	private int latTiles;
	private int lonTiles;

	/**
	 * Nodes at the two ends of the last route found; set by findRoute and cleared by reset.
	 */
	public a_2 startTile;
	public a_2 endTile;
	/**
	 * Cost of the last route from start station to end station, without the walk to the start
	 * station but keeping the fixed 5 added to every start node; 0 after a failed search or a
	 * single-node route.
	 */
	public double pathCost;
	/**
	 * Set false when a search runs out of open nodes without reaching an end station, true when
	 * one is reached or init runs.
	 */
	boolean routeValid;

	public RouteStore(Context context, String filesRoot) {
		super(context, filesRoot);
	}

	@Override
	public final void init() {
		super.init();

		this.pathCost = 0.0;
		this.routeValid = true;

		// read the file containing the tile definition
		try {
			// Only key and integer elements are parsed; the counts come back as strings and are
			// converted below. If the file or a key is missing, the exception is logged and the
			// grid counts keep their previous values, zero on a fresh object.
			PlistParser parser = new PlistParser(
					new InputSource(new FileInputStream(this.dataDir
							+ "/metro_tile_def.plist")), "key", "integer");
			HashMap map = parser.parse();

			this.latTiles = Integer
					.valueOf((String) map.get("LAT_NB_TILES")).intValue();
			this.lonTiles = Integer
					.valueOf((String) map.get("LON_NB_TILES")).intValue();
		} catch (Exception exception) {
			AppUtils.logException(exception, false);
		}
	}

	@Override
	public final void reset() {
		super.reset();

		// Only the route end tiles are cleared here; pathCost and routeValid keep their values
		// until the next init or search.
		this.startTile = null;
		this.endTile = null;
	}

	@Override
	public final void release() {
		super.release();

		// Each file is closed in its own try so one failing close does not leave the others open,
		// and each field is nulled so the next lookup reopens it lazily.
		try {
			if (this.tileDefFile != null) {
				this.tileDefFile.close();
				this.tileDefFile = null;
			}
		} catch (Exception e) {
		}

		try {
			if (this.adjacencyFile != null) {
				this.adjacencyFile.close();
				this.adjacencyFile = null;
			}
		} catch (Exception e) {
		}

		try {
			if (this.wayNameFile != null) {
				this.wayNameFile.close();
				this.wayNameFile = null;
			}
		} catch (Exception e) {
		}

		try {
			if (this.coordFile != null) {
				this.coordFile.close();
				this.coordFile = null;
			}
		} catch (Exception e) {
		}

		try {
			if (this.stationLinesFile != null) {
				this.stationLinesFile.close();
				this.stationLinesFile = null;
			}
		} catch (Exception e) {
		}
	}

	public final void setEndpoints(a_2 startPoint, a_2 endPoint) {
		this.startPoint = startPoint;
		this.endPoint = endPoint;

		new Tracker2();
		try {
			// A failing station lookup is swallowed and leaves the previous list in place; a null
			// result, meaning no station qualified, makes findRoute return 0.
			this.startStations = findNearbyStations(startPoint);
		} catch (Exception e) {
		}

		new Tracker2();
		try {
			this.endStations = findNearbyStations(endPoint);
		} catch (Exception e) {
		}
	}

	/**
	 * Returns 1 and fills routeParts and steps when a route is found, else 0. Open nodes are keyed
	 * by node number in searchNodes, expanded ones in visited; the goal is a sentinel node with id
	 * -1 whose parent is the end station it was reached from.
	 */
	public final int findRoute(ArrayList<a_2> routeParts, ArrayList<RouteStep> steps)
			throws IOException {
		if (this.startStations != null && this.endStations != null) {
			if (this.startPoint == null || this.endPoint == null) {
				return 0;
			}

			CostComparator costComparator = new CostComparator(this);
			// Order is whatever CostComparator defines; nodes whose cost changes are removed and
			// re-added so the heap stays consistent.
			PriorityQueue searchQueue = new PriorityQueue(100, costComparator);
			SparseArray searchNodes = new SparseArray();
			SparseArray visited = new SparseArray();

			for (Integer startStation : (LinkedList<Integer>) this.startStations) {
				double walkDistance = this.distanceToTile(startStation.intValue(),
						this.startPoint);
				// Start nodes cost the walk from the start point plus 5, and their score adds the
				// straight distance to the end point at riding rate. A station 400 from the start
				// and 3000 from the end gets cost 5.5 + 5 = 10.5 and score 10.5 + 5 = 15.5; -100
				// marks no way or direction.
				double estimate = walkDistance * 1.1 / 80.0
						+ this.distanceToTile(startStation.intValue(),
								this.endPoint) / 600.0 + 5.0;
				SearchNode node = new SearchNode(startStation,
						1.1 * walkDistance / 80.0 + 5.0, estimate, -100, -100, null);
				searchQueue.add(node);
				searchNodes.put(startStation.intValue(), node);
			}

			visited.clear();

			try {
				// searchResult is the same list object as endStations, so clearing it below
				// empties the end station list too.
				LinkedList searchResult = ((LinkedList) this.endStations);
				LinkedList<Integer> pathIds = new LinkedList<Integer>();

				// searchNodes holds exactly the open nodes, so the loop ends when nothing is left
				// to expand or cancelled is set.
				while (searchNodes.size() != 0 && !this.cancelled) {
					SearchNode current = (SearchNode) searchQueue.poll();
					searchNodes.remove(current.id.intValue());
					// Polling the sentinel means the cheapest end has been reached; step back to
					// the real end station before reading cost and path.
					if (current.id.intValue() == -1) {
						current = current.parent;

						this.pathCost = current.cost;
						this.endTile = this.tileAt(current.id.intValue());
						pathIds.clear();
						// Follow parent links back to the root start station, prepending each id
						// so pathIds runs start to end; current ends on the start station.
						for (pathIds.add(current.id); current.parent != null; current = current.parent) {
							pathIds.add(0, current.parent.id);
						}

						// Remove the walk to the start station; the final walk to the end point
						// was never included because pathCost came from the end station rather
						// than the sentinel.
						this.pathCost -= (1.1 * this.distanceToTile(current.id
								.intValue(), this.startPoint)) / 80.0;
						this.startTile = this.tileAt(current.id.intValue());
						// A single-node path means start and end share a station, so no ride is
						// reported and the list is emptied.
						if (pathIds.size() <= 1) {
							this.pathCost = 0.0;
							pathIds.removeLast();
						} else {
							this.buildSteps(pathIds, steps);
						}

						Iterator<Integer> routeIt2 = pathIds.iterator();
						while (routeIt2.hasNext()) {
							GeoTile tileAt2 = this.tileAt(routeIt2.next()
									.intValue());
							// Nodes with tileX 0 are left out of the drawn route.
							if (tileAt2.tileX > 0) {
								routeParts.add(tileAt2);
							}
						}

						pathIds.clear();
						visited.clear();
						searchResult.clear();
						this.routeValid = true;
						return 1;
					}

					// Once expanded a node is never reconsidered; neighbours found in visited are
					// skipped below.
					visited.put(current.id.intValue(), current);

					// The int at position id + 1 of the adjacency file is the index where this
					// node's neighbour list starts, and the list runs until a -1 entry. The way
					// name and direction files are parallel to it, so the same index gives the
					// edge's way and direction.
					int adjacentIndex = this.adjacentAt(current.id.intValue() + 1);

					while (true) {
						int adjacentNode = this.adjacentAt(adjacentIndex);
						if (adjacentNode == -1) {
							break;
						}

						if (visited.get(adjacentNode) != null) {
							adjacentIndex++;
							continue;
						}

						int wayName = this.wayNameAt(adjacentIndex);
						int direction = this.wayDirectionAt(adjacentIndex);
						double newDistCost = current.cost;
						GeoTile currentTile = this.tileAt(current.id.intValue());
						GeoTile adjacentTile = this.tileAt(adjacentNode);

						// calculate the new tentative distance
						if (currentTile.tileX == 0 && adjacentTile.tileX == 0) {
							newDistCost += this.tileDistance(
									current.id.intValue(), adjacentNode) / 600.0;
						} else if (currentTile.tileX == 0
								&& adjacentTile.tileX != 0) {
							newDistCost += this.tileDistance(
									current.id.intValue(), adjacentNode) / 600.0 + 0.5;
						} else if (currentTile.tileX != 0
								&& adjacentTile.tileX == 0) {
							newDistCost += this.tileDistance(
									current.id.intValue(), adjacentNode) / 600.0;
							if (current.wayName == wayName
									&& current.direction != -1
									&& current.direction != direction) {
								newDistCost += 4.5;
							}
						} else if (currentTile.tileX == 2
								|| adjacentTile.tileX == 2) {
							// Here neither end has code 0 and at least one has code 2. When the
							// two nodes share tileY, going from another code onto a code 2 node
							// adds nothing, while leaving a code 2 node adds a flat 4.5.
							if (currentTile.tileX != 0
									&& currentTile.tileX != 2
									&& adjacentTile.tileX == 2) {
								if (currentTile.tileY != adjacentTile.tileY) {
									newDistCost += this.tileDistance(
											current.id.intValue(), adjacentNode) / 600.0;
									if (current.wayName == wayName
											&& current.direction != -1
											&& current.direction != direction) {
										newDistCost += 4.5;
									} else {
										newDistCost += 0.5;
									}
								}
							} else if (currentTile.tileX == 2
									&& adjacentTile.tileX == 2) {
								newDistCost += this.tileDistance(
										current.id.intValue(), adjacentNode) / 600.0;
								if (current.wayName == wayName
										&& current.direction != direction) {
									newDistCost += 4.5;
								} else {
									newDistCost += 0.5;
								}
							} else if (currentTile.tileX == 2
									&& adjacentTile.tileX != 0
									&& adjacentTile.tileX != 2) {
								if (currentTile.tileY != adjacentTile.tileY) {
									newDistCost += this.tileDistance(
											current.id.intValue(), adjacentNode) / 600.0;
									// Leaving a code 2 node on the same tileY it was entered from
									// costs only 0.5; current.parent is non-null here because
									// start stations never have code 2.
									if (currentTile.tileY == this
											.tileAt(current.parent.id.intValue()).tileY) {
										newDistCost += 0.5;
									} else if (current.wayName == wayName
											&& current.direction != direction) {
										newDistCost += 4.5;
									} else {
										newDistCost += 0.5;
									}
								} else {
									newDistCost += 4.5;
								}
							}
						} else {
							// Between two nodes of other codes, a named way is ridden at /600 plus
							// 0.5, or plus 4.5 when it continues the same way in a different set
							// direction. An unnamed edge (-1) is walked, so 400 costs 5.5, plus
							// 4.5 if current was entered from a node with another tileY.
							if (wayName != -1) {
								if (current.wayName == wayName
										&& current.direction != -1
										&& current.direction != direction) {
									newDistCost += this.tileDistance(
											current.id.intValue(), adjacentNode) / 600.0 + 5.0 - 0.5;
								} else {
									newDistCost += this.tileDistance(
											current.id.intValue(), adjacentNode) / 600.0 + 0.5;
								}
							} else {
								newDistCost += (1.1 * this.tileDistance(
										current.id.intValue(), adjacentNode)) / 80.0;
								if (current.parent != null
										&& this.tileAt(current.parent.id
												.intValue()).tileY != currentTile.tileY) {
									newDistCost += 4.5;
								}
							}
						}

						// A node not yet open is created with score = cost + straight distance to
						// the end at /600; an open node is updated only when the new cost is
						// lower.
						SearchNode refreshedNode = (SearchNode) searchNodes
								.get(adjacentNode);
						if (refreshedNode == null) {
							// create the new node
							refreshedNode = new SearchNode(adjacentNode,
									newDistCost,
									this.distanceToTile(adjacentNode, this.endPoint) / 600.0
											+ newDistCost,
									wayName, direction, current);

							searchNodes.put(refreshedNode.id, refreshedNode);
							searchQueue.add(refreshedNode);
						} else if (newDistCost < refreshedNode.cost) {
							// node is in searchNodes
							searchQueue.remove(refreshedNode);
							refreshedNode.cost = newDistCost;
							refreshedNode.score = newDistCost
									+ this.distanceToTile(adjacentNode, this.endPoint) / 600.0;
							refreshedNode.wayName = wayName;
							refreshedNode.direction = direction;
							refreshedNode.parent = current;
							searchQueue.add(refreshedNode);
						}

						adjacentIndex++;
					}

					// Reaching any end station offers the sentinel goal, costed as current cost
					// plus the walk to the end point; an end station 200 away adds 2.75.
					if (searchResult.contains(current.id)) {
						double newDistCost = current.cost
								+ (1.1 * this.distanceToTile(current.id
										.intValue(), this.endPoint)) / 80.0;
						SearchNode refresher = (SearchNode) searchNodes.get(-1);
						if (refresher == null) {
							refresher = new SearchNode(-1, newDistCost,
									newDistCost, -100, -100, current);

							searchNodes.put(refresher.id, refresher);
							searchQueue.add(refresher);
							continue;
						}

						if (newDistCost < refresher.cost) {
							refresher.cost = newDistCost;
							refresher.score = newDistCost;
							refresher.wayName = -100;
							refresher.direction = -100;
							refresher.parent = current;
						}
					}
				}

				// Search space exhausted without reaching an end station.
				searchResult.clear();
				this.pathCost = 0.0;
				this.routeValid = false;
			} catch (Exception exception) {
				// there was problem with the route
				AppUtils.logException(exception, false);
			} finally {
				// Runs on every path, including the successful return, so no nodes outlive the
				// call.
				searchNodes.clear();
			}
		}

		return 0;
	}

	private double distanceToTile(int tileNumber, a_2 point) throws IOException {
		GeoTile tile = this.tileAt(tileNumber);
		double distance = GeoUtils.distance(tile, point);
		return distance;
	}

	// each node record is 24 bytes: latitude, longitude and two ints
	private GeoTile tileAt(int tileNumber) throws IOException {
		if (this.coordFile == null) {
			this.coordFile = new RandomAccessFile(this.dataDir
					+ "/coord_metro_node_dat.PNG", "r");
		}

		// Record n starts at byte n * 24: two doubles then two ints, big-endian as
		// RandomAccessFile reads them.
		this.coordFile.seek(tileNumber * 24);
		double latitude = this.coordFile.readDouble();
		double longitude = this.coordFile.readDouble();

		int code = this.coordFile.readInt();
		int ix = this.coordFile.readInt();

		GeoTile tile = new GeoTile(latitude, longitude, code, ix);
		return tile;
	}

	/**
	 * Emits ENTER at the first node, then for each ride a TAKEMETRO step carrying way name and
	 * direction, skipping intermediate stops on the same way. STOP marks nodes where the way
	 * changes, TRANSIT a line change across an unnamed edge, and EXIT the end. i is advanced
	 * inside the inner loops, so each outer pass starts at the next change point.
	 */
	private void buildSteps(List<Integer> routeIds, ArrayList<RouteStep> steps)
			throws Exception {
		int totalSteps = routeIds.size();
		int i = 0;
		while (i < totalSteps) {
			int routeId = routeIds.get(i).intValue();
			GeoTile routeTile = this.tileAt(routeId);
			RouteStep routeStep = new RouteStep();
			routeStep.travelMode = TransportMode.METRO;
			routeStep.point = routeTile;
			// tileY serves as the line id shown for this node.
			routeStep.name1ResId = routeTile.tileY;
			routeStep.name2Id = -1;
			routeStep.name3Id = -1;
			if (i == 0) {
				routeStep.turnType = InstructionType.ENTER;
			} else if (i == totalSteps - 1) {
				routeStep.turnType = InstructionType.EXIT;

				// add the final step and quit
				steps.add(routeStep);
				return;
			} else {
				// normal stop along the metro train way
				routeStep.turnType = InstructionType.STOP;
			}
			steps.add(routeStep);
			int nextStationId = routeIds.get(i + 1).intValue();
			// Same adjacency lookup as in findRoute: find the entry from this node to the next so
			// its way name and direction can be read.
			int adjacentIndex = this.adjacentAt(routeId + 1);

			// find the adjacency entry leading to the next station
			while (true) {
				int adjacentId = this.adjacentAt(adjacentIndex);
				if (adjacentId == -1 || adjacentId == nextStationId) {
					break;
				}
				adjacentIndex++;
			}

			int wayName = this.wayNameAt(adjacentIndex);
			// Follow unnamed edges forward, adding TRANSIT wherever the next node's tileY differs,
			// until a named edge or the last node is reached.
			if (wayName == -1) {
				while (wayName == -1) {
					int lineId = this.tileAt(nextStationId).tileY;
					if (routeTile.tileY != lineId) {
						RouteStep transitStep = new RouteStep();
						transitStep.travelMode = TransportMode.METRO;
						transitStep.point = routeTile;
						transitStep.name1ResId = lineId;
						transitStep.name2Id = -1;
						transitStep.name3Id = -1;
						transitStep.turnType = InstructionType.TRANSIT;
						steps.add(transitStep);
					}

					++i;
					// When the last node is reached this way, the EXIT step is placed at
					// routeTile, the node where the unnamed chain began.
					if (i == totalSteps - 1) {
						RouteStep exitStep = new RouteStep();
						exitStep.travelMode = TransportMode.METRO;
						exitStep.point = routeTile;
						exitStep.name1ResId = routeTile.tileY;
						exitStep.name2Id = -1;
						exitStep.name3Id = -1;
						exitStep.turnType = InstructionType.EXIT;
						steps.add(exitStep);
						break;
					}

					int followingId = routeIds.get(i + 1).intValue();
					adjacentIndex = this.adjacentAt(nextStationId + 1);
					while (true) {
						int adjacentId = this.adjacentAt(adjacentIndex);
						if (adjacentId == -1 || adjacentId == followingId) {
							break;
						}
						adjacentIndex++;
					}

					wayName = this.wayNameAt(adjacentIndex);
					nextStationId = followingId;
				}
			}

			// An EXIT was already added; another outer pass would add a second one.
			if (i == totalSteps - 1) {
				return;
			}

			int lineStationId;
			// An edge with direction -1 gives no direction for the step, so move one node on and
			// look up the following edge from nextStationId instead; lineStationId is the node the
			// same-way scan starts from.
			if (this.wayDirectionAt(adjacentIndex) == -1) {
				++i;
				lineStationId = routeIds.get(i + 1).intValue();
				adjacentIndex = this.adjacentAt(nextStationId + 1);
				while (true) {
					int adjacentId = this.adjacentAt(adjacentIndex);
					if (adjacentId == -1 || adjacentId == lineStationId) {
						break;
					}
					adjacentIndex++;
				}

				this.wayDirectionAt(adjacentIndex);
			} else {
				lineStationId = nextStationId;
			}

			RouteStep metroStep = new RouteStep();
			metroStep.travelMode = TransportMode.METRO;
			metroStep.point = routeTile;
			metroStep.turnType = InstructionType.TAKEMETRO;
			// After the -1 direction branch, adjacentIndex points at the later edge, so its way
			// name and direction are the ones shown.
			metroStep.name1ResId = this.wayNameAt(adjacentIndex);
			metroStep.name2Id = this.wayDirectionAt(adjacentIndex);
			metroStep.name3Id = -1;
			steps.add(metroStep);
			++i;
			// Consume following edges while their way name equals wayName, the name of the edge
			// leaving routeTile; i ends on the first node whose outgoing edge has another name, or
			// on the last node.
			if (i != totalSteps - 1) {
				int currentId = routeIds.get(i + 1).intValue();
				int lineIndex = this.adjacentAt(lineStationId + 1);
				while (true) {
					int adjacentId = this.adjacentAt(lineIndex);
					if (adjacentId == -1 || adjacentId == currentId) {
						break;
					}
					lineIndex++;
				}

				// skip the stops that stay on the same way
				int nextWayName = this.wayNameAt(lineIndex);
				while (i < totalSteps && wayName == nextWayName) {
					++i;
					if (i == totalSteps - 1) {
						break;
					}

					int followingId = routeIds.get(i + 1).intValue();
					int followingIndex = this.adjacentAt(currentId + 1);
					while (true) {
						int adjacentId = this.adjacentAt(followingIndex);
						if (adjacentId == -1 || adjacentId == followingId) {
							break;
						}
						followingIndex++;
					}

					nextWayName = this.wayNameAt(followingIndex);
					currentId = followingId;
				}
			}
		}
	}

	/**
	 * One big-endian int per index; the file holds both the per-node start offsets and the -1
	 * terminated neighbour lists.
	 */
	private int adjacentAt(int index) throws IOException {
		if (this.adjacencyFile == null) {
			this.adjacencyFile = new RandomAccessFile(this.dataDir
					+ "/adj_metro_node_dat.PNG", "r");
		}

		this.adjacencyFile.seek(index * 4);
		int adjacent = this.adjacencyFile.readInt();
		return adjacent;
	}

	/**
	 * Way name of an adjacency entry, read at the same index as adjacentAt.
	 */
	private int wayNameAt(int index) throws IOException {
		if (this.wayNameFile == null) {
			this.wayNameFile = new RandomAccessFile(this.dataDir
					+ "/metro_way_name_dat.PNG", "r");
		}

		this.wayNameFile.seek(index * 4);
		int i = this.wayNameFile.readInt();
		return i;
	}

	/**
	 * Unlike the other readers, opens the direction file on every call and closes it in finally,
	 * so release holds no handle for it.
	 */
	private int wayDirectionAt(int index) throws IOException {
		RandomAccessFile wayDirectionFile = new RandomAccessFile(this.dataDir
				+ "/metro_way_direction_dat.PNG", "r");
		long position = index * 4;
		try {
			wayDirectionFile.seek(position);

			int i = wayDirectionFile.readInt();
			return i;
		} finally {
			wayDirectionFile.close();
		}
	}

	private double tileDistance(int tileNumber0, int tileNumber1) throws IOException {
		GeoTile tile0 = this.tileAt(tileNumber0);
		GeoTile tile1 = this.tileAt(tileNumber1);
		double distance = GeoUtils.distance(tile0, tile1);
		return distance;
	}

	// returns the stations worth starting from near the point, or null
	private Object findNearbyStations(a_2 point) throws IOException {
		System.currentTimeMillis();

		// Stays -1 when no tile bounds contain the point.
		int tileFound = -1;
		int tiles = this.latTiles * this.lonTiles;

		int i = 0;
		// Linear scan for the first tile whose bounds contain the point; each record is 32 bytes,
		// four doubles passed to GeoBounds.
		while (i < tiles) {
			if (this.tileDefFile == null) {
				this.tileDefFile = new RandomAccessFile(this.dataDir
						+ "/metro_tile_def_dat.PNG", "r");
			}

			this.tileDefFile.seek(i * 32);
			GeoBounds tileBounds = new GeoBounds(this.tileDefFile.readDouble(),
					this.tileDefFile.readDouble(), this.tileDefFile
							.readDouble(), this.tileDefFile.readDouble());

			if (tileBounds.containsPoint(point)) {
				tileFound = i;
				break;
			}

			++i;
		}

		this.nearbyTiles.clear();
		this.nearbyTiles.add(Integer.valueOf(tileFound));

		// the found tile and the tiles around it
		int cx = tileFound % this.lonTiles;
		int cy = tileFound / this.lonTiles;
		int fromy = cy - 1 < 0 ? 0 : cy - 1;
		int tooy = cy + 1;
		int fromx = cx - 1 < 0 ? 0 : cx - 1;
		int toox = cx + 1;

		int y = fromy;
		while (y < this.latTiles && y <= tooy) {
			int x = fromx;
			while (x < this.lonTiles && x <= toox) {
				if (y != cy || x != cx) {
					this.nearbyTiles.add(Integer.valueOf((this.lonTiles * y) + x));
				}

				++x;
			}

			++y;
		}

		ArrayList nearbyStations = new ArrayList();
		ArrayList nearbySeparations = new ArrayList();
		ArrayList sharedLines = new ArrayList();

		RandomAccessFile tileIndexFile = null;
		try {
			// One int per tile; the ints at tile and tile + 1 bound the half-open range of node
			// numbers stored in that tile.
			tileIndexFile = new RandomAccessFile(this.dataDir
					+ "tile_index_metro_dat.PNG", "r");

			for (Iterator iterator = this.nearbyTiles.iterator(); iterator.hasNext();) {
				int localTileNr = ((Integer) iterator.next()).intValue();

				tileIndexFile.seek(localTileNr * 4);

				int fromTile = tileIndexFile.readInt();
				int toTile = tileIndexFile.readInt();
				for (int tileNumber = fromTile; tileNumber < toTile; tileNumber++) {
					GeoTile tile = this.tileAt(tileNumber);
					// Nodes coded 0 or 2 are never start or end candidates.
					if (tile.tileX == 0 || tile.tileX == 2) {
						continue;
					}

					double distance = this.distance(tile.getLatitude(),
							tile.getLongitude(), point.getLatitude(), point
									.getLongitude());

					// some parameters for the potential insertion into the
					// nearby stations
					int close = 5;
					double maxDistance = 1500;
					int stations = nearbyStations.size();

					int stationSeparationsIndex = nearbySeparations.size() - 1;

					// skip stations that are too far or farther than all
					// the ones already kept
					if (!(distance < maxDistance && (stations < close || ((Double) nearbySeparations.get(stationSeparationsIndex)).doubleValue() > distance))) {
						continue;
					}

					// the list is full, drop the farthest station
					if (stations == close) {
						Double tooFar = (Double) nearbySeparations
								.get(stationSeparationsIndex);
						if (tooFar.doubleValue() > distance) {
							nearbyStations.remove(--stations);
							nearbySeparations.remove(tooFar);
						}
					}

					// keep the list sorted by distance
					stations = nearbyStations.size();
					stationSeparationsIndex = 0;
					while (stationSeparationsIndex < stations
							&& ((Double) nearbySeparations
									.get(stationSeparationsIndex))
									.doubleValue() < distance) {
						++stationSeparationsIndex;
					}

					nearbyStations.add(stationSeparationsIndex, Integer
							.valueOf(tileNumber));

					nearbySeparations.add(stationSeparationsIndex, Double
							.valueOf(distance));
				}
			}
		} catch (Exception exception) {
		} finally {
			if (tileIndexFile != null) {
				tileIndexFile.close();
			}
		}

		this.nearbyTiles.clear();

		int size = nearbyStations.size();
		// found nothing, clean up and return null
		if (size == 0) {
			nearbySeparations.clear();
			return null;
		}

		// collect the metro lines of each nearby station; a station is
		// dropped when a nearer one serves all of its lines and going there
		// first is still faster than walking to it directly

		sharedLines.clear();
		for (Iterator stationIterator = nearbyStations.iterator(); stationIterator
				.hasNext();) {

			int stationNumber = ((Integer) stationIterator.next()).intValue();
			ArrayList lines = new ArrayList();
			// Line lists use the adjacency file layout: the int at station + 1 is the list start
			// and the list ends at -1.
			int lineNumber = this.stationLinesAt(stationNumber + 1);

			while (true) {
				int stationLine = this.stationLinesAt(lineNumber);
				if (stationLine == -1) {
					break;
				}

				lines.add(Integer.valueOf(stationLine));
				++lineNumber;
			}
			sharedLines.add(lines);
		}

		LinkedList filteredStations = new LinkedList();

		// append the nearest station
		// by its nature this will be the first and also the presumably most
		// important one
		filteredStations.add(nearbyStations.get(0));

		for (int stationIndex = 1; stationIndex < size; stationIndex++) {
			Integer nextStation = (Integer) nearbyStations.get(stationIndex);
			boolean isValid = true;

			// A station is checked against every nearer candidate, including dropped ones. With
			// lines all served by the nearer one (true if it has none), it is dropped when walking
			// there and riding across is cheaper: 200 away is 2.75, plus 300 ridden is 0.5, 3.25
			// in all, below 6.1875 for walking 450.
			for (int nearerIndex = 0; nearerIndex < stationIndex; nearerIndex++) {
				ArrayList mainLines = (ArrayList) sharedLines.get(nearerIndex);
				Iterator linesIterator2 = ((ArrayList) sharedLines
						.get(stationIndex)).iterator();

				boolean shareLine = true;

				while (linesIterator2.hasNext()) {
					Object lineFromNewStation = linesIterator2.next();
					if (mainLines.contains((Integer) lineFromNewStation)) {
						continue;
					}
					shareLine = false;
					break;
				}

				Integer nearerStation = (Integer) nearbyStations.get(nearerIndex);
				if (shareLine
						&& (1.1 * this.distanceToTile(nearerStation.intValue(),
								point)) / 80.0
								+ this.tileDistance(nearerStation.intValue(),
										nextStation.intValue()) / 600.0
								< (1.1 * this.distanceToTile(
										nextStation.intValue(), point)) / 80.0) {
					isValid = false;
					break;
				}
			}

			if (isValid) {
				filteredStations.add(nextStation);
			}
		}

		sharedLines.clear();
		nearbyStations.clear();
		nearbySeparations.clear();
		// LinkedList of node numbers, nearest first, which findRoute casts and iterates.
		return filteredStations;
	}

	/**
	 * One int per index, same layout as the adjacency file.
	 */
	private int stationLinesAt(int stationLineNumber) throws IOException {
		if (this.stationLinesFile == null) {
			this.stationLinesFile = new RandomAccessFile(this.dataDir
					+ "/station_lines_dat.PNG", "r");
		}

		this.stationLinesFile.seek(stationLineNumber * 4);
		int lineNumber = this.stationLinesFile.readInt();
		return lineNumber;
	}

}
