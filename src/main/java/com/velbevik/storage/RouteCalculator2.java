/*
 * Computes a route between two points, draws it as polylines on an optional map view and hands
 * turn advices plus a total time in minutes to a RouteCallback. For travel mode 2 it first tries a
 * route stored on disk for the trip through RouteStore, then asks the routing engine for two
 * pedestrian legs: one from the start to the stored path and one from the path's end to the
 * destination. For other modes, or when nothing is stored, it asks SKRouteManager for one full
 * route. The instance keeps a cancelled flag that every engine listener checks, so results
 * arriving after cancel() or release() are dropped.
 */
package com.velbevik.storage;

import android.content.Context;

import com.velbevik.dao.AttractionDao;
import com.velbevik.metro.RouteStore;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Utils;
import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.SKMaps;
import com.skobbler.ngx.map.SKMapSurfaceView;
import com.skobbler.ngx.map.SKPolyline;
import com.skobbler.ngx.routing.SKRouteAdvice;
import com.skobbler.ngx.routing.SKRouteInfo;
import com.skobbler.ngx.routing.SKRouteJsonAnswer;
import com.skobbler.ngx.routing.SKRouteListener;
import com.skobbler.ngx.routing.SKRouteManager;
import com.skobbler.ngx.routing.SKRouteSettings;

import org.mapsforge.a.a.a_2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("FieldCanBeLocal")
public final class RouteCalculator2 {

    /**
     * A fresh random UUID is assigned on each startRouting call, and cancel() and release() set it
     * back to null.
     */
    public volatile String requestId;
    public int routeId;
    public boolean running;
    /**
     * In the stored-route branch the store's travel time is added here, and each completed engine
     * calculation then replaces it with that route's whole minutes.
     */
    public double estimatedMinutes = 0.0D;
    /**
     * May be null, either from the constructor or after release(), so every clear or draw call
     * below checks it first.
     */
    SKMapSurfaceView mapView;
    /**
     * Set by cancel(), release() or a failed route load; engine callbacks that arrive while it is
     * set return without reporting anything.
     */
    private boolean cancelled;

    public RouteCalculator2(SKMapSurfaceView mapSurfaceView) {
        mapView = mapSurfaceView;
    }

    /**
     * Returns null when the list is null, so callers must check before setting an identifier.
     * Duplicates are removed through Utils before the nodes are set.
     */
    public static SKPolyline buildPolyline(List<SKCoordinate> list) {
        SKPolyline skpolyline = null;
        if (list != null) {
            skpolyline = new SKPolyline();
            skpolyline.setColor(new float[]{0.163F, 0.418F, 0.743F, 0.5F});
            skpolyline.setOutlineColor(new float[]{0.163F, 0.418F, 0.743F, 0.5F});
            skpolyline.setNodes(Utils.removeDuplicates(list));
            skpolyline.setLineSize(10);
        }
        return skpolyline;
    }

