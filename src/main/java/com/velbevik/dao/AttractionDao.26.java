package com.velbevik.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.depaso.euskadiguide.R;
import com.velbevik.model.ItemType;
import com.velbevik.osm.geo.GeoBounds;
import com.velbevik.osm.geo.OsmTag;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.PreferencesHelper;
import com.velbevik.util.Utils;

import java.util.Date;

public class AttractionDao {
    protected ContentValues values = new ContentValues();
    protected String language;

    public Context context;
    protected LocalDao database2;

    private long getUpdateTimestamp() {
        Cursor sy = null;
        try {
            sy = database2.queryGrouped("zguide"
                    , new String[]{"ZUPDATETIMESTAMP"}, null, null, null);
            if (sy != null && sy.moveToFirst()) {
                return sy.getLong(0);
            }
        } catch (Throwable e) {
            AppUtils.logError(e, false);
        } finally {
            if (sy != null) {
                sy.close();
            }
        }
        return -1;
    }

    // The result is always false, also when the update went through.
    public final boolean setUpdateTimestamp(long unixSeconds) {
        clearValues();
        try {
            values.put("ZUPDATETIMESTAMP", (Utils.toServerSeconds(new Date(unixSeconds * 1000).getTime())) + "");
            update("zguide", "zismain=1 or zismain is null ", values, null);
        } catch (Throwable e) {
            AppUtils.logError(e, false);
        } finally {
            clearValues();
        }
        return false;
    }

    // Returns true only when the migration had already been done before this call.
    public final boolean migrateUserPois() {
        Cursor sy = null;
        try {
            boolean b = AppPreferences.getInstance(context).getBoolPrefDefaultFalse("mig_user_poi_2");
            if (!b) {
                values.clear();
                sy = database2.rawQuery("SELECT ZATTRACTION.z_pk,ZATTRACTION.zlatitude,ZATTRACTION.zlongitude  FROM ZATTRACTION where (zattraction.zcity<1 or zattraction.zcity is null ) and ((zidmtrip is null or zidmtrip=0) and zname not like 'City Center' and (zalreadysuggested=0 or zalreadysuggested is null) and (zisprivate is null or zisprivate=0)) ");
                while (sy != null && sy.moveToNext()) {
                    GeoBounds geoBounds = findTileAt(new org.mapsforge.a.a.a_2(sy.getDouble(1), sy.getDouble(2)), false);
                    int r = geoBounds != null ? geoBounds.number : 1;
                    if (r <= 0 && geoBounds != null) {
                        if (geoBounds.loaded) {
                            if (geoBounds.hidden) {
                                r = resolveCategoryId(geoBounds.number);
                            } else {
                                r = resolveCategoryId(geoBounds.typeCode);
                            }
                        }
                    }
                    values.put("zcity", r);
                    update("zattraction", "z_pk=" + sy.getInt(0), values, null);
                }
                AppPreferences.getInstance(context).setBoolPref("mig_user_poi_2", true);
            }
            return b;
        } catch (Throwable e) {
            AppUtils.logError(e, false);
        } finally {
            if (sy != null) {
                sy.close();
            }
            clearValues();
        }
        return false;
    }


    public final int getMainSubjectId() {
        Cursor dc = null;
        try {

            dc = database2.rawQuery("select zsubject.zidmtrip from ztrip left join zperiodtype on zperiodtype.zidmtrip=ztrip.ZCURRENTPERIOD " +
                    "left join ZPERIODTYPESUBJECT on ZPERIODTYPESUBJECT.zperiodtype=zperiodtype.z_pk  " +
                    " left join zsubject on zsubject.z_pk=ZPERIODTYPESUBJECT.zsubject where ztrip.zismain=1");

            if (dc != null && dc.moveToFirst()) {
                return dc.getInt(0);
            }
        } catch (Throwable e) {
            AppUtils.logError(e, false);
        } finally {
            if (dc != null) {
                dc.close();
            }
        }
        return -1;
    }

