package com.velbevik.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.AsyncTask;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.location.LastLocationCache;
import com.velbevik.location.LocationCallback;
import com.velbevik.util.AppUtils;
import com.velbevik.util.ViewUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.component.waiting.WaitingDialogFragment;
import com.velbevik.view.fragment.BaseAlertDialogFragment;

public final class ActivityHelper
{
	static int lastPoiRequest = 0;
	static int lastLocationRequest = 0;

	public static void checkCameraPermission(final AbstractMtripActivity activity)
	{
		//Check the camera permission
		final int permissionResult = activity.requestCameraPermission(55);
		if(permissionResult == 1140 || permissionResult == 1148)
		{
			//Nothing to do for these results
			return;
		}

		//Permission refused, offer to open the settings
		if(permissionResult == 1149)
		{
			final Context context = activity.getApplicationContext();

			ActivityNavigator.getInstance().showChoiceDialogWithTag(activity.getSupportFragmentManager(), context.getString(R.string.Cancel),
					context.getString(R.string.Settings), context.getString(R.string.Please_turn_on__Camera__under_permissions_for_STRING_app__,
							context.getString(R.string.app_icone_name)), 1446, null);
		}
		else	//Open the augmented reality view
		{
			final Location lastKnownLocation = LastLocationCache.getInstance().getLastLocation();
			if(lastKnownLocation != null && activity.isLocationValid(lastKnownLocation, activity.getGuideDao(), false))
			{
				//First try with the last known location
				ActivityNavigator.getInstance().openAugmentedReality(activity);
			}
			else
			{
				//Otherwise request a new location first
				activity.getLocationTracker().requestLocation(activity, new LocationCallback()
				{
					@Override
					public void onLocation(final Location location)
					{
						activity.notifyProgress(93);

						if(activity.isLocationValid(location, activity.getGuideDao(), true))
						{
							ActivityNavigator.getInstance().openAugmentedReality(activity);
						}
						else
						{
							activity.showLocationError();
						}
					}

					@Override
					public void onSearching()
					{
						activity.sendHandlerMessage(93);
					}

					@Override
					public void onError()
					{
						activity.notifyProgress(93);
					}
				});
			}
		}
	}

	public static void checkLocationPermission(final AbstractMtripActivity activity)
	{
		final int permissionResult = activity.requestLocationPermission(true, 52);
		if(permissionResult == 1140 || permissionResult == 1148)
		{
			//Nothing to do for these results
			return;
		}

		//Permission refused, offer to open the settings
		if(permissionResult == 1149)
		{
			final Context context = activity.getApplicationContext();

			ActivityNavigator.getInstance().showChoiceDialogWithTag(activity.getSupportFragmentManager(), context.getString(R.string.Cancel),
					context.getString(R.string.Settings), context.getString(R.string.Please_turn_on__Location__under_permissions_for_STRING_app__,
							context.getString(R.string.app_icone_name)), 1445, null);
		}
		else //Open around me list
		{
			final Location lastKnownLocation = LastLocationCache.getInstance().getLastLocation();
			if(lastKnownLocation != null && activity.isLocationValid(lastKnownLocation, activity.getGuideDao(), false))
			{
				//First try with the last known location
				ActivityNavigator.getInstance().openAroundMe(activity);
			}
			else
			{
				//Otherwise request a new location first
				activity.getLocationTracker().requestLocation(activity, new LocationCallback()
				{
					@Override
					public void onLocation(final Location location)
					{
						WaitingDialogFragment.dismissExisting(activity.getSupportFragmentManager());

						if(activity.isLocationValid(location, activity.getGuideDao(), true))
						{
							ActivityNavigator.getInstance().openAroundMe(activity);
						}
						else
						{
							if(location == null)
							{
								activity.showLocationError();
							}
						}
					}

					@Override
					public void onSearching()
					{
						WaitingDialogFragment.show(activity.getSupportFragmentManager(), 95);
					}

					@Override
					public void onError()
					{
						WaitingDialogFragment.dismissExisting(activity.getSupportFragmentManager());//If error hide waiting dialogFragment

						//Offer to open the settings
						ActivityNavigator.getInstance().showChoiceDialogWithTag(activity.getSupportFragmentManager(), activity.getString(R.string.Cancel),
								activity.getString(R.string.Settings), activity.getString(R.string.Please_turn_on__Location__under_permissions_for_STRING_app__,
										activity.getString(R.string.app_icone_name)), 1445, null);
					}
				});
			}
		}
	}

