/*
 * Stand-in for recyclerview-v7's android.support.v7.widget.RecyclerView (no registry here serves it).
 * A vertical LinearLayout that asks its adapter for the item count, creates one holder per item
 * through onCreateViewHolder(parent, getItemViewType(position)), binds it through onBindViewHolder and
 * shows the holders' item views one under another; it rebuilds on notifyDataSetChanged and the other
 * observer calls. Item decorations add their offsets to the rows' margins. Rows keep the height they ask
 * for; the list scrolls (a drag, or a row that asks to be shown) over the rows below its bottom edge. No
 * recycling, animation or scrolling physics. Only the members the project calls.
 */
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class RecyclerView extends LinearLayout {

    public static final int NO_POSITION = -1;

    public static final long NO_ID = -1;

    private Adapter adapter;

    private LayoutManager layoutManager;

    private boolean hasFixedSize;

    private final ArrayList<ItemDecoration> itemDecorations = new ArrayList<>();

    private final ArrayList<OnScrollListener> scrollListeners = new ArrayList<>();

    /** holders of the rows shown, in adapter order */
    private final ArrayList<ViewHolder> holders = new ArrayList<>();

    private final AdapterDataObserver dataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                // told from another thread (a cursor closed by its finalizer, once its list is gone): a real
                // RecyclerView binds rows only when it lays them out on the main thread, so nothing is bound here
                return;
            }
            rebuild();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            rebind(positionStart);
        }
    };

    /** true while rows are being created and bound */
    private boolean building;

    /** position to bring to the top once the rows are laid out */
    private int pendingScrollPosition = NO_POSITION;

    /** y of the last touch event of a drag, or -1 while no drag is under way */
    private float dragY = -1;

    public RecyclerView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
        rebuild();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setHasFixedSize(boolean hasFixedSize) {
        this.hasFixedSize = hasFixedSize;
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        if (this.layoutManager != null) {
            this.layoutManager.recyclerView = null;
        }
        this.layoutManager = layoutManager;
        if (layoutManager != null) {
            layoutManager.recyclerView = this;
        }
        requestLayout();
    }

    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void addItemDecoration(ItemDecoration decoration) {
        addItemDecoration(decoration, -1);
    }

    public void addItemDecoration(ItemDecoration decoration, int index) {
        if (index < 0) {
            itemDecorations.add(decoration);
        } else {
            itemDecorations.add(index, decoration);
        }
        applyItemDecorations();
    }

    public void removeItemDecoration(ItemDecoration decoration) {
        itemDecorations.remove(decoration);
        applyItemDecorations();
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    public void removeOnScrollListener(OnScrollListener listener) {
        scrollListeners.remove(listener);
    }

    /**
     * Brings the row at the given adapter position to the top (at once, no smooth scroll).
     */
    public void scrollToPosition(int position) {
        if (position < 0 || position >= holders.size()) {
            return;
        }
        final View child = holders.get(position).itemView;
        if (child.getHeight() == 0 && child.getTop() == 0 && position > 0) {
            // not laid out yet
            pendingScrollPosition = position;
            return;
        }
        pendingScrollPosition = NO_POSITION;
        scrollTo(0, child.getTop());
    }

    /**
     * @return the adapter position of the row shown by the given child, or NO_POSITION
     */
    public int getChildAdapterPosition(View child) {
        final ViewHolder holder = findHolder(child);
        return holder != null ? holder.getAdapterPosition() : NO_POSITION;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (pendingScrollPosition != NO_POSITION) {
            scrollToPosition(pendingScrollPosition);
        }
        scrollTo(0, getScrollY());
    }

    /** Measures the rows at the height they ask for, then takes the height the parent gives. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        setMeasuredDimension(getMeasuredWidth(), resolveSize(getMeasuredHeight(), heightMeasureSpec));
    }

    /** Keeps the scroll between the first row at the top and the last row at the bottom. */
    @Override
    public void scrollTo(int x, int y) {
        final int bottom = getChildCount() > 0 ? getChildAt(getChildCount() - 1).getBottom() + getPaddingBottom() : 0;
        super.scrollTo(x, Math.max(0, Math.min(y, bottom - getHeight())));
    }

    /** Scrolls so that the rectangle a row asks to be shown is on the list. */
    @Override
    public boolean requestChildRectangleOnScreen(View child, Rect rectangle, boolean immediate) {
        final int top = child.getTop() + rectangle.top - getScrollY();
        final int bottom = child.getTop() + rectangle.bottom - getScrollY();
        final int before = getScrollY();
        if (bottom > getHeight()) {
            scrollBy(0, Math.min(bottom - getHeight(), top));
        } else if (top < 0) {
            scrollBy(0, top);
        }
        return getScrollY() != before || super.requestChildRectangleOnScreen(child, rectangle, immediate);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            dragY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && dragY >= 0
                && Math.abs(event.getY() - dragY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && dragY >= 0) {
            scrollBy(0, (int) (dragY - event.getY()));
            dragY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            dragY = -1;
        }
        return getChildCount() > 0 && getChildAt(getChildCount() - 1).getBottom() > getHeight();
    }

    private ViewHolder findHolder(View child) {
        for (int i = 0, size = holders.size(); i < size; i++) {
            if (holders.get(i).itemView == child) {
                return holders.get(i);
            }
        }
        return null;
    }

    /** adapter position of the first row whose bottom is below the top edge, or NO_POSITION */
    final int findFirstVisiblePosition() {
        final int top = getScrollY();
        for (int i = 0, size = holders.size(); i < size; i++) {
            if (holders.get(i).itemView.getBottom() > top) {
                return i;
            }
        }
        return NO_POSITION;
    }

    /** adapter position of the last row whose top is above the bottom edge, or NO_POSITION */
    final int findLastVisiblePosition() {
        final int bottom = getScrollY() + getHeight();
        for (int i = holders.size() - 1; i >= 0; i--) {
            final View child = holders.get(i).itemView;
            if (child.getTop() < bottom && child.getBottom() > getScrollY()) {
                return i;
            }
        }
        return NO_POSITION;
    }

    /**
     * Throws away the rows shown and creates and binds one holder per adapter item.
     */
    @SuppressWarnings("unchecked")
    final void rebuild() {
        if (building) {
            // a notification from inside onCreateViewHolder/onBindViewHolder: the rows being built read the data anyway
            return;
        }
        building = true;
        try {
            for (int i = 0, size = holders.size(); i < size; i++) {
                final ViewHolder holder = holders.get(i);
                if (adapter != null) {
                    adapter.onViewDetachedFromWindow(holder);
                    adapter.onViewRecycled(holder);
                }
                holder.position = NO_POSITION;
            }
            holders.clear();
            removeAllViews();
            if (adapter == null) {
                return;
            }
            final int count = adapter.getItemCount();
            for (int position = 0; position < count; position++) {
                final int viewType = adapter.getItemViewType(position);
                final ViewHolder holder = adapter.onCreateViewHolder(this, viewType);
                holder.itemViewType = viewType;
                holder.position = position;
                adapter.onBindViewHolder(holder, position);
                if (holder.itemView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) holder.itemView.getParent()).removeView(holder.itemView);
                }
                holders.add(holder);
                addView(holder.itemView);
                adapter.onViewAttachedToWindow(holder);
            }
        } finally {
            building = false;
        }
        applyItemDecorations();
    }

    /**
     * Binds the holder shown at the given position again.
     */
    @SuppressWarnings("unchecked")
    final void rebind(int position) {
        if (building || adapter == null) {
            return;
        }
        if (position < 0 || position >= holders.size() || adapter.getItemCount() != holders.size()
                || adapter.getItemViewType(position) != holders.get(position).itemViewType) {
            rebuild();
            return;
        }
        building = true;
        try {
            final ViewHolder holder = holders.get(position);
            adapter.onBindViewHolder(holder, position);
        } finally {
            building = false;
        }
        applyItemDecorations();
    }

    /**
     * Adds each row's item offsets, as the decorations give them, to the row's margins.
     */
    private void applyItemDecorations() {
        final Rect offsets = new Rect();
        final State state = new State();
        for (int i = 0, size = holders.size(); i < size; i++) {
            final ViewHolder holder = holders.get(i);
            final ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            if (!(params instanceof MarginLayoutParams)) {
                continue;
            }
            final MarginLayoutParams margins = (MarginLayoutParams) params;
            final Rect insets = new Rect();
            for (int d = 0, count = itemDecorations.size(); d < count; d++) {
                offsets.set(0, 0, 0, 0);
                itemDecorations.get(d).getItemOffsets(offsets, holder.itemView, this, state);
                insets.left += offsets.left;
                insets.top += offsets.top;
                insets.right += offsets.right;
                insets.bottom += offsets.bottom;
            }
            margins.leftMargin += insets.left - holder.decorInsets.left;
            margins.topMargin += insets.top - holder.decorInsets.top;
            margins.rightMargin += insets.right - holder.decorInsets.right;
            margins.bottomMargin += insets.bottom - holder.decorInsets.bottom;
            holder.decorInsets.set(insets);
            holder.itemView.setLayoutParams(margins);
        }
    }

    /**
     * Holds the view of one row and its position.
     */
    public abstract static class ViewHolder {

        public final View itemView;

        int position = NO_POSITION;

        int itemViewType = -1;

        /** item offsets of the decorations, already added to the margins */
        final Rect decorInsets = new Rect();

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        public final int getLayoutPosition() {
            return position;
        }

        public final int getAdapterPosition() {
            return position;
        }

        public final int getItemViewType() {
            return itemViewType;
        }
    }

    /**
     * Makes the holders of the rows and binds the data to them.
     */
    public abstract static class Adapter<VH extends ViewHolder> {

        private final ArrayList<AdapterDataObserver> observers = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public long getItemId(int position) {
            return NO_ID;
        }

        public int getItemViewType(int position) {
            return 0;
        }

        public void onViewRecycled(VH holder) {
        }

        public void onViewAttachedToWindow(VH holder) {
        }

        public void onViewDetachedFromWindow(VH holder) {
        }

        public void registerAdapterDataObserver(AdapterDataObserver observer) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        }

        public void unregisterAdapterDataObserver(AdapterDataObserver observer) {
            observers.remove(observer);
        }

        public final void notifyDataSetChanged() {
            for (int i = observers.size() - 1; i >= 0; i--) {
                observers.get(i).onChanged();
            }
        }

        public final void notifyItemChanged(int position) {
            for (int i = observers.size() - 1; i >= 0; i--) {
                observers.get(i).onItemRangeChanged(position, 1);
            }
        }

        /** This stand-in makes no holder anew by its item's id (no recycling), so it keeps nothing. */
        public void setHasStableIds(boolean hasStableIds) {
        }
    }

    /**
     * Told of the adapter's data changes.
     */
    public abstract static class AdapterDataObserver {

        public void onChanged() {
        }

        public void onItemRangeChanged(int positionStart, int itemCount) {
        }
    }

    /**
     * The state of a layout pass, handed to the item decorations; this stand-in keeps none.
     */
    public static class State {
    }

    /**
     * Adds offsets around rows.
     */
    public abstract static class ItemDecoration {

        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, 0);
        }
    }

    /**
     * Places the rows; this stand-in always shows them one under another.
     */
    public abstract static class LayoutManager {

        RecyclerView recyclerView;

        public void scrollToPosition(int position) {
            if (recyclerView != null) {
                recyclerView.scrollToPosition(position);
            }
        }

        /**
         * @return the number of items of the adapter of the RecyclerView this manager is set on
         */
        public int getItemCount() {
            final Adapter adapter = recyclerView != null ? recyclerView.getAdapter() : null;
            return adapter != null ? adapter.getItemCount() : 0;
        }
    }

    /**
     * Told of scrolls of the RecyclerView (this stand-in has no scroll states: it only keeps the listeners).
     */
    public abstract static class OnScrollListener {

        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }
    }
}
