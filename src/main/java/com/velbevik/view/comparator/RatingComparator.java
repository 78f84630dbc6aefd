/*
 * Orders SortableItem objects by ascending provider rating, placing a null item first, then items
 * without a provider, then rated ones.
 */
package com.velbevik.view.comparator;

import com.velbevik.model.SortableItem;

import java.util.Comparator;

public final class RatingComparator implements Comparator {

    @Override
    public final int compare(Object lhsO, Object rhsO) {

        SortableItem lhs = (SortableItem) lhsO;
        SortableItem rhs = (SortableItem) rhsO;

        if (lhs == null && rhs == null) {
            return 0;
        }

        if (rhs == null && lhs != null) {
            return 1;
        }

        if (lhs == null && rhs != null) {
            return -1;
        }

        // Two items without a provider compare equal regardless of anything else.
        if(lhs.provider == null && rhs.provider == null){
            return 0;
        }

        if(rhs.provider == null && lhs.provider != null){
            return 1;
        }

        if(lhs.provider == null && rhs.provider != null){
            return -1;
        }


        // A higher rating compares greater, so ratings 3 and 5 yield -1 and the 3 sorts first.
        if (lhs.provider.rating > rhs.provider.rating) {
            return 1;
        } else if(lhs.provider.rating < rhs.provider.rating){
            return -1;
        }

        return 0;
    }

}
