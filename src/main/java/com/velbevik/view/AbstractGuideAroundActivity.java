/*
 * Base screen for browsing places around a location, split into subject tabs over a swipeable
 * pager of pages. After the inherited service check it sets the layout, and if shouldLoadData
 * allows, initGuide wires the map button and starts a background load (prepareSubjects, then the
 * subclass's fetchSubjects). Back on the UI thread an empty or failed result clears the stored
 * keys and opens the guide. Otherwise it builds a PoiPagerAdapter and the tab bar, restores the
 * page saved under getType(), and installs a page listener that keeps tab highlights, currentPage
 * and the scrolling flag in step. Every preference key joins the concrete class name with the
 * current session id, so each subclass and session keeps separate state.
 */
package com.velbevik.view;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.location.LocationHolder;
import com.velbevik.osm.geo.OsmTag;
import com.velbevik.osm.views.overlays.AbstractMarkerMapView;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Constants;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.GuideUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.util.Tracker2;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.fragment.StickyListFragment;

import java.util.ArrayList;
import java.util.Locale;

public abstract class AbstractGuideAroundActivity extends AbstractCompassActivity implements PageInfo {


    /**
     * Stays null until the load task finishes with a non-empty list; onProgress and isCancelled
     * depend on it being set.
     */
    public PoiPagerAdapter adapter;
    HorizontalScrollView subjectsScrollView;
    ViewGroup subjectsList;
    protected Location currentLocation;
    protected boolean dataLoaded = false;
    ViewPager viewPager;
    /**
     * Page restored at load time; onPageScrolled compares the scrolled position against it.
     */
    int initialPage;
    /**
     * Page the pager is heading to, updated continuously while the user drags.
     */
    int currentPage;
    /**
     * Holds -1 until onProgress delivers a first value.
     */
    float scrollOffset = -1;
    private LayoutInflater inflater;
    /**
     * Set by handleBack so that onPause does not write the selection back after the keys were
     * cleared.
     */
    private boolean stateSaved = false;
    /**
     * Starts true and only turns false once the pager reports the idle scroll state, so
     * isCancelled stays true until then.
     */
    boolean scrolling = true;


    @Override
    public boolean isAnalyticsEnabled() {
        return true;
    }

    @Override
    protected void checkServices(Bundle savedInstanceState) {
        super.checkServices(savedInstanceState);

        // The layout must be set before initGuide, because initGuide looks up every view by id.
        setContentView(R.layout.guide_near_by_activity);

        if (shouldLoadData()) {
            initGuide();
        }
    }

