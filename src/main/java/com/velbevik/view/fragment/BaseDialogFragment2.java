package com.velbevik.view.fragment;

import android.content.Context;
import android.location.Location;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.velbevik.dao.AttractionDao;
import com.velbevik.dao.TripDao;
import com.velbevik.view.AbstractMtripActivity;

/**
 * Base of the route, starting point, itinerary and purchase dialogs: the host screen and its databases,
 * the state checks, and the dialog answers and position updates handed on to the dialog's hooks.
 */
public abstract class BaseDialogFragment2 extends DialogFragment {

    /** @return the host activity, null once detached */
    public Context getContext() {
        return getActivity();
    }

    /** @return the host screen, null once detached */
    public final AbstractMtripActivity getMtripActivity() {
        FragmentActivity activity = getActivity();
        return activity instanceof AbstractMtripActivity ? (AbstractMtripActivity) activity : null;
    }

    /** @return the current guide's database */
    public AttractionDao getDataManager() {
        AbstractMtripActivity host = getMtripActivity();
        return host != null ? host.getGuideDao() : null;
    }

    public AttractionDao getRouteHelper() {
        return getDataManager();
    }

    /** @return the main database (trips, bookings) */
    public TripDao getDatabase() {
        AbstractMtripActivity host = getMtripActivity();
        return host != null ? host.getMainDao() : null;
    }

    /** @return true once the dialog may no longer use its activity */
    public boolean isFragmentGone() {
        FragmentActivity activity = getActivity();
        return activity == null || !isAdded() || isDetached() || isRemoving() || activity.isFinishing();
    }

    // The answers of the dialogs opened from this one (ItemActionListener) go to the hooks below.

    public void onItemAction(int type, String data) {
        onItemActionNUI(type, data);
    }

    public void onItemUpdate(int type, String data) {
        onItemUpdateNUI(type, data);
    }

    public void onItemRemoved(int type) {
        onItemRemovedNUI(type);
    }

    public void onItemActionNUI(int type, String data) {
    }

    public void onItemUpdateNUI(int type, String data) {
    }

    public void onItemRemovedNUI(int type) {
    }

    /** A new position (LocationCallback) goes to {@link #updateLocation(Location)}. */
    public void onLocationUpdate(Location location) {
        updateLocation(location);
    }

    public void updateLocation(Location location) {
    }
}
