/*
 * Holds one point of interest: its position, identity, contact and display fields, plus opening
 * rules, prices and facility groups that are loaded lazily through AttractionDao and kept on the
 * object. Instances come from a map marker, another point type, a place booking, a server JSON
 * object or a copy of another instance, and go back out as JSON for the server. isAvailableOn,
 * isOpenOn and isOpenAt walk the same rule list that loadSchedules fills once, and the first two
 * share the per-day dateAvailability cache. The text getters build "<br>"-separated strings and
 * keep them in the cached* fields until release() clears them.
 */
package com.velbevik.model;

import android.content.Context;

import com.depaso.euskadiguide.R;
import com.velbevik.dao.AttractionDao;
import com.velbevik.time.ComparisonResult;
import com.velbevik.time.Recurrence;
import com.velbevik.time.TimeUtils;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.GuideUtils;
import com.velbevik.util.RuleText;
import com.velbevik.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;
import org.mapsforge.a.a.a_2;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A point of interest with its opening rules, prices and facilities.
 */

public final class PointOfInterest2 extends a_2 {

	public String        extraInfo;
	public int           priority;
	/**
	 * Stays -1 until a server id is known; toJsonObject writes "id" only when this is above 0.
	 */
	public int           serverId         = -1;

	public int           firstIndex       = -1;
	public int           lastIndex        = -1;

	public double        score;
	public Date          lastVisited;
	public int           rank             = 0;
	public int           visitCount       = 0;
	public boolean       selected         = false;
	public String        iphonePoiId;
	public boolean       fromServer;
	public String        localIdentifier;
	public boolean       alreadySuggested;
	public boolean       manuallyDeleted;
	public boolean       isPrivate;
	public int           sortIndex;

	public boolean       bookable;
	public boolean       featured;
	public boolean       disabled         = false;
	public boolean       open             = false;
	public boolean       closed           = false;
	public boolean       hasHours         = false;

	public String        name;
	public String        note;
	public String        websiteUrl;
	public String        imageUrl;
	public String        shortName;
	public String        longName;
	public String        float_to_visible;
	public String        phone;
	public String        addressLine;
	/**
	 * Sent as "city_id" by toJsonObject, while fromJson puts the server's city into zoneId
	 * instead.
	 */
	public int           cityId;
	public float         scale            = 1;
	public String        webLink;
	public String        mapLink;
	public String        street;
	public String        description;
	public double        rating;
	public String        houseNumber;
	public long          createdAt;
	public int           subjectId;
	public int           categoryId;

	public Category      category;
	public boolean       active;

	public String        imageName;
	public String        zipCode;
	public String        district;
	public int           typeId;
	public int           weight           = -1;
	public String        email;
	/**
	 * updateDistanceLabel treats a value of -1 or below as having no distance to show.
	 */
	public double        distance;
	public String        distanceLabel;
	public String        fullAddress;
	public int           poiId;
	public boolean       usedInTrip;
	public boolean       visible          = true;
	public int           poiCode          = 0;
	public int           slot;
	/**
	 * Filled from the dao's subject info code in the marker and PointOfInterest constructors.
	 */
	public String        subjectLabel;

	/**
	 * Filled from the dao's subject info level in the marker and PointOfInterest constructors.
	 */
	public int           subjectIconId;

	public int           versionNumber;
	/**
	 * Set by fromJson to the local primary key that the dao finds in ZCITY for the server's
	 * city_id.
	 */
	public int           zoneId;

	/**
	 * Opening rules for poiId, filled by loadSchedules; while the list is empty it counts as not
	 * loaded, so every call asks the dao again until it returns rules.
	 */
	private ArrayList<SortableItem> schedules        = new ArrayList<SortableItem>();

	/**
	 * Each cached* string is null until its getter first builds it; release() resets all four.
	 */
	private String                  cachedAddress    = null;

	private String                  cachedServices   = null;
	private String                  cachedPrices     = null;
	private String                  cachedOpeningHours     = null;
	/**
	 * Per-day availability answers; keys are compared with Date.equals, so the same calendar day
	 * at two different times of day makes two separate entries.
	 */
	private HashMap<Date, Boolean>  dateAvailability = new HashMap<Date, Boolean>();

	public String        regionName;
	public String        mapImage;
	public boolean       highlighted;

	public int           regionId;
	public String        town;

	/**
	 * Price categories for poiId, loaded by getPriceText when the list is still empty.
	 */
	private ArrayList<TypedValue> priceList     = new ArrayList<TypedValue>();

	public boolean       pinned;
	public String        remark;

	public String        offerType;
	public boolean       published;
	public String        userId;
	public boolean       verified;

	/**
	 * Facility names grouped under a heading, loaded by getTagsText; every constructor creates it
	 * empty.
	 */
	private HashMap<String, ArrayList<String>> tagGroups;

	public boolean sponsored;
	public String bannerUrl;

	// attraction columns as AttractionDao reads them (ZA_ZDURATION, ZCATEGORY_ZNAME, ZA_ZPRICERANGE ...)
	public double        visitDuration;
	public String        iconName;
	public String        categoryName;
	public int           priceRange;
	public int           idShare;
	public String        idLocal;
	public int           pk;
	public String        translatedName;
	public String        descriptionHtml;
	public Category      cityArea;
	public String        cityAreaName;
	public String        homepage;
	public String        fax;
	public String        randomPicture;
	public int           pictureIdMtrip;
	public String        source;
	public boolean       visited;
	public int           numberOfVotes;
	public int           numberOfRooms;
	public int           bookingId;
	public int           categoryIdMtrip;
	public int           mainColor;
	public String        symbol;
	public String        type;
	public boolean       showRating;
	public boolean       hasValidPeriod;
	public boolean       hasReviews;
	public boolean       hasNearBy;
	public boolean       hasTourPass;
	public boolean       hasBookingInfo;
	public boolean       hasYelp;
	public String        yelpUrl;
	public String        facebookAccount;
	public int           parentPoiId;

	// the visit of the trip this point of interest stands in
	public int           orderInPeriod;
	public String        visitStartTime;
	public String        visitComments;
	public String        reservationCode;
	public String        roomType;

	/**
	 * Instantiates a new point of interest2.
	 *
	 * @param marker the marker
	 * @param dao    the dao
	 */
	public PointOfInterest2(MapMarker marker, AttractionDao dao) {
		super();
		tagGroups  = new HashMap<String, ArrayList<String>>();
		// A null marker leaves an empty object; when the marker is given, dao must be non-null
		// because it is dereferenced for the subject info.
		if(marker != null) {
			poiId = marker.markerId;
			name  = marker.source;
			setLatitude(marker.getLatitude());
			setLongitude(marker.getLongitude());
			// Fixed subject id 900002; the icon id and label shown for it come from the dao's
			// subject record, not from the marker.
			subjectId      = 900002;
			ItemType type  = dao.getSubjectInfo(subjectId);
			subjectIconId  = type.level;
			subjectLabel   = type.code;
		}
	}

	/**
	 * Instantiates a new point of interest2.
	 *
	 * @param poi the poi
	 * @param dao the dao
	 */
	public PointOfInterest2(PointOfInterest poi, AttractionDao dao) {
		super();
		tagGroups  = new HashMap<String, ArrayList<String>>();
		// Maps the other type's localId to poiId and its imageFileName to name; as above, dao is
		// only needed when poi is non-null.
		if(poi != null) {
			poiId          = poi.localId;
			name           = poi.imageFileName;
			setLatitude(poi.getLatitude());
			setLongitude(poi.getLongitude());
			subjectId      = 900002;
			ItemType type  = dao.getSubjectInfo(subjectId);
			subjectIconId  = type.level;
			subjectLabel   = type.code;
		}
	}

