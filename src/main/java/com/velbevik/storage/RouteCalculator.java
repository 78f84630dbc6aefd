/*
 * Computes a route between two map points, saves it through a RouteDao and leaves the outcome in
 * public fields for the caller to read. calculate first asks the DAO for a stored trip, then runs
 * either the walking path with one TurnDirectionResolver or the transit path with a RouteStore,
 * which finds a first leg and chains further calculations. Both paths set routeId, totalCost and
 * errorCode, save through storeRoute and release the engine in a finally block. cancel and destroy
 * set the failed flag, clear routeId and release any engine.
 */
package com.velbevik.storage;

import android.content.Context;

import com.depaso.euskadiguide.R;
import com.velbevik.dao.AttractionDao;
import com.velbevik.dao.RouteDao;
import com.velbevik.metro.RouteStore;
import com.velbevik.metro.TurnDirectionResolver;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Tracker2;

import org.mapsforge.a.a.a_2;

import java.util.ArrayList;
import java.util.UUID;

public final class RouteCalculator {

    /**
     * Set to false only when calculate reuses a stored trip instead of computing a new one.
     */
    public boolean complete = true;

    public double totalCost = 0;

    /**
     * Starts at -1; holds the last engine return code, or a string resource id once storeRoute or
     * the station check replaces it.
     */
    public int errorCode;

    /**
     * Set to a fresh random UUID string for each computed route and used as the key for the saved
     * trip, points and instructions; cancel and destroy set it back to null.
     */
    public volatile String routeId;

    public a_2 startPoint;
    public a_2 endPoint;

    /**
     * Engine of the running calculation; releaseEngine releases it and sets it to null, so it is
     * non-null only while a path is running.
     */
    private TurnDirectionResolver routeEngine = null;

    private String dataDir;
    private boolean failed;

    public RouteCalculator(Context context, AttractionDao dao) {
        this.dataDir = StoragePaths.getInstance(context).getRouteDirForTrip(dao) + "/";

        this.failed = false;
        this.errorCode = -1;
    }

    public final boolean isFailed() {
        return this.failed;
    }

    public final boolean calculate(Context context, a_2 pointA,
                                   a_2 pointB, RouteDao dao, boolean enableTransit) {
        this.endPoint = pointB;
        this.startPoint = pointA;
        this.complete = true;

        // findTrip receives this calculator, with the end point passed before the start point. A
        // non-null routeId afterwards means a stored route is reused: complete becomes false and
        // no engine runs.
        if (dao != null) {
            dao.findTrip(pointB, pointA, enableTransit, this);
            if (this.routeId != null) {
                this.complete = false;
                return true; // a stored route was found
            }
        }

        if (enableTransit) {
            return calculateWithTransit(context, pointA, pointB, dao);
        } else {
            return calculateWalking(context, pointA, pointB, dao);
        }
    }

