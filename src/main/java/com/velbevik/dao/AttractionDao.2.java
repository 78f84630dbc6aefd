package com.velbevik.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.SparseArray;
import com.velbevik.model.CategoryInfo;
import com.velbevik.model.PoiQuery;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.osm.geo.GeoBounds;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.Utils;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AttractionDao {

    public Context context;
    protected LocalDao database2;
    protected String language;
    protected ContentValues values = new ContentValues();

    public boolean useCityArea = false;
    boolean cityFromCityColumn = false;

    public Cursor getCategories(int subjectId, boolean oneOnly) {
        Cursor cursor;
        try {
            Calendar cal = Calendar.getInstance();
            Date now = cal.getTime();
            now = Utils.startOfDayOfDate(now);
            long seconds = Utils.toServerSeconds(now.getTime());

            String join = " left JOIN ( select zpicture.ZIMAGEFILENAME as ZA_ZPICTURE2,  zpicture.zattraction as zattraction"
                    + ",zpicture.zidmtrip as ZA_ZPICTURE_IDMTRIP2 "
                    + "   from zpicture "
                    + "  left join zlanguage on zpicture.zlanguage=zlanguage.zcode "
                    + "where zlanguage.ZDEFAULTLANGUAGE =1 "
                    + " ) "
                    + " as temp on zattraction.z_pk=temp.zattraction "
                    + "  left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY "
                    + getCategoryJoinClause()
                    + " left join zsubject on zcategory.zsubject=zsubject.z_pk  "
                    + " left join ZOPERATIONHOURS on ZOPERATIONHOURS.zattraction=zattraction.z_pk "
                    + " left join zpicture on zattraction.z_pk=zpicture.zattraction and zpicture.zlanguage like '" + language + "' "
                    + (cityFromCityColumn ? " left join ZCITY  on zattraction.zcity=zcity.z_pk " : "");

            String selection = "ZA_ZPICTURE not null and ZA_ZPICTURE not like '' and zattraction.ZISACTIVE=1 "
                    + " and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null)"
                    + " and (ZOPERATIONHOURS.zendDate >=" + seconds + "  or ZOPERATIONHOURS.zendDate is null)"
                    + " and zsubject.zidmtrip=" + subjectId
                    + (cityFromCityColumn ? " and (zcity.zismain=1 or zcity.z_pk is null or zcity.z_pk <1) " : "")
                    + (oneOnly ? " limit 1" : "");

            // Prefer the picture in the current language, else fall back to the default-language one
            String nullColumnString = "CASE WHEN zpicture.ZIMAGEFILENAME IS NOT NULL and zpicture.ZIMAGEFILENAME  not like '' THEN zpicture.ZIMAGEFILENAME "
                    + "ELSE ZA_ZPICTURE2"
                    + " END as ZA_ZPICTURE, "
                    + "CASE WHEN zpicture.ZIMAGEFILENAME IS NOT NULL and zpicture.ZIMAGEFILENAME  not like '' THEN zpicture.ZIDMTRIP  "
                    + "ELSE ZA_ZPICTURE_IDMTRIP2"
                    + " END as ZA_ZPICTURE_IDMTRIP";

            String[] allCols = {"zcategory.z_pk as _id",
                    "zcategory.zidmtrip as ZCATEGORY_ZIDMTRIP",
                    QueryColumns.coalesce("ZCATEGORYTRANSLATION.zname", "ZCATEGORY.zname") + " as ZCATEGORY_ZNAME",
                    nullColumnString};

            cursor = database2.queryDistinct("zattraction",
                    join, allCols, selection, null, null, true);
        } catch (Throwable e) {
            AppUtils.logException(e, false);
            cursor = null;
        }

        return cursor;
    }

    public Cursor queryAttractions(String parameters, int subjectId, String where, ArrayList<Integer> categories) {
        Cursor cursor;
        try {
            String join = " left JOIN ( select zpicture.ZIMAGEFILENAME as ZA_ZPICTURE2,  zpicture.zattraction as zattraction"
                    + ",zpicture.zidmtrip as ZA_ZPICTURE_IDMTRIP2 "
                    + "   from zpicture "
                    + "  left join zlanguage on zpicture.zlanguage=zlanguage.zcode "
                    + "where zlanguage.ZDEFAULTLANGUAGE =1 "
                    + " ) "
                    + " as temp on zattraction.z_pk=temp.zattraction "
                    + " left join zsubject on zattraction.zsubject=zsubject.z_pk  "
                    + " left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY "
                    + getCategoryJoinClause()
                    + getCityJoinClause()
                    + (!useCityArea ? "" : " left join ZCITY  on zattraction.zcity=zcity.z_pk ")
                    + " left join zpoivisit on zpoivisit.zattraction=zattraction.z_pk "
                    + " left join ZOPERATIONHOURS on ZOPERATIONHOURS.zattraction=zattraction.z_pk"
                    + " left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk and ZTRANSLATION.zlanguage like '" + language + "'"
                    + " left join zpicture on zattraction.z_pk=zpicture.zattraction and zpicture.zlanguage like '" + language + "' ";

            Calendar now = Calendar.getInstance();
            Date date = now.getTime();
            date = Utils.startOfDayOfDate(date);
            long seconds = Utils.toServerSeconds(date.getTime());
            String where2 = "ZA_ZPICTURE not null and  ZA_ZPICTURE not like '' and zsubject.zidmtrip=" + subjectId
                    + getCityFilterClause(false, true)
                    + " and "
                    + (AppUtils.isEmpty(parameters) ? " " : buildSearchClause(parameters))
                    + buildCategoryClause(categories)
                    + "  and zattraction.ZISACTIVE=1"
                    + " and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) "
                    + " and (ZOPERATIONHOURS.zendDate >=" + seconds + "  or ZOPERATIONHOURS.zendDate is null) "
                    + QueryColumns.sortOrderClause(where);

            cursor = database2.query("zattraction",
                    join,
                    QueryColumns.attractionColumns,
                    where2, new String[0], null);
        } catch (Throwable e) {
            AppUtils.logException(e, false);
            cursor = null;
        }
        return cursor;
    }

    public boolean hasMultipleAttractions(int subjectId, int categoryId) {
        Cursor c = null;
        try {
            Calendar now = Calendar.getInstance();
            Date date = now.getTime();
            date = Utils.startOfDayOfDate(date);
            long seconds = Utils.toServerSeconds(date.getTime());
            String where0 = "select count(*)"
                    + " from zattraction";
            String join0 = "     left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY "
                    + getCategoryJoinClause()
                    + "  left join zsubject on zcategory.zsubject=zsubject.z_pk  "
                    + " left join ZOPERATIONHOURS on ZOPERATIONHOURS.zattraction=zattraction.z_pk";

            String selection = "zattraction.ZISACTIVE=1 "
                    + " and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) "
                    + " and (ZOPERATIONHOURS.zendDate >=" + seconds + "  or ZOPERATIONHOURS.zendDate is null)"
                    + " and zsubject.zidmtrip=" + subjectId
                    + " and  zcategory.zidmtrip =" + categoryId;
            where0 += join0 + "  where " + selection;

            c = database2.rawQuery(where0);

            if (c != null) {
                if (c.moveToFirst()) {
                    int count = c.getInt(0);
                    return count > 1;
                }
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return false;
    }

    public boolean hasMultipleCategories(int subjectId) {
        Cursor c = null;
        try {
            Calendar now = Calendar.getInstance();
            Date date = now.getTime();
            date = Utils.startOfDayOfDate(date);
            long seconds = Utils.toServerSeconds(date.getTime());
            String where0 = "select count(distinct(zcategory. zidmtrip)) "
                    + "from zattraction";

            String join0 = ""
                    + "   left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY "
                    + getCategoryJoinClause()
                    + "  left join zsubject on zcategory.zsubject=zsubject.z_pk  "
                    + " left join ZOPERATIONHOURS on ZOPERATIONHOURS.zattraction=zattraction.z_pk "
                    + (cityFromCityColumn ? " left join ZCITY  on zattraction.zcity=zcity.z_pk " : "");

            String selection = "zattraction.ZISACTIVE=1 "
                    + " and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) "
                    + " and (ZOPERATIONHOURS.zendDate >=" + seconds + "  or ZOPERATIONHOURS.zendDate is null)"
                    + " and zsubject.zidmtrip=" + subjectId
                    + (cityFromCityColumn ? " and (zcity.zismain=1 or zcity.z_pk is null or zcity.z_pk <1) " : "");
            where0 += join0 + " where " + selection;

            c = database2.rawQuery(where0);

            if (c != null) {
                if (c.moveToFirst()) {
                    int count = c.getInt(0);
                    return count > 1;
                }
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return false;
    }

    public Object[] getCategorySummary(int subjectId) {

        Cursor c = null;
        try {
            Calendar now = Calendar.getInstance();
            Date date = now.getTime();
            date = Utils.startOfDayOfDate(date);
            long seconds = Utils.toServerSeconds(date.getTime());

            String where0 = "select count( zcategory. z_pk )"
                    + ",ZCATEGORY.ZNAME"
                    + ",ZCATEGORY.zidmtrip "
                    + "from zattraction";

            String join0 = ""
                    + "     left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY "
                    + getCategoryJoinClause()
                    + "  left join zsubject on zcategory.zsubject=zsubject.z_pk  "
                    + " left join ZOPERATIONHOURS on ZOPERATIONHOURS.zattraction=zattraction.z_pk "
                    + (cityFromCityColumn ? " left join ZCITY  on zattraction.zcity=zcity.z_pk " : "");

            String selection = "zattraction.ZISACTIVE=1 "
                    + " and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null)"
                    + " and (ZOPERATIONHOURS.zendDate >=" + seconds + "  or ZOPERATIONHOURS.zendDate is null)"
                    + " and zsubject.zidmtrip=" + subjectId
                    + (cityFromCityColumn ? " and (zcity.zismain=1 or zcity.z_pk is null or zcity.z_pk <1) " : "");
            where0 += join0 + " where " + selection;

            c = database2.rawQuery(where0);

            if (c != null) {
                if (c.moveToFirst()) {
                    int count = c.getInt(0);
                    String categoryName = c.getString(1);
                    int categoryIdmtrip = c.getInt(2);
                    Object[] data = {count, categoryName, categoryIdmtrip};
                    return data;
                }
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return null;
    }

    public Cursor queryAttractionsNearby(int subjectId, org.mapsforge.a.a.a_2 center, double radiusInMetres) {
        Cursor cursor;
        try {
            String join = "left join zsubject on zattraction.zsubject=zsubject.z_pk  "
                    + " left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY "
                    + getCategoryJoinClause()
                    + " left join zcityarea on zcityarea.z_pk=zattraction.zcityarea"
                    + " left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk and ZTRANSLATION.zlanguage like '" + language + "' ";

            GeoBounds bounds = GeoUtils.getBoundingBox(center, radiusInMetres);
            String where2 = " zattraction.ZISACTIVE=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) and zsubject.zidmtrip=" + subjectId
                    + " AND ZATTRACTION.ZLATITUDE BETWEEN " + bounds.south + " AND " + bounds.north + " AND zattraction.zlongitude BETWEEN " + bounds.west + " AND " + bounds.east;

            cursor = database2.query("zattraction",
                    join,
                    QueryColumns.attractionDetailColumns,
                    where2, new String[0], null);
        } catch (Throwable e) {
            AppUtils.logException(e, false);
            cursor = null;
        }
        return cursor;
    }

    public int commit() {
        Cursor c = null;
        try {
            String join = "left join zsubject on zattraction.zsubject=zsubject.z_pk  "
                    + " left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY "
                    + " left join zcityarea on zcityarea.z_pk=zattraction.zcityarea";
            String where =
                    " zattraction.ZISACTIVE=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) and ZATTRACTION.ZNUMBEROFVOTES>0 and (  ZCATEGORY.ZIS_IN_GENIUS=1  ) ";
            String[] cols = {"sum( ZATTRACTION.ZNUMBEROFVOTES )"};
            c = database2.query("zattraction",
                    join,
                    cols,
                    where, null, null);

            if (c != null) {
                if (c.moveToFirst()) {
                    int max = c.getInt(0);
                    return max;
                }
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            if (c != null)
                c.close();
        }
        return 0;
    }

    public SparseArray<CategoryInfo> getGeniusCategories2() {
        SparseArray<CategoryInfo> list = new SparseArray<>();
        Cursor c = null;
        try {
            String where = " zcategory.ZIS_IN_GENIUS=1";
            String[] cols = {"zcategory.zname", "zcategory.zidmtrip", "zcategory.ZMAX_NUM_GENIUS",
                    "zcategory.ZDURATION", "zcategory.ZINTENSITY_WEIGHT"};

            c = database2.query("zcategory",
                    null,
                    cols,
                    where, null, null);

            while (c != null && c.moveToNext()) {
                CategoryInfo cat = new CategoryInfo();
                cat.name = (c.getString(0));
                int idmtrip = c.getInt(1);
                cat.intensity = AppPreferences.readFloatPref(context, "U_INTENSITY_" + idmtrip, 2.5f);
                cat.id = idmtrip;
                cat.maxNumGenius = c.getInt(2);
                cat.duration = c.getInt(3);
                cat.intensityWeight = c.getInt(4);

                list.put(cat.id, cat);
            }
            return list;
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            if (c != null)
                c.close();
        }
        return list;
    }

    public int[] getGeniusStats() {

        int[] temp = {0, 0};

        Cursor c = null;
        try {
            String join = "left join zsubject on zattraction.zsubject=zsubject.z_pk  "
                    + " left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY "
                    + " left join zcityarea on zcityarea.z_pk=zattraction.zcityarea";

            String where =
                    " zattraction.ZISACTIVE=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) and (  ZCATEGORY.ZIS_IN_GENIUS=1 )";
            String[] cols = {"sum( ZATTRACTION.ZNUMBEROFVOTES )",
                    "count(ZATTRACTION.z_pk)"
            };
            c = database2.query("zattraction",
                    join,
                    cols,
                    where, null, null);

            if (c != null) {
                if (c.moveToFirst()) {
                    return new int[]{
                            c.getInt(0),
                            c.getInt(1)
                    };
                }
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            if (c != null)
                c.close();
        }
        return temp;
    }

    public Cursor queryVisits(int dayNumber, int startPeriod, int endPeriod) {
        Cursor cursor;
        try {
            String join = "left join ztrip on zvisit.ztrip=ztrip.z_pk"
                    + " left join zattraction on ZVISIT.ZATTRACTION=zattraction.z_pk "
                    + "  left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY "
                    + getCategoryJoinClause();

            cursor = database2.query("ZVISIT",
                    join,
                    QueryColumns.visitAttractionColumns,
                    " ztrip.zismain=1 and ZTRIP.zisactive=1 "
                            + " and ZTRIP.ZISTEMPLATE!=1 "
                            + " and ZVISIT_ZDAYNUMBER = " + dayNumber
                            + " AND ZVISIT_ZPERIODTYPE >= " + startPeriod
                            + " AND ZVISIT_ZPERIODTYPE <= " + endPeriod,
                    null, "ZVISIT_ZDAYNUMBER ASC, ZVISIT_ZORDERINPERIOD ASC ");
        } catch (Throwable e) {
            AppUtils.logException(e, false);
            cursor = null;
        }

        return cursor;
    }

    public ArrayList<PoiQuery> getVisits() {
        ArrayList<PoiQuery> array = new ArrayList<PoiQuery>();

        Cursor cursor = null;
        try {

            String join = "left join zperiodtype on zperiodtype.zidmtrip=ZVISIT.zperiodtype "
                    + "left join zattraction on ZVISIT.ZATTRACTION=zattraction.z_pk" +
                    " and zattraction.ZISACTIVE=1  " +
                    "and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null)  "
                    + " left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY "
                    + getCategoryJoinClause()
                    + " left join ZSUBJECT on ZSUBJECT.z_pk =zattraction.zsubject ";

            String where =
                    "zperiodtype.ZISACCOMMODATION!=1 " +
                            "and ZSUBJECT.ztype not like 'activity' " +
                            "and ZSUBJECT.ztype not like 'free_text' ";

            cursor = database2.query("ZVISIT",
                    join,
                    QueryColumns.visitAttractionColumns,
                    where,
                    null, "ZVISIT_ZORDERINPERIOD");
            if (cursor != null) {
                int indexChosenDay = cursor.getColumnIndex("ZVISIT_ZDAYNUMBER");
                int indexPeriodIndex = cursor.getColumnIndex("ZVISIT_ZPERIODTYPE");
                int indexCategoryId = cursor.getColumnIndex("ZVISIT_ZATTRACTION");
                int indexLatitude = cursor.getColumnIndex("ZA_ZLATITUDE");
                int indexLongitude = cursor.getColumnIndex("ZA_ZLONGITUDE");
                int indexIcon = cursor.getColumnIndex("ZCATEGORY_ZNAME");
                int indexRating = cursor.getColumnIndex("ZA_ZDURATION");
                int indexCategoryIdmtrip = cursor.getColumnIndex("ZA_ZCATEGORY_ZIDMTRIP");
                while (cursor.moveToNext()) {
                    PoiQuery current = new PoiQuery();
                    PointOfInterest2 poi;
                    int poiId = cursor.getInt(indexCategoryId);

                    poi = new PointOfInterest2(poiId);

                    double latPOI = cursor.getDouble(indexLatitude);
                    double lonPOI = cursor.getDouble(indexLongitude);

                    poi.setLatitude(latPOI);
                    poi.setLongitude(lonPOI);

                    poi.iconName = cursor.getString(indexIcon);
                    poi.rating = (cursor.getDouble(indexRating));
                    poi.categoryId = (cursor.getInt(indexCategoryIdmtrip));

                    current.category = poiId;
                    current.poiId = (cursor.getInt(indexChosenDay));
                    int insertInArray = cursor.getInt(indexPeriodIndex);
                    current.userPoiId = (insertInArray);
                    current.poi = (poi);
                    array.add(current);

                }
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return array;

    }

}