	/**
	 * Instantiates a new point of interest2.
	 */
	public PointOfInterest2() {
		super();
		tagGroups = new HashMap<String, ArrayList<String>>();
	}

	/**
	 * Instantiates a new point of interest2.
	 *
	 * @param poiId the poi id
	 */
	public PointOfInterest2(int poiId) {
		super();
		tagGroups     = new HashMap<String, ArrayList<String>>();
		this.poiId    = poiId;
	}

	/**
	 * Instantiates a new point of interest2.
	 *
	 * @param placeBooking the place booking
	 */
	public PointOfInterest2(PlaceBooking placeBooking) {
		super();
		tagGroups  = new HashMap<String, ArrayList<String>>();
		if(placeBooking != null) {
			// Without a location the coordinates keep whatever the base constructor gave them;
			// only name, address and phone are taken otherwise.
			if(placeBooking.location != null) {
				setLatitude(placeBooking.location.getLatitude());
				setLongitude(placeBooking.location.getLongitude());
			}
			name        = placeBooking.name;
			addressLine = placeBooking.address;
			phone       = placeBooking.phone;
		}
	}

	/**
	 * Copies the given point of interest.
	 *
	 * @param poi the poi
	 */
	public PointOfInterest2(PointOfInterest2 poi) {
		// super(poi) takes over the base state, then a chosen set of public fields is copied; the
		// rule list, price list, tag groups, availability cache and cached texts all start empty,
		// and fields such as cityId, score and the attraction columns keep their defaults.
		super(poi);
		tagGroups          = new HashMap<String, ArrayList<String>>();
		poiId          = poi.poiId;
		name           = poi.name;
		note           = poi.note;
		websiteUrl     = poi.websiteUrl;
		shortName      = poi.shortName;
		longName       = poi.longName;
		float_to_visible = poi.float_to_visible;
		phone          = poi.phone;
		addressLine    = poi.addressLine;
		scale          = poi.scale;
		webLink        = poi.webLink;
		mapLink        = poi.mapLink;
		category       = poi.category;
		active         = poi.active;
		imageUrl       = poi.imageUrl;
		imageName      = poi.imageName;
		zipCode        = poi.zipCode;
		district       = poi.district;
		typeId         = poi.typeId;
		rank           = poi.rank;
		email          = poi.email;
		distance       = poi.distance;
		visitCount     = poi.visitCount;
		fullAddress    = poi.fullAddress;
		distanceLabel  = poi.distanceLabel;
		poiId          = poi.poiId;
		usedInTrip     = poi.usedInTrip;
		poiCode        = poi.poiCode;
		description    = poi.description;
		street         = poi.street;
		houseNumber    = poi.houseNumber;
		rating         = poi.rating;
		categoryId     = poi.categoryId;
		versionNumber  = poi.versionNumber;
		createdAt      = poi.createdAt;

		disabled       = poi.disabled;
		weight         = poi.weight;
		fromServer     = poi.fromServer;
		selected       = poi.selected;
		isPrivate      = poi.isPrivate;

		serverId       = poi.serverId;
		priority       = poi.priority;
		extraInfo      = poi.extraInfo;
		sortIndex      = poi.sortIndex;
		bookable       = poi.bookable;
		featured            = poi.featured;
		localIdentifier     = poi.localIdentifier;
		alreadySuggested    = poi.alreadySuggested;
		manuallyDeleted     = poi.manuallyDeleted;
		iphonePoiId         = poi.iphonePoiId;

		zoneId              = poi.zoneId;
		userId              = poi.userId;
		verified            = poi.verified;

		subjectId    = poi.subjectId;
		subjectIconId= poi.subjectIconId;
		visible      = poi.visible;
		subjectLabel = poi.subjectLabel;
		offerType    = poi.offerType;
		published    = poi.published;
		regionId     = poi.regionId;
		regionName   = poi.regionName;
		mapImage     = poi.mapImage;
		highlighted  = poi.highlighted;
		bannerUrl    = poi.bannerUrl;
		sponsored    = poi.sponsored;
		open         = poi.open;
		closed       = poi.closed;
		hasHours     = poi.hasHours;
		town         = poi.town;
		pinned       = poi.pinned;
		remark       = poi.remark;
	}


	/**
	 * From json.
	 *
	 * @param poiObject
	 *            the poi object
	 * @param dao
	 *            the dao
	 * @return the point of interest2
	 */
	public static PointOfInterest2 fromJson(JSONObject poiObject,
			AttractionDao dao) {

		// org.json opt* getters return defaults for missing keys: 0 for ints, "" for strings and
		// NaN for doubles, so a missing latitude gives a NaN coordinate rather than an error.
		PointOfInterest2 poi = new PointOfInterest2();
		poi.categoryId = poiObject.optInt("category_id");
		// The server's city id is mapped to a local key through the dao, so dao must be non-null.
		poi.zoneId     = dao.getPrimaryKey(poiObject.optInt("city_id"), "ZCITY");
		poi.email      = poiObject.optString("email");
		// Marks the object as received from the server, as opposed to one built locally.
		poi.fromServer = true;
		poi.houseNumber= poiObject.optString("house_no");
		poi.serverId   = poiObject.optInt("id");
		poi.localIdentifier   = poiObject.optString("id_local");
		poi.setLatitude(poiObject.optDouble("latitude"));
		poi.setLongitude(poiObject.optDouble("longitude"));
		poi.name       = poiObject.optString("name");
		poi.phone      = poiObject.optString("phone");
		poi.poiCode    = poiObject.optInt("poi_id");
		poi.street     = poiObject.optString("street");
		poi.subjectId  = poiObject.optInt("subject_id");
		poi.zipCode    = poiObject.optString("zip");
		poi.description= poiObject.optString("description");
		poi.userId     = poiObject.optString("user_id");
		return poi;
	}

	@Override
	public final boolean equals(Object o) {
		// Identity rests on poiId alone, so two objects built from different sources but with the
		// same poiId compare equal, and two unsaved objects that both hold poiId 0 do too.
		boolean isEqual = false;
		if(o instanceof PointOfInterest2) {
			PointOfInterest2 other = (PointOfInterest2)o;
			isEqual = poiId == other.poiId;
		}
		return 	isEqual;
	}

	/**
	 * Gets the json body.
	 *
	 * @return the json body
	 */
	public final String toJsonString() {
		// Builds the upload body with the "house_no" key and "iphone_poi_id"; org.json drops a key
		// whose value is null, and a NaN coordinate makes put throw, which is logged and yields
		// null.
		JSONObject poiObject = new JSONObject();
		String string        = null;
		try {
			poiObject.put("iphone_poi_id", iphonePoiId);
			poiObject.put("subject_id", subjectId);
			poiObject.put("category_id", categoryId);
			poiObject.put("latitude", getLatitude());
			poiObject.put("longitude", getLongitude());
			poiObject.put("name", name);
			poiObject.put("description", description);
			poiObject.put("phone", phone);
			poiObject.put("zip", zipCode);
			poiObject.put("street", street);
			poiObject.put("email", email);
			poiObject.put("house_no", houseNumber);
			string = poiObject.toString();
		}
		catch(Exception ex) {
			AppUtils.logException(ex, false);
		}
		return string;
	}

