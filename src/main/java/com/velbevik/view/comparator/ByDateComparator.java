/*
 * Orders PointOfInterest2 entries by verified state first (verified before unverified), then by
 * ascending lastVisited, then by name when dates match. Null entries sort before non-null ones,
 * and arguments of any other type throw ClassCastException at the cast.
 */
package com.velbevik.view.comparator;

import com.velbevik.model.PointOfInterest2;

import java.util.Comparator;

public final class ByDateComparator implements Comparator {

    @Override
    public final int compare(Object lhsO, Object rhsO) {

        PointOfInterest2 lhs = (PointOfInterest2) lhsO;
        PointOfInterest2 rhs = (PointOfInterest2) rhsO;

        if (lhs == null && rhs == null) {
            return 0;
        }

        if (rhs == null) {
            return 1;
        } else if (lhs == null) {
            return -1;
        }

        // Verification decides first, so a verified entry visited late still precedes an
        // unverified one visited early.
        if (lhs.verified && !rhs.verified) {
            return -1;
        }

        if (!lhs.verified && rhs.verified) {
            return 1;
        }

        if (lhs.lastVisited != null || rhs.lastVisited != null) {
            // entries without a date come first, then the earlier date
            if (lhs.lastVisited == null) {
                return -1;
            }

            if (rhs.lastVisited == null) {
                return 1;
            }

            if (lhs.lastVisited.after(rhs.lastVisited)) {
                return 1;
            }

            if (lhs.lastVisited.before(rhs.lastVisited)) {
                return -1;
            }

            // same date: by name
            return lhs.name.compareTo(rhs.name);
        }

        // Reached when both entries are undated and share a verified state; the name is not
        // consulted, so such pairs compare equal.
        return 0;
    }

}