    private boolean calculateWithTransit(Context context, a_2 pointA, a_2 pointB, RouteDao dao) {
        ArrayList<a_2> line1 = new ArrayList<>();
        ArrayList<RouteStep> instruct1 = new ArrayList<>();

        try {
            // Generate the route id
            this.routeId = UUID.randomUUID().toString();

            // Create new engine
            RouteStore engine = new RouteStore(context, this.dataDir);
            routeEngine = engine;

            // Calculate the first leg
            ArrayList<a_2> line0 = new ArrayList<>();
            ArrayList<RouteStep> instruct0 = new ArrayList<>();
            // failed is checked before each engine call, so after cancel, destroy or an earlier
            // exception that call is skipped, while the code after it still runs.
            if (!failed) {
                new Tracker2();
                engine.setTransitEndpoints(pointB, pointA);
                engine.findFirstLeg(line0, instruct0);
            }
            // totalCost is added to here rather than reset, whereas the walking path assigns it.
            // Each calculate step adds distance / 80.0; for example, a distance of 1200 adds 15.
            this.totalCost = this.totalCost + engine.transitCost;

            // Without a first leg, calculate a single route instead
            if (line0.isEmpty()) {
                line0.clear();
                instruct0.clear();

                // Calculate route
                if (!failed) {
                    this.errorCode = engine.calculate(line1, instruct1);
                }
                this.totalCost = this.totalCost + ((double) engine.distance / 80.0);

                // No station found near the route
                if (!engine.hasNearbyStation()) {
                    // This replaces the engine's code with a resource id, which is non-zero, so
                    // storeRoute still saves the route.
                    this.errorCode = R.string.No_public_transport_near_POI;
                }

                // Save calculated route
                storeRoute(dao, line1, instruct1, false);
            } else {
                // Route from the start stop
                engine.setEndpoints(pointB, pointA);
                // The second leg starts at the first leg's start stop. Afterwards line1 holds its
                // points followed by the first leg's points, and the third calculate call receives
                // the same lists for the stretch from the end stop to pointA.
                engine.setStartStop(engine.startStop);

                if (!failed) {
                    this.errorCode = engine.calculate(line1, instruct1);
                }
                this.totalCost = this.totalCost + ((double) engine.distance / 80.0);
                line1.addAll(line0);
                instruct1.addAll(instruct0);

                // Route from the end stop to the target
                engine.setStopAndTarget(engine.endStop, pointA);
                if (!failed) {
                    this.errorCode = engine.calculate(line1, instruct1);
                }
                this.totalCost = this.totalCost + ((double) engine.distance / 80.0);

                // Save calculated route
                storeRoute(dao, line1, instruct1, true);
            }
            AppPreferences.setCurrentDirection(-1, context);
        } catch (Exception e) {
            this.failed = true;
            AppUtils.logException(e, false);
            return false;
        } finally {
            // Runs on success and on failure alike: the lists are cleared and the engine is
            // released, so no engine outlives a calculation.
            line1.clear();
            instruct1.clear();
            releaseEngine();
        }
        return true;
    }

    private boolean calculateWalking(Context context, a_2 pointA, a_2 pointB, RouteDao dao) {
        ArrayList<a_2> line = new ArrayList<>();
        ArrayList<RouteStep> instruct = new ArrayList<>();

        try {
            // Generate the route id
            this.routeId = UUID.randomUUID().toString();

            // Clear any previous calculated route and create new engine
            releaseEngine();
            new Tracker2();
            routeEngine = new TurnDirectionResolver(context, this.dataDir);

            // Set route endpoints
            routeEngine.setEndpoints(pointB, pointA);

            // Calculate route
            this.errorCode = routeEngine.calculate(line, instruct);
            this.totalCost = ((double) routeEngine.distance / 80.0);

            // Save calculated route
            storeRoute(dao, line, instruct, false);
            AppPreferences.setCurrentDirection(-1, context);
        } catch (Exception e) {
            this.failed = true;
            AppUtils.logException(e, false);
            return false;
        } finally {
            line.clear();
            instruct.clear();
            releaseEngine();
        }
        return true;
    }

    private void storeRoute(RouteDao dao, ArrayList<a_2> line, ArrayList<RouteStep> instruct, boolean transit) {
        // A zero engine code is treated as failure: it is swapped for the cannot-calculate message
        // id and nothing is saved. Any other code saves the trip, then its points, then its
        // instructions under routeId, and clears each list after it is stored.
        if (this.errorCode == 0) {
            this.errorCode = R.string.We_cannot_calculate_the_routing_between_the_specified_locations;
        } else {
            dao.saveTrip(this, this.routeId, transit);
            dao.saveRoute(line, this.routeId);
            line.clear();
            dao.saveInstructions(instruct, this.routeId);
            instruct.clear();
        }
    }

    private void releaseEngine() {
        if (routeEngine != null) {
            routeEngine.release();
            routeEngine = null;
        }
    }

    public final void cancel() {
        this.failed = true;
        this.routeId = null;
        releaseEngine();
    }

    /**
     * Does the same as cancel and also clears dataDir.
     */
    public final void destroy() {
        this.failed = true;
        this.routeId = null;
        releaseEngine();
        this.dataDir = null;
    }
}