	/**
	 * Checks the connectivity and sync download if connected
	 */
	public static void checkConnectionAndUpdate(final AbstractMtripActivity activity)
	{
		if(activity.isSyncAllowed())
		{
			if(!AppUtils.isNetworkAvailable(activity.getApplicationContext()))
			{
				BaseAlertDialogFragment.show(activity.getSupportFragmentManager(), ViewUtils.getDialogStyle(activity),
						activity.getString(R.string.try_again),
						activity.getString(R.string.A_connection_to_the_Internet_is_required_to_update_the_mTrip_guide__),
						activity.getString(R.string.You_are_not_connected_to_the_Internet), 7);
			}
			else
			{
				ActivityNavigator.getInstance().openSyncAllTasks(activity);
			}
		}
	}

	/**
	 * Applies blur to an imported bitmap
	 * @param image original bitmap
	 * @param context context
	 * @return blurred bitmap, or the original one if blurring fails
	 */
	public static Bitmap blurBitmapSafely(final Bitmap image, final Context context)
	{
		Bitmap blurredBitmap = image;
		try
		{
			blurredBitmap = applyBlur(image, context);
		}
		catch(Exception ignored) {}

		return blurredBitmap;
	}

	/**
	 * This will apply a blur to the photos, using RenderScript
	 * @param sentBitmap The bitmap to be blurred
	 *
	 * @return The bitmap blurred
	 */
	private static Bitmap applyBlur(final Bitmap sentBitmap, final Context context)
	{
		Bitmap newBitmap;
		try
		{
			int[] pixels = new int[sentBitmap.getWidth() * sentBitmap.getHeight()];
			sentBitmap.getPixels(pixels, 0, sentBitmap.getWidth(), 0, 0, sentBitmap.getWidth(), sentBitmap.getHeight());

			newBitmap = Bitmap.createBitmap(sentBitmap.getWidth(), sentBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			newBitmap.setPixels(pixels, 0, newBitmap.getWidth(), 0, 0, newBitmap.getWidth(), newBitmap.getHeight());
		}
		catch(Exception e)
		{
			AppUtils.logException(e, false);
			newBitmap = sentBitmap;
		}

		final Bitmap bitmap = Bitmap.createBitmap(newBitmap.getWidth(), newBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		final RenderScript rS = RenderScript.create(context);
		final Allocation input = Allocation.createFromBitmap(rS, newBitmap);
		final Allocation output = Allocation.createFromBitmap(rS, bitmap);
		final ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(rS, android.renderscript.Element.U8_4(rS));

		scriptIntrinsicBlur.setInput(input);
        // larger value, more blurry picture
		scriptIntrinsicBlur.setRadius(25f);
		scriptIntrinsicBlur.forEach(output);
		output.copyTo(bitmap);

		rS.destroy();

		return bitmap;
	}

	/**
	 * Deletes the selections of a trip in the background, then opens the voyage
	 */
	public static void startCatalogDownload(final int tripId, final AbstractMtripActivity activity)
	{
		//First step is to delete the current selections (assigned to a tripId)
		new AsyncTask<Void, Void, Boolean>()
		{
			@Override
			protected void onPreExecute()
			{
			}

			@Override
			protected Boolean doInBackground(final Void... notUsed)
			{
				try
				{
					activity.getMainDao().deleteVisitsForAttraction(tripId);
				}
				catch(Exception e)
				{
					AppUtils.logException(e, false);
					return false;
				}

				return false;
			}

			@Override
			protected void onPostExecute(final Boolean result)
			{
				if(!activity.isFinishing())
				{
					ActivityNavigator.getInstance().openVoyage(activity);
				}
			}
		}.execute();
	}
}
