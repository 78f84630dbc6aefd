/*
 * Presents cursor rows in a RecyclerView with optional section headers placed among them and an
 * optional footer at the last position. The section layout comes from a SparseArray of SectionInfo
 * passed to setSections, while the header count used by getItemCount is read from a SECTION_COUNT
 * column in swapCursor. isSectionHeader, getItemViewType and getItemId classify each position, and
 * getCursorPosition maps an adapter position to a cursor row by subtracting the headers before it.
 * Classifications are cached per position, and the cache is dropped on the next lookup after
 * setSections, markSectionsChanged or swapCursor. setSectionsEnabled only takes effect once a
 * non-empty SectionInfo array has been set.
 */
package com.velbevik.view.component.adapter;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.velbevik.view.adapter.listener.ItemsListener;
import com.velbevik.view.component.list.CursorRecyclerAdapter;

public abstract class SectionedCursorAdapter<VH extends RecyclerView.ViewHolder>
        extends CursorRecyclerAdapter<VH>
        implements ItemsListener<VH> {
    /**
     * Caches isSectionHeader results by adapter position; a get result of -1 means the position
     * has not been classified since the last reset.
     */
    private final SparseIntArray sectionTypeCache = new SparseIntArray();
    private boolean showEmptySections = false;
    private boolean sectionsEnabled = false;
    private boolean footerEnabled = false;

    // Set to true by markSectionsChanged()
    private boolean sectionsChanged = false;
    private int spanCount;

    public SectionedCursorAdapter() {
        this(null, 1);
        spanCount = 1;

    }

    /**
     * Subclasses can return false to keep setSectionsEnabled from turning sections on.
     */
    protected boolean canShowSections() {
        return true;
    }

    private SparseArray<SectionInfo> sections = new SparseArray<>();
    private int sectionCount = 0;

    public SectionedCursorAdapter(Cursor cursor, int spanCount) {
        super(null);
        this.spanCount = spanCount;

    }

    /**
     * Clears the previous array before replacing it, unless the same instance is passed again, and
     * flags the type cache for rebuilding. Call this before setSectionsEnabled, which needs a
     * non-empty array.
     */
    public final void setSections(SparseArray<SectionInfo> sections) {
        if (this.sections != null && this.sections != sections)
            this.sections.clear();
        this.sections = sections;
        sectionsChanged = true;
    }

    public final void setFooterEnabled(final boolean footerEnabled) {
        this.footerEnabled = footerEnabled;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is checked first, so the last position is never classified as a header while
        // a footer is on.
        return this.isFooterPosition(position) ? -1003 : this.isSectionHeader(position) ? 0 : 1001;
    }

    private boolean isFooterPosition(int position) {
        return this.footerEnabled && position == this.getItemCount() - 1;
    }

    /**
     * Call this when SectionInfo contents change in place, so that cached header classifications
     * are recomputed.
     */
    public final void markSectionsChanged() {
        sectionsChanged = true;
    }


    @Override
    public final boolean isSectionHeader(int position) {
        boolean result = false;
        // The reset is lazy: the cache is cleared here, on the first lookup after a change, not
        // when the change is flagged.
        if (sectionsChanged) {
            sectionTypeCache.clear();
            sectionsChanged = false;
        }
        if (sectionsEnabled && !isFooterPosition(position)) {
            int headerType = sectionTypeCache.get(position, -1);
            if (headerType == -1) {
                headerType = -1002;// CURSOR TYPE
                int sectionCount = 0;
                int cursorCount = 0;
                // Header j sits at cursorCount + j, where cursorCount sums the item counts of
                // earlier sections. With counts 2 and 3, the headers fall at 0 and 3 and the items
                // at 1, 2, 4, 5 and 6.
                for (int size = sections.size(); sectionCount < size; ++sectionCount) {
                    final SectionInfo sectionInfo = this.sections.valueAt(sectionCount);
                    final int sectionItemCount = sectionInfo.count;
                    if (position == cursorCount + sectionCount) {
                        if (showEmptySections && sectionItemCount <= 0) {
                            headerType = -1001;// EMPTY SECTION HEADER TYPE
                        } else {
                            headerType = -1000;// SECTION HEADER TYPE
                        }
                        break;
                    } else {
                        // The position counts as a cursor row once a section's position field lies
                        // past it, or once the last section has been checked without a header
                        // match.
                        if (sectionInfo.position > position
                                || sectionCount == sections.size() - 1) {
                            headerType = -1002;// CURSOR TYPE
                            break;
                        } else
                            cursorCount += sectionItemCount;
                    }
                }
                sectionTypeCache.put(position, headerType);
            }
            // Positions of type -1002 are never headers, and type -1001 counts as a header only
            // while showEmptySections is true.
            result = (headerType != -1001 || showEmptySections) && headerType != -1002; // CURSOR_TYPE
        }
        return result;
    }

    @Override
    public final void onBindViewHolder(VH holder, int position) {
        // With sections or a footer on, the unmapped adapter position goes to bindView along with
        // the whole cursor; getCursorPosition converts it to a row.
        if (sectionsEnabled || footerEnabled)
            bindView(holder, getCursor(), position);
        else
            super.onBindViewHolder(holder, position);
    }

    @Override
    public final long getItemId(int position) {
        // The footer gets a fixed id, headers get ids counting down from Integer.MAX_VALUE by
        // their index in sections, and cursor rows use the parent's id for their mapped row.
        return footerEnabled && position == getItemCount() - 1 ? -4004252L : isSectionHeader(position) ? Integer.MAX_VALUE - sections.indexOfKey(position) : super.getItemId(getCursorPosition(position));

    }

    @Override
    public final int getItemCount() {
        int count = super.getItemCount();
        // Headers add sectionCount, the value read from the cursor in swapCursor rather than
        // sections.size(), and the footer adds one more slot.
        return !sectionsEnabled ? 0 + (footerEnabled ? 1 : 0) + count : 0 + count + sectionCount + (footerEnabled ? 1 : 0);

    }

    @Override
    public final int getPositionInSection(int position) {
        return getCursorPosition(position);
    }

    private boolean hasSections;

    @Override
    public Cursor swapCursor(Cursor cursor) {
        if (sectionsEnabled) {
            int sectionCount = 0;
            // SECTION_COUNT is read from the first row, and a cursor still before its first row is
            // moved there. A missing column or a negative value yields zero headers.
            if (sectionsEnabled && cursor != null && cursor.getCount() > 0) {
                if (cursor.getPosition() == -1)
                    cursor.moveToFirst();
                final int indexCount = cursor.getColumnIndex("SECTION_COUNT");
                sectionCount = indexCount != -1 ? Math.max(0, cursor.getInt(indexCount)) : 0;
            }
            this.sectionCount = Math.max(0, sectionCount);
            this.hasSections = this.sectionCount > 0;
        }
        // This is set even when sections are disabled, so cached classifications never outlive the
        // cursor they were computed for.
        sectionsChanged = true;
        return super.swapCursor(cursor);
    }

    @Override
    public final boolean isSectionsEnabled() {
        return sectionsEnabled;
    }

    public final void setSectionsEnabled(boolean sectionsEnabled) {
        // Enabling is refused when a subclass vetoes it or no sections are set, so the flag stays
        // false until setSections has supplied a non-empty array.
        this.sectionsEnabled = sectionsEnabled && canShowSections() && sections != null && sections.size() > 0;
    }

    protected abstract long getIdFromCursor(Cursor cursor);

    @Override
    public final long getCursorItemId(int position) {
        Cursor cursor = getCursor();
        // Moving to the row changes the shared cursor's position as a side effect; a row outside
        // the cursor yields -1001.
        return !cursor.moveToPosition(position) ? -1001L : getIdFromCursor(cursor);
    }

    @Override
    public final int getCursorPosition(int position) {
        if (sectionsEnabled) {
            int sectionCount = sections.size();
            int cursorCount = 0;
            // Subtracts the headers that precede the position. Take section counts 2 and 3, with
            // no early stop from the position fields: position 4 reaches the last section and maps
            // to 4 - 1 - 1 = 2, the first row of the second section. Header position 3 matches at
            // j = 1 and also maps to row 2.
            for (int j = 0; j < sectionCount; j++) {
                SectionInfo sectionInfo = sections.valueAt(j);
                if (position == j + cursorCount) {
                    // position - (j - 1) - 1 equals position - j, so a header maps to the first
                    // cursor row of its own section.
                    position = position - (j - 1) - 1;
                    break;
                }
                if (sectionInfo.position > position) {
                    position = position - (j - 1) - 1;
                    break;
                }
                if (j == sectionCount - 1) {
                    position = position - j - 1;
                    break;
                }
                cursorCount = cursorCount + sectionInfo.count;
            }
        }
        return position;

    }


    @Override
    public final long getItemIdAt(final int position) {
        // The argument goes to getCursorItemId unchanged, so it is treated as a cursor row, not an
        // adapter position.
        return getCursorItemId(position);
    }

    @Override
    public final int getSpanCount() {
        return this.spanCount;
    }
}
