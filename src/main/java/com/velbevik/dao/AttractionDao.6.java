package com.velbevik.dao;

import android.content.Context;
import android.database.Cursor;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.velbevik.dao.projections.BoundingBoxColumns;
import com.velbevik.model.Article;
import com.velbevik.osm.geo.GeoBounds;
import com.velbevik.osm.geo.OsmLocation;
import com.velbevik.osm.views.overlays.AbstractMarkerMapView;
import com.velbevik.osm.views.overlays.IconMarkerItem;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GeoUtils;
import java.util.ArrayList;
import java.util.List;
import org.mapsforge.android.maps.c.f;

// Loads and queries attraction rows for the map overlays, markers and article lookups.
public class AttractionDao {


    protected LocalDao database2;


    protected String language;

    public boolean useCityArea = false;

    public Context context;


    public final List<f> loadTopAttractions(GeoBounds bounds, List<f> items, AbstractMarkerMapView mapView, ArrayList<Integer> catIds) {

        Cursor cursor = null;
        try {
            if (!catIds.isEmpty()) {
                StringBuilder whereClause = new StringBuilder();
                // one sub-select per subject id, joined with "union"
                String whereString =
                        "select * from ( select zattraction.z_pk,zattraction.zlatitude,zattraction.zlongitude,zsubject.zidmtrip, zattraction.zrating,"
                                + "zsubject.ZA_MAINCOLOR,zsubject.ZSYMBOL,zsubject.ZSHOW_RATING,zsubject.Ztype,zattraction.ZFAVORITE"
                                + " from zattraction left join zsubject on zattraction.zsubject=zsubject.z_pk"
                                + " where "
                                + " ( zattraction.ZISACTIVE=1  and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null)"
                                + " and ( ZSubject.zidmtrip=%d) and "
                                + "(zattraction.zlongitude BETWEEN "
                                + bounds.west + " and " + bounds.east + ")"
                                + " and (zattraction.zlatitude BETWEEN "
                                + bounds.south + " and  " + bounds.north + "))" +
                                "  ORDER BY zattraction.zpopularityrank desc limit 15) "
                                + " ";

                for (int i = 0; i < catIds.size(); i++) {
                    whereClause.append(String.format(whereString, catIds.get(i)));
                    if (i < catIds.size() - 1) {
                        whereClause.append(" union ");
                    }
                }

                cursor = this.database2.rawQuery(
                        whereClause.toString());

                OsmLocation loc;
                int subjectId;
                while (cursor != null && cursor.moveToNext()) {
                    loc = new OsmLocation();
                    loc.poiId = cursor.getInt(0);
                    loc.rating = cursor.getFloat(4);
                    subjectId = cursor.getInt(3);
                    if (subjectId > 0) {
                        double lat = cursor.getDouble(1);
                        double lon = cursor.getDouble(2);
                        if (GeoUtils.isValidCoordinate(lat, lon)) {
                            loc.subjectId = subjectId;
                            loc.color = AppUtils.parseColor(cursor.getString(5));
                            loc.symbol = cursor.getString(6);
                            loc.showRating = cursor.getInt(7) == 1;
                            loc.label = cursor.getString(8);
                            loc.visible = cursor.getInt(9) == 1;
                            loc.setLatitude(lat);
                            loc.setLongitude(lon);
                            IconMarkerItem marker = mapView.createMarker(loc);
                            if (!items.contains(marker)) {
                                items.add(marker);
                            }

                        }

                    }
                }
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            if (cursor != null) {

                cursor.close();
            }

        }
        return items;
    }

    public final Cursor queryAttractionsByIds(GeoBounds bounds, ArrayList<Integer> catIds) {
        Cursor cursor = null;
        try {
            if (!catIds.isEmpty()) {
                StringBuilder whereClause = new StringBuilder();
                // one sub-select per subject id, joined with "union"
                String whereString =
                        "select * from ( select zattraction.z_pk,zattraction.zlatitude,zattraction.zlongitude,zsubject.zidmtrip, zattraction.zrating,"
                                + "zsubject.ZA_MAINCOLOR,zsubject.ZSYMBOL,zsubject.ZSHOW_RATING,zsubject.Ztype,zattraction.ZFAVORITE"
                                + " from zattraction left join zsubject on zattraction.zsubject=zsubject.z_pk"
                                + " where "
                                + " ( zattraction.ZISACTIVE=1  and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null)"
                                + " and ( ZSubject.zidmtrip=%d) and "
                                + "(zattraction.zlongitude BETWEEN "
                                + bounds.west + " and " + bounds.east + ")"
                                + " and (zattraction.zlatitude BETWEEN " + bounds.south + " and  " + bounds.north + "))" +
                                "  ORDER BY zattraction.zpopularityrank desc limit 15) "
                                + " ";

                for (int i = 0; i < catIds.size(); i++) {
                    whereClause.append(String.format(whereString, catIds.get(i)));
                    if (i < catIds.size() - 1) {
                        whereClause.append(" union ");
                    }
                }
                cursor = this.database2.rawQuery(
                        whereClause.toString());
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
            cursor = null;
        }
        return cursor;
    }

    public final Cursor queryCities() {
        Cursor cursor = null;

        try {
            if (this.useCityArea) {
                cursor = this.database2
                        .queryWithJoin("zcityarea",
                                "left join ZBOUNDINGBOX on  ZBOUNDINGBOX.z_pk=zcityarea.ZBOUNDINGBOX "
                                        + "left join ZCITYAREATRANSLATION on ZCITYAREATRANSLATION.zcityarea=zcityarea.z_pk and ZCITYAREATRANSLATION.zlanguage='"
                                        + this.language + "' ",
                                QueryColumns
                                        .concatColumns(
                                                BoundingBoxColumns.columns,
                                                QueryColumns
                                                        .translatedOrDefault(
                                                                "ZCITYAREATRANSLATION.zname",
                                                                "zcityarea.zname")
                                                        + " as ZBOUNDINGBOX_TILE"),
                                "ZBOUNDINGBOX.zcityarea>0", null,
                                "  zcityarea.zposition asc ");
            } else {
                cursor = this.database2
                        .queryWithJoin("zcity",
                                "left join ZBOUNDINGBOX on  ZBOUNDINGBOX.z_pk=zcity.ZBOUNDINGBOX "
                                        + "left join  ZCITYTRANSLATION on ZCITYTRANSLATION.zcity=zcity.z_pk and ZCITYTRANSLATION.zlanguage='"
                                        + this.language + "' ",
                                QueryColumns
                                        .concatColumns(
                                                BoundingBoxColumns.columns,
                                                QueryColumns
                                                        .translatedOrDefault(
                                                                "ZCITYTRANSLATION.zname",
                                                                "zcity.zname")
                                                        + " as ZBOUNDINGBOX_TILE"),
                                " ZBOUNDINGBOX.zcity>0 ", null, "  zcity.zposition asc ");
            }
        } catch (Exception e) {
            AppUtils.logException(e, false);
            cursor = null;
        }

        return cursor;
    }

    public final Cursor queryFavoriteAttractions(String excludedIds, GeoBounds bounds) {
        Cursor cursor = null;

        try {
            double west = bounds.west;
            double east = bounds.east;
            double south = bounds.south;
            double north = bounds.north;
            cursor = this.database2.queryWithJoin("zattraction",
                    "left join zsubject on zattraction.zsubject=zsubject.z_pk "
                            + "left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk and  ZTRANSLATION.zlanguage like '"
                            + this.language + "'", new String[]{"zattraction.z_pk",
                            "zattraction.zlatitude",
                            "zattraction.zlongitude",
                            "zsubject.zidmtrip",
                            QueryColumns.attractionNameColumn(),
                            "zattraction.zrating",
                            "zsubject.ZA_MAINCOLOR",
                            "zsubject.ZSYMBOL"}, (!AppUtils.isEmpty(excludedIds) ? " zattraction.z_pk not in (" + excludedIds + ") and " : "")
                            + "  (zattraction.zlongitude BETWEEN " + west + " and " + east + ")" +
                            " and (zattraction.zlatitude BETWEEN " + south + " and  " + north +
                            ") " +
                            " and (zattraction.zfavorite=1 and zattraction.ZISACTIVE=1  " +
                            "and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) ) ",
                    new String[0], "zattraction.zpopularityrank desc limit 15"
            );
        } catch (Throwable e) {
            AppUtils.logException(e, false);
            cursor = null;
        }

        return cursor;
    }


    public final Cursor queryAttractionsForTrip(int tripId, String excludedIds, GeoBounds bounds) {
        try {
            double west = bounds.west;
            double east = bounds.east;
            double south = bounds.south;
            double north = bounds.north;
            if (tripId > 0) {
                return this.database2.queryWithJoin("zattraction",
                        "left join zsubject on zattraction.zsubject=zsubject.z_pk "
                                + "left join ZTRANSLATION "
                                + "on ZTRANSLATION.zattraction=zattraction.z_pk and  "
                                + "ZTRANSLATION.zlan" +
                                "guage like '" + this.language
                                + "'", new String[]{"zattraction.z_pk", "zattraction.zlatitude",
                                "zattraction.zlongitude",
                                "zsubject.zidmtrip", QueryColumns.attractionNameColumn(),
                                "zattraction.zrating", "zsubject.ZA_MAINCOLOR", "zsubject.ZSYMBOL"
                        }, (!AppUtils.isEmpty(excludedIds) ? " zattraction.z_pk not in (" + excludedIds + ") and " : "")
                                + "  (zattraction.zlongitude BETWEEN " + west + " and " + east + ")" +
                                " and (zattraction.zlatitude " +
                                "BETWEEN " + south + " and  " + north + ") " +
                                " and   ( zattraction.ZISACTIVE=1 and " +
                                "(zattraction.ZHIDDEN=0 or zattraction.zhidden is null)" +
                                " and (zsubject.zidmtrip =" + tripId + ")     ) ",
                        new String[0],
                        "zattraction.zpopularityrank desc  limit 15");
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        }
        return null;
    }

    public final List<f> loadAttractionsInArea(GeoBounds bounds, int tripId,
                                               List<f> items, ArrayList<Integer> catIds, AbstractMarkerMapView mapView, boolean shouldLimit) {
        Cursor cursor = null;

        try {
            double west = bounds.west;
            double east = bounds.east;
            double south = bounds.south;
            double north = bounds.north;
            if (tripId > 0) {
                String tripWhere = " zsubject.zidmtrip = " + tripId;
                cursor = this.database2.queryWithJoin("zattraction",
                        "left join zsubject on zattraction.zsubject=zsubject.z_pk left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk and " +
                                " ZTRANSLATION.zlanguage like '" + this.language + "'" + (catIds != null && !catIds.isEmpty() ? "  left  join ZCATEGORY on " +
                                " ZCATEGORY.Z_PK=zattraction.ZCATEGORY " : ""),
                        new String[]{"zattraction.z_pk", "zattraction.zlatitude",
                                "zattraction.zlongitude",
                                "zsubject.zidmtrip", "zsubject.ZA_MAINCOLOR",
                                "zsubject.ZSYMBOL", QueryColumns.attractionNameColumn(),
                                "zattraction.zrating",
                                "zsubject.zshow_picture", "zsubject.ztype"
                        }, (catIds != null && !catIds.isEmpty() ? AttractionDao.buildCategoryClause(catIds) + "  and " : "")
                                + " ( zattraction.ZISACTIVE=1  "
                                + "and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) and ( "
                                + tripWhere + ") and (zattraction.zlongitude BETWEEN " + west
                                + " and " + east + ") and " +
                                "(zattraction.zlatitude BETWEEN "
                                + south + " and  " + north + ")) ", new String[0],
                        "zattraction.zpopularityrank desc " + (shouldLimit ? " limit 15" : ""));
            }

            while (cursor != null && cursor.moveToNext() && !mapView.isCancelled()) {
                OsmLocation loc = new OsmLocation(cursor.getDouble(1), cursor.getDouble(2));
                loc.poiId = cursor.getInt(0);
                loc.title = cursor.getString(6);
                loc.rating = cursor.getFloat(7);
                int subjectId = cursor.getInt(3);
                if (subjectId > 0) {
                    loc.subjectId = subjectId;
                    loc.color = AppUtils.parseColor(cursor.getString(4));
                    loc.label = cursor.getString(9);
                    loc.symbol = cursor.getString(5);
                    loc.showRating = cursor.getInt(8) == 1;
                    items.add(mapView.createMarker(loc));
                }
            }

            if (cursor == null) {
                return items;
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
            if (cursor == null) {
                return items;
            }
        }
        cursor.close();
        return items;
    }



    public final MarkerOptions addMarkers(Integer tripId, ArrayList<MarkerOptions> markers, boolean favoritesOnly, BitmapDescriptor icon, int index) {
        Cursor cursor = null;
        MarkerOptions option = null;
        try {
            if (tripId < 0) {
                return null;
            } else {

                cursor = this.database2.queryWithJoin(
                        "zattraction",
                        "left join zsubject on zattraction.zsubject=zsubject.z_pk left join ZTRANSLATION on " +
                                "ZTRANSLATION.zattraction=zattraction.z_pk and  ZTRANSLATION.zlanguage like '" +
                                this.language + "'",
                        new String[]{
                                "zattraction.z_pk",
                                "zattraction.zlatitude", "zattraction.zlongitude",
                                "zsubject.zidmtrip", QueryColumns.attractionNameColumn(),
                                "zattraction.zrating", "zattraction.zfavorite",
                                "zattraction.zpopularityrank", "zsubject.ZA_MAINCOLOR",
                                "zsubject.ZSYMBOL"
                        },
                        (favoritesOnly ? "zattraction.zfavorite=1 and " : "") +
                                " ( zattraction.ZISACTIVE=1 " +
                                " and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) and " +
                                "(zattraction.zlatitude!=0 or zattraction.zlongitude!=0 ) and " +
                                " (zsubject.zidmtrip =" + String.valueOf(tripId) + ")" +
                                " ) ",
                        new String[0],
                        "zattraction.zpopularityrank desc");

                MarkerOptions marker;
                while (cursor != null && cursor.moveToNext()) {
                    marker = new MarkerOptions().position(new LatLng(cursor.getDouble(1), cursor.getDouble(2))).icon(icon).snippet(
                            String.valueOf(cursor.getInt(0)) + ","
                                    + String.valueOf(cursor.getFloat(5)) + ","
                                    + String.valueOf(cursor.getInt(3)) + ","
                                    + AppUtils.parseColor(cursor.getString(8)) + ","
                                    + cursor.getString(9)
                    ).title(cursor.getString(4));
                    if (index > 0 && marker != null) {
                        option = marker;
                    }
                    markers.add(marker);
                }
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return option;
    }

    public final int getArticleId(int idMtrip) {
        Cursor cursor = null;

        try {
            cursor = this.database2.query("zarticle", new String[]{"Z_PK"}, "zidmtrip=" + idMtrip, (String[]) null);
            if (cursor != null && cursor.moveToFirst()) {
                int articlePk = cursor.getInt(0);
                return articlePk;
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return -1;
    }

    public final Article getArticleDescription(int articleId) {
        Cursor cursor = null;
        try {
            cursor = this.database2.query("ZDESCRIPTION",
                    QueryColumns.descriptionColumns,
                    "zarticle=? AND (ZLANGUAGE=?) and ZTEXTHTML is not null  and ZTEXTHTML not "
                            + "like ' ' and ZTEXTHTML not like 'null' and ZTEXTHTML not like ''",
                    new String[]{String.valueOf(articleId), this.language});
            if (cursor != null && cursor.moveToFirst()) {
                return this.readArticle(cursor);
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return this.getFallbackDescription(articleId);
    }

    public final Article getDefaultArticle() {
        Article article;
        if (this.context.getPackageName().contains("mtrip")) {
            article = getArticleDescription(getArticlePkByCategory(23));
            if (article != null) {
                return article;
            }
        }

        article = getCategoryDescription();
        return article;
    }

    public final Article getCategoryDescription() {
        Article article = null;

        Cursor cursor = null;

        try {
            cursor = this.database2.rawQuery("select zidmtrip from ZARTICLE where ZARTICLECATEGORY=" + this.getPrimaryKey(6, "ZARTICLECATEGORY") + " order by zcity desc, zguide desc");

            // the texts of all articles in the category are joined into the first one
            while (cursor != null && cursor.moveToNext()) {
                int idMtrip = cursor.getInt(0);
                Article next;
                if (article == null) {
                    article = this.getArticleDescription(this.getArticleId(idMtrip));
                } else {
                    if (article.textHtml == null) {
                        article.textHtml = "";
                    }
                    next = this.getArticleDescription(this.getArticleId(idMtrip));
                    if (next != null && next.textHtml != null) {
                        article.textHtml = article.textHtml + "<br><br>" + next.textHtml;
                    }
                }
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return article;
    }

    public final int getCategoryArticleId() {
        Cursor cursor = null;

        try {
            int categoryPk = this.getPrimaryKey(11, "ZARTICLECATEGORY");
            cursor = this.database2.rawQuery("select zidmtrip from ZARTICLE where ZARTICLECATEGORY=" + categoryPk + " order by zcity desc, zguide desc");
            if (cursor != null && cursor.moveToNext()) {
                int idMtrip = cursor.getInt(0);
                return idMtrip;
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return -1;
    }


    public final int getPrimaryKey(int id, String from) {
        return id <= 0 ? 0 : this.tableExists(String.valueOf(id), from);
    }

    public final int tableExists(String val, String whatKey) {
        Cursor c = null;

        int rVal = -1;

        try {
            if (!AppUtils.isEmpty(val)) {
                c = this.database2.rawQuery("SELECT z_pk FROM " + whatKey + " where zidmtrip=" +
                        val);
                if (c != null && c.moveToFirst()) {
                    rVal = c.getInt(0);
                    return rVal;
                }
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            if (c != null) {
                c.close();
            }

        }

        return rVal;
    }

    public final int findPkByWhere(String where, String whatKey) {
        Cursor c = null;

        int rVal = -1;

        try {
            if (!AppUtils.isEmpty(where)) {
                c = this.database2.rawQuery("SELECT z_pk FROM " + whatKey + " where " + where);
                if (c != null && c.moveToFirst()) {
                    rVal = c.getInt(0);
                    return rVal;
                }
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return rVal;
    }
}
