/*
 * Keeps PointOfInterest2 items around an origin, reorders them into a short visiting path and
 * splits them into per-type buckets. addItem and removeItem keep counts, a per-categoryId tally,
 * in step with the items list, while cluster rewrites items in place through proximity grouping,
 * group ordering and several swap passes. groupByType, also reached through regroup, reads items
 * in whatever order they hold, so running cluster first makes the buckets follow the optimised
 * path. Only the constructor with arguments creates items, itemsByType and counts; an instance
 * made with the empty constructor needs them assigned before those methods run.
 */
package com.velbevik.model;

import com.velbevik.time.TimeUtils;
import com.velbevik.util.GeoUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.mapsforge.a.a.a_2;

public final class RouteCluster
{
    public Integer order;
    a_2 origin;
    /**
     * Running total changed only through addDistance; cluster leaves it as it is.
     */
    public double distance;
    /**
     * Selects bucketing in groupByType: ALL spreads items over every enabled value, any other
     * value puts all items under itself.
     */
    public TimeUtils type;
    public Date date;
    public ArrayList<PointOfInterest2> items;
    public HashMap<TimeUtils, ArrayList<PointOfInterest2>> itemsByType;
    public IntMap counts;

    public RouteCluster()
    {
    }

    public RouteCluster(a_2 origin, int order, double distance, Date date, TimeUtils type)
    {
        this.order = order;
        this.origin = origin;
        this.distance = distance;
        this.type = type;
        this.date = date;
        this.items = new ArrayList<>();
        this.itemsByType = new HashMap<>();
        counts = new IntMap();
    }

    public final void addDistance(double value)
    {
        this.distance += value;
    }

    public final void addItem(PointOfInterest2 item)
    {
        int key = item.categoryId;
        // The count changes before the list does, and adding the same item twice counts it twice.
        this.counts.put(key, this.counts.getInt(key).intValue() + 1);
        this.items.add(item);
    }

    public final void removeItem(PointOfInterest2 item)
    {
        int key = item.categoryId;
        this.counts.put(key, this.counts.getInt(key).intValue() - 1);
        // The item must be present: for a missing one indexOf returns -1 and remove(-1) throws
        // IndexOutOfBoundsException, after counts has already been lowered.
        this.items.remove(this.items.indexOf(item));
    }

