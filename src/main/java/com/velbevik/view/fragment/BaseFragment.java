package com.velbevik.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;

import com.velbevik.dao.AttractionDao;
import com.velbevik.dao.JournalDao;
import com.velbevik.dao.TripDao;
import com.velbevik.model.AccountPrefs;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.PreferencesHelper;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.AbstractFacebookActivity;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.component.ImageLoader;

/**
 * Base of the guide's fragments. The databases, the image loader and the contexts come from the host
 * activity (an {@link AbstractMtripActivity}); the state checks tell whether the fragment may still
 * touch its activity and views. The first commit names each of these accessors several ways; every
 * name hands on to one of the methods below.
 */
public abstract class BaseFragment extends Fragment {

    /** The application's preferences, from the attachment on. */
    public AppPreferences settings;

    // ------------------------------------------------------------------ life cycle

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        settings = AppPreferences.getInstance(activity.getApplicationContext());
        onAttach((Context) activity);
    }

    /** Called when the fragment is attached to its host (the activity). */
    public void onAttach(Context context) {
    }

    // ------------------------------------------------------------------ contexts

    /** @return the host activity, null once detached */
    public Context getContext() {
        return getActivity();
    }

    public Context getHostContext() {
        return getContext();
    }

    public Context getActivityContext() {
        return getContext();
    }

    public Context getSafeContext() {
        return getContext();
    }

    /** @return the inflater of the host activity */
    public LayoutInflater getLayoutInflater() {
        return getActivity().getLayoutInflater();
    }

    /** @return the application context, null once detached */
    /** @return the signed-in user's account */
    public final AccountPrefs getUserInfo() {
        return AppPreferences.getInstance(getAppContext()).getUserInfo(getAppContext());
    }

    public Context getAppContext() {
        FragmentActivity activity = getActivity();
        return activity != null ? activity.getApplicationContext() : null;
    }

    // ------------------------------------------------------------------ host and databases

    /** @return the host activity when it is one of the guide's screens, else null */
    protected final AbstractMtripActivity getMtripActivity() {
        FragmentActivity activity = getActivity();
        return activity instanceof AbstractMtripActivity ? (AbstractMtripActivity) activity : null;
    }

    public AbstractFacebookActivity getFacebookActivity() {
        FragmentActivity activity = getActivity();
        return activity instanceof AbstractFacebookActivity ? (AbstractFacebookActivity) activity : null;
    }

    /** @return the current guide's database, the host's one when there is a host screen */
    public AttractionDao getDao() {
        AbstractMtripActivity host = getMtripActivity();
        if (host != null) {
            return host.getGuideDao();
        }
        Context context = getAppContext();
        return context != null ? PreferencesHelper.getInstance(context).getDao(context) : null;
    }

    public AttractionDao getAttractionDao() {
        return getDao();
    }

    public AttractionDao getDb() {
        return getDao();
    }

    public AttractionDao getSession() {
        return getDao();
    }

    public AttractionDao getDataSource() {
        return getDao();
    }

    public AttractionDao getModel() {
        return getDao();
    }

    public AttractionDao getDatabase() {
        return getDao();
    }

    public AttractionDao getDataProvider() {
        return getDao();
    }

    public AttractionDao getDataManager() {
        return getDao();
    }

    public AttractionDao getMapData() {
        return getDao();
    }

    public AttractionDao getPoiStore() {
        return getDao();
    }

    public AttractionDao getSettings() {
        return getDao();
    }

    public AttractionDao getTripManager() {
        return getDao();
    }

    /** @return the main database (trips, bookings, flights) */
    public TripDao getMainDao() {
        AbstractMtripActivity host = getMtripActivity();
        return host != null ? host.getMainDao() : null;
    }

    public TripDao getFlightService() {
        return getMainDao();
    }

    /** @return the trip journal of the current guide */
    public JournalDao getJournalDao() {
        AbstractMtripActivity host = getMtripActivity();
        return host != null ? host.getTripDao() : null;
    }

    public JournalDao getDaoSession() {
        return getJournalDao();
    }

    public ImageLoader getImageLoader() {
        AbstractMtripActivity host = getMtripActivity();
        return host != null ? host.getComponentHelper() : null;
    }

    public ImageLoader getComponent() {
        return getImageLoader();
    }

    // ------------------------------------------------------------------ state

    /** @return true once the fragment may no longer use its activity */
    public boolean isFragmentGone() {
        FragmentActivity activity = getActivity();
        return activity == null || !isAdded() || isDetached() || isRemoving() || activity.isFinishing();
    }

    /** Its callers read it as "the fragment is gone", as the other names. */
    public boolean isActive() {
        return isFragmentGone();
    }

    public boolean isInactive() {
        return isFragmentGone();
    }

    public boolean isGone() {
        return isFragmentGone();
    }

    public boolean isFinishing() {
        return isFragmentGone();
    }

    public boolean isInvalid() {
        return isFragmentGone();
    }

    public boolean isUnavailable() {
        return isFragmentGone();
    }

    public boolean isUiGone() {
        return isFragmentGone();
    }

    public boolean isNotAttached() {
        return isFragmentGone();
    }

    public boolean isDetachedState() {
        return isFragmentGone();
    }

    public boolean isDetachedFromActivity() {
        return isFragmentGone();
    }

    public boolean isDetachedOrFinishing() {
        return isFragmentGone();
    }

    public boolean isStopped() {
        return isFragmentGone() || !isResumed();
    }

    /** @return true once the fragment's views are gone */
    public boolean isViewReleased() {
        return isFragmentGone() || getView() == null;
    }

    public boolean isViewDestroyed() {
        return isViewReleased();
    }

    /** @return true when the feature needs the premium guide (the upgrade offer is shown then) */
    public boolean isPremiumRequired() {
        AbstractMtripActivity host = getMtripActivity();
        return host != null && host.isPremiumRequired();
    }

    // ------------------------------------------------------------------ progress, sharing

    /** Shows the host's waiting dialog of the given id. */
    public void showProgress(int dialogId) {
        AbstractMtripActivity host = getMtripActivity();
        if (host != null) {
            host.showProgress(dialogId);
        }
    }

    public void showLoading(int dialogId) {
        showProgress(dialogId);
    }

    /** Hides the host's waiting dialog. */
    public void hideProgress(int dialogId) {
        AbstractMtripActivity host = getMtripActivity();
        if (host != null) {
            host.notifyProgress(dialogId);
        }
    }

    public void hideProgress() {
        hideProgress(0);
    }

    public void hideLoading(int dialogId) {
        hideProgress(dialogId);
    }

    /** Shares the item of the given code on Facebook through the host. */
    public void showFooter(int code) {
        AbstractFacebookActivity host = getFacebookActivity();
        if (host != null) {
            host.shareToFacebook(code);
        }
    }

    public void setProgress(int code) {
        showFooter(code);
    }

    // ------------------------------------------------------------------ keys of the saved state

    /** @return the preference key of the fragment's saved state */
    public String getStateKey() {
        SessionUtils.ensureSession(getAppContext());
        return getClass().getName() + SessionUtils.getSessionKey();
    }

    public String getSettingsKey() {
        return getStateKey();
    }

    public String getPrefKey() {
        return getStateKey();
    }
}
