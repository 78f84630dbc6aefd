/*
 * Declares what a flight-entry form offers its host: read the airline, codes, flight number and
 * departure, prefill them, refresh the submit state, and get a suggestion loader.
 */
package com.velbevik.view.fragment.flight;

import com.velbevik.view.component.police.AsyncLoader;

public interface FlightForm {

    void updateSubmitState();

    String getAirline();

    String getFlightNumber();

    String getIataCode();

    String getIcaoCode();

    long getDepartureMillis();

    AsyncLoader getSuggestionCallback();

    void setFlight(String airlineName, String iata, String icao, String flightNumber, long departure);

}