	/**
	 * Distance from another point.
	 *
	 * @param anotherPoint
	 *            the other point
	 * @return the distance, 0 if no point is given
	 */
	public final double distanceFrom(a_2 anotherPoint) {

		// Returns 0 when no point is given, so callers cannot tell a missing point from a point at
		// the same spot.
		double distance2 = 0;
		if(anotherPoint != null) {
			distance2 = GeoUtils.distanceMeters(getLatitude(), getLongitude(),
					anotherPoint.getLatitude(), anotherPoint.getLongitude());
		}
		return distance2;
	}

	/**
	 * Distance to another point of interest.
	 *
	 * @param poiPoint the poi point
	 *
	 * @return the double
	 */
	public final double distanceTo(PointOfInterest2 poiPoint) {
		// Unlike distanceFrom there is no null check, so poiPoint must be non-null.
		return GeoUtils.distanceMeters(getLatitude(), getLongitude(),
				poiPoint.getLatitude(), poiPoint.getLongitude());
	}

	/**
	 * Distance to the given point, in metres.
	 */
	public final double distanceToPoint(a_2 point) {
		// a trip without a starting point has no origin to measure from
		if (point == null) {
			return 0;
		}
		return GeoUtils.distanceMeters(getLatitude(), getLongitude(),
				point.getLatitude(), point.getLongitude());
	}

	/**
	 * Gets the json.
	 *
	 * @return the json
	 */
	public final JSONObject toJsonObject() {

		// Uses different keys from toJsonString ("id_local", "house_number",
		// "manuallyDeletedFromTrip"); a JSONException, for example from a NaN coordinate, makes
		// the method return null, which callers must handle.
		JSONObject jsonObject = new JSONObject();
		try {

			jsonObject.put("id_local", iphonePoiId);
			// A point not yet stored on the server (serverId -1 or 0) is sent without an "id" key.
			if(serverId > 0) {
				jsonObject.put("id",          serverId);
			}
			jsonObject.put("subject_id",          subjectId);
			jsonObject.put("category_id",         categoryId);
			jsonObject.put("created_at",          createdAt);
			jsonObject.put("city_id",             cityId);
			jsonObject.put("name",                name);
			jsonObject.put("latitude",            getLatitude());
			jsonObject.put("longitude",           getLongitude());
			jsonObject.put("house_number",        houseNumber);
			jsonObject.put("street",              street);
			jsonObject.put("zip",                 zipCode);
			jsonObject.put("phone",               phone);
			jsonObject.put("email",               email);
			jsonObject.put("isPrivate",           isPrivate);
			jsonObject.put("usedInTrip",          usedInTrip);
			jsonObject.put("alreadySuggested",    alreadySuggested);
			jsonObject.put("manuallyDeletedFromTrip", manuallyDeleted);
			jsonObject.put("description",         description);
		}
		catch(JSONException ex) {
			jsonObject = null;
		}
		return jsonObject;
	}

	/**
	 * Sets the distance from.
	 *
	 * @param context
	 *            the context
	 * @param distanceFrom
	 *            the distance from
	 * @param shortFormat
	 *            the short format
	 */
	public final void updateDistanceLabel(Context context, double distanceFrom, boolean shortFormat) {
		// The label is cleared first so a distance of -1 or below leaves it empty; for example
		// distanceFrom -1 gives distance -1 and label "", while 0 is formatted by GeoUtils.
		distanceLabel = "";
		distance      = distanceFrom;
		if(distance > -1) {
			distanceLabel = GeoUtils.formatDistance(context, distance, shortFormat);
		}
	}

	public final void clearAvailabilityCache() {
		// Forgets only the per-day answers so the next isAvailableOn call recomputes them; the
		// loaded rules are kept.
		dateAvailability.clear();
	}

	/**
	 * Reset cache, caution once called, calendar information cannot be re-loaded.
	 */
	public final void release() {
		// After this the rule list, price list and tag groups are null, so release must be the
		// last use of this object's rule, price and tag data; the dateAvailability cache is left
		// as it is.
		if(schedules != null) {
			schedules.clear();
			schedules = null;
		}
		if(priceList != null) {
			priceList.clear();
		}
		priceList = null;
		if(schedules != null) {
			schedules.clear();
		}
		schedules = null;

		if(tagGroups != null) {
			tagGroups.clear();
		}
		tagGroups          = null;

		// Only description among the public fields is cleared here; the other display fields keep
		// their values.
		description        = null;

		cachedAddress      = null;
		cachedServices     = null;
		cachedPrices       = null;
		cachedOpeningHours = null;
	}