    public final Integer[] getCounts() {
        Cursor sy = null;
        try {
            String reviews = "SELECT COUNT(*) FROM ZREVIEW " +
                    "left join zattraction on zattraction.z_pk=zreview.zattraction " +
                    "where " +
                    "(ZREVIEW.ZUSERID is null or ZREVIEW.ZUSERID=" + AppPreferences.getInstance(context).getUserInfo(context).userId + ") and ZREVIEW.zname like 'me' " +
                    "and (zreview.zidmtrip is null or zreview.zidmtrip=0) and zreview.ZALREADYSUGGESTED=0 " +
                    "and zattraction.zidmtrip>0";
            sy = database2.rawQuery(" select ( SELECT COUNT(*) FROM ZATTRACTION where (zidmtrip is null or zidmtrip<1) and zidlocal not null and (zidshare<1 or zidshare is null)) as n1," +
                    " ( SELECT COUNT(*) FROM ZPOIVISIT left join ZTRIP on ZPOIVISIT.ZTRIP=ZTRIP.Z_PK where ZTRIP.ZISMAIN=1) as n2," +
                    " ("+reviews+") as n3 ," +
                    " (SELECT COUNT(*) FROM zpicture left join ZATTRACTION on zattraction.z_pk=zpicture.zattraction where (zpicture.ZALREADYSUGGESTED=0 or zpicture.ZALREADYSUGGESTED is null) and zpicture.ZISSUGGEST=1 " +
                    "and zpicture.zattraction>0  and zattraction.zidmtrip>0) as n4 ");

            if (sy != null && sy.moveToFirst()) {
                return new Integer[]{sy.getInt(0), sy.getInt(1), sy.getInt(2), sy.getInt(3)};
            }
        } catch (Throwable e) {
            AppUtils.logError(e, false);
        } finally {
            if (sy != null) {
                sy.close();
            }
        }
        return null;
    }


    public final String getBookingWebsite(int bookingId) {
        Cursor sy = null;
        try {
            if (bookingId <= 0) return "";
            sy = database2.query("ZBOOKINGINFO", new String[]{"ZWEBSITE"}
                    , "ZATTRACTION =" + bookingId + " and ZWEBSITE is not null and ZWEBSITE not like '' ", new String[]{});
            if (sy != null && sy.moveToFirst()) {
                return sy.getString(0);
            }
        } catch (Throwable e) {
            AppUtils.logError(e, false);
        } finally {
            if (sy != null) {
                sy.close();
            }
        }
        return "";
    }


    public final int getArticleId(int cityId, int trip) {
        if (cityId <= 0) {
            return -1;
        }
        if (trip <= 0) {
            return -1;
        }
        Cursor dc = null;
        try {
            dc = database2.rawQuery("SELECT    t0.Z_PK   FROM ZARTICLE t0 " +
                    "LEFT OUTER JOIN ZSUBARTICLE t1 ON t0.ZSUPERARTICLE = t1.Z_PK " +
                    " LEFT OUTER JOIN ZARTICLE t2 ON t1.ZPARENT = t2.Z_PK" +
                    " LEFT OUTER JOIN ZARTICLECATEGORY t3 on t3.z_pk=t2.ZARTICLECATEGORY" +
                    " WHERE ( t3.zidmtrip  = " + trip +
                    " AND  t0.ZCITY = " + cityId + " AND " +
                    "(  t0.ZSUPERARTICLE IS NULL OR   t2.ZCITY IS NULL))");
            if (dc != null && dc.moveToFirst()) {
                return dc.getInt(0);
            }
        } catch (Throwable e) {
            AppUtils.logError(e, false);
        } finally {
            if (dc != null) {
                dc.close();
            }
        }
        return -1;
    }


    public final void beginTransaction3() {
        if (database2 != null)
            database2.beginTransaction();
    }

    public final void setTransactionSuccessful() {
        if (database2 != null)
            database2.endTransaction();
    }

    public final void endTransaction3() {
        if (database2 != null)
            database2.commit();
    }

    public final void removeTemplateTrips() {

        try {
            clearValues();
            database2.delete("ZVISIT", "ztrip in (select z_pk from ztrip where ZISTEMPLATE=1)");
            database2.delete("ztrip", "ZISTEMPLATE=1");
            database2.delete("ZTRIPINFO", (String) null);
            values.put("ZUSEDINTRIP", 0);
            database2.update("ZATTRACTION", "ZUSEDINTRIP=1 and z_pk not in (select zattraction from ZVISIT)", values);
        } catch (Throwable e) {
            AppUtils.logError(e, false);
        } finally {
            PreferencesHelper.getInstance(context).setContentPeriod(null);
            clearValues();
        }
    }

