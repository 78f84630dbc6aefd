/*
 * Background task that fills the guide header: it reads the guide name upper-cased in the default
 * locale, and decides whether the augmented-reality button is enabled, which needs both network
 * and location to be available. The two results travel as a two-element array, name first and
 * enabled flag second, to onPostExecute on the UI thread. That method skips them if the fragment
 * is gone or loading failed.
 */
package com.velbevik.view.fragment;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.velbevik.dao.AttractionDao;
import com.velbevik.util.AppUtils;

import java.util.Locale;

final class GuideActivityFragment$4 extends AsyncTask<Void, Void, Object[]>
{

  GuideActivityFragment$4(GuideActivityFragment fragment, TextView labelView, 
      View buttonView)
  {
    super();
    this.fragment = fragment;
    this.host = false;
    this.labelView = labelView;
    this.buttonView = buttonView;
  }

  @Override
  protected final Object[] doInBackground(Void... params)
  {
    return loadInfo();
  }

  @Override
  protected final void onPostExecute(Object[] res)
  {
    super.onPostExecute(res);
    
    if (! this.fragment.isFragmentGone() && res != null)
    {
      // Each slot is checked separately, so a null view or value leaves only that widget
      // unchanged.
      if (labelView != null && res[0] != null) {
        labelView.setText(res[0].toString());
      }
      
      if (buttonView != null && res[1] != null) {
        buttonView.setEnabled(Boolean.valueOf(res[1].toString()));
      }
    }
  }

  private Object[] loadInfo()
  {
    Object[] o;
    try
    {
      // The only constructor sets host to false, so the guide-name branch runs; the other branch
      // would leave the label blank.
      if (host) {
        o = new Object[2];
        o[0] = "";
        o[1] = ! AppUtils.isNetworkAvailable(this.fragment.getAppContext())
            || ! AppUtils.isLocationAvailable(this.fragment.getAppContext()) ? false : true;
      }
      else
      {
        o = new Object[2];
        AttractionDao dao = this.fragment.getDao();
        this.fragment.getAppContext();
        o[0] = dao.getGuideName(true).toUpperCase(Locale.getDefault());
        o[1] = !AppUtils.isNetworkAvailable(this.fragment.getAppContext())
            || ! AppUtils.isLocationAvailable(this.fragment.getAppContext()) ? false : true;
      }
    }
    catch (Exception e)
    {
      // Any failure, including a null guide name reaching toUpperCase, makes the whole result
      // null, so neither widget is touched.
      AppUtils.logException(e, false);
      o = null;
    }
    
    return o;
  }

  private final GuideActivityFragment fragment;

  private final boolean host;
  
  final TextView labelView;
  
  final View buttonView;
}
