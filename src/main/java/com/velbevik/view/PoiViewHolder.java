/*
 * Guide row in the guide list. bind fills the image, title, free-period label and separator, and
 * through bindProgress the download indicator. Tapping the row or the indicator runs onAction.
 * That either opens the purchase options dialog for a locked guide, or checks offline data on a
 * background task and then starts the download service or a sync. onAction relies on the poiName
 * and poiKey set in bind, so bind must run before a click is handled.
 */
package com.velbevik.view;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.model.GuideInfo;
import com.velbevik.model.ValidationState;
import com.velbevik.storage.OfflineDataManager;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.SessionUtils;

import java.util.Locale;

final class PoiViewHolder extends BaseDownloadItemHolder
{
	public String poiKey;
	public final TextView titleView;
	public ImageView photoView;
	private View separatorView;
	public boolean isGuideStatus;
	public TextView statusView;
	final GuideIAMtripActivity activity;
	
	public PoiViewHolder(GuideIAMtripActivity activity, View itemView)
	{
		super(activity, itemView);
		this.activity = activity;
		itemView.setTag(this);
		itemView.setOnClickListener(this);
		separatorView = itemView.findViewById(R.id.separatorIV);
		// Picture part
		photoView = (ImageView) itemView.findViewById(R.id.photoIV);
		// Image height is one third of the screen height, e.g. 600 for an 1800-pixel screen.
		photoView.getLayoutParams().height = AppPreferences.getInstance(itemView.getContext()).screenHeight / 3;
		titleView = (TextView) itemView.findViewById(R.id.poiTitleTV);
		statusView= (TextView) itemView.findViewById(R.id.guideStatueTV);
	}
	
	public final void bind(GuideInfo guideInfo, GuideInfo nextInfo)
	{
		// Runs first, and also stores the short name as poiName for the indicator logic.
		bindProgress(guideInfo.shortName, null);
		separatorView.setVisibility(View.VISIBLE);
		// The separator is hidden after the last row and before a pending guide, which is shown as
		// a header row.
		if (nextInfo == null)
		{
			separatorView.setVisibility(View.GONE);
		}
		else if(nextInfo.pending)
		{
			separatorView.setVisibility(View.GONE);
		}
		this.isGuideStatus= guideInfo.inFreePeriod;
		statusView.setVisibility(guideInfo.inFreePeriod?View.VISIBLE:View.GONE);
		final Context appContext = activity.getApplicationContext();

		if (guideInfo.shortName != null)
		{
			// The image is looked up by the lower-cased short name plus the activity's image
			// suffix, in that guide's locale graphics folder.
			activity.getComponentHelper().displayWithOptions(guideInfo.shortName.toLowerCase(Locale.getDefault()) + activity.imageSuffix, "graphics", photoView,
					appContext, false, StoragePaths.getInstance(activity.getApplicationContext()).getLocaleGraphicsDir(guideInfo.shortName.toLowerCase(Locale.getDefault())),true);
		} 
		else
		{
			photoView.setImageBitmap(null);
		}
		poiName=guideInfo.shortName;
		poiKey= guideInfo.getPath();
		
		titleView.setText(guideInfo.getTitle(appContext));
	}

	@Override
	protected final void onAction()
	{
		if(!activity.restoring && !activity.isFinishing())
		{
			final Context appContext=activity.getApplicationContext();
			SessionUtils.setSessionPoi(poiName,appContext);
			boolean b=AppPreferences.isGuidePurchased(poiKey,appContext);
			// Only a guide that is neither unlocked, free nor purchased goes to the purchase
			// dialog.
			if(!AppPreferences.isGuideUnlocked(poiKey,appContext)&&
					!AppPreferences.isGuideFree(poiKey,appContext)&&!b)
			{
				SessionUtils.setSessionFlag(true, appContext);
				ActivityNavigator.getInstance();
				PurchaseOptionsDialog.createAndShow(activity.getSupportFragmentManager());
			}
			else
			{
				SessionUtils.setSessionFlag(false, appContext);
				new AsyncTask<Void, ValidationState, ValidationState>()
				{
					@Override
					protected void onPreExecute()
					{
						super.onPreExecute();
					}

					@Override
					protected ValidationState doInBackground(Void... params)
					{
						ValidationState state = null;
						try
						{
							// Clears the "--1" flag before rebuilding the data state. An exception
							// leaves the state null, which leads to the download service in
							// onPostExecute.
							activity.appSettings.removePrefPersistent("HAS_DEFAULT_FAVORITE_" + poiName.hashCode() + "--1");
							state = OfflineDataManager.buildDataState(activity.getApplicationContext(), poiName, false);
						} 
						catch (Exception e)
						{
						}
						return state;
					}

					@Override
					protected void onPostExecute(ValidationState result)
					{
						final ValidationState state = result;
						super.onPostExecute(state);
						if (state != null && activity.appSettings!=null&& (state.isComplete() ||  !state.hasMissingParts()) && !activity.isFinishing())
						{
							// Sets the flag under the hash of the state's guideKey, the same key
							// pattern bindProgress reads to show loading.
							activity.appSettings.setBoolSecure("HAS_DEFAULT_FAVORITE_" + state.guideKey.hashCode() + "--1", true);
							if (!state.isComplete())
							{
								OfflineDataManager.startDownloadService(activity, poiName, false,-1);
							}
							// HAS_DOWNLOADING_MSG acts once: when it is set, it is removed instead
							// of starting the sync task.
							if(!activity.appSettings.isSecureFlag("HAS_DOWNLOADING_MSG"+poiName))
							{
								activity.startSyncTask(poiName);
							}
							else
							{
								activity.appSettings.removePrefPersistent("HAS_DOWNLOADING_MSG"+poiName);
							}
						}
						else
						{
							OfflineDataManager.startDownloadService(activity, poiName, false,-1);
						}
					}
				}.execute();
			}
		}
	}
}
