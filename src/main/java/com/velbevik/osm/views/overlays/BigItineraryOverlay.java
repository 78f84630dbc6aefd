/*
 * Renders itinerary markers from one large marker layout by drawing an inflated view into a bitmap
 * drawable. The constructor builds one default icon that every item from createItem shares.
 * updateLocation renders an icon for each id, tinted with the given color and name, and caches it
 * in iconCache so each id is rendered once. executeLoad reorders the secondary overlay so the
 * start and end markers come last, then calls y().k(). d() clears the settings, the cache and the
 * default icon.
 */
package com.velbevik.osm.views.overlays;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

import com.depaso.euskadiguide.R;
import com.velbevik.dao.AttractionDao;
import com.velbevik.osm.geo.OsmLocation;
import com.velbevik.osm.views.MarkerItineraryVector;
import com.velbevik.osm.views.overlay.ItemListOverlay;
import com.velbevik.osm.views.overlay.TextOverlay;
import com.velbevik.util.AppUtils;

import java.util.List;

public final class BigItineraryOverlay extends SimpleMarkerMapView {

	/**
	 * Rendered icons keyed by the id given to updateLocation; entries stay until d() clears them.
	 */
	private final SparseArray<Drawable> iconCache;
	Drawable defaultIcon;

	public BigItineraryOverlay(final Context context, final AttractionDao dao) {
		super(context, dao);
		iconCache = new SparseArray<Drawable>();

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with a null parent gives a detached view, which is measured, laid out and
		// drawn off screen below only to capture a bitmap.
		View view = inflater.inflate(R.layout.marker_itinerary_big_layout, null);

		MarkerItineraryVector vector = (MarkerItineraryVector) view.findViewById(R.id.markerVector1);
		vector.setItineraryColor(AppUtils.getColor(context,R.color.gh_subject_un_selected_center));
		view.measure(View.MeasureSpec.getSize(view.getMeasuredWidth()),
				View.MeasureSpec.getSize(view.getMeasuredHeight()));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.setDrawingCacheEnabled(true);
		// Bitmap.createBitmap copies the drawing cache, so the bitmap stays usable after the cache
		// is disabled two lines later.
		Bitmap bm = Bitmap.createBitmap(view.getDrawingCache());
		BitmapDrawable icon = new BitmapDrawable(getResources(), bm);
		view.setDrawingCacheEnabled(false);
		defaultIcon = org.mapsforge.android.maps.c.c.a(icon);
	}

	@Override
	public final void d() {
		super.d();
		settings = null;
		iconCache.clear();
		defaultIcon = null;
	}

	@Override
	protected final ItemListOverlay createSecondaryOverlay() {
		return new ItemListOverlay(17, 6);
	}

	@Override
	public final void refreshFavorites() {

	}

	@Override
	protected final org.mapsforge.android.maps.c.f createItem(final OsmLocation loc) {
		// Every item from this overlay ignores its point and returns the same defaultIcon built in
		// the constructor.
		return new TextMarkerItem(BigItineraryOverlay.this, loc) {

			@Override
			public final Drawable getDrawable(final org.mapsforge.a.a.a_2 point) {

				return defaultIcon;
			}
		};
	}

	@Override
	protected synchronized final void executeLoad() {

		List items = secondaryOverlay.getItems();
		// keep the start and end markers on top
		if (startMarker != null) {
			items.remove(startMarker);
			items.add(startMarker);
		}
		if (endMarker != null) {
			// The end marker is handled after the start marker, so when both exist the end marker
			// is last in the list.
			items.remove(endMarker);
			items.add(endMarker);
		}
		y().k();
	}

	@Override
	public final void updateLocation(final Location location, final String text, final int id,
			final int color, final String name, final boolean animate) {
		TextOverlay textOverlay = showText(text);
		Drawable cacheValue = null;
		// The key is tested with indexOfKey, so a cached entry is reused on every later call for
		// the same id, and color and name only affect the first render of that id.
		if (iconCache.indexOfKey(id) >= 0) {
			cacheValue = iconCache.get(id);
		} else {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			final View view = inflater.inflate(R.layout.marker_itinerary_big_layout, null);
			MarkerItineraryVector vector = (MarkerItineraryVector) view
					.findViewById(R.id.markerVector1);
			vector.setColorText(color, name);
			view.measure(View.MeasureSpec.getSize(view.getMeasuredWidth()),
					View.MeasureSpec.getSize(view.getMeasuredHeight()));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
			view.setDrawingCacheEnabled(true);
			Bitmap bm = Bitmap.createBitmap(view.getDrawingCache());
			BitmapDrawable icon = new BitmapDrawable(getResources(), bm);
			view.setDrawingCacheEnabled(false);
			cacheValue = icon;
			// The cache stores the result of c.c.a applied to the icon, while cacheValue for this
			// call keeps the plain BitmapDrawable.
			iconCache.put(id, org.mapsforge.android.maps.c.c.a(icon));
		}
		textOverlay.updateLocation(location, cacheValue, true, true);

	}

}