	/**
	 * Checks if the point of interest is open on the given day, caching the result.
	 *
	 * @param day the day
	 * @param dao the dao
	 *
	 * @return true, if open on that day
	 */
	public final boolean isAvailableOn(Date day, AttractionDao dao) {

		// Returns the cached answer for this exact Date if present; otherwise it derives the
		// answer from the rules and stores it, so a changed rule set needs clearAvailabilityCache
		// first.
		boolean available       = false;
		if(dateAvailability.containsKey(day)) {
			available = dateAvailability.get(day);
		}
		else {
			ArrayList<SortableItem> rules=                     loadSchedules(dao);

			// A point with no rules at all counts as open every day.
			if(rules.isEmpty()) {
				available = true;
				dateAvailability.put(day, available);
			}
			else {
				// The day's month, day of month and weekday are read before the loop because
				// currentCal is then reused to read each rule's own dates.
				Calendar currentCal     = Calendar.getInstance();
				currentCal.setTime(day);
				int dayOfCurrentMonth   = currentCal.get(Calendar.DAY_OF_MONTH);
				int dayOfCurrentWeek    = currentCal.get(Calendar.DAY_OF_WEEK);
				int currentMonth        = currentCal.get(Calendar.MONTH);

				boolean hasAllowedRules = false; // if some active rules exists, POI can only be considered open if no anceling rules
				for(SortableItem item : rules) {
					// ON_DATE rules match on day and month only, so a rule fires in every year;
					// rules without a startDate are skipped.
					if(item.provider == Recurrence.ON_DATE) {
						if(item.startDate != null) {
							currentCal.setTime(item.startDate);
							int baseDay     = currentCal.get(Calendar.DAY_OF_MONTH);
							int baseMonth   = currentCal.get(Calendar.MONTH);
							if(dayOfCurrentMonth == baseDay && currentMonth == baseMonth) {
								// Status 0 is a closing rule; one with any hour or minute set
								// closes only part of the day, so it is skipped and does not make
								// the whole day unavailable.
								if(item.status == 0) {
									// at least  one base day can cancel the opening
									if(item.secondRank != 0 || item.firstRank != 0
											|| item.rankExtra != 0 || item.rankBase != 0) {
										continue;
									}
									available = false;
									dateAvailability.put(day, available);
									return available;
								}
								else if(item.status == 1) {
									// at least one allowed base day matches
									available = true;
									dateAvailability.put(day, available);
									return available;
								}
							}
							// Any allowed rule, even one for another date, means the point is open
							// only on days some allowed rule covers.
							if(item.status == 1) {
								hasAllowedRules = true;
							}
						}
					}
					else if(item.provider == Recurrence.ALL_YEAR) {
						boolean toApply = false;
						switch(dayOfCurrentWeek) {
							case Calendar.MONDAY:
								toApply = item.menus == 1; break;
							case Calendar.TUESDAY:
								toApply = item.videos == 1; break;
							case Calendar.WEDNESDAY:
								toApply = item.comments == 1; break;
							case Calendar.THURSDAY:
								toApply = item.tips == 1; break;
							case Calendar.FRIDAY:
								toApply = item.checkins == 1; break;
							case Calendar.SATURDAY:
								toApply = item.reviews == 1; break;
							case Calendar.SUNDAY:
								toApply = item.photos == 1; break;
						}

						// A matching allowed weekday only sets the flag and keeps looping, so a
						// later full-day closing rule can still return false.
						if(toApply) {
							if(item.status == 1) {
								available = true;
							}
							else {
								if(item.status == 0) {
									if(item.secondRank != 0 || item.firstRank != 0
											|| item.rankExtra != 0 || item.rankBase != 0) {
										continue;
									}
									else {
										available = false;
										dateAvailability.put(day, available);
										return available;
									}
								}
							}
						}
						if(item.status == 1) {
							hasAllowedRules = true;
						}
					}
					else if(item.provider == Recurrence.FOR_PERIOD) {
						boolean toApply = false;
						switch(dayOfCurrentWeek) {
							case Calendar.MONDAY:
								toApply = item.menus == 1; break;
							case Calendar.TUESDAY:
								toApply = item.videos == 1; break;
							case Calendar.WEDNESDAY:
								toApply = item.comments == 1; break;
							case Calendar.THURSDAY:
								toApply = item.tips == 1; break;
							case Calendar.FRIDAY:
								toApply = item.checkins == 1; break;
							case Calendar.SATURDAY:
								toApply = item.reviews == 1; break;
							case Calendar.SUNDAY:
								toApply = item.photos == 1; break;
						}
						boolean sameDate = true;
						// first we test the common interval: - or base
						if(item.eventDate != null && item.endDate != null) {
							currentCal.setTime(item.eventDate);
							int minDay = currentCal.get(Calendar.DAY_OF_MONTH);
							int minMonth = currentCal.get(Calendar.MONTH);
							currentCal.setTime(item.endDate);
							int maxDay   = currentCal.get(Calendar.DAY_OF_MONTH);
							int maxMonth = currentCal.get(Calendar.MONTH);
							// normal dates
							if(item.endDate.compareTo(item.eventDate) != ComparisonResult.NSOrderedAscending.value) {
								sameDate = (currentMonth > minMonth
										|| (currentMonth == minMonth && dayOfCurrentMonth >= minDay))
										&& (currentMonth < maxMonth
												|| (currentMonth == maxMonth && dayOfCurrentMonth <= maxDay));
								if(!sameDate) {
									// When the month/day test fails, the full timestamps are
									// tried, so a day strictly between eventDate and endDate still
									// matches even when the range crosses a year boundary.
									sameDate = day.after(item.eventDate) && day.before(item.endDate);
								}
							} else { // inversed dates
								// For the other ordering, the day matches when it is on or before
								// the first bound's month/day or on or after the second's.
								sameDate = (currentMonth < minMonth || (currentMonth == minMonth && dayOfCurrentMonth <= minDay))
										|| (currentMonth > maxMonth || (currentMonth == maxMonth && dayOfCurrentMonth >= maxDay));
							}
						} else {
							// With only a start, the range is open towards the end of the year;
							// with only an end, it runs from the start of the year; with neither,
							// sameDate stays true and only the weekday flags decide.
							if(item.eventDate != null) {
								currentCal.setTime(item.eventDate);
								int minDay = currentCal.get(Calendar.DAY_OF_MONTH);
								int minMonth = currentCal.get(Calendar.MONTH);
								sameDate = currentMonth > minMonth
										|| (currentMonth == minMonth && dayOfCurrentMonth >= minDay);
							} else if(item.endDate != null) {
								currentCal.setTime(item.endDate);
								int minDay = currentCal.get(Calendar.DAY_OF_MONTH);
								int minMonth = currentCal.get(Calendar.MONTH);
								sameDate = currentMonth < minMonth
										|| (currentMonth == minMonth && dayOfCurrentMonth <= minDay);
							}
						}
						// Same handling as ALL_YEAR: an allowed match sets the flag and continues,
						// while a full-day closing returns false at once.
						if(toApply && sameDate) { // check if opening on this day
							if(item.status == 1) {
								available = true;
							}
							else {
								if(item.status == 0) {
									if(item.secondRank != 0 || item.firstRank != 0
											|| item.rankExtra != 0 || item.rankBase != 0) {
										continue;
									}
									else {
										available = false;
										dateAvailability.put(day, available);

										return available;
									}
								}
							}
						}
						if(item.status == 1) {
							hasAllowedRules = true;
						}
					}
				}
				// With no allowed rules, only partial or non-matching closings were seen, so the
				// day is open; otherwise it is open only if some allowed rule matched. For one
				// ALL_YEAR allowed rule flagged for Monday, a Tuesday gives false and a Monday
				// gives true.
				if(!hasAllowedRules) {
					available = true;
					dateAvailability.put(day, available);
				}
				else {
					dateAvailability.put(day, available);
				}
			}
		}
		return available;
	}

	/**
	 * Loads the opening rules once.
	 *
	 * @param dao the dao
	 *
	 * @return the opening rules
	 */
	private ArrayList<SortableItem> loadSchedules(AttractionDao dao ) {

		// Loads from the dao only while the list is empty; callers share the returned list, which
		// getOpeningHoursText also sorts in place.
		if(schedules.isEmpty()) {
			schedules = dao.getOperationHours(poiId);
		}
		return schedules;
	}

