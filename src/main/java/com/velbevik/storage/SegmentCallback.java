/*
 * Callback that gets a routing error code, or the found route's estimated seconds and start
 * segment id.
 */
package com.velbevik.storage;

import com.skobbler.ngx.routing.SKRouteListener;

interface SegmentCallback {
    void onRouteFailed(SKRouteListener.SKRoutingErrorCode skroutingerrorcode);

    void onRouteFound(int estimatedSeconds, int startSegmentRouteId);
}
