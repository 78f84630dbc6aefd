// Stand-in for com.skobbler.ngx.routing.SKRouteJsonAnswer (Skobbler/Telenav maps SDK 2.x): a routing server's
// answer; none ever comes here.
package com.skobbler.ngx.routing;

public class SKRouteJsonAnswer {
	SKRouteJsonAnswer() {
	}
}
