package com.velbevik.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.depaso.euskadiguide.R;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.velbevik.model.ContentPeriod;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.PreferencesHelper;
import com.velbevik.util.Tracker2;
import com.velbevik.view.ActionCallback;
import com.velbevik.view.menu.GuideCategory;
import com.velbevik.osm.geo.OsmLocation;
import com.velbevik.osm.geo.OsmTag;
import com.velbevik.osm.views.overlays.AbstractMarkerMapView;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AttractionDao {

    protected LocalDao database;
    public Context context;

    public boolean useCityArea = false;
    protected String language;
    protected ContentValues values = new ContentValues();

    public final int getArticlePkByCategory(int articleCategoryPk) {
        Cursor cursor = null;
        try {
            cursor = database.query("ZARTICLECATEGORY",
                    "left join zarticle on ZARTICLECATEGORY.z_pk=zarticle.ZARTICLECATEGORY  ",
                    new String[]{"zarticle.z_pk"},
                    "ZARTICLECATEGORY.zidmtrip=" + articleCategoryPk,
                    new String[]{}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }

        } catch (Throwable tr) {
            AppUtils.logException(tr, false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;

    }

    public final void addPictureMarkers(ArrayList<MarkerOptions> markers, BitmapDescriptor descriptor) {
        Cursor cursor = null;
        try {
            cursor = database.queryGrouped("zpicture",
                    new String[]{"zpicture.z_pk", "zpicture.zlatitude", "zpicture.zlongitude", "zpicture.zimagefilename", "zpicture.zattraction"},
                    " zpicture.zidmtrip=0 ",
                    new String[]{}, null);

            while (cursor != null && cursor.moveToNext()) {
                markers.add(new MarkerOptions()
                        .position(new LatLng(cursor.getDouble(1), cursor.getDouble(2)))
                        .icon(descriptor));
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);

        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
    }

    public final List<org.mapsforge.android.maps.c.f> loadFavoriteAttractions(List<org.mapsforge.android.maps.c.f> markers, final AbstractMarkerMapView mapView) {
        Cursor cursor = null;
        try {

            cursor = database.query("zattraction", "left join zsubject on zattraction.zsubject=zsubject.z_pk left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk and  ZTRANSLATION.zlanguage like '" + language + "'",
                    new String[]{"zattraction.z_pk", "zattraction.zlatitude", "zattraction.zlongitude", "zsubject.zidmtrip", QueryColumns.attractionNameColumn(), "zattraction.zrating", "zattraction.zfavorite",
                            "zattraction.zpopularityrank", "zsubject.ZA_MAINCOLOR", "zsubject.ZSYMBOL", "zsubject.zshow_picture", "zsubject.ztype"}, "(zattraction.zfavorite=1 and zattraction.ZISACTIVE=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) ) ",
                    new String[]{}, "zattraction.zpopularityrank desc");

            while (cursor != null && cursor.moveToNext()) {
                OsmLocation attraction = new OsmLocation(cursor.getDouble(1), cursor.getDouble(2));
                attraction.id = cursor.getInt(0);

                attraction.name = cursor.getString(4);
                attraction.rating = cursor.getFloat(5);

                int subject = cursor.getInt(3);
                if (subject > 0) {
                    attraction.subjectId = subject;
                    attraction.color = AppUtils.parseColor(cursor.getString(8));
                    attraction.type = cursor.getString(11);
                    attraction.symbol = cursor.getString(9);

                    attraction.showPicture = cursor.getInt(10) == 1;
                    markers.add(mapView.createMarker(attraction));
                }

            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return markers;
    }

    public final ArrayList<GuideCategory> getMenuItems() {

        ArrayList<GuideCategory> list = new ArrayList<GuideCategory>();
        Cursor cursor = null;
        try {
            new Tracker2();
            // Attractions of the main trip lying within 0.005 degrees of a visit of an earlier or later period
            StringBuilder sb = new StringBuilder(" select zattraction.z_pk as temp_v1 from zattraction")
                    .append(" left join zsubject on zattraction.zsubject=zsubject.z_pk")
                    .append(" left join ZPERIODTYPESUBJECT on ZPERIODTYPESUBJECT.zsubject=zsubject.z_pk left join zperiodtype on zperiodtype.z_pk=ZPERIODTYPESUBJECT.zperiodtype")
                    .append(" left join ztrip on ztrip.ZCURRENTPERIOD=zperiodtype.zidmtrip");

            sb.append(" INNER JOIN ( select (zattraction.zlatitude- 0.005) as latmin ,(zattraction.zlatitude+0.005) as latmax,(zattraction.zlongitude- 0.005) as lonmin ,(zattraction.zlongitude+0.005) as lonmax")
                    .append(" from ztrip")
                    .append(" left join zvisit on zvisit.ztrip=ztrip.z_pk")
                    .append(" left join zperiodtype on zperiodtype.zidmtrip=zvisit.zperiodtype")
                    .append(" left join zattraction on zattraction.z_pk=zvisit.zattraction" +
                            " where zattraction.zisactive=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) and zperiodtype.ZISACCOMMODATION!=1 and ztrip.zismain=1" +
                            " and ZTRIP.ZISTEMPLATE!=1 and zperiodtype.zposition ");

            cursor = database.rawQuery("select " +
                            "(select zattraction.z_pk from zattraction  " +
                            " where zattraction.ZISACTIVE=1 " + " and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null)" +
                            " and zattraction.zfavorite=1 limit 1 ) as FAV_COUNT,  " + // 0
                            " (" + sb +
                            "> (select zperiodtype.zposition from zperiodtype where zperiodtype.zidmtrip= ztrip.ZCURRENTPERIOD limit 1)) " +
                            "where zattraction.zisactive=1 AND (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) and ztrip.zismain=1 AND ZATTRACTION.ZLATITUDE BETWEEN latmin AND latmax AND " +
                            "zattraction.zlongitude BETWEEN lonmin AND lonmax   limit 1 ) as TOP_POI_COUNT ," + // 1
                            " (" + sb +
                            "< (select zperiodtype.zposition from zperiodtype where zperiodtype.zidmtrip= ztrip.ZCURRENTPERIOD limit 1)) " +
                            "where zattraction.zisactive=1 AND (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) and ztrip.zismain=1 AND ZATTRACTION.ZLATITUDE BETWEEN latmin AND latmax AND " +
                            "zattraction.zlongitude BETWEEN lonmin AND lonmax   limit 1 ) as BOTTOM_POI_COUNT ," + // 2
                            " ( select ztrip.z_pk from ztrip  " +
                            "left join zvisit on ztrip.z_pk=zvisit.ztrip left join zperiodtype on zperiodtype.zidmtrip=zvisit.zperiodtype left join zattraction on zvisit.zattraction=zattraction.z_pk  " +
                            "left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY  " +
                            "where ztrip.ZISTEMPLATE!=1 and ztrip.zismain=1 and zperiodtype.ZISACCOMMODATION=1 and  zvisit.zdaynumber= ztrip.ZCURRENTDAYNUMBER  " +
                            "and  (zattraction.zlatitude !=0.0 or zattraction.zlongitude !=0.0)     " +
                            "ORDER BY zvisit.zdaynumber ) as HAS_STARTING_POINT" // 3
            );

            boolean addNear = false;
            if (cursor != null && cursor.moveToFirst()) {

                boolean has_starting_point = cursor.getInt(3) > 0;
                list.add(new GuideCategory("5",
                        context.getString(R.string.on_my_way),
                        12111111,
                        cursor.getInt(1) > 0 && cursor.getInt(2) > 0));

                list.add(new GuideCategory("9",
                        context.getString(R.string.Favorites),
                        12111113,
                        cursor.getInt(0) > 0));
                addNear = has_starting_point;
            }
            addSubjects(getTripPlan().tripType, list, PreferencesHelper.getInstance(context).nearAccommodationEnabled && addNear);
        } catch (Exception e) {
            AppUtils.logException(e, false);

        } finally {
            if (cursor != null) {
                cursor.close();

            }
        }
        return list;
    }

    private void addSubjects(final int tripType, final ArrayList<GuideCategory> subjectList, boolean addNear) {

        if (tripType <= 0) {
            return;
        }

        Cursor cursor = null;
        String sSubject;

        try {
            new Tracker2();

            sSubject = " ( case when zsubject.zidmtrip==900001 then '" + context.getString(R.string.Favorites) +
                    "' when zsubject.zidmtrip==900000 then '" + context.getString(R.string.Accommodation) + "'" +
                    " else " + QueryColumns.translatedOrDefault("ZSUBJECT.zname", "ZSUBJECTtranslation.zname") +
                    " END ) as ZSUBJECT_TRANSLATION";

            String sMainColor = " ( case when zsubject.zidmtrip==900000 then (" +
                    "select zsubject.za_maincolor from zcategory left join zsubject on zsubject.z_pk=zcategory.zsubject where zcategory.zidmtrip=102" +
                    " ) when zsubject.zidmtrip==900002 then '" + String.format("#%06X", (0xffffff & AppUtils.getColor(context, R.color.darkGreyColor))) + "' " +
                    "else zsubject.za_maincolor" +
                    " END ) as ZA_MAINCOLOR";

            String sql = "SELECT zsubject.zposition," + sSubject + " ,  " + sMainColor +
                    " ,ZSUBJECT.ZA_ICONCOLOR as ZA_ICONCOLOR ,ZSUBJECT.ZSYMBOL as ZSYMBOL ,ZSUBJECT.zidmtrip as ZIDMTRIP FROM ZPERIODTYPE" +
                    " left join ZPERIODTYPESUBJECT on ZPERIODTYPESUBJECT.zperiodtype=zperiodtype.z_pk left join zsubject on zsubject.z_pk=ZPERIODTYPESUBJECT.zsubject " +
                    " left join ZSUBJECTtranslation on ZSUBJECT.z_pk=ZSUBJECTtranslation.zsubject " +
                    " and ZSUBJECTtranslation.zlanguage like '" + language + "'" +
                    " where (zperiodtype.zidmtrip=" + tripType + " and (" + buildCityFilter() + "))";

            if (addNear) {

                cursor = database.rawQuery("select zsubject.zposition,  '" + context.getString(R.string.near_my_accommodation) + "' as ZSUBJECT_TRANSLATION,ZSUBJECT.ZA_MAINCOLOR as ZA_MAINCOLOR ,ZSUBJECT.ZA_ICONCOLOR as ZA_ICONCOLOR ,ZSUBJECT.ZSYMBOL as ZSYMBOL ,ZSUBJECT.zidmtrip as ZIDMTRIP from zsubject  where zsubject.zidmtrip=900000 union " + sql + " order by zsubject.zposition asc ");
            } else {
                cursor = database.rawQuery(sql + " order by zsubject.zposition asc ");
            }
            while (cursor != null && cursor.moveToNext()) {

                OsmTag tag = new OsmTag();
                tag.mainColor = AppUtils.parseColor(cursor.getString(cursor.getColumnIndex("ZA_MAINCOLOR")));
                tag.iconColor = AppUtils.parseColor(cursor.getString(cursor.getColumnIndex("ZA_ICONCOLOR")));
                tag.symbol = cursor.getString(cursor.getColumnIndex("ZSYMBOL"));
                tag.subjectId = cursor.getInt(cursor.getColumnIndex("ZIDMTRIP"));
                tag.name = cursor.getString(cursor.getColumnIndex("ZSUBJECT_TRANSLATION"));

                if (tag.subjectId == 900000) {

                    subjectList.add(new GuideCategory(addNear, tag));

                } else {
                    subjectList.add(new GuideCategory(true, tag, (byte) 0));
                }
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    public final void markSubjectsSelectedByUser() {
        String sql = "update zsubject set ZIS_SELECTED_BY_USER=1";
        hasResults(sql);
    }

    public final boolean hasResults(final String sql) {
        boolean hasResults = false;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql);

            if (cursor != null && cursor.moveToFirst()) {
                hasResults = true;

            }
        } catch (Exception e) {
            AppUtils.logException(e, false);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return hasResults;
    }

    private int getPeriodPosition(final int period) {
        int periodPosition = -1;
        Cursor cursorIdmTripById = null;
        try {
            cursorIdmTripById = database.queryWhere("zperiodtype", new String[]{"zperiodtype.zposition"}, " zperiodtype.zidmtrip=" + period, (String[]) null);
            if (cursorIdmTripById != null && cursorIdmTripById.moveToFirst()) {
                return cursorIdmTripById.getInt(0);
            }
        } catch (Throwable tr) {
            AppUtils.logException(tr, false);

        } finally {
            if (cursorIdmTripById != null) {
                cursorIdmTripById.close();
            }
        }
        return periodPosition;
    }

    public final boolean reorderVisits(final int id, final int zdaynumber, final int zperiodtype, final int selectedIndex, final ActionCallback actionCallback) {

        ArrayList<PointOfInterest2> data = new ArrayList<PointOfInterest2>();

        String visitJoins = "left join ztrip on ztrip.z_pk=zvisit.ztrip left join zattraction on zattraction.z_pk=zvisit.zattraction left join zsubject on zattraction.zsubject=zsubject.z_pk   left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY "
                + getCategoryJoinClause() + " left join zperiodtype on zvisit.zperiodtype=zperiodtype.zidmtrip" + getCityJoinClause()
                + " left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk and  ZTRANSLATION.zlanguage like '"
                + language + "'";

        StringBuffer visitColumns = new StringBuffer();

        for (int i = 0, l = QueryColumns.attractionVisitBasicColumns.length; i < l; i++) {
            visitColumns.append(QueryColumns.attractionVisitBasicColumns[i]);
            if (i != l - 1) {
                visitColumns.append(",");
            }

        }

        visitColumns.append(",").append("zperiodtype.zposition as zperiodtype_zposition");

        String visitFilter = "ztrip.zismain=1 and zattraction.ZISACTIVE=1  and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null)  and ZVISIT.ZDAYNUMBER="
                + zdaynumber + " and zperiodtype.zposition ";
        int periodPosition = getPeriodPosition(zperiodtype);

        // The last visit of an earlier period, all visits of this period and the first visit of a later period
        Cursor cursor = database.rawQuery("select * from ( select " + visitColumns + " from zvisit " + visitJoins + " where " + visitFilter
                + "<" + periodPosition + " limit 1 ) UNION select  *  from ( select " + visitColumns + " from zvisit " + visitJoins
                + " where " + visitFilter + "=" + periodPosition + " ) UNION select  *  from ( select " + visitColumns
                + " from zvisit  " + visitJoins + " where " + visitFilter + ">" + periodPosition
                + " limit 1 ) order by zperiodtype_zposition , ZVISIT_ZORDERINPERIOD");

        PointOfInterest2 selectedAttraction = getPointOfInterest(id);
        while (cursor != null && cursor.moveToNext()) {

            int attractionPk = cursor.getInt(cursor.getColumnIndex("_id"));
            String attractionName = cursor.getString(cursor.getColumnIndex("ZA_ZNAME"));

            PointOfInterest2 attraction = new PointOfInterest2(attractionPk);

            attraction.idMtrip = cursor.getInt(cursor.getColumnIndex("ZA_ZIDMTRIP"));
            attraction.name = attractionName;
            attraction.sortIndex = cursor.getInt(cursor.getColumnIndex("ZVISIT_ZPERIODTYPE"));
            attraction.orderInPeriod = cursor.getInt(cursor.getColumnIndex("ZVISIT_ZORDERINPERIOD"));
            attraction.setLatitude(cursor.getDouble(cursor.getColumnIndex("ZA_ZLATITUDE")));
            attraction.setLongitude(cursor.getDouble(cursor.getColumnIndex("ZA_ZLONGITUDE")));
            attraction.firstIndex = zdaynumber;

            if (attractionPk != id) {
                attraction.distance = GeoUtils.distanceMeters(selectedAttraction.getLatitude(), selectedAttraction.getLongitude(), attraction.getLatitude(), attraction.getLongitude());
                data.add(attraction);
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        // Look for the position in this period where the selected attraction adds the least distance
        int newPosition = 0;
        Iterator<PointOfInterest2> iterator = data.iterator();
        PointOfInterest2 pendingAttraction = null;
        double minDistance = Double.MAX_VALUE;
        int i = 0;
        int bestPosition;
        while (true) {
            if (!iterator.hasNext()) {
                bestPosition = newPosition;
                break;
            }
            PointOfInterest2 attraction;
            PointOfInterest2 nextAttraction;
            if (i == 0) {
                attraction = iterator.next();
                if (iterator.hasNext()) {
                    nextAttraction = iterator.next();
                } else {
                    nextAttraction = pendingAttraction;
                }
            } else if (iterator.hasNext() && pendingAttraction != null) {
                nextAttraction = iterator.next();
                attraction = pendingAttraction;
            } else if (iterator.hasNext()) {
                attraction = iterator.next();
                nextAttraction = null;
            } else {
                nextAttraction = null;
                attraction = null;
            }
            double tempDistance;
            if (attraction != null && attraction.sortIndex == zperiodtype && i == 0) {
                tempDistance = Math.min(minDistance, attraction.distance);
                bestPosition = tempDistance != minDistance ? 0 : newPosition;
            } else {
                tempDistance = minDistance;
                bestPosition = newPosition;
            }
            if (attraction != null && nextAttraction == null) {
                if (attraction.sortIndex != zperiodtype) {
                    break;
                }
                minDistance = Math.min(tempDistance, attraction.distance);
                newPosition = bestPosition;
            } else if (attraction != null && nextAttraction != null) {
                double gap = GeoUtils.distanceMeters(attraction.getLatitude(), attraction.getLongitude(), nextAttraction.getLatitude(), nextAttraction.getLongitude());
                minDistance = Math.min(tempDistance, attraction.distance + nextAttraction.distance - gap);
                newPosition = attraction.orderInPeriod + 1;
                if (minDistance == tempDistance) {
                    newPosition = bestPosition;
                }
            } else {
                minDistance = tempDistance;
                newPosition = bestPosition;
            }
            i++;
            pendingAttraction = nextAttraction;
        }

        Cursor cursorMove = null;
        int oldPosition = bestPosition - 1;

        try {
            cursorMove = queryVisits(id, zdaynumber, zperiodtype, oldPosition);

            while (cursorMove != null && cursorMove.moveToNext()) {
                int orderInPeriod = cursorMove.getInt(cursorMove.getColumnIndex("ZVISIT_ZORDERINPERIOD"));
                int fromId = cursorMove.getInt(cursorMove.getColumnIndex("_id"));

                moveVisit(fromId, (orderInPeriod + 1), zdaynumber, cursorMove.getInt(cursorMove.getColumnIndex("ZVISIT_ZPERIODTYPE")), selectedIndex);

            }

        } catch (Exception e) {
            AppUtils.logException(e, false);

        } finally {
            if (cursorMove != null) {
                cursorMove.close();
            }
        }

        boolean visitInserted = insertVisit(id, zdaynumber, zperiodtype, bestPosition, selectedIndex, actionCallback);
        PreferencesHelper.getInstance(context).setPeriod((ContentPeriod) null);

        return visitInserted;
    }

}
