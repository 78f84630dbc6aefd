/*
 * Shows one travel segment, passed in as a JSON string, in a full-screen dialog whose header fades
 * in as the user scrolls. newInstance stores the JSON under "mess" and shows the dialog. onCreate
 * splits theme colors into channels. onCreateView parses the JSON and fills one of two layouts,
 * one for planes and one for any other transport type, hiding rows that have no data. It also
 * registers the dialog as the scroll view's PositionListener, so setPosition recomputes banner and
 * button colors from each scroll offset. onDestroy drops the view references that setPosition
 * checks before it touches them.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.UrlLauncher;
import com.velbevik.dao.services.FlightCheckingIntentService;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.FontUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.GuideUtils;
import com.velbevik.util.Utils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.component.PositionListener;
import com.velbevik.view.component.ScrollViewParallaxAnim;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements PositionListener so the parallax scroll view can report its offset. That offset
 * drives the header colors in setPosition.
 */
public final class FlightDetailDialog extends BaseDialogFragment implements PositionListener {
    /**
     * Cast to ScrollViewParallaxAnim in onCreateView to register scroll callbacks. It is set to
     * null again in onDestroy.
     */
    private ScrollView parallaxScrollView;
    /**
     * The four top-bar buttons get the same ColorStateList and the same shadow background.
     * setPosition recolors them together on each scroll.
     */
    private TextView backButton;
    private TextView shareButton;
    private TextView editButton;
    private TextView deleteButton;
    /**
     * Header bar behind the buttons. It starts transparent and gains the top-bar color as the user
     * scrolls down.
     */
    private View bannerView;
    /**
     * State sets for the buttons' ColorStateList. Order matters: the first set that matches the
     * view state wins, so pressed is checked first, then disabled, and the empty set matches
     * everything as the fallback. Each colors array built in this class lines up with these three
     * entries by index.
     */
    int[][] colorStates = new int[][]{{android.R.attr.state_pressed}, // pressed
            {-android.R.attr.state_enabled}, // disabled
            new int[0]};
    /** color of top bar background */
    private int topBarRed, topBarGreen, topBarBlue;
    /** shadow color of the top buttons */
    private int shadowRed, shadowGreen, shadowBlue;
    /** color of bottom bar text */
    private int bottomBarTextRed, bottomBarTextGreen, bottomBarTextBlue;
    /** pressed color */
    private int pressedTextColor;
    /** default color */
    private int defaultTextColor;
    /** Departure airport location */
    Location departureLocation;
    /** Departure airport name */
    String departureAirport;

    /**
     * Opens Google Maps directions from the origin to the destination location,
     * or to the destination name when the destination location is not set.
     */
    static void access$3000(FlightDetailDialog dialog, Location origin, Location destination, String destinationName) {
        // Takes the start point from origin's coordinates. For the end point it takes
        // destination's coordinates when GeoUtils accepts them, otherwise the raw destination
        // name. Each coordinate goes through String.valueOf, and any comma becomes a dot, giving
        // for example saddr=43.26,-2.93&daddr=40.41,-3.70. origin must be non-null because its
        // coordinates are read on both paths.
        String url = GeoUtils.isValidLocation(destination)
                ? String.format("http://maps.google.com/maps?saddr=%s,%s&daddr=%s,%s",
                String.valueOf(origin.getLatitude()).replace(',', '.'),
                String.valueOf(origin.getLongitude()).replace(',', '.'),
                String.valueOf(destination.getLatitude()).replace(',', '.'),
                String.valueOf(destination.getLongitude()).replace(',', '.'))
                : String.format("http://maps.google.com/maps?saddr=%s,%s&daddr=%s",
                String.valueOf(origin.getLatitude()).replace(',', '.'),
                String.valueOf(origin.getLongitude()).replace(',', '.'), destinationName);
        UrlLauncher.getInstance();
        // The hosting activity must be an AbstractMtripActivity, or this cast throws
        // ClassCastException.
        UrlLauncher.openUrl(url, (AbstractMtripActivity) dialog.getActivity());
    }

    /**
     * Creates the dialog and shows it at once under the tag "loading". Callers pass the segment as
     * a JSON string, which onCreateView parses, and a flag stored under "from_edit".
     */
    public static FlightDetailDialog newInstance(final FragmentManager fm,
                                                 final String mess,
                                                 final boolean fromEdit) {
        // Removes any dialog already shown under "loading" before showing the new one under that
        // tag, so a repeated call does not stack a second dialog on the first.
        BaseDialogFragment.removeExistingDialog(fm, "loading");
        FlightDetailDialog fragment = new FlightDetailDialog();
        // Full-screen dialog theme. setStyle must come before show() for the style to apply.
        fragment.setStyle(STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);
        Bundle args = new Bundle();
        args.putString("mess", mess);
        args.putBoolean("from_edit", fromEdit);

        fragment.setArguments(args);
        fragment.show(fm, "loading");
        return fragment;
    }

    /**
     * Releases the views and location data so later scroll callbacks find nulls. setPosition
     * returns early in that case instead of touching released views.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        backButton = null;
        editButton = null;
        shareButton = null;
        deleteButton = null;
        bannerView = null;
        parallaxScrollView = null;
        // setPosition also checks colorStates for null, so clearing it here also stops any
        // recoloring after destruction.
        colorStates = null;
        departureLocation = null;
        departureAirport = null;
    }

    /**
     * Reads four theme colors once per instance and keeps their channels. onCreateView and
     * setPosition combine them with alpha values. This runs before onCreateView, so the shadow
     * channels are set when the buttons first get their 127-alpha backgrounds.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int color = AppUtils.getColor(getActivity().getApplicationContext(), R.color.TGTopBarBkgColor);
        // Shift and mask take one byte of a packed ARGB int. For 0xFF3366CC this gives red 0x33
        // (51), green 0x66 (102) and blue 0xCC (204). The alpha byte is dropped because
        // setPosition supplies its own.
        topBarRed = (color >> 16) & 0xFF;
        topBarGreen = (color >> 8) & 0xFF;
        topBarBlue = (color >> 0) & 0xFF;

        color = AppUtils.getColor(getActivity().getApplicationContext(), R.color.darkGreyColor_shadow);
        shadowRed = (color >> 16) & 0xFF;
        shadowGreen = (color >> 8) & 0xFF;
        shadowBlue = (color >> 0) & 0xFF;

        color = AppUtils.getColor(getActivity().getApplicationContext(), R.color.bottomBarTextIconColor);
        bottomBarTextRed = (color >> 16) & 0xFF;
        bottomBarTextGreen = (color >> 8) & 0xFF;
        bottomBarTextBlue = (color >> 0) & 0xFF;
        // Pressed and disabled text colors are kept whole. They fill the first two slots of every
        // ColorStateList built from colorStates.
        pressedTextColor = AppUtils.getColor(getActivity().getApplicationContext(), R.color.bottomBarTextIconColor_pressed);

        defaultTextColor = AppUtils.getColor(getActivity().getApplicationContext(), R.color.ultraLightGreyColor);
    }

    /**
     * Called with the scroll offset in pixels. It maps the offset to a banner alpha (0 to 255), a
     * button-shadow alpha (0 to 127) and a text color and alpha, then applies them to the banner
     * and all four buttons. The fade range is four times the back button's height.
     */
    @Override
    public void setPosition(final int currentPosition) {
        // isStale() is defined outside this class. When it reports true, scroll events are
        // ignored.
        if (isStale()) {
            return;
        }
        // Scroll events can arrive before onCreateView has found these views or after onDestroy
        // has cleared them. Any missing reference skips the update.
        if (backButton == null
                || shareButton == null
                || editButton == null
                || colorStates == null
                || bannerView == null
                || deleteButton == null) {
            return;
        }
        // Length of the fade in pixels. Example: a 40 px back button gives maxPosition 160, so the
        // banner is fully opaque after 160 px of scroll.
        int maxPosition = 4 * backButton.getHeight();
        // Banner alpha grows linearly with the offset, capped at maxPosition. With maxPosition
        // 160, offset 80 gives 80/160*255 = 127.5, truncated to 127, and offset 200 is capped at
        // 160, giving 255.
        int newBackBkgAlpha = Math.max(0, Math.min(255, (int) ((float) Math.min(currentPosition, maxPosition) / (float) maxPosition * 255f)));
        // button alpha fades over the first half of the scroll range
        int newTopAlpha = Math.max(0, Math.min(127, 255 - (int) ((float) Math.min(Math.max(currentPosition, 60), maxPosition / 2) / (maxPosition / 2) * 255f)));
        // Same curve as newTopAlpha but clamped to 255. The offset is first raised to at least 60
        // and capped at maxPosition/2. With maxPosition 160, offsets up to 60 give 255 -
        // (int)(60/80*255) = 255 - 191 = 64, and offsets of 80 and above give 0.
        int textStateAlpha = Math.max(0, Math.min(255, 255 - (int) ((float) Math.min(Math.max(currentPosition, 60), maxPosition / 2) / (maxPosition / 2) * 255f)));
        int newTopTextColor;
        ColorStateList csl;
        // While the banner is less than half opaque, the text stays white over the header image.
        // Past that point it switches to the bottom-bar text color so it stays readable on the
        // colored banner.
        if (newBackBkgAlpha < 127) {
            // Floor of 35 keeps white text faintly visible even when textStateAlpha falls to 0.
            newTopTextColor = Math.max(35, textStateAlpha);
            final int[] colors = new int[]{pressedTextColor, defaultTextColor, Color.argb(newTopTextColor, 255, 255, 255)};
            csl = new ColorStateList(colorStates, colors);
        } else {
            // Uses the distance left to maxPosition instead of the offset. With maxPosition 160,
            // offset 120 leaves 40, raised to 60, giving 191, and 255 - 191 = 64. Offset 80 leaves
            // 80, giving 255 and then 0, which the floor below lifts to 30.
            newTopTextColor = Math.max(0, Math.min(255, (int) ((float) Math.min(Math.max((maxPosition - currentPosition), 60), maxPosition / 2) / (maxPosition / 2) * 255f)));
            newTopTextColor = 255 - newTopTextColor;
            newTopTextColor = Math.max(30, newTopTextColor);
            final int[] colors = new int[]{pressedTextColor, defaultTextColor, Color.argb(newTopTextColor, bottomBarTextRed, bottomBarTextGreen, bottomBarTextBlue)};
            csl = new ColorStateList(colorStates, colors);
        }
        // Banner keeps the top-bar RGB from onCreate; only its alpha follows the scroll.
        bannerView.setBackgroundColor(Color.argb(newBackBkgAlpha, topBarRed, topBarGreen, topBarBlue));

        // All four buttons share one ColorStateList, so pressed and disabled looks stay the same
        // while the default color fades.
        editButton.setTextColor(csl);
        shareButton.setTextColor(csl);
        deleteButton.setTextColor(csl);
        backButton.setTextColor(csl);

        // The shadow behind each button fades out as the banner fills in. newTopAlpha never
        // exceeds 127, the same value onCreateView starts with.
        editButton.setBackgroundColor(Color.argb(newTopAlpha, shadowRed, shadowGreen, shadowBlue));
        shareButton.setBackgroundColor(Color.argb(newTopAlpha, shadowRed, shadowGreen, shadowBlue));
        deleteButton.setBackgroundColor(Color.argb(newTopAlpha, shadowRed, shadowGreen, shadowBlue));
        backButton.setBackgroundColor(Color.argb(newTopAlpha, shadowRed, shadowGreen, shadowBlue));
    }

