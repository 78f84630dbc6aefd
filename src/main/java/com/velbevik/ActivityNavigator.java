/*
 * Routes the app from one screen to another and shows its dialogs. Most open methods first write
 * the state the target screen needs, either into AppPreferences or into shared singletons such as
 * AppConfig, AppConfig2, PoiDraft and AppSingleton, and then build an Intent for the target
 * activity. Preference keys are a prefix, the target class name and the session key from
 * SessionUtils. Each Intent then goes to one of three private launchers, which start it plainly or
 * for a result, optionally finish the caller and turn off the transition animation; all three cast
 * the Context to Activity, so callers must pass an activity. The show methods put dialog or search
 * fragments on a caller's FragmentManager, and several record that manager weakly so
 * dismissDialogs can clear their dialogs later. Map screens come back through openMapMode, which
 * reads the map mode and the origin place screen stored by the map openers.
 */
package com.velbevik;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.depaso.euskadiguide.R;
import com.velbevik.config.AppConfig;
import com.velbevik.config.AppConfig2;
import com.velbevik.app.AppSingleton;
import com.velbevik.app.PoiDraft;
import com.velbevik.time.BrowserMode;
import com.velbevik.time.BrowserMode2;
import com.velbevik.time.HtmlSource;
import com.velbevik.types.LocationMode;
import com.velbevik.time.MapMode;
import com.velbevik.types.TravelMode;
import com.velbevik.dao.AttractionDao;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.storage.StoragePaths;
import com.velbevik.location.LastLocationCache;
import com.velbevik.osm.geo.GeoBounds;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Constants;
import com.velbevik.util.GuideUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.util.Utils;
import com.velbevik.view.AbstractMainMtripActivity;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.CursorDialogFragment;
import com.velbevik.view.AddAPoiActivity;
import com.velbevik.view.AddAPoiEditActivity;
import com.velbevik.view.AugmentedRealityActivity;
import com.velbevik.view.CurrencyConverterActivity;
import com.velbevik.view.DialogChangePicturePoiActivity;
import com.velbevik.view.DialogShareItineraryLinkActivity;
import com.velbevik.view.EditFieldActivity;
import com.velbevik.view.EditPictureCommentActivity;
import com.velbevik.view.GuideAboutWebViewActivity;
import com.velbevik.view.GuideAboutYourVoyageActivity;
import com.velbevik.view.GuideActivity;
import com.velbevik.view.GuideAdsActivity;
import com.velbevik.view.GuideAroundMeActivity;
import com.velbevik.view.GuideBookingDateActivity;
import com.velbevik.view.GuideBookingWebViewActivity;
import com.velbevik.view.GuideChooserMtripLoginActivity;
import com.velbevik.view.GuideContainerPanelListActivity;
import com.velbevik.view.GuideContainerSettingsActivity;
import com.velbevik.view.GuideContainerSplashScreenActivity;
import com.velbevik.view.GuideContainerTravelSettingsActivity;
import com.velbevik.view.GuideIAMtripEditActivity;
import com.velbevik.view.GuideJoinMtripActivity;
import com.velbevik.view.GuideLoadTripActivity;
import com.velbevik.view.GuideLoadVoyageActivity;
import com.velbevik.view.GuideLoginActivity;
import com.velbevik.view.GuideLoginMainActivity;
import com.velbevik.view.GuideLoginRegisterActivity;
import com.velbevik.view.GuideMoreSubwayActivity;
import com.velbevik.view.GuideMtripLoginActivity;
import com.velbevik.view.GuideNearByPlaceActivity;
import com.velbevik.view.GuideOthersDestinationsActivity;
import com.velbevik.view.GuidePoiPhotoActivityNew;
import com.velbevik.view.GuidePoiPhotoEditPictureCommentActivity;
import com.velbevik.view.GuidePostCardActivity;
import com.velbevik.view.GuidePostCardJournalActivity;
import com.velbevik.view.GuideRateReviewActivity;
import com.velbevik.view.GuideSearchArticleListActivity;
import com.velbevik.view.GuideSuggestedItineraryActivity;
import com.velbevik.view.GuideTreeArticleListActivity;
import com.velbevik.view.GuideUsersReviewActivity;
import com.velbevik.view.GuideVoyageActivity;
import com.velbevik.view.GuideVoyageDocumentsActivity;
import com.velbevik.view.GuideVoyageEditActivity;
import com.velbevik.view.GuideVoyageSelectionActivity;
import com.velbevik.view.GuideYourAgencyActivity;
import com.velbevik.view.InfoTabWebViewActivity;
import com.velbevik.view.InternalWebViewPageActivity;
import com.velbevik.view.ItineraryOptionsDialogFragment;
import com.velbevik.view.MorePanelHelpListActivity;
import com.velbevik.view.MorePanelListActivity;
import com.velbevik.view.MoreSearchPoiListActivity;
import com.velbevik.view.MoreSettingsActivity;
import com.velbevik.view.RouteDialogFragment;
import com.velbevik.view.SaveUserItineraryProgressActivity;
import com.velbevik.view.SavedItemsActivity;
import com.velbevik.view.ShareItemsDetailActivity;
import com.velbevik.view.ShareJournalProgressActivity;
import com.velbevik.view.SynchronisationTaskUpdateActivity;
import com.velbevik.view.TimePickerFragment;
import com.velbevik.view.DatePickerFragment;
import com.velbevik.view.WebViewActivity;
import com.velbevik.view.WebViewDescriptionActivity;
import com.velbevik.view.album.AbstractAlbumPictureFullScreenActivity;
import com.velbevik.view.album.DialogShareAlbumActivity;
import com.velbevik.view.browse.GuideBrowserCheckInListActivity;
import com.velbevik.view.browse.GuideBrowserCouponListActivity;
import com.velbevik.view.browse.GuideBrowserFilteredListActivity;
import com.velbevik.view.browse.GuideBrowserGeofenceListActivity;
import com.velbevik.view.browse.GuideBrowserListActivity;
import com.velbevik.view.browse.GuideBrowserListPassTourActivity;
import com.velbevik.view.browse.GuideBrowserNearAccomodationListActivity;
import com.velbevik.view.browse.GuideBrowserOnMyWayListActivity;
import com.velbevik.view.fragment.BaseAlertDialogFragment;
import com.velbevik.view.fragment.EditNameDialog;
import com.velbevik.view.fragment.InfoDialog;
import com.velbevik.view.fragment.JournalDialog;
import com.velbevik.view.fragment.ProgressDialog;
import com.velbevik.view.fragment.SearchFragment;
import com.velbevik.view.fragment.SearchStreetFragment;
import com.velbevik.view.fragment.UserMessageDialog;
import com.velbevik.view.journal.GuideTripJournalActivity;
import com.velbevik.view.journal.GuideTripJournalAddPictureDActivity;
import com.velbevik.view.journal.GuideTripJournalEditNoteActivityNEW;
import com.velbevik.view.journal.GuideTripJournalEditNoteOnlyActivity;
import com.velbevik.view.journal.GuideTripJournalMainActivity;
import com.velbevik.view.journal.GuideTripJournalShareJournalLinkDialogActivity;
import com.velbevik.view.map.GuideBrowserMapActivity;
import com.velbevik.view.map.GuideBrowserMapCheckInActivity;
import com.velbevik.view.map.GuideBrowserMapNearMyAccomodationActivity;
import com.velbevik.view.map.GuideBrowserMapOnMyWayActivity;
import com.velbevik.view.map.LocateOnMapActivity;
import com.velbevik.view.map.LocatePOIOnMapActivity;
import com.velbevik.view.map.MapViewActivity;
import com.velbevik.view.map.MapViewRoutingActivity;
import com.velbevik.view.map.TripMapActivity;
import com.velbevik.view.map.TripMapSwitchActivity;
import com.velbevik.view.poi.AbstractGuideHtmlPoiActivity;
import com.velbevik.view.poi.GuideHtmlPoiBrowserCouponActivity;
import com.velbevik.view.poi.GuideHtmlPoiBrowserCouponMapActivity;
import com.velbevik.view.poi.GuideHtmlPoiBrowserCouponRelatedActivity;
import com.velbevik.view.poi.GuideHtmlPoiBrowserCouponSingleActivity;
import com.velbevik.view.postcard.DialogChangePicturePostCardActivity;
import com.velbevik.view.postcard.DialogSendPostCardActivity;
import com.velbevik.view.postcard.WriteYourMessageActivity;
import com.velbevik.view.publish.GuidePublishJournalActivity;
import com.velbevik.view.publish.GuideTripJournalSettingsActivity;
import com.velbevik.view.publish.GuideUpdateSyncActivity;
import com.velbevik.view.trip.CityAreaListDialog;
import com.velbevik.view.trip.ItineraryListFragment;
import com.velbevik.view.trip.ItineraryMenuDialog;
import com.velbevik.view.trip.PoiDetailDialog;
import com.velbevik.view.trip.TripActivity;
import com.velbevik.view.trip.TripActivitySwitchActivity;
import com.velbevik.view.trip.TripCategoriesFragment;
import com.velbevik.view.trip.TripGeniusActivity;
import com.velbevik.view.trip.TripSettingActivity;

import org.mapsforge.a.a.a_2;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Final, with a private constructor, so the only instance is the one getInstance creates. Both
 * fields are static and shared by every caller in the process; the instance itself carries no
 * state, so instance and static methods behave the same apart from how they are reached.
 */
public final class ActivityNavigator
{
    /**
     * Null until the first getInstance call, then kept for the life of the process.
     */
    private static ActivityNavigator                   instance;
    
    /** The fragment manager of the last dialog shown through the navigator, see {@link #dismissDialogs()}. */
    private static WeakReference<FragmentManager>      dialogManager;
    
    /**
     * @param currentFragmentManager
     */
    public static void showSearchFragment(final FragmentManager currentFragmentManager)
    {
        // A new SearchFragment is made on each call, so any search screen already in
        // R.id.searchContentVG is replaced rather than reused.
        final SearchFragment searchFragment = new SearchFragment();
        final FragmentTransaction fragmentTransaction = currentFragmentManager.beginTransaction();
        // The tag is the class's getName(), so the current search screen can be found with
        // findFragmentByTag(SearchFragment.class.getName()); the dialog openers further down tag
        // with toString() instead, and the two forms do not match.
        fragmentTransaction.replace(R.id.searchContentVG, searchFragment, SearchFragment.class.getName());
        // Putting the replace on the back stack with a null name lets handleBackPress pop it and
        // bring back whatever the container held before.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        // Runs the commit now instead of on the next main-loop pass, so the fragment is attached
        // when this method returns; it has to be called on the main thread and not from inside
        // another fragment transaction.
        currentFragmentManager.executePendingTransactions();
    }
    
    /**
     * @param category
     * @param currentFragmentManager
     */
    public static void showCategorySearchFragment(final String category, final FragmentManager currentFragmentManager)
    {
        final FragmentTransaction fragmentTransaction = currentFragmentManager.beginTransaction();
        // Same steps as showSearchFragment but with a SearchStreetFragment built from the category
        // string, tagged with its own class name so the two kinds of search screen can be told
        // apart by tag.
        fragmentTransaction.replace(R.id.searchContentVG, SearchStreetFragment.newInstance(category), SearchStreetFragment.class.getName());
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        // Executing at once here too means a back press right after this call already finds the
        // new entry on the stack.
        currentFragmentManager.executePendingTransactions();
    }
    
    /**
     * @param currentActivity
     * @param currentFragmentManager
     * @return true when the back stack was empty
     */
    public static boolean handleBackPress(final Activity currentActivity, final FragmentManager currentFragmentManager)
    {
        // Starts as true, so with an empty back stack the caller learns that nothing was popped
        // and can go on with its own back handling.
        boolean result = true;
        if (currentFragmentManager.getBackStackEntryCount() > 0)
        {
            // popBackStack is asynchronous: the top entry, for example a fragment added by
            // showSearchFragment, is removed on a later main-loop pass, not before this method
            // returns.
            currentFragmentManager.popBackStack();
            // The soft keyboard is hidden only when something was popped; with an empty stack it
            // is left as it is.
            AppUtils.hideKeyboard(currentActivity);
            // false tells the caller that this back press has been consumed by the fragment stack.
            result = false;
        }
        return result;
    }
    
    /**
     * @param currentActivity
     * @param message
     * @param code
     */
    public static void showConfirmDialogWithCode(final FragmentActivity currentActivity, final String message, final int code)
    {
        getInstance();
        // Cancel is the first button and OK the second; the code goes through showChoiceDialog and
        // showChoiceDialogWithTag to BaseAlertDialogFragment.show with no other message.
        showChoiceDialog(currentActivity, currentActivity.getString(R.string.Cancel), currentActivity.getString(R.string.OK), message, code);
    }
    
    /**
     * @return the shared navigator
     */
    public static ActivityNavigator getInstance()
    {
        if (instance == null)
        {
            instance = new ActivityNavigator();
        }
        return instance;
    }
    
    private ActivityNavigator()
    {
        // Empty implementation
    }
    
    /**
     * @param currentActivity
     */
    public static void showAbortDownloadDialog(final FragmentActivity currentActivity)
    {
        // The fixed dialog code 560 is what the screen handling the answer receives for this
        // download question, so the two must stay in step.
        showConfirmDialogWithCode(currentActivity, currentActivity.getString(R.string.This_one_time_download_is_required_to_run_the_guide___Are_you_sure_you_want_to_abort_the_download__),
                560);
    }
    
    /**
     * @param currentActivity
     * @param message
     */
    public static void showCancelDialog(final FragmentActivity currentActivity, final String message)
    {
        getInstance();
        // A single-button alert whose only button is labelled Cancel, with alert code 6.
        showOkDialogOnManager(currentActivity.getSupportFragmentManager(), currentActivity.getString(R.string.Cancel), message, 6);
    }
    
    /**
     * @param currentActivity
     * @param message
     */
    public static void showOkDialog(final FragmentActivity currentActivity, final String message)
    {
        getInstance();
        // Single OK button with alert code 1; showWarningDialog takes the same path with the
        // Cancel label and code 2.
        showOkDialogOnManager(currentActivity.getSupportFragmentManager(), currentActivity.getString(R.string.OK), message, 1);
    }
    
    /**
     * @param currentActivity
     * @param title
     * @param message
     */
    public static void showMessageDialog(final FragmentActivity currentActivity, final String title, final String message)
    {
        try
        {
            // The manager is recorded before the show call, so it is remembered for dismissDialogs
            // even when showing then throws.
            rememberDialogManager(currentActivity.getSupportFragmentManager());
            // This overload takes a button label, a title and a message but no alert code, unlike
            // showOkDialogOnManager.
            BaseAlertDialogFragment.show(currentActivity.getSupportFragmentManager(), currentActivity.getString(R.string.OK), title, message);
        }
        catch (Exception e)
        {
            // Exceptions from showing, such as a fragment commit after the activity saved its
            // state, are only logged and not thrown to the caller.
            AppUtils.logException(e, false);
        }
    }
    
    /**
     * @param currentActivity
     * @param message
     */
    public static void showWarningDialog(final FragmentActivity currentActivity, final String message)
    {
        getInstance();
        // Same single-button path as showOkDialog, differing only in the Cancel label and alert
        // code 2.
        showOkDialogOnManager(currentActivity.getSupportFragmentManager(), currentActivity.getString(R.string.Cancel), message, 2);
    }
    
    /**
     * @param currentActivity
     * @param button1
     * @param button2
     * @param message
     * @param code
     */
    public static void showChoiceDialog(final FragmentActivity currentActivity, final String button1, final String button2, final String message, final int code)
    {
        // Passes a null other message and uses the activity's support fragment manager; the choice
        // dialog always ends in showProgressDialog with isNotProgress true.
        showChoiceDialogWithTag(currentActivity.getSupportFragmentManager(), button1, button2, message, code, null);
    }
    
