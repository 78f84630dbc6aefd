package com.velbevik.view.component.calendar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.depaso.euskadiguide.R;
import com.velbevik.dao.AttractionDao;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.date.DateController;
import com.velbevik.view.fragment.DateSelectionListener;

import java.util.Date;

/**
 * This fragment shows a date bar with which the user can choose a day.
 */
public class TripDateFragment extends Fragment {

    private DateController dateController;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(getLayoutResource(), container, false);

        if (getParentFragment() instanceof DateSelectionListener) // The parent fragment implement the listener
            this.dateController =
                    new DateController(v, getTripRepository(), (DateSelectionListener) getParentFragment(), useWhiteTheme(), false);
        else if (getActivity() instanceof DateSelectionListener)
            this.dateController =
                    new DateController(v, getTripRepository(), (DateSelectionListener) getActivity(), useWhiteTheme(), false);
        return v;
    }


    protected int getLayoutResource() {
        return R.layout.trip_date_fragment;
    }

    private AttractionDao getTripRepository() {
        return ((AbstractMtripActivity) getActivity()).getGuideDao();
    }

    protected boolean useWhiteTheme() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (dateController != null)
            dateController.release();
    }

    /**
     * Get the day number of the date selected by the user.
     *
     * @return the day number, starting at {@code 1}, or {@code -1} if nothing is selected.
     */
    public final int getSelectedDayNumber() {
        final int selectedIndex = getSelectedIndex();
        return selectedIndex != -1 ? selectedIndex + 1 : -1;
    }

    /**
     * Returns the currently selected day in the date view.
     *
     * @return the index or -1 if not yet initialized.
     */
    public final int getSelectedIndex() {
        return this.dateController == null ? -1 : this.dateController.getSelectedIndex();
    }

    /**
     * Tells if the user has selected a date.<br/>
     * The selection can be changed with the {@link #selectIndex(int)}.
     *
     * @return true if a date is selected
     */
    public final boolean hasSelection() {
        return this.dateController == null ? false : this.dateController.hasSelection();
    }

    /**
     * Get the selected date
     *
     * @return the date selected.
     */
    public final Date getSelectedDate() {
        return this.dateController == null ? null : this.dateController.getSelectedDate();
    }

    /**
     * Move the dateController to the provided index
     *
     * @param index new index
     */
    public final void selectIndex(int index) {
        if (this.dateController != null)
            this.dateController.selectIndex(index);
    }
}
