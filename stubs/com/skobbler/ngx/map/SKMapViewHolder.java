// Stand-in for com.skobbler.ngx.map.SKMapViewHolder (Skobbler/Telenav maps SDK 2.x): a plain layout holding the
// map surface and the callout view. Once it is attached to a window it reports onSurfaceCreated to its listener
// (on the main thread), as the SDK does when its GL surface exists.
package com.skobbler.ngx.map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class SKMapViewHolder extends RelativeLayout {
	private final SKMapSurfaceView mapSurfaceView;
	private final SKCalloutView calloutView;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private SKMapSurfaceListener mapSurfaceListener;
	private boolean surfaceCreated;
	private boolean paused;

	public SKMapViewHolder(Context context) {
		this(context, null);
	}

	public SKMapViewHolder(Context context, AttributeSet attrs) {
		super(context, attrs);
		mapSurfaceView = new SKMapSurfaceView(context);
		addView(mapSurfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		calloutView = new SKCalloutView(context);
		addView(calloutView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public SKMapSurfaceView getMapSurfaceView() {
		return mapSurfaceView;
	}

	public SKCalloutView getCalloutView() {
		return calloutView;
	}

	public void setMapSurfaceListener(SKMapSurfaceListener listener) {
		this.mapSurfaceListener = listener;
		if (isAttachedToWindow()) {
			reportSurfaceCreated();
		}
	}

	public void onPause() {
		paused = true;
	}

	public void onResume() {
		paused = false;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		reportSurfaceCreated();
	}

	@Override
	protected void onDetachedFromWindow() {
		surfaceCreated = false;
		super.onDetachedFromWindow();
	}

	private void reportSurfaceCreated() {
		if (surfaceCreated || mapSurfaceListener == null) {
			return;
		}
		surfaceCreated = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				SKMapSurfaceListener listener = mapSurfaceListener;
				if (listener != null) {
					listener.onSurfaceCreated(SKMapViewHolder.this);
				}
			}
		});
	}
}
