package com.velbevik.view.fragment;

/**
 * Result of one background open-hours check: the checked POI id, the requesting holder and the
 * highlight flag.
 */
final class PoiColorResult {
    int poiId;
    final NearbyPoiViewHolder holder;
    boolean highlighted;

    PoiColorResult(NearbyPoiViewHolder holder) {
        this.holder = holder;
        this.highlighted = false;
    }
}