    /**
     * @param manager
     * @param button1
     * @param button2
     * @param message
     * @param code
     * @param otherMsg
     */
    public static void showChoiceDialogWithTag(final FragmentManager manager, final String button1, final String button2, final String message, final int code, final String otherMsg)
    {
        // isNotProgress is true, so the plain BaseAlertDialogFragment is shown and never the
        // ProgressDialog; the "loading" tag is handed on, but only the progress branch uses a tag.
        showProgressDialog(manager, button1, button2, message, code, otherMsg, true, "loading");
    }
    
    /**
     * @param manager
     * @param button1
     * @param button2
     * @param message
     * @param code
     * @param otherMsg
     * @param isNotProgress
     * @param tag
     */
    public static void showProgressDialog(final FragmentManager manager, final String button1, final String button2, final String message, final int code, final String otherMsg, final boolean isNotProgress,
            final String tag)
    {
        try
        {
            // Recorded before either branch, so dismissDialogs targets this manager whichever kind
            // of dialog is shown.
            rememberDialogManager(manager);
            // true selects the two-button alert; false selects ProgressDialog, which is the only
            // branch that also receives the tag.
            if (isNotProgress)
            {
                BaseAlertDialogFragment.show(manager, button1, button2, message, code, otherMsg);
            }
            else
            {
                ProgressDialog.show(manager, button1, button2, message, code, otherMsg, tag);
            }
        }
        catch (Exception e)
        {
            // Failures in either branch are logged and swallowed, so callers never see an
            // exception from showing.
            AppUtils.logException(e, false);
        }
    }
    
    /**
     * @param fragmentManager
     * @param ok
     * @param message
     * @param alertCode
     */
    public static void showOkDialogOnManager(final FragmentManager fragmentManager, final String ok, final String message, final int alertCode)
    {
        try
        {
            rememberDialogManager(fragmentManager);
            // This four-argument show takes one button label, the message and an alert code;
            // showOkDialog, showCancelDialog, showWarningDialog and showStorageSpaceDialog all
            // funnel into it.
            BaseAlertDialogFragment.show(fragmentManager, ok, message, alertCode);
        }
        catch (Exception e)
        {
            // A failed show is logged, and the manager recorded just above stays the one
            // dismissDialogs will use.
            AppUtils.logException(e, false);
        }
    }
    
    /**
     * @param fragmentManager
     * @param title
     * @param message
     * @param alertCode
     */
    public static void showInfoDialog(final FragmentManager fragmentManager, final String title, final String message, final int alertCode)
    {
        try
        {
            rememberDialogManager(fragmentManager);
            // The last argument is an empty string here, while showSyncProgress and showSyncResult
            // pass null for it.
            InfoDialog.show(fragmentManager, title, message, alertCode, "");
        }
        catch (Exception e)
        {
            AppUtils.logException(e, false);
        }
    }
    
