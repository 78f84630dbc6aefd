/*
 * Declares the callbacks a form's host gets: flight chosen or cleared, preselected airline, and
 * submit enabling.
 */
package com.velbevik.view.fragment.flight;

public interface FlightHostListener {

    void onFlightCleared();

    void onFlightChosen();

    String getSelectedAirline();

    void setSubmitEnabled(boolean enabled);
}
