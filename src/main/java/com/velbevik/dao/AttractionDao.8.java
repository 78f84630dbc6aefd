package com.velbevik.dao;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;

import com.depaso.euskadiguide.R;
import com.velbevik.model.ContentPeriod;
import com.velbevik.model.LocatedItem;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.util.AppUtils;
import com.velbevik.util.PreferencesHelper;
import com.velbevik.view.ActionCallback;
import com.velbevik.view.SavedItem;
import java.util.ArrayList;
import org.json.JSONObject;

public class AttractionDao {
    public boolean useCityArea = false;
    protected ContentValues contentValues = new ContentValues();
    public Context context;
    protected LocalDao db;
    protected String myLanguage;

    private Cursor queryVisits(int poiId, int day, int periodType, int startOrder) {
        Cursor c = null;
        try {
            String tables = "left join ztrip on ztrip.z_pk=zvisit.ztrip left join zattraction on zattraction.z_pk=zvisit.zattraction left join zsubject on zattraction.zsubject=zsubject.z_pk " + getCategoryJoinClause() + getCityJoinClause() + " left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk and ZTRANSLATION.zlanguage like '" + this.myLanguage + "' ";
            String[] strArr = new String[]{"ZATTRACTION.Z_PK as _id", "ZVISIT.ZORDERINPERIOD as ZVISIT_ZORDERINPERIOD", "ZVISIT.zperiodType as ZVISIT_ZPERIODTYPE"};
            String selection = "ztrip.zismain=1 and zattraction.ZISACTIVE=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null)  and zvisit.zattraction!=" + poiId + " and ZVISIT.ZDAYNUMBER=" + day + " and ZVISIT.zperiodType=" + periodType + " and ZVISIT.ZORDERINPERIOD >" + startOrder;
            return this.db.query("ZVISIT", tables, strArr, selection, new String[0], "ZVISIT_ZORDERINPERIOD");
        } catch (Throwable th) {
            AppUtils.logError(th, false);
            return c;
        }
    }

    public final boolean updateVisit(int poiId, int fromIndex, int day, int to, int periodType, int tripId) {
        boolean deaft = false;
        clearValues();
        try {
            this.contentValues.put("zorderinperiod", Integer.valueOf(fromIndex));
            this.contentValues.put("zperiodType", Integer.valueOf(to));
            this.contentValues.put("zdayNumber", Integer.valueOf(day));
            if (this.db.update("zvisit", "ztrip=" + tripId + " and zattraction=" + poiId + " and zdayNumber=" + day + " and zperiodType=" + periodType, this.contentValues) > 0) {
                deaft = true;
            }
            return deaft;
        } catch (Throwable th) {
            AppUtils.logError(th, false);
            return deaft;
        } finally {
            clearValues();
        }
    }

    protected final void clearValues() {
        if (this.contentValues != null && this.contentValues.size() > 0) {
            this.contentValues.clear();
        }
    }

    private boolean moveVisit(int poiId, int order, int dayNumber, int atp, int periodType) {
        boolean increase = false;
        clearValues();
        try {
            this.contentValues.put("zorderinperiod", Integer.valueOf(order));
            this.contentValues.put("zperiodType", Integer.valueOf(atp));
            this.contentValues.put("zdayNumber", Integer.valueOf(dayNumber));
            markModified(true, this.contentValues);
            if (this.db.update("zvisit", "ztrip=" + periodType + " and zattraction=" + poiId + " and zdayNumber=" + dayNumber + " and zperiodType=" + atp, this.contentValues) > 0) {
                increase = true;
            }
            if (increase) {
                touchTrip();
            }
            return increase;
        } catch (Throwable th) {
            AppUtils.logError(th, false);
            return increase;
        } finally {
            clearValues();
        }
    }

    public final boolean updateVisit(int poiId, int order, int dayNumber, int periodType, int tripId) {
        boolean deaft = false;
        clearValues();
        try {
            this.contentValues.put("zorderinperiod", Integer.valueOf(order));
            this.contentValues.put("zperiodType", Integer.valueOf(periodType));
            this.contentValues.put("zdayNumber", Integer.valueOf(dayNumber));
            if (this.db.update("zvisit", "ztrip=" + tripId + " and zattraction=" + poiId + " and zdayNumber=" + dayNumber + " and zperiodType=" + periodType, this.contentValues) > 0) {
                deaft = true;
            }
            return deaft;
        } catch (Throwable th) {
            AppUtils.logError(th, false);
            return deaft;
        } finally {
            clearValues();
        }
    }

    public final boolean appendVisit(int poiId, int dayNumber, int periodType, int tripId, ActionCallback analyticsService) {
        try {
            if (poiId <= 0 || periodType <= 0) {
                return false;
            }
            return insertVisit(poiId, dayNumber, periodType, getLastOrderInPeriod(dayNumber, periodType, tripId) + 1, tripId, analyticsService);
        } catch (Throwable th) {
            AppUtils.logError(th, false);
            return false;
        }
    }

