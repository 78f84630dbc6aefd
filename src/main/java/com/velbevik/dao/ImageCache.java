/*
 * Loads, downsamples, saves and deletes picture files kept in the current pictures folder, with
 * each file named by its picture name minus the extension. Static helpers build every path through
 * getFilePath, so reading, writing, existence checks and deletion all agree on one location.
 * Pictures picked by the user come in as a Uri, are decoded at half size, written as JPEG and then
 * recorded through AttractionDao. Instance reads go through the Context given to the constructor.
 */
package com.velbevik.dao;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.velbevik.model.PoiPicture;
import com.velbevik.model.PointOfInterest;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GuideUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public final class ImageCache implements BitmapLoader
{

	public ImageCache (Context ctx)
	{
		context = ctx;
	}

	/**
	 * Doubles the sample size while halving again would still cover the requested box. For a
	 * 1000x800 file asked at 200x200, sample goes 1, 2, 4 and stops because 1000/8 is under 200,
	 * so the result is 250x200. A zero or negative size decodes at full resolution, and any
	 * failure is logged and yields null.
	 */
	public static Bitmap decodeScaled (String fileName, int width, int height, Context ctx)
	{
		Bitmap bm = null;
		try
		{
			BitmapFactory.Options options = new BitmapFactory.Options ();
			if (width > 0 && height > 0)
			{
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile (getFilePath (fileName, ctx), options);
				int sample = 1;
				while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height)
					sample *= 2;
				options.inSampleSize = sample;
				options.inJustDecodeBounds = false;
			}
			bm = BitmapFactory.decodeFile (getFilePath (fileName, ctx), options);
		}
		catch (Throwable ex)
		{
			AppUtils.logException (ex, false);
		}
		return bm;
	}

	public static String getFilePath (String fileName, Context ctx)
	{
		// The extension is dropped, so "a.jpg" and "a.png" map to the same file.
		return StoragePaths.getInstance (ctx).getCurrentPicturesDir (ctx) + "/" + GuideUtils.stripFileExtension (fileName);
	}

	public static Bitmap loadThumbnail (String fileName, Context ctx)
	{
		return decodeSmall (fileName, ctx);
	}

	private static Bitmap decodeSmall (String fileName, Context ctx)
	{
		Bitmap result = null;
		try
		{
			String filePath = getFilePath (fileName, ctx);
			int requiredSize = 70;
			int scale = 1;
			BitmapFactory.Options options = new BitmapFactory.Options ();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile (filePath, options);
			// Files with no side over 70 keep sample size 1.
			if (options.outHeight > requiredSize || options.outWidth > requiredSize)
			{
				// note: the sample size is a power of two
				scale = (int) Math.pow (2, (int) Math.ceil (Math.log (requiredSize / (double) Math.max (options.outHeight, options.outWidth)) / Math.log (0.5)));
			}
			// A fresh Options object drops the bounds-only flag set for the probe.
			options = new BitmapFactory.Options ();
			options.inSampleSize = scale;
			result = BitmapFactory.decodeFile (filePath, options);
		}
		catch (Throwable ex)
		{
			AppUtils.logException (ex, false);
		}
		return result;
	}

	/**
	 * Returns false when the Uri yields no stream or when any step throws. The return value
	 * otherwise comes from saveBitmap.
	 */
	public static boolean saveFromUri (Uri paramUri, PointOfInterest poi, Context ctx, boolean recycle, AttractionDao dao, boolean flag)
	{
		boolean result = false;
		try
		{
			InputStream inputStream = ctx.getContentResolver ().openInputStream (paramUri);
			if (inputStream != null)
			{
				BitmapFactory.Options opts = new BitmapFactory.Options ();
				opts.inJustDecodeBounds = true;
				//noinspection ConstantConditions
				BitmapFactory.decodeStream (inputStream, null, opts);
				opts.inTempStorage = new byte[16 * 1024];
				// Each side is halved whatever the source size is.
				opts.inSampleSize = 2;
				opts.inPurgeable = true;
				opts.inInputShareable = true;
				opts.inJustDecodeBounds = false;
				opts.inDither = true;
				if (inputStream != null)
				{
					//noinspection ConstantConditions
					inputStream.close ();
				}
				// The bounds pass has used up the first stream, so a second stream is opened to
				// decode the pixels.
				inputStream = ctx.getContentResolver ().openInputStream (paramUri);
				Bitmap bmp = BitmapFactory.decodeStream (inputStream, null, opts);
				GuideUtils.runGarbageCollection ();
				//noinspection ConstantConditions
				if (inputStream != null)
				{
					//noinspection ConstantConditions
					inputStream.close ();
				}
				GuideUtils.runGarbageCollection ();
				result = saveBitmap (poi, bmp, recycle, dao, flag);
			}
		}
		catch (Exception ex)
		{
			AppUtils.logException (ex, false);
		}
		return result;
	}

	/**
	 * Needs a non-empty imageFileName, or it returns false without writing. On success the JPEG is
	 * written at quality 50 before the picture is recorded through dao, so the record never comes
	 * ahead of the file.
	 */
	public static boolean saveBitmap (PointOfInterest poi, Bitmap bmp, boolean recycle, AttractionDao dao, boolean flag)
	{
		boolean result = false;
		if (poi != null && poi.imageFileName != null && poi.imageFileName.length () > 0)
		{
			try
			{
				// the user's photos go with the guide's pictures, whose folder a guide without its pictures lacks
				StoragePaths.ensureDirectory (StoragePaths.getInstance (dao.context).getCurrentPicturesDir (dao.context));
				FileOutputStream out = new FileOutputStream (new File (getFilePath (poi.imageFileName, dao.context)));
				bmp.compress (Bitmap.CompressFormat.JPEG, 50, out);
				out.close ();
				GuideUtils.runGarbageCollection ();
				// Recycling happens only after compress, because the bitmap cannot be used once it
				// has been recycled.
				if (recycle && bmp != null)
					bmp.recycle ();
				if (dao != null)
				{
					dao.savePicture (poi, false, false, flag);
				}
				out.close ();
				result = true;
			}
			catch (Exception ex)
			{
				AppUtils.logException (ex, false);
			}
			finally
			{
				GuideUtils.runGarbageCollection ();
			}
		}
		return result;
	}

	public static boolean fileExists (String fileName, Context ctx)
	{
		boolean result = false;
		try
		{
			result = new File (getFilePath (fileName, ctx)).exists ();
		}
		catch (Throwable ex)
		{
			AppUtils.logException (ex, false);
		}
		return result;
	}

	/**
	 * Removes the given name and also its partner, found by swapping the "thb_" and "local_"
	 * prefixes. For example, "thb_12.jpg" also removes "local_12.jpg". replace swaps every
	 * occurrence, not just the one at the start.
	 */
	public static boolean deleteThumbnails (String fileName, Context ctx)
	{
		if (fileName != null && !fileName.trim ().isEmpty ())
			try
			{
				deleteFile (fileName, ctx);
				if (fileName.startsWith ("thb_"))
					deleteFile (fileName.replace ("thb_", "local_"), ctx);
				else
					deleteFile (fileName.replace ("local_", "thb_"), ctx);
			}
			catch (Throwable ex)
			{
				AppUtils.logException (ex, false);
			}
		return false;
	}

	private static boolean deleteFile (String fileName, Context ctx)
	{
		boolean result = false;
		try
		{
			File file = new File (getFilePath (fileName, ctx));
			// A file that is already missing also counts as a success.
			if (!file.exists () || file.delete ())
				result = true;
		}
		catch (Throwable ex)
		{
			AppUtils.logException (ex, false);
		}
		return result;
	}

	/**
	 * Wraps the picture's name and attraction id in a temporary PointOfInterest so that it can
	 * reuse the Uri save path.
	 */
	public static boolean storePicture (Uri paramUri, PoiPicture picture, Context ctx, boolean recycle, AttractionDao dao, boolean flag)
	{
		PointOfInterest poi = new PointOfInterest ();
		poi.imageFileName = picture.fileName;
		poi.attractionId = picture.attractionId;
		return saveFromUri (paramUri, poi, ctx, recycle, dao, flag);
	}

	public final Bitmap getBitmap (String fileName)
	{
		return loadBitmap (fileName);
	}

	public final Bitmap getMap (String fileName)
	{
		return loadBitmap (fileName);
	}

	/** What a picture is shared with: the stored picture's name. */
	public final Bundle getPictureBundle (String fileName)
	{
		Bundle bundle = new Bundle ();
		bundle.putString ("picture_local", fileName);
		return bundle;
	}

	@Override
	public final Bitmap loadBitmap (String fileName)
	{
		Bitmap result = null;
		try
		{
			String filePath = getFilePath (fileName, context);
			result = BitmapFactory.decodeFile (filePath);
		}
		catch (Throwable ex)
		{
			AppUtils.logException (ex, false);
		}
		return result;
	}

	/**
	 * Public and can be reassigned. loadBitmap reads it on every call.
	 */
	public Context context = null;
	private final int maxSize = 80;
}
