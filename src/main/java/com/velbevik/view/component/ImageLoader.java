package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.depaso.euskadiguide.R;
import com.velbevik.storage.ActivityHelper;
import com.velbevik.storage.InAppManager;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GuideUtils;
import com.velbevik.util.Tracker2;
import com.velbevik.util.Utils;
import com.velbevik.util.ViewUtils;
import com.velbevik.view.fade.ImageFadeAnimator;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Handles asynchronous fetching of images from files or InApp server with caching.
 */
public final class ImageLoader {

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	static Handler postHandler = new Handler(Looper.getMainLooper());
	private final int COMPRESS_QUALITY = 80;
	private int placeholderColor;
	private int placeholderVisibility;

	private final int minSampleSize = 1;

	final ConcurrentHashMap<String, SoftReference<Bitmap>> softCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(0);
	/**
	 * Access-ordered map that keeps at most one strong bitmap. When a second entry is added, the
	 * least recently used one is moved into softCache, where the GC may reclaim it.
	 */
	final HashMap<String, Bitmap> firstCache = new LinkedHashMap<String, Bitmap>(0, 0.75F, true) {

		@SuppressWarnings("unchecked")
		@Override
		protected final boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
			// Evict only once the map holds two entries, so the bitmap just put always stays
			// strongly reachable.
			if (this.size() > 1) {
				// Move to second cache
				softCache.put(eldest.getKey(), new SoftReference(eldest.getValue()));
				return true;
			}
			return false;
		}
	};

	/**
	 * Empties both caches; download reschedules it on every request, so it fires 5 s after the
	 * last one.
	 */
	private final Runnable cleanupTask = new Runnable() {
		@Override
		public final void run() {
			clearCache();
		}
	};

	/**
	 * Checked before every step of loading and display. Once set, nothing new is shown or decoded,
	 * and shutdown never clears it.
	 */
	public boolean stopped = false;
	private final LoadExecutor executor;

	public ImageLoader(int placeholderColor) {
		executor = new LoadExecutor(AppUtils.getThreadCount());
		this.placeholderColor = placeholderColor;

	}

	public ImageLoader() {
		this(0);
	}

	public final void clearPlaceholderColor() {
		placeholderColor = 0;
	}

	public final void setPlaceholderVisibility(int visibility) {
		placeholderVisibility = visibility;
	}

	/**
	 * Loads the specified image and binds it to the provided ImageView. The
	 * binding is immediate if the image is found in the cache and will be done
	 * asynchronously otherwise.
	 * 
	 * @param url
	 *            The file name of the image to load.
	 * @param pictureView
	 *            The ImageView to bind the image to.
	 * @param thumbnail
	 *            Whether to load the thumbnail variant
	 * @param cacheOnly
	 *            Whether to show only a cached bitmap and the placeholder otherwise
	 * @param useProfilePicsDir
	 *            Whether to use the user journal pictures directory
	 */
	public final void displayDefault(String url, ImageView pictureView, Context context, boolean thumbnail,
			boolean cacheOnly, boolean useProfilePicsDir, boolean doFade) {

		// Mode -1 and a null type mean a missing file is never fetched from the InApp server.
		// cacheOnly turns a cache miss into the placeholder.
		download(url, null, -1, pictureView, context, false, thumbnail,
				useProfilePicsDir ? StoragePaths.getInstance(context).getUserJournalPicDir()
						: StoragePaths.getInstance(context).getCurrentPicturesDir(context), cacheOnly, null, doFade);

	}

	/**
	 * Loads the specified image and binds it to the provided ImageView. The
	 * binding is immediate if the image is found in the cache and will be done
	 * asynchronously otherwise.
	 * 
	 * @param url
	 *            The file name of the image to load.
	 * @param type
	 *            The InApp type used to fetch missing images
	 * @param mode
	 *            15 allows fetching missing images from the InApp server
	 * @param pictureView
	 *            The ImageView to bind the image to.
	 * @param directory
	 *            Directory the image files are stored in
	 * @param useThisFileAsIs
	 *            Whether to show only a cached bitmap and the placeholder otherwise
	 * @param fileFallback
	 *            File used (blurred) when the image cannot be loaded
	 */
	private final void download(String url, String type, int mode, ImageView pictureView, Context context,
			boolean cacheFirst, boolean thumbnail, String directory, boolean useThisFileAsIs, String fileFallback,
			boolean doFade) {
		try {

			new Tracker2();
			if (!stopped) {
				if (pictureView == null) {
					return;
				}
				// Here we are basically defining which url this pictureview is
				// associated
				// to so when we decode on a pool thread if the url no longer
				// corresponds to
				// what should be associated to the view pictureView, then the
				// picture is
				// not loaded
				if (!AppUtils.isBlank(url)) {
					// The tag marks the wanted url. The shouldDownload call that follows is made
					// for its side effect: it cancels a task still loading another url into this
					// view.
					pictureView.setTag(url); // We want this imageView showing
												// this url. It will be
												// verified before
												// binding the bitmap.
					shouldDownload(url, pictureView);
				} else if (!AppUtils.isBlank(fileFallback)) {
					pictureView.setTag(fileFallback); // We want this imageView
														// showing this file. It
														// will be verified
														// before binding the bitmap.
				}

				if (AppUtils.isBlank(url) && AppUtils.isBlank(fileFallback)) {
					// No picture to load, show the placeholder
					showPlaceholder(pictureView);
				} else {

					// Attempt cache
					mainHandler.removeCallbacks(cleanupTask);
					// Remove before posting so only one pending cleanup exists per loader.
					mainHandler.postDelayed(cleanupTask, 5000L);

					// A blank url always misses, so a fallback-only request goes straight to a
					// task.
					Bitmap bitmap = getCachedBitmap(url); // check the cache
															// before decoding

					if (bitmap == null) {
						// No cached bitmap, show placeholder
						if (useThisFileAsIs) {
							// No task is started on a miss in this mode.
							showPlaceholder(pictureView);
						} else {
							// may actually have already the right task running.
							if (!stopped && shouldDownload(url, pictureView)) {

								try {
									new Tracker2();
									ImageLoadTask task = new ImageLoadTask(this, doFade, url, pictureView, context,
											thumbnail, type, mode, directory, fileFallback);
									TaskDrawable taskDrawable = new TaskDrawable(task);
									if (cacheFirst) {
										ViewUtils.setImageDrawableFade(pictureView, taskDrawable);
									} else {
										pictureView.setImageDrawable(taskDrawable);
									}
									if (!stopped) {
										// If shutdown happened meanwhile, the TaskDrawable stays
										// set but its task never runs.
										executor.execute(task);
									}

								} catch (Exception e) {
									showPlaceholder(pictureView);
								}
							}
						}
					} else {
						// Use cached bitmap

						ViewParent parent = pictureView.getParent();
						// A previous placeholder may have hidden this view and its
						// pictureCanBeGoneLL parent, so a hit must make both visible again.
						if (parent instanceof ViewGroup) {
							ViewGroup group = (ViewGroup) parent;
							if (group.getId() == R.id.pictureCanBeGoneLL) {
								group.setVisibility(View.VISIBLE);
							}
						}
						pictureView.setVisibility(View.VISIBLE);
						if (cacheFirst) {
							ViewUtils.setImageBitmapFade(pictureView, bitmap);
						} else {

							showBitmap(pictureView, bitmap, doFade);
						}
					}
				}
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
	}

	// Intentionally empty.
	static void noOp() {
	}

	/**
	 * Indicates whether the specified ImageView should fetch the provided URL.
	 * Returns false if the view already has a task loading this URL, otherwise
	 * cancels the view's other task, if any.
	 */
	private static boolean shouldDownload(String url, ImageView imageView) {
		if (null != imageView) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof TaskDrawable) {
				ImageLoadTask task = ((TaskDrawable) drawable).getTask();

				if (null != task) {
					final String oldUrl = task.url;
					// A null or empty old url never counts as a match, so its task is cancelled.
					if (oldUrl != null && oldUrl.length() > 0 && oldUrl.equals(url)) {
						return false;
					} else {
						task.cancel();
					}
				}
			}
		}
		return true;
	}

	void showPlaceholder(ImageView v) {
		// Skipped when an ImageViewWithCallBack has a callback that is no longer pending.
		if (!stopped && (!(v instanceof ImageViewWithCallBack) || ((ImageViewWithCallBack) v).getCallback() == null
				|| ((ImageViewWithCallBack) v).getCallback().isPending())) {
			// The default placeholderVisibility is 0, which is View.VISIBLE, so by default the
			// colour branches below apply. A colour of 0 hides the view instead.
			if (placeholderVisibility == View.GONE || placeholderVisibility == View.INVISIBLE) {
				v.setVisibility(placeholderVisibility);

				try {
					ViewParent parent = v.getParent();
					if (parent instanceof ViewGroup) {
						ViewGroup group = (ViewGroup) parent;
						if (group.getId() == R.id.pictureCanBeGoneLL) {
							group.setVisibility(placeholderVisibility);
						}
					}
				} catch (Exception e) {
					AppUtils.logException(e, false);
				}
			} else if (placeholderColor == 0) {
				v.setVisibility(View.GONE);
			} else {
				v.setImageBitmap(null);
				v.setBackgroundColor(placeholderColor);
			}
		}
	}

	/**
	 * Attempts to fetch the bitmap with the given url from cache
	 * 
	 * @param url
	 *            The url used for lookup
	 * @return The bitmap, or null if it doesn't exist.
	 */
	private Bitmap getCachedBitmap(String url) {
		Bitmap bitmap = null;
		if (!AppUtils.isBlank(url)) {
			synchronized (firstCache) {
				bitmap = firstCache.get(url);
				if (bitmap != null) {
					// There is a bitmap, then fetch it
					if (!bitmap.isRecycled()) {
						// Update it's position to be MRU
						firstCache.remove(url);
						// Remove and re-put leaves the size unchanged, so no entry is evicted.
						firstCache.put(url, bitmap);
						return bitmap;
					}
				}

			}

			SoftReference<Bitmap> sSoftReference = softCache.get(url);
			if (sSoftReference != null) {
				bitmap = sSoftReference.get();
				if (bitmap != null) {
					// There is a bitmap, then fetch it
					if (!bitmap.isRecycled()) {
						return bitmap;
					}
				}

				// Drops the entry when its bitmap was reclaimed or recycled.
				softCache.remove(url);

			}
		}

		return null;
	}

	/**
	 * Called when the processing is complete and the final bitmap should be
	 * shown on the ImageView.
	 */
	public static void showBitmap(ImageView pictureView, Bitmap bitmap, boolean doFade) {

		// Set it and fade-in.
		pictureView.setImageBitmap(bitmap);
		// Fading an invisible view is skipped.
		if (doFade && pictureView.getVisibility() == View.VISIBLE) {
			new ImageFadeAnimator().animateIn(pictureView);
		}
	}

	/**
	 * Decodes the Bitmap to be used, either from disk or inapp server.
	 * 
	 * @param url
	 *            The file name of the bitmap. May be blank if a fallback file is given
	 * @param thumbnail
	 *            Whether to look up the thumbnail variant
	 * @param useProfilePicsDir
	 *            Whether the file name is used as is
	 * @param varParams
	 *            Type, mode, directory and an optional fallback file name
	 * @return The bitmap, or null
	 */
	Bitmap decodeBitmap(String url, boolean thumbnail, boolean useProfilePicsDir, Context context, Object... varParams) {

		if (!stopped) {
			Bitmap bitmap = null;
			new Tracker2();
			try {

				// varParams[2] must be present. Any exception here or below yields null.
				String directory = (String) (varParams[2]).toString();

				if (!AppUtils.isBlank(url)) {

					bitmap = decodeFromFile(url, directory, context, thumbnail, useProfilePicsDir);

					if (bitmap != null) {
						putCache(url, bitmap);
						return bitmap;
					}
				}

				// File not on disk: fetch it from the InApp server in mode 15
				int type = Integer.valueOf(varParams[1].toString());
				// The server is tried only when varParams[1] parses to 15 and varParams[0] is
				// non-null.
				if (type == 15 && varParams[0] != null) {
					try {

						if (!AppUtils.isNetworkAvailable(context)) {
							return null;
						} else {
							if (url != null) {
								InputStream where = null;
								where = Utils.openHttpStream(InAppManager.getImageUrl(url, varParams[0].toString(),
										context));
								if (where != null && !stopped) {
									// The file is saved under the url up to its last dot; with no
									// dot, or a dot only at index 0, the whole url is used. It is
									// then decoded through the same lookup as a local file.
									Utils.writeStreamToFile(
											where,
											directory
													+ "/"
													+ (url.lastIndexOf(".") > 0 ? url.substring(0, url.lastIndexOf("."))
															: url), true);
									bitmap = decodeFromFile(url, directory, context, thumbnail, useProfilePicsDir);
								}
							}
						}
					} catch (Exception e) {
						AppUtils.logException(e, false);
					}

					// Save in cache
					if (bitmap != null) {
						putCache(url, bitmap);
						return bitmap;
					}
				}

				// No bitmap yet: use the fallback file, blurred.
				if (varParams.length > 3 && varParams[3] != null && !AppUtils.isBlank(varParams[3].toString())) {
					// The blurred fallback is not put in the cache, so each request decodes and
					// blurs it again.
					bitmap = ActivityHelper.blurBitmapSafely(
							decodeFromFile(varParams[3].toString(), directory, context, thumbnail, useProfilePicsDir),
							context);
				}

			} catch (Exception e) {
				AppUtils.logException(e, false);
				bitmap = null;
			}
			return bitmap;
		} else {
			return null;
		}

	}

	private Bitmap decodeFromFile(String url, String directory, Context context, boolean thumbnail, boolean isfullname) {
		new Tracker2();
		Bitmap bitmap = null;
		try {

			String path;

			if (isfullname) {
				path = directory + "/" + url;
			} else {
				// The thb_ prefix is added only once, even if the caller already passes a
				// thumbnail name.
				if (thumbnail && !url.startsWith("thb_")) {
					path = directory + "/" + GuideUtils.stripFileExtension("thb_" + url);
				} else {
					path = directory + "/" + GuideUtils.stripFileExtension(url);
				}
			}

			if ((new File(path)).exists()) {
				if (!stopped) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(path, options);
					// The names are swapped, but only their maximum is used.
					int width_tmp = options.outHeight, height_tmp = options.outWidth;
					int size = Math.max(240, AppPreferences.getInstance(context).screenWidth / 2);
					int scale = 1;
					if (width_tmp > size || height_tmp > size) {
						// Smallest power of two that brings the larger side to size or below. For
						// a screen width of 1080, size is 540. A 2000 px side gives
						// ceil(log2(2000/540)) = 2, so scale = 4 and 500 px.
						scale = (int) Math.ceil(Math.log(size / (double) Math.max(width_tmp, height_tmp)) / Math.log(0.5));
						scale = (int) Math.pow(2, scale);
					}

					BitmapFactory.Options o2 = new BitmapFactory.Options();
					// On SDK 19 only, the sample size is capped at 2.
					o2.inSampleSize = (Build.VERSION.SDK_INT == 19) ? Math.min(scale, 2) : scale;
					o2.inTempStorage = new byte[16 * 1024];
					o2.inPurgeable = true;
					o2.inInputShareable = true;
					o2.inJustDecodeBounds = false;
					o2.inDither = true;
					// halved the memory consumption. The tradeoff is that RGB_565 has narrower color gamut.
					o2.inPreferredConfig = Bitmap.Config.RGB_565;
					bitmap = BitmapFactory.decodeFile(path, o2);
				}
			}

		} catch (Exception e) {
			AppUtils.logException(e, false);
		} catch (OutOfMemoryError e) {
			// ignored, no bitmap is returned
		}

		return bitmap;
	}

	private void putCache(String url, Bitmap bitmap) {
		if (bitmap != null) {
			synchronized (firstCache) {
				firstCache.put(url, bitmap);
			}
		}
	}

	// ================================= Core public methods
	// =================================//

	/**
	 * Loads an image of the given type from the graphics or pictures directory.
	 */
	public final void displayWithType(final String url, final String type, final ImageView pictureView,
			final Context context) {
		// A type equal to "graphics", ignoring case, reads from the graphics directory. Mode -1
		// never fetches from the server.
		download(url, type, -1, pictureView, context, false, false, "graphics".equalsIgnoreCase(type) ? StoragePaths
				.getInstance(context).getCurrentGraphicsDir(context) : StoragePaths.getInstance(context).getCurrentPicturesDir(
				context), false, null, true);
	}

	/**
	 * Loads an image, fetching it from the InApp server if missing, with a
	 * fallback file.
	 */
	public final void displayWithFallback(final String url, final String type, final ImageView pictureView,
			final Context context, final String fileNameFallback) {
		// Mode 15 allows fetching from the InApp server. The fallback is looked up in the pictures
		// directory.
		download(url, type, 15, pictureView, context, false, false, StoragePaths.getInstance(context)
				.getCurrentPicturesDir(context), false, fileNameFallback, true);
	}

	/**
	 * Loads an image from the given directory, fetching it from the InApp
	 * server if missing.
	 */
	public final void displayWithOptions(final String url, final String type, final ImageView pictureView,
			final Context context, final boolean cacheFirst, final String subDir, boolean doFade) {
		// subDir is used as the full directory path.
		download(url, type, 15, pictureView, context, cacheFirst, false, subDir, false, null, doFade);
	}

	// ================================= Clean Up Methods
	// =================================//

	/**
	 * Empties the cache
	 */
	public final void clearCache() {

		firstCache.clear();
		softCache.clear();
	}

	/**
	 * Stops the worker threads and cancels the pending cache cleanup
	 */
	public final void shutdown() {
		// Set first so running tasks see it before they are interrupted.
		stopped = true;
		if (executor != null) {
			executor.shutdownNow();
		}

		mainHandler.removeCallbacks(cleanupTask);
	}

}
