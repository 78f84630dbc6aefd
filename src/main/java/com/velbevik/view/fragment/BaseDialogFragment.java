package com.velbevik.view.fragment;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.velbevik.dao.AttractionDao;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.component.waiting.WaitingDialogFragment;
import com.velbevik.view.trip.TripActivitySwitchActivity;

/**
 * Base of the guide's dialog fragments: the host's databases and the state checks, and the removal of
 * a dialog shown earlier under the same tag.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    /** Removes the dialog shown under the tag, if any. */
    public static void removeExistingDialog(FragmentManager fm, String tag) {
        if (fm == null) {
            return;
        }
        Fragment previous = fm.findFragmentByTag(tag);
        if (previous instanceof DialogFragment) {
            ((DialogFragment) previous).dismissAllowingStateLoss();
        } else if (previous != null) {
            fm.beginTransaction().remove(previous).commitAllowingStateLoss();
        }
    }

    /** Shows the waiting dialog, in place of the dialog shown under the tag. */
    protected static void showLoading(FragmentManager fm, String tag) {
        removeExistingDialog(fm, tag);
        WaitingDialogFragment.show(fm, 95);
    }

    /** @return the host activity, null once detached */
    public Context getContext() {
        return getActivity();
    }

    /** @return the trip screen hosting the dialog */
    public final TripActivitySwitchActivity getTripActivity() {
        FragmentActivity activity = getActivity();
        return activity instanceof TripActivitySwitchActivity ? (TripActivitySwitchActivity) activity : null;
    }

    /** @return the current guide's database */
    public AttractionDao getDatabase() {
        FragmentActivity activity = getActivity();
        return activity instanceof AbstractMtripActivity ? ((AbstractMtripActivity) activity).getGuideDao() : null;
    }

    /** @return true once the dialog may no longer use its activity */
    public boolean isStale() {
        FragmentActivity activity = getActivity();
        return activity == null || !isAdded() || isDetached() || isRemoving() || activity.isFinishing();
    }

    public boolean isViewDestroyed() {
        return isStale() || getView() == null;
    }

    /**
     * The answer to a permission request. The support library of this build does not pass the answers
     * on to fragments; the host activity answers them (AbstractMainMtripActivity).
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
