package com.velbevik.dao;

import android.content.Context;
import android.database.Cursor;

import com.depaso.euskadiguide.R;
import com.velbevik.model.Category;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.dao.projections.BoundingBoxColumns;
import com.velbevik.osm.geo.GeoBounds;
import com.velbevik.util.AppUtils;
import com.velbevik.util.PreferencesHelper;
import com.velbevik.util.Tracker2;
import java.math.BigDecimal;
import java.util.Locale;

import org.json.JSONArray;
import org.mapsforge.a.a.a_2;

public class AttractionDao {

    public Context context;
    protected LocalDao database2;
    protected String language;
    public boolean useCityArea = false;

    public final String getCityPk(String cityIdMtrip) {
        Cursor cursorAreaName = null;
        String cityPk = "";
        try {
            if (AppUtils.isBlank(cityIdMtrip) || Integer.valueOf(cityIdMtrip) <= 0) {
                return cityPk;
            }

            cursorAreaName = database2.query("zcity", new String[]{"z_pk"}, "zidmtrip=?", new String[]{cityIdMtrip});
            if (cursorAreaName != null && cursorAreaName.getCount() > 0) {
                cityPk = cursorAreaName.getString(0);
            }
        } catch (Throwable t) {
            AppUtils.logError(t, false);
        } finally {
            if (cursorAreaName != null) {
                cursorAreaName.close();
            }
        }
        return cityPk;
    }

    public final String getCityPkByAreaId(String idmtrip) {
        Cursor cursorAreaName = null;
        String cityPk = "";
        try {
            if (AppUtils.isBlank(idmtrip) || Integer.valueOf(idmtrip) <= 0) {
                return cityPk;
            }

            cursorAreaName = database2.query("zcity", "left join zcityarea on zcityarea.zcity=zcity.z_pk",
                    new String[]{"zcity.z_pk"}, "zcityarea.zidmtrip=" + idmtrip, null, null);

            if (cursorAreaName != null && cursorAreaName.moveToFirst()) {
                cityPk = cursorAreaName.getString(0);
            }
        } catch (Throwable t) {
            AppUtils.logError(t, false);
        } finally {
            if (cursorAreaName != null) {
                cursorAreaName.close();
            }
        }
        return cityPk;
    }

    public final int getCityIdByAreaPk(int areaPk) {
        Cursor cursorAreaName = null;
        int cityPk = 1;
        try {
            if (areaPk <= 0) {
                return cityPk;
            }

            cursorAreaName = database2.query("zcity", "left join zcityarea on zcityarea.zcity=zcity.z_pk",
                    new String[]{"zcity.z_pk"}, "zcityarea.z_pk=" + areaPk, null, null);

            if (cursorAreaName != null && cursorAreaName.moveToFirst()) {
                cityPk = cursorAreaName.getInt(0);
            }

        } catch (Throwable t) {
            AppUtils.logError(t, false);
        } finally {
            if (cursorAreaName != null) {
                cursorAreaName.close();
            }
        }
        return cityPk;
    }

    public final int getLocalPkByShareId(int idShare, String table) {
        //search the id
        Cursor cursorAreaName = null;
        int cityPk = -1;

        try {
            if (idShare <= 0) {
                return cityPk;
            }
            cursorAreaName = database2.query(table, new String[]{"z_pk"}, "zidshare=" + idShare, (String[]) null);
            if (cursorAreaName != null && cursorAreaName.getCount() > 0) {
                cityPk = cursorAreaName.getInt(0);
            }
        } catch (Throwable t) {
            AppUtils.logError(t, false);
        } finally {
            if (cursorAreaName != null) {
                cursorAreaName.close();
            }
        }
        return cityPk;
    }

    public final int getLocalPkByShareIdBound(int idShare, String table) {
        //search the id
        Cursor cursorAreaName = null;
        int cityPk = -1;

        try {
            if (idShare <= 0) {
                return cityPk;
            }
            cursorAreaName = database2.query(table, new String[]{"z_pk"}, "zidshare=?", new String[]{String.valueOf(idShare)});
            if (cursorAreaName != null && cursorAreaName.getCount() > 0) {
                cityPk = cursorAreaName.getInt(0);
            }
        } catch (Throwable t) {
            AppUtils.logError(t, false);
        } finally {
            if (cursorAreaName != null) {
                cursorAreaName.close();
            }
        }
        return cityPk;
    }


    public final int getPictureMtripId(String imageFileName) {
        Cursor cursorAreaName = null;
        try {
            cursorAreaName = database2.query("ZPICTURE", new String[]{"zidmtrip"}, "ZIMAGEFILENAME like ?", new String[]{String.valueOf(imageFileName)});
            if (cursorAreaName != null && cursorAreaName.getCount() > 0) {

                return cursorAreaName.getInt(0);
            }
        } catch (Throwable e) {
            AppUtils.logError(e, false);
        } finally {
            if (cursorAreaName != null) {
                cursorAreaName.close();
            }
        }
        return -1;
    }

