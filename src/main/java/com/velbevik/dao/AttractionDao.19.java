package com.velbevik.dao;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.depaso.euskadiguide.R;
import com.velbevik.dao.projections.BoundingBoxColumns;
import com.velbevik.model.PointOfInterest;
import com.velbevik.osm.geo.GeoBounds;
import com.velbevik.util.AppUtils;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class AttractionDao {

    protected String language;
    protected LocalDao database2;
    protected ContentValues values = new ContentValues();

    public Context context;

    public boolean useCityArea = false;
    boolean cityFromCityColumn = false;

    private GeoBounds readBoundingBox(boolean searchSpots, Cursor cursor,
            boolean addCity) {

        GeoBounds boundingbox = parseBoundingBox(searchSpots, cursor);
        if (addCity) {
            if (boundingbox.visible && cityFromCityColumn) {
                boundingbox.name = getGuideName();
            } else {
                boundingbox.name = cursor.getString(8);
            }
            int index = cursor.getColumnIndex("ZBOUNDINGBOX_TILE");
            if (index != -1) {
                String city = cursor.getString(index);
                boundingbox.setCustomName(city);
            }
        }
        return boundingbox;
    }

    public final String getGuideName() {
        Cursor bbCursor = null;
        try {
            String columns = QueryColumns.translatedOrDefault(
                            "ZGUIDETRANSLATION.zname", "zguide.zname");
            String query = "select  " + columns
                    + " from zguide left join ZGUIDETRANSLATION on "
                    + "ZGUIDETRANSLATION.ZGUIDE=ZGUIDE.Z_PK and "
                    + "ZGUIDETRANSLATION.zlanguage =  '" + language + "'";
            bbCursor = database2.rawQuery(query);
            if (bbCursor != null && bbCursor.moveToFirst()) {
                return bbCursor.getString(0);
            }
        } catch (Throwable e) {
            AppUtils.logError(e, false);
        } finally {
            if (bbCursor != null) {
                bbCursor.close();

            }
        }
        return "";
    }

    private String getMainGuideName() {
        Cursor bbCursor = null;
        try {
            String columns = QueryColumns.translatedOrDefault(
                            "ZGUIDETRANSLATION.zname", "zguide.zname");
            String query = "select  "
                    + columns
                    + " as name from zguide left join ZGUIDETRANSLATION on "
                    + "ZGUIDETRANSLATION.ZGUIDE=ZGUIDE.Z_PK and "
                    + "ZGUIDETRANSLATION.zlanguage =  '"
                    + language
                    + "' where  ZGUIDE.ZISMAIN=1  and name not in (select zname from zcity) ";
            bbCursor = database2.rawQuery(query);
            if (bbCursor != null && bbCursor.moveToFirst()) {
                return bbCursor.getString(0);
            }
        } catch (Throwable e) {
            AppUtils.logError(e, false);
        } finally {
            if (bbCursor != null) {
                bbCursor.close();

            }
        }
        return context.getString(R.string.Global_View);
    }

    public final String getAttractionPlaceName(int attractionId) {
        Cursor bbCursor = null;
        try {
            if (!useCityArea) {
                String columns = QueryColumns
                        .translatedOrDefault("zcitytranslation.zname", "zcity.zname");
                bbCursor = database2
                        .rawQuery(" select "
                                + columns
                                + " from zattraction left join zcity on zattraction.zcity=zcity.z_pk left "
                                + "join zcitytranslation on zcitytranslation.zcity=zcity.z_pk and zcitytranslation.zlanguage='"
                                + language + "' where zattraction.z_pk="
                                + attractionId + "");
            } else {
                String columns = QueryColumns
                        .translatedOrDefault("ZCITYAREATRANSLATION.zname", "ZCITYAREA.zname");
                bbCursor = database2
                        .rawQuery("select   "
                                + columns
                                + "  from zattraction left join ZCITYAREA on zattraction.ZCITYAREA=ZCITYAREA.z_pk left join ZCITYAREATRANSLATION on "
                                + "ZCITYAREATRANSLATION.ZCITYAREA=ZCITYAREA.z_pk and ZCITYAREATRANSLATION.zlanguage='"
                                + language + "' where zattraction.z_pk="
                                + attractionId + "");
            }
            if (bbCursor != null && bbCursor.moveToFirst()) {
                return bbCursor.getString(0);
            }
        } catch (Throwable e) {
            AppUtils.logError(e, false);
        } finally {
            if (bbCursor != null) {
                bbCursor.close();

            }
        }
        return "";
    }

    public final GeoBounds loadBoundingBoxTiled(boolean searchSpots,
            boolean ordered, boolean addCity) {

        try {

            String join = "";
            String where = "";

            boolean notCityCol = !useCityArea && cityFromCityColumn;

            if (notCityCol) {
                join += "left join ZCITY on ZBOUNDINGBOX.ZCITY=ZCITY.Z_PK left join "
                        + " ZCITYTRANSLATION on ZCITYTRANSLATION.zcity=zcity.z_pk and "
                        + "ZCITYTRANSLATION.zlanguage='" + language + "' ";
                where += " (ZBOUNDINGBOX.ZGUIDE=0 or ZBOUNDINGBOX.ZGUIDE is null ) and ZCITY.zismain=1";
            } else if (useCityArea) {
                join += "left join ZCITYAREA on ZBOUNDINGBOX.ZCITYAREA=ZCITYAREA.z_pk left join "
                        + "ZCITYAREATRANSLATION on ZCITYAREATRANSLATION.zcityarea=zcityarea.z_pk and "
                        + "ZCITYAREATRANSLATION.zlanguage='"
                        + language
                        + "' ";
                where += "ZCITYAREA"
                        + ".zismain=1";
            } else {
                join += " left join zcity on zcity.z_pk=ZBOUNDINGBOX." + "zcity left join  "
                        + "ZCITYTRANSLATION on ZCITYTRANSLATION.zcity=zcity.z_pk and "
                        + "ZCITYTRANSLATION.zlanguage='"
                        + language
                        + "' ";
                where += "ZBOUNDINGBOX.ZGUIDE=1 ";
            }

            String orderBy = "ZBOUNDINGBOX.ZGUIDE asc";

            String tilename = useCityArea ? QueryColumns.translatedOrDefault(
                    "ZCITYAREATRANSLATION.zname", "zcityarea.zname")
                    : QueryColumns.translatedOrDefault(
                            "ZCITYTRANSLATION.zname", "zcity.zname");

            GeoBounds res = queryBoundingBox("ZBOUNDINGBOX", join, where,
                    orderBy, ordered, tilename + " as ZBOUNDINGBOX_TILE",
                    addCity);

            if (res != null) {
                return res;
            }
        } catch (Exception e) {
            AppUtils.logError(e, false);
        }
        return getBoundingBox(searchSpots, ordered);
    }

    public final GeoBounds loadBoundingBox(boolean searchSpots,
            boolean ordered) {
        try {

            String join = "";
            String where = "";

            boolean notCityCol = !useCityArea && cityFromCityColumn;

            if (notCityCol) {
                join += " left join ZCITY on ZBOUNDINGBOX.ZCITY=ZCITY.Z_PK ";
                where += " (ZBOUNDINGBOX.ZGUIDE=0 or ZBOUNDINGBOX.ZGUIDE is null ) and ZCITY.zismain=1 ";
            } else if (useCityArea) {
                join += "left join ZCITYAREA on ZBOUNDINGBOX.ZCITYAREA=ZCITYAREA.z_pk ";
                where += "ZCITYAREA.zismain=1";
            } else {
                join += " left join zcity on zcity.z_pk=ZBOUNDINGBOX."
                        + "zcity ";
                where += "ZBOUNDINGBOX.ZGUIDE=1 ";
            }

            String orderBy = "ZBOUNDINGBOX.ZGUIDE asc";
            GeoBounds res = queryBoundingBox("ZBOUNDINGBOX", join, where,
                    orderBy, ordered, null, false);
            if (res != null) {
                return res;
            }
        } catch (Exception e) {
            AppUtils.logError(e, false);
        }
        return getBoundingBox(searchSpots, ordered);
    }

    private GeoBounds loadMainCity(boolean searchSpots, boolean ordered) {
        Cursor bbCursor = null;
        try {

            bbCursor = database2
                    .query("zcity", "left join ZBOUNDINGBOX on  ZBOUNDINGBOX.z_pk=zcity.ZBOUNDINGBOX"
                            + " left join  ZCITYTRANSLATION on ZCITYTRANSLATION.zcity=zcity.z_pk and "
                            + "ZCITYTRANSLATION.zlanguage='"
                            + language
                            + "' ", QueryColumns
                            .concatColumns(
                                    BoundingBoxColumns.columns,
                                    QueryColumns
                                            .translatedOrDefault("ZCITYTRANSLATION.zname",
                                                    "zcity.zname")
                                            + " as ZBOUNDINGBOX_TILE"),
                            "zcity.zismain=1", null,
                            " zcity.zismain desc, zcity.zposition asc limit 1");

            if (bbCursor != null) {
                bbCursor.moveToPosition(-1);
            }
            while (bbCursor != null && bbCursor.moveToNext()) {
                GeoBounds res = readBoundingBox(searchSpots, bbCursor, ordered);
                return res;
            }

        } catch (Exception e) {
            AppUtils.logError(e, false);
        } finally {
            if (bbCursor != null) {
                bbCursor.close();

            }
        }
        return null;
    }

    private GeoBounds loadGuideCity(boolean searchSpots, boolean ordered) {
        Cursor bbCursor = null;
        try {

            bbCursor = database2
                    .query("zcity", "left join ZBOUNDINGBOX on  ZBOUNDINGBOX.z_pk=zcity.ZBOUNDINGBOX"
                            + " left join  ZCITYTRANSLATION on ZCITYTRANSLATION.zcity=zcity.z_pk and "
                            + "ZCITYTRANSLATION.zlanguage='"
                            + language
                            + "' ", QueryColumns
                            .concatColumns(
                                    BoundingBoxColumns.columns,
                                    QueryColumns
                                            .translatedOrDefault("ZCITYTRANSLATION.zname",
                                                    "zcity.zname")
                                            + " as ZBOUNDINGBOX_TILE"),
                            "zcity.zguide=1 and zcity.ZBOUNDINGBOX>0", null,
                            " zcity.zismain desc, zcity.zposition asc limit 1");

            if (bbCursor != null) {
                bbCursor.moveToPosition(-1);
            }
            while (bbCursor != null && bbCursor.moveToNext()) {
                GeoBounds res = readBoundingBox(searchSpots, bbCursor, ordered);
                return res;
            }

        } catch (Exception e) {
            AppUtils.logError(e, false);
        } finally {
            if (bbCursor != null) {
                bbCursor.close();

            }
        }
        return null;
    }

    private GeoBounds loadMainCityArea(boolean searchSpots, boolean ordered) {
        Cursor bbCursor = null;
        try {

            bbCursor = database2
                    .query("zcityarea", "left join ZBOUNDINGBOX on  ZBOUNDINGBOX.z_pk=zcityarea.ZBOUNDINGBOX "
                            + "left join ZCITYAREATRANSLATION on ZCITYAREATRANSLATION.zcityarea=zcityarea.z_pk and "
                            + "ZCITYAREATRANSLATION.zlanguage='"
                            + language
                            + "' ", QueryColumns
                            .concatColumns(
                                    BoundingBoxColumns.columns,
                                    QueryColumns
                                            .translatedOrDefault(
                                                    "ZCITYAREATRANSLATION.zname",
                                                    "zcityarea.zname")
                                            + " as ZBOUNDINGBOX_TILE"), null,
                            null,
                            " zcityarea.zismain desc, zcityarea.zposition asc limit 1");

            if (bbCursor != null) {
                bbCursor.moveToPosition(-1);
            }
            while (bbCursor != null && bbCursor.moveToNext()) {
                GeoBounds res = readBoundingBox(searchSpots, bbCursor, ordered);
                return res;
            }

        } catch (Exception e) {
            AppUtils.logError(e, false);
        } finally {
            if (bbCursor != null) {
                bbCursor.close();

            }
        }
        return null;
    }

    private GeoBounds loadFirstCityArea(boolean searchSpots, boolean ordered) {
        Cursor bbCursor = null;
        try {

            bbCursor = database2
                    .query("zcityarea", "left join ZBOUNDINGBOX on  ZBOUNDINGBOX.z_pk=zcityarea.ZBOUNDINGBOX "
                            + "left join ZCITYAREATRANSLATION on ZCITYAREATRANSLATION.zcityarea=zcityarea.z_pk and "
                            + "ZCITYAREATRANSLATION.zlanguage='"
                            + language
                            + "' ", QueryColumns
                            .concatColumns(
                                    BoundingBoxColumns.columns,
                                    QueryColumns
                                            .translatedOrDefault(
                                                    "ZCITYAREATRANSLATION.zname",
                                                    "zcityarea.zname")
                                            + " as ZBOUNDINGBOX_TILE"), null,
                            null,
                            " zcityarea.zismain desc, zcityarea.zposition asc limit 1");

            if (bbCursor != null) {
                bbCursor.moveToPosition(-1);
            }
            while (bbCursor != null && bbCursor.moveToNext()) {
                GeoBounds res = readBoundingBox(searchSpots, bbCursor, ordered);
                return res;
            }

        } catch (Exception e) {
            AppUtils.logError(e, false);
        } finally {
            if (bbCursor != null) {
                bbCursor.close();

            }
        }
        return null;
    }

    public final void appendPictures(JSONArray sources) {
        Cursor c = null;

        try {
            c = queryPictures();

            while (c != null && c.moveToNext()) {
                PointOfInterest pc = new PointOfInterest();
                int pos = c.getColumnIndex("ZPICTURE_Z_PK");
                pc.localId = c.getInt(pos);

                pos = c.getColumnIndex("ZPICTURE_ZPOSITION");
                pc.position = c.getInt(pos);

                pos = c.getColumnIndex("ZPICTURE_ZIMAGEFILENAME");
                pc.imageFileName = c.getString(pos);

                pos = c.getColumnIndex("ZPICTURE_ZLONGITUDE");
                pc.setLongitude(c.getDouble(pos));

                pos = c.getColumnIndex("ZPICTURE_ZLATITUDE");
                pc.setLatitude(c.getDouble(pos));

                pos = c.getColumnIndex("ZPICTURE_ZIMAGEUPDATEDAT");
                pc.distance = c.getDouble(pos);

                pos = c.getColumnIndex("ZPICTURE_ZDATE");
                pc.setTimeMillis(c.getLong(pos));

                pos = c.getColumnIndex("ZPICTURE_ZATTRACTION");
                pc.attractionId = c.getInt(pos);

                pos = c.getColumnIndex("ZPICTURE_ZCAPTION");
                pc.legend = c.getString(pos);

                pos = c.getColumnIndex("ZPICTURE_ZCOPYRIGHT");
                pc.thumbnailUrl = c.getString(pos);

                pos = c.getColumnIndex("ZPICTURE_ZTRIP");
                pc.rank = c.getInt(pos);

                pos = c.getColumnIndex("ZPICTURE_ZALREADYSUGGESTED");
                pc.alreadySuggested = c.getInt(pos) == 1;

                pos = c.getColumnIndex("ZPICTURE_ZSHOULDSHARE");
                pc.isActive = c.getInt(pos) == 1;

                pos = c.getColumnIndex("ZPICTURE_ZISSUGGEST");
                pc.isSuggest = c.getInt(pos) == 1;

                pos = c.getColumnIndex("ZPICTURE_ZIDSHARE");
                pc.poiId = c.getInt(pos);

                pos = c.getColumnIndex("ZPICTURE_ZSHOULDSHAREONFACEBOOK");
                pc.shareOnFacebook = c.getInt(pos) == 1;

                sources.put(pc.toJson(c.getInt(0), c.getInt(1),
                        c.getString(2)));
            }
        } catch (Throwable e) {
            AppUtils.logError(e, false);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public final Cursor queryPictures() {

        String joinDef = "left join ZATTRACTION on "
                + "zattraction.z_pk=zpicture.zattraction";
        String where = "  zpicture.zattraction>0  and "
                + "(zattraction.zidmtrip<=0 "
                + "and zattraction.zidshare<=0) "
                + "AND  (zpicture.zidshare =0 or zpicture.zsharedAt "
                + "is null or zpicture.zupdatedAt > zpicture.zsharedAt)";

        String[] listCat = new String[] { "zattraction.zidmtrip",
                "zattraction.zidshare", "zattraction.ZIDLOCAL",
                "zpicture.Z_PK as ZPICTURE_Z_PK",
                "zpicture.ZPOSITION as ZPICTURE_ZPOSITION",
                "zpicture.ZATTRACTION as ZPICTURE_ZATTRACTION",
                "zpicture.ZUPDATEDAT as ZPICTURE_ZUPDATEDAT",
                "zpicture.ZLONGITUDE as ZPICTURE_ZLONGITUDE",
                "zpicture.ZLATITUDE as ZPICTURE_ZLATITUDE",
                "zpicture.ZIMAGEUPDATEDAT as ZPICTURE_ZIMAGEUPDATEDAT",
                "zpicture.ZCREATEDAT as ZPICTURE_ZCREATEDAT",
                "zpicture.ZURI as ZPICTURE_ZURI",
                "zpicture.ZIMAGEFILENAME as ZPICTURE_ZIMAGEFILENAME",
                "zpicture.ZBASENAME as ZPICTURE_ZBASENAME",
                "zpicture.ZCOPYRIGHTOWNER as ZPICTURE_ZCOPYRIGHTOWNER",
                "zpicture.ZCOPYRIGHT as ZPICTURE_ZCOPYRIGHT",
                "zpicture.ZCAPTION as ZPICTURE_ZCAPTION",
                "zpicture.ZDATE as ZPICTURE_ZDATE",
                "zpicture.ZTRIP as ZPICTURE_ZTRIP",
                "zpicture.ZISSUGGEST as ZPICTURE_ZISSUGGEST",
                "zpicture.ZSHOULDSHARE as ZPICTURE_ZSHOULDSHARE",
                "zpicture.ZALREADYSUGGESTED as ZPICTURE_ZALREADYSUGGESTED",
                "ZPICTURE.ZSHOULDSHAREONFACEBOOK as "
                        + "ZPICTURE_ZSHOULDSHAREONFACEBOOK",
                "ZPICTURE.ZIDSHARE as ZPICTURE_ZIDSHARE" };
        String orderBy = null;
        Cursor c = null;

        c = database2.query("zpicture", joinDef, listCat, where, null,
                orderBy);

        return c;
    }

    public final HashMap<String, ArrayList<String>> getHotelFacilities(
            int attractionId) {

        Cursor c = null;
        HashMap<String, ArrayList<String>> res = new HashMap<String, ArrayList<String>>();
        try {

            String joinDef = "left join ZPOIHOTELFACILITY on ZPOIHOTELFACILITY"
                    + ".zattraction=zattraction.z_pk left join "
                    + "ZHOTELFACILITYTRANSLATION on ZPOIHOTELFACILITY.zhotelfacility="
                    + "ZHOTELFACILITYTRANSLATION.zhotelfacility left join "
                    + "ZHOTELFACILITY on ZPOIHOTELFACILITY.zhotelfacility=zhotelfacility"
                    + ".z_pk left join ZFACILITYTYPE on ZHOTELFACILITY.zfacilitytype=ZF"
                    + "ACILITYTYPE.z_pk left join ZFACILITYTYPETRANSLATION on "
                    + " ZFACILITYTYPE.z_pk=ZFACILITYTYPETRANSLATION.ZFACILITYTYPE";
            String where = "zattraction.z_pk=" + attractionId
                    + " and ZFACILITYTYPETRANSLATION.zlanguage like '"
                    + language + "' and "
                    + "ZHOTELFACILITYTRANSLATION.zlanguage like '" + language
                    + "' ";

            String orderBy = "ZFACILITYTYPETRANSLATION."
                    + "zidmtrip,ZFACILITYTYPETRANSLATION.zname";
            String[] listCat = new String[] { "ZHOTELFACILITYTRANSLATION.zname",
                    "ZFACILITYTYPETRANSLATION.zname", };
            c = database2.queryWithFlag("zattraction", joinDef, listCat, where,
                    null, orderBy, true);

            while (c != null && c.moveToNext()) {
                String option = c.getString(0);
                String key = c.getString(1);
                if (res.containsKey(key)) {
                    res.get(key).add(option);
                } else {
                    ArrayList<String> opts = new ArrayList<String>();
                    opts.add(option);
                    res.put(key, opts);
                }
            }

        } catch (Exception e) {
            AppUtils.logError(e, false);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return res;
    }

    public final ArrayList<String> listNames(String table) {
        return database2.getColumnNames(table);
    }


}
