/*
 * Drives previous/next date navigation, keeping the host fragment's date labels and a stored
 * preference in step with the selected item. The base navigator owns the item list and position.
 * setItems and both step callbacks read the current item from it and write the formatted labels
 * through the host. The step callbacks then report the new position, backward through
 * selectDateIndex and forward through notifyDayChanged.
 */
package com.velbevik.view.component.calendar;

import android.view.View;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppUtils;
import com.velbevik.view.component.ListNavigator;

import java.util.ArrayList;
import java.util.Date;

final class JournalDateSelector<T extends Date> extends ListNavigator<T> {

    final JournalDateFragment host;


    /**
     * Create a new instance for date selection
     *
     * @param host              the host of the selection logic
     * @param previousDateBtn   the previous button
     * @param nextDateView the next button
     */
    public JournalDateSelector(JournalDateFragment host, View previousDateBtn, View nextDateView) {
        super(previousDateBtn, nextDateView);
        this.host = host;
    }

    @Override
    public final void setItems(ArrayList<T> items, int selected) {
        super.setItems(items, selected);

        // Labels stay untouched while the host is detached or when selected is past the end, e.g.
        // three items with selected 3; the base list is still updated above.
        if (host.isNotAttached() || items == null || items.size() == 0 || items.size() <= selected)
            return;
        updateDateLabels(items.get(selected));
    }

    /**
     * Update date labels
     */
    private void updateDateLabels(final T date) {
        if (date != null) {
            host.dateText.setText(host.dateNumberFormat.format(date));
            host.dayNumberText.setText(host.dateLetterFormat.format(date));
        }
        // Stores the time of the host adapter's current item, not the date argument, and runs even
        // when date is null.
        host.settings.setLongPref("KY_T_J_D", host.dateAdapter.getItem().getTime());
    }

    @Override
    protected final void initViews(View previousDateView, View nextDateView) {
        super.initViews(previousDateView, nextDateView);
        this.enabledColor = AppUtils.getColor(host.getAppContext(), R.color.pref_tint_btn_switch_with_container_off);
        this.disabledColor = AppUtils.getColor(host.getAppContext(), R.color.light_light_gray);
    }

    @Override
    public final void onPrevious() {
        updateDateLabels(getItem());
        host.selectDateIndex(getPosition());
    }

    @Override
    public final void onNext() {
        updateDateLabels(getItem());
        host.notifyDayChanged(getPosition());
    }

    @Override
    public final void setPreviousEnabled(View v, boolean enabled) {
        v.setEnabled(enabled);
    }

    @Override
    public final void setNextEnabled(View v, boolean enabled) {
        v.setEnabled(enabled);
    }
}
