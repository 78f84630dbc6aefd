/*
 * Shows the detail page for one point of interest and lets the user mark it as a favorite, as
 * visited or as part of the current trip plan. setupViews looks up every view, hides most of them
 * and routes clicks to onClick. bindViews then starts a background task for the POI code, and
 * access$5400 fills the header and action views from the loaded POI, so setupViews must run first.
 * Toggle clicks and item callbacks read the shared poi and poiSourceType and change the trip
 * through AttractionDao. resolveTripAction and executeTripAction turn the host activity, source
 * mode and trip plan into an integer result, and onDestroy drops the view references.
 */
package com.velbevik.view.poi;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.app.AppState;
import com.velbevik.dao.AttractionDao;
import com.velbevik.model.ContentPeriod;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.osm.views.overlay.CompassView;
import com.velbevik.time.BrowserMode2;
import com.velbevik.time.HtmlSource;
import com.velbevik.time.TimeUtils;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GuideUtils;
import com.velbevik.util.PoiFormatter;
import com.velbevik.util.PreferencesHelper;
import com.velbevik.util.ViewUtils;
import com.velbevik.view.AbstractCompassActivity;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.ActionCallback;
import com.velbevik.view.ItemSelectListener;
import com.velbevik.view.PoiDateListener;
import com.velbevik.view.PoiSelectionListener;
import com.velbevik.view.component.ImageViewWithCallBack;
import com.velbevik.view.component.PoiButtonIconTextViewToggle;
import com.velbevik.view.component.PositionListener;
import com.velbevik.view.component.PriceIconTextView;
import com.velbevik.view.component.RatingTextView;
import com.velbevik.view.component.RoundedBkgLinearLayout;
import com.velbevik.view.component.ScrollViewParallaxAnim;
import com.velbevik.view.component.list.LinearListView;
import com.velbevik.view.fragment.ItemActionListener;
import com.velbevik.view.fragment.MessageSendListener;
import com.velbevik.view.helper.PoiActionViews;
import com.velbevik.view.helper.PoiHelper;

import java.util.Locale;

/**
 * Fragment for a single POI that also listens for item selection, sent messages, item updates, POI
 * selection and date selection. It reuses the poi, loader, compass and label fields of
 * AbstractPoiFragment.
 */
