package com.velbevik.view.helper;

import android.view.View;

import com.velbevik.view.poi.PoiDetailFragment;

/**
 * Shows one piece of the loaded point of interest in the detail page. The page keeps one helper at a
 * time and releases it before taking another.
 */
public abstract class PoiHelper {

	protected View rootView;
	protected PoiDetailFragment fragment;

	protected PoiHelper(View rootView, PoiDetailFragment fragment) {
		this.rootView = rootView;
		this.fragment = fragment;
	}

	/**
	 * Shows the value loaded for the point of interest
	 */
	public abstract void bind(Object value);

	/**
	 * Lets go of the page
	 */
	public void release() {
		rootView = null;
		fragment = null;
	}

	/**
	 * @return false once released or once the page is gone
	 */
	protected final boolean isBound() {
		return rootView != null && fragment != null && !fragment.isFragmentGone();
	}
}
