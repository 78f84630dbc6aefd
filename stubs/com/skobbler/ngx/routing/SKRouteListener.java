// Stand-in for com.skobbler.ngx.routing.SKRouteListener (Skobbler/Telenav maps SDK 2.x).
package com.skobbler.ngx.routing;

/**
 * Route calculation callbacks; SKRouteManager here calls only onRouteCalculationFailed.
 */
public interface SKRouteListener {
	void onRouteCalculationCompleted(SKRouteInfo routeInfo);

	void onRouteCalculationFailed(SKRoutingErrorCode errorCode);

	void onAllRoutesCompleted();

	void onServerLikeRouteCalculationCompleted(SKRouteJsonAnswer answer);

	void onOnlineRouteComputationHanging(int status);

	enum SKRoutingErrorCode {
		SAME_START_AND_DESTINATION, INVALID_START, INVALID_DESTINATION, NO_RESULTS_FOUND
	}
}
