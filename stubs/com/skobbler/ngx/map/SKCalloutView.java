// Stand-in for com.skobbler.ngx.map.SKCalloutView (Skobbler/Telenav maps SDK 2.x): the balloon shown over a map
// location; a plain layout holding the custom view it is given, hidden until shown at a location.
package com.skobbler.ngx.map;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.skobbler.ngx.SKCoordinate;

public class SKCalloutView extends RelativeLayout {
	private SKCoordinate location;
	private float verticalOffset;

	public SKCalloutView(Context context) {
		super(context);
		setVisibility(View.GONE);
	}

	public void setCustomView(View customView) {
		removeAllViews();
		if (customView != null) {
			if (customView.getParent() instanceof android.view.ViewGroup) {
				((android.view.ViewGroup) customView.getParent()).removeView(customView);
			}
			addView(customView);
		}
	}

	public void setVerticalOffset(float verticalOffset) {
		this.verticalOffset = verticalOffset;
	}

	/**
	 * Ignores animated and never places the view at the location.
	 */
	public void showAtLocation(SKCoordinate location, boolean animated) {
		this.location = location;
		setVisibility(View.VISIBLE);
	}
}