	/**
	 * Check if the hotel open on  day.
	 *
	 * @param day
	 *            the day
	 * @param dao
	 *            the dao
	 * @return true, if successful
	 */
	public final boolean isOpenOn(Date day, AttractionDao dao) {

		// Starts from open; a null day returns true without touching the cache, and a cached day
		// returns the stored answer.
		boolean available   = true;

		if(day == null || dateAvailability.containsKey(day)) {
			if(day != null) {
				available = dateAvailability.get(day);
			}
		}
		else {
			// Only the no-rules answer is stored in dateAvailability here; answers computed from
			// rules are returned without being stored.
			ArrayList<SortableItem> rules=                     loadSchedules(dao);

			if(rules.isEmpty()) {
				available = true;
				dateAvailability.put(day, available);
			}
			else {
				Calendar cal            = Calendar.getInstance();
				cal.setTime(day);
				int dayOfCurrentMonth = cal.get(Calendar.DAY_OF_MONTH);
				int dayOfCurrentWeek  = cal.get(Calendar.DAY_OF_WEEK);
				int currentMonth      = cal.get(Calendar.MONTH);

				boolean hasAllowedRules = false; // if some active rules exists, POI can only be considered open if no anceling rules
				for(SortableItem item : rules) {
					if(item.provider == Recurrence.ON_DATE) {
						// Here startDate is read without a null check, so every ON_DATE rule must
						// carry one for this method.
						cal.setTime(item.startDate);
						int baseDay     = cal.get(Calendar.DAY_OF_MONTH);
						int baseMonth   = cal.get(Calendar.MONTH);

						// The allowed flag is set before the date test, so an allowed rule on
						// another date still makes the fallback at the end return closed.
						if(item.status == 1) {
							hasAllowedRules = true;
							// we still continue in case there are more cancellations
						}
						if(dayOfCurrentMonth == baseDay && currentMonth == baseMonth) {
							if(dayOfCurrentMonth == baseDay && currentMonth == baseMonth) {
								// Unlike isAvailableOn, a matching ON_DATE closing rule closes the
								// day even when it carries hours.
								if(item.status == 0) { // at least  one base day can cancel the opening
									return false;
								}
								else if(item.status == 1) {
									return true;
								}
							}
						}
					}
					else if(item.provider == Recurrence.ALL_YEAR) {
						boolean toApply = false;
						switch(dayOfCurrentWeek) {
							case Calendar.MONDAY:
								toApply = item.menus == 1; break;
							case Calendar.TUESDAY:
								toApply = item.videos == 1; break;
							case Calendar.WEDNESDAY:
								toApply = item.comments == 1; break;
							case Calendar.THURSDAY:
								toApply = item.tips == 1; break;
							case Calendar.FRIDAY:
								toApply = item.checkins == 1; break;
							case Calendar.SATURDAY:
								toApply = item.reviews == 1; break;
							case Calendar.SUNDAY:
								toApply = item.photos == 1; break;
						}
						if(item.status == 1) {
							hasAllowedRules = true;
							// we still continue in case there are more cancellations
						}
						// The first ALL_YEAR rule whose weekday flag matches decides at once,
						// whether it opens or closes, so rule order matters here.
						if(toApply) {
							if(item.status == 0) {
								return false;
							}
							else if(item.status == 1) {
								return true;
							}
						}
					}
					else if(item.provider == Recurrence.FOR_PERIOD) {
						// FOR_PERIOD rules use the same weekday flags and month/day range test as
						// in isAvailableOn.
						if(item.status == 1) {
							hasAllowedRules = true;
							// we still continue in case there are more cancellations
						}
						boolean toApply = false;
						switch(dayOfCurrentWeek) {
							case Calendar.MONDAY:
								toApply = item.menus == 1; break;
							case Calendar.TUESDAY:
								toApply = item.videos == 1; break;
							case Calendar.WEDNESDAY:
								toApply = item.comments == 1; break;
							case Calendar.THURSDAY:
								toApply = item.tips == 1; break;
							case Calendar.FRIDAY:
								toApply = item.checkins == 1; break;
							case Calendar.SATURDAY:
								toApply = item.reviews == 1; break;
							case Calendar.SUNDAY:
								toApply = item.photos == 1; break;
						}
						boolean sameDate = true;
						// first we test the common interval: - or base
						if(item.eventDate != null && item.endDate != null) {
							cal.setTime(item.eventDate);
							int minDay = cal.get(Calendar.DAY_OF_MONTH);
							int minMonth = cal.get(Calendar.MONTH);
							cal.setTime(item.endDate);
							int maxDay   = cal.get(Calendar.DAY_OF_MONTH);
							int maxMonth = cal.get(Calendar.MONTH);
							// normal dates
							if(item.endDate.compareTo(item.eventDate) != ComparisonResult.NSOrderedAscending.value) {
								sameDate = (currentMonth > minMonth
										|| (currentMonth == minMonth && dayOfCurrentMonth >= minDay))
										&& (currentMonth < maxMonth
												|| (currentMonth == maxMonth && dayOfCurrentMonth <= maxDay));
							} else { // inversed dates
								sameDate = (currentMonth < minMonth || (currentMonth == minMonth && dayOfCurrentMonth <= minDay))
										|| (currentMonth > maxMonth || (currentMonth == maxMonth && dayOfCurrentMonth >= maxDay));
							}
						} else {
							if(item.eventDate != null) {
								cal.setTime(item.eventDate);
								int minDay = cal.get(Calendar.DAY_OF_MONTH);
								int minMonth = cal.get(Calendar.MONTH);
								sameDate = currentMonth > minMonth
										|| (currentMonth == minMonth && dayOfCurrentMonth >= minDay);
							} else if(item.endDate != null) {
								cal.setTime(item.endDate);
								int minDay = cal.get(Calendar.DAY_OF_MONTH);
								int minMonth = cal.get(Calendar.MONTH);
								sameDate = currentMonth < minMonth
										|| (currentMonth == minMonth && dayOfCurrentMonth <= minDay);
							}
						}
						// The first FOR_PERIOD rule matching both weekday and range decides the
						// result.
						if(toApply && sameDate) {
							if(item.status == 0) {
								return false;
							}
							else if(item.status == 1) {
								return true;
							}
						}
					}
				}
				// No rule matched: open when there are no allowed rules, closed when allowed rules
				// exist but none covered the day.
				available = !hasAllowedRules;
			}
		}
		return available;
	}

	/**
	 * Checks if the point of interest is open on the given day within the given hours.
	 *
	 * @param day the day
	 * @param dao the dao
	 * @param timeUtils the hours to check
	 *
	 * @return true, if time matches
	 */

