/*
 * Stand-in for recyclerview-v7's android.support.v7.widget.helper.ItemTouchHelper (no registry here serves
 * it; obfuscated a.a_2, and a.e for its Callback, in the first commit). The only callback in the project
 * (the trip journal's) allows neither swipe nor drag, so the helper only keeps the RecyclerView it is
 * attached to: no touch handling, no animation.
 */
package android.support.v7.widget.helper;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemTouchHelper {

    private final Callback callback;

    private RecyclerView recyclerView;

    public ItemTouchHelper(Callback callback) {
        this.callback = callback;
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Says what the user may do with the rows and is told what was done.
     */
    public abstract static class Callback {

        private static final ItemTouchUIUtil DEFAULT_UI_UTIL = new ItemTouchUIUtil() {
            @Override
            public void clearView(View view) {
                view.setTranslationX(0f);
                view.setTranslationY(0f);
            }
        };

        public static ItemTouchUIUtil getDefaultUIUtil() {
            return DEFAULT_UI_UTIL;
        }

        public boolean isLongPressDragEnabled() {
            return true;
        }

        public boolean isItemViewSwipeEnabled() {
            return true;
        }

        public abstract int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);

        public abstract boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                RecyclerView.ViewHolder target);

        public abstract void onSwiped(RecyclerView.ViewHolder viewHolder, int direction);

        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            getDefaultUIUtil().clearView(viewHolder.itemView);
        }
    }
}
