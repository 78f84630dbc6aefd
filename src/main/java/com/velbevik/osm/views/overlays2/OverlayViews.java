/*
 * Builds map marker and balloon graphics by inflating layout resources and filling their child
 * views. Most methods then render the laid-out view into a bitmap drawable through one shared
 * sequence: inflate, bind data, measure, lay out at the origin, snapshot the drawing cache, and
 * pass the result to c.a. The three balloon renderers also set margins on the inner bubble so it
 * stays within the screen width. The x position they use is the one pProjection.a writes into a
 * Point. All methods are static and share no state, and each logs any exception through AppUtils
 * and returns null.
 */
package com.velbevik.osm.views.overlays2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.model.LocatedItem;
import com.velbevik.osm.geo.OsmLocation;
import com.velbevik.osm.views.MarkerItineraryVector;
import com.velbevik.osm.views.MarkerVector;
import com.velbevik.util.AppUtils;
import com.velbevik.util.FontUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.view.component.RatingTextView;

import org.mapsforge.a.a.a_2;
import org.mapsforge.android.maps.c.c;
import org.mapsforge.android.maps.h;

/**
 * manager overlay view
 *
 */
public final class OverlayViews {

	/**
	 * Inflates the user routing marker layout with no parent view, so it gets no parent layout
	 * params. Returns null if inflation throws.
	 */
	public static View createUserRoutingMarkerView(Context context) {
		View view = null;
		try {
			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.user_routing_marker_vector_layout, null);
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
		return view;
	}

	/**
	 * The layout must contain a MarkerVector with id markerVector1, which is marked highlighted
	 * and given the color and letter. A null typeface keeps the layout's default. A missing or
	 * differently typed child throws, and the method returns null.
	 */
	public static View createMarkerViewWithLayout(int itemColor, String letter, Context context, Typeface typeFace, int markerLayoutId) {
		View view = null;
		try {
			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(markerLayoutId, null, false);
			MarkerVector markerVector = (MarkerVector) view.findViewById(R.id.markerVector1);
			markerVector.highlighted = true;
			markerVector.setColorText(itemColor, letter);
			if (typeFace != null) {
				markerVector.setTypeface(typeFace);
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
			view = null;
		}
		return view;
	}

	/**
	 * Returns a live, unrendered view with the area name and the bubble at 70% opacity. It uses
	 * the same layout that createCityAreaBalloonDrawable renders to a bitmap.
	 */
	public static View createCityAreaBalloonView(CharSequence areaName, Context context) {
		View view = null;
		try {
			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.custom_balloon_overlay_osm_city_area, null, false);
			TextView itemTitle = (TextView) view.findViewById(R.id.balloon_item_title);
			itemTitle.setText(areaName);

			View mainViewBubble = view.findViewById(R.id.mainViewBubble);
			mainViewBubble.setAlpha(0.70f);
		} catch (Exception e) {
			AppUtils.logException(e, false);
			view = null;
		}
		return view;
	}

	/**
	 * Scales 128 by the display density and caps the result at 128 pixels. Density 0.75 gives 96;
	 * density 2.0 gives min(256, 128) = 128.
	 */
	public static int getMaxIconSize(final Context pContext) {
		int lDpiCalculatedSize = (int) (128.0F * pContext.getResources().getDisplayMetrics().density);
		return Math.min(lDpiCalculatedSize, 128);
	}

