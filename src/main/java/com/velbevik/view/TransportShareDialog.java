/*
 * Shows a three-item share dialog for one transport leg, such as a flight, whose details arrive as
 * a JSON string in the fragment arguments. Each item click parses that JSON again and builds an
 * Android intent. Email gets an HTML body, messaging gets plain text, and the calendar gets an
 * insert form prefilled with times, time zones, title and location. The body for all three comes
 * from buildDetailsHtml, and emphasize bolds values only when HTML output is wanted.
 */
package com.velbevik.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Html;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GuideUtils;
import com.velbevik.util.Utils;
import com.velbevik.view.fragment.BaseAlertDialogFragment;

import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class TransportShareDialog extends BaseAlertDialogFragment {

	
	/**
	 * Uses the class name as the fragment tag for both removal and show, so a second call replaces
	 * the dialog already shown instead of stacking another one. The mess value must be a JSON
	 * object string, because it is parsed again on every click.
	 */
	public static TransportShareDialog newInstance(FragmentManager fm, final String mess){
		removeExisting(fm, TransportShareDialog.class.toString());	
		final TransportShareDialog dialog = new TransportShareDialog();
		final Bundle bundle = new Bundle();
        bundle.putInt("facebook-session", -111);
        bundle.putString("mess", mess);
        dialog.setArguments(bundle);
        dialog.show(fm, TransportShareDialog.class.toString());        
        return dialog;
	}
	
	@Override
	protected final android.support.v7.app.AlertDialog createDialog() {
		final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.MtripAlertDialogStyle);
		
		builder.setItems(new CharSequence[]{getString(R.string.Email), getString(R.string.Message), getString(R.string.Add_to_calendar)}, new DialogInterface.OnClickListener() {

			@Override
			public final void onClick(final DialogInterface dialog, final int which) {
				try {
					// Malformed JSON throws here and is only logged by the outer catch, so no
					// intent is started.
					final JSONObject details = new JSONObject(getArguments().getString("mess"));
					final String transportType = details.optString("transport_type");
					
					switch (which) {
					// EMAIL
						case 0:							
							final Intent sendIntent = new Intent(Intent.ACTION_SEND);
							// The body is a Spanned from Html.fromHtml, so mail apps that accept
							// text/html keep the bold and line breaks.
							sendIntent.setType("text/html");
							
							String emailMessage = getString(R.string.Hello) + ",<br><br>" + getString(R.string.Please_find_below_my_flight_details_to) + " " 
										+ Utils.capitalize(details.optString("arrival_city"));
							
							emailMessage = emailMessage + "<br><br>" + buildDetailsHtml(details, false);
							sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailMessage));
							
							// The comparison ignores case, so "plane" and "PLANE" also get the
							// flight wording. Any other or missing type gets the generic
							// transportation wording.
							if ("Plane".equalsIgnoreCase(transportType)) {
								sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.Flight_to) + " " + details.optString("arrival_city") + ": " 
										+ details.optString("transport_number"));
							} else {
								sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.Transportation_to) + " " + details.optString("arrival_city") + ": " 
										+ details.optString("transport_number"));
							}						
							
							((AbstractMtripActivity) getActivity()).startActivityForResult(sendIntent, 90);
							
							break;
						// TEXT MESSAGE
						case 1:
							final Intent messageIntent = new Intent(Intent.ACTION_SEND);
							messageIntent.setType("text/plain");
							// With nohtml true, the body has no tags and uses newlines for breaks,
							// which suits plain-text messaging apps.
							messageIntent.putExtra(Intent.EXTRA_TEXT, buildDetailsHtml(details, true));							
							
							startActivity(messageIntent);						
							dismiss();
							break;
						// ADD TO CALENDAR
						case 2:

							// ACTION_EDIT on the Events URI, set further down, opens the
							// calendar's event editor with the extras below prefilled. No event is
							// written without the user.
							final Intent calendarIntent = new Intent(Intent.ACTION_EDIT);

							final String departureDate = details.optString("departure");							
							final String arrivalDate = details.optString("arrival");
							
							long millsToEnd;
							// The pattern has no zone field, so the timestamps are parsed in the
							// device's default time zone.
							final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
							if(!AppUtils.isNullOrEmpty(departureDate)){
								try{
									long millsFromStart = format.parse(departureDate).getTime();
									// Only positive parsed times are used, so an epoch-zero value
									// leaves the begin time for the calendar app to choose.
									if(millsFromStart>1){
										calendarIntent.putExtra(android.provider.CalendarContract.EXTRA_EVENT_BEGIN_TIME, millsFromStart);
									}
									
									// Sits inside the same try as the parse, so if the departure
									// date fails to parse, the start time zone is not set either.
									JSONObject startObj = details.optJSONObject("transport_departure_airport");
									if (startObj != null) {
										String timezObj = startObj.optString("time_zone_region_name");
										if ((!AppUtils.isNullOrEmpty(timezObj))) {
											calendarIntent.putExtra(android.provider.CalendarContract.Events.EVENT_TIMEZONE, timezObj);
										}
									}
								} catch(Exception e) {
									AppUtils.logException(e, false);
								}
							}
							
							try{
								// Unlike departure, arrival is not checked for emptiness. An empty
								// or missing value throws ParseException, which is logged, and the
								// end time and end zone stay unset.
								millsToEnd = format.parse(arrivalDate).getTime();
								if(millsToEnd>1){
									calendarIntent.putExtra(android.provider.CalendarContract.EXTRA_EVENT_END_TIME, millsToEnd);
								}
								JSONObject endObj = details.optJSONObject("transport_arrival_airport");
								if (endObj != null) {
									String timezObj = endObj.optString("time_zone_region_name");
									if ((!AppUtils.isNullOrEmpty(timezObj))) {
										// The literal key is the calendar provider's column name
										// for the event end time zone.
										calendarIntent.putExtra("eventEndTimezone", timezObj);
									}
								}
							} catch(Exception e) {
								AppUtils.logException(e, false);
							}
							
							if ("Plane".equalsIgnoreCase(transportType)) {
								calendarIntent.putExtra(android.provider.CalendarContract.Events.TITLE, getString(R.string.Flight_to) + " " 
										+ details.optString("arrival_city") + ": " + details.optString("transport_number"));
							} else {
								calendarIntent.putExtra(android.provider.CalendarContract.Events.TITLE, getString(R.string.Transportation_to) + " " 
										+ details.optString("arrival_city") + ": " + details.optString("transport_number"));
							}
							

							// The description uses the plain-text body and the location uses the
							// departure airport, and the event is marked busy.
							calendarIntent.setData(android.provider.CalendarContract.Events.CONTENT_URI)
								.putExtra(android.provider.CalendarContract.Events.DESCRIPTION, buildDetailsHtml(details, true))
								.putExtra(android.provider.CalendarContract.Events.EVENT_LOCATION, details.optString("departure_airport"))		
								.putExtra(android.provider.CalendarContract.Events.AVAILABILITY, android.provider.CalendarContract.Events.AVAILABILITY_BUSY);

							startActivity(calendarIntent);
							dismiss();							
							break;
						// The list has three items, so which is normally 0 to 2, and any other
						// value just closes the dialog.
						default:
							dismiss();
							break;
					
					}
				} catch (Exception e) {
					AppUtils.logException(e, false);
				}
			}
		});	
		
		// Create the AlertDialog object and return it
		final android.support.v7.app.AlertDialog dialog = builder.setMessage(getArguments().getString("KY_TEXT")).create();
		// Calls the base class hook once the window is actually showing.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(final DialogInterface iface) {
				onDialogShown(dialog);
			}
		});
		return dialog;
	}
	
	/** Wraps {@code text} in strong tags unless {@code nohtml} is set */
	private static String emphasize(final String text, final boolean nohtml) {
		// For example, emphasize("PARIS", false) gives "<strong>PARIS</strong>" and
		// emphasize("PARIS", true) gives "PARIS".
		return nohtml ? text : "<strong>" + text + "</strong>";
	}
	
	/** Builds the transport details HTML. */
    private String buildDetailsHtml(final JSONObject details, final boolean nohtml) {

		final String transportType = details.optString("transport_type");
		 
		// optString returns an empty string for missing keys, so a missing airline still leaves a
		// leading space before the number.
		String fullTransport = details.optString("airline_company") + " " + details.optString("transport_number") ;
		
		String message =  fullTransport + "<br>" + getString(R.string.From) + " " 
					+ emphasize(details.optString("departure_city").toUpperCase(), nohtml);

		String tTmp = details.optString("departure_airport");
		if (!AppUtils.isNullOrEmpty(tTmp)) {
			message += "<br>" + tTmp;
		}
		tTmp = details.optString("departure_terminal");
		// Computed once from the transport type and reused for the arrival terminal. It is
		// concatenated directly before the terminal value, so any spacing must come from the
		// prefix itself.
		String terminalWord = GuideUtils.getTerminalPrefix(transportType, getActivity().getApplicationContext());
		if (!AppUtils.isNullOrEmpty(tTmp)) {			
			message += " - " + terminalWord + tTmp;
		}
		tTmp = details.optString("estimated_departure_gate");
		if (!AppUtils.isNullOrEmpty(tTmp)) {
			message += " - " + getString(R.string.Gate) + " " + tTmp;
		}
		
		String startDate = details.optString("departure");
		String endDate = details.optString("arrival");
		
		
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		
		// Both formats follow the device locale: a long date such as a spelled-out month, and a
		// short hour and minute time.
		java.text.DateFormat dateformat = java.text.DateFormat.getDateInstance(java.text.DateFormat.LONG);
		java.text.DateFormat timeformat = java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT);
		
		// The departure date is only parsed when present. A parse failure is logged and the date
		// line is left out, while the rest of the message is still built.
		if(!AppUtils.isNullOrEmpty(startDate)){
			try{
				long millsFromStart = format.parse(startDate).getTime();
				if(millsFromStart > 1){
					message += "<br>" + emphasize(dateformat.format(millsFromStart), nohtml) + " " + getString(R.string.at) + " " + emphasize(timeformat.format(millsFromStart), nohtml);
				}
			}catch(Exception e){
				AppUtils.logException(e, false);
			}			
		}
		
		message += "<br><br>" + getString(R.string.To) + " " + emphasize(details.optString("arrival_city").toUpperCase(), nohtml);
		tTmp = details.optString("arrival_airport");
		if (!AppUtils.isNullOrEmpty(tTmp)) {
			message += "<br>" + tTmp;
		}
		tTmp = details.optString("arrival_terminal");
		if (!AppUtils.isNullOrEmpty(tTmp)) {			
			message += " - " + terminalWord + tTmp;
		}
		tTmp = details.optString("estimated_arrival_gate");
		if (!AppUtils.isNullOrEmpty(tTmp)) {
			message += " - " + getString(R.string.Gate) + " " + tTmp;
		}
		
		try{
			// No emptiness check here, so a missing arrival date goes through the catch and just
			// drops the arrival date line.
			long millsToEnd = format.parse(endDate).getTime();
			if(millsToEnd>1){				
				message += "<br>" + emphasize(dateformat.format(millsToEnd), nohtml) + " " + getString(R.string.at) + " " + emphasize(timeformat.format(millsToEnd), nohtml);
			}
		}catch(Exception e){
			AppUtils.logException(e, false);
		}
		
		if(!AppUtils.isNullOrEmpty("Sample Guides Publishing")){
			message += "<br><br>" + getString(R.string.Sent_via) + " " + "Sample Guides Publishing";
		}
		if(!AppUtils.isNullOrEmpty("http://guides-publisher.example/")){
			message += "<br>" + "http://guides-publisher.example/";
		}
		if (nohtml) {
			// Only <br> needs converting, because emphasize added no tags in this mode. For
			// example, "AB 123<br>From PARIS" becomes "AB 123\nFrom PARIS".
			message = message.replaceAll("<br>", "\n");
		}
	
		return message;
	}
	
}