    public final boolean insertVisit(int poiId, int dayNumber, int periodType, int orderInPeriod, int tripId, ActionCallback analyticsService) {
        boolean deaft = false;
        clearValues();
        try {
            this.contentValues.put("zdaynumber", Integer.valueOf(dayNumber));
            this.contentValues.put("zperiodType", Integer.valueOf(periodType));
            this.contentValues.put("zorderinperiod", Integer.valueOf(orderInPeriod));
            this.contentValues.put("zattraction", Integer.valueOf(poiId));
            this.contentValues.put("ztrip", Integer.valueOf(tripId));
            markModified(false, this.contentValues);
            if (this.db.insert("zvisit", this.contentValues) > 0) {
                deaft = true;
            }
            if (deaft) {
                deaft = markAttractionDeleted(true, poiId, false);
            }
            touchTrip();
            if (deaft && analyticsService != null) {
                PointOfInterest2 attraction = loadAttractionSummary(poiId);
                analyticsService.validateSimple(getCategoryName2(attraction.categoryId), "add_to_itinerary", attraction != null ? attraction.name : poiId >= 0 ? "" + getMtripId(poiId, "zattraction") : "");
            }
            return deaft;
        } catch (Throwable th) {
            AppUtils.logError(th, false);
            return deaft;
        } finally {
            clearValues();
        }
    }