	/**
	 * Renders the small marker layout into a drawable. The result stays null if any step throws
	 * before the final assignment.
	 */
	public static Drawable createMarkerDrawable(int itemColor, String letter, Context context, Typeface typeFace) {
		BitmapDrawable bitMapDrawable = null;
		try {
			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.marker_layout, null);
			MarkerVector markerVector = (MarkerVector) view.findViewById(R.id.markerVector1);
			markerVector.setColorText(itemColor, letter);
			if (typeFace != null) {
				markerVector.setTypeface(typeFace);
			}

			// Only this method calls AppUtils.measureView before measuring, so the next measure
			// call starts from whatever measured sizes that call left.
			AppUtils.measureView(view);
			// A plain pixel size passed as a MeasureSpec has zero mode bits, which means
			// UNSPECIFIED, so the view measures to its own preferred size. Layout must follow
			// measure so the drawing cache has nonzero bounds.
			view.measure(View.MeasureSpec.getSize(view.getMeasuredWidth()), View.MeasureSpec.getSize(view.getMeasuredHeight()));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

			// The snapshot is taken only while the drawing cache is enabled, and the cache is
			// disabled again right after.
			view.setDrawingCacheEnabled(true);
			Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
			BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
			view.setDrawingCacheEnabled(false);

			// Only the value returned by c.a is handed back, not the intermediate drawable.
			bitMapDrawable = c.a(bitmapDrawable);
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
		return bitMapDrawable;
	}

	/**
	 * Same sequence as createMarkerDrawable but with the big marker layout and no typeface. There
	 * is no prior measureView call, so a freshly inflated view has measured sizes of 0 and
	 * measures fully unconstrained.
	 */
	public static Drawable createBigMarkerDrawable(int itemColor, String letter, Context context) {
		BitmapDrawable bitMapDrawable = null;
		try {
			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.marker_big_layout, null);
			MarkerVector markerVector = (MarkerVector) view.findViewById(R.id.markerVector1);
			markerVector.setColorText(itemColor, letter);

			view.measure(View.MeasureSpec.getSize(view.getMeasuredWidth()), View.MeasureSpec.getSize(view.getMeasuredHeight()));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

			view.setDrawingCacheEnabled(true);
			Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
			BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
			view.setDrawingCacheEnabled(false);

			bitMapDrawable = c.a(bitmapDrawable);

		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
		return bitMapDrawable;
	}

	/**
	 * Identical to createBigMarkerDrawable except that a non-null typeface is applied to the
	 * marker.
	 */
	public static Drawable createBigMarkerDrawableWithTypeface(int itemColor, String letter, Context context, Typeface typeFace) {
		BitmapDrawable bitMapDrawable = null;
		try {
			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.marker_big_layout, null);
			MarkerVector markerVector = (MarkerVector) view.findViewById(R.id.markerVector1);
			markerVector.setColorText(itemColor, letter);
			if (typeFace != null) {
				markerVector.setTypeface(typeFace);
			}
			view.measure(View.MeasureSpec.getSize(view.getMeasuredWidth()), View.MeasureSpec.getSize(view.getMeasuredHeight()));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

			view.setDrawingCacheEnabled(true);
			Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
			BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
			view.setDrawingCacheEnabled(false);

			bitMapDrawable = c.a(bitmapDrawable);

		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
		return bitMapDrawable;
	}

	/**
	 * Renders the big itinerary marker in the map_unselected_color resource color. It takes no
	 * letter or item color, and the layout's markerVector1 must be a MarkerItineraryVector.
	 */
	public static BitmapDrawable createItineraryMarkerDrawable(Context context) {
		BitmapDrawable bitMapDrawable = null;
		try {
			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.marker_itinerary_big_layout, null);
			MarkerItineraryVector markerItineraryVector = (MarkerItineraryVector) view.findViewById(R.id.markerVector1);
			int unselectedColor = AppUtils.getColor(context, R.color.map_unselected_color);
			markerItineraryVector.setItineraryColor(unselectedColor);
			view.measure(View.MeasureSpec.getSize(view.getMeasuredWidth()), View.MeasureSpec.getSize(view.getMeasuredHeight()));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

			view.setDrawingCacheEnabled(true);
			Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
			BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
			view.setDrawingCacheEnabled(false);

			bitMapDrawable = c.a(bitmapDrawable);

		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
		return bitMapDrawable;
	}