    /**
     * Resets the per-request state and clears cached routes and overlays before any new request.
     * Results reach the listener from engine callbacks rather than from this method, and a failed
     * route load ends the request with no callback at all.
     */
    public final void startRouting(final Context context, final a_2 endPoint, final a_2 startPoint, final AttractionDao attractionDao,
            final int travelMode, final RouteCallback listener) {
        running = true;
        cancelled = false;
        routeId = -1;
        requestId = UUID.randomUUID().toString();
        RouteStore routestore = null;
        try {
            // The engine's cache and current route are cleared, together with the map overlays, so
            // nothing from the previous request stays on the map.
            SKRouteManager.getInstance().clearAllRoutesFromCache();
            SKRouteManager.getInstance().clearCurrentRoute();
            if (mapView != null) {
                mapView.clearAllOverlays();
            }
            // Only mode 2 looks for a stored route; every other mode goes straight to requestRoute
            // in the else branch.
            if (travelMode == 2 && !cancelled) {
                // The store reads from the trip's route directory, and the path is given with a
                // trailing slash.
                routestore = new RouteStore(context, StoragePaths.getInstance(context).getRouteDirForTrip(attractionDao) + "/");
                final ArrayList<SKCoordinate> coordinateList = new ArrayList<>();
                final ArrayList<RouteStep> steps = new ArrayList<>();
                if (!cancelled) {
                    // The endpoints must be set before loadSteps, which fills both lists: the path
                    // coordinates and the instruction steps.
                    routestore.setEndpoints(startPoint, endPoint);
                    routestore.loadSteps(coordinateList, steps);
                }
                estimatedMinutes += routestore.travelTime;
                // The transit cost is cut to whole minutes here, for example 12.8 becomes 12, and
                // it is added to the total only when both legs succeed.
                final int transitMinutes = (int) routestore.transitCost;
                // An empty coordinate list means no stored path matched, so the code falls back to
                // an engine-calculated route with the same travel mode.
                if (coordinateList.isEmpty()) {
                    coordinateList.clear();
                    steps.clear();
                    requestRoute(endPoint, startPoint, travelMode, context, listener);
                } else {
                    // Stored route: pedestrian legs join the start to its first point and its last point to the destination
                    requestSegment(
                            new SKCoordinate(startPoint.getLongitude(), startPoint.getLatitude()),
                            coordinateList.get(0),
                            new SegmentCallback() {
                                // A failure on the start leg ends the request, and the end leg is
                                // never requested.
                                @Override
                                @SuppressWarnings("ConstantConditions")
                                public final void onRouteFailed(SKRouteListener.SKRoutingErrorCode skroutingerrorcode) {
                                    if (listener != null) {
                                        listener.onFailed();
                                    }
                                }

                                @Override
                                public final void onRouteFound(final int estimatedSeconds, final int startSegmentRouteId) {
                                    // These are the coordinates of the walking leg just computed,
                                    // which is also the route whose advices open the combined
                                    // list.
                                    List<SKCoordinate> skcoordinateWalk = SKRouteManager.getInstance()
                                            .getCoordinatesForRoute(startSegmentRouteId);
                                    final List<SKRouteAdvice> advices = new ArrayList<>();
                                    // The preferences must be loaded before usesMetricDistance is
                                    // read, because that flag picks kilometres or miles for the
                                    // advice text.
                                    AppPreferences.ensureLoaded(context);
                                    advices.addAll(
                                            SKRouteManager.getInstance().getAdviceList(startSegmentRouteId, AppPreferences.usesMetricDistance(context) ? SKMaps.SKDistanceUnitType.DISTANCE_UNIT_KILOMETER_METERS : SKMaps.SKDistanceUnitType.DISTANCE_UNIT_MILES_FEET)
                                    );
                                    // Each stored step becomes a model RouteStep with a random id,
                                    // its distance truncated to int and its text built from the
                                    // trip. The minutes field is the start leg's time, for example
                                    // 400 s gives 6.
                                    for (RouteStep routestep : steps) {
                                        com.velbevik.model.RouteStep routestep1 = new com.velbevik.model.RouteStep(new Random().nextInt(), (int) routestep.distance, estimatedSeconds / 60, routestep.buildText(context, attractionDao), routestep.point.getLongitude(), routestep.point.getLatitude());
                                        routestep1.instructionType = routestep.turnType;
                                        advices.add(routestep1);
                                    }

                                    final SKPolyline walkPolyline;
                                    if (skcoordinateWalk != null && !skcoordinateWalk.isEmpty()) {
                                        // The first stored step's point is appended so the walking
                                        // line ends where the stored path begins.
                                        skcoordinateWalk.add(steps.get(0).point);
                                        walkPolyline = buildPolyline(skcoordinateWalk);
                                    } else {
                                        walkPolyline = null;
                                    }
                                    // The end leg is requested from inside the start leg's success
                                    // callback, so it begins only after the start leg has reported
                                    // and can reuse that leg's line, advices and seconds.
                                    requestSegment(
                                            coordinateList.get(coordinateList.size() - 1),
                                            new SKCoordinate(endPoint.getLongitude(), endPoint.getLatitude()),
                                            new SegmentCallback() {

                                                @Override
                                                public final void onRouteFailed(SKRouteListener.SKRoutingErrorCode skroutingerrorcode) {
                                                    if (listener != null) {
                                                        listener.onFailed();
                                                    }
                                                }

                                                @Override
                                                public final void onRouteFound(int secondSegmentTime, int endSegmentRouteId) {
                                                    AppPreferences.ensureLoaded(context);
                                                    List<SKRouteAdvice> skrouteadvices = SKRouteManager.getInstance().getAdviceList(endSegmentRouteId,
                                                            AppPreferences.usesMetricDistance(context) ? SKMaps.SKDistanceUnitType.DISTANCE_UNIT_KILOMETER_METERS : SKMaps.SKDistanceUnitType.DISTANCE_UNIT_MILES_FEET);
                                                    List<SKCoordinate> skcoordinateFlyover = SKRouteManager.getInstance().getCoordinatesForRoute(endSegmentRouteId);
                                                    // Overlays are cleared again just before drawing,
                                                    // because the pedestrian segment calculations may
                                                    // have put their own routes on the map.
                                                    if (mapView != null) {
                                                        mapView.clearAllOverlays();
                                                    }
                                                    // Up to three lines are drawn with separate
                                                    // identifiers: 10 for the walk to the path, 11 for
                                                    // the stored path and 12 for the walk from the path.
                                                    if (walkPolyline != null) {
                                                        walkPolyline.setIdentifier(10);
                                                        if (mapView != null) {
                                                            mapView.addPolyline(walkPolyline);
                                                        }
                                                    }
                                                    // The stored path line is drawn from the loaded
                                                    // coordinates in its own colour and at width 8,
                                                    // thinner than the width 10 that buildPolyline uses.
                                                    SKPolyline skpolyline = new SKPolyline();
                                                    skpolyline.setColor(new float[]{0.21F, 0.21F, 0.21F, 0.5F});
                                                    skpolyline.setOutlineColor(new float[]{0.21F, 0.21F, 0.21F, 0.5F});
                                                    skpolyline.setNodes(Utils.removeDuplicates(coordinateList));
                                                    skpolyline.setLineSize(8);
                                                    skpolyline.setIdentifier(11);
                                                    if (mapView != null) {
                                                        mapView.addPolyline(skpolyline);
                                                    }
                                                    if (skcoordinateFlyover != null && !skcoordinateFlyover.isEmpty()) {
                                                        ArrayList<SKCoordinate> coordinates = new ArrayList<>();
                                                        // The end leg line is prefixed with the last stored
                                                        // step's point so it connects to the end of the
                                                        // stored path.
                                                        coordinates.add(steps.get(steps.size() - 1).point);
                                                        coordinates.addAll(skcoordinateFlyover);
                                                        skpolyline = buildPolyline(coordinates);
                                                        if (skpolyline != null) {
                                                            skpolyline.setIdentifier(12);
                                                            if (mapView != null) {
                                                                mapView.addPolyline(skpolyline);
                                                            }
                                                        }
                                                    }
                                                    // The combined advices come in travel order: start
                                                    // leg advices, then the stored steps, then end leg
                                                    // advices when there are any.
                                                    if (skrouteadvices != null && !skrouteadvices.isEmpty()) {
                                                        advices.addAll(skrouteadvices);
                                                    }
                                                    if (listener != null) {
                                                        // Each leg's seconds are cut to whole minutes
                                                        // separately. For example, 400 s, 12 transit minutes
                                                        // and 250 s give 6 + 12 + 4 = 22.
                                                        listener.onAdvicesReady(advices, estimatedSeconds / 60 + transitMinutes + secondSegmentTime / 60);
                                                    }
                                                }
                                            }
                                    );
                                }
                            }
                    );
                }
            } else {
                if (!cancelled) {
                    requestRoute(endPoint, startPoint, travelMode, context, listener);
                }
            }
        } catch (IOException ioexception) {
            cancelled = true;
            AppUtils.logException(ioexception, false);
        } finally {
            // The store is released whether loading succeeded or threw. The segment callbacks use
            // only the lists and numbers copied out of it before this point.
            if (routestore != null) {
                routestore.release();
            }
        }
    }

