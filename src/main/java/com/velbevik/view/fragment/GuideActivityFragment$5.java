/*
 * Resolves an affiliate link id to a URL in the background and opens it according to its form once
 * back on the UI thread. For booking search-result links it appends the trip's check-in and
 * check-out dates from the DAO's trip plan. onPostExecute then dispatches by suffix and prefix:
 * PDFs, internal scheme links for suggested itineraries, subject pickers, tags and articles, an
 * external guides app, and anything else non-blank in the in-app booking web view. The fragment
 * must be attached to an AbstractMtripActivity when the task starts.
 */
package com.velbevik.view.fragment;

import android.os.AsyncTask;

import com.velbevik.ActivityNavigator;
import com.velbevik.model.ContentPeriod;
import com.velbevik.storage.GuideLauncher;
import com.velbevik.util.AppUtils;
import com.velbevik.view.AbstractMtripActivity;

import java.util.Calendar;

final class GuideActivityFragment$5 extends AsyncTask
{

  /**
   * defSubjectId is the fallback subject passed to openTag when the tag has no attraction;
   * affiliateId selects the link to load.
   */
  GuideActivityFragment$5(GuideActivityFragment fragment, int defSubjectId, int affiliateId)
  {
    super();
    this.fragment = fragment;
    this.defSubjectId = defSubjectId;
    this.affiliateId = affiliateId;
  }

  @Override
  protected final Object doInBackground(Object[] arg0)
  {
    return buildUrl();
  }

  @Override
  protected final void onPostExecute(Object result)
  {
    String url = (String) result;
    super.onPostExecute(url);
    
    if ( ! this.fragment.isFragmentGone() )
    {
      this.fragment.hideProgress();
      
      // Checks run in this order, so a URL ending in .pdf opens as a PDF even if it also carries
      // an internal prefix. The empty string from a failed lookup matches no branch and opens
      // nothing.
      if ( url.endsWith(".pdf") )
      {
        GuideLauncher.openPdf((AbstractMtripActivity) this.fragment.getActivity(), url);
      } else if ( url.startsWith("mtrip://suggested_itineraries")){
          ActivityNavigator.getInstance().openSuggestedItinerary(this.fragment.getActivity());
      }
      else if ( url.startsWith("luxeguides://"))
      {
        try
        {
          // Launches the external app if it is installed, otherwise opens its store listing;
          // failures are logged rather than thrown.
          if (AppUtils.isAppInstalled("com.luxe.guides", this.fragment.getAppContext()))
          {
            AppUtils.launchPackage("com.luxe.guides", this.fragment.getActivity(), false);
          }
          else
          {

            ActivityNavigator.getInstance().openExternalUrlFromActivity("market://details?id=com.luxe.guides", ((AbstractMtripActivity) this.fragment.getActivity()));
          
          }
        }catch(Exception e){
          AppUtils.logException(e, false);
        }
      }
      else if ( url.startsWith("mtrip://subjects?type="))
      {
        // The prefix is 22 characters long, so everything after type= is passed on; for example, a
        // URL ending type=hotel passes hotel.
        PoiSelectionDialogFragment.newInstance(url.substring(22)).show(this.fragment.getActivity().getSupportFragmentManager(), PoiSelectionDialogFragment.class.toString());
      }
      else if ( url.startsWith("mtrip://tag/"))
      {
        // Strips the 12-character prefix, so a URL ending tag/15 opens tag 15 with defSubjectId as
        // the fallback subject.
        this.fragment.openTag(Integer.valueOf(url.substring(12)).intValue(), this.defSubjectId);
      }
      else if ( url.startsWith("mtrip://article/"))
      {
        // The prefix is 16 characters, so a URL ending article/42 yields article id 42.
        this.fragment.openArticle(Integer.valueOf(url.substring(16)));
      }
      else if ( !AppUtils.isBlank(url) )
      {
        ActivityNavigator.getInstance().openBookingWebView(-1, (AbstractMtripActivity) this.fragment.getActivity(), "", url);
      }
    }
  }

  @Override
  protected final void onPreExecute()
  {
    // Sends handler message 95 to the host activity before the background work starts;
    // onPostExecute calls hideProgress when it is done.
    super.onPreExecute();
    ((AbstractMtripActivity) this.fragment.getActivity()).sendHandlerMessage(95);
  }

  private String buildUrl()
  {
    String url;
    try
    {
      url = this.fragment.getDao().getAffiliateUrl(this.affiliateId);
      
      if (url.startsWith("http://m.booking.com/searchresults"))
      {
        // append the trip's check-in and check-out dates to the search
        ContentPeriod contentperiod = this.fragment.getDao().getTripPlan();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(contentperiod.getStartMillis());
        String checkinDay = ""+calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, hence the +1: a start on day 5 of month index 2 gives
        // checkin_monthday=5 and checkin_year_month=<year>-3, with no zero padding.
        String checkinYearMonth = calendar.get(Calendar.YEAR)+"-"+(calendar.get(Calendar.MONTH) + 1);
        calendar.setTimeInMillis(contentperiod.getEndMillis());
        String checkoutDay = ""+calendar.get(Calendar.DAY_OF_MONTH);
        String checkoutYearMonth = calendar.get(Calendar.YEAR)+"-"+(calendar.get(Calendar.MONTH) + 1);
        
        if (! AppUtils.isBlank(checkinDay) && ! AppUtils.isBlank(checkinYearMonth) && ! AppUtils.isBlank(checkoutDay) && ! AppUtils.isBlank(checkoutYearMonth))
        {
          url = url + "&checkin_monthday=" + checkinDay + "&checkin_year_month=" + checkinYearMonth + "&checkout_monthday=" + checkoutDay
              + "&checkout_year_month=" + checkoutYearMonth + "&do_availability_check=1&order=popularity";
        }
      }
    }
    catch(Exception e)
    {
      // A null URL from the DAO or a missing trip plan ends up here, and the empty string makes
      // onPostExecute open nothing.
      AppUtils.logException(e, false);
      url = "";
    }
    
    return url;
  }

  private final GuideActivityFragment fragment;

  private final int defSubjectId;
  
  private final int affiliateId;
}