	/**
	 * Uses the no-arrow balloon layout together with the typeface FontUtils supplies for it.
	 */
	public static Drawable createItemBalloonDrawable(final LocatedItem pLocatedItem, final h pProjection, final Context pContext) {
		return createItemBalloonDrawableWithLayout(pLocatedItem, pProjection, pContext, R.layout.custom_balloon_overlay_osm_no_arrow,
				FontUtils.getNoArrowBalloonTypeface(pContext));
	}

	/**
	 * The layout must hold the views bindItemToView fills and a mainViewBubble whose layout params
	 * are LinearLayout.LayoutParams. Otherwise a cast fails and null is returned. Margins are
	 * computed from the bubble's natural width, the view is measured again, and then it is
	 * rendered.
	 */
	public static Drawable createItemBalloonDrawableWithLayout(final LocatedItem pLocatedItem, final h pProjection, final Context pContext, int layoutId,
			Typeface typeFace) {
		BitmapDrawable bitMapDrawable = null;
		try {
			LayoutInflater layoutInflater = (LayoutInflater) pContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(layoutId, null);
			bindItemToView(pLocatedItem, typeFace, view);

			/**
			 * compute bubble center position according to screen size
			 */
			View mainViewBubble = view.findViewById(R.id.mainViewBubble);
			Point pixels = new Point();
			// Only pixels.x is read afterwards. It is compared in pixels against half the bubble
			// width and against the display width.
			pProjection.a(pLocatedItem, pixels);
			int widthPixels = pContext.getResources().getDisplayMetrics().widthPixels;
			// This first measure supplies the bubble's natural width for the edge checks.
			view.measure(View.MeasureSpec.getSize(view.getMeasuredWidth()), View.MeasureSpec.getSize(view.getMeasuredHeight()));

			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mainViewBubble.getLayoutParams();
			int lBubbleWidth = mainViewBubble.getMeasuredWidth();
			int lBubbleHalfWidth = lBubbleWidth / 2;

			int marginLeft = 0;
			int marginRight = 0;
			// Left-edge case. With a bubble width of 200 (half 100) and x = 40, marginLeft =
			// min(160, 95) = 95. Since x < half here, width - x always exceeds half - 5, so this
			// branch yields half - 5.
			if (pixels.x < lBubbleHalfWidth) {
				marginLeft = Math.min(lBubbleWidth - pixels.x, lBubbleHalfWidth - 5);
				layoutParams.setMargins(marginLeft, 0, 0, 0);
				mainViewBubble.setLayoutParams(layoutParams);
			} else if (pixels.x + lBubbleHalfWidth > widthPixels) {
				int marginBack = (pixels.x + lBubbleHalfWidth) - widthPixels;
				marginRight = Math.min(Math.max(widthPixels - pixels.x, 5) + marginBack, lBubbleHalfWidth - 5);
			}

			// Margins are applied only if positive. A bubble 11 pixels wide or narrower gives half
			// - 5 ≤ 0, so no right margin is set.
			if (marginLeft > 0 || marginRight > 0) {
				layoutParams.setMargins(marginLeft, 0, marginRight, 0);
				mainViewBubble.setLayoutParams(layoutParams);
			}

			// Measures again so the new margins count in the size used by layout and the snapshot.
			view.measure(View.MeasureSpec.getSize(view.getMeasuredWidth()), View.MeasureSpec.getSize(view.getMeasuredHeight()));

			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
			view.setDrawingCacheEnabled(true);
			Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
			BitmapDrawable bitmapDrawable = new BitmapDrawable(pContext.getResources(), bitmap);
			view.setDrawingCacheEnabled(false);

			// The snapshot is converted through GeoUtils.toBitmap and wrapped in a new drawable
			// bound to the context's resources before c.a.
			bitmap = GeoUtils.toBitmap(bitmapDrawable);
			bitmapDrawable = new BitmapDrawable(pContext.getResources(), bitmap);
			bitMapDrawable = c.a(bitmapDrawable);
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}

		return bitMapDrawable;
	}