    /**
     * @param currentActivity
     */
    public final void showSyncProgress(final FragmentActivity currentActivity)
    {
        // Posted with runOnUiThread so this can be called from a background thread; when already
        // on the UI thread the Runnable runs at once.
        currentActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Does not call rememberDialogManager, so it leaves alone the manager
                // dismissDialogs uses; the answer comes under DIALOG_CODE_ASK_CONTINUE_SYNC.
                InfoDialog.show(currentActivity.getSupportFragmentManager(), currentActivity.getString(R.string.attention), currentActivity.getString(R.string.sync_progress),
                        Constants.DIALOG_CODE_ASK_CONTINUE_SYNC, null);
            }
        });
    }

    /**
     * @param currentActivity
     */
    public final void showSyncResult(final FragmentActivity currentActivity)
    {
        currentActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Reuses the dialog code of showSyncProgress, so only the title and text tell the
                // two sync dialogs apart.
                InfoDialog.show(currentActivity.getSupportFragmentManager(), currentActivity.getString(R.string.sync_result_title), currentActivity.getString(R.string.sync_result),
                        Constants.DIALOG_CODE_ASK_CONTINUE_SYNC, null);
            }
        });
    }
    /**
     * @param currentActivity
     * @param otherMsg
     */
    public static void showPasswordErrorDialog(final FragmentActivity currentActivity, final String otherMsg)
    {
        getInstance();
        // Forgot password is the first button and Cancel the second; the message joins two strings
        // with a blank line between them, and code 9 and otherMsg are passed on unchanged.
        showChoiceDialogWithTag(currentActivity.getSupportFragmentManager(), currentActivity.getString(R.string.Forgot_password), currentActivity.getString(R.string.Cancel),
                currentActivity.getString(R.string.The_login_information_corresponds_to_an_account_but_the_password_is_incorrect) + "\n\n" + currentActivity.getString(R.string.If_you_want_to_create_a_new_account_modify_the_username_and_email_address___If_you_have_forgotten_your_password_we_can_send_you_a_link_to_reset_your_password),
                                9, otherMsg);
    }
    
    /**
     * @param currentActivity
     */
    public static void showStorageSpaceDialog(final FragmentActivity currentActivity)
    {
        // The free-space figure comes from AppUtils.getAvailableStorage and is inserted into the
        // message next to the fixed required value 2.
        final long freeSpace = AppUtils.getAvailableStorage();
        // getString with format arguments fills the resource's placeholders in order: 2L first,
        // then freeSpace, then a contact string.
        final String ss = currentActivity.getString(R.string.For_100_POURCENT__offline_access__please_ensure_that_you_have_enough_space_available_on_your_device___External_storage_required_tow_points__decimalValue__Mb__decimalValue__Mb_available___If_this_message_persists__please_contact_us_at_STRING__,
                2L, freeSpace, "support@guide.example");
        getInstance();
        // Alert code 654 lets the answer to this storage warning be told apart from the other
        // single-button alerts.
        showOkDialogOnManager(currentActivity.getSupportFragmentManager(), currentActivity.getString(R.string.OK), ss, 654);
    }
    
    /**
     * @param currentActivity
     * @param poiFragmentClass
     */
    public final void openHtmlPoiActivity(final Context currentActivity, final Class<? extends AbstractGuideHtmlPoiActivity> poiFragmentClass)
    {
        // A null class falls back to the guide's home through openGuide, which also clears the
        // is_browser_open preference.
        if (poiFragmentClass == null)
        {
            openGuide(currentActivity);
        }
        else
        {
            // The caller is finished, so the place screen replaces it instead of stacking on top.
            startActivitySafely(currentActivity, true, new Intent(currentActivity, poiFragmentClass));
        }
    }
    
    /**
     * @param currentActivity
     * @param poiFragmentClass
     * @param parentIntent
     */
    public final void openHtmlPoiActivityWithParent(final Context currentActivity, final Class<? extends AbstractGuideHtmlPoiActivity> poiFragmentClass, final Intent parentIntent)
    {
        final Intent i = new Intent(currentActivity, poiFragmentClass);
        // Intent is Parcelable, so the caller's own intent can be nested whole as the
        // KY_PARENT_INTENT extra for the opened screen to read.
        i.putExtra("KY_PARENT_INTENT", parentIntent);
        startActivitySafely(currentActivity, true, i);
    }
    
    /**
     * @param currentActivity
     */
    public final void openGuide(final Context currentActivity)
    {
        // Clears is_browser_open before the guide screen starts, so that screen begins without
        // that stored flag.
        AppPreferences.getInstance(currentActivity.getApplicationContext()).removePref("is_browser_open");
        // Goes through openActivityClass, so the Intent is built from the application context and
        // the caller is finished.
        openActivityClass(currentActivity, GuideActivity.class, true);
    }

    /**
     * @param currentActivity
     */
    public final void openPoiCouponBrowser(final Context currentActivity)
    {
        startActivitySafely(currentActivity, true, new Intent(currentActivity, GuideHtmlPoiBrowserCouponActivity.class));
    }
    
    /**
     * Central plain launcher. The Context must be an Activity, because after the start it is cast
     * for finish and overridePendingTransition(0, 0), the call that turns off the transition
     * animation.
     */
    private static void startActivitySafely(final Context currentActivity, final boolean finishCurrent, final Intent i)
    {
        try
        {
            i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        catch (NumberFormatException e)
        {
            // Not that important
        }
        
        // With CLEAR_TOP, if the target already runs in this task, the activities above it are
        // closed and the Intent goes to that instance instead of stacking a second copy.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
        try
        {
            // Only NoClassDefFoundError is caught here; any other failure,
            // ActivityNotFoundException for instance, reaches the caller.
            currentActivity.startActivity(i);
        }
        catch (NoClassDefFoundError ex)
        {
            // Lets the helper react when the missing class came from an unavailable API; when the
            // API is present it does nothing.
            handleMissingGoogleApi(currentActivity);
        }
        
        // The caller is finished after the new screen has been requested, the usual order for
        // replacing one screen with another.
        if (finishCurrent)
        {
            ((Activity) currentActivity).finish();
        }
        ((Activity) currentActivity).overridePendingTransition(0, 0);
    }
    
    /**
     * Returns true only when AppUtils reports the API unavailable; only then does it show a short
     * toast to any FragmentActivity and call onBackPressed on an AbstractMainMtripActivity.
     */
    private static boolean handleMissingGoogleApi(final Context currentActivity)
    {
        final boolean googleApiIsMissing = !AppUtils.isGoogleApiAvailable(currentActivity.getApplicationContext());
        if (googleApiIsMissing)
        {
            if (currentActivity instanceof FragmentActivity)
            {
                Toast.makeText((FragmentActivity) currentActivity, R.string.can_t_find_google_api, Toast.LENGTH_SHORT).show();
            }
            // The two instanceof checks are independent, so a caller that is both kinds gets the
            // toast and the back press.
            if (currentActivity instanceof AbstractMainMtripActivity)
            {
                ((AbstractMainMtripActivity) currentActivity).onBackPressed();
            }
        }
        return googleApiIsMissing;
    }
    
    /**
     * @param currentActivity
     * @param parentIntent
     */
    public final void openPoiRelatedBrowser(final Context currentActivity, final Intent parentIntent)
    {
        final Intent i = new Intent(currentActivity, GuideHtmlPoiBrowserCouponRelatedActivity.class);
        i.putExtra("KY_PARENT_INTENT", parentIntent);
        startActivitySafely(currentActivity, true, i);
    }
    
    /**
     * @param categoriesToDisplayWithPoi
     * @param currentPoiCoupon
     * @param currentActivity
     */
    public final void openCouponSingle(final List<Integer> categoriesToDisplayWithPoi, int currentPoiCoupon, final Context currentActivity)
    {
        final AppPreferences appPrefs = AppPreferences.getInstance(currentActivity.getApplicationContext());
        
        // Only a positive id is stored; with 0 or a negative value the previous
        // KY_CURRENT_SUBJECT_ entry stays as it was.
        if (currentPoiCoupon > 0)
        {
            // getInstance is called before each read of the static getSessionKey; every key in
            // this class ends with the session key, so each session keeps its own values.
            SessionUtils.getInstance(currentActivity.getApplicationContext());
            // Uses the coupon list's class name, the same key openCouponList writes, so both
            // methods share one stored subject per session.
            appPrefs.setIntPref("KY_CURRENT_SUBJECT_" + GuideBrowserCouponListActivity.class.getName() + '_' + SessionUtils.getSessionKey(), currentPoiCoupon);
        }
        // The category list is written even when the coupon id is not positive, and that id is
        // then part of the key.
        if (categoriesToDisplayWithPoi != null)
        {
            SessionUtils.getInstance(currentActivity.getApplicationContext());
            // Example: coupon 7 gives the key current_category_key_ followed by the list class
            // name, _7_ and the session key, holding Utils.joinWithComma of the list.
            appPrefs.setStringPref("current_category_key_" + GuideBrowserCouponListActivity.class.getName() + '_' + currentPoiCoupon + '_' + SessionUtils.getSessionKey(), Utils.joinWithComma(categoriesToDisplayWithPoi));
        }
        
        // The single-coupon screen is opened with no extras, so the preferences written above are
        // its only inputs from here.
        startActivitySafely(currentActivity, true, new Intent(currentActivity, GuideHtmlPoiBrowserCouponSingleActivity.class));
    }
    
    /**
     * @param currentActivity
     * @param currentSubject
     * @param categoriesToDisplayWithPoi
     */
    public static void openCouponList(final Context currentActivity, final int currentSubject, final List<Integer> categoriesToDisplayWithPoi)
    {
        final AppPreferences appPrefs = AppPreferences.getInstance(currentActivity.getApplicationContext());
        // Same scheme as openCouponSingle: the subject is stored only when positive, under the
        // coupon list's class name.
        if (currentSubject > 0)
        {
            SessionUtils.getInstance(currentActivity.getApplicationContext());
            appPrefs.setIntPref("KY_CURRENT_SUBJECT_" + GuideBrowserCouponListActivity.class.getName() + '_' + SessionUtils.getSessionKey(), currentSubject);
        }
        if (categoriesToDisplayWithPoi != null)
        {
            SessionUtils.getInstance(currentActivity.getApplicationContext());
            // The category key includes currentSubject, so a list opened for another subject does
            // not see these categories.
            appPrefs.setStringPref("current_category_key_" + GuideBrowserCouponListActivity.class.getName() + '_' + currentSubject + '_' + SessionUtils.getSessionKey(),
                    Utils.joinWithComma(categoriesToDisplayWithPoi));
        }
        // Request code -1: a negative code makes startActivityForResult behave like a plain start
        // with no result delivered, and the caller is finished.
        startActivityForResultCompat(false, currentActivity, GuideBrowserCouponListActivity.class, true, -1);
    }
    
    /**
     * Second launcher. It adds the request code as the request_code extra so the started screen
     * can read the code it was opened with.
     */
    private static void startActivityForResultCompat(final boolean isJournalActivity, final Context currentActivity, final Class<?> activityClass, final boolean finishCurrent,
            final int requestCode)
    {
        // Built from the application context; starting still happens through the caller cast to
        // Activity below.
        final Intent i = new Intent(currentActivity.getApplicationContext(), activityClass);
        i.putExtra("request_code", requestCode);
        
        // Only journal-type launches get CLEAR_TOP and NO_ANIMATION on the Intent; the others keep
        // default flags and rely on overridePendingTransition(0, 0) for no animation.
        if (isJournalActivity)
        {
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        ((Activity) currentActivity).startActivityForResult(i, requestCode);
        // Unlike startActivitySafely there is no catch here, so an error from starting reaches the
        // caller, and the caller is finished only after the start.
        if (finishCurrent)
        {
            ((Activity) currentActivity).finish();
        }
        ((Activity) currentActivity).overridePendingTransition(0, 0);
    }
    
    /**
     * Third launcher: takes a ready Intent and adds no flags or extras; like the others it needs
     * an Activity for the casts.
     */
    private static void startActivityForResultWith(final Context currentActivity, final boolean finishCurrent, final int requestCode, final Intent i)
    {
        ((Activity) currentActivity).startActivityForResult(i, requestCode);
        // With finishCurrent true the caller is finished right after asking for a result, so any
        // result has no live caller to return to.
        if (finishCurrent)
        {
            ((Activity) currentActivity).finish();
        }
        
        ((Activity) currentActivity).overridePendingTransition(0, 0);
    }
    
    /**
     * @param currentActivity
     */
    public final void openPoiCouponMap(final Context currentActivity)
    {
        startActivitySafely(currentActivity, true, new Intent(currentActivity, GuideHtmlPoiBrowserCouponMapActivity.class));
    }
    
    /**
     * @param currentPoiOnMyWay
     * @param currentActivity
     */
    public static void openOnMyWayList(final int currentPoiOnMyWay, final Context currentActivity)
    {
        final AppPreferences appPrefs = AppPreferences.getInstance(currentActivity.getApplicationContext());
        SessionUtils.getInstance(currentActivity.getApplicationContext());
        // Written on every call, even for 0 or negative ids, unlike the coupon openers that keep
        // the old value.
        appPrefs.setIntPref("KY_CURRENT_SUBJECT_" + GuideBrowserOnMyWayListActivity.class.getName() + '_' + SessionUtils.getSessionKey(), currentPoiOnMyWay);
        startActivityForResultCompat(false, currentActivity, GuideBrowserOnMyWayListActivity.class, true, -1);
    }
    
    /**
     * @param currentPoi
     * @param currentActivity
     */
    public static void openNearAccommodationList(final int currentPoi, final Context currentActivity)
    {
        final AppPreferences appPrefs = AppPreferences.getInstance(currentActivity.getApplicationContext());
        SessionUtils.getInstance(currentActivity.getApplicationContext());
        // Same unconditional write as openOnMyWayList, under the near-accommodation list's class
        // name, then a start with code -1 that finishes the caller.
        appPrefs.setIntPref("KY_CURRENT_SUBJECT_" + GuideBrowserNearAccomodationListActivity.class.getName() + '_' + SessionUtils.getSessionKey(), currentPoi);
        startActivityForResultCompat(false, currentActivity, GuideBrowserNearAccomodationListActivity.class, true, -1);
    }
    
    /**
     * @param currentActivity
     */
    public final void openCheckInList(final Context currentActivity)
    {
        openActivityClass(currentActivity, GuideBrowserCheckInListActivity.class, true);
    }
    
    /**
     * Builds the Intent from the application context, which is enough to name the component;
     * starting still goes through the caller activity.
     */
    private void openActivityClass(final Context currentActivity, final Class<?> activityClass, final boolean finishCurrent)
    {
        startActivitySafely(currentActivity, finishCurrent, new Intent(currentActivity.getApplicationContext(), activityClass));
    }
    
    /**
     * @param mtripPoiMode
     * @param currentActivity
     */
    public final void setModeAndOpenMap(final MapMode mtripPoiMode, final AbstractMtripActivity currentActivity)
    {
        // The mode code is stored first because openExplorationMap reads it back from preferences
        // to choose the map screen.
        AppPreferences.setMapMode(2, mtripPoiMode.code, currentActivity.getApplicationContext());
        openExplorationMap(currentActivity);
    }
    
    /**
     * @param currentActivityPlacesMenu
     */
    public final void openExplorationMap(final Activity currentActivityPlacesMenu)
    {
        // Reads the stored mode, with EXPLORATION's code as the default when none is stored, and
        // turns it back into a MapMode with fromCode.
        openMapView(currentActivityPlacesMenu, true, MapMode.fromCode(AppPreferences.getMapMode(currentActivityPlacesMenu, MapMode.EXPLORATION.code)));
    }

    /**
     * @param currentActivityPlacesMenu
     * @param finishCurrent
     * @param mtripPoiMode
     */
    public final void openMapView(final Activity currentActivityPlacesMenu, final boolean finishCurrent, final MapMode mtripPoiMode)
    {
        try
        {
            // Only ROUTAGE opens the routing map; every other mode, exploration included, opens
            // MapViewActivity, and openActivityClass is given true so the caller is finished.
            openActivityClass(currentActivityPlacesMenu, mtripPoiMode == MapMode.ROUTAGE ? MapViewRoutingActivity.class : MapViewActivity.class, true);
        }
        catch (NoClassDefFoundError ex)
        {
            // Catches errors that escape while building or launching; a NoClassDefFoundError
            // thrown by the start itself is already handled inside startActivitySafely.
            handleMissingGoogleApi(currentActivityPlacesMenu);
        }
    }
    
    /**
     * @param currentActivity
     * @param dbType
     */
    public static void showTripFragment(final AbstractMtripActivity currentActivity, final int dbType)
    {
        // A non-premium activity gets an EditNameDialog for the given db type; for a premium one
        // nothing is shown.
        if (!currentActivity.isPremium())
        {
            EditNameDialog.show(currentActivity.getSupportFragmentManager(), dbType);
        }
    }
    
    /**
     * @param epId
     * @param gp
     * @param mtripPoiMode
     * @param currentActivity
     */
    public final void openMapAtLocation(final int epId, final a_2 gp, final MapMode mtripPoiMode, final FragmentActivity currentActivity)
    {
        // Passes false, so geolocation is stored as disabled for this map.
        openMapAtLocationWithFlag(epId, gp, mtripPoiMode, currentActivity, false);
    }
    
    /**
     * @param epId
     * @param gp
     * @param mtripPoiMode
     * @param currentActivity
     * @param isForMyWayMap
     */
    public final void openMapAtLocationWithFlag(final int epId, final a_2 gp, final MapMode mtripPoiMode, final FragmentActivity currentActivity, final boolean isForMyWayMap)
    {
        final Context appContext = currentActivity.getApplicationContext();
        // Every value goes to preferences before the map starts, because openMapView passes no
        // extras; these preferences are the only inputs sent from here.
        AppPreferences.setEndPoiId(epId, appContext);
        // isForMyWayMap also acts as the geolocation switch: it is true only for the on-my-way
        // map.
        AppPreferences.setGeoLocEnabled(isForMyWayMap, appContext);
        AppPreferences.setMapMode(2, mtripPoiMode.code, appContext);
        // Coordinates are narrowed to float, about seven significant digits, so a latitude of
        // 43.2630126 is stored as about 43.26301.
        AppPreferences.setStartLat((float) gp.getLatitude(), appContext);
        AppPreferences.setStartLon((float) gp.getLongitude(), appContext);
        // Start place and direction are reset to -1 so values from an earlier route are not
        // carried over to this one.
        AppPreferences.setStartPoiId(-1, appContext);
        AppPreferences.setCurrentDirection(-1, appContext);
        AppPreferences.setMapMode(2, mtripPoiMode.code, currentActivity.getApplicationContext());
        // Remembers the calling place screen, if any, so openMapMode can return to it when the map
        // is left.
        setRouteOrigin(currentActivity);
        openMapView(currentActivity, true, mtripPoiMode);
    }
    
    /**
     * @param epId
     * @param spId
     * @param mtripPoiMode
     * @param currentActivity
     */
    public final void openRouteMap(final int epId, final int spId, final MapMode mtripPoiMode,
            final FragmentActivity currentActivity)
    {
        AppPreferences.setEndPoiId(epId, currentActivity.getApplicationContext());
        AppPreferences.setGeoLocEnabled(false, currentActivity.getApplicationContext());
        AppPreferences.setMapMode(2, mtripPoiMode.code, currentActivity.getApplicationContext());
        // Here the start is a place id, so the start coordinates from an earlier openMapAtLocation
        // are removed below.
        AppPreferences.setStartPoiId(spId, currentActivity.getApplicationContext());
        final Context appContext = currentActivity.getApplicationContext();
        try
        {
            final AppPreferences appPrefs = AppPreferences.getInstance(appContext);
            // The two keys are start_lat and start_lon followed by the session key, and they are
            // removed together in one call.
            final String[] keys = new String[2];
            SessionUtils.getInstance(appContext);
            keys[0] = "start_lat" + SessionUtils.getSessionKey();
            SessionUtils.getInstance(appContext);
            keys[1] = "start_lon" + SessionUtils.getSessionKey();
            appPrefs.removePrefs(keys);
        }
        catch (Exception e)
        {
            // A failure while removing is only logged, and the map still opens with the values
            // written above.
            AppUtils.logException(e, false);
        }
        
        AppPreferences.setMapMode(2, mtripPoiMode.code, currentActivity.getApplicationContext());
        // As in openMapAtLocationWithFlag, the origin is stored just before the map opens.
        setRouteOrigin(currentActivity);
        openMapView(currentActivity, true, mtripPoiMode);
    }
    
    /**
     * Keeps the place page a route is asked from (none for the trip's screens), for the back of the routing map.
     *
     * @param currentActivity
     */
    private static void setRouteOrigin(final FragmentActivity currentActivity)
    {
        // Stores the caller's runtime class when it is a place screen and null otherwise; for
        // example, a route asked from a trip screen clears any origin left by an earlier place.
        AppConfig2.getInstance().poiActivity = currentActivity instanceof AbstractGuideHtmlPoiActivity
                ? ((AbstractGuideHtmlPoiActivity) currentActivity).getClass() : null;
    }
    
    /**
     * @param mtripPoiMode
     * @param currentActivity
     * @param wpoidbType
     */
    public final void openMapWithPoi(final MapMode mtripPoiMode, final Activity currentActivity, final int wpoidbType)
    {
        AppPreferences.setMapMode(2, mtripPoiMode.code, currentActivity.getApplicationContext());
        // Unlike openMapView, this passes the place to centre on as ID_POI_KEY_TO_CENTER and does
        // not call setRouteOrigin, so the stored origin stays as it was.
        final Intent intent = new Intent(currentActivity, mtripPoiMode == MapMode.ROUTAGE ? MapViewRoutingActivity.class : MapViewActivity.class);
        intent.putExtra("ID_POI_KEY_TO_CENTER", wpoidbType);
        startActivitySafely(currentActivity, true, intent);
    }
    
    
    /**
     * @param currentVoyageActivity
     */
    public final void openLoadVoyage(final Context currentVoyageActivity)
    {
        final Intent intent = new Intent(currentVoyageActivity, GuideLoadVoyageActivity.class);
        // FORCE_DL is always false from here; the caller is finished.
        intent.putExtra("FORCE_DL", false);
        startActivitySafely(currentVoyageActivity, true, intent);
    }
    
    /**
     * @param currentActivity
     * @param id
     */
    public final void openVoyageDocuments(final FragmentActivity currentActivity, final int id)
    {
        final Intent i = new Intent(currentActivity, GuideVoyageDocumentsActivity.class);
        // The id travels under the key facebook-session, which this class reuses for unrelated
        // values: an int here, a String file name in the picture-comment openers.
        i.putExtra("facebook-session", id);
        startActivitySafely(currentActivity, true, i);
    }
    
    /**
     * @param currentVoyageSettingsActivity
     */
    public final void openVoyage(final Context currentVoyageSettingsActivity)
    {
        openActivityClass(currentVoyageSettingsActivity, GuideVoyageActivity.class, true);
    }
    
    /**
     * @param currentVoyageActivity
     */
    public final void openVoyageSelection(final Context currentVoyageActivity)
    {
        openActivityClass(currentVoyageActivity, GuideVoyageSelectionActivity.class, true);
    }
    
    /**
     * @param currentActivityPlacesMenu
     */
    public final void openLoadTrip(final Context currentActivityPlacesMenu)
    {
        // Keeps the caller open (finishCurrent false), while openLoadTripWithParent finishes it.
        openActivityClass(currentActivityPlacesMenu, GuideLoadTripActivity.class, false);
    }
    
    /**
     * @param currentActivity
     * @param parentIntent
     */
    public final void openLoadTripWithParent(final Context currentActivity, final Intent parentIntent)
    {
        final Intent intent = new Intent(currentActivity, GuideLoadTripActivity.class);
        intent.putExtra("KY_PARENT_INTENT", parentIntent);
        startActivitySafely(currentActivity, true, intent);
    }
    
    
    /**
     * @param modeKey
     * @param currentActivity
     * @param requestCode
     */
    public static void openLoginChooser(final int modeKey, final AbstractMtripActivity currentActivity, final int requestCode)
    {
        // checkNetworkAvailable is given a message resource; when it returns false nothing is
        // opened.
        if (currentActivity.checkNetworkAvailable(R.string.You_are_not_connected_to_the_Internet))
        {
            final Intent i = new Intent(currentActivity, GuideChooserMtripLoginActivity.class);
            i.putExtra("MODE_KEY", modeKey);
            // The caller stays open so it can receive the result under requestCode.
            startActivityForResultWith(currentActivity, false, requestCode, i);
        }
    }
    
    
    /**
     * @param mainFrameActivity
     */
    public final void openSplashNoFinish(final Context mainFrameActivity)
    {
        // Keeps the caller alive, while openSplash opens the same screen and finishes the caller.
        openActivityClass(mainFrameActivity, GuideContainerSplashScreenActivity.class, false);
    }
    
    
    
    /**
     * @param mainFrameActivity
     */
    public final void openSplash(final Context mainFrameActivity)
    {
        openActivityClass(mainFrameActivity, GuideContainerSplashScreenActivity.class, true);
    }
    
    /**
     * @param splashActivity
     */
    public final void openLauncher(final Context splashActivity)
    {
        // The Intent looks like a launcher start, with ACTION_MAIN and CATEGORY_LAUNCHER.
        final Intent i = new Intent(splashActivity, GuideContainerSplashScreenActivity.class);
        i.setAction(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // finishCurrent is false, so the caller stays in place.
        startActivitySafely(splashActivity, false, i);
    }
    
    /**
     * @param currentActivity
     * @param modeKey
     */
    public final void openLogin(final Context currentActivity, final int modeKey)
    {
        final Intent i = new Intent(currentActivity, GuideMtripLoginActivity.class);
        // The login screen gets the mode in MODE_KEY, the key shared by all login openers, and the
        // caller is finished.
        i.putExtra("MODE_KEY", modeKey);
        startActivitySafely(currentActivity, true, i);
    }
    
    /**
     * @param requestCode
     * @param currentActivity
     * @param modeKey
     */
    public static void openJoinMtrip(final int requestCode, final Context currentActivity, final int modeKey)
    {
        final Intent i = new Intent(currentActivity, GuideJoinMtripActivity.class);
        i.putExtra("MODE_KEY", modeKey);
        // Started for a result with the caller's request code; the caller stays.
        startActivityForResultWith(currentActivity, false, requestCode, i);
    }
    
    
    /**
     * @param currentActivity
     * @param modeKey
     */
    public static void openLoginMain(final Context currentActivity, final int modeKey)
    {
        final Intent i = new Intent(currentActivity, GuideLoginActivity.class);
        i.putExtra("MODE_KEY", modeKey);
        // Fixed request code 91; openLoginRegister uses 92 and openGuideLoginMain 34, so the
        // caller's onActivityResult must check these numbers.
        startActivityForResultWith(currentActivity, false, 91, i);
    }

    /**
     * @param currentActivity
     * @param id
     */
    public static void openGuideLoginMain(final Context currentActivity, final int id)
    {
        final Intent i = new Intent(currentActivity, GuideLoginMainActivity.class);
        // The id goes under facebook-session, as in openVoyageDocuments.
        i.putExtra("facebook-session", id);
        startActivityForResultWith(currentActivity, false, 34, i);
    }
    
    
    /**
     * @param currentActivity
     * @param modeKey
     */
    public static void openLoginRegister(final Context currentActivity, final int modeKey)
    {
        final Intent i = new Intent(currentActivity, GuideLoginRegisterActivity.class);
        i.putExtra("MODE_KEY", modeKey);
        startActivityForResultWith(currentActivity, false, 92, i);
    }
    
   
    /**
     * @param currentFragmentManager
     */
    public static void showTripFragmentDialog(final FragmentManager currentFragmentManager)
    {
        final TripCategoriesFragment dialogBox = new TripCategoriesFragment();
        // Tagged with the class's toString(), which is "class " plus the full name, unlike the
        // search fragments tagged with getName(); lookups must use the same form, as
        // refreshDialogs does for ItineraryListFragment.
        dialogBox.show(currentFragmentManager, TripCategoriesFragment.class.toString());
    }
    
    /**
     * @param currentActivity
     */
    public static void openCameraCapture(final AbstractMtripActivity currentActivity)
    {
        // requestCameraPermission is given request code 12 and answers with a status number; the
        // method goes on only for results other than 1140 and 1148.
        final int checkCameraPermission = currentActivity.requestCameraPermission(12);
        
        if (checkCameraPermission != 1140 && checkCameraPermission != 1148)
        {
            // For 1149 the user is offered Cancel or Settings under dialog code 1446 instead of
            // the camera.
            if (checkCameraPermission == 1149)
            {
                ActivityNavigator.showChoiceDialogWithTag(currentActivity.getSupportFragmentManager(), currentActivity.getString(R.string.Cancel),
                        currentActivity.getString(R.string.Settings),
                        currentActivity.getString(R.string.Please_turn_on__Camera__under_permissions_for_STRING_app__, currentActivity.getString(R.string.app_icone_name)), 1446,
                        null);
            }
            else
            {
                // The target file lives in the current data directory so its path is known before
                // the camera app runs.
                final String currentPathDirectory = StoragePaths.getInstance(currentActivity).getCurrentDataDirPath(currentActivity.getApplicationContext());
                // The name carries the current time in milliseconds, so two captures made in
                // different milliseconds never share a file.
                final String mCurrentPhotoPath = String.format(currentPathDirectory + "/camera_%d.jpg", System.currentTimeMillis());
                // The directory is made before the file, since createNewFile fails when the parent
                // is missing.
                StoragePaths.ensureDirectory(currentPathDirectory);
                
                try
                {
                    // Creates the empty target file up front for the camera app to write into.
                    new File(mCurrentPhotoPath).createNewFile();
                }
                catch (Exception e)
                {
                    // A failed createNewFile is only logged; the path is still stored and the
                    // camera still starts.
                    AppUtils.logException(e, false);
                }
                // The path is saved in C_IMAGE_FILE_NAME_ because the camera result does not carry
                // it back, and the activity may be recreated while the camera runs.
                AppPreferences.getInstance(currentActivity.getApplicationContext()).setStringPref("C_IMAGE_FILE_NAME_", mCurrentPhotoPath);
                
                final Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // EXTRA_OUTPUT asks the camera app to write the full picture to that file instead
                // of returning only a small bitmap.
                intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCurrentPhotoPath)));
                // Request code 84, the same result openActionChooser's take-picture action leads
                // to, since it calls this method.
                currentActivity.startActivityForResult(intentCamera, 84);
            }
        }
    }
    
    /**
     * @param currentActivity
     */
    public final void openGeofenceList(final Context currentActivity)
    {
        startActivitySafely(currentActivity, true, new Intent(currentActivity, GuideBrowserGeofenceListActivity.class));
    }

    /**
     * @param currentActivity
     * @param finishCurrent
     * @param browserType
     * @param currentSubject
     * @param currentTypeToDisplay
     */
    public final void openBrowserList(final Context currentActivity, final boolean finishCurrent, final BrowserMode browserType, final int currentSubject, final int currentTypeToDisplay)
    {
        // The browser mode goes into the AppConfig singleton, not the Intent, so the list reads
        // whatever mode the last caller set, null included.
        AppConfig.getInstance().browserMode = browserType;
        final AppPreferences appPrefs = AppPreferences.getInstance(currentActivity.getApplicationContext());
        // Example: openStartFavorites with list id 5 writes 5 under a key holding ACCOMODATION's
        // toString(); a subject of 0 or a null mode writes nothing.
        if (currentSubject > 0 && browserType != null)
        {
            SessionUtils.getInstance(currentActivity.getApplicationContext());
            // The key holds browserType.toString(), so each mode keeps its own subject for the
            // same list screen.
            appPrefs.setIntPref("KY_CURRENT_SUBJECT_" + browserType.toString() + "_" + GuideBrowserListActivity.class.getName() + '_' + SessionUtils.getSessionKey(), currentSubject);
        }
        SessionUtils.getInstance(currentActivity.getApplicationContext());
        // The display tag is written on every call, so the -1 from the favourite openers replaces
        // any earlier tag.
        appPrefs.setIntPref("KY_KEY_TAG_" + GuideBrowserListActivity.class.getName() + '_' + SessionUtils.getSessionKey(), currentTypeToDisplay);
        startActivitySafely(currentActivity, finishCurrent, new Intent(currentActivity, GuideBrowserListActivity.class));
    }
    
    /**
     * @param currentActivity
     * @param browserType
     * @param currentSubject
     */
    public final void openFilteredList(final Context currentActivity, final BrowserMode browserType, final int currentSubject)
    {
        // Same scheme as openBrowserList with the filtered list's class name; the subject is
        // stored only when positive with a non-null mode.
        AppConfig.getInstance().browserMode = browserType;
        final AppPreferences appPrefs = AppPreferences.getInstance(currentActivity.getApplicationContext());
        if (currentSubject > 0 && browserType != null)
        {
            SessionUtils.getInstance(currentActivity.getApplicationContext());
            appPrefs.setIntPref("KY_CURRENT_SUBJECT_" + browserType.toString() + "_" + GuideBrowserFilteredListActivity.class.getName() + '_' + SessionUtils.getSessionKey(), currentSubject);
        }
        SessionUtils.getInstance(currentActivity.getApplicationContext());
        // The tag is always reset to -1 here, and the caller is always finished.
        appPrefs.setIntPref("KY_KEY_TAG_" + GuideBrowserFilteredListActivity.class.getName() + '_' + SessionUtils.getSessionKey(), -1);
        startActivitySafely(currentActivity, true, new Intent(currentActivity, GuideBrowserFilteredListActivity.class));
    }
    
    /**
     * @param currentMapActivityActivity
     * @param currentActivity
     */
    public final void openPassTourList(final int currentMapActivityActivity, final Context currentActivity)
    {
        final AppPreferences appPrefs = AppPreferences.getInstance(currentActivity.getApplicationContext());
        // Only a positive id is stored under the pass-tour list's class name; otherwise the older
        // value stays.
        if (currentMapActivityActivity > 0)
        {
            SessionUtils.getInstance(currentActivity.getApplicationContext());
            appPrefs.setIntPref("KY_CURRENT_SUBJECT_" + GuideBrowserListPassTourActivity.class.getName() + '_' + SessionUtils.getSessionKey(), currentMapActivityActivity);
        }
        startActivitySafely(currentActivity, true, new Intent(currentActivity, GuideBrowserListPassTourActivity.class));
    }
    
    /**
     * @param mapActivity
     */
    public final void openMap(final Context mapActivity)
    {
        openActivityClass(mapActivity, GuideBrowserMapActivity.class, true);
    }
    
    
    
    /**
     * @param runWithOverlay
     * @param mainActivityPlacesMenu
     * @param wpoidbType
     * @param currentActivity
     * @param poiFragmentClass
     */
    public static void openNearByPlace(final boolean runWithOverlay, final int mainActivityPlacesMenu, final int wpoidbType, final Context currentActivity,
            final Class<? extends AbstractGuideHtmlPoiActivity> poiFragmentClass)
    {
        // With an overlay nothing is written, so the screen sees whatever an earlier non-overlay
        // call stored.
        if (!runWithOverlay)
        {
            final AppPreferences appPrefs = AppPreferences.getInstance(currentActivity.getApplicationContext());
            SessionUtils.getInstance(currentActivity.getApplicationContext());
            // The place id passed as mainActivityPlacesMenu is written on every non-overlay call.
            appPrefs.setIntPref("id_poi_key_of_br_" + GuideNearByPlaceActivity.class.getName() + '_' + SessionUtils.getSessionKey(), mainActivityPlacesMenu);
            // The subject is written only when positive; otherwise the older value stays.
            if (wpoidbType > 0)
            {
                SessionUtils.getInstance(currentActivity.getApplicationContext());
                appPrefs.setIntPref("KY_CURRENT_SUBJECT_" + GuideNearByPlaceActivity.class.getName() + '_' + SessionUtils.getSessionKey(), wpoidbType);
            }
        }
        final Intent i = new Intent(currentActivity, GuideNearByPlaceActivity.class);
        // Class is Serializable, so the place screen class can travel as ON_ACTIVITY_CCCC for the
        // nearby screen to receive.
        i.putExtra("ON_ACTIVITY_CCCC", poiFragmentClass);
        // Request code -1 with the caller finished, so no result is expected.
        startActivityForResultWith(currentActivity, true, -1, i);
    }
    
    /**
     * @param currentActivityPlacesMenu
     */
    public static void openAroundMe(final Context currentActivityPlacesMenu)
    {
        // No extras: code -1, caller finished.
        startActivityForResultCompat(false, currentActivityPlacesMenu, GuideAroundMeActivity.class, true, -1);
    }
    
    
    
    /**
     * @param currentActivity
     * @param poiId
     * @param autoClose
     * @param noLogin
     */
    public static void openRateReview(final Context currentActivity, final int poiId, final boolean autoClose, final boolean noLogin)
    {
        final Intent intent = new Intent(currentActivity, GuideRateReviewActivity.class);
        intent.putExtra("ID_POI_KEY", poiId);
        intent.putExtra("KY_AUTO_CLOSE", autoClose);
        intent.putExtra("KEY_NO_LOGIN", noLogin);
        // Request code 243, shared with openRateReviewForResult; the caller stays to receive it.
        startActivityForResultWith(currentActivity, false, 243, intent);
    }

    /**
     * @param currentActivity
     * @param editKey
     */
    public static void openRateReviewForResult(final Fragment currentActivity, final int editKey)
    {
        // The Intent is built from the fragment's host activity; getActivity() is null when the
        // fragment is not attached.
        final Intent intent = new Intent(currentActivity.getActivity(), GuideRateReviewActivity.class);
        intent.putExtra("ID_POI_KEY", editKey);
        intent.putExtra("KY_AUTO_CLOSE", true);
        intent.putExtra("KEY_NO_LOGIN", false);
        // Started from the fragment, so the 243 result goes to the fragment's onActivityResult;
        // this form always passes KY_AUTO_CLOSE true and KEY_NO_LOGIN false.
        currentActivity.startActivityForResult(intent, 243);
    }
    
    /**
     * @param mainActivityPlacesMenu
     * @param wpoidbType
     * @param currentParentIntent
     */
    public final void openUsersReview(final Context mainActivityPlacesMenu, final int wpoidbType, final Intent currentParentIntent)
    {
        final Intent i = new Intent(mainActivityPlacesMenu, GuideUsersReviewActivity.class);
        i.putExtra("ID_POI_KEY", wpoidbType);
        // The caller's intent is nested as KY_PARENT_INTENT and the caller is finished.
        i.putExtra("KY_PARENT_INTENT", currentParentIntent);
        startActivitySafely(mainActivityPlacesMenu, true, i);
    }
    
    /**
     * @param currentActivity
     * @param poiId
     * @param parentIntent
     */
    public static void openPhotoGallery(final Context currentActivity, final int poiId, final Intent parentIntent)
    {
        final Intent i = new Intent(currentActivity.getApplicationContext(), GuidePoiPhotoActivityNew.class);
        i.putExtra("ID_POI_KEY", poiId);
        i.putExtra("KY_PARENT_INTENT", parentIntent);
        // Request code 647 with the caller finished, built from the application context.
        startActivityForResultWith(currentActivity, true, 647, i);
    }
    
    /**
     * @param categoryId
     * @param typeId
     * @param radius
     * @param nameId
     * @param currentActivity
     * @param finishCurrent
     * @param requestCode
     * @param editable
     */
    public static void openAddPoi(final int categoryId, final int typeId, final int radius, final int nameId, final Context currentActivity, final boolean finishCurrent,
            final int requestCode, boolean editable)
    {
        // PoiDraft is a shared singleton, so every field is reset or set here before
        // AddAPoiActivity starts.
        final PoiDraft poiD = PoiDraft.getInstance();
        // pictureUri is cleared so a picture from an earlier draft is not carried into this one.
        poiD.pictureUri = null;
        // Values are stored crosswise: typeId goes to categoryId, radius to subjectId, nameId to
        // typeResId and categoryId to attractionId, so callers must pass arguments in this order.
        poiD.categoryId = typeId;
        poiD.subjectId = radius;
        poiD.typeResId = nameId;
        poiD.editMode = editable;
        poiD.attractionId = categoryId;
        // openActivityClassWithCode puts the request code in the request_code extra as well as
        // using it for the result.
        openActivityClassWithCode(currentActivity, AddAPoiActivity.class, finishCurrent, requestCode);
    }
    
    /**
     * Like startActivityForResultCompat without the journal flags: the code goes both into the
     * extra and to startActivityForResult.
     */
    private static void openActivityClassWithCode(final Context currentActivity, final Class<?> activityClass, final boolean finishCurrent, final int requestCode)
    {
        final Intent i = new Intent(currentActivity.getApplicationContext(), activityClass);
        i.putExtra("request_code", requestCode);
        startActivityForResultWith(currentActivity, finishCurrent, requestCode, i);
    }
    
    /**
     * @param currentFragment
     */
    public static void openAddPrivatePoi(final Fragment currentFragment)
    {
        final PoiDraft poiD = PoiDraft.getInstance();
        poiD.pictureUri = null;
        // Fixed draft values for a private place: category 102, subject 900000, the Private_Place
        // label, not editable and attraction -1.
        poiD.categoryId = 102;
        poiD.subjectId = 900000;
        poiD.typeResId = R.string.Private_Place;
        poiD.editMode = false;
        poiD.attractionId = -1;
        
        final Intent i = new Intent(currentFragment.getActivity().getApplicationContext(), AddAPoiActivity.class);
        i.putExtra("request_code", -1);
        // Request code -1 from the fragment means no result is requested, so onActivityResult is
        // not called for this screen.
        currentFragment.startActivityForResult(i, -1);
    }
    
    /**
     * @param currentVoyageSettingsActivity
     * @param currentAreaType
     * @param currentActivity
     */
    public static void openEditPoi(final int currentVoyageSettingsActivity, final int currentAreaType, final Context currentActivity)
    {
        final Intent intent = new Intent(currentActivity, AddAPoiEditActivity.class);
        // The draft gets the two ids and -1 for the label and attraction; the Intent has no
        // extras, so the draft is the only data passed.
        final PoiDraft poiD = PoiDraft.getInstance();
        poiD.categoryId = currentVoyageSettingsActivity;
        poiD.subjectId = currentAreaType;
        poiD.typeResId = -1;
        poiD.attractionId = -1;
        poiD.editMode = false;
        poiD.pictureUri = null;
        // Request code 550 with the caller kept open.
        startActivityForResultWith(currentActivity, false, 550, intent);
    }
    
    /**
     * @param currentVoyageSettingsActivity
     */
    public final void openSuggestedItinerary(final Context currentVoyageSettingsActivity)
    {
        openActivityClass(currentVoyageSettingsActivity, GuideSuggestedItineraryActivity.class, true);
    }
    
    /**
     * @param fragmentActivity
     * @param personalizedItinerary
     */
    public final void downloadAndOpenTrip(final FragmentActivity fragmentActivity, final AttractionDao personalizedItinerary)
    {
        // The download runs in doInBackground, off the UI thread; execute() uses the serial
        // executor on current versions, so it waits behind other AsyncTasks of the app.
        new AsyncTask<Void, Void, Integer>()
        {

            @Override
            protected Integer doInBackground(final Void... params)
            {
                // A null itinerary or a downloadTrip result other than 0 yields -1, and then
                // nothing opens and no message is shown.
                if (personalizedItinerary != null && personalizedItinerary.downloadTrip(fragmentActivity.getApplicationContext(), false) == 0)
                {
                    // On success the session becomes the itinerary id; for id 42 session is "42".
                    AppConfig.getInstance().session = String.valueOf(personalizedItinerary.getId());
                    // The builder starts as the id followed by '@', "42@" for id 42.
                    AppConfig.getInstance().sessionBuilder = new StringBuilder().append(personalizedItinerary.getId()).append('@');
                    
                    return 1;
                }
                return -1;
            }
            
            @Override
            protected void onPostExecute(Integer result)
            {
                // onPostExecute runs on the UI thread, so opening the trip screen here is allowed.
                if (result == 1)
                {
                    // The caller is finished when the trip opens.
                    openTripByMode(fragmentActivity, true);
                }
            }
        }.execute();
    }
    
    /**
     * @param currentEditActivity
     * @param finishCurrent
     */
    public final void openTripByMode(final Context currentEditActivity, final boolean finishCurrent)
    {
        final AppPreferences appPrefs = AppPreferences.getInstance(currentEditActivity);
        // IS_MAP_MODE defaults to false, so without a stored value the list form TripActivity
        // opens, otherwise TripMapActivity.
        final boolean isMapModeActive = appPrefs.getBoolPrefDefaultFalse("IS_MAP_MODE");
        if (isMapModeActive)
        {
            openTripMap(currentEditActivity, finishCurrent);
        }
        else
        {
            openTrip(currentEditActivity, finishCurrent);
        }
    }
    
    /**
     * @param mapActivity
     * @param finishCurrent
     */
    public final void openTrip(final Context mapActivity, final boolean finishCurrent)
    {
        openActivityClass(mapActivity, TripActivity.class, finishCurrent);
    }
    
    /**
     * @param mapActivity
     * @param finishCurrent
     */
    public final void openTripMap(final Context mapActivity, final boolean finishCurrent)
    {
        openActivityClass(mapActivity, TripMapActivity.class, finishCurrent);
    }
    
    /**
     * @param mapActivity
     */
    public final void openTripMapSwitch(final Context mapActivity)
    {
        openActivityClass(mapActivity, TripMapSwitchActivity.class, true);
    }
    
    /**
     * @param currentMapActivity
     */
    public final void openCheckInMap(final Context currentMapActivity)
    {
        openActivityClass(currentMapActivity, GuideBrowserMapCheckInActivity.class, true);
    }
    
    /**
     * @param mapActivity
     */
    public final void openNearAccommodationMap(final Context mapActivity)
    {
        openActivityClass(mapActivity, GuideBrowserMapNearMyAccomodationActivity.class, true);
    }
    
    
    /**
     * @param currentMapActivityActivity
     */
    public final void openNearAccommodationListActivity(final Context currentMapActivityActivity)
    {
        openActivityClass(currentMapActivityActivity, GuideBrowserNearAccomodationListActivity.class, true);
    }
    
    /**
     * @param currentMapActivityActivity
     */
    public final void openOnMyWayMap(final Context currentMapActivityActivity)
    {
        openActivityClass(currentMapActivityActivity, GuideBrowserMapOnMyWayActivity.class, true);
    }
    
    /**
     * @param currentEditActivity
     * @param enableEdition
     */
    public final void setEditModeAndOpenTrip(final Context currentEditActivity, final boolean enableEdition)
    {
        final AppPreferences appPrefs = AppPreferences.getInstance(currentEditActivity.getApplicationContext());
        // Writes trip_is_edit_mode and then opens the trip in its stored form, finishing the
        // caller.
        appPrefs.setBoolPref("trip_is_edit_mode", enableEdition);
        openTripByMode(currentEditActivity, true);
    }
    
    /**
     * @param to
     * @param isStartingTrip
     * @param currentSubject
     * @param currentMapActivityActivity
     * @param mapVB
     * @param finabledSpinner
     * @param inParcelable
     * @param fragmentManager
     */
    public static void showTravelDialog(final int to, final int isStartingTrip, final int currentSubject, final Activity currentMapActivityActivity, final boolean mapVB, final boolean finabledSpinner, final TravelMode inParcelable, final FragmentManager fragmentManager)
    {
        // While IS_DOWNLOADING_DATA is set (read through isSecureFlag) only a long toast is shown
        // and no route dialog opens.
        if (AppPreferences.getInstance(currentMapActivityActivity.getApplicationContext()).isSecureFlag("IS_DOWNLOADING_DATA"))
        {
            GuideUtils.showLongToast(currentMapActivityActivity, R.string.Downloading_data);
        }
        else
        {
            // Arguments map by position: mapVB goes to show_acco_btn, finabledSpinner to
            // show_previous_btn, to to end_location_id, and isStartingTrip to
            // previous_location_id.
            final RouteDialogFragment routeDialog = new RouteDialogFragment();
            final Bundle arg = new Bundle();
            
            arg.putBoolean("show_acco_btn", mapVB);
            arg.putBoolean("show_previous_btn", finabledSpinner);
            arg.putInt("end_location_id", to);
            arg.putInt("previous_location_id", isStartingTrip);
            arg.putInt("KY_CURRENT_SUBJECT", currentSubject);
            // inParcelable must be non-null, since its toString goes in MODE_KEY.
            arg.putString("MODE_KEY", inParcelable.toString());
            routeDialog.setArguments(arg);
            // Tagged with the class's toString(); no manager is recorded for dismissDialogs.
            routeDialog.show(fragmentManager, RouteDialogFragment.class.toString());
        }
    }
    
    /**
     * @param currentActivity
     * @param url
     * @param uri
     */
    public static void showBookingDialog(final FragmentActivity currentActivity,
            final String url, final String uri)
    {
        // Traced by position, the net call is BaseAlertDialogFragment.show with buttons Cancel and
        // OK, message uri, title url and the question resource id as the int.
        showMapAppDialog(currentActivity.getSupportFragmentManager(), url, uri, currentActivity.getString(R.string.Cancel), currentActivity.getString(R.string.OK),
                R.string.Do_you_want_to_show_this_location_in_the_Maps_application__);
    }
    
    /**
     * @param fragmentManager
     * @param title
     * @param msg
     * @param confirm
     * @param code
     * @param webUrl
     */
    public static void showMapAppDialog(final FragmentManager fragmentManager, final String title,
            final String msg, final String confirm, final String code, final int webUrl)
    {
        // Same overload showTwoButtonDialog uses, with two button labels, message, title and int
        // code; no manager is recorded here.
        BaseAlertDialogFragment.show(fragmentManager, confirm, code, msg, title, webUrl);
    }
    
    /**
     * @param currentActivity
     */
    public static void showLocateDialog(final FragmentActivity currentActivity)
    {
        getInstance();
        // Cancel and OK with code 42, through showChoiceDialog.
        showChoiceDialog(currentActivity, currentActivity.getString(R.string.Cancel), currentActivity.getString(R.string.OK),
                currentActivity.getString(R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__), 42);
    }
    
    /**
     * @param currentActivity
     * @param finishCurrent
     * @param requestedCode
     */
    public final void openTripGenius(final Context currentActivity, final boolean finishCurrent, final int requestedCode)
    {
        // -1 selects a plain start through openActivityClass; any other value starts
        // TripGeniusActivity for a result with that code.
        if (requestedCode == -1)
        {
            openActivityClass(currentActivity, TripGeniusActivity.class, finishCurrent);
        }
        else
        {
            // The Intent here carries no request_code extra, unlike openActivityClassWithCode.
            startActivityForResultWith(currentActivity, finishCurrent, requestedCode, new Intent(currentActivity, TripGeniusActivity.class));
        }
    }

    /**
     * @param currentFragment
     */
    public static void openTripGeniusForResult(final Fragment currentFragment)
    {
        // Fragment form with the fixed request code 30, so the result reaches the fragment.
        currentFragment.startActivityForResult(new Intent(currentFragment.getActivity(), TripGeniusActivity.class), 30);
    }
    
    /**
     * @param currentFragmentManager
     * @param isFirstday
     * @param selectedDate
     * @param autoValidate
     */
    public static void showDayDialog(final FragmentManager currentFragmentManager, final boolean isFirstday, final long selectedDate, final boolean autoValidate)
    {
        final DatePickerFragment myDatePicker = new DatePickerFragment();
        final Bundle arg = new Bundle();
        arg.putBoolean("KY_IS_FIRST_DAY", isFirstday);
        // The selected date goes in KY_d as a long, the key the journal note opener fills with
        // -1L.
        arg.putLong("KY_d", selectedDate);
        arg.putBoolean("auto_validate", autoValidate);
        myDatePicker.setArguments(arg);
        // Tagged with DatePickerFragment's toString().
        myDatePicker.show(currentFragmentManager, DatePickerFragment.class.toString());
    }
    
    /**
     * @param fragmentManager
     * @param hourOfDay
     * @param minute
     * @param currentSession
     */
    public static void showTimeDialog(final FragmentManager fragmentManager, final int hourOfDay, final int minute, final int currentSession)
    {
        final TimePickerFragment myDatePicker = new TimePickerFragment();
        final Bundle arg = new Bundle();
        arg.putInt("KEY_HOUR_OF_DAY", hourOfDay);
        arg.putInt("KEY_MINUTE", minute);
        // currentSession is stored under facebook-session next to the hour and minute.
        arg.putInt("facebook-session", currentSession);
        myDatePicker.setArguments(arg);
        myDatePicker.show(fragmentManager, TimePickerFragment.class.toString());
    }
    
    /**
     * @param currentFragmentManager
     */
    public static void showItineraryOptionsDialog(final FragmentManager currentFragmentManager)
    {
        final ItineraryOptionsDialogFragment dialogBox = new ItineraryOptionsDialogFragment();
        dialogBox.show(currentFragmentManager, ItineraryOptionsDialogFragment.class.toString());
    }
    
    /**
     * @param fragmentManager
     * @param wpoidbType
     * @param session
     * @param disableTypeSpinner
     */
    public static void showTripOptionsDialog(final FragmentManager fragmentManager, final int wpoidbType, final int session, final String disableTypeSpinner)
    {
        // Passes straight to PoiDetailDialog.show; no manager is recorded.
        PoiDetailDialog.show(fragmentManager, wpoidbType, session, disableTypeSpinner);
    }
    
    /**
     * @param currentFragmentManager
     */
    public static void showItineraryListDialog(final FragmentManager currentFragmentManager)
    {
        final ItineraryListFragment dialogBox = new ItineraryListFragment();
        // The same toString tag refreshDialogs looks up to restart this list's loader.
        dialogBox.show(currentFragmentManager, ItineraryListFragment.class.toString());
    }
    
    /**
     * @param currentFragmentManager
     */
    public static void showTripSettingsDialog(final FragmentManager currentFragmentManager)
    {
        final CityAreaListDialog dialogBox = new CityAreaListDialog();
        // The trip settings dialog is a CityAreaListDialog tagged with its class's toString().
        dialogBox.show(currentFragmentManager, CityAreaListDialog.class.toString());
    }
    
    /**
     * @param currentActivity
     */
    public final void openTripSwitch(final Context currentActivity)
    {
        openActivityClass(currentActivity, TripActivitySwitchActivity.class, true);
    }
    
    /**
     * @param currentActivity
     */
    public final void openTripSettings(final Context currentActivity)
    {
        openActivityClass(currentActivity, TripSettingActivity.class, true);
    }
    
    
    /**
     * @param currentTripJournalActivity
     */
    public static void openAugmentedReality(final Activity currentTripJournalActivity)
    {
        // Request code -1 with the caller finished, so no result comes back.
        startActivityForResultWith(currentTripJournalActivity, true, -1, new Intent(currentTripJournalActivity, AugmentedRealityActivity.class));
    }
    
    /**
     * @param currentActivity
     */
    public static void openEditField(final Context currentActivity)
    {
        // Request code 6 both as extra and as result code; the caller stays.
        openActivityClassWithCode(currentActivity, EditFieldActivity.class, false, 6);
    }
    
    /**
     * @param currentActivity
     * @param file
     */
    public static void openEditPictureComment(final Context currentActivity, final String file)
    {
        final Intent intent = new Intent(currentActivity, EditPictureCommentActivity.class);
        // The picture file name goes under facebook-session as a String.
        intent.putExtra("facebook-session", file);
        // Request code 249 is shared with openPoiPhotoEditComment and the journal note openers, so
        // onActivityResult cannot tell these screens apart by the code alone.
        startActivityForResultWith(currentActivity, false, 249, intent);
    }
    
    /**
     * @param currentActivity
     * @param file
     */
    public static void openPoiPhotoEditComment(final Context currentActivity, final String file)
    {
        final Intent intent = new Intent(currentActivity, GuidePoiPhotoEditPictureCommentActivity.class);
        intent.putExtra("facebook-session", file);
        startActivityForResultWith(currentActivity, false, 249, intent);
    }
    
    /**
     * @param editKey
     * @param currentActivity
     * @param type
     */
    public static void openJournalEditNote(final Context editKey, final int currentActivity, final int type)
    {
        // The names are reused in another order: editKey here is the Context and currentActivity
        // is the id passed on as editKey; the caller is not finished and fromPoiRateReview is
        // false.
        openJournalEditNoteWithFlags(editKey, false, currentActivity, false, type);
    }
    
    /**
     * @param currentActivity
     * @param finishCurrent
     * @param editKey
     * @param fromPoiRateReview
     * @param btnText
     */
    public static void openJournalEditNoteWithFlags(final Context currentActivity, final boolean finishCurrent, final int editKey, final boolean fromPoiRateReview, final int btnText)
    {
        // An id of 0 or less opens the note-only editor and a positive id the place-bound editor;
        // for example -1 gives GuideTripJournalEditNoteOnlyActivity.
        final Class<?> activityClass = editKey <= 0 ? GuideTripJournalEditNoteOnlyActivity.class : GuideTripJournalEditNoteActivityNEW.class;
        
        final Intent intent = new Intent(currentActivity, activityClass);
        intent.putExtra("ID_POI_KEY", editKey);
        intent.putExtra("facebook-session", btnText);
        // KY_d is -1L here, the key showDayDialog fills with a chosen date, and KY_IS_O_M is
        // false.
        intent.putExtra("KY_d", -1L);
        intent.putExtra("KY_IS_O_M", false);
        // fromPoiRateReview is sent as KY_F_US_B_P; the result code is 249.
        intent.putExtra("KY_F_US_B_P", fromPoiRateReview);
        startActivityForResultWith(currentActivity, finishCurrent, 249, intent);
    }
    
    /**
     * @param currentActivity
     * @param latitude
     * @param longitude
     * @param currentZoomLevel
     * @param currentCrosshair
     * @param zoomLevel
     * @param mtripPoiMode
     */
    public static void openLocateOnMap(final FragmentActivity currentActivity, final double latitude, final double longitude, final int currentZoomLevel, final int currentCrosshair, final int zoomLevel,
            final LocationMode mtripPoiMode)
    {
        // The crosshair argument is stored as the end place id in preferences before the Intent is
        // built.
        AppPreferences.setEndPoiId(currentCrosshair, currentActivity.getApplicationContext());
        final Intent intent = new Intent(currentActivity, LocateOnMapActivity.class);
        final Bundle extras = new Bundle();
        extras.putDouble("center_latitude_key", latitude);
        extras.putDouble("center_longitude_key", longitude);
        // currentZoomLevel goes under the zoom key and zoomLevel under the tile key.
        extras.putInt("com.velbevik.osm.views.zoom", currentZoomLevel);
        extras.putInt("com.velbevik.osm.views.tile", zoomLevel);
        extras.putString("MODE_KEY", mtripPoiMode.toString());
        // c_s_picture is fixed at -1 here, while openLocateOnMapWithPicture puts its zoomLevel
        // argument there.
        extras.putInt("c_s_picture", -1);
        intent.putExtras(extras);
        // Started directly on the activity with 923, the request code shared by all three locate
        // openers; the caller stays.
        currentActivity.startActivityForResult(intent, 923);
    }
    
    /**
     * @param mtripPoiMode
     * @param latitude
     * @param longitude
     * @param currentZoomLevel
     * @param currentActivity
     * @param zoomLevel
     */
    public static void openLocateOnMapWithPicture(final LocationMode mtripPoiMode, final double latitude, final double longitude, final int currentZoomLevel, final Context currentActivity,
            final int zoomLevel)
    {
        // No end place id is stored and no tile key is set in this variant.
        final Intent intent = new Intent(currentActivity, LocateOnMapActivity.class);
        final Bundle extras = new Bundle();
        extras.putDouble("center_latitude_key", latitude);
        extras.putDouble("center_longitude_key", longitude);
        extras.putInt("com.velbevik.osm.views.zoom", currentZoomLevel);
        extras.putString("MODE_KEY", mtripPoiMode.toString());
        // The int named zoomLevel is what fills c_s_picture here.
        extras.putInt("c_s_picture", zoomLevel);
        intent.putExtras(extras);
        startActivityForResultWith(currentActivity, false, 923, intent);
    }
    
    /**
     * @param mtripPoiMode
     * @param latitude
     * @param longitude
     * @param currentZoomLevel
     * @param currentActivity
     * @param message
     * @param urlOfPicture
     * @param poi
     */
    public static void openLocateOnMapWithSearch(final LocationMode mtripPoiMode, final double latitude, final double longitude, final int currentZoomLevel, final Context currentActivity,
            final String message, final String urlOfPicture, final PointOfInterest2 poi)
    {
        final Intent intent = new Intent(currentActivity, LocateOnMapActivity.class);
        final Bundle extras = new Bundle();
        extras.putDouble("center_latitude_key", latitude);
        extras.putDouble("center_longitude_key", longitude);
        extras.putInt("com.velbevik.osm.views.zoom", currentZoomLevel);
        extras.putString("MODE_KEY", mtripPoiMode.toString());
        extras.putString("MESSAGE_KEY_OF_SEARCH", message);
        // The place object travels through AppSingleton.currentPoi rather than the Intent, so each
        // call replaces it, null included.
        AppSingleton.getInstance().currentPoi =poi;
        extras.putString("URL_PICTURE", urlOfPicture);
        intent.putExtras(extras);
        startActivityForResultWith(currentActivity, false, 923, intent);
    }
    
    
    /**
     * @param currentManagePanelActivity
     */
    public final void openSettings(final Context currentManagePanelActivity)
    {
        openActivityClass(currentManagePanelActivity, MoreSettingsActivity.class, true);
    }

    /**
     * @param currentActivity
     */
    public static void openContainerSettings(final Activity currentActivity)
    {
        // Both settings screens use request code 35, as do openUpdateSync and openSyncAllTasks.
        openActivityClassWithCode(currentActivity, GuideContainerSettingsActivity.class, false, 35);
    }


    /**
     * @param currentActivity
     */
    public static void openTravelSettings(final Activity currentActivity)
    {
        openActivityClassWithCode(currentActivity, GuideContainerTravelSettingsActivity.class, false, 35);
    }


    
    /**
     * @param currentMainActivityPlacesMenu
     */
    public final void openPanelList(final Context currentMainActivityPlacesMenu)
    {
        openActivityClass(currentMainActivityPlacesMenu, GuideContainerPanelListActivity.class, true);
    }
    
    /**
     * @param currentActivity
     */
    public final void openHelpList(final Context currentActivity)
    {
        openActivityClass(currentActivity, MorePanelHelpListActivity.class, true);
    }
    
    /**
     * @param currentActivity
     */
    public final void openMorePanelList(final Context currentActivity)
    {
        openActivityClass(currentActivity, MorePanelListActivity.class, true);
    }
    
    
    /**
     * @param currentManagePanelActivity
     * @param title
     * @param fileName
     * @param finishCurrent
     * @param launchMode
     */
    public final void openSearchArticleList(final Context currentManagePanelActivity, final String title, final String fileName, final boolean finishCurrent, final int launchMode)
    {
        final Intent intent = new Intent(currentManagePanelActivity, GuideSearchArticleListActivity.class);
        intent.putExtra("title_key", title);
        intent.putExtra("facebook-session", fileName);
        intent.putExtra("MODE_KEY", launchMode);
        // finishCurrent is sent to the new screen as KEY_BACK_TO_MORE.
        intent.putExtra("KEY_BACK_TO_MORE", finishCurrent);
        // The caller is finished whatever finishCurrent says.
        startActivitySafely(currentManagePanelActivity, true, intent);
    }
    
    /**
     * @param currentManagePanelActivity
     * @param title
     * @param selected
     * @param currentSession
     * @param finishCurrent
     * @param launchMode
     */
    public final void openTreeArticleList(final Context currentManagePanelActivity, final String title, final String selected, final Intent currentSession, final boolean finishCurrent,
            final int launchMode)
    {
        final Intent intent = new Intent(currentManagePanelActivity, GuideTreeArticleListActivity.class);
        intent.putExtra("title_key", title);
        intent.putExtra("facebook-session", selected);
        intent.putExtra("KY_PARENT_INTENT", currentSession);
        intent.putExtra("MODE_KEY", launchMode);
        
        // The caller is finished when launchMode is positive or finishCurrent is true; launchMode
        // 0 with finishCurrent false keeps it open.
        startActivitySafely(currentManagePanelActivity, launchMode > 0 || finishCurrent, intent);
    }
    
    /**
     * @param wpoidbType
     * @param currentPostCardActivity
     * @param currentActivity
     * @param currentPoiActivity
     * @param currentParentIntent
     */
    public final void openPostCard(final int wpoidbType, final Context currentPostCardActivity, final BrowserMode2 currentActivity,
            final Class<? extends AbstractGuideHtmlPoiActivity> currentPoiActivity,
            final Intent currentParentIntent)
    {
        // Records the place screen class in AppConfig2, the same field setRouteOrigin and
        // openMapAtPoi write and openMapMode reads.
        AppConfig2.getInstance().poiActivity = currentPoiActivity;
        final Intent intent = new Intent(currentPostCardActivity, GuidePostCardActivity.class);
        intent.putExtra("ID_POI_KEY", wpoidbType);
        // The BrowserMode2 argument goes in MODE_KEY through toString, so it must be non-null.
        intent.putExtra("MODE_KEY", currentActivity.toString());
        intent.putExtra("KY_PARENT_INTENT", currentParentIntent);
        
        startActivitySafely(currentPostCardActivity, true, intent);
    }
    
    /**
     * @param wpoidbType
     * @param currentActivity
     * @param fileName
     * @param currentMode
     * @param currentParentIntent
     */
    public final void openPostCardWithFile(final int wpoidbType, final Context currentActivity, final String fileName, final BrowserMode2 currentMode, final Intent currentParentIntent)
    {
        final Intent intent = new Intent(currentActivity, GuidePostCardActivity.class);
        intent.putExtra("ID_POI_KEY", wpoidbType);
        intent.putExtra("MODE_KEY", currentMode.toString());
        // Like openPostCard plus a file name, but without setting the origin place screen.
        intent.putExtra("file_name_key", fileName);
        intent.putExtra("KY_PARENT_INTENT", currentParentIntent);
        
        startActivitySafely(currentActivity, true, intent);
    }
    
    /**
     * @param currentPostCardJournalActivity
     * @param wpoidbType
     * @param fileName
     * @param currentMode
     */
    public final void openPostCardJournal(final int currentPostCardJournalActivity, final Context wpoidbType, final String fileName, final BrowserMode2 currentMode)
    {
        // The Context is the parameter named wpoidbType and the place id the one named
        // currentPostCardJournalActivity.
        final Intent intent = new Intent(wpoidbType, GuidePostCardJournalActivity.class);
        intent.putExtra("ID_POI_KEY", currentPostCardJournalActivity);
        intent.putExtra("MODE_KEY", currentMode.toString());
        intent.putExtra("file_name_key", fileName);
        
        // The caller stays open.
        startActivitySafely(wpoidbType, false, intent);
    }
    
    /**
     * @param currentActivity
     * @param wpoidbType
     */
    public static void openChangePoiPicture(final Context currentActivity, final int wpoidbType)
    {
        final Intent intent = new Intent(currentActivity, DialogChangePicturePoiActivity.class);
        intent.putExtra("ID_POI_KEY", wpoidbType);
        
        // Request code 83, shared with openChangePostCardPicture and openAddJournalPicture.
        startActivityForResultWith(currentActivity, false, 83, intent);
    }
    
    /**
     * @param currentShareItineraryActivity
     * @param finishCurrent
     */
    public static void openShareItineraryLink(final Context currentShareItineraryActivity, final boolean finishCurrent)
    {
        // Request code -1, so no result is expected; finishCurrent is passed through.
        openActivityClassWithCode(currentShareItineraryActivity, DialogShareItineraryLinkActivity.class, finishCurrent, -1);
    }
    
    /**
     * @param currentActivity
     * @param wpoidbType
     */
    public static void openChangePostCardPicture(final Context currentActivity, final int wpoidbType)
    {
        final Intent intent = new Intent(currentActivity, DialogChangePicturePostCardActivity.class);
        intent.putExtra("ID_POI_KEY", wpoidbType);
        
        startActivityForResultWith(currentActivity, false, 83, intent);
    }
    
    /**
     * @param currentActivity
     */
    public static void openAddJournalPicture(final Context currentActivity)
    {
        final Intent intent = new Intent(currentActivity, GuideTripJournalAddPictureDActivity.class);
        // -1 is sent as ID_POI_KEY where the other picture changers pass a place id.
        intent.putExtra("ID_POI_KEY", -1);
        
        startActivityForResultWith(currentActivity, false, 83, intent);
    }
    
    /**
     * @param currentActivity
     */
    public static void openTripJournalByModeDialog(final AbstractMtripActivity currentActivity)
    {
        final JournalDialog dialogBox = new JournalDialog();
        final Bundle arg = new Bundle();
        // The flag is true only when called from GuideTripJournalMainActivity with a network
        // available; any other screen sends false.
        final boolean journalMode = currentActivity instanceof GuideTripJournalMainActivity && AppUtils.isNetworkAvailable(currentActivity.getApplicationContext());
        arg.putBoolean("KY_DATA", journalMode);
        dialogBox.setArguments(arg);
        // Tagged with JournalDialog's toString().
        dialogBox.show(currentActivity.getSupportFragmentManager(), JournalDialog.class.toString());
    }
    
    /**
     * @param currentActivity
     */
    public static void openShareJournalLink(final Context currentActivity)
    {
        // Request code 86 with the caller kept open.
        startActivityForResultWith(currentActivity, false, 86, new Intent(currentActivity, GuideTripJournalShareJournalLinkDialogActivity.class));
    }
    
    /**
     * @param currentActivity
     * @param message
     */
    public static void openWriteMessage(final Context currentActivity, final String message)
    {
        final Intent intent = new Intent(currentActivity, WriteYourMessageActivity.class);
        intent.putExtra("previous_message_key", message);
        // Request code 80, shared with openShareAlbum.
        startActivityForResultWith(currentActivity, false, 80, intent);
    }
    
    /**
     * @param currentActivity
     */
    public static void openSendPostCard(final Context currentActivity)
    {
        final Intent intent = new Intent(currentActivity, DialogSendPostCardActivity.class);
        intent.putExtra("show_shared_button", false);
        intent.putExtra("is_mtrip_picture_key", false);
        
        // Both flags false, request code 82.
        startActivityForResultWith(currentActivity, false, 82, intent);
    }
    
    /**
     * @param currentVoyageActivity
     */
    public final void openAds(final Context currentVoyageActivity)
    {
        final Intent intent = new Intent(currentVoyageActivity.getApplicationContext(), GuideAdsActivity.class);
        
        // KY_AUTO_CLOSE false, built from the application context; the caller is finished.
        intent.putExtra("KY_AUTO_CLOSE", false);
        startActivitySafely(currentVoyageActivity, true, intent);
    }
    
    /**
     * @param currentAboutYourVoyageActivity
     * @param text
     * @param title
     */
    public final void openAboutVoyage(final Context currentAboutYourVoyageActivity, final String text, final String title)
    {
        final Intent intent = new Intent(currentAboutYourVoyageActivity.getApplicationContext(), GuideAboutYourVoyageActivity.class);
        intent.putExtra("title_key", title);
        intent.putExtra("KY_TEXT", text);
        // The caller stays, so the about screen opens on top of it.
        startActivitySafely(currentAboutYourVoyageActivity, false, intent);
    }
    
    /**
     * @param currentWebViewActivity
     * @param text
     * @param title
     * @param page
     * @param load
     */
    public final void openWebView(final Context currentWebViewActivity, final String text, final String title, final String page, final boolean load)
    {
        final Intent intent = new Intent(currentWebViewActivity.getApplicationContext(), WebViewActivity.class);
        // The web view openers share one set of extras: text in data_web_view_key, page in
        // url_web_view_key, title_key, KW_VIEW_BKG, DB_N, is_load_web_view_key and show_best_app.
        intent.putExtra("data_web_view_key", text);
        intent.putExtra("url_web_view_key", page);
        intent.putExtra("title_key", title);
        intent.putExtra("KW_VIEW_BKG", -1);
        SessionUtils.getInstance(currentWebViewActivity.getApplicationContext());
        // DB_N is the session key read at call time.
        intent.putExtra("DB_N", SessionUtils.getSessionKey());
        intent.putExtra("is_load_web_view_key", load);
        intent.putExtra("show_best_app", false);
        // The caller stays open, unlike openInfoTabWebView.
        startActivitySafely(currentWebViewActivity, false, intent);
    }
    
    /**
     * @param currentActivity
     * @param text
     * @param title
     * @param page
     */
    public final void openInfoTabWebView(final Context currentActivity, final String text, final String title, final String page)
    {
        final Intent intent = new Intent(currentActivity.getApplicationContext(), InfoTabWebViewActivity.class);
        intent.putExtra("data_web_view_key", text);
        intent.putExtra("url_web_view_key", page);
        intent.putExtra("title_key", title);
        intent.putExtra("KW_VIEW_BKG", -1);
        SessionUtils.getInstance(currentActivity.getApplicationContext());
        intent.putExtra("DB_N", SessionUtils.getSessionKey());
        intent.putExtra("is_load_web_view_key", false);
        intent.putExtra("show_best_app", false);
        // Finishes the caller and always sends is_load_web_view_key false.
        startActivitySafely(currentActivity, true, intent);
    }
    
    /**
     * @param currentWebViewActivity
     * @param text
     * @param title
     * @param page
     * @param currentActivity
     */
    public static void openWebViewWithBackground(final Context currentWebViewActivity, final String text, final String title, final String page, final int currentActivity)
    {
        final Intent intent = new Intent(currentWebViewActivity.getApplicationContext(), WebViewActivity.class);
        intent.putExtra("data_web_view_key", text);
        intent.putExtra("url_web_view_key", page);
        intent.putExtra("title_key", title);
        // The int named currentActivity is the value for KW_VIEW_BKG.
        intent.putExtra("KW_VIEW_BKG", currentActivity);
        SessionUtils.getInstance(currentWebViewActivity.getApplicationContext());
        intent.putExtra("DB_N", SessionUtils.getSessionKey());
        intent.putExtra("is_load_web_view_key", false);
        intent.putExtra("show_best_app", false);
        // Started for a result with 34, the code openGuideLoginMain also uses.
        startActivityForResultWith(currentWebViewActivity, false, 34, intent);
    }
    
    /**
     * @param currentActivity
     * @param text
     * @param title
     * @param page
     */
    public final void openAboutWebView(final Context currentActivity, final String text, final String title, final String page)
    {
        final Intent intent = new Intent(currentActivity.getApplicationContext(), GuideAboutWebViewActivity.class);
        intent.putExtra("data_web_view_key", text);
        intent.putExtra("url_web_view_key", page);
        intent.putExtra("title_key", title);
        intent.putExtra("KW_VIEW_BKG", -1);
        SessionUtils.getInstance(currentActivity.getApplicationContext());
        intent.putExtra("DB_N", SessionUtils.getSessionKey());
        intent.putExtra("is_load_web_view_key", false);
        intent.putExtra("show_best_app", false);
        // Same extras as openWebView with load false; the caller stays.
        startActivitySafely(currentActivity, false, intent);
    }
    
    /**
     * @param currentCompanyAndDestinationsActivity
     * @param text
     * @param title
     * @param page
     * @param currentDbName
     */
    public final void openWebViewWithDbName(final Context currentCompanyAndDestinationsActivity, final String text, final String title, final String page, final String currentDbName)
    {
        final Intent intent = new Intent(currentCompanyAndDestinationsActivity.getApplicationContext(), WebViewActivity.class);
        intent.putExtra("data_web_view_key", text);
        intent.putExtra("url_web_view_key", page);
        intent.putExtra("title_key", title);
        // The database name comes from the caller instead of SessionUtils, and no KW_VIEW_BKG is
        // set.
        intent.putExtra("DB_N", currentDbName);
        intent.putExtra("is_load_web_view_key", false);
        intent.putExtra("show_best_app", false);
        startActivitySafely(currentCompanyAndDestinationsActivity, false, intent);
    }
    
    /**
     * @param currentActivity
     * @param text
     * @param title
     * @param cpidbType
     */
    public final void openWebViewDescription(final Context currentActivity, final String text, final String title, final int cpidbType)
    {
        final Intent intent = new Intent(currentActivity.getApplicationContext(), WebViewDescriptionActivity.class);
        intent.putExtra("data_web_view_key", text);
        intent.putExtra("title_key", title);
        intent.putExtra("is_load_web_view_key", false);
        // Carries a place id in ID_POI_KEY and no URL extra.
        intent.putExtra("ID_POI_KEY", cpidbType);
        intent.putExtra("show_best_app", false);
        startActivitySafely(currentActivity, false, intent);
    }
    
    /**
     * @param currentActivity
     * @param text
     * @param title
     */
    public final void openOtherDestinations(final Context currentActivity, final String text, final String title)
    {
        final Intent intent = new Intent(currentActivity.getApplicationContext(), GuideOthersDestinationsActivity.class);
        intent.putExtra("data_web_view_key", text);
        intent.putExtra("title_key", title);
        // The URL extra is the app's asset root, fixed here rather than taken from a caller.
        intent.putExtra("url_web_view_key", "file:///android_asset/");
        intent.putExtra("is_load_web_view_key", false);
        
        startActivitySafely(currentActivity, false, intent);
    }
    
    /**
     * Opens the URL in an external browser, falling back to the in-app page when no browser handles it.
     *
     * @param currentUri
     * @param text
     * @param title
     * @param page
     */
    public final void openBookingWebView(final int currentUri, final FragmentActivity text, final String title, final String page)
    {
        getInstance();
        // The in-app page opens only on -9, when starting a browser threw; an invalid URL gives 0
        // and a started browser -1, and neither opens anything more.
        final boolean openExternalUrl = openExternalUrl(page, text) == -9;
        if (openExternalUrl)
        {
            final AppPreferences appPrefs = AppPreferences.getInstance(text.getApplicationContext());
            SessionUtils.getInstance(text.getApplicationContext());
            // The place id passed as currentUri is stored under id_poi_key_of_br_ with the booking
            // screen's class name and session.
            appPrefs.setIntPref("id_poi_key_of_br_" + GuideBookingWebViewActivity.class.getName() + '_' + SessionUtils.getSessionKey(), currentUri);
            final Intent intent = new Intent(text.getApplicationContext(), GuideBookingWebViewActivity.class);
            intent.putExtra("url_web_view_key", page);
            intent.putExtra("title_key", title);
            intent.putExtra("is_load_web_view_key", true);
            
            // The parameter named text is the activity; it is not finished.
            startActivitySafely(text, false, intent);
        }
    }
    
    /**
     * @param urlString
     * @param currentActivity
     * @return -1 when opened, -9 when no activity could handle it, 0 otherwise
     */
    public static int openExternalUrlFromActivity(final String urlString, final AbstractMainMtripActivity currentActivity)
    {
        // Stays 0 when there is no connection or the URL is invalid; neither case starts anything.
        int city = 0;
        try
        {
            if (currentActivity.checkInternetConnection() && AppUtils.isValidUrl(urlString))
            {
                // ACTION_VIEW lets the system pick a browser; when none is installed startActivity
                // throws ActivityNotFoundException, turned into -9 below.
                currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlString)));
                city = -1;
            }
        }
        catch (Exception e)
        {
            // Any exception, even one from checkInternetConnection or isValidUrl, shows the
            // no-browser toast and gives -9.
            GuideUtils.showShortToast(currentActivity, R.string.noBrowerFound);
            AppUtils.logException(e, false);
            // -9 is what openInternalWebPage tests for to fall back to its in-app page.
            city = -9;
        }
        return city;
    }
    
    /**
     * @param urlString
     * @param currentActivity
     * @return -1 when opened, -9 when no activity could handle it, 0 otherwise
     */
    public static int openExternalUrl(final String urlString, final Context currentActivity)
    {
        int city = 0;
        try
        {
            // No connection check here, unlike the activity variant.
            if (AppUtils.isValidUrl(urlString))
            {
                currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlString)));
                city = -1;
            }
        }
        catch (Exception e)
        {
            AppUtils.logException(e, false);
            // No toast in this variant; the failure is only logged.
            city = -9;
        }
        return city;
    }
    
    /**
     * @param currentActivity
     * @param finishCurrent
     * @param title
     * @param url
     */
    public final void openInternalWebPage(final AbstractMainMtripActivity currentActivity, final boolean finishCurrent, final String title, final String url)
    {
        getInstance();
        // Falls back to InternalWebViewPageActivity only on -9; with no connection or an invalid
        // URL the result is 0 and nothing opens.
        final boolean openExternalUrl = openExternalUrlFromActivity(url, currentActivity) == -9;
        if (openExternalUrl)
        {
            final Intent intent = new Intent(currentActivity.getApplicationContext(), InternalWebViewPageActivity.class);
            intent.putExtra("url_web_view_key", url);
            intent.putExtra("title_key", title);
            intent.putExtra("is_load_web_view_key", true);
            // finishCurrent applies only to this fallback start.
            startActivitySafely(currentActivity, finishCurrent, intent);
        }
    }
    
    /**
     * @param currentActivity
     */
    public final void openGuideTripJournal(final Activity currentActivity)
    {
        openTripJournalByMode(currentActivity);
    }
    
    /**
     * @param currentPublishJournalActivity
     */
    public static void openUpdateSync(final Activity currentPublishJournalActivity)
    {
        // Request code 35, with the caller kept open.
        startActivityForResultWith(currentPublishJournalActivity, false, 35, new Intent(currentPublishJournalActivity, GuideUpdateSyncActivity.class));
    }
    
    /**
     * @param fragmentActivity
     * @param finishCurrent
     */
    public final void openTripJournal(final Activity fragmentActivity, final boolean finishCurrent)
    {
        openActivityClass(fragmentActivity, GuideTripJournalActivity.class, true);
    }
    
    /**
     * @param currentPublishJournalActivity
     */
    public final void openTripJournalByMode(final Activity currentPublishJournalActivity)
    {
        final AppPreferences appPrefs = AppPreferences.getInstance(currentPublishJournalActivity.getApplicationContext());
        // is_edit_mode, not the trip_is_edit_mode key written by setEditModeAndOpenTrip, chooses
        // GuideTripJournalActivity when true and GuideTripJournalMainActivity otherwise, false by
        // default.
        final boolean embeddedMode = appPrefs.getBoolPrefDefaultFalse("is_edit_mode");
        if (embeddedMode)
        {
            openTripJournal(currentPublishJournalActivity, true);
        }
        else
        {
            openActivityClass(currentPublishJournalActivity, GuideTripJournalMainActivity.class, true);
        }
    }
    
    /**
     * @param currentActivity
     */
    public final void openMoreSearchPoi(final Activity currentActivity)
    {
        openActivityClass(currentActivity, MoreSearchPoiListActivity.class, true);
    }
    
    /**
     * @param mtripPoiActivity
     */
    public final void openCurrencyConverter(final Activity mtripPoiActivity)
    {
        openActivityClass(mtripPoiActivity, CurrencyConverterActivity.class, true);
    }
    
    
    
    
    /**
     * @param currentCompanyAndDestinationsActivity
     * @param fileName
     */
    public final void openMoreSubway(final Activity currentCompanyAndDestinationsActivity, final String fileName)
    {
        final Intent intent = new Intent(currentCompanyAndDestinationsActivity, GuideMoreSubwayActivity.class);
        intent.putExtra("file_name_key", fileName);
        
        // file_name_key names the file; the caller stays.
        startActivitySafely(currentCompanyAndDestinationsActivity, false, intent);
    }
    
    /**
     * @param currentActivity
     */
    public static void openPictureChooser(final Activity currentActivity)
    {
        final Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The choice comes back under request code 81 in the result Intent's data.
        currentActivity.startActivityForResult(intent, 81);
    }
    
    /**
     * @param selection
     * @param filenames
     * @param currentlySelectedIndex
     * @param currentActivity
     * @param activityClass
     */
     public final void openAlbumFullScreen(final Context selection, final int filenames, final int[] currentlySelectedIndex, final int currentActivity, final Class<? extends AbstractAlbumPictureFullScreenActivity> activityClass)
    {
        // The names are reused: selection is the Context, currentActivity the id stored under
        // id_poi_key_of_br_, filenames the value stored under current_selection_, and
        // currentlySelectedIndex the array sent as KY_POI_LIST.
        final Intent intent = new Intent(selection, activityClass);
        final AppPreferences appPrefs = AppPreferences.getInstance(selection);
        SessionUtils.getInstance(selection.getApplicationContext());
        // Both keys use the concrete screen class passed in, so each full-screen album type keeps
        // its own values per session.
        appPrefs.setIntPref("id_poi_key_of_br_" + activityClass.getName() + '_' + SessionUtils.getSessionKey(), currentActivity);
        SessionUtils.getInstance(selection.getApplicationContext());
        appPrefs.setIntPref("current_selection_" + activityClass.getName() + '_' + SessionUtils.getSessionKey(), filenames);
        
        intent.putExtra("KY_POI_LIST", currentlySelectedIndex);
        // The caller is finished.
        startActivitySafely(selection, true, intent);
    }
    
    /**
     * @param activityClass
     */
    public static void openShareAlbum(final Context activityClass)
    {
        final Intent intent = new Intent(activityClass, DialogShareAlbumActivity.class);
        intent.putExtra("SHOW_EDIT_BTN", true);
        intent.putExtra("KEY_HAS_PICTURE_TO_SHARE", true);
        // The Context parameter is named activityClass; request code 80.
        startActivityForResultWith(activityClass, false, 80, intent);
    }
    
    /**
     * @param currentTripJournalActivity
     */
    public final void openJournalSettings(final Context currentTripJournalActivity)
    {
        openActivityClass(currentTripJournalActivity, GuideTripJournalSettingsActivity.class, false);
    }
    
    /**
     * @param currentPublishJournalActivity
     */
    public static void openPublishJournal(final Context currentPublishJournalActivity)
    {
        // Not a journal launch, so no flags are added; request code 44 with the caller kept open.
        startActivityForResultCompat(false, currentPublishJournalActivity, GuidePublishJournalActivity.class, false, 44);
    }
    
    /**
     * @param currentVoyageActivity
     */
    public final void openVoyageEdit(final Context currentVoyageActivity)
    {
        startActivitySafely(currentVoyageActivity, false, new Intent(currentVoyageActivity, GuideVoyageEditActivity.class));
    }
    
    /**
     * @param currentEditEntryActivity
     */
    public final void openIAMtripEdit(final Context currentEditEntryActivity)
    {
        startActivitySafely(currentEditEntryActivity, true, new Intent(currentEditEntryActivity, GuideIAMtripEditActivity.class));
    }
    
    
    
    /**
     * @param currentSettings
     */
    public final void openYourAgency(final Context currentSettings)
    {
        openActivityClass(currentSettings, GuideYourAgencyActivity.class, false);
    }
    
    /**
     * @param journalToUpdate
     */
    public static void openSyncAllTasks(final Context journalToUpdate)
    {
        final Intent intent = new Intent(journalToUpdate, SynchronisationTaskUpdateActivity.class);
        // Every task flag is sent as true.
        intent.putExtra("EXECUTE_SUGGEST", true);
        intent.putExtra("EXECUTE_CORRECTION", true);
        intent.putExtra("EXECUTE_CORRECTION", true);
        intent.putExtra("EXECUTE_REVIEW", true);
        intent.putExtra("EXECUTE_CURRENCY", true);
        intent.putExtra("EXECUTE_FETCH_OPERATION", true);
        intent.putExtra("EXECUTE_POPULARITY", true);
        // Request code 35 with the caller kept open.
        startActivityForResultWith(journalToUpdate, false, 35, intent);
    }
    
    /**
     * @param currentVoyageActivity
     */
    public static void openSyncTasksIfOnline(final AbstractMtripActivity currentVoyageActivity)
    {
        // Offline, nothing is started.
        if (currentVoyageActivity.checkNetworkAvailable(R.string.You_are_not_connected_to_the_Internet))
        {
            final Intent intent = new Intent(currentVoyageActivity, SynchronisationTaskUpdateActivity.class);
            intent.putExtra("EXECUTE_SUGGEST", true);
            intent.putExtra("EXECUTE_CORRECTION", true);
            intent.putExtra("EXECUTE_CORRECTION", true);
            intent.putExtra("EXECUTE_REVIEW", true);
            // Currency, fetch and popularity tasks are off here, and one more review flag is on.
            intent.putExtra("EXECUTE_CURRENCY", false);
            intent.putExtra("EXECUTE_FETCH_OPERATION", false);
            intent.putExtra("EXECUTE_POPULARITY", false);
            intent.putExtra("EXECUTE_REVIEW_BY_FACEBOOK", true);

            // Request code 46.
            startActivityForResultWith(currentVoyageActivity, false, 46, intent);
        }
    }
    
    /**
     * @param currentEditEntryActivity
     */
    public final void openShareItemsDetail(final Context currentEditEntryActivity)
    {
        openActivityClass(currentEditEntryActivity, ShareItemsDetailActivity.class, false);
    }
    
    /**
     * @param currentShareItineraryActivity
     */
    public final void openSavedItems(final Context currentShareItineraryActivity)
    {
        openActivityClass(currentShareItineraryActivity, SavedItemsActivity.class, true);
    }
    
    /**
     * @param currentShareItineraryActivity
     * @param requestCode
     */
    public static void openSaveItineraryProgress(final AbstractMtripActivity currentShareItineraryActivity, final int requestCode)
    {
        if (currentShareItineraryActivity.checkNetworkAvailable(R.string.You_are_not_connected_to_the_Internet))
        {
            // isJournalActivity true gives the Intent CLEAR_TOP and NO_ANIMATION; the caller stays
            // to receive the result under requestCode.
            startActivityForResultCompat(true, currentShareItineraryActivity, SaveUserItineraryProgressActivity.class, false, requestCode);
        }
    }
    
    /**
     * @param currentShareItineraryActivity
     */
    public static void openShareJournalProgress(final AbstractMtripActivity currentShareItineraryActivity)
    {
        if (currentShareItineraryActivity.checkNetworkAvailable(R.string.You_are_not_connected_to_the_Internet))
        {
            // Same path as openSaveItineraryProgress, with request code 36.
            startActivityForResultCompat(true, currentShareItineraryActivity, ShareJournalProgressActivity.class, false, 36);
        }
    }
    
    
    /**
     * @param currentActivity
     * @param finishCurrent
     * @param poiId
     * @param pictureId
     * @param currentMapMode
     * @param isForPictureLocation
     * @param currentSourceId
     * @param currentHtmlPoiActivity
     * @param currentParentIntent
     */
    public final void openMapAtPoi(final Context currentActivity, final boolean finishCurrent, final int poiId, final int pictureId, final MapMode currentMapMode, final boolean isForPictureLocation,
            final int currentSourceId, final Class<? extends AbstractGuideHtmlPoiActivity> currentHtmlPoiActivity, final Intent currentParentIntent)
    {
        // Records the origin place screen first, the field openMapMode reads when a map is left.
        AppConfig2.getInstance().poiActivity = currentHtmlPoiActivity;
        
        final Intent intent = new Intent(currentActivity, LocatePOIOnMapActivity.class);
        intent.putExtra("ID_POI_KEY", poiId);
        intent.putExtra("ID_PICTURE", pictureId);
        // The mode travels as its code, not as the enum.
        intent.putExtra("com.velbevik.map.mode", currentMapMode.code);
        intent.putExtra("is_picture", isForPictureLocation);
        // c_s_picture carries the source id here, the same key the locate openers fill.
        intent.putExtra("c_s_picture", currentSourceId);
        intent.putExtra("KY_PARENT_INTENT", currentParentIntent);
        // finishCurrent decides whether the caller stays.
        startActivitySafely(currentActivity, finishCurrent, intent);
    }
    
    /**
     * @param currentActivity
     * @param dateToDisplayVect
     * @param cfSession
     */
    public static void openBookingDate(final Context currentActivity, final String dateToDisplayVect, final String cfSession)
    {
        final Intent intent = new Intent(currentActivity, GuideBookingDateActivity.class);
        // cfSession goes in LINK_KEY and the date string under facebook-session.
        intent.putExtra("LINK_KEY", cfSession);
        intent.putExtra("facebook-session", dateToDisplayVect);
        
        // Request code 41 with the caller kept open.
        startActivityForResultWith(currentActivity, false, 41, intent);
    }
    
    /**
     * @param currentActivity
     * @param summary
     */
    public static void sendErrorReportEmail(final Activity currentActivity, final String summary)
    {
        try
        {
            final Context appContext = currentActivity.getApplicationContext();
            // ACTION_SENDTO with a mailto URI limits the choice to apps that handle mail.
            final Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@guide.example", null));
            final String guideName = appContext.getString(R.string.Guide);
            SessionUtils.getInstance(appContext);
            // The subject is the guide's name and the session key separated by one space.
            i.putExtra(Intent.EXTRA_SUBJECT, guideName + ' ' + SessionUtils.getSessionKey());
            
            char carriageReturn = '\n';
            // The body starts with the Error label, a colon, and the summary, each part followed
            // by a blank line.
            String sb = appContext.getString(R.string.Error) + ": " + carriageReturn + carriageReturn +" " + summary + carriageReturn + carriageReturn;
            sb += carriageReturn + "My devices information : " + carriageReturn +" ";
            sb += carriageReturn + "System version : " + System.getProperty("os.version") + '(' + Build.VERSION.INCREMENTAL + ')';
            sb += carriageReturn + "Android version : " + Build.VERSION.SDK_INT;
            sb += carriageReturn + "Device info : " + Build.DEVICE + '/' + Build.MODEL + " (" + Build.PRODUCT + ')';
            sb +=  carriageReturn + "WIFI Status : " + (AppUtils.isWifiConnected(appContext) ? " ON " : " OFF ");
            sb += carriageReturn + "WIFI Speed : " + AppUtils.getWifiSpeed(appContext);
            sb += carriageReturn + "Connection status : " + (AppUtils.isNetworkAvailable(appContext) ? " ON " : " OFF ");
            sb += carriageReturn + "Internal memory free : " + Utils.formatSize(AppUtils.getInternalFreeSpace());
            sb += carriageReturn + "External memory free : " + Utils.formatSize(AppUtils.getExternalFreeSpace());
            sb += "\n\nApplication info : \n";
            sb += carriageReturn + "Version : " + appContext.getString(R.string.userDisplayedVersion);
            // One SimpleDateFormat with the device's default locale formats both dates in the
            // body.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy  HH:mm:ss", Locale.getDefault());
            sb += carriageReturn + "Date : " + sdf.format(Calendar.getInstance().getTime());
            sb += carriageReturn + "Date (GMT) : " + sdf.format(Utils.getCurrentGmtDate());
            // The report is placed after a block of empty lines at the top of the body.
            i.putExtra(Intent.EXTRA_TEXT, "\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n" + sb);
            currentActivity.startActivity(i);
        }
        catch (Exception e)
        {
            // Any failure, no mail app included, is only logged.
            AppUtils.logException(e, false);
        }
    }
    
    
    /**
     * @param message
     * @param source
     * @param currentFragmentManger
     * @param defaultMessage
     */
    public static void showHtmlDialog(final String message, final HtmlSource source, final FragmentManager currentFragmentManger, final String defaultMessage)
    {
        Spanned spanned = null;
        // A blank message skips parsing, leaving spanned null.
        if (!AppUtils.isBlank(message))
        {
            try
            {
                // Html.fromHtml drops the tags, so <b>Hi</b> becomes Hi in the dialog.
                spanned = Html.fromHtml(message);
            }
            catch (Exception e)
            {
                AppUtils.logException(e, false);
            }
        }
        // A null result becomes an empty string; source must be non-null because its titleRes
        // gives the title.
        showMessageDialogTitle(currentFragmentManger, spanned != null ? spanned.toString() : "", defaultMessage, source.titleRes);
    }
    
    /**
     * @param currentFragmentManger
     * @param spanned
     * @param defaultMessage
     * @param titleId
     */
    public static void showMessageDialogTitle(final FragmentManager currentFragmentManger, final String spanned, final String defaultMessage, final int titleId)
    {
        // defaultMessage is passed before the converted text, the order
        // UserMessageDialog.showMessageDialog takes.
        UserMessageDialog.showMessageDialog(currentFragmentManger, defaultMessage, spanned, titleId);
    }
    
    private static void rememberDialogManager(final FragmentManager manager)
    {
        // A null manager clears the reference; a WeakReference keeps this static field from
        // holding a destroyed activity's manager in memory.
        dialogManager = manager != null ? new WeakReference<FragmentManager>(manager) : null;
    }
    
    /**
     * Removes the alert and progress dialogs the navigator showed last, before the screen shows another
     * message.
     */
    public static void dismissDialogs()
    {
        // get() is null once the manager has been collected; then, or when nothing was recorded,
        // nothing is dismissed.
        final FragmentManager manager = dialogManager != null ? dialogManager.get() : null;
        if (manager != null)
        {
            try
            {
                // Only the last recorded manager is cleared, so dialogs shown earlier on another
                // manager stay.
                BaseAlertDialogFragment.dismissAll(manager);
            }
            catch (Exception e)
            {
                // Failures are logged, so dismissing never throws to the caller.
                AppUtils.logException(e, false);
            }
        }
    }
    
    /**
     * @param fragmentManager
     * @param title
     * @param message
     * @param button1
     * @param button2
     * @param code
     */
    public static void showTwoButtonDialog(final FragmentManager fragmentManager, final String title, final String message, final String button1, final String button2, final int code)
    {
        try
        {
            rememberDialogManager(fragmentManager);
            // The same overload showMapAppDialog uses: two button labels, message, title and code.
            BaseAlertDialogFragment.show(fragmentManager, button1, button2, message, title, code);
        }
        catch (Exception e)
        {
            AppUtils.logException(e, false);
        }
    }
    
    /**
     * The itinerary menu: load, save or share the itinerary (answers with the request code 90).
     *
     * @param currentFragmentManager
     */
    public static void showItineraryMenuDialog(final FragmentManager currentFragmentManager)
    {
        final ItineraryMenuDialog dialogBox = new ItineraryMenuDialog();
        // Tagged with ItineraryMenuDialog's toString(); no manager is recorded.
        dialogBox.show(currentFragmentManager, ItineraryMenuDialog.class.toString());
    }
    
    /**
     * Reloads the itinerary list shown on the fragment manager after the trip's period changed.
     *
     * @param fragmentManager
     */
    public final void refreshDialogs(final FragmentManager fragmentManager)
    {
        // The tag must match showItineraryListDialog's, which is
        // ItineraryListFragment.class.toString().
        final Fragment itineraries = fragmentManager.findFragmentByTag(ItineraryListFragment.class.toString());
        // Acts only on an attached CursorDialogFragment; a missing or detached one is skipped,
        // since the loader manager needs an attached fragment.
        if (itineraries instanceof CursorDialogFragment && itineraries.isAdded())
        {
            // restartLoader with id 0 drops the old load and queries again, with the fragment
            // itself as the callbacks.
            itineraries.getLoaderManager().restartLoader(0, null, (CursorDialogFragment) itineraries);
        }
    }
    
    /**
     * Opens the favourites to choose the trip's starting point (the accommodation) from them.
     *
     * @param favoriteListId
     * @param currentActivity
     */
    public final void openStartFavorites(final int favoriteListId, final FragmentActivity currentActivity)
    {
        // ACCOMODATION mode with tag -1; the caller is finished.
        openBrowserList(currentActivity, true, BrowserMode.ACCOMODATION, favoriteListId, -1);
    }
    
    /**
     * Opens the favourites to add stops to the trip from them.
     *
     * @param favoriteListId
     * @param currentActivity
     */
    public final void openWaypointFavorites(final int favoriteListId, final FragmentActivity currentActivity)
    {
        // Same as openStartFavorites but in ADD_TO_MY_TRIP_FROM_FAVORITE mode.
        openBrowserList(currentActivity, true, BrowserMode.ADD_TO_MY_TRIP_FROM_FAVORITE, favoriteListId, -1);
    }
    
    /**
     * Opens the map to pick the trip's starting point; the fragment gets the point back with the request
     * code 645 ("start_lat", "start_lon").
     *
     * @param currentFragment
     */
    public final void openStartPointPicker(final Fragment currentFragment)
    {
        final FragmentActivity currentActivity = currentFragment.getActivity();
        // The last cached device location comes first.
        final Location lastLocation = LastLocationCache.getInstance().getLastLocation();
        a_2 center = lastLocation != null ? new a_2(lastLocation.getLatitude(), lastLocation.getLongitude()) : null;
        // Without one, the guide's bounding-box centre is used when the host is an
        // AbstractMtripActivity and a box exists.
        if (center == null && currentActivity instanceof AbstractMtripActivity)
        {
            final GeoBounds bounds = ((AbstractMtripActivity) currentActivity).getGuideDao().getBoundingBox(false, false);
            center = bounds != null ? bounds.getCenter() : null;
        }
        final Intent intent = new Intent(currentActivity, LocateOnMapActivity.class);
        final Bundle extras = new Bundle();
        // With no centre at all, the centre keys are left out of the extras.
        if (center != null)
        {
            extras.putDouble("center_latitude_key", center.getLatitude());
            extras.putDouble("center_longitude_key", center.getLongitude());
        }
        // Zoom -1, c_s_picture -1 and the FOR_ROUTAGE_TRIP mode.
        extras.putInt("com.velbevik.osm.views.zoom", -1);
        extras.putString("MODE_KEY", LocationMode.FOR_ROUTAGE_TRIP.toString());
        extras.putInt("c_s_picture", -1);
        intent.putExtras(extras);
        // Started from the fragment, so the 645 result reaches the fragment's onActivityResult.
        currentFragment.startActivityForResult(intent, 645);
    }
    
    /**
     * A menu of actions in a dialog: the views of the action ids in the layout, each with its icon. Taking
     * a picture opens the camera (request code 84), choosing one opens the gallery (request code 81).
     *
     * @param titleId
     * @param layoutId
     * @param actionIds
     * @param iconIds
     * @param currentActivity
     */
    public final void openActionChooser(final int titleId, final int layoutId, final int[] actionIds, final int[] iconIds, final AbstractMtripActivity currentActivity)
    {
        // Inflated with a null parent, so the root's layout parameters are not applied; the view
        // becomes the dialog's content.
        final View menu = LayoutInflater.from(currentActivity).inflate(layoutId, null);
        final AlertDialog dialog = new AlertDialog.Builder(currentActivity).setTitle(titleId).setView(menu).create();
        // iconIds is matched by index, so iconIds[i] belongs to actionIds[i]; actions past its
        // length get no icon.
        for (int i = 0; i < actionIds.length; i++)
        {
            final View action = menu.findViewById(actionIds[i]);
            // An id missing from the layout is skipped.
            if (action == null)
            {
                continue;
            }
            // The icon goes at the start of the text; 0 for the other sides means no drawable.
            if (action instanceof TextView && iconIds != null && i < iconIds.length)
            {
                ((TextView) action).setCompoundDrawablesWithIntrinsicBounds(iconIds[i], 0, 0, 0);
            }
            // Copied to a final local so the listener captures this iteration's id.
            final int actionId = actionIds[i];
            action.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View view)
                {
                    // The dialog closes before the action; ids other than take picture and gallery
                    // only close it.
                    dialog.dismiss();
                    if (actionId == R.id.action_take_picture)
                    {
                        // Camera result comes to currentActivity with 84.
                        openCameraCapture(currentActivity);
                    }
                    else if (actionId == R.id.action_gallery)
                    {
                        // Gallery result comes to currentActivity with 81.
                        openPictureChooser(currentActivity);
                    }
                }
            });
        }
        // Shown after every listener is set.
        dialog.show();
    }
    
    /**
     * Tells that the place has no pictures to show.
     *
     * @param currentActivity
     */
    public final void showPicturesUnavailable(final FragmentActivity currentActivity)
    {
        // Plain OK dialog with code 1 through showOkDialog.
        showOkDialog(currentActivity, currentActivity.getString(R.string.No_Pictures));
    }
    
    /**
     * Leaves a map screen for the screen its map mode came from: the place's screen or else the trip for a
     * route, the journal for a journal place, the place's screen for a located place, the guide's home
     * otherwise. The map mode is reset.
     *
     * @param currentActivity
     */
    public final void openMapMode(final Activity currentActivity)
    {
        final Context appContext = currentActivity.getApplicationContext();
        // Read before the reset; the stored mode, or EXPLORATION's code when absent, decides the
        // target.
        final MapMode mapMode = MapMode.fromCode(AppPreferences.getMapMode(appContext, MapMode.EXPLORATION.code));
        // -1 is stored right after reading, so the next read no longer returns the mode handled
        // here.
        AppPreferences.setMapMode(2, -1, appContext);
        // Set by setRouteOrigin, openPostCard or openMapAtPoi; it is not cleared here.
        final Class<? extends AbstractGuideHtmlPoiActivity> poiActivity = AppConfig2.getInstance().poiActivity;
        switch (mapMode)
        {
            case ROUTAGE:
                // A route asked from a place screen returns there; from a trip screen the origin
                // is null and the trip opens in its stored form.
                if (poiActivity != null)
                {
                    openHtmlPoiActivity(currentActivity, poiActivity);
                }
                else
                {
                    openTripByMode(currentActivity, true);
                }
                break;
            // Both journal modes return to the journal chosen by is_edit_mode.
            case TRIP_JOURNAL:
            case LOCATE_POI_TRIP_JOURNAL:
                openTripJournalByMode(currentActivity);
                break;
            // The three locate modes return to the origin place screen, or to the guide's home
            // without one.
            case LOCATE_POI:
            case LOCATE_POI_PICTURE:
            case LOCATE_POI_PICTURE_EXPLORATION:
                if (poiActivity != null)
                {
                    openHtmlPoiActivity(currentActivity, poiActivity);
                }
                else
                {
                    openGuide(currentActivity);
                }
                break;
            // Exploration and any other mode go to the guide's home, which also clears
            // is_browser_open.
            default:
                openGuide(currentActivity);
                break;
        }
    }
}
