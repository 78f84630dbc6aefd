/*
 * Stand-in for recyclerview-v7's android.support.v7.widget.LinearLayoutManager (no registry here serves it):
 * the rows of the RecyclerView stand-in always lie one under another; this manager reports which of them
 * are visible. Only the members the project calls.
 */
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
        super();
    }

    /**
     * @return the adapter position of the first row visible, or RecyclerView.NO_POSITION
     */
    public int findFirstVisibleItemPosition() {
        return recyclerView != null ? recyclerView.findFirstVisiblePosition() : RecyclerView.NO_POSITION;
    }

    /**
     * @return the adapter position of the last row visible, or RecyclerView.NO_POSITION
     */
    public int findLastVisibleItemPosition() {
        return recyclerView != null ? recyclerView.findLastVisiblePosition() : RecyclerView.NO_POSITION;
    }
}
