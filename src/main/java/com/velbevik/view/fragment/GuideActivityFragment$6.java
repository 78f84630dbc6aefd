/*
 * Decides in the background whether a coupon item's article spans several categories. On the UI
 * thread it then shows EditNameDialogFragment for that article, or goes straight to openCouponList
 * when there is only one. Both paths first answer the onPreExecute handler message with
 * hideProgress.
 */
package com.velbevik.view.fragment;

import android.os.AsyncTask;

import com.velbevik.util.AppUtils;
import com.velbevik.view.AbstractMtripActivity;

final class GuideActivityFragment$6 extends AsyncTask
{

  GuideActivityFragment$6(GuideActivityFragment fragment, int articleId)
  {
    super();
    this.fragment = fragment;
    this.articleId = articleId;
  }

  @Override
  protected final Object doInBackground(Object[] arg0)
  {
    return checkAccess();
  }

  @Override
  protected final void onPostExecute(Object result)
  {
    Boolean hasMultiple = (Boolean) result;
    super.onPostExecute(hasMultiple);
    
    if ( ! this.fragment.isFragmentGone() )
    {
      this.fragment.hideProgress();
      if ( hasMultiple.booleanValue() )
      {
        EditNameDialogFragment.newInstance(this.articleId).show(this.fragment.getActivity().getSupportFragmentManager(), "fragment_edit_name2");
      }
      else
      {
        this.fragment.openCouponList(this.articleId);
      }
    }
  }

  @Override
  protected final void onPreExecute()
  {
    super.onPreExecute();
    ((AbstractMtripActivity) this.fragment.getActivity()).sendHandlerMessage(95);
  }

  private Boolean checkAccess()
  {
    Boolean result;
    try
    {
      // A failed lookup counts as a single category, so the user is sent directly to the coupon
      // list.
      result = this.fragment.getDao().hasMultipleCategories(this.articleId);
    }
    catch (Exception e)
    {
      AppUtils.logException(e, false);
      result = false;
    }
    
    return result;
  }

  private final GuideActivityFragment fragment;

  private final int articleId;
}
