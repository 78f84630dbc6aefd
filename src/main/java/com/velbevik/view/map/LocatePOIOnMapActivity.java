/*
 * Shows a map screen for placing a point by hand, using a Google-based map fragment when
 * isGoogleMapEnabled() is true and a trip-journal map fragment otherwise. findMapFragment creates
 * a fragment only when none is registered under the tag "CURRENT_FRAGMENT_MAP", and commits it
 * immediately. Every text and data getter returns null. Back navigation relaunches the intent
 * stored in the starting intent, with the guide screen as a fallback.
 */
package com.velbevik.view.map;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.util.AppUtils;
import com.velbevik.view.fragment.map.BaseMapFragment;
import com.velbevik.view.fragment.map.MapViewLocateOnMapGoogleFragment;
import com.velbevik.view.fragment.map.MapViewTripJournalFragment;

/**
 * Localize POI on map manually
 */
public class LocatePOIOnMapActivity extends AbstractMapViewActivity<BaseMapFragment> {

    @Override
    protected final int getLayoutId() {
        return R.layout.locate_poi_on_map_activity;
    }

    @Override
    protected final BaseMapFragment findMapFragment() {
        // A fragment already found under this tag is reused, so the map choice below applies only
        // when none is registered yet.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("CURRENT_FRAGMENT_MAP");
        if (fragment == null) {
            if (isGoogleMapEnabled()) {
                fragment = new MapViewLocateOnMapGoogleFragment();
            } else {
                fragment = new MapViewTripJournalFragment();
            }
        }

        // when replacing the fragment, add it to a transaction
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A newly created fragment goes into the container under the same tag that the lookup
        // uses; a fragment found by tag is shown instead.
        if (!fragment.isAdded()) {
            transaction.add(R.id.map_fragment_container, fragment, "CURRENT_FRAGMENT_MAP");
        } else {
            transaction.show(fragment);
        }
        transaction.commit();
        // Running the transaction now attaches the fragment before it is returned, rather than
        // when the commit is processed later.
        getSupportFragmentManager().executePendingTransactions();

        return (BaseMapFragment) fragment;
    }

    @Override
    protected final void setupViews() {
    }

    @Override
    public final String getScreenTitle() {
        return null;
    }

    @Override
    public final String getSubtitle() {
        return null;
    }

    @Override
    public final String getMessageKey() {
        return null;
    }

    @Override
    public final String getFooterText() {
        return null;
    }

    @Override
    public final String getHeaderText() {
        return null;
    }

    @Override
    public final String getName2() {
        return null;
    }

    @Override
    public final String getImageUrl() {
        return null;
    }

    @Override
    public final String getCode() {
        return null;
    }

    @Override
    public final String getCategoryName() {
        return null;
    }

    @Override
    public final String getPoiIdKey() {
        return null;
    }

    @Override
    public final String getType() {
        return null;
    }

    @Override
    public final String getLink() {
        return null;
    }

    @Override
    public final void handleBack() {
        Intent intent;
        try {
            // get original intent that started activity
            final Intent parentIntent = getIntent();
            intent = parentIntent.getParcelableExtra("KY_PARENT_INTENT");

            startActivity(intent);
            finish();

        } catch (Exception ex) {
            AppUtils.logException(ex, false);
            ActivityNavigator.getInstance().openGuide((Context) this);
        }
    }
}
