/*
 * Reads and writes the trip side of the local database through the inherited database2 handle. The
 * tables are trips (ZVOYAGE), their destinations and bookings (ZDESTINATIONS), agency group info
 * (ZGROUPINFO), per-language airline links and destination names, and the airline list
 * (ZAIRLINECOMPANIES). The main trip is the ZVOYAGE row with zismain=1, and most lookups filter on
 * it; buildGeofenceFilter returns its server id, which many delegating methods near the end reuse.
 * Write methods fill the inherited values buffer and clear it before and after use, so two writes
 * must not share it at the same time. Failures are caught and logged, and the method then returns
 * null, false, -1, an empty list or an unfilled object.
 */
package com.velbevik.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;

import com.depaso.euskadiguide.R;
import com.velbevik.model.AccountPrefs;
import com.velbevik.model.AgencyInfo;
import com.velbevik.model.Article;
import com.velbevik.model.ArticleItem;
import com.velbevik.model.ContentPeriod;
import com.velbevik.model.GuideInfo;
import com.velbevik.model.PlaceBooking;
import com.velbevik.model.PointOfInterest;
import com.velbevik.model.TripDates;
import com.velbevik.model.TripHeader;
import com.velbevik.storage.OfflineDataManager;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Utils;
import com.velbevik.view.comparator.NameComparator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uses the inherited context, language, database2 and values members; each constructor only picks
 * the database id handed to the superclass.
 */
public final class TripDao extends AttractionDao {
	
	/**
	 * Opens the store with the id "main"; the second constructor lets a caller name another store.
	 */
	public TripDao(Context context) {
		super(context, "main");
	}

	public TripDao(final Context context, final String databaseId){
		super(context, databaseId);
	}

	/**
	 * Walks up to four lookups and stops at the first non-null result: the main trip's group info
	 * in the current language, then the same in "en", then group info keyed by the user's
	 * loginType in the current language, then in "en". For example, with language "fr" and only an
	 * English row for the main trip, the second lookup returns it. Because each query also accepts
	 * rows whose language code is null or the text 'null', such a row is already found in the
	 * first step.
	 */
	public AgencyInfo getCityJoinClause() {
		AgencyInfo agency = getDefaultLanguageArticles(language);
		if(agency == null)
			agency = getDefaultLanguageArticles("en");

		// The user info is read on every call, even when an agency was already found; only its
		// loginType is used, as the zuidmtrip key of the fallback lookups.
		final AccountPrefs userInfo = AppPreferences.getInstance(context).getUserInfo(context);
		if (agency == null) {
			final int zid = userInfo.loginType;
			//look for local agency using language
            agency = getHotelDescription(zid, language);
			if (agency == null) {
				//look for local agency using english
				agency = getHotelDescription(zid, "en");
			}
		}
		return agency;
	}

