/*
 * Callback that gets route advices with their total minutes, or a failure.
 */
package com.velbevik.storage;

import com.skobbler.ngx.routing.SKRouteAdvice;

import java.util.List;

public interface RouteCallback {
    void onAdvicesReady(List<SKRouteAdvice> advices, int totalMinutes);

    void onFailed();
}
