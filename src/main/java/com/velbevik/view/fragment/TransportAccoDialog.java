/*
 * Shows a full-screen dialog with the details of one trip item, which is passed in as a JSON
 * string. The details are the name, a header photo, departure and arrival dates, a night count,
 * room type, reservation, comments, contact buttons and map actions. newInstance stores the JSON
 * and some flags as arguments and shows the dialog. onCreate splits theme colours into channels,
 * then onCreateView parses the JSON and populateViews fills the layout and stores the fields that
 * onClick and onItemUpdate read later. The parallax scroll view reports its offset to setPosition,
 * which fades the banner and the four top buttons, and onDestroy clears the views and fields that
 * setPosition checks for null.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.LinkOpener;
import com.velbevik.dao.AttractionDao;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.GuideUtils;
import com.velbevik.util.Utils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.TransportShareDialog;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.component.PoiButtonIconTextViewToggle;
import com.velbevik.view.component.PositionListener;
import com.velbevik.view.component.ScrollViewParallaxAnim;
import com.velbevik.view.fragment.accommodation.AddTripItemDialog;
import com.velbevik.view.fragment.accommodation.Refreshable;
import com.velbevik.view.fragment.flight.Resettable;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TransportAccoDialog extends BaseDialogFragment implements View.OnClickListener, PositionListener, ItemActionListener {
    /**
     * Colour channels are stored as separate 0–255 ints so that setPosition can rebuild each
     * colour with its own scroll-dependent alpha through Color.argb.
     */
    private int lightGreyColor;
    private int topBarRed;
    private int topBarGreen;
    private int topBarBlue;
    private int bottomBarRed;
    private int bottomBarGreen;
    private int bottomBarBlue;
    private int bottomBarIconPressedColor;
    private int shadowRed;
    private int shadowGreen;
    private int shadowBlue;

    private View bannerView;
    private TextView backBtnView;
    private TextView shareBtnView;
    private TextView editBtnView;
    private TextView deleteBtnView;
    private ScrollView scrollView;

    /**
     * State sets for every ColorStateList built here, in priority order. A ColorStateList uses the
     * first set that matches, so pressed wins over disabled, and the empty set matches anything
     * and acts as the default. Each colour array passed with it must follow the same three-slot
     * order.
     */
    int[][] colorStates = new int[][]{
            new int[]{android.R.attr.state_pressed},
            new int[]{-android.R.attr.state_enabled},
            new int[]{}
    };
    /**
     * The fields below are filled by populateViews and read later by the click handlers,
     * onItemUpdate and access$3000's callers.
     */
    boolean hasCoordinates;
    String name;
    String address;
    String departureAirport;
    /**
     * Only the coordinates of this Location are used. The provider string is a label required by
     * the constructor.
     */
    Location location = new Location(LocationManager.NETWORK_PROVIDER);
    private String phone;
    private String website;
    private String email;
    private String localId;
    private JSONObject transportAirport;

    // Opens Google Maps directions to the destination, starting from the origin when it is valid.
    static void access$3000(TransportAccoDialog dialog, Location origin, Location destination, String destinationAddress) {
        String url;
        // Coordinates go into the query as plain numbers, with any ',' turned into '.'. For
        // example, an origin of 43.26,-2.93 and a destination of 43.31,-1.98 give
        // saddr=43.26,-2.93&daddr=43.31,-1.98.
        if (GeoUtils.isValidLocation(destination)) {
            url = GeoUtils.isValidLocation(origin)
                    ? String.format("http://maps.google.com/maps?saddr=%s,%s&daddr=%s,%s",
                    String.valueOf(origin.getLatitude()).replace(',', '.'),
                    String.valueOf(origin.getLongitude()).replace(',', '.'),
                    String.valueOf(destination.getLatitude()).replace(',', '.'),
                    String.valueOf(destination.getLongitude()).replace(',', '.'))
                    : String.format("http://maps.google.com/maps?daddr=%s,%s",
                    String.valueOf(destination.getLatitude()).replace(',', '.'),
                    String.valueOf(destination.getLongitude()).replace(',', '.'));
        } else {
            GeoUtils.isValidLocation(origin);
            // Without a valid destination the free-text address is used as the destination, and
            // the origin is left out of the URL.
            url = String.format("http://maps.google.com/maps?daddr=%s", destinationAddress);
        }
        // The cast requires the host activity to be an AbstractMtripActivity.
        LinkOpener.ensureInstance().openExternalUrl(url, (AbstractMtripActivity) dialog.getActivity());
    }

    public static TransportAccoDialog newInstance(FragmentManager fm, String mess, boolean fromEdit, boolean closePreviousParentActivity) {
        // Any dialog already shown under the "loading" tag is removed first, so at most one dialog
        // with that tag is on screen after this call.
        removeExistingDialog(fm, "loading");
        TransportAccoDialog frag = new TransportAccoDialog();
        frag.setStyle(STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);
        Bundle args = new Bundle();
        // "mess" holds the item JSON that onCreateView parses and the share button passes on
        // unchanged. "from_edit" and "closePreviousParentFragment" are read by the back button and
        // by onActivityCreated.
        args.putString("mess", mess);
        args.putBoolean("from_edit", fromEdit);
        args.putBoolean("closePreviousParentFragment", closePreviousParentActivity);
        frag.setArguments(args);
        frag.show(fm, "loading");
        return frag;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // setPosition returns early when any of these views or colorStates is null, so a scroll
        // callback that arrives after destruction does nothing.
        backBtnView = null;
        editBtnView = null;
        shareBtnView = null;
        deleteBtnView = null;
        bannerView = null;
        scrollView = null;

        colorStates = null;
        phone = null;
        website = null;
        address = null;
        email = null;
        transportAirport = null;
        name = null;
        localId = null;
        departureAirport = null;
        location = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shifting by 16, 8 and 0 and masking with 0xff pulls out the red, green and blue bytes
        // and drops the alpha. For example, 0xFF336699 gives 0x33, 0x66 and 0x99. This must run
        // before onCreateView, because populateViews already uses the shadow channels.
        int color = AppUtils.getColor(getActivity().getApplicationContext(), R.color.TGTopBarBkgColor);
        topBarRed = (color >> 16) & 0xff;
        topBarGreen = (color >> 8) & 0xff;
        topBarBlue = (color >> 0) & 0xff;

        int color3 = AppUtils.getColor(getActivity().getApplicationContext(), R.color.darkGreyColor_shadow);
        shadowRed = (color3 >> 16) & 0xff;
        shadowGreen = (color3 >> 8) & 0xff;
        shadowBlue = (color3 >> 0) & 0xff;


        int color4 = AppUtils.getColor(getActivity().getApplicationContext(), R.color.bottomBarTextIconColor);
        bottomBarRed = (color4 >> 16) & 0xff;
        bottomBarGreen = (color4 >> 8) & 0xff;
        bottomBarBlue = (color4 >> 0) & 0xff;
        // These two colours are kept whole, because they fill the pressed and disabled slots of
        // colorStates unchanged.
        bottomBarIconPressedColor = AppUtils.getColor(getActivity().getApplicationContext(), R.color.bottomBarTextIconColor_pressed);
        lightGreyColor = AppUtils.getColor(getActivity().getApplicationContext(), R.color.ultraLightGreyColor);
    }

    @Override
    public void setPosition(int position) {
        // Also returns before any view exists, or after onDestroy has cleared the fields.
        if (isStale())
            return;
        if (shareBtnView == null || editBtnView == null || backBtnView == null || colorStates == null || bannerView == null || deleteBtnView == null)
            return;
        // The fade distance is four button heights. Example with a button height of 50: size is
        // 200, and position 100 gives alphaAdapted 100/200*255 = 127.
        int size = backBtnView.getHeight() * 4;
        int alphaAdapted = Math.max(0, Math.min(255, (int) ((float) Math.min(position, size) / size * 255f)));
        // minPos is clamped to the range 60 to size/2, so the shadow behind the buttons starts
        // fading only after 60 pixels. Example with size 200 and position 0: minPos is 60,
        // alphaTextBuble is 255 - 153 = 102, and alphaText is also 102.
        int minPos = Math.min(Math.max(position, 60), size / 2);
        int alphaTextBuble = (int) ((float) minPos / (size / 2) * 255f);
        // The shadow alpha is capped at 127, which matches the starting alpha set in
        // populateViews.
        alphaTextBuble = Math.max(0, Math.min(127, 255 - alphaTextBuble));

        int alphaText = 255 - (int) ((float) minPos / (size / 2) * 255f);
        alphaText = Math.max(0, Math.min(255, alphaText));

        bannerView.setBackgroundColor(Color.argb(alphaAdapted, topBarRed, topBarGreen, topBarBlue));
        ColorStateList sel;
        // While the banner is still less than half opaque, the default text colour is white, with
        // alpha fading from about 102 toward a floor of 35.
        if (alphaAdapted < 127) {
            //text always white
            sel = new ColorStateList(colorStates, new int[]{
                    bottomBarIconPressedColor,
                    lightGreyColor,
                    Color.argb(Math.max(35, alphaText), 255, 255, 255)
            });
        } else {

            // Once the banner is at least half opaque, the text switches to the bottom-bar colour.
            // Its alpha is driven by the distance left to size, with a floor of 30. Example with
            // size 200 and position 100: maxPos is 100, alphaTextf is 0, and the floor makes it
            // 30.
            int maxPos = Math.min(Math.max(size - position, 60), size / 2);
            int alphaTextf = 255 - (int) ((float) maxPos / (size / 2) * 255f);
            alphaTextf = Math.max(0, Math.min(alphaTextf, 255));

            sel = new ColorStateList(colorStates, new int[]{
                    bottomBarIconPressedColor,
                    lightGreyColor,
                    Color.argb(Math.max(30, alphaTextf), bottomBarRed, bottomBarGreen, bottomBarBlue)
            });
        }
        editBtnView.setTextColor(sel);
        shareBtnView.setTextColor(sel);
        deleteBtnView.setTextColor(sel);
        backBtnView.setTextColor(sel);

        // The same shadow alpha goes to all four buttons, so they fade together.
        editBtnView.setBackgroundColor(Color.argb(alphaTextBuble, shadowRed, shadowGreen, shadowBlue));
        shareBtnView.setBackgroundColor(Color.argb(alphaTextBuble, shadowRed, shadowGreen, shadowBlue));
        deleteBtnView.setBackgroundColor(Color.argb(alphaTextBuble, shadowRed, shadowGreen, shadowBlue));
        backBtnView.setBackgroundColor(Color.argb(alphaTextBuble, shadowRed, shadowGreen, shadowBlue));

    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View l = null;
        try {
            // Any failure here, such as missing or malformed JSON, is logged and the method
            // returns whatever was inflated so far, possibly null.
            String s = getArguments().getString("mess");
            JSONObject accommodation = new JSONObject(s);
            l = inflater.inflate(R.layout.voyage_transport_acco_dialog, container);
            // populateViews stores the text fields and wires listeners. The back button is wired
            // here as well, so it works even if populateViews stops early.
            populateViews(l, accommodation);
            View view = l.findViewById(R.id.backBtn);
            view.setOnClickListener(this);
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
        return l;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();
        // When the dialog was opened with closePreviousParentFragment set, a Refreshable host
        // activity is refreshed once the dialog is attached.
        if (arguments != null && arguments.getBoolean("closePreviousParentFragment")) {
            if (getActivity() instanceof Refreshable) {
                ((Refreshable) getActivity()).refresh();
            }
        }
    }

    private void populateViews(final View l, final JSONObject accommodation1) {
        try {
            scrollView = (ScrollView) l.findViewById(R.id.parallaxId);
            // The parallax view reports scroll offsets back through setPosition, and the header
            // image with id travelHeaderIV is the view it moves.
            final ScrollViewParallaxAnim parallaxSV = (ScrollViewParallaxAnim) scrollView;
            parallaxSV.setScrollListener(this);
            parallaxSV.setParallaxViewId(R.id.travelHeaderIV);
            bannerView = l.findViewById(R.id.bannerPoiViewFL);
            bannerView.setOnTouchListener(new EpClosure(this));
            bannerView.setBackgroundColor(Color.TRANSPARENT);
            backBtnView = (TextView) l.findViewById(R.id.backBtn);
            shareBtnView = (TextView) l.findViewById(R.id.shareBtn);
            editBtnView = (TextView) l.findViewById(R.id.editBtn);
            deleteBtnView = (TextView) l.findViewById(R.id.deleteBtn);


            // Initial state matches setPosition at the top of the scroll: a half-transparent
            // shadow behind the buttons, white text, and a transparent banner.
            int alpha = Math.abs(127);
            deleteBtnView.setBackgroundColor(Color.argb(alpha, shadowRed, shadowGreen, shadowBlue));
            shareBtnView.setBackgroundColor(Color.argb(alpha, shadowRed, shadowGreen, shadowBlue));
            editBtnView.setBackgroundColor(Color.argb(alpha, shadowRed, shadowGreen, shadowBlue));
            backBtnView.setBackgroundColor(Color.argb(alpha, shadowRed, shadowGreen, shadowBlue));

            ColorStateList colors = new ColorStateList(colorStates, new int[]{
                    bottomBarIconPressedColor,
                    lightGreyColor,
                    Color.WHITE
            });
            deleteBtnView.setTextColor(colors);
            shareBtnView.setTextColor(colors);
            editBtnView.setTextColor(colors);
            backBtnView.setTextColor(colors);

            // optString returns an empty string for missing keys, so these fields are never null
            // after this point, and the isNullOrEmpty checks below test for emptiness.
            name = accommodation1.optString("name");
            localId = accommodation1.optString("local_id");
            address = accommodation1.optString("address");
            phone = accommodation1.optString("phone");
            website = accommodation1.optString("website");
            email = accommodation1.optString("email");


            String photoReference = "";
            JSONArray htmlAttributions = null;
            JSONArray photos = accommodation1.optJSONArray("photos");
            // Only the first photo is used. Its reference selects the image and its
            // html_attributions feed the credit line.
            if (photos != null && photos.length() > 0) {
                JSONObject photo = photos.optJSONObject(0);
                photoReference = photo.optString("photo_reference");
                htmlAttributions = photo.optJSONArray("html_attributions");
            }

            String picture_url = accommodation1.optString("attributions");
            // A non-empty "attributions" value means the image is loaded only from the graphics
            // directory, with no URL, under a key built from the name. For example, " Casa Mar "
            // becomes "picture_acco_img_casa_mar.png". An empty name gives
            // "picture_acco_img_.png".
            if (!AppUtils.isNullOrEmpty(picture_url)) {
                Context applicationContext = getActivity().getApplicationContext();

                String key = name.trim().toLowerCase();
                key = key.replace(" ", "_");
                getImageLoader().displayWithOptions("picture_acco_img_" + key + ".png", null, (ImageView) l.findViewById(R.id.travelHeaderIV), applicationContext, false, StoragePaths.getInstance(getActivity().getApplicationContext()).getGraphicsDirRoot(), true);
            } else {
                if (!AppUtils.isNullOrEmpty(photoReference) && !AppUtils.isNullOrEmpty(name)) {
                    Context applicationContext = getActivity().getApplicationContext();
                    String key = name.trim().toLowerCase();
                    key = key.replace(" ", "_");
                    // Otherwise the image is fetched from the Google Places photo endpoint at
                    // width 400 and cached under the same name-based file name. This needs both a
                    // photo reference and a name.
                    String url = "https://maps.googleapis.com/maps/api/place/photo?maxwidth=" + 400 + "&photoreference=" + photoReference + "&key=" + getString(R.string.place_key);

                    getImageLoader().displayWithOptions("picture_acco_img_" + key + ".png", url, (ImageView) l.findViewById(R.id.travelHeaderIV), applicationContext, false, StoragePaths.getInstance(getActivity().getApplicationContext()).getGraphicsDirRoot(), true);
                }
            }

            PoiButtonIconTextViewToggle locateOnMapBtn = (PoiButtonIconTextViewToggle) l.findViewById(R.id.locateOnMapBtn);
            locateOnMapBtn.setTexts(getString(R.string.Map).toUpperCase(Locale.getDefault()), " M ", " M ");
            locateOnMapBtn.setChecked(false);
            PoiButtonIconTextViewToggle mapRouteCB = (PoiButtonIconTextViewToggle) l.findViewById(R.id.mapRouteBtn);
            mapRouteCB.setTexts(getString(R.string.Directions).toUpperCase(Locale.getDefault()), " e ", " e ");
            mapRouteCB.setChecked(false);
            transportAirport = accommodation1.optJSONObject("transport_departure_airport");

            TextView textView = (TextView) l.findViewById(R.id.hotelNameTV);
            textView.setText(name);
            departureAirport = accommodation1.optString("departure_airport");

            DateFormat formatDayMonth = Utils.getDayMonthFormat(getActivity().getApplicationContext());

            // -1 marks a missing or unparseable date. A departure string must match the pattern
            // exactly, for example 2020-05-01T14:00:00, otherwise it shows "-".
            long checkInTime = -1;
            if (!AppUtils.isNullOrEmpty(accommodation1.optString("departure"))) {
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    Date parse = sdf.parse(accommodation1.optString("departure"));
                    checkInTime = parse.getTime();
                    ((TextView) l.findViewById(R.id.checkInRefTV)).setText(formatDayMonth.format(checkInTime));
                } catch (ParseException e) {
                    AppUtils.logException(e, false);
                    ((TextView) l.findViewById(R.id.checkInRefTV)).setText("-");
                }
            } else {
                ((TextView) l.findViewById(R.id.checkInRefTV)).setText("-");
            }
            // The arrival date is handled like the departure date, and its result goes to the
            // check-out field.
            long checkoutTime = -1;
            if (!AppUtils.isNullOrEmpty(accommodation1.optString("arrival"))) {
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    Date parse = sdf.parse(accommodation1.optString("arrival"));
                    checkoutTime = parse.getTime();
                    ((TextView) l.findViewById(R.id.checkOutRefTV)).setText(formatDayMonth.format(checkoutTime));
                } catch (ParseException e) {
                    AppUtils.logException(e, false);
                    ((TextView) l.findViewById(R.id.checkOutRefTV)).setText("-");
                }
            } else
                ((TextView) l.findViewById(R.id.checkOutRefTV)).setText("-");


            // The night count is shown only when both dates parsed. Any result below 1, including
            // a same-day stay, is shown as 1.
            if (checkInTime > 2 && checkoutTime > 2) {
                int days = (int) Utils.daysBetweenSigned(checkoutTime, checkInTime);
                days = Math.max(1, days);
                ((TextView) l.findViewById(R.id.numberNightRefTV)).setText(getString(R.string.night_s_, days));
            }

            String typeOfRoom = accommodation1.optString("typeOfRoom");
            if (!AppUtils.isNullOrEmpty(typeOfRoom)) {
                ((TextView) l.findViewById(R.id.roomTypeRefTV)).setText(typeOfRoom);
            } else {
                ((TextView) l.findViewById(R.id.roomTypeRefTV)).setText("-");
            }

            String comments = accommodation1.optString("comments");
            String reservation = accommodation1.optString("reservation");

            if (!AppUtils.isNullOrEmpty(reservation)) {
                ((TextView) l.findViewById(R.id.reservationRefTV)).setText(reservation);
            } else {
                ((TextView) l.findViewById(R.id.reservationRefTV)).setText("-");
            }


            // With no comments, the whole additional-info block is hidden, not just the text.
            if (!AppUtils.isNullOrEmpty(comments)) {
                ((TextView) l.findViewById(R.id.commentsTV)).setText(comments);
            } else {
                l.findViewById(R.id.commentsTV).setVisibility(View.GONE);
                l.findViewById(R.id.additionalInfoLL).setVisibility(View.GONE);
            }


            // Edit and delete are offered only for items with a local_id, since both click
            // handlers pass localId on.
            if (!AppUtils.isNullOrEmpty(localId)) {
                editBtnView.setVisibility(View.VISIBLE);
                deleteBtnView.setVisibility(View.VISIBLE);
                editBtnView.setOnClickListener(this);
                deleteBtnView.setOnClickListener(this);
            } else {
                editBtnView.setVisibility(View.GONE);
                deleteBtnView.setVisibility(View.GONE);
            }

            // The directions button starts hidden and is shown again further down only if there is
            // something to route to.
            mapRouteCB.setVisibility(View.GONE);

            if (!AppUtils.isNullOrEmpty(address)) {
                ((TextView) l.findViewById(R.id.contactInfo)).setText(address);
            } else {
                l.findViewById(R.id.contactInfoInc).setVisibility(View.GONE);
            }

            View deliverOption = l.findViewById(R.id.deliveryBtn);
            deliverOption.setVisibility(View.GONE);
            // Each contact button is wired only when its value exists, and is hidden otherwise, so
            // onClick never sees an empty phone, website or email.
            if (!AppUtils.isNullOrEmpty(phone)) {
                l.findViewById(R.id.callBtn).setOnClickListener(this);
            } else {
                l.findViewById(R.id.callBtn).setVisibility(View.GONE);

            }

            if (!AppUtils.isNullOrEmpty(website)) {
                l.findViewById(R.id.visitWebSiteBtn).setOnClickListener(this);
            } else {
                l.findViewById(R.id.visitWebSiteBtn).setVisibility(View.GONE);
            }

            if (!AppUtils.isNullOrEmpty(email)) {
                l.findViewById(R.id.sendMailBtn).setOnClickListener(this);
            } else {
                l.findViewById(R.id.sendMailBtn).setVisibility(View.GONE);
            }


            // The start values of -500 lie outside any real latitude or longitude. The airport's
            // coordinates are tried first, then the item's "location" lat/lon. optDouble gives NaN
            // when a key is missing.
            double latitude = -500, longitude = -500;
            if (transportAirport != null) {
                latitude = transportAirport.optDouble("latitude");
                longitude = transportAirport.optDouble("longitude");
            }
            if (!GeoUtils.isValidCoordinate(latitude, longitude)) {
                JSONObject locationJSON = accommodation1.optJSONObject("location");
                if (locationJSON != null) {
                    latitude = locationJSON.optDouble("lat");
                    longitude = locationJSON.optDouble("lon");
                }
            }


            location.setLongitude(longitude);
            location.setLatitude(latitude);
            // hasCoordinates decides, in onClick and onItemUpdate, whether to use the coordinates
            // or to fall back to name and address text.
            hasCoordinates = GeoUtils.isValidLocation(location);

            if (hasCoordinates || !AppUtils.isNullOrEmpty(address) || !AppUtils.isNullOrEmpty(name)) {
                locateOnMapBtn.setOnClickListener(this);
            }
            View uberRB = l.findViewById(R.id.uberRB);
            // Directions are possible with coordinates, a departure airport, an address or a name.
            // If none of these exist, the whole direction row is hidden.
            if (hasCoordinates || !AppUtils.isNullOrEmpty(departureAirport) || !AppUtils.isNullOrEmpty(address) || !AppUtils.isNullOrEmpty(name)) {
                uberRB.setOnClickListener(this);
                mapRouteCB.setVisibility(View.VISIBLE);
                mapRouteCB.setOnClickListener(this);
            } else {
                l.findViewById(R.id.directionLL).setVisibility(View.GONE);
            }

            l.findViewById(R.id.shareBtn).setOnClickListener(this);

            View vf = l.findViewById(R.id.creditLL);
            // The credit line stays hidden unless there is attribution HTML. That HTML comes from
            // "attributions", or else from the photo's html_attributions joined with spaces:
            // ["A","B"] becomes "A B ". LinkMovementMethod makes the links in it clickable.
            vf.setVisibility(View.GONE);
            try {
                if (!AppUtils.isNullOrEmpty(picture_url)) {
                    vf.setVisibility(View.VISIBLE);
                    TextView sourceTV = (TextView) l.findViewById(R.id.sourceTV);
                    sourceTV.setText(Html.fromHtml(picture_url));
                    sourceTV.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    if (htmlAttributions != null && htmlAttributions.length() > 0) {
                        picture_url = "";
                        final int e = htmlAttributions.length();
                        for (int i = 0; i < e; i++) {
                            picture_url += htmlAttributions.optString(i) + " ";
                        }
                        if (!AppUtils.isNullOrEmpty(picture_url)) {
                            vf.setVisibility(View.VISIBLE);
                            TextView sourceTV = (TextView) l.findViewById(R.id.sourceTV);
                            sourceTV.setText(Html.fromHtml(picture_url));
                            sourceTV.setMovementMethod(LinkMovementMethod.getInstance());
                        }


                    }

                }

            } catch (Exception e) {
                // A failure while building the credits hides only the credit line. Any other
                // failure in this method logs the exception and dismisses the dialog.
                AppUtils.logException(e, false);
                vf.setVisibility(View.GONE);
            }
        } catch (Exception e1) {
            AppUtils.logException(e1, false);
            dismiss();
        }
    }

    private ImageLoader getImageLoader() {
        // Requires the host activity to be an AbstractMtripActivity. Its component helper serves
        // as the image loader.
        return ((AbstractMtripActivity) getActivity()).getComponentHelper();
    }


    @SuppressWarnings({"SameParameterValue", "StatementWithEmptyBody"})
    public final String findNearbyPhotoName(final double latitude, final double longitude) {
        // Returns the first name, read from column 0 of the cursor rows, whose POI database file
        // exists and whose AttractionDao has its main city loaded and contains the point. Returns
        // an empty string for invalid coordinates, no match, or an outer failure.
        if (!GeoUtils.isValidCoordinate(latitude, longitude))

        {
            return "";
        }

        Cursor cities = null;
        List<String> bDs = new ArrayList<String>();
        try {
            cities = ((AbstractMtripActivity) getActivity()).getMainDao().getDefaultCurrency();
            if (cities != null) {
                while (cities.moveToNext()) {
                    final String cityName = cities.getString(0);
                    // Empty names and "-1" are skipped. bDs makes sure each name is checked only
                    // once, even when the cursor repeats it.
                    if (AppUtils.isNullOrEmpty(cityName) || "-1".equalsIgnoreCase(cityName))
                        continue;
                    if (!bDs.contains(cityName)) {

                        bDs.add(cityName);
                        final Context appContext = getActivity().getApplicationContext();
                        final String path = StoragePaths.getInstance(appContext).getDatabaseDir();
                        File dir = new File(path + '/');
                        dir.mkdirs();
                        // Names without a database file on disk are skipped before any DAO is
                        // opened.
                        if (!new File(path + '/' + StoragePaths.poiDbName(cityName, appContext)).exists()) {
                            continue;
                        }
                        AttractionDao g = null;
                        try {
                            g = new AttractionDao(appContext, cityName, '\0');
                            if (!(g.isMainCityLoaded()) || !g.containsCoordinate(latitude, longitude)) {
                                continue;
                            }
                            return cityName;
                        } catch (final Exception ex) {
                            AppUtils.logException(ex, false);
                        } finally {
                            if (g != null) {
                                g.close();
                            }
                        }
                    }
                }
            }
        } catch (final Exception ex) {
            AppUtils.logException(ex, false);
        } finally {
            // The cursor is closed on every path, including early return and exceptions.
            bDs.clear();
            if (cities != null) {
                cities.close();
            }
        }
        return "";
    }

    @Override
    public void onItemAction(final int resId, final String token) {

    }


    @Override
    public void onItemUpdate(final int resId, final String token) {
        // Only the "outside the map boundaries" update is handled, and only when the network check
        // passes. In that case a Google Maps search opens using the coordinates if valid, else
        // "name address", else address alone, else name alone. If none exist, nothing opens.
        if (resId == R.string.This_location_is_outside_the_map_boundaries) {
            if (((AbstractMtripActivity) getActivity()).checkNetworkAvailable(R.string.You_are_not_connected_to_the_Internet)) {
                try {
                    if (hasCoordinates) {
                        LinkOpener.ensureInstance().openExternalUrl(String.format("http://maps.google.com/maps?q=%s,%s", String.valueOf(location.getLatitude()).replace(',', '.'), String.valueOf(location.getLongitude()).replace(',', '.')), getActivity());
                    } else {
                        if (!AppUtils.isNullOrEmpty(address) && !AppUtils.isNullOrEmpty(name)) {
                            LinkOpener.ensureInstance().openExternalUrl(String.format("http://maps.google.com/maps?q=%s %s", name, address), getActivity());
                        } else if (!AppUtils.isNullOrEmpty(address)) {
                            LinkOpener.ensureInstance().openExternalUrl(String.format("http://maps.google.com/maps?q=%s", address), getActivity());
                        } else if (!AppUtils.isNullOrEmpty(name)) {
                            LinkOpener.ensureInstance().openExternalUrl(String.format("http://maps.google.com/maps?q=%s", name), getActivity());
                        }
                    }
                } catch (Exception ex) {
                    AppUtils.logException(ex, false);
                }
            }
        }
    }

    @Override
    public void onItemRemoved(final int resId) {

    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.uberRB: {

                    String token = getString(R.string.uber_api_key);
                    // Nothing happens when the uber_api_key string is empty, or when there is no
                    // coordinate, airport, address or name. Without coordinates, -500 is passed
                    // for both values.
                    if (!AppUtils.isNullOrEmpty(token)) {
                        if (hasCoordinates || !AppUtils.isNullOrEmpty(departureAirport) || !AppUtils.isNullOrEmpty(address) || !AppUtils.isNullOrEmpty(name)) {

                            com.f.a.a.a.d data = new com.f.a.a.a.e()
                                    .a()
                                    .a(hasCoordinates ? (float) location.getLatitude() : -500, hasCoordinates ? (float) location.getLongitude() : -500, Utils.defaultIfEmpty(name, ""), Utils.defaultIfEmpty(address, ""))
                                    .b();


                            new com.f.a.a.a.b()
                                    .a(token)
                                    .a(data)
                                    .a().a(getContext());
                        }
                    }

                    break;
                }
                case R.id.shareBtn: {
                    //share
                    TransportShareDialog.newInstance(getActivity().getSupportFragmentManager(), getArguments().getString("mess"));
                    break;
                }
                case R.id.visitWebSiteBtn: {
                    LinkOpener.ensureInstance().openExternalUrl(website, getActivity());
                    break;
                }
                case R.id.sendMailBtn: {
                    // The address is appended after "mailto: ", and the system picks a mail app
                    // for ACTION_SENDTO.
                    final Uri emailUri = Uri.parse("mailto: " + email);
                    v.getContext().startActivity(new Intent(Intent.ACTION_SENDTO, emailUri));
                    break;
                }

                case R.id.callBtn: {
                    final Intent intent;
                    // ACTION_DIAL opens the dialer with the number filled in. It does not place
                    // the call.
                    intent = new Intent(Intent.ACTION_DIAL, GuideUtils.buildTelUri(phone));
                    v.getContext().startActivity(intent);
                    break;
                }

                case R.id.backBtn: {

                    try {
                        // When opened from an edit, the parent fragment is reset if it is
                        // Resettable, otherwise the activity if it is. dismiss sits in finally, so
                        // the dialog closes even if reset throws.
                        if (getArguments() != null && getArguments().getBoolean("from_edit")) {
                            if (getParentFragment() instanceof Resettable) {
                                Resettable t = ((Resettable) getParentFragment());
                                t.reset();
                            } else {
                                if (getActivity() instanceof Resettable) {
                                    Resettable t = ((Resettable) getActivity());
                                    t.reset();
                                }
                            }

                        }
                    } catch (Exception e) {
                        AppUtils.logException(e, false);
                    } finally {
                        dismiss();
                    }
                    break;
                }
                case R.id.deleteBtn: {
                    ((AbstractMtripActivity) getActivity()).getMainDao().deleteDestination(localId);
                    if (getParentFragment() instanceof Resettable) {
                        Resettable t = ((Resettable) getParentFragment());
                        t.reset();
                    } else {
                        if (getActivity() instanceof Resettable) {
                            Resettable t = ((Resettable) getActivity());
                            t.reset();
                        }
                    }

                    dismiss();
                    break;
                }
                case R.id.editBtn: {
                    // The edit dialog opens on top of this one, which stays open.
                    AddTripItemDialog.showDialog(getActivity().getSupportFragmentManager(), localId);
                    break;
                }
                case R.id.locateOnMapBtn: {
                    new EpClosure2(this).execute(new Void[0]);

                    break;
                }
                case R.id.mapRouteBtn: {
                    //open map route
                    requestLocation();
                    break;
                }
                default:
                    return;
            }
        } catch (Exception ex) {
            AppUtils.logException(ex, false);
        }
    }

    private void requestLocation() {
        ((AbstractMtripActivity) getActivity()).getLocationTracker().requestLocationUpdates((AbstractMtripActivity) getActivity(), new EpClosure3(this), this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // For request code 51, the location request is retried only when the first result is
            // granted. A cancelled request returns empty arrays and does nothing.
            case 51: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //open route

                    requestLocation();
                }
            }
            break;

            default:
                break;
        }
    }


}
