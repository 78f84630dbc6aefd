/*
 * Holds an ad row in the browse grid. The constructor finds the publisher ad view, makes the row
 * span every column of the staggered grid, and starts loading an ad at once, so each new holder
 * issues one ad request.
 */
package com.velbevik.view.browse;

import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.depaso.euskadiguide.R;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

final class AdViewHolder extends RecyclerView.ViewHolder {
    final GuideBrowserAdapter adapter;
    private final boolean adRequested;
    PublisherAdView adView;

    public AdViewHolder(GuideBrowserAdapter parentAdapter, View itemView) {
        super(itemView);

        adapter = parentAdapter;
        adRequested = true;

        adView = (PublisherAdView)itemView.findViewById(R.id.publisherAdView);

        StaggeredGridLayoutManager.LayoutParams params =
                new StaggeredGridLayoutManager.LayoutParams(
                        StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT,
                        StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT);
        // Full span keeps the ad on a row of its own instead of sharing a single column with
        // items.
        params.setFullSpan(true);
        itemView.setLayoutParams(params);
        adView.loadAd(new PublisherAdRequest.Builder().build());
    }

    public static void resumeAd() {}
    public static void releaseAd() {}
}
