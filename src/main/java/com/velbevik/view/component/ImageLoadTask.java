/*
 * Decodes one image on a worker thread and posts the result through the loader's handler to bind
 * it to an ImageView. The view is held weakly so a pending load does not keep it alive. The
 * cancelled flag and the loader's stopped flag are checked both before decoding and again in the
 * posted callback. The bitmap is shown only if the view's tag still matches the request; otherwise
 * the placeholder is shown and the URL is evicted from the first cache.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Tracker2;

import java.lang.ref.WeakReference;

/**
 * The actual async task that will asynchronously download (or not) the image.
 */
final class ImageLoadTask implements Runnable {

	final boolean animate;
	String url;
	private final boolean rawName;
	private final boolean thumbnail;
	final WeakReference<ImageView> imageRef;
	private final Context context;
	final ImageLoader loader;
	/**
	 * Extra decode arguments passed through to decodeBitmap; index 3 is read as the fallback file
	 * name when the URL is blank.
	 */
	Object[] options;
	boolean cancelled;

	/**
	 * @param loader
	 * @param animate
	 * @param url
	 * @param iv
	 * @param context
	 * @param thumbnail
	 * @param varParams
	 *            Type, mode, directory and an optional fallback file name
	 */
	public ImageLoadTask(final ImageLoader loader, boolean animate,  String url, ImageView iv, Context context,
			boolean thumbnail, Object... varParams) {
		this.loader = loader;
		imageRef = new WeakReference<ImageView>(iv);
		this.context = context;
		this.thumbnail = thumbnail;
		this.options = varParams;
		this.url = url;
		this.rawName = false;
		this.animate = animate;
	}

	@Override
	// Decode an input stream into a bitmap.
	public final void run() {

		if (cancelled) {
			ImageLoader.noOp();
		}

		if (!loader.stopped && !cancelled) {
			ImageLoader.noOp();
			final Bitmap bitmap = loader.decodeBitmap(url, thumbnail, rawName, context, options);
			ImageLoader.noOp();
			// Bind with ImageView
			loader.postHandler.post(new Runnable() {
				@Override
				public final void run() {
					new Tracker2();
					try {
						if (!loader.stopped && !cancelled) {
							ImageView imageView = imageRef.get();
							if (imageView != null) {
								// Matching ignores case, so URL "a.jpg" against tag "A.JPG"
								// passes. With a blank URL the tag is compared with options[3]
								// instead, and if that is null any non-null tag passes.
								if (bitmap != null && !cancelled && imageView.getTag() != null
										&& (AppUtils.isBlank(url) || url.equalsIgnoreCase(imageView.getTag().toString()))
										&& (!AppUtils.isBlank(url) || options[3] == null || options[3]
												.toString().equalsIgnoreCase(imageView.getTag().toString()))
										&& !bitmap.isRecycled()) {
									try {
										ViewParent parent = imageView.getParent();
										if (parent instanceof ViewGroup) {
											ViewGroup group = (ViewGroup) parent;
											// Only a parent layout with this specific id is made
											// visible alongside the image; any exception here is
											// swallowed so binding continues.
											if (group.getId() == R.id.pictureCanBeGoneLL) {
												group.setVisibility(View.VISIBLE);
											}
										}
									} catch (Exception e) {
									}

									imageView.setVisibility(View.VISIBLE);
									loader.showBitmap(imageView, bitmap, animate);

									if (imageView instanceof ImageViewWithCallBack) {
										ImageCallback callBack = ((ImageViewWithCallBack) imageView).getCallback();

										if (callBack != null) {
											callBack.notifyShown();
										}
									}

								} else {
									if (cancelled) {
										ImageLoader.noOp();
									}
									// Any failed check, including a null or recycled bitmap or a
									// tag that no longer matches, falls back to the placeholder
									// and removes the URL from firstCache.
									loader.showPlaceholder(imageView);
									//Remove from cache
									synchronized (loader.firstCache) {
										loader.firstCache.remove(url);
									}

								}

							}

						}

					} catch (Exception e) {
						AppUtils.logException(e, false);
					}
				}

			});
		}
	}

	/**
	 * Called if the task is to be cancelled
	 */
	public final void cancel() {
		// Takes effect only at the next check: before decoding if the task has not yet run,
		// otherwise inside the posted binding callback.
		cancelled = true;
	}

}