    public final String getTransportMapFileName() {
        Cursor transportMap = null;
        String transporMapPath = "";
        try {

            transportMap = database2.query("ZGRAPHIC", new String[]{"ZIMAGEFILENAME"},
                    "ZGRAPHIC.zimagefilename LIKE 'transport_map_jpeg%' and ZGRAPHIC." +
                            "zimagefilename LIKE '%" + getGuideSku() + "%'", (String[]) null);


            if (transportMap != null && transportMap.getCount() > 0) {

                transporMapPath = transportMap.getString(0);

                //delete .jpeg

                if (transporMapPath.lastIndexOf(".jpeg") == -1) {
                    return transporMapPath;
                }

                transporMapPath = transporMapPath.substring(0, transporMapPath.lastIndexOf(".jpeg"));


            }


        } catch (Throwable t) {
            AppUtils.logError(t, false);
        } finally {

            if (transportMap != null) {
                transportMap.close();
            }
        }
        return transporMapPath;
    }

    public final String getGuideSku() {
        Cursor citySKuCursor = null;
        String citySku = "";
        try {
            citySKuCursor = database2.rawQuery("select (select ZPRODUCTSKU from zcity where zismain=1 and zguide=1 ), (select zsku from zguide order  by z_pk asc)");
            if (citySKuCursor != null && citySKuCursor.moveToFirst()) {


                //in case city is null , get guide sku
                String city = citySKuCursor.getString(0);
                String guide = citySKuCursor.getString(1);

                //to fit the name of transport view for all guides
                guide = guide.toLowerCase(Locale.getDefault());
                guide = guide.replace(" ", "_");

                citySku = AppUtils.isBlank(city) ? guide : city;


            }
        } catch (Throwable t) {
            AppUtils.logError(t, false);
        } finally {
            if (citySKuCursor != null) {
                citySKuCursor.close();
            }
        }
        return citySku;
    }

    public final String getPictureCaption(String imageFileName) {
        Cursor cursorAreaName = null;
        String caption = null;
        try {

            cursorAreaName = database2.query("ZPICTURE", new String[]{"ZCAPTION"},
                    "ZPICTURE.zimagefilename LIKE ?", new String[]{String.valueOf(imageFileName)});
            if (cursorAreaName != null && cursorAreaName.getCount() > 0) {
                caption = cursorAreaName.getString(0);

            }
        } catch (Throwable t) {
            AppUtils.logError(t, false);
        } finally {
            if (cursorAreaName != null) {
                cursorAreaName.close();
            }
        }
        return caption;
    }