    /**
     * A null start or destination ends the call with onFailed and no engine request. The error
     * code chosen there is not passed on to the listener.
     */
    private void requestRoute(a_2 endPoint, a_2 startPoint, int travelMode, final Context context, final RouteCallback listener) {
        if (startPoint == null || endPoint == null) {
            if (listener != null) {
                SKRouteListener.SKRoutingErrorCode skroutingerrorcode;
                if (startPoint == null) {
                    skroutingerrorcode = SKRouteListener.SKRoutingErrorCode.INVALID_START;
                } else {
                    skroutingerrorcode = SKRouteListener.SKRoutingErrorCode.INVALID_DESTINATION;
                }
                listener.onFailed();
            }
            return;
        } else {
            // One route is asked for, without exposing it and without extended points.
            SKRouteSettings route = new SKRouteSettings();
            route.setRouteExposed(false);
            route.setExtendedPointsReturned(false);
            route.setNoOfRoutes(1);
            route.setStartCoordinate(new SKCoordinate(startPoint.getLongitude(), startPoint.getLatitude()));
            route.setDestinationCoordinate(new SKCoordinate(endPoint.getLongitude(), endPoint.getLatitude()));
            // Mode 3 asks for the fastest car route, and any other value, including 2 when reached
            // through the fallback, is routed for pedestrians.
            switch (travelMode) {
                default:
                    route.setRouteMode(SKRouteSettings.SKRouteMode.PEDESTRIAN);
                    break;

                case 3:
                    route.setRouteMode(SKRouteSettings.SKRouteMode.CAR_FASTEST);
                    break;
            }

            // The listener is installed just before calculateRoute, so the engine reports this
            // request to it.
            SKRouteManager.getInstance().setRouteListener(new SKRouteListener() {

                @Override
                public final void onAllRoutesCompleted() {
                }

                @Override
                public final void onOnlineRouteComputationHanging(int i) {
                }

                @Override
                public final void onRouteCalculationCompleted(SKRouteInfo skrouteinfo) {
                    if (cancelled) {
                        return;
                    }
                    // The engine's estimate in seconds is converted with truncation, so 150 s
                    // becomes 2 minutes, and that whole-minute value is both stored and reported.
                    double ofSeconds = TimeUnit.MINUTES.convert(skrouteinfo.getEstimatedTime(), TimeUnit.SECONDS);
                    estimatedMinutes = ofSeconds;
                    int skrouteid = skrouteinfo.getRouteID();
                    // The full route is drawn with identifier 15 only when the engine returns
                    // coordinates for it.
                    SKPolyline skpolyline = buildPolyline(SKRouteManager.getInstance().getCoordinatesForRoute(skrouteid));
                    if (skpolyline != null) {
                        skpolyline.setIdentifier(15);
                        if (mapView != null) {
                            mapView.addPolyline(skpolyline);
                        }
                    }
                    if (listener != null) {
                        AppPreferences.ensureLoaded(context);
                        listener.onAdvicesReady(
                                SKRouteManager.getInstance().getAdviceList(skrouteid, AppPreferences.usesMetricDistance(context) ? SKMaps.SKDistanceUnitType.DISTANCE_UNIT_KILOMETER_METERS : SKMaps.SKDistanceUnitType.DISTANCE_UNIT_MILES_FEET),
                                (int) ofSeconds
                        );
                    }
                }

                @Override
                public final void onRouteCalculationFailed(SKRouteListener.SKRoutingErrorCode skroutingerrorcode) {
                    if (cancelled) {
                        return;
                    }
                    if (listener != null) {
                        listener.onFailed();
                    }
                }

                @Override
                public final void onServerLikeRouteCalculationCompleted(SKRouteJsonAnswer skroutejsonanswer) {
                }

            });
            // Starts the calculation, and the outcome arrives later in the listener installed
            // above.
            SKRouteManager.getInstance().calculateRoute(route);
            return;
        }
    }

