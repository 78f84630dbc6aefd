/*
 * Map screen for points of interest near the user's accommodation. Its list button, back action
 * and point details all lead to near-accommodation screens. Location updates are applied only
 * while the activity is not finishing. A route control on a point adds it to, or removes it from,
 * the itinerary for the chosen visit day and period through guideDao. Opening times are checked
 * first, and a choice dialog asks for confirmation when the point seems closed.
 */
package com.velbevik.view.map;

import android.location.Location;
import android.view.View;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.storage.CursorQuery;
import com.velbevik.storage.DatedPoiQuery;
import com.velbevik.time.TimeUtils;
import com.velbevik.view.browse.GuideBrowserNearAccomodationListActivity;
import com.velbevik.view.poi.GuideHtmlPoiNearAcccomodationActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class GuideBrowserMapNearMyAccomodationActivity extends AbstractGuideBrowserMapActivity {
    @Override
    public final void onLocationReceived(final Location location) {
        // Updates are skipped once the activity is finishing; otherwise updateLocation runs before
        // the base class handles the same location.
        if (!isFinishing()) {
            updateLocation(location);
            super.onLocationReceived(location);
        }
    }

    @Override
    public final CursorQuery reloadItinerary() {
        // Each reload builds a new DatedPoiQuery.
        return new DatedPoiQuery();
    }

    @Override
    final void onListButtonClick() {
        ActivityNavigator.getInstance().openNearAccommodationListActivity(this);
    }

    @Override
    protected final void setupHeader(View view) {
        // The header view carries its MapPoiEntry under tag key -111; a negative id opens nothing.
        final MapPoiEntry entry = (MapPoiEntry) view.getTag(-111);
        final int id = entry.id;
        if (id >= 0) {
            showPoi(id);
        }
    }

    @Override
    public final void onRouteChanged(PoiViewHolder holder) {
        if (!isFinishing()) {
            // The button is reset to add mode first and switched to remove mode only when a visit
            // is actually stored.
            holder.addToPoiButton.setAddMode(true);
            if (holder.enabled) {
                // Both day and period must be non-negative; otherwise an enabled holder only gets
                // its button reset.
                if (visitDay >= 0 && visitPeriod >= 0) {
                    // An existing visit is removed, and the holder is disabled only if removal
                    // succeeds; loginForShare runs either way.
                    if (guideDao.hasVisit(holder.id, visitDay, visitPeriod, tripSettings.id)) {
                        if (guideDao.removeFromItinerary(holder.id, visitDay, visitPeriod, true, true, tripSettings.id, true, this)) {
                            holder.addToPoiButton.setAddMode(true);
                            holder.enabled = false;
                        }
                        loginForShare(holder.id);
                    } else {
                        final PointOfInterest2 poiNew = new PointOfInterest2(holder.id);
                        // The opening check uses the device's default time zone and the period
                        // that TimeUtils.fromId maps from visitPeriod.
                        final Date date = Calendar.getInstance().getTime();
                        getApplicationContext();
                        if (poiNew.isOpenAt(date,guideDao,TimeUtils.fromId(visitPeriod))) {
                            if (guideDao.reorderVisits(holder.id, visitDay, visitPeriod, tripSettings.id, this)) {
                                holder.addToPoiButton.setAddMode(false);
                                holder.enabled = true;
                            }
                            loginForShare(holder.id);
                        } else {
                            // The point id and its button are kept in fields before the user is
                            // asked whether to add a seemingly closed point anyway.
                            poiIndex = holder.id;
                            favouriteButton = holder.addToPoiButton;
                            ActivityNavigator.getInstance();
                            ActivityNavigator.showChoiceDialog(this,
                                    getString(R.string.Cancel),
                                    getString(R.string.Add_to_the_trip),
                                    getString(R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__),
                                    R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__);
                        }
                    }
                }
            } else {
                // A disabled holder has no day or period guard and checks only availability on the
                // current GMT date before reorderVisits stores it.
                final PointOfInterest2 poiNew = new PointOfInterest2(holder.id);
                final Date date = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTime();
                if (poiNew.isAvailableOn(date, guideDao)) {
                    if (guideDao.reorderVisits(holder.id, visitDay, visitPeriod, tripSettings.id, this)) {
                        holder.addToPoiButton.setAddMode(false);
                        holder.enabled = true;
                    }
                    loginForShare(holder.id);
                } else {
                    // As in the enabled branch, the pending point and button are stored before the
                    // confirmation dialog opens.
                    poiIndex = holder.id;
                    favouriteButton = holder.addToPoiButton;
                    ActivityNavigator.getInstance();
                    ActivityNavigator.showChoiceDialog(this,
                            getString(R.string.Cancel),
                            getString(R.string.Add_to_the_trip),
                            getString(R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__),
                            R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__);
                }
            }
        }
    }

    @Override
    public final void showPoi(int poiId) {
        // Opens the near-accommodation HTML detail screen through the shared navigator.
        ActivityNavigator.getInstance().openHtmlPoiActivity(this, GuideHtmlPoiNearAcccomodationActivity.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public final Class getActivityClass() {
        // The list activity paired with this map.
        return GuideBrowserNearAccomodationListActivity.class;
    }

    @Override
    public final void handleBack() {
        // Back goes to the near-accommodation list, the same target as the list button.
        ActivityNavigator.getInstance().openNearAccommodationListActivity(this);
    }
}
