/*
 * Loads the trip plan off the main thread and asks the POI detail fragment which trip action
 * applies to it. Back on the main thread, it hides the progress shown at start, passes the plan to
 * the host activity, then opens the dialog or screen matching the action code. Progress is shown
 * and hidden under the same value, 95.
 */
package com.velbevik.view.poi;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.velbevik.ActivityNavigator;
import com.velbevik.model.ContentPeriod;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.AccommodationDatesDialogFragment;
import com.velbevik.view.AddToTripDialogFragment;

final class JClosure
  extends AsyncTask
{
  /**
   * Shared by both threads: read in the background for the DAO, then on the main thread for UI
   * calls.
   */
  final PoiDetailFragment fragment;
  private ContentPeriod period;

  JClosure(PoiDetailFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  protected final Object doInBackground(Object... params)
  {
    ContentPeriod period = this.fragment.getDao().getTripPlan();
    // Kept in a field so onPostExecute can pass the loaded plan to the activity.
    this.period = period;
    return this.fragment.resolveTripAction(period);
  }

  @Override
  protected final void onPostExecute(Object result)
  {
    // The result must be an Integer; a null would throw when unboxed by the switch.
    Integer action = (Integer)result;
    // When the fragment is gone, nothing runs here, including hiding the progress.
    if (!this.fragment.isFragmentGone())
    {
      this.fragment.hideProgress(95);
      ((AbstractGuideHtmlPoiActivity)this.fragment.getActivity()).setTripInfo(this.period);
      switch (action)
      {
      case 10:
      {
        ActivityNavigator.getInstance();
        int poiId = this.fragment.poi.poiId;
        Fragment hostFragment = this.fragment;
        AppPreferences preferences = AppPreferences.getInstance(hostFragment.getActivity().getApplicationContext());
        String name = AddToTripDialogFragment.class.getName();
        SessionUtils.ensureSession(hostFragment.getActivity().getApplicationContext());
        // Stores the POI id under a key built from the dialog's class name and the session suffix,
        // before the dialog is shown.
        preferences.setIntPref("id_poi_key_of_br_" + name + "_" + SessionUtils.getKeySuffix(), poiId);
        AddToTripDialogFragment.show(hostFragment.getChildFragmentManager());
        break;
      }
      case 11:
      {
        ActivityNavigator.getInstance();
        ActivityNavigator.getInstance().openGuideTripJournal(this.fragment.getActivity());
        break;
      }
      case 12:
      {
        ActivityNavigator.getInstance();
        FragmentManager childFragmentManager = this.fragment.getChildFragmentManager();
        new SetItineraryDialogFragment().show(childFragmentManager, SetItineraryDialogFragment.class.toString());
        break;
      }
      case 14:
        ActivityNavigator.getInstance().openTrip(this.fragment.getActivity(), true);
        break;
      case 144:
      {
        ActivityNavigator.getInstance();
        int poiId = this.fragment.poi.poiId;
        // Unlike the cases that use the child fragment manager, this dialog goes on the activity's
        // fragment manager and receives the POI id directly.
        AccommodationDatesDialogFragment.showDialog(this.fragment.getActivity().getSupportFragmentManager(), poiId);
        break;
      }
      default:
        break;
      }
    }
  }

  @Override
  protected final void onPreExecute()
  {
    this.fragment.showProgress(95);
  }
}
