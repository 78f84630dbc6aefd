package com.velbevik.metro;

import android.content.Context;

import com.skobbler.ngx.SKCoordinate;
import com.velbevik.storage.RouteStep;
import com.velbevik.util.AppUtils;

import org.mapsforge.a.a.a_2;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Routes that take the metro: the metro leg between the stations near the two end points
 * ({@link #findRoute}, the metro network search of the subclass), and the walking legs from the
 * start to the first station and from the last station to the end (the street search inherited).
 */
public abstract class RouteEngine extends TurnDirectionResolver {

	/** Metro speed, metres per minute, and the minutes spent waiting for a train. */
	private static final double METRO_SPEED = 600.0;
	private static final double WAITING_TIME = 5.0;

	/** Tiles of the metro grid around the last point searched. */
	protected final ArrayList<Integer> nearbyTiles = new ArrayList<Integer>();

	/** Stations near the start and near the end (a list of station numbers, or null). */
	protected Object startStations;
	protected Object endStations;

	/** The station the metro leg starts from and the one it ends at. */
	public a_2 startStop;
	public a_2 endStop;

	/** Minutes of the metro leg. */
	public double transitCost;

	/** Minutes of the whole metro route found by {@link #loadSteps}. */
	public double travelTime;

	public RouteEngine(Context context, String dataDir) {
		super(context, dataDir);
	}

	/**
	 * Searches the metro route between the stations near the end points: the station points go to
	 * routeParts and the steps to steps.
	 *
	 * @return 1 when a route was found, 0 otherwise
	 */
	public abstract int findRoute(ArrayList<a_2> routeParts, ArrayList<RouteStep> steps) throws IOException;

	/**
	 * Sets the end points of a metro route and looks up the stations near them.
	 */
	public final void setTransitEndpoints(a_2 startPoint, a_2 endPoint) {
		setEndpoints(startPoint, endPoint);
	}

	/**
	 * @return whether stations were found near both end points
	 */
	public final boolean hasNearbyStation() {
		return this.startStations != null && this.endStations != null;
	}

	/**
	 * Calculates the metro leg: its points go to line and its steps to steps; the stations it
	 * starts and ends at become {@link #startStop} and {@link #endStop}.
	 */
	public final void findFirstLeg(ArrayList<a_2> line, ArrayList<RouteStep> steps) {
		this.transitCost = 0.0;
		this.startStop = null;
		this.endStop = null;
		ArrayList<a_2> parts = new ArrayList<a_2>();
		try {
			if (findRoute(parts, steps) > 0 && !parts.isEmpty()) {
				this.startStop = parts.get(0);
				this.endStop = parts.get(parts.size() - 1);
				this.transitCost = metroMinutes(parts);
				line.addAll(parts);
			}
		} catch (IOException e) {
			AppUtils.logException(e, false);
		}
	}

	/**
	 * The walking leg from the start to the first station comes next.
	 */
	public final void setStartStop(a_2 stop) {
		this.endPoint = stop;
	}

	/**
	 * The walking leg from the last station to the target comes next.
	 */
	public final void setStopAndTarget(a_2 stop, a_2 target) {
		this.startPoint = stop;
		this.endPoint = target;
	}

	/**
	 * Calculates the metro leg for the map renderer: its points go to coordinates and its steps to
	 * steps; {@link #travelTime} gets its minutes, the walks to and from the stations included.
	 */
	public final void loadSteps(ArrayList<SKCoordinate> coordinates, ArrayList<RouteStep> steps) throws IOException {
		this.travelTime = 0.0;
		ArrayList<a_2> line = new ArrayList<a_2>();
		findFirstLeg(line, steps);
		if (line.isEmpty()) {
			return;
		}
		for (a_2 point : line) {
			coordinates.add(new SKCoordinate(point.getLongitude(), point.getLatitude()));
		}
		double walk = 0.0;
		if (this.startPoint != null && this.startStop != null) {
			walk += distance(this.startPoint.getLatitude(), this.startPoint.getLongitude(), this.startStop.getLatitude(), this.startStop.getLongitude());
		}
		if (this.endPoint != null && this.endStop != null) {
			walk += distance(this.endStop.getLatitude(), this.endStop.getLongitude(), this.endPoint.getLatitude(), this.endPoint.getLongitude());
		}
		this.travelTime = this.transitCost + 1.1 * walk / 80.0;
	}

	private double metroMinutes(ArrayList<a_2> stations) {
		double length = 0.0;
		for (int i = 1; i < stations.size(); i++) {
			a_2 from = stations.get(i - 1);
			a_2 to = stations.get(i);
			length += distance(from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude());
		}
		return length / METRO_SPEED + WAITING_TIME;
	}
}
