package com.velbevik.dao;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import com.velbevik.model.ContentPeriod;
import com.velbevik.util.AppUtils;
import com.velbevik.util.PreferencesHelper;
import com.velbevik.util.Tracker2;
import com.velbevik.util.Utils;
import java.util.UUID;

public class AttractionDao {

    protected String language;

    protected LocalDao database2;

    protected ContentValues values = new ContentValues();
    public Context context;

    /**
     * Loads the active trip; when there is none, returns a new trip that gets the next free primary key.
     */
    public final ContentPeriod loadActiveTrip(boolean prependVisitToNew,
                                              boolean markOfflineEnabled,
                                              boolean onlyNonTemplateActive) {
        new Tracker2();
        ContentPeriod period = new ContentPeriod();
        Cursor cursor = null;

        Throwable error;

        try {
            String query = "select " + QueryColumns.joinColumns(QueryColumns.tripColumns) + ", " +
                    "(select ZVISIT.Z_pk from zvisit where ZVISIT.Ztrip= 1 limit 1) as ZVISIT_HAS_VISIT " +
                    ", (SELECT zvisit.z_pk FROM zvisit left join zperiodtype on ZPERIODTYPE.zidmtrip=zvisit.ZPERIODTYPE where zperiodtype.ZISACCOMMODATION !=1 and zvisit.ztrip=Ztrip.z_pk) as ZVISIT_HAS_VISIT_ONLY " +
                    "from ztrip " +
                    " where ZTRIP.zisactive=1 " +
                    (onlyNonTemplateActive ? " and ZTRIP.ZISTEMPLATE!=1 " : "") +
                    " order by ztrip.zismain desc " +
                    " limit 1 ";
            cursor = database2.rawQuery(query);
            if (cursor != null && cursor.moveToFirst()) {
                readTrip(period, cursor);
                return period;
            }
            period.currentDay = nextTripId();
            period.isHidden = prependVisitToNew;
            if (markOfflineEnabled) {
                period.isOffline = true;
                saveTrip(period, true);
            }
            return period;

        } catch (Throwable error2) {
            error = error2;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        AppUtils.logException(error, false);
        return period;
    }

    private int nextTripId() {
        Cursor cursor = null;
        try {
            cursor = database2.queryGrouped("ztrip", new String[]{"Z_PK"}, null, null,
                    "Z_PK desc");
            if (cursor != null && cursor.moveToFirst()) {
                int i = cursor.getInt(0);
                if (i >= 0) {
                    return i + 1;
                }
            }
        } catch (Throwable error) {
            AppUtils.logException(error, false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 1;
    }

    public final boolean saveTrip(ContentPeriod period, boolean withUpdateTime) {
        try {
            PreferencesHelper.getInstance(context).setCurrentTrip(writeTripValues(period, withUpdateTime));
        } catch (Throwable error) {
            AppUtils.logException(error, false);
            return true;
        } finally {
            clearValues();
        }
        return true;
    }

    public final ContentPeriod writeTripValues(ContentPeriod period, boolean withUpdateTime) {
        clearValues();
        if (period != null) {
            ContentPeriod saved;
            try {
                if (period.isHidden) {
                    clearMainTrip();
                }

                values.put("ZCURRENTDAYNUMBER", period.dayToShow);
                values.put("ZCURRENTPERIOD", period.totalDays);
                values.put("ZENDDATE", period.getStartMillis());
                values.put("ZSTARTDATE", period.getEndMillis());
                values.put("ZIDLOCAL", period.uuid != null ? period.uuid : UUID.randomUUID().toString());
                values.put("ZNAME", period.title);
                values.put("ZUSERID", period.minDay);
                values.put("ZSHOULDPUBLISH", period.isLocked ? 1 : 0);
                values.put("ZSHOULDSHARE", period.isFirstVisible ? 1 : 0);
                values.put("ZSHAREINCLUDENOTES", period.isEnabled ? 1 : 0);
                values.put("ZSHAREINCLUDEPICTURES", period.isVisible ? 1 : 0);
                values.put("ZISMAIN", period.isHidden ? 1 : 0);
                values.put("ZWEBPAGE", period.note);
                values.put("ZDURATION", period.endSeenAt);
                values.put("ZISTEMPLATE", period.isFinished ? 1 : 0);
                values.put("ZCREATEDAT", Utils.convertTimezone(period.createdAt, false));
                values.put("ZIDSHARE", period.maxDay);
                values.put("ZISACTIVE", period.isOffline ? 1 : 0);
                values.put("ZSHAREDAT", period.startSeenAt);
                if (withUpdateTime) {
                    values.put("ZUPDATEDAT", period.lastUpdate);
                }

                if (existsTripById(period.currentDay)) {
                    database2.update("ZTRIP", "Z_PK=" + period.currentDay, values);
                    return period;
                }

                if (existsTripByShareId(period.maxDay)) {
                    database2.update("ZTRIP", "ZIDSHARE=" + period.maxDay, values);
                    period.currentDay = getLocalPkByShareIdBound(period.maxDay, "ZTRIP");
                    return period;
                }

                database2.insert("ZTRIP", values);
                saved = loadActiveTrip(true, true, true);
            } catch (Throwable e) {
                AppUtils.logException(e, false);
                return period;
            } finally {
                clearValues();
            }

            return saved;
        }

        return period;
    }

    public final boolean deleteOrphanVisits() {
        boolean result = false;
        try {
            result = database2.tableExists("zvisit"," ( zperiodType in (select zidmtrip from zperiodtype=where zperiodtype.ZISACCOMMODATION=1) and ( zdaynumber=-1 or zdaynumber=0))" +
                    " or (zdaynumber is null or zdaynumber=-1)");
            touchTrip();
        } catch (Throwable error) {
            AppUtils.logException(error, false);
        }
        return result;
    }

    public final boolean hasGeniusFavorites() {
        Cursor cursor = null;
        try {
            cursor = database2.query("ZATTRACTION", "left join zsubject on zattraction.zsubject=zsubject.z_pk "
                            + "  left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY "
                            + getCategoryJoinClause()
                    , QueryColumns.attractionSummaryColumns, " zattraction.ZISACTIVE=1 " +
                            " and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) " +
                            " and zattraction.zfavorite=1" +
                            " and (zattraction.zmanuallydeletedfromtrip=0 OR zattraction.zmanuallydeletedfromtrip is Null)" +
                            " and ( zsubject.ZIS_IN_GENIUS_FAV=1 or ( ZCATEGORY.ZIS_IN_GENIUS=1  ))", new String[0], null);
            return cursor != null && cursor.getCount() > 0;

        } catch (Throwable error) {
            AppUtils.logException(error, false);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
    }

    public final boolean hasPictures() {
        boolean result = false;
        Cursor cursor = null;
        try {
            String query = "select zpicture.z_pk from zpicture limit 1";
            cursor = database2.rawQuery(query);
            if (cursor != null && cursor.moveToFirst()) {
                if (cursor.getInt(0) > 0) {
                    result = true;
                }
            }
        } catch (Throwable thrown) {
            AppUtils.logException(thrown, false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public final boolean hasFavoriteAttractions() {
        Cursor cursor = null;
        try {
            cursor = database2.query("zattraction", new String[]{"zattraction.z_pk"},
                    "zattraction.ZISACTIVE=1 " +
                            " and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null)" +
                            " and zattraction.zfavorite=1", (String[]) null);
            return cursor != null && cursor.getCount() > 0;
        } catch (Throwable error) {
            AppUtils.logException(error, false);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public final boolean resetUsedAttractions() {
        clearValues();
        boolean ok = false;
        try {
            values.put("ZUSEDINTRIP", 0);
            values.put("ZMANUALLYDELETEDFROMTRIP", 0);
            ok = database2.tableExists("ZVISIT", "zvisit.ztrip in (select z_pk from ztrip where ZTRIP.ZISTEMPLATE!=1)");
            ok = ok &  (database2.update("ZATTRACTION", "ZUSEDINTRIP=1 or (zattraction.zmanuallydeletedfromtrip=1 OR zattraction.zmanuallydeletedfromtrip is Null)", values) > 0);
            touchTrip();
        } catch (Throwable error) {
            AppUtils.logException(error, false);
        } finally {
            clearValues();
        }
        return ok;
    }

    public final int getLastOrderInPeriod(int dayNumber, int periodType, int tripId) {
        Cursor cursor = null;
        int result = 0;
        try {
            cursor = database2.query("zvisit",
                    new String[]{"zorderinperiod"},
                    "ztrip="+tripId+" and zdaynumber="+dayNumber+" AND zperiodType= " + periodType + " " +
                            " order by  zorderinperiod desc ", (String[]) null);
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getInt(0);
            }
        } catch (Throwable error) {
            AppUtils.logException(error, false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public final Cursor getVisitsForDay(int dayNumber, int periodType) {
        Cursor cursor = null;
        try {
            cursor = database2.query("ZVISIT",
                    "left join ztrip on ztrip.z_pk=zvisit.ztrip " +
                            "left join zattraction on zattraction.z_pk=zvisit.zattraction " +
                            "left join zsubject on zattraction.zsubject=zsubject.z_pk " +
                            getCategoryJoinClause() +
                            getCityJoinClause() +
                            " left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk and ZTRANSLATION.zlanguage like '" + language + "' " +
                            " left join zpoivisit on zpoivisit.zattraction=zattraction.z_pk" +
                            " left outer join ZDESCRIPTION on ZDESCRIPTION.ZATTRACTION=zattraction.z_pk " +
                            " left outer join ZCATEGORY on ZCATEGORY.Z_PK=ZATTRACTION.ZCATEGORY ",
                    QueryColumns.attractionVisitBookingColumns, "ztrip.zismain=1 and zattraction.ZISACTIVE=1" +
                            " and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) " +
                            " and ZVISIT.ZDAYNUMBER=" + dayNumber +
                            " and ZVISIT.zperiodType=" + periodType +
                            " " +
                            " group by _id" +
                            " ORDER BY ZVISIT.ZORDERINPERIOD ", new String[0], (String) null);
        } catch (Throwable error) {
            AppUtils.logException(error, false);
        }
        return cursor;
    }

    public final Cursor getFilteredVisitsForDay(int dayNumber, int periodType) {
        Cursor cursor = null;
        try {
            cursor = database2.query("ZVISIT",
                    "left join ztrip on ztrip.z_pk=zvisit.ztrip " +
                            "left join zattraction on zattraction.z_pk=zvisit.zattraction " +
                            "left join zsubject on zattraction.zsubject=zsubject.z_pk " +
                            "  left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY " +
                            getCategoryJoinClause() +
                            getCityJoinClause() +
                            " left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk and ZTRANSLATION.zlanguage like '" + language + "' " +
                            " left join zpoivisit on zpoivisit.zattraction=zattraction.z_pk " +
                            " left join zpicture on zattraction.zpicture=zpicture.ZIMAGEFILENAME ",
                    QueryColumns.attractionVisitOrderColumns,
                    "ztrip.zismain=1 and zattraction.ZISACTIVE=1" +
                            " and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) " +
                            " and zsubject.ztype not like 'free_text' and zsubject.ztype not like 'activity'" +
                            " and ZVISIT.ZDAYNUMBER=" + dayNumber +
                            " and ZVISIT.zperiodType=" + periodType +
                            " group by _id" +
                            " ORDER BY ZVISIT.ZORDERINPERIOD ", new String[0], (String) null);
        } catch (Throwable error) {
            AppUtils.logException(error, false);
        }
        return cursor;
    }

    public final Cursor getVisitsWithPictures(int dayNumber, int periodType) {
        Cursor cursor = null;
        try {
            cursor = database2.query("ZVISIT",
                    "left join ztrip on ztrip.z_pk=zvisit.ztrip " +
                            "left join zattraction on zattraction.z_pk=zvisit.zattraction " +
                            "left join zsubject on zattraction.zsubject=zsubject.z_pk " +
                            "  left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY " +
                            getCategoryJoinClause() +
                            getCityJoinClause() +
                            " left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk and ZTRANSLATION.zlanguage like '" + language + "'" +
                            " left join zpoivisit on zpoivisit.zattraction=zattraction.z_pk " +
                            " left join zpicture on zattraction.zpicture=zpicture.ZIMAGEFILENAME ",
                    QueryColumns.attractionVisitOrderColumns,
                    "ztrip.zismain=1 and zattraction.ZISACTIVE=1" +
                            " and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) " +
                            " and ZVISIT.ZDAYNUMBER=" + dayNumber +
                            " and ZVISIT.zperiodType=" + periodType +
                            " group by _id" +
                            " ORDER BY ZVISIT.ZORDERINPERIOD ", new String[0], (String) null);
        } catch (Throwable error) {
            AppUtils.logException(error, false);
        }
        return cursor;
    }

    public final Cursor getVisitsOrderedByPeriod(int dayNumber) {
        Cursor cursor = null;
        try {
            cursor = database2.query("ZVISIT",
                    "left join ztrip on ztrip.z_pk=zvisit.ztrip " +
                            "left join ZPERIODTYPE on ZPERIODTYPE.zidmtrip=zvisit.ZPERIODTYPE " +
                            "left join zattraction on zattraction.z_pk=zvisit.zattraction " +
                            "left join zsubject on zattraction.zsubject=zsubject.z_pk " +
                            "  left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY " +
                            getCategoryJoinClause() +
                            getCityJoinClause() +
                            " left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk and ZTRANSLATION.zlanguage like '" + language + "'" +
                            " left join zpoivisit on zpoivisit.zattraction=zattraction.z_pk " +
                            " left join zpicture on zattraction.zpicture=zpicture.ZIMAGEFILENAME ",
                    QueryColumns.attractionVisitOrderColumns,
                    "ztrip.zismain=1 and zattraction.ZISACTIVE=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null)  and ZVISIT.ZDAYNUMBER=" + dayNumber + " group by _id ORDER BY ZPERIODTYPE.ZPOSITION asc,  ZVISIT.ZORDERINPERIOD ", new String[0], null);
        } catch (Throwable error) {
            AppUtils.logException(error, false);
        }
        return cursor;
    }

    public final Cursor getVisitsExcludingIds(String excludedIds) {
        Cursor cursor = null;
        try {
            cursor = database2.query("ZVISIT",
                    "left join ztrip on ztrip.z_pk=zvisit.ztrip " +
                            "left join zattraction on zattraction.z_pk=zvisit.zattraction " +
                            "left join zsubject on zattraction.zsubject=zsubject.z_pk " +
                            "  left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY " +
                            getCategoryJoinClause() +
                            " left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk and ZTRANSLATION.zlanguage like '" + language + "'" +
                            " left join zperiodtype on zvisit.zperiodtype=zperiodtype.zidmtrip" +
                            " left join zpoivisit on zpoivisit.zattraction=zattraction.z_pk " +
                            " left join zpicture on zattraction.zpicture=zpicture.ZIMAGEFILENAME " +
                            getCityJoinClause(),
                    QueryColumns.attractionVisitOrderColumns,
                    (AppUtils.isEmpty(excludedIds) ? "" : " zattraction.z_pk not in (" + excludedIds + ") and ") +
                            " ztrip.zismain=1 " +
                            "and zattraction.ZISACTIVE=1 " +
                            "and (zattraction.ZHIDDEN=0 " +
                            "or zattraction.zhidden is null) " +
                            " and ZVISIT.ZDAYNUMBER=ztrip.ZCURRENTDAYNUMBER ", new String[0],
                    "zperiodtype.zposition,ZVISIT.ZORDERINPERIOD");
        } catch (Throwable error) {
            AppUtils.logException(error, false);
        }
        return cursor;
    }

    public final boolean setFavorite(boolean favorite, int attractionId) {
        boolean updated = true;
        clearValues();
        try {
            int favoriteValue = favorite ? 1 : 0;

            try {
                values.put("zfavorite", favoriteValue);
                if (database2.update("Zattraction", "z_pk=" + attractionId, values) <= 0) {
                    updated = false;
                }
            } catch (Throwable error) {
                AppUtils.logException(error, false);
                return false;
            }

            try {
                this.saveFavorite(favorite, attractionId, getTripPlan().currentDay);
            } catch (Throwable error) {
                AppUtils.logException(error, false);
            }
            return updated;
        } finally {
            clearValues();
        }
    }

    private boolean saveFavorite(boolean favorite, int attractionId, int tripId) {
        boolean valid;
        clearValues();
        try {
            values.put("zattraction", attractionId);
            values.put("zfavorite", favorite);
            values.put("ztrip", tripId);
            boolean exists = isFavorite(attractionId, tripId);
            prepareValues(exists, values);
            if (exists) {
                valid = database2.update("ZPOIFAVORITE", "zattraction=" + attractionId + " and ztrip=" + tripId, values) > 0;
                if (!valid) {
                    valid = database2.insert("ZPOIFAVORITE", values) > 0;
                }
            } else {
                valid = database2.insert("ZPOIFAVORITE", values) > 0;
            }

        } catch (Throwable error) {
            AppUtils.logException(error, false);
            valid = false;
        } finally {
            clearValues();
        }
        return valid;
    }

    private boolean isFavorite(int attractionId, int tripId) {
        boolean exists;
        if (attractionId < -1 && tripId < -1) {
            exists = false;
        } else {
            Cursor cursor = null;
            try {
                cursor = database2.query("ZPOIFAVORITE", new String[]{"z_pk"}, "zattraction=? and ztrip=?", new String[]{String.valueOf(attractionId), String.valueOf(tripId)});
                exists = cursor != null && cursor.moveToFirst();
            } catch (Throwable ex) {
                AppUtils.logException(ex, false);
                exists = false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return exists;
    }

}
