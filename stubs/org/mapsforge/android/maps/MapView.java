// Stand-in for org.mapsforge.android.maps.MapView of the customised mapsforge 0.3 fork, whose API
// names the project's GeoBounds. The map is a renderer: this plain ViewGroup reads no map
// file and draws no tiles; it keeps the centre, zoom, bounding box and overlays, draws the overlays over an empty
// background and hands taps to them. Obfuscated members, as the project calls them:
//   F() init; z() the overlays; a(File) setMapFile; t() the position (b_2); y() the overlay controller (redraw);
//   B() the projection (h); C() the controller (d); G() largest zoom level; H() isDestroyed;
//   b(float) / c(float) set the centre's latitude / longitude; a(north, south, east, west) set the bounding box;
//   a(Overlay) bring to front.
// Hooks a subclass overrides: e() ready (the view has a size), a(GeoBounds, zoom, refresh) show an area,
// a(Location) a new own location, d() destroy, n() refresh, a(MotionEvent) a tap, o() the centre or zoom changed.
// The fork's map view is one of the project's map engines (the offline map of the map fragments): it is a
// com.velbevik.map.MapControl, whose operations hand on to the members above.
package org.mapsforge.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.velbevik.map.MapControl;
import com.velbevik.osm.geo.GeoBounds;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MapView extends ViewGroup implements MapControl {
	/** The largest zoom level of the 0.3 zoom controls. */
	private static final int ZOOM_LEVEL_MAX = 22;

	private final List<org.mapsforge.android.maps.c.d> overlays =
			Collections.synchronizedList(new ArrayList<org.mapsforge.android.maps.c.d>());
	private final b_2 mapViewPosition = new b_2(this);
	private final d mapController = new d(mapViewPosition);
	private final org.mapsforge.android.maps.c.e overlayController = new org.mapsforge.android.maps.c.e(this);
	private final Handler handler = new Handler(Looper.getMainLooper());
	private File mapFile;
	private double boundNorth = Double.NaN;
	private double boundSouth = Double.NaN;
	private double boundEast = Double.NaN;
	private double boundWest = Double.NaN;
	private boolean ready;
	private boolean destroyed;
	private boolean positionChangePosted;
	private float downX;
	private float downY;
	private boolean tapCandidate;

	public MapView(Context context) {
		super(context);
		setWillNotDraw(false);
	}

	/** Initialises the view: it draws itself and takes touches. */
	public final void F() {
		setWillNotDraw(false);
		setFocusable(true);
		setClickable(true);
	}

	/** The overlays, drawn over the map by layer (see Overlay.b()), in list order within a layer. */
	public final List<org.mapsforge.android.maps.c.d> z() {
		return overlays;
	}

	/** setMapFile: the file is kept; the stand-in reads no map file. */
	public final void a(File mapFile) {
		this.mapFile = mapFile;
	}

	public final b_2 t() {
		return mapViewPosition;
	}

	public final org.mapsforge.android.maps.c.e y() {
		return overlayController;
	}

	/** The projection for the current centre, zoom and size. */
	public final h B() {
		return new h(mapViewPosition.getLatitude(), mapViewPosition.getLongitude(), mapViewPosition.b(), viewWidth(),
				viewHeight());
	}

	public final d C() {
		return mapController;
	}

	public final int G() {
		return ZOOM_LEVEL_MAX;
	}

	public final boolean H() {
		return destroyed;
	}

	public final void b(float latitude) {
		mapViewPosition.a(latitude, mapViewPosition.getLongitude());
	}

	public final void c(float longitude) {
		mapViewPosition.a(mapViewPosition.getLatitude(), longitude);
	}

	/** The bounding box the centre is kept in. */
	public final void a(double north, double south, double east, double west) {
		boundNorth = Math.max(north, south);
		boundSouth = Math.min(north, south);
		boundEast = Math.max(east, west);
		boundWest = Math.min(east, west);
		mapViewPosition.a(mapViewPosition.getLatitude(), mapViewPosition.getLongitude());
	}

	/** Brings the overlay to the front of its layer. */
	public final void a(org.mapsforge.android.maps.c.d overlay) {
		synchronized (overlays) {
			if (overlays.remove(overlay)) {
				overlays.add(overlay);
			}
		}
	}

	/** Called once the view first has a size. */
	public void e() {
	}

	/** Shows the area: centres it and, when asked, zooms so that it fits the view. */
	public void a(GeoBounds area, boolean updateZoom, boolean refresh) {
		if (area == null) {
			return;
		}
		if (updateZoom) {
			mapViewPosition.a(zoomToFit(area.south, area.north, area.west, area.east));
		}
		mapViewPosition.a((area.south + area.north) / 2, (area.west + area.east) / 2);
		if (refresh) {
			n();
		}
	}

	/** A new own location; the base view shows none. */
	public void a(Location location) {
	}

	/** Destroys the view: the overlays are dropped. */
	public void d() {
		destroyed = true;
		overlays.clear();
		mapFile = null;
	}

	/** Redraws the map. */
	public void n() {
		postInvalidate();
	}

	/** A tap: the first overlay (from the top) that the tap hits is brought to front and gets it. */
	public boolean a(MotionEvent event) {
		for (org.mapsforge.android.maps.c.d overlay : drawingOrder(true)) {
			if (overlay.a(event, this)) {
				a(overlay);
				return overlay.a(this);
			}
		}
		return false;
	}

	/** Called after the centre or zoom changed. */
	public void o() {
	}

	// ------------------------------------------------------------------ MapControl

	@Override
	public void onViewReady() {
		e();
	}

	@Override
	public org.mapsforge.a.a.b getMapPosition() {
		return new org.mapsforge.a.a.b(getMapCenter(), mapViewPosition.b());
	}

	@Override
	public void setPositionAndZoom(Location location, byte zoom) {
		mapViewPosition.a(zoom);
		mapViewPosition.a(location.getLatitude(), location.getLongitude());
	}

	@Override
	public void showArea(GeoBounds area, boolean zoom, boolean bestFit) {
		a(area, zoom, bestFit);
	}

	@Override
	public org.mapsforge.a.a.a_2 getMapCenter() {
		return new org.mapsforge.a.a.a_2(mapViewPosition.getLatitude(), mapViewPosition.getLongitude());
	}

	@Override
	public void reportPosition(Location location) {
		a(location);
	}

	@Override
	public void resume() {
		n();
	}

	@Override
	public void pause() {
	}

	@Override
	public byte getZoom() {
		return mapViewPosition.b();
	}

	@Override
	public void destroy() {
		d();
	}

	final void onPositionChanged() {
		postInvalidate();
		synchronized (this) {
			if (positionChangePosted) {
				return;
			}
			positionChangePosted = true;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (MapView.this) {
					positionChangePosted = false;
				}
				if (!destroyed) {
					o();
				}
			}
		});
	}

	final double limitLatitude(double latitude) {
		if (Double.isNaN(boundNorth)) {
			return latitude;
		}
		return Math.max(boundSouth, Math.min(boundNorth, latitude));
	}

	final double limitLongitude(double longitude) {
		if (Double.isNaN(boundEast)) {
			return longitude;
		}
		return Math.max(boundWest, Math.min(boundEast, longitude));
	}

	final int viewWidth() {
		return getWidth() > 0 ? getWidth() : org.mapsforge.a.b.c.TILE_SIZE;
	}

	final int viewHeight() {
		return getHeight() > 0 ? getHeight() : org.mapsforge.a.b.c.TILE_SIZE;
	}

	/** The largest zoom level at which the area fits the view. */
	private byte zoomToFit(double south, double north, double west, double east) {
		for (int zoom = G(); zoom > 0; zoom--) {
			byte z = (byte) zoom;
			double width = org.mapsforge.a.b.c.g(east, z) - org.mapsforge.a.b.c.g(west, z);
			double height = org.mapsforge.a.b.c.a(south, z) - org.mapsforge.a.b.c.a(north, z);
			if (width <= viewWidth() && height <= viewHeight()) {
				return z;
			}
		}
		return 0;
	}

	private List<org.mapsforge.android.maps.c.d> drawingOrder(boolean topFirst) {
		List<org.mapsforge.android.maps.c.d> ordered;
		synchronized (overlays) {
			ordered = new ArrayList<org.mapsforge.android.maps.c.d>(overlays);
		}
		Collections.sort(ordered, new Comparator<org.mapsforge.android.maps.c.d>() {
			@Override
			public int compare(org.mapsforge.android.maps.c.d first, org.mapsforge.android.maps.c.d second) {
				return Integer.compare(first.b(), second.b());
			}
		});
		if (topFirst) {
			Collections.reverse(ordered);
		}
		return ordered;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (destroyed || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		GeoBounds visible = mapViewPosition.a();
		byte zoomLevel = mapViewPosition.b();
		for (org.mapsforge.android.maps.c.d overlay : drawingOrder(false)) {
			overlay.a(visible, zoomLevel, canvas);
		}
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		if (!ready && width > 0 && height > 0) {
			ready = true;
			e();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			tapCandidate = true;
			return true;
		// A move here only cancels the tap once it goes past the touch slop; the map never pans,
		// unlike the mapsforge MapView, which moves the map on a drag.
		case MotionEvent.ACTION_MOVE:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop) {
				tapCandidate = false;
			}
			return true;
		case MotionEvent.ACTION_UP:
			boolean tap = tapCandidate;
			tapCandidate = false;
			if (tap) {
				if (!a(event)) {
					performClick();
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			tapCandidate = false;
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				child.layout(0, 0, right - left, bottom - top);
			}
		}
	}
}
