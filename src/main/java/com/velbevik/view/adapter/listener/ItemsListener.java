package com.velbevik.view.adapter.listener;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * A list adapter whose rows are grouped in sections, each opened by a header row; the item decorations
 * (spacing, sticky headers) ask it about the rows. The adapters of the first commit name these
 * questions several ways; each name hands on to the next one, so an adapter overrides whichever name
 * it uses.
 *
 * @param <VH> the view holder type
 */
public interface ItemsListener<VH extends RecyclerView.ViewHolder> {

    // ------------------------------------------------------------------ headers

    /** @return whether the row at the position is a section header */
    default boolean isSection(int position) {
        return isSectionHeader(position);
    }

    default boolean isSectionHeader(int position) {
        return isHeaderPosition(position);
    }

    default boolean isHeaderPosition(int position) {
        return isHeader(position);
    }

    default boolean isHeader(int position) {
        return false;
    }

    /** @return whether the adapter shows its rows in sections */
    default boolean isSectionsEnabled() {
        return false;
    }

    /** @return whether the header of the first visible section stays on top of the list */
    default boolean hasStickyHeaders() {
        return isStickyEnabled();
    }

    default boolean isStickyEnabled() {
        return false;
    }

    /** @return the id of the header (section) of the row at the position, -1 when none */
    default long getHeaderId(int position) {
        return getStickyHeaderId(position);
    }

    default long getStickyHeaderId(int position) {
        return getSectionId(position);
    }

    default long getSectionId(int position) {
        return getHeaderPosition(position);
    }

    /** @return the position of the header of the row's section, -1 when none */
    default int getHeaderPosition(int position) {
        for (int i = position; i >= 0; i--) {
            if (isSection(i)) {
                return i;
            }
        }
        return -1;
    }

    default VH onCreateHeaderViewHolder(ViewGroup parent) {
        return createHeaderViewHolder(parent);
    }

    /** @return the holder of a header row */
    default VH createHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    default void onBindHeaderViewHolder(VH holder, int position) {
        bindHeaderViewHolder(holder, position);
    }

    /** Shows the header of the row at the position. */
    default void bindHeaderViewHolder(VH holder, int position) {
    }

    // ------------------------------------------------------------------ rows

    /** @return the position in the data (cursor) of the row at the position: headers left out */
    default int getCursorPosition(int position) {
        int headers = 0;
        for (int i = 0; i < position; i++) {
            if (isSection(i)) {
                headers++;
            }
        }
        return position - headers;
    }

    default int getPositionInSection(int position) {
        return getCursorPosition(position);
    }

    default int getItemPosition(int position) {
        return getCursorPosition(position);
    }

    /** @return the id of the data row at the cursor position, -1 when unknown */
    default long getCursorItemId(int cursorPosition) {
        return -1;
    }

    default long getItemIdAt(int position) {
        return getCursorItemId(position);
    }

    // ------------------------------------------------------------------ grid

    /** @return the number of columns */
    default int getSpanCount() {
        return getNumColumns();
    }

    default int getNumColumns() {
        return getColumnCount();
    }

    default int getColumnCount() {
        return 1;
    }

    /** @return the columns the row at the position spans: a header spans them all */
    default int getSpanSize(int position) {
        return isSection(position) ? getSpanCount() : 1;
    }

    default int getHeaderSpanCount() {
        return getSpanCount();
    }
}
