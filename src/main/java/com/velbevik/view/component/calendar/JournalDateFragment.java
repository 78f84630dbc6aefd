package com.velbevik.view.component.calendar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.util.Utils;
import com.velbevik.view.fragment.DateSelectionListener;
import com.velbevik.view.fragment.BaseFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class JournalDateFragment extends BaseFragment {

    // Date behavior manager, helps with the date list and navigation logic
    JournalDateSelector<Date> dateAdapter;

    SimpleDateFormat dateNumberFormat;
    SimpleDateFormat dateLetterFormat;

    TextView dateText;

    TextView dayNumberText;

    private DateSelectionListener host;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        dateNumberFormat = new SimpleDateFormat("dd", settings.locale);
        dateLetterFormat = new SimpleDateFormat("EEE", settings.locale);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        dateText = null;
        dayNumberText = null;

        dateText = null;
        dayNumberText = null;

        if (dateAdapter != null) {
            dateAdapter.clear();
            dateAdapter = null;
        }


        host = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.trip_date_fragment, container, false);
        // Date box views
        dateText = (TextView) v.findViewById(R.id.dateTV);
        dayNumberText = (TextView) v.findViewById(R.id.dayNumberTV);


        dateAdapter = new JournalDateSelector<>(this,
                v.findViewById(R.id.previousDateBtn),
                v.findViewById(R.id.nextDateBtn)
        );

        selectDate(new Date(settings.getLongPref("KY_T_J_D")));


        return v;
    }

    /**
     * Notifies the host that the previous date was selected
     *
     * @param i index of date in the date list
     */
    public final void selectDateIndex(int i) {
        if (this.host != null) {
            host.onPreviousDay(i);
        } else
            ((DateSelectionListener) getActivity()).onPreviousDay(i);
    }

    public final void notifyDayChanged(int i) {
        if (this.host != null) {
            host.onNextDay(i);
        } else
            ((DateSelectionListener) getActivity()).onNextDay(i);
    }

    /**
     * Set the selected date
     *
     * @param date selected date
     */
    public final void selectDate(Date date) {
        if (date == null || dateAdapter == null)
            return;
        date = Utils.startOfDayOfDate(date);
        ArrayList<Date> dates = getJournalDao().getEntryDates();
        if (!dates.isEmpty()) {// Fill date list
            int selectedDateIndex = 0;

            for (int j = 0; j < dates.size(); j++) {
                if (dates.get(j).equals(date)) {
                    selectedDateIndex = j;
                    break;
                }
            }
            this.dateAdapter.setItems(dates, selectedDateIndex);// Update adapter content
        }
    }

    /**
     * Get index of the selected item in the dateAdapter
     *
     * @return index of the selected item in the dateAdapter
     */
    public final int getSelectedPosition() {
        return dateAdapter == null ? -1 : dateAdapter.getPosition();
    }

    /**
     * Get the selected date
     *
     * @return the date selected.
     */
    public final Date getSelectedDate() {
        return this.dateAdapter == null ? null : this.dateAdapter.getItem();
    }

    /**
     * Get the date at the provided index
     *
     * @return a date
     */
    public final Date getDateAt(int index) {
        return this.dateAdapter == null ? null : this.dateAdapter.getItems().get(index);
    }


    /**
     * Move the dateAdapter to the provided index
     *
     * @param index new index
     */
    public final void setSelectedPosition(int index) {
        if (this.dateAdapter != null)
            this.dateAdapter.moveTo(index);
    }

}