    /**
     * Builds proximity groups, merges close ones, orders the groups from the origin, fixes each
     * group's first and last item, tightens each group with swaps and moves, then flattens the
     * groups back into items and runs a final neighbour-swap pass. Path costs are sums of the
     * minimum distances from the helper methods below.
     */
    public final void cluster()
    {
        // Later steps call groups.get(0), which would throw on an empty list, so empty input
        // returns here.
        if (this.items.size() == 0) return;

        // Put each item into the nearest group within 500, or start a new group
        ArrayList<ArrayList<PointOfInterest2>> groups = new ArrayList<>();
        for (PointOfInterest2 item : this.items) {
            int groupIndex = -1;
            double maxDistance = 500;
            int i = 0;
            for (ArrayList<PointOfInterest2> group : groups) {
                // A group whose members all share the item's exact coordinates yields 100000000,
                // so such a duplicate opens its own group; the merge step joins it back because
                // minDistanceBetween measures 0 there.
                double d = RouteCluster.minDistanceToGroup(item, group);
                // Because the test is <=, a tie goes to the later group: an item 300 from both
                // group 0 and group 1 joins group 1.
                if (d <= maxDistance) {
                    groupIndex = i;
                    maxDistance = d;
                }
                ++i;
            }
            if (groupIndex == -1) {
                ArrayList<PointOfInterest2> newGroup = new ArrayList<>();
                newGroup.add(item);
                groups.add(newGroup);
                continue;
            }
            groups.get(groupIndex).add(item);
        }
        // Merge groups that lie within 500 of each other
        boolean anyGroupMerged = true;
        while (anyGroupMerged)
        {
            anyGroupMerged = false;
            for (ArrayList<PointOfInterest2> group1 : groups)
            {
                for (ArrayList<PointOfInterest2> group2 : groups) {
                    if (group1 == group2) continue;
                    // Groups formed item by item can end up within 500 of each other, for example
                    // through an item that joined only one of them.
                    if (RouteCluster.minDistanceBetween(group1, group2) > 500.0) continue;
                    group1.addAll(group2);
                    anyGroupMerged = true;
                    // At most one pair merges per pass and both loops stop right after this
                    // removal, so neither for-each iterator advances over the changed list; the
                    // while loop repeats until a full pass finds no pair within 500.
                    groups.remove(group2);
                    break;
                }
                if (!anyGroupMerged) continue;
                break;
            }
        }

        // Order the groups: nearest neighbour for few groups, cheapest insertion otherwise
        ArrayList<ArrayList<PointOfInterest2>> groupsOrdered = new ArrayList<>();
        // With up to four groups the order is greedy: start at the group nearest the origin, then
        // keep appending the remaining group nearest the last one appended.
        if (groups.size() <= 4)
        {
            int firstGroupIndex = -1;
            double maxDistance = 1000000;
            for (int i = 0; i < groups.size(); ++i) {
                double d = RouteCluster.minDistanceFromOrigin(this.origin, groups.get(i));
                if (d < maxDistance) {
                    firstGroupIndex = i;
                    maxDistance = d;
                }
            }

            // When every distance is 1000000 or more, as with a null origin giving 100000000, the
            // first group starts the order; the same fallback applies when choosing each next
            // group.
            if (firstGroupIndex == -1) firstGroupIndex = 0;

            groupsOrdered.clear();
            groupsOrdered.add(groups.get(firstGroupIndex));
            groups.remove(firstGroupIndex);
            while (groups.size() > 0)
            {
                int nextIndex = -1;
                maxDistance = 1000000;
                for (int i = 0; i < groups.size(); ++i) {
                    double d = RouteCluster.minDistanceBetween(groupsOrdered.get(groupsOrdered.size() - 1), groups.get(i));
                    if (d >= maxDistance) continue;
                    nextIndex = i;
                    maxDistance = d;
                }

                if (nextIndex == -1) {
                    nextIndex = 0;
                }

                groupsOrdered.add(groups.get(nextIndex));
                groups.remove(nextIndex);
            }
            groups.clear();
        }
        else {
            // With more than four groups, cheapest insertion builds the order: the first group
            // seeds it and each other group goes where its added detour is smallest, treating the
            // path as leaving from and returning to the origin.
            groupsOrdered.clear();
            groupsOrdered.add(groups.get(0));
            groups.remove(0);
            for (ArrayList<PointOfInterest2> g : groups) {
                int insertPosition = 0;
                double bestCost = 1000000;
                int insertPositionBest = -1;
                for (int i = 0; i <= groupsOrdered.size(); ++i) {
                    double cost = 0;
                    if (i == 0) {
                        // Inserting at the front replaces origin-to-first with origin-to-g plus
                        // g-to-first; e.g. 10 replaced by 4 + 3 gives cost -3, a saving.
                        cost = - RouteCluster.minDistanceFromOrigin(this.origin, groupsOrdered.get(0)) + RouteCluster.minDistanceFromOrigin(this.origin, g) + RouteCluster.minDistanceBetween(g, groupsOrdered.get(0));
                        if (cost >= bestCost) continue;
                        insertPositionBest = i;
                        bestCost = cost;
                    }
                    else if (i == groupsOrdered.size()) {
                        // Appending replaces the return edge from the last group to the origin
                        // with g-to-last plus g-to-origin.
                        cost = - RouteCluster.minDistanceFromOrigin(this.origin, groupsOrdered.get(groupsOrdered.size() - 1)) + RouteCluster.minDistanceFromOrigin(this.origin, g) + RouteCluster.minDistanceBetween(g, groupsOrdered.get(groupsOrdered.size() - 1));
                        if (cost >= bestCost) continue;
                        insertPositionBest = i;
                        bestCost = cost;
                    }
                    else {
                        // Between two neighbours the cost is the two new edges minus the edge
                        // between those neighbours.
                        cost = - RouteCluster.minDistanceBetween(groupsOrdered.get(i - 1), groupsOrdered.get(i)) + RouteCluster.minDistanceBetween(groupsOrdered.get(i - 1), g) + RouteCluster.minDistanceBetween(g, groupsOrdered.get(i));
                        if (cost >= bestCost) continue;
                        insertPositionBest = i;
                        bestCost = cost;
                    }
                }
                // If no position costs under 1000000, g goes to the front.
                if (insertPositionBest == -1) insertPositionBest = insertPosition;
                groupsOrdered.add(insertPositionBest, g);
            }
            // Second insertion pass over the result of the first one
            groups.clear();
            groups.addAll(groupsOrdered);
            groupsOrdered.clear();
            groupsOrdered.add(groups.get(0));
            groups.remove(0);
            for (ArrayList<PointOfInterest2> g : groups) {
                int insertPosition = 0;
                double bestCost = 1000000;
                int insertPositionBest = -1;
                for (int i = 0; i <= groupsOrdered.size(); ++i) {
                    double cost = 0;
                    if (i == 0) {
                        cost = - RouteCluster.minDistanceFromOrigin(this.origin, groupsOrdered.get(0)) + RouteCluster.minDistanceFromOrigin(this.origin, g) + RouteCluster.minDistanceBetween(g, groupsOrdered.get(0));
                        if (cost >= bestCost) continue;
                        insertPositionBest = i;
                        bestCost = cost;
                    }
                    else if (i == groupsOrdered.size()) {
                        cost = - RouteCluster.minDistanceFromOrigin(this.origin, groupsOrdered.get(groupsOrdered.size() - 1)) + RouteCluster.minDistanceFromOrigin(this.origin, g) + RouteCluster.minDistanceBetween(g, groupsOrdered.get(groupsOrdered.size() - 1));
                        if (cost >= bestCost) continue;
                        insertPositionBest = i;
                        bestCost = cost;
                    }
                    else {
                        cost = - RouteCluster.minDistanceBetween(groupsOrdered.get(i - 1), groupsOrdered.get(i)) + RouteCluster.minDistanceBetween(groupsOrdered.get(i - 1), g) + RouteCluster.minDistanceBetween(g, groupsOrdered.get(i));
                        if (cost >= bestCost) continue;
                        insertPositionBest = i;
                        bestCost = cost;
                    }
                }
                if (insertPositionBest == -1) insertPositionBest = insertPosition;
                groupsOrdered.add(insertPositionBest, g);
            }
            groups.clear();
        }

        // Improve the group order by swapping pairs while the round trip gets shorter
        if (groupsOrdered.size() > 2) {
            // Cost is the round trip origin to first group, through consecutive groups, and last
            // group back to origin. Index 0 is never swapped, so the starting group stays fixed;
            // each pass trial-swaps every other pair, undoes it, then applies only the swap with
            // the lowest cost, repeating until none lowers it.
            boolean madeChanges = true;
            while (madeChanges) {
                madeChanges = false;
                double cost = RouteCluster.minDistanceFromOrigin(this.origin, groupsOrdered.get(0)) + RouteCluster.minDistanceFromOrigin(this.origin, groupsOrdered.get(groupsOrdered.size() - 1));
                for (int i = 0; i < groupsOrdered.size() - 1; ++i) {
                    cost += RouteCluster.minDistanceBetween(groupsOrdered.get(i), groupsOrdered.get(i + 1));
                }
                int bestSwapIndex1 = -1;
                int bestSwapIndex2 = -1;
                for (int i = 1; i < groupsOrdered.size() - 1; ++i) {
                    for (int j = i + 1; j < groupsOrdered.size(); ++j) {
                        this.swap(groupsOrdered, i, j);
                        double newCost = RouteCluster.minDistanceFromOrigin(this.origin, groupsOrdered.get(0)) + RouteCluster.minDistanceFromOrigin(this.origin, groupsOrdered.get(groupsOrdered.size() - 1));
                        for (int j1 = 0; j1 < groupsOrdered.size() - 1; ++j1) {
                            newCost += RouteCluster.minDistanceBetween(groupsOrdered.get(j1), groupsOrdered.get(j1 + 1));
                        }
                        if (newCost < cost) {
                            madeChanges = true;
                            cost = newCost;
                            bestSwapIndex1 = i;
                            bestSwapIndex2 = j;
                        }
                        this.swap(groupsOrdered, i, j);
                    }
                }

                if (madeChanges) {
                    this.swap(groupsOrdered, bestSwapIndex1, bestSwapIndex2);
                }
            }
        }

        // Order the items inside each group
        for (int i = 0; i < groupsOrdered.size(); ++i) {
            ArrayList<PointOfInterest2> group = groupsOrdered.get(i);
            double minDistance = 1000000;
            int minIndex = -1;
            int index = 0;
            // Start with the item closest to the origin or to the end of the previous group
            for (PointOfInterest2 poi : group) {
                double distance;
                // The first group starts nearest the origin; later groups start nearest the last
                // item of the previous group, which the earlier iteration has already placed, so
                // groups must be handled in order.
                if (i == 0) {
                    distance = poi.distanceToPoint(this.origin);
                    if (distance < minDistance) {
                        minIndex = index;
                        minDistance = distance;
                    }
                } else {
                    distance = poi.distanceTo(groupsOrdered.get(i - 1).get(groupsOrdered.get(i - 1).size() - 1));
                    if (distance < minDistance) {
                        minIndex = index;
                        minDistance = distance;
                    }
                }
                ++index;
            }
            if (minIndex != -1) {
                PointOfInterest2 poi = group.get(minIndex);
                group.remove(minIndex);
                group.add(0, poi);
            }

            // Groups of one or two items are finished once their first item is chosen.
            if (group.size() <= 2) continue;
            // End with the item farthest from the origin (last group) or closest to the next group
            minDistance = 1000000;
            minIndex = -1;
            index = 0;
            double finishDistance = 0;
            for (PointOfInterest2 poi : group) {
                double distance = 0;
                // Index 0 is skipped so the chosen start item cannot also become the end.
                if (index != 0)
                {
                    // The last group ends at the item farthest from the origin, other groups at
                    // the item nearest the next group; finishDistance starts at 0, so an item at
                    // distance 0 is never chosen as end.
                    if (i == groupsOrdered.size() - 1) {
                        distance = poi.distanceToPoint(this.origin);
                        if (distance > finishDistance) {
                            finishDistance = distance;
                            minIndex = index;
                        }
                    }
                    else {
                        distance = RouteCluster.minDistanceToGroup(poi, groupsOrdered.get(i + 1));
                        if (distance < minDistance) {
                            minDistance = distance;
                            minIndex = index;
                        }
                    }
                }
                ++index;
            }
            if (minIndex != -1) {
                PointOfInterest2 poi = group.get(minIndex);
                group.remove(minIndex);
                group.add(poi);
            }

            // Three-item groups are finished since start and end are fixed. For larger ones, pairs
            // among inner positions 1 to size-2 are trial-swapped on the open path length, without
            // the origin, and each round keeps only the best swap until none helps.
            if (group.size() <= 3) continue;
            // Swap inner items while the path gets shorter, keeping first and last in place
            boolean madeChanges2 = true;
            while (madeChanges2) {
                double cost2 = 0;
                for (int j = 0; j < group.size() - 1; ++j) {
                    cost2 += group.get(j).distanceTo(group.get(j + 1));
                }
                int bestSwapIndex1 = -1;
                int bestSwapIndex2 = -1;
                madeChanges2 = false;
                for (int j = 1; j < group.size() - 2; ++j) {
                    for (int k = j + 1; k < group.size() - 1; ++k) {
                        if (k == j) continue;
                        double newCost2 = 0;
                        this.swap(group, j, k);
                        for (int k1 = 0; k1 < group.size() - 1; ++k1) {
                            newCost2 += group.get(k1).distanceTo(group.get(k1 + 1));
                        }
                        if (newCost2 < cost2) {
                            madeChanges2 = true;
                            cost2 = newCost2;
                            bestSwapIndex1 = j;
                            bestSwapIndex2 = k;
                        }
                        this.swap(group, j, k);
                    }
                }

                if (!madeChanges2) continue;
                this.swap(group, bestSwapIndex1, bestSwapIndex2);
            }

            // Move an item in front of an earlier one when it is close enough to it
            boolean madeChanges3 = true;
            while (madeChanges3) {
                madeChanges3 = false;
                int index1 = 0;
                int index2 = 0;
                for (int j = 2; j < group.size(); ++j) {
                    minDistance = 1000000;
                    int k = 0;
                    while (k <= j - 2) {
                        if (i != 1 && k != 0) {
                            double distance = group.get(j).distanceTo(group.get(k));
                            if (distance < group.get(k).distanceTo(group.get(k + 1)) / 2 && distance < minDistance) {
                                minDistance = distance;
                                index1 = j;
                                index2 = k;
                            }
                        }
                        ++k;
                    }
                    if (!(minDistance < 1000000)) continue;
                    PointOfInterest2 poi = group.get(index1);
                    group.remove(index1);
                    group.add(index2, poi);
                    madeChanges3 = true;
                }
            }
        }

        // items is the same list object, cleared and refilled with the groups in their final
        // order.
        this.items.clear();
        for (ArrayList<PointOfInterest2> group : groupsOrdered) {
            for (PointOfInterest2 poi : group) {
                this.items.add(poi);
            }
        }
        groupsOrdered.clear();

        // Swap neighbouring items while that shortens the path
        boolean makeChanges = true;
        // For each inner pair i, i+1 the score is the current edges to the previous and following
        // item minus the swapped edges, with the origin as the following point for the last pair.
        // E.g. prev-to-i 5, prev-to-(i+1) 3, (i+1)-to-next 4, i-to-next 2 gives 5-3+4-2 = 4 > 0,
        // so they swap. Passes repeat until none swaps; with fewer than three items nothing runs.
        while (makeChanges) {
            makeChanges = false;
            for (int i = 1; i < this.items.size() - 1; ++i) {
                PointOfInterest2 poi1;
                double scoreBefore = 0;
                if (i == 0) {
                    scoreBefore = this.items.get(i).distanceToPoint(this.origin) - this.items.get(i + 1).distanceToPoint(this.origin) + scoreBefore;
                }
                else {
                    poi1 = this.items.get(i - 1);
                    scoreBefore = this.items.get(i).distanceTo(poi1) - this.items.get(i + 1).distanceTo(poi1) + scoreBefore;
                }
                if (i + 1 == this.items.size() - 1) {
                    scoreBefore = this.items.get(i + 1).distanceToPoint(this.origin) - this.items.get(i).distanceToPoint(this.origin) + scoreBefore;
                }
                else {
                    poi1 = this.items.get(i + 2);
                    scoreBefore = this.items.get(i + 1).distanceTo(poi1) - this.items.get(i).distanceTo(poi1) + scoreBefore;
                }
                if (!(scoreBefore > 0)) continue;
                PointOfInterest2 item = this.items.get(i);
                this.items.set(i, this.items.get(i + 1));
                this.items.set(i + 1, item);
                makeChanges = true;
            }
        }
    }

