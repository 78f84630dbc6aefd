/*
 * Callbacks for journal changes, refresh requests and a settled pager page.
 */
package com.velbevik.view.fragment;

public interface JournalFragmentListener {
    public abstract void onJournalChanged();
    public abstract void refresh();
    public abstract void onPageSettled(int page);
}