	/**
	 * Does nothing if the item or the view is null. Title, symbol and background views are
	 * required, while the rating view may be absent.
	 */
	public static void bindItemToView(LocatedItem pLocatedItem, Typeface pTypeFace, View pView) {
		if (pLocatedItem != null && pView != null) {
			pView.findViewById(R.id.iconSubject1BkgLL).setBackgroundColor(pLocatedItem.color);

			TextView iconSubject1I = (TextView) pView.findViewById(R.id.iconSubject1ITV);

			// The typeface is set before the symbol text, and a null typeface is passed on
			// unchanged.
			iconSubject1I.setTypeface(pTypeFace);
			iconSubject1I.setText(pLocatedItem.symbol);

			TextView itemTitle = (TextView) pView.findViewById(R.id.balloon_item_title);
			itemTitle.setText(pLocatedItem.title);

			RatingTextView poiRatingBarRB = (RatingTextView) pView.findViewById(R.id.poiRatingBarRB);
			// INVISIBLE rather than GONE keeps the rating's space, so the balloon size is the same
			// whether or not a rating shows.
			if (pLocatedItem.showRating && poiRatingBarRB != null) {
				poiRatingBarRB.setRating(pLocatedItem.rating, true);
			} else if (poiRatingBarRB != null) {
				poiRatingBarRB.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Standard balloon with an arrow, using the default balloon layout and the balloon typeface
	 * from FontUtils.
	 */
	public static Drawable createStandardBalloonDrawable(final LocatedItem pLocatedItem, final h pProjection, final Context pContext) {
		return createItemBalloonDrawableWithLayout(pLocatedItem, pProjection, pContext, R.layout.custom_balloon_overlay_osm, FontUtils.getBalloonTypeface(pContext));
	}

	/**
	 * Follows createItemBalloonDrawableWithLayout, but instead of binding item fields it sets the
	 * picture as the background of pictureIV. pLocatedItem is used only for the x position.
	 */
	public static Drawable createPictureBalloonDrawable(final OsmLocation pLocatedItem, final h pProjection, final Context pContext, Bitmap pPictureBitmap) {
		BitmapDrawable bitMapDrawable = null;
		try {
			LayoutInflater layoutInflater = (LayoutInflater) pContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.custom_balloon_overlay_osm_picture, null);

			((ImageView) view.findViewById(R.id.pictureIV)).setBackgroundDrawable(new BitmapDrawable(pPictureBitmap));

			/**
			 * compute bubble center position according to screen size
			 */
			View mainViewBubble = view.findViewById(R.id.mainViewBubble);
			Point pixels = new Point();
			pProjection.a(pLocatedItem, pixels);
			int widthPixels = pContext.getResources().getDisplayMetrics().widthPixels;
			view.measure(View.MeasureSpec.getSize(view.getMeasuredWidth()), View.MeasureSpec.getSize(view.getMeasuredHeight()));

			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mainViewBubble.getLayoutParams();
			int lBubbleWidth = mainViewBubble.getMeasuredWidth();
			int lBubbleHalfWidth = lBubbleWidth / 2;

			int marginLeft = 0;
			int marginRight = 0;
			// Same margin rule as the item balloon: when either branch runs, the margin ends up as
			// half the bubble width minus 5.
			if (pixels.x < lBubbleHalfWidth) {
				marginLeft = Math.min(lBubbleWidth - pixels.x, lBubbleHalfWidth - 5);
				layoutParams.setMargins(marginLeft, 0, 0, 0);
				mainViewBubble.setLayoutParams(layoutParams);
			} else if (pixels.x + lBubbleHalfWidth > widthPixels) {
				int marginBack = (pixels.x + lBubbleHalfWidth) - widthPixels;
				marginRight = Math.min(Math.max(widthPixels - pixels.x, 5) + marginBack, lBubbleHalfWidth - 5);
			}

			if (marginLeft > 0 || marginRight > 0) {
				layoutParams.setMargins(marginLeft, 0, marginRight, 0);
				mainViewBubble.setLayoutParams(layoutParams);
			}

			// Measures again after the margins change, before layout and the snapshot.
			view.measure(View.MeasureSpec.getSize(view.getMeasuredWidth()), View.MeasureSpec.getSize(view.getMeasuredHeight()));

			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
			view.setDrawingCacheEnabled(true);
			Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
			BitmapDrawable bitmapDrawable = new BitmapDrawable(pContext.getResources(), bitmap);
			view.setDrawingCacheEnabled(false);

			bitmap = GeoUtils.toBitmap(bitmapDrawable);
			bitmapDrawable = new BitmapDrawable(pContext.getResources(), bitmap);
			bitMapDrawable = c.a(bitmapDrawable);
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}

		return bitMapDrawable;
	}

	/**
	 * Renders the city area layout with the name in the title, placed by geoPoint rather than by
	 * an item.
	 */
	public static Drawable createCityAreaBalloonDrawable(final CharSequence pAreaName, final a_2 geoPoint, final h pProjection,
			final Context pContext) {
		BitmapDrawable bitMapDrawable = null;
		try {
			LayoutInflater layoutInflater = (LayoutInflater) pContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.custom_balloon_overlay_osm_city_area, null);
			TextView itemTitle = (TextView) view.findViewById(R.id.balloon_item_title);
			itemTitle.setText(pAreaName);

			/**
			 * compute bubble center position according to screen size
			 */
			View mainViewBubble = view.findViewById(R.id.mainViewBubble);
			// setAlpha exists only from API level 11, so older devices skip it. Any exception it
			// throws is ignored, leaving the bubble opaque.
			if (Build.VERSION.SDK_INT >= 11) {
				try {
					mainViewBubble.setAlpha(0.70f);
				} catch (Exception e) {
				}
			}
			Point pixels = new Point();
			pProjection.a(geoPoint, pixels);
			int widthPixels = pContext.getResources().getDisplayMetrics().widthPixels;
			view.measure(View.MeasureSpec.getSize(view.getMeasuredWidth()), View.MeasureSpec.getSize(view.getMeasuredHeight()));

			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mainViewBubble.getLayoutParams();
			int lBubbleWidth = mainViewBubble.getMeasuredWidth();
			int lBubbleHalfWidth = lBubbleWidth / 2;

			int marginLeft = 0;
			int marginRight = 0;
			// Same margin computation as the other balloons, with the x position coming from
			// geoPoint.
			if (pixels.x < lBubbleHalfWidth) {
				marginLeft = Math.min(lBubbleWidth - pixels.x, lBubbleHalfWidth - 5);
				layoutParams.setMargins(marginLeft, 0, 0, 0);
				mainViewBubble.setLayoutParams(layoutParams);
			} else if (pixels.x + lBubbleHalfWidth > widthPixels) {
				int marginBack = (pixels.x + lBubbleHalfWidth) - widthPixels;
				marginRight = Math.min(Math.max(widthPixels - pixels.x, 5) + marginBack, lBubbleHalfWidth - 5);
			}

			if (marginLeft > 0 || marginRight > 0) {
				layoutParams.setMargins(marginLeft, 0, marginRight, 0);
				mainViewBubble.setLayoutParams(layoutParams);
			}

			// The final measure picks up any margins set above before layout.
			view.measure(View.MeasureSpec.getSize(view.getMeasuredWidth()), View.MeasureSpec.getSize(view.getMeasuredHeight()));

			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
			view.setDrawingCacheEnabled(true);
			Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
			BitmapDrawable bitmapDrawable = new BitmapDrawable(pContext.getResources(), bitmap);
			view.setDrawingCacheEnabled(false);

			// Same post-processing as the other balloons: GeoUtils.toBitmap, a new drawable, then
			// c.a.
			bitmap = GeoUtils.toBitmap(bitmapDrawable);
			bitmapDrawable = new BitmapDrawable(pContext.getResources(), bitmap);
			bitMapDrawable = c.a(bitmapDrawable);
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}

		return bitMapDrawable;
	}
}
