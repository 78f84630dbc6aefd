/*
 * Holds one full-width ad row for a RecyclerView laid out by a StaggeredGridLayoutManager, and
 * starts loading its ad as soon as the holder is built.
 */
package com.velbevik.view.fragment.browser;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.depaso.euskadiguide.R;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

final class AdViewHolder extends RecyclerView.ViewHolder {
	PublisherAdView adView;
	final PoiCursorAdapter adapter;
	private final boolean attached = true;
	public AdViewHolder(final PoiCursorAdapter adapter, final View view) {
		super(view);
		this.adapter = adapter;
		// The cast assumes the inflated row layout holds a PublisherAdView under this id.
		adView = (PublisherAdView) view.findViewById(R.id.publisherAdView);
		// Full width with wrap-content height lets the row take the ad's own height.
		StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(
	            StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT,
	            StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT);
        // Without full span the ad would fill only one column of the staggered grid.
        params.setFullSpan(true);
    view.setLayoutParams(params);
		// Each new holder sends its own ad request.
		adView.loadAd(new PublisherAdRequest.Builder().build());
	}

	/** Called when the ad row is detached from the window */
	public static void pause() {
	}

	/** Called when the ad row is attached to the window or recycled */
	public static void resume() {

	}
}