    /**
     * Requests a single pedestrian route between two coordinates and passes the engine's raw
     * estimated seconds and route id to the segment callback. Callers convert seconds to minutes
     * themselves.
     */
    final void requestSegment(SKCoordinate skcoordinate, SKCoordinate skcoordinate1, final SegmentCallback segmentCallback) {
        SKRouteSettings skroutesettings = new SKRouteSettings();
        skroutesettings.setStartCoordinate(skcoordinate);
        skroutesettings.setDestinationCoordinate(skcoordinate1);
        skroutesettings.setRouteExposed(false);
        skroutesettings.setRouteMode(SKRouteSettings.SKRouteMode.PEDESTRIAN);
        skroutesettings.setExtendedPointsReturned(false);
        skroutesettings.setNoOfRoutes(1);
        SKRouteManager.getInstance().setRouteListener(new SKRouteListener() {

            @Override
            public final void onAllRoutesCompleted() {
            }

            @Override
            public final void onOnlineRouteComputationHanging(int i) {
            }

            @Override
            public final void onRouteCalculationCompleted(SKRouteInfo skrouteinfo) {
                if (cancelled) {
                    return;
                }
                // The whole-minute estimate of this leg overwrites any earlier value, so after
                // both legs it holds only the end leg's minutes.
                double d = TimeUnit.MINUTES.convert(skrouteinfo.getEstimatedTime(), TimeUnit.SECONDS);
                estimatedMinutes = d;
                if (segmentCallback != null) {
                    skrouteinfo.getDistance();
                    // Raw seconds are passed on here rather than minutes, which is why the callers
                    // divide by 60.
                    segmentCallback.onRouteFound(skrouteinfo.getEstimatedTime(), skrouteinfo.getRouteID());
                }
            }

            @Override
            public final void onRouteCalculationFailed(SKRouteListener.SKRoutingErrorCode skroutingerrorcode) {
                if (cancelled) {
                    return;
                }
                if (segmentCallback != null) {
                    segmentCallback.onRouteFailed(skroutingerrorcode);
                }
            }

            @Override
            public final void onServerLikeRouteCalculationCompleted(SKRouteJsonAnswer skroutejsonanswer) {
            }

        });
        SKRouteManager.getInstance().calculateRoute(skroutesettings);
    }

    /**
     * Later engine results for the current request are ignored, but the map view is kept, so
     * startRouting can be called again and will clear the flag.
     */
    public final void cancel() {
        cancelled = true;
        requestId = null;
    }

    /**
     * Like cancel(), but the map view is also dropped, so any later callback that runs skips all
     * drawing.
     */
    public final void release() {
        cancelled = true;
        requestId = null;
        mapView = null;
    }
}
