/*
 * Hosts a ViewPager with one page per journal entry date, and keeps the date on screen in the
 * "KY_T_J_D" preference. onActivityCreated loads the dates on a background thread, installs a
 * JournalPagerAdapter and jumps to the saved date. onDateSelected reloads the dates on the calling
 * thread, rebuilds the adapter, and moves to the picked date or to a neighbouring page. A
 * page-change listener tracks the page the pager is settling on and reports it to the host
 * activity when scrolling stops, so that activity must implement JournalFragmentListener.
 */
package com.velbevik.view.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.depaso.euskadiguide.R;

import java.util.ArrayList;
import java.util.Date;

public final class TripJournalPagerFragment extends BaseFragment implements
        DateSelectionListener {
    /**
     * Entry dates, one per pager page; null until loadDates delivers a list.
     */
    ArrayList<Date> dates;
    ViewPager pager;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.guide_trip_journal_fragment, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // This is the same edit-mode flag that TripJournalMainFragment sets.
        settings.setBoolPref("is_edit_mode", true);
        pager = (ViewPager) view.findViewById(R.id.viewpager);
        final ViewPager.SimpleOnPageChangeListener listener = new ViewPager.SimpleOnPageChangeListener() {
            // Page the pager is heading towards, derived from scroll offsets; it stays 0 until the
            // first scroll.
            private int settledPage;
            private int selectedPage;

            @Override
            public final void onPageScrollStateChanged(int state) {
                // When scrolling goes idle, the last settledPage is reported to the host activity.
                boolean rl = state != ViewPager.SCROLL_STATE_IDLE;
                if(!rl) {
                    ((JournalFragmentListener) getActivity()).onPageSettled(settledPage);
                }
            }

            @Override
            public final void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
                // A scroll counts as reaching the next page once more than 5% of that page shows.
                // Example: position 2 with offset 0.3 gives settledPage 3, while offset 0.02 keeps
                // it at 2.
                if (position == selectedPage) {
                    if (positionOffset > 0.05) {
                        if (position + 1 != settledPage) {
                            settledPage = position + 1;
                        }
                    } else {
                        if (position != settledPage) {
                            settledPage = position;
                        }
                    }
                } else {
                    if (positionOffset > 0.05) {
                        if (position + 1 != settledPage) {
                            settledPage = position + 1;
                        }
                    } else {
                        if (position != settledPage) {
                            settledPage = position;
                        }
                    }
                }
            }

            @Override
            public final void onPageSelected(int position) {
            }
        };

        // Clearing first drops any listener left from an earlier view before the new one is set.
        pager.setOnPageChangeListener(null);
        pager.setOnPageChangeListener(listener);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadDates();
    }

    public final void loadDates() {
        new AsyncTask<Void, Void, ArrayList<Date>>() {
            @Override
            protected final ArrayList<Date> doInBackground(Void[] params) {
                return queryDates();
            }

            @Override
            protected final void onPostExecute(ArrayList<Date> dates) {
                super.onPostExecute(dates);
                // The result is dropped when isActive() returns true.
                if(isActive()) {
                    return;
                }
                // A null list from a failed query leaves the pager without an adapter.
                if (dates != null) {
                    TripJournalPagerFragment.this.dates = dates;
                    pager.setAdapter(new JournalPagerAdapter(TripJournalPagerFragment.this,
                            getChildFragmentManager()));
                    // A value of 0 or less means no date has been stored yet.
                    long currentDate = settings.getLongPref("KY_T_J_D");

                    if (currentDate > 0) {
                        // Date.equals compares milliseconds, so the stored value must match an
                        // entry date exactly.
                        int index = TripJournalPagerFragment.this.dates.indexOf(new Date(
                                currentDate));
                        // Index 0 is already the first page, and -1 means the saved date is gone,
                        // so neither case moves the pager.
                        if (index > 0) {
                            pager.setCurrentItem(index);
                        }
                    }
                }
            }

            private ArrayList<Date> queryDates() {
                ArrayList<Date> dates = null;
                try {
                    // Any exception is swallowed, and the method returns null.
                    dates = getJournalDao().getEntryDates();
                } catch (Exception e) {
                }
                return dates;
            }
        }.execute();
    }

    @Override
    public final void onDateSelected(long date) {
        // Position of the picked date in the old list, taken before the reload; it is -1 if the
        // date is absent.
        int index = dates.indexOf(new Date(date));
        // Reloads on the calling thread, so the new adapter sees the current dates.
        dates = getJournalDao().getEntryDates();
        if (pager != null) {
            pager.setAdapter(new JournalPagerAdapter(this, getChildFragmentManager()));
        }

        // Example: if the old index is 3 and the new list holds 3 dates, index 3 is out of range,
        // so the pager goes to page 2. An index of 0 or -1 goes to page 0.
        if (index > 0 && index < dates.size()) {
            setPage(index);
            settings.setLongPref("KY_T_J_D", dates.get(index).getTime());
        } else {
            if (!(index > 0 && index - 1 >= 0 && index - 1 < dates.size())) {
                index = 0;
            } else {
                index = index - 1;
            }
            setPage(index);
            // The stored date is updated only when at least one page exists.
            if (!dates.isEmpty()) {
                settings.setLongPref("KY_T_J_D", dates.get(index).getTime());
            }
        }
        ((JournalFragmentListener) getActivity()).refresh();
    }

    /**
     * Does nothing until onViewCreated has set the pager.
     */
    public final void setPage(int page) {
        if (pager != null) {
            pager.setCurrentItem(page);
        }

    }
}
