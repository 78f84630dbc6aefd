/*
 * Loads one POI's details from the fragment's DAO and pushes them into the fragment's views as a
 * series of tagged progress messages. loadPoiData fetches the POI and stores it in fragment.poi.
 * It derives values such as the closed-today label, the cleaned description and the details-empty
 * flag, and calls publish with an integer tag first; onProgress switches on that tag and shows,
 * fills or hides the matching view. onStart raises fragment.firstLoad, and onLoaded clears it and
 * enables the trip, route and map toggles from fragment.textVisible, which loading sets.
 */
package com.velbevik.view.poi;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.View;

import com.depaso.euskadiguide.R;
import com.velbevik.dao.AttractionDao;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.net.util.UrlEncoding;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GuideUtils;
import com.velbevik.util.Tracker2;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.helper.PoiDetailHelper;
import com.velbevik.view.helper.PoiFlagHelper;
import com.velbevik.view.AsyncLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class JClosure6
  extends AsyncLoader
{
  /**
   * Target fragment; both the loading code and the view-updating code read and write its views,
   * DAO, settings and poi field.
   */
  final PoiDetailFragment fragment;
  /**
   * Id passed to getPoi and getSuggestedTours, and appended to the trace strings.
   */
  final int poiId;
  /**
   * Root view handed to PoiFlagHelper or PoiDetailHelper when onProgress replaces the fragment's
   * helper.
   */
  final View rootView;

  JClosure6(PoiDetailFragment fragment, int poiId, View rootView)
  {
    this.fragment = fragment;
    this.poiId = poiId;
    this.rootView = rootView;
  }

  @Override
  protected final Object loadInBackground()
  {
    return loadPoiData();
  }

  @Override
  protected final void onLoaded(Object result)
  {
    // Cleared even when the fragment is gone, so the flag raised in onStart does not stay set
    // after a finished load.
    this.fragment.firstLoad = false;
    if (!this.fragment.isFragmentGone())
    {
      if (this.fragment.tripToggle != null) {
        // textVisible comes from poi.isValid() during loading; if loading stopped before that
        // point, the value left by an earlier load or the field's initial value is used.
        this.fragment.tripToggle.setEnabled(this.fragment.textVisible);
      }
      if (this.fragment.routeToggle != null) {
        this.fragment.routeToggle.setEnabled(this.fragment.textVisible);
      }
      if (this.fragment.mapToggle != null) {
        this.fragment.mapToggle.setEnabled(this.fragment.textVisible);
      }
    }
  }

  private Boolean loadPoiData()
  {
    try
    {
      boolean noDetails = true;
      new Tracker2();
      AttractionDao dao = this.fragment.getDao();
      Context context = this.fragment.getAppContext();
      AppPreferences.ensureLoaded(context);
      // The fetched POI is stored on the fragment before it is checked, so a null or id-less
      // result also replaces any earlier poi.
      this.fragment.poi = dao.getPoi(this.poiId);
      // A missing POI, or one with an id of zero or below, ends loading before any publish,
      // leaving every section as it was.
      if (this.fragment.poi == null || this.fragment.poi.poiId <= 0) {
        return false;
      }
      String imageName = this.fragment.poi.mapLink;
      int imageId = this.fragment.poi.pictureIdMtrip;
      // The URL is built only when there is both a file name and a positive picture id; otherwise
      // null is published and onProgress 1118 passes null as the URL.
      String imageUrl = !AppUtils.isNullOrEmpty(imageName) && imageId > 0
          ? "http://cdn.guideapp.example/img/" + imageId + "/original/" + UrlEncoding.encode(imageName) : null;
      // Tag 1118 carries the name, the random-picture path and the URL, which onProgress reads as
      // values[1] to values[3].
      publish(Integer.valueOf(1118), imageName, this.fragment.poi.randomPicture, imageUrl);
      Calendar calendar = Calendar.getInstance();
      // Closed today takes precedence over closed tomorrow: tomorrow is checked only when the POI
      // is open today.
      if (!this.fragment.poi.isOpenOn(calendar.getTime(), this.fragment.getDao()))
      {
        publish(Integer.valueOf(1119), Boolean.valueOf(true),
            Integer.valueOf(AppUtils.getColor(this.fragment.getAppContext(), R.color.closedTodayColor)),
            this.fragment.getString(R.string.___CLOSED_TODAY));
      }
      else
      {
        // Field 5 is Calendar.DATE, so this moves the same instant forward one day, rolling over
        // months and years; the last day of a month becomes the first of the next.
        calendar.add(5, 1);
        if (!this.fragment.poi.isOpenOn(calendar.getTime(), this.fragment.getDao())) {
          publish(Integer.valueOf(1119), Boolean.valueOf(true),
              Integer.valueOf(AppUtils.getColor(this.fragment.getAppContext(), R.color.closedTomorrowColor)),
              this.fragment.getString(R.string.___CLOSED_TOMORROW));
        } else {
          // A false flag hides the label in onProgress 1119, and the -1 color and null text are
          // then not read.
          publish(Integer.valueOf(1119), Boolean.valueOf(false), Integer.valueOf(-1), null);
        }
      }
      publish(Integer.valueOf(1116), Boolean.valueOf(this.fragment.poi.hasTourPass));
      // Price range and rating are published only when there is something to show; their handlers
      // read fragment.poi rather than the empty payload.
      if (this.fragment.poi.visitCount > 0) {
        publish(Integer.valueOf(1111), "");
      }
      if (this.fragment.poi.showRating) {
        publish(Integer.valueOf(1112), "");
      }
      publish(Integer.valueOf(113), Boolean.valueOf(this.fragment.poi.visited));
      // Set here and read by onLoaded to enable the three toggles.
      this.fragment.textVisible = this.fragment.poi.isValid();
      this.fragment.hasParentPoi = this.fragment.poi.parentPoiId > 0;
      // Child POIs never publish 1114, so their featured marker keeps its existing layout state.
      if (!this.fragment.hasParentPoi) {
        publish(Integer.valueOf(1114), Boolean.valueOf(this.fragment.poi.featured));
      }
      publish(Integer.valueOf(1110), this.fragment.poi);
      // In the three guide-browser source types the trip toggle is always shown; elsewhere it is
      // shown only for a POI with a valid period, and its checked state is sent only in that case.
      switch (this.fragment.poiSourceType)
      {
      case GUIDE_BROWSER_ACCO:
      case GUIDE_BROWSER_ADD_TO_MY_TRIP:
      case GUIDE_BROWSER_ADD_TO_MY_TRIP_FROM_FAVORITE:
        publish(Integer.valueOf(1115), Boolean.valueOf(true));
        publish(Integer.valueOf(110), Boolean.valueOf(this.fragment.poi.usedInTrip));
        break;
      default:
      {
        boolean addableToTrip = this.fragment.poi.hasValidPeriod;
        publish(Integer.valueOf(1115), Boolean.valueOf(addableToTrip));
        if (addableToTrip) {
          publish(Integer.valueOf(110), Boolean.valueOf(this.fragment.poi.usedInTrip));
        }
        break;
      }
      }
      publish(Integer.valueOf(111), Boolean.valueOf(this.fragment.poi.active));
      if (!AppUtils.isNullOrEmpty(this.fragment.poi.description))
      {
        try
        {
          // strip the markup, keep line breaks and cap the text at 2000 characters
          Matcher matcher = Pattern.compile("<.*?>", 32).matcher(this.fragment.poi.description);
          StringBuffer buffer = new StringBuffer();
          while (matcher.find()) {
            matcher.appendReplacement(buffer, "");
          }
          matcher.appendTail(buffer);
          // Newlines become <br/> because Html.fromHtml would otherwise fold them into spaces like
          // any other HTML whitespace.
          String text = GuideUtils.prepareHtml(this.fragment.getAppContext(), buffer.toString().replaceAll("\n", "<br/>")).trim();
          // The 2000-character cap counts characters of the prepared markup string, before
          // Html.fromHtml parses it.
          publish(Integer.valueOf(112), Html.fromHtml(text.substring(0, Math.min(text.length(), 2000))));
        }
        catch (Exception e)
        {
          // An empty string, which is not Spanned, makes onProgress 112 hide the description
          // section.
          publish(Integer.valueOf(112), "");
          AppUtils.logException(e, false);
        }
      }
      else
      {
        publish(Integer.valueOf(112), "");
      }
      // The near-by section is not updated inside the near-by activity.
      if (!(this.fragment.getActivity() instanceof GuideHtmlPoiNearByActivity)) {
        publish(Integer.valueOf(114), Boolean.valueOf(this.fragment.poi.hasNearBy));
      }
      String contactInfo = this.fragment.poi.getDisplayAddress();
      // Only a non-blank address is parsed as HTML; null or blank text is published unchanged, and
      // onProgress 115 then hides the contact section.
      publish(Integer.valueOf(115), !AppUtils.isNullOrEmpty(contactInfo) && contactInfo.trim().length() > 0 ? Html.fromHtml(contactInfo) : contactInfo);
      String transportInfo = this.fragment.poi.getTransportInfo(dao, this.fragment.getAppContext());
      int hasPhone = this.fragment.poi != null && !AppUtils.isNullOrEmpty(this.fragment.poi.phone) ? 1 : 0;
      int hasWebPage = this.fragment.poi != null && AppUtils.hasContent(this.fragment.poi.homepage) ? 1 : 0;
      int hasFacebook = this.fragment.poi != null && !AppUtils.isNullOrEmpty(this.fragment.poi.facebookAccount) ? 1 : 0;
      // True only when address, transport, phone, web page and Facebook are all absent; any one of
      // them present makes it false. For example, a POI with only a phone number gives false.
      boolean detailsEmpty = !AppUtils.isNullOrEmpty(contactInfo) || !AppUtils.isNullOrEmpty(transportInfo) || hasPhone != 0 || hasWebPage != 0 || hasFacebook != 0 ? false : noDetails;
      publish(Integer.valueOf(116), AppUtils.isNullOrEmpty(transportInfo) ? "" : Html.fromHtml(transportInfo), Boolean.valueOf(detailsEmpty));
      // Tag 7 carries two HTML blocks, which onProgress shows in the opening-hours row and the
      // price row.
      publish(Integer.valueOf(7), this.fragment.buildAddressHtml(), this.fragment.buildDescriptionHtml());
      publish(Integer.valueOf(1113), this.fragment.buildRoomsHtml());
      publish(Integer.valueOf(119), GuideUtils.formatOpeningHours(dao.getOperationHours(this.fragment.poi.poiId), dao));
      publish(Integer.valueOf(120), this.fragment.getDao().getSocialLinks(this.fragment.poi.poiId));
      publish(Integer.valueOf(1117), this.fragment.getDao().getSuggestedTours(this.poiId));
      // Related coupons are skipped inside the coupon activity; an empty list publishes nothing,
      // so the coupon row keeps its earlier state.
      if (!(this.fragment.getActivity() instanceof GuideHtmlCouponRelatedActivity))
      {
        ArrayList<PointOfInterest2> coupons = this.fragment.getDao().getRelatedCoupons(this.fragment.poi.poiId);
        if (!coupons.isEmpty())
        {
          // The first coupon's subject label serves as the title for the whole list.
          String couponTitle = coupons.get(0).subjectLabel;
          publish(Integer.valueOf(121212), coupons, couponTitle);
        }
      }
    }
    catch (Exception e)
    {
      // A failure is logged and ends loading; sections already published stay updated, and later
      // ones keep their previous state.
      AppUtils.logException(e, false);
    }
    return false;
  }

  // values[0] selects the section to update, the following entries carry its data
  @Override
  protected final void onProgress(Object[] values)
  {
    // 8 is View.GONE, the default for sections that stay hidden unless their payload says
    // otherwise; cases 114 and 116 lower it to 0, View.VISIBLE.
    int visibility = 8;
    int contactVisibility = 0;
    // Starts as shown and is cleared in case 7 when the price text is blank.
    int hasPrice = 1;
    // Every message needs a tag and at least one payload entry, and nothing is touched once the
    // fragment is gone.
    if ((values != null) && (values.length >= 2) && (values[0] != null) && (!this.fragment.isFragmentGone()))
    {
      try
      {
        // The tag is parsed from its string form; a non-numeric tag throws and is logged below.
        switch (Integer.valueOf(values[0].toString()))
        {
        case 7:
          if (!this.fragment.isFragmentGone() && this.fragment.openingHoursText != null && this.fragment.priceText != null)
          {
            CharSequence openingHours;
            // Anything that is not Spanned counts as empty and hides the first row.
            if (values[1] != null && values[1] instanceof Spanned) {
              openingHours = (Spanned)values[1];
            } else {
              openingHours = "";
            }
            int hasOpeningHours;
            if (openingHours != null && openingHours.toString().trim().length() > 0) {
              hasOpeningHours = 1;
            } else {
              hasOpeningHours = 0;
            }
            this.fragment.openingHoursLayout.setVisibility(hasOpeningHours != 0 ? 0 : 8);
            if (hasOpeningHours != 0) {
              this.fragment.openingHoursText.setText(openingHours);
            }
            CharSequence price;
            if (values[2] != null && values[2] instanceof Spanned) {
              price = (Spanned)values[2];
            } else {
              price = "";
            }
            if (price == null || price.toString().trim().length() <= 0) {
              hasPrice = 0;
            }
            this.fragment.priceLayout.setVisibility(hasPrice != 0 ? 0 : 8);
            if (hasPrice != 0) {
              this.fragment.priceText.setText(price);
            }
            if (this.fragment.separatorOpeningHoursLayout != null) {
              // The separator and the enclosing layout stay visible while at least one of the two
              // rows has text.
              this.fragment.separatorOpeningHoursLayout.setVisibility(hasPrice == 0 && hasOpeningHours == 0 ? 8 : 0);
            }
            this.fragment.openingHoursIncLayout.setVisibility(hasPrice != 0 || hasOpeningHours != 0 ? 0 : visibility);
          }
          return;
        case 110:
          if (!this.fragment.isFragmentGone() && this.fragment.tripToggle != null && values[1] != null) {
            PoiDetailFragment.access$5500(this.fragment, this.fragment.tripToggle,
                values[1] instanceof Boolean ? ((Boolean)values[1]).booleanValue() : false);
          }
          return;
        case 111:
          if (!this.fragment.isFragmentGone() && this.fragment.favoriteToggle != null && values[1] != null) {
            this.fragment.favoriteToggle.setChecked(values[1] instanceof Boolean ? ((Boolean)values[1]).booleanValue() : false);
          }
          return;
        case 112:
          try
          {
            if (!this.fragment.isFragmentGone() && this.fragment.descriptionLayout != null && this.fragment.descriptionText != null && this.fragment.chevronView != null)
            {
              Object description = values[1];
              int hasDescription;
              // Only non-blank Spanned text counts; the empty string sent for a missing or failed
              // description hides the layout, the chevron and the text.
              if (description != null && description instanceof Spanned && description.toString().trim().length() > 0) {
                hasDescription = 1;
              } else {
                hasDescription = 0;
              }
              this.fragment.descriptionLayout.setVisibility(hasDescription != 0 ? 0 : 8);
              this.fragment.chevronView.setVisibility(hasDescription != 0 ? 0 : 8);
              this.fragment.descriptionText.setVisibility(hasDescription != 0 ? 0 : visibility);
              if (hasDescription != 0)
              {
                this.fragment.descriptionText.setText((Spanned)description);
                // invalidate and forceLayout make the text view redraw and remeasure for its new
                // content.
                this.fragment.descriptionText.invalidate();
                this.fragment.descriptionText.forceLayout();
                return;
              }
            }
            return;
          }
          catch (Exception e)
          {
            // On failure, the layout and chevron are hidden, and the text view's visibility is
            // left as it was.
            if (this.fragment.descriptionLayout != null) {
              this.fragment.descriptionLayout.setVisibility(8);
            }
            if (this.fragment.chevronView != null) {
              this.fragment.chevronView.setVisibility(8);
            }
            return;
          }
        case 113:
          // The fragment holds a single helper: a helper of another kind is released before a
          // PoiFlagHelper replaces it, and an existing PoiFlagHelper is reused.
          if (this.fragment.poiHelper == null || !(this.fragment.poiHelper instanceof PoiFlagHelper))
          {
            if (this.fragment.poiHelper != null) {
              this.fragment.poiHelper.release();
            }
            this.fragment.poiHelper = new PoiFlagHelper(this.rootView, this.fragment);
          }
          // Bound with the visited flag, or false when the payload is missing or not Boolean.
          this.fragment.poiHelper.bind(Boolean.valueOf(values[1] != null && values[1] instanceof Boolean
              ? ((Boolean)values[1]).booleanValue() : false));
          return;
        case 114:
          if (!this.fragment.isFragmentGone() && this.fragment.nearByLayout != null && this.fragment.separatorNearByLayout != null)
          {
            // Shown only for a Boolean true; any other payload hides both views.
            if (values[1] != null && values[1] instanceof Boolean && (Boolean)values[1]) {
              visibility = 0;
            }
            this.fragment.nearByLayout.setVisibility(visibility);
            this.fragment.separatorNearByLayout.setVisibility(visibility);
          }
          return;
        case 115:
          // Unlike every other case, this one leaves the switch instead of returning, so control
          // reaches the contact-info block after the catch.
          break;
        case 116:
          if (!this.fragment.isFragmentGone() && this.fragment.transportInfoText != null && values[1] != null)
          {
            this.fragment.transportInfoText.setText(values[1] instanceof Spanned ? (Spanned)values[1] : "");
            // Visibility depends on the payload's text, so the empty string published for missing
            // transport info hides both views.
            if (values[1].toString().trim().length() > 0) {
              visibility = 0;
            }
            this.fragment.transportInfoLayout.setVisibility(visibility);
            this.fragment.transportInfoText.setVisibility(visibility);
          }
          return;
        case 119:
          if (!this.fragment.isFragmentGone() && this.fragment.clockTextView != null && this.fragment.clockLayout != null && values[1] != null)
          {
            String openingHours = values[1].toString();
            // An empty formatted result hides the clock row and its text.
            if (AppUtils.isNullOrEmpty(openingHours))
            {
              this.fragment.clockLayout.setVisibility(8);
              this.fragment.clockTextView.setVisibility(8);
              return;
            }
            this.fragment.clockLayout.setVisibility(0);
            this.fragment.clockTextView.setVisibility(0);
            this.fragment.clockTextView.setText(openingHours);
          }
          return;
        case 120:
          if (this.fragment.linksContainer != null && values[1] != null && values[1] instanceof HashMap)
          {
            HashMap links = (HashMap)values[1];
            AppUtils.populateLinks(this.fragment.linksContainer, links, (AbstractMtripActivity)this.fragment.getActivity());
            // The row stays visible only when the map holds at least one link.
            this.fragment.linksLayout.setVisibility(links.size() > 0 ? 0 : 8);
          }
          return;
        case 1110:
        {
          new StringBuilder("ID_INIT_POI.updateViewWithPOIINFO ").append(this.poiId);
          new Tracker2();
          if (!this.fragment.isFragmentGone() && (AbstractMtripActivity)this.fragment.getActivity() != null)
          {
            // The activity is cast to AbstractGuideHtmlPoiActivity to pass on its current
            // location; an activity of another type throws and is logged.
            this.fragment.onLocationChanged(((AbstractGuideHtmlPoiActivity)(AbstractMtripActivity)this.fragment.getActivity()).currentLocation, true);
            if (this.fragment.poi != null) {
              // The compass is pointed at the POI through fragment.poi, not through the payload.
              this.fragment.updateCompass(this.fragment.poi.getLatitude(), this.fragment.poi.getLongitude(), 1.0F);
            }
            if (!this.fragment.isFragmentGone() && values[1] != null && values[1] instanceof PointOfInterest2)
            {
              PoiDetailFragment.access$5400(this.fragment, (PointOfInterest2)values[1]);
              return;
            }
          }
          return;
        }
        case 1111:
          // visitCount is used as the price level; the loader publishes 1111 only when it is
          // positive.
          if (!this.fragment.isFragmentGone() && this.fragment.priceRangeView != null && this.fragment.poi != null) {
            this.fragment.priceRangeView.setPriceLevel(this.fragment.poi.visitCount, true);
          }
          return;
        case 1112:
          if (!this.fragment.isFragmentGone() && this.fragment.ratingText != null)
          {
            this.fragment.ratingText.setVisibility(0);
            // Reads fragment.poi directly; loading publishes 1112 only after it has set a non-null
            // poi.
            this.fragment.ratingText.setRating((float) this.fragment.poi.rating, true);
          }
          return;
        case 1113:
          if (!this.fragment.isFragmentGone() && this.fragment.facilityLayout != null && this.fragment.facilityText != null && values[1] != null)
          {
            Spanned descPerContent;
            if (values[1] instanceof Spanned) {
              descPerContent = (Spanned)values[1];
            } else {
              descPerContent = null;
            }
            // A payload that is not Spanned, or is empty, hides the facility section.
            if (descPerContent != null && !AppUtils.isNullOrEmpty(descPerContent.toString()))
            {
              this.fragment.facilityText.setText(descPerContent);
              this.fragment.facilityLayout.setVisibility(0);
              return;
            }
            this.fragment.facilityLayout.setVisibility(8);
          }
          return;
        case 1114:
          if (!this.fragment.isFragmentGone() && this.fragment.featuredView != null) {
            this.fragment.featuredView.setVisibility(values[1] != null && values[1] instanceof Boolean
                && ((Boolean)values[1]).booleanValue() ? 0 : visibility);
          }
          return;
        case 1115:
          if (!this.fragment.isFragmentGone() && this.fragment.tripToggle != null && values[1] != null) {
            // A non-Boolean payload hides the toggle.
            this.fragment.tripToggle.setVisibility(values[1] instanceof Boolean && ((Boolean)values[1]).booleanValue() ? 0 : visibility);
          }
          return;
        case 1116:
          if (!this.fragment.isFragmentGone() && this.fragment.skipLineLayout != null) {
            this.fragment.skipLineLayout.setVisibility(values[1] != null && values[1] instanceof Boolean
                && ((Boolean)values[1]).booleanValue() ? 0 : visibility);
          }
          return;
        case 1117:
        {
          new StringBuilder("ID_INIT_POI_SUGGESTED_TOUR.ItemPoiArrayAdapter ").append(this.poiId);
          new Tracker2();
          if (!this.fragment.isFragmentGone() && this.fragment.poiList != null)
          {
            // The list and its row are hidden first and shown again only for a non-empty tour
            // list, which gets a new adapter.
            SuggestedTourPoiAdapter currentAdapter = (SuggestedTourPoiAdapter)this.fragment.poiList.getAdapter();
            this.fragment.poiList.setVisibility(8);
            this.fragment.poiRelatedRow.setVisibility(8);
            ArrayList tours;
            if (values[1] instanceof ArrayList) {
              tours = (ArrayList)values[1];
            } else {
              tours = null;
            }
            if (tours != null && !tours.isEmpty())
            {
              this.fragment.poiRelatedRow.setVisibility(0);
              this.fragment.poiList.setVisibility(0);
              this.fragment.poiList.setAdapter(new SuggestedTourPoiAdapter(this.fragment, tours, this.fragment.getAppContext()));
              return;
            }
            // With no tours, any adapter left from an earlier load is removed so that old tours
            // stop showing.
            if (currentAdapter != null)
            {
              this.fragment.poiList.setAdapter(null);
              return;
            }
          }
          return;
        }
        case 1118:
        {
          new StringBuilder("ID_INIT_PICTURE.downloadFromFileOrDDLURL ").append(this.poiId);
          new Tracker2();
          if (!this.fragment.isFragmentGone())
          {
            Object imageName = values[1];
            Object imagePath = values[2];
            Object imageUrl = values[3];
            // With neither a name nor a local path, nothing is displayed and only
            // loader.isPending() is called.
            if (imageName == null && imagePath == null)
            {
              this.fragment.loader.isPending();
              return;
            }
            String name;
            if (imageName != null) {
              name = imageName.toString();
            } else {
              name = null;
            }
            String path;
            if (imagePath != null) {
              path = imagePath.toString();
            } else {
              path = null;
            }
            if (AppUtils.isNullOrEmpty(name) && AppUtils.isNullOrEmpty(path))
            {
              this.fragment.loader.isPending();
              return;
            }
            // The URL, which may be null, and the local path are handed to the image loader
            // together with the name.
            this.fragment.getImageLoader().displayWithFallback(name, imageUrl != null ? imageUrl.toString() : null, this.fragment.image, this.fragment.getAppContext(), path);
          }
          return;
        }
        case 1119:
        {
          new StringBuilder("ID_IS_CLOSED_TODAY_OR_TOMORROW.closeOnDateTV for id : ").append(this.poiId);
          new Tracker2();
          if (!this.fragment.isFragmentGone() && this.fragment.closeOnDateText != null)
          {
            if (values[1] != null && values[1] instanceof Boolean)
            {
              Boolean closed = (Boolean)values[1];
              this.fragment.closeOnDateText.setVisibility(closed.booleanValue() ? 0 : visibility);
              // Color and text are applied only for a closed POI, and a color of -1 keeps the
              // current background.
              if (closed != null && closed)
              {
                if (values[2] != null && values[2] instanceof Integer
                    && ((Integer)values[2]).intValue() != -1) {
                  this.fragment.closeOnDateText.setBackgroundColor(Integer.valueOf(values[2].toString()));
                }
                if (values[3] != null && values[3] instanceof String)
                {
                  this.fragment.closeOnDateText.setText(values[3].toString());
                  return;
                }
              }
              return;
            }
            // A missing or non-Boolean flag hides the label.
            this.fragment.closeOnDateText.setVisibility(8);
          }
          return;
        }
        case 121212:
        {
          new StringBuilder("ID_USER_COUPON_RELATED.ItemCouponArrayAdapter ").append(this.poiId);
          new Tracker2();
          if (!this.fragment.isFragmentGone() && this.fragment.couponList != null)
          {
            CouponRelatedPoiAdapter currentAdapter = (CouponRelatedPoiAdapter)this.fragment.couponList.getAdapter();
            this.fragment.couponList.setVisibility(8);
            this.fragment.poiCouponRow.setVisibility(8);
            ArrayList coupons;
            if (values[1] instanceof ArrayList) {
              coupons = (ArrayList)values[1];
            } else {
              coupons = null;
            }
            if (coupons != null && !coupons.isEmpty())
            {
              String couponTitle;
              if (values[2] != null) {
                couponTitle = values[2].toString();
              } else {
                couponTitle = "";
              }
              // A blank title leaves the previous subject text in place.
              if (!AppUtils.isNullOrEmpty(couponTitle)) {
                this.fragment.couponSubjectNameText.setText(couponTitle);
              }
              this.fragment.poiCouponRow.setVisibility(0);
              this.fragment.couponList.setVisibility(0);
              this.fragment.couponList.setAdapter(new CouponRelatedPoiAdapter(this.fragment, coupons, this.fragment.getAppContext()));
              return;
            }
            if (currentAdapter != null)
            {
              // The title is cleared together with the adapter when no coupons remain.
              this.fragment.couponSubjectNameText.setText("");
              this.fragment.couponList.setAdapter(null);
              return;
            }
          }
          return;
        }
        case 1133244:
          // Mirrors case 113: any other helper is released and replaced by a PoiDetailHelper,
          // which is then bound with the raw payload.
          if (this.fragment.poiHelper == null || !(this.fragment.poiHelper instanceof PoiDetailHelper))
          {
            if (this.fragment.poiHelper != null) {
              this.fragment.poiHelper.release();
            }
            this.fragment.poiHelper = new PoiDetailHelper(this.rootView, this.fragment);
          }
          this.fragment.poiHelper.bind(values[1]);
          return;
        default:
          return;
        }
      }
      catch (Exception e)
      {
        AppUtils.logException(e, false);
        return;
      }
      // Reached only from case 115; a failure here is ignored.
      try
      {
        if (!this.fragment.isFragmentGone() && this.fragment.contactInfoText != null && this.fragment.contactInfoLayout != null)
        {
          this.fragment.contactInfoText.setText(values[1] != null && values[1] instanceof Spanned ? (Spanned)values[1] : "");
          // Visibility depends on the payload's text, so a null or blank address hides both the
          // contact layout and its text.
          if (values[1] == null || values[1].toString().trim().length() <= 0) {
            contactVisibility = 8;
          }
          this.fragment.contactInfoLayout.setVisibility(contactVisibility);
          this.fragment.contactInfoText.setVisibility(contactVisibility);
        }
      }
      catch (Exception e) {}
    }
  }

  @Override
  protected final void onStart()
  {
    // Raised before loading starts and lowered again in onLoaded.
    this.fragment.firstLoad = true;
  }
}