    public final boolean hasPicture(String imageName) {
        if (imageName == null || imageName.length() <= 0) {
            return false;
        }
        Cursor dc = null;
        try {
            dc = database2.query("ZPICTURE", new String[]{"zidmtrip"},
                    "zimagefilename like '" + imageName.replace("'", "''") + "'", (String[]) null);
            if (dc != null && dc.moveToFirst()) {
                return dc.getInt(0) > 0;
            }
        } catch (Throwable err) {
            AppUtils.logError(err, false);
        } finally {
            if (dc != null) {
                dc.close();
            }
        }
        return false;
    }


    public final boolean isPictureSuggested(String imageName) {
        if (imageName == null || imageName.length() <= 0) {
            return false;
        }

        Cursor dc = null;
        try {
            dc = database2.query("ZPICTURE", new String[]{"ZISSUGGEST"}, "zimagefilename like '" + imageName.replace("'", "''") + "'", (String[]) null);
            if (dc != null && dc.moveToFirst()) {
                return dc.getInt(0) == 1;
            }
        } catch (Throwable err) {
            AppUtils.logError(err, false);
        } finally {
            if (dc != null) {
                dc.close();
            }
        }
        return false;
    }


    public final Object[] getTopAttraction(int cityId) {

        Cursor dc = null;
        try {
            if (cityId <= 0) {
                return null;
            }

            String query = " select " +
                    "zattraction.z_pk," +
                    "zattraction.zpicture," +
                    "zattraction.zidmtrip" +
                    " from zattraction " +
                    " left join zmodeltag on zmodeltag.zpoi=zattraction.z_pk " +
                    "left join ztag on zmodeltag.ztag=ztag.z_pk " +
                    "left join ZPOIRELATION on ZPOIRELATION.zfrompoi=zattraction.z_pk" +
                    " left join zsubject on zsubject.z_pk=zattraction.zsubject " +
                    "where " +
                    " (zattraction.zhidden=0 or zattraction.zhidden is null) and " +
                    "zattraction.zisactive=1 and " +
                    "zattraction.zpicture not null and " +
                    "zattraction.zpicture not like '' and " +
                    "zsubject.ztype='tour' and " +
                    "ztag.zidmtrip=" + 69 + " and " +
                    "ZPOIRELATION.ztopoi not null and " +
                    "ZPOIRELATION.ztopoi in " +
                    "(select zattraction.z_pk from zattraction left join zsubject on zsubject.z_pk=zattraction.zsubject where " +
                    "(zattraction.zhidden=0 or zattraction.zhidden is null) " +
                    "and zattraction.zisactive=1 and " +
                    "zsubject.zidmtrip=" + cityId + ") " +
                    " order by zattraction.zpopularityrank desc limit 1 ";
            dc = database2.rawQuery(query);

            if (dc != null) {
                if (dc.moveToFirst()) {
                    return new Object[]{dc.getInt(0) > 0, dc.getString(1), dc.getInt(2)};
                }
            }

        } catch (Throwable e) {
            AppUtils.logError(e, false);
        } finally {
            if (dc != null) {
                dc.close();
            }
        }
        return null;
    }

    public final OsmTag getAccommodationSubject() {
        Cursor dc = null;
        try {
            OsmTag tagLevel = null;
            dc = database2.rawQuery("SELECT " + QueryColumns.translatedOrDefault("ZSUBJECTtranslation.zname", "ZSUBJECT.zname") + " " +
                    ", ZSUBJECT.ZA_MAINCOLOR,ZSUBJECT.ZA_ICONCOLOR,ZSUBJECT.ZSYMBOL FROM ZSUBJECT " +
                    "left join ZSUBJECTtranslation on ZSUBJECT.z_pk=ZSUBJECTtranslation.zsubject  and ZSUBJECTtranslation.zlanguage like '" + language + "'" +
                    " where zsubject.zidmtrip=900000");
            if (dc != null) {
                if (dc.moveToFirst()) {
                    tagLevel = new OsmTag();

                    tagLevel.minZoom = AppUtils.parseColor(dc.getString(1));
                    tagLevel.maxZoom = AppUtils.parseColor(dc.getString(2));
                    tagLevel.key = dc.getString(3);
                    tagLevel.typeId = 900000;
                    tagLevel.value = context.getString(R.string.Accommodation);
                    return tagLevel;
                }
            }
        } catch (Throwable e) {
            AppUtils.logError(e, false);
        } finally {
            if (dc != null) {
                dc.close();
            }
        }
        return null;
    }