    /**
     * Smallest distance from poi to a group member, skipping members at exactly poi's coordinates;
     * returns 100000000 for a null poi or when no member is measured.
     */
    private static double minDistanceToGroup(PointOfInterest2 poi, ArrayList<PointOfInterest2> group)
    {
        if (poi != null) {
            double t = 100000000;
            for (PointOfInterest2 poi1 : group) {
                if ((poi1 == null ? 0 : (poi1.getLatitude() == poi.getLatitude() && poi1.getLongitude() == poi.getLongitude() ? 1 : 0)) != 0) continue;
                t = Math.min(poi.distanceTo(poi1), t);
            }
            return t;
        }
        return 100000000;
    }

    /**
     * Smallest distance over all cross pairs, coincident points included; 100000000 when either
     * group is empty.
     */
    private static double minDistanceBetween(ArrayList<PointOfInterest2> group1, ArrayList<PointOfInterest2> group2)
    {
        double t = 100000000;
        for (PointOfInterest2 poi1 : group1) {
            for (PointOfInterest2 poi2 : group2) {
                t = Math.min(poi1.distanceTo(poi2), t);
            }
        }
        return t;
    }

    /**
     * Skips members for which origin.equals is true, measures the rest with
     * GeoUtils.distanceBetween on latitude and longitude, and returns 100000000 for a null origin
     * or when nothing is measured.
     */
    private static double minDistanceFromOrigin(a_2 origin, ArrayList<PointOfInterest2> group)
    {
        if (origin != null) {
            double t = 100000000;
            for (PointOfInterest2 poi1 : group) {
                t = !origin.equals(poi1) ? Math.min(GeoUtils.distanceBetween(origin.getLatitude(), origin.getLongitude(), poi1.getLatitude(), poi1.getLongitude()), t) : t;
            }
            return t;
        }
        return 100000000;
    }

