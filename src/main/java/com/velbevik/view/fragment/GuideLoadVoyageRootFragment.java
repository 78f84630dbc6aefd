/*
 * Hosts a tabbed pager of trip list pages, each filled by a child fragment. At start it decides
 * whether to fetch voyages again: a background task combines isFetchNeeded with the user's fetch
 * flags, then either calls loadVoyages or reopens the page saved under VOYAGE_PAGE_KEY.
 * loadVoyages runs fetchVoyages off the main thread, which returns a pair of status code and page
 * index. The result handler retries twice on -500 or -501, opens other screens on -100 or -10, and
 * otherwise selects the page and has it load its trips. The voyage source is created lazily and
 * stopped in onDestroy.
 */
package com.velbevik.view.fragment;

import android.common.view.SlidingTabLayout;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.storage.AccountUtils;
import com.velbevik.storage.VoyageSync;
import com.velbevik.request.ApiResponse;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Constants;
import com.velbevik.util.GuideUtils;
import com.velbevik.util.Utils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.component.waiting.DotProgressView;

import org.json.JSONObject;

/**
 * This fragment loads the user's voyages and shows them in tabbed pages
 *
 */
public class GuideLoadVoyageRootFragment extends BaseFragment implements RefreshRequestListener {
    DotProgressView loadingProgress;
    ViewPager viewPager;
    /**
     * Counts automatic retries after -500 or -501; it goes back to 0 only when the retry limit is
     * hit.
     */
    int retryCount = 0;

    private AccountUtils voyageSource;
    private int pageIndex = 0;

    /**
     * The source is built on first use and reused until onDestroy stops and clears it; a later
     * call then builds a new one.
     */
    public final AccountUtils getVoyageSource() {
        if (voyageSource == null) {
            voyageSource = new AccountUtils(getAppContext(), getUserInfo());
        }

        return voyageSource;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.guide_load_root_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // set progress bar visible until data are got and shown
        loadingProgress = (DotProgressView) view.findViewById(R.id.loadingViewProgress);
        // Stays visible until the start-up check in onActivityCreated posts its result.
        loadingProgress.setVisibility(View.VISIBLE);

        // setting viewPager listener and adapter
        this.viewPager = (ViewPager) view.findViewById(R.id.poinOfInterestVP);
        // The child fragment manager nests the page fragments inside this fragment.
        final VoyagePagerAdapter pagerAdapter = new VoyagePagerAdapter(this, getChildFragmentManager());
        this.viewPager.setAdapter(pagerAdapter);
        ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // do nothing
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // do nothing
            }

