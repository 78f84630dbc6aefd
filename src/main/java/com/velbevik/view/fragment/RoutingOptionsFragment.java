/*
 * Shows map categories as rows the user can toggle, plus a switch for showing favorites. A
 * background loader reads the categories from a cursor, builds GuideCategory items and binds them
 * to the list when loading finishes. Tapping a row flips its selected flag, saves it through the
 * guide DAO and tells the host that routing changed. The favorites switch saves its preference at
 * once, disables itself, and 200 ms later re-enables and reports the stored value. The host
 * activity is cast to both AbstractMtripActivity and RoutingOptionsListener, so it must be both.
 */
package com.velbevik.view.fragment;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.depaso.euskadiguide.R;
import com.velbevik.osm.geo.OsmTag;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Constants;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.component.CheckChangeListener;
import com.velbevik.view.component.SwitchButton;
import com.velbevik.view.model.GuideCategory;

import java.util.ArrayList;

public final class RoutingOptionsFragment extends BaseDialogFragment2 implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener {
    private RoutingOptionsAdapter adapter;
    private ListView listView;
    Handler handler = new Handler();
    /**
     * Runs after a switch toggle and reports the stored preference rather than the switch state.
     * It does nothing once the fragment is gone or favoriteSwitch has been cleared in
     * onDestroyView.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public final void run() {
            if (!isFragmentGone() && favoriteSwitch != null) {
                favoriteSwitch.setEnabled(true);
                ((RoutingOptionsListener) getActivity()).onFavoriteChanged(((AbstractMtripActivity) getActivity()).getAppSettings().getBoolPref("SHOW_FAVORITE", false));
            }
        }
    };
    SwitchButton favoriteSwitch;

    @Override
    public final void onLoadFinished(Loader loader, Object obj) {
        ArrayList arrayList = (ArrayList) obj;
        // Results that arrive after the view is destroyed are dropped. Each finished load replaces
        // the adapter with a new one.
        if (listView != null && !isFragmentGone()) {
            adapter = new RoutingOptionsAdapter(this, arrayList, getActivity().getApplicationContext());
            listView.setAdapter(adapter);
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        favoriteSwitch = null;
        adapter = null;
        // Removes any pending refresh so it cannot fire after teardown.
        handler.removeCallbacks(refreshRunnable);
        listView = null;
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.map_view_activity_routing_options, viewGroup);
        listView = (ListView) inflate.findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        favoriteSwitch = (SwitchButton) inflate.findViewById(R.id.favoriteSB);
        AppPreferences inst = AppPreferences.getInstance(getActivity().getApplicationContext());
        favoriteSwitch.setChecked(inst.getBoolPref("SHOW_FAVORITE", false));
        // The listener is attached after the initial setChecked, so restoring the saved state does
        // not fire it.
        favoriteSwitch.setOnCheckedChangeListener(new CheckChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
                // The switch stays disabled until refreshRunnable runs. Removing the callback
                // before posting keeps at most one refresh pending.
                favoriteSwitch.setEnabled(false);
                ((AbstractMtripActivity) getActivity()).getAppSettings().setBoolPref("SHOW_FAVORITE", z);
                notifyAdapterChanged();
                if (handler != null && refreshRunnable != null) {
                    handler.removeCallbacks(refreshRunnable);
                    handler.postDelayed(refreshRunnable, 200);
                }
            }
        });
        // Loader id 0 is reused if it already exists; otherwise onCreateLoader builds a new one.
        getLoaderManager().initLoader(0, null, this);
        return inflate;
    }

    public final void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        // The flag is flipped in memory and the row id j, narrowed to int, is used as the key for
        // saving it.
        boolean z = !((GuideCategory) adapter.getItem(i)).selected;
        ((GuideCategory) adapter.getItem(i)).selected = z;
        notifyAdapterChanged();
        ((AbstractMtripActivity) getActivity()).getGuideDao().setShowOnMap((int) j, z);
        ((RoutingOptionsListener) getActivity()).onRoutingChanged();
    }

    @Override
    public final Loader<ArrayList<GuideCategory>> onCreateLoader(int i, Bundle bundle) {
        // Nothing is cached between loads, since onStartLoading forces a fresh load each time.
        return new AsyncTaskLoader(getActivity()) {
            @Override
            public final Object loadInBackground() {
                return loadMapCategories();
            }

            private ArrayList<GuideCategory> loadMapCategories() {
                ArrayList<GuideCategory> arrayList = new ArrayList<>();
                Cursor cursor = null;
                try {
                    cursor = ((AbstractMtripActivity) getActivity()).getGuideDao().getMapCategoryCursor();
                    while (cursor != null && cursor.moveToNext()) {
                        try {
                            String string = cursor.getString(cursor.getColumnIndex("ZA_MAINCOLOR"));
                            String string2 = cursor.getString(cursor.getColumnIndex("ZA_ICONCOLOR"));
                            String string3 = cursor.getString(cursor.getColumnIndex("ZSYMBOL"));
                            OsmTag osmTag = new OsmTag();
                            // A null or empty symbol falls back to Constants.DEFAULT_SYMBOL.
                            if (AppUtils.isNullOrEmpty(string3)) {
                                string3 = Constants.DEFAULT_SYMBOL;
                            }
                            osmTag.key = string3;
                            osmTag.value = cursor.getString(cursor.getColumnIndex("ZSUBJECT_TRANSLATION"));
                            osmTag.typeId = cursor.getInt(cursor.getColumnIndex("ZIDMTRIP"));
                            // A color string that Color.parseColor rejects is logged and the field
                            // keeps its default; the row is still added.
                            try {
                                osmTag.minZoom = Color.parseColor(string);
                            } catch (Exception e) {
                                AppUtils.logException(e, false);
                            }
                            try {
                                osmTag.maxZoom = Color.parseColor(string2);
                            } catch (Exception e2) {
                                AppUtils.logException(e2, false);
                            }
                            // Only a ZSHOW_ON_MAP value of exactly 1 marks the category selected,
                            // so 0 or 2 leave it unselected.
                            arrayList.add(new GuideCategory(cursor.getInt(cursor.getColumnIndex("ZSHOW_ON_MAP")) == 1, osmTag));
                        } catch (Exception e3) {
                            // a broken row is logged and skipped
                            AppUtils.logException(e3, false);
                        }
                    }
                } catch (Exception e5) {
                    // If the cursor cannot be obtained or iterated, the error is logged and the
                    // rows collected so far are returned.
                    AppUtils.logException(e5, false);
                } finally {
                    // Runs on success and failure alike, so the cursor is always released.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return arrayList;
            }

            @Override
            protected final void onStartLoading() {
                super.onStartLoading();
                // AsyncTaskLoader does not start work by itself; without forceLoad, onLoadFinished
                // would never be called.
                forceLoad();
            }
        };
    }

    @Override
    public final void onLoaderReset(Loader loader) {
        // The adapter is cleared only while the view exists, so a reset after onDestroyView
        // changes nothing.
        if (listView != null && !isFragmentGone()) {
            listView.setAdapter(null);
            adapter = null;
        }
    }
}
