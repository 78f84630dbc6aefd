/*
 * Pairs a count with a position; both fields are package-visible and not final.
 */
package com.velbevik.view.component.adapter;

public final class SectionInfo {
    int count;
    int position;

    public SectionInfo(int count, int position) {
        this.count = count;
        this.position = position;
    }
}
