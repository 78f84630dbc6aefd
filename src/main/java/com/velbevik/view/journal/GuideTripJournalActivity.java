/*
 * Shows a trip journal as either a paged list or a map, with a date strip above it, and handles
 * adding entries, publishing and sharing them on Facebook. Tab, page, item and day callbacks all
 * go through loginForShare, which pushes the chosen position into whichever view the "IS_MAP_MODE"
 * preference marks as active. Activity results import photos, store a chosen date under "KY_T_J_D"
 * and reload the journal through refreshJournal. Sharing reads a pending point-of-interest id kept
 * in appSettings and clears it when used. shareContent posts at once, while shareContentDirectly
 * saves a post through the guide DAO. checkServices builds the views, and the callbacks rely on
 * the fields it fills.
 */
package com.velbevik.view.journal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.model.MapMarker;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.storage.AccountUtils;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GuideUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.util.Utils;
import com.velbevik.view.AbstractFacebookActivity;
import com.velbevik.view.ItemSelectListener;
import com.velbevik.view.SharePicturesTask;
import com.velbevik.view.browse.GuideBrowserCheckInListActivity;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.component.calendar.JournalDateFragment;
import com.velbevik.view.fragment.DateSelectionListener;
import com.velbevik.view.fragment.ToolBarFragment;
import com.velbevik.view.fragment.TripJournalPagerFragment;
import com.velbevik.view.fragment.JournalFragmentListener;
import com.velbevik.view.fragment.SubjectPickerDialog;
import com.velbevik.view.fragment.SubjectPickerListener;
import com.velbevik.view.fragment.map.GoogleMapFragment2;
import com.velbevik.view.fragment.map.OsmMapFragment2;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class GuideTripJournalActivity extends AbstractFacebookActivity implements
        ItemSelectListener, DateSelectionListener, JournalFragmentListener, SubjectPickerListener {
    /**
     * Set in checkServices and nulled in onDestroy; onJournalChanged only checks it for null, so
     * no scroll animation starts once the views are gone.
     */
    TextView publishTripText;
    /**
     * Found by id in checkServices and nulled in onDestroy. It turns pager positions into dates
     * and back. refreshJournal, onPageSettled and the default result branch check it for null, but
     * loginForShare does not.
     */
    JournalDateFragment journalDateFragment;
    /**
     * Shared between onActivityResult and both share methods, and overwritten with the pending id
     * each time a share starts.
     */
    int poiId;
    /**
     * Made visible again when request 36 returns RESULT_OK.
     */
    View shareButton;

    /**
     * Static entry point that lets code outside this activity store a journal date, with the same
     * toast as saveJournalDate.
     */
    static void access$3100(GuideTripJournalActivity activity, long date) {
        activity.saveJournalDate(date);
    }

    /**
     * Created only on the first call and reused after that; its placeholder is set to GONE so no
     * placeholder view takes up space in this screen.
     */
    @Override
    protected final ImageLoader createComponentHelper() {
        if (componentHelper == null) {
            componentHelper = new ImageLoader();
            componentHelper.setPlaceholderVisibility(View.GONE);
        }
        return componentHelper;
    }

    /**
     * Removes the saved tab index and map-mode flag, so the next visit opens in list mode (the map
     * flag defaults to false). It also leaves edit mode before navigating away.
     */
    @Override
    public final void handleBack() {
        appSettings.removePrefs(new String[]{"SELECTED_TAB_INDEX" + getClass().getName(), "IS_MAP_MODE"
                + GuideTripJournalActivity.class.getName()});
        appSettings.setBoolPref("is_edit_mode", false);
        ActivityNavigator.getInstance().openTripJournalByMode(this);
    }

    @Override
    public final boolean isAnalyticsEnabled() {
        return false;
    }

    @Override
    public final void onTabSelected(int position) {
        loginForShare(position);
    }

    @Override
    public final void onPageSelected(int position) {
        loginForShare(position);
    }

    @Override
    public final void onItemSelected(int position) {
        loginForShare(position);
    }

    // the date strip (JournalDateFragment) moved to the day at this position
    @Override
    public final void onNextDay(int position) {
        loginForShare(position);
    }

    @Override
    public final void onPreviousDay(int position) {
        loginForShare(position);
    }

    /**
     * Moves the active view to a position. In map mode the date strip turns the position into a
     * date for the map fragment's showDate. Otherwise the list pager is set to that page. If no
     * fragment for the current mode has been added yet, nothing happens.
     */
    public final void loginForShare(int position) {
        if (appSettings.getBoolPref("IS_MAP_MODE"
                + GuideTripJournalActivity.class.getName(), false)) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("CURRENT_FRAGMENT_MAP");
            if (fragment != null) {
                // The cast must match the class switchView created, and both places choose it
                // through isGoogleMapEnabled.
                if (isGoogleMapEnabled()) {
                    ((GoogleMapFragment2) fragment).showDate(journalDateFragment.getDateAt(position));
                } else {
                    ((OsmMapFragment2) fragment).showDate(journalDateFragment.getDateAt(position));
                }
            }
        } else {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("CURRENT_FRAGMENT_LIST");
            if (fragment != null) {
                ((TripJournalPagerFragment) fragment).setPage(position);
            }
        }
    }

    /**
     * Only RESULT_OK results are dispatched. The early returns (requests 36, 53 with a ready
     * account, and 249 with a non-positive id) skip onJournalChanged and the super call. Every
     * other path, including cancelled results, runs both.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 36:
                    // The share button is shown before the share-link screen opens.
                    shareButton.setVisibility(View.VISIBLE);
                    ActivityNavigator.getInstance().openShareJournalLink(GuideTripJournalActivity.this);
                    return;
                case 44:
                    break;
                case 53:
                    // The publish screen opens only when the account is ready; otherwise the
                    // request falls through to onJournalChanged.
                    if (AccountUtils.isAccountReady(getApplicationContext())) {
                        ActivityNavigator.getInstance().openPublishJournal(GuideTripJournalActivity.this);
                        return;
                    }
                    break;
                case 81:
                    // The picked image URI is handed to an asynchronous import task, so the
                    // journal updates only once that task has run.
                    final Uri galleryImageUri = data.getData();
                    new GalleryPhotoImportTask(this, galleryImageUri).execute(new Void[0]);
                    break;
                case 84:
                    // The camera image path comes from the "C_IMAGE_FILE_NAME_" preference, not
                    // from the result intent.
                    final Uri cameraImageUri = Uri.fromFile(new File(appSettings.getStringPref("C_IMAGE_FILE_NAME_")));
                    new CameraPhotoImportTask(this, cameraImageUri).execute(new Void[0]);
                    break;
                case 249:
                    if (data != null) {
                        // A missing "date" extra saves -1 as it is, and refreshJournal later reads
                        // that value back.
                        saveJournalDate(data.getLongExtra("date", -1L));
                        // The action is compared ignoring case. When it matches, the entry's id is
                        // stored as the pending Facebook share that shareContent or
                        // shareContentDirectly will consume.
                        if ("send_by_fbk".equalsIgnoreCase(data.getAction())) {
                            poiId = data.getIntExtra("ID_POI_KEY", -1);
                            // A non-positive id returns at once, so the journal is not refreshed
                            // for this result.
                            if (poiId <= 0) {
                                return;
                            }
                            appSettings.setSouldShareOnFb(poiId);
                        }
                    }
                    refreshJournal();
                    break;
                default:
                    // Reselecting the date that is already selected makes the date strip reload it
                    // after any other successful result.
                    if (journalDateFragment != null) {
                        journalDateFragment.selectDate(journalDateFragment.getSelectedDate());
                    }
                    break;
            }
        }
        onJournalChanged();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final boolean isFacebookEnabled() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        publishTripText = null;
        journalDateFragment = null;
    }

    /**
     * Builds the screen. setContentView must come before every findViewById and fragment lookup
     * here. The camera button is hidden on devices without a camera. An asynchronous task receives
     * the publish and map buttons. The map toggle's checked state is restored from the preference;
     * setChecked does not fire the click listener, so this alone does not switch the view.
     */
    @Override
    protected final void checkServices(Bundle savedInstanceState) {
        super.checkServices(savedInstanceState);

        setContentView(R.layout.guide_trip_journal_activity);

        journalDateFragment = (JournalDateFragment) getSupportFragmentManager().findFragmentById(R.id.journalDateFragment);

        publishTripText = (TextView) findViewById(R.id.publishTripTV);

        final View publishTripBtn = findViewById(R.id.publishTripBtn);
        publishTripBtn.setOnClickListener(new PublishTripClickListener(this));
        findViewById(R.id.settingsIV).setOnClickListener(new JournalSettingsClickListener(this));

        final ToggleButton mapBtn = (ToggleButton) findViewById(R.id.mapBtn);
        mapBtn.setOnClickListener(new GuideTripJournalActivityClosure5(this, mapBtn));

        if (!(AppUtils.hasCamera(getApplicationContext()))) {
            findViewById(R.id.takePictureBtn).setVisibility(View.GONE);
        } else {
            findViewById(R.id.takePictureBtn).setOnClickListener(new GuideTripJournalActivityClosure6(this));
        }
        findViewById(R.id.addNewEntryBtn).setOnClickListener(new GuideTripJournalActivityClosure7(this));

        shareButton = findViewById(R.id.shareJournalBtn);
        shareButton.setOnClickListener(new GuideTripJournalActivityClosure8(this));

        new GuideTripJournalActivityClosure9(this, publishTripBtn, mapBtn).execute(new Void[0]);

        mapBtn.setChecked(appSettings.getBoolPref("IS_MAP_MODE"
                + GuideTripJournalActivity.class.getName(), false));

        ((ToolBarFragment) getSupportFragmentManager().findFragmentById(R.id.toolbarFragment)).selectTab(R.id.shareRL);
    }

    /**
     * Handles two kinds of share. Context 3041 shares the stored picture name. Any other context
     * uses the pending point-of-interest id: 310 posts a link with the entry label, 314 shares a
     * visit with its date and entry URL, and 304 posts a picture link. Any exception is logged and
     * not rethrown.
     */
    @Override
    protected final void shareContent(final int shareContext) {
        try {
            if (shareContext == 3041) {
                String localPicName = appSettings.getFbSharePicName();
                if (!AppUtils.isBlank(localPicName)) {
                    ArrayList<String> localPicNames = new ArrayList<String>();
                    localPicNames.add(localPicName);

                    // When photos can be shared, the bitmap is loaded and marked shared before it
                    // is posted. Otherwise a one-element name list goes to SharePicturesTask.
                    if (canSharePhoto) {
                        Bitmap bitmap = getTripDao().loadBitmap(localPicName);
                        guideDao.markPictureShared(localPicName);
                        sharePhoto(bitmap, shareContext);
                    } else {
                        new SharePicturesTask(this).execute(localPicNames);
                    }
                }
            } else {
                // The pending id is cleared before anything is posted, so it is used only once,
                // even when the entry turns out to be already published or the share throws.
                poiId = appSettings.getSouldShareOnFb();
                if (poiId > 0) {
                    appSettings.clearSouldShareOnFb();
                    // An entry that is already published only shows a toast and is not posted
                    // again.
                    if (getTripDao().isPublished(getGuideDao().getPoiKey(poiId))) {
                        GuideUtils.showShortToast(this, R.string.Published_on_Facebook);
                        return;
                    }
                    final PointOfInterest2 poi = getGuideDao().getPoi(poiId);
                    if (poi != null) {
                        switch (shareContext) {
                            case 310: {
                                getApplicationContext();
                                final String guideName = getGuideDao().getGuideName(true);
                                final MapMarker tripData = getTripDao().getEntryForPoi(poi.poiCode);
                                Bundle bundle = new Bundle();
                                bundle.putString("link", GuideUtils.ensureHttpPrefix("http://publisher.example/"));
                                bundle.putString("caption", GuideUtils.trimToHttpScheme("http://publisher.example/"));

                                // A non-blank label becomes the description; a blank or missing
                                // label uses GuideUtils.emptyValue() instead.
                                if (!AppUtils.isBlank(tripData.label)) {
                                    bundle.putString("description", Utils.defaultIfEmpty(tripData.label, ""));
                                } else {
                                    bundle.putString("description", GuideUtils.emptyValue());
                                }

                                bundle.putString("message", getString(R.string.Check_out_the_place_I_have_visited_during_my_trip));
                                // In the 310 case the picture URL is keyed by the journal entry's
                                // index, while case 304 keys it by poi.poiCode.
                                bundle.putString("picture", "http://www.guideapp.example/redirect_to_poi_picture/" + tripData.index);
                                bundle.putString("name", tripData.subtitle + " - " + guideName);
                                shareLink(bundle, shareContext);
                                break;
                            }
                            case 314: {
                                final Context context = getApplicationContext();
                                final MapMarker tripData = getTripDao().getEntryForPoi(poi.poiCode);
                                final String locale = AppPreferences.getLocale(context).getLanguage();
                                // The title is the "zattraction" attribute of the entry,
                                // translated into the device locale's language code.
                                final String poiTitle = getGuideDao().translate(
                                        getGuideDao().getPoiAttribute(tripData.index, "zattraction"),
                                        locale);
                                final Date date = tripData.getDateOrNow();
                                // With index 12, locale "en" and a normalized SKU "abc", the
                                // result is ".../redirect_to_poi/12/en/abc".
                                final String entryId = "http://journal.publisher.example/redirect_to_poi/" + tripData.index + "/" + locale + "/"
                                        + getGuideDao().getNormalizedGuideSku();
                                final String name = poiTitle == null ? null : poiTitle;
                                final String description = getGuideDao().getPoiLink(tripData.index);

                                new CheckInEntryHolder(this, tripData);
                                shareVisit(shareContext, date, entryId, name, description);
                                break;
                            }
                            case 304: {
                                // A progress indicator is shown before this link is shared.
                                showProgress(93);

                                Bundle bundle = new Bundle();
                                getApplicationContext();
                                bundle.putString("link", GuideUtils.ensureHttpPrefix("http://publisher.example/"));
                                bundle.putString("caption", GuideUtils.trimToHttpScheme("http://publisher.example/"));
                                bundle.putString("picture", "http://www.guideapp.example/redirect_to_poi_picture/" + poi.poiCode);
                                bundle.putString("name", getGuideDao().getAttractionName(poi.poiCode) + " - " + getGuideDao().getGuideName(true));
                                shareLink(bundle, shareContext);
                                break;
                            }
                            default:
                                break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
    }

    /**
     * Saves a post through the guide DAO for a later send instead of posting now. Case 304 saves
     * it under "picture_" plus the stored picture name, and cases 310 and 314 under "check_in_"
     * plus the marker id. The closing toast is shown only on the break paths. Contexts 310 and 314
     * return with no toast when there is no pending id, when the entry is already published (which
     * shows its own toast) or when the point of interest is missing. Any other context saves
     * nothing but still shows the toast.
     */
    @Override
    protected final void shareContentDirectly(final int shareContext) {
        try {
            switch (shareContext) {
                case 304: {
                    Bundle bundle = new Bundle();
                    String localPicName = appSettings.getFbSharePicName();

                    bundle.putString("picture_local", localPicName);

                    // The flag is stored as the string "true", because the Bundle is filled only
                    // with putString.
                    bundle.putString("is_journal_entry", "true");
                    getGuideDao().savePost("picture_" + localPicName, bundle);
                    break;
                }
                case 310:
                case 314: {
                    // As in shareContent, the pending id is consumed and cleared before the
                    // published check.
                    poiId = appSettings.getSouldShareOnFb();
                    if (poiId > 0) {
                        appSettings.clearSouldShareOnFb();
                        if (getTripDao().isPublished(getGuideDao().getPoiKey(poiId))) {
                            GuideUtils.showShortToast(this, R.string.Published_on_Facebook);
                            return;
                        }
                        final PointOfInterest2 poi = getGuideDao().getPoi(poiId);
                        if (poi == null) {
                            return;
                        }
                        getApplicationContext();
                        final String guideName = getGuideDao().getGuideName(true);
                        final MapMarker tripData = getTripDao().getEntryForPoi(poi.poiCode);
                        Bundle bundle = new Bundle();
                        bundle.putString("link", GuideUtils.ensureHttpPrefix("http://publisher.example/"));
                        bundle.putString("caption", GuideUtils.trimToHttpScheme("http://publisher.example/"));

                        if (!AppUtils.isBlank(tripData.label)) {
                            bundle.putString("description", Utils.defaultIfEmpty(tripData.label, ""));
                        } else {
                            bundle.putString("description", GuideUtils.emptyValue());
                        }

                        bundle.putString("message", getString(R.string.Check_out_the_place_I_have_visited_during_my_trip));
                        bundle.putString("picture", "http://www.guideapp.example/redirect_to_poi_picture/" + tripData.index);
                        bundle.putString("name", tripData.subtitle + " - " + guideName);
                        getGuideDao().savePost("check_in_" + tripData.markerId, bundle);
                        break;
                    } else {
                        return;
                    }
                }
                default:
                    break;
            }
            GuideUtils.showShortToast(this, R.string.Will_be_shared_on_Facebook_when_a_Wifi_connection_is_available);
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
    }

    /**
     * An existing fragment is found by tag and reused, so a view keeps its state across toggles. A
     * new one is created only on first use. The map class depends on isGoogleMapEnabled.
     */
    public final void switchView(boolean isMap) {
        if (isMap) {
            if (isGoogleMapEnabled()) {
                Fragment mapFragment = getSupportFragmentManager().findFragmentByTag("CURRENT_FRAGMENT_MAP");
                if (mapFragment == null) {
                    mapFragment = new GoogleMapFragment2();
                }
                showFragment(mapFragment, "CURRENT_FRAGMENT_MAP", isMap);
            } else {
                Fragment mapFragment = getSupportFragmentManager().findFragmentByTag("CURRENT_FRAGMENT_MAP");
                if (mapFragment == null) {
                    mapFragment = new OsmMapFragment2();
                }
                showFragment(mapFragment, "CURRENT_FRAGMENT_MAP", isMap);
            }
        } else {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("CURRENT_FRAGMENT_LIST");
            if (fragment == null) {
                fragment = new TripJournalPagerFragment();
            }
            showFragment(fragment, "CURRENT_FRAGMENT_LIST", isMap);
        }
    }

    /**
     * A fragment not yet added goes into fragment_container under its tag; one already added is
     * only shown.
     */
    private void showFragment(final Fragment fragment, final String tag, boolean isMap) {
        // the fragment of the other mode gets hidden
        Fragment otherFragment;
        if (isMap) {
            otherFragment = getSupportFragmentManager().findFragmentByTag("CURRENT_FRAGMENT_LIST");
        } else {
            otherFragment = getSupportFragmentManager().findFragmentByTag("CURRENT_FRAGMENT_MAP");
        }
        final FragmentTransaction trans = getSupportFragmentManager()
                .beginTransaction();
        if (otherFragment != null && !otherFragment.isHidden()) {
            trans.hide(otherFragment);
        }
        if (!fragment.isAdded()) {
            trans.add(R.id.fragment_container, fragment, tag);
        } else {
            trans.show(fragment);
        }

        trans.commit();
        // Running the transaction at once lets loginForShare and refreshJournal find the fragment
        // by tag straight after a switch.
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Writes the date that refreshJournal reads back, then tells the user the entry was added.
     */
    private void saveJournalDate(long date) {
        AppPreferences.getInstance(getApplicationContext()).setLongPref("KY_T_J_D",
                date);
        GuideUtils.showShortToast(this, R.string.Added_to_your_Journal);
    }

    /**
     * Selects the stored date on the strip (an unset key gives 0, the epoch) and reloads the list
     * pager's dates if the list fragment exists. A map fragment is not reloaded here.
     */
    final void refreshJournal() {
        if (journalDateFragment != null) {
            journalDateFragment.selectDate(new Date(appSettings.getLongOrZero("KY_T_J_D")));
        }
        TripJournalPagerFragment tripJournal = ((TripJournalPagerFragment) getSupportFragmentManager().findFragmentByTag("CURRENT_FRAGMENT_LIST"));
        if (tripJournal != null) {
            tripJournal.loadDates();
        }
    }

    /**
     * Runs only while the views still exist, that is after checkServices and before onDestroy.
     */
    @Override
    public final void onJournalChanged() {
        if (publishTripText != null) {
            new PagerScrollAnimator(this).execute(new Void[0]);
        }
    }

    /**
     * Passes a settled pager page back to the date strip, the opposite direction from
     * loginForShare.
     */
    @Override
    public final void onPageSettled(int position) {
        if (journalDateFragment != null) {
            journalDateFragment.setSelectedPosition(position);
        }
    }

    @Override
    public final void refresh() {
        refreshJournal();
    }

    /**
     * Stores the picked subject under a key made from the check-in list class name and the current
     * session id, so each session keeps its own choice. It does nothing while the activity is
     * finishing.
     */
    @Override
    public final void onSubjectPicked(int position) {
        if (!isFinishing()) {
            appSettings.setIntPref("KY_CURRENT_SUBJECT_" + GuideBrowserCheckInListActivity.class.getName()
                            + "_" + SessionUtils.getInstance(getApplicationContext()).getSessionId(), position);
            ActivityNavigator.getInstance().openCheckInList(this);
        }
    }

    /**
     * Only tag 1044 is handled, and unknown item ids are ignored. The three items open the subject
     * picker, a new note editor (both ids -1) or the picture chooser.
     */
    @Override
    public final void onItemSelected(final int tagId, final int itemId) {
        if (tagId == 1044) {
            switch (itemId) {
                case 12111111:
                    // The dialog reports the user's choice back through onSubjectPicked.
                    SubjectPickerDialog.newInstance().show(getSupportFragmentManager(), SubjectPickerDialog.class.toString());
                    break;
                case 12111112:
                    ActivityNavigator.getInstance().openJournalEditNote(this, -1, -1);
                    break;
                case 12111113:
                    ActivityNavigator.getInstance().openPictureChooser(this);
                    break;
                default:
                    break;
            }
        }
    }

}
