package com.velbevik.metro;

import android.content.Context;
import android.util.SparseArray;

import com.depaso.euskadiguide.R;
import com.velbevik.osm.geo.GeoBounds;
import com.velbevik.osm.geo.SearchNode;
import com.velbevik.storage.RouteStep;
import com.velbevik.time.InstructionType;
import com.velbevik.time.TransportMode;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.PlistParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.PriorityQueue;

import org.mapsforge.a.a.a_2;
import org.xml.sax.InputSource;

/**
 * Walking routes on the street network of the guide's routing files (route_&lt;sku&gt;/):
 * an A* search from the street node nearest to the start to the one nearest to the end,
 * and the turn of each step from the bearings around it.
 * <p>
 * The files, of big-endian records: coord_streets_node_dat (latitude and longitude doubles per node),
 * adj_streets_node_dat (for node n, the int at n + 1 is where its neighbours start in the same file;
 * each list ends with -1), streets_name_dat (the street name number of each neighbour entry),
 * streets_tile_def.plist and streets_tile_def_dat (the grid of tiles: four doubles of bounds each) and
 * tile_index_streets_dat (for tile t, the ints at t and t + 1 are its first and end node).
 */
public class TurnDirectionResolver {

	/** Walking speed, metres per minute. */
	private static final double WALK_SPEED = 80.0;

	protected final Context context;
	protected String dataDir;

	protected a_2 startPoint;
	protected a_2 endPoint;

	/** Length of the last route calculated, in metres. */
	public double distance;

	protected volatile boolean cancelled;

	private RandomAccessFile coordFile;
	private RandomAccessFile adjacencyFile;
	private RandomAccessFile nameFile;
	private int latTiles;
	private int lonTiles;

	public TurnDirectionResolver(Context context, String dataDir) {
		this.context = context;
		this.dataDir = dataDir;
		init();
	}

	/**
	 * Reads the street tile grid.
	 */
	public void init() {
		this.distance = 0.0;
		this.cancelled = false;
		try {
			PlistParser parser = new PlistParser(new InputSource(new FileInputStream(this.dataDir + "/streets_tile_def.plist")), "key", "integer");
			HashMap map = parser.parse();
			this.latTiles = Integer.valueOf((String) map.get("LAT_NB_TILES")).intValue();
			this.lonTiles = Integer.valueOf((String) map.get("LON_NB_TILES")).intValue();
		} catch (Exception exception) {
			AppUtils.logException(exception, false);
		}
	}

	/**
	 * Forgets the last route.
	 */
	public void reset() {
		this.startPoint = null;
		this.endPoint = null;
		this.distance = 0.0;
	}

	/**
	 * Stops a running search and closes the files.
	 */
	public void release() {
		this.cancelled = true;
		this.coordFile = close(this.coordFile);
		this.adjacencyFile = close(this.adjacencyFile);
		this.nameFile = close(this.nameFile);
	}

	private static RandomAccessFile close(RandomAccessFile file) {
		try {
			if (file != null) {
				file.close();
			}
		} catch (IOException e) {
			AppUtils.logException(e, false);
		}
		return null;
	}

	public void setEndpoints(a_2 startPoint, a_2 endPoint) {
		this.startPoint = startPoint;
		this.endPoint = endPoint;
	}

	/**
	 * Calculates the walking route between the end points: its points go to line, its steps to steps.
	 *
	 * @return 1 when a route was found, 0 otherwise
	 */
	public int calculate(ArrayList<a_2> line, ArrayList<RouteStep> steps) {
		this.distance = 0.0;
		if (this.startPoint == null || this.endPoint == null) {
			return 0;
		}
		try {
			int startNode = nearestNode(this.startPoint);
			int endNode = nearestNode(this.endPoint);
			if (startNode < 0 || endNode < 0) {
				return 0;
			}
			LinkedList<SearchNode> path = findPath(startNode, endNode);
			if (path == null) {
				return 0;
			}
			buildRoute(path, line, steps);
			return 1;
		} catch (IOException e) {
			AppUtils.logException(e, false);
			return 0;
		}
	}

	/**
	 * Turn between the way in (bearing from the point back to where it came from) and the way out
	 * (bearing from where it goes to back to the point), both in degrees from north.
	 */
	public static InstructionType resolveTurnType(double bearingIn, double bearingOut) {
		double heading = (bearingIn + 180.0) % 360.0;
		double next = (bearingOut + 180.0) % 360.0;
		double turn = ((next - heading) + 540.0) % 360.0 - 180.0;
		if (Math.abs(turn) < 20.0) {
			return InstructionType.CONTINUE;
		} else if (turn >= 20.0 && turn < 50.0) {
			return InstructionType.SLIGHT_RIGHT;
		} else if (turn >= 50.0) {
			return InstructionType.RIGHT;
		} else if (turn <= -20.0 && turn > -50.0) {
			return InstructionType.SLIGHT_LEFT;
		}
		return InstructionType.LEFT;
	}