    /**
     * @param language - language code to match
     * @return the agency info attached to the main trip with the matching language, or null
     */
    private AgencyInfo getDefaultLanguageArticles(String language) {
        Cursor cursor = null;
        try {
             // LIKE in SQLite ignores ASCII case, so "EN" and "en" both match. Only the first
             // matching row is used, and with no ORDER BY the database decides which row comes
             // first when several match.
             cursor = database2.query("ZGROUPINFO","left join ZVOYAGE on ZVOYAGE.zidmtrip=zgroupinfo.zuidmtrip",
                    new String[] {"ZGROUPINFO.z_pk","ZGROUPINFO.ZNAME","ZGROUPINFO.zphone",
                            "ZGROUPINFO.zemail","ZGROUPINFO.zwebsite","ZGROUPINFO.zdescription",
                        "ZGROUPINFO.zfb_page","ZGROUPINFO.zpicture_big","ZGROUPINFO.zpicture_big_x2",
                        "ZGROUPINFO.zidshare","ZGROUPINFO.zaddress1","ZGROUPINFO.ztwpage"},
                    "zvoyage.zismain=1 and (ZGROUPINFO.zlanguage_code like '"+language+"' or ZGROUPINFO.zlanguage_code like 'null' or ZGROUPINFO.zlanguage_code is Null)",null, null);
            // Column indices follow the projection order above, from 0 for z_pk to 11 for ztwpage;
            // adding or moving a column means renumbering every read below.
            if (cursor != null && cursor.moveToFirst()) {
                final AgencyInfo agency = new AgencyInfo(cursor.getInt(0));
                agency.name = Utils.defaultIfEmpty(cursor.getString(1),"");
                agency.phone = Utils.defaultIfEmpty(cursor.getString(2),"");
                agency.email = Utils.defaultIfEmpty(cursor.getString(3),"");
                agency.website= Utils.defaultIfEmpty(cursor.getString(4),"");
                agency.description= Utils.defaultIfEmpty(cursor.getString(5),"");
                agency.facebookPage= Utils.defaultIfEmpty(cursor.getString(6),"");
                agency.logoUrl= Utils.defaultIfEmpty(cursor.getString(7),"");
                agency.retinaLogoUrl= Utils.defaultIfEmpty(cursor.getString(8),"");
                agency.shareId = cursor.getInt(9);
                agency.address= Utils.defaultIfEmpty(cursor.getString(10),"");
                agency.twitterPage= Utils.defaultIfEmpty(cursor.getString(11),"");
                return agency;
            } else
                return null;
        } catch (Throwable e) {
            AppUtils.logException(e, false);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

	/**
	 * tries to find the local agency that goes with the account
	 * @param zid -  uidm_trip id
	 * @param language - language code to match
	 * @return the agency info, or null
	 */
	private AgencyInfo getHotelDescription(final int zid, final String language) {
		Cursor cursor = null;
		try {
			// Same projection and index order as getDefaultLanguageArticles, but filtered by the
			// quoted zuidmtrip value instead of the join to the main trip.
			cursor = database2.query("ZGROUPINFO",new String[] {"z_pk","ZNAME","zphone",
					"zemail","zwebsite","zdescription","zfb_page","zpicture_big","zpicture_big_x2",
                    "zidshare","zaddress1","ztwpage"},
                    "zuidmtrip ='"+zid+"' and (zlanguage_code like '" + language
					+ "' or zlanguage_code like 'null' or zlanguage_code is Null)", null, null);
			if (cursor != null && cursor.moveToFirst()) {
				final AgencyInfo agency = new AgencyInfo(cursor.getInt(0));
				agency.name = Utils.defaultIfEmpty(cursor.getString(1),"");
				agency.phone = Utils.defaultIfEmpty(cursor.getString(2),"");
				agency.email = Utils.defaultIfEmpty(cursor.getString(3),"");
				agency.website= Utils.defaultIfEmpty(cursor.getString(4),"");

				// Only this fallback lookup fills a blank website or email with fixed publisher
				// defaults; the main-trip lookup leaves them as empty strings.
				if(AppUtils.isBlank(agency.website))
					agency.website = "http://publisher.example/";
				if(AppUtils.isBlank(agency.email))
					agency.email = "info@publisher.example";

				agency.description= Utils.defaultIfEmpty(cursor.getString(5),"");
				agency.facebookPage= Utils.defaultIfEmpty(cursor.getString(6),"");
				agency.logoUrl= Utils.defaultIfEmpty(cursor.getString(7),"");
				agency.retinaLogoUrl= Utils.defaultIfEmpty(cursor.getString(8),"");
                agency.shareId = cursor.getInt(9);
                agency.address= Utils.defaultIfEmpty(cursor.getString(10),"");
                agency.twitterPage= Utils.defaultIfEmpty(cursor.getString(11),"");
				return agency;
			} else
				return null;
		} catch (Throwable e) {
			AppUtils.logException(e, false);
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Passes the ZDESTINATIONTRANSLATION table and a ZDESTINATION filter to the inherited
	 * deleteRecords and returns its result. It returns false on any throwable. The values buffer
	 * is cleared on both sides even though this call does not fill it.
	 */
	public boolean getPeriodPosition(int period) {
		clearValues();
		try {
			return deleteRecords("ZDESTINATIONTRANSLATION",
					"ZDESTINATION=" +period);
		} catch (Throwable e) {
			AppUtils.logException(e, false);
			return false;
		} finally {
			clearValues();
		}
	}

	/**
	 * Writes one translated name for a destination. An id greater than zero counts as success;
	 * zero, a negative id or a throwable gives false.
	 */
	public boolean insertDestinationTranslation(final String name, final String langCode, final int destId) {
		clearValues();
		try {
			values.put("zname", name);
			values.put("ZDESTINATION", destId);
			values.put("zlanguage", langCode);
			final long id = insert("ZDESTINATIONTRANSLATION", values);
			return id > 0;
		} catch (Throwable e) {
			AppUtils.logException(e, false);
		} finally {
			clearValues();
		}
		return false;
	}

	/**
	 * Upserts the airline URL of a destination for one language. hasTranslation decides between
	 * updating the matching row and inserting a new one. Its query does not touch the values
	 * buffer, so filling the buffer first is fine. The result is true when at least one row was
	 * updated or a positive insert id came back.
	 */
	public boolean saveAirlineCompany(final String service, final int id,
									  final String language) {
		clearValues();
		try {
			values.put("ZDESTINATIONS", id);
			values.put("zlanguage", language);
			values.put("ZURL", service);
			if (hasTranslation(id, language)) {
				final int update = update("ZAIRLINECOMPANY",
						"ZDESTINATIONS=" + id + " and ZAIRLINECOMPANY.zlanguage like '" + language + "'", values);
				return update > 0;
			} else {
				final long insert = insert("ZAIRLINECOMPANY", values);
				return insert > 0;
			}
		} catch (Throwable t) {
			AppUtils.logException(t, false);
			return false;
		} finally {
			clearValues();
		}
	}

	/**
	 * Looks for a ZAIRLINECOMPANY row for the destination and language with a case-insensitive
	 * LIKE and returns true only when its z_pk is above zero. An empty result or a throwable gives
	 * false.
	 */
	private boolean hasTranslation(final int id, final String language) {
		Cursor c = null;
		try {
			c = database2
					.rawQuery("select ZAIRLINECOMPANY.z_pk from ZAIRLINECOMPANY where ZAIRLINECOMPANY.zlanguage like '"
							+ language
							+ "' and ZAIRLINECOMPANY.ZDESTINATIONS="
							+ id + " limit 1 ");
			if (c != null && c.moveToFirst() && c.getInt(0) > 0) {
				return true;
			}
		} catch (Throwable t) {
			AppUtils.logException(t, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return false;
	}

	/**
	 * marks the given trip as the main one
	 * 
	 * @param mtripId - trip id
	 * @return whether the trip has been updated
	 */
	public boolean deleteVisitsForAttraction(final int mtripId) {

		if (mtripId < 0)
			return false;
		boolean result = false;
		clearValues();
		try {
            // This must run before the put below, because getGuideCategoriesEnglish clears the
            // shared values buffer in its finally block and would drop a value put earlier.
            getGuideCategoriesEnglish();
            values.put("zismain","1");

			final int rc = database2.update("ZVOYAGE", "zidmtrip=" + mtripId, values);
			if (rc > 0)
				result = true;
		} catch (Throwable t) {
			AppUtils.logException(t, false);
		} finally {
			clearValues();
		}
		return result;
	}

	//clears the main flag on every trip
	private boolean getGuideCategoriesEnglish() {
		boolean result = false;
		clearValues();
		try {
			values.put("zismain", "0");
			final int rc = database2.update("ZVOYAGE", null, values);
			if (rc > 0)
				result = true;
		} catch (Throwable t) {
			AppUtils.logException(t, false);
		} finally {
			clearValues();
		}
		return result;
	}

	/**
	 * Lists one guide per distinct sku among destinations whose trip has zidmtrip>0 and whose
	 * guide name and sku are set. GROUP BY keeps one row per sku. shortName gets the sku and
	 * localizedTitle the guide name. A guide is kept only when OfflineDataManager reports data for
	 * its sku. The list is then sorted with NameComparator.
	 */
	public ArrayList<GuideInfo> getGuideCategories() {
		final ArrayList<GuideInfo> mTripDatas = new ArrayList<GuideInfo>();

		Cursor c = null;
		try {

			c = database2
					.rawQuery("select ZDESTINATIONS.z_pk as _id,ZDESTINATIONS.ZGUIDENAME,ZDESTINATIONS.zguidesku,ZDESTINATIONTRANSLATION.ZNAME from ZDESTINATIONS left join ZVOYAGE on ZDESTINATIONS.zvoyageid=zvoyage.zidmtrip left join ZDESTINATIONTRANSLATION on ZDESTINATIONTRANSLATION.zdestination=ZDESTINATIONS.z_pk and ZDESTINATIONTRANSLATION.zname not null and ZDESTINATIONTRANSLATION.ZLANGUAGE = '"
							+ language
							+ "' where zvoyage.zidmtrip>0 and ZDESTINATIONS.ZGUIDENAME not null and ZDESTINATIONS.zguidesku not null  group by ZDESTINATIONS.zguidesku ORDER BY ZDESTINATIONS.zguidesku asc ");
			while (c != null && c.moveToNext()) {
				final GuideInfo singleData = new GuideInfo();
				singleData.shortName = c.getString(2);
				singleData.localizedTitle = c.getString(1);
				if(OfflineDataManager.isDataAvailable(context, singleData.shortName))
					mTripDatas.add(singleData);
			}
			
			Collections.sort(mTripDatas,new NameComparator());
			return mTripDatas;
		} catch (Exception t) {
			AppUtils.logException(t, false);
			return mTripDatas;
		} finally {
			if (c != null)
				c.close();
		}
	}

	/**
	 * @return whether data is available for at least one guide of the stored destinations
	 */
	public boolean isReversedAddressLocale() {
		Cursor c = null;
		try {
			c = database2
					.rawQuery("select ZDESTINATIONS.zguidesku from ZDESTINATIONS where ZDESTINATIONS.ZGUIDENAME not null and ZDESTINATIONS.zguidesku not null ORDER BY ZDESTINATIONS.zguidesku asc");
			while (c != null && c.moveToNext()) {
				if(OfflineDataManager.isDataAvailable(context, c.getString(0)))
					return true;
			}
			return false;
		} catch (Exception t) {
			AppUtils.logException(t, false);
			return false;
		} finally {
			if (c != null)
				c.close();
		}
	}

	/**
	 *
	 * @return a cursor over the destinations of the main trip
	 */
	public Cursor nextTripId() {
		Cursor c = null;

		try {
			c = database2
					.query("ZDESTINATIONS",
							"left join ZVOYAGE on ZDESTINATIONS.zvoyageid=zvoyage.zidmtrip left join ZDESTINATIONTRANSLATION on ZDESTINATIONTRANSLATION.zdestination=ZDESTINATIONS.z_pk and ZDESTINATIONTRANSLATION.zname not null and ZDESTINATIONTRANSLATION.ZLANGUAGE = '"
									+ language
									+ "' left join ZAIRLINECOMPANY on ZAIRLINECOMPANY.ZDESTINATIONS=ZDESTINATIONS.z_PK and ZAIRLINECOMPANY.ZLANGUAGE = '"
									+ language + "'",
									new String[] {
											"ZDESTINATIONS.z_pk as _id",
											"ZDESTINATIONS.ZGUIDENAME",
											"ZDESTINATIONS.zstartdate",
											"ZDESTINATIONS.zenddate",
											"ZDESTINATIONS.zidmtrip as ZDS_ZIDM",
											"ZDESTINATIONS.zguidesku as ZGUIDE_SKU",
											"zvoyage.zidmtrip",
											"ZDESTINATIONS.ZARRIVAL_CITY",
											"ZDESTINATIONS.ZDEPARTURE_CITY",
											"ZDESTINATIONS.ZTRANSPORT_TYPE",
											"ZDESTINATIONTRANSLATION.ZNAME",
											"ZDESTINATIONS.ZARRIVAL_IATA",
											"ZDESTINATIONS.ZDEPARTURE_IATA",
											"ZDESTINATIONS.ZNAME",
											"ZDESTINATIONS.ZDEPARTURE_HAS_TIME",
											"ZAIRLINECOMPANY.ZURL",
											"ZDESTINATIONS.ZAIRLINE_COMPANY",
											"ZDESTINATIONS.zstartdate_tzr",
											"(select ZDESCRIPTION from ZVOYAGE where zvoyage.zismain=1 limit 1) as VOYAGE_DESCRIPTION",
											"ZDESTINATIONS.ZPOI_ID as ZPOI_ID",
											"ZDESTINATIONS.ZUSER_POI as ZUSER_POI",
											"ZDESTINATIONS.zaddress",
											"ZDESTINATIONS.ZVISITS",
											"ZVOYAGE.zhas_acco_checkin",
											"ZDESTINATIONS.zrv_code",
											"ZDESTINATIONS.zrv_phone",
											"ZDESTINATIONS.ZIDLOCAL"
									},
									"zvoyage.zidmtrip>0 and zvoyage.zismain=1",
                            null,
									"ZDESTINATIONS.z_pk asc");
		} catch (Throwable e) {
			AppUtils.logException(e, false);
			return null;
		}
		return c;
	}

	/**
	 * Returns an open cursor of distinct non-null, non-empty guide skus across all destinations,
	 * not only the main trip's; the caller must close it.
	 */
	public Cursor getDefaultCurrency() {
		Cursor c = null;

		try {
			c = database2.rawQuery("SELECT distinct(ZGUIDESKU) FROM ZDESTINATIONS where ZGUIDESKU not null and ZGUIDESKU not like ''");
		} catch (Throwable e) {
			AppUtils.logException(e, false);
			return null;
		}
		return c;
	}
	
	/**
	 * Returns the main trip's destinations whose transport type is neither null nor a single
	 * space, as an open cursor in primary-key order; the caller closes it.
	 */
	public Cursor hasDefaultLanguageArticles() {
		Cursor c = null;

		try {
			c = database2
					.query("ZDESTINATIONS",
							"left join ZVOYAGE on ZDESTINATIONS.zvoyageid=zvoyage.zidmtrip left join ZDESTINATIONTRANSLATION on ZDESTINATIONTRANSLATION.zdestination=ZDESTINATIONS.z_pk and ZDESTINATIONTRANSLATION.zname not null and ZDESTINATIONTRANSLATION.ZLANGUAGE = '"
									+ language + "'",
									new String[] {
											"ZDESTINATIONS.ZARRIVAL_CITY",
											"ZDESTINATIONS.ZDEPARTURE_CITY",
											"ZDESTINATIONS.ZAIRLINE_COMPANY",
											"ZDESTINATIONS.zidmtrip",
											"ZDESTINATIONS.zstartdate",
											"ZDESTINATIONS.zenddate",
											"ZDESTINATIONS.z_pk",
											"ZDESTINATIONS.zstartdate_tzr"
									},
									"zvoyage.zidmtrip>0 and zvoyage.zismain=1 and ZDESTINATIONS.ZTRANSPORT_TYPE is not null and ZDESTINATIONS.ZTRANSPORT_TYPE not like ' '",
                            null,
									"ZDESTINATIONS.z_pk asc");
		} catch (Throwable e) {
			AppUtils.logException(e, false);
			return null;
		}
		return c;
	}

	/**
	 * @param destinationId
	 *            - destination id
	 * @return url for the airline company in the current application language,
	 * falling back on English, or null if none is found
	 */
	public String getDefaultDescription(int destinationId) {

		String result = tripExists(destinationId,
				language);

		if (AppUtils.isBlank(result)) {
			result = tripExists(destinationId,
					"en");
			if (AppUtils.isBlank(result)) {
				result = tripExists(destinationId,
						"en");
				if (AppUtils.isBlank(result))
					result = null;
			}
		}
		return result;
	}

	/**
	 * @param zid
	 *            - destination id
	 * @param language
	 *            - language code to look for
	 * @return url of the airline company
	 */
	private String tripExists(final int zid, final String language) {
		Cursor c = null;
		try {
			c = database2
					.rawQuery(" select zurl from ZAIRLINECOMPANY where zdestinations=" + zid
							+ " and zlanguage like '" + language
							+ "'  and zurl is not null and zurl not like ' ' ");
			if (c != null && c.moveToFirst()) {
				return c.getString(0);
			}
		} catch (Throwable t) {
			AppUtils.logException(t, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return null;
	}

	/**
	 * Collects column 5, the guide sku, for each destination of the main trip in primary-key
	 * order. There is no grouping, so the same sku can appear more than once and null skus are
	 * added as null entries.
	 */
	public ArrayList<String> getMainGuideName() {

		final ArrayList<String> mTripDatas = new ArrayList<String>();
		Cursor c = null;
		try {
			c = database2
					.query("ZDESTINATIONS",
							"left join ZVOYAGE on ZDESTINATIONS.zvoyageid=zvoyage.zidmtrip left join ZDESTINATIONTRANSLATION on ZDESTINATIONTRANSLATION.zdestination=ZDESTINATIONS.z_pk and ZDESTINATIONTRANSLATION.zname not null and ZDESTINATIONTRANSLATION.ZLANGUAGE = '"
									+ language + "'",
									new String[] {
											"ZDESTINATIONS.z_pk as _id",
											"ZDESTINATIONS.ZGUIDENAME",
											"ZDESTINATIONS.zstartdate",
											"ZDESTINATIONS.zenddate",
											"ZDESTINATIONS.zidmtrip",
											"ZDESTINATIONS.zguidesku",
											"zvoyage.zidmtrip",
											"ZDESTINATIONS.ZARRIVAL_CITY",
											"ZDESTINATIONS.ZDEPARTURE_CITY",
											"ZDESTINATIONS.ZTRANSPORT_TYPE",
											"ZDESTINATIONTRANSLATION.ZNAME"
									},
									"zvoyage.zidmtrip>0 and zvoyage.zismain=1",
                            null,
									"ZDESTINATIONS.z_pk asc");

			while (c != null && c.moveToNext()) {
				final String singleData = c.getString(5);
				mTripDatas.add(singleData);
			}
		} catch (Throwable t) {
			AppUtils.logException(t, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return mTripDatas;
	}

	/**
	 * Without GROUP BY, this aggregate query always yields one row, so moveToFirst succeeds even
	 * when no destination has ZIDMTRIP equal to habdleId. In that case the start and end read as
	 * 0. The bare columns come from a row SQLite picks among the matches. The returned object is
	 * never null: on an exception it comes back as constructed.
	 */
	public ContentPeriod getDefaultHotelDescription(int habdleId) {
		Cursor c = null;
		final ContentPeriod component = new ContentPeriod();
		try {
			c = database2.query("ZDESTINATIONS",
					new String[] { "ZDESTINATIONS.z_pk as Z_PK",
							"ZDESTINATIONS.ZGUIDENAME as ZNAME",
							"min(ZDESTINATIONS.zstartdate) as ZSTARTDATE",
							"max(ZDESTINATIONS.zenddate) as ZENDDATE",
							"ZDESTINATIONS.zidmtrip as ZIDSHARE",
							"ZDESTINATIONS.ZIDLOCAL as ZIDLOCAL",
							"ZNBDAYS",
							"ZNBHOURS",
							"ZNBMINUTES",
							" (select  " + QueryColumns.translatedOrDefault("ZGUIDETRANSLATION.zname", "zguide.zname")
									+ " from zguide left join ZGUIDETRANSLATION on ZGUIDETRANSLATION.ZGUIDE=ZGUIDE.Z_PK and ZGUIDETRANSLATION.zlanguage =  '"
									+ language + "') as ZGUIDE_ZNAME "}, "ZIDMTRIP=" + habdleId,
                            null,
					"ZGUIDENAME");
			if (c != null && c.moveToFirst()) {
				component.setEndMillis(c.getLong(c
						.getColumnIndex("ZENDDATE")));
				component.setStartMillis(c.getLong(c
						.getColumnIndex("ZSTARTDATE")));
				component.title = c.getString(c.getColumnIndex("ZNAME"));
				// A blank title falls back to a string resource formatted with the guide name from
				// the subquery.
				if(AppUtils.isBlank(component.title))
					component.title = context.getString(R.string.My_Itinerary___STRING,
							c.getString(c.getColumnIndex("ZGUIDE_ZNAME")));
				component.isMain = true;
				component.isActive = true;
				component.uuid = c.getString(c
						.getColumnIndex("ZIDLOCAL"));
				// id -1, day 1 of 1 and the main and active flags are fixed here, not read from
				// the row; maxDay receives the destination's server id through the ZIDSHARE alias.
				component.id = -1;
				component.dayToShow = 1;
				component.totalDays = 1;
				component.duration = Utils.toDurationMillis(c.getInt(c
						.getColumnIndex("ZNBDAYS")),
						c.getInt(c.getColumnIndex("ZNBHOURS")),
						c.getInt(c.getColumnIndex("ZNBMINUTES")));
				component.maxDay = c.getInt(c
						.getColumnIndex("ZIDSHARE"));
			}
		} catch (Throwable t) {
			AppUtils.logException(t, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return component;
	}

	/**
	 * @return whether a main trip is stored
	 */
	public boolean removeInactiveVisits() {
		boolean result = false;
		Cursor c = null;
		try {
			c = database2.query("ZVOYAGE",
					new String[] { "Z_PK" },  "ZISMAIN=1",
                    null, null);
			if (c != null && c.getCount() > 0) {
				result = true;
			}
		} catch (Throwable t) {
			AppUtils.logException(t, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return result;
	}
	
	
	/**
	 * @return the description of the main trip, or null
	 */
	public String buildCityFilter() {
		Cursor c = null;
		try {
			c = database2.query("ZVOYAGE",
					new String[] { "ZDESCRIPTION" }, "zvoyage.zismain=1", null, null);
			if (c != null && c.moveToFirst()) {
				return c.getString(0);
			}
		} catch (Throwable t) {
            AppUtils.logException(t, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return null;
	}

	
	
	/**
	 * @return the id of the main trip, or -1 if there is none
	 */
	public int buildGeofenceFilter() {
		Cursor c = null;
		try {
			c = database2.query("ZVOYAGE",
					new String[] { "ZIDMTRIP" }, "zvoyage.zismain=1", null, null);
			if (c != null && c.moveToFirst()) {
				return c.getInt(0);
			}
		} catch (Throwable t) {
			AppUtils.logException(t, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return -1;
	}
	
	
	/**
	 * @return whether Uber is enabled for the main trip
	 */
	public boolean getPublicityItemFallback() {
		Cursor c = null;
		try {
			c = database2.query("ZVOYAGE",
					new String[] { "zhas_uber" }, "zvoyage.zismain=1", null, null);
			if (c != null && c.moveToFirst()) {
				return c.getInt(0) > 0;
			}
		} catch (Throwable t) {
			AppUtils.logException(t, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return false;
	}

	/**
	 * @return the name, id and dates of the main trip, or null
	 */
	public TripDates getPublicityItemLast() {
		Cursor c = null;
		try {
			c = database2
					.rawQuery(" select ZSTARTDATE,ZENDDATE,ZNAME,ZIDMTRIP from ZVOYAGE where zvoyage.zismain=1 ");
			if (c != null && c.moveToFirst()) {
				final TripDates data = new TripDates();
				final long start = c.getLong(0);
				final long end = c.getLong(1);
				if (start > 1 && end > 1)
					data.dates = new Date[] {
							new Date( Utils
									.convertTimezone(start, true)),
							new Date( Utils
									.convertTimezone(end, true)) };
				data.name = c.getString(2);
				data.count = c.getInt(3);
				return data;
			}
			return null;
		} catch (Throwable t) {
			AppUtils.logException(t, false);
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * @return whether any trip is stored
	 */
	public boolean categoriesExists() {
		boolean result = false;
		Cursor c = null;
		try {
			c = database2.query("ZVOYAGE",
					new String[] { "ZVOYAGE.z_pk" }, (String) null, (String[]) null);
			if (c != null && c.getCount() > 0) {
				result = true;
			}
		} catch (Throwable t) {
			AppUtils.logException(t, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return result;
	}

	/**
	 * @return whether trips are stored and whether one of them is undated or not started yet,
	 * or null if nothing could be read
	 */
	public boolean[] getUpdateTimestamp() {
		boolean[] result = null;
		Cursor c = null;
		try {
			c = database2
					.rawQuery(" select zvoyage.z_pk, (select ZVOYAGE.z_pk from zvoyage where ZVOYAGE.zstartdate is null or ZVOYAGE.zstartdate >= "
							+  Utils.convertTimezone(System.currentTimeMillis(), false)
							+ " limit 1 ) from ZVOYAGE limit 1 ");
			if (c != null && c.moveToFirst()) {
				result = new boolean[2];
				result[0] = c.getInt(0) > 0;
				result[1] = c.getInt(1) > 0;
			}
		} catch (Throwable t) {
			AppUtils.logException(t, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return result;
	}

	/**
	 * @param tripId - trip id
	 * @return whether the trip has destinations
	 */
	public boolean hasDestinations(final int tripId) {
		boolean result = false;
		if (tripId < 0)
			return result;
		Cursor c = null;
		try {
			c = database2.query("ZDESTINATIONS",
					new String[] { "ZDESTINATIONS.Z_PK" }, "ZVOYAGEID=" + tripId, null, null);
			if (c != null && c.getCount() > 0) {
				result = true;
			}
		} catch (Throwable t) {
			AppUtils.logException(t, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return result;
	}

	/**
	 * @param tripId - trip id
	 * @return whether the trip is stored
	 */
	public boolean hasTrip(final int tripId) {
		boolean result = false;
		if (tripId < 0)
			return result;
		Cursor c = null;
		try {
			c = database2.query("zvoyage",
					new String[] { "zvoyage.Z_PK" }, "zidmtrip=" + tripId, null, null);
			if (c != null && c.getCount() > 0) {
				result = true;
			}
		} catch (Throwable t) {
			return result;
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return result;
	}

	/**
	 * @param tripId - trip id
	 * @return whether the trip is flagged for an update
	 */
	public boolean shouldUpdateTrip(final int tripId) {
		boolean result = false;
		if (tripId < 0)
			return result;
		Cursor c = null;
		try {
			c = database2.query("zvoyage",
					new String[] { "zvoyage.ZSHOULDUPDATE" }, "zidmtrip=" + tripId, null, null);
			if (c != null && c.moveToFirst() && c.getInt(0) == 1) {
				result = true;
			}
		} catch (Throwable t) {
			AppUtils.logException(t, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return result;
	}

	/**
	 * @param localId - local id of the destination
	 * @return the stored visits, or null when they are shorter than three characters
	 */
	public String getVisitsByLocalId(final String localId) {
		Cursor c = null;
		try {
			c = database2.query("ZDESTINATIONS",
					new String[] { "ZDESTINATIONS.zvisits" }, "ZDESTINATIONS.ZIDLOCAL='" + localId + "'", null, null);
			if (c != null && c.moveToFirst()) {
				final String visits = c.getString(0);
				if (visits != null && visits.length() > 2)
					return visits;
			}
		} catch (Throwable t) {
			AppUtils.logException(t, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return null;
	}

	/**
	 * @param tripId - id of the destination
	 * @return the stored visits, or null when they are shorter than three characters
	 */
	public String getVisitsByTripId(final int tripId) {
		Cursor c = null;
		try {
			c = database2.query("ZDESTINATIONS",
					new String[] { "ZDESTINATIONS.zvisits" }, "ZDESTINATIONS.zidmtrip=" + tripId, null, null);
			if (c != null && c.moveToFirst()) {
				final String visits = c.getString(0);
				if (visits != null && visits.length() > 2)
					return visits;
			}
		} catch (Throwable t) {
			AppUtils.logException(t, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return null;
	}

	/**
	 * deletes all destinations and trips
	 */
	public boolean getDefaultSortKey() {
        clearDestinationFetchTimes();
        clearValues();
        try {
             database2.tableExists("zdestinations", (String) null);
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            clearValues();
        }
		return getGuideCategories2();
	}

    /**
     * removes the last fetch time stored for the first destination
     * @return always true
     */
    private boolean clearDestinationFetchTimes() {
        Cursor c = null;
        try {
            c = database2.query("ZDESTINATIONS",new String[]{"ZDESTINATIONS.zidmtrip"}, null, null, null);
            if (c != null && c.moveToNext()) {
                AppPreferences.getInstance(context).removePref("LAST_TIME_DESTINATION_FETCHED"+c.getInt(0));
            }
            return true;
        } catch (Throwable t) {
            AppUtils.logException(t, false);
            return true;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    //deletes all trips
    public boolean getGuideCategories2() {
        clearValues();
        try {
            return database2.tableExists("zvoyage", (String) null);
        } catch (Throwable t) {
            AppUtils.logException(t, false);
            return false;
        } finally {
            clearValues();
        }
    }

    /**
     * deletes the destinations of a trip
     */
    public boolean getGuideCategoriesEnglishForTrip(int tripId) {
        clearValues();
        try {
            return database2.tableExists("zdestinations", "zvoyageid="+tripId);
        } catch (Throwable t) {
            AppUtils.logException(t, false);
            return false;
        } finally {
            clearValues();
        }
    }

    /**
	 * @param period - true for current and upcoming trips, false for past ones
	 * @return a cursor over the matching trips
	 */
	public Cursor getPeriodLocation(final boolean period) {
		Cursor c = null;

		try {
			c = database2
					.query("ZVOYAGE",
							new String[] {
									"ZVOYAGE.z_pk as _id",
									"ZVOYAGE.ZNAME",
									"ZVOYAGE.zstartdate",
									"ZVOYAGE.zenddate",
									"ZVOYAGE.zidmtrip",
									"ZVOYAGE.zfirst_product_sku"
							},
							(period ? "ZVOYAGE.zenddate is null or ZVOYAGE.zstartdate is null or ZVOYAGE.zenddate  >= "
									: " ZVOYAGE.zenddate < "
            ) +
                    "  "
                                    +(Utils.convertTimezone(System.currentTimeMillis(), false)
                                    - 86400000L),
                            null,
									period ? "case when ZVOYAGE.zstartdate is null   then 1 else 0 end asc, ZVOYAGE.zstartdate asc ,ZVOYAGE.ZNAME asc "
											: "ZVOYAGE.zenddate desc , ZVOYAGE.ZNAME asc ");

		} catch (Throwable t) {
			AppUtils.logException(t, false);
			c = null;
		}
		return c;
	}

    /**
     * saves the first group info of the list and its logo
     * @param groups - group infos
     * @param tripId - trip id
     * @param overwriteData - true to download the logo again after removing the stored one
     */
	public void saveGroupInfo(final JSONArray groups, final String tripId, final boolean overwriteData) {
		if (groups == null)
			return;
		try {
			final int len = groups.length();
            final boolean imgX2 = AppPreferences.getInstance(context).isHighDensityFlag();
            final ContentValues temp = new ContentValues();
			if (len > 0) {
				final JSONObject objItem = groups.optJSONObject(0);
				temp.clear();
				temp.put("zuidmtrip", tripId);
				temp.put("zaddress1",
						objItem.optString("address1"));
				temp.put("zaddress2", objItem.optString("address2"));
				temp.put("zidshare",
                        objItem.optString("id"));
				temp.put("zcity", objItem.optString("city"));
				temp.put("zcountry", objItem.optString("country"));
				temp.put("zdescription",
						objItem.optString("description"));
				temp.put("zemail",
						objItem.optString("email"));
				temp.put("zfb_page", objItem.optString("fb_page"));
				temp.put("zname", objItem.optString("name"));
				temp.put("zphone",
						objItem.optString("phone"));
				temp.put("ztwpage",
						objItem.optString("tw_page"));
				// A blank language code is stored as "en", so getCityJoinClause's English fallback
				// can still find this row.
				final String lang = objItem.optString("language_code");
				if(!AppUtils.isBlank( lang))
				    temp.put("zlanguage_code",
						    lang);
				else{
                    temp.put("zlanguage_code", "en");
                }
				temp.put("zpicture_app",
						objItem.optString("picture_app"));
				temp.put("zpicture_app_x2",
						objItem.optString("picture_app_x2"));
				temp.put("zpicture_big",
						objItem.optString("picture_big"));
				temp.put("zpicture_big_x2",
						objItem.optString("picture_big_x2"));
				temp.put("zwebsite",
						objItem.optString("website"));
				temp.put("zzip", objItem.optString("zip"));
				// Upsert keyed by zuidmtrip: an update that changes no rows is followed by an
				// insert.
				final int ln = update("ZGROUPINFO",
                        "zuidmtrip=" + tripId, temp);
				if (ln <= 0) {
					insert("ZGROUPINFO", temp);
				}

                try {
                    // The high-density URL is used only when the density flag is set and that URL
                    // is not blank; otherwise picture_big is used. If both are blank, nothing is
                    // downloaded.
                    String imageUrl = objItem.optString("picture_big_x2");
                    imageUrl = (!imgX2 || AppUtils.isBlank(imageUrl)) ? objItem.optString("picture_big") : imageUrl;
                    if(!AppUtils.isBlank(imageUrl)) {
                        // For id "7" on a high-density screen the file is named
                        // "picture_app_logo_img_7_@2x" under the graphics root; otherwise it ends
                        // in "_" alone.
                        String pictureLogoUrl = StoragePaths.getInstance(context).getGraphicsDirRoot()
                                +"/"+"picture_app_logo_img_"+objItem.getString("id")+"_"+(imgX2?"@2x":"");
                        final File imageFile = new File(pictureLogoUrl);
                        // When overwriteData is false, the image is neither deleted nor
                        // downloaded; only the database row is written.
                        if (overwriteData && imageFile.exists())
                            imageFile.delete();
                        if(overwriteData)
                            Utils.downloadFile(imageUrl, pictureLogoUrl);
                    }
                } catch (Exception e) {
                   AppUtils.logException(e, false);
                }
            }
		} catch (Throwable t) {
			AppUtils.logException(t, false);
		}
	}

	/**
	 * saves a destination, updating the stored one with the same local id
	 * @param poi - the bean class to copy values from
	 * @return whether that particular item has been stored successfully
	 */
	public boolean saveDestination(final PlaceBooking poi) {
		clearValues();
		try {
			if(!AppUtils.isBlank(poi.address))
				values.put("zaddress",poi.address);
			final String phone = poi.phone;
			if(!AppUtils.isBlank(phone))
				values.put("zrv_phone",
                        AppPreferences.getInstance(context).getRawPref(phone));
			else
				values.put("zrv_phone",
						"");
			if(!AppUtils.isBlank(poi.name))
				values.put("zname",poi.name);
			if(!AppUtils.isBlank(poi.departureIata))
				values.put("ZDEPARTURE_IATA",poi.departureIata);
			if(!AppUtils.isBlank(poi.arrivalIata))
				values.put("ZARRIVAL_IATA",poi.arrivalIata);
			if (poi.departureTime >0) {
				values.put("zstartdate",
						Utils.convertTimezone(poi.departureTime, false));
			}
			// A blank local id is replaced by a random UUID and written back onto the booking, so
			// the caller keeps the key that later updates and readParam use.
			if (AppUtils.isBlank(poi.localId))
				poi.localId = UUID.randomUUID().toString();
			values.put("ZIDLOCAL",
					poi.localId);
			if (poi.arrivalTime > 0) {
				values.put("zenddate",
						Utils.convertTimezone(poi.arrivalTime, false));
			}
			if(poi.departureHasTime){
				values.put("ZDEPARTURE_HAS_TIME", 1);
			}else{
				values.put("ZDEPARTURE_HAS_TIME", 0);
			}
			values.put("ZTRANSPORT_TYPE",
					poi.transportType);
			values.put("ZDEPARTURE_CITY", poi.departureCity);
			values.put("ZARRIVAL_CITY", poi.arrivalCity);
			// The booking's rank becomes the trip link zvoyageid; getCurrentUser sets that rank to
			// the main trip's id, so new bookings attach to the main trip.
			values.put("zvoyageid",
					poi.rank);
			// The full booking JSON goes into zvisits; readParam parses it back and lets it
			// override most of the plain columns.
			values.put("zvisits", poi.toJson());
			if(!AppUtils.isBlank(poi.airlineName))
				values.put("ZAIRLINE_COMPANY",
						poi.airlineName);
			final Calendar cal = Calendar.getInstance();
			if(!AppUtils.isBlank(poi.departureTimeZone))
				cal.setTimeZone(TimeZone.getTimeZone(poi.departureTimeZone));
			else{
				cal.setTimeZone(TimeZone.getTimeZone("GMT"));
			}
			cal.setTimeInMillis(poi.departureTime);
			values.put("zstartdate_tzr", cal.getTime()
					.getTime());

			AppUtils.isBlank(poi.placeId);

			// Upsert keyed by ZIDLOCAL: the insert runs only when the update changes no rows.
			int ret = update("ZDESTINATIONS", "ZIDLOCAL='"+poi.localId+"'", values);
			if (ret <= 0) {
				insert("ZDESTINATIONS", values);
			}
			
		} catch (Throwable t) {
			AppUtils.logException(t, false);
			return false;
		} finally {
			clearValues();
		}
		return true;
	}

	/**
	 * Returns null when no row has this local id or the query throws. Plain columns are read
	 * first; when ZVISITS holds JSON, its values replace the IATA codes, cities and airline name.
	 * Because optString yields "" for missing keys, fields present in the JSON schema but absent
	 * from the data become empty strings instead of null. An exception inside the JSON block is
	 * logged, the fields set so far are kept, and the object is still returned.
	 */
	public PlaceBooking readParam(final String localId) {
		PlaceBooking object = null;
		Cursor c = null;
		try {
			c = database2.rawQuery("select ZDEPARTURE_IATA,ZARRIVAL_IATA,ZSTARTDATE,ZIDLOCAL,ZENDDATE,ZDEPARTURE_HAS_TIME,ZTRANSPORT_TYPE,ZDEPARTURE_CITY,ZARRIVAL_CITY,ZVOYAGEID,ZVISITS,ZAIRLINE_COMPANY,ZSTARTDATE_TZR from ZDESTINATIONS where  ZDESTINATIONS.ZIDLOCAL ='"
							+ localId
							+ "'");
			if (c != null && c.moveToFirst()) {
				clearValues();
			    object = new PlaceBooking();
				object.departureHasTime = c.getInt(c.getColumnIndex("ZDEPARTURE_HAS_TIME")) == 1;
				object.transportType =  (c.getString(c.getColumnIndex("ZTRANSPORT_TYPE")));
				object.airlineName = (c.getString(c.getColumnIndex("ZAIRLINE_COMPANY")));
				object.rank = (c.getInt(c.getColumnIndex("ZVOYAGEID")));
				object.arrivalIata = (c.getString(c.getColumnIndex("ZARRIVAL_IATA")));
				object.departureIata = (c.getString(c.getColumnIndex("ZDEPARTURE_IATA")));
				object.arrivalCity = ( c.getString(c.getColumnIndex("ZARRIVAL_CITY")));
				object.departureCity = ( c.getString(c.getColumnIndex("ZDEPARTURE_CITY")));
				object.json =  c.getString(c.getColumnIndex("ZVISITS"));
                if(!AppUtils.isBlank(object.json)){
                    try {
                        final JSONObject geoJsonObject = new JSONObject(object.json);
                        // For "plane", compared case-insensitively, the cities, IATA codes and
                        // time zones come from the nested airport objects; other transport types
                        // read flat departure_city and arrival_city keys.
                        if("plane".equalsIgnoreCase(object.transportType)) {
                            final JSONObject departureAirport = geoJsonObject.optJSONObject("transport_departure_airport");
                        object.departureIata = departureAirport.optString("iata");
                        object.departureCity = departureAirport.optString("city");
                        object.departureTimeZone = departureAirport.optString("time_zone_region_name");
                            final JSONObject arrivalAirport = geoJsonObject.optJSONObject("transport_arrival_airport");
                        object.arrivalTimeZone =arrivalAirport.optString("time_zone_region_name");
                        object.arrivalIata = arrivalAirport.optString("iata");
                        object.arrivalCity = arrivalAirport.optString("city");
                        }else{
                            object.departureCity = geoJsonObject.optString("departure_city");
                            object.arrivalCity = geoJsonObject.optString("arrival_city");
                        }
                        // Both times are parsed as GMT with this pattern. Each parse has its own
                        // try, so a bad departure value still lets the arrival be read, leaving
                        // the failed field at its previous value.
                        final SimpleDateFormat sdfETA = new SimpleDateFormat(
                                "yyyy-MM-dd'T'HH:mm:ss");
                        sdfETA.setTimeZone(TimeZone.getTimeZone("GMT"));
                        try {
                            object.departureTime = sdfETA.parse(geoJsonObject.optString("departure")).getTime();
                        } catch (Exception e) {
                            AppUtils.logException(e, false);
                        }
                        try {
                            object.arrivalTime = sdfETA.parse(geoJsonObject.optString("arrival")).getTime();
                        } catch (Exception e) {
                            AppUtils.logException(e, false);
                        }
                        object.airlineIata = geoJsonObject.optString("airline_iata");
                        object.airlineIcao = geoJsonObject.optString("airline_icao");
                        object.departureAirport = geoJsonObject.optString("departure_airport");
                        object.arrivalAirport = geoJsonObject.optString("arrival_airport");
                        object.airlineName = geoJsonObject.optString("airline_company");
                        object.departureTerminal = geoJsonObject.optString("departure_terminal");
                        object.arrivalTerminal = geoJsonObject.optString("arrival_terminal");
                        object.transportCode = geoJsonObject.optString("transport_code");
                        object.departureGate = geoJsonObject.optString("estimated_departure_gate");
                        object.arrivalHasTime = geoJsonObject.optBoolean("arrival_has_time");
                        object.address = geoJsonObject.optString("address");
                        object.phone = geoJsonObject.optString("phone");
                        object.website = geoJsonObject.optString("website");
                        object.name = geoJsonObject.optString("name");
                        object.email = geoJsonObject.optString("email");
                        object.reservation = geoJsonObject.optString("reservation");
                        object.roomType = geoJsonObject.optString("typeOfRoom");
                        object.comments = geoJsonObject.optString("comments");
                        object.description = geoJsonObject.optString("description");
                        object.placeId = geoJsonObject.optString("placeId");
                        object.photos = geoJsonObject.optJSONArray("photos");
                        object.attributions = geoJsonObject.optString("attributions");
                        // The location is built only when the key holds an object; optDouble
                        // yields NaN for a missing lat or lon.
                        if(geoJsonObject.has("location")){
                            final JSONObject locationObject = geoJsonObject.optJSONObject("location");
                            if(locationObject !=null){
                                object.location = new org.mapsforge.a.a.a_2(locationObject.optDouble("lat"),locationObject.optDouble("lon"));
                            }
                        }
                        // optInt gives 0 when poi_pk is missing.
                        object.poiPk = geoJsonObject.optInt("poi_pk");
                      } catch (Exception e) {
                        AppUtils.logException(e, false);
                    }
                }
				// The argument, not a column, sets localId, so the returned booking always carries
				// the key it was looked up by.
				object.localId = localId;
			}
		} catch (Throwable t) {
			AppUtils.logException(t, false);
			return null;
		} finally {
			if (c != null)
				c.close();
		}
		return object;
	}

    /**
     * deletes the destination with this local id
     * @param localId - local id of the destination
     */
    public void deleteDestination(String localId) {
        try {
            database2.tableExists("ZDESTINATIONS",  "ZIDLOCAL='"+localId+"'");
        } catch (Throwable t) {
            AppUtils.logException(t, false);
        }
    }

    /*
                Marks the airline as recently used.
				 */
	public void markAirlineRecent(String iata, String icao) {
		try {
			clearValues();
			values.put("ZRECENT", 1);

			update("ZAIRLINECOMPANIES",
					"ZIATA='"+iata+"' or ZICAO='"+icao+"'"
					, values);
		} catch (Throwable t) {
			AppUtils.logException(t, false);
		} finally {
			clearValues();
		}
	}

	/**
	 * @return the airlines matching the filter, or the recent ones when the filter is blank
	 */
	public Cursor hasDefaultLanguageSubArticles(final String filter){
    	Cursor c = null;
    	
        try {
        	if(AppUtils.isBlank(filter)){
        		c = database2.rawQuery("SELECT   ZAIRLINECOMPANIES.zidmtrip as _id, ZAIRLINECOMPANIES.ZIATA as IATA , ZAIRLINECOMPANIES.ZAIRLINE_NAME as AIRLINE_NAME, ZAIRLINECOMPANIES.ZICAO   from ZAIRLINECOMPANIES where ZAIRLINECOMPANIES.ZRECENT = 1 order by    ZAIRLINECOMPANIES.zairline_name asc");
        	}
        	else{
        		// quotes are doubled so that the filter stays a literal
        		final String safeFilter = filter.replace("'", "''");
        		String q1 = "SELECT   ZAIRLINECOMPANIES.zidmtrip as _id, ZAIRLINECOMPANIES.ZIATA as IATA , ZAIRLINECOMPANIES.ZAIRLINE_NAME as AIRLINE_NAME, ZAIRLINECOMPANIES.ZICAO , 1 as filter from ZAIRLINECOMPANIES where ZAIRLINECOMPANIES.ZIATA like '"
                        + safeFilter + "%' order by    ZAIRLINECOMPANIES.ZIATA asc";
    	        
    	        String q2 = "SELECT   ZAIRLINECOMPANIES.zidmtrip as _id, ZAIRLINECOMPANIES.ZIATA as IATA, ZAIRLINECOMPANIES.ZAIRLINE_NAME as AIRLINE_NAME, ZAIRLINECOMPANIES.ZICAO, 2 as filter  from ZAIRLINECOMPANIES where ZAIRLINECOMPANIES.ZIATA not like '"
                        + safeFilter + "%' and ZAIRLINECOMPANIES.zairline_name like '" + safeFilter
                        + "%' and ZAIRLINECOMPANIES.zairline_name not like '%_" + safeFilter
                        + "%' order by  ZAIRLINECOMPANIES.zairline_name asc";
      	                  
    	        String q3 = "SELECT   ZAIRLINECOMPANIES.zidmtrip as _id, ZAIRLINECOMPANIES.ZIATA as IATA , ZAIRLINECOMPANIES.ZAIRLINE_NAME as AIRLINE_NAME  , ZAIRLINECOMPANIES.ZICAO, 3 as filter  from ZAIRLINECOMPANIES where ZAIRLINECOMPANIES.ZIATA not like '"
                        + safeFilter + "%' and ZAIRLINECOMPANIES.zairline_name like '%" + safeFilter
                        + "%' and  ZAIRLINECOMPANIES.zairline_name not like '" + safeFilter
                        + "%' order by  ZAIRLINECOMPANIES.zairline_name asc";
      	        
        		// UNION removes duplicate rows, and only the outer ORDER BY sets the final order;
        		// the ORDER BY inside each subquery has no effect on it. The caller owns and must
        		// close the returned cursor.
        		c = database2
						.rawQuery("select *  from ( select * from ( " + q1 + " ) union select * from  ( " + q2
								+ " ) union select * from ( " + q3
								+ ")) order by filter, CASE WHEN filter=1 then IATA else AIRLINE_NAME end ");
        	}
        	
		} catch (Throwable e) {
			AppUtils.logException(e,
					false);
			return null;
		}
    	
    	return c;
    }

	// ═══════════════════════════════════════════════════════════════════════
	// Voyage lookups the screens and the voyage sync ask for by these names
	// ═══════════════════════════════════════════════════════════════════════

	/**
	 * @return the agency of the main trip, or null
	 */
	public AgencyInfo getAgencyInfo() {
		return getCityJoinClause();
	}

	/**
	 * @return whether the main trip comes from an agency
	 */
	public boolean isPaidUser() {
		// True whenever getCityJoinClause finds any agency row, including one found only through
		// the user's loginType fallback.
		return getAgencyInfo() != null;
	}

	/**
	 * @return the server id of the main trip, or -1 if there is none
	 */
	public int getUserId() {
		// Returns the main trip's zidmtrip, or -1 when there is no main trip.
		return buildGeofenceFilter();
	}

	public int getCurrentGuideId() {
		return buildGeofenceFilter();
	}

	/**
	 * Boxes the same main-trip id, so the value is never null and is -1 when there is no main
	 * trip.
	 */
	public Integer getCatalogId() {
		return Integer.valueOf(buildGeofenceFilter());
	}

	/**
	 * @param tripId - trip id
	 * @return whether the trip must be downloaded again
	 */
	public boolean needsRedownload(final int tripId) {
		return shouldUpdateTrip(tripId);
	}

	/**
	 * @return whether trips are stored, so they can be opened without a connection
	 */
	public boolean isOfflineMode() {
		return categoriesExists();
	}

	/**
	 * @return the guides of the main trip
	 */
	public ArrayList<GuideInfo> getCategoryJoinClause() {
		// Delegates to getGuideCategories, so the result is filtered by offline data availability
		// and sorted by NameComparator.
		return getGuideCategories();
	}

	/**
	 * @return the sku of each guide of the main trip
	 */
	public ArrayList<String> getSavedGuideNames() {
		return getMainGuideName();
	}

	/**
	 * @return the product group the main trip's guides are sold in: the sku of its first product
	 */
	public String getGuideGroup() {
		Cursor c = null;
		try {
			c = database2.query("ZVOYAGE",
					new String[] { "ZFIRST_PRODUCT_SKU" }, "zvoyage.zismain=1", null, null);
			if (c != null && c.moveToFirst()) {
				return c.getString(0);
			}
		} catch (Throwable t) {
			AppUtils.logException(t, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return null;
	}

	/**
	 * @param tripId - trip id
	 * @return the language the trip is requested in from the server
	 */
	public String getVoyageRequestParameter(final int tripId) {
		Cursor c = null;
		try {
			c = database2.query("ZVOYAGE",
					new String[] { "ZLANGUAGE" }, "zidmtrip=" + tripId, null, null);
			if (c != null && c.moveToFirst() && !AppUtils.isBlank(c.getString(0))) {
				return c.getString(0);
			}
		} catch (Throwable t) {
			AppUtils.logException(t, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return language;
	}

	/**
	 * @param guideId - id of the guide of a destination
	 * @return the language of the trip holding that guide, or the current language
	 */
	public String getDefaultLanguageLink(final int guideId) {
		Cursor c = null;
		try {
			c = database2.query("ZDESTINATIONS", "left join ZVOYAGE on ZDESTINATIONS.zvoyageid=zvoyage.zidmtrip",
					new String[] { "ZVOYAGE.ZLANGUAGE" }, "ZDESTINATIONS.ZGUIDEID=" + guideId, null, null);
			if (c != null && c.moveToFirst() && !AppUtils.isBlank(c.getString(0))) {
				return c.getString(0);
			}
		} catch (Throwable t) {
			AppUtils.logException(t, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return language;
	}

	/**
	 * @return name and dates of the main trip, or null if there is none
	 */
	public TripHeader getTripHeader() {
		Cursor c = null;
		try {
			c = database2.query("ZVOYAGE",
					new String[] { "ZNAME", "ZSTARTDATE", "ZENDDATE" }, "zvoyage.zismain=1", null, null);
			if (c != null && c.moveToFirst()) {
				final TripHeader header = new TripHeader();
				header.title = c.getString(0);
				final java.text.DateFormat format = java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM);
				format.setTimeZone(TimeZone.getTimeZone("GMT"));
				final String start = c.getLong(1) > 0 ? format.format(Utils.toDate(c.getLong(1), false)) : "";
				final String end = c.getLong(2) > 0 ? format.format(Utils.toDate(c.getLong(2), false)) : "";
				header.dates = AppUtils.isBlank(end) || end.equals(start) ? start : start + " - " + end;
				return header;
			}
		} catch (Throwable t) {
			AppUtils.logException(t, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return null;
	}

	/**
	 * @param destinationPk - primary key of a destination
	 * @return the online check-in link of the destination when it has its reservation code, or null
	 */
	public String hasRating(final int destinationPk) {
		Cursor c = null;
		try {
			c = database2.query("ZDESTINATIONS",
					new String[] { "ZRV_CODE" }, "z_pk=" + destinationPk, null, null);
			if (c != null && c.moveToFirst() && !AppUtils.isBlank(c.getString(0))) {
				return getDefaultDescription(destinationPk);
			}
		} catch (Throwable t) {
			AppUtils.logException(t, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return null;
	}

	/**
	 * @param flightId - server id of a destination
	 * @return the destination, or null
	 */
	public PlaceBooking getFlightById(final int flightId) {
		Cursor c = null;
		try {
			c = database2.query("ZDESTINATIONS",
					new String[] { "ZIDLOCAL" }, "zidmtrip=" + flightId, null, null);
			if (c != null && c.moveToFirst()) {
				return readParam(c.getString(0));
			}
		} catch (Throwable t) {
			AppUtils.logException(t, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return null;
	}

	/**
	 * @param localId - local id of a destination
	 * @return the destination, or null
	 */
	public PlaceBooking getFlightByKey(final String localId) {
		return readParam(localId);
	}

	/**
	 * @return the server id of the help article (article category 22), or -1
	 */
	public int getHelpArticleId() {
		Cursor c = null;
		try {
			c = database2.query("ZARTICLE", "left join ZARTICLECATEGORY on ZARTICLECATEGORY.z_pk=ZARTICLE.ZARTICLECATEGORY",
					new String[] { "ZARTICLE.ZIDMTRIP" }, "ZARTICLECATEGORY.ZIDMTRIP=22", null, "ZARTICLE.ZPOSITION asc");
			if (c != null && c.moveToFirst()) {
				return c.getInt(0);
			}
		} catch (Throwable t) {
			AppUtils.logException(t, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return -1;
	}

	/**
	 * @param articleIdMtrip - server id of an article
	 * @return its primary key
	 */
	public int getReference(final int articleIdMtrip) {
		return getPrimaryKey(articleIdMtrip, "ZARTICLE");
	}

	/**
	 * @return the about article of the container
	 */
	public Article getAboutArticle() {
		return getDefaultArticle();
	}

	/**
	 * @param articleCategoryIdMtrip - server id of an article category
	 * @return the top level articles of the category
	 */
	public ArrayList<ArticleItem> getMenuItems(final int articleCategoryIdMtrip) {
		return getArticlesForTrips(String.valueOf(articleCategoryIdMtrip));
	}

	/**
	 * @param articlePk - primary key of an article
	 * @return the article in the current language, or null
	 */
	public Article getArticleById(final int articlePk) {
		return getArticleDescription(articlePk);
	}

	/**
	 * Remembers that a news article of the container was opened.
	 */
	public void markOpened(final int articlePk, final Context context) {
		AppPreferences.getInstance(context).setBoolPref("ARTICLE_OPENED_" + articlePk, true);
	}

	/**
	 * @return the user, with the main trip as rank: the trip new bookings belong to
	 */
	@Override
	public PlaceBooking getCurrentUser() {
		final PlaceBooking user = super.getCurrentUser();
		user.rank = buildGeofenceFilter();
		return user;
	}

	public int getNextBookingRank() {
		return buildGeofenceFilter();
	}

	/**
	 * @return the first and last days of the trips
	 */
	public TripDates getTripInfo() {
		return getPublicityItemLast();
	}

	public PlaceBooking getFlight(final String localId) {
		return readParam(localId);
	}

	public boolean saveBooking(final PlaceBooking booking) {
		return saveDestination(booking);
	}

	public boolean saveFlight(final PlaceBooking booking) {
		return saveDestination(booking);
	}

	public boolean savePlaceBooking(final PlaceBooking booking) {
		return saveDestination(booking);
	}

	/**
	 * @param text - part of an airline name, IATA or ICAO code
	 * @return the matching airlines, recent ones first
	 */
	public Cursor searchAirlines(final String text) {
		final String like = "%" + String.valueOf(text) + "%";
		try {
			return database2.query("ZAIRLINECOMPANIES",
					new String[] { "Z_PK as _id", "ZAIRLINE_NAME", "ZIATA", "ZICAO", "ZRECENT" },
					"ZAIRLINE_NAME like ? or ZIATA like ? or ZICAO like ?", new String[] { like, like, like },
					"ZRECENT desc, ZAIRLINE_NAME asc");
		} catch (Throwable t) {
			AppUtils.logException(t, false);
			return null;
		}
	}

	/**
	 * @param journalEntryPk - primary key of a trip journal entry (the map's journal modes)
	 * @return the entry as a place of the map: its picture file and location, or null
	 */
	public PointOfInterest loadPoi(final int journalEntryPk) {
		// Delegates to the static JournalDao.readJournalEntry with the DAO's context.
		return JournalDao.readJournalEntry(context, journalEntryPk);
	}

	public PointOfInterest getTripById(final int journalEntryPk) {
		return loadPoi(journalEntryPk);
	}

	/**
	 * @param imageFileName - picture of the trip
	 * @return the picture, or null
	 */
	public Bitmap loadTripImage(final String imageFileName) {
		// Passes the file name with 0 and 0 to ImageCache.decodeScaled together with the DAO's
		// context.
		return ImageCache.decodeScaled(imageFileName, 0, 0, context);
	}
}
