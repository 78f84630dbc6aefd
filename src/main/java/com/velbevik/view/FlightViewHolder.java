/*
 * Binds one flight row of a RecyclerView from a database cursor and handles its taps. bind reads
 * columns through index fields held by the owning GuideVoyageActivity. It turns the stored flight
 * JSON into a Note, caches it in one of the activity's two caches, and sets the text and
 * visibility of every view so a recycled row keeps nothing from its previous flight. It also keeps
 * the flight id, key and check-in URL that onClick later uses. The check-in button opens that URL
 * in a booking web view, and any other tap loads the flight from the activity's DAO and shows it
 * in a FlightDetailDialog.
 */
package com.velbevik.view;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.dao.services.FlightCheckingIntentService;
import com.velbevik.model.Note;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppUtils;
import com.velbevik.util.FontUtils;
import com.velbevik.util.GuideUtils;
import com.velbevik.util.Utils;
import com.velbevik.view.fragment.FlightDetailDialog;

import org.json.JSONObject;

final class FlightViewHolder extends RecyclerView.ViewHolder implements android.view.View.OnClickListener {
    final GuideVoyageActivity              activity;
    public final TextView                  departureView;
    public final TextView                  dateView;
    public final TextView                  timeView;
    public final TextView                  subjectIconView;
    public final TextView                  flightTimeView;
    public final TextView                  cityNameView;
    public final TextView                  terminalNumberView;
    public final TextView                  transportNumberView;
    public final View                      checkingLayout;
    /**
     * Read from the cursor in bind; a value of 0 or less means the row is identified by flightKey,
     * which selects keyedCache over itemCache.
     */
    public int                             flightId;
    /**
     * Departure time after Utils.convertTimezone, used for the date and time labels and as the
     * fallback for flightTimestamp.
     */
    private long                           departureTimestamp;
    private String                         origin;
    private String                         destination;
    private String                         flightKey;
    private ImageView                      airlineLogo;
    /**
     * Set on each bind; when null or empty the check-in button does nothing and the banner stays
     * hidden.
     */
    private String                         checkInUrl;
    /**
     * Only refreshed when a check-in URL exists and the row has a time; otherwise it keeps its
     * last value.
     */
    private long                           flightTimestamp;

    public FlightViewHolder(GuideVoyageActivity activity, View root) {
        super(root);
        this.activity = activity;
        root.setOnClickListener(this);
        // Storing the holder as the view's tag lets code that only has the row view get back to
        // this holder.
        root.setTag(this);
        departureView = (TextView) root.findViewById(R.id.departureTV);
        dateView = (TextView) root.findViewById(R.id.dateTV);
        subjectIconView = (TextView) root.findViewById(R.id.iconSubject1ITV);
        subjectIconView.setTypeface(FontUtils.getIconTypeface(root.getContext()));
        timeView = (TextView) root.findViewById(R.id.timeDepartureTV);
        this.checkingLayout = root.findViewById(R.id.flightCheckingLL);
        this.checkingLayout.setVisibility(View.GONE);
        // The check-in button shares this listener with the row; onClick uses the view id to
        // choose the action.
        root.findViewById(R.id.flightCheckBtn).setOnClickListener(this);
        this.flightTimeView = (TextView) root.findViewById(R.id.flightTimeDeparture);
        this.airlineLogo = (ImageView) root.findViewById(R.id.hearderTransportLogoIV);
        this.transportNumberView = (TextView) root.findViewById(R.id.transporNumberValueTV);
        this.cityNameView = (TextView) root.findViewById(R.id.departureCityNameTV);
        this.terminalNumberView = (TextView) root.findViewById(R.id.departureTerminalNumberTV);

    }

    @Override
    public void onClick(View v) {
        // Only the button has this id; every other click, including on the row itself, falls
        // through to the detail dialog.
        if (v.getId() == R.id.flightCheckBtn) {
            if (!AppUtils.isNullOrEmpty(this.checkInUrl)) {
                ActivityNavigator.getInstance().openBookingWebView(-1, this.activity, "", this.checkInUrl);
            }
        } else {
            // A non-empty flightKey takes priority and the flight is loaded by key; otherwise it
            // is loaded by flightId, and its json is passed to the dialog.
            FlightDetailDialog.newInstance(this.activity.getSupportFragmentManager(),
                                           (AppUtils.isNullOrEmpty(this.flightKey) ? this.activity.getMainDao()
                                                                                     .getFlightById(this.flightId)
                                                                      : this.activity.getMainDao()
                                                                                     .getFlightByKey(this.flightKey)).json,
                                           false);
        }
    }