    public final boolean hasPosts() {
        Cursor c = null;
        try {
            c = this.db.queryGrouped(this.context.getString(R.string.ZPARAM_TAB_NAME), new String[]{this.context.getString(R.string.ZVALUE_COLUM_TAB_NAME), this.context.getString(R.string.ZKEY_COLUM_NAME)}, this.context.getString(R.string.ZKEY_COLUM_NAME) + " like 'post_%' limit 1 ", new String[0], null);
            boolean z = c != null && c.getCount() > 0;
            return z;
        } catch (Throwable th) {
            AppUtils.logError(th, false);
            return false;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public final ArrayList<SavedItem> getPosts() {
        Cursor c = null;
        ArrayList<SavedItem> ret = new ArrayList();
        try {
            SavedItem savedItem;
            c = this.db.queryGrouped(this.context.getString(R.string.ZPARAM_TAB_NAME), new String[]{this.context.getString(R.string.ZVALUE_COLUM_TAB_NAME), this.context.getString(R.string.ZKEY_COLUM_NAME)}, this.context.getString(R.string.ZKEY_COLUM_NAME) + " like 'post_%'", new String[0], null);
            while (c != null && c.moveToNext()) {
                savedItem = new SavedItem();
                String savedCode = c.getString(0);
                JSONObject json = new JSONObject(savedCode);
                String savedAction = c.getString(1);
                if (savedAction.startsWith("post_poi")) {
                    savedItem.title = this.context.getString(R.string.Link_to_tow_points__STRING, new Object[]{json.optString("name")});
                } else if (savedAction.startsWith("post_postcard")) {
                    savedItem.title = this.context.getString(R.string.postcard_s_);
                } else if (savedAction.startsWith("post_picture")) {
                    try {
                        if (!AppUtils.isEmpty(json.optString("poi_id"))) {
                            savedItem.title = this.context.getString(R.string.Picture_of_tow_points__STRING, new Object[]{getAttractionName2(Integer.valueOf(json.optString("poi_id")).intValue())});
                        } else {
                            savedItem.title = this.context.getString(R.string.Picture);
                        }
                    } catch (Exception e) {
                        savedItem.title = this.context.getString(R.string.Picture);
                    }
                } else if (savedAction.startsWith("post_review")) {
                    savedItem.title = this.context.getString(R.string.Review_of_tow_points__STRING, new Object[]{json.optString("name")});
                } else if (savedAction.startsWith("post_check_in")) {
                    savedItem.title = this.context.getString(R.string.Check_In_at_tow_points__STRING, new Object[]{json.optString("name")});
                } else if (savedAction.startsWith("post_link_journal")) {
                    savedItem.title = this.context.getString(R.string.Link_to_your_journal);
                } else if (savedAction.startsWith("post_link_to")) {
                    savedItem.title = this.context.getString(R.string.Link_to_tow_points__STRING, new Object[]{json.optString("name")});
                } else if (savedAction.startsWith("post_link_itinerary")) {
                    savedItem.title = this.context.getString(R.string.Link_to_your_itinerary);
                } else if (savedAction.startsWith("post_link_dashboard")) {
                    savedItem.title = this.context.getString(R.string.your_online_dashboard);
                } else if (savedAction.startsWith("post_poi")) {
                    savedItem.title = json.optString("name");
                } else {
                    savedItem.title = json.optString("name");
                }
                savedItem.imageUrl = json.optString("picture_local");
                savedItem.isLocal = Boolean.valueOf(json.optString("is_journal_entry"));
                savedItem.action = savedAction;
                savedItem.code = savedCode;
                ret.add(savedItem);
            }
        } catch (Throwable th) {
            AppUtils.logError(th, false);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ret;
    }

    public final String getAttractionName2(int poiId) {
        Cursor c = null;
        String str;
        try {
            c = this.db.query("zattraction", " left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk  and  ZTRANSLATION.zlanguage like '" + this.myLanguage + "'", new String[]{QueryColumns.attractionNameColumn()}, "zattraction.z_pk=" + poiId + "  and  ( zattraction.ZISACTIVE=1  ) ", null, null);
            if (c != null && c.moveToFirst()) {
                str = c.getString(0);
                return str;
            }
        } catch (Throwable th) {
            AppUtils.logError(th, false);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        str = "";
        return str;
    }

    public final LocatedItem getAttraction(int poiId) {
        Cursor c = null;
        boolean z = true;
        try {
            c = this.db.rawQuery("select ZATTRACTION.Z_PK as _id, ZATTRACTION.ZRATING as ZA_ZRATING, ZSUBJECT.ZSHOW_RATING as ZSHOW_RATING, ZSUBJECT.ZA_MAINCOLOR as ZA_MAINCOLOR, ZSUBJECT.ZA_ICONCOLOR as ZA_ICONCOLOR, ZSUBJECT.ZSYMBOL as ZSYMBOL, ZSUBJECT.ZIDMTRIP as ZIDMTRIP, " + " ZATTRACTION.ZLATITUDE as ZA_ZLATITUDE, ZATTRACTION.ZLONGITUDE as ZA_ZLONGITUDE," + QueryColumns.attractionNameColumn() + ", ZATTRACTION.ZPICTURE as ZA_ZPICTURE, zpicture.zidmtrip as ZA_ZPICTURE_IDMTRIP, " + QueryColumns.categoryNameColumn() + ", (select ZSOURCE.zurl from zsource left join ZSOURCETYPE on zsource.ZSOURCETYPE=ZSOURCETYPE.z_pk where ZSOURCETYPE.zvisible=1 and ZSOURCETYPE.zname='yelp' and ZSOURCE.ZPOI=zattraction.z_pk limit 1 ) as ZA_HAS_YELP from zattraction left join zsubject on zattraction.zsubject=zsubject.z_pk left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk  and  ZTRANSLATION.zlanguage like '" + this.myLanguage + "' " + "left join zpicture on zattraction.zpicture=zpicture.ZIMAGEFILENAME  " + " left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY " + getCategoryJoinClause() + " where " + " zattraction.z_pk=" + poiId + " " + " and zattraction.ZISACTIVE=1  ");
            if (c != null && c.moveToFirst()) {
                LocatedItem item = new LocatedItem();
                item.poiId = c.getInt(c.getColumnIndex("_id"));
                item.title = c.getString(c.getColumnIndex("ZA_ZNAME"));
                item.setLatitude(c.getDouble(c.getColumnIndex("ZA_ZLATITUDE")));
                item.setLongitude(c.getDouble(c.getColumnIndex("ZA_ZLONGITUDE")));
                item.categoryId = c.getInt(c.getColumnIndex("ZIDMTRIP"));
                item.subcategoryId = Color.parseColor(c.getString(c.getColumnIndex("ZA_MAINCOLOR")));
                item.markerType = Color.parseColor(c.getString(c.getColumnIndex("ZA_ICONCOLOR")));
                item.iconName = c.getString(c.getColumnIndex("ZSYMBOL"));
                if (c.getInt(c.getColumnIndex("ZSHOW_RATING")) != 1) {
                    z = false;
                }
                item.isSelected = z;
                item.rating = c.getInt(c.getColumnIndex("ZA_ZRATING"));
                item.address = c.getString(c.getColumnIndex("ZCATEGORY_ZNAME"));
                item.phone = c.getString(c.getColumnIndex("ZA_ZPICTURE"));
                item.zIndex = c.getInt(c.getColumnIndex("ZA_ZPICTURE_IDMTRIP"));
                item.description = c.getString(c.getColumnIndex("ZA_HAS_YELP"));
                return item;
            }
        } catch (Throwable th) {
            AppUtils.logError(th, false);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    public final boolean savePost(String key, Bundle bundle) {
        boolean deaft = true;
        clearValues();
        try {
            this.contentValues.put(this.context.getString(R.string.ZKEY_COLUM_NAME), "post_" + key);
            this.contentValues.put(this.context.getString(R.string.ZVALUE_COLUM_TAB_NAME), AppUtils.bundleToJson(bundle).toString());
            int exists;
            if (this.db.update(this.context.getString(R.string.ZPARAM_TAB_NAME), this.context.getString(R.string.ZKEY_COLUM_NAME) + "= 'post_" + key + "'", this.contentValues) > 0) {
                exists = 1;
            } else {
                exists = 0;
            }
            if (exists != 0) {
                return exists != 0;
            }
            if (this.db.insert(this.context.getString(R.string.ZPARAM_TAB_NAME), this.contentValues) <= 0) {
                deaft = false;
            }
            return deaft;
        } catch (Throwable th) {
            AppUtils.logError(th, false);
            return false;
        } finally {
            clearValues();
        }
    }

    public final boolean deleteParam(String key) {
        boolean deaft = false;
        clearValues();
        try {
            return this.db.tableExists(this.context.getString(R.string.ZPARAM_TAB_NAME), this.context.getString(R.string.ZKEY_COLUM_NAME) + " = '" + key + "'");
        } catch (Throwable th) {
            AppUtils.logError(th, false);
            return deaft;
        } finally {
            clearValues();
        }
    }

    public final boolean addToAllDays(int poiId, ActionCallback analyticsService) {
        clearValues();
        boolean deaft = true;
        try {
            ContentPeriod currentTrip = getTripPlan();
            int periodType = currentTrip.currentDay;
            int atp = getAccommodationPeriodTypeId();
            double numDays = currentTrip.computeDurationDays();
            for (int day = 0; ((double) day) < numDays; day++) {
                deleteVisitsOnDay(day + 1, atp, periodType);
                deaft &= appendVisit(poiId, day + 1, atp, periodType, analyticsService);
            }
            return deaft;
        } catch (Throwable th) {
            AppUtils.logError(th, false);
            return false;
        } finally {
            PreferencesHelper.getInstance(this.context).setCurrentPeriod(null);
            clearValues();
        }
    }

    public final boolean addToDayRange(int poiId, int startDay, int endDay) {
        boolean deaft = true;
        clearValues();
        if (endDay <= 0 || startDay <= 0 || poiId < 0) {
            PreferencesHelper.getInstance(this.context).setCurrentPeriod(null);
            clearValues();
            return false;
        }
        // The last day of a range longer than one night is excluded
        if (endDay - startDay > 1) {
            endDay--;
        }
        try {
            ContentPeriod currentTrip = getTripPlan();
            int periodType = currentTrip.currentDay;
            int atp = getAccommodationPeriodTypeId();
            if (((double) (endDay - startDay)) > currentTrip.computeDurationDays()) {
                return false;
            }
            int day;
            if (startDay == endDay) {
                deleteVisitsOnDay(startDay, atp, periodType);
                deaft = appendVisit(poiId, startDay, atp, periodType, null);
                return deaft;
            }
            for (day = startDay - 1; day <= endDay - 1; day++) {
                deleteVisitsOnDay(day + 1, atp, periodType);
                deaft &= appendVisit(poiId, day + 1, atp, periodType, null);
            }
            return deaft;
        } catch (Throwable th) {
            AppUtils.logError(th, false);
            return false;
        } finally {
            PreferencesHelper.getInstance(this.context).setCurrentPeriod(null);
            clearValues();
        }
    }

    public final boolean hasAccommodation(int tripId) {
        boolean deaft = false;
        try {
            deaft = this.db.tableExists("zvisit", "ztrip=" + tripId + " and zperiodType in (SELECT  zidmtrip FROM ZPERIODTYPE  where ZISACCOMMODATION=1) " + " ");
            touchTrip();
        } catch (Throwable th) {
            AppUtils.logError(th, false);
        }
        return deaft;
    }

    public final boolean touchTrip() {
        boolean deaft = false;
        clearValues();
        try {
            this.contentValues.put("ZUPDATEDAT", Long.valueOf(System.currentTimeMillis()));
            if (this.db.update("ZTRIP", " ztrip.zismain=1 and ZTRIP.zisactive=1  and ZTRIP.ZISTEMPLATE!=1", this.contentValues) > 0) {
                deaft = true;
            }
            return deaft;
        } catch (Throwable th) {
            AppUtils.logError(th, false);
            return deaft;
        } finally {
            clearValues();
        }
    }

    // Returns the cached trip plan, loading and caching the active trip when none is cached
    public final ContentPeriod getTripPlan() {
        ContentPeriod cp = PreferencesHelper.getInstance(this.context).getCurrentPeriod();
        if (cp == null) {
            return PreferencesHelper.getInstance(this.context).setCurrentPeriod(loadActiveTrip(true, true, true));
        }
        return cp;
    }
}