    /**
     * Out-of-range indexes, such as -1, make this do nothing.
     */
    private static <T> void swap(List<T> list, int i, int j) {
        if (i < 0 || i >= list.size() || j < 0 || j >= list.size()) {
            return;
        }

        T temp = list.get(i);
        T temp2 = list.get(j);
        list.set(j, temp);
        list.set(i, temp2);
    }

    public final void regroup()
    {
        this.groupByType();
    }

    public final void groupByType()
    {
        // Buckets are rebuilt from scratch on each call.
        this.itemsByType.clear();
        if (this.type != TimeUtils.ALL)
        {
            this.itemsByType.put(this.type, new ArrayList<>());
            this.itemsByType.get(this.type).addAll(this.items);
        }
        else
        {
            TimeUtils[] values = TimeUtils.values();
            int sumRating = 0;
            for (PointOfInterest2 poi : this.items) {
                // The running total is truncated to int on every addition.
                sumRating = (int)(sumRating + poi.visitDuration);
            }
            // t counts enabled values; with none, no bucket is created and itemsByType stays
            // empty.
            int t = 0;
            for (TimeUtils v : values) {
                t = v.enabled ? t + 1 : t;
            }
            int n = this.items.size();
            ArrayList<Integer> usedIds = new ArrayList<>();
            // E.g. 10 items, total duration 70 and 3 enabled values give 4 items and a rating of
            // 24 per bucket.
            int itemsPerGroup = (int)Math.ceil((double)n / (double)t);
            int ratingPerGroup = (int)Math.ceil((double)sumRating / (double)t);
            // index carries over between values, so each bucket continues at the item where the
            // previous one stopped.
            int index = 0;
            // Spread the items over the enabled types in order, balancing count and rating
            for (TimeUtils v : values) {
                if (v.enabled) {
                    if (!this.itemsByType.containsKey(v)) {
                        this.itemsByType.put(v, new ArrayList<>());
                    }
                    int rating = 0;
                    for (; index < n; ++index)
                    {
                        PointOfInterest2 poi = this.items.get(index);
                        // Items whose poiId is already placed are skipped, so a repeated poiId
                        // lands in only one bucket.
                        if (usedIds.contains(poi.poiId)) continue;
                        // A bucket closes once it holds itemsPerGroup items and the next item
                        // would bring its rating to ratingPerGroup, or once a non-negative
                        // maxItems is reached; e.g. with 4 items at rating 23 an item of 3 closes
                        // it, while one of 0 joins as a fifth. A bucket whose rating stays 0 never
                        // closes on count, and items left when the last enabled bucket closes go
                        // nowhere.
                        if ((this.itemsByType.get(v).size() >= itemsPerGroup && rating > 0 && rating + poi.visitDuration >= (double)ratingPerGroup) || (v.maxItems >= 0 && this.itemsByType.get(v).size() >= v.maxItems)) {
                            break;
                        }
                        rating = (int)(rating + poi.visitDuration);
                        this.itemsByType.get(v).add(poi);
                        usedIds.add(poi.poiId);
                    }
                }
            }
            usedIds.clear();
        }
    }

    /**
     * Nearest distance from poi to any other item, by equals, or to the origin when set; 100000000
     * when there is nothing else.
     */
    public final double minDistanceToOthers(PointOfInterest2 poi)
    {
        double t = 100000000;
        for (PointOfInterest2 poi1 : this.items) {
            t = !poi.equals(poi1) ? Math.min(poi.distanceTo(poi1), t) : t;
        }
        t = this.origin != null ? Math.min(poi.distanceToPoint(this.origin), t) : t;
        return t;
    }

    /**
     * Same as minDistanceToOthers but taking the maximum, starting from 0.
     */
    public final double maxDistanceToOthers(PointOfInterest2 poi)
    {
        double t = 0;
        for (PointOfInterest2 poi1 : this.items) {
            t = !poi.equals(poi1) ? Math.max(poi.distanceTo(poi1), t) : t;
        }
        {
            t = this.origin != null ? Math.max(poi.distanceToPoint(this.origin), t) : t;
        }
        return t;
    }

}
