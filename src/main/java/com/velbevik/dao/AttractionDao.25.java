package com.velbevik.dao;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;

import com.depaso.euskadiguide.R;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.util.Constants;
import com.velbevik.util.PreferencesHelper;
import com.velbevik.util.Utils;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.Tracker2;
import com.velbevik.osm.geo.GeoBounds;
import com.velbevik.osm.geo.OsmTag;
import org.mapsforge.a.a.a_2;
import java.util.ArrayList;
import java.util.List;

public class AttractionDao {
    public Context context;
    protected LocalDao database2;
    protected String language;

    public final long getDayStartMillis() {
        return Utils.getTimeMillis(getUpdateTimestamp(), true);
    }

    private boolean hasAttractionNear(a_2 point, int excludePoiId) {
        Cursor cursor = null;
        try {
            GeoBounds bounds = GeoUtils.boundsAround(point, PreferencesHelper.getInstance(context).searchRadius);
            if (bounds != null) {
                String boundsFilter = " and ((ZATTRACTION.ZLATITUDE BETWEEN " + bounds.south + " AND " + bounds.north
                        + " AND zattraction.zlongitude BETWEEN " + bounds.west + " AND " + bounds.east + ")) ";
                String query = "select zattraction.z_pk from zattraction where "
                        + (excludePoiId > 0 ? " zattraction.z_pk!=" + excludePoiId + " and " : "")
                        + " zattraction.ZISACTIVE=1   and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null)  "
                        + boundsFilter + " limit 1  ";
                cursor = database2.rawQuery(query);
                return cursor != null && cursor.getCount() > 0;
            }
        } catch (Throwable error) {
            AppUtils.logException(error, false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    public final boolean isNearAnotherAttraction(PointOfInterest2 poi) {
        try {
            return poi != null && GeoUtils.isValidCoordinate(poi.getLatitude(), poi.getLongitude()) && hasAttractionNear(new a_2(poi.getLatitude(), poi.getLongitude()), poi.poiId);
        } catch (Exception error) {
            AppUtils.logException(error, false);
            return false;
        }
    }

    public final Cursor queryNearbyAttractions(int subjectId, a_2 point, int excludePoiId) {
        if (point == null) return null;
        try {
            GeoBounds bounds = GeoUtils.boundsAround(point, PreferencesHelper.getInstance(context).searchRadius);
            if (bounds == null) return null;
            String[] columns = QueryColumns.withDistanceColumns(point, QueryColumns.attractionListNoPriceColumns);
            String joinClause = " left join zsubject on zattraction.zsubject=zsubject.z_pk left join zpicture on zattraction.zpicture=zpicture.ZIMAGEFILENAME   left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY "
                    + getCategoryJoinClause() + getCityJoinClause()
                    + " left join zpoivisit on zpoivisit.zattraction=zattraction.z_pk  left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk and  ZTRANSLATION.zlanguage like '"
                    + language + "'";
            String boundsFilter = "   (ZATTRACTION.ZLATITUDE BETWEEN " + bounds.south + " AND " + bounds.north
                    + " AND zattraction.zlongitude BETWEEN " + bounds.west + " AND " + bounds.east + ")";
            String whereClause = " and ( " + boundsFilter + " ) ";
            return database2.query("zattraction", joinClause, columns,
                    (excludePoiId > 0 ? " zattraction.z_pk!=" + excludePoiId + " and " : "") +
                            " zattraction.ZISACTIVE=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) " +
                            (subjectId > 0 ? " and zsubject.zidmtrip = " + subjectId : "") + " " +
                            whereClause,
                    new String[0], GeoUtils.isValidPoint(point) ? "ZA_ZDISTANCE desc  " : "");
        } catch (Throwable error) {
            AppUtils.logException(error, false);
            return null;
        }
    }

    public final Cursor queryAttractionsAroundCurrent(String search, int subjectId, String sortField, ArrayList<Integer> categoryIds) {
        try {
            PointOfInterest2 currentPoi = loadCurrentAccommodation();
            if (currentPoi == null) return null;
            GeoBounds bounds = GeoUtils.boundsAroundLocation(currentPoi, PreferencesHelper.getInstance(context).searchRadius);
            if (bounds == null) return null;

            String[] columns = QueryColumns.withLocationDistanceColumns(currentPoi, QueryColumns.attractionListLocalizedColumns);
            String joinClause = " left join zsubject on zattraction.zsubject=zsubject.z_pk   left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY "
                    + getCategoryJoinClause() + getCityJoinClause()
                    + " left join zpoivisit on zpoivisit.zattraction=zattraction.z_pk  left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk and ZTRANSLATION.zlanguage like '"
                    + language
                    + "' left join zpicture on zattraction.zpicture=zpicture.ZIMAGEFILENAME  left join ztrip on ztrip.zismain=1 left join zvisit on zvisit.zattraction=zattraction.z_pk  and zvisit.ztrip=ztrip.z_pk ";
            String boundsFilter = "   (ZATTRACTION.ZLATITUDE BETWEEN " + bounds.south + " AND " + bounds.north
                    + " AND zattraction.zlongitude BETWEEN " + bounds.west + " AND " + bounds.east + ")";
            String whereClause = " and ( " + boundsFilter + " ) ";
            String query = (!AppUtils.isEmpty(search) ? buildSearchClause(search) : " ") +
                    (currentPoi.poiId > 0 ? " zattraction.z_pk!=" + currentPoi.poiId + " and " : "") +
                    buildCategoryClause((List) categoryIds) +
                    "  and   zattraction.ZISACTIVE=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) " +
                    (subjectId > 0 ? " and zsubject.zidmtrip = " + subjectId : "") + " " +
                    whereClause +
                    QueryColumns.sortOrderFromLocation(sortField, currentPoi, true);
            return database2.query("zattraction", joinClause, columns, query, new String[0], null);
        } catch (Throwable error) {
            AppUtils.logException(error, false);
            return null;
        }
    }

    public final PointOfInterest2 loadCurrentAccommodation() {
        Cursor cursor = null;
        try {
            String[] fields = QueryColumns.attractionIdColumns;
            String joinClause = " left join zvisit on ztrip.z_pk=zvisit.ztrip left join zperiodtype on zperiodtype.zidmtrip=zvisit.zperiodtype left join zattraction on zvisit.zattraction=zattraction.z_pk  left join zsubject on zattraction.zsubject=zsubject.z_pk  left join ZTRANSLATION on zattraction.z_pk=ZTRANSLATION.zattraction and  ZTRANSLATION.zlanguage like '"
                    + language + "'   left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY ";
            String filter = "ztrip.ZISTEMPLATE!=1 and ztrip.zismain=1 and zperiodtype.ZISACCOMMODATION=1 and  zvisit.zdaynumber= ztrip.ZCURRENTDAYNUMBER";
            cursor = database2.query("ztrip", joinClause, fields, filter, new String[0],
                    "zvisit.zdaynumber limit 1");
            if (cursor != null && cursor.moveToNext()) {
                PointOfInterest2 accommodation = new PointOfInterest2(cursor.getInt(cursor.getColumnIndex("_id")));
                accommodation.setLatitude(cursor.getDouble(cursor.getColumnIndex("ZA_ZLATITUDE")));
                accommodation.setLongitude(cursor.getDouble(cursor.getColumnIndex("ZA_ZLONGITUDE")));
                accommodation.name = cursor.getString(cursor.getColumnIndex("ZA_ZNAME"));
                accommodation.poiCode = cursor.getInt(cursor.getColumnIndex("ZA_ZIDMTRIP"));
                accommodation.scale = cursor.getFloat(cursor.getColumnIndex("ZA_ZRATING"));
                accommodation.subjectId = resolveSubjectId(cursor, cursor.getInt(cursor.getColumnIndex("ZA_ZCATEGORY_ZIDMTRIP")));
                accommodation.mapLink = cursor.getString(cursor.getColumnIndex("ZA_ZPICTURE"));
                accommodation.subjectIconId = AppUtils.parseColor(cursor.getString(cursor.getColumnIndex("ZA_MAINCOLOR")));
                accommodation.subjectLabel = cursor.getString(cursor.getColumnIndex("ZSYMBOL"));
                accommodation.remark = cursor.getString(cursor.getColumnIndex("ZA_HAS_YELP"));
                accommodation.visible = cursor.getInt(cursor.getColumnIndex("ZSHOW_RATING")) == 1;
                return accommodation;
            }
        } catch (Throwable error) {
            AppUtils.logException(error, false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public final OsmTag loadSubjectInfo(int subjectId) {
        Cursor cursor = null;
        try {
            String[] fields = QueryColumns.subjectColumnsWithTranslation;
            String joinClause = " left join ZSUBJECTtranslation on ZSUBJECT.z_pk=ZSUBJECTtranslation.zsubject  and ZSUBJECTtranslation.zlanguage like '"
                    + language + "'";
            String filter = "ZSubject.Zidmtrip = " + subjectId;
            cursor = database2.query("ZSubject", joinClause, fields, filter, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                OsmTag tag = new OsmTag();
                String mainColor = cursor.getString(cursor.getColumnIndex("ZA_MAINCOLOR"));
                String iconColor = cursor.getString(cursor.getColumnIndex("ZA_ICONCOLOR"));
                String symbol = cursor.getString(cursor.getColumnIndex("ZSYMBOL"));
                tag.symbol = AppUtils.isEmpty(symbol) ? Constants.DEFAULT_SYMBOL : symbol;
                tag.mainColor = AppUtils.isEmpty(mainColor) ? 0 : Color.parseColor(mainColor);
                tag.iconColor = AppUtils.isEmpty(iconColor) ? -1 : Color.parseColor(iconColor);
                tag.subjectId = subjectId;
                // Built-in subjects use a localized label instead of the stored translation
                switch (subjectId) {
                    case 900000:
                        tag.label = context.getString(R.string.Accommodation);
                        break;
                    case 900006:
                        tag.label = context.getString(R.string.Add_a_place);
                        break;
                    case 900007:
                        tag.label = context.getString(R.string.Other_destinations);
                        break;
                    case 900008:
                        tag.label = context.getString(R.string.Book_your_hotel);
                        break;
                    case 900009:
                        tag.label = context.getString(R.string.Premium_Guide);
                        break;
                    default:
                        tag.label = cursor.getString(cursor.getColumnIndex("ZSUBJECT_TRANSLATION"));
                        break;
                }
                return tag;
            }
        } catch (Throwable error) {
            AppUtils.logException(error, false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public final Cursor queryAttractionsByDistance(int subjectId, a_2 point, String search, ArrayList<Integer> categoryIds) {
        new Tracker2();
        Cursor results;
        try {
            String[] columns = QueryColumns.withDistanceColumns(point, QueryColumns.attractionListLocalizedColumns);
            String whereSubject = " zsubject.zidmtrip= " + subjectId;
            String joinClause = "left join zsubject on zattraction.zsubject=zsubject.z_pk   left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY "
                    + getCategoryJoinClause() + getCityJoinClause()
                    + " left join zpoivisit on zpoivisit.zattraction=zattraction.z_pk  left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk and ZTRANSLATION.zlanguage like '"
                    + language
                    + "'  left join zpicture on zattraction.zpicture=zpicture.ZIMAGEFILENAME  left join ztrip on ztrip.zismain=1 left join zvisit on zvisit.zattraction=zattraction.z_pk  and zvisit.ztrip=ztrip.z_pk ";
            String query = " zattraction.ZISACTIVE=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) and (" + whereSubject + ") " + getCityFilterClause(false, false) + " and " + (!AppUtils.isEmpty(search) ? buildSearchClause(search) : " ") + " " + buildCategoryClause((List) categoryIds) + QueryColumns.sortOrderWithDistance("distance", point, true);
            results = database2.query("zattraction", joinClause, columns, query, new String[0], null);
        } catch (Throwable error) {
            AppUtils.logException(error, false);
            results = null;
        }
        return results;
    }

    public final Cursor queryTourAttractions(String search, int cityId) {
        Cursor cursor;
        try {
            String[] columns = QueryColumns.attractionPriceColumns;
            String joinClause = "left join zmodeltag on zmodeltag.zpoi=zattraction.z_pk left join ztag on zmodeltag.ztag=ztag.z_pk left join ZPOIRELATION on ZPOIRELATION.zfrompoi=zattraction.z_pk left join zsubject on zsubject.z_pk=zattraction.zsubject "
                    + getCityJoinClause()
                    + "  left join zpoivisit on zpoivisit.zattraction=zattraction.z_pk  left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk and  ZTRANSLATION.zlanguage like '"
                    + language
                    + "' left join zpoipricecategory on zpoipricecategory.zattraction=zattraction.z_pk  left join zpicture on zattraction.zpicture=zpicture.ZIMAGEFILENAME   left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY ";
            String query = "zattraction.ZISACTIVE=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null)  and zsubject.ztype='tour' and ztag.zidmtrip=69 and ZPOIRELATION.ztopoi not null and ZPOIRELATION.ztopoi in (select zattraction.z_pk from zattraction left join zsubject on zsubject.z_pk=zattraction.zsubject where zattraction.ZISACTIVE=1  and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null)  and zsubject.zidmtrip="
                    + cityId + ")  " + getCityFilterClause(false, false) + "  and zsubject.ztype not like 'free_text' " + (!AppUtils.isEmpty(search) ? " and " + buildSearchClause(search) : "     ") + " order by zattraction.zpopularityrank desc , ZATTRACTION.ZNAME COLLATE NOCASE  asc ";
            cursor = database2.query("zattraction", joinClause, columns, query, new String[0], null);
        } catch (Throwable error) {
            AppUtils.logException(error, false);
            cursor = null;
        }
        return cursor;
    }

    public final Cursor queryAttractionsByTag(String search, int subjectId, int tagId) {
        Cursor cursor;
        try {
            String[] columns = QueryColumns.attractionPriceDetailColumns;
            String joinClause = "left join zmodeltag on zmodeltag.zpoi=zattraction.z_pk left join ztag on zmodeltag.ztag=ztag.z_pk left join zsubject on zattraction.zsubject=zsubject.z_pk   left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY "
                    + getCategoryJoinClause() + getCityJoinClause()
                    + " left join zpoivisit on zpoivisit.zattraction=zattraction.z_pk  left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk and ZTRANSLATION.zlanguage='"
                    + language
                    + "' left join zpoipricecategory on zpoipricecategory.zattraction=zattraction.z_pk  left join zpicture on zattraction.zpicture=zpicture.ZIMAGEFILENAME ";
            // Tag 69 is used when no tag is given
            int geoFenceId = tagId <= 0 ? 69 : tagId;
            String query = "ztag.zidmtrip=" + geoFenceId +
                    (subjectId == 900011
                            ? " and    (zattraction.ZGEOFENCE_POSITION>0 and zsubject.ZIS_SELECTED_BY_USER=1) " : "") +
                    " and zsubject.zidmtrip=" + subjectId +
                    getCityFilterClause(subjectId == 900001, false) +
                    "  and zsubject.ztype not like 'free_text' " +
                    (!AppUtils.isEmpty(search) ? " and " + buildSearchClause(search) : " and ") +
                    " zattraction.ZISACTIVE=1  and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) " +
                    QueryColumns.sortOrderClause("popularityRank");
            cursor = database2.query("zattraction", joinClause, columns, query, new String[0], null);
        } catch (Throwable error) {
            AppUtils.logException(error, false);
            cursor = null;
        }
        return cursor;
    }

    public final Cursor queryAttractionsWithPrice(String search, int subjectId, String sortField, ArrayList<Integer> categoryIds) {
        Cursor cursor;
        try {
            String[] columns = QueryColumns.concatColumns(QueryColumns.attractionListLocalizedColumns,
                    "min(zpoipricecategory.zprice) as ZA_ZPRICECAT",
                    "zattraction.ZBOOKINGID as ZA_ZBOOKINGID");
            String joinClause = " left join zsubject on zattraction.zsubject=zsubject.z_pk   left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY "
                    + getCategoryJoinClause() + getCityJoinClause()
                    + " left join zpoivisit on zpoivisit.zattraction=zattraction.z_pk  left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk  and ZTRANSLATION.zlanguage like '"
                    + language
                    + "' left join zpoipricecategory on zpoipricecategory.zattraction=zattraction.z_pk  left join zpicture on zattraction.zpicture=zpicture.ZIMAGEFILENAME  left join ztrip on ztrip.zismain=1 left join zvisit on zvisit.zattraction=zattraction.z_pk  and zvisit.ztrip=ztrip.z_pk ";
            // 900000: accommodation, 900001: favorites, 900011: geofenced places
            String condition = "";
            if (subjectId == 900000) {
                condition = " zsubject.ztype='accommodation'";
            } else if (subjectId == 900001) {
                condition = " (zattraction.zfavorite=1 and zsubject.ZIS_SELECTED_BY_USER=1) ";
            } else if (subjectId == 900011) {
                condition = " (zattraction.ZGEOFENCE_POSITION>0 and zsubject.ZIS_SELECTED_BY_USER=1) ";
            } else {
                condition = "zsubject.zidmtrip=" + subjectId;
            }
            String whereClause = condition + getCityFilterClause(subjectId == 900001, false) +
                    "  and zsubject.ztype not like 'free_text' and " +
                    (!AppUtils.isEmpty(search) ? buildSearchClause(search) : " ") +
                    buildCategoryClause((List) categoryIds) +
                    "  and zattraction.ZISACTIVE=1  and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null)  " +
                    QueryColumns.sortOrderClause(sortField);
            cursor = database2.query("zattraction", joinClause, columns, whereClause, new String[0], null);
        } catch (Throwable error) {
            AppUtils.logException(error, false);
            cursor = null;
        }
        return cursor;
    }

    public final Cursor queryAttractionsByFilter(int subjectId, String sortField, ArrayList<Integer> categoryIds, a_2 point, String search) {
        Cursor cursor;
        try {
            String[] columns = QueryColumns.concatColumns(
                    QueryColumns.withDistanceColumns(point, QueryColumns.attractionListLocalizedColumns),
                    new String[0]);
            String joinClause = " left join zsubject on zattraction.zsubject=zsubject.z_pk   left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY "
                    + getCategoryJoinClause() + getCityJoinClause()
                    + " left join zpoivisit on zpoivisit.zattraction=zattraction.z_pk  left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk and ZTRANSLATION.zlanguage like '"
                    + language
                    + "' left join zpicture on zattraction.zpicture=zpicture.ZIMAGEFILENAME  left join ztrip on ztrip.zismain=1 left join zvisit on zvisit.zattraction=zattraction.z_pk  and zvisit.ztrip=ztrip.z_pk ";
            // 900000: accommodation, 900001: favorites, 900011: geofenced places
            String condition = subjectId != 900001
                    ? subjectId == 900000 ? " zsubject.ztype='accommodation'"
                    : subjectId == 900011 ? " (zattraction.ZGEOFENCE_POSITION>0 and zsubject.ZIS_SELECTED_BY_USER=1) "
                    : "zsubject.zidmtrip=" + subjectId
                    : " (zattraction.zfavorite=1 and zsubject.ZIS_SELECTED_BY_USER=1) ";
            String query = condition + getCityFilterClause(subjectId == 900001, false) + "  and zsubject.ztype not like 'free_text' and " + (!AppUtils.isEmpty(search) ? buildSearchClause(search) : " ") + buildCategoryClause((List) categoryIds) + " and zattraction.ZISACTIVE=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) " + QueryColumns.sortOrderWithDistance(sortField, point, true);
            cursor = database2.query("zattraction", joinClause, columns, query, new String[0], null);
        } catch (Throwable error) {
            AppUtils.logException(error, false);
            cursor = null;
        }
        return cursor;
    }
}