    public final void appendAttractionsJson(JSONArray jsonArray) {
        //user-created attractions not shared yet or changed since they were last shared
        Cursor cursor = null;
        try {

            cursor = database2.query("ZATTRACTION", "LEFT JOIN zsubject ON " +
                    "zattraction.zsubject=zsubject.z_pk " +
                    " " +
                    " left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY " +
                    " left join zcityarea on zcityarea.z_pk=zattraction.zcityarea " +
                    "LEFT JOIN zvisit ON zvisit.zattraction=zattraction.z_pk " +
                    " left join ZCITY on ZCITY.z_pk=zattraction.ZCITY " +
                    "LEFT JOIN zdescription on zdescription.zattraction=ZATTRACTION.Z_PK " +
                    "and zdescription.ZLANGUAGE='"  + language + "'"
                    , QueryColumns.attractionFullColumns,
                    "zattraction.zidmtrip=0 and " +
                            "ZSUBJECT.ZIDMTRIP>0 and zattraction.zname not like 'City Center' " +
                            "and ((zattraction.zidShare is null or zattraction.zidShare <1) " +
                            "OR (zattraction.zidShare >0 " +
                            "AND zattraction.zupdatedAt >0 AND zattraction.zupdatedAt > zattraction.zsharedAt)" +
                            ")"
                    , new String[]{}, "zattraction.z_pk");

            while (cursor != null && cursor.moveToNext()) {
                PointOfInterest2 point = new PointOfInterest2(cursor.getInt(cursor.getColumnIndex("_id")));
                point.poiCode = cursor.getInt(cursor.getColumnIndex("ZA_ZIDMTRIP"));
                point.setLatitude(cursor.getDouble(cursor.getColumnIndex("ZA_ZLATITUDE")));
                point.setLongitude(cursor.getDouble(cursor.getColumnIndex("ZA_ZLONGITUDE")));
                point.zipCode = cursor.getString(cursor.getColumnIndex("ZA_ZZIP"));
                point.street = cursor.getString(cursor.getColumnIndex("ZA_ZSTREET"));
                point.houseNumber = cursor.getString(cursor.getColumnIndex("ZA_ZHOUSE_NUMBER"));
                point.phone = cursor.getString(cursor.getColumnIndex("ZA_ZPHONE"));
                point.scale = cursor.getFloat(cursor.getColumnIndex("ZA_ZRATING"));
                point.name = cursor.getString(cursor.getColumnIndex("ZA_ZNAME"));
                point.mapLink = cursor.getString(cursor.getColumnIndex("ZA_ZPICTURE"));
                point.active = cursor.getInt(cursor.getColumnIndex("ZA_ZFAVORITE")) == 1;
                point.imageName = cursor.getString(cursor.getColumnIndex("ZA_ZFAX"));
                point.categoryId = cursor.getInt(cursor.getColumnIndex("ZA_ZCATEGORY_ZIDMTRIP"));
                point.subjectId = cursor.getInt(cursor.getColumnIndex("ZIDMTRIP"));
                point.zipCode = cursor.getString(cursor.getColumnIndex("ZA_ZZIP"));
                point.district = cursor.getString(cursor.getColumnIndex("ZA_ZMUNICIPALITY"));
                point.iconName = cursor.getString(cursor.getColumnIndex("ZCATEGORY_ZNAME"));

                Category category = new Category();
                category.id = cursor.getInt(cursor.getColumnIndex("ZA_ZCITYAREA")/*zcityarea*/);

                point.category = category;
                point.email = cursor.getString(cursor.getColumnIndex("ZA_ZEMAIL"));
                point.usedInTrip = cursor.getInt(cursor.getColumnIndex("ZA_ZUSEDINTRIP")) == 1;

                point.webLink = cursor.getString(cursor.getColumnIndex("ZA_ZHOMEPAGE"));
                point.rank = cursor.getInt(cursor.getColumnIndex("ZA_ZNUMBEROFVOTES"));// poi rank
                point.description = cursor.getString(cursor.getColumnIndex("ZDESCRIPTION_ZTEXTHTML"));
                point.zoneId = cursor.getInt(cursor.getColumnIndex("ZA_ZCITY") /*zCity*/);
                if(point.zoneId <=0){
                    GeoBounds boundingBox = getBoundingBox(true, true);
                    if (boundingBox == null) {
                        point.cityId = getMtripId(1, "ZCITY");
                    } else {
                        point.zoneId = boundingBox.number;
                        point.cityId = getMtripId(point.zoneId, "ZCITY");
                    }
                }else{
                    point.cityId = getMtripId(point.zoneId, "ZCITY");
                }

                point.iphonePoiId = cursor.getString(cursor.getColumnIndex("ZA_ZIDLOCAL"));
                point.manuallyDeleted = cursor.getInt(cursor.getColumnIndex("ZA_ZMANUALLYDELETEDFROMTRIP")) == 1;
                point.isPrivate = cursor.getInt(cursor.getColumnIndex("ZA_ZISPRIVATE")) == 1;
                point.serverId = cursor.getInt(cursor.getColumnIndex("ZA_ZIDSHARE"));
                point.alreadySuggested = cursor.getInt(cursor.getColumnIndex("ZA_ZALREADYSUGGESTED")) == 1;
                point.categoryId = cursor.getInt(cursor.getColumnIndex("ZCATEGORY_ZIDMTRIP"));


                jsonArray.put(point.toJsonObject());


            }

        } catch (Throwable e) {
            AppUtils.logError(e, false);

        } finally {

            if (cursor != null) {
                cursor.close();
            }

        }

    }

    public final GeoBounds getBoundingBox(boolean includeCityPolygon, boolean crossLand) {

        GeoBounds boundingBox = PreferencesHelper.getInstance(context).getCachedBounds();
        if (boundingBox == null) {

            boundingBox = queryBoundingBox("ZBOUNDINGBOX",
                    useCityArea ?
                            //city area
                            " left join ZCITYAREA on ZCITYAREA.z_pk=ZBOUNDINGBOX.ZCITYAREA" +
                                    " left join ZCITYAREATRANSLATION on " +
                                    "ZCITYAREATRANSLATION.zcityarea=zcityarea.z_pk and " +
                                    "ZCITYAREATRANSLATION.zlanguage='"
                                    + language + "' "
                            : " left join zcity on zcity.z_pk=ZBOUNDINGBOX.zcity " +
                            "left join  ZCITYTRANSLATION on ZCITYTRANSLATION.zcity=zcity.z_pk " +
                            "and ZCITYTRANSLATION.zlanguage='"
                            + language + "' "
                    , "ZBOUNDINGBOX.ZGUIDE=1 limit 1", null, crossLand, "", true);

            //custom name
            if (useCityArea && boundingBox != null) {
                //replace view name to Global View
                boundingBox.name = context.getString(R.string.Global_View);
                boundingBox.setCustomName(context.getString(R.string.Global_View));
            }

            if (crossLand && includeCityPolygon) {
                PreferencesHelper.getInstance(context).saveCachedBounds(boundingBox);
            }
        }

        return boundingBox;

    }