	public final boolean isOpenAt(Date day, AttractionDao dao, TimeUtils timeUtils) {

		// Checks the hour window timeUtils.startHour to timeUtils.endHour on the given day; a null
		// window or day counts as open, and the answer is never read from the cache.
		boolean available       = true;

		if(timeUtils != null && day != null) {
			// Only the no-rules answer is written to dateAvailability, which isAvailableOn and
			// isOpenOn later read for the same Date.
			ArrayList<SortableItem> rules=                     loadSchedules(dao);
			if(rules.isEmpty()) {
				available = true;
				dateAvailability.put(day, available);
			}
			else {
				Calendar cal            = Calendar.getInstance();
				cal.setTime(day);
				int dayOfCurrentMonth = cal.get(Calendar.DAY_OF_MONTH);
				int dayOfCurrentWeek    = cal.get(Calendar.DAY_OF_WEEK);
				int currentMonth = cal.get(Calendar.MONTH);

				boolean hasAllowedRules = false; // if some active rules exists, POI can only be considered open if no anceling rules
				for(SortableItem item : rules) {
					if(item.provider == Recurrence.ON_DATE) {
						// As in isOpenOn, every ON_DATE rule must carry a startDate here.
						cal.setTime(item.startDate);
						int baseDay = cal.get(Calendar.DAY_OF_MONTH);
						int baseMonth = cal.get(Calendar.MONTH);

						if(item.status == 1) {
							hasAllowedRules = true;
							// we still continue in case there are more cancellations
						}
						if(dayOfCurrentMonth == baseDay && currentMonth == baseMonth) {
							if(dayOfCurrentMonth == baseDay && currentMonth == baseMonth) {
								// Times are minutes of the day: firstRank*60+rankBase is the
								// opening time and secondRank*60+rankExtra the closing time; a
								// negative rank means that side is missing, and both missing or
								// all four zero means a full-day rule.
								if((item.firstRank < 0 && item.secondRank < 0) || (item.secondRank == 0 && item.firstRank == 0
										&& item.rankExtra == 0 && item.rankBase == 0)) {
									if(item.status == 0) { // at least  one base day can cancel the opening
										return false;
									}
									else if(item.status == 1) {
										return true;
									}
								}
								else if(item.secondRank < 0 && item.firstRank >= 0) {
									if(item.status == 0) {
										int openAt = item.firstRank*60 + item.rankBase;
										if(openAt <= timeUtils.startHour*60) {
											return false;
										}
									} else if(item.status == 1) {
										int openAt = item.firstRank*60 + item.rankBase;
										if(openAt <= timeUtils.endHour*60) {
											return true;
										}
									}
								} else if(item.secondRank >=0 && item.firstRank < 0) {
									if(item.status == 0) {
										int closeAt = item.secondRank*60 + item.rankExtra;
										if(closeAt >= timeUtils.endHour*60) {
											return false;
										}
									} else if(item.status == 1) {
										int closeAt = item.secondRank*60 + item.rankExtra;
										if(closeAt >= timeUtils.startHour*60) {
											return true;
										}
									}
								}
								else if(item.secondRank >= 0 && item.firstRank >= 0) {
									int openAt = item.firstRank*60 + item.rankBase;
									int closeAt = item.secondRank*60 + item.rankExtra;

									// For openAt 480 and closeAt 1080 with a 10 to 14 window, the
									// clamped span is 900 - 540 = 360, and 360 >= (14-10-1)*60 =
									// 180, so the window counts as closed.
									if(item.status == 0) { // at least  one base day can cancel the opening
										if(openAt <= timeUtils.startHour*60 && closeAt >= timeUtils.endHour*60 ) {
											int aMinOpen = openAt > (timeUtils.startHour -1)*60? openAt : (timeUtils.startHour -1)*60;
											int aMaxClose = closeAt < (timeUtils.endHour + 1)*60? closeAt : (timeUtils.endHour + 1)*60;
											if(aMaxClose - aMinOpen >= (timeUtils.endHour - timeUtils.startHour-1)*60) {
												return false;
											}
										}
									}
									else if(item.status == 1) {
										// An allowed rule needs at least an hour of clamped
										// overlap; openAt 600 and closeAt 660 with a 10 to 12
										// window give 660 - 600 = 60, so true.
										if(openAt <= timeUtils.endHour*60 && closeAt >= timeUtils.startHour*60 ) {
											int aMinOpen = openAt > (timeUtils.startHour -1)*60? openAt : (timeUtils.startHour -1)*60;
											int aMaxClose = closeAt < (timeUtils.endHour + 1)*60? closeAt : (timeUtils.endHour + 1)*60;
											if(aMaxClose - aMinOpen >= 60) {
												return true;
											}
										}
									}
								}
							}
						}
					}
					else if(item.provider == Recurrence.ALL_YEAR) {
						boolean toApply = false;
						switch(dayOfCurrentWeek) {
							case Calendar.MONDAY:
								toApply = item.menus == 1; break;
							case Calendar.TUESDAY:
								toApply = item.videos == 1; break;
							case Calendar.WEDNESDAY:
								toApply = item.comments == 1; break;
							case Calendar.THURSDAY:
								toApply = item.tips == 1; break;
							case Calendar.FRIDAY:
								toApply = item.checkins == 1; break;
							case Calendar.SATURDAY:
								toApply = item.reviews == 1; break;
							case Calendar.SUNDAY:
								toApply = item.photos == 1; break;
						}
						// As in isOpenOn, an allowed ALL_YEAR rule for any weekday makes the final
						// fallback closed.
						if(item.status == 1) {
							hasAllowedRules = true;
							// we still continue in case there are more cancellations
						}
						// Inside a matching weekday the time cases are the same as for ON_DATE
						// above, and the first rule that decides returns.
						if(toApply) {
							if((item.firstRank < 0 && item.secondRank < 0) || (item.firstRank == 0 && item.secondRank == 0
									&& item.rankExtra == 0 && item.rankBase == 0)) {
								if(item.status == 0) { // at least  one base day can cancel the opening
									return false;
								}
								else if(item.status == 1) {
									return true;
								}
							}
							else if(item.secondRank < 0 && item.firstRank >= 0) {
								if(item.status == 0) {
									int openAt = item.firstRank*60 + item.rankBase;
									if(openAt <= timeUtils.startHour*60) {
										return false;
									}
								} else if(item.status == 1) {
									int openAt = item.firstRank*60 + item.rankBase;
									if(openAt <= timeUtils.endHour*60) {
										return true;
									}
								}
							} else if(item.secondRank >=0 && item.firstRank < 0) {
								if(item.status == 0) {
									int closeAt = item.secondRank*60 + item.rankExtra;
									if(closeAt >= timeUtils.endHour*60) {
										return false;
									}
								} else if(item.status == 1) {
									int closeAt = item.secondRank*60 + item.rankExtra;
									if(closeAt >= timeUtils.startHour*60) {
										return true;
									}
								}
							}
							else if(item.secondRank >= 0 && item.firstRank >= 0) {
								int openAt = item.firstRank*60 + item.rankBase;
								int closeAt = item.secondRank*60 + item.rankExtra;

								// Here the closing threshold uses +1 hour; with openAt 480 and
								// closeAt 1080 and a 10 to 14 window, 360 >= (14-10+1)*60 = 300,
								// so the window counts as closed.
								if(item.status == 0) { // at least  one base day can cancel the opening
									if(openAt <= timeUtils.startHour*60 && closeAt >= timeUtils.endHour*60 ) {
										int aMinOpen = openAt > (timeUtils.startHour -1)*60? openAt : (timeUtils.startHour -1)*60;
										int aMaxClose = closeAt < (timeUtils.endHour + 1)*60? closeAt : (timeUtils.endHour + 1)*60;
										if(aMaxClose - aMinOpen >= (timeUtils.endHour - timeUtils.startHour+1)*60) {
											return false;
										}
									}
								}
								else if(item.status == 1) {
									if(openAt <= timeUtils.endHour*60 && closeAt >= timeUtils.startHour*60) {
										int aMinOpen = openAt > (timeUtils.startHour -1)*60? openAt : (timeUtils.startHour -1)*60;
										int aMaxClose = closeAt < (timeUtils.endHour + 1)*60? closeAt : (timeUtils.endHour + 1)*60;
										if(aMaxClose - aMinOpen >= 60) {
											return true;
										}
									}
									else if(openAt > closeAt && openAt <= (timeUtils.startHour -1)*60) {
										return true;

									}
								}
							}
						}
					}
					else if(item.provider == Recurrence.FOR_PERIOD) {
						if(item.status == 1) {
							hasAllowedRules = true;
							// we still continue in case there are more cancellations
						}
						boolean toApply = false;
						switch(dayOfCurrentWeek) {
							case Calendar.MONDAY:
								toApply = item.menus == 1; break;
							case Calendar.TUESDAY:
								toApply = item.videos == 1; break;
							case Calendar.WEDNESDAY:
								toApply = item.comments == 1; break;
							case Calendar.THURSDAY:
								toApply = item.tips == 1; break;
							case Calendar.FRIDAY:
								toApply = item.checkins == 1; break;
							case Calendar.SATURDAY:
								toApply = item.reviews == 1; break;
							case Calendar.SUNDAY:
								toApply = item.photos == 1; break;
						}
						// Same range test as in isAvailableOn, including the fallback to the full
						// timestamps.
						boolean sameDate = true;
						// first we test the speical interval
						if(item.eventDate != null && item.endDate != null) {
							cal.setTime(item.eventDate);
							int minDay   = cal.get(Calendar.DAY_OF_MONTH);
							int minMonth = cal.get(Calendar.MONTH);
							cal.setTime(item.endDate);
							int maxDay   = cal.get(Calendar.DAY_OF_MONTH);
							int maxMonth = cal.get(Calendar.MONTH);

							if(item.endDate.compareTo(item.eventDate) != ComparisonResult.NSOrderedAscending.value) {
								sameDate = (currentMonth > minMonth
										|| (currentMonth == minMonth && dayOfCurrentMonth >= minDay))
										&& (currentMonth < maxMonth
												|| (currentMonth == maxMonth && dayOfCurrentMonth <= maxDay));
								if(!sameDate) {
									sameDate = day.after(item.eventDate) && day.before(item.endDate);
								}
							} else { // inversed dates
								sameDate = (currentMonth < minMonth || (currentMonth == minMonth && dayOfCurrentMonth <= minDay))
										|| (currentMonth > maxMonth || (currentMonth == maxMonth && dayOfCurrentMonth >= maxDay));
							}
						} else {
							if(item.eventDate != null) {
								cal.setTime(item.eventDate);
								int minDay = cal.get(Calendar.DAY_OF_MONTH);
								int minMonth = cal.get(Calendar.MONTH);
								sameDate = currentMonth > minMonth
										|| (currentMonth == minMonth && dayOfCurrentMonth >= minDay);
							} else if(item.endDate != null) {
								cal.setTime(item.endDate);
								int minDay = cal.get(Calendar.DAY_OF_MONTH);
								int minMonth = cal.get(Calendar.MONTH);
								sameDate = currentMonth < minMonth
										|| (currentMonth == minMonth && dayOfCurrentMonth <= minDay);
							}
						}
						// A matching FOR_PERIOD rule uses the same time cases as ALL_YEAR, with
						// the +1 hour closing threshold.
						if(toApply && sameDate) {
							if((item.firstRank < 0 && item.secondRank < 0) || (item.firstRank == 0 && item.secondRank == 0
									&& item.rankExtra == 0 && item.rankBase == 0)) {

								if(item.status == 0) { // at least  one base day can cancel the opening
									return false;
								}
								else if(item.status == 1) {
									return true;
								}
							}
							else if(item.secondRank < 0 && item.firstRank >= 0) {
								if(item.status == 0) {
									int openAt = item.firstRank*60 + item.rankBase;
									if(openAt <= timeUtils.startHour*60) {
										return false;
									}
								} else if(item.status == 1) {
									int openAt = item.firstRank*60 + item.rankBase;
									if(openAt <= timeUtils.endHour*60) {
										return true;
									}
								}
							} else if(item.secondRank >=0 && item.firstRank < 0) {
								if(item.status == 0) {
									int closeAt = item.secondRank*60 + item.rankExtra;
									if(closeAt >= timeUtils.endHour*60) {
										return false;
									}
								} else if(item.status == 1) {
									int closeAt = item.secondRank*60 + item.rankExtra;
									if(closeAt >= timeUtils.startHour*60) {
										return true;
									}
								}
							}
							else if(item.secondRank >= 0 && item.firstRank >= 0) {
								int openAt = item.firstRank*60 + item.rankBase;
								int closeAt = item.secondRank*60 + item.rankExtra;

								if(item.status == 0) { // at least  one base day can cancel the opening
									if(openAt <= timeUtils.startHour*60 && closeAt >= timeUtils.endHour*60 ) {
										int aMinOpen = openAt > (timeUtils.startHour -1)*60? openAt : (timeUtils.startHour -1)*60;
										int aMaxClose = closeAt < (timeUtils.endHour + 1)*60? closeAt : (timeUtils.endHour + 1)*60;
										if(aMaxClose - aMinOpen >= (timeUtils.endHour - timeUtils.startHour+1)*60) {
											return false;
										}
									}
								}
								else if(item.status == 1) {
									if(openAt <= timeUtils.endHour*60 && closeAt >= timeUtils.startHour*60) {
										int aMinOpen = openAt > (timeUtils.startHour -1)*60? openAt : (timeUtils.startHour -1)*60;
										int aMaxClose = closeAt < (timeUtils.endHour + 1)*60? closeAt : (timeUtils.endHour + 1)*60;
										if(aMaxClose - aMinOpen >= 60) {
											return true;
										}
									}
								}
							}
						}
					}
				}
				// Same fallback as isOpenOn when no rule decided within the window.
				available = !hasAllowedRules;
			}
		}
		return available;
	}

