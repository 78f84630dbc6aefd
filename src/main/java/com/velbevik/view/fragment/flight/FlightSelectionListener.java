package com.velbevik.view.fragment.flight;

public interface FlightSelectionListener {
		/**
		 * Called when the flight is selected.
		 * @param flightNum selected flight id
		 */
		public void onFlightSelected(int flightNum);
}