    //returns true when a bounding box contains the coordinate

    public final boolean containsCoordinate(double latitude, double longitude) {
        new Tracker2();
        Cursor cursor = null;
        try {
            StringBuilder sqlQueryBuilder = new StringBuilder();

            //limit 1: only need to know whether any box matches

            sqlQueryBuilder.append("select ").append(QueryColumns.joinColumns(BoundingBoxColumns.columns)).append(" ")
                    .append("from ZBOUNDINGBOX ")
                    .append("where " + latitude + " > ZBOUNDINGBOX.ZMINLATITUDE and " + latitude + " <= ZBOUNDINGBOX.ZMAXLATITUDE ")
                    .append("and " + longitude + " > ZBOUNDINGBOX.ZMINLONGITUDE and " + longitude + " <= ZBOUNDINGBOX.ZMAXLONGITUDE limit 1 ");

            try {
                cursor = database2.rawQuery(sqlQueryBuilder.toString());
                if (cursor == null) {
                    return false;
                }

                return cursor.moveToFirst();
            } catch (Exception e) {
                AppUtils.logError(e, false);
                return false;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private GeoBounds queryBoundingBox(String table, String tableApprendix,
                                       String selection, String orderBy,
                                       boolean onlyOneItem, String excludeColumns, boolean crossLand) {

        Cursor cursor = null;

        new Tracker2();
        try {
            try {
                cursor = database2.query(table,
                        tableApprendix,
                        AppUtils.isBlank(excludeColumns) ?
                                BoundingBoxColumns.columns : QueryColumns.concatColumns(BoundingBoxColumns.columns,
                                excludeColumns),
                        selection, null, orderBy);
                if (cursor != null) {
                    cursor.moveToPosition(-1);
                }
                while (cursor != null && cursor.moveToNext()) {
                    if (!crossLand) {
                        return readBoundingBox(onlyOneItem, cursor);
                    }
                    return readBoundingBox(onlyOneItem, cursor, true);


                }
            } catch (Exception e) {
                AppUtils.logError(e, false);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    private static GeoBounds readBoundingBox(boolean onlyOneItem, Cursor cursor) {
        //create default object
        GeoBounds boundingBox = new GeoBounds();
        boundingBox.hidden = cursor.getInt(cursor.getColumnIndex("ZBOUNDINGBOX_ZCITY")) > 0;
        boundingBox.loaded = cursor.getInt(cursor.getColumnIndex("ZBOUNDINGBOX_ZCITYAREA")) > 0;
        boundingBox.visible = boundingBox.hidden == false && boundingBox.loaded == false;

        boundingBox.number = cursor.getInt(cursor.getColumnIndex("ZBOUNDINGBOX_ZCITY"));//zcity
        boundingBox.typeCode = cursor.getInt(cursor.getColumnIndex("ZBOUNDINGBOX_ZCITYAREA"));
        boundingBox.areaId = cursor.getInt(cursor.getColumnIndex("ZBOUNDINGBOX_Z_PK"));
        boundingBox.sortKey = new BigDecimal(cursor.getDouble(cursor.getColumnIndex("ZBOUNDINGBOX_ZMINZOOM"))).setScale(0, BigDecimal.ROUND_CEILING).intValue();
        boundingBox.rank = new BigDecimal(cursor.getDouble(cursor.getColumnIndex("ZBOUNDINGBOX_ZMAXZOOM"))).setScale(1, BigDecimal.ROUND_CEILING).intValue();
        //center point
        Double lat = cursor.getDouble(cursor.getColumnIndex("ZBOUNDINGBOX_ZCENTERLATITUDE"));
        double centerlatitude = lat == null ? -500 : lat;
        lat = cursor.getDouble(cursor.getColumnIndex("ZBOUNDINGBOX_ZCENTERLONGITUDE"));
        double centerLongitude = lat == null ? -500 : lat;
        if (centerlatitude != -500 && centerLongitude != -500) {
            boundingBox.setCenter(new a_2(centerlatitude, centerLongitude));
        }

        if (onlyOneItem) {
            //bounding box
            boundingBox.south = cursor.getDouble(0);
            boundingBox.east = cursor.getDouble(1);
            boundingBox.north = cursor.getDouble(2);
            boundingBox.west = cursor.getDouble(3);
        }
        return boundingBox;
    }

}
