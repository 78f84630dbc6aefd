/*
 * Callbacks for routing option changes: a favorite toggle with its new state, and a general
 * routing change.
 */
package com.velbevik.view.fragment;

public interface RoutingOptionsListener {
    void onFavoriteChanged(boolean favorite);

    void onRoutingChanged();
}
