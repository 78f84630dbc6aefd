/*
 * Loads the default description for the holder's connexionType off the UI thread. When it is not
 * empty, it opens it in a web view whose base path is the destination's graphics folder.
 */
package com.velbevik.view;

import android.os.AsyncTask;

import com.velbevik.ActivityNavigator;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppUtils;

final class DestinationDescriptionTask extends AsyncTask
{
    final DestinationViewHolder holder;

    DestinationDescriptionTask(DestinationViewHolder viewHolder)
    {
        super();
        holder = viewHolder;
    }

    @Override
    protected final Object doInBackground(Object params[])
    {
        return holder.activity3.getMainDao().getDefaultDescription(holder.connexionType);
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        String s = (String)obj;
        if (!holder.activity3.isFinishing())
        {
            // Pairs with sendHandlerMessage(95) in onPreExecute; a finishing activity gets neither
            // this call nor the web view.
            holder.activity3.notifyProgress(95);
            super.onPostExecute(s);
            if (!AppUtils.isNullOrEmpty(s)){
                ActivityNavigator.getInstance().openWebView(holder.activity3, s, "", "file://" + StoragePaths.getInstance(holder.activity3.getApplicationContext()).getGraphicsDir(holder.destinationId), false);
            }
        }
    }

    @Override
    protected final void onPreExecute()
    {
        super.onPreExecute();
        holder.activity3.sendHandlerMessage(95);
    }
}
