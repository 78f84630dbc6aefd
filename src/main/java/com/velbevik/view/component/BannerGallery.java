package com.velbevik.view.component;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Pager of the banners shown over the maps (points of interest, route directions): one banner per
 * page, swiped sideways.
 */
public class BannerGallery extends ViewPager {

	public BannerGallery(Context context) {
		super(context);
	}

	public BannerGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Called by the screens before they set a gallery up. The galleries share no state, so there is
	 * nothing to prepare.
	 */
	public static void initialize() {
	}

	/**
	 * @param listener told of the page changes
	 */
	public final void setPageChangeListener(OnPageChangeListener listener) {
		setOnPageChangeListener(listener);
	}

	/**
	 * @return the number of banners, 0 without an adapter
	 */
	public final int getPageCount() {
		PagerAdapter adapter = getAdapter();
		return adapter == null ? 0 : adapter.getCount();
	}
}
