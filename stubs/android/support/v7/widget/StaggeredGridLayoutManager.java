/*
 * Stand-in for recyclerview-v7's android.support.v7.widget.StaggeredGridLayoutManager (no registry here
 * serves it). The RecyclerView stand-in shows the rows one under another, in one column: every span's first
 * (last) visible row is the first (last) visible row. Only the members the project calls; g() keeps the
 * first commit's obfuscated name (its real name is not clear from the callers).
 */
package android.support.v7.widget;

import android.view.ViewGroup;

public class StaggeredGridLayoutManager extends RecyclerView.LayoutManager {

    public static final int VERTICAL = 1;

    private final int spanCount;

    private final int orientation;

    public StaggeredGridLayoutManager(int spanCount, int orientation) {
        super();
        this.spanCount = spanCount;
        // orientation is stored but never read: rows lie one under another whatever is passed,
        // unlike the library, which also lays out horizontally.
        this.orientation = orientation;
    }

    /**
     * Obfuscated in the first commit, called right after construction (probably invalidateSpanAssignments()):
     * drops the rows' span assignments and lays them out again.
     */
    public void g() {
        if (recyclerView != null) {
            recyclerView.requestLayout();
        }
    }

    /**
     * @param into array for the result, or null
     * @return per span, the adapter position of its first visible row
     */
    public int[] findFirstVisibleItemPositions(int[] into) {
        return fill(into, recyclerView != null ? recyclerView.findFirstVisiblePosition() : RecyclerView.NO_POSITION);
    }

    /**
     * @param into array for the result, or null
     * @return per span, the adapter position of its last visible row
     */
    public int[] findLastVisibleItemPositions(int[] into) {
        return fill(into, recyclerView != null ? recyclerView.findLastVisiblePosition() : RecyclerView.NO_POSITION);
    }

    private int[] fill(int[] into, int position) {
        if (into == null) {
            into = new int[spanCount];
        } else if (into.length < spanCount) {
            throw new IllegalArgumentException("Provided int[]'s size must be more than or equal to span count. Expected:"
                    + spanCount + ", array size:" + into.length);
        }
        for (int i = 0; i < spanCount; i++) {
            into[i] = position;
        }
        return into;
    }

    /**
     * Layout parameters of a row; a full-span row takes the width of all the spans.
     */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {

        private boolean fullSpan;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        /**
         * Makes the row take the width of all the spans.
         */
        public void setFullSpan(boolean fullSpan) {
            this.fullSpan = fullSpan;
        }
    }
}
