/*
 * Lets the user search points of interest by name and lists the matches. Each text change stores
 * the query and, through search(), reposts a runnable 700 ms later; only the last change in a
 * burst restarts loader 0 with the query in a Bundle. The loader queries LocationCursorSource in
 * the background, and onLoadFinished swaps the cursor into the adapter and updates the footers.
 * Row clicks go to the hosting activity, which must implement SearchPoiCallback. The query field
 * is shared by the text watcher, the clear button, search(), the runnable and row clicks.
 */
package com.velbevik.view.fragment;

import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.depaso.euskadiguide.R;
import com.velbevik.model.ContentPeriod;
import com.velbevik.storage.LocationCursorSource;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.ViewUtils;
import com.velbevik.view.CursorLoaderBase;

public final class PoiSearchFragment extends BaseFragment implements LoaderManager.LoaderCallbacks, Refreshable {
    PoiCursorAdapter poiAdapter;
    private boolean mapMode;
    View cleanButton;
    Location location;
    private ListView poiList;
    String query;
    EditText searchEdit;
    /**
     * Packs the current query under getSessionKey() and restarts loader 0, which drops any load of
     * it still in progress; it does nothing once the fragment is detached.
     */
    Runnable searchRunnable = new Runnable() {
        public final void run() {
            if (!PoiSearchFragment.this.isDetachedFromActivity()) {
                Bundle bundle = new Bundle();
                bundle.putString(PoiSearchFragment.getSessionKey(), PoiSearchFragment.this.query);
                PoiSearchFragment.this.getLoaderManager().restartLoader(0, bundle, PoiSearchFragment.this);
            }
        }
    };
    private View streetFooter;
    private View poiFooter;
    ContentPeriod tripModel;
    boolean unitsMetric;
    private LayoutInflater inflater;
    /**
     * Set to null in onDestroy, so search() checks it before posting.
     */
    private Handler handler = new Handler();
    View waitingView;

    /**
     * The cursor is null when the query is empty or equals the hint text, which leaves the list
     * with no rows.
     */
    public final void onLoadFinished(Loader loader, Object obj) {
        Cursor cursor = (Cursor) obj;
        this.poiAdapter.swapCursor(cursor);
        this.poiList.setAdapter(this.poiAdapter);
        updateFooters();
    }

    /**
     * str is the initial query and z the map mode flag; onCreateView reads both back from the
     * arguments.
     */
    public static PoiSearchFragment newInstance(String str, boolean z) {
        PoiSearchFragment poiSearchFragment = new PoiSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putString("facebook-session", str);
        bundle.putBoolean("KY_MAP_MODE", z);
        poiSearchFragment.setArguments(bundle);
        return poiSearchFragment;
    }