    public final ItemType getSubjectInfo(int id) {
        ItemType t = new ItemType();

        if (id <= 0) {
            return t;

        }
        Cursor sy = null;
        try {
            String subjectDefaultColor = " ( case when zsubject.zidmtrip==" + 900000 +
                    " then (select zsubject.za_maincolor from zcategory " +
                    "left join zsubject on zsubject.z_pk=zcategory.zsubject where zcategory.zidmtrip=" + 102 + " ) " +
                    "when zsubject.zidmtrip==" + 900002 + " then " +
                    "'" + String.format("#%06X", (0xFFFFFF & AppUtils.getColor(context, R.color.darkGreyColor))) + "'" +
                    " else zsubject.za_maincolor END ) as ZA_MAINCOLOR";

            String subjectName = " ( case when zsubject.zidmtrip==" + 900001 + " then '" + context.getString(R.string.Favorites)
                    + "' when zsubject.zidmtrip==" + 900000 + " then '" + context.getString(R.string.Accommodation)
                    + "' else " + QueryColumns.translatedOrDefault("ZSUBJECT.zname", "ZSUBJECTtranslation.zname") + " END ) as ZSUBJECT_TRANSLATION";

            String[] subjectColumns = QueryColumns.concatColumns(
                    QueryColumns.subjectColumns,
                    subjectName,
                    subjectDefaultColor
            );

            sy = database2.rawQuery("select " + QueryColumns.joinColumns(subjectColumns) + " from zsubject " +
                    "left join ZSUBJECTtranslation on ZSUBJECT.z_pk=ZSUBJECTtranslation.zsubject  and ZSUBJECTtranslation.zlanguage like '" + language + "' " +
                    "where ZSUBJECT.zidmtrip=" + id);
            if (sy != null && sy.moveToFirst()) {
                t.typeId = sy.getInt(sy.getColumnIndex("ZIDMTRIP"));
                t.type = sy.getString(sy.getColumnIndex("ZTYPE"));
                t.isVisible = sy.getInt(sy.getColumnIndex("ZSHOW_PICTURE")) == 1;
                t.isFavorite = sy.getInt(sy.getColumnIndex("ZSHOW_RATING")) == 1;
                t.subtitle = sy.getString(sy.getColumnIndex("ZSUBJECT_TRANSLATION"));
                t.code = sy.getString(sy.getColumnIndex("ZSYMBOL"));
                t.level = AppUtils.parseColor(sy.getString(sy.getColumnIndex("ZA_MAINCOLOR")));
            }
        } catch (Throwable e) {
            AppUtils.logError(e, false);
        } finally {
            if (sy != null) {
                sy.close();
            }
        }

        return t;
    }

    public final String getSortKey(int subjectId) {
        String key = "";
        Cursor sy = null;
        try {
            sy = database2.query("zsubject", " left join " +
                            " zsortkeymodel on zsubject.z_pk=zsortkeymodel.zsubject left join zsortkey on zsortkey.z_pk=zsortkeymodel.zsortkey ",
                    new String[]{"zsortkey.zsortkey"}, "ZSORTKEYMODEL.ZDEFAULTKEY=1 " +
                            "and ZSUBJECT.zidmtrip= " + subjectId, null, null);
            if (sy != null) {
                if (sy.moveToFirst()) {
                    return sy.getString(0);
                }
            }
        } catch (Throwable e) {
            AppUtils.logError(e, false);
        } finally {
            if (sy != null) sy.close();
        }
        key = getDefaultSortKey();
        return key;
    }

    private String getDefaultSortKey() {
        Cursor sy = null;
        try {
            sy = database2.query("ZSORTKEYMODEL", " left join zsortkey on zsortkey.z_pk=zsortkeymodel.zsortkey ",
                    new String[]{"zsortkey.zsortkey"}, "ZSORTKEYMODEL.ZDEFAULTKEY=1 and " +
                            "ZSORTKEYMODEL.zguide=1 ", null, null);

            if (sy != null) {
                if (sy.moveToFirst()) {
                    return sy.getString(0);
                }
            }
        } catch (Throwable e) {
            AppUtils.logError(e, false);
        } finally {
            if (sy != null) sy.close();
        }
        return "popularityRank";
    }

}
