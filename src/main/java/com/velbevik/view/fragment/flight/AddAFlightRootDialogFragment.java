/*
 * A dialog that holds a flight ViewPager and one validate button, which has two modes. Save mode
 * is on when the arguments carry a non-empty "localId". In that mode the tab strip is hidden and
 * the button always reads Save. Otherwise tabs are shown, and the button reads Search on page 0
 * and Add on other pages. Each page is cast to FlightForm. The forms call back through
 * setSubmitEnabled, onAddManually, onFlightCleared and onFlightChosen. Whenever the page changes
 * or a flight is cleared, waitingButton is rebound to the current form's suggestion callback.
 */
package com.velbevik.view.fragment.flight;

import android.common.view.SlidingTabLayout;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.depaso.euskadiguide.R;
import com.velbevik.model.PlaceBooking;
import com.velbevik.util.AppUtils;
import com.velbevik.view.component.police.WaitingButton;
import com.velbevik.view.fragment.BaseDialogFragment;

public class AddAFlightRootDialogFragment extends BaseDialogFragment
        implements FlightHostListener, AddManuallyListener {

    Button validateButton;

    /**
     * Set once in onCreate and read by every later label choice, so it must be set before
     * onViewCreated runs.
     */
    boolean saveMode;

    ViewPager pager;

    public PlaceBooking searchParams;

    WaitingButton waitingButton;

    @Override
    public final String getSelectedAirline() {
        final Bundle bundle = getArguments();
        // Yields null both when no arguments were supplied and when the bundle has no "localId"
        // entry.
        return bundle != null ? bundle.getString("localId") : null;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        saveMode = !AppUtils.isNullOrEmpty(getSelectedAirline());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // References are dropped here rather than in onDestroyView. This is why later callbacks
        // such as onAddManually and setSubmitEnabled check for null.
        searchParams = null;
        pager = null;
        validateButton = null;
        if (waitingButton != null) {
            waitingButton.release();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Resizing the dialog window lets the soft keyboard shrink the layout instead of covering
        // the form fields.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        final View view = inflater.inflate(R.layout.add_a_flight_root_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                dismiss();
            }
        });

        validateButton = (Button) view.findViewById(R.id.validateBtn);

        if (saveMode) {
            validateButton.setText(R.string.Save);
        } else {
            validateButton.setText(R.string.Search);
        }

        // Starts disabled; the forms enable it through setSubmitEnabled once their input is valid.
        validateButton.setEnabled(false);

        waitingButton = (WaitingButton) view.findViewById(R.id.waitingValidationBtn);

        pager = (ViewPager) view.findViewById(R.id.poinOfInterestVP);

        pager.setAdapter(new FlightPagerAdapter(this, getChildFragmentManager()));

        final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(final int position) {
                // Label rule: save mode always shows Save; otherwise page 0 shows Search and any
                // other page shows Add.
                if (saveMode) {
                    validateButton.setText(R.string.Save);
                } else if (position == 0) {
                    validateButton.setText(R.string.Search);
                } else {
                    validateButton.setText(R.string.Add);
                }
                // The old task is cleared first, so the previous page's callback does not stay
                // attached if the adapter is missing.
                waitingButton.setTask(null);
                if (pager.getAdapter() != null) {
                    final FlightForm form = (FlightForm) ((FlightPagerAdapter) pager
                            .getAdapter()).getFragmentAt(position);
                    waitingButton.setTask(form.getSuggestionCallback());
                    form.updateSubmitState();
                }
            }

            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(final int state) {
            }
        };

        // In save mode there is no tab strip, so the listener goes straight onto the pager.
        // Otherwise the SlidingTabLayout takes the listener and binds itself to the pager.
        if (saveMode) {
            view.findViewById(R.id.sliding_tabs).setVisibility(View.GONE);
            pager.setOnPageChangeListener(null);
            pager.setOnPageChangeListener(pageListener);
        } else {
            final SlidingTabLayout tabLayout = (SlidingTabLayout) view
                    .findViewById(R.id.sliding_tabs);
            tabLayout.setOnPageChangeListener(pageListener);
            tabLayout.setViewPager(pager);
        }

        pager.setCurrentItem(0);
    }

    @Override
    public final void onAddManually() {
        // Does nothing once isStale() reports true or after onDestroy has nulled the pager.
        if (isStale() || pager == null) {
            return;
        }
        // Without save mode the pager moves to page 1. Either way, page 0's airline, IATA and ICAO
        // codes, flight number and departure time are copied into page 1's form.
        if (saveMode) {
            pager.setCurrentItem(0);
        } else {
            pager.setCurrentItem(1);
        }
        // Copy the flight details of the first page into the second page's form.
        final FlightPagerAdapter pagerAdapter = (FlightPagerAdapter) pager.getAdapter();
        final FlightForm searchForm = (FlightForm) pagerAdapter.getFragmentAt(0);
        final FlightForm fragment = (FlightForm) pagerAdapter.getFragmentAt(1);
        fragment.setFlight(searchForm.getAirline(), searchForm.getIataCode(), searchForm.getIcaoCode(),
                searchForm.getFlightNumber(), searchForm.getDepartureMillis());
    }

    @Override
    public final void setSubmitEnabled(final boolean enabled) {
        // The null check covers calls that arrive before onViewCreated or after onDestroy.
        if (validateButton != null) {
            validateButton.setEnabled(enabled);
        }
    }

    @Override
    public final void onFlightCleared() {
        // Unlike onPageSelected, this ignores the current page, so outside save mode the label
        // goes back to Search even on page 1.
        if (saveMode) {
            validateButton.setText(R.string.Save);
        } else {
            validateButton.setText(R.string.Search);
        }
        if (pager != null && pager.getAdapter() != null) {
            final FlightForm form = (FlightForm) ((FlightPagerAdapter) pager.getAdapter())
                    .getFragmentAt(pager.getCurrentItem());
            if (form != null) {
                waitingButton.setTask(form.getSuggestionCallback());
                form.updateSubmitState();
            }
        }
    }

    @Override
    public final void onFlightChosen() {
        dismiss();
    }
}