    /**
     * The same key is used for the fragment arguments and for the loader Bundle built in
     * searchRunnable.
     */
    public static String getSessionKey() {
        return "facebook-session";
    }

    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.search_poi_fragment_new, viewGroup, false);
        this.unitsMetric = AppPreferences.usesMetricDistance(getActivity().getApplicationContext());
        this.tripModel = getDatabase().getCurrentPeriod();
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.query = arguments.getString("facebook-session");
        }
        this.waitingView = inflate.findViewById(R.id.waitingPB);
        this.searchEdit = (EditText) inflate.findViewById(R.id.searchEditText);
        this.cleanButton = inflate.findViewById(R.id.cleanITV);
        this.cleanButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                PoiSearchFragment.this.searchEdit.setText("");
                // Setting the text to "" already fires the watcher's search(""), and this second
                // call only reposts the same runnable, because removeCallbacks keeps a single
                // pending run.
                PoiSearchFragment.this.waitingView.setVisibility(4);
                PoiSearchFragment.this.search("");
            }
        });
        // GONE until text is entered; the watcher then switches it between INVISIBLE and VISIBLE.
        this.cleanButton.setVisibility(8);
        this.searchEdit.addTextChangedListener(new TextWatcher() {
            // Shows the progress view while the text changes; afterTextChanged hides it again, and
            // updateFooters hides it when results arrive.
            public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                if (PoiSearchFragment.this.waitingView != null) {
                    PoiSearchFragment.this.waitingView.setVisibility(0);
                }
            }

            public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                if (!PoiSearchFragment.this.isDetachedFromActivity()) {
                    boolean empty = AppUtils.isNullOrEmpty(charSequence);
                    if (PoiSearchFragment.this.cleanButton != null) {
                        PoiSearchFragment.this.cleanButton.setVisibility(empty ? 4 : 0);
                    }
                    PoiSearchFragment.this.query = charSequence.toString();
                    PoiSearchFragment.this.search(PoiSearchFragment.this.query);
                }
            }

            public final void afterTextChanged(Editable editable) {
                if (PoiSearchFragment.this.waitingView != null) {
                    PoiSearchFragment.this.waitingView.setVisibility(4);
                }
            }
        });
        if (!AppUtils.isNullOrEmpty(this.query)) {
            // The watcher is already attached, so setting a non-empty initial query starts a
            // search at once.
            this.searchEdit.setText(this.query);
        }
        this.poiList = (ListView) inflate.findViewById(R.id.poinOfInterestLV);
        this.poiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                Object tag = view.getTag();
                // Rows without a PoiRowHolder tag are ignored; the activity cast throws if the
                // host does not implement SearchPoiCallback.
                if (tag != null && (tag instanceof PoiRowHolder)) {
                    int poiId = ((PoiRowHolder) tag).poiId;
                    ((SearchPoiCallback) PoiSearchFragment.this.getActivity()).onItemSelected(poiId, i, ((PoiRowHolder) tag).tripId, PoiSearchFragment.this.query);
                }
            }
        });
        // Inflated against the list without attaching it, so the list's layout params apply when
        // it is added as a footer.
        this.poiFooter = getInflater().inflate(R.layout.more_search_poi_list_activity_footer_view, this.poiList, false);
        this.streetFooter = getInflater().inflate(R.layout.more_search_street_list_activity_footer_view, this.poiList, false);
        if (arguments != null) {
            this.mapMode = arguments.getBoolean("KY_MAP_MODE");
        }
        // The add-POI footer is added only in map mode and the street footer always; both are
        // added before setAdapter, which older Android versions require.
        if (this.mapMode) {
            this.poiList.addFooterView(this.poiFooter);
        }
        this.poiList.addFooterView(this.streetFooter);
        // Both footer panels start GONE; only updateFooters can show the add-POI panel again.
        this.streetFooter.findViewById(R.id.hackFooterToHideLL).setVisibility(8);
        this.poiFooter.findViewById(R.id.hackFooterToHideLL).setVisibility(8);
        this.poiFooter.findViewById(R.id.searchAddPoiBtn).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                AddPoiDialogFragment.newInstance().show(PoiSearchFragment.this.getActivity().getSupportFragmentManager(), AddPoiDialogFragment.class.toString());
            }
        });
        // The adapter starts without a cursor until the first load finishes.
        this.poiAdapter = new PoiCursorAdapter(this);
        this.poiList.setAdapter(this.poiAdapter);
        // The keyboard opens only when the fragment is visible to the user; refresh() opens it
        // later otherwise.
        if (getUserVisibleHint()) {
            ViewUtils.showKeyboard(this.searchEdit);
        }
        return inflate;
    }

    /**
     * Debounces typing: if "a", "ab" and "abc" arrive less than 700 ms apart, only one load runs,
     * with "abc", 700 ms after the last change.
     */
    public final void search(String str) {
        if (!isDetachedFromActivity()) {
            this.query = str;
            // Restart the search shortly after the last change
            if (!(this.handler == null || this.searchRunnable == null)) {
                this.handler.removeCallbacks(this.searchRunnable);
                this.handler.postDelayed(this.searchRunnable, 700);
            }
        }
    }

    /**
     * Created on first use from the activity's system service and cleared in onDestroy.
     */
    public final LayoutInflater getInflater() {
        if (this.inflater == null) {
            this.inflater = (LayoutInflater) getActivity().getSystemService("layout_inflater");
        }
        return this.inflater;
    }

    /**
     * Destroys loader 0 and drops the views and state; with the handler and runnable set to null,
     * later search() calls post nothing.
     */
    public final void onDestroy() {
        super.onDestroy();
        getLoaderManager().destroyLoader(0);
        this.inflater = null;
        this.poiAdapter = null;
        this.query = null;
        this.poiList = null;
        this.tripModel = null;
        this.location = null;
        this.handler = null;
        this.streetFooter = null;
        this.poiFooter = null;
        this.searchRunnable = null;
    }

    public final void refresh() {
        if (!isDetachedFromActivity()) {
            ViewUtils.showKeyboard(this.searchEdit);
        }
    }

    /**
     * The loader id is ignored; the Bundle is captured so the background load reads the query it
     * was started with.
     */
    public final Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        final Bundle bundle2 = bundle;
        return new CursorLoaderBase(getActivity()) {
            public final Object loadInBackground() {
                return loadCursor();
            }

            public final Cursor loadCursor() {
                String string = bundle2.getString(PoiSearchFragment.getSessionKey());
                // Skips the query for empty text and for text equal to the hint string, returning
                // a null cursor.
                if (AppUtils.isNullOrEmpty(string) || string.equalsIgnoreCase(PoiSearchFragment.this.getString(R.string.Search_Poi_or_street_by_name))) {
                    return null;
                }
                // Runs on the loader's background thread and reads the fragment's location and
                // database at load time.
                return new LocationCursorSource(PoiSearchFragment.this.location).query(null, -1, null, null, null, PoiSearchFragment.this.getDatabase(), string, 1, null, -1, null);
            }

            protected final void onStartLoading() {
                super.onStartLoading();
            }
        };
    }

    /**
     * In map mode the add-POI panel shows only when there are no rows: 0 rows gives VISIBLE and 3
     * rows gives GONE; the street panel stays GONE.
     */
    private void updateFooters() {
        if (this.waitingView != null) {
            this.waitingView.setVisibility(4);
        }
        if (this.mapMode) {
            this.poiFooter.findViewById(R.id.hackFooterToHideLL).setVisibility((this.poiAdapter == null || this.poiAdapter.getCount() <= 0) ? 0 : 8);
            this.streetFooter.findViewById(R.id.hackFooterToHideLL).setVisibility(8);
        }
    }

    public final void onLoaderReset(Loader loader) {
        // Clears the adapter's cursor so the list stops using a cursor the loader is releasing.
        this.poiAdapter.swapCursor(null);
        updateFooters();
    }
}
