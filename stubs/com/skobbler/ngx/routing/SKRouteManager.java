// Stand-in for com.skobbler.ngx.routing.SKRouteManager (Skobbler/Telenav maps SDK 2.x). Routes come from the
// Skobbler routing server, which is not here: every calculation fails, reported (on the main thread) through the
// listener set at the time of the request, and no route is ever stored.
package com.skobbler.ngx.routing;

import android.os.Handler;
import android.os.Looper;

import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.SKMaps;

import java.util.List;

public class SKRouteManager {
	private static final SKRouteManager INSTANCE = new SKRouteManager();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile SKRouteListener routeListener;

	private SKRouteManager() {
	}

	public static SKRouteManager getInstance() {
		return INSTANCE;
	}

	public void setRouteListener(SKRouteListener listener) {
		this.routeListener = listener;
	}

	public void calculateRoute(SKRouteSettings settings) {
		final SKRouteListener listener = routeListener;
		if (listener == null) {
			return;
		}
		SKCoordinate start = settings.getStartCoordinate();
		SKCoordinate destination = settings.getDestinationCoordinate();
		final SKRouteListener.SKRoutingErrorCode error;
		if (start == null) {
			error = SKRouteListener.SKRoutingErrorCode.INVALID_START;
		} else if (destination == null) {
			error = SKRouteListener.SKRoutingErrorCode.INVALID_DESTINATION;
		} else if (start.getLatitude() == destination.getLatitude()
				&& start.getLongitude() == destination.getLongitude()) {
			error = SKRouteListener.SKRoutingErrorCode.SAME_START_AND_DESTINATION;
		} else {
			error = SKRouteListener.SKRoutingErrorCode.NO_RESULTS_FOUND;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onRouteCalculationFailed(error);
			}
		});
	}

	/** The points of a calculated route; null, as no route is ever calculated. */
	public List<SKCoordinate> getCoordinatesForRoute(int routeId) {
		return null;
	}

	/** The advices of a calculated route; null, as no route is ever calculated. */
	public List<SKRouteAdvice> getAdviceList(int routeId, SKMaps.SKDistanceUnitType distanceUnit) {
		return null;
	}

	public void clearCurrentRoute() {
	}

	public void clearAllRoutesFromCache() {
	}
}