    public final void bind(final Cursor cursor) {
        final Context appCtx = this.activity.getApplicationContext();
        this.departureView.setVisibility(View.VISIBLE);
        // Every column index comes from the activity, so the cursor must match the projection
        // those indexes were computed for.
        this.flightId = cursor.getInt(activity.codeFour);
        this.flightKey = cursor.getString(activity.codeTwentySix);
        // A positive id looks in itemCache, anything else in keyedCache; the puts below follow the
        // same rule, so a cached row skips JSON parsing.
        Note flight = this.flightId <= 0 ? this.activity.keyedCache.get(this.flightKey) : this.activity.itemCache.get(this.flightId);
        if (flight == null) {
            try {
                // On a cache miss the stored JSON is parsed; if it is null or empty, flight stays
                // null and the four flight views are hidden.
                String data = cursor.getString(activity.codeTwentyTwo);
                if (!AppUtils.isNullOrEmpty(data)) {
                    JSONObject json = new JSONObject(data);
                    flight = new Note(this.flightId);
                    // Note's fields are reused here: summary holds the logo URL, body the
                    // departure airport, title the flight label and url the terminal label.
                    flight.summary = json.optString("airline_logo_small");
                    flight.body = json.optString("departure_airport");
                    String airlineCode = json.optString("airline_code");
                    String flightCode = json.optString("flight_number");
                    // With both codes present they are joined, e.g. IB and 3456 give "IB 3456"; if
                    // either is missing, transport_number is used as it stands.
                    if (AppUtils.isNullOrEmpty(airlineCode) || AppUtils.isNullOrEmpty(flightCode)) {
                        flight.title = json.optString("transport_number");
                    } else {
                        flight.title = airlineCode + " " + flightCode;
                    }
                    String terminal = json.optString("departure_terminal");
                    if (!AppUtils.isNullOrEmpty(terminal)) {
                        // The terminal gets a prefix chosen by transport_type; with no terminal,
                        // url stays unset and the terminal view is hidden.
                        flight.url = GuideUtils.getTerminalPrefix(json.optString("transport_type"),
                                                  appCtx) + terminal;
                    }
                    if (this.flightId > 0) {
                        this.activity.itemCache.put(this.flightId, flight);
                    } else {
                        this.activity.keyedCache.put(this.flightKey, flight);
                    }
                }
            } catch (Exception e) {
                // Malformed JSON makes the JSONObject constructor throw before any Note exists, so
                // the error is logged, nothing is cached and the row shows without flight details.
                AppUtils.logException(e, false);
            }
        }
        if (flight != null) {
            if (!AppUtils.isNullOrEmpty(flight.summary)) {
                // The file name is the text between the last slash and the last dot:
                // "img/logos/IB.png" gives start 10 and end 12, so "IB", lowercased to "ib". With
                // no dot, or a dot only before the last slash, end falls below start and is reset
                // to the length so the whole last segment is used.
                int nameStart = flight.summary.lastIndexOf("/") + 1;
                int nameEnd = flight.summary.lastIndexOf(".");
                if (nameEnd < nameStart) {
                    nameEnd = flight.summary.length();
                }
                String fileName = flight.summary.substring(nameStart, nameEnd)
                                                .toLowerCase();
                this.airlineLogo.setVisibility(View.VISIBLE);
                // The lowercased name forms a local file name such as
                // "picture_flight_logo_img_ib.png" under the graphics directory, passed together
                // with the original URL.
                this.activity.getComponentHelper().displayWithOptions("picture_flight_logo_img_" + fileName + ".png",
                                                             flight.summary,
                                                             this.airlineLogo,
                                                             appCtx,
                                                             false,
                                                             StoragePaths.getInstance(appCtx).getGraphicsDirRoot(),
                                                             true);
            } else {
                this.airlineLogo.setVisibility(View.GONE);
            }
            if (!AppUtils.isNullOrEmpty(flight.title)) {
                this.transportNumberView.setText(flight.title);
                this.transportNumberView.setVisibility(View.VISIBLE);
            } else {
                this.transportNumberView.setVisibility(View.GONE);
            }
            if (!AppUtils.isNullOrEmpty(flight.body)) {
                this.cityNameView.setText(flight.body);
                this.cityNameView.setVisibility(View.VISIBLE);
            } else {
                this.cityNameView.setVisibility(View.GONE);
            }
            if (!AppUtils.isNullOrEmpty(flight.url)) {
                this.terminalNumberView.setText(flight.url);
                this.terminalNumberView.setVisibility(View.VISIBLE);
            } else {
                this.terminalNumberView.setVisibility(View.GONE);
            }
        } else {
            // No flight data: every JSON-driven view is hidden so nothing shows from a previously
            // bound row.
            this.airlineLogo.setVisibility(View.GONE);
            this.transportNumberView.setVisibility(View.GONE);
            this.cityNameView.setVisibility(View.GONE);
            this.terminalNumberView.setVisibility(View.GONE);
        }
        this.origin = cursor.getString(activity.codeEight);
        final boolean hasOrig = !AppUtils.isNullOrEmpty(this.origin);
        this.destination = cursor.getString(activity.codeSeven);
        final boolean hasDest = !AppUtils.isNullOrEmpty(this.destination);
        // Both values give "A - B", only one shows it alone, and neither clears and hides the
        // view.
        if (hasOrig && hasDest) {
            this.departureView.setText(this.origin + " - " + this.destination);
            this.departureView.setVisibility(View.VISIBLE);
        } else if (hasOrig) {
            this.departureView.setText(this.origin);
            this.departureView.setVisibility(View.VISIBLE);
        } else if (hasDest) {
            this.departureView.setText(this.destination);
            this.departureView.setVisibility(View.VISIBLE);
        } else {
            this.departureView.setText("");
            this.departureView.setVisibility(View.GONE);
        }
        // The time counts as known only when this column holds exactly 1; any other value shows
        // the date alone.
        final boolean hasTime = cursor.getInt(activity.codeFourteen) == 1;
        this.departureTimestamp = Utils.convertTimezone(cursor.getLong(activity.codeTwo),
                                                        true);
        if (hasTime) {
            this.flightTimeView.setVisibility(View.VISIBLE);
            // The trailing comma separates the long date from the time shown beside it.
            this.dateView.setText(this.activity.dateFormatLong.format(this.departureTimestamp) + ",");
            this.timeView.setVisibility(View.VISIBLE);
            this.timeView.setText(this.activity.timeFormat.format(this.departureTimestamp));
        } else {
            this.flightTimeView.setVisibility(View.GONE);
            this.dateView.setText(this.activity.dateFormatLong.format(this.departureTimestamp));
            this.timeView.setVisibility(View.GONE);
        }
        final String transportCode = cursor.getString(activity.codeNine);
        this.subjectIconView.setText(GuideUtils.getTransportIcon(transportCode));
        this.checkInUrl = cursor.getString(activity.codeFifteen);
        // Reset on every bind because the holder is reused for other rows.
        this.checkingLayout.setVisibility(View.GONE);
        if (!AppUtils.isNullOrEmpty(this.checkInUrl) && hasTime) {
            this.flightTimestamp = cursor.getLong(activity.codeSeventeen);
            // A value below 1 means no separate flight time is stored, so the converted departure
            // time is used.
            if (this.flightTimestamp < 1) {
                this.flightTimestamp = this.departureTimestamp;
            }
            long diff = FlightCheckingIntentService.getRemainingTime(this.flightTimestamp);
            // Integer division by 3600 truncates: 7199 gives 1, 3599 gives 0. The banner shows
            // only for results 1 to 24, and the same number fills the message.
            diff = diff / 60 / 60;
            if (diff > 0 && diff <= 24) {
                this.checkingLayout.setVisibility(View.VISIBLE);
                this.flightTimeView.setText(this.activity.getString(R.string.You_are_leaving_in_decimalValue__hours__,
                                                                    diff));
            }
        }
    }

}