	/**
	 * Formatted address.
	 *
	 * @return the string
	 */
	public final String getDisplayAddress() {

		try {
			// Built once; when addressLine, town and district are all blank the cache stays null,
			// so null is returned and the address is rebuilt on each call.
			if(cachedAddress == null) {
				boolean cityItem  =!AppUtils.isBlank(town);
				boolean regionItem=district!= null && district.length() > 0;
				String valueItem  = AppUtils.isBlank(this.addressLine) ? "" : Utils.defaultIfEmpty(this.addressLine, "");
				if(!AppUtils.isBlank(valueItem)) {
					// A street line goes before town and district with "<br>", and before a lone
					// district with ", "; street A, town T and district D give "A<br>T - D".
					if(cityItem && regionItem) {
						cachedAddress =  valueItem + "<br>" + town + " - " + district;
					}
					else if(cityItem) {
						cachedAddress =  valueItem + "<br>" + town ;
					} else if(regionItem) {
						cachedAddress =  valueItem + ", " + district;
					} else {
						cachedAddress =  valueItem;
					}
				} else {
					if(cityItem && regionItem) {
						cachedAddress =   town + " - " + district;
					}
					else if(cityItem) {
						cachedAddress =   town;
					} else if(regionItem) {
						cachedAddress = district;
					}
				}
			}
		}
		catch(Exception ex) {
			// A failure caches "" so the failing build is not retried until release().
			cachedAddress = "";
			AppUtils.logException(ex, false);
		}
		return cachedAddress;
	}

	/**
	 * Gets the transport text: the lines serving the point of interest, or the places nearby.
	 *
	 * @param dao the dao
	 * @param context the context
	 *
	 * @return the transport text
	 */
	public final String getTransportInfo(AttractionDao dao, Context context) {

		// Null inputs return "" without caching, so a later call with both given still loads the
		// text.
		if(dao == null || context == null) {
			return "";
		}

		try {
			if(cachedServices != null) {
				return cachedServices;
			}

			// Caching "" before loading means a point with no transport data is not looked up
			// again.
			cachedServices = "";
			// A description from the dao for poiId takes precedence and is prefixed with the
			// localized heading string.
			String extraServices= dao.getDescription2(poiId);
			if(extraServices != null) {
				cachedServices += context.getString(R.string.Line_s__tow_points_);
				cachedServices += extraServices;
			} else {
				// Without that description, the names of nearby points for poiCode are joined with
				// ", "; for ["X", "Y", "Z"] the result is "X, Y, Z".
				ArrayList<String> services =  dao.getNearbyPoiNames(poiCode);
				if(!services.isEmpty()) {
					cachedServices += ": ";
					String serviceString = "";
					int index            = 0;
					for(String service : services) {
						if(index == 0) {
							serviceString += service;
						} else {
							serviceString += ", " + service;
						}
						index ++;
					}
					cachedServices = serviceString ;
				}
			}
		}
		catch(Exception ex) {
			cachedServices = "";
			AppUtils.logException(ex, false);
		}

		return cachedServices;
	}

