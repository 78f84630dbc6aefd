/*
 * Builds a day-by-day visit plan for the stored trip and writes it to the itinerary through the
 * AttractionDao. The constructor runs regenerate, which turns user preferences and category
 * weights into a time budget for the window and for each category. It then creates one
 * RouteCluster per day and fills the days in successive greedy passes: candidates placed by
 * proximity, favorites spread over the days, wider and narrower fill passes, unrated attractions
 * for leftover category time, and removal of far or overbooked visits. A day's distance field
 * serves as its remaining budget, and after candidate selection the divine map holds the remaining
 * time per category. The static cancelled flag is tested between and inside the passes, and at the
 * end every window day is clustered and its visits appended to the itinerary.
 */
package com.velbevik.metro;

import android.content.Context;
import android.util.SparseArray;

import com.velbevik.dao.AttractionDao;
import com.velbevik.storage.LicenseManager;
import com.velbevik.model.CategoryInfo;
import com.velbevik.model.ContentPeriod;
import com.velbevik.model.DoubleMap;
import com.velbevik.model.IntMap;
import com.velbevik.model.PoiQuery;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.model.RouteCluster;
import com.velbevik.time.TimeUtils;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.PreferencesHelper;
import com.velbevik.util.SessionUtils;
import com.velbevik.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.TimeZone;

public final class ItineraryPlanner
{
    /**
     * Shared by all instances and cleared by the constructor; setting it to true while a plan is
     * being built makes regenerate skip its remaining passes and stop writing visits.
     */
    public static boolean cancelled;
    /**
     * Upper bound on the planning window: a 20-day request is cut to 15 days, with lastDay moved
     * to firstDay + 14.
     */
    private static final int MAX_TRIP_DAYS = 15;
    private final AttractionDao tripDao;
    /**
     * Trip plan read at construction; its start day anchors the day indices, its start point is
     * handed to every day cluster, and its id tags every itinerary write.
     */
    private ContentPeriod trip;

    /**
     * Construction does the work: it clears the shared flag, loads the trip plan and runs the
     * planning synchronously. Mode 0 ignores spent time and favorites, mode 1 plans category
     * candidates and then adds favorites, and mode 2 plans from favorites alone and skips the
     * later fill passes.
     */
    public ItineraryPlanner(Context context, AttractionDao tripDao, long startDate, long endDate, int mode )
    {
        cancelled = false;
        this.tripDao = tripDao;
        trip = tripDao.getTripPlan();
        if(!cancelled) {
            regenerate(context, startDate, endDate, mode);
        }
    }

