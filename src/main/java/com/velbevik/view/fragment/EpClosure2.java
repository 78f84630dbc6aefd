/*
 * Background task that looks up a nearby photo name for the dialog's location and then, on the UI
 * thread, either shows the in-app locator at those coordinates or asks whether to open the
 * location in the maps application. The dialog's location field is read both in the background and
 * after it, so it must be set before execute.
 */
package com.velbevik.view.fragment;

import android.os.AsyncTask;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppUtils;
import com.velbevik.view.fragment.map.LocatePositionFragment;

/**
 * Checks map bounds to display a dialog notification
 */
final class EpClosure2
    extends AsyncTask
{

    EpClosure2(TransportAccoDialog transportaccodialog)
    {
        super();
        dialog = transportaccodialog;
    }

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        return checkLocationBounds();
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        super.onPostExecute((Boolean)obj);
        if(((Boolean)obj).booleanValue())
            LocatePositionFragment.showLocator(dialog.getChildFragmentManager(), dialog.location.getLatitude(), dialog.location.getLongitude());
        else
            BaseAlertDialogFragment.showConfirmDialog(dialog.getChildFragmentManager(), dialog.getString(R.string.Cancel), dialog.getString(R.string.OK), dialog.getString(R.string.Do_you_want_to_show_this_location_in_the_Maps_application__), dialog.getString(R.string.This_location_is_outside_the_map_boundaries), R.string.This_location_is_outside_the_map_boundaries);
    }

    private Boolean checkLocationBounds()
    {
        try
        {
            // A non-blank photo name counts as inside the map, and a blank one counts as outside.
            return Boolean.valueOf(!AppUtils.isBlank(dialog.findNearbyPhotoName(dialog.location.getLatitude(), dialog.location.getLongitude())));
        }
        catch(Exception exception)
        {
            AppUtils.logException(exception, false);
        }
        // Any exception, such as a missing location, is logged and treated as outside the bounds,
        // so onPostExecute never receives null.
        return Boolean.valueOf(false);
    }

    final TransportAccoDialog dialog;
}