	/**
	 * The orientation (R.string.NORTH ... R.string.NORTH_WEST) of a bearing in degrees from north.
	 */
	static int orientation(double bearing) {
		int[] names = { R.string.NORTH, R.string.NORTH_EAST, R.string.EAST, R.string.SOUTH_EAST, R.string.SOUTH, R.string.SOUTH_WEST, R.string.WEST, R.string.NORTH_WEST };
		return names[(int) Math.round(bearing / 45.0) % 8];
	}

	private static double bearing(a_2 from, a_2 to) {
		double phi1 = Math.toRadians(from.getLatitude());
		double phi2 = Math.toRadians(to.getLatitude());
		double dLon = Math.toRadians(to.getLongitude() - from.getLongitude());
		double y = Math.sin(dLon) * Math.cos(phi2);
		double x = Math.cos(phi1) * Math.sin(phi2) - Math.sin(phi1) * Math.cos(phi2) * Math.cos(dLon);
		return (Math.toDegrees(Math.atan2(y, x)) + 360.0) % 360.0;
	}

	/**
	 * Distance between two coordinates, in metres.
	 */
	public final double distance(double latitude1, double longitude1, double latitude2, double longitude2) {
		return GeoUtils.distanceMeters(latitude1, longitude1, latitude2, longitude2);
	}

	private LinkedList<SearchNode> findPath(int startNode, int endNode) throws IOException {
		final a_2 end = nodeAt(endNode);
		PriorityQueue<SearchNode> queue = new PriorityQueue<SearchNode>(100, new Comparator<SearchNode>() {
			@Override
			public int compare(SearchNode node1, SearchNode node2) {
				return Double.compare(node1.score, node2.score);
			}
		});
		SparseArray<SearchNode> open = new SparseArray<SearchNode>();
		SparseArray<SearchNode> closed = new SparseArray<SearchNode>();
		SearchNode first = new SearchNode(Integer.valueOf(startNode), 0.0, distanceTo(startNode, end), -1, -1, null);
		queue.add(first);
		open.put(startNode, first);
		while (!queue.isEmpty() && !this.cancelled) {
			SearchNode current = queue.poll();
			int id = current.id.intValue();
			open.remove(id);
			if (id == endNode) {
				LinkedList<SearchNode> path = new LinkedList<SearchNode>();
				for (SearchNode node = current; node != null; node = node.parent) {
					path.addFirst(node);
				}
				return path;
			}
			closed.put(id, current);
			a_2 currentPoint = nodeAt(id);
			for (int index = adjacentAt(id + 1); ; index++) {
				int neighbour = adjacentAt(index);
				if (neighbour == -1) {
					break;
				}
				if (closed.get(neighbour) != null) {
					continue;
				}
				a_2 neighbourPoint = nodeAt(neighbour);
				double cost = current.cost + distance(currentPoint.getLatitude(), currentPoint.getLongitude(),
						neighbourPoint.getLatitude(), neighbourPoint.getLongitude());
				SearchNode known = open.get(neighbour);
				if (known == null) {
					SearchNode node = new SearchNode(Integer.valueOf(neighbour), cost, cost + distanceTo(neighbour, end), nameAt(index), -1, current);
					open.put(neighbour, node);
					queue.add(node);
				} else if (cost < known.cost) {
					queue.remove(known);
					known.cost = cost;
					known.score = cost + distanceTo(neighbour, end);
					known.wayName = nameAt(index);
					known.parent = current;
					queue.add(known);
				}
			}
		}
		return null;
	}