    /**
     * Day numbers used below count from the trip's start day, so firstDay and lastDay are
     * positions within the trip, and results.get(order - firstDay) maps a day back to its cluster.
     */
    private void regenerate(Context context, long startDate, long endDate, int mode)
    {

        // Category table keyed by category id; it supplies weights, durations and per-day caps,
        // and its entries define the keys of the per-category maps built below.
        SparseArray<CategoryInfo> SparseArray = tripDao.getGeniusCategories2();

        // Truncating and adding one gives an inclusive day count: start and end two days apart
        // give 3 days. This count decides how many clusters are created, independently of the
        // 15-day cap.
        double  duration = Utils.daysBetween( startDate, endDate);
        duration = (int) duration + 1;

        // A stored 1 (the default) sets extendCurrent and 0 sets wipePastVisits; any other value
        // sets neither, so no spent time or favorites are loaded and existing window visits are
        // deleted up front.
        final int regeneratePref = AppPreferences.readIntPref(context, "U_DO_REGENERATE", 1);

        SessionUtils.ensureSession(context);
        final String currentSession = SessionUtils.getSessionId();

        final int pref_visit_type = AppPreferences.readIntPref(context, "U_DO_VISIT_TYPE", 0);//0 for popular, 1 for alternative

        float pref_intensity = AppPreferences.readFloatPref(context, "U_DO_INTENSITY", 1.0f);


        // Both flags are stored per session id, which is why ensureSession runs first; the
        // defaults mean a morning arrival and a later departure, giving full first and last days.
        boolean firstDayDoesStartFullDay = AppPreferences.getInstance(context).getBoolPref("is_arrival_in_morning_" + currentSession, true);
        boolean lastDayDoesEndFullDay = !AppPreferences.getInstance(context).getBoolPref("is_departure_in_morning_" + currentSession, false);

        final boolean extendCurrent = regeneratePref == 1;
        final boolean wipePastVisits = regeneratePref == 0;

        final int startIndex = trip.startPointId;

        long tripStart = Utils.startOfDayMillis(trip.getStartDay());
        long nowStart = Utils.startOfDayMillis(startDate);
        long daysOffset = Utils.startOfDayMillis(endDate);

        // A start two days into the trip and an end three days after the start give firstDay 2 and
        // lastDay 5.
        int firstDay = (int) Utils.daysBetween(tripStart, nowStart);
        int lastDay = (int) Utils.daysBetween(nowStart, daysOffset) + firstDay;

        // Kept as a double because half days are subtracted from it later.
        double windowAvailableDays = lastDay - firstDay + 1;
        if (windowAvailableDays > MAX_TRIP_DAYS) {
            windowAvailableDays = MAX_TRIP_DAYS;
            lastDay = firstDay + MAX_TRIP_DAYS - 1;
        }

        int naverage;
        if(!cancelled) {
            try {
                // Any exception from the DAO calls or the arithmetic in this block leaves naverage
                // at 0 and planning continues.
                final int[] genius = tripDao.getGeniusStats();

                int availableDays = genius[1];
                // Limits usable days when there is little to fill them: 25 available days at
                // intensity 1.0 give a ratio of 2.5, so a 6-day window counts as 3 days. lastDay
                // is not changed, so only budgets and thresholds use the smaller count.
                double ratio = availableDays / (10.0f * pref_intensity);

                if (ratio < windowAvailableDays) {
                    windowAvailableDays = (int) Math.ceil(ratio);
                }

                int visitable = genius[0];

                double divined_visitables = (double) visitable;
                // A zero divisor forces both sides to 1, so naverage becomes 1 instead of dividing
                // by zero.
                double averagerdiv = tripDao.commit();
                if (averagerdiv == 0) {
                    averagerdiv = 1;
                    divined_visitables = 1;
                }

                // Truncated ratio, e.g. 250 over 40 gives 6; it later serves as a rank threshold
                // and as the bound for the rated and popular queries.
                naverage = (int) (divined_visitables / averagerdiv);
            } catch (Exception e) {
                AppUtils.logException(e, false);
                naverage = 0;
            }
        } else {
            naverage = 0;
        }

        // Cleared below for a partial first or last day; they later select a half budget and the
        // afternoon or morning period for that day.
        boolean arrivalInMorning = true;
        boolean departureInMorning = true;


        // Each partial end day removes half a day: a 3-day window with an afternoon arrival and a
        // morning departure counts as 2.0 days.
        if(!firstDayDoesStartFullDay)
        {
            windowAvailableDays -= 0.5;
            arrivalInMorning = false;
        }
        if(!lastDayDoesEndFullDay)
        {
            windowAvailableDays -= 0.5;
            departureInMorning = false;
        }

        // The daily budget grows linearly with intensity: 1.0 gives 300, 1.2 gives 500, and
        // intensities at or below 0.7 give zero or less.
        double interval = 1000.0f * pref_intensity - 700.0f;
        // Total budget for the window, e.g. 2.5 days at 300 give 750.
        double available_points = windowAvailableDays * interval;

        // time already spent per category
        DoubleMap prefs = new DoubleMap();

        // Favorites from the DAO; in mode 2 they become the candidate list, and whatever stays
        // unplaced is spread over the days later.
        ArrayList<PointOfInterest2> favatts = new ArrayList<>();

        // Loaded only when mode is above 0; wipePastVisits reads sumCategoryDuration per category,
        // extendCurrent reads the per-trip sum.
        if(!cancelled && mode > 0)
        {
            int size = SparseArray.size();
            for (int i = 0; i < size; i++)
            {
                int id = SparseArray.get(SparseArray.keyAt(i)).id;
                if (wipePastVisits) {
                    prefs.put(id, (double) tripDao.sumCategoryDuration(id));
                } else if (extendCurrent) {
                    prefs.put(id, (double) tripDao.sumCategoryDurationForTrip(id));
                }
            }
            if (wipePastVisits) {
                favatts = tripDao.getFavoriteAttractions2();
            } else if (extendCurrent) {
                favatts = tripDao.getFavoriteSubjectAttractions();
            }
        }

        // Starts as the raw weight per category; a category whose target is already met is set to
        // 0 later, which removes it from the recomputed shares.
        SparseArray<Double> remaining = new SparseArray<>();
        int size = SparseArray.size();
        double total_weight = 0;
        for (int i = 0; i < size; i++)
        {
            CategoryInfo entry = SparseArray.get(SparseArray.keyAt(i));
            // A category without a positive intensity counts as intensity 1, so its weight equals
            // intensityWeight; intensity 2 with weight 0.5 gives 1.0.
            double weight = (entry.intensity > 0.0 ? entry.intensity : 1.0) * entry.intensityWeight;
            remaining.put(entry.id, weight);
            total_weight += weight;
        }

        // share of each category in the total weight
        DoubleMap ratios = new DoubleMap();
        for (int i = 0; i < remaining.size(); i++) {
            ratios.put(remaining.keyAt(i), remaining.valueAt(i) / total_weight);
        }

        // points budget per category
        DoubleMap targets = new DoubleMap();
        for (Map.Entry<Integer, Double> entry : ratios.entrySet())
        {
            targets.put(entry.getKey(), entry.getValue() * available_points);
        }

        if(!cancelled && mode > 0)
        {
            // A category whose spent time reaches its share is closed: its weight drops to 0 and
            // its spent time leaves the pool. With 900 points, weights 1 and 2, and 350 already
            // spent on the first category, targets of 300 and 600 become a closed first category
            // with 550 left.
            Iterator<Map.Entry<Integer, Double>> iterator = prefs.entrySet().iterator();
            double whatsLeft = available_points;
            while (iterator.hasNext()) {
                Map.Entry<Integer, Double> pair = iterator.next();

                Double value = pair.getValue();
                Integer attractionCategory = pair.getKey();
                if (value - targets.getDouble(attractionCategory) >= 0.0) {
                    remaining.put(attractionCategory, 0.0);
                    whatsLeft -= value;
                }
            }

            // When a category was closed, the shares are rebuilt over the weights still open,
            // which gives the second category the whole 550 in the example above.
            if(available_points != whatsLeft) {

                double remaining_weight = 0;
                for (int i = 0; i < remaining.size(); i++) {
                    remaining_weight += remaining.valueAt(i);
                }

                for (int i = 0; i < remaining.size(); i++) {
                    ratios.put(remaining.keyAt(i), remaining.valueAt(i) / remaining_weight);
                }

                for (Map.Entry<Integer, Double> entry : ratios.entrySet()) {
                    targets.put(entry.getKey(), entry.getValue() * whatsLeft);
                }
            }

            // This final step runs even when no category was closed and subtracts what was already
            // spent, so a closed category ends negative: -350 for the first one above, and 550
            // minus its own spent time for the second.
            for(Map.Entry<Integer, Double> entry : ratios.entrySet() )
            {
                Integer categ = entry.getKey();
                targets.put(categ, entry.getValue().doubleValue() * whatsLeft - prefs.getDouble(categ));
            }
        }


        ArrayList<RouteCluster> results = new ArrayList<>();
        // Start point of the trip, handed to every day cluster created below.
        PointOfInterest2 previousIt = tripDao.queryCategoryAttraction(startIndex, trip.id, false);

        if(!cancelled)
        {
            // Dates advance from startDate in GMT, one calendar day per cluster, and are the dates
            // isAvailableOn checks later.
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

            cal.setTimeInMillis(startDate);
            // Creates duration clusters with orders firstDay upward; when the 15-day cap shortened
            // lastDay, the extra clusters still exist, but the later passes break out at lastDay.
            for (int i = firstDay; i <= firstDay + duration - 1.0 && !cancelled; i++) {
                TimeUtils period = TimeUtils.ALL;
                double totalDist;

                // a half day when arriving in the afternoon or leaving in the morning
                if ((i == firstDay && !arrivalInMorning) || (i == lastDay && !departureInMorning)) {
                    totalDist = interval / 2.0;
                    if (i == firstDay && !arrivalInMorning) {
                        period = TimeUtils.AFTERNOON;
                    } else {
                        period = TimeUtils.MORNING;
                    }
                } else {
                    totalDist = interval;
                }

                // The day's distance starts at its budget, the full interval or half of it, and
                // each added visit subtracts its visit duration.
                RouteCluster it = new RouteCluster(previousIt, i, totalDist, cal.getTime(), period);
                results.add(it);
                cal.add(Calendar.DAY_OF_MONTH, 1);
            }
        }


        ArrayList<PoiQuery> capacity = new ArrayList<>();
        if(!cancelled) {

            // dayNumber is 1-based, hence the minus one before comparing with the window.
            capacity = tripDao.getVisits();

            for (PoiQuery itEntry : capacity) {

                int i = itEntry.dayNumber;
                i = i - 1;
                if(i < firstDay || i > lastDay)
                {
                    continue;
                }

                // With wipePastVisits, the window's existing visits stay in their day: they use up
                // its budget and their category target, and at the end they are deleted and
                // rewritten from the clusters. Other settings delete them from the itinerary right
                // away.
                if (wipePastVisits) {
                    results.get(i - firstDay).addItem(itEntry.poi);
                    results.get(i - firstDay).addDistance(-itEntry.poi.visitDuration);
                    targets.put(itEntry.poi.categoryId, targets.getDouble(itEntry.poi.categoryId) - itEntry.poi.visitDuration);
                } else {
                    tripDao.removeFromItinerary(itEntry.poi.poiId, itEntry.dayNumber, itEntry.periodCode, false, false, trip.id, false, null);
                }

            }
            // The trip is touched once after the loop, and only when there were visits.
            if (!capacity.isEmpty()) {
                tripDao.touchTrip();
            }
        }

        double usual;
        // Windows over 2 and up to 4 days give 2.5, 5 or more days give 2.0, and anything else,
        // including 2 days or 4.5, gives 3.0.
        if(2 < windowAvailableDays && windowAvailableDays <= 4)
        {
            usual = 2.5;
        }
        else if(5 <= windowAvailableDays)
        {
            usual = 2.0;
        }
        else
        {
            usual = 3.0;
        }

        double factor = usual;

        DoubleMap divine = new DoubleMap();
        for (Map.Entry<Integer, Double> pair : targets.entrySet()) {
            Integer categ_id = pair.getKey();
            CategoryInfo categoryInf = SparseArray.get(categ_id.intValue());
            // divine only decides here which categories are queried: a 450 target with factor 2.5
            // and a duration of 90 gives 12.5, a category missing from the table divides by 30,
            // and a negative target stays negative.
            double divinable = pair.getValue().doubleValue() * factor / (categoryInf != null ? categoryInf.duration : 30.0);
            divine.put(categ_id, divinable);
        }
        //popular takes the most popular attractions, alternative the less popular ones
        String preferred_selection;
        switch (pref_visit_type){

            case 0:
                preferred_selection = "popular";
                break;
            case 1:
                preferred_selection = "alternative";
                break;
            default:
                preferred_selection = "popular";
                break;
        }


        ArrayList<PointOfInterest2> categattractions = new ArrayList<>();
        ArrayList<PointOfInterest2> unratedattractions = new ArrayList<>();//unrated attractions fill the remaining gaps

        // Mode 2 works on a copy of the favorites and empties the original; the swap further down
        // fills favatts again with the favorites that stayed unplaced.
        if(!cancelled && mode == 2) {
            categattractions = (ArrayList<PointOfInterest2>) favatts.clone();
            favatts.clear();
        } else if(!cancelled) {
            ArrayList<Integer> categoryIdsByOrder = new ArrayList<>();

            // Only categories with a positive estimate are passed to the queries.
            for (Map.Entry<Integer, Double> pair : divine.entrySet())
            {
                if (!cancelled && pair.getValue().doubleValue() > 0.0) {
                    categoryIdsByOrder.add(SparseArray.get(pair.getKey().intValue()).id);
                }
            }
            // Alternative selection asks for rated attractions bounded by a quarter of naverage
            // and naverage, then appends popular ones bounded by a tenth and a quarter; naverage 8
            // gives 2.0 and 8, then 0.8 and 2.0.
            if (preferred_selection.equalsIgnoreCase("alternative")) {
                categattractions = tripDao.getRatedAttractions(categoryIdsByOrder, naverage * 0.25, naverage);
            } else {
                categattractions = tripDao.getRecommendedAttractions(categoryIdsByOrder);
            }

            if (preferred_selection.equalsIgnoreCase("alternative")) {
                ArrayList<PointOfInterest2> highRatedCategories = tripDao.getPopularAttractions(categoryIdsByOrder, naverage * 0.1, naverage * 0.25, naverage);
                try {
                    // If sorting throws, the lists keep their query order and planning continues.
                    Collections.sort(categattractions, new VisitComparator(this, preferred_selection, naverage));
                    Collections.sort(highRatedCategories, new VisitComparator(this, preferred_selection, naverage));
                }
                catch (Exception e) {
                    try {
                        if (AppUtils.shouldReportCrash(context)) {
                            new LicenseManager(context);
                            e.getMessage();
                            LicenseManager.initialize();
                        }
                    } catch (Exception e2) {
                    }
                }

                categattractions.addAll(highRatedCategories);
                highRatedCategories.clear();
            }
        }

        // maximum number of visits per category and day
        IntMap safeties = new IntMap();

        // A share above 0.8 raises the cap by one, and intensity below 0.25 lowers it by one: a
        // category with maxNumGenius 3 and 85 percent of the weight gets 4. Categories missing
        // from the table get no cap entry.
        for(Map.Entry<Integer, Double> entry: ratios.entrySet()){
            CategoryInfo categoryInfo = SparseArray.get(entry.getKey().intValue());
            if(categoryInfo != null) {
                if (entry.getValue() > 0.8) {
                    safeties.put(entry.getKey(), categoryInfo.maxNumGenius + 1);
                } else if (pref_intensity < 0.25) {
                    safeties.put(entry.getKey(), categoryInfo.maxNumGenius - 1);
                } else {
                    safeties.put(entry.getKey(), categoryInfo.maxNumGenius);
                }
            }
        }

        if(!cancelled) {
            // from here on divine holds the remaining budget per category
            for (Map.Entry<Integer, Double> entry : divine.entrySet()) {
                // Only keys divine already holds are overwritten, and these are the keys of
                // targets, so every category now carries its remaining time instead of the visit
                // estimate.
                entry.setValue(targets.getDouble(entry.getKey()));
            }

            // Points placed in this pass; they leave categattractions in one step after the loop.
            ArrayList<PointOfInterest2> used = new ArrayList<>();
            for (PointOfInterest2 point : categattractions) {
                if (!used.contains(point)) {

                    // 1E07 means no neighbour found yet; it also keeps the empty day selected
                    // below when no non-empty day qualified.
                    double mindist = 1E07;
                    boolean evenDay = false;
                    int emptyDay = -1;
                    int candidateDay = -1;
                    int rcounter = 0;

                    // Looks for the first empty day and the non-empty day whose nearest visit is
                    // closest to the point, among window days under 12 visits. rcounter tracks the
                    // index in results, so it advances for skipped days too.
                    for (RouteCluster day : results) {
                        if (day.order < firstDay || day.items.size() >= 12.0) {
                            rcounter += 1;
                            continue;
                        }
                        if (day.order > lastDay) {
                            break;
                        }

                        // A day fits when more than 70 percent of the visit's duration is left: 50
                        // remaining fits a 60-long visit, 40 does not.
                        if (day.distance > point.visitDuration * 0.7 && point.isAvailableOn(day.date, tripDao)) {

                            if (!evenDay && day.items.size() == 0) {
                                evenDay = true;
                                emptyDay = rcounter;
                            } else if (day.items.size() != 0) {
                                double neighbDist = day.minDistanceToOthers(point);

                                if (neighbDist < mindist) {
                                    mindist = neighbDist;
                                    candidateDay = rcounter;
                                }
                            }
                        }

                        rcounter += 1;
                    }

                    if (evenDay || candidateDay != -1) {
                        // With an empty day and a nearest planned day 800 away, the empty day is
                        // used; at 300 away the planned day wins.
                        RouteCluster day = evenDay ? results.get(emptyDay) : results.get(candidateDay);

                        // an empty day is only used when no planned day is close enough
                        if (!evenDay || mindist < 500.0) {
                            day = results.get(candidateDay);
                            evenDay = false;
                        }

                        // distnow, the farthest distance to the day's visits, gates acceptance.
                        // Beyond 100000 the point is refused. On a non-empty day, a rating of 4 or
                        // more is refused beyond 3500, and a lower rating is refused when the
                        // nearest visit is over 1000 away or the farthest over 3000.
                        double distnow = day.maxDistanceToOthers(point);

                        boolean travel;

                        if (distnow > 100000) {
                            travel = false;
                        }
                        else if (point.rating >= 4.0f && !evenDay && distnow > 3500) {
                            travel = false;
                        }
                        else if (point.rating < 4.0f && !evenDay && (mindist > 1000.0 || distnow > 3000.0)) {
                            travel = false;
                        } else {

                            // Passing the distance tests still requires time left in the category
                            // and a day count below the category's cap; acceptance charges the
                            // visit's duration to the category.
                            int category_id = point.categoryId;
                            Double tupdat = divine.getDouble(category_id);
                            if (tupdat > 0 && day.counts.getInt(category_id).intValue() < safeties.getInt(category_id).intValue()) {
                                divine.put(category_id, tupdat - point.visitDuration);
                                travel = true;
                            } else {
                                travel = false;
                            }

                        }

                        if (travel) {
                            day.addDistance(-point.visitDuration);
                            day.addItem(point);
                            used.add(point);
                            // For windows of 3 days or more at intensity 0.95 or above, a placed
                            // point pulls in other candidates within 500 of the day's visits that
                            // fit, are available, are rated above 3.5 and rank above naverage,
                            // subject to the same category time and cap.
                            if (windowAvailableDays >= 3.0 && pref_intensity >= 0.95) {
                                int k = 0;
                                for (PointOfInterest2 nearloc : categattractions) {
                                    if (!used.contains(nearloc) && day.distance > nearloc.visitDuration * 0.7 && nearloc.isAvailableOn(day.date, tripDao) && nearloc.rating > 3.5 && nearloc.rank > naverage && day.minDistanceToOthers(nearloc) < 500.0) {
                                        boolean travel2 = true;

                                        int category_id = nearloc.categoryId;
                                        Double tupdat = divine.getDouble(category_id);
                                        if (tupdat != null && tupdat > 0 && day.counts.getInt(category_id).intValue() < safeties.getInt(category_id).intValue()) {
                                            divine.put(category_id, tupdat - nearloc.visitDuration);
                                        } else {
                                            travel2 = false;
                                        }

                                        if (travel2) {
                                            day.addDistance(-nearloc.visitDuration);
                                            day.addItem(nearloc);
                                            used.add(nearloc);
                                        }
                                    }

                                    // For a window of exactly 3 days, the scan stops after looking
                                    // at more than half the candidate list; a day reaching 12
                                    // visits also stops it.
                                    k += 1;
                                    if ((windowAvailableDays == 3.0 && k > categattractions.size() / 2) || day.items.size() >= 12.0) {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Placed points leave the candidate list so the following passes cannot place them
            // twice.
            Utils.removeAll(categattractions, used);
            used.clear();
        }

        if(!cancelled) {
            // Fill pass: each window day with budget left and under 12 visits gets the first
            // candidate within 3000 that fits, then more within 1000 until it is full or nothing
            // fits. A day where the first step finds nothing ends the pass for all later days,
            // while running out in the second step moves on to the next day.
            nearDays:
            for (RouteCluster day : results) {
                if (day.order < firstDay) {
                    continue;
                }
                if (day.order > lastDay) {
                    break;
                }

                if (!cancelled && day.distance > 0 && day.items.size() < 12.0) {

                    PointOfInterest2 it = null;
                    int uncl = 0;
                    for (PointOfInterest2 point : categattractions) {

                        if (day.distance > point.visitDuration * 0.7 && day.minDistanceToOthers(point) <= 3000 && point.isAvailableOn(day.date, tripDao)) {

                            int category_id = point.categoryId;
                            Double tupdat = divine.getDouble(category_id);

                            if (tupdat > 0) {
                                CategoryInfo categoryInfo = SparseArray.get(point.categoryId);
                                // Unlike the 1000 step below, this step also requires the category
                                // to exist in the table with a positive intensityWeight.
                                if (categoryInfo != null && categoryInfo.intensityWeight > 0 && day.counts.getInt(category_id).intValue() < safeties.getInt(category_id).intValue()) {
                                    divine.put(category_id, tupdat - point.visitDuration);
                                    it = point;
                                    break;
                                }
                            }
                        }

                        uncl += 1;
                    }

                    if (it == null) {
                        break nearDays;
                    }
                    day.addDistance(-it.visitDuration);
                    day.addItem(it);
                    // uncl equals the chosen point's index because the break leaves before the
                    // increment; removing after the for-each has ended keeps the iterator away
                    // from a changed list.
                    categattractions.remove(uncl);
                }

                while (!cancelled && day.distance > 0 && day.items.size() < 12.0) {

                    PointOfInterest2 it = null;
                    int uncl = 0;
                    for (PointOfInterest2 point : categattractions) {

                        if (day.distance > point.visitDuration * 0.7 && day.minDistanceToOthers(point) <= 1000 && point.isAvailableOn(day.date, tripDao)) {

                            int category_id = point.categoryId;
                            Double tupdat = divine.getDouble(category_id);

                            if (tupdat > 0 && day.counts.getInt(category_id).intValue() < safeties.getInt(category_id).intValue()) {
                                divine.put(category_id, tupdat - point.visitDuration);
                                it = point;
                                break;
                            }
                        }

                        uncl += 1;
                    }

                    if (it == null) {
                        continue nearDays;
                    }
                    day.addDistance(-it.visitDuration);
                    day.addItem(it);
                    categattractions.remove(uncl);
                }
            }
        }

        // In mode 2 the unplaced favorites move to favatts for the distribution below, and
        // categattractions takes the emptied list.
        if(!cancelled && mode == 2)
        {
            //swap
            ArrayList<PointOfInterest2> swap = categattractions;
            categattractions = favatts;
            favatts = swap;
        }

        double appropriationLevel;
        if(!cancelled && mode > 0)
        {
            // distribute the favorites over the days
            int arts = 0;
            for (RouteCluster day : results) {
                arts = day.items.size() + arts;
            }

            // Average visits per window day once the favorites are added: 10 planned visits and 2
            // favorites over 3 days give 4. It also caps the later fill passes.
            appropriationLevel = (favatts.size() + arts) / windowAvailableDays;
            // Favorites are placed without checking category time or per-day caps; each goes to
            // the available window day nearest to its visits, with crowded days only as a
            // fallback.
            for (PointOfInterest2 unclus : favatts) {

                LinkedList<Number[]> undergetterordersAndBestDistances = new LinkedList<>();
                LinkedList<Number[]> ordersAndBestDistances = new LinkedList<>();

                for (RouteCluster day : results) {
                    if (day.order < firstDay) {
                        continue;
                    }
                    if (day.order > lastDay) {
                        break;
                    }
                    if (unclus.isAvailableOn(day.date, tripDao)) {

                        double distToneighb = day.minDistanceToOthers(unclus);

                        if(day.items.size() > appropriationLevel)
                        {
                            // days above the average get a penalty on the distance
                            double mindistanceappropriate = distToneighb + (day.items.size() - appropriationLevel) * distToneighb / 4.0;
                            // The crowded-day list holds at most one day: the first crowded day is
                            // kept, and a later one replaces it only when an ordinary day is
                            // recorded and the penalised distance is below that day's distance.
                            // Distance 800 with 6 visits against a level of 4 gives 800 + 2 * 800
                            // / 4 = 1200.
                            if(undergetterordersAndBestDistances.size() != 0 && (ordersAndBestDistances.size() == 0 || !(mindistanceappropriate < ordersAndBestDistances.getLast()[1].doubleValue())))
                            {
                                continue;
                            }
                            if(undergetterordersAndBestDistances.size() != 0)
                            {
                                undergetterordersAndBestDistances.removeLast();
                            }

                            undergetterordersAndBestDistances.add(new Number[]{
                                    day.order, mindistanceappropriate
                            });

                            continue;
                        }

                        // An ordinary day replaces the kept one only when strictly closer, so
                        // among equal distances the earlier day wins.
                        if(ordersAndBestDistances.size() != 0 && !(ordersAndBestDistances.getLast()[1].doubleValue() > distToneighb))
                        {
                            continue;
                        }
                        if(ordersAndBestDistances.size() != 0)
                        {
                            ordersAndBestDistances.removeLast();
                        }
                        ordersAndBestDistances.add(new Number[]{
                                day.order, distToneighb
                        });
                    }
                }
                // Orders go back to indices in results by subtracting firstDay; a favorite with no
                // available day stays unplaced.
                if(ordersAndBestDistances.size() > 0) {
                    int lwst = ordersAndBestDistances.getLast()[0].intValue();
                    results.get(lwst - firstDay).addDistance(-unclus.visitDuration);
                    results.get(lwst - firstDay).addItem(unclus);
                }
                else if(undergetterordersAndBestDistances.size() > 0) {
                    int lwst = undergetterordersAndBestDistances.getLast()[0].intValue();
                    results.get(lwst - firstDay).addDistance(-unclus.visitDuration);
                    results.get(lwst - firstDay).addItem(unclus);
                }
                undergetterordersAndBestDistances.clear();
                ordersAndBestDistances.clear();
            }
        } else {
            // Without favorites, the level is the same 12-visit limit used by the first passes.
            appropriationLevel = 12.0;
        }

        ArrayList<PointOfInterest2> often_visited_unselecteds = new ArrayList<>();
        // Fill pass: window days below the level with budget left take every available candidate
        // within 1000 of their visits that fits. The level is tested once per day, so a day can
        // pass it here, and category time is charged only while the day's count is below the cap,
        // though the visit is added either way.
        if(!cancelled && mode < 2) {
            for (RouteCluster day : results) {
                if (day.order < firstDay || day.items.size() >= appropriationLevel) {
                    continue;
                }
                if (day.order > lastDay) {
                    break;
                }

                if (day.distance > 0) {
                    for (PointOfInterest2 it : categattractions) {
                        if (it.isAvailableOn(day.date, tripDao) && day.distance > it.visitDuration * 0.7 && day.minDistanceToOthers(it) < 1000) {

                            day.addDistance(-it.visitDuration);
                            day.addItem(it);
                            often_visited_unselecteds.add(it);
                            int categ_id = it.categoryId;
                            if (day.counts.getInt(categ_id).intValue() < safeties.getInt(categ_id).intValue()) {
                                divine.put(categ_id, divine.getDouble(categ_id) - it.visitDuration);
                            }
                        }
                    }

                    Utils.removeAll(categattractions, often_visited_unselecteds);
                    often_visited_unselecteds.clear();
                }
            }
        }

        often_visited_unselecteds.clear();
        if(!cancelled && mode < 2) {
            for (RouteCluster day : results) {
                if (day.order < firstDay || day.items.size() >= appropriationLevel) {
                    continue;
                }
                if (day.order > lastDay) {
                    break;
                }

                // Same pass with a 2000 radius, for days that still hold at least a third of the
                // daily budget, 100 when the budget is 300.
                if (day.distance >= interval / 3.0) {

                    for (PointOfInterest2 it : categattractions) {

                        if (day.distance > it.visitDuration * 0.7 && it.isAvailableOn(day.date, tripDao) && day.minDistanceToOthers(it) < 2000) {

                            day.addDistance(-it.visitDuration);
                            day.addItem(it);
                            often_visited_unselecteds.add(it);
                            int categ_id = it.categoryId;
                            if (day.counts.getInt(categ_id).intValue() < safeties.getInt(categ_id).intValue()) {
                                divine.put(categ_id, divine.getDouble(categ_id) - it.visitDuration);
                            }
                        }
                    }
                    Utils.removeAll(categattractions, often_visited_unselecteds);
                    often_visited_unselecteds.clear();
                }
            }
        }

        // move attractions from nearly full days to days where they are closer to the other visits
        for (RouteCluster day : results) {
            if (day.order < firstDay || day.items.size() >= appropriationLevel) {
                continue;
            }
            if (day.order > lastDay) {
                break;
            }

            // Donors are other window days with less than 15 percent of the budget left, 45 at a
            // budget of 300; receivers are window days below the level.
            for (RouteCluster invest : results) {
                if (invest.order < firstDay) {
                    continue;
                }
                if (invest.order > lastDay) {
                    break;
                }

                if (invest.distance < 0.15 * interval && invest != day) {

                    boolean condition = true;
                    moveLoop:
                    while (condition && invest.distance < 0.15 * interval) {
                        for (PointOfInterest2 it : invest.items) {

                            double currentdist = day.minDistanceToOthers(it);
                            double invdist = invest.minDistanceToOthers(it);

                            // A donor visit moves when the receiver is not over budget, has room
                            // for 70 percent of it and the visit is available there, and either
                            // the receiver's nearest visit is farther than the donor's by more
                            // than 500, or it is under 500 and more than 250 nearer than the
                            // donor's.
                            if (day.distance >= it.visitDuration * 0.7 && it.isAvailableOn(day.date, tripDao)
                                    && (currentdist > 500 + invdist || currentdist < 500 && invdist - currentdist > 250) && day.distance >= 0) {

                                invest.removeItem(it);
                                invest.addDistance(it.visitDuration);

                                day.addItem(it);
                                day.addDistance(-it.visitDuration);

                                condition = true;
                                // The scan restarts after each move because the donor's list just
                                // changed; it ends when the donor is back to 15 percent of its
                                // budget or no visit qualifies.
                                continue moveLoop;
                            }
                        }
                        condition = false;
                    }
                }
            }
        }

        // Fill pass for days with more than 20 percent of the budget left: the first candidate
        // within 100000 that fits and is below its cap is added, then candidates within 1000 until
        // the budget or level is reached. Category time is charged here but not required, and a
        // first step without result ends the pass.
        if(!cancelled && mode < 2) {
            farDays:
            for (RouteCluster day : results) {
                if (day.order < firstDay) {
                    continue;
                }
                if (day.order > lastDay) {
                    break;
                }

                if (!cancelled && day.distance > 0.2 * interval) {

                    PointOfInterest2 it = null;

                    int ci3 = 0;
                    for (PointOfInterest2 uncl : categattractions) {
                        if (day.distance >= uncl.visitDuration * 0.7 && day.minDistanceToOthers(uncl) <= 100000 && uncl.isAvailableOn(day.date, tripDao)) {
                            int categ_id = uncl.categoryId;
                            if (day.counts.getInt(categ_id).intValue() < safeties.getInt(categ_id).intValue()) {
                                divine.put(categ_id, divine.getDouble(categ_id) - uncl.visitDuration);
                                it = uncl;
                                break;
                            }
                        }
                        ci3 += 1;
                    }

                    if (it == null) {
                        break farDays;
                    }
                    day.addDistance(-it.visitDuration);
                    day.addItem(it);
                    categattractions.remove(ci3);
                }

                while (!cancelled && day.distance > 0 && day.items.size() < appropriationLevel) {

                    PointOfInterest2 it = null;

                    int ci3 = 0;
                    for (PointOfInterest2 uncl : categattractions) {

                        if (day.distance >= uncl.visitDuration * 0.7 && day.minDistanceToOthers(uncl) <= 1000 &&
                                uncl.isAvailableOn(day.date, tripDao)) {
                            int categ_id = uncl.categoryId;
                            if (day.counts.getInt(categ_id).intValue() < safeties.getInt(categ_id).intValue()) {
                                divine.put(categ_id, divine.getDouble(categ_id) - uncl.visitDuration);
                                it = uncl;
                                break;
                            }
                        }

                        ci3 += 1;
                    }

                    if (it == null) {
                        continue farDays;
                    }
                    day.addDistance(-it.visitDuration);
                    day.addItem(it);
                    categattractions.remove(ci3);
                }
            }
        }

        // drop far away, less attractive visits from overfull days
        if(!cancelled && mode < 2) {
            for (RouteCluster day : results) {
                if (day.order < firstDay || day.items.size() < 2) {
                    continue;
                }
                if (day.order > lastDay) {
                    break;
                }

                boolean removed = true;
                removeLoop:
                while (removed) {
                    for (PointOfInterest2 it : day.items) {
                        double currentdist = day.minDistanceToOthers(it);
                        // A visit leaves only if it is neither usedInTrip nor active, its day has
                        // less than 15 percent of the budget left, and its nearest neighbour is
                        // over 2000 away; beyond 4000 that suffices, otherwise the rating or rank
                        // must be low for the chosen selection. With popular, a visit 3000 away
                        // rated 3.4 is dropped.
                        if (!it.usedInTrip && day.distance < 0.15 * interval && !it.active && currentdist > 2000 && (currentdist > 4000
                                || preferred_selection.equalsIgnoreCase("popular") && (it.rating < 3.6 || it.rank < naverage)
                                || preferred_selection.equalsIgnoreCase("alternative") && (it.rating < 4.0f || it.rank < naverage))) {
                            day.addDistance(it.visitDuration);
                            day.removeItem(it);
                            int categ_id = it.categoryId;
                            // The time goes back to the day and the category, but the visit is not
                            // returned to categattractions, so later passes cannot add it again.
                            divine.put(categ_id, divine.getDouble(categ_id) + it.visitDuration);
                            removed = true;
                            continue removeLoop;
                        }
                    }
                    removed = false;
                }
            }
        }

        often_visited_unselecteds.clear();
        // Two more fill passes with radius 500 and then 1000, following the same rules as the
        // earlier 1000 pass.
        if(!cancelled && mode < 2) {
            for (RouteCluster day : results) {
                if (day.order < firstDay || day.items.size() >= appropriationLevel) {
                    continue;
                }
                if (day.order > lastDay) {
                    break;
                }

                if (day.distance > 0) {
                    for (PointOfInterest2 it : categattractions) {
                        if (it.isAvailableOn(day.date, tripDao) && day.distance > it.visitDuration * 0.7 && day.minDistanceToOthers(it) < 500) {

                            day.addDistance(-it.visitDuration);
                            day.addItem(it);
                            often_visited_unselecteds.add(it);
                            int categ_id = it.categoryId;
                            if (day.counts.getInt(categ_id).intValue() < safeties.getInt(categ_id).intValue()) {
                                divine.put(categ_id, divine.getDouble(categ_id) - it.visitDuration);
                            }
                        }
                    }
                    Utils.removeAll(categattractions, often_visited_unselecteds);
                    often_visited_unselecteds.clear();
                }
            }
        }
        often_visited_unselecteds.clear();
        if(!cancelled && mode < 2) {
            for (RouteCluster day : results) {
                if (day.order < firstDay || day.items.size() >= appropriationLevel) {
                    continue;
                }
                if (day.order > lastDay) {
                    break;
                }

                if (day.distance > 0) {
                    for (PointOfInterest2 it : categattractions) {
                        if (it.isAvailableOn(day.date, tripDao) && day.distance > it.visitDuration * 0.7 && day.minDistanceToOthers(it) < 1000) {

                            day.addDistance(-it.visitDuration);
                            day.addItem(it);
                            often_visited_unselecteds.add(it);
                            int categ_id = it.categoryId;
                            if (day.counts.getInt(categ_id).intValue() < safeties.getInt(categ_id).intValue()) {
                                divine.put(categ_id, divine.getDouble(categ_id) - it.visitDuration);
                            }
                        }
                    }
                    Utils.removeAll(categattractions, often_visited_unselecteds);
                    often_visited_unselecteds.clear();
                }
            }
        }
        // Unrated attractions are loaded only for categories that still have time left after the
        // passes above.
        if(!cancelled && mode < 2) {
            for (Map.Entry<Integer, Double> f : divine.entrySet())
            {
                if (f.getValue().doubleValue() > 0)
                {
                    CategoryInfo categoryInfo = SparseArray.get(f.getKey().intValue());
                    if (categoryInfo != null) {
                        unratedattractions.addAll(tripDao.getUnratedAttractionsByCategory(categoryInfo.id));
                    }
                }
            }
        }

        if(!cancelled && mode < 2) {
            unratedDays:
            for (RouteCluster day : results) {
                if (day.order < firstDay) {
                    continue;
                }
                if (day.order > lastDay) {
                    break;
                }
                // For an empty window day with more than 15 percent of the budget left, the
                // unrated list is sorted by DistanceComparator around the day's visits, and the
                // first one that fits in full, not only 70 percent, with category time and cap
                // room, is added; finding none ends the pass.
                if (day.distance > 0.15 * interval && day.items.size() < appropriationLevel && day.items.size() == 0)
                {
                    try {
                        Collections.sort(unratedattractions, new DistanceComparator(this, day.items));
                    } catch (Exception e)
                    {
                        try {
                            if (AppUtils.shouldReportCrash(context)) {
                                new LicenseManager(context);
                                e.getMessage();
                                LicenseManager.initialize();
                            }
                        } catch (Exception e2) {
                        }
                    }

                    PointOfInterest2 it = null;

                    int ci3 = 0;
                    for (PointOfInterest2 uncl : unratedattractions) {
                        if (day.distance >= uncl.visitDuration && uncl.isAvailableOn(day.date, tripDao)) {
                            int categ_id = uncl.categoryId;
                            if (divine.getDouble(categ_id) > 0 && day.counts.getInt(categ_id).intValue() < safeties.getInt(categ_id).intValue()) {
                                divine.put(categ_id, divine.getDouble(categ_id) - uncl.visitDuration);
                                it = uncl;
                                break;
                            }
                        }
                        ci3 += 1;
                    }

                    if (it == null) {
                        break unratedDays;
                    }
                    day.addDistance(-it.visitDuration);
                    day.addItem(it);
                    unratedattractions.remove(ci3);
                }

                // The list is sorted again around the growing day, and items within 1000 are added
                // until the day falls to 15 percent of its budget or reaches the level; a day with
                // no match moves on to the next.
                while (day.distance > 0.15 * interval && day.items.size() < appropriationLevel) {

                    try {
                        Collections.sort(unratedattractions, new DistanceComparator(this, day.items));
                    } catch (Exception e)
                    {
                        try {
                            if (AppUtils.shouldReportCrash(context)) {
                                new LicenseManager(context);
                                e.getMessage();
                                LicenseManager.initialize();
                            }
                        } catch (Exception e2) {
                        }
                    }

                    PointOfInterest2 it = null;

                    int ci3 = 0;
                    for (PointOfInterest2 uncl : unratedattractions) {

                        if (day.minDistanceToOthers(uncl) <= 1000 &&
                                day.distance >= uncl.visitDuration * 0.7 && uncl.isAvailableOn(day.date, tripDao)) {
                            int categ_id = uncl.categoryId;
                            if (divine.getDouble(categ_id) > 0 && day.counts.getInt(categ_id).intValue() < safeties.getInt(categ_id).intValue()) {
                                divine.put(categ_id, divine.getDouble(categ_id) - uncl.visitDuration);
                                it = uncl;
                                break;
                            }
                        }

                        ci3 += 1;
                    }

                    if (it == null) {
                        continue unratedDays;
                    }
                    day.addDistance(-it.visitDuration);
                    day.addItem(it);
                    unratedattractions.remove(ci3);
                }
            }
        }

        // Last fill for sparse days with more than 20 percent of the budget left and under 4
        // visits: first step up to 100000, then 1000, capped by the level, charging but not
        // requiring category time.
        if(!cancelled && mode < 2) {
            sparseDays:
            for (RouteCluster day : results) {
                if (day.order < firstDay) {
                    continue;
                }
                if (day.order > lastDay) {
                    break;
                }

                if (!cancelled && day.distance > 0.2 * interval && day.items.size() < 4) {

                    PointOfInterest2 it = null;
                    int ci3 = 0;
                    for (PointOfInterest2 uncl : categattractions) {
                        if (day.distance >= uncl.visitDuration * 0.7 && day.minDistanceToOthers(uncl) <= 100000 && uncl.isAvailableOn(day.date, tripDao)) {
                            int categ_id = uncl.categoryId;
                            if (day.counts.getInt(categ_id).intValue() < safeties.getInt(categ_id).intValue()) {
                                divine.put(categ_id, divine.getDouble(categ_id) - uncl.visitDuration);
                                it = uncl;
                                break;
                            }
                        }
                        ci3 += 1;
                    }

                    if (it == null) {
                        break sparseDays;
                    }
                    day.addDistance(-it.visitDuration);
                    day.addItem(it);
                    categattractions.remove(ci3);
                }

                while (!cancelled && day.distance > 0 && day.items.size() < appropriationLevel) {

                    PointOfInterest2 it = null;

                    int ci3 = 0;
                    for (PointOfInterest2 uncl : categattractions) {

                        if (day.distance >= uncl.visitDuration * 0.7 &&
                                day.minDistanceToOthers(uncl) <= 1000 && uncl.isAvailableOn(day.date, tripDao)) {
                            int categ_id = uncl.categoryId;
                            if (day.counts.getInt(categ_id).intValue() < safeties.getInt(categ_id).intValue()) {
                                divine.put(categ_id, divine.getDouble(categ_id) - uncl.visitDuration);
                                it = uncl;
                                break;
                            }
                        }

                        ci3 += 1;
                    }

                    if (it == null) {
                        continue sparseDays;
                    }
                    day.addDistance(-it.visitDuration);
                    day.addItem(it);
                    categattractions.remove(ci3);
                }
            }
        }

        // trim overbooked days, keeping at least two of the removable visits
        if(!cancelled && mode < 2) {
            for (RouteCluster day : results) {
                if (day.order < firstDay) {
                    continue;
                }
                if (day.order > lastDay) {
                    break;
                }
                // Overbooked means more than 15 percent over budget, below -45 at a budget of 300.
                if (day.distance < -interval * 0.15) {

                    ArrayList<PointOfInterest2> attractions = new ArrayList<>();

                    for (PointOfInterest2 point : day.items) {
                        if (!point.active && !point.usedInTrip) {
                            attractions.add(point);
                        }
                    }
                    try {
                        Collections.sort(attractions, new VisitComparator(this, preferred_selection, naverage));
                    } catch (Exception e)
                    {
                        try {
                            if (AppUtils.shouldReportCrash(context)) {
                                new LicenseManager(context);
                                e.getMessage();
                                LicenseManager.initialize();
                            }
                        } catch (Exception e2) {
                        }
                    }

                    // Removable visits are dropped from the end of the VisitComparator order: a
                    // day at -100 whose last two removable visits last 30 and then 60 gives both
                    // up and ends at -10, provided more than two were removable.
                    while (day.distance < -interval * 0.15 && attractions.size() > 2)
                    {
                        day.addDistance(attractions.get(attractions.size() - 1).visitDuration);
                        attractions.remove(attractions.size() - 1);
                    }

                    //now refill it with the visits that must stay
                    for (PointOfInterest2 point : day.items) {
                        if (point.active || point.usedInTrip) {
                            attractions.add(point);
                        }
                    }

                    // The kept removable visits now come before the fixed ones in the day's list.
                    day.items = attractions;
                }
            }
        }

        if(!cancelled) {
            // The window's old visits, kept in the clusters since the start, are deleted here with
            // the fourth flag set to true and written again below from the clusters; visits
            // outside the window stay.
            if(wipePastVisits)
            {
                for(PoiQuery qy : capacity)
                {
                    int i = qy.dayNumber;
                    i = i - 1;
                    if(i < firstDay || i > lastDay)
                    {
                        continue;
                    }

                    tripDao.removeFromItinerary(qy.poi.poiId, qy.dayNumber, qy.periodCode, true, false, trip.id, false, null);
                }
                if (!capacity.isEmpty()) {
                    tripDao.touchTrip();
                }
            }

            // Only window days are written, in order, and writing stops once the flag is set.
            for (RouteCluster plan : results) {
                if (plan.order < firstDay) {
                    continue;
                }
                if (plan.order > lastDay || cancelled) {
                    break;
                }

                // cluster runs twice before groupByType fills itemsByType, whose keys supply the
                // period id written with each visit.
                plan.cluster();
                plan.cluster();
                plan.groupByType();

                Iterator<Map.Entry<TimeUtils, ArrayList<PointOfInterest2>>> iterator = plan.itemsByType.entrySet().iterator();
                while (iterator.hasNext() && !cancelled) {
                    Map.Entry<TimeUtils, ArrayList<PointOfInterest2>> entry = iterator.next();
                    for (PointOfInterest2 item : entry.getValue()) {
                        if (cancelled)
                            break;
                        // Written 1-based again as order + 1, matching the minus one applied when
                        // the visits were read.
                        tripDao.appendVisit(item.poiId, plan.order + 1, entry.getKey().id, trip.id, null);
                    }
                }
                // The current period in PreferencesHelper is cleared after each written day.
                PreferencesHelper.getInstance(context).setCurrentPeriod((ContentPeriod) null);
            }
        }
        // The working lists are emptied when planning ends, whether or not it was cancelled.
        results.clear();
        categattractions.clear();
        unratedattractions.clear();
        favatts.clear();
    }
}