    protected abstract ArrayList<OsmTag> fetchSubjects();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        currentLocation = null;
        inflater = null;
        subjectsList = null;
        subjectsScrollView = null;
    }

    @Override
    public void onLocationReceived(Location location) {
        // Ignores updates once the activity is finishing, before the base class handles them.
        if (isFinishing()) {
            return;
        }

        super.onLocationReceived(location);
        // Only a non-null location that differs from the stored one replaces it, and it is also
        // published to the shared LocationHolder.
        if (location != null && !GeoUtils.isSameLocation(currentLocation, location)) {
            LocationHolder.getInstance().location = location;
            currentLocation = location;
        }
    }

    public boolean shouldLoadData() {
        return true;
    }

    /**
     * Synchronized and guarded by dataLoaded, but dataLoaded only becomes true at the end of
     * onPostExecute, so the guard takes effect only after a load has completed.
     */
    protected final synchronized void initGuide() {
        if (dataLoaded) {
            return;
        }

        getGuideDao();

        subjectsList = (ViewGroup) findViewById(R.id.icon_subjects_list);
        subjectsScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
        Context appContext = getApplicationContext();


        viewPager = (ViewPager) findViewById(R.id.viewpager);

        View mapBtn = findViewById(R.id.mapBtn);
        // When maps are disabled for the session the button is hidden, though its listener is
        // still attached.
        if (SessionUtils.isMapDisabled(appContext)) {
            mapBtn.setVisibility(View.GONE);
        }
        mapBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Before opening the map, stores true under the map view's subject key for the
                // type of the page on screen; a type of zero or below is not stored.
                if (adapter != null && viewPager != null && appSettings != null) {
                    OsmTag poi = adapter.getPoiAt(viewPager.getCurrentItem());
                    if (poi != null) {
                        int typeId = poi.typeId;
                        if (typeId > 0) {
                            appSettings.setBoolPref(AbstractMarkerMapView.subjectKey(typeId), true);
                        }
                    }
                }
                onMapOpened();
            }
        });

        AsyncTask loadTask = new AsyncTask<Void, Object, Object>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Object doInBackground(Void... params) {
                return loadSubjects();
            }


            // Any exception from prepareSubjects or fetchSubjects is logged and yields null, which
            // onPostExecute treats the same as an empty list.
            private ArrayList<OsmTag> loadSubjects() {
                final Tracker2 t = new Tracker2();
                try {
                    ArrayList<OsmTag> subjects = null;
                    try {
                        prepareSubjects();
                        subjects = fetchSubjects();
                    } catch (Exception e) {
                        AppUtils.logException(e, false);
                    }
                    return subjects;
                } finally {
                }
            }

            @Override
            protected void onProgressUpdate(Object... values) {
                super.onProgressUpdate(values);

                if (values != null && values.length >= 2 && values[0] != null) {
                    try {
                        Integer.valueOf(values[0].toString()).intValue();
                    } catch (Exception e) {
                        AppUtils.logException(e, false);
                    }
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                // Runs on the UI thread; the cast matches what doInBackground returns.
                final ArrayList<OsmTag> poiTagses = (ArrayList<OsmTag>) result;
                super.onPostExecute(poiTagses);
                // The activity may have finished while the background work ran, so no views are
                // touched then.
                if (isFinishing()) {
                    return;
                }
                // With nothing to show, the four session keys are cleared and the user is sent to
                // the guide; only the around-me subclass also gets the explanatory toast.
                if (poiTagses == null || poiTagses.isEmpty()) {
                    appSettings.removePref(getSelectionKey());
                    appSettings.removePref(getType());
                    appSettings.removePref(getCurrentSubjectKey());
                    appSettings.removePref(getPoiIdKey());
                    if (AbstractGuideAroundActivity.this instanceof GuideAroundMeActivity) {

                        GuideUtils.showLongToast(AbstractGuideAroundActivity.this, R.string.There_are_no_places_around_your_current_location__);
                    }
                    ActivityNavigator.getInstance().openGuide(AbstractGuideAroundActivity.this);
                    return;
                }
                // Page index saved under getType() by onPageSelected, or 0 if none; for example,
                // leaving on page 3 reopens the pager at page 3.
                int selected = appSettings.getIntOrZero(getType());

                adapter = new PoiPagerAdapter(AbstractGuideAroundActivity.this, getSupportFragmentManager(), poiTagses);
                viewPager.setAdapter(adapter);
                initialPage = selected;
                // Called after the adapter is built, so populateSubjects sees a non-null pager and
                // highlights the tab whose index equals selected.
                populateSubjects(poiTagses, selected);

                // The page listener is registered only after this call, so restoring the saved
                // page does not write preferences again.
                viewPager.setCurrentItem(selected);


                final ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(final int position, final float v, int i2) {
                        if (position == initialPage) {
                            if (v > 0.05) {
                                if (position + 1 != currentPage) {
                                    currentPage = position + 1;
                                }
                            } else {
                                if (position != currentPage) {
                                    currentPage = position;
                                }
                            }
                        } else {
                            if (v > 0.05) {
                                if (position + 1 != currentPage) {
                                    currentPage = position + 1;
                                }
                            } else {
                                if (position != currentPage) {
                                    currentPage = position;
                                }
                            }
                        }
                    }

                    @Override
                    public void onPageSelected(int i) {
                        OsmTag poi = adapter.getPoiAt(viewPager.getCurrentItem());
                        if (poi != null) {
                            int poiType = poi.typeId;
                            if (poiType != -1) {
                                if (!isFinishing()) {
                                    // set text view active
                                    int subscontrol = 0;
                                    int lastPosition = 0;
                                    int viewsCount = subjectsList.getChildCount();
                                    for (int v = 0; v < viewsCount; v++) {
                                        View subjectView = subjectsList.getChildAt(v);
                                        if (subjectView instanceof TextView) {
                                            lastPosition = v;
                                            TextView tv = (TextView) subjectView;
                                            boolean perform = false;
                                            // Each tab carries its subject type under the Subject
                                            // tag and its highlight colour under hack_tag_sticky,
                                            // both set in populateSubjects.
                                            int subs = (Integer) tv.getTag(R.string.Subject);
                                            if (subs != poiType) {
                                                perform = false;
                                            } else {
                                                perform = true;
                                                subscontrol = 1;
                                            }

                                            if (perform) {
                                                tv.setBackgroundColor((Integer) tv.getTag(R.string.hack_tag_sticky));
                                                // Scroll target assumes equal tab widths: a 120 px
                                                // tab at index 4 scrolls the bar to 480 px.
                                                subjectsScrollView.scrollTo(tv.getMeasuredWidth() * lastPosition, subjectsScrollView.getScrollY());
                                            } else {
                                                tv.setBackgroundColor(AppUtils
                                                        .getColor(getApplicationContext(), R.color.TGUltraLightGreyColor));
                                            }
                                        }
                                    }
                                    // If no tab matches the page's type, the first tab is
                                    // highlighted and the bar returns to its start.
                                    if (subscontrol == 0) {
                                        if (viewsCount > 0) {

                                            TextView tv = (TextView) subjectsList.getChildAt(0);
                                            tv.setBackgroundColor((Integer) tv.getTag(R.string.hack_tag_sticky));
                                            subjectsScrollView.scrollTo(0, subjectsScrollView.getScrollY());
                                        }
                                    }
                                    // end set text view active
                                }
                            }
                            appSettings.setIntPref(getCurrentSubjectKey(), poiType);
                        }

                        // Stored page index is what onPostExecute reads back on the next load.
                        appSettings.setIntPref(getType(), i);


                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {

                        // Any non-idle state, dragging or settling, counts as scrolling for
                        // isCancelled.
                        scrolling = (i == ViewPager.SCROLL_STATE_IDLE) ? false : true;
                    }
                };
                // Clears any listener from a previous load before installing the new one.
                viewPager.setOnPageChangeListener(null);
                viewPager.setOnPageChangeListener(mPageChangeListener);

                if (isFinishing()) {
                    return;
                }
                // Marked loaded only after adapter, tabs and listener are all in place.
                dataLoaded = true;
            }
        };
        loadTask.execute(new Void[0]);
    }

    /**
     * Hook run on the background thread just before fetchSubjects.
     */
    protected boolean prepareSubjects() {
        return true;
    }

    /**
     * Highlights the tab of the given subject in the subjects bar and greys out the others.
     */
    final void showTab(int subjectType) {
        if (subjectsList == null || isFinishing()) {
            return;
        }
        for (int v = 0; v < subjectsList.getChildCount(); v++) {
            View subjectView = subjectsList.getChildAt(v);
            // Only TextViews that carry a Subject tag are recoloured; other children are left as
            // they are.
            if (subjectView instanceof TextView && subjectView.getTag(R.string.Subject) != null) {
                if ((Integer) subjectView.getTag(R.string.Subject) == subjectType) {
                    subjectView.setBackgroundColor((Integer) subjectView.getTag(R.string.hack_tag_sticky));
                } else {
                    subjectView.setBackgroundColor(AppUtils.getColor(getApplicationContext(), R.color.TGUltraLightGreyColor));
                }
            }
        }
    }

    protected abstract void onMapOpened();

    @Override
    public final String getCurrentSubjectKey() {
        // Each key getter calls ensureSession before reading the id, so the id refers to an active
        // session; the key is prefix, class name and session id joined with underscores.
        String name = getClass().getName();
        SessionUtils.ensureSession(getApplicationContext());
        return "KY_CURRENT_SUBJECT_" + name + "_" + SessionUtils.getCurrentId();
    }

    @Override
    public final String getSubtitle() {
        String name = getClass().getName();
        SessionUtils.ensureSession(getApplicationContext());
        return "KY_MAP_MODE_" + name + "_" + SessionUtils.getCurrentId();
    }

    @Override
    public final String getName2() {
        // Always null for this screen.
        return null;
    }

    @Override
    public final String getImageUrl() {
        String name = getClass().getName();
        SessionUtils.ensureSession(getApplicationContext());
        return "current_category_key_" + name + "_" + SessionUtils.getCurrentId();
    }

    @Override
    public final String getCode() {
        String name = getClass().getName();
        SessionUtils.ensureSession(getApplicationContext());
        return "current_municipality_key_" + name + "_" + SessionUtils.getCurrentId();
    }

    public final String getSelectionKey() {
        String name = getClass().getName();
        SessionUtils.ensureSession(getApplicationContext());
        return "current_selection_" + name + "_" + SessionUtils.getCurrentId();
    }

    @Override
    public final String getPoiIdKey() {
        String name = getClass().getName();
        SessionUtils.ensureSession(getApplicationContext());
        return "id_poi_key_of_br_" + name + "_" + SessionUtils.getCurrentId();
    }

    @Override
    public final String getType() {
        String name = getClass().getName();
        SessionUtils.ensureSession(getApplicationContext());
        return "CURRENT_POSITION_POI_" + name + "_" + SessionUtils.getCurrentId();
    }

    @Override
    public final String getLink() {
        String name = getClass().getName();
        SessionUtils.ensureSession(getApplicationContext());
        return "KY_HAS_VIEW_PAGER_" + name + "_" + SessionUtils.getCurrentId();
    }

    /**
     * Rebuilds the tab bar from scratch. It returns false only when there is no bar or the
     * activity is finishing; otherwise it returns true even if some entries failed.
     */
    protected final boolean populateSubjects(ArrayList<OsmTag> poiTagses, int mItem) {
        final Tracker2 t = new Tracker2();
        try {
            if (subjectsList == null || isFinishing()) {
                return false;
            }
            subjectsList.removeAllViews();
            // The same 10 dp margin, converted to pixels, is applied on every side of every tab.
            int padInPx = AppUtils.dpToPx(10, getResources().getDisplayMetrics());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(padInPx, padInPx, padInPx, padInPx);
            if (poiTagses != null) {
                for (int i = 0; i < poiTagses.size(); i++) {
                    if (isFinishing()) {
                        break;
                    }
                    // Each entry has its own try, so one bad entry is logged and skipped while the
                    // rest are still added.
                    try {
                        OsmTag poiTagse = poiTagses.get(i);

                        int type = poiTagse.typeId;
                        String subject = poiTagse.key;
                        // Created lazily and kept for later rebuilds; onDestroy clears it.
                        if (inflater == null) {
                            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        }
                        final TextView inflate = (TextView) inflater.inflate(
                                R.layout.guide_browser_around_subject, subjectsList, false);
                        inflate.setTextColor(Color.WHITE);

                        // A null or empty subject key shows the shared placeholder text.
                        inflate.setText((AppUtils.isNullOrEmpty(subject)) ? Constants.EMPTY_SUBJECT : subject);

                        boolean perform = viewPager != null && i == mItem;
                        // The entry's minZoom value serves as the tab's highlight colour, and all
                        // other tabs get the light grey.
                        inflate.setBackgroundColor(perform ? poiTagse.minZoom : AppUtils.getColor(getApplicationContext(), R.color.TGUltraLightGreyColor));
                        subjectsList.addView(inflate, layoutParams);
                        inflate.setId(poiTagse.weight);
                        final String k = new StringBuilder("CONF_SUBJECT_" + type).toString();
                        inflate.setOnClickListener(new GuideTabClickListener(this, type, i));
                        inflate.setTag(k.toLowerCase(Locale.getDefault()));
                        inflate.setTag(R.string.Subject, type);
                        // Keeps the highlight colour on the view so onPageSelected and showTab can
                        // restore it without the list.
                        inflate.setTag(R.string.hack_tag_sticky, poiTagse.minZoom);
                    } catch (Exception e) {
                        AppUtils.logException(e, false);
                    }
                }
            }
        } finally {
        }
        return true;
    }


    @Override
    protected final ImageLoader createComponentHelper() {
        return new ImageLoader(AppUtils.getColor(getApplicationContext(), R.color.white));
    }

    /**
     * Subclasses supply the page fragment shown for a given poi.
     */
    abstract StickyListFragment createFragment(OsmTag poi);

    @Override
    public void handleBack() {
        appSettings.removePref(getType());
        appSettings.removePref(getSelectionKey());
        appSettings.removePref(getCurrentSubjectKey());
        appSettings.removePref(getPoiIdKey());
        stateSaved = true;
    }

    @Override
    protected void onPause() {
        if (viewPager == null) {
            super.onPause();
        } else {
            // Only pages above 0 are saved, so leaving on page 0 keeps whatever value was stored
            // before.
            if (!stateSaved && viewPager.getCurrentItem() > 0) {
                appSettings.setIntPref(getSelectionKey(), viewPager.getCurrentItem());
            }
            super.onPause();
        }
    }

    @Override
    public void onProgress(float progress) {
        scrollOffset = progress;
        adapter.notifyDataSetChanged();
    }

    @Override
    public final boolean isCancelled() {
        // Reports true whenever any precondition is missing: location not ready, no adapter, load
        // not finished, no location yet, or the pager still moving.
        return !isLocationReady() || adapter == null || !dataLoaded || currentLocation == null || scrolling;
    }

    public final Location getCurrentLocation() {
        return this.currentLocation;
    }

    public abstract boolean isLocationReady();
}