	public final String getPriceText(AttractionDao dao, Context context) {

		// Without a dao or context the current cache is returned, which is null if prices were
		// never built.
		if(dao == null || context == null) {
			return cachedPrices;
		}
		try {

			if(cachedPrices != null) {
				return cachedPrices;
			}
			// Price categories are fetched once; an empty result is fetched again on the next
			// call.
			if(dao != null && priceList.isEmpty()) {
				priceList =                 dao.getPriceCategories(poiId);
			}

			Currency2 currency = dao.getCurrency();
			for(TypedValue value : priceList) {
				// The cache is created only when there is at least one price, so a point with no
				// prices returns null and is rebuilt each time.
				if(cachedPrices  == null) {
					cachedPrices         = "";
				}
				// A negative value appends only its label, with no separator or "<br>".
				if(value.getValue() < 0) {
					cachedPrices += value.getLabel();
				} else if(value.getValue() == 0) {
					cachedPrices     += value.getLabel();
					cachedPrices     += ": " + RuleText.localize(context.getString(R.string.Free), context);
					cachedPrices     += "<br>";
				} else {
					cachedPrices     += value.getLabel();
					// Positive values are formatted with the dao's currency; a value of 12 with
					// label L gives "L: " plus the formatted price, then "<br>".
					String formattedPrice = GuideUtils.formatPrice(value.getValue(), currency, context, dao);

					cachedPrices     += ": " + formattedPrice;

					cachedPrices     += "<br>";
				}
			}
		} catch(Exception ex) {
			// Any failure caches "" so later calls return it without reloading.
			cachedPrices = "";
			AppUtils.logException(ex, false);
		}
		return cachedPrices;
	}

	/**
	 * Gets the readable opening hours.
	 *
	 * @param dao the dao
	 * @param context the context
	 *
	 * @return the rules text
	 */
	public final String getOpeningHoursText(AttractionDao dao, Context context) {

		String openingHours        = "";
		if(dao != null && context != null) {
			// we need first to load the time table
			loadSchedules(dao);
			try {
				if(schedules != null && !schedules.isEmpty()) {
					if(cachedOpeningHours != null) {
						return cachedOpeningHours;
					}
					StringBuffer buffer = new StringBuffer();
					// Sorting happens on the shared rule list in place, so after this call the
					// three availability checks, which act on the first matching rule, see the
					// rules in sorted order.
					Collections.sort(schedules);
					String notOperating = "";
					String yearRules = "";
					String days = "";

					// Dates of single closed days are formatted as day and month with the dao's
					// context.
					DateFormat dateFormat = Utils.getDayMonthFormat(dao.context);

					// The user's chosen language code is passed to every RuleText formatter.
					Locale locale = AppPreferences.getLocale(context);
					String code = locale.getLanguage();

					for(SortableItem item : schedules) {
						boolean active = item.isActive();
						if(active) {
							// Active rules are rendered line by line; for a coupon offer the
							// coupon format is appended without a trailing "<br>".
							if("coupon".equalsIgnoreCase(offerType)) {
								buffer.append(RuleText.formatCouponRule(context, item, code));
							} else {
								String formatRule = RuleText.formatRule(context, item, code);
								buffer.append(formatRule + "<br>");
							}
						}
						else {
							// Inactive period rules get their own line each.
							if(!active && item.provider == Recurrence.FOR_PERIOD) {
								String string = RuleText.formatRule(context, item, code);
								buffer.append(string + "<br>");
							}
							else if(!active && item.provider == Recurrence.ON_DATE) {
								Calendar cal = Calendar.getInstance();
								cal.setTime(item.startDate);
								String day   = RuleText.describeRule(dao.context, item);
								if(AppUtils.isBlank(day)) {
									String string = dateFormat.format(item.startDate);
									days += string;
									days += ", ";
								} else {
									notOperating += RuleText.formatRule(context, item, code);
									notOperating += ", ";
								}
							}
							else {
								// Any other inactive rule is treated as a year rule when its
								// provider is ALL_YEAR, and appended without separators.
								yearRules = !active && item.provider == Recurrence.ALL_YEAR ? yearRules + RuleText.formatRule(context, item, code) : yearRules;
							}
						}
					}

					String text   = buffer.toString();
					int startPos  = text.lastIndexOf("<br>");
					if(startPos != -1 && startPos == text.length() - 1) {
						text   = text.substring(0, startPos);
						buffer = new StringBuffer(text);
					}
					if(yearRules.length() > 0) {
						if(buffer.length() > 0) {
							buffer.append(yearRules).append("<br>");
						}
						else {
							buffer.append(yearRules).append("<br>");
						}
					}

					// Drops the trailing ", "; for "d1, d2, " the list becomes "d1, d2", then it
					// is followed by ": " and the localized word for closed.
					if(days.length() > 2) {
						days = days.substring(0, days.length() - 2);
					}
					if(days.length() > 0) {
						buffer.append(days + ": " + RuleText.localize(dao.context.getString(R.string.Closed), dao.context));
					}
					// Same trailing-separator trim for the non-operating list before it is
					// appended.
					if(notOperating.length() > 2) {
						notOperating = notOperating.substring(0,
								notOperating.length() - 2);
					}
					if(notOperating.length() > 0) {
						buffer.append(notOperating);
					}
					// Cached only after a full build, so later calls skip the formatting until
					// release().
					cachedOpeningHours = buffer.toString();
					openingHours = cachedOpeningHours;
				}
			}
			catch(Exception ex) {
				// A failure caches "", which is returned from then on while rules exist.
				openingHours = "";
				cachedOpeningHours =openingHours;
				AppUtils.logException(ex, false);
			}
		}

		return openingHours;
	}

	public final String getTagsText(AttractionDao dao) {
		
		// Without a dao there is nothing to load, so an empty string is returned.
		if(dao == null) {
			return "";
		}
		String description = "";

		// Facilities are fetched once while the map is empty; a null from the dao is tolerated by
		// the check below.
		if(tagGroups.isEmpty()) {
			tagGroups = dao.getHotelFacilities(poiId);
		}

		if(tagGroups != null && !tagGroups.isEmpty()) {
			int offset = 0;
			// Each group becomes "<br>" plus its heading coloured with mainColor, "<br>" and the
			// comma-joined names, with an extra leading "<br>" from the second group on; the
			// declared HashMap does not keep any group order.
			for(Map.Entry<String, ArrayList<String>> entry : tagGroups.entrySet()) {
				StringBuffer boma = new StringBuffer();
				for(String name : entry.getValue()) {
					// Blank names are skipped, so ["Indoor", "", "Heated"] becomes "Indoor,
					// Heated".
					if(!AppUtils.isBlank(name)) {
						boma.append(name).append(", ");
					}
				}
				String subDescription = boma.toString();
				// drop the trailing separator, if any
				if(subDescription.length() >= 2) {
					subDescription = subDescription.substring(0, subDescription.length() - 2);
				}
				description           += (offset > 0? "<br>" : "") + "<br>" + RuleText.toHeading(RuleText.applyColor(entry.getKey(), AppUtils.toColorString(
								AppUtils.getColor(dao.context, R.color.mainColor))))  + "<br>"
										+ subDescription;
				offset ++;
			}
		}

		return description;
	}

	/**
	 * Checks if the point of interest is an accommodation (AttractionDao gives them the subject 900000).
	 *
	 * @return true, if it is an accommodation
	 */
	public final boolean isAccommodation() {
		return subjectId == 900000;
	}

	@Override
	public final String toString() {
		// Returns name as it is, so null when no name was set.
		return name;
	}

}
