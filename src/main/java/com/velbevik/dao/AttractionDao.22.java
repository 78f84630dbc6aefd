package com.velbevik.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import com.velbevik.dao.projections.BoundingBoxColumns;
import com.velbevik.osm.geo.GeoBounds;
import com.velbevik.osm.geo.OsmLocation;
import com.velbevik.osm.views.overlays.AbstractMarkerMapView;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GuideUtils;
import com.velbevik.view.fragment.CityListItem;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class AttractionDao {
    public Context context;

    protected String language;

    protected LocalDao database2;

    protected ContentValues values = new ContentValues();

    boolean guideEnabled;

    public boolean useCityArea = false;

    boolean cityFromCityColumn = false;

    public final Cursor getSubjectsOfType(String type) {
        Cursor cursor = null;
        try {
            String safeType = type == null ? null : type.replace("'", "''");
            String sql = "select " + QueryColumns.joinColumns(QueryColumns.subjectColumnsWithTranslation) + " ," +
                    "ZSubject.ZPOSITION as ZPOSITION" +
                    " from zattraction" +
                    "  left join zsubject on zsubject.z_pk=zattraction.zsubject" +
                    " left join ZSUBJECTtranslation on ZSUBJECT.z_pk=ZSUBJECTtranslation.zsubject  and ZSUBJECTtranslation.zlanguage like '" + language + "'" +
                    " where zsubject.ztype='" + safeType + "' and zattraction.ZISACTIVE=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) " +
                    " and ZSubject.ztype not like 'advertising' " +
                    " union select " + QueryColumns.joinColumns(QueryColumns.subjectColumnsWithTranslation) + " ," +
                    "ZSubject.ZPOSITION as ZPOSITION" +
                    " from zarticle" +
                    " left join zsubject on zsubject.z_pk=zarticle.zsubject" +
                    " left join ZSUBJECTtranslation on ZSUBJECT.z_pk=ZSUBJECTtranslation.zsubject  and ZSUBJECTtranslation.zlanguage like '" + language + "'  " +
                    " left join zdescription on zdescription.zarticle=zarticle.z_pk" +
                    " where zsubject.ztype='" + safeType + "'  and (zdescription.zlanguage='" + language + "' or zdescription.zlanguage is null ) " + "  group by zsubject.zidmtrip order by   ZSubject.ZPOSITION desc ";
            cursor = database2.rawQuery(sql);
        } catch (Throwable t) {
            AppUtils.logError(t, false);
        }
        return cursor;
    }

    public final Cursor getMapSubjects() {
        Cursor cursor = null;
        try {
            cursor = database2.query("ZSubject", " left join ZSUBJECTtranslation on ZSUBJECT.z_pk=ZSUBJECTtranslation.zsubject  and ZSUBJECTtranslation.zlanguage like '" + language + "'", new String[]{"ZSubject.zidmtrip as ZIDMTRIP",
                            QueryColumns.translatedOrDefault("ZSUBJECTtranslation.zname", "zsubject.zname") + " as ZSUBJECT_TRANSLATION",
                            "ZSubject.ZA_MAINCOLOR as ZA_MAINCOLOR",
                            "ZSubject.ZA_ICONCOLOR as ZA_ICONCOLOR",
                            "ZSubject.ZSYMBOL as ZSYMBOL",
                            "ZSUBJECT.ZSHOW_ON_MAP as ZSHOW_ON_MAP"

                    }
                    , "ZSubject.ZSHOW_ON_MAP=1 " +
                            "or ZSubject.zidmtrip=900001"
                    , null, null);
        } catch (Throwable t) {
            AppUtils.logError(t, false);
        }
        return cursor;
    }

    public final Cursor getSubjectsWithLocation() {
        Cursor cursor = null;
        try {


            cursor = database2.query("ZSubject", " left join ZSUBJECTtranslation on ZSUBJECT.z_pk=ZSUBJECTtranslation.zsubject  and ZSUBJECTtranslation.zlanguage like '" + language + "'",
                    new String[]{"ZSubject.zidmtrip as ZIDMTRIP", QueryColumns.translatedOrDefault("ZSUBJECTtranslation.zname", "zsubject.zname") + " as ZSUBJECT_TRANSLATION", "ZSubject.ZA_MAINCOLOR as ZA_MAINCOLOR", "ZSubject.ZA_ICONCOLOR as ZA_ICONCOLOR",
                            "ZSubject.ZSYMBOL as ZSYMBOL",
                            "ZSUBJECT.ZSHOW_ON_MAP as ZSHOW_ON_MAP"
                            , "zsubject.ZSHOW_ON_MAP as ZSHOW_ON_MAP"
                    },
                    "ZSubject.ztype not like 'advertising' and ZSubject.ztype not like 'free_text' and " + "((select " +
                            "zattraction.z_pk " +
                            " from zattraction where zsubject=zsubject.z_pk and  " +
                            "(zattraction.zlatitude !=0.0 or zattraction.zlongitude !=0.0) limit 1 ) " + ">0 " +
                            " or (zsubject.zidmtrip == 900003 or zsubject.zidmtrip == 900000))"
                    , null, "zsubject.zposition asc");


        } catch (Throwable t) {
            AppUtils.logError(t, false);
        }
        return cursor;
    }

    public final Cursor getGeniusCategories() {
        Cursor cursor = null;
        try {

            cursor = database2.query("ZCATEGORY",
                    " left join zattraction on zattraction.ZCATEGORY =ZCATEGORY.z_pk "
                            + getCategoryJoinClause(),
                    new String[]{"distinct( " + QueryColumns.translatedOrDefault("ZCATEGORYTRANSLATION.zname", "ZCATEGORY.zname") + ") as ZCATEGORY_ZNAME",
                            "zcategory.z_pk as _id ",
                            "zcategory.ZIDMTRIP as  ZCATEGORY_ZIDMTRIP"
                    }, "zcategory.ZIS_IN_GENIUS=1 and zattraction.z_pk>0", null, "zposition");


        } catch (Exception e) {
            AppUtils.logError(e, false);
        }
        return cursor;
    }


    public final Cursor getGeofenceAttractions(org.mapsforge.a.a.a_2 geoPoint) {
        Cursor cursor = null;
        try {


            cursor = database2.query("ZSUBJECT", " left join zattraction on zattraction.ZSUBJECT  =ZSUBJECT.z_pk ",
                    new String[]{" zattraction.Z_PK as _id", "zattraction.zlatitude as ZA_ZLATITUDE",
                            " zattraction.zlongitude as ZA_ZLONGITUDE"}
                    , " zattraction.z_pk>0 "
                            + "and (zattraction.ZGEOFENCE_NOTIFIED!=1 or zattraction.ZGEOFENCE_NOTIFIED is null ) "
                            + "and zattraction.ZISACTIVE=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null)"
                            +
                            " and ZSUBJECT.ZA_GEOFENCE_ACTIVE=1 "
                            + "order by " + (geoPoint != null ? (GuideUtils.buildGeoDistanceExpr(geoPoint.getLatitude(), geoPoint.getLongitude()) + " desc , ") : "") + "zposition limit 99 "
                    , null, null);


        } catch (Exception e) {
            AppUtils.logError(e, false);
        }
        return cursor;
    }


    public final void addBoundingBoxes(List<org.mapsforge.android.maps.c.f> items, AbstractMarkerMapView mapView) {
        Cursor cursor = null;
        try {
            if (useCityArea) {
                cursor = database2.query("zcityarea",
                        "left join ZBOUNDINGBOX on  ZBOUNDINGBOX.z_pk=zcityarea.ZBOUNDINGBOX left join ZCITYAREATRANSLATION on ZCITYAREATRANSLATION.zcityarea=zcityarea.z_pk and ZCITYAREATRANSLATION.zlanguage='" + language + "' ",
                        QueryColumns.concatColumns(BoundingBoxColumns.columns,QueryColumns.translatedOrDefault("ZCITYAREATRANSLATION.zname", "zcityarea.zname") + " as ZBOUNDINGBOX_TILE"),
                        "ZBOUNDINGBOX.zcityarea>0", null,
                        "  zcityarea.zposition asc ");
            } else {
                cursor = database2.query("zcity",
                        "left join ZBOUNDINGBOX on  ZBOUNDINGBOX.z_pk=zcity.ZBOUNDINGBOX left join  ZCITYTRANSLATION on ZCITYTRANSLATION.zcity=zcity.z_pk and ZCITYTRANSLATION.zlanguage='" + language + "' ",
                        QueryColumns.concatColumns(BoundingBoxColumns.columns, QueryColumns.translatedOrDefault("ZCITYTRANSLATION.zname", "zcity.zname") + " as ZBOUNDINGBOX_TILE"),
                        "ZBOUNDINGBOX.zcity>0", null,
                        "  zcity.zposition asc ");
            }
            if (cursor != null)
                cursor.moveToPosition(-1);
            while (cursor != null && cursor.moveToNext()) {
                OsmLocation osmLocation = new OsmLocation(cursor.getDouble(cursor.getColumnIndex("ZBOUNDINGBOX_" + "ZCENTERLATITUDE")),
                        cursor.getDouble(cursor.getColumnIndex("ZBOUNDINGBOX_" + "ZCENTERLONGITUDE")));


                osmLocation.id = cursor.getInt(cursor.getColumnIndex("ZBOUNDINGBOX_" + "Z_PK"));
                osmLocation.zoom = new BigDecimal(cursor.getDouble(cursor.getColumnIndex("ZBOUNDINGBOX_" + "ZMAXZOOM"))).setScale(1, BigDecimal.ROUND_CEILING).intValue();
                osmLocation.selected = useCityArea;

                int city = cursor.getInt(cursor.getColumnIndex("ZBOUNDINGBOX_ZCITY"));
                int cityArea = cursor.getInt(cursor.getColumnIndex("ZBOUNDINGBOX_ZCITYAREA"));
                if (!useCityArea)
                    cityArea = city;
                osmLocation.size = cityArea;


                osmLocation.tile = cursor.getString(cursor.getColumnIndex("ZBOUNDINGBOX_TILE"));

                items.add(mapView.createLabelItem(osmLocation));

            }
        } catch (Exception t) {
            AppUtils.logError(t, false);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }


    public final ArrayList<CityListItem> getCityItems(ArrayList<CityListItem> cityListItems, boolean startWithMainCity) {

        // The given list is returned only when the query itself fails
        ArrayList<CityListItem> items = cityListItems;
        Cursor cursor = null;
        try {

            boolean preferNotPlayRegions = AppPreferences.isFreeGuideV4(context) && startWithMainCity;
            boolean mainCityAdded = false;


            cursor = database2.query("ZBOUNDINGBOX",
                    "left join zcity on ZBOUNDINGBOX.z_pk=zcity.ZBOUNDINGBOX left join  ZCITYTRANSLATION on ZCITYTRANSLATION.zcity=zcity.z_pk and ZCITYTRANSLATION.zlanguage='" + language + "' ",
                    QueryColumns.concatColumns(BoundingBoxColumns.withColumn("zcity.zismain as ZISMAIN_ZCITY"), QueryColumns.translatedOrDefault("ZCITYTRANSLATION.zname", "zcity.zname") + " as ZBOUNDINGBOX_TILE"),
                    (startWithMainCity ? "ZBOUNDINGBOX.zguide>0 or ZBOUNDINGBOX.zcity>0 " : "ZBOUNDINGBOX.zcity>0") + " and zcity.zguide=1 ", null,
                    " zcity.zposition asc ,  ZBOUNDINGBOX_TILE asc ");
            items = new ArrayList<>();
            if (cursor != null)
                cursor.moveToPosition(-1);
            while (cursor != null && cursor.moveToNext()) {
                int city = cursor.getInt(cursor.getColumnIndex("ZBOUNDINGBOX_ZCITY"));
                int boundingBoxId = cursor.getInt(cursor.getColumnIndex("ZBOUNDINGBOX_Z_PK"));

                String sName = city <= 0 ? getMainGuideName() : cursor.getString(cursor.getColumnIndex("ZBOUNDINGBOX_TILE"));
                boolean topten = cursor.getInt(cursor.getColumnIndex("ZBOUNDINGBOX_ZISTOPTEN")) == 1;

                boolean isMainCity = false;
                if (!preferNotPlayRegions && !mainCityAdded) {
                    int isMain = cursor.getInt(cursor.getColumnIndex("ZISMAIN_ZCITY"));
                    if (isMain == 1) {
                        mainCityAdded = true;
                        isMainCity = true;
                    }
                }
                if (!isMainCity) {
                    isMainCity = preferNotPlayRegions && city <= 0;
                }

                items.add(new CityListItem(topten, sName, boundingBoxId, city, isMainCity, true));


            }


        } catch (Exception t) {
            AppUtils.logError(t, false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }


    public final ArrayList<CityListItem> getCityAreaItems(ArrayList<CityListItem> cityAreaItems, boolean startWithMainCity) {
        // The given list is returned only when the query itself fails
        ArrayList<CityListItem> items = cityAreaItems;
        Cursor cursor = null;
        try {

            boolean preferNotPlayRegions = AppPreferences.isFreeGuideV4(context) && startWithMainCity;
            boolean mainCityAdded = false;

            cursor = database2.query("ZBOUNDINGBOX",
                    "left join zcityarea on ZBOUNDINGBOX.z_pk=zcityarea.ZBOUNDINGBOX  left join ZCITYAREATRANSLATION on ZCITYAREATRANSLATION.zcityarea=zcityarea.z_pk and ZCITYAREATRANSLATION.zlanguage='" + language + "' ",
                    QueryColumns.concatColumns(BoundingBoxColumns.withColumn("zcityarea.zismain as ZCITYAREA_ZCITY"), QueryColumns.translatedOrDefault("ZCITYAREATRANSLATION.zname", "zcityarea.zname") + " as ZBOUNDINGBOX_TILE"),
                    (startWithMainCity ? "ZBOUNDINGBOX.zguide>0 or ZBOUNDINGBOX.zcityarea>0  " : "ZBOUNDINGBOX.zcityarea>0"), null,
                    " ZBOUNDINGBOX.zistopten desc, zcityarea.zposition asc " +
                            " " +
                            ",ZCITYAREA.zname ");
            items = new ArrayList<>();
            if (cursor != null)
                cursor.moveToPosition(-1);
            while (cursor != null && cursor.moveToNext()) {
                int cityArea = cursor.getInt(cursor.getColumnIndex("ZBOUNDINGBOX_ZCITYAREA"));
                int boundingBoxId = cursor.getInt(cursor.getColumnIndex("ZBOUNDINGBOX_Z_PK"));
                boolean topten = cursor.getInt(cursor.getColumnIndex("ZBOUNDINGBOX_ZISTOPTEN")) == 1;
                String sName = cityArea <= 0 ? getGuideName() : cursor.getString(cursor.getColumnIndex("ZBOUNDINGBOX_TILE"));

                boolean isMainCity = false;
                if (!preferNotPlayRegions && !mainCityAdded) {
                    int isMain = cursor.getInt(cursor.getColumnIndex("ZCITYAREA_ZCITY"));
                    if (isMain == 1) {
                        mainCityAdded = true;
                        isMainCity = true;
                    }
                }
                if (!isMainCity) {
                    isMainCity = preferNotPlayRegions && cityArea <= 0;
                }

                items.add(new CityListItem(topten, sName, boundingBoxId, cityArea, isMainCity, false));

            }

        } catch (Exception t) {
            AppUtils.logError(t, false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    public final GeoBounds findBoundingBoxByName(String name) {
        GeoBounds geoBounds = null;
        try {
            String joins = "left join ZCITYAREA on ZBOUNDINGBOX.ZCITYAREA= ZCITYAREA.z_pk left join ZCITYAREATRANSLATION on ZCITYAREATRANSLATION.zcityarea=zcityarea.z_pk and ZCITYAREATRANSLATION.zlanguage='" + language + "' ";
            String where = "ZCITYAREA.zname like '" + name.replaceAll("'", "''") + "'";
            if (!useCityArea) {
                joins = "left join ZCITY on ZBOUNDINGBOX.ZCity= ZCITY.z_pk left join  ZCITYTRANSLATION on ZCITYTRANSLATION.zcity=zcity.z_pk and ZCITYTRANSLATION.zlanguage='" + language + "' ";
                where = "ZCITY.zname like '" + name.replaceAll("'", "''") + "'";
            }
            geoBounds = queryBoundingBox("ZBOUNDINGBOX", joins, where, null, false,
                    (useCityArea ? QueryColumns.translatedOrDefault("ZCITYAREATRANSLATION.zname", "zcityarea.zname") : QueryColumns.translatedOrDefault("ZCITYTRANSLATION.zname", "zcity.zname")) + " as ZBOUNDINGBOX_TILE",
                    true);


        } catch (Throwable t) {
            geoBounds = null;
            AppUtils.logError(t, false);

        }
        return geoBounds;
    }

    public final void downloadGuideIfNeeded() {
        if (guideEnabled) {
            if (!AppPreferences.getInstance(context).hasPref("IS_FREE_GUIDE_V4") || AppPreferences.isFreeGuideV4(context)) {
                try {
                    GeoBounds bounds = selectBoundingBox(false, false, false, false);

                    if (bounds.hidden) {
                        setCityMain(true, bounds.number);
                    } else if (bounds.loaded) {
                        setCityMain(false, bounds.typeCode);
                    } else {
                        setCityMain(bounds.hidden, bounds.areaId);
                    }


                } catch (Exception e) {
                    AppUtils.logError(e, false);
                }


            }
        }
    }

    // Tries the main city (or first city area), then the guide city (or main city area),
    // and falls back to the guide's own bounding box.
    public final GeoBounds selectBoundingBox(boolean isFirstStart, boolean startWithMainCity, boolean checkIfDownloadDeleted, boolean setTile) {
        GeoBounds geoBounds = null;
        boolean preferNotPlayRegions = AppPreferences.isFreeGuideV4(context) && isFirstStart;

        boolean tryCity = !this.useCityArea && cityFromCityColumn;
        if (preferNotPlayRegions) {
            geoBounds = findDefaultBoundingBox(startWithMainCity, setTile);
        } else {
            geoBounds = tryCity ? loadMainCity(startWithMainCity, setTile) : null;
            boolean noCityFound = geoBounds == null || geoBounds.visible;
            if (noCityFound) {
                if (useCityArea) {
                    geoBounds = loadFirstCityArea(startWithMainCity, setTile);
                }
                noCityFound = geoBounds == null || geoBounds.visible;
                if (noCityFound) {
                    if (!checkIfDownloadDeleted && !isFirstStart && (tryCity || useCityArea)) {
                        if (tryCity) {
                            geoBounds = loadGuideCity(startWithMainCity, setTile);
                        }
                        if (geoBounds == null && useCityArea) {
                            geoBounds = loadMainCityArea(startWithMainCity, setTile);
                        }
                    } else {
                        geoBounds = findDefaultBoundingBox(startWithMainCity, setTile);
                    }
                }
            }
        }

        return geoBounds;
    }

    private GeoBounds findDefaultBoundingBox(boolean startWithMainCity, boolean setTile) {
        Cursor cursor = null;
        GeoBounds geoBounds = null;
        try {
            cursor = database2.query("ZBOUNDINGBOX", null, BoundingBoxColumns.columns,
                    "ZBOUNDINGBOX.zcityarea is null and ZBOUNDINGBOX.zcity is null", null, null);
            if (cursor != null)
                cursor.moveToPosition(-1);
            while (cursor != null && cursor.moveToNext()) {
                geoBounds = readBoundingBox(startWithMainCity, cursor, false);
                if (setTile) {
                    geoBounds.name = getGuideName();
                }
                break;
            }
        } catch (Exception t) {
            geoBounds = null;
            AppUtils.logError(t, false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return geoBounds;
    }
}