public final class PoiDetailFragment extends AbstractPoiFragment implements
        ItemSelectListener, MessageSendListener, ItemActionListener,
        PoiSelectionListener, PoiDateListener {

    /**
     * Rows holding the related POI list and the coupon list; setupViews hides both.
     */
    ViewGroup poiRelatedRow, poiCouponRow;
    View bookNowBarLayout2;
    TextView titleText, categoryText;


    /**
     * Optional sections that start hidden; skipLineLayout may be absent from the layout, so every
     * use checks it for null.
     */
    View skipLineLayout, overViewSubjectLayout, bookingIncLayout, bookingInfoLayout;


    TextView closeOnDateText, openingHoursText, sourceText,
            transportInfoText, contactInfoText, descriptionText,
            hotelPriceText, priceText, facilityText, translationTitleText, couponSubjectNameText;

    RatingTextView ratingText;

    View descriptionLayout, priceLayout, facilityLayout, transportInfoLayout,
            openingHoursIncLayout, openingHoursLayout, perNightLayout, contactInfoLayout,
            separatorOpeningHoursLayout, nearByLayout, separatorNearByLayout, editPoiLayout;

    View chevronView;

    /**
     * Toggle buttons for favorite, trip, visited, map and route. Each one is set up in setupViews
     * with a label, starts unchecked and sends its clicks to onClick.
     */
    PoiButtonIconTextViewToggle favoriteToggle, visitedToggle, tripToggle, mapToggle, routeToggle;

    /**
     * The POI detail origin. 
     */
    BrowserMode2 poiSourceType;

    /**
     * Shown by access$5400 only for POIs with a positive poiCode.
     */
    Button reportErrorButton;

    /**
     * Visible when the POI's priceRange is above zero, and invisible (still taking space)
     * otherwise.
     */
    public PriceIconTextView priceRangeView;
    
    /**
     * List views emptied with removeAllViews in onDestroy before the references are dropped.
     */
    public LinearListView poiList;
    public LinearListView couponList;
    
    /**
     * Email, website, phone, leading and trailing views whose visibility access$5400 sets from the
     * POI's contact data.
     */
    PoiActionViews poiActionViews;

	/**
	 * Released and cleared in onDestroy; once that has happened it must not be used again.
	 */
	PoiHelper poiHelper;

    /**
     * Views the detail loader also fills when the layout carries them (the featured badge,
     * the weekly opening hours and the social links); null otherwise, and the loader skips them.
     */
    View featuredView, clockLayout, linksLayout;
    TextView clockTextView;
    ViewGroup linksContainer;

    /** Whether the POI belongs to a parent POI; such POIs show no featured badge. */
    boolean hasParentPoi;

    /**
     * Binds the loaded POI to the header and action views.
     */
    static void access$5400(PoiDetailFragment fragment, PointOfInterest2 poi) {
        new PoiFormatter();
        // All of these views come from setupViews, so this must not run before setupViews or after
        // onDestroy has cleared them.
        fragment.titleText.setText(poi.translatedName);
        // INVISIBLE rather than GONE keeps the row's space, so the title layout does not move when
        // there is no price.
        if (poi.priceRange > 0) {
            fragment.priceRangeView.setVisibility(View.VISIBLE);
        } else {
            fragment.priceRangeView.setVisibility(View.INVISIBLE);
        }
        // This branch only hides the rating; nothing here makes it visible again.
        if (!poi.showRating) {
            fragment.ratingText.setVisibility(View.INVISIBLE);
        }
        if (poi.categoryName != null) {
            fragment.categoryText.setText(poi.categoryName);
        } else {
            fragment.categoryText.setVisibility(View.INVISIBLE);
        }
        // The original name appears under the title only when a translation exists and differs
        // from it ignoring case. For example "Museo" against "Museum" shows "Museum", "MUSEUM"
        // against "Museum" hides the line, and a null translation hides it too.
        if (poi.translatedName != null && !poi.translatedName.equalsIgnoreCase(poi.name)) {
            fragment.translationTitleText.setVisibility(View.VISIBLE);
            fragment.translationTitleText.setText(poi.name);
        } else {
            fragment.translationTitleText.setVisibility(View.GONE);
        }
        // Booking, editing, favorite and contact views are updated only while the fragment is not
        // active.
        if (!fragment.isActive()) {
            fragment.bookingIncLayout.setVisibility(poi.bookingId > 0 ? View.VISIBLE : View.GONE);
            fragment.bookNowBarLayout2.setVisibility(poi.bookingId > 0 ? View.VISIBLE : View.GONE);
            // A POI can be edited only when its poiCode is 0 and its name is not the localized
            // City Center string. equalsIgnoreCase is called on poi.name, so a null name would
            // throw here.
            boolean editable = poi.poiCode == 0
                    && !poi.name.equalsIgnoreCase(fragment.getString(R.string.City_Center));
            fragment.editPoiLayout.setVisibility(editable ? View.VISIBLE : View.GONE);
            fragment.favoriteToggle.setChecked(poi.active);
            fragment.poiActionViews.emailView.setVisibility(AppUtils.isNullOrEmpty(poi.email) ? View.GONE : View.VISIBLE);
            // The website is shown only when the POI has no booking id (bookingId <= 0) and
            // homepage passes AppUtils.isValidUrl.
            boolean validWebsite = AppUtils.isValidUrl(poi.homepage);
            fragment.poiActionViews.websiteView.setVisibility(
                    poi.bookingId <= 0 && validWebsite ? View.VISIBLE : View.GONE);
            // A phone number needs more than three characters before the phone action appears:
            // "112" stays hidden and "1123" is shown.
            fragment.poiActionViews.phoneView.setVisibility(
                    poi.phone != null && poi.phone.length() > 3 ? View.VISIBLE : View.GONE);
            fragment.poiActionViews.leadingView.setVisibility(View.GONE);
            fragment.poiActionViews.trailingView.setVisibility(View.GONE);
            if (!fragment.isActive()) {
                fragment.reportErrorButton.setVisibility(poi.poiCode <= 0 ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Forwards to setToggleState, which is private, so code outside this class can set a toggle
     * through this method.
     */
    static void access$5500(PoiDetailFragment fragment, PoiButtonIconTextViewToggle button, boolean existingVisit) {
        fragment.setToggleState(button, existingVisit);
    }
	
	/**
	 * The number travels in the arguments Bundle so that onCreate can read it back, including
	 * after the fragment is recreated.
	 */
	static PoiDetailFragment newInstance(int num) {
		PoiDetailFragment f = new PoiDetailFragment();
		// Supply num input as an argument.
		Bundle args = new Bundle();
		args.putInt("num", num);
		f.setArguments(args);
		return f;
	}

	/**
	 * Drops every view reference when the fragment is destroyed, after releasing the helpers that
	 * own their own views.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the PoiActionViews sub-views first and then the holder itself.
		if(poiActionViews != null){
			poiActionViews.websiteView = null;
			poiActionViews.emailView = null;
			poiActionViews.phoneView = null;
			poiActionViews.leadingView = null;
			poiActionViews.trailingView = null;
			poiActionViews = null;
		}
		if(poiHelper != null){
			poiHelper.release();
			poiHelper = null;
		}
		openingHoursLayout = null;
		bookNowBarLayout2 = null;
		poiRelatedRow = null;
		poiCouponRow = null;
		titleText = null;
		overViewSubjectLayout = null;
		transportInfoLayout = null;
		perNightLayout = null;
		priceLayout = null;
		facilityLayout = null;
		facilityText = null;
		mapToggle = null;
		routeToggle = null;
		reportErrorButton = null;
		priceRangeView = null;
		translationTitleText = null;
		bookingIncLayout = null;
		bookingInfoLayout = null;
		separatorOpeningHoursLayout = null;
		editPoiLayout = null;
		categoryText = null;
		ratingText = null;
		favoriteToggle = null;
		nearByLayout = null;
		separatorNearByLayout = null;
		hotelPriceText = null;
		descriptionText = null;
		sourceText = null;
		chevronView = null;
		descriptionLayout = null;
		transportInfoText = null;
		contactInfoText = null;
		openingHoursText = null;
		priceText = null;
		closeOnDateText = null;
		contactInfoLayout = null;
		poiSourceType = null;
		// visitedToggle and tripToggle run clearViews before they are dropped; the other toggles
		// are only set to null.
		if(visitedToggle != null){
			visitedToggle.clearViews();
			visitedToggle = null;
		}
		if(tripToggle != null){
			tripToggle.clearViews();
			tripToggle = null;
		}
		skipLineLayout = null;
		if(poiList != null){
			poiList.removeAllViews();
			poiList = null;
		}
		if(couponList != null){
			couponList.removeAllViews();
			couponList = null;
		}
	}

    @Override
    public void onClick(View view) {

        // Returns without action on a null view, so getId is never called on null.
        if (view == null) {
            return;
        }

        // Any exception from the DAO or the activity casts below is logged through
        // AppUtils.logException and not rethrown, so a failed click leaves the screen as it is.
        try {
            switch (view.getId()) {

                case R.id.isFavoriteTB2:
                    // poi.active flips only when setFavorite reports success. The toggle is then
                    // set from poi.active, so after a failed write it shows the old state again.
                    final boolean isFav = poi.active;
                    if (getDao().setFavorite(!isFav, poi.poiId)) {
                        poi.active = isFav ? false : true;
                    }
                    favoriteToggle.setChecked(poi.active);
                    // A tracking event goes out only when a favorite is added, and only for POIs
                    // with a positive poiCode.
                    if(poi.active && poi.poiCode > 0 ){
                    	((AbstractMtripActivity)getActivity()).sendTrackingEvent("Favorites",
	                				"add",
	                				poi.name, false, true);
                    }
                    break;
                case R.id.isInTripTB2:
                    // Nothing happens unless textVisible is set.
                    if (textVisible) {
                        setToggleState(tripToggle, isFavorite());
                        // every source type shares the bundle, but one must be set
                        switch (poiSourceType) {
                            default:
                                shareBundleSetup();
                                break;
                        }
                    }
                    break;
                case R.id.isVisitedTB2:
                	// Writes the opposite of the toggle's current selected state for this POI in
                	// the current trip plan, then flips the toggle whatever the DAO returned.
                	AttractionDao dao = getDao();
                    dao.setAttractionVisited(!visitedToggle.selected, poi.poiId, dao.getTripPlan().id);
                    visitedToggle.setChecked(visitedToggle.selected ? false : true);

                    break;
                default:
                	// All other ids, for example map, route, booking and description, go to
                	// AbstractPoiFragment.onClick.
                	super.onClick(view);
                    break;
            }
        } catch (Exception e) {
        	AppUtils.logException(e, false);
        }

    }

    /**
     * Sets the toggle button.
     * @param button        The button to set. 
     */
    private void setToggleState(PoiButtonIconTextViewToggle button, boolean existingVisit) {
        // The host must be an AbstractCompassActivity, or this cast throws.
        AbstractCompassActivity activity = (AbstractCompassActivity) getActivity();
        // In the trip activity the toggle simply follows existingVisit.
        if (activity instanceof GuideHtmlPoiTripActivity) {
            if (existingVisit)
                button.setChecked(true);
            else
                button.setChecked(false);
        } else if (poiSourceType != null) {
            // Elsewhere it follows existingVisit only in the three add-to-trip modes. Every other
            // mode, and a null mode, leaves it unchecked; for example, plain GUIDE_BROWSER with
            // existingVisit true gives unchecked.
            switch (poiSourceType) {
                case GUIDE_BROWSER_ACCO:
                case GUIDE_BROWSER_ADD_TO_MY_TRIP_FROM_FAVORITE:
                case GUIDE_BROWSER_ADD_TO_MY_TRIP:
                    if (existingVisit)
                        button.setChecked(true);
                    else
                        button.setChecked(false);
                    break;
                default:
                    button.setChecked(false);
                    break;
            }
        } else {
            button.setChecked(false);
        }
    }
    
	private void shareBundleSetup() {

        // Hands this fragment to a JClosure and runs it with no parameters.
        new JClosure(this).execute(new Void[]{});

    }

    /**
     * Returns an integer code: 12 when there is no trip plan or its range is invalid, the
     * executeTripAction result for the trip activity or for one of the five listed activities in
     * an add-to-trip mode, and 10 in all other cases. For example, a browser activity in
     * GUIDE_BROWSER_ACCO mode with a valid plan gets 14 from executeTripAction.
     */
    public int resolveTripAction(ContentPeriod tripPlan) {
        AbstractCompassActivity activity = (AbstractCompassActivity) getActivity();
        int retMsg = 10;
        // The plan is checked first, so a null plan gives 12 whatever the host activity is.
        if (tripPlan == null || !tripPlan.hasValidRange()) {
            retMsg = 12;
        } else if (activity instanceof GuideHtmlPoiBrowserActivity
                || activity instanceof GuideHtmlPoiNavigationMapActivity
                || activity instanceof GuideHtmlPoiAdsActivity
                || activity instanceof GuideHtmlPoiGeofenceActivity
                || activity instanceof GuideHtmlPoiTripActivity) {

            if (activity instanceof GuideHtmlPoiTripActivity) {
                retMsg = executeTripAction(tripPlan, activity);
            } else if (poiSourceType != null) {
                switch (poiSourceType) {
                    case GUIDE_BROWSER_ACCO:
                    case GUIDE_BROWSER_ADD_TO_MY_TRIP_FROM_FAVORITE:
                    case GUIDE_BROWSER_ADD_TO_MY_TRIP:
                        retMsg = executeTripAction(tripPlan, activity);
                        break;
                    default:
                        retMsg = 10;
                        break;

                }
            }

        }
        return retMsg;
    }

    private int executeTripAction(ContentPeriod tripPlan, AbstractCompassActivity activity) {
        int retMsg;
        AttractionDao dao = getDao();
        // A null source mode is treated as GUIDE_BROWSER and takes the default branch.
        switch (poiSourceType != null ? poiSourceType : BrowserMode2.GUIDE_BROWSER) {
            // Accommodation mode adds the POI to all days when it is not yet visited on the shown
            // day, and otherwise calls hasAccommodation. Both paths return 14.
            case GUIDE_BROWSER_ACCO:
                if (dao.hasVisit(poi.poiId, tripPlan.dayToShow, tripPlan.totalDays, tripPlan.id)) {
                	dao.hasAccommodation(tripPlan.id);
                                    
                } else {
                	// The activity has to implement ActionCallback, or this cast throws.
                	dao.addToAllDays(poi.poiId,
                            (ActionCallback) activity);
                }
                retMsg = 14;
               	
                break;
            default:

                // If the POI is already scheduled on the plan's shown day, it is removed.
                // Otherwise it is added, but only if the POI is open then.
                if (dao.hasVisit(poi.poiId, tripPlan.dayToShow, tripPlan.totalDays, tripPlan.id)) {
                	// remove from the trip or remove accommodation
                    boolean removed = false;
                    // Whether the plan counts as an accommodation period depends on totalDays, and
                    // that decides between the accommodation call and removal from the itinerary.
                    if (dao.isAccommodationPeriodType(tripPlan.totalDays)) {
                    	removed = dao.hasAccommodation(tripPlan.id);
                    } else {
                        removed = dao
                                .removeFromItinerary(
                                        poi.poiId,
                                        tripPlan.dayToShow,
                                        tripPlan.totalDays, true, true,
                                        tripPlan.id, true, activity);
                    }
                    // The UI follow-up is posted to the main thread only after a successful
                    // removal. The result is -1 either way.
                    if (removed) {
                        ((AbstractMtripActivity)getActivity())
                                .runOnUiThread(new JClosure2(
                                        this));
                    }
                    retMsg = -1;
                } else {
                	// add to the trip or accommodation or day trip
                    getAppContext();
                    // Checks opening at the plan's date for the shown day, with the time slot from
                    // TimeUtils.fromId(totalDays). If the POI is closed the result is 11 and
                    // nothing is written.
                    if (!poi.isOpenAt(tripPlan.getDateOfDay(),
                            dao, TimeUtils.fromId(tripPlan.totalDays)
                    )
                    ) {
                        // can't add because not open at chosen date/time...
                        retMsg = 11;
                        
                    } else {
                        if (dao.isAccommodationPeriodType(tripPlan.totalDays)) {
                            // Add Accommodation
                            if (dao.addToAllDays(poi.poiId, (ActionCallback) activity)) {
                                ((AbstractMtripActivity)getActivity())
                                        .runOnUiThread(new JClosure3(
                                                this));
                            }
                            	
                        } else {
                        	// After a successful append the stored current period is set to null
                        	// before the UI follow-up is posted.
                        	if (dao.appendVisit(poi.poiId, tripPlan.dayToShow, tripPlan.totalDays, tripPlan.id, activity)) {
                        		// added ok so clear the current trip
                                PreferencesHelper.getInstance(getAppContext()).setCurrentPeriod(null);
                                ((AbstractMtripActivity)getActivity())
                                        .runOnUiThread(new JClosure4(
                                                this));
                            }
                        	
                        }
                        // Every successful or attempted add in this branch returns -1.
                        retMsg = -1;

                    }
                }
                break;
        }
        return retMsg;
    }


    @Override
    protected int getLayoutId() {

    	return R.layout.guide_html_poi_activity;

    }

    @Override
    protected void setupViews(View view) {
        // The source mode is read once, when the views are set up, so toggles and trip actions
        // keep this value even if AppState changes later.
        poiSourceType = AppState.getInstance().poiBrowserMode;
        
        ScrollViewParallaxAnim parallaxScrollView2 = (ScrollViewParallaxAnim) view.findViewById(R.id.scrollParaAnim);
        parallaxScrollView2.setParallaxViewId(R.id.pictureAttractionDescription);
        // Scroll positions are forwarded only when the host activity implements PositionListener.
        if( getActivity() instanceof PositionListener){
        	parallaxScrollView2.setScrollListener((PositionListener) getActivity());
        }
        // add the leftbutton and right button to the header image view
        actionView = view.findViewById(R.id.suggestedBtn);
        actionView.setOnClickListener(this);
        actionView.setVisibility(View.GONE);
        leftLabel = (TextView) view.findViewById(R.id.suggestedBtnIconTV);
        rightLabel = (TextView) view.findViewById(R.id.suggestedBtnTextTV);
        closeOnDateText = (TextView) view.findViewById( R.id.closeOnDateTV);
        closeOnDateText.setVisibility(View.GONE);
        overViewSubjectLayout = view.findViewById(R.id.overViewSubjectLL);
    	overViewSubjectLayout.setVisibility(View.GONE);
        sourceText = (TextView) view.findViewById(R.id.sourceTV);
        image = (ImageViewWithCallBack) view.findViewById(R.id.pictureAttractionDescription);
        // The header image reports back to the loader and takes a third of the screen height; for
        // example 1920 pixels gives 640.
        image.setCallback(loader);
        image.setVisibility(View.VISIBLE);
        image.getLayoutParams().height = settings.screenHeight / 3;
        image.setOnClickListener(this);
        // The language is taken from the saved app locale, not from the system locale.
        language = AppPreferences.getInstance(view.getContext()).locale
                .getLanguage();

        categoryText = (TextView) view.findViewById(R.id.categoryTV);
        ratingText = (RatingTextView) view.findViewById(R.id.ratingBarTV);
        favoriteToggle = (PoiButtonIconTextViewToggle) view.findViewById(R.id.isFavoriteTB2);
        
        compassView = (CompassView) view.findViewById(R.id.compassCV);
        compassView.setVisibility(View.VISIBLE);
        
        roundedLayout = (RoundedBkgLinearLayout) view.findViewById(R.id.compassRBLL);
        roundedLayout.setVisibility(View.GONE);
        nameView = (TextView) view.findViewById(R.id.distanceTextView);
        
        
        priceRangeView = (PriceIconTextView) view.findViewById(R.id.priceRangeIV);

        titleText = (TextView) view.findViewById(R.id.titlePoiTV);
        categoryText = (TextView) view.findViewById(R.id.categoryTV);
        translationTitleText = (TextView) view.findViewById(R.id.translationTitleParagraphTV);
        bookingIncLayout = view.findViewById(R.id.bookingInc);
        bookingIncLayout.setVisibility(View.GONE);
        bookingInfoLayout = view.findViewById(R.id.bookingInfo);
        bookingInfoLayout.setVisibility(View.GONE);
        ((TextView) bookingInfoLayout.findViewById(R.id.bookInfoBtn))
                .setOnClickListener(this);
        openingHoursText = (TextView) view.findViewById(R.id.openingHoursTV);
        openingHoursLayout = view.findViewById(R.id.openingHoursLL);
        openingHoursLayout.setVisibility(View.GONE);
        priceText = (TextView) view.findViewById(R.id.priceTV);
        priceLayout = view.findViewById(R.id.priceLL);
        priceLayout.setVisibility(View.GONE);
        separatorOpeningHoursLayout = view.findViewById(R.id.separator_openningHoursInc);
        // This separator may be missing from the layout, so it is only hidden when found.
        if(separatorOpeningHoursLayout != null){
        	separatorOpeningHoursLayout.setVisibility(View.GONE);
        }
        openingHoursIncLayout = view.findViewById(R.id.openningHoursInc);
        openingHoursIncLayout.setVisibility(View.GONE);
        nearByLayout = view.findViewById(R.id.nearByInc);
        separatorNearByLayout = view.findViewById(R.id.separator_nearByInc);
        nearByLayout.setVisibility(View.GONE);
        separatorNearByLayout.setVisibility(View.GONE);
        editPoiLayout = view.findViewById(R.id.editPoiInc);
        // INVISIBLE keeps the edit row's space until access$5400 decides whether editing is
        // allowed.
        editPoiLayout.setVisibility(View.INVISIBLE);
        facilityLayout = view.findViewById(R.id.facilityLL);
        facilityText = (TextView) view.findViewById(R.id.facilityTV);
        facilityLayout.setVisibility(View.GONE);

        // Each toggle gets a localized label and two short strings, starts unchecked and sends its
        // clicks to onClick.
        favoriteToggle.setTexts(getString(R.string.Favorites),
				" . "," , ");
        favoriteToggle.setChecked(false);
        favoriteToggle.setOnClickListener(this);

        tripToggle = (PoiButtonIconTextViewToggle) view.findViewById(R.id.isInTripTB2);
        tripToggle.setTexts(getString(R.string.Itinerary),
				" ; "," + ");
        tripToggle.setChecked(false);
        tripToggle.setOnClickListener(this);

        visitedToggle = (PoiButtonIconTextViewToggle) view.findViewById(R.id.isVisitedTB2);
        visitedToggle.setTexts(getString(R.string.Visited),
				" | "," | ");
        visitedToggle.setChecked(false);
        visitedToggle.setOnClickListener(this);

        mapToggle = (PoiButtonIconTextViewToggle) view.findViewById(R.id.locateOnMapBtn);
        // Map and directions labels are uppercased with the device's default locale.
        mapToggle.setTexts(getString(R.string.Map).toUpperCase(Locale.getDefault()),
				" M "," M ");
        mapToggle.setChecked(false);
        mapToggle.setOnClickListener(this);

        routeToggle = (PoiButtonIconTextViewToggle) view.findViewById(R.id.routeBtn);
        routeToggle.setTexts(getString(R.string.Directions).toUpperCase(Locale.getDefault()),
				" e "," e ");
        routeToggle.setChecked(false);
        routeToggle.setOnClickListener(this);


        View editPoiBtn = view.findViewById(R.id.editPoiBtn);
        editPoiBtn.setOnClickListener(this);
        view.findViewById(R.id.rateItPoiDetailBtn).setOnClickListener(this);
        view.findViewById(R.id.numberOfVotesTV).setOnClickListener(this);

        transportInfoText = (TextView) view
                .findViewById(R.id.transportInfoTV);
        transportInfoLayout = view.findViewById(R.id.transportInfoLL);
        transportInfoLayout.setVisibility(View.GONE);

        contactInfoText = (TextView) view.findViewById(R.id.contactInfo);
        contactInfoLayout = view.findViewById(R.id.contactInfoInc);
        contactInfoLayout.setVisibility(View.GONE);

        // Built from the root view with this fragment as its click listener; access$5400 and
        // onDestroy both use its sub-views.
        poiActionViews = new PoiActionViews(view, this);

        descriptionText = (TextView) view.findViewById(R.id.descriptionTV);
        descriptionLayout = view.findViewById(R.id.descriptionInc);
        chevronView = descriptionLayout.findViewById(R.id.chevronTV);
        chevronView.setVisibility(View.GONE);
        descriptionLayout.setVisibility(View.GONE);
        descriptionText.setVisibility(View.GONE);
        chevronView.setOnClickListener(this);
        descriptionLayout.setOnClickListener(this);

        hotelPriceText = (TextView) view.findViewById(R.id.hotelPriceTV);
        perNightLayout = view.findViewById(R.id.perNightLL);

        // Inside the nearby activity the nearby row stays hidden and gets no click listener, so it
        // cannot be opened from there.
        if (getActivity() instanceof GuideHtmlPoiNearByActivity) {
            nearByLayout.setVisibility(View.GONE);
            separatorNearByLayout.setVisibility(View.GONE);
        } else {
            nearByLayout.setOnClickListener(this);
        }

        reportErrorButton = (Button) view.findViewById(R.id.reportErrorBtn);
        reportErrorButton.setVisibility(View.GONE);
        reportErrorButton.setOnClickListener(this);

        view.findViewById(R.id.bookNowBarBtn).setOnClickListener(this);
        bookNowBarLayout2 = view.findViewById(R.id.bookNowBarBtn2);
        bookNowBarLayout2.setVisibility(View.GONE);
        bookNowBarLayout2.setOnClickListener(this);

        skipLineLayout = view.findViewById(R.id.skipLineInc);
        featuredView = view.findViewById(R.id.featuredIV);

        poiRelatedRow = (ViewGroup) view.findViewById(R.id.poiRelatedRow);
        poiCouponRow = (ViewGroup) view.findViewById(R.id.poiCouponRow);

        poiList = (LinearListView) view.findViewById(R.id.poiLV);
        poiList.setVisibility(View.GONE);
        // Poi Coupon
        poiCouponRow.setVisibility(View.GONE);
    	poiRelatedRow.setVisibility(View.GONE);
    	
        // Poi Coupon
        couponSubjectNameText = (TextView) view
				.findViewById(R.id.couponSubjectNameTV);
        couponList = (LinearListView) view
				.findViewById(R.id.poiLVCoupon);
        couponList.setVisibility(View.GONE);
        
        // The skip-the-line block is optional; when present, its button click goes to a JClosure5
        // instead of onClick.
        if(skipLineLayout != null){
	        skipLineLayout.findViewById(R.id.skipLineBtn).setOnClickListener(new JClosure5(this));
	        skipLineLayout.setVisibility(View.GONE);
        }
	}

    @Override
    public void bindViews(final View view, final int poiCode ) {


        // Loading runs through a JClosure6 task that holds this fragment, the POI code and the
        // root view.
        new JClosure6(this, poiCode, view).executeTask(new Void[]{});

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	Bundle arguments = getArguments();
		// Without arguments the number defaults to 1.
		number = (arguments != null) ? arguments.getInt("num") : 1;
		textColor = AppUtils.getColor(getAppContext(), R.color.TGDarkGreyColor);
        // noColor is -1, while the other colors are resolved from resources through the
        // application context.
        noColor = -1;
        secondaryColor = AppUtils.getColor(getAppContext(), R.color.darkGreyColor);
        lightColor = AppUtils.getColor(getAppContext(), R.color.TGLightGreyColor);
        circleColor = AppUtils.getColor(getAppContext(), R.color.compass_circle_color);
        noPictureCircleColor = AppUtils.getColor(getAppContext(), R.color.compass_circle_color_no_picture);
    }
    
    @Override
    public PointOfInterest2 getPoi() {
    	
    	return super.getPoi();
    }
    
    @Override
    protected void onDataRefresh() {
    	
    	super.onDataRefresh();
    	// While the fragment is not active, a data refresh disables the trip toggle;
    	// onVisibilityChanged enables it again.
    	if( !isActive() && tripToggle != null ){
			tripToggle.setEnabled(false);
		}
    }
    
    @Override
    protected void onVisibilityChanged(final boolean visible) {
    	
    	super.onVisibilityChanged(visible);
    	
    	// Re-enables the trip toggle and sets its checked state to match the new visibility.
    	if( !isActive() && tripToggle != null ){
    		tripToggle.setEnabled(true);
        	this.tripToggle.setChecked(visible);
    	}
    }

    @Override
    public void onItemSelected(final int code, final int msgCode) {
        // Only code 84 is handled; msgCode is the string resource id of the chosen entry.
        if (code == 84) {

            String text;
            switch (msgCode) {
                case R.string.Opening_Hours:
            		// Opening hours, contact, transport and prices each open an HTML dialog with
            		// text from the POI, titled with the same string resource.
            		text = poi.getOpeningHoursText(getDao(), getAppContext());
            		ActivityNavigator.showHtmlDialog(text, HtmlSource.OPENING_HOURS,
                        getChildFragmentManager(), 
                        getString(R.string.Opening_Hours));
                    break;
                case R.string.Address___Contact:
                	ActivityNavigator.showHtmlDialog(poi.getDisplayAddress(), HtmlSource.CONTACT_INFOS,
                        getChildFragmentManager(), 
                        getString(R.string.Address___Contact));
                    break;
                case R.string.Location_on_Map:
                    // Map-location and closed reports do not open a dialog. They send a fixed
                    // message through onMessageSent with the TRANSPORT_INFOS code.
                    onMessageSent("location problem", HtmlSource.TRANSPORT_INFOS.code);
                    break;
                case R.string.Transport:
                	text = poi.getTransportInfo(getDao(), getAppContext());
                	ActivityNavigator.showHtmlDialog(text, HtmlSource.TRANSPORT_INFOS,
                            getChildFragmentManager(), 
                            getString(R.string.Transport));
                    break;
                case R.string.Prices:
                	text = poi.getPriceText(getDao(), getAppContext());
                	ActivityNavigator.showHtmlDialog(text, HtmlSource.PRICING_INFOS,
                            getChildFragmentManager(), 
                            getString(R.string.Prices));
                    break;
                case R.string.Closed:
                    onMessageSent("poi closed", HtmlSource.TRANSPORT_INFOS.code);
                    break;
                case R.string.Others:
                	String othertext = getString(R.string.Others);
                    ActivityNavigator.showMessageDialogTitle(getChildFragmentManager(), "", othertext, R.string.Others);
                    break;
                case R.string.Description:
                	String title = getString(R.string.Description);
                    ActivityNavigator.showMessageDialogTitle(getChildFragmentManager(), "", title, R.string.Description);
                    break;
            }
        }
    }

    @Override
    public void onMessageSent(final String message, final int htmlSource) {
        // Null or empty messages are ignored; any other message starts a SaveToTripTask.
        if (!AppUtils.isNullOrEmpty(message)) {
        	new SaveToTripTask(this, message, htmlSource).execute(new Void[]{});
        }
    }

    /**
     * @param code     The code.
     * @param extra    The extra information.
     */
    @Override
    public void onItemUpdate(int code, String extra) {
    	// Dispatches on the update code: 4223 reloads the trip toggle, 39 runs shareBundleSetup,
    	// 42 adds the POI to the trip plan, and 45 shows a toast and reloads the toggle.
    	if(code == 4223){
    		refreshTripToggle();
    	}else if(code == 39 ){
    		shareBundleSetup();
    	} else if ( code == 42) {

    		// The plan is used without a null check, so getTripPlan must return a plan here.
    		ContentPeriod tripPlan	= getDao().getTripPlan();
    		// The activity is passed as the callback only when it implements ActionCallback, and
    		// null is passed otherwise.
    		final boolean appendVisit = getDao().appendVisit(poi.poiId, tripPlan.dayToShow, tripPlan.totalDays, tripPlan.id, (getActivity() instanceof ActionCallback) ? (ActionCallback) getActivity() : null );
    		if(appendVisit){
    			// Same follow-up as a successful append in executeTripAction: the stored current
    			// period is cleared and the toggle reloaded.
    			PreferencesHelper.getInstance(getAppContext()).setCurrentPeriod(null);
    			refreshTripToggle();
    		}
        	
        } else if( code == 45){
        	GuideUtils.showShortToast(getActivity(), R.string.Added_to_your_itinerary);
        	// The same guard as refreshTripToggle, placed after the toast.
        	if( !isActive() && tripToggle != null ){
        		new PoiFavoriteLoadTask(this).executeTask(new Void[]{});
        	}
        }
    }
    
    private void refreshTripToggle(){
    	
    	// The reload task starts only when the fragment is not active and its views have not been
    	// cleared by onDestroy.
    	if( !isActive() && tripToggle != null ){
    		new PoiFavoriteLoadTask(this).executeTask(new Void[]{});
    	}
    }

    @Override
    public void onItemAction(final int code, final String extra) {
    }

    @Override
    public void onItemRemoved(final int code) {
    }

    @Override
	public void onPoiDatesSelected(int requestCode, int dayOfMonth, int poiCode) {
		
		 // The host must be an AbstractMtripActivity; the picker gets the request code, day of
		 // month and POI code unchanged.
		 final AbstractMtripActivity activity = (AbstractMtripActivity) getActivity();
	     ViewUtils.showDatePicker(activity, requestCode, dayOfMonth, poiCode);
	}

    @Override
	public void onPoiSelected(int poiId, int openingDayOfWeek) {
		
    	// Hands the selected POI id and opening weekday to a CheckDuplicateTripPoiTask.
    	new CheckDuplicateTripPoiTask(this, poiId, openingDayOfWeek).execute(new Void[]{});
	}
}
