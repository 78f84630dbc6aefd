/*
 * Copies voyage data from server JSON into the local trip database, side files and preferences.
 * syncVoyages upserts one ZVOYAGE row per voyage; when exactly one voyage comes back, it passes
 * that voyage to saveVoyageDetails, which writes tags, transport legs, destinations,
 * accommodations and their translations into ZDESTINATIONS and related tables and rewrites
 * per-voyage config files. downloadVoyage and redownloadVoyage fetch a single voyage through
 * AccountUtils, pick the full or the basic save by HTTP status, and then confirm the voyage with
 * the server. Database writes are wrapped in TripDao's beginTransaction3/endTransaction3 pair, and
 * the sync and download methods report their outcome as the integer codes listed on syncVoyages.
 * parseFlight separately turns a flight JSON object into a PlaceBooking.
 */
package com.velbevik.storage;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;

import com.velbevik.dao.TripDao;
import com.velbevik.dao.services.DownloadManadgerCTIntentService;
import com.velbevik.model.PlaceBooking;
import com.velbevik.request.ApiResponse;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Tracker2;
import com.velbevik.util.Utils;
import com.velbevik.view.AbstractMtripActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public final class VoyageSync {

	// Result codes: -10 success, -501 parse/storage failure, -500 fetch failure, -502 confirm failure, -1 activity finishing.
	public static int syncVoyages(JSONObject jObject, AccountUtils au, AbstractMtripActivity activity) {
		int errCode = 0;
		new Tracker2();
		try {
			JSONArray voyages = jObject.optJSONArray("voyages");
			TripDao db = activity.getMainDao();
			if (voyages != null) {
				// Captured before any writes. After the loop it decides whose visits are deleted:
				// this value if the trip still exists, otherwise the id of the first voyage.
				int tripId = db.buildGeofenceFilter();
				db.getGuideCategories();
				// All group info is cleared up front and then rebuilt, either per voyage inside
				// the loop or by saveVoyageDetails when only one voyage arrives.
				db.deleteRecords("ZGROUPINFO", null);
				ContentValues cv = new ContentValues();


				int cnt = voyages.length();
				JSONObject voyage0 = null;
				// Date-only strings are read as midnight GMT, so a "yyyy-MM-dd" value is stored as
				// the epoch milliseconds at the start of that day in GMT, whatever the device zone
				// is.
				SimpleDateFormat frm = new SimpleDateFormat("yyyy-MM-dd");
				frm.setTimeZone(TimeZone.getTimeZone("GMT"));
				db.beginTransaction3();
				try {
				for (int i = 0; i < cnt; i++) {
					// Leaving the loop early still runs the finally block and the rest of the
					// method, including the fetch timestamp and the single-voyage handling.
					if (activity.isFinishing()) {
						break;
					}
					JSONObject voyage = voyages.optJSONObject(i);
					// The same ContentValues is reused for every voyage. Clearing it keeps a field
					// from an earlier voyage, such as zenddate, from being written into a voyage
					// that lacks it.
					cv.clear();
					String tmp;

					tmp = voyage.optString("end_date");
					if (!AppUtils.isNullOrEmpty(tmp)) {
						cv.put("zenddate", frm.parse(tmp).getTime());
					}
					String voyageId = voyage.optString("id");
					cv.put("zidmtrip", voyageId);
					cv.put("zname", voyage.optString("name"));
					cv.put("zfirst_product_sku", voyage.optString("first_guide_sku"));
					tmp = voyage.optString("start_date");
					if (!AppUtils.isNullOrEmpty(tmp)) {
						cv.put("zstartdate", frm.parse(tmp).getTime());
					}
					// Marks the voyage as needing its details refreshed. saveVoyageDetails and
					// saveVoyageBasics set it back to "0" once they finish.
					cv.put("zshouldupdate", 1 + "");
					// Update first and insert only when no row matched, which gives an upsert
					// keyed on zidmtrip. The id comes in as JSON text, so it is escaped before it
					// goes into the where clause.
					int rc = db.update("ZVOYAGE", "zidmtrip=" + DatabaseUtils.sqlEscapeString(voyageId), cv);
					if (rc <= 0) {
						db.insert("ZVOYAGE", cv);
					}
					// With a single voyage, saveVoyageDetails saves the group info itself with its
					// flag set to true, so it is skipped here.
					if (cnt != 1) {
						final JSONArray groupInfos = voyage.optJSONArray("group_infos");
						db.saveGroupInfo(groupInfos, voyageId, false);
					}
				}
				} finally {
					db.endTransaction3();
					db.setTransactionSuccessful();
				}

				// Recorded even if the loop stopped early because the activity was finishing.
				activity.getAppSettings().setLongPref("LAST_VOYAGE_FETCH", System.currentTimeMillis());

				if (cnt == 1) {
					voyage0 = voyages.optJSONObject(0);
					// optInt yields 0 when "id" is missing or not numeric, and that 0 then serves
					// as the destination trip id for every later step.
					int destinatinationTripId = voyage0.optInt("id");
					voyage0 = jObject.optJSONArray("voyages").optJSONObject(0);
					errCode = saveVoyageDetails(db, voyage0, destinatinationTripId, jObject.optJSONArray("tags"));

					// Visits are cleared for the trip captured before the sync if it still exists;
					// otherwise they are cleared for the freshly synced voyage.
					if (db.hasTrip(tripId)) {
						db.deleteVisitsForAttraction(tripId);
					} else {
						db.deleteVisitsForAttraction(destinatinationTripId);
					}

					// The server timestamp is stored only after a full save succeeds. The key
					// carries the voyage id, so voyage 42 uses "LAST_TIME_DESTINATION_FETCHED42",
					// and a missing timestamp stores 0.
					if (errCode == -10) {
						final String SK_LAST_FETCH = "LAST_TIME_DESTINATION_FETCHED" + destinatinationTripId;
						final AppPreferences appPref = AppPreferences.getInstance(activity.getApplicationContext());
						appPref.setLongPref(SK_LAST_FETCH, voyage0.optLong("timestamp"));
					}
					// The download service and the confirmation run whatever saveVoyageDetails
					// returned, and the confirmation result is not used here.
					startDownloadService(activity);
					au.confirmVoyage(activity.getApplicationContext(), destinatinationTripId);
				} else if (voyages != null && voyages.length() > 0) {
					if (db.hasTrip(tripId)) {
						db.deleteVisitsForAttraction(tripId);
					} else {
						db.deleteVisitsForAttraction(voyages.getJSONObject(0).optInt("id"));
					}
				}
				return errCode;
			}
		} catch (Throwable e) {
			AppUtils.logException(e, false);
		}
		return -501;
	}

	/**
	 * Returns -10 when every step completes and -501 when anything throws. In both cases the
	 * finally block closes the transaction opened after the ZVOYAGE update.
	 */
	private static int saveVoyageDetails(TripDao db, JSONObject jsonObject, int destinatinationTripId, final JSONArray tags) {
		int errCode = -10;
		new Tracker2();
		try {
			new Tracker2();
			// getString throws when "id" is absent, which ends the method with -501 before any
			// file or row is touched.
			db.saveGroupInfo(jsonObject.optJSONArray("group_infos"), jsonObject.getString("id"), true);
			final AppPreferences aph = AppPreferences.getInstance(db.context);
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			// dateFormatTime (GMT) reads the timestamps that have a time part. dateFormatTimeZone
			// reads the same kind of string, but its zone is reset for each transport leg.
			SimpleDateFormat dateFormatTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
			SimpleDateFormat dateFormatTimeZone = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			dateFormatTime.setTimeZone(TimeZone.getTimeZone("GMT"));
			// The graphic config file is keyed by the voyage id, while the wiki config below is
			// keyed by the value buildGeofenceFilter returns.
			String jsonpath = StoragePaths.getInstance(db.context).getGraphicConfFile(destinatinationTripId);

			String wkpath = StoragePaths.getInstance(db.context).getWikiConfFile(db.buildGeofenceFilter());

			// Both files are deleted before being rewritten. A response without active_items or
			// documents therefore leaves no stale file behind.
			File f = new File(wkpath);
			if (f.exists()) {
				f.delete();
			}
			f = new File(jsonpath);
			if (f.exists()) {
				f.delete();
			}
			String tmp;
			ContentValues cv = new ContentValues();
			int trID = -1;
			JSONArray destinations = jsonObject.optJSONArray("voyage_items");

			cv.put("zdescription", jsonObject.optString("description"));
			cv.put("zhas_acco_checkin", (jsonObject.optBoolean("has_accommodation_checkin") ? 1 : 0));
			cv.put("zhas_uber", (jsonObject.optBoolean("allow_uber") ? 1 : 0));

			// Update only, with no insert fallback, so the ZVOYAGE row must already exist, for
			// example from syncVoyages. This runs before the transaction begins.
			int rc = db.update("ZVOYAGE", "zidmtrip=" + destinatinationTripId, cv);
			cv.clear();
			db.beginTransaction3();

			db.getDefaultHotelDescription(destinatinationTripId);
			if (tags != null && tags.length() > 0) {
				int len = tags.length();
				int i;
				for (i = 0; i < len; i++) {
					cv.clear();
					JSONObject tag = tags.optJSONObject(i);
					cv.put("zname", tag.optString("name"));
					cv.put("ZPRODUCTSKU", tag.optString("product_sku"));
					cv.put("zidshare", tag.optInt("id"));
					// Tags are upserted by product SKU, and the SKU is escaped because it comes
					// from the server.
					rc = db.update("ztag", "ZPRODUCTSKU like " + DatabaseUtils.sqlEscapeString(tag.optString("product_sku")), cv);
					if (rc <= 0) {
						db.insert("ztag", cv);
					}
					if (tag.has("translations")) {
						JSONObject translations = tag.optJSONObject("translations");

						if (translations.length() > 0) {
							// The tag's primary key is looked up after the upsert so translations
							// can point to it. A key of 0 or less skips that tag's translations.
							int primKey = db.findPkByWhere("ZPRODUCTSKU like " + DatabaseUtils.sqlEscapeString(tag.optString("product_sku")), "ztag");
							if (primKey > 0) {
								Iterator<String> its = translations.keys();
								while (its != null && its.hasNext()) {
									cv.clear();
									String langKey = its.next();
									cv.put("ztag", Integer.valueOf(primKey));
									cv.put("ZLANGUAGE", langKey);
									cv.put("zname", translations.optString(langKey));
									// Each translation is upserted by its tag key plus language
									// code, so a repeated sync replaces names rather than adding
									// duplicate rows.
									rc = db.update("ztranslation", "ztag=" + primKey + " and zlanguage=" + DatabaseUtils.sqlEscapeString(langKey), cv);
									if (rc <= 0) {
										db.insert("ztranslation", cv);
									}

								}
							}
						}
					}
				}
			}


			// Fetched once, before the loop, and used as the list of languages that must each
			// receive an airline check-in link.
			ArrayList<String> languageCodes = db.getLanguageCodes();
			if (destinations != null) {
				for (int i = 0; i < destinations.length(); i++) {
					cv.clear();
					JSONObject destination = destinations.optJSONObject(i);

					// Items with a positive transport_id become transport rows, and all others
					// become destination rows. A missing "transports" or "destinations" object
					// throws, and the outer catch turns that into -501.
					if (destination.has("transport_id") && destination.optInt("transport_id") > 0) {
						JSONObject transports = destination.optJSONObject("transports");
						tmp = transports.optString("departure");
						final String estimatedDepartureTime = transports.optString("estimated_departure");
						final String airlineCompany = transports.optString("airline_company");

						String timeZone = null;
						JSONObject airport = transports.optJSONObject("transport_departure_airport");
						if (airport != null) {
							String iata = airport.optString("iata");
							if (!AppUtils.isNullOrEmpty(iata)) {
								cv.put("ZDEPARTURE_IATA", iata);
							}
							timeZone = airport.optString("time_zone_region_name");

						}
						// zstartdate takes estimated_departure when present and falls back to
						// departure; both are read as GMT.
						if (!AppUtils.isNullOrEmpty(estimatedDepartureTime)) {
							cv.put("zstartdate", dateFormatTime.parse(estimatedDepartureTime).getTime());
						} else if (!AppUtils.isNullOrEmpty(tmp)) {
							cv.put("zstartdate", dateFormatTime.parse(tmp).getTime());
						}
						// The departure airport's region zone is used when one is given and GMT
						// otherwise, and TimeZone.getTimeZone also returns GMT for an unknown id.
						if (!AppUtils.isNullOrEmpty(timeZone)) {
							dateFormatTimeZone.setTimeZone(TimeZone.getTimeZone(timeZone));
						} else {
							dateFormatTimeZone.setTimeZone(TimeZone.getTimeZone("GMT"));
						}
						if (!AppUtils.isNullOrEmpty(tmp)) {
							// Here the departure time is read as local time at the departure
							// airport. A departure of 10:00 in a zone two hours ahead of GMT gives
							// a value two hours earlier than the GMT reading stored in zstartdate.
							cv.put("zstartdate_tzr", dateFormatTimeZone.parse(tmp).getTime());
						}
						tmp = transports.optString("arrival");
						if (!AppUtils.isNullOrEmpty(tmp)) {
							cv.put("zenddate", dateFormatTime.parse(tmp).getTime());
						}
						final boolean hasDepartureTime = transports.optBoolean("departure_has_time");
						if (hasDepartureTime) {
							cv.put("ZDEPARTURE_HAS_TIME", Integer.valueOf(1));
						} else {
							cv.put("ZDEPARTURE_HAS_TIME", 0);
						}
						cv.put("ZTRANSPORT_TYPE", transports.optString("transport_type"));
						cv.put("ZDEPARTURE_CITY", transports.optString("departure_city"));
						cv.put("ZARRIVAL_CITY", transports.optString("arrival_city"));

						// For transport rows, zidmtrip holds the transport id, and that id is the
						// key of the upsert below.
						int trportId = transports.optInt("id");
						cv.put("zidmtrip", Integer.valueOf(trportId));
						// the local id the voyage's rows open their transport by, and its reservation code
						cv.put("zidlocal", String.valueOf(trportId));
						tmp = transports.optString("reservation_reference");
						// A non-empty reservation reference goes through getRawSecure before it is
						// stored, and an empty one is stored as an empty string.
						cv.put("zrv_code", AppUtils.isNullOrEmpty(tmp) ? "" : AppPreferences.getInstance(db.context).getRawSecure(tmp));
						cv.put("zvoyageid", Integer.valueOf(destinatinationTripId));
						// For transport rows, zvisits holds the whole transports object as JSON
						// text.
						cv.put("zvisits", transports.toString());
						if (!AppUtils.isNullOrEmpty(airlineCompany)) {
							cv.put("ZAIRLINE_COMPANY", airlineCompany);
						}
						airport = transports.optJSONObject("transport_arrival_airport");
						if (airport != null) {
							String iata = airport.optString("iata");
							if (!AppUtils.isNullOrEmpty(iata)) {
								cv.put("ZARRIVAL_IATA", iata);
							}

						}

						rc = db.update("ZDESTINATIONS", "zidmtrip=" + trportId, cv);
						if (rc <= 0) {
							db.insert("ZDESTINATIONS", cv);
						}

						if (transports.has("transport_airline_check_in_links")) {

							// The row's primary key is read after the upsert so the check-in links
							// attach to the saved row.
							final int primaryId = db.getPrimaryKey(trportId, "ZDESTINATIONS");

							final JSONObject obj = transports.optJSONObject("transport_airline_check_in_links");
							if (obj != null && obj.length() > 0) {
								Iterator<String> keys = obj.keys();
								// Each language that has its own link is recorded here, so the
								// loop below can find the languages that lack one.
								ArrayList<String> keyLanguges = new ArrayList<String>();
								while (keys != null && keys.hasNext()) {
									String la = keys.next();
									keyLanguges.add(la);
									db.saveAirlineCompany(obj.optString(la), primaryId, la);
								}
								// Languages without their own link fall back to the English one
								for (String kt : languageCodes) {
									if (!keyLanguges.contains(kt)) {
										if (obj.has("en")) {
											db.saveAirlineCompany(obj.optString("en"), primaryId, kt);
										} else {
											if (obj.has("en")) {
												db.saveAirlineCompany(obj.optString("en"), primaryId, kt);
											}
										}
									}
								}
							}

						}

					} else {

						JSONObject destDest = destination.optJSONObject("destinations");
						tmp = destDest.optString("start_date");
						if (!AppUtils.isNullOrEmpty(tmp)) {
							cv.put("zstartdate", dateFormatTime.parse(tmp).getTime());
						}
						tmp = destDest.optString("end_date");
						if (!AppUtils.isNullOrEmpty(tmp)) {
							cv.put("zenddate", dateFormatTime.parse(tmp).getTime());
						}
						tmp = destDest.optString("created_at");
						if (!AppUtils.isNullOrEmpty(tmp)) {
							cv.put("zcreatedat", dateFormatTime.parse(tmp).getTime());
						}
						tmp = destDest.optString("name");
						cv.put("zname", tmp);
						trID = destDest.optInt("id");
						cv.put("zidmtrip", trID);
						tmp = destDest.optString("user_id");
						cv.put("zuserid", tmp);

						cv.put("zvoyageid", destinatinationTripId);
						cv.put("zidentifier", destDest.optString("identifier"));
						cv.put("zisactive", Integer.valueOf(destDest.optInt("is_active")));
						// A destination counts as a guide destination when it has either guide_id
						// or guide_sku; the other branch marks it with guide SKU "-1".
						if (destDest.has("guide_id") || destDest.has("guide_sku")) {
							cv.put("zguideid", destDest.optInt("guide_id"));
							cv.put("zguidename", destDest.optString("guide_name"));

							JSONArray gtr = destDest.optJSONArray("guide_translations");
							String curGuideID = destDest.optString("guide_sku");
							cv.put("zguidesku", curGuideID);
							File f2;
							StringBuilder pathBuilder = new StringBuilder();
							if (true == aph.isHighDensityFlag()) {
								pathBuilder.append("@2x");
							}
							// With SKU "abc" on a high-density screen the name becomes
							// "abc_header_img@2x", and the file is looked up in that guide's
							// pictures folder.
							String headerBkgnName = curGuideID + "_header_img" + pathBuilder.toString();
							String sp = StoragePaths.getInstance(db.context).getPicturesDirFor(curGuideID);
							String tmpPath = sp + "/" + headerBkgnName;

							// Copy the guide header image from the shared graphics folder if it is missing
							if (!(new File(tmpPath)).exists()) {
								String so = StoragePaths.getInstance(db.context).getGraphicsDirRoot();
								pathBuilder = new StringBuilder();
								if (true == aph.isHighDensityFlag()) {
									pathBuilder.append("@2x");
								}

								f2 = new File(so + "/" + curGuideID + "_header_img" + pathBuilder.toString());

								if (f2.exists()) {
									new Tracker2();
									pathBuilder = new StringBuilder();
									if (true == aph.isHighDensityFlag()) {
										pathBuilder.append("@2x");
									}
									Utils.copyFile(new File(tmpPath), so + "/" + curGuideID + "_header_img" + pathBuilder
											.toString());
								}
							}
							// Both default-favorite flags are reset for this guide and
							// destination, keyed by the SKU's hashCode and the destination id.
							aph.setBoolSecure("HAS_DEFAULT_FAVORITE_2" + curGuideID.hashCode() + "-" + trID, false);
							aph.setBoolSecure("HAS_DEFAULT_FAVORITE_" + curGuideID.hashCode() + "-" + trID, false);
							cv.put("zidlocal", destDest.optString("id_local"));
							cv.put("zistemplate", Integer.valueOf(destDest.optInt("is_template")));
							cv.put("znbdays", Integer.valueOf(destDest.optInt("nb_days")));
							cv.put("znbhours", Integer.valueOf(destDest.optInt("nb_hours")));
							cv.put("znbminutes", Integer.valueOf(destDest.optInt("nb_minutes")));

							// Destination rows are upserted by the destination id stored in
							// zidmtrip.
							rc = db.update("ZDESTINATIONS", "zidmtrip=" + trID, cv);
							if (rc <= 0) {
								db.insert("ZDESTINATIONS", cv);
							}

							// The trip is marked loaded under the key SKU + "_" + destination id.
							AppPreferences.markTripLoaded(db.context, curGuideID + "_" + trID);

							if (gtr != null) {

								JSONObject translation;
								// The primary key of the row just saved is what each guide
								// translation links to.
								int crtDest = db.getPrimaryKey(trID, "ZDESTINATIONS");

								db.getPeriodPosition(crtDest);

								for (int j = 0; j < gtr.length(); j++) {
									translation = gtr.optJSONObject(j);
									if (translation != null) {
										String lang = translation.optString("lang");
										String name = translation.optString("name");
										db.insertDestinationTranslation(name, lang, crtDest);
									}
								}

							}
						} else {
							// Destinations without a guide are stored with SKU "-1". Their guide
							// description goes into zvisits, and the first picture URL goes into
							// the ZDEPARTURE_IATA column.
							cv.put("zguidesku", "-1");

							cv.put("zvisits", destDest.optString("guide_description"));
							if (destDest.has("guide_pictures")) {
								JSONArray obj = destDest.optJSONArray("guide_pictures");
								if (obj != null && obj.length() > 0) {
									JSONObject po = obj.optJSONObject(0);
									if (po != null && po.has("amazon_url")) {
										cv.put("ZDEPARTURE_IATA", po.optString("amazon_url"));
									}
								}
							}

							rc = db.update("ZDESTINATIONS", "zidmtrip=" + trID, cv);
							if (rc <= 0) {
								db.insert("ZDESTINATIONS", cv);
							}

						}

						if (destDest.has("skobbler_package_name")) {
							aph.setStringPref("SK_PK_NAME_" + destDest.optString("guide_sku"), destDest.optString(
									"skobbler_package_name"));
						}
						// Each accommodation becomes its own ZDESTINATIONS row whose zidmtrip is
						// the parent destination's id. The loop clears cv, so these rows carry
						// only the accommodation fields.
						if (destDest.has("accommodations")) {
							JSONArray accoms = destDest.optJSONArray("accommodations");
							String curGuideID = destDest.optString("guide_sku");
							int destId = destDest.optInt("id");
							for (int j = 0; j < accoms.length(); j++) {
								JSONObject accom = accoms.optJSONObject(j);

								if (accom != null) {
									cv.clear();
									cv.put("zidmtrip", destId);
									// -1 means the date was absent, and an absent date is then
									// left out of the row's key.
									long startDate = -1;
									long endDate = -1;
									tmp = accom.optString("start_date");
									if (!AppUtils.isNullOrEmpty(tmp)) {
										// Accommodation dates have no time part and use the GMT
										// date-only format.
										startDate = dateFormat.parse(tmp).getTime();
										cv.put("zstartdate", startDate);
									}
									tmp = accom.optString("end_date");
									if (!AppUtils.isNullOrEmpty(tmp)) {
										endDate = dateFormat.parse(tmp).getTime();
										cv.put("zenddate", endDate);
									}
									int poiId = accom.optInt("poi_id");
									int userPoiId = accom.optInt("user_poi_id");
									cv.put("zaddress", accom.optString("address"));
									// POI ids are stored only when positive, and the row key below
									// depends on which one is set.
									if (poiId > 0) {
										cv.put("ZPOI_ID", poiId);
									}
									if (userPoiId > 0) {
										cv.put("ZUSER_POI", userPoiId);
									}
									cv.put("zname", accom.optString("name"));
									tmp = accom.optString("reservation_code");
									if (!AppUtils.isNullOrEmpty(tmp)) {
										cv.put("zrv_code", AppPreferences.getInstance(db.context).getRawSecure(tmp));
									} else {
										cv.put("zrv_code", "");
									}
									tmp = accom.optString("phone");
									if (!AppUtils.isNullOrEmpty(tmp)) {
										cv.put("zrv_phone", AppPreferences.getInstance(db.context).getRawSecure(tmp));
									} else {
										cv.put("zrv_phone", "");
									}
									cv.put("zvoyageid", destinatinationTripId);
									cv.put("zguidesku", curGuideID);

									// Accommodations are keyed by their POI and stay dates
									if (poiId > 0) {
										// With poiId 7 and both dates present, the key is
										// "ZPOI_ID=7 and zstartdate=<start ms> and zenddate=<end
										// ms>". Without a positive poiId it falls back to the user
										// POI.
										tmp = "ZPOI_ID=" + poiId;
									} else {
										tmp = "ZUSER_POI=" + userPoiId;
									}
									if (startDate > 0) {
										tmp += " and zstartdate=" + startDate;
									}
									if (endDate > 0) {
										tmp += " and zenddate=" + endDate;
									}
									rc = db.update("ZDESTINATIONS", tmp, cv);
									if (rc <= 0) {
										db.insert("ZDESTINATIONS", cv);
									}

									// The same where clause finds the row just upserted, so its
									// translations attach to it.
									int currDest = db.findPkByWhere(tmp, "ZDESTINATIONS");
									db.getPeriodPosition(currDest);
									if (accom.has("translations")) {
										JSONObject translations = accom.optJSONObject("translations");
										if (translations != null) {
											Iterator<String> it = translations.keys();

											while (it != null && it.hasNext()) {
												String key = it.next();
												db.insertDestinationTranslation(translations.optString(key), key, currDest);
											}

										}
									}

								}

							}

						}

					}
				}
			}
			JSONArray active_items;// active_items
			if (jsonObject.has("active_items")) {
				active_items = jsonObject.optJSONArray("active_items");
				if (active_items.length() > 0) {
					// The file is written only for a non-empty array; otherwise it stays deleted
					// from earlier in this method.
					Utils.writeTextFile(jsonpath, active_items.toString());
				}
			}
			// The documents flag is cleared first and set true only after a non-empty documents
			// array has been written.
			AppPreferences.setUserDocLoaded(db.context, destinatinationTripId, false);
			if (jsonObject.has("documents")) {
				JSONArray docs = jsonObject.optJSONArray("documents");
				if (docs.length() > 0) {
					Utils.writeTextFile(wkpath, docs.toString());
					AppPreferences.setUserDocLoaded(db.context, destinatinationTripId, true);
				}
			}

			cv.clear();
			// Runs only when nothing above threw, so a voyage that fails partway keeps its update
			// flag set.
			cv.put("zshouldupdate", 0 + "");
			db.update("ZVOYAGE", "zidmtrip=" + destinatinationTripId, cv);
		} catch (Throwable e) {
			AppUtils.logException(e, false);
			errCode = -501;
		} finally {
			if (db != null) {
				db.endTransaction3();
				db.setTransactionSuccessful();
			}
		}

		return errCode;
	}

	/**
	 * Starts the download service with an action code and, as trip_id, the value
	 * buildGeofenceFilter returns.
	 */
	public static void startDownloadService(AbstractMtripActivity activity) {
		Intent it = new Intent(activity, DownloadManadgerCTIntentService.class);
		it.putExtra("action", 232);
		it.putExtra("trip_id", activity.getMainDao().buildGeofenceFilter());
		activity.startService(it);
	}

	/**
	 * Returns -1 when the activity is finishing, -500 when the request fails, -501 on an
	 * exception, the save's code when the full save fails, and otherwise -10 or -502 depending on
	 * whether the server confirms the voyage.
	 */
	public static int downloadVoyage(int voyageId, AbstractMtripActivity activity, AccountUtils au) {
		int errCode = -1;
		if (activity.isFinishing()) {
			return errCode;
		}
		try {
			final Context context = activity.getApplicationContext();
			final TripDao db = activity.getMainDao();
			ApiResponse response = au.requestVoyage(context, voyageId, db.getVoyageRequestParameter(voyageId));
			if (response != null && response.isSuccess()) {
				JSONObject voyage;
				JSONObject firstVoyage;
				// Status 200 triggers the full save. Any other success status saves only the basic
				// fields, and its result is not checked.
				if (response.statusCode == 200) {

					// optJSONArray returns null when "voyages" is missing, and the chained call
					// then throws, which yields -501.
					voyage = new JSONObject((String) response.body);

					firstVoyage = voyage.optJSONArray("voyages").optJSONObject(0);

					errCode = saveVoyageDetails(db, firstVoyage, voyageId, voyage.optJSONArray("tags"));

					// A failed full save returns at once, so the timestamp, the download service
					// and the confirmation are all skipped.
					if (errCode != -10) {
						return errCode;
					}

					final String SK_LAST_FETCH = "LAST_TIME_DESTINATION_FETCHED" + voyageId;
					final AppPreferences appPref = AppPreferences.getInstance(context);
					appPref.setLongPref(SK_LAST_FETCH, firstVoyage.optLong("timestamp"));
					startDownloadService(activity);
				} else {
					voyage = new JSONObject((String) response.body);
					firstVoyage = voyage.optJSONArray("voyages").optJSONObject(0);

					saveVoyageBasics(db, firstVoyage, voyageId);
				}
				// The confirmation decides the final code and replaces the -10 from the save.
				final boolean confirmed = au.confirmVoyage(context, voyageId);
				if (!confirmed) {
					errCode = -502;
				} else {
					errCode = -10;
				}

			} else {
				errCode = -500;
			}
		} catch (Exception e1) {
			AppUtils.logException(e1, false);
			errCode = -501;
		}
		return errCode;

	}

	/**
	 * Follows the same steps and result codes as downloadVoyage. The initial 0 is always replaced
	 * before the method returns.
	 */
	public static int redownloadVoyage(int voyageId, AbstractMtripActivity activity, AccountUtils au) {
		int errCode = 0;
		if (activity.isFinishing()) {
			return errCode = -1;
		}
		try {
			final Context context = activity.getApplicationContext();
			final TripDao db = activity.getMainDao();
			ApiResponse response = au.requestVoyage(context, voyageId, db.getVoyageRequestParameter(voyageId));
			if (response != null && response.isSuccess()) {
				JSONObject voyage;
				JSONObject firstVoyage;
				if (response.statusCode == 200) {

					voyage = new JSONObject((String) response.body);

					firstVoyage = voyage.optJSONArray("voyages").optJSONObject(0);

					errCode = saveVoyageDetails(db, firstVoyage, voyageId, voyage.optJSONArray("tags"));

					if (errCode != -10) {
						return errCode;
					}

					final String SK_LAST_FETCH = "LAST_TIME_DESTINATION_FETCHED" + voyageId;
					final AppPreferences appPref = AppPreferences.getInstance(context);
					appPref.setLongPref(SK_LAST_FETCH, firstVoyage.optLong("timestamp"));
					startDownloadService(activity);
				} else {
					voyage = new JSONObject((String) response.body);
					firstVoyage = voyage.optJSONArray("voyages").optJSONObject(0);

					saveVoyageBasics(db, firstVoyage, voyageId);
				}
				final boolean confirmed = au.confirmVoyage(context, voyageId);
				if (!confirmed) {
					errCode = -502;
				} else {
					errCode = -10;
				}

			} else {
				errCode = -500;
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
			errCode = -501;
		}
		return errCode;
	}

	/**
	 * Saves only group info, active items, description, the uber flag and a cleared update flag.
	 * Returns -10 on success and -501 if anything throws.
	 */
	private static int saveVoyageBasics(TripDao db, JSONObject jsonObject, int destinatinationTripId) {

		int errCode = -10;
		try {
			// getString throws when "id" is missing, which gives -501.
			db.saveGroupInfo(jsonObject.optJSONArray("group_infos"), jsonObject.getString("id"), true);
			String jsonpath = StoragePaths.getInstance(db.context).getGraphicConfFile(destinatinationTripId);
			File f = new File(jsonpath);
			if (f.exists()) {
				f.delete();
			}

			JSONArray active_items;// active_items
			if (jsonObject.has("active_items")) {
				active_items = jsonObject.optJSONArray("active_items");
				if (active_items.length() > 0) {
					Utils.writeTextFile(jsonpath, active_items.toString());
				}
			}
			ContentValues cv = new ContentValues();
			db.beginTransaction3();
			cv.clear();
			cv.put("zdescription", jsonObject.optString("description"));
			// Cleared here as well, so a basic save also counts as up to date.
			cv.put("zshouldupdate", 0 + "");
			cv.put("zhas_uber", (jsonObject.optBoolean("allow_uber") ? 1 : 0));
			db.update("ZVOYAGE", "zidmtrip=" + destinatinationTripId, cv);

		} catch (Throwable e) {
			AppUtils.logException(e, false);
			errCode = -501;
		} finally {
			if (db != null) {
				db.endTransaction3();
				db.setTransactionSuccessful();
			}
		}
		return errCode;

	}

	/**
	 * Builds a plane booking from a flight object. A missing carrier or airport object throws, and
	 * no catch in this method handles it.
	 */
	public static PlaceBooking parseFlight(SimpleDateFormat sdf, JSONObject data, TripDao db) {
		PlaceBooking booking = new PlaceBooking();
		JSONObject destinationAirport = data.optJSONObject("arrivalAirport");
		JSONObject departureAirport = data.optJSONObject("departureAirport");
		JSONObject carrier = data.optJSONObject("carrier");
		booking.airlineName = carrier.optString("name");
		booking.airlineIata = carrier.optString("iata");
		booking.airlineIcao = carrier.optString("icao");
		booking.arrivalAirport = destinationAirport.optString("name");
		booking.departureAirport = departureAirport.optString("name");
		// rank holds the value buildGeofenceFilter returns, the same value used as the trip id
		// elsewhere.
		booking.rank = db.buildGeofenceFilter();
		booking.arrivalIata = destinationAirport.optString("iata");
		booking.departureIata = departureAirport.optString("iata");
		booking.arrivalCity = destinationAirport.optString("city");
		booking.departureCity = departureAirport.optString("city");
		// Each time is parsed with the caller's format. A parse failure is logged, and that time
		// keeps its default value.
		try {
			booking.departureTime = sdf.parse(data.optString("departureTime")).getTime();
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
		try {
			booking.arrivalTime = sdf.parse(data.optString("arrivalTime")).getTime();
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
		booking.transportCode = data.optString("flightNumber");
		booking.departureTerminal = data.optString("departureTerminal");
		booking.arrivalTerminal = data.optString("arrivalTerminal");
		booking.transportType = "plane";
		booking.departureTimeZone = departureAirport.optString("timeZoneRegionName");
		booking.arrivalTimeZone = destinationAirport.optString("timeZoneRegionName");
		// The reference code becomes the booking's local id.
		booking.localId = data.optString("referenceCode");
		return booking;
	}
}
