package com.velbevik.view.component.list;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;

import com.velbevik.view.adapter.decoration.StickyHeaderDecoration;
import com.velbevik.view.adapter.listener.ItemsListener;

public class StickyListHeadersRecyclerGridView extends RecyclerView {
    /**
     * empty view
     */
    private View emptyView;

    /**
     * Never assigned, so it is passed as null and StaggeredGridLayoutManager allocates a fresh
     * array on every call.
     */
    private int[] positions;

    /**
     * Whether the header of the first visible section stays drawn on top of the list, and the
     * decoration drawing it (only for adapters that are ItemsListeners)
     */
    private boolean stickyHeadersEnabled;
    private StickyHeaderDecoration stickyHeaderDecoration;

    /**
     * Only full changes and range changes refresh the empty view. Insertions and removals alone
     * leave it as it was.
     */
    private final RecyclerView.AdapterDataObserver scrollListener = new RecyclerView.AdapterDataObserver() {

        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public StickyListHeadersRecyclerGridView(final Context context) {
        super(context);
    }

    public StickyListHeadersRecyclerGridView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyListHeadersRecyclerGridView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 获取当前可是列表中的第一个选项
     */
    public final int getFirstVisibleItem() {
        // A missing layout manager, a layout manager of another type, or any exception all give 0,
        // which is indistinguishable from a real first position.
        try {
            final RecyclerView.LayoutManager layoutManager = getLayoutManager();
            if (layoutManager != null) {
                if (layoutManager instanceof StaggeredGridLayoutManager) {
                    int[] positions = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(this.positions);
                    if (positions != null && positions.length > 0) {
                        // This is the first span's position, not the minimum over all spans.
                        return positions[0];
                    }
                } else if (layoutManager instanceof LinearLayoutManager) {
                    return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                }
            }
        } catch (final Exception ignore) {
        }
        return 0;
    }

    /**
     * The list's position to come back to after its data is loaded again: its first visible item.
     */
    public final int snapshot() {
        return getFirstVisibleItem();
    }

    /**
     * 安全移动到某个位置，如果该位置不存在，则不移动
     */
    public final void scrollToPositionSafely(int position) {
        final RecyclerView.LayoutManager layoutManager = getLayoutManager();
        // Only the upper bound is checked. A position past the end is ignored instead of scrolled
        // to.
        if (layoutManager != null && position < getLayoutManager().getItemCount()) {
            layoutManager.scrollToPosition(position);
        }
    }


    /**
     * 获取当前可是列表中的最后一个选项
     */
    public final int getLastVisibleItem() {
        try {
            final RecyclerView.LayoutManager layoutManager = getLayoutManager();
            if (layoutManager != null) {
                if (layoutManager instanceof StaggeredGridLayoutManager) {
                    int[] positions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(this.positions);
                    if (positions != null && positions.length > 0) {
                        int last = positions[0];
                        // In a staggered grid each span reports its own last item, so the largest
                        // of them is taken.
                        for (int position : positions) {
                            last = Math.max(last, position);
                        }
                        return last;
                    }
                } else if (layoutManager instanceof LinearLayoutManager) {
                    return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                }
            }
        } catch (final Exception ignore) {
        }
        return 0;
    }

    /**
     * Turns the sticky section headers on or off.
     */
    public final void setStickyHeadersEnabled(final boolean enabled) {
        stickyHeadersEnabled = enabled;
        updateStickyHeaders();
    }

    private void updateStickyHeaders() {
        // The old decoration is removed first so that toggling or changing adapters never stacks
        // two decorations.
        if (stickyHeaderDecoration != null) {
            removeItemDecoration(stickyHeaderDecoration);
            stickyHeaderDecoration = null;
        }
        if (stickyHeadersEnabled && getAdapter() instanceof ItemsListener) {
            // The decoration is bound to this adapter instance, so it must be rebuilt whenever the
            // adapter changes.
            stickyHeaderDecoration = new StickyHeaderDecoration((ItemsListener) getAdapter());
            addItemDecoration(stickyHeaderDecoration);
        }
    }

    /**
     * Sets or replaces the empty view for this view.
     * When the adapter is empty, the empty view is shown
     *
     * @param view The new empty view to use
     */
    public final void setEmptyView(final View view) {
        emptyView = view;
        // The view must be non-null. It stays hidden until an adapter is set and reports no items.
        view.setVisibility(View.GONE);
        updateEmptyView();
    }

    /**
     * Finishes the list's set-up once its layout manager is set: lays the list out again with its
     * sticky headers and its empty view brought up to date.
     */
    public final void setupRecycler() {
        updateStickyHeaders();
        updateEmptyView();
        requestLayout();
    }

    /**
     * Update empty view visibility when the adapter becomes empty / not empty
     */
    public final void updateEmptyView() {
        // This does nothing until an adapter is set.
        if (emptyView != null && getAdapter() != null) {
            final boolean shouldShow = getAdapter().getItemCount() == 0;
            emptyView.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Hides the empty view, if one is set.
     */
    public final void hideEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void setAdapter(final RecyclerView.Adapter adapter) {
        final RecyclerView.Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            // The old adapter is unregistered so that it no longer toggles this list's empty view.
            oldAdapter.unregisterAdapterDataObserver(scrollListener);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(scrollListener);
        }
        updateStickyHeaders();
        updateEmptyView();
    }
}
