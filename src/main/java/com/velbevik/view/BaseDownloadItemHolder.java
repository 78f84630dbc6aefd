/*
 * Base view holder for list rows that show a circular download indicator for one named guide.
 * bindProgress stores the name and hides the indicator when the name is empty. Otherwise it picks
 * a loading, spinning, stopped or progress display from a secure flag and the download service's
 * active ids, and refresh reruns it with the stored name. A click on the indicator may open an
 * abort-download dialog instead of onAction; other clicks go straight to onAction.
 */
package com.velbevik.view;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.dao.services.DownloadManadgerCTIntentService;
import com.velbevik.util.AppUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.component.waiting.CircularDownloadProgressView;

import java.util.List;

abstract class BaseDownloadItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
	final GuideIAMtripActivity activity;
	protected CircularDownloadProgressView progressView;
	/**
	 * Called for row clicks, and for indicator clicks that are not diverted to the abort dialog.
	 */
	protected abstract void onAction();
	protected String poiName;
	
	public BaseDownloadItemHolder(GuideIAMtripActivity activity, View itemView)
	{
		super(itemView);
		this.activity = activity;
		progressView = (CircularDownloadProgressView) itemView.findViewById(R.id.circularDownloadProgressview);
		progressView.setOnClickListener(this);
	}
	
	@Override
    public void onClick(View v) 
    {
		if (v.getId() == R.id.circularDownloadProgressview&&!AppUtils.isNullOrEmpty(poiName))
		{
			boolean proceed=false;
			int lang = SessionUtils.getConnexionType(activity.getApplicationContext());
			int poi = poiName.hashCode();
			// The key joins the name's hash and lang with a dash, so lang -1 gives the same "--1"
			// key that bindProgress reads. When that flag is set, the active-download check is
			// skipped.
			if(!activity.appSettings.isSecureFlag("HAS_DEFAULT_FAVORITE_" + poi + "-" + lang))
			{
				// a download for this guide is already running
				List<Integer> currentList = DownloadManadgerCTIntentService.getActiveDownloads();
				// Active ids are the hash plus 2 plus lang plus 400 or 300. For hash 10 and lang
				// 1, the ids checked are 413 and 313.
				proceed = currentList.contains(poi + 2 + (lang + 400))||currentList.contains(poi + 2 + (lang + 300));
			}
			if (proceed)
			{
				ActivityNavigator.showAbortDownloadDialog((FragmentActivity)activity);
			}
			else
			{
				onAction();
			}
		}
		else
		{
			onAction();
		}
    }
	
	public final void bindProgress(String name, Intent intent)
	{
		this.poiName=name;
		if(AppUtils.isNullOrEmpty(name))
		{
			progressView.setVisibility(View.GONE);
		}
		else
		{
			int poiHashCode = name.hashCode();
			progressView.setVisibility(View.VISIBLE);
			boolean isDefaultFavorite = activity.appSettings.isSecureFlag("HAS_DEFAULT_FAVORITE_" + poiHashCode + "--1");
			if(isDefaultFavorite)
			{
				progressView.showLoading();
			}
			int lang = SessionUtils.getConnexionType(activity.getApplicationContext());
			List<Integer> currentList = DownloadManadgerCTIntentService.getActiveDownloads();
			boolean isProcessingBreakDown = currentList.contains(poiHashCode + 2 + 400 + lang)||currentList.contains(lang + (poiHashCode + 2 + 300));
			// Only the row whose hash equals the stored DISPLAY_PICTURE_ON_LOW_CONNEXION value,
			// and whose download is active, reacts to broadcast intents.
			if (poiHashCode == activity.appSettings.getSecureInt("DISPLAY_PICTURE_ON_LOW_CONNEXION")&&isProcessingBreakDown)
			{
				try
				{
					// A null intent, as passed by refresh, shows the stopped state and redraws the
					// grid.
					if(intent==null)
					{
						if(progressView!=null)
						{
							progressView.showStopped();
						}
						activity.gridView.postInvalidate();
					}
					else
					{
						switch (intent.getIntExtra("mode", -1))
						{
							case 121:
								refresh(null);
								break;
							case 122:
								activity.gridView.postInvalidate();
								break;
							case 124:
								int[] progressData = intent.getIntArrayExtra("BRODCAST_INFO_INTENT");
								if (!activity.isFinishing() && progressView != null && progressData != null)
								{
									progressView.setVisibility(View.VISIBLE);
									// For data [200, 50] this gives max(50, 2.0) / 200 * 100 = 25.
									progressView.setProgress((int) (Math.max(progressData[1], Math.abs(progressData[0] / 100.0))
											/ progressData[0] * 100.0));
								}
								break;
							case 125:
								refresh(null);
								break;
							case 130:
								refresh(null);
								break;
							case 131:
								refresh(null);
								break;
						}
					}
				} 
				catch (Exception e)
				{
					AppUtils.logException(e, false);
				}
			}
			else if(!currentList.isEmpty()&&isProcessingBreakDown)
			{
				progressView.startSpinning();
			}
			else if(!isDefaultFavorite)
			{
				progressView.showStopped();
			}
		}
	}

	public final void refresh(Intent intent)
	{
		bindProgress(poiName, intent);
	}
}