    /**
     * Parses the "mess" JSON and inflates voyage_transport_flight_dialog when "transport_type"
     * equals "Plane" (ignoring case), otherwise voyage_transport_dialog. Each branch fills its
     * layout inside its own try; any exception there logs (non-plane branch only) and dismisses
     * the dialog. If the JSON cannot be parsed, the outer catch dismisses and null is returned.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View result = null;
        try {
            // JSONObject throws JSONException for malformed text. The outer catch handles it, so
            // result stays null.
            JSONObject flightObj = new JSONObject(getArguments().getString("mess"));
            // optString returns "" for a missing key, so a segment with no "transport_type" takes
            // this non-plane branch.
            if (!"Plane".equalsIgnoreCase(flightObj.optString("transport_type"))) {
                result = inflater.inflate(R.layout.voyage_transport_dialog, container);
                try {
                    // The layout's parallaxId view must be a ScrollViewParallaxAnim, or the cast
                    // throws and the inner catch dismisses the dialog.
                    parallaxScrollView = (ScrollView) result.findViewById(R.id.parallaxId);
                    ((ScrollViewParallaxAnim) parallaxScrollView).setScrollListener(FlightDetailDialog.this);
                    ((ScrollViewParallaxAnim) parallaxScrollView).setParallaxViewId(R.id.travelHeaderIV);
                    bannerView = result.findViewById(R.id.bannerPoiViewFL);
                    // Touch listener on the banner; its behavior lives in EqClosure3.
                    bannerView.setOnTouchListener(new EqClosure3(this));
                    bannerView.setBackgroundColor(Color.TRANSPARENT);
                    // gestion des boutons
                    backButton = (TextView) result.findViewById(R.id.backBtn);
                    shareButton = (TextView) result.findViewById(R.id.shareBtn);
                    editButton = (TextView) result.findViewById(R.id.editBtn);
                    deleteButton = (TextView) result.findViewById(R.id.deleteBtn);
                    // Math.abs(127) is 127, a half-opaque shadow. It matches the largest alpha
                    // setPosition gives the button backgrounds.
                    final int alpha = Math.abs(127);

                    deleteButton.setBackgroundColor(Color.argb(alpha, shadowRed, shadowGreen, shadowBlue));
                    shareButton.setBackgroundColor(Color.argb(alpha, shadowRed, shadowGreen, shadowBlue));
                    editButton.setBackgroundColor(Color.argb(alpha, shadowRed, shadowGreen, shadowBlue));
                    backButton.setBackgroundColor(Color.argb(alpha, shadowRed, shadowGreen, shadowBlue));
                    // button text colors
                    final int[] colors = new int[]{pressedTextColor, defaultTextColor, Color.WHITE};
                    // Before any scroll, the default text color is plain white; setPosition later
                    // replaces this list.
                    final ColorStateList csl = new ColorStateList(colorStates, colors);
                    deleteButton.setTextColor(csl);
                    shareButton.setTextColor(csl);
                    editButton.setTextColor(csl);
                    backButton.setTextColor(csl);

                    // Airline logo
                    final String airlineLogo = flightObj.optString("airline_logo");
                    // The logo URL's last path segment, without extension and in lower case, names
                    // the cached file. Example: ".../logos/AF.png" gives logoId "af" and file
                    // "picture_flight_logo_img_af.png".
                    if (!AppUtils.isBlank(airlineLogo)) {
                        final Context context = getActivity().getApplicationContext();
                        // lastIndexOf returns -1 when there is no '/', so nameStart becomes 0 and
                        // the whole string is used.
                        int nameStart = airlineLogo.lastIndexOf("/") + 1;
                        int nameEnd = airlineLogo.lastIndexOf(".");
                        // A dot that comes before the last '/', or no dot at all, means there is
                        // no extension. The name then runs to the end of the string, so
                        // ".../v1.2/AF" gives "af".
                        if (nameEnd < nameStart) {
                            nameEnd = airlineLogo.length();
                        }
                        final String logoId = airlineLogo.substring(nameStart, nameEnd).toLowerCase();
                        // Passes the cache file name, the remote URL, the target ImageView and the
                        // graphics root directory to the activity's ImageLoader.
                        getActivityHelper().displayWithOptions("picture_flight_logo_img_" + logoId + ".png", airlineLogo,
                                (ImageView) result.findViewById(R.id.hearderTransportLogoIV),
                                context,
                                false,
                                StoragePaths.getInstance(getActivity().getApplicationContext()).getGraphicsDirRoot(), true);
                    } else {
                        result.findViewById(R.id.hearderTransportLogoIV).setVisibility(View.GONE);
                    }
                    // Local Arrival
                    final JSONObject arrivalJson = flightObj.optJSONObject("transport_arrival_airport");
                    // The IATA code view starts hidden and is shown only when
                    // "transport_arrival_airport" exists and has a non-blank "iata".
                    final TextView codeArrivalTitleTV = (TextView) result.findViewById(R.id.codeArrivalTitleTV);
                    codeArrivalTitleTV.setVisibility(View.GONE);
                    // Records whether this code appeared. The typeface step below shows the codes
                    // only when both ends have one.
                    boolean displayArrivalCode = false;
                    if (arrivalJson != null) {
                        final String arrivalCode = arrivalJson.optString("iata");
                        if (!AppUtils.isBlank(arrivalCode)) {
                            displayArrivalCode = true;
                            codeArrivalTitleTV.setVisibility(View.VISIBLE);
                            codeArrivalTitleTV.setText(arrivalCode);
                        }
                    }
                    // Local Departure
                    final JSONObject departureJson = flightObj.optJSONObject("transport_departure_airport");
                    // Mirrors the arrival code logic for the departure airport object.
                    final TextView codeDepartureTitleTV = (TextView) result.findViewById(R.id.codeDepartureTitleTV);
                    codeDepartureTitleTV.setVisibility(View.GONE);
                    boolean displayDepartureCode = false;
                    if (departureJson != null) {
                        final String departureCode = departureJson.optString("iata");
                        if (!AppUtils.isBlank(departureCode)) {
                            displayDepartureCode = true;
                            codeDepartureTitleTV.setVisibility(View.VISIBLE);
                            codeDepartureTitleTV.setText(departureCode);
                        }
                    }
                    // Transport mode icon
                    final String mode = flightObj.optString("transport_type");
                    // Header image and icon glyph both come from GuideUtils, looked up by the
                    // transport type string.
                    final ImageView i = (ImageView) result.findViewById(R.id.travelHeaderIV);
                    i.setImageResource(GuideUtils.getTransportDrawable(mode));
                    final TextView t = ((TextView) result.findViewById(R.id.iconTransportMode));
                    t.setText(GuideUtils.getTransportIcon(mode));
                    t.setTypeface(FontUtils.getIconTypeface(result.getContext()));
                    t.setBackgroundColor(AppUtils.getColor(getActivity().getApplicationContext(), R.color.darkGreyColor_pressed));
                    // Titres
                    final String departure = flightObj.optString("departure_city");
                    // Titles use the city names; a missing city leaves its title empty.
                    final String arrival = flightObj.optString("arrival_city");
                    // Despite the name, departureBlank and arrivalBlank are true when the city has
                    // text. The four branches below come down to each title showing its own city
                    // or "".
                    boolean departureBlank = !AppUtils.isBlank(departure);
                    boolean arrivalBlank = !AppUtils.isBlank(arrival);
                    // Titres affichés
                    final TextView departureTitleTV = (TextView) result.findViewById(R.id.departureTitleTV);
                    // Covers all four combinations of present and missing city names.
                    final TextView arrivalTitleTV = (TextView) result.findViewById(R.id.arrivalTitleTV);
                    if (departureBlank && arrivalBlank) {
                        departureTitleTV.setText(departure);
                        arrivalTitleTV.setText(arrival);
                    } else if (departureBlank) {
                        departureTitleTV.setText(departure);
                        arrivalTitleTV.setText("");
                    } else if (arrivalBlank) {
                        departureTitleTV.setText("");
                        arrivalTitleTV.setText(arrival);
                    } else {
                        arrivalTitleTV.setText("");
                        departureTitleTV.setText("");
                    }
                    final Typeface boldTypeface = FontUtils.kelsonBold(getActivity().getApplicationContext());
                    final Typeface lightTypeface = FontUtils.openSansLight(getActivity().getApplicationContext());
                    // Both codes present: titles bold and codes light. Otherwise both codes are
                    // hidden, even one that was set above, so a lone code never shows.
                    if (displayArrivalCode && displayDepartureCode) {
                        departureTitleTV.setTypeface(boldTypeface);
                        arrivalTitleTV.setTypeface(boldTypeface);
                        codeArrivalTitleTV.setVisibility(View.VISIBLE);
                        codeDepartureTitleTV.setVisibility(View.VISIBLE);
                        codeArrivalTitleTV.setTypeface(lightTypeface);
                        codeDepartureTitleTV.setTypeface(lightTypeface);
                    } else {
                        departureTitleTV.setTypeface(lightTypeface);
                        arrivalTitleTV.setTypeface(lightTypeface);
                        codeArrivalTitleTV.setVisibility(View.GONE);
                        codeDepartureTitleTV.setVisibility(View.GONE);
                        codeArrivalTitleTV.setTypeface(boldTypeface);
                        codeDepartureTitleTV.setTypeface(boldTypeface);
                    }
                    // Compagnie et numéro
                    final String compagnie = flightObj.optString("airline_company");
                    // Both flags are true when the value has text. The chain below shows both
                    // values, hides the whole table when neither exists, or hides just the missing
                    // one.
                    final boolean compagnieBlank = !AppUtils.isBlank(compagnie);
                    final String transportNumber = flightObj.optString("transport_number");
                    final boolean transportNumberBlank = !AppUtils.isBlank(transportNumber);
                    // Numéro de voyage et compagnie aérienne
                    if (compagnieBlank && transportNumberBlank) {
                        ((TextView) result.findViewById(R.id.transporNumberValueTV)).setText(transportNumber);
                        ((TextView) result.findViewById(R.id.companyValueTV)).setText(compagnie);
                    } else if (AppUtils.isBlank(compagnie) && AppUtils.isBlank(transportNumber)) {
                        // Reached only when both values are blank, which also means both flags
                        // above are false.
                        final View tl = result.findViewById(R.id.compNumberTL);
                        tl.setVisibility(View.GONE);
                    } else if (compagnieBlank) {
                        result.findViewById(R.id.transporNumberValueTV).setVisibility(View.GONE);
                        ((TextView) result.findViewById(R.id.companyValueTV)).setText(compagnie);
                    } else if (transportNumberBlank) {
                        result.findViewById(R.id.companyValueTV).setVisibility(View.GONE);
                        ((TextView) result.findViewById(R.id.transporNumberValueTV)).setText(transportNumber);
                    }

                    // contenu départ, aeroport, terminal et gate
                    departureAirport = flightObj.optString("departure_airport");
                    // Despite their names, these flags are true when the field has text; timeBlank
                    // works the same way. They decide which departure rows stay visible.
                    boolean departureAirportBlank, departureTerminalBlank;
                    if (!AppUtils.isBlank(departureAirport)) {
                        departureAirportBlank = true;
                    } else {
                        departureAirportBlank = false;
                    }
                    String content = flightObj.optString("departure_terminal");
                    if (!AppUtils.isBlank(content)) {
                        departureTerminalBlank = true;
                    } else {
                        departureTerminalBlank = false;
                    }
                    boolean timeBlank;
                    // A present departure string only counts as a time once it parses. Both the
                    // catch and the timestamp check below can clear timeBlank.
                    content = flightObj.optString("departure");
                    if (!AppUtils.isBlank(content)) {
                        timeBlank = true;
                    } else {
                        timeBlank = false;
                    }
                    // Long date and short time formats follow the device's default locale and time
                    // zone, as does sdf.
                    final java.text.DateFormat dateFormat = java.text.DateFormat.getDateInstance(java.text.DateFormat.LONG);
                    final java.text.DateFormat timeFormat = java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT);
                    // -1 marks "no parsed departure". The later day-difference and visibility
                    // checks depend on this initial value.
                    long departureTimestamp = -1;
                    SimpleDateFormat sdf = null;
                    try {
                        // The departure string must look like 2024-05-01T14:30:00 with no zone. It
                        // is parsed in the device's default time zone.
                        sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        content = flightObj.optString("departure");
                        // A blank or malformed "departure" throws ParseException here. The date
                        // and time views then keep whatever the layout holds, and timeBlank is
                        // cleared.
                        Date date = sdf.parse(content);
                        departureTimestamp = date.getTime();
                        ((TextView) result.findViewById(R.id.dateDepartureTV)).setText(dateFormat.format(departureTimestamp));
                        // The date is always shown once parsed, but the clock time only when
                        // "departure_has_time" is true, so date-only entries don't show a midnight
                        // time.
                        final boolean departureHasTime = flightObj.optBoolean("departure_has_time");
                        final TextView depTimeV = (TextView) result.findViewById(R.id.timeDepartureTV);
                        if (departureHasTime) {
                            content = timeFormat.format(departureTimestamp);
                            depTimeV.setText(content);
                        } else {
                            depTimeV.setText("");
                        }
                    } catch (ParseException ignored) {
                        timeBlank = false;
                    }
                    // A parse that gives the epoch or earlier (timestamp below 1) is treated as no
                    // departure time.
                    if (timeBlank && departureTimestamp < 1) {
                        timeBlank = false;
                    }

                    // When there is no airport, no terminal and no usable time, the whole
                    // departure block (title, place line and terminal line) is hidden.
                    if (!departureAirportBlank && !departureTerminalBlank && !timeBlank) {
                        result.findViewById(R.id.departureCityNameTV).setVisibility(View.GONE);
                        result.findViewById(R.id.depInfoTitle).setVisibility(View.GONE);
                        result.findViewById(R.id.departureTerminalNumberTV).setVisibility(View.GONE);
                    } else {
                        // The place line prefers the airport name; failing that it shows the
                        // formatted departure date, and otherwise it is hidden.
                        if (departureAirportBlank) {
                            final String city = flightObj.optString("departure_airport");
                            ((TextView) result.findViewById(R.id.departureCityNameTV)).setText(city);
                        } else if (timeBlank) {
                            ((TextView) result.findViewById(R.id.departureCityNameTV)).setText(dateFormat.format(departureTimestamp));
                        } else {
                            result.findViewById(R.id.departureCityNameTV).setVisibility(View.GONE);
                        }
                        if (departureTerminalBlank) {
                            // The terminal text gets a prefix that depends on the transport type,
                            // looked up by GuideUtils. The prefix is placed before the raw
                            // "departure_terminal" value.
                            final String prefix = GuideUtils.getTerminalPrefix(mode, result.getContext());
                            final String number = prefix + flightObj.optString("departure_terminal");
                            ((TextView) result.findViewById(R.id.departureTerminalNumberTV)).setText(number);
                        } else {
                            result.findViewById(R.id.departureTerminalNumberTV).setVisibility(View.GONE);
                        }
                    }
                    // contenu arrivée
                    boolean arrivalTimeBlank;
                    // The "arrival" string is parsed only when "arrival_has_time" is true. Without
                    // it, arrivalTimestamp stays -1 and the check after the try clears
                    // arrivalTimeBlank.
                    content = flightObj.optString("arrival");
                    if (!AppUtils.isBlank(content)) {
                        arrivalTimeBlank = true;
                    } else {
                        arrivalTimeBlank = false;
                    }
                    // Both arrival views are cleared first, so a missing time or a parse failure
                    // leaves them empty, not showing layout defaults.
                    long arrivalTimestamp = -1;
                    try {
                        final TextView daysDiffTV = (TextView) result.findViewById(R.id.timeArrivalDayNumberTV);
                        final TextView depTimeV = (TextView) result.findViewById(R.id.timeArrivalTV);
                        depTimeV.setText("");
                        daysDiffTV.setText("");
                        final boolean arrivalHasTime = flightObj.optBoolean("arrival_has_time");
                        if (arrivalHasTime) {
                            if (sdf == null) {
                                sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                            }
                            // sdf.parse throws ParseException for a blank or malformed string. The
                            // catch clears arrivalTimeBlank and leaves both views empty.
                            arrivalTimestamp = sdf.parse(content).getTime();
                            content = timeFormat.format(arrivalTimestamp);
                            depTimeV.setText(content);
                            // Days between the calendar days of departure and arrival, each cut to
                            // start of day by Utils. Example: departing late one evening and
                            // landing early two days later gives 2, shown as "(+2)"; landing on
                            // the previous calendar day gives -1, shown as "(-1)". Zero shows
                            // nothing.
                            int arrivalDelta = (int) Utils.daysBetweenSigned(Utils.startOfDayMillis(departureTimestamp), Utils.startOfDayMillis(arrivalTimestamp));
                            if (arrivalDelta != 0) {
                                String txt;
                                if (arrivalDelta > 0) {
                                    txt = "(+" + arrivalDelta + ")";
                                } else {
                                    txt = "(" + arrivalDelta + ")";
                                }
                                daysDiffTV.setText(txt);
                            }
                        }
                    } catch (ParseException ignored) {

                        arrivalTimeBlank = false;
                    }
                    // As with departure, a timestamp below 1 counts as no arrival time.
                    if (arrivalTimeBlank && arrivalTimestamp < 1) {
                        arrivalTimeBlank = false;
                    }

                    // True when "arrival_airport" has text, and likewise for the terminal flag
                    // below.
                    boolean arrivalAirportBlank;
                    if (!AppUtils.isBlank(flightObj.optString("arrival_airport"))) {
                        arrivalAirportBlank = true;
                    } else {
                        arrivalAirportBlank = false;
                    }
                    boolean arrivalTerminalBlank;
                    if (!AppUtils.isBlank(flightObj.optString("arrival_terminal"))) {
                        arrivalTerminalBlank = true;
                    } else {
                        arrivalTerminalBlank = false;
                    }

                    // display arrival titleTV if needed
                    if (!arrivalAirportBlank && !arrivalTerminalBlank && !arrivalTimeBlank) {
                        // With no airport, terminal or usable arrival time, the arrival title and
                        // both lines are hidden.
                        result.findViewById(R.id.arrivalInfoTitle).setVisibility(View.GONE);
                        result.findViewById(R.id.arrivalCityNameTV).setVisibility(View.GONE);
                        result.findViewById(R.id.arrivalTerminalNumberTV).setVisibility(View.GONE);
                    } else {
                        // Same order of preference as departure: airport name, then the formatted
                        // arrival date, then hidden.
                        if (arrivalAirportBlank) {
                            final String city = flightObj.optString("arrival_airport");
                            ((TextView) result.findViewById(R.id.arrivalCityNameTV)).setText(city);
                        } else if (arrivalTimeBlank) {
                            ((TextView) result.findViewById(R.id.arrivalCityNameTV)).setText(dateFormat.format(arrivalTimestamp));
                        } else {
                            result.findViewById(R.id.arrivalCityNameTV).setVisibility(View.GONE);
                        }
                        if (arrivalTerminalBlank) {
                            final String prefix = GuideUtils.getTerminalPrefix(mode, result.getContext());
                            final String number = prefix + flightObj.optString("arrival_terminal");
                            ((TextView) result.findViewById(R.id.arrivalTerminalNumberTV)).setText(number);
                        } else {
                            result.findViewById(R.id.arrivalTerminalNumberTV).setVisibility(View.GONE);
                        }
                    }


                    // Commentaire
                    String reference = flightObj.optString("reservation_reference");
                    // validContent means a reservation reference is present; validComment means
                    // the comments text is present.
                    boolean validContent = !AppUtils.isBlank(reference);
                    String comments = flightObj.optString("comments");
                    boolean validComment = !AppUtils.isBlank(comments);
                    // Gestion de l'affichage
                    if (!validComment && !validContent) {
                        // Nothing to show: the block, the reservation row, the separator and the
                        // comments are all hidden. Otherwise only the missing part is hidden.
                        result.findViewById(R.id.additionalInfoLL).setVisibility(View.GONE);
                        result.findViewById(R.id.reservationLL).setVisibility(View.GONE);
                        result.findViewById(R.id.additionalInfoSeparator).setVisibility(View.GONE);
                        result.findViewById(R.id.commentsTV).setVisibility(View.GONE);
                    } else {
                        if (validContent) {
                            ((TextView) result.findViewById(R.id.reservationRefTV)).setText(reference);
                        } else {
                            result.findViewById(R.id.reservationLL).setVisibility(View.GONE);
                        }
                        if (validComment) {
                            ((TextView) result.findViewById(R.id.commentsTV)).setText(comments);
                        } else {
                            result.findViewById(R.id.additionalInfoSeparator).setVisibility(View.GONE);
                            result.findViewById(R.id.commentsTV).setVisibility(View.GONE);
                        }
                    }

                    // Craft
                    final String craft = flightObj.optString("transport_craft");
                    // craftBlank is true when the craft text exists; without it the craft row is
                    // hidden.
                    final boolean craftBlank = !AppUtils.isBlank(craft);
                    if (craftBlank) {
                        ((TextView) result.findViewById(R.id.transportCraftRefTV)).setText(craft);
                    } else {
                        result.findViewById(R.id.transportCraftLL).setVisibility(View.GONE);
                    }

                    // Duration
                    final View v = result.findViewById(R.id.flightDurationLL);
                    // Hidden by default; shown only when a positive duration formats to non-blank
                    // text.
                    v.setVisibility(View.GONE);
                    // "transport_duration" is in seconds; optLong returns 0 when the key is
                    // missing or not numeric, which keeps the row hidden.
                    final long durationInSeconds = flightObj.optLong("transport_duration");
                    if (durationInSeconds > 0) {
                        // Seconds to milliseconds for Utils.formatDuration, so 9000 s becomes
                        // 9,000,000 ms.
                        final String txt = Utils.formatDuration(getActivity().getApplicationContext(), durationInSeconds * 1000L);
                        if (!AppUtils.isBlank(txt)) {
                            ((TextView) result.findViewById(R.id.flightDurationRefTV)).setText(txt);
                            // The title text depends on the transport type: a flight-duration
                            // label for planes, a general duration label otherwise.
                            if ("Plane".equalsIgnoreCase(mode)) {
                                ((TextView) result.findViewById(R.id.flightDurationTitleTV)).setText(R.string.Flight_duration);
                            } else {
                                ((TextView) result.findViewById(R.id.flightDurationTitleTV)).setText(R.string.Duration_tow_points_);
                            }
                            v.setVisibility(View.VISIBLE);
                        }
                    }

                    // Edit, delete, directions, weather and share are hidden in this layout.
                    result.findViewById(R.id.editBtn).setVisibility(View.GONE);
                    result.findViewById(R.id.deleteBtn).setVisibility(View.GONE);
                    result.findViewById(R.id.directionLL).setVisibility(View.GONE);
                    result.findViewById(R.id.weatherLL).setVisibility(View.GONE);
                    result.findViewById(R.id.shareBtn).setVisibility(View.GONE);
                    result.findViewById(R.id.editBtn).setVisibility(View.GONE);
                    result.findViewById(R.id.deleteBtn).setVisibility(View.GONE);
                } catch (final Exception e) {
                    AppUtils.logException(e, false);
                    dismiss();
                }

            } else {
                // Plane layout: the header setup matches the other branch, then flight-only data
                // is added: estimated times, gates, baggage claim, tags, check-in link, weather,
                // map route and ride button. Missing values show "-" in place of hiding single
                // rows.
                result = inflater.inflate(R.layout.voyage_transport_flight_dialog, container);
                // Any exception in this block dismisses the dialog without logging.
                try {
                    parallaxScrollView = (ScrollView) result.findViewById(R.id.parallaxId);
                    ((ScrollViewParallaxAnim) parallaxScrollView).setScrollListener(FlightDetailDialog.this);
                    ((ScrollViewParallaxAnim) parallaxScrollView).setParallaxViewId(R.id.travelHeaderIV);
                    bannerView = result.findViewById(R.id.bannerPoiViewFL);
                    bannerView.setOnTouchListener(new EqClosure4(this));
                    bannerView.setBackgroundColor(Color.TRANSPARENT);
                    // gestion des boutons
                    backButton = (TextView) result.findViewById(R.id.backBtn);
                    shareButton = (TextView) result.findViewById(R.id.shareBtn);
                    editButton = (TextView) result.findViewById(R.id.editBtn);
                    deleteButton = (TextView) result.findViewById(R.id.deleteBtn);
                    final int alpha = Math.abs(127);

                    deleteButton.setBackgroundColor(Color.argb(alpha, shadowRed, shadowGreen, shadowBlue));
                    shareButton.setBackgroundColor(Color.argb(alpha, shadowRed, shadowGreen, shadowBlue));
                    editButton.setBackgroundColor(Color.argb(alpha, shadowRed, shadowGreen, shadowBlue));
                    backButton.setBackgroundColor(Color.argb(alpha, shadowRed, shadowGreen, shadowBlue));
                    // button text colors
                    final int[] colors = new int[]{pressedTextColor, defaultTextColor, Color.WHITE};
                    final ColorStateList csl = new ColorStateList(colorStates, colors);
                    deleteButton.setTextColor(csl);
                    shareButton.setTextColor(csl);
                    editButton.setTextColor(csl);
                    backButton.setTextColor(csl);

                    // One parser is shared for scheduled and estimated times, all in the form
                    // 2024-05-01T14:30:00 and read in the device's default time zone. The check-in
                    // code uses a separate parser set to the airport's zone.
                    final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    final java.text.DateFormat dateFormat = java.text.DateFormat.getDateInstance(java.text.DateFormat.LONG);
                    final java.text.DateFormat timeFormat = java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT);
                    // Airline logo
                    final String airlineLogo = flightObj.optString("airline_logo_small");
                    // Same cache-name rule as the other branch, but from "airline_logo_small".
                    // Example: ".../small/BA.png" gives "picture_flight_logo_img_ba.png".
                    if (!AppUtils.isBlank(airlineLogo)) {
                        final Context context = getActivity().getApplicationContext();
                        int nameStart = airlineLogo.lastIndexOf("/") + 1;
                        int nameEnd = airlineLogo.lastIndexOf(".");
                        if (nameEnd < nameStart) {
                            nameEnd = airlineLogo.length();
                        }
                        final String logoId = airlineLogo.substring(nameStart, nameEnd).toLowerCase();
                        getActivityHelper().displayWithOptions("picture_flight_logo_img_" + logoId + ".png", airlineLogo,
                                (ImageView) result.findViewById(R.id.hearderTransportLogoIV),
                                context,
                                false,
                                StoragePaths.getInstance(getActivity().getApplicationContext()).getGraphicsDirRoot(), true);
                    } else {
                        result.findViewById(R.id.hearderTransportLogoIV).setVisibility(View.GONE);
                    }

                    // Terminals are read early because the departure and arrival blocks below both
                    // use them.
                    String arrivalTerminal = flightObj.optString("arrival_terminal");
                    String departureTerminal = flightObj.optString("departure_terminal");

                    // Local Arrival
                    final JSONObject localArrivalJson = flightObj.optJSONObject("transport_arrival_airport");
                    // Same code handling as the other branch; the arrival airport object is kept
                    // for the weather lookup further down.
                    final TextView codeArrivalTitleTV = (TextView) result.findViewById(R.id.codeArrivalTitleTV);
                    codeArrivalTitleTV.setVisibility(View.GONE);
                    boolean displayArrivalCode = false;
                    if (localArrivalJson != null) {
                        final String arrivalCode = localArrivalJson.optString("iata");
                        if (!AppUtils.isBlank(arrivalCode)) {
                            displayArrivalCode = true;
                            codeArrivalTitleTV.setVisibility(View.VISIBLE);
                            codeArrivalTitleTV.setText(arrivalCode);
                        }
                    }
                    // Don't display Lounge Info
                    View tableLayout = result.findViewById(R.id.departureLoungeLL);
                    // The lounge row is always hidden in this layout.
                    tableLayout.setVisibility(View.GONE);

                    // Local Departure
                    final JSONObject localDepartureJson = flightObj.optJSONObject("transport_departure_airport");
                    // Stays null unless the departure airport object exists. A blank or null
                    // region turns off the check-in link later on.
                    String departureTimeZoneRegion = null;
                    final TextView codeDepartureTitleTV = (TextView) result.findViewById(R.id.codeDepartureTitleTV);
                    codeDepartureTitleTV.setVisibility(View.GONE);
                    boolean displayDepartureCode = false;
                    if (localDepartureJson != null) {
                        final String departureCode = localDepartureJson.optString("iata");
                        if (!AppUtils.isBlank(departureCode)) {
                            displayDepartureCode = true;
                            codeDepartureTitleTV.setVisibility(View.VISIBLE);
                            codeDepartureTitleTV.setText(departureCode);
                        }
                        // optString returns "" for a missing key, which AppUtils.isBlank then
                        // treats the same as null.
                        departureTimeZoneRegion = localDepartureJson.optString("time_zone_region_name");
                    }
                    // Transport mode icon
                    final String mode = flightObj.optString("transport_type");
                    // Unlike the other branch, no icon typeface is set here.
                    final TextView t = (TextView) result.findViewById(R.id.iconTransportMode);
                    t.setText(GuideUtils.getTransportIcon(mode));
                    t.setBackgroundColor(AppUtils.getColor(getActivity().getApplicationContext(), R.color.darkGreyColor_pressed));
                    // Titres
                    final String departure = flightObj.optString("departure_city");
                    final String arrival = flightObj.optString("arrival_city");
                    boolean departureBlank = !AppUtils.isBlank(departure);
                    boolean arrivalBlank = !AppUtils.isBlank(arrival);
                    // Titres affichés
                    final TextView departureTitleTV = (TextView) result.findViewById(R.id.departureTitleTV);
                    final TextView arrivalTitleTV = (TextView) result.findViewById(R.id.arrivalTitleTV);
                    if (departureBlank && arrivalBlank) {
                        departureTitleTV.setText(departure);
                        arrivalTitleTV.setText(arrival);
                    } else if (departureBlank) {
                        departureTitleTV.setText(departure);
                        arrivalTitleTV.setText("");
                    } else if (arrivalBlank) {
                        departureTitleTV.setText("");
                        arrivalTitleTV.setText(arrival);
                    } else {
                        arrivalTitleTV.setText("");
                        departureTitleTV.setText("");
                    }
                    // Same rule as the other branch: the codes show, light over bold titles, only
                    // when both ends have one.
                    final Typeface boldTypeface = FontUtils.kelsonBold(getActivity().getApplicationContext());
                    final Typeface lightTypeface = FontUtils.openSansLight(getActivity().getApplicationContext());
                    if (displayArrivalCode && displayDepartureCode) {
                        departureTitleTV.setTypeface(boldTypeface);
                        arrivalTitleTV.setTypeface(boldTypeface);
                        codeArrivalTitleTV.setVisibility(View.VISIBLE);
                        codeDepartureTitleTV.setVisibility(View.VISIBLE);
                        codeArrivalTitleTV.setTypeface(lightTypeface);
                        codeDepartureTitleTV.setTypeface(lightTypeface);
                    } else {
                        departureTitleTV.setTypeface(lightTypeface);
                        arrivalTitleTV.setTypeface(lightTypeface);
                        codeArrivalTitleTV.setVisibility(View.GONE);
                        codeDepartureTitleTV.setVisibility(View.GONE);
                        codeArrivalTitleTV.setTypeface(boldTypeface);
                        codeDepartureTitleTV.setTypeface(boldTypeface);
                    }
                    // Compagnie et numéro
                    final String compagnie = flightObj.optString("airline_company");
                    // compagnieBlank and transportNumberBlank are true when the value has text.
                    final boolean compagnieBlank = !AppUtils.isBlank(compagnie);
                    String transportNumber;
                    // The displayed number joins the airline code and flight number with a space,
                    // for example "AF" and "1234" give "AF 1234". If either is blank it falls back
                    // to "transport_number".
                    String airlineCode = flightObj.optString("airline_code");
                    String flightNumber = flightObj.optString("flight_number");
                    if (!AppUtils.isBlank(airlineCode) && !AppUtils.isBlank(flightNumber)) {
                        transportNumber = airlineCode + " " + flightNumber;
                    } else {
                        transportNumber = flightObj.optString("transport_number");
                    }
                    final boolean transportNumberBlank = !AppUtils.isBlank(transportNumber);
                    // Numéro de voyage et compagnie aérienne
                    if (compagnieBlank && transportNumberBlank) {
                        ((TextView) result.findViewById(R.id.transporNumberValueTV)).setText(transportNumber);
                        ((TextView) result.findViewById(R.id.companyValueTV)).setText(compagnie);
                    } else if (AppUtils.isBlank(compagnie) && AppUtils.isBlank(transportNumber)) {
                        final View tl = result.findViewById(R.id.compNumberTL);
                        tl.setVisibility(View.GONE);
                    } else if (compagnieBlank) {
                        result.findViewById(R.id.transporNumberValueTV).setVisibility(View.GONE);
                        ((TextView) result.findViewById(R.id.companyValueTV)).setText(compagnie);
                    } else if (transportNumberBlank) {
                        result.findViewById(R.id.companyValueTV).setVisibility(View.GONE);
                        ((TextView) result.findViewById(R.id.transporNumberValueTV)).setText(transportNumber);
                    }

                    // The raw departure string is kept; the check-in code parses it again in the
                    // departure airport's time zone.
                    String departureTime = flightObj.optString("departure");
                    // contenu départ, aeroport, terminal et gate
                    long departureTimestamp = -1;
                    // A parse failure is logged, the date view keeps its layout default and
                    // departureTimestamp stays -1. Later checks need it above 1 before showing a
                    // time.
                    if (!AppUtils.isBlank(departureTime)) {
                        try {
                            departureTimestamp = sdf.parse(departureTime).getTime();
                            if (departureTimestamp > 1) {
                                ((TextView) result.findViewById(R.id.dateDepartureTV)).setText(dateFormat.format(departureTimestamp));

                            }
                        } catch (final Exception e) {
                            AppUtils.logException(e, false);
                        }
                    }

                    // Each flag below is true when its field has text. They choose between the
                    // value and "-" and decide whether to hide the departure section.
                    departureAirport = flightObj.optString("departure_airport");
                    String departureEstimated = flightObj.optString("estimated_departure");
                    String departureGate = flightObj.optString("estimated_departure_gate");
                    boolean departureAirportBlank = !AppUtils.isBlank(departureAirport);
                    boolean departureTerminalBlank = !AppUtils.isBlank(departureTerminal);
                    boolean departureEstimatedTimeBlank = !AppUtils.isBlank(departureEstimated);
                    boolean departureGateBlank = !AppUtils.isBlank(departureGate);
                    // Missing values show "-" so every row of the departure table keeps its place.
                    if (departureAirportBlank) {
                        ((TextView) result.findViewById(R.id.departureCityNameTV)).setText(departureAirport);
                    } else {
                        ((TextView) result.findViewById(R.id.departureCityNameTV)).setText("-");
                    }
                    if (departureTerminalBlank) {
                        ((TextView) result.findViewById(R.id.departureTerminalNumberTV)).setText(departureTerminal);
                    } else {
                        ((TextView) result.findViewById(R.id.departureTerminalNumberTV)).setText("-");
                    }
                    try {
                        boolean departureHasTime = flightObj.optBoolean("departure_has_time");
                        // The scheduled time shows only for a parsed departure whose
                        // "departure_has_time" flag is true; otherwise "-".
                        if (departureTimestamp > 1 && departureHasTime) {
                            ((TextView) result.findViewById(R.id.timeDepartureTV)).setText(timeFormat.format(departureTimestamp));
                        } else {
                            ((TextView) result.findViewById(R.id.timeDepartureTV)).setText("-");
                        }
                    } catch (final Exception e) {
                        AppUtils.logException(e, false);
                    }
                    try {
                        // The estimated departure is shown as a clock time only. A malformed value
                        // shows "-" through the ParseException catch.
                        if (departureEstimatedTimeBlank) {
                            ((TextView) result.findViewById(R.id.departureEstimatedTV)).setText(timeFormat.format(sdf.parse(departureEstimated).getTime()));
                        } else {
                            ((TextView) result.findViewById(R.id.departureEstimatedTV)).setText("-");
                        }
                    } catch (final ParseException e) {
                        ((TextView) result.findViewById(R.id.departureEstimatedTV)).setText("-");
                    }
                    if (departureGateBlank) {
                        ((TextView) result.findViewById(R.id.gateDepartureNumberTV)).setText(departureGate);
                    } else {
                        ((TextView) result.findViewById(R.id.gateDepartureNumberTV)).setText("-");
                    }

                    // The section is hidden only when airport, terminal, estimated time and gate
                    // are all missing. A scheduled time alone does not keep it visible.
                    if (!departureAirportBlank && !departureTerminalBlank && !departureEstimatedTimeBlank && !departureGateBlank) {
                        result.findViewById(R.id.depInfoTitle).setVisibility(View.GONE);
                        result.findViewById(R.id.depInfoContentTL).setVisibility(View.GONE);
                    }

                    // contenu arrivée
                    String arrivalAirport = flightObj.optString("arrival_airport");
                    // Each flag below is true when its field has text. The estimated arrival
                    // string itself is only read later, when it is parsed.
                    String arrivalGate = flightObj.optString("estimated_arrival_gate");
                    String arrivalTime = flightObj.optString("arrival");
                    boolean arrivalAirportBlank = !AppUtils.isBlank(arrivalAirport);
                    boolean arrivalEstimatedTimeBlank = !AppUtils.isBlank(flightObj.optString("estimated_arrival"));
                    boolean arrivalTerminalBlank = !AppUtils.isBlank(arrivalTerminal);
                    boolean arrivalGateBlank = !AppUtils.isBlank(arrivalGate);
                    boolean arrivalTimeBlank = !AppUtils.isBlank(arrivalTime);
                    // As for departure, missing airport and terminal show "-".
                    if (arrivalAirportBlank) {
                        ((TextView) result.findViewById(R.id.arrivalCityNameTV)).setText(arrivalAirport);
                    } else {
                        ((TextView) result.findViewById(R.id.arrivalCityNameTV)).setText("-");
                    }
                    if (arrivalTerminalBlank) {
                        ((TextView) result.findViewById(R.id.arrivalTerminalNumberTV)).setText(arrivalTerminal);
                    } else {
                        ((TextView) result.findViewById(R.id.arrivalTerminalNumberTV)).setText("-");
                    }
                    // Stays -1 unless "arrival_has_time" is set and parsing succeeds.
                    long arrivalTimestamp = -1;
                    final TextView arrivalTimeTV = (TextView) result.findViewById(R.id.timeArrivalTV);
                    final TextView arrivalDaysTV = (TextView) result.findViewById(R.id.timeArrivalDayNumberTV);
                    try {
                        // A date-only arrival shows "-" and no day offset.
                        if (flightObj.optBoolean("arrival_has_time")) {
                            arrivalTimestamp = sdf.parse(arrivalTime).getTime();
                            if (arrivalTimestamp > 1) {
                                arrivalTimeTV.setText(timeFormat.format(arrivalTimestamp));
                            }
                            // Day offset against the scheduled departure's calendar day. Example:
                            // two calendar days apart gives "(+2)", the same day gives "".
                            // departureTimestamp is -1 here if the departure did not parse.
                            int deltaDays = (int) Utils.daysBetweenSigned(Utils.startOfDayMillis(departureTimestamp), Utils.startOfDayMillis(arrivalTimestamp));
                            if (deltaDays != 0) {
                                String txt;
                                if (deltaDays > 0) {
                                    txt = "(+" + deltaDays + ")";
                                } else {
                                    txt = "(" + deltaDays + ")";
                                }
                                arrivalDaysTV.setText(txt);
                            } else {
                                arrivalDaysTV.setText("");
                            }
                        } else {
                            arrivalTimeTV.setText("-");
                            arrivalDaysTV.setText("");

                        }
                    } catch (final ParseException e) {
                        arrivalTimeTV.setText("-");
                        arrivalDaysTV.setText("");
                        arrivalTimeBlank = false;
                    }

                    // A present arrival string that gave no positive timestamp is treated as
                    // absent when deciding whether to hide the arrival section.
                    if (arrivalTimeBlank && arrivalTimestamp < 1) {
                        arrivalTimeBlank = false;
                    }
                    final TextView arrivalEstimatedDaysTV = (TextView) result.findViewById(R.id.arrivalEstimatedDayNumberTV);
                    final TextView arrivalEstimatedTimeTV = (TextView) result.findViewById(R.id.arrivalEstimatedTV);
                    // The estimated arrival needs both "estimated_arrival" and "arrival_has_time".
                    // If an estimated departure also exists, the day offset is measured from its
                    // calendar day. Otherwise it is measured from the scheduled departure.
                    long arrivalEstimatedTimestamp = -1;
                    try {
                        if (arrivalEstimatedTimeBlank && departureEstimatedTimeBlank && flightObj.optBoolean("arrival_has_time")) {
                            String estimated = flightObj.optString("estimated_arrival");
                            arrivalEstimatedTimestamp = sdf.parse(estimated).getTime();
                            arrivalEstimatedTimeTV.setText(timeFormat.format(arrivalEstimatedTimestamp));
                            // Parses "estimated_departure" a second time. A ParseException from
                            // either parse falls to the catch, which shows "-" and no offset.
                            int deltaDays = (int) Utils.daysBetweenSigned(Utils.startOfDayMillis(sdf.parse(flightObj.optString("estimated_departure")).getTime()), Utils.startOfDayMillis(arrivalEstimatedTimestamp));
                            if (deltaDays != 0) {
                                String txt;
                                if (deltaDays > 0) {
                                    txt = "(+" + deltaDays + ")";
                                } else {
                                    txt = "(" + deltaDays + ")";
                                }
                                arrivalEstimatedDaysTV.setText(txt);
                            } else {
                                arrivalEstimatedDaysTV.setText("");
                            }

                        } else if (arrivalEstimatedTimeBlank && flightObj.optBoolean("arrival_has_time")) {
                            // Fallback when only the estimated arrival is known: the offset is
                            // measured against the scheduled departure's day. Example: scheduled
                            // to leave the day before the estimated landing gives "(+1)".
                            String estimated = flightObj.optString("estimated_arrival");
                            arrivalEstimatedTimestamp = sdf.parse(estimated).getTime();
                            arrivalEstimatedTimeTV.setText(timeFormat.format(arrivalEstimatedTimestamp));
                            int deltaDays = (int) Utils.daysBetweenSigned(Utils.startOfDayMillis(departureTimestamp), Utils.startOfDayMillis(arrivalEstimatedTimestamp));
                            if (deltaDays != 0) {
                                String txt;
                                if (deltaDays > 0) {
                                    txt = "(+" + deltaDays + ")";
                                } else {
                                    txt = "(" + deltaDays + ")";
                                }
                                arrivalEstimatedDaysTV.setText(txt);
                            } else {
                                arrivalEstimatedDaysTV.setText("");
                            }

                        } else {
                            // No estimated arrival, or a date-only arrival: "-" and no offset.
                            arrivalEstimatedTimeTV.setText("-");
                            arrivalEstimatedDaysTV.setText("");
                        }
                    } catch (final ParseException e) {
                        arrivalEstimatedTimeTV.setText("-");
                        arrivalEstimatedDaysTV.setText("");
                        arrivalEstimatedTimeBlank = false;
                    }

                    // A present estimated arrival that did not yield a positive timestamp is
                    // treated as missing.
                    if (arrivalEstimatedTimeBlank && arrivalEstimatedTimestamp < 1) {
                        arrivalEstimatedTimeBlank = false;
                    }

                    if (arrivalGateBlank) {
                        ((TextView) result.findViewById(R.id.gateArrivalNumberTV)).setText(arrivalGate);
                    } else {
                        ((TextView) result.findViewById(R.id.gateArrivalNumberTV)).setText("-");
                    }

                    // The arrival section is hidden only when airport, terminal, gate, estimated
                    // time and scheduled time are all missing.
                    if (!arrivalAirportBlank && !arrivalTerminalBlank && !arrivalGateBlank && !arrivalEstimatedTimeBlank && !arrivalTimeBlank) {
                        result.findViewById(R.id.arrivalInfoTitle).setVisibility(View.GONE);
                        result.findViewById(R.id.arrivalInfoContentTL).setVisibility(View.GONE);
                    }
                    // Baggage claim
                    String scheduled = flightObj.optString("baggage_claim");
                    // The estimated carousel wins over the scheduled one; with neither, the value
                    // and its title are hidden.
                    String estimated = flightObj.optString("estimated_baggage_claim");
                    if (!AppUtils.isBlank(estimated)) {
                        ((TextView) result.findViewById(R.id.baggageClaimTV)).setText(estimated);
                    } else if (!AppUtils.isBlank(scheduled)) {
                        ((TextView) result.findViewById(R.id.baggageClaimTV)).setText(scheduled);
                    } else {
                        result.findViewById(R.id.baggageClaimTV).setVisibility(View.GONE);
                        result.findViewById(R.id.baggageClaimTitleTV).setVisibility(View.GONE);
                    }
                    // Commentaire
                    final String reservationRef = flightObj.optString("reservation_reference");
                    // reservationValid is true when a reservation reference exists; the row then
                    // shows it, otherwise "-".
                    boolean reservationValid = !AppUtils.isBlank(reservationRef);
                    // Tag names are joined by formatTags, for example "Work, Family". An empty or
                    // missing array gives "".
                    final String tag = formatTags(flightObj.optJSONArray("tags"));
                    boolean validTag = !AppUtils.isBlank(tag);
                    String comments = flightObj.optString("comments");
                    // The comments block counts as present when there are tags or comments, so
                    // tags alone still show it.
                    boolean validComment = validTag || !AppUtils.isBlank(comments);
                    if (reservationValid) {
                        ((TextView) result.findViewById(R.id.reservationRefTV)).setText(reservationRef);
                    } else {
                        ((TextView) result.findViewById(R.id.reservationRefTV)).setText("-");
                    }
                    // The duration row shows "-" unless a positive duration formats to non-blank
                    // text, which also sets flightDurationValid.
                    TextView duration = (TextView) result.findViewById(R.id.flightDurationRefTV);
                    duration.setText("-");
                    final long durationInSeconds = flightObj.optLong("transport_duration");
                    boolean flightDurationValid = false;
                    String txt;
                    if (durationInSeconds > 0) {
                        // Seconds to milliseconds, so 5400 s becomes 5,400,000 ms before
                        // formatting.
                        txt = Utils.formatDuration(getActivity().getApplicationContext(), durationInSeconds * 1000L);
                        if (!AppUtils.isBlank(txt)) {
                            duration.setText(txt);
                            flightDurationValid = true;
                        }
                    }
                    // As in the other branch, the craft row is hidden when "transport_craft" is
                    // blank.
                    final String craft = flightObj.optString("transport_craft");
                    final boolean craftBlank = !AppUtils.isBlank(craft);
                    if (craftBlank) {
                        ((TextView) result.findViewById(R.id.transportCraftRefTV)).setText(craft);
                    } else {
                        result.findViewById(R.id.transportCraftLL).setVisibility(View.GONE);
                    }
                    // This content view is hidden only when both the duration and the reservation
                    // are missing; the craft row does not count here.
                    if (!flightDurationValid && !reservationValid) {
                        result.findViewById(R.id.additionalInfoContentTV).setVisibility(View.GONE);
                    }

                    if (validComment) {
                        // Tags go on a new line after the comments. If comments is blank and tags
                        // exist, the text starts with a newline.
                        if (validTag) {
                            ((TextView) result.findViewById(R.id.commentsTV)).setText(comments + "\n" + tag);
                        } else {
                            ((TextView) result.findViewById(R.id.commentsTV)).setText(comments);
                        }
                        // The separator is shown only when at least one row above it (duration,
                        // reservation or craft) is visible.
                        if (!flightDurationValid && !reservationValid && !craftBlank) {
                            result.findViewById(R.id.additionalInfoSeparator).setVisibility(View.GONE);
                        } else {
                            result.findViewById(R.id.additionalInfoSeparator).setVisibility(View.VISIBLE);
                        }
                    } else {
                        result.findViewById(R.id.additionalInfoSeparator).setVisibility(View.GONE);
                        result.findViewById(R.id.commentsTV).setVisibility(View.GONE);
                    }
                    // The whole additional-info block is hidden only when comments, duration,
                    // reservation and craft are all missing.
                    if (!validComment && !flightDurationValid && !reservationValid && !craftBlank) {
                        result.findViewById(R.id.additionalInfoLL).setVisibility(View.GONE);
                    }
                    // Airline check-in
                    View cv = result.findViewById(R.id.filghtCheckingLL);
                    // The check-in section and button start hidden; the code below shows them only
                    // when a link applies and the departure has not passed.
                    View cb = result.findViewById(R.id.flightCheckBtn);
                    cv.setVisibility(View.GONE);
                    cb.setVisibility(View.GONE);

                    // Check-in needs the departure airport's time zone region and a
                    // "transport_airline_check_in_links" object keyed by language code.
                    if (!AppUtils.isBlank(departureTimeZoneRegion) && flightObj.has("transport_airline_check_in_links")) {
                        JSONObject links = flightObj.optJSONObject("transport_airline_check_in_links");
                        if (links != null) {
                            if (links.length() > 0) {
                                // The app's preferred locale picks the link, for example "fr".
                                // When no link exists for it, "en" is tried in its place.
                                String lang = AppPreferences.getInstance(getActivity().getApplicationContext()).locale.getLanguage();
                                if (!links.has(lang)) {
                                    lang = "en";
                                    links.has("en");
                                }
                                // If neither the user's language nor "en" has a link, nothing is
                                // shown.
                                if (links.has(lang)) {
                                    String link = links.optString(lang);
                                    if (!AppUtils.isBlank(link)) {
                                        // A separate parser set to the departure airport's time
                                        // zone reads the scheduled departure. The result is then
                                        // the real departure instant, not one read in the device's
                                        // zone.
                                        SimpleDateFormat checkInFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                                        checkInFormat.setTimeZone(TimeZone.getTimeZone(departureTimeZoneRegion));
                                        // departureTime must parse here; a ParseException ends the
                                        // plane branch's try, and its catch dismisses the dialog.
                                        long scheduledDeparture = checkInFormat.parse(departureTime).getTime();
                                        // The remaining time from FlightCheckingIntentService is
                                        // divided by 3600 with integer division. The section shows
                                        // when the result is zero or more.
                                        long checkingDelta = FlightCheckingIntentService.getRemainingTime(scheduledDeparture) / 60 / 60;
                                        if (checkingDelta >= 0) {
                                            cv.setVisibility(View.VISIBLE);
                                            cb.setVisibility(View.VISIBLE);
                                            // The click handler gets the departure instant and the
                                            // chosen link.
                                            cb.setOnClickListener(new EqClosure5(this, scheduledDeparture, link));
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Edit and delete are hidden in this layout too; the map route button starts
                    // hidden and is shown below only when a departure is known.
                    editButton.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.GONE);
                    View v = result.findViewById(R.id.mapRouteBtn);
                    v.setVisibility(View.GONE);

                    // Weather at arrival
                    final FragmentTransaction tx = getChildFragmentManager().beginTransaction();
                    // -500 lies outside every valid latitude and longitude, so without an arrival
                    // airport object GeoUtils rejects the coordinates. optDouble gives NaN for a
                    // missing or non-numeric key.
                    double localArrivalLatitude = -500;
                    double localArrivalLongitude = -500;

                    try {
                        if (localArrivalJson != null) {
                            localArrivalLatitude = localArrivalJson.optDouble("latitude");
                            localArrivalLongitude = localArrivalJson.optDouble("longitude");
                        }
                        // The weather fragment is added when the arrival airport has usable
                        // coordinates or an arrival city name exists.
                        if (GeoUtils.isValidCoordinate(localArrivalLatitude, localArrivalLongitude) || !AppUtils.isBlank(arrival)) {
                            // The fragment gets a key built from the city name, the city as title,
                            // and the coordinates, which may still be -500 or NaN when only the
                            // city is known.
                            final TransportWeatherFragment newsFragment = new TransportWeatherFragment();
                            final Bundle bundle = new Bundle();
                            bundle.putString("mess", GuideUtils.toFileKey(arrival));
                            bundle.putString("title_key", arrival);
                            bundle.putDouble("center_latitude_key", localArrivalLatitude);
                            bundle.putDouble("center_longitude_key", localArrivalLongitude);
                            newsFragment.setArguments(bundle);
                            // Added as a child fragment into fragment_container_weather. Any
                            // exception while building it is ignored, and the dialog stays without
                            // weather.
                            tx.add(R.id.fragment_container_weather, newsFragment);
                            tx.commit();
                        }
                    } catch (final Exception ignored) {
                    }
                    // Departure location
                    departureLocation = new Location(LocationManager.NETWORK_PROVIDER);
                    // Same -500 default as for arrival; missing airport coordinates leave
                    // departureLocation invalid for GeoUtils.isValidLocation.
                    double latitude = -500;
                    double longitude = -500;
                    try {
                        if (localDepartureJson != null) {
                            latitude = localDepartureJson.optDouble("latitude");
                            longitude = localDepartureJson.optDouble("longitude");
                        }
                        departureLocation.setLongitude(longitude);
                        departureLocation.setLatitude(latitude);
                    } catch (final Exception ignored) {
                    }
                    // A valid departure location or a departure airport name is enough to enable
                    // the map route and the ride button.
                    final boolean locationSet = GeoUtils.isValidLocation(departureLocation);
                    // uberRB is hidden unless the check below passes.
                    View uberButton = result.findViewById(R.id.uberRB);
                    uberButton.setVisibility(View.GONE);
                    if (locationSet || !AppUtils.isBlank(departureAirport)) {
                        // Uber
                        String client_ID = getString(R.string.uber_api_key);
                        // The ride button needs a non-blank uber_api_key string and true from the
                        // main DAO's getPublicityItemFallback().
                        if (!AppUtils.isBlank(client_ID) && ((AbstractMtripActivity) getActivity()).getMainDao().getPublicityItemFallback()) {
                            uberButton.setVisibility(View.VISIBLE);
                            // The listener gets the client id, the departure airport JSON and
                            // whether the coordinates were valid.
                            uberButton.setOnClickListener(new EqClosure6(this, client_ID, localDepartureJson, locationSet));
                        }
                        // Map route
                        v.setVisibility(View.VISIBLE);
                        // The check-in container (filghtCheckingLL) is also made visible here,
                        // even when the check-in button stayed hidden.
                        cv.setVisibility(View.VISIBLE);
                        // The map route button opens its listener, EqClosure7.
                        v.setOnClickListener(new EqClosure7(this));
                    } else {
                        // no departure location
                        result.findViewById(R.id.directionLL).setVisibility(View.VISIBLE);
                    }
                    // Share sends the whole parsed flight object to EqClosure8.
                    result.findViewById(R.id.shareBtn).setOnClickListener(new EqClosure8(this, flightObj));
                } catch (final Exception e) {
                    // An exception anywhere in the plane branch, the check-in time parse included,
                    // closes the dialog.
                    dismiss();
                }
            }
            // close
            result.findViewById(R.id.backBtn).setOnClickListener(new EqClosure(this));

        } catch (final Exception e) {
            // Reached mostly when "mess" is not valid JSON; the dialog closes and null is
            // returned.
            AppUtils.logException(e, false);
            dismiss();
        }
        // The back button listener is set on both layouts, after the branch. It is also set when
        // the branch's own catch has already called dismiss().
        return result;
    }

    /**
     * @return the names of the flight's tags, comma separated ("" when there is none)
     */
    private static String formatTags(JSONArray tags) {
        // Array items may be objects with a "name" or plain strings. Example:
        // [{"name":"Work"},"Family",{"id":3}] gives "Work, Family", because the object without a
        // name yields "" and is skipped. A null array gives "".
        StringBuilder text = new StringBuilder();
        for (int i = 0; tags != null && i < tags.length(); i++) {
            JSONObject tag = tags.optJSONObject(i);
            String name = tag != null ? tag.optString("name") : tags.optString(i);
            if (!AppUtils.isBlank(name)) {
                // The separator goes only between names, so there is no leading or trailing ", ".
                if (text.length() > 0) {
                    text.append(", ");
                }
                text.append(name);
            }
        }
        return text.toString();
    }

    /**
     * The activity's component helper is the ImageLoader that fetches and caches airline logos.
     * The cast requires an AbstractMtripActivity host.
     */
    private ImageLoader getActivityHelper() {
        return ((AbstractMtripActivity) getActivity()).getComponentHelper();
    }

    /**
     * Asks the activity's location tracker for updates. EqClosure2 and this dialog are passed as
     * the callbacks.
     */
    final void requestLocation() {
        ((AbstractMtripActivity) getActivity()).getLocationTracker().requestLocationUpdates(((AbstractMtripActivity) getActivity()), new EqClosure2(this), this);
    }

    /**
     * Only request code 51 is handled. When its first result is granted, location updates start.
     * Other codes, or an empty result array from a cancelled request, are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 51:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) requestLocation();
                break;
        }
    }

    /**
     * Only delegates to the superclass; all view setup happens in onCreateView.
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