	private void buildRoute(LinkedList<SearchNode> path, ArrayList<a_2> line, ArrayList<RouteStep> steps) throws IOException {
		ArrayList<a_2> points = new ArrayList<a_2>();
		points.add(this.startPoint);
		for (SearchNode node : path) {
			points.add(nodeAt(node.id.intValue()));
		}
		points.add(this.endPoint);
		line.addAll(points);

		// the first step names the heading (an orientation) and the street it starts on
		RouteStep step = new RouteStep();
		step.travelMode = TransportMode.WALK;
		step.turnType = InstructionType.HEAD;
		step.point = this.startPoint;
		step.name1ResId = orientation(path.size() > 1 ? bearing(points.get(1), points.get(2)) : bearing(this.startPoint, this.endPoint));
		step.name2Id = path.size() > 1 ? path.get(1).wayName : -1;
		steps.add(step);
		for (int i = 1; i < points.size(); i++) {
			a_2 previous = points.get(i - 1);
			a_2 point = points.get(i);
			double length = distance(previous.getLatitude(), previous.getLongitude(), point.getLatitude(), point.getLongitude());
			this.distance += length;
			// the length of a step in kilometres, as the direction banner shows it
			step.distance += length / 1000.0;
			// a new step where the street changes
			int pathIndex = i - 1;
			if (pathIndex + 1 < path.size() && pathIndex > 0 && i + 1 < points.size()
					&& path.get(pathIndex + 1).wayName != path.get(pathIndex).wayName) {
				step = new RouteStep();
				step.travelMode = TransportMode.WALK;
				step.point = point;
				step.turnType = resolveTurnType(bearing(point, previous), bearing(points.get(i + 1), point));
				step.name1ResId = path.get(pathIndex + 1).wayName;
				steps.add(step);
			}
		}
	}

	/** Minutes of walking for the last route. */
	protected final double walkingMinutes() {
		return this.distance / WALK_SPEED;
	}

	private double distanceTo(int node, a_2 point) throws IOException {
		a_2 nodePoint = nodeAt(node);
		return distance(nodePoint.getLatitude(), nodePoint.getLongitude(), point.getLatitude(), point.getLongitude());
	}

	private a_2 nodeAt(int node) throws IOException {
		if (this.coordFile == null) {
			this.coordFile = new RandomAccessFile(this.dataDir + "/coord_streets_node_dat.PNG", "r");
		}
		this.coordFile.seek(node * 16L);
		double latitude = this.coordFile.readDouble();
		double longitude = this.coordFile.readDouble();
		return new a_2(latitude, longitude);
	}

	private int adjacentAt(int index) throws IOException {
		if (this.adjacencyFile == null) {
			this.adjacencyFile = new RandomAccessFile(this.dataDir + "/adj_streets_node_dat.PNG", "r");
		}
		this.adjacencyFile.seek(index * 4L);
		return this.adjacencyFile.readInt();
	}

	private int nameAt(int index) throws IOException {
		if (this.nameFile == null) {
			this.nameFile = new RandomAccessFile(this.dataDir + "/streets_name_dat.PNG", "r");
		}
		this.nameFile.seek(index * 4L);
		return this.nameFile.readInt();
	}

	/**
	 * The street node nearest to the point, among the nodes of its tile and the tiles around it.
	 */
	private int nearestNode(a_2 point) throws IOException {
		int tiles = this.latTiles * this.lonTiles;
		int tileFound = -1;
		RandomAccessFile tileDefFile = new RandomAccessFile(this.dataDir + "/streets_tile_def_dat.PNG", "r");
		try {
			for (int i = 0; i < tiles && tileFound < 0; i++) {
				tileDefFile.seek(i * 32L);
				GeoBounds bounds = new GeoBounds(tileDefFile.readDouble(), tileDefFile.readDouble(), tileDefFile.readDouble(), tileDefFile.readDouble());
				if (bounds.containsPoint(point)) {
					tileFound = i;
				}
			}
		} finally {
			tileDefFile.close();
		}
		if (tileFound < 0 || this.lonTiles <= 0) {
			return -1;
		}
		int cx = tileFound % this.lonTiles;
		int cy = tileFound / this.lonTiles;
		int nearest = -1;
		double nearestDistance = Double.MAX_VALUE;
		RandomAccessFile tileIndexFile = new RandomAccessFile(this.dataDir + "/tile_index_streets_dat.PNG", "r");
		try {
			for (int y = Math.max(0, cy - 1); y <= cy + 1 && y < this.latTiles; y++) {
				for (int x = Math.max(0, cx - 1); x <= cx + 1 && x < this.lonTiles; x++) {
					tileIndexFile.seek((y * this.lonTiles + x) * 4L);
					int fromNode = tileIndexFile.readInt();
					int toNode = tileIndexFile.readInt();
					for (int node = fromNode; node < toNode; node++) {
						double nodeDistance = distanceTo(node, point);
						if (nodeDistance < nearestDistance) {
							nearestDistance = nodeDistance;
							nearest = node;
						}
					}
				}
			}
		} finally {
			tileIndexFile.close();
		}
		return nearest;
	}
}