            // Loads the trips of the selected page and saves its position for the next start; if
            // the page fragment does not exist yet, nothing is loaded or saved.
            @Override
            public void onPageSelected(int position) {
                PagerAdapter adapter = viewPager.getAdapter();
                if (adapter != null) {
                    TripListFragment fragment = ((VoyagePagerAdapter) adapter).getFragment(position);
                    if (fragment != null) {
                        fragment.loadTrips();
                        ((AbstractMtripActivity) getActivity()).getAppSettings().setIntPref(Constants.VOYAGE_PAGE_KEY, position);
                    }
                }
            }
        };
        // The listener is cleared before it is set, so only this listener remains attached.
        this.viewPager.setOnPageChangeListener(null);
        this.viewPager.setOnPageChangeListener(pageListener);

        // set slidingTab
        SlidingTabLayout slidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        // Bound after setAdapter so the tabs are built from the adapter's pages.
        slidingTabLayout.setViewPager(viewPager);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Produces a pair: element 0 says whether to fetch from the server, element 1 copies the
        // stored history flag.
        AsyncTask<Void, Void, Boolean[]> asyncTask = new AsyncTask<Void, Void, Boolean[]>() {
            @Override
            protected Boolean[] doInBackground(Void[] params) {
                // Reads the intent and preferences, so it runs on the background thread.
                boolean needUpdate = isFetchNeeded();

                boolean[] flags = getUserInfo().getFetchFlags();
                Boolean[] flags2 = null;
                if (flags != null) {
                    // Fetches when the time check asks for it or flags[0] is false; for example
                    // flags {true,false} with no update needed gives {false,false}.
                    flags2 = new Boolean[]{(needUpdate || !flags[0]), flags[1]};
                } else {
                    // With no stored flags, a fetch is always requested.
                    flags2 = new Boolean[]{true, false};
                }
                return flags2;
            }

            @Override
            protected void onPostExecute(Boolean[] keepCacheData) {
                super.onPostExecute(keepCacheData);
                // The fragment may have lost its view while the task ran, so the UI is touched
                // only if it is still present.
                if (isUiGone() == false) {
                    if (loadingProgress != null) {
                        loadingProgress.setVisibility(View.GONE);
                    }

                    //if need to reset the cache
                    if (keepCacheData[0] == true) {
                        // false lets onPreExecute show the progress view again during the fetch.
                        loadVoyages(false);
                    } else {
                        // set current item of pager to restore the previous state after destruction
                        Boolean keepHistoryMode = (Boolean) keepCacheData[1];
                        // The fallback page is 1, or 0 when the history flag is true; a saved
                        // VOYAGE_PAGE_KEY value overrides both.
                        int defaultIndex = 1;
                        if (keepHistoryMode) {
                            defaultIndex = 0;
                        }

                        int selectedIndex = ((AbstractMtripActivity) getActivity()).getAppSettings().getIntPref(Constants.VOYAGE_PAGE_KEY, defaultIndex);
                        PagerAdapter adapter = viewPager.getAdapter();
                        if (adapter != null) {
                            TripListFragment fragment = ((VoyagePagerAdapter) adapter).getFragment(selectedIndex);
                            // The pager moves only when the page fragment exists, which matches
                            // the onPageSelected rule.
                            if (fragment != null) {
                                fragment.loadTrips();
                                viewPager.setCurrentItem(selectedIndex);
                            }
                        }
                    }
                }
            }
        };
        asyncTask.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        this.viewPager = null;
        if (this.voyageSource != null) {
            // The source is stopped only if getVoyageSource ever built it.
            this.voyageSource.stop();
        }

        this.voyageSource = null;
    }

    /**
     * Returns true for the FORCE_DL extra, for a missing fetch time (the default -1 and anything
     * below 2 count as never fetched), or for more than 3 days since the last fetch; 4.0 days
     * gives true, exactly 3.0 gives false.
     */
    public final boolean isFetchNeeded() {
        if (getActivity().getIntent().getBooleanExtra("FORCE_DL", false) != false) {
            return true;
        }

        long queryTime = settings.getLongPref("LAST_VOYAGE_FETCH", -1);

        // user never fetch data
        if (queryTime < 2) {
            return true;
        }

        long now = System.currentTimeMillis();
        if (Utils.daysBetween(queryTime, now) > 3.0) {
            return true;
        }
        return false;
    }

    /**
     * When forceDisplayProgressBar is true, onPreExecute leaves the progress view as it is;
     * onRefreshRequested uses this.
     */
    public final void loadVoyages(final boolean forceDisplayProgressBar) {
        // Without a network the method only shows a toast; there is no retry and retryCount is
        // left unchanged.
        if (AppUtils.isNetworkAvailable(getAppContext()) == false) {
            GuideUtils.showShortToast(getActivity(), R.string.No_network_is_detected);
            return;
        }

        AsyncTask<Void, Void, Integer[]> asyncTask = new AsyncTask<Void, Void, Integer[]>() {

            @Override
            protected Integer[] doInBackground(Void[] params) {
                return fetchVoyages();
            }

            @Override
            protected void onPreExecute() {
                // Show loading animation activity indicator
                if (!forceDisplayProgressBar) {
                    loadingProgress.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected void onPostExecute(Integer[] responseCode) {
                if (isUiGone() == false) {
                    loadingProgress.setVisibility(View.GONE);
                    final int VALUE = responseCode[0];

                    // -500 comes from a null response or an exception, -501 from a failed
                    // response. With retryCount at 0, failures raise it to 1 and then 2, and the
                    // third failure shows the message and resets it, so there are at most three
                    // attempts.
                    if ((VALUE == -500) || (VALUE == -501)) {
                        // Retry twice
                        if (retryCount < 2) {
                            retryCount++;
                            loadVoyages(forceDisplayProgressBar);
                        } else {
                            retryCount = 0;
                            // retries exhausted: show the error
                            if (VALUE == -501) {
                                ((AbstractMtripActivity) getActivity()).showInfoMessage(R.string.An_error_has_occured__please_try_later);
                            } else {
                                ((AbstractMtripActivity) getActivity()).showInfoMessage(R.string.The_connection_to_the_authentication_server_failed);
                            }

                        }
                        // Failure codes never change the page.
                        return;
                    } else if (VALUE == -100) {
                        // Voyage selection opens, but control still falls through to the page
                        // selection below.
                        ActivityNavigator.getInstance().openVoyageSelection(getActivity());
                    } else if (VALUE == -10) {
                        // The voyage screen opens and page selection is skipped.
                        ActivityNavigator.getInstance().openVoyage(getActivity());
                        return;
                    }

                    // Element 1 is 0 when fetch flag 1 is true and 1 otherwise; codes from
                    // syncVoyages other than those above also reach this point.
                    int pageIndex = responseCode[1];
                    PagerAdapter adapter = viewPager.getAdapter();
                    if (adapter != null) {
                        TripListFragment fragment = ((VoyagePagerAdapter) adapter).getFragment(pageIndex);
                        if (fragment != null) {
                            fragment.loadTrips();
                            viewPager.setCurrentItem(pageIndex);
                        }
                    }

                    super.onPostExecute(responseCode);
                }
            }

            // Runs on the background thread. A null response maps to -500, success with status 204
            // or a blank body maps to 204, any other failure maps to -501, and otherwise the JSON
            // body is synced and syncVoyages' return value becomes the code.
            private Integer[] fetchVoyages() {
                if (isUiGone()) {
                    return new Integer[]{-1, -1};
                }
                try {
                    String[] credentials = getUserInfo().getCredentials();

                    Context context = getAppContext();

                    if (credentials != null) {
                        // Trips are prepared only when credentials are stored.
                        AppPreferences.prepareTrips(context, credentials[0], credentials[1]);
                    }

                    AccountUtils account = getVoyageSource();

                    ApiResponse response = account.requestVoyages(context);
                    // there was an issue in the connexion
                    if (response == null) {
                        return new Integer[]{-500, -1};
                    } else if (response.isSuccess() && (response.statusCode == 204)) {
                        // getFetchFlags() is dereferenced here; a null result throws, is caught
                        // below and becomes -500, which is retried.
                        return new Integer[]{204, getUserInfo().getFetchFlags()[1] == true ? 0 : 1};
                    } else if (!response.isSuccess()) {
                        return new Integer[]{-501, -1};
                    } else if (AppUtils.isBlank((String) response.body)) {
                        return new Integer[]{204, getUserInfo().getFetchFlags()[1] == true ? 0 : 1};
                    }

                    JSONObject jObj = new JSONObject((String) response.body);
                    // syncVoyages' return value is what drives the -100 and -10 navigation in
                    // onPostExecute.
                    return new Integer[]{VoyageSync.syncVoyages(jObj, account, (AbstractMtripActivity) getActivity()), getUserInfo().getFetchFlags()[1] == true ? 0 : 1};
                } catch (Exception e) {
                    AppUtils.logException(e, false);
                    // there was an issue in the connexion
                    return new Integer[]{-500, -1};
                } catch (Throwable e) {
                    // Also catches Errors, so every failure becomes -500 and is retried.
                    AppUtils.logException(e, false);
                    return new Integer[]{-500, -1};
                }
            }
        };
        asyncTask.execute();
    }

    @Override
    public final void onRefreshRequested() {
        // true keeps onPreExecute from showing the progress view over the refresh.
        loadVoyages(true);
    }
}
