/*
 * Loads one article's category summary off the main thread via the fragment's DAO, then, if the
 * fragment remains, hides progress and opens a single-coupon or coupon-list screen; a failed load
 * only hides progress.
 */
package com.velbevik.view.fragment;

import android.os.AsyncTask;

import com.velbevik.ActivityNavigator;
import com.velbevik.view.AbstractMtripActivity;

import java.util.Arrays;

final class GuideActivityFragment$8 extends AsyncTask<Void, Void, Object[]>
{

  GuideActivityFragment$8(GuideActivityFragment fragment, int articleId)
  {
    super();
    this.fragment = fragment;
    this.articleId = articleId;
  }

  @Override
  protected final Object[] doInBackground(Void[] params)
  {
    return loadSubjects();
  }

  @Override
  protected final void onPostExecute(Object[] res)
  {
    super.onPostExecute(res);

    // Skips all UI work once the fragment is gone.
    if ( !this.fragment.isFragmentGone())
    {
      this.fragment.hideProgress();
      if (res == null)
      {
        return;
      }
      
      // res[0], parsed through toString, picks the screen, e.g. 1 opens the single view and 3 the
      // list; both get only res[2] in a one-item list.
      if (Integer.valueOf(res[0].toString()) <= 1)
      {
        ActivityNavigator.getInstance().openCouponSingle(Arrays.asList(Integer.valueOf(res[2].toString())),
            articleId, this.fragment.getActivity());
        
      }
      else
      {
        ActivityNavigator.getInstance().openCouponList(this.fragment.getActivity(), articleId,
            Arrays.asList(Integer.valueOf(res[2].toString())));
      }
    }
  }

  @Override
  protected final void onPreExecute()
  {
    super.onPreExecute();
    ((AbstractMtripActivity) this.fragment.getActivity()).sendHandlerMessage(95);
  }

  private Object[] loadSubjects()
  {
    Object[] o = null;
    
    try
    {
      // Any exception leaves o null, which onPostExecute handles as no result.
      o = this.fragment.getDao().getCategorySummary(articleId);
    }
    catch (Exception e)
    {
      // ignored: no summary is returned
    }
    return o;
  }

  
  private final GuideActivityFragment fragment;

  private final int articleId;
}
