package com.velbevik.dao;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;

import com.depaso.euskadiguide.R;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.velbevik.dao.projections.BoundingBoxColumns;
import com.velbevik.dao.services.AutoSyncHelper;
import com.velbevik.license.Synchronisation;
import com.velbevik.model.AccountPrefs;
import com.velbevik.model.AncillaryInfo;
import com.velbevik.model.Article;
import com.velbevik.model.ArticleItem;
import com.velbevik.model.Category;
import com.velbevik.model.CategoryInfo;
import com.velbevik.model.City;
import com.velbevik.model.ContentPeriod;
import com.velbevik.model.GuideInfo;
import com.velbevik.model.Currency2;
import com.velbevik.model.ItemRef;
import com.velbevik.model.ItemType;
import com.velbevik.model.JournalItem;
import com.velbevik.model.LocatedItem;
import com.velbevik.model.PlaceBooking;
import com.velbevik.model.PoiNote;
import com.velbevik.model.PoiQuery;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.model.PointOfInterest;
import com.velbevik.model.RecordInfo;
import com.velbevik.model.SortableItem;
import com.velbevik.model.StampedText;
import com.velbevik.model.SuggestedPicture;
import com.velbevik.model.TripPointOfInterest;
import com.velbevik.model.TypedValue;
import com.velbevik.model.UserRating;
import com.velbevik.osm.geo.GeoBounds;
import com.velbevik.osm.geo.OsmLocation;
import com.velbevik.osm.geo.OsmTag;
import com.velbevik.osm.views.overlays.AbstractMarkerMapView;
import com.velbevik.osm.views.overlays.IconMarkerItem;
import com.velbevik.storage.StoragePaths;
import com.velbevik.time.Recurrence;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Constants;
import com.velbevik.util.ErrorLogger;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.GuideUtils;
import com.velbevik.util.PlistParser;
import com.velbevik.util.PreferencesHelper;
import com.velbevik.util.SessionUtils;
import com.velbevik.util.Tracker2;
import com.velbevik.util.Utils;
import com.velbevik.view.AbstractMainMtripActivity;
import com.velbevik.view.ActionCallback;
import com.velbevik.view.SavedItem;
import com.velbevik.view.comparator.RatingComparator;
import com.velbevik.view.fragment.CityListItem;
import com.velbevik.view.model.GuideCategory;
import org.json.JSONArray;
import org.json.JSONObject;
import org.mapsforge.a.a.a_2;
import org.mapsforge.android.maps.c.f;
import org.xml.sax.InputSource;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Gateway class for database transactions.
 * Database access for trip info, visits, reviews, picture credits, articles and sub-articles.
 * Loads single attractions from the database, with their address, media, visit and booking
 * details, and reads the encrypted app parameters.
 * Loads and queries attraction rows for the map overlays, markers and article lookups.
 */
public class AttractionDao {
    private static final String TABLE ="zcategory";

    private static final String TABLE_JOIN = "  left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY ";

    private static final String INNER_JOIN_CITY = " left join ZCITY on ZBOUNDINGBOX.ZCITY=ZCITY.Z_PK ";

    private static final String INNER_JOIN_CITY_AREA1 = " left join ZCITYAREA on ZBOUNDINGBOX.ZCITYAREA=ZCITYAREA.z_pk ";

    private static final int TOUR_TAG_ID = 202;

    /** Cache of the metro lines loaded from the plist file. */
    private HashMap<String, String> cache;

    public Context context;

    /** Restricts lookups to the main city. */
    boolean guideEnabled;

    /** {@link LocalDao} instance to perform tasks. */
    protected LocalDao database2;

    /** Language code used for translated content. */
    protected String language;

    /** Locale the app shows its numbers and prices in. */
    public Locale locale;

    /** Reusable values for update statements. */
    protected ContentValues values = new ContentValues();

    boolean cityFromCityColumn = false;

    /** Whether bounding boxes are resolved by city area instead of city. */
    public boolean useCityArea=false;

    private static int getIntOrMinusOne(Cursor cursor, int columnIndex) {
        if (!cursor.isNull(columnIndex)) {
            return cursor.getInt(columnIndex);
        }
        return -1;
    }

    // Returns the given language code if the guide provides it, otherwise the guide's first language.
    public final String getColumnNames(String language2) {
        if (language2 == null || language2.length() <= 0) {
            return getFirstLanguage();
        }
        Cursor cursor = null;
        try {
            cursor = this.database2.query("ZLANGUAGE", new String[]{"zcode"}, " zcode like '" + language2.replace("'", "''") + "'", (String) null);
            if (cursor != null && cursor.getCount() > 0) {
                return language2;
            }
        } catch (Exception e) {
            AppUtils.logException(e, false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return getFirstLanguage();
    }

    public final ArrayList<String> beginTransaction() {
        Cursor cursor = null;
        try {
            ArrayList<String> cityAreaProdSkus = new ArrayList<>();
            cursor = this.database2.rawQuery("select ZPRODUCTSKU from zcity where zguide=1");
            while (cursor != null && cursor.moveToNext()) {
                cityAreaProdSkus.add(cursor.getString(0));
            }
            return cityAreaProdSkus;
        } catch (Throwable th) {
            AppUtils.logException(th, false);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public final boolean hasAccommodations() {
        boolean found = false;
        Cursor cursor = null;
        try {
            String join = " left join zsubject on zattraction.zsubject=zsubject.z_pk    left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY " + getCityJoinClause() + " left join zpoivisit on zpoivisit.zattraction=zattraction.z_pk  left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk and ZTRANSLATION.zlanguage like '" + this.language + "'";
            cursor = this.database2.rawQuery(" select zattraction.z_pk from zattraction " + join + " where zsubject.ztype='accommodation' " + getCityFilterClause(false, false) + "  and zattraction.ZISACTIVE=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null)   limit 1");
            if (cursor != null && cursor.moveToFirst()) {
                found = true;
            }
        } catch (Throwable th) {
            AppUtils.logException(th, false);
            return found;
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return found;
    }

    private String getCityJoinClause() {
        StringBuffer cityJoinClause = new StringBuffer();
        if (!this.useCityArea) {
            cityJoinClause.append(" left join ZCITY  on zattraction.zcity=zcity.z_pk left outer join ZCITYAREA on ZCITYAREA.z_pk=zattraction.ZCITYAREA ");
        } else {
            cityJoinClause.append(" left outer join ZCITYAREA on ZCITYAREA.z_pk=zattraction.ZCITYAREA ");
        }
        cityJoinClause.append("  left  join ZCITYAREATRANSLATION on  ZCITYAREATRANSLATION.ZCITYAREA=zattraction.ZCITYAREA  and   ZCITYAREATRANSLATION.zlanguage like '" + this.language + "' ");
        return cityJoinClause.toString();
    }

    private String getCityFilterClause(boolean includePrice, boolean includeCitiesWithNullFlag) {
        if (includePrice) {
            return " ";
        }
        if (this.useCityArea) {
            if (includeCitiesWithNullFlag) {
                return " and (zcityarea.zismain=1 or zcityarea.z_pk is null or zcityarea.z_pk <1)";
            }
            return " and zcityarea.zismain=1 ";
        } else if (!this.cityFromCityColumn) {
            return " ";
        } else {
            if (includeCitiesWithNullFlag) {
                return " and (zcity.zismain=1 or zcity.z_pk is null or zcity.z_pk <1)";
            }
            return " and zcity.zismain=1";
        }
    }

    private String buildSearchClause(String query) {
        return "(" + Utils.getSearchColumn("ZATTRACTION.ZNAME", this.context) + " like '%" + Utils.removeAccents(query.replaceAll("'", "''")) + "%'  OR  ( " + Utils.getSearchColumn("ZTRANSLATION.zname", this.context) + " like '%" + Utils.removeAccents(query.replaceAll("'", "''")) + "%'" + " ))  and ";
    }

    public final int isOpen() {
        Cursor cursor = null;
        try {
            cursor = this.database2.queryGrouped("zguide", new String[]{"zidmtrip"}, null, null, null);
            return (cursor == null || !cursor.moveToFirst()) ? -1 : cursor.getInt(0);
        } catch (Throwable th) {
            AppUtils.logException(th, false);
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private String getCategoryJoinClause() {
        StringBuffer sb = new StringBuffer();
        sb.append("  left  join ZCATEGORYTRANSLATION on  ZCATEGORYTRANSLATION.ZCATEGORY=zattraction.ZCATEGORY ");
        sb.append(" and   ZCATEGORYTRANSLATION.zlanguage like '" + this.language + "' ");
        return sb.toString();
    }

    private static String buildCategoryClause(List<Integer> list) {
        try {
            if (list != null && !list.isEmpty()) {
                StringBuffer ids = new StringBuffer();
                for (int i = 0; i < list.size(); i++) {
                    Integer categoryId = list.get(i);
                    if (categoryId != null && categoryId.intValue() > 0) {
                        ids.append(categoryId + ",");
                    }
                }
                String clause = Utils.removeTrailingSeparator(",", ids.toString());
                if (AppUtils.isNullOrEmpty(clause)) {
                    clause = " ( ZCATEGORY.ZNAME like '%%' ) ";
                } else {
                    clause = " (ZCATEGORY.zidmtrip in ( " + clause + " ) ) ";
                }
                return clause;
            }
        } catch (Exception e) {
            // falls back to matching every category
        }
        return " ( ZCATEGORY.ZNAME like '%%' ) ";
    }

    public AttractionDao(Context context2) {
        this(context2, SessionUtils.getInstance(context2).getCurrentGuideKey());
    }

    public AttractionDao(Context context2, String categoryId) {
        this(context2, categoryId, (byte) 0);
    }

    public AttractionDao(Context context2, String categoryId, byte b) {
        this.useCityArea = false;
        this.values = new ContentValues();
        this.cityFromCityColumn = false;
        new Tracker2();
        this.context = context2;
        this.database2 = new LocalDao(this.context, StoragePaths.poiDbName(categoryId, context2));
        this.useCityArea = hasCaFailure();
        this.cityFromCityColumn = isParamEnabled(this.context.getString(R.string.ERROR_CODE_F_BY_CF));
        this.guideEnabled = this.useCityArea || this.cityFromCityColumn;
        String currentCode = AppPreferences.normalizeLanguage(AppPreferences.getLocale(this.context).getLanguage());
        this.language = getColumnNames(currentCode);
        this.locale = AppPreferences.getLocale(this.context);
    }

    public AttractionDao(Context context2, String categoryId, char type) {
        this.useCityArea = false;
        this.values = new ContentValues();
        this.cityFromCityColumn = false;
        new Tracker2();
        this.context = context2;
        this.database2 = new LocalDao(this.context, StoragePaths.poiDbName(categoryId, context2));
    }

    public final void rawQuery(String language2) {
        this.language = getColumnNames(AppPreferences.normalizeLanguage(language2));
    }

    public final Cursor queryAttractions(String filter, int selectedTab, String sort, List<Integer> list) {
        Cursor c;
        try {
            String favoriteClause = " (zattraction.zfavorite=1 and zsubject.ZIS_SELECTED_BY_USER=1) ";
            boolean isSelectedTab = selectedTab == 900001;
            String completePredifinedWhereClause = " left join zsubject on zattraction.zsubject=zsubject.z_pk   left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY " + getCategoryJoinClause() + getCityJoinClause() + " left join zpoivisit on zpoivisit.zattraction=zattraction.z_pk " + " left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk " + " and ZTRANSLATION.zlanguage like '" + this.language + "' " + (isSelectedTab ? " left join zpoipricecategory on zpoipricecategory.zattraction=zattraction.z_pk " : "") + " left join ztrip on ztrip.zismain=1 left join zvisit on zvisit.zattraction=zattraction.z_pk " + " and zvisit.ztrip=ztrip.z_pk ";
            boolean hasSearch = !AppUtils.isNullOrEmpty(filter);
            String searchWhereClause = (!isSelectedTab ? (selectedTab == 900000 ? " zsubject.ztype='accommodation'" : selectedTab == 900011 ? " (zattraction.ZGEOFENCE_POSITION>0 and zsubject.ZIS_SELECTED_BY_USER=1) " : "zsubject.zidmtrip=" + selectedTab) : favoriteClause) + getCityFilterClause(isSelectedTab, false) + "  and zsubject.ztype not like 'free_text' and " + (hasSearch ? buildSearchClause(filter) : " ") + buildCategoryClause(list) + "  and zattraction.ZISACTIVE=1 " + "and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null)  ";
            String completeWhereClause = searchWhereClause + QueryColumns.sortOrderClause(sort);
            String substring;
            if (!hasSearch && "cityArea.name".equalsIgnoreCase(sort)) {
                substring = " (SELECT count(distinct(CASE WHEN ZCITYAREATRANSLATION.zname IS NOT NULL and ZCITYAREATRANSLATION.zname  not like '' THEN ZCITYAREATRANSLATION.zname ELSE ZCITYAREA.ZNAME END))  FROM zattraction  " + completePredifinedWhereClause + " where " + searchWhereClause + " ) as SECTION_COUNT";
            } else if (!hasSearch && "municipality".equalsIgnoreCase(sort)) {
                substring = " (SELECT count(distinct(ZATTRACTION.ZMUNICIPALITY)) FROM zattraction " + completePredifinedWhereClause + " where  " + searchWhereClause + " ) as SECTION_COUNT";
            } else if (!hasSearch && "cityArea.name_header".equalsIgnoreCase(sort)) {
                substring = " count((CASE WHEN ZCITYAREATRANSLATION.zname IS NOT NULL and ZCITYAREATRANSLATION.zname  not like '' THEN ZCITYAREATRANSLATION.zname ELSE ZCITYAREA.ZNAME END))   as  ITEM_NUMBER_OF_SECTION , sum((case when zattraction.ZCITYAREA is null then 1 else 0 end   )) as ITEM_NUMBER_OF_SECTION_EMPTY";
            } else if (!hasSearch && "municipality_header".equalsIgnoreCase(sort)) {
                substring = " count(zattraction.ZMUNICIPALITY)    as ITEM_NUMBER_OF_SECTION , sum((case when zattraction.ZMUNICIPALITY is null and ZATTRACTION.ZMUNICIPALITY not like '' then 1 else 0 end   )) as ITEM_NUMBER_OF_SECTION_EMPTY";
            } else {
                substring = "";
            }
            if (!hasSearch && "cityArea.name_header".equalsIgnoreCase(sort) || !hasSearch && "municipality_header".equalsIgnoreCase(sort)) {
                String completePredifinedWhereClause2 = " left join zsubject on zattraction.zsubject=zsubject.z_pk   left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY " + getCategoryJoinClause() + getCityJoinClause() + " left join zpoivisit on zpoivisit.zattraction=zattraction.z_pk " + " left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk " + " and ZTRANSLATION.zlanguage like '" + this.language + "' " + (isSelectedTab ? " left join zpoipricecategory on zpoipricecategory.zattraction=zattraction.z_pk " : "");
                c = this.database2.query("zattraction", completePredifinedWhereClause2 + " left join zpicture on zattraction.zpicture=zpicture.ZIMAGEFILENAME " + " and zattraction.z_pk=zpicture.zattraction ", new String[]{substring, QueryColumns.translatedOrDefault("ZCITYAREATRANSLATION.zname", " CASE WHEN ZCITYAREA.ZNAME  IS NOT NULL and ZCITYAREA.ZNAME   not like '' THEN  ZCITYAREA.ZNAME else '' END ") + " as ZCITYAREA_ZNAME", " CASE WHEN ZATTRACTION.ZMUNICIPALITY  IS NOT NULL and ZATTRACTION.ZMUNICIPALITY   not like '' THEN  ZATTRACTION.ZMUNICIPALITY else '" + this.context.getString(R.string.Others) + "' END as ZA_ZMUNICIPALITY"}, completeWhereClause, new String[0], null);
            } else {
                String[] cols = isSelectedTab ? !AppUtils.isNullOrEmpty(substring) ? QueryColumns.concatColumns(QueryColumns.attractionListUsageColumns, " zpoipricecategory.zprice as ZA_ZPRICECAT", "zattraction.ZBOOKINGID as ZA_ZBOOKINGID", substring, QueryColumns.translatedOrDefault("ZCITYAREATRANSLATION.zname", " CASE WHEN ZCITYAREA.ZNAME  IS NOT NULL and ZCITYAREA.ZNAME   not like '' THEN  ZCITYAREA.ZNAME else '' END ") + " as ZCITYAREA_ZNAME", " CASE WHEN ZATTRACTION.ZMUNICIPALITY  IS NOT NULL and ZATTRACTION.ZMUNICIPALITY   not like '' THEN  ZATTRACTION.ZMUNICIPALITY else '" + this.context.getString(R.string.Others) + "' END as ZA_ZMUNICIPALITY") : QueryColumns.concatColumns(QueryColumns.attractionListUsageColumns, " zpoipricecategory.zprice as ZA_ZPRICECAT", "zattraction.ZBOOKINGID as ZA_ZBOOKINGID", QueryColumns.translatedOrDefault("ZCITYAREATRANSLATION.zname", " CASE WHEN ZCITYAREA.ZNAME  IS NOT NULL and ZCITYAREA.ZNAME   not like '' THEN  ZCITYAREA.ZNAME else '' END ") + " as ZCITYAREA_ZNAME", " CASE WHEN ZATTRACTION.ZMUNICIPALITY  IS NOT NULL and ZATTRACTION.ZMUNICIPALITY   not like '' THEN  ZATTRACTION.ZMUNICIPALITY else '" + this.context.getString(R.string.Others) + "' END as ZA_ZMUNICIPALITY") : !AppUtils.isNullOrEmpty(substring) ? QueryColumns.concatColumns(QueryColumns.attractionListUsageColumns, substring, QueryColumns.translatedOrDefault("ZCITYAREATRANSLATION.zname", " CASE WHEN ZCITYAREA.ZNAME  IS NOT NULL and ZCITYAREA.ZNAME   not like '' THEN  ZCITYAREA.ZNAME else '' END ") + " as ZCITYAREA_ZNAME", " CASE WHEN ZATTRACTION.ZMUNICIPALITY  IS NOT NULL and ZATTRACTION.ZMUNICIPALITY   not like '' THEN  ZATTRACTION.ZMUNICIPALITY else '" + this.context.getString(R.string.Others) + "' END as ZA_ZMUNICIPALITY") : QueryColumns.concatColumns(QueryColumns.attractionListUsageColumns, QueryColumns.translatedOrDefault("ZCITYAREATRANSLATION.zname", " CASE WHEN ZCITYAREA.ZNAME  IS NOT NULL and ZCITYAREA.ZNAME   not like '' THEN  ZCITYAREA.ZNAME else '' END ") + " as ZCITYAREA_ZNAME", " CASE WHEN ZATTRACTION.ZMUNICIPALITY  IS NOT NULL and ZATTRACTION.ZMUNICIPALITY   not like '' THEN  ZATTRACTION.ZMUNICIPALITY else '" + this.context.getString(R.string.Others) + "' END as ZA_ZMUNICIPALITY");
                c = this.database2.query("zattraction", completePredifinedWhereClause + " left join zpicture on zattraction.zpicture=zpicture.ZIMAGEFILENAME " + (!hasSearch && "municipality_header".equalsIgnoreCase(sort) || !hasSearch && "cityArea.name_header".equalsIgnoreCase(sort) ? " and zattraction.z_pk=zpicture.zattraction " : ""), cols, completeWhereClause, new String[0], null);
            }
        } catch (Throwable th) {
            AppUtils.logException(th, false);
            c = null;
        }
        return c;
    }

    // First language of the guide, or "en" when none can be read.
    public final String getFirstLanguage() {
        String language2 = "en";
        Cursor cursor = null;
        try {
            cursor = this.database2.rawQuery("select zcode from ZLANGUAGE order by zposition asc");
            if (cursor != null && cursor.moveToFirst()) {
                language2 = cursor.getString(0);
            }
        } catch (Exception e) {
            AppUtils.logException(e, false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return language2;
    }

    private int readNameNodeOffset(int nameOffset, Context context2) throws IOException {
        DataInputStream streetNamesInput = new DataInputStream(new FileInputStream(StoragePaths.getInstance(context2).getRouteDirForTrip(this) + "/name_to_nodes_dat.PNG"));
        try {
            streetNamesInput.skipBytes(nameOffset * 4);
            return streetNamesInput.readInt();
        } finally {
            streetNamesInput.close();
        }
    }

    private double[] readNodeCoordinates(int nodeIndex, Context context2) throws IOException {
        DataInputStream nodeDataInput = new DataInputStream(new FileInputStream(StoragePaths.getInstance(context2).getRouteDirForTrip(this) + "/coord_streets_node_dat.PNG"));
        try {
            nodeDataInput.skipBytes(nodeIndex * 16);
            return new double[]{nodeDataInput.readDouble(), nodeDataInput.readDouble()};
        } finally {
            nodeDataInput.close();
        }
    }

    // Node list of a street: -2 starts a new segment, -1 ends the street.
    public final ArrayList<ArrayList<a_2>> readStreetPolylines(int streetIndex, Context context2) {
        ArrayList<ArrayList<a_2>> streetSegments = new ArrayList<>();
        try {
            DataInputStream streetNamesInput = new DataInputStream(new FileInputStream(StoragePaths.getInstance(context2).getRouteDirForTrip(this) + "/name_to_nodes_dat.PNG"));
            try {
                streetNamesInput.skipBytes((streetIndex + 1) * 4);
                int streetNameOffset = streetNamesInput.readInt();
                ArrayList<a_2> currentSegment = new ArrayList<>();
                while (true) {
                    int nodeIndex = readNameNodeOffset(streetNameOffset, context2);
                    if (nodeIndex == -1) {
                        streetSegments.add(currentSegment);
                        break;
                    } else if (nodeIndex == -2) {
                        streetSegments.add(currentSegment);
                        currentSegment = new ArrayList<>();
                    } else {
                        double[] coordinates = readNodeCoordinates(nodeIndex, context2);
                        currentSegment.add(new a_2(coordinates[0], coordinates[1]));
                    }
                    streetNameOffset++;
                }
            } finally {
                streetNamesInput.close();
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        }
        return streetSegments;
    }

    public final Cursor queryNearbyAttractions(String filter, int subjectId, String sort, ArrayList<Integer> categoryIds, Date startDate, Date endDate, Location location) {
        Cursor c = null;
        try {
            String[] defaultColumns;
            String join = " left join zsubject on zattraction.zsubject=zsubject.z_pk " + "  left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY " + getCategoryJoinClause() + getCityJoinClause() + (this.useCityArea ? " left join ZCITY " + " on zattraction.zcity=zcity.z_pk " : "") + " left join zpoivisit on zpoivisit.zattraction=zattraction.z_pk " + " left join ZOPERATIONHOURS on ZOPERATIONHOURS.zattraction=zattraction.z_pk" + " left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk" + " and ZTRANSLATION.zlanguage like '" + this.language + "' " + " left join zpicture on zattraction.zpicture=zpicture.ZIMAGEFILENAME " + " left join ztrip on ztrip.zismain=1 left join zvisit on zvisit.zattraction=zattraction.z_pk " + " and zvisit.ztrip=ztrip.z_pk ";
            long startSeconds = Utils.toServerSeconds(Utils.startOfDayOfDate(startDate).getTime());
            long endSeconds = Utils.toServerSeconds(Utils.startOfDayOfDate(endDate).getTime());
            if (location != null) {
                defaultColumns = QueryColumns.withDistanceColumn(location.getLatitude(), location.getLongitude(), QueryColumns.attractionListLocalizedColumns);
            } else {
                defaultColumns = QueryColumns.attractionListLocalizedColumns;
            }
            String where = "zsubject.zidmtrip=" + subjectId + getCityFilterClause(subjectId == 900001, false) + " and zsubject.ztype not like 'free_text' and " + (subjectId == 900011 ? " (zattraction.ZGEOFENCE_POSITION>0 and zsubject.ZIS_SELECTED_BY_USER=1)    and " : "") + (AppUtils.isNullOrEmpty(filter) ? " " : buildSearchClause(filter)) + buildCategoryClause(categoryIds) + "  and zattraction.ZISACTIVE=1 " + "and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) and " + "( (ZOPERATIONHOURS.zrangetype like 'all_year' and ZOPERATIONHOURS.zstate not like 'close') " + "or ((ZOPERATIONHOURS.zstartDate <= " + endSeconds + " and ZOPERATIONHOURS.zendDate >=" + startSeconds + ")) " + "or  ZOPERATIONHOURS.z_pk is null " + "or (ZOPERATIONHOURS.zondate between " + startSeconds + " and " + endSeconds + ")) ";
            c = this.database2.query("zattraction", join, defaultColumns, where + QueryColumns.sortOrderWithDistance(sort, null, false), new String[0], null);
        } catch (Throwable th) {
            AppUtils.logException(th, false);
            c = null;
        }
        return c;
    }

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

            cursor = database2.queryWithFlag("zattraction",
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
                    + (AppUtils.isNullOrEmpty(parameters) ? " " : buildSearchClause(parameters))
                    + buildCategoryClause(categories)
                    + "  and zattraction.ZISACTIVE=1"
                    + " and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) "
                    + " and (ZOPERATIONHOURS.zendDate >=" + seconds + "  or ZOPERATIONHOURS.zendDate is null) "
                    + QueryColumns.sortOrderClause(where);

            cursor = database2.query("zattraction",
                    join,
                    QueryColumns.attractionListColumns,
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

            GeoBounds bounds = GeoUtils.boundsAround(center, radiusInMetres);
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
                    poi.visitDuration = (cursor.getDouble(indexRating));
                    poi.categoryId = (cursor.getInt(indexCategoryIdmtrip));

                    current.category = poiId;
                    current.dayNumber = (cursor.getInt(indexChosenDay));
                    int insertInArray = cursor.getInt(indexPeriodIndex);
                    current.periodCode = (insertInArray);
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

	//return attraction from cursor for selected columns in attractionSummaryColumns
	private static PointOfInterest2 cursorToAttraction(Cursor cursor) {

		PointOfInterest2  v = new PointOfInterest2(cursor.getInt(cursor.getColumnIndex("_id")));


		v.setLatitude(cursor.getDouble(cursor.getColumnIndex("ZA_ZLATITUDE")));
		v.setLongitude(cursor.getDouble(cursor.getColumnIndex("ZA_ZLONGITUDE")));
		v.visitDuration=cursor.getDouble(cursor.getColumnIndex("ZA_ZDURATION"));
		v.scale = cursor.getFloat(cursor.getColumnIndex("ZA_ZRATING"));
		v.rating = v.scale;
		v.iconName=cursor.getString(cursor.getColumnIndex("ZCATEGORY_ZNAME"));
		v.usedInTrip = cursor.getInt(cursor.getColumnIndex("ZA_ZUSEDINTRIP"))==1?true:false;
		v.active = cursor.getInt(cursor.getColumnIndex("ZA_ZFAVORITE"))==1?true:false;
		v.rank=cursor.getInt(cursor.getColumnIndex("ZA_ZNUMBEROFVOTES"));
		v.categoryId = cursor.getInt(cursor.getColumnIndex("ZA_ZCATEGORY_ZIDMTRIP"));

        return v;
    }

	/**
	 * Returns the active, visible favorite attractions of genius subjects or categories
	 * that are not yet visited
	 *
	 * @return A list of @see PointOfInterest2 objects
	 */
	public final ArrayList<PointOfInterest2> getFavoriteAttractions2() {
		ArrayList<PointOfInterest2> items = new ArrayList<>();
		Cursor cursor = null;
		try {
			String join = "left join zvisit on zattraction.z_pk=zvisit.zattraction left join zsubject on zattraction.zsubject=zsubject.z_pk   left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY ";

			join += getCategoryJoinClause();

			String where =  " zattraction.ZISACTIVE=1  and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null)  and zattraction.zfavorite=1 and (zattraction.zmanuallydeletedfromtrip=0 OR zattraction.zmanuallydeletedfromtrip is Null) and ( (zsubject.ZIS_IN_GENIUS_FAV=1 ) or ( ZCATEGORY.ZIS_IN_GENIUS=1  )) and zattraction.z_pk not IN (SELECT zvisit.zattraction FROM zvisit)";

		cursor = database2.query("ZATTRACTION", join, QueryColumns.attractionSummaryColumns, where, new String[]{}, null);
		while (cursor != null && cursor.moveToNext()) {
			items.add(cursorToAttraction(cursor));
		}
		}catch (Throwable var20){
			AppUtils.logException(var20,false);
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		;
		return items;
	}

	public final int sumCategoryDuration(int categoryId){
		int result=0;
		Cursor cursor= null;
		try {
			String join = " left join zvisit on zattraction.z_pk=zvisit.zattraction left join zsubject on zattraction.zsubject=zsubject.z_pk   left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY ";

			String where =  " zattraction.ZISACTIVE=1  and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) and zattraction.zfavorite=1 and (zattraction.zmanuallydeletedfromtrip=0 OR zattraction.zmanuallydeletedfromtrip is Null) and ZCATEGORY.zidmtrip="
					+ categoryId
					+ " and zattraction.z_pk not IN (SELECT zvisit.zattraction FROM zvisit)";


		cursor = database2.query("ZATTRACTION",join,new String[]{"sum(ZATTRACTION.ZDURATION)"},where,null,null);
			if(cursor!=null && cursor.moveToFirst()){
				result = cursor.getInt(0);
			}
		}catch (Throwable var20){
			AppUtils.logException(var20,false);
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	public final int sumCategoryDurationForTrip(int categoryId){
		int result=0;
		Cursor cursor= null;
		try {


			String join =  " left join zsubject on zattraction.zsubject=zsubject.z_pk   left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY ";

			String where =  " zattraction.ZISACTIVE=1  and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) and ZCATEGORY.zidmtrip="
					+ categoryId
					+ " and  zattraction.zfavorite=1 and (zattraction.zmanuallydeletedfromtrip=0 OR zattraction.zmanuallydeletedfromtrip is Null)";


			cursor = database2.query("zattraction",join,new String[]{"sum(ZATTRACTION.ZDURATION)"},where,new String[]{},null);
			if(cursor!=null && cursor.moveToFirst()){
				result = cursor.getInt(0);
			}
		}catch (Throwable var20){
			AppUtils.logException(var20,false);
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Returns the active favorite attractions of genius subjects or categories.
	 *
	 *
	 * @return A list of @see PointOfInterest2 objects
	 */
	public final ArrayList<PointOfInterest2> getFavoriteSubjectAttractions() {
		ArrayList<PointOfInterest2> items = new ArrayList<>();
		Cursor cursor = null;
		try {
			String join = "left join zsubject on zattraction.zsubject=zsubject.z_pk   left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY ";
			join += getCategoryJoinClause();
			String where =  " zattraction.ZISACTIVE=1 and  ( (zsubject.ZIS_IN_GENIUS_FAV=1 ) or ( ZCATEGORY.ZIS_IN_GENIUS=1  )) and zattraction.zfavorite=1 and (zattraction.zmanuallydeletedfromtrip=0 OR zattraction.zmanuallydeletedfromtrip is Null)";

			cursor = database2.query("zattraction", join, QueryColumns.attractionSummaryColumns, where, new String[]{}, null);
			while (cursor != null && cursor.moveToNext()) {
				items.add(cursorToAttraction(cursor));
			}
		}catch (Throwable var20){
			com.velbevik.util.AppUtils.logException(var20,false);
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		;
		return items;
	}

	/**
	 *
	 * Get Rated, POI's not visited and not added to favorites for viewer,
	 * @param cats selected categories
	 * @param voteLowLimit lower limit of the number of votes
	 * @param voteHighLimit higher limit of the number of votes
	 * @return ArrayList
	 */
	public final ArrayList<PointOfInterest2> getRatedAttractions(ArrayList<Integer> cats, double voteLowLimit, double voteHighLimit) {

		ArrayList<PointOfInterest2> items = new ArrayList<>();
		Cursor cursor = null;
		try {
			String where = " zattraction.ZISACTIVE=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null)  and ( ";
			for (int category : cats) {
				where += " ZCATEGORY.zidmtrip = " + category + "  OR ";
			}
			where = (cats.size() > 0) ? where.substring(0, where.lastIndexOf(" OR ")) : where;

			where +=  ") AND zattraction.z_pk not IN (SELECT zvisit.zattraction FROM zvisit) AND ZA_ZFAVORITE =0 and (zattraction.zmanuallydeletedfromtrip=0 OR zattraction.zmanuallydeletedfromtrip is Null) AND ZA_ZRATING >= 3 AND ZA_ZNUMBEROFVOTES>= "
					+ voteLowLimit + " AND ZA_ZNUMBEROFVOTES <= " + voteHighLimit;

			String join = " " + getCategoryJoinClause() + "  left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY ";


			cursor = database2.query("zattraction",  join, QueryColumns.attractionSummaryColumns, where, new String[]{}, " ZATTRACTION.ZRATING DESC");
			while (cursor != null && cursor.moveToNext()) {
				items.add(cursorToAttraction(cursor));
			}

		}catch (Throwable var20){
			AppUtils.logException(var20,false);
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		;
		return items;
	}

	/**
	 *
	 * Get popular, POI's not visited and not added to favorites for viewer,
	 * @param cats selected categories
	 * @param voteLowLimit lower limit of the number of votes
	 * @param voteHighLimit higher limit of the number of votes
	 * @param voteHighestLimit number of votes above which an attraction is always taken
	 * @return ArrayList
	 */
	public final ArrayList<PointOfInterest2> getPopularAttractions(ArrayList<Integer> cats, double voteLowLimit, double voteHighLimit, double voteHighestLimit) {

		ArrayList<PointOfInterest2> items = new ArrayList<>();
		Cursor cursor = null;

		try {

			String where = " zattraction.ZISACTIVE=1  and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null)  and  ( ";
			for (int category : cats) {
				where += " ZCATEGORY.zidmtrip = " + category + "  OR ";
			}
			where = (cats.size() > 0) ? where.substring(0, where.lastIndexOf(" OR ")) : where;

			where += ") AND zattraction.z_pk not IN (SELECT zvisit.zattraction FROM zvisit) AND ZA_ZFAVORITE =0 and (zattraction.zmanuallydeletedfromtrip=0 OR zattraction.zmanuallydeletedfromtrip is Null) AND ZA_ZRATING >= 3 AND ((ZA_ZNUMBEROFVOTES> "
					+ voteLowLimit + " AND ZA_ZNUMBEROFVOTES < " + voteHighLimit + ") OR ZA_ZNUMBEROFVOTES > " + voteHighestLimit + ")";

			String join = "  left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY ";
			join += getCategoryJoinClause();


			cursor = database2.query("zattraction", join, QueryColumns.attractionSummaryColumns, where, new String[]{}, " ZATTRACTION.ZPOPULARITYRANK DESC");
			while (cursor != null && cursor.moveToNext()) {
				items.add(cursorToAttraction(cursor));
			}
		}catch (Throwable var20){
			AppUtils.logException(var20,false);
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		;
		return items;
	}

	/**
	 *
	 * Get rated (rating of 3 or more), POI's not visited and not added to favorites for viewer,
	 * @param cats selected categories, no category filter when empty
	 * @return ArrayList
	 */
	public final ArrayList<PointOfInterest2> getRecommendedAttractions(ArrayList<Integer> cats) {

		ArrayList<PointOfInterest2> items = new ArrayList<>();
		Cursor cursor = null;

		try {
			String where = "";
			for (int category : cats) {
				where += "ZCATEGORY.zidmtrip =" + category + " OR ";
			}
			String whereFake = " zattraction.ZISACTIVE=1   and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null)  AND  ";
			if (cats.size() > 0) {
				where = " ( " + where.substring(0, where.lastIndexOf(" OR ")) + " )";
				whereFake = whereFake + where + "  AND  ";
			}

			where = whereFake + "  zattraction.z_pk not IN (SELECT zvisit.zattraction FROM zvisit) AND ZA_ZFAVORITE =0 and (zattraction.zmanuallydeletedfromtrip=0 OR zattraction.zmanuallydeletedfromtrip is Null) AND ZA_ZRATING >= 3";

			String join = "  left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY ";
			join += getCategoryJoinClause();

			cursor = database2.query("zattraction", join, QueryColumns.attractionSummaryColumns, where, new String[]{}, " ZATTRACTION.ZPOPULARITYRANK DESC");
			while (cursor != null && cursor.moveToNext()) {
				items.add(cursorToAttraction(cursor));
			}
		}catch (Throwable var20){
			AppUtils.logException(var20,false);
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		;
		return items;
	}

	//** Get at most 50 unrated POIs of a category that are not visited and not favorites
	public final ArrayList<PointOfInterest2> getUnratedAttractionsByCategory(int category) {

		Cursor cursor= null;
		ArrayList<PointOfInterest2> items = new ArrayList<>();
		try {

			String join = "  left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY ";
			join += getCategoryJoinClause();

			String where = " zattraction.ZISACTIVE=1  and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) and  ZCATEGORY.zidmtrip= "
					+ category
					+ "  AND zattraction.z_pk not IN (SELECT zvisit.zattraction FROM zvisit) AND ZA_ZFAVORITE =0 and (zattraction.zmanuallydeletedfromtrip=0 OR zattraction.zmanuallydeletedfromtrip is Null)   and ZA_ZRATING =0 LIMIT 0, 50";


			cursor = database2.query("zattraction", join, QueryColumns.attractionSummaryColumns, where, new String[]{}, null);
			while (cursor != null && cursor.moveToNext()) {
				items.add(cursorToAttraction(cursor));
			}

		}catch (Throwable var20){
			AppUtils.logException(var20,false);
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		;

		return items;
	}

    public final PointOfInterest2 loadAttraction(int id) {
        new Tracker2();
        Cursor c = null;
        try {
            double distanceDegree = PreferencesHelper.getInstance(this.context).nearbyDistance * 0.00001;
            String zatractionRelativeJoinClause =" and ((t.ZLATITUDE BETWEEN zattraction.zlatitude-"+distanceDegree+" AND zattraction.zlatitude+"+distanceDegree+" AND t.zlongitude BETWEEN zattraction.zlongitude-"+distanceDegree+" AND zattraction.zlongitude+"+distanceDegree+")) ";
            c = database2.rawQuery("select " +
                    QueryColumns.joinColumns(QueryColumns.concatColumns(
                            QueryColumns.attractionTranslatedColumns,
                            "     (CASE WHEN  ZATTRACTION.ZBOOKINGID>0 and ZATTRACTION.ZBOOKINGID is not null and ZATTRACTION.ZBOOKINGID not like 'null' " +
                            "THEN" +
                            " (CASE WHEN zhoteldescription.ZBODY IS NOT NULL and zhoteldescription.ZBODY not like '' " +
                            "THEN zhoteldescription.ZBODY " +
                            "ELSE " +
                            "(select zhoteldescription.ZBODY from zhoteldescription left join " +
                            "zlanguage on zlanguage.zcode=zhoteldescription.zlanguage where " +
                            "zlanguage.ZDEFAULTLANGUAGE=1 and zattraction.z_pk=zhoteldescription.zattraction) " +
                            "end) " +
                            "ELSE (CASE WHEN  ZDESCRIPTION.ZTEXTHTML is not null  and ZDESCRIPTION.ZTEXTHTML not like ' ' and ZDESCRIPTION.ZTEXTHTML not like 'null' and ZDESCRIPTION.ZTEXTHTML not like ''  " +
                            "THEN ZDESCRIPTION.ZTEXTHTML ELSE " +
                            "(select ZDESCRIPTION.ZTEXTHTML from ZDESCRIPTION left join zlanguage " +
                            "on zlanguage.zcode=ZDESCRIPTION.zlanguage where " +
                            "zlanguage.ZDEFAULTLANGUAGE=1 and zattraction.z_pk=ZDESCRIPTION.zattraction " +
                            ") END) END ) as  ZDESCRIPTION_ZTEXTHTML",

                            " (select count(*) from ZREVIEW where ZREVIEW.zattraction=" + id + " and ZREVIEW.zname!='" + context.getString(R.string.me) + "') as ZA_REVIEW_NUMBER",
                            " (select zpicture  from ZATTRACTION where zpicture not null and Z_PK !=" + id + " LIMIT " + PreferencesHelper.getInstance(this.context).getRandomOffset() + ",1) as ZA_ZPICTURE_RANDOM",
                            " (select " +
                                    "zperiodtype.zidmtrip from " +
                                    "ZPERIODTYPESUBJECT " +
                                    "left join zperiodtype on zperiodtype.z_pk=ZPERIODTYPESUBJECT.zperiodtype where  " +
                                    "zsubject.z_pk=ZPERIODTYPESUBJECT.zsubject order by zperiodtype.zposition asc limit 1) as ZA_HAS_VALID_PERIOD",
                            " (select zvisit.Z_PK from zvisit left join ztrip on (ztrip.z_pk=zvisit.ztrip and " +
                                    "zvisit.zdaynumber=ztrip.ZCURRENTDAYNUMBER and zvisit.zperiodType=ztrip.ZCURRENTPERIOD) " +
                                    "where ZTRIP.zisactive=1 and ZTRIP.ZISTEMPLATE!=1 and zvisit.zattraction=zattraction.z_pk limit 1 ) as ZA_ZUSEDINTRIP",
                            "(select ZPOIVISIT.z_pk from ZPOIVISIT left join ztrip on ztrip.z_pk=ZPOIVISIT.ztrip " +
                             "where ztrip.ZISACTIVE=1 and zattraction=zattraction.z_pk and ZPOIVISIT.zvisited=1 limit 1 ) as ZPOIVISIT_ZVISITED",
                            "(select  ZSOURCE.zurl from zsource left join " +
                                    "ZSOURCETYPE on zsource.ZSOURCETYPE=ZSOURCETYPE.z_pk where " +
                                    "ZSOURCETYPE.zvisible=1 and ZSOURCETYPE.zname='yelp' and ZSOURCE.ZPOI="+id+" limit 1 ) as ZA_HAS_YELP",
                            " (select zattraction.z_pk from zattraction t where t.z_pk!="+id+" and t.ZISACTIVE=1   and (t.ZHIDDEN=0 or t.zhidden is null)  "+zatractionRelativeJoinClause+" limit 1 ) as ZA_HAS_NEAR_BY",
                            " (select zattraction.z_pk  from zattraction  left join zmodeltag on zmodeltag.zpoi=zattraction.z_pk left join ztag on zmodeltag.ztag=ztag.z_pk " +
                                    "left join ZPOIRELATION on ZPOIRELATION.zfrompoi=zattraction.z_pk " +
                                    "left join zsubject on zsubject.z_pk=zattraction.zsubject where  " +
                                    "zsubject.ztype='tour' and ztag.zidmtrip=202 and ZPOIRELATION.ztopoi not null and ZPOIRELATION.ztopoi  ="+id+" limit 1) as ZA_HAS_TOUR_PASS",
                            " (select ZBOOKINGINFO.z_pk from ZBOOKINGINFO where ZBOOKINGINFO.zattraction=zattraction.z_pk and ZWEBSITE is not null and ZWEBSITE not like '' limit 1  ) as ZA_HAS_BOOKING_INFO",
                            QueryColumns.translatedOrDefault("ZCITYAREATRANSLATION.zname", "ZCITYAREA.zname") + " as ZCITYAREA_ZNAME"
                    ))+
                    " from zattraction" +
                    " left join zsubject on zattraction.zsubject=zsubject.z_pk" +
                    "   left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY "+ getCategoryJoinClause()+
                    " left join ZTRANSLATION on zattraction.z_pk=ZTRANSLATION.zattraction " +
                    " and  ZTRANSLATION.zlanguage like '" + language + "'" +
                    " left join zpicture on zattraction.zpicture=zpicture.ZIMAGEFILENAME " +
                    " left join ZDESCRIPTION on ZDESCRIPTION.zattraction=zattraction.z_pk and zdescription.zlanguage like '" + language + "' " +
                    " left join zhoteldescription on zhoteldescription.zattraction=zattraction.z_pk and zhoteldescription.zlanguage like '" + language + "'" +
                    " left join zcityarea on zattraction.zcityarea=zcityarea.z_pk left join ZCITYAREATRANSLATION on ZCITYAREATRANSLATION.zcityarea=ZCITYAREA.z_pk " +
                            "and ZCITYAREATRANSLATION.zlanguage like '" + language + "'" +
                    " where zattraction.z_pk=" + id + " limit 1 "
            );

            PointOfInterest2 poi2 = null;
            if (c != null && c.moveToFirst()) {
                poi2 = new PointOfInterest2(c.getInt(c.getColumnIndex("_id")));
                poi2.priceRange = c.getInt(c.getColumnIndex("ZA_ZPRICERANGE"));
                poi2.poiCode = c.getInt(c.getColumnIndex("ZA_ZIDMTRIP"));
                double lat = c.getDouble(c.getColumnIndex("ZA_ZLATITUDE"));
                double lng = c.getDouble(c.getColumnIndex("ZA_ZLONGITUDE"));
                poi2.setLatitude(lat);
                poi2.setLongitude(lng);
                poi2.street = c.getString(c.getColumnIndex("ZA_ZSTREET"));
                poi2.description = c.getString(c.getColumnIndex("ZDESCRIPTION_ZTEXTHTML"));
                poi2.houseNumber = c.getString(c.getColumnIndex("ZA_ZHOUSE_NUMBER"));
                poi2.phone = c.getString(c.getColumnIndex("ZA_ZPHONE"));
                poi2.rating = c.getFloat(c.getColumnIndex("ZA_ZRATING"));
                poi2.name = c.getString(c.getColumnIndex("ZA_ZNAME"));
                poi2.translatedName = c.getString(c.getColumnIndex("ZA_ZNAME_TRADUCTION"));
                if (poi2.translatedName == null) {
                    poi2.translatedName = poi2.name;
                }
                poi2.mapLink = c.getString(c.getColumnIndex("ZA_ZPICTURE"));
                poi2.randomPicture = c.getString(c.getColumnIndex("ZA_ZPICTURE_RANDOM"));
                poi2.pictureIdMtrip = c.getInt(c.getColumnIndex("ZA_ZPICTURE_IDMTRIP"));
                poi2.hasReviews = c.getInt(c.getColumnIndex("ZA_REVIEW_NUMBER")) > 0;
                poi2.yelpUrl=c.getString(c.getColumnIndex("ZA_HAS_YELP"));
                poi2.hasYelp=!AppUtils.isNullOrEmpty(poi2.yelpUrl);
                poi2.active = c.getInt(c.getColumnIndex("ZA_ZFAVORITE")) == 1;
                poi2.categoryIdMtrip = c.getInt(c.getColumnIndex("ZA_ZCATEGORY_ZIDMTRIP"));
                poi2.subjectId = c.getInt(c.getColumnIndex("ZIDMTRIP"));
                poi2.mainColor = AppUtils.parseColor(c.getString(c.getColumnIndex("ZA_MAINCOLOR")));
                poi2.symbol = c.getString(c.getColumnIndex("ZSYMBOL"));
                poi2.showRating = c.getInt(c.getColumnIndex("ZSHOW_RATING")) == 1;
                poi2.type = c.getString(c.getColumnIndex("ZTYPE"));
                poi2.district = c.getString(c.getColumnIndex("ZA_ZMUNICIPALITY"));
                poi2.categoryName = c.getString(c.getColumnIndex("ZCATEGORY_ZNAME"));
                poi2.email = c.getString(c.getColumnIndex("ZA_ZEMAIL"));
                poi2.visitDuration = c.getLong(c.getColumnIndex("ZA_ZDURATION"));
                if (this.isReversedAddressLocale() || "pt".equalsIgnoreCase(this.language) || "nl".equalsIgnoreCase(this.language)) {
                    if (!AppUtils.isNullOrEmpty(poi2.street) && !AppUtils.isNullOrEmpty(poi2.houseNumber)) {
                        poi2.addressLine = Utils.defaultIfEmpty(poi2.street, "") + " " + Utils.defaultIfEmpty(poi2.houseNumber, "");
                    } else if (!AppUtils.isNullOrEmpty(poi2.street)) {
                        poi2.addressLine = Utils.defaultIfEmpty(poi2.street, "");
                    }
                } else if (!AppUtils.isNullOrEmpty(poi2.houseNumber)
                        && !"0".equalsIgnoreCase(poi2.houseNumber)) {
                    poi2.addressLine = Utils.defaultIfEmpty(poi2.houseNumber, "") + " " + Utils.defaultIfEmpty(poi2.street, "");
                } else if (!AppUtils.isNullOrEmpty(poi2.street)) {
                    poi2.addressLine = Utils.defaultIfEmpty(poi2.street, "");
                }

                poi2.hasValidPeriod=c.getInt(c.getColumnIndex("ZA_HAS_VALID_PERIOD"))>0;
                poi2.homepage = c.getString(c.getColumnIndex("ZA_ZHOMEPAGE"));
                poi2.numberOfVotes = c.getInt(c.getColumnIndex("ZA_ZNUMBEROFVOTES"));
                poi2.numberOfRooms = c.getInt(c.getColumnIndex("ZA_ZNUMBEROFROOMS"));
                poi2.bookingId = c.getInt(c.getColumnIndex("ZA_ZBOOKINGID"));
                poi2.idShare = c.getInt(c.getColumnIndex("ZA_ZIDSHARE"));
                poi2.usedInTrip = c.getInt(c.getColumnIndex("ZA_ZUSEDINTRIP")) > 0;
                poi2.visited = c.getInt(c.getColumnIndex("ZPOIVISIT_ZVISITED")) > 0;
                poi2.hasNearBy = c.getInt(c.getColumnIndex("ZA_HAS_NEAR_BY")) > 0;
                poi2.hasTourPass = c.getInt(c.getColumnIndex("ZA_HAS_TOUR_PASS")) > 0;
                poi2.hasBookingInfo = c.getInt(c.getColumnIndex("ZA_HAS_BOOKING_INFO")) > 0;
                poi2.cityAreaName =c.getString(c.getColumnIndex("ZCITYAREA_ZNAME"));
            }
            return poi2;
        } catch (Throwable t2) {
            AppUtils.logException(t2, false);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    private boolean isReversedAddressLocale() {
        return isParamEnabled(context.getString(R.string.ERROR_CODE_E_PATERN_ADDRESS));
    }

    // Parameter values are stored encrypted; a decrypted value of 1 means enabled.
    public final boolean isParamEnabled(String key) {
        try {
            String value = readParam(key);
            Integer res;
            if (value != null) {
                res = Integer.valueOf(Utils.decryptDes(Utils.decryptDesCbc(context.getString(R.string.db_en_key_sk), context.getString(R.string.db_en_key_em), context.getString(R.string.db_en_key_ss)), value));
            } else {
                res = null;
            }
            if (res != null) {
                return res.intValue() == 1;
            }
            return false;
        } catch(Throwable t) {
            AppUtils.logException(t, false);
            return false;
        }
    }

    private String readParam(String key) {
        Cursor c = null;
        String stringValue = null;

        try {
            String query = " select " + context.getString(R.string.ZVALUE_COLUM_TAB_NAME)
                    + " from " + context.getString(R.string.ZPARAM_TAB_NAME)
                    + " where " + context.getString(R.string.ZKEY_COLUM_NAME)
                    + " like '" + key + "'";
            c = this.database2.rawQuery(query);
            if (c != null && c.moveToFirst()) {
                stringValue = c.getString(0);
            }
        } catch (Throwable t) {
            AppUtils.logException(t, false);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return stringValue;
    }

    public final PointOfInterest2  loadAttractionSummary(int id) {
        if (id<0) {
            return null;
        }
        Cursor c = null;
        try {
            c = database2.query("zattraction",
                    "left join zsubject on zattraction.zsubject=zsubject.z_pk "+
                            "  left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY "+ getCategoryJoinClause()+
                            " left join zcityarea on zcityarea.z_pk=zattraction.zcityarea" +
                            " left join ztrip on ztrip.zismain=1" +
                            " left join zvisit on zvisit.zattraction=zattraction.z_pk and ztrip.z_pk=zvisit.ztrip" +
                            " left join ZTRANSLATION on zattraction.z_pk=ZTRANSLATION.zattraction " +
                            "and" +
                            "  ZTRANSLATION.zlanguage like '" + this.language + "' "
                    ,
                    QueryColumns.attractionFullDetailColumns,
                    "zattraction.z_pk=" + id + " limit 1 ", new String[0], null);
            PointOfInterest2 poi2 = null;
            if (c != null && c.moveToFirst()) {
                poi2 = new PointOfInterest2(c.getInt(c.getColumnIndex("_id")));
                poi2.priceRange = c.getInt(c.getColumnIndex("ZA_ZPRICERANGE"));
                poi2.poiCode = c.getInt(c.getColumnIndex("ZA_ZIDMTRIP"));
                poi2.idShare = c.getInt(c.getColumnIndex("ZA_ZIDSHARE"));
                double lat = c.getDouble(c.getColumnIndex("ZA_ZLATITUDE"));
                double lng = c.getDouble(c.getColumnIndex("ZA_ZLONGITUDE"));
                poi2.setLatitude(lat);
                poi2.setLongitude(lng);
                poi2.zipCode = c.getString(c.getColumnIndex("ZA_ZZIP"));
                poi2.street = c.getString(c.getColumnIndex("ZA_ZSTREET"));
                poi2.houseNumber = c.getString(c.getColumnIndex("ZA_ZHOUSE_NUMBER"));
                poi2.phone = c.getString(c.getColumnIndex("ZA_ZPHONE"));
                poi2.rating = c.getFloat(c.getColumnIndex("ZA_ZRATING"));
                poi2.name = c.getString(c.getColumnIndex("ZA_ZNAME"));
                poi2.mapLink = c.getString(c.getColumnIndex("ZA_ZPICTURE"));
                poi2.isPrivate = c.getInt(c.getColumnIndex("ZA_ZISPRIVATE")) == 1;
                poi2.active = c.getInt(c.getColumnIndex("ZA_ZFAVORITE")) == 1;
                poi2.fax = c.getString(c.getColumnIndex("ZA_ZFAX"));
                poi2.categoryIdMtrip = c.getInt(c.getColumnIndex("ZA_ZCATEGORY_ZIDMTRIP"));
                poi2.subjectId = c.getInt(c.getColumnIndex("ZIDMTRIP"));
                poi2.mainColor = AppUtils.parseColor(c.getString(c.getColumnIndex("ZA_MAINCOLOR")));
                poi2.symbol = c.getString(c.getColumnIndex("ZSYMBOL"));
                poi2.showRating = c.getInt(c.getColumnIndex("ZSHOW_RATING")) == 1;
                poi2.zipCode = c.getString(c.getColumnIndex("ZA_ZZIP"));
                poi2.district = c.getString(c.getColumnIndex("ZA_ZMUNICIPALITY"));
                poi2.categoryName = c.getString(c.getColumnIndex("ZCATEGORY_ZNAME"));
                Category category = new Category();
                category.id=c.getInt(c.getColumnIndex("ZA_ZCITYAREA"));
                poi2.cityArea=category;
                if(cityFromCityColumn)poi2.cityId= c.getInt(c.getColumnIndex("ZA_ZCITY"));
                else poi2.cityId=category.id;

                poi2.email = c.getString(c.getColumnIndex("ZA_ZEMAIL"));

                if (isReversedAddressLocale() || "pt".equalsIgnoreCase(this.language) || "nl".equalsIgnoreCase(this.language)) {
                    poi2.addressLine = Utils.defaultIfEmpty(poi2.street, "") + " " + Utils.defaultIfEmpty(poi2.houseNumber, "");
                } else {
                    poi2.addressLine = Utils.defaultIfEmpty(poi2.houseNumber, "") + " " + Utils.defaultIfEmpty(poi2.street, "");
                }
                poi2.idLocal = c.getString(c.getColumnIndex("ZA_ZIDLOCAL"));
                poi2.usedInTrip = c.getInt(c.getColumnIndex("ZA_ZUSEDINTRIP")) == 1;
                poi2.homepage = c.getString(c.getColumnIndex("ZA_ZHOMEPAGE"));
                poi2.numberOfVotes = c.getInt(c.getColumnIndex("ZA_ZNUMBEROFVOTES"));
                poi2.numberOfRooms = c.getInt(c.getColumnIndex("ZA_ZNUMBEROFROOMS"));
                poi2.bookingId = c.getInt(c.getColumnIndex("ZA_ZBOOKINGID"));
                poi2.yelpUrl=c.getString(c.getColumnIndex("ZA_HAS_YELP"));
            }
            return poi2;
        } catch (Throwable t) {
            AppUtils.logException(t, false);
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

	public final PointOfInterest2 getAttractionById(int i) {
		PointOfInterest2 pointOfInterest2 = null;
		if (i < 0)
			i = -1;
		else {
			Cursor cursor = null;
			try {
				cursor = database2.query("zattraction",
						" left join zsubject on zattraction.zsubject=zsubject.z_pk "+
				
				 " left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk and  ZTRANSLATION.zlanguage like '"
						+ language + "'  "
					    +" left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY "
						,new String[]{
						"zattraction.z_pk"	,"zattraction.zlatitude"	
						,"zattraction.zlongitude"
						,"zsubject.zidmtrip as ZIDMTRIP"
						,QueryColumns.attractionNameColumn()
						,"zattraction.zrating"
						,"zattraction.zname"
						,"ZCATEGORY.ZIDMTRIP"
						,"ZATTRACTION.ZSUBJECT as ZA_ZSUBJECT"
						,"zsubject.ZA_MAINCOLOR"
						,"zsubject.ZSYMBOL"

				}
						
						, " zattraction.z_pk=" + Integer.valueOf(i).intValue()
								+ " limit 1", new String[0], null);

				if (cursor!=null&&cursor.moveToFirst()) {
					
					int subjectId ;
					pointOfInterest2 = new PointOfInterest2(
							cursor.getInt(0));
					pointOfInterest2.setLatitude(cursor.getDouble(1));
					pointOfInterest2.setLongitude(cursor.getDouble(2));
					pointOfInterest2.name = cursor.getString(4);
					pointOfInterest2.rating = cursor.getFloat(5);
					subjectId = resolveSubjectId(cursor, cursor.getInt(7));
					pointOfInterest2.subjectId=subjectId;
					pointOfInterest2.mainColor = AppUtils.parseColor(cursor.getString(9));
					pointOfInterest2.symbol = cursor.getString(10);
				} else {
					pointOfInterest2 = null;
				}
			} catch (Throwable localThrowable) {
				AppUtils.logException(localThrowable, false);
				pointOfInterest2 = null;
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		return pointOfInterest2;
	}

	public final int resolveSubjectId(Cursor localCursor, int categoryId) {
		int subjectId = -1;
		
		try {
			subjectId = localCursor.getInt(localCursor.getColumnIndex("ZIDMTRIP"));
			if (subjectId <= 0) {
				subjectId = this.getMtripId(this.getCategorySubjectId(String.valueOf(categoryId)), "zsubject") ;
				if (subjectId > 0) subjectId = localCursor.getInt(localCursor.getColumnIndex("ZA_ZSUBJECT"));
				if (subjectId > 0) subjectId = 900000;
			} 
			
		} catch (Exception e) {
			AppUtils.logException(e, false);
			subjectId = -1;
		}
		return subjectId;
	}

	public final int getMtripId(final int z_pk, String table) {
		int mtripId = -1;
		if (z_pk > 0) {
			Cursor cur = null;
			
			try {
				cur = database2.query(table, new String[]{"zidmtrip"}, "z_pk=?", new String[]{String.valueOf(z_pk)});
				if (cur != null && cur.moveToFirst()) {
					mtripId = cur.getInt(0);
				}
			} catch (Throwable t) {
				AppUtils.logException(t, false);
			} finally {
				if (cur != null) {
					cur.close();
				}
			}
		}
		return mtripId;
	}

	public final int getCategorySubjectId(String categoryIdMtrip) {
	
		int result = -1;
		Cursor localCursor = null ;
	  
	    try {
		    if ( AppUtils.isNullOrEmpty(categoryIdMtrip) || Integer.valueOf(categoryIdMtrip).intValue()<=0)
			     return -1;
		     localCursor = this.database2.queryGrouped("zcategory", new String[]
					  {
					   "zcategory.zsubject"
					  
					  },
					  "zcategory.zidmtrip=" + categoryIdMtrip,null,null) ;
		    
	    	
			if (localCursor!=null&&localCursor.moveToFirst() && localCursor.getCount() > 0)
		    {
				result = localCursor.getInt(0);
		    }
			else 
				result=-1;
		     
	    }
		catch (Throwable localThrowable)
	    {
			AppUtils.logException(localThrowable, false);
			result=-1;
	    }
	    finally
	    { 
	  	  if (localCursor != null)
	  		  localCursor.close();
	    } 
		
		return result;
	}

	public final int getSubjectIdOfAttraction(int pointId) {
		int subjectId = -1;
		
		if (pointId < 0) 
			pointId = -1;
		else{
			Cursor cursor = null; 
			
		  try
		    {
			cursor = this.database2.query("zattraction", "left join zsubject on zattraction.zsubject=zsubject.z_pk"
				    ,new String[]{
					"zsubject.zidmtrip "
			  
					}
			,  " zattraction.z_pk=" + pointId +" limit 1"
					,new String[0]
					, null);
		     if (cursor!=null&&cursor.moveToFirst())
		     {
		    	
		    	 subjectId = (cursor.getInt(0)) ;
		     }else
			  subjectId = -1;
		    }
		  catch (Throwable localThrowable)
		    {
			   AppUtils.logException(localThrowable, false);
			   subjectId = -1;
		    }
		    finally
		    { 
		  	  if (cursor != null)
		  		  cursor.close();
		    } 
		}
		return subjectId;
	}

	public final String getAttractionName(int mtripId) {
		String attractionName = null;
		Cursor cursor = null;
		
		try {
			cursor = database2.rawQuery("select "+QueryColumns.attractionNameColumn()+" from zattraction left join ZTRANSLATION  on ZTRANSLATION.zattraction=zattraction.z_pk where  zattraction.zidmtrip= "+mtripId);
	
			if(cursor != null && cursor.moveToFirst()) {
				attractionName = cursor.getString(0);
			}
		} catch(Throwable t) {
			AppUtils.logException(t, false);
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return attractionName;
	}

	public final int getAttractionIdMtrip(int pointId) {
		int attractionIdMTrip = 0;
		Cursor cursor = null;
		
		try {
			cursor = database2.query("zattraction",
					new String[] { 
						"zattraction.zidmtrip" },
					" zattraction.z_pk=?",
					new String[] { String.valueOf(pointId)}
				);
			if (cursor != null && cursor.moveToFirst())
				attractionIdMTrip = cursor.getInt(0);
		    } catch (Throwable localThrowable) {
		    	AppUtils.logException(localThrowable, false);
		    } finally { 
				  if (cursor != null)
					  cursor.close();
			}
		return attractionIdMTrip;
	}

	public final PoiNote getAttractionReview(int attractionId) {
		PoiNote note = null;
		Cursor cursor = null;
		
		try {
			cursor = database2.rawQuery("select " + QueryColumns.attractionNameColumn()
					+ ", ZREVIEW.ZTEXT,ZUSERRATING.ZRATING,ZREVIEW.ZCREATEDAT "
					+ "from zattraction "
					+ "left join ZTRANSLATION  on ZTRANSLATION.zattraction=zattraction.z_pk  "
					+ "and  ZTRANSLATION.zlanguage like '" + language + "' "
					+ " left join ZREVIEW on (ZREVIEW.zidmtrip=0 or ZREVIEW.zidmtrip is null) and ZREVIEW.zattraction=" + attractionId
					+ " left join ZUSERRATING on ZUSERRATING.zattraction=" + attractionId
					+ " where zattraction.z_pk=" + attractionId);
			note = new PoiNote();

			if (cursor != null && cursor.moveToFirst()) {
				note.iphoneId = cursor.getString(0);
				note.text =  cursor.getString(1);
				// no rating of the user's yet: the bar shows no star
				note.rating = cursor.isNull(2) ? -1 : cursor.getFloat(2);
				note.date = Utils.toDate(Utils.toLocalMillis(cursor.getLong(3)), false);
			} else
				note = null;
		} catch (Throwable t) {
			AppUtils.logException(t, false);
			note = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return note;
	}

	/**
	 * Gets the accommodation visited on a day of a trip.
	 * @param dayNumber day number, ignored when currentDayAttraction is set
	 * @param tripId trip primary key, ignored when currentDayAttraction is set
	 * @param currentDayAttraction use the current day of the main trip instead
	 * @return the accommodation, or null if there is none
	 */
	public final PointOfInterest2 getVisitAttraction(
			final int dayNumber,
			final int tripId, 
			final boolean currentDayAttraction) {
		
		PointOfInterest2 currentDayPoi = null;
		if (tripId < 0 && !currentDayAttraction) {
			currentDayPoi = null;
		} else {
			Cursor cursor = null;
			try {
			cursor = this.database2.query("ztrip", 
									"left join zvisit on ztrip.z_pk=zvisit.ztrip "
									+"left join zperiodtype on zperiodtype.zidmtrip=zvisit.zperiodtype "
									+"left join zattraction on zvisit.zattraction=zattraction.z_pk  "  
									+"left join zsubject on zattraction.zsubject=zsubject.z_pk   "  
									+"left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY "
									+getCategoryJoinClause()+" left join ZTRANSLATION on zattraction.z_pk=ZTRANSLATION.zattraction and  ZTRANSLATION.zlanguage like '" + language + "' "
									+" left join zpicture on zattraction.zpicture=zpicture.ZIMAGEFILENAME "
									, QueryColumns.attractionVisitDetailColumns, 
									
									(
									((true==(currentDayAttraction) ?  " ztrip.zismain=1 ":"ztrip.z_pk="+tripId))
									+""+
									" and zperiodtype.ZISACCOMMODATION=1"
									+" and  zvisit.zdaynumber="+(true==(currentDayAttraction) ? "ztrip.ZCURRENTDAYNUMBER":String.valueOf(dayNumber))
									)
									,new String[0]
									,"zvisit.zdaynumber limit 1"
			 
									); 
			if (cursor!=null&&cursor.moveToNext()) {
			
				currentDayPoi = new PointOfInterest2(cursor.getInt(cursor.getColumnIndex("_id")));
				currentDayPoi.setLatitude(cursor.getDouble(cursor.getColumnIndex("ZA_ZLATITUDE")));
				currentDayPoi.setLongitude(cursor.getDouble(cursor.getColumnIndex("ZA_ZLONGITUDE")));
				currentDayPoi.name = cursor.getString(cursor.getColumnIndex("ZA_ZNAME"));
	            currentDayPoi.categoryId =  cursor.getInt(cursor.getColumnIndex("ZCATEGORY_ZNAME"));
	            currentDayPoi.iconName = cursor.getString(cursor.getColumnIndex("ZCATEGORY_ZNAME"));
				currentDayPoi.poiCode = cursor.getInt(cursor.getColumnIndex("ZA_ZIDMTRIP"));
				currentDayPoi.rating = cursor.getFloat(cursor.getColumnIndex("ZA_ZRATING"));
				int subjectId = resolveSubjectId(cursor, cursor.getInt(cursor.getColumnIndex("ZA_ZCATEGORY_ZIDMTRIP")));
	        
				currentDayPoi.subjectId=subjectId;
	            currentDayPoi.mapLink = cursor.getString(cursor.getColumnIndex("ZA_ZPICTURE"));
	            currentDayPoi.symbol = cursor.getString(cursor.getColumnIndex("ZSYMBOL"));
	            currentDayPoi.type = cursor.getString(cursor.getColumnIndex("ZTYPE"));
	            currentDayPoi.district = cursor.getString(cursor.getColumnIndex("ZA_ZMUNICIPALITY"));
	            currentDayPoi.visitStartTime = cursor.getString(cursor.getColumnIndex("ZVISIT_ZSTART_TIME"));
	            currentDayPoi.visitComments = cursor.getString(cursor.getColumnIndex("ZVISIT_ZCOMMENTS"));
	            currentDayPoi.reservationCode = cursor.getString(cursor.getColumnIndex("ZVISIT_ZRESERVATION_CODE"));
	            currentDayPoi.roomType = cursor.getString(cursor.getColumnIndex("ZVISIT_ZTYPE_OF_ROOM"));
	            currentDayPoi.pictureIdMtrip = cursor.getInt(cursor.getColumnIndex("ZA_ZPICTURE_IDMTRIP"));
	            currentDayPoi.yelpUrl = cursor.getString(cursor.getColumnIndex("ZA_HAS_YELP"));
	            
			} else 
				currentDayPoi = null; 
			// no accommodation for that day
			} catch (Throwable localThrowable) {
				AppUtils.logException(localThrowable, false);
				currentDayPoi = null;
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		return currentDayPoi;
	}

	public final int getCurrentDayAttractionId() {
		int attractionId = -1;
		
		Cursor cursor = null;
		try {
			cursor = this.database2.query("ztrip", 
					" left join zvisit on ztrip.z_pk=zvisit.ztrip "
					+" left join zperiodtype on zperiodtype.zidmtrip=zvisit.zperiodtype "
					+" left join zattraction on zvisit.zattraction=zattraction.z_pk ", new String[]{
				   "ZATTRACTION.ZIDMTRIP as ZA_ZIDMTRIP"  }									
					,
				" ztrip.zismain=1"+
				" and zperiodtype.ZISACCOMMODATION=1"+
				" and  zvisit.zdaynumber= ztrip.ZCURRENTDAYNUMBER"
				,new String[0]
				,"zvisit.zdaynumber limit 1");
		     if (cursor!=null&&cursor.moveToNext())
		    	 attractionId = cursor.getInt(cursor.getColumnIndex("ZA_ZIDMTRIP"));
		} catch (Throwable localThrowable) {
    	   attractionId =-1;
    	   AppUtils.logException(localThrowable, false);
        } finally {
      	  if (cursor != null)
      		  cursor.close();
        } 

		return attractionId;
	}

	public final List<org.mapsforge.android.maps.c.f> getAttractionsInBounds(GeoBounds bounds,List<org.mapsforge.android.maps.c.f> localList1,
			AbstractMarkerMapView paramOsmMapView) {
		Cursor cursor = null;
		try {
			double westLong = bounds.west;
			double eastLong = bounds.east;
			double northLat = bounds.north;
			double southLat = bounds.south;
			
			cursor = database2.query("zattraction", 
				    "left join zsubject on zattraction.zsubject=zsubject.z_pk"
				    +" left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk and  ZTRANSLATION.zlanguage like '" + language + "'"
				    ,
				    new String[]{
			"zattraction.z_pk"
			 ,"zattraction.zlatitude"
			,"zattraction.zlongitude"
			,"zsubject.zidmtrip" // id mtrip
			,QueryColumns.attractionNameColumn()
			,"zattraction.zrating"
			,"zsubject.ZA_MAINCOLOR"
			,"zsubject.ZSYMBOL"
			,"zsubject.ZSHOW_RATING"
			,"zsubject.Ztype"
			     }
					 
				,
				" ( "+
				    " zattraction.ZISACTIVE=1 "+ 
				    " and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null)"+ 
				    " and ( ZSubject.ZSHOW_ON_MAP=1 or ZSubject.zidmtrip= 900001)  "+ 
				    " and (zattraction.zlongitude BETWEEN "
						+ westLong +" and "
						+ eastLong 
						+") and (zattraction.zlatitude BETWEEN "
						+ northLat 
						+" and  "
						+ southLat 
						+")"+         
				    ") "
				,
				new String[0]
				
				 ,"zattraction.zpopularityrank desc ");
			
			while ((cursor != null) && (cursor.moveToNext())) {
				OsmLocation geopoint = (new OsmLocation());
				geopoint.attractionId = (cursor.getInt(0));
				geopoint.rating = (cursor.getFloat(5));
				int id = cursor.getInt(3);
				if (id > 0) {
					double latitude = cursor.getDouble(1);
					double longitude = cursor.getDouble(2);
					if (GeoUtils.isValidCoordinate(latitude, longitude)) {
						geopoint.subjectId = id;
						geopoint.color = AppUtils.parseColor(cursor.getString(6));
						geopoint.symbol =  (cursor.getString(7));
						geopoint.showRating = (cursor.getInt(8) == 1);
						geopoint.type = (cursor.getString(9));
						geopoint.setLatitude(latitude);
						geopoint.setLongitude(longitude);
						IconMarkerItem overlayitem1 = paramOsmMapView
								.createMarker(geopoint);
						if (!localList1.contains(overlayitem1))
							localList1.add(overlayitem1);
					} 
				} 
			 }
		 } catch (Throwable localThrowable) {
					AppUtils.logException(localThrowable, false);
		 }finally {
		  if (cursor != null)
				  cursor.close();
		 }
		
		return localList1;
	}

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
                        .query("zcityarea",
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
                        .query("zcity",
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
            cursor = this.database2.query("zattraction",
                    "left join zsubject on zattraction.zsubject=zsubject.z_pk "
                            + "left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk and  ZTRANSLATION.zlanguage like '"
                            + this.language + "'", new String[]{"zattraction.z_pk",
                            "zattraction.zlatitude",
                            "zattraction.zlongitude",
                            "zsubject.zidmtrip",
                            QueryColumns.attractionNameColumn(),
                            "zattraction.zrating",
                            "zsubject.ZA_MAINCOLOR",
                            "zsubject.ZSYMBOL"}, (!AppUtils.isNullOrEmpty(excludedIds) ? " zattraction.z_pk not in (" + excludedIds + ") and " : "")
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
                return this.database2.query("zattraction",
                        "left join zsubject on zattraction.zsubject=zsubject.z_pk "
                                + "left join ZTRANSLATION "
                                + "on ZTRANSLATION.zattraction=zattraction.z_pk and  "
                                + "ZTRANSLATION.zlan" +
                                "guage like '" + this.language
                                + "'", new String[]{"zattraction.z_pk", "zattraction.zlatitude",
                                "zattraction.zlongitude",
                                "zsubject.zidmtrip", QueryColumns.attractionNameColumn(),
                                "zattraction.zrating", "zsubject.ZA_MAINCOLOR", "zsubject.ZSYMBOL"
                        }, (!AppUtils.isNullOrEmpty(excludedIds) ? " zattraction.z_pk not in (" + excludedIds + ") and " : "")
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
                cursor = this.database2.query("zattraction",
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

                cursor = this.database2.query(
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
        return this.getDefaultArticle(articleId);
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
            if (!AppUtils.isNullOrEmpty(val)) {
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
            if (!AppUtils.isNullOrEmpty(where)) {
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

    public final int getArticlePkByCategory(int articleCategoryPk) {
        Cursor cursor = null;
        try {
            cursor = database2.query("ZARTICLECATEGORY",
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
            cursor = database2.queryGrouped("zpicture",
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

            cursor = database2.query("zattraction", "left join zsubject on zattraction.zsubject=zsubject.z_pk left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk and  ZTRANSLATION.zlanguage like '" + language + "'",
                    new String[]{"zattraction.z_pk", "zattraction.zlatitude", "zattraction.zlongitude", "zsubject.zidmtrip", QueryColumns.attractionNameColumn(), "zattraction.zrating", "zattraction.zfavorite",
                            "zattraction.zpopularityrank", "zsubject.ZA_MAINCOLOR", "zsubject.ZSYMBOL", "zsubject.zshow_picture", "zsubject.ztype"}, "(zattraction.zfavorite=1 and zattraction.ZISACTIVE=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) ) ",
                    new String[]{}, "zattraction.zpopularityrank desc");

            while (cursor != null && cursor.moveToNext()) {
                OsmLocation attraction = new OsmLocation(cursor.getDouble(1), cursor.getDouble(2));
                attraction.id = cursor.getInt(0);

                attraction.title = cursor.getString(4);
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

            cursor = database2.rawQuery("select " +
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

                cursor = database2.rawQuery("select zsubject.zposition,  '" + context.getString(R.string.near_my_accommodation) + "' as ZSUBJECT_TRANSLATION,ZSUBJECT.ZA_MAINCOLOR as ZA_MAINCOLOR ,ZSUBJECT.ZA_ICONCOLOR as ZA_ICONCOLOR ,ZSUBJECT.ZSYMBOL as ZSYMBOL ,ZSUBJECT.zidmtrip as ZIDMTRIP from zsubject  where zsubject.zidmtrip=900000 union " + sql + " order by zsubject.zposition asc ");
            } else {
                cursor = database2.rawQuery(sql + " order by zsubject.zposition asc ");
            }
            while (cursor != null && cursor.moveToNext()) {

                OsmTag tag = new OsmTag();
                tag.minZoom = AppUtils.parseColor(cursor.getString(cursor.getColumnIndex("ZA_MAINCOLOR")));
                tag.maxZoom = AppUtils.parseColor(cursor.getString(cursor.getColumnIndex("ZA_ICONCOLOR")));
                tag.key = cursor.getString(cursor.getColumnIndex("ZSYMBOL"));
                tag.typeId = cursor.getInt(cursor.getColumnIndex("ZIDMTRIP"));
                tag.value = cursor.getString(cursor.getColumnIndex("ZSUBJECT_TRANSLATION"));

                if (tag.typeId == 900000) {

                    subjectList.add(new GuideCategory(addNear, tag));

                } else {
                    subjectList.add(new GuideCategory(true, tag));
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
            cursor = database2.rawQuery(sql);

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
            cursorIdmTripById = database2.query("zperiodtype", new String[]{"zperiodtype.zposition"}, " zperiodtype.zidmtrip=" + period, (String[]) null);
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

        for (int i = 0, l = QueryColumns.attractionListLocalizedColumns.length; i < l; i++) {
            visitColumns.append(QueryColumns.attractionListLocalizedColumns[i]);
            if (i != l - 1) {
                visitColumns.append(",");
            }

        }

        visitColumns.append(",").append("zperiodtype.zposition as zperiodtype_zposition");

        String visitFilter = "ztrip.zismain=1 and zattraction.ZISACTIVE=1  and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null)  and ZVISIT.ZDAYNUMBER="
                + zdaynumber + " and zperiodtype.zposition ";
        int periodPosition = getPeriodPosition(zperiodtype);

        // The last visit of an earlier period, all visits of this period and the first visit of a later period
        Cursor cursor = database2.rawQuery("select * from ( select " + visitColumns + " from zvisit " + visitJoins + " where " + visitFilter
                + "<" + periodPosition + " limit 1 ) UNION select  *  from ( select " + visitColumns + " from zvisit " + visitJoins
                + " where " + visitFilter + "=" + periodPosition + " ) UNION select  *  from ( select " + visitColumns
                + " from zvisit  " + visitJoins + " where " + visitFilter + ">" + periodPosition
                + " limit 1 ) order by zperiodtype_zposition , ZVISIT_ZORDERINPERIOD");

        PointOfInterest2 selectedAttraction = loadAttraction(id);
        while (cursor != null && cursor.moveToNext()) {

            int attractionPk = cursor.getInt(cursor.getColumnIndex("_id"));
            String attractionName = cursor.getString(cursor.getColumnIndex("ZA_ZNAME"));

            PointOfInterest2 attraction = new PointOfInterest2(attractionPk);

            attraction.poiCode = cursor.getInt(cursor.getColumnIndex("ZA_ZIDMTRIP"));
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
        PreferencesHelper.getInstance(context).setCurrentPeriod((ContentPeriod) null);

        return visitInserted;
    }

    private Cursor queryVisits(int poiId, int day, int periodType, int startOrder) {
        Cursor c = null;
        try {
            String tables = "left join ztrip on ztrip.z_pk=zvisit.ztrip left join zattraction on zattraction.z_pk=zvisit.zattraction left join zsubject on zattraction.zsubject=zsubject.z_pk " + getCategoryJoinClause() + getCityJoinClause() + " left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk and ZTRANSLATION.zlanguage like '" + this.language + "' ";
            String[] strArr = new String[]{"ZATTRACTION.Z_PK as _id", "ZVISIT.ZORDERINPERIOD as ZVISIT_ZORDERINPERIOD", "ZVISIT.zperiodType as ZVISIT_ZPERIODTYPE"};
            String selection = "ztrip.zismain=1 and zattraction.ZISACTIVE=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null)  and zvisit.zattraction!=" + poiId + " and ZVISIT.ZDAYNUMBER=" + day + " and ZVISIT.zperiodType=" + periodType + " and ZVISIT.ZORDERINPERIOD >" + startOrder;
            return this.database2.query("ZVISIT", tables, strArr, selection, new String[0], "ZVISIT_ZORDERINPERIOD");
        } catch (Throwable th) {
            AppUtils.logException(th, false);
            return c;
        }
    }

    public final boolean updateVisit(int poiId, int fromIndex, int day, int to, int periodType, int tripId) {
        boolean deaft = false;
        clearValues();
        try {
            this.values.put("zorderinperiod", Integer.valueOf(fromIndex));
            this.values.put("zperiodType", Integer.valueOf(to));
            this.values.put("zdayNumber", Integer.valueOf(day));
            if (this.database2.update("zvisit", "ztrip=" + tripId + " and zattraction=" + poiId + " and zdayNumber=" + day + " and zperiodType=" + periodType, this.values) > 0) {
                deaft = true;
            }
            return deaft;
        } catch (Throwable th) {
            AppUtils.logException(th, false);
            return deaft;
        } finally {
            clearValues();
        }
    }

    protected final void clearValues() {
        if (this.values != null && this.values.size() > 0) {
            this.values.clear();
        }
    }

    public final boolean moveVisit(int poiId, int order, int dayNumber, int atp, int periodType) {
        boolean increase = false;
        clearValues();
        try {
            this.values.put("zorderinperiod", Integer.valueOf(order));
            this.values.put("zperiodType", Integer.valueOf(atp));
            this.values.put("zdayNumber", Integer.valueOf(dayNumber));
            markModified(true, this.values);
            if (this.database2.update("zvisit", "ztrip=" + periodType + " and zattraction=" + poiId + " and zdayNumber=" + dayNumber + " and zperiodType=" + atp, this.values) > 0) {
                increase = true;
            }
            if (increase) {
                touchTrip();
            }
            return increase;
        } catch (Throwable th) {
            AppUtils.logException(th, false);
            return increase;
        } finally {
            clearValues();
        }
    }

    /** Moves the attraction's visit on a day of the trip from one period to another, at the given place in it. */
    public final boolean moveVisitToPeriod(int poiId, int orderInPeriod, int dayNumber, int periodType, int fromPeriodType, int tripId) {
        boolean moved = false;
        clearValues();
        try {
            this.values.put("zorderinperiod", Integer.valueOf(orderInPeriod));
            this.values.put("zperiodType", Integer.valueOf(periodType));
            markModified(true, this.values);
            if (this.database2.update("zvisit", "ztrip=" + tripId + " and zattraction=" + poiId + " and zdayNumber=" + dayNumber + " and zperiodType=" + fromPeriodType, this.values) > 0) {
                moved = true;
            }
            if (moved) {
                touchTrip();
            }
            return moved;
        } catch (Throwable th) {
            AppUtils.logException(th, false);
            return moved;
        } finally {
            clearValues();
        }
    }

    public final boolean updateVisit(int poiId, int order, int dayNumber, int periodType, int tripId) {
        boolean deaft = false;
        clearValues();
        try {
            this.values.put("zorderinperiod", Integer.valueOf(order));
            this.values.put("zperiodType", Integer.valueOf(periodType));
            this.values.put("zdayNumber", Integer.valueOf(dayNumber));
            if (this.database2.update("zvisit", "ztrip=" + tripId + " and zattraction=" + poiId + " and zdayNumber=" + dayNumber + " and zperiodType=" + periodType, this.values) > 0) {
                deaft = true;
            }
            return deaft;
        } catch (Throwable th) {
            AppUtils.logException(th, false);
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
            AppUtils.logException(th, false);
            return false;
        }
    }

    public final boolean insertVisit(int poiId, int dayNumber, int periodType, int orderInPeriod, int tripId, ActionCallback analyticsService) {
        boolean deaft = false;
        clearValues();
        try {
            this.values.put("zdaynumber", Integer.valueOf(dayNumber));
            this.values.put("zperiodType", Integer.valueOf(periodType));
            this.values.put("zorderinperiod", Integer.valueOf(orderInPeriod));
            this.values.put("zattraction", Integer.valueOf(poiId));
            this.values.put("ztrip", Integer.valueOf(tripId));
            markModified(false, this.values);
            if (this.database2.insert("zvisit", this.values) > 0) {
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
            AppUtils.logException(th, false);
            return deaft;
        } finally {
            clearValues();
        }
    }

    public final boolean hasPosts() {
        Cursor c = null;
        try {
            c = this.database2.queryGrouped(this.context.getString(R.string.ZPARAM_TAB_NAME), new String[]{this.context.getString(R.string.ZVALUE_COLUM_TAB_NAME), this.context.getString(R.string.ZKEY_COLUM_NAME)}, this.context.getString(R.string.ZKEY_COLUM_NAME) + " like 'post_%' limit 1 ", new String[0], null);
            boolean z = c != null && c.getCount() > 0;
            return z;
        } catch (Throwable th) {
            AppUtils.logException(th, false);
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
            c = this.database2.queryGrouped(this.context.getString(R.string.ZPARAM_TAB_NAME), new String[]{this.context.getString(R.string.ZVALUE_COLUM_TAB_NAME), this.context.getString(R.string.ZKEY_COLUM_NAME)}, this.context.getString(R.string.ZKEY_COLUM_NAME) + " like 'post_%'", new String[0], null);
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
                        if (!AppUtils.isNullOrEmpty(json.optString("poi_id"))) {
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
            AppUtils.logException(th, false);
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
            c = this.database2.query("zattraction", " left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk  and  ZTRANSLATION.zlanguage like '" + this.language + "'", new String[]{QueryColumns.attractionNameColumn()}, "zattraction.z_pk=" + poiId + "  and  ( zattraction.ZISACTIVE=1  ) ", null, null);
            if (c != null && c.moveToFirst()) {
                str = c.getString(0);
                return str;
            }
        } catch (Throwable th) {
            AppUtils.logException(th, false);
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
            c = this.database2.rawQuery("select ZATTRACTION.Z_PK as _id, ZATTRACTION.ZRATING as ZA_ZRATING, ZSUBJECT.ZSHOW_RATING as ZSHOW_RATING, ZSUBJECT.ZA_MAINCOLOR as ZA_MAINCOLOR, ZSUBJECT.ZA_ICONCOLOR as ZA_ICONCOLOR, ZSUBJECT.ZSYMBOL as ZSYMBOL, ZSUBJECT.ZIDMTRIP as ZIDMTRIP, " + " ZATTRACTION.ZLATITUDE as ZA_ZLATITUDE, ZATTRACTION.ZLONGITUDE as ZA_ZLONGITUDE," + QueryColumns.attractionNameColumn() + ", ZATTRACTION.ZPICTURE as ZA_ZPICTURE, zpicture.zidmtrip as ZA_ZPICTURE_IDMTRIP, " + QueryColumns.categoryNameColumn() + ", (select ZSOURCE.zurl from zsource left join ZSOURCETYPE on zsource.ZSOURCETYPE=ZSOURCETYPE.z_pk where ZSOURCETYPE.zvisible=1 and ZSOURCETYPE.zname='yelp' and ZSOURCE.ZPOI=zattraction.z_pk limit 1 ) as ZA_HAS_YELP from zattraction left join zsubject on zattraction.zsubject=zsubject.z_pk left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk  and  ZTRANSLATION.zlanguage like '" + this.language + "' " + "left join zpicture on zattraction.zpicture=zpicture.ZIMAGEFILENAME  " + " left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY " + getCategoryJoinClause() + " where " + " zattraction.z_pk=" + poiId + " " + " and zattraction.ZISACTIVE=1  ");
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
            AppUtils.logException(th, false);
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
            this.values.put(this.context.getString(R.string.ZKEY_COLUM_NAME), "post_" + key);
            this.values.put(this.context.getString(R.string.ZVALUE_COLUM_TAB_NAME), AppUtils.bundleToJson(bundle).toString());
            int exists;
            if (this.database2.update(this.context.getString(R.string.ZPARAM_TAB_NAME), this.context.getString(R.string.ZKEY_COLUM_NAME) + "= 'post_" + key + "'", this.values) > 0) {
                exists = 1;
            } else {
                exists = 0;
            }
            if (exists != 0) {
                return exists != 0;
            }
            if (this.database2.insert(this.context.getString(R.string.ZPARAM_TAB_NAME), this.values) <= 0) {
                deaft = false;
            }
            return deaft;
        } catch (Throwable th) {
            AppUtils.logException(th, false);
            return false;
        } finally {
            clearValues();
        }
    }

    public final boolean deleteParam(String key) {
        boolean deaft = false;
        clearValues();
        try {
            return this.database2.tableExists(this.context.getString(R.string.ZPARAM_TAB_NAME), this.context.getString(R.string.ZKEY_COLUM_NAME) + " = '" + key + "'");
        } catch (Throwable th) {
            AppUtils.logException(th, false);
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
            int periodType = currentTrip.id;
            int atp = getAccommodationPeriodTypeId();
            double numDays = currentTrip.computeDurationDays();
            for (int day = 0; ((double) day) < numDays; day++) {
                deleteVisitsOnDay(day + 1, atp, periodType);
                deaft &= appendVisit(poiId, day + 1, atp, periodType, analyticsService);
            }
            return deaft;
        } catch (Throwable th) {
            AppUtils.logException(th, false);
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
            int periodType = currentTrip.id;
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
            AppUtils.logException(th, false);
            return false;
        } finally {
            PreferencesHelper.getInstance(this.context).setCurrentPeriod(null);
            clearValues();
        }
    }

    public final boolean hasAccommodation(int tripId) {
        boolean deaft = false;
        try {
            deaft = this.database2.tableExists("zvisit", "ztrip=" + tripId + " and zperiodType in (SELECT  zidmtrip FROM ZPERIODTYPE  where ZISACCOMMODATION=1) " + " ");
            touchTrip();
        } catch (Throwable th) {
            AppUtils.logException(th, false);
        }
        return deaft;
    }

    public final boolean touchTrip() {
        boolean deaft = false;
        clearValues();
        try {
            this.values.put("ZUPDATEDAT", Long.valueOf(System.currentTimeMillis()));
            if (this.database2.update("ZTRIP", " ztrip.zismain=1 and ZTRIP.zisactive=1  and ZTRIP.ZISTEMPLATE!=1", this.values) > 0) {
                deaft = true;
            }
            return deaft;
        } catch (Throwable th) {
            AppUtils.logException(th, false);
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
            period.id = nextTripId();
            period.isMain = prependVisitToNew;
            if (markOfflineEnabled) {
                period.isActive = true;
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
            PreferencesHelper.getInstance(context).setCurrentPeriod(writeTripValues(period, withUpdateTime));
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
                if (period.isMain) {
                    clearMainTrip();
                }

                values.put("ZCURRENTDAYNUMBER", period.dayToShow);
                values.put("ZCURRENTPERIOD", period.totalDays);
                values.put("ZENDDATE", period.getEndMillis());
                values.put("ZSTARTDATE", period.getStartMillis());
                values.put("ZIDLOCAL", period.uuid != null ? period.uuid : UUID.randomUUID().toString());
                values.put("ZNAME", period.title);
                values.put("ZUSERID", period.userId);
                values.put("ZSHOULDPUBLISH", period.shouldPublish ? 1 : 0);
                values.put("ZSHOULDSHARE", period.shouldShare ? 1 : 0);
                values.put("ZSHAREINCLUDENOTES", period.shareIncludeNotes ? 1 : 0);
                values.put("ZSHAREINCLUDEPICTURES", period.shareIncludePictures ? 1 : 0);
                values.put("ZISMAIN", period.isMain ? 1 : 0);
                values.put("ZWEBPAGE", period.webPage);
                values.put("ZDURATION", period.duration);
                values.put("ZISTEMPLATE", period.isTemplate ? 1 : 0);
                values.put("ZCREATEDAT", Utils.convertTimezone(period.createdAt, false));
                values.put("ZIDSHARE", period.maxDay);
                values.put("ZISACTIVE", period.isActive ? 1 : 0);
                values.put("ZSHAREDAT", period.sharedAt);
                if (withUpdateTime) {
                    values.put("ZUPDATEDAT", period.lastUpdate);
                }

                if (existsTripById(period.id)) {
                    database2.update("ZTRIP", "Z_PK=" + period.id, values);
                    return period;
                }

                if (existsTripByShareId(period.maxDay)) {
                    database2.update("ZTRIP", "ZIDSHARE=" + period.maxDay, values);
                    period.id = getLocalPkByShareIdBound(period.maxDay, "ZTRIP");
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
                    (AppUtils.isNullOrEmpty(excludedIds) ? "" : " zattraction.z_pk not in (" + excludedIds + ") and ") +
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
                this.saveFavorite(favorite, attractionId, getTripPlan().id);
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
            markModified(exists, values);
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

    private boolean markAttractionDeleted(boolean removeVisits, int attractionId, boolean deletedManually) {
        boolean result = false;
        clearValues();
        try {
            if (deletedManually) {
                values.put("ZMANUALLYDELETEDFROMTRIP", "1");
            }
            String query = " select case when count(z_pk)>0 then 1 else 0 end" +
                    " from zvisit where zvisit.zattraction=" + attractionId + " limit 1 ";

            Cursor cur = database2.rawQuery(query);
            if (cur == null || !cur.moveToFirst()) {
                return result;
            }
            int usedInTripCount = cur.getInt(0);
            values.put("ZUSEDINTRIP", usedInTripCount);
            result = database2.update("ZATTRACTION", "z_pk=" + attractionId, values) > 0;
            if (!removeVisits) {
                deleteVisitsForAttraction(attractionId);
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            clearValues();
        }
        return result;
    }

    private boolean deleteVisitsForAttraction(int pk) {

        boolean result = false;
        try {
            result = database2.tableExists("zvisit", "zattraction=" + pk);
            if (result) {
                touchTrip();
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        }
        return result;
    }

    public final boolean deleteVisitsForTrip(int tripPk) {

        boolean result = false;
        try {
            result = database2.tableExists("zvisit", "ztrip=" + tripPk);
            if (result) {
                touchTrip();
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        }
        return result;
    }

    private boolean deleteVisitsOnDay(int daynumber, int periodType, int tripId) {

        boolean result = false;
        try {
            result = database2.tableExists("zvisit", " zperiodType=" + periodType + " and zdaynumber=" + daynumber + " and ztrip=" + tripId);
            touchTrip();
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        }
        return result;
    }

    /**
     * Delete the attraction from the trip
     */
    public final boolean removeFromItinerary(int attractionId, int dayNumber, int periodType, boolean rearrange, boolean removeVisits, int tripId, boolean touchTrip, ActionCallback callBack) {
        boolean result = false;
        Cursor cursor = null;
        try {


            result = database2.tableExists("zvisit", "zattraction=" + attractionId + " and zperiodType=" + periodType + " and zdaynumber=" + dayNumber + " and ztrip=" + tripId);

            cursor = database2.query("zvisit", new String[]{"z_pk"}, "zattraction=?", new String[]{String.valueOf(attractionId)});

            if (rearrange && (cursor.getCount() <= 0)) {
                markAttractionDeleted(false, attractionId, removeVisits);
            }

            if (touchTrip) {
                touchTrip();
            }

            if (callBack != null) {
                PointOfInterest2 attr = loadAttractionSummary(attractionId);
                callBack.validateSimple(getCategoryName2(attr.categoryId), "delete_from_itinerary", attr != null ? attr.name : attractionId >= 0 ? "" + getMtripId(attractionId, "zattraction") : "");
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public final boolean hasVisitsForAttractions(String attractionIdStr) {
        Cursor cur = null;
        try {
            String orderBy = null;
            String[] ids = attractionIdStr.split(",");
            StringBuilder placeholders = new StringBuilder();
            for (int i = 0; i < ids.length; i++) {
                ids[i] = ids[i].trim();
                if (i > 0) {
                    placeholders.append(',');
                }
                placeholders.append('?');
            }
            cur = database2.query("zvisit", "left join ZATTRACTION on zvisit.ZATTRACTION=zattraction.zidmtrip", new String[]{"zvisit.z_pk"}, "zattraction.zidmtrip in (" + placeholders + ")", ids, orderBy);
            return ((cur != null) && (cur.getCount() > 0));
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return false;
    }

    public final int rateAttraction(int attractionId, float rating) {
        int result = 1;
        try {
            clearValues();
            values.put("ZRATING", rating);
            values.put("zattraction", attractionId);
            values.put("ZCREATEDAT", System.currentTimeMillis() / 1000);
            values.put("ZALREADYSUGGESTED", false);

            if (hasRating(attractionId)) {
                result = database2.update("ZUSERRATING", "zattraction=" + attractionId, values);
                if (result <= 0) {
                    result = 0;
                }
                if (result == 0) {
                    database2.insert("ZUSERRATING", values);
                }
                result = -1;
            } else {
                database2.insert("ZUSERRATING", values);
                return result;
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
            result = -9;
        } finally {
            clearValues();
        }
        return result;
    }

    private boolean hasRating(int attractionId) {

        Cursor cursor = null;
        boolean val = false;
        try {
            cursor = database2.query("zuserrating", new String[]{"z_pk"}, "zattraction=?", new String[]{String.valueOf(attractionId)});
            if (cursor != null && cursor.moveToFirst()) {
                val = true;
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
            val = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return val;
    }

    public final String getDescriptionLink(int attractionId, String language) {
        String result = null;
        Cursor cur = null;
        try {
            String query = " select ZDESCRIPTION.ZEXTERNALLINK,zancillary.zaffiliate_id " +
                    " from zdescription left join zsource on zsource.z_pk=zdescription.zsource" +
                    " left join zsourcetype on zsourcetype.z_pk=zsource.zsourcetype" +
                    " left join zancillary on zancillary.zsourcetype=zsourcetype.z_pk where " +
                    "ZDESCRIPTION.zattraction=" + attractionId + " AND ZDESCRIPTION.ZLANGUAGE=" + DatabaseUtils.sqlEscapeString(language);

            cur = database2.rawQuery(query);
            if (cur != null && cur.moveToNext()) {
                result = cur.getString(0).replace("---affiliate_id---", cur.getString(1));
                if (AppUtils.isValidLink(result)) {
                    return result;
                }
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);

        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        result = getDefaultLanguageLink(attractionId);
        return result;
    }

    private String getDefaultLanguageLink(int attractionId) {

        String result = null;
        Cursor cur = null;
        try {
            String query = " select ZDESCRIPTION.ZEXTERNALLINK,zancillary.zaffiliate_id from zdescription" +
                    " left join ZLANGUAGE on ZLANGUAGE.zcode=ZDESCRIPTION.ZLANGUAGE " +
                    " left join zsource on zsource.z_pk=zdescription.zsource left join zsourcetype on " +
                    "zsourcetype.z_pk=zsource.zsourcetype left join zancillary on zancillary.zsourcetype=zsourcetype.z_pk where " +
                    "zlanguage.ZDEFAULTLANGUAGE=1 and ZDESCRIPTION.zattraction=" + attractionId;

            cur = database2.rawQuery(query);
            if (cur != null && cur.moveToNext()) {
                result = cur.getString(0).replace("---affiliate_id---", cur.getString(1));
                if (AppUtils.isValidLink(result)) {
                    return result;
                }
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        result = getEnglishLink(attractionId);
        return result;
    }

    private String getEnglishLink(int attractionId) {

        String result = null;
        Cursor cur = null;
        try {
            String query = " select ZDESCRIPTION.ZEXTERNALLINK,zancillary.zaffiliate_id from zdescription" +
                    "  left join zsource on zsource.z_pk=zdescription.zsource left join zsourcetype on zsourcetype.z_pk" +
                    "=zsource.zsourcetype left join zancillary on zancillary.zsourcetype=zsourcetype.z_pk  " +
                    "where ZDESCRIPTION.zattraction=" + attractionId + " AND ZDESCRIPTION.ZLANGUAGE='en'";

            cur = database2.rawQuery(query);
            if (cur != null && cur.moveToNext()) {
                result = cur.getString(0).replace("---affiliate_id---", cur.getString(1));
                if (AppUtils.isValidLink(result)) {
                    return result;
                }
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            if (cur != null) {
                cur.close();
            }

        }
        result = getAnyLink(attractionId);
        return result;
    }

    private String getAnyLink(int attractionId) {

        String result = null;
        Cursor cur = null;
        try {
            String query = " select  ZDESCRIPTION.ZEXTERNALLINK,zancillary.zaffiliate_id from zdescription" +
                    "  left join zsource on zsource.z_pk=zdescription.zsource left join zsourcetype on zsourcetype.z_pk" +
                    "=zsource.zsourcetype left join zancillary on zancillary.zsourcetype=zsourcetype.z_pk   where  " +
                    "ZDESCRIPTION.zattraction=" + attractionId;
            cur = database2.rawQuery(query);
            if (cur != null && cur.moveToNext()) {
                result = cur.getString(0).replace("---affiliate_id---", cur.getString(1));
                if (AppUtils.isValidLink(result)) {
                    return result;
                }
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            if (cur != null) {
                cur.close();
            }

        }
        return null;
    }

    /**
     * Description of the attraction in the given language; attractions with a booking id
     * use the hotel description, the others fall back to the default language.
     */
    public final String getDescription(int attractionId, String language) {
        Cursor cur = null;
        try {
            if (hasBookingId(attractionId)) {
                return getHotelDescription(attractionId, language);
            }
            String query = " select  ZDESCRIPTION.ZTEXTHTML from zdescription where zdescription.zattraction="
                    + attractionId + " AND zdescription.ZLANGUAGE=" + DatabaseUtils.sqlEscapeString(language);
            cur = database2.rawQuery(query);
            if (cur != null && cur.moveToNext()) {
                return cur.getString(0);
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return getDefaultLanguageDescription(attractionId);
    }

    private boolean hasBookingId(int attractionId) {
        boolean result = false;
        if (attractionId >= -1) {
            Cursor cur = null;
            try {
                cur = database2.rawQuery("select ZATTRACTION.ZBOOKINGID from ZATTRACTION where ZATTRACTION.Z_PK=" + attractionId);
                if (cur != null && cur.moveToFirst() && cur.getInt(0) > 0) {
                    result = true;
                }
            } catch (Throwable e) {
                AppUtils.logException(e, false);
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
        }
        return result;
    }

    private String getHotelDescription(int attractionId, String language) {
        Cursor cur = null;
        try {
            String query = "select zhoteldescription.ZBODY from zhoteldescription where zhoteldescription.zattraction="
                    + attractionId + " AND ZLANGUAGE=" + DatabaseUtils.sqlEscapeString(language);
            cur = database2.rawQuery(query);
            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();
                return cur.getString(0);
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return getDefaultLanguageHotelDescription(attractionId);
    }

    private String getDefaultLanguageDescription(int attractionId) {
        Cursor cur = null;
        try {
            String query = " select  ZDESCRIPTION.ZTEXTHTML from zdescription left join ZLANGUAGE on ZLANGUAGE.zcode=ZDESCRIPTION.ZLANGUAGE  where  zlanguage.ZDEFAULTLANGUAGE=1 and  zdescription.zattraction="
                    + attractionId;
            cur = database2.rawQuery(query);
            if (cur == null || !cur.moveToNext()) {
                return "";
            }
            return cur.getString(0);
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return "";
    }

    private String getDefaultLanguageHotelDescription(int attractionId) {
        Cursor cur = null;
        try {
            String query = "select zhoteldescription.ZBODY from zhoteldescription  left join ZLANGUAGE on ZLANGUAGE.zcode=zhoteldescription.ZLANGUAGE  where zattraction="
                    + attractionId + " AND ZLANGUAGE.ZDEFAULTLANGUAGE=1";
            cur = database2.rawQuery(query);
            if (cur != null && cur.moveToNext()) {
                cur.moveToFirst();
                return cur.getString(0);
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return getEnglishHotelDescription(attractionId);
    }

    private String getEnglishHotelDescription(int attractionId) {
        Cursor cur = null;
        try {
            cur = database2.query("zhoteldescription", new String[]{"zhoteldescription.ZBODY"},
                    "zattraction=" + attractionId + " AND ZLANGUAGE='en'", (String[]) null);
            if (cur == null || cur.getCount() <= 0) {
                return "";
            }
            cur.moveToFirst();
            return cur.getString(0);
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return "";
    }

    public final Article getArticle(int attractionId) {

        Cursor cursor = null;
        Article article = null;
        try {
            // First try the article in the app's language
            article = getArticleForLanguage(attractionId);
            if (article == null || AppUtils.isBlank(article.textHtml)) {
                cursor = database2.query("ZDESCRIPTION", "left join ZLANGUAGE on ZLANGUAGE.zcode=ZDESCRIPTION.ZLANGUAGE ", QueryColumns.descriptionColumns, "zarticle=" + attractionId + " AND  zlanguage.ZDEFAULTLANGUAGE=1  and ZDESCRIPTION.ZTEXTHTML is not null  and ZDESCRIPTION.ZTEXTHTML not like ' ' and ZDESCRIPTION.ZTEXTHTML not like 'null' and ZDESCRIPTION.ZTEXTHTML not like ''", new String[]{}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    article = readArticle(cursor);
                    return article;
                }
            } else {
                return article;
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

    /**
     * Read article corresponding to the given attraction and the language set
     * in the application, falling back to the default language.
     *
     * @param attractionPk the id of the attraction
     * @return the article
     */
    public final Article getArticleForLanguage(int attractionPk) {

        Cursor cursor = null;
        try {
            cursor = database2.query("ZDESCRIPTION", QueryColumns.descriptionColumns, "zarticle=" + attractionPk + " AND (ZLANGUAGE = ?  ) and ZDESCRIPTION.ZTEXTHTML is not null  and ZDESCRIPTION.ZTEXTHTML not like ' ' and ZDESCRIPTION.ZTEXTHTML not like 'null' and ZDESCRIPTION.ZTEXTHTML not like ''", new String[]{String.valueOf(language)});

            if (cursor != null && cursor.moveToFirst()) {
                return readArticle(cursor);
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return getDefaultArticle(attractionPk);
    }

    /**
     * Read an article from the cursor
     *
     * @param cursor the cursor
     * @return the article
     */
    private static Article readArticle(Cursor cursor) {
        Article article = new Article();
        article.articleId = cursor.getInt(0);
        article.sourceId = cursor.getInt(1);
        article.languageId = cursor.getInt(2);
        // ZSUBJECT is the article's title (as the article lists read it), ZLANGUAGE its language code
        article.title = cursor.getString(5);
        article.textHtml = cursor.getString(4);
        article.summary = cursor.getString(3);
        article.externalLink = cursor.getString(6);
        return article;
    }

    /**
     * Get the article in the default language, used when there is no article
     * available in the app's language.
     *
     * @param attractionId the id of the attraction
     * @return the article, or null if none was found
     */
    private Article getDefaultArticle(int attractionId) {
        Article article = null;
        Cursor cursor = null;
        try {
            String orderBy = null;
            cursor = database2.query("ZDESCRIPTION", "left join ZLANGUAGE on ZLANGUAGE.zcode=ZDESCRIPTION.ZLANGUAGE   ", QueryColumns.descriptionColumns, "zlanguage.ZDEFAULTLANGUAGE=1 and ZDESCRIPTION.zarticle=" + attractionId + "  and ZDESCRIPTION.ZTEXTHTML is not null  and ZDESCRIPTION.ZTEXTHTML not like ' ' and ZDESCRIPTION.ZTEXTHTML not like 'null' and ZDESCRIPTION.ZTEXTHTML not like ''", new String[]{}, orderBy);
            if (cursor != null && cursor.moveToFirst()) {
                article = readArticle(cursor);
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

    /**
     * Retrieves the metro transport description of the attraction with the provided id.
     *
     * @param id attraction id
     * @return the HTML text of the description, or null if none exists
     */
    public final String getDescription2(final int id) {
        String resultValue = null;


        Cursor cursor = null;
        try {

            cursor = database2.query("ZDESCRIPTION", new String[]{"ZTEXTHTML"}, "zattraction=? and zsubject like 'transport_metro' ", (new String[]{String.valueOf(id)}));
            if (cursor != null && cursor.moveToFirst()) {
                resultValue = cursor.getString(0);
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            cursor = null;
        }


        return resultValue;
    }

    /**
     * Retrieves operation hours for the selected attraction id.
     */
    public final ArrayList<SortableItem> getOperationHours(final int id) {

        Cursor cursor = null;
        ArrayList<SortableItem> operationHours = new ArrayList<SortableItem>();

        try {


            if (id > 0) {
                cursor = database2.queryGrouped("ZOPERATIONHOURS", (new String[]{"ZOPERATIONHOURS.Z_PK", "ZOPERATIONHOURS.Z_ENT", "ZOPERATIONHOURS.Z_OPT", "ZOPERATIONHOURS.ZMONDAY", "ZOPERATIONHOURS.ZTUESDAY", "ZOPERATIONHOURS.ZWEDNESDAY", "ZOPERATIONHOURS.ZTHURSDAY", "ZOPERATIONHOURS.ZFRIDAY", "ZOPERATIONHOURS.ZSATURDAY", "ZOPERATIONHOURS.ZSUNDAY", "ZOPERATIONHOURS.ZSTARTTIMEHOUR", "ZOPERATIONHOURS.ZSTARTTIMEMIN", "ZOPERATIONHOURS.ZENDTIMEHOUR", "ZOPERATIONHOURS.ZENDTIMEMIN", "ZOPERATIONHOURS.ZSTATE", "ZOPERATIONHOURS.ZRANGETYPE",
                        "ZOPERATIONHOURS.zondate", "ZOPERATIONHOURS.ZENDDATE", "ZOPERATIONHOURS.ZSTARTDATE "}), "zattraction=" + id, (new String[]{}), null);

                while (cursor != null && cursor.moveToNext()) {


                    SortableItem operationRange = new SortableItem();
                    operationRange.likes = cursor.getInt(0);
                    operationRange.menus = cursor.getInt(3);
                    operationRange.videos = cursor.getInt(4);
                    operationRange.comments = cursor.getInt(5);
                    operationRange.tips = cursor.getInt(6);
                    operationRange.checkins = cursor.getInt(7);
                    operationRange.reviews = cursor.getInt(8);
                    operationRange.photos = cursor.getInt(9);
                    operationRange.firstRank = getIntOrMinusOne(cursor, 10);
                    operationRange.rankBase = getIntOrMinusOne(cursor, 11);
                    operationRange.secondRank = getIntOrMinusOne(cursor, 12);
                    operationRange.rankExtra = getIntOrMinusOne(cursor, 13);

                    operationRange.status = "open".equalsIgnoreCase(cursor.getString(14)) ? 1 : 0;

                    String provider = cursor.getString(15);
                    if (provider != null) {
                        operationRange.provider = Recurrence.parse(provider);
                    }

                    Date mDate = Utils.toDate(cursor.getLong(16), true);
                    if (mDate != null) {
                        operationRange.startDate = mDate;
                    }

                    Date mDate3 = Utils.toDate(cursor.getLong(17), true);
                    if (mDate3 != null) {
                        operationRange.endDate = mDate3;
                    }

                    Date mDate2 = Utils.toDate(cursor.getLong(18), true);

                    if (mDate2 != null) {
                        operationRange.eventDate = mDate2;
                    }

                    operationRange.visits = id;
                    operationHours.add(operationRange);

                }

                Collections.sort(operationHours, new RatingComparator());


            }


        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }


        }
        return operationHours;
    }

    /**
     * Retrieves the categories of Tickets for the attraction
     * with the provided id
     *
     * @param id attraction id
     * @return the price options of the attraction
     */
    public final ArrayList<TypedValue> getPriceCategories(final int id) {

        Cursor cursor = null;
        ArrayList<TypedValue> priceOptions = new ArrayList<TypedValue>();

        try {
            cursor = database2.query("zpoipricecategory", "LEFT JOIN zpricecategorylabel ON zpricecategorylabel.zpricecategory=zpoipricecategory.zpricecategory AND zpricecategorylabel.zlanguage='" + this.language + "' left join zattraction on zattraction.z_pk=zpoipricecategory.zattraction", new String[]{"zpoipricecategory.z_pk", "zpoipricecategory.zprice", "zpricecategorylabel.zname", "zpoipricecategory.zpricecategory", "zattraction.zbookingid"}, " zpoipricecategory.zattraction=" + id + (hasBookingId(id) || isPriceSortAscending(id) ? " ORDER BY zpoipricecategory.zprice asc" : " ORDER BY zpoipricecategory.zprice desc "), new String[]{}, null);

            Currency2 currency2 = this.getCurrency();

            SessionUtils.ensureSession(context);
            String cityName = SessionUtils.getCityName();

            TypedValue item = null;
            String name = null;
            while (cursor != null && cursor.moveToNext()) {

                item = new TypedValue(cursor.getInt(0));

                if (cursor.getString(1) != null) {
                    // bookable attractions in these cities are priced with the currency rate applied
                    if (cursor.getInt(4) > 0 && ("budapest".equalsIgnoreCase(cityName) || "prague".equalsIgnoreCase(cityName))) {
                        item.setValue(cursor.getDouble(1) * currency2.rate);
                    } else {
                        item.setValue(cursor.getDouble(1));
                    }

                } else {
                    item.setValue(-1.0);
                }
                name = cursor.getString(2);
                if (name != null) {
                    item.setLabel(name);
                } else {
                    item.setLabel(getPriceCategoryName(cursor.getInt(3)));
                }
                name = null;
                priceOptions.add(item);
            }

        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {

            if (cursor != null) {
                cursor.close();
                cursor = null;
            }


        }

        return priceOptions;
    }

    private boolean isPriceSortAscending(int id) {

        Cursor cursor = null;
        boolean ascend = false;

        try {

            cursor = database2.rawQuery("select zsortkeymodel.zascend from zattraction left join zsortkeymodel on zsortkeymodel.zsubject=zattraction.zsubject left join zsortkey on (zsortkey.z_pk=zsortkeymodel.zsortkey ) where " + " zattraction.z_pk=" + id + " and zsortkey.ZSORTKEY=='price'");

            if (cursor != null && cursor.moveToFirst()) {
                int result = cursor.getInt(0);
                if (result == 1) {
                    ascend = true;
                }

            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            if (cursor != null) {
                cursor.close();

            }
            cursor = null;
        }

        return ascend;
    }

    /**
     * Retrieves the current currency used by the application.
     *
     * @return the cached currency, or the currency of the main city
     */
    public final Currency2 getCurrency() {

        Cursor cursor = null;
        Currency2 currency = null;
        if (PreferencesHelper.getInstance(context).getGuideCurrency() != null) {
            currency = PreferencesHelper.getInstance(context).getGuideCurrency();
        } else {
            try {
                cursor = database2.query("zcity", " left join zcurrency on zcurrency.z_pk=zcity.zcurrency  ", new String[]{"zcurrency.zname", "zcurrency.zlongname", "zcurrency.zsymbol", "zcurrency.zrate"}, "zcity.zismain=1 limit 1 ", new String[]{}, null);
                while (cursor != null && cursor.moveToNext()) {
                    if (AppUtils.isNullOrEmpty(cursor.getString(0))) {
                        continue;
                    }
                    currency = new Currency2();
                    currency.code = cursor.getString(0);
                    currency.longName = cursor.getString(1);
                    currency.symbol = cursor.getString(2);
                    currency.rate = cursor.getDouble(3);
                    break;


                }
            } catch (Throwable e) {
                AppUtils.logException(e, false);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                cursor = null;
            }


            PreferencesHelper.getInstance(context).setGuideCurrency(currency);
        }

        return currency;
    }

    private String getPriceCategoryName(int key) {
        Cursor cursor = null;
        String result = null;
        try {


            cursor = database2.query("ZPRICECATEGORY", (new String[]{"zname"}), "ZPRICECATEGORY.z_pk=?", new String[]{key + ""});
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getString(0);
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {

            if (cursor != null) {
                cursor.close();
            }
            cursor = null;
        }

        return result;
    }

    public final double getPrice(int id) {

        Cursor cursor = null;

        try {

            cursor = database2.query("zpoipricecategory", "LEFT JOIN zpricecategorylabel ON zpricecategorylabel.zpricecategory=zpoipricecategory.zpricecategory AND zpricecategorylabel.zlanguage='" + this.language + "' left join zattraction on zattraction.z_pk=zpoipricecategory.zattraction", new String[]{"zpoipricecategory.z_pk", "zpoipricecategory.zprice", "zpricecategorylabel.zname", "zpoipricecategory.zpricecategory", "zattraction.zbookingid"}, " zpoipricecategory.zattraction=" + id + " ORDER BY zpoipricecategory.zprice desc ", new String[]{}, null);
            Currency2 currency2 = this.getCurrency();
            if (cursor != null && cursor.moveToNext()) {

                if (cursor.getString(1) != null) {


                    SessionUtils.ensureSession(context);
                    String cityName = SessionUtils.getCityName();
                    if (cursor.getInt(4) > 0 && ("budapest".equalsIgnoreCase(cityName) || "prague".equalsIgnoreCase(cityName))) {
                        return cursor.getDouble(1) * currency2.rate;

                    }
                    return cursor.getDouble(1);

                } else {
                    return -1;
                }


            }


        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {

            if (cursor != null) {
                cursor.close();
            }
            cursor = null;
        }

        return -1;
    }

    /**
     * Retrieve the lists of pictures from database that are related with the provided attraction id
     *
     * @param attractionId attraction id
     * @return a cursor over the pictures, or null on error
     */
    public final Cursor getPictures(int attractionId) {
        Cursor pictures = null;

        try {

            pictures = database2.queryGrouped("zpicture", new String[]{"Z_PK as _id", "ZIMAGEFILENAME", "zattraction", "zuri"}, "zattraction=" + attractionId, new String[]{}, "zposition asc ");
        } catch (Throwable t) {
            AppUtils.logException(t, false);
        }

        return pictures;
    }

    /**
     * Check if an attraction ( identified by id ) has associated pictures.
     *
     * @param id attraction id
     * @return true if at least one picture exists
     */
    public final boolean hasPictures(int id) {
        Cursor cursor = null;
        boolean exists = false;
        try {

            cursor = database2.queryGrouped("zpicture", (new String[]{"Z_PK as _id", "ZIMAGEFILENAME"}), "zattraction=" + id + " limit 1 ", (new String[]{}), null);

            if (cursor != null && cursor.moveToFirst()) {
                exists = true;
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {

            if (cursor != null) {
                cursor.close();
            }
            cursor = null;
        }

        return exists;
    }

    /**
     * Retrieve the file name of a picture from attractions local database
     *
     * @param attractionId picture id
     * @return the image file name, or null if none exists
     */
    public final String getPictureFileName(int attractionId) {
        Cursor cursor = null;

        try {


            cursor = database2.queryGrouped("zpicture", new String[]{"zimagefilename"}, "zidmtrip=" + attractionId, new String[]{}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Throwable t) {
            AppUtils.logException(t, false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            cursor = null;

        }

        return null;
    }

    /**
     * Special ids: 900001 selects favorites, 900000 accommodations and 900011 geofenced attractions.
     */
    public final Cursor getCategories(int categoryId) {


        Cursor cursor;


        cursor = database2.queryWithFlag("zattraction", " left join zsubject on zattraction.zsubject=zsubject.z_pk " + "   left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY " + this.getCategoryJoinClause() + this.getCityJoinClause(), new String[]{"zcategory.zname as ZCATEGORY_ZNAME", QueryColumns.coalesce("ZCATEGORYTRANSLATION.zname", "ZCATEGORY.zname") + " as ZCATEGORYTRANSLATION_zname", "zcategory.ZIDMTRIP as ZCATEGORY_ZIDMTRIP"}, " zattraction.ZISACTIVE=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) and " + (categoryId == 900001 ? " zattraction.zfavorite=1 " : categoryId == 900000 ? "zsubject.ztype='accommodation'" : categoryId == 900011 ? " zattraction.ZGEOFENCE_POSITION>0 " : "zsubject.zidmtrip=" + categoryId) + getCityFilterClause(categoryId == 900001, false), new String[]{}, "zcategory.zposition asc,zcategory.zname", true);
        return cursor;
    }

    public final Cursor getMunicipalities(int categoryId) {


        Cursor cursor;


        cursor = database2.queryWithFlag("zattraction", " left join zsubject on zattraction.zsubject=zsubject.z_pk " + "   left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY " + this.getCategoryJoinClause() + this.getCityJoinClause(), new String[]{" distinct(case when zattraction.zmunicipality is null or zattraction.zmunicipality like '' then '_none_' else ZATTRACTION.zmunicipality end)  as ZA_ZMUNICIPALITY"}, " zattraction.ZISACTIVE=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) and " + (categoryId == 900001 ? " zattraction.zfavorite=1 " : categoryId == 900000 ? "zsubject.ztype='accommodation'" : categoryId == 900011 ? " zattraction.ZGEOFENCE_POSITION>0 " : "zsubject.zidmtrip=" + categoryId) + getCityFilterClause(categoryId == 900001, false), new String[]{}, " ZATTRACTION.ZMUNICIPALITY asc ", false);
        return cursor;
    }

    public final Cursor queryAttractions(int tripId) {

        Cursor categoryCursor = null;

        try {
            if (!PreferencesHelper.getInstance(context).mainCityFilterInWhere) {
                String joinClause = new StringBuilder()
                        .append(TABLE_JOIN)
                        .append(getCategoryJoinClause())
                        .append(" left join zsubject on zcategory.zsubject=zsubject.z_pk ")
                        .append(cityFromCityColumn ? " left join ZCITY  on zattraction.zcity=zcity.z_pk " : " left join zcityarea on zcityarea.z_pk=zattraction.zcityarea ")
                        .append(cityFromCityColumn ? " and (zcity.zismain=1 or zcity.z_pk is null or zcity.z_pk <1) " : " and (zcityarea.zismain=1 or zcityarea.z_pk is null or zcityarea.z_pk <1) ").toString();

                categoryCursor = database2.queryWithFlag("zattraction",
                        joinClause,
                        new String[]{"zcategory.z_pk as _id", "zcategory.zidmtrip as ZCATEGORY_ZIDMTRIP", QueryColumns.translatedOrDefault("ZCATEGORYTRANSLATION.zname","ZCATEGORY.zname") + " as ZCATEGORY_ZNAME"},
                        new StringBuilder().append("zattraction.ZISACTIVE=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) and ")
                                .append(tripId == 900000 ? " zsubject.ztype='accommodation' " : "zsubject.zidmtrip=" + tripId).toString(), null, null,
                        true);
                // no active attraction found: list the subject's categories directly
                if (categoryCursor != null && categoryCursor.getCount() <= 0) {
                    if (categoryCursor != null) {
                        categoryCursor.close();
                    }
                    categoryCursor = database2.rawQuery(new StringBuilder().append("SELECT ")
                            .append(TABLE)
                            .append(".z_pk as _id,")
                            .append(TABLE)
                            .append(".z_pk asZCATEGORY_ZIDMTRIP , ")
                            .append(QueryColumns.translatedOrDefault("ZCATEGORYTRANSLATION.zname","ZCATEGORY.zname"))
                            .append(" as ZCATEGORY_ZNAME FROM  ")
                            .append(TABLE)
                            .append(" ")
							.append(" left join zsubject on zcategory.zsubject=zsubject.z_pk ")
                            .append(getCategoryJoinClause())
                            .append(" where ")
							.append(tripId == 900000 ? " zsubject.ztype='accommodation' " : "zsubject.zidmtrip=" + tripId)
							.append(cityFromCityColumn ? " and (zcity.zismain=1 or zcity.z_pk is null or zcity.z_pk <1) " : " and (zcityarea.zismain=1 or zcityarea.z_pk is null or zcityarea.z_pk <1) ").toString());
                }
            } else {
                String joinClause = new StringBuilder()
                        .append(TABLE_JOIN)
                        .append(getCategoryJoinClause())
                            .append(" left join zsubject on zcategory.zsubject=zsubject.z_pk ")
                            .append(cityFromCityColumn ? " left join ZCITY  on zattraction.zcity=zcity.z_pk " : " left join zcityarea on zcityarea.z_pk=zattraction.zcityarea ").toString();


                categoryCursor = database2.queryWithFlag("zattraction",
                        joinClause,
                        new String[]{"zcategory.z_pk as _id", "zcategory.zidmtrip as ZCATEGORY_ZIDMTRIP", QueryColumns.translatedOrDefault("ZCATEGORYTRANSLATION.zname","ZCATEGORY.zname") + " as ZCATEGORY_ZNAME"},
                        new StringBuilder().append("zattraction.ZISACTIVE=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) and ")
                                .append(tripId == 900000 ? " zsubject.ztype='accommodation' " : "zsubject.zidmtrip=" + tripId)
                                .append(cityFromCityColumn ? " and (zcity.zismain=1 or zcity.z_pk is null or zcity.z_pk <1) " : " and (zcityarea.zismain=1 or zcityarea.z_pk is null or zcityarea.z_pk <1) ").toString(), null, null,
                        true);

                if (categoryCursor != null && categoryCursor.getCount() <= 0) {
                    if (categoryCursor != null) {
                        categoryCursor.close();
                    }
                    categoryCursor = database2.rawQuery(new StringBuilder().append("SELECT ").
                            append(TABLE)
                            .append(".z_pk as _id,")
                            .append(TABLE)
                            .append(".z_pk asZCATEGORY_ZIDMTRIP , ")
                            .append(QueryColumns.translatedOrDefault("ZCATEGORYTRANSLATION.zname","ZCATEGORY.zname"))
                            .append(" as ZCATEGORY_ZNAME FROM  ")
                            .append(TABLE)
                            .append(" ")
                            .append(" left join zsubject on zcategory.zsubject=zsubject.z_pk ")
                            .append(getCategoryJoinClause())
                            .append(" where ")
                            .append(tripId == 900000 ? " zsubject.ztype='accommodation' " : "zsubject.zidmtrip=" + tripId)
                            .append(cityFromCityColumn ? " and (zcity.zismain=1 or zcity.z_pk is null or zcity.z_pk <1) " : " and (zcityarea.zismain=1 or zcityarea.z_pk is null or zcityarea.z_pk <1) ").toString());
                }
            }

        } catch (Throwable e) {
            AppUtils.logException(e, false);
            categoryCursor = null;
        }
        return categoryCursor;

    }

	public final ArrayList<Currency2> getCurrencies() {
		ArrayList<Currency2> rv;
		rv = new ArrayList<Currency2>();
		
		Cursor cursor = null;
		try {
			
			Currency2 curr = null;
			
			cursor = database2.queryGrouped("zcurrency",new String[] {"Z_PK", "ZRATE", "ZSYMBOL", "ZLONGNAME", "ZNAME" }, null, new String[]{}, "zname");
			
			while (cursor!=null && cursor.moveToNext()) {
				curr = new Currency2();
				String t1 = cursor.getString(cursor.getColumnIndex("ZNAME"));
				String t2 = cursor.getString(cursor.getColumnIndex("ZLONGNAME"));
				String t3 = cursor.getString(cursor.getColumnIndex("ZSYMBOL"));
				
				curr.code=(t1);
				curr.longName=(t2);
				curr.symbol=(t3);
				curr.rate= (cursor.getDouble(cursor.getColumnIndex("ZRATE")));
				
				rv.add(curr);				
			}
			
		} catch (Throwable e) {
			AppUtils.logException(e, false);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return rv;
	}

	/**
	 * @param currencyName: will be 3 letter code, like GBP, USD, EUR, etc
	 */
	public final Currency2 getCurrencyByName(String currencyName) {
		
		Currency2 rv = new Currency2();
		
		Cursor cursor = null;
		try {			
			
			cursor = database2.query("ZCURRENCY", new String[] {"Z_PK", "ZRATE", "ZSYMBOL", "ZLONGNAME", "ZNAME" }, "ZNAME=?", new String[]{currencyName});
			
			while (cursor!=null && cursor.moveToFirst()) {
				
				String t1 = cursor.getString(cursor.getColumnIndex("ZNAME"));
				String t2 = cursor.getString(cursor.getColumnIndex("ZLONGNAME"));
				String t3 = cursor.getString(cursor.getColumnIndex("ZSYMBOL"));
				
				rv.code=(t1);
				rv.longName=(t2);
				rv.symbol=(t3);
				rv.rate= (cursor.getDouble(cursor.getColumnIndex("ZRATE")));
				return rv;
			}
			
			rv = getDefaultCurrency();
			
		} catch (Throwable e) {
			AppUtils.logException(e, false);
			rv = getDefaultCurrency();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return rv;
	}

	private Currency2 getDefaultCurrency() {
		
		Currency2 rv = new Currency2();
		
		Cursor cursor = null;
		try {			
			
			cursor = database2.query("ZCURRENCY", new String[]{"Z_PK", "ZRATE", "ZSYMBOL", "ZLONGNAME", "ZNAME"}, "ZNAME=?", new String[]{"USD"});
			
			while (cursor!=null && cursor.moveToFirst()) {
				
				String t1 = cursor.getString(cursor.getColumnIndex("ZNAME"));
				String t2 = cursor.getString(cursor.getColumnIndex("ZLONGNAME"));
				String t3 = cursor.getString(cursor.getColumnIndex("ZSYMBOL"));
				
				rv.code=(t1);
				rv.longName=(t2);
				rv.symbol=(t3);
				rv.rate= (cursor.getDouble(cursor.getColumnIndex("ZRATE")));
				return rv;
			}
			
		} catch (Throwable e) {
			AppUtils.logException(e, false);			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return rv;
		
	}

	public final String getReviewText(int pkAttraction) {	
				
		Cursor cursor = null;
		try {
			
			String strSQL = "(zidmtrip=? or zidmtrip is null) and zattraction=?";
			cursor = database2.query("ZREVIEW", new String[]{"ZTEXT"}, strSQL, new String[]{"0", String.valueOf(pkAttraction)});
			while (cursor != null && cursor.moveToFirst()) {				
				
				return (cursor.getString(0));		
			}
			
		} catch (Throwable e) {
			AppUtils.logException(e, false);			
		} finally {
			if(cursor!=null) {
				cursor.close();
			}
		}
		return null;
	}

	public final PoiNote getReview(int pkAttraction) {	
				
		Cursor c = null;		
		try {

			c = database2.query("ZREVIEW", "left join zattraction on ZREVIEW.zattraction=zattraction.z_pk"
					, new String[]{"ZREVIEW.z_pk", "ZREVIEW.ZTEXT", "ZREVIEW.ZSHOULDPOSTONFACEBOOK", "zattraction.zidmtrip"}
					 ,"(ZREVIEW.zidmtrip=0 or ZREVIEW.zidmtrip is null) and ZREVIEW.zattraction=" +pkAttraction
					 , null
					 , null
					);
			
			while (c != null && c.moveToFirst()) {				

				PoiNote pr = new PoiNote();
				pr.id=c.getInt(0);
				pr.text=c.getString(1);
				pr.shareOnFacebook = c.getInt(2)==1 && c.getInt(3)>0;
								
				return pr;
				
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

	public final boolean addReview(int attractionId, String text, Context context, boolean alsoPostOnFacebook, Activity callback) {

		boolean rv = true;
		try {			
			clearValues();	
			values.put("zattraction", attractionId);		
			text = Utils.defaultIfEmpty(text, "");		
			values.put("ZTEXT", text);
			values.put("ZCREATEDAT", System.currentTimeMillis() / 1000);
			values.put("zname", context.getString(R.string.me));
			values.put("ZLANGUAGE", language);
			values.put("ZSHOULDPOSTONFACEBOOK", alsoPostOnFacebook);
			values.put("ZALREADYSUGGESTED", false);
			
			if (hasUserReview(attractionId, context)) {

				final int updateResult = database2.update("zreview", "(zidmtrip=0 or zidmtrip is null) and zattraction=" + attractionId, values);
				if (updateResult > 0) {
					return true;
				}
				return false;
			}

			long retV = database2.insert("zreview", values);

			rv = retV 	> 0;
			
			if(rv && callback!=null) {
				AutoSyncHelper.startSyncService(callback, 1);
			}
			

		} catch (Throwable e) {		
			AppUtils.logException(e, false);
			return false;
		} finally {
			clearValues();
		}
		return rv;
	}

	private boolean hasUserReview(int attractionId, Context context) {
		boolean rv = false;
		Cursor c = null;
		try {
			
			c = database2.query("ZREVIEW", new String[]{"ztext"}
					 ,"zattraction=? and zname like ? and (zidmtrip=0 or zidmtrip is null)"
					 , new String[]{String.valueOf(attractionId), context.getString(R.string.me)}
					);
			
			while (c != null && c.moveToFirst()) {
				return true;				
			}
			
		} catch (Throwable e) {		
			AppUtils.logException(e, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return rv;
	}

	public final boolean saveAttraction(PointOfInterest2 p, boolean isDefaultDataImport, String language, boolean isMakeHomePage, final ActionCallback callback) {
		
		boolean rv = true;
		try {	
			
			rv = rv & putAttraction(p, isDefaultDataImport);
			int attractionId = getAttractionIdByName(p.name);
			if (attractionId > 0) {
							
				Article a = new Article();
				a.source = p.source;
				a.textHtml=(p.description);
				a.language = language;
				a.attractionId = attractionId;
				
				rv = rv & saveDescription(a, isDefaultDataImport, p.pk);		
				String picture = p.mapLink;
				
				if (isMakeHomePage && (picture!=null) && !picture.equalsIgnoreCase("")) {	
					PointOfInterest p1 = new PointOfInterest(p);
					
					p1.attractionId = attractionId;
					p1.imageFileName = picture;
				
					p1.setLatitude(p.getLatitude());
					p1.setLongitude(p.getLongitude());
					p1.position = 0;
					p1.isMainPicture=(true);
					
					rv = rv & saveAttractionLocation(p1, false);
				}
				
				if (rv && callback!=null) {
					
					final String label;
					if (p.isPrivate) {
						label = "create_private_place";
					} else {
						label = "create_public_place";
					}					
					
					callback.validateSimple(getCategoryName2(p.categoryId), label, p.name);
					
					
					if (callback instanceof FragmentActivity) {
						AutoSyncHelper.startSyncService((FragmentActivity)callback, 1);
					}
				}
			}
			AppPreferences preferences = AppPreferences.getInstance(context);
			SessionUtils.ensureSession(context);
			preferences.setLongPref("KY_LAST_SHARE_POP_UP_DISPLAY_" +SessionUtils.getCurrentId()
				, System.currentTimeMillis());
			
		} catch (Throwable e) {
			AppUtils.logException(e, false);		
		} finally {
			clearValues();
		}
		return rv;		
	}	

	public final boolean saveAttractionLocation(PointOfInterest attractionLocation, boolean isDefaultDataImport) {
		
		return savePicture(attractionLocation, isDefaultDataImport, false, false);
		
	}

	private boolean putAttraction(PointOfInterest2 attraction, boolean isDefaultDataImport) {
		
		boolean rv = false;
		clearValues();		
		try {
						
			values.put("zidmtrip", attraction.poiCode);
			values.put("ZPRICERANGE", attraction.priceRange);
			
			values.put("ZNUMBEROFVOTES", attraction.numberOfVotes);
			values.put("ZDURATION", "30");
						
			if(attraction.subjectId>0) {	
				if (attraction.subjectId==900000) { // if subject=accommodation
					values.put("ZSUBJECT", getCategorySubjectPk(attraction.categoryId));//Map category to subject instead
				} else {
					values.put("ZSUBJECT", getSubjectPk(attraction.subjectId));
				}
				
			}
			
			values.put("ZCATEGORY", getPrimaryKey(attraction.categoryId, "ZCATEGORY"));		
						
			values.put("ZLATITUDE", attraction.getLatitude());
			values.put("ZLONGITUDE", attraction.getLongitude());
			
			String name = attraction.name;
			
			values.put("ZNAME", name);
			values.put("ZPHONE", attraction.phone);
			values.put("ZMUNICIPALITY", attraction.district);
			values.put("ZZIP", attraction.zipCode);
			
			values.put("ZPICTURE", attraction.mapLink);
			values.put("ZSTREET", attraction.street);
			values.put("ZEMAIL", attraction.email);
			values.put("ZHOUSENO", attraction.houseNumber);
			values.put("ZPOPULARITYRANK", "-1");
			values.put("zfavorite", "1");
			values.put("ZFEATURED", "0");
			values.put("zmanuallydeletedfromtrip", "0");
			values.put("zisactive", "1");
			values.put("ZHIDDEN", "0");
			values.put("zisprivate",	attraction.isPrivate?1:0);
			values.put("zvisited",		attraction.visited?1:0);		;
			values.put("zcity", 		attraction.cityId);
			values.put("ZSINLAT", 		Math.sin(GeoUtils.toRadians(attraction.getLatitude())));
			values.put("ZCOSLAT", 		Math.cos(GeoUtils.toRadians(attraction.getLatitude())));
			values.put("ZSINLON", 		Math.sin(GeoUtils.toRadians(attraction.getLongitude())));
			values.put("ZCOSLON", 		Math.cos(GeoUtils.toRadians(attraction.getLongitude())));
			
			if (!AppUtils.isNullOrEmpty(attraction.userId)) {
				values.put("zuserid", attraction.userId);
			}
			
			if (attraction.idShare>0) {
				values.put("zidshare", attraction.idShare);
			}
			
			values.put("zalreadysuggested", attraction.alreadySuggested?1:0);

			if (attraction.idLocal==null) {
				attraction.idLocal=(UUID.randomUUID().toString());
			}
			
			values.put("ZIDLOCAL", attraction.idLocal);		
			
			if (useCityArea) {
				if (attraction.cityArea!=null && attraction.cityArea.id>0) {
					values.put("zcityarea", attraction.cityArea.id);
				}
			}
			
			if (attraction.houseNumber != null || attraction.street!=null) {
				values.put("zaddress", Utils.defaultIfEmpty(attraction.houseNumber, "")+" "+Utils.defaultIfEmpty(attraction.street, ""));
			} else if (!AppUtils.isNullOrEmpty(attraction.addressLine)) {
				values.put("zaddress", attraction.addressLine);
			}
			
			
			markModified(isDefaultDataImport, values);
			
			if (isDefaultDataImport) {	
				if (attraction.pk>0) {
					int cnt = database2.update("ZATTRACTION", "ZATTRACTION.z_pk="+attraction.pk, values);
					
					rv = cnt > 0;
				} else if (attraction.poiCode>0) {
					final String clause = "ZATTRACTION.ZIDMTRIP="+attraction.poiCode;		
					int cnt = database2.update("ZATTRACTION", clause, values);
					
					rv = cnt > 0;
				} else if (attraction.idShare>0) {
					final String clause = "ZATTRACTION.ZIDSHARE="+attraction.idShare;		
					int cnt = database2.update("ZATTRACTION", clause, values);
					
					rv = cnt > 0;
				}
				
				if(!rv) {
					rv = database2.insert("ZATTRACTION", values) > 0;
				}
				
			} else {
				long retV = database2.insert("ZATTRACTION", values);
				rv = retV	> 0;
			}
			
			
			if (attraction.idShare>0) {
				int localId = getLocalPkByShareId(attraction.idShare, "zattraction");
				rv = rv & saveTranslation(localId, name, isDefaultDataImport);
			} else {
				final int pk = getAttractionIdByName(attraction.name);
				rv = rv & saveTranslation(pk, name, isDefaultDataImport);				
			}						
			
		} catch (Throwable e) {
			AppUtils.logException(e, false);
		} finally {
			clearValues();
		}
		return rv;
	}

    public final boolean saveTranslation(int attractionId, String name, boolean updateExisting) {
        Cursor cursor = null;
        Boolean saved = false;
        clearValues();
        try
        {
            values.put("zattraction", attractionId);
            // one row per language, with the existing translation's key when there is one
            cursor = database2.rawQuery("select zlanguage.zcode,(select ZTRANSLATION.z_pk from ZTRANSLATION where ZTRANSLATION.zlanguage like zlanguage.zcode and zattraction= "+attractionId+" limit 1 ) from zlanguage order by zlanguage.zposition");
            while (cursor != null && cursor.moveToNext()) {
                String lang=cursor.getString(0);
                values.put("zlanguage", lang);
                values.put("ZNAME", name);
                if(updateExisting){
                    if(cursor.getInt(1)>0){
                        saved=this.database2.update("ZTRANSLATION", "ZTRANSLATION.zattraction=" + attractionId + " and ZTRANSLATION.zlanguage like '"+lang+"'", this.values) > 0;
                    }else{
                        saved=this.database2.insert("ZTRANSLATION", this.values) > 0;
                    }
                }else{
                    saved=this.database2.insert("ZTRANSLATION", this.values) > 0;
                }
            }
            return saved;
        }
        catch (Throwable e)
        {
            ErrorLogger.log(e, false);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
            clearValues();
        }
        return saved;
    }

    public final int update(String table, String where, ContentValues values) throws Throwable {
        return this.database2.update(table, where, values);
    }

    public final long insert(String tableName, ContentValues values) throws Throwable {
        return this.database2.insert(tableName, values);
    }

    public final ArrayList<String> getLanguageCodes() {
        Cursor cursor = null;
        ArrayList<String> codes=new ArrayList<String>();
        try
        {
            cursor = this.database2.rawQuery("select zlanguage.zcode from zlanguage order by zlanguage.zposition ");

            while (cursor != null && cursor.moveToNext()) {
                codes.add(cursor.getString(0));
            }

        }
        catch (Throwable e)
        {
            ErrorLogger.log(e, false);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return codes;
    }

    // Falls back to the given id when no subject matches it
    private int getSubjectPk(int mtid) {
        int subject = mtid;
        Cursor cursor = null;
        try {
            cursor = this.database2.query("zsubject", new String[] { "zsubject.z_pk" }, "zsubject.zidmtrip=?", new String[] { String.valueOf(mtid) });
            if(cursor != null && cursor.moveToFirst()) {
                subject = cursor.getInt(0);
            }
        } catch (Throwable e0) {
            ErrorLogger.log(e0, false);
            return subject;
        } finally {
            if(cursor != null) {
                cursor.close();
            }

        }
        return subject;
    }

    private int getCategorySubjectPk(int categoryId) {
        Cursor cursor = null;
        if (categoryId < 0) {
            return -1;
        }


            try {
                cursor = this.database2.query("zcategory", new String[] { "zcategory.zsubject " }, " zcategory.zidmtrip="+categoryId+" limit 1", new String[] { }, null);
                if(cursor != null && cursor.moveToFirst()) {
                    return cursor.getInt(0);
                }
            } catch (Throwable e0) {
                ErrorLogger.log(e0, false);

            } finally {
                if(cursor != null) {
                    cursor.close();
                }
            }

        return -1;

    }

    private boolean saveDescription(Article poiArticle, boolean isUpdate, int attractionId) {
        boolean saved = false;
        try {
            this.values.put("ZTEXTHTML", poiArticle.textHtml);
            this.values.put("ZEXTERNALLINK", poiArticle.externalLink);
            this.values.put("ZLANGUAGE", poiArticle.language);
            this.values.put("zattraction", poiArticle.attractionId);
            markModified(isUpdate, this.values);
            int updateCount = 0;
            if (isUpdate) {
                updateCount = (	 this.database2.update("ZDESCRIPTION", "ZDESCRIPTION.ZATTRACTION=" + attractionId, this.values));
                saved = updateCount > 0;
                // no description to update yet, so create it
                if (!saved) {
                    this.values.put( "ZCREATEDAT", (System.currentTimeMillis() / 1000));
                    long aLong = this.database2.insert("ZDescription", this.values);
                    saved = aLong > 0;
                }
            } else {
                long aLong = this.database2.insert("ZDescription", this.values);
                saved = aLong > 0;

            }

        } catch (Throwable e0) {
            ErrorLogger.log(e0, false);
        }
        return saved;
    }

    private String getCategoryName2(int categoryId) {
        Cursor cursor = null;
        try {
            cursor = this.database2.query("ZCATEGORY", new String[] { "ZCATEGORY.ZNAME" }, " ZCATEGORY.zidmtrip=" + categoryId, (String[]) null);
            if(cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Throwable e0) {
            ErrorLogger.log(e0, false);

        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return "";
    }

    public final Cursor getAttractionsCursor(String language, String prodSku) {
        Cursor cursor = null;
        try {
            String catJoin = "  left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY ";
            String subJoin = "  left join zsubject on ZCATEGORY.zsubject=zsubject.z_pk";
            String descJoin = " LEFT JOIN zdescription on zdescription.zattraction=ZATTRACTION.Z_PK and zdescription.ZLANGUAGE='" + language + "'";
            String join = catJoin + subJoin + descJoin;
            join = join+" left join zcity on zcity.z_pk=zattraction.zcity";
            cursor = this.database2.query("ZATTRACTION", join, new String[] { "distinct(ZATTRACTION.Z_PK) as _id", "ZATTRACTION.ZHOUSENO as ZA_ZHOUSE_NUMBER", "ZATTRACTION.ZIDLOCAL as ZA_ZIDLOCAL", "ZATTRACTION.ZLATITUDE as ZA_ZLATITUDE", "ZATTRACTION.ZLONGITUDE as ZA_ZLONGITUDE", "ZATTRACTION.ZEMAIL as ZA_ZEMAIL", "ZATTRACTION.ZSTREET as ZA_ZSTREET", "ZATTRACTION.ZNAME as ZA_ZNAME", "ZATTRACTION.ZPICTURE as ZA_ZPICTURE", "ZATTRACTION.ZZIP as ZA_ZZIP", "ZDESCRIPTION.ZTEXTHTML as ZDESCRIPTION_ZTEXTHTML", "ZATTRACTION.ZPHONE as ZA_ZPHONE" , "ZCATEGORY.ZIDMTRIP as ZCATEGORY_ZIDMTRIP", "ZSUBJECT.ZIDMTRIP as ZIDMTRIP", "ZATTRACTION.ZSUBJECT as ZA_ZSUBJECT" }, "zcity.zproductsku = '" + prodSku + "' and (ZATTRACTION.zname not like 'City Center') and (ZATTRACTION.zalreadysuggested=0 or ZATTRACTION.zalreadysuggested is null) and (ZATTRACTION.zidmtrip=0 or ZATTRACTION.zidmtrip is null) and (ZATTRACTION.zisprivate=0 or ZATTRACTION.zisprivate is null)", (String[]) null, (String) null);
        } catch (Throwable e0) {
            ErrorLogger.log(e0, false);

        }
        return cursor;
    }

    public final boolean hasSuggestableAttractions(String productSku) {
        Cursor cursor = null;
        boolean r = false;
        try {
            cursor = this.database2.query("ZATTRACTION", "left join zsubject on zattraction.zsubject=zsubject.z_pk   left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY  left join zcity on zcity.z_pk=zattraction.zcity", new String[] { "distinct(ZATTRACTION.Z_PK) as _id" }, "zcity.zproductsku = '" + productSku + "' and (ZATTRACTION.zname not like 'City Center') and (ZATTRACTION.zalreadysuggested=0 or ZATTRACTION.zalreadysuggested is null) and (ZATTRACTION.zidmtrip=0 or ZATTRACTION.zidmtrip is null) and (ZATTRACTION.zisprivate=0 or ZATTRACTION.zisprivate is null)", (String[]) null, (String) null);
            if(cursor != null && cursor.getCount() > 0) {
                r = true;
            }
        } catch (Throwable e0) {
            ErrorLogger.log(e0, false);
            return r;
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return r;
    }

    public final boolean markAttractionSuggested(int attractionId, String imageFileName) {
        boolean r = false;
        clearValues();
        try {
            values.put("zalreadysuggested", "1");
            database2.update("zpicture", "zimagefilename like ?", values, new String[] { String.valueOf(imageFileName) });
            if (database2.update("zattraction", "z_pk=" +attractionId, values) > 0)
                r = true;
        } catch (Throwable e) {
            ErrorLogger.log(e, false);
            return r;
        } finally {
            clearValues();
        }
        return r;
    }

    public final boolean hasPoiCorrections() {
        return this.database2.tableExists("ZSUGGESTPOICORRECTION", (String) null);
    }

    public final Cursor getPoiCorrectionsCursor() {
        Cursor cursor = null;
        try {
            cursor = this.database2.query("ZSUGGESTPOICORRECTION", new String[] { "zpricinginfos", "zcontactinfos", "ztransportinfos", "zidpoiiphone", "zopeninghours", "zidmtrip" }, null, null, null);
        } catch (Throwable e0) {
            ErrorLogger.log(e0, false);

        }
        return cursor;

    }

    public final boolean hasPoiCorrectionRows() {
        Cursor cursor = null;
        boolean r = false;
        try {
            cursor = this.database2.query("ZSUGGESTPOICORRECTION", new String[] { "zpricinginfos", "zcontactinfos", "ztransportinfos", "zidpoiiphone", "zopeninghours", "zidmtrip" }, null, null, null);
            if(cursor != null && cursor.getCount() > 0) {
                r = true;
            }
        } catch (Throwable e0) {
            ErrorLogger.log(e0, false);
            return r;
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return r;
    }

    public final ArrayList<SuggestedPicture> getSuggestedPictures() {
        ArrayList<SuggestedPicture> picdata = new ArrayList<SuggestedPicture>();
        Cursor cursor = null;
        try {
            String join = "left join ZATTRACTION on zattraction.z_pk=zpicture.zattraction ";
            cursor = this.database2.query("zpicture",join, new String[] { "zattraction.zidmtrip", "zpicture.ZIMAGEFILENAME","zpicture.z_pk" },  " (zpicture.ZALREADYSUGGESTED=0 or zpicture.ZALREADYSUGGESTED is null) and zpicture.ZISSUGGEST=1 and zpicture.zattraction>0  and zattraction.zidmtrip>0", null, null);
            while (cursor != null && cursor.moveToNext()) {
                SuggestedPicture osd = new SuggestedPicture();
                osd.attractionId = cursor.getInt(0);
                osd.imageFileName = cursor.getString(1);
                osd.id = cursor.getInt(2);
                picdata.add(osd);
            }
        } catch (Throwable e0) {
            ErrorLogger.log(e0, false);
            return picdata;
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return picdata;

    }

    public final boolean hasSuggestedPictures() {
        Cursor cursor = null;
        boolean r = false;
        try {
            String join = "left join ZATTRACTION on zattraction.z_pk=zpicture.zattraction";
            cursor = this.database2.query("zpicture", join, new String[] { "zattraction.zidmtrip", "zpicture.ZIMAGEFILENAME","zpicture.z_pk" },  "(zpicture.ZALREADYSUGGESTED=0 or zpicture.ZALREADYSUGGESTED is null) and zpicture.ZISSUGGEST=1 and zpicture.zattraction>0  and zattraction.zidmtrip>0", null, null);
            if(cursor != null && cursor.getCount() > 0) {
                r = true;
            }
        } catch (Throwable e0) {
            ErrorLogger.log(e0, false);
            return r;
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return r;
    }

    public final boolean markPictureSuggested(int id) {
        boolean r = false;
        try {
            clearValues();

            this.values.put("ZALREADYSUGGESTED", Integer.valueOf(1));
            if (database2.update("zpicture", "z_pk=?", values, new String[] { String.valueOf(id) }) > 0) {
                r = true;
            }
        } catch (Throwable e) {
            ErrorLogger.log(e, false);
        } finally {
            clearValues();
        }
        return r;
    }

    public final ArrayList<UserRating> getUserRatings(String productSku) {
        Cursor cursor = null;
        ArrayList<UserRating> ratings = new ArrayList<UserRating>();
        try {
            String join = "left join ZATTRACTION on ZUSERRATING.ZATTRACTION=ZATTRACTION.z_pk left join zcity on zattraction.zcity=zcity.z_pk";
            cursor = this.database2.query("ZUSERRATING",join, new String[] { "ZUSERRATING.zrating", "ZATTRACTION.zidmtrip" },  "zcity.zproductsku ='"+productSku+"' and (ZUSERRATING.ZALREADYSUGGESTED=0 or ZUSERRATING.ZALREADYSUGGESTED is null) and ZATTRACTION.zidmtrip>0", null, null);
            while (cursor != null && cursor.moveToNext()) {
                UserRating osd = new UserRating();
                osd.rating = cursor.getFloat(0);
                osd.attractionId = cursor.getInt(1);
                ratings.add(osd);
            }
        } catch (Throwable e0) {
            ErrorLogger.log(e0, false);
            return ratings;
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return ratings;

    }

    public final boolean hasUserRatings(String productSku) {
        Cursor cursor = null;
        boolean r = false;
        try {
            String join = "left join ZATTRACTION on ZUSERRATING.ZATTRACTION=ZATTRACTION.z_pk left join zcity on zattraction.zcity=zcity.z_pk";
            cursor = this.database2.query("ZUSERRATING",join, new String[] { "ZUSERRATING.zrating", "ZATTRACTION.zidmtrip" },  "zcity.zproductsku ='"+productSku+"' and (ZUSERRATING.ZALREADYSUGGESTED=0 or ZUSERRATING.ZALREADYSUGGESTED is null) and ZATTRACTION.zidmtrip>0 limit 1", null, null);
            if(cursor != null && cursor.getCount() > 0) {
                r = true;
            }

        } catch (Throwable e0) {
            ErrorLogger.log(e0, false);

        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return r;
    }

    public final boolean markUserRatingsSuggested(String productSku) {
        boolean r = true;
        try {
            clearValues();
            this.values.put("ZALREADYSUGGESTED", Integer.valueOf(1));
            String where = "(ZUSERRATING.ZALREADYSUGGESTED=0 or ZUSERRATING.ZALREADYSUGGESTED is null) and ZUSERRATING.ZATTRACTION in (select zattraction.z_pk from ZUSERRATING left join ZATTRACTION on ZUSERRATING.ZATTRACTION=ZATTRACTION.z_pk left join zcity on zattraction.zcity=zcity.z_pk where zcity.zproductsku =?)";
            if (this.database2.update("ZUSERRATING", where, this.values, new String[] { String.valueOf(productSku) }) <= 0) {
                r = false;
            }
        } catch (Throwable e) {
            ErrorLogger.log(e, false);
            return false;
        } finally {
            clearValues();
        }
        return r;

    }

  /**
   * 加载未提交的 POI review
   */
  public final ArrayList<PoiNote> getUnsuggestedReviews(String productSku) {
    ArrayList<PoiNote> list = new ArrayList<PoiNote>();
    Cursor c = null;
    try
    {
      c = database2.query("ZREVIEW", "left join ZATTRACTION on zreview.ZATTRACTION=ZATTRACTION.z_pk left join zcity on zattraction.zcity=zcity.z_pk", new String[] {
          "ZREVIEW.ztext", "ZREVIEW.zname", "ZATTRACTION.zidmtrip"
        }, " zcity.zproductsku = '" + String.valueOf(productSku).replace("'", "''") + "' and (zreview.zidmtrip is null or zreview.zidmtrip=0) and (zreview.zalreadysuggested=0 or zreview.zalreadysuggested is null) and zattraction.zidmtrip>0", null, null);
      AccountPrefs settings = getSettings();
      while (c != null && c.moveToNext())
      {
        PoiNote pr = new PoiNote();
        pr.text = c.getString(0);
        pr.authorName = settings.region;
        pr.attractionId = c.getInt(2);
        list.add(pr);
      }
    }
    catch (Throwable local) {
      AppUtils.logException(local, false);
    } finally {
      if (c != null)
        c.close();
    }
    return list;
  }

  /**
   * 获取 Settings 对象
   */
  public final AccountPrefs getSettings() {
    return AppPreferences.getInstance(context).getUserInfo(context);
  }

  /**
   * 判断是否有未提交的 POI review
   */
  public final boolean hasReviews(String productSku) {
    boolean result = false;

    Cursor c = null;
    try
    {
      c = database2
        .query(
        "ZREVIEW",
        "left join ZATTRACTION on zreview.ZATTRACTION=ZATTRACTION.z_pk left join zcity on zattraction.zcity=zcity.z_pk",
        new String[] {
          "ZREVIEW.ztext",
          "ZREVIEW.zname",
          "ZATTRACTION.zidmtrip"
        },

        " zcity.zproductsku = '"
            + String.valueOf(productSku).replace("'", "''")
            + "' and (zreview.zidmtrip is null or zreview.zidmtrip=0) and (zreview.zalreadysuggested=0 or zreview.zalreadysuggested is null) and zattraction.zidmtrip>0 limit 1",
        null, null);
      if ((c != null) && (c.getCount() > 0))
      {
        result = true;
      }
    }
    catch (Throwable local) {
      AppUtils.logException(local, false);
    } finally {
      if (c != null)
      {
        c.close();
      }
    }

    return result;
  }

  /**
   * 标记所有 POI review 为已经提交
   */
  public final boolean markReviewsSuggested(String productSku) {
    boolean result = false;

    try {
      clearValues();
      values.put("zalreadysuggested", "1");
      int i = database2
        .update(
        "ZREVIEW",
        "(zreview.zidmtrip is null or zreview.zidmtrip=0) and (zreview.zalreadysuggested=0 or zreview.zalreadysuggested is null) and  zreview.ZATTRACTION in (SELECT zattraction.Z_PK FROM ZREVIEW left join ZATTRACTION on zreview.ZATTRACTION=ZATTRACTION.z_pk left join zcity on zattraction.zcity=zcity.z_pk WHERE zattraction.ZIDMTRIP>0 and zcity.zproductsku ='"
            + String.valueOf(productSku).replace("'", "''") + "')", values);
      result = i > 0;
    } catch (Throwable local) {
      AppUtils.logException(local, false);
    } finally {
      clearValues();
    }

    return result;
  }

  /**
   * 统计数据 POI 打开
   */
  public final void showPoiView(int idShare, AbstractMainMtripActivity activity) {
    Cursor c = null;
    try {
      String sql = "SELECT (SELECT zname FROM zguide),(select zsubject.ZNAME from zattraction  left join zsubject on zsubject.z_pk=zattraction.zsubject where zattraction.z_pk="
          + idShare
          + "),(select ZCATEGORY.ZNAME  from zattraction left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY where zattraction.z_pk="
          + idShare
          + "),(select zattraction.ZNAME from zattraction  left join zsubject on zsubject.z_pk=zattraction.zsubject where zattraction.z_pk="
          + idShare + ")";

      c = database2.rawQuery(sql);
      if ((c != null) && (c.moveToFirst())) {
        String name1 = c.getString(0);
        String name2 = c.getString(1);
        activity.trackScreen(name1 + "/Poi_View/" + name2 + "/" + c.getString(2) + "/" + c.getString(3), false, true);

        activity.sendScreenView("/Poi_View/" + name2, true);
      }
    } catch (Exception local) {
      AppUtils.logException(local, false);
    } finally {
      if (c != null)
        c.close();
    }
  }

  /**
   * 统计数据开启文章视图
   */
  public final void showArticleView(int idShare, AbstractMainMtripActivity activity) {
    Cursor c = null;
    try {
      String sql = "  select zguide_zname,ZARTICLECATEGORY.zname,zarticle.ztitle from zarticle left join (select zname as zguide_zname from zguide) left join ZARTICLECATEGORY on ZARTICLECATEGORY.z_pk=zarticle.ZARTICLECATEGORY where zarticle.z_pk=" + idShare;

      c = database2.rawQuery(sql);
      if ((c != null) && (c.moveToFirst()))
        activity.sendScreenView(c.getString(0) + "/" + c.getString(1) + "/" + c.getString(2), false);
    }
    catch (Exception local) {
      AppUtils.logException(local, false);
    } finally {
      if (c != null)
        c.close();
    }
  }

  /**
   * 保存翻译
   */
  public final boolean saveTranslation(int idShare, String tripName, String produkctsku)
  {
    boolean result = false;
    clearValues();

    if (idShare > 0)
    {
      try {
        boolean set = true;

        values.put("zattraction", Integer.valueOf(idShare));
        values.put("zlanguage", produkctsku);
        values.put("ZNAME", tripName);

        int localUUID = 0;

        if (hasTranslation(idShare, produkctsku))
        {
          localUUID = database2.update("ZTRANSLATION", "ZTRANSLATION.zattraction=" + idShare + " and ZTRANSLATION.zlanguage like '" + String.valueOf(produkctsku).replace("'", "''") + "'", values);
          if (localUUID <= 0) {
            set = false;
          }
        }
        else
        {
          long localUUID1 = database2.insert("ZTRANSLATION", values);
          if (localUUID1 <= 0L) {
            set = false;
          }

        }

        result = set;
      }
      catch (Throwable local) {
        AppUtils.logException(local, false);
      } finally {
        clearValues();
      }

    }
    else
    {
      clearValues();
    }

    return result;
  }

  private boolean hasTranslation(int idShare, String produkctsku)
  {
    Cursor c = null;
    boolean result = false;
    try {
      c = database2
        .rawQuery("select z_pk from ZTRANSLATION where ZTRANSLATION.zlanguage like '" + String.valueOf(produkctsku).replace("'", "''") + "' and zattraction=" + idShare);
      if ((c != null) && (c.moveToFirst()))
      {
        result = true;
      }
    } catch (Throwable local) {
      AppUtils.logException(local, false);
    } finally {
      if (c != null)
      {
        c.close();
      }

    }

    return result;
  }

  /**
   * 新图片应该具有的位置
   */
  public final int getNextPicturePosition(String uuid) {
    int result = 0;
    if (!AppUtils.isNullOrEmpty(uuid)) {
      Cursor c = null;
      try {
        c = database2.query("zpicture", new String[] {
          "ZPOSITION"
        }, "zimagefilename like '" + uuid.replace("'", "''") + "'", null, "ZPOSITION desc");
        if ((c != null) && (c.moveToFirst())) {
          int position = c.getInt(0);
          if (position >= 0)
            result = position + 1;
        }
      }
      catch (Throwable local)
      {
        AppUtils.logException(local, false);
      } finally {
        if (c != null)
          c.close();
      }
    }
    return result;
  }

  /**
   * 加载当前 Trip
   */
  public final ContentPeriod loadActiveTrip(boolean excludeTemplates) {
    new Tracker2();
    ContentPeriod info = new ContentPeriod();
    Cursor c = null;
    try {
      c = database2.query("ZTRIP", QueryColumns.tripColumns, " ZTRIP.zisactive=1" + (excludeTemplates ? " and ZTRIP.ZISTEMPLATE!=1 " : ""), null, "  ztrip.zismain desc  limit 1 ");
      if (c != null && c.moveToFirst()) {
        info.id = c.getInt(c.getColumnIndex("Z_PK"));
        info.dayToShow = c.getInt(c.getColumnIndex("ZCURRENTDAYNUMBER"));
        info.totalDays = c.getInt(c.getColumnIndex("ZCURRENTPERIOD"));
        info.setEndMillis(c.getLong(c
          .getColumnIndex("ZENDDATE")));
        info.setStartMillis(c.getLong(c
          .getColumnIndex("ZSTARTDATE")));
        info.isTemplate = (c.getInt(c.getColumnIndex("ZISTEMPLATE")) == 1);

      } else {
        // 没有活动的 Trip 时创建一个新的主 Trip
        info.id = nextTripId();
        info.isMain = true;
        info.isActive = true;
        saveTrip(info, true);
      }
    } catch (Throwable local) {
      AppUtils.logException(local, false);
    } finally {
      if (c != null)
        c.close();
    }
    return info;
  }

  /**
   * 根据分享 id 加载一个 Trip
   */
  public final ContentPeriod loadTripByShareId(int shareId) {
    ContentPeriod info = new ContentPeriod();
    Cursor c = null;
    try {
      c = database2.rawQuery("select " + QueryColumns.joinColumns(QueryColumns.tripColumns) + ", (select ZVISIT.Z_pk from zvisit where ZVISIT.Ztrip= 1 limit 1) as ZVISIT_HAS_VISIT , (SELECT zvisit.z_pk FROM zvisit left join zperiodtype on ZPERIODTYPE.zidmtrip=zvisit.ZPERIODTYPE where zperiodtype.ZISACCOMMODATION !=1 and zvisit.ztrip=Ztrip.z_pk) as ZVISIT_HAS_VISIT_ONLY from ztrip where ztrip.zidshare=" + shareId);
      if (c != null && c.moveToFirst()) {
        readTrip(info, c);

      }
    } catch (Throwable local) {
      AppUtils.logException(local, false);
    } finally {
      if (c != null)
        c.close();
    }
    return info;
  }

  /**
   * 从游标当前行读取 Trip 字段
   */
  private static void readTrip(ContentPeriod info, Cursor c) {
    info.id = c.getInt(c.getColumnIndex("Z_PK"));
    info.dayToShow = c.getInt(c.getColumnIndex("ZCURRENTDAYNUMBER"));
    info.totalDays = c.getInt(c.getColumnIndex("ZCURRENTPERIOD"));

    info.duration = c.getLong(c.getColumnIndex("ZDURATION"));

    info.shouldPublish = (c.getInt(c.getColumnIndex("ZSHOULDPUBLISH")) == 1);
    info.shouldShare = (c.getInt(c.getColumnIndex("ZSHOULDSHARE")) == 1);
    info.shareIncludeNotes = (c.getInt(c.getColumnIndex("ZSHAREINCLUDENOTES")) == 1);
    info.shareIncludePictures = (c.getInt(c.getColumnIndex("ZSHAREINCLUDEPICTURES")) == 1);
    info.isMain = (c.getInt(c.getColumnIndex("ZISMAIN")) == 1);
    info.isActive = (c.getInt(c.getColumnIndex("ZISACTIVE")) == 1);
    info.isTemplate = (c.getInt(c.getColumnIndex("ZISTEMPLATE")) == 1);
    info.webPage = c.getString(c.getColumnIndex("ZWEBPAGE"));

    info.originalSharedAt = (info.sharedAt = c.getLong(c.getColumnIndex("ZSHAREDAT")));

    info.lastUpdate = c.getLong(c.getColumnIndex("ZUPDATEDAT"));

    info.uuid = c.getString(c.getColumnIndex("ZIDLOCAL"));
    info.maxDay = c.getInt(c.getColumnIndex("ZIDSHARE"));

    info.setEndMillis(c.getLong(c.getColumnIndex("ZENDDATE")));
    info.setStartMillis(c.getLong(c.getColumnIndex("ZSTARTDATE")));

    info.createdAt = Utils.convertTimezone(c
      .getLong(c.getColumnIndex("ZCREATEDAT")), true);
    info.title = c.getString(c.getColumnIndex("ZNAME"));

    info.hasVisit = (c.getInt(c.getColumnIndex("ZVISIT_HAS_VISIT")) > 0);
    info.hasVisitOnly = (c.getInt(c.getColumnIndex("ZVISIT_HAS_VISIT_ONLY")) > 0);
  }

  /**
   * 更新 trip 名称
   */
  public final boolean updateTripName(String tripname, int oldid, int shareId) {
    boolean result = false;

    clearValues();
    try
    {
      values.put("ZNAME", tripname);

      int j = 0;
      boolean set = true;
      if (existsTripById(oldid)) {
        j = database2.update("ZTRIP", "Z_PK=" + oldid, values);
        if (j <= 0)
          set = false;
      }
      else {
        if (existsTripByShareId(shareId)) {
          j = database2.update("ZTRIP", "ZIDSHARE=" + shareId, values);
          if (j <= 0)
            set = false;
        }
        else {
          long k = 0;
          k = database2.insert("ZTRIP", values);
          if (k <= 0L) {
            set = false;
          }
        }
      }

      try {
        PreferencesHelper helper = PreferencesHelper.getInstance(context);
        ContentPeriod ActiveTrip = helper.getCurrentPeriod();
        ActiveTrip.title = tripname;
      } catch (Throwable localException1) {
        AppUtils.logException(localException1, false);
      }
      result = set;
    } catch (Throwable localException2) {
      AppUtils.logException(localException2, false);
    } finally {
      clearValues();
    }
    return result;
  }

  private boolean existsTripById(int id) {
    Cursor c = null;
    boolean result = false;
    if (id > 0) {
      try {
        c = database2.query("ZTRIP", new String[] {
          "Z_PK"
        }, "Z_PK=?", new String[] {
          String.valueOf(id)
        });
        if ((c != null) && (c.getCount() > 0))
        {
          result = true;
        }
      } catch (Throwable local) {
        AppUtils.logException(local, false);
      } finally {
        if (c != null)
          c.close();
      }
    }
    return result; } 

  private boolean existsTripByShareId(int shareId) { 
    Cursor c = null;
    boolean result = false;
    if (shareId > 0) {
      try {
        c = database2.query("ZTRIP", new String[] {
          "Z_PK"
        }, "ZIDSHARE=?", new String[] {
          String.valueOf(shareId)
        });
        if ((c != null) && (c.getCount() > 0))
        {
          result = true;
        }
      } catch (Throwable local) {
        AppUtils.logException(local, false);
      } finally {
        if (c != null)
          c.close();
      }
    }
    return result; }

    /**
     * 更新当前一天 trip
     */
    public final boolean updateCurrentDay(int dayNumber, int oldid, int shareId)
    {
      boolean result = false;
      clearValues();
      try
      {
        values.put("ZCURRENTDAYNUMBER", Integer.valueOf(dayNumber));

        int j = 0;
        boolean set = true;
        if (existsTripById(oldid)) {
          j = database2.update("ZTRIP", "Z_PK=" + oldid, values);
          if (j <= 0)
            set = false;
        }
        else {
          if (existsTripByShareId(shareId)) {
            j = database2.update("ZTRIP", "ZIDSHARE=" + shareId, values);
            if (j <= 0)
              set = false;
          }
          else {
            long k = 0L;
            k = database2.insert("ZTRIP", values);
            if (k <= 0L) {
              set = false;
            }
          }
        }

        try {
          PreferencesHelper helper = PreferencesHelper.getInstance(context);
          ContentPeriod ActiveTrip = helper.getCurrentPeriod();
          if (ActiveTrip != null) {
            ActiveTrip.dayToShow = dayNumber;
          }
        } catch (Throwable localException1) {
          AppUtils.logException(localException1, false);
        }
        result = set;
      } catch (Throwable local) {
        AppUtils.logException(local, false);
      } finally {
        clearValues();
      }
      return result;
    }

    /**
     * 更新天数和活动
     */
    public final boolean updateDayAndPeriod(int dayNumber, int activePeriodId, int oldid, int shareId)
    {
      boolean result = false;
      clearValues();
      try
      {
        values.put("ZCURRENTDAYNUMBER", Integer.valueOf(dayNumber));
        values.put("ZCURRENTPERIOD", Integer.valueOf(activePeriodId));

        int j = 0;
        boolean set = true;
        if (existsTripById(oldid)) {
          j = database2.update("ZTRIP", "Z_PK=" + oldid, values);
          if (j <= 0)
            set = false;
        }
        else {
          if (existsTripByShareId(shareId)) {
            j = database2.update("ZTRIP", "ZIDSHARE=" + shareId, values);
            if (j <= 0)
              set = false;
          }
          else {
            long k = 0L;
            k = database2.insert("ZTRIP", values);
            if (k <= 0L) {
              set = false;
            }
          }
        }
        try {
          PreferencesHelper helper = PreferencesHelper.getInstance(context);
          ContentPeriod ActiveTrip = helper.getCurrentPeriod();
          ActiveTrip.totalDays = activePeriodId;
          ActiveTrip.dayToShow = dayNumber;
        } catch (Throwable localException1) {
          AppUtils.logException(localException1, false);
        }
        result = set;
      } catch (Throwable local) {
        AppUtils.logException(local, false);
      } finally {
        clearValues();
      }
      return result;
    }

    /**
     * 更新活动段 trip
     */
    public final boolean updatePeriod(int activePeriod, int oldid, int shareId) {
      boolean result = false;

      if (activePeriod > 0) {
        clearValues();
        try
        {
          values.put("ZCURRENTPERIOD", Integer.valueOf(activePeriod));

          int j = 0;
          boolean set = true;
          if (existsTripById(oldid)) {
            j = database2.update("ZTRIP", "Z_PK=" + oldid, values);
            if (j <= 0)
              set = false;
          }
          else {
            if (existsTripByShareId(shareId)) {
              j = database2.update("ZTRIP", "ZIDSHARE=" + shareId, values);
              if (j <= 0)
                set = false;
            }
            else {
              long k = 0L;
              k = database2.insert("ZTRIP", values);
              if (k <= 0L) {
                set = false;
              }
            }
          }

          try {
            PreferencesHelper helper = PreferencesHelper.getInstance(context);
            ContentPeriod ActiveTrip = helper.getCurrentPeriod();
            ActiveTrip.totalDays = activePeriod;
          } catch (Throwable localException1) {
            AppUtils.logException(localException1, false);
          }
          result = set;
        } catch (Throwable localException2) {
          AppUtils.logException(localException2, false);
        } finally {
          clearValues();
        }
      }

      return result;
    }

	public final boolean hasArticles() {

		String query = "ZDESCRIPTION.ZTEXTHTML is not null "+" and ZDESCRIPTION.ZTEXTHTML not like ' ' and ZDESCRIPTION.ZTEXTHTML not like 'null'" +" and ZDESCRIPTION.ZTEXTHTML not like '' "+" AND "+" ZDESCRIPTION.ZLANGUAGE like " + DatabaseUtils.sqlEscapeString(this.language);

		String[] columns = new String[] { "ZDESCRIPTION.Z_PK " };
		String selection = " ZARTICLECATEGORY.ZIDMTRIP=22 and " + query;
		String orderBy = "ZARTICLE.ZPOSITION  "+", "+"ZARTICLE.ZCITY DESC";
		Cursor cursor = null;

		try {

			cursor = database2.query("ZARTICLECATEGORY", "left join zarticle on zarticlecategory.z_pk=zarticle.zarticlecategory left join ZDESCRIPTION on ZDESCRIPTION.zarticle =zarticle.z_pk",
					columns, selection, null, orderBy);

			if (cursor != null) {
				int len = cursor.getCount();

				if (len > 0)
					return true;
			}
		} catch (Throwable t) {
			AppUtils.logException(t, false);

		} finally {
			if (cursor != null)
				cursor.close();
		}

		// fall back to the default language
		return hasDefaultLanguageArticles();
	}

	private boolean hasDefaultLanguageArticles() {

		String query = "ZDESCRIPTION.ZTEXTHTML is not null "+" and ZDESCRIPTION.ZTEXTHTML not like ' ' and ZDESCRIPTION.ZTEXTHTML not like 'null'" +" and ZDESCRIPTION.ZTEXTHTML not like '' ";

		String[] columns = new String[] { "ZDESCRIPTION.Z_PK " };
		String selection = "zlanguage.ZDEFAULTLANGUAGE=1 and ZARTICLECATEGORY.ZIDMTRIP=22 and " + query;
		String orderBy = "ZARTICLE.ZPOSITION  "+", "+"ZARTICLE.ZCITY DESC";
		Cursor cursor = null;

		try {

			cursor = database2.query("ZARTICLECATEGORY", "left join zarticle on zarticlecategory.z_pk=zarticle.zarticlecategory left join ZDESCRIPTION on ZDESCRIPTION.zarticle =zarticle.z_pk" +" left join ZLANGUAGE on ZLANGUAGE.zcode=ZDESCRIPTION.ZLANGUAGE " 
					, columns, selection, null, orderBy);

			if (cursor != null) {
				int len = cursor.getCount();

				if (len > 0)
					return true;
			}
		} catch (Throwable t) {
			AppUtils.logException(t, false);

		} finally {
			if (cursor != null)
				cursor.close();
		}

		return false;
	}

	public final boolean hasDescription(int articleID) {

		Cursor cursor = null;

		try {

			String query = "SELECT count(ZDESCRIPTION.z_pk) from ZDESCRIPTION  "
					+ " where zarticle=" + articleID + " AND (ZLANGUAGE like " + DatabaseUtils.sqlEscapeString(language) + ") and (ZTEXTHTML is not null" +
					" and ZTEXTHTML  not like '' and ZTEXTHTML  not like 'null')  "
					+ "  limit 1 ";

			cursor = database2.rawQuery(query);

			if (cursor != null && cursor.moveToFirst()) {

				int count = cursor.getInt(0);

				if (count > 0) {
					return true;
				}

			}

		} catch (Throwable t) {
			AppUtils.logException(t, false);

		} finally {
			if(cursor != null)
				cursor.close();
		}

		// fall back to the default language
		return hasDefaultLanguageDescription(articleID);
	}

	private boolean hasDefaultLanguageDescription(int articleID) {

		Cursor cursor = null;

		try {

			String query = "SELECT count(ZDESCRIPTION.z_pk) from ZDESCRIPTION"+" left join ZLANGUAGE on ZLANGUAGE.zcode=ZDESCRIPTION.ZLANGUAGE "+"  where zlanguage.ZDEFAULTLANGUAGE=1 and" + "  ZDESCRIPTION.zarticle=" + articleID + " " +
					" and (ZDESCRIPTION.ZTEXTHTML is not null "+
					" and ZDESCRIPTION.ZTEXTHTML not like ' ' and ZDESCRIPTION.ZTEXTHTML not like 'null'" +
					" and ZDESCRIPTION.ZTEXTHTML not like '')  "
					+ "  limit 1 ";

			cursor = database2.rawQuery(query);

			if (cursor != null && cursor.moveToFirst()) {

				int count = cursor.getInt(0);

				if (count > 0) {
					return true;
				}

			}

		} catch (Throwable t) {
			AppUtils.logException(t, false);

		} finally {
			if(cursor != null)
				cursor.close();
		}

		return false;
	}

	public final boolean hasSubArticles(String articleID) {

		String query = "  ZSUBARTICLE.ZPARENT in ( " + articleID+")  and ZARTICLECATEGORYTRANSLATION.zlanguage like "+DatabaseUtils.sqlEscapeString(this.language)
				+ " and ZDESCRIPTION.ZLANGUAGE like "+DatabaseUtils.sqlEscapeString(this.language)+" and " + "(ZDESCRIPTION.ZTEXTHTML is not null"+
				" or ZDESCRIPTION.ZSUBJECT is not null) ";
		String[] columns = new String[] { "count(ZARTICLE.Z_PK)"};
		String orderBy = "ZARTICLE.ZPOSITION asc ";

		Cursor cursor = null;

		try {

			cursor = database2.query("ZSUBARTICLE", "left join ZARTICLE on ZSUBARTICLE.ZSUBARTICLE=ZARTICLE.Z_PK left join ZARTICLECATEGORY " +
					" on ZARTICLECATEGORY.z_pk=ZARTICLE.ZARTICLECATEGORY left join ZARTICLECATEGORYTRANSLATION on ZARTICLECATEGORYTRANSLATION.zarticlecategory=zarticlecategory.z_pk"+ "    left join ZDESCRIPTION on ZDESCRIPTION.zarticle=ZARTICLE.Z_PK" 
					, columns, query, null, orderBy);

			if (cursor != null && cursor.moveToFirst()) {
				int len = cursor.getInt(0);

				if (len > 0)
					return true;
			}
		} catch (Throwable t) {
			AppUtils.logException(t, false);

		} finally {
			if (cursor != null)
				cursor.close();
		}

		// fall back to the default language
		return hasDefaultLanguageSubArticles(articleID);
	}

	private boolean hasDefaultLanguageSubArticles(String articleID) {

		String query = "  ZSUBARTICLE.ZPARENT in ( " + articleID+")  and zlanguage.ZDEFAULTLANGUAGE=1 and " +
		"(ZDESCRIPTION.ZTEXTHTML is not null"+
		" or ZDESCRIPTION.ZSUBJECT is not null) ";
		String[] columns = new String[] { "count(ZARTICLE.Z_PK)"};
		String orderBy = "ZARTICLE.ZPOSITION asc ";

		Cursor cursor = null;

		try {

			cursor = database2.query("ZSUBARTICLE", "left join ZARTICLE on ZSUBARTICLE.ZSUBARTICLE=ZARTICLE.Z_PK left join ZARTICLECATEGORY " +
					" on ZARTICLECATEGORY.z_pk=ZARTICLE.ZARTICLECATEGORY left join ZARTICLECATEGORYTRANSLATION on ZARTICLECATEGORYTRANSLATION.zarticlecategory=zarticlecategory.z_pk"+ "    left join ZDESCRIPTION on ZDESCRIPTION.zarticle=ZARTICLE.Z_PK and ZDESCRIPTION.ZLANGUAGE=ZARTICLECATEGORYTRANSLATION.ZLANGUAGE" +
					" left join ZLANGUAGE on ZLANGUAGE.zcode=ZARTICLECATEGORYTRANSLATION.ZLANGUAGE", columns, query, null, orderBy);

			if (cursor != null && cursor.moveToFirst()) {
				int len = cursor.getInt(0);

				if (len > 0)
					return true;
			}
		} catch (Throwable t) {
			AppUtils.logException(t, false);

		} finally {
			if (cursor != null)
				cursor.close();
		}

		return false;
	}

	public final boolean saveTripInfo(RecordInfo itemSet) {

		boolean result = false;

		this.clearValues();

		try {

			values.put("ZDESC" , itemSet.thumbnail);

			values.put("ZLANGUAGE" , itemSet.name);
			values.put("ZNAME" , itemSet.url);
			values.put("ZIDSHARE" , Integer.valueOf(itemSet.type));
			values.put("ZTHEME" , itemSet.description);
			values.put("ZTRIP" , Integer.valueOf(itemSet.position));
			if (tripExists(itemSet.type, itemSet.name)) {
				final String where = "ZIDSHARE=" + itemSet.type;

				int row = database2.update("ZTRIPINFO", where, values);

				result = (row > 0 ? true : false);
			}
			else {
				long rowid = database2.insert("ZTRIPINFO", values);

				result = (rowid > 0 ? true : false);
			}
		} catch (Throwable t) {
			AppUtils.logException(t, false);
			return false;
		} finally {
			this.clearValues();
		}
		return result;
	}

	private boolean tripExists(int sharedID, String language) {

		if (sharedID <= 0 || language == null || language.length() <= 0)
			return false;

		final String where = "ZIDSHARE=" + sharedID + " and zlanguage = ? ";

		Cursor cursor = null;

		try {

			cursor = this.database2.query("ZTRIPINFO", new String[] { "Z_PK" }, where, new String[] { language });

			if (cursor != null && cursor.getCount() > 0) {
				return true;
			}
		} catch (Throwable t) {
			AppUtils.logException(t, false);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return false;
	}

	public final boolean setVisitPeriodType(int id, int period) {

		boolean result = false;
		this.clearValues();
		try {

			values.put("ZPERIODTYPE" ,Integer.valueOf(period));

			int row = database2.update("ZVISIT", "Z_PK="+id, values);

			result = (row > 0 ? true : false);

		} catch (Throwable t) {
			AppUtils.logException(t, false);

		} finally {
			this.clearValues();
		}
		return result;
	}

	public final boolean setVisitDayNumber(int id, int dayNumber) {

		boolean result = false;
		this.clearValues();
		try {

			values.put("ZDAYNUMBER" ,Integer.valueOf(dayNumber));
			int row = database2.update("ZVISIT", "Z_PK="+id, values);

			result = (row > 0 ? true : false);

		} catch (Throwable t) {
			AppUtils.logException(t, false);

		} finally {
			this.clearValues();
		}
		return result;
	}

	public final Cursor getReviews(int idAttraction, String language, Context context) {

		android.database.Cursor cursor = null;

		try {

			cursor = database2.rawQuery(" select "+QueryColumns.joinColumns(new String[] {"ZREVIEW.Z_PK as _id ", "ZREVIEW.ZNAME as ZREVIEW_ZNAME", "ZREVIEW.ZIDMTRIP as ZREVIEW_ZIDMTRIP", "ZREVIEW.ZTEXT as ZREVIEW_ZTEXT", "ZREVIEW.ZIDSHARE as ZIDSHARE", "ZREVIEW.ZCREATEDAT as ZCREATEDAT", "zsourcetype.zidmtrip as ZSOURCETYPE_ZIDMTRIP"})+" from ZREVIEW left join zsource on zsource.z_pk=ZREVIEW.zsource left join zsourcetype on  zsourcetype.z_pk=zsource.zsourcetype" 
					+ " where ZREVIEW.zattraction="+idAttraction +
					" and ZREVIEW.zname!='"+context.getString(R.string.me) +"'" 
					+" order by  "
					+ " ( CASE ZREVIEW.ZLANGUAGE WHEN "+DatabaseUtils.sqlEscapeString(language) +"  THEN 0 END ) desc ,ZREVIEW.zupdatedat desc");
		} catch (Throwable t) {
			AppUtils.logException(t, false);
		}
		return cursor;
	}

	public final boolean saveNamedItem(String name) {

		AccountPrefs itemSet = this.getSettings();
		itemSet.region = name;
		return this.saveItem(itemSet);
	}

	public final boolean saveItem(AccountPrefs itemSet) {
		AppPreferences.getInstance(this.context).saveUserInfo(itemSet,context);
		return true;
	}

	public final void close() {
		if (cache != null) {
			cache.clear();
			cache = null;
		}

		this.context = null;

		if (database2 != null)
			database2.close();
		database2 = null;
		language = null;

		if (values != null) {
			values.clear();
			values = null;
		}

	}

	public final boolean hasVisit(int idAttraction, int dayNumber, int period, int idTrip) {

		android.database.Cursor cursor = null;
		boolean result = false;

		if (idTrip < 0 || idAttraction < 0 || dayNumber < 0 || period < 0)
			return result;

		try {
			cursor = database2.query("zvisit", new String[] { "Z_PK" } , "zattraction=" + idAttraction+" and zdaynumber=" + dayNumber + " and zperiodType=" + period + " and ztrip="
					+ idTrip , (String[]) null);
			if (cursor != null) {
				int len = cursor.getCount();

				if (len > 0) { return true; }
			}
		} catch (Throwable t) {
			AppUtils.logException(t, false);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}				

	public final boolean hasActiveVisit(int idAttraction) {

		android.database.Cursor cursor = null;
		boolean result = false;

		if (idAttraction < 0)
			return result;

		try {
			cursor = database2.rawQuery("select zvisit.Z_PK from zvisit left join ztrip on (ztrip.z_pk=zvisit.ztrip and zvisit.zdaynumber=ztrip.ZCURRENTDAYNUMBER and zvisit.zperiodType=ztrip.ZCURRENTPERIOD) where ZTRIP.zisactive=1  and zvisit.zattraction="+idAttraction+" limit 1 ");
			if (cursor != null) {
				int len = cursor.getCount();

				if (len > 0) { return true; }
			}
		} catch (Throwable t) {
			AppUtils.logException(t, false);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}

	public final String getPictureCredit(String fileName) {

		StringBuffer sb = new StringBuffer();
		android.database.Cursor cursor = null;

		try {
			cursor = database2.query("zpicture", new String[] {"zcopyrightowner", "zcopyright", "zuri"} 
					, "zimagefilename like ?", new String[] {fileName});

			if (cursor != null && cursor.moveToFirst()) {

				String name = cursor.getString(1);
				if (name != null && ((name != null && name.length() > 0))) {

					sb.append(name.replace("_", " ")).append("\n");

					sb.append(cursor.getString(0)).append(" ");
					String url = cursor.getString(2);
					if(url.toLowerCase().contains("wikipedia") ){
						sb.append("wikipedia.org ");
					} else if(url.toLowerCase().contains("wikimedia") ){
						sb.append("wikimedia.org ");
					} else if(url.toLowerCase().contains("flickr") ) {
						sb.append("flickr.com ");
					}
					
					sb.append(Utils.join(getSourceTypeNames(fileName)));
				}

			}
		} catch (Throwable t) {
			AppUtils.logException(t, false);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return sb.toString();
	}

	private ArrayList<String> getSourceTypeNames(String fileName) {

		ArrayList<String> idShares = null;

		if (!AppUtils.isNullOrEmpty(fileName)) {

			ArrayList<String> strNames = new ArrayList<String>();
			Cursor cursor = null;

			try {

				String query = "select distinct(ZSOURCETYPE.ZNAME) from zsource" +
						" left join ZSOURCETYPE on zsource.ZSOURCETYPE=ZSOURCETYPE.z_pk" +
						" left join zpicture on zpicture.zsource=zsource.z_pk"
						+" where zpicture.zimagefilename=" + DatabaseUtils.sqlEscapeString(fileName);

				cursor = database2.rawQuery(query );

				while (cursor != null && cursor.moveToNext()) {
					strNames.add(cursor.getString(0));
				}

			} catch (Throwable t) {
				AppUtils.logException(t, false);
			} finally {
				if (cursor != null)
					cursor.close();
			}

			// the names read so far are returned even when the query fails
			idShares = strNames;
		}

		return idShares;
	}

	public final boolean updateVisitOrder(int dayNumber, int period, int idTrip) {

		final String[] columns = new String[] { "z_pk", "zorderinperiod" };
		Cursor cursor = null;
		try {

			clearValues();

			String where = "zperiodType=" + period + " and zdayNumber=" + dayNumber + " and ztrip=" + idTrip;

			String orderBy = "zorderinperiod";

			cursor = database2.query("ZVISIT", columns, where, null, orderBy);
			if (cursor != null) {
				cursor.moveToPosition(-1);
				long unixtime = Utils.convertTimezone(System.currentTimeMillis(), false);
				// shift every visit of the period one position down
				while (cursor.moveToNext()) {
					values.put("zorderinperiod", Integer.valueOf(cursor.getInt(1) + 1));

					final String WHERE = "z_pk="+cursor.getInt(0);
					setTimestamps(true, values, unixtime);
					database2.update("zvisit", WHERE, values);
					values.clear();
				}
			}
		} catch (Throwable t) {
			AppUtils.logException(t, false);
			return false;
		} finally {
			clearValues();
			if (cursor != null)
				cursor.close();
		}
		return false;
	}

	private static void setTimestamps(final boolean update, ContentValues values, final long unixtime) {

		if (!update) {
			values.put("ZCREATEDAT" ,Long.valueOf(unixtime));
			values.put("ZUPDATEDAT" ,Long.valueOf(unixtime));
		}
		else {
			values.put("ZUPDATEDAT" ,Long.valueOf(unixtime));
		}
	}

	// Image file names of pictures and graphics that have a server id, highest id first
	public Cursor getPictureAndGraphicFileNames()
	{
		Cursor cursor;
		try
		{
			cursor = database2.rawQuery("select 'picture' as type,zpicture.ZIMAGEFILENAME, zpicture.ZIdMTRIP as ZIdMTRIP  from zpicture where zattraction>0 and zidmtrip>0   and (zattraction in (select z_pk from zattraction where zattraction.zisactive=1  and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null))) union select 'graphic' as type,ZGRAPHIC.ZIMAGEFILENAME ,ZGRAPHIC.ZIdMTRIP  as ZIdMTRIP from ZGRAPHIC where zidmtrip>0 order by ZIdMTRIP desc");
		}
		catch (Exception e)
		{
			AppUtils.logException(e, false);
			cursor = null;
		}
		return cursor;
	}

	public ArrayList<ArticleItem> getArticlesForTrips(String trips)
	{
		ArrayList<ArticleItem> articles = new ArrayList<ArticleItem>();

		String tableName = "ZARTICLECATEGORY";

		String joins = "left join " + "zarticle" + " on "
				+ "zarticlecategory" + ".z_pk=" + "zarticle" + "." + "zarticlecategory"
				+ " left join ZDESCRIPTION on ZDESCRIPTION.zarticle=ZARTICLE.Z_PK "
				+ "   and ZDESCRIPTION.ZLANGUAGE like '" + language + "' ";

		String[] tableColumns = new String[] { "ZARTICLE.Z_PK as ZARTICLE_Z_PK", "ZDESCRIPTION.ZSUBJECT as ZARTICLE_ZTITLE" };

		String whereClause = "( ZARTICLE.ZSUPERARTICLE is null or ZARTICLE.ZSUPERARTICLE<1 or ZARTICLE.ZSUPERARTICLE "
				+ " like '' ) "
				+ "and " + "ZARTICLECATEGORY.ZIDMTRIP  "
				+ " in ( "
				+ trips
				+ ") and ZDESCRIPTION.ZLANGUAGE like '" + language
				+ "' and (ZDESCRIPTION.ZTEXTHTML is not null or ZDESCRIPTION.ZSUBJECT is not null ) and (ZDESCRIPTION.ZSUBJECT not like '' and ZDESCRIPTION.ZSUBJECT not like ' ' ) group by ZARTICLE_Z_PK  ";

		Cursor cursor = null;

		try
		{
			cursor = database2.query(tableName, joins, tableColumns, whereClause, null, "ZARTICLE.ZPOSITION  , ZARTICLE.ZCITY DESC");
			while ((cursor != null) && (cursor.moveToNext()))
			{
				ItemRef item = new ItemRef();
				item.id = cursor.getInt(0);
				item.title = cursor.getString(1);
				articles.add(item);
			}
		}
		catch (Throwable t)
		{
			AppUtils.logException(t, false);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}

		// Nothing in the current language: fall back to the default language
		if (articles.isEmpty())
			return getDefaultLanguageArticles(trips);

		return articles;
	}

	private ArrayList<ArticleItem> getDefaultLanguageArticles(String trips)
	{
		ArrayList<ArticleItem> articles = new ArrayList<ArticleItem>();

		String tableName = "ZARTICLECATEGORY";

		String joins = "left join " + "zarticle" + " on "
				+ "zarticlecategory" + ".z_pk=" + "zarticle" + "." + "zarticlecategory"
				+ " left join ZDESCRIPTION on ZDESCRIPTION.zarticle=ZARTICLE.Z_PK "
				+ " left join ZLANGUAGE on ZLANGUAGE.zcode=ZDESCRIPTION.ZLANGUAGE ";

		String[] tableColumns = new String[] { "ZARTICLE.Z_PK as ZARTICLE_Z_PK", "ZDESCRIPTION.ZSUBJECT as ZARTICLE_ZTITLE" };

		String whereClause = "zlanguage.ZDEFAULTLANGUAGE=1 and ( ZARTICLE.ZSUPERARTICLE is null or ZARTICLE.ZSUPERARTICLE<1 or ZARTICLE.ZSUPERARTICLE "
				+ " like '' ) "
				+ "and " + "ZARTICLECATEGORY.ZIDMTRIP  "
				+ " in ( "
				+ trips
				+ ") "
				+ " and (ZDESCRIPTION.ZTEXTHTML is not null or ZDESCRIPTION.ZSUBJECT is not null ) and (ZDESCRIPTION.ZSUBJECT not like '' and ZDESCRIPTION.ZSUBJECT not like ' ' )  ";

		Cursor cursor = null;

		try
		{
			cursor = database2.query(tableName, joins, tableColumns, whereClause, null, "ZARTICLE.ZPOSITION  , ZARTICLE.ZCITY DESC");
			while ((cursor != null) && (cursor.moveToNext()))
			{
				ItemRef item = new ItemRef();
				item.id = cursor.getInt(0);
				item.title = cursor.getString(1);
				articles.add(item);
			}
		}
		catch (Throwable t)
		{
			AppUtils.logException(t, false);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}

		return articles;
	}

	public ArrayList<ArticleItem> searchArticles(String textToSearch)
	{

		ArrayList<ArticleItem> articles = new ArrayList<ArticleItem>();

		if (AppUtils.isNullOrEmpty(textToSearch))
			return articles;

		String tableName = "ZARTICLECATEGORY";

		String joins = "left join " + "zarticle" + " on "
				+ "zarticlecategory" + ".z_pk=" + "zarticle" + "." + "zarticlecategory"
				+ " left join " + "ZARTICLECATEGORYTRANSLATION" + " on " + "ZARTICLECATEGORYTRANSLATION" + "."
				+ "zarticlecategory"
				+ "=" + "zarticlecategory" + "." + "z_pk" + " left join ZDESCRIPTION on ZDESCRIPTION.zarticle=ZARTICLE.Z_PK";

		String[] tableColumns = new String[] { "ZARTICLE.Z_PK as ZARTICLE_Z_PK", "ZDESCRIPTION.ZSUBJECT as ZARTICLE_ZTITLE" };

		String whereClause = " ZARTICLECATEGORYTRANSLATION.zlanguage like '" + language
				+ "' and ZDESCRIPTION.ZLANGUAGE like '" + language
				+ "' and (ZDESCRIPTION.ZTEXTHTML is not null or ZDESCRIPTION.ZSUBJECT is not null ) and (ZDESCRIPTION.ZTEXTHTML like '%"
				+ (textToSearch.replaceAll("'", "''"))
				+ "%' or ZDESCRIPTION.ZSUBJECT like '%"
				+ Utils.removeAccents(textToSearch.replaceAll("'", "''"))
				+ "%' )  ";

		Cursor cursor = null;
		try
		{
			cursor = database2.query(tableName, joins, tableColumns, whereClause, null, "ZARTICLE.ZPOSITION , ZARTICLE.ZCITY DESC");
			while ((cursor != null) && (cursor.moveToNext()))
			{
				ItemRef item = new ItemRef();
				item.id = cursor.getInt(0);
				item.title = cursor.getString(1);
				articles.add(item);
			}

		}
		catch (Throwable t)
		{
			AppUtils.logException(t, false);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}

		return articles;
	}

	public int getParentSubarticleId(int subarticleId)
	{
		Cursor cursor = null;
		try
		{
			cursor = database2.query("ZSUBARTICLE", new String[] { "zparent" }, "ZSUBARTICLE" + "=" + subarticleId, null, null);
			if ((cursor != null) && (cursor.moveToFirst()))
				return cursor.getInt(0);
			else
				return -1;
		}
		catch (Throwable t)
		{
			AppUtils.logException(t, false);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return -1;
	}

	public int getVisitId(int poiId, int numberOfTheDay, int typeOfTheDay, int tripId)
	{
		Cursor cursor = null;
		try
		{
			cursor = database2.query("zvisit", new String[] { "z_pk" }, "zattraction" + "=" + poiId + " and ZDAYNUMBER" + "=" + numberOfTheDay
					+ " and ZPERIODTYPE" + "=" + typeOfTheDay + " and ZTRIP" + "=" + tripId, null, null);
			if ((cursor != null) && (cursor.moveToFirst()))
				return cursor.getInt(0);
			else
				return -1;
		}
		catch (Throwable t)
		{
			AppUtils.logException(t, false);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return -1;
	}

	public ArrayList<ArticleItem> getSubarticles(String list)
	{
		ArrayList<ArticleItem> subarticles = new ArrayList<ArticleItem>();

		String tableName = "ZSUBARTICLE";

		String joins = "left join " + "ZARTICLE" + " on "
				+ "ZSUBARTICLE" + "." + "ZSUBARTICLE" + "=" + "ZARTICLE" + "." + "Z_PK" + " left join "
				+ "ZARTICLECATEGORY" + " " + " on " + "ZARTICLECATEGORY" + "." + "z_pk" + "=" + "ZARTICLE" + "." + "ZARTICLECATEGORY"
				+ " " + " left join ZDESCRIPTION on ZDESCRIPTION." + "zarticle" + "=" + "ZARTICLE" + "." + "Z_PK" + " and ZDESCRIPTION" + "."
				+ "ZLANGUAGE" + " like '" + language + "' ";

		String[] tableColumns = new String[] { "ZARTICLE.Z_PK as ZARTICLE_Z_PK", "ZDESCRIPTION.ZSUBJECT as ZARTICLE_ZTITLE" };

		String whereClause = " " + " " + "ZSUBARTICLE" + "." + "ZPARENT" + " in ( " + list + ") "
				+ "and (ZDESCRIPTION.ZTEXTHTML is not null or ZDESCRIPTION.ZSUBJECT is not null) ";

		Cursor cursor = null;

		try
		{

			cursor = database2.query(tableName, joins,
					tableColumns, whereClause, null, "ZARTICLE" + "." + "ZPOSITION" + " asc ");
			while ((cursor != null) && (cursor.moveToNext()))
			{
				ItemRef currentRef = new ItemRef();
				currentRef.id = cursor.getInt(0);
				currentRef.title = cursor.getString(1);
				subarticles.add(currentRef);
			}

		}
		catch (Throwable t)
		{
			AppUtils.logException(t, false);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}

		if (!subarticles.isEmpty())
		{
			return subarticles;
		}
		else
		{
			return getSubarticlesDefaultLanguage(list);
		}
	}

	private ArrayList<ArticleItem> getSubarticlesDefaultLanguage(String list)
	{
		ArrayList<ArticleItem> subarticles = new ArrayList<ArticleItem>();

		String tableName = "ZSUBARTICLE";

		String joins = "left join " + "ZARTICLE" + " on "
				+ "ZSUBARTICLE" + "." + "ZSUBARTICLE" + "=" + "ZARTICLE" + "." + "Z_PK" + " left join "
				+ "ZARTICLECATEGORY" + " " + " on " + "ZARTICLECATEGORY" + "." + "z_pk" + "=" + "ZARTICLE" + "."
				+ "ZARTICLECATEGORY"
				+ " " + " left join ZDESCRIPTION on ZDESCRIPTION." + "zarticle" + "=" + "ZARTICLE" + "." + "Z_PK"
				+ " left join ZLANGUAGE on ZLANGUAGE.zcode=ZDESCRIPTION.ZLANGUAGE";

		String[] tableColumns = new String[] { "ZARTICLE.Z_PK as ZARTICLE_Z_PK", "ZDESCRIPTION.ZSUBJECT as ZARTICLE_ZTITLE" };

		String whereClause = "zlanguage.ZDEFAULTLANGUAGE=1 and " + " " + " " + "ZSUBARTICLE" + "." + "ZPARENT" + " in ( " + list + ") "
				+ "and (ZDESCRIPTION.ZTEXTHTML is not null or ZDESCRIPTION.ZSUBJECT is not null) ";

		Cursor cursor = null;

		try
		{

			cursor = database2.query(tableName, joins,
					tableColumns, whereClause, null, "ZARTICLE" + "." + "ZPOSITION" + " asc ");
			while ((cursor != null) && (cursor.moveToNext()))
			{
				ItemRef currentRef = new ItemRef();
				currentRef.id = cursor.getInt(0);
				currentRef.title = cursor.getString(1);
				subarticles.add(currentRef);
			}

		}
		catch (Throwable t)
		{
			AppUtils.logException(t, false);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}

		return subarticles;
	}

	public ArrayList<ArticleItem> getArticlesByTripId(int tripId)
	{
		ArrayList<ArticleItem> articles = new ArrayList<ArticleItem>();

		String tableName = "ZARTICLECATEGORY";

		String joins = "left join " + "zarticle" + " on "
				+ "zarticlecategory" + ".z_pk=" + "zarticle" + "." + "zarticlecategory";

		String[] tableColumns = new String[] { "ZARTICLE.Z_PK as ZARTICLE_Z_PK", "ZARTICLE.ZTITLE as ZARTICLE_ZTITLE" };

		String whereClause = " ZARTICLECATEGORY.ZIDMTRIP=" + tripId;

		Cursor cursor = null;

		try
		{
			cursor = database2.query(tableName, joins, tableColumns, whereClause, null, "ZARTICLE.ZPOSITION  , ZARTICLE.ZCITY DESC");
			while ((cursor != null) && (cursor.moveToNext()))
			{
				ItemRef item = new ItemRef();
				item.id = cursor.getInt(0);
				item.title = cursor.getString(1);
				articles.add(item);
			}
		}
		catch (Throwable t)
		{
			AppUtils.logException(t, false);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}

		return articles;
	}

	public final boolean savePostcard(StampedText file)
	{
		try
		{
			clearValues();
			values.put("ZCREATEDAT", Long.valueOf(file.timestamp));
			values.put("zpicture", file.text);
			return (database2.insert("zpostcard", values) > 0L);
		}
		catch (Throwable t)
		{
			AppUtils.logException(t, false);
		}
		finally
		{
			clearValues();
		}
		return false;
	}

	public ArrayList<String> getNearbyPoiNames(int poiId)
	{

		ArrayList<String> nearbyPois = new ArrayList<String>();

		String joins = "left join zattraction on zattraction.zidmtrip=znearbypoi.zidnearbypoi left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk and ZTRANSLATION.zlanguage like '" + language + "'";

		String[] tableColumns = new String[] { QueryColumns.attractionNameColumn() };

		String whereClause = " znearbypoi.zidpoi=" + poiId + " and ZA_ZNAME not null and ZA_ZNAME not like ''";

		Cursor cursor = null;
		try
		{
			cursor = database2.query("znearbypoi", joins, tableColumns, whereClause, new String[] {}, "ZTRANSLATION.zname");
			while ((cursor != null) && (cursor.moveToNext()))
			{
				nearbyPois.add(cursor.getString(0));
			}
		}
		catch (Throwable t)
		{
			AppUtils.logException(t, false);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}

		return nearbyPois;
	}

	// Number of user contributions (ratings, reviews, pictures, places, corrections, postcards) still waiting to be sent
	public final int getSuggestionCount()
	{
		int count = 0;
		Cursor cursor = null;
		try
		{
			cursor = database2.rawQuery("SELECT SUM(Total) FROM (SELECT COUNT(*) AS Total FROM ZUSERRATING left join zattraction on ZUSERRATING.zattraction=zattraction.z_pk where (ZUSERRATING.zalreadysuggested=0 or ZUSERRATING.zalreadysuggested is null) and zattraction.zidmtrip>0  UNION ALL SELECT COUNT(*) FROM ZREVIEW left join zattraction on zattraction.z_pk=zreview.zattraction where (((zreview.zidmtrip is null or zreview.zidmtrip=0) and (zreview.zalreadysuggested=0 or zreview.zalreadysuggested is null) and zattraction.zidmtrip>0) or zreview.zuserAskToPostOnFacebook=1)  UNION ALL SELECT COUNT(*) FROM ZPICTURE left join zattraction on zpicture.zattraction=zattraction.z_pk where (zpicture.zattraction>0 and zattraction.zidmtrip>0 and (zpicture.zidmtrip is null or zpicture.zidmtrip=0) and (zpicture.zalreadysuggested=0 or zpicture.zalreadysuggested is null) and (zpicture.zissuggest=1 )) UNION ALL SELECT COUNT(*) FROM ZATTRACTION where ((zidmtrip is null or zidmtrip=0) and zname not like 'City Center' and (zalreadysuggested=0 or zalreadysuggested is null) and (zisprivate is null or zisprivate=0)) UNION ALL  SELECT COUNT(*) FROM ZSUGGESTPOICORRECTION UNION ALL  SELECT COUNT(*) FROM zpostcard)");
			if ((cursor != null) && (cursor.moveToFirst()))
			{
				count = cursor.getInt(0);
			}
		}
		catch (Throwable t)
		{
			AppUtils.logException(t, false);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return count;
	}

	public final Cursor searchAttractions(String search, org.mapsforge.a.a.a_2 point) {
		try {
			String s = " left join zpoivisit on zpoivisit.zattraction=zattraction.z_pk ";
			String s2 = " left join zsubject on zattraction.zsubject=zsubject.z_pk  ";
			String s3 = new StringBuilder(s2).append(" left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY ").append(getCategoryJoinClause()).append(getCityJoinClause()).append(s).append(" left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk")
					.append(" and ZTRANSLATION.zlanguage like '").append(language).append("'").toString();
			Cursor cursor = database2.query("zattraction", s3, QueryColumns.withDistanceColumns(point, QueryColumns.ATTRACTION_COLUMNS), new StringBuilder(" zsubject.ztype not like 'advertising'").append(" and zsubject.ztype not like 'coupon'").append("  and zsubject.ztype not like 'free_text'").append(" ").append(
					" and zsubject.ztype not like 'activity'").toString()
					+ "  and  zattraction.ZISACTIVE=1  and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null)" + "  and ( " + Utils.getSearchColumn("ZA_ZNAME", context) + "  like '%" + Utils.normalizeSearchText(search.toLowerCase(Locale.getDefault()).replaceAll("'", "''")) + "%' or  " + Utils.getSearchColumn("zattraction.zname", context) + "  like '%"
					+ Utils.normalizeSearchText(search.toLowerCase(Locale.getDefault()).replaceAll("'", "''")) + "%'  )" + " group by _id", new String[0], (String) null
			);
			return cursor;
		} catch (Throwable e) {
			AppUtils.logException(e, false);
		}
		return null;
	}

	public final boolean updateAttraction(PointOfInterest2 poi) {
		boolean updated = false;
		try {
			updated = isLocalAttraction(poi);
			deleteDescriptions(poi.poiId);
			deletePicture(poi.mapLink);
		} catch (Throwable ex) {
			AppUtils.logException(ex, false);
		}
		return updated;
	}

	private boolean isLocalAttraction(PointOfInterest2 attraction) {
		boolean exists = false;
		try {
			if (database2.tableExists("zattraction", "zattraction.zidmtrip=0 and zattraction.z_pk=" + attraction.poiId)
					&& database2.tableExists("ZTRANSLATION", "ZTRANSLATION.zattraction=" + attraction.poiId)) {
				return true;
			}
		} catch (Throwable ex) {
			AppUtils.logException(ex, false);
		}
		return exists;
	}

	private boolean deleteDescriptions(int poiId) {
		boolean exists = false;
		try {
			exists = database2.tableExists("zdescription", "zdescription.zattraction=" + poiId);
		} catch (Throwable ex) {
			AppUtils.logException(ex, false);
		}
		return exists;
	}

	public final boolean deletePicture(String pictureLink) {
		try {
			int shareId = getShareId(findPictureId(pictureLink), "zPicture");
			if (shareId > 0) {
				// object class is recorded without the leading "z"
				recordDeletedObject("zPicture".substring(1, "zPicture".length()), shareId);
			}
			String quotedLink = DatabaseUtils.sqlEscapeString(pictureLink);
			database2.tableExists("ZPICTURE", " ZIMAGEFILENAME LIKE " + quotedLink);
			clearValues();
			values.put("zpicture", "");
			database2.update("zattraction", "zpicture like " + quotedLink, values);
		} catch (Throwable ex) {
			AppUtils.logException(ex, false);
		} finally {
			clearValues();
		}
		return true;
	}

	public final int findPictureId(String pictureLink) {
		int pictureId = -1;
		Cursor c = null;
		try {
			if (!AppUtils.isNullOrEmpty(pictureLink)) {
				c = database2.query("ZPICTURE", new String[] { "Z_PK" }, "ZIMAGEFILENAME LIKE ? ", new String[] { pictureLink });
				if (c != null && c.moveToFirst()) {
					pictureId = c.getInt(0);
				}
			}
		} catch (Throwable ex) {
			AppUtils.logException(ex, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return pictureId;
	}

	private int getShareId(int id, String tableName) {
		int shareId = -1;
		Cursor c = null;
		try {
			c = database2.query(tableName, new String[] { "ZIDSHARE" }, "z_Pk=?", new String[] { String.valueOf(id) });
			if (c != null && c.moveToFirst()) {
				shareId = c.getInt(0);
			}
		} catch (Throwable ex) {
			AppUtils.logException(ex, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return shareId;
	}

	private boolean recordDeletedObject(String title, int shareId) {
		boolean isInserted = false;
		clearValues();
		try {
			values.put("ZOBJECTCLASS", title);
			values.put("ZOBJECTSHAREID", shareId);
			values.put("ZCREATEDAT", System.currentTimeMillis() / 1000L);
			if (database2.insert("ZDELETEDOBJECTS", values) > 0) {
				isInserted = true;
			}
		} catch (Throwable ex) {
			AppUtils.logException(ex, false);
		} finally {
			clearValues();
		}
		return isInserted;
	}

	public final boolean isAttractionPrivate(int id) {
		Cursor c = null;
		boolean isPrivate = false;
		try {
			c = database2.queryGrouped("ZATTRACTION", new String[] { "zisprivate" }, "z_pk=" + id, null, null);
			if (c != null && c.moveToFirst() && c.getInt(0) == 1) {
				isPrivate = true;
			}
		} catch (Throwable ex) {
			AppUtils.logException(ex, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return isPrivate;
	}

	public final String getTableSql(String tableName) {
		Cursor c = null;
		String sql = null;
		try {
			c = database2.query("sqlite_master", new String[] { "sql" }, "type=? and name like ?", new String[] { "table", tableName });
			if (c != null && c.moveToFirst()) {
				sql = c.getString(0).toLowerCase(Locale.getDefault());
			}
		} catch (Throwable ex) {
			AppUtils.logException(ex, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return sql;
	}

	public final String getGuideSku() {
		Cursor c = null;
		try {
			c = database2.rawQuery("select zsku from zguide order  by z_pk asc");
			if (c != null && c.moveToFirst()) {
				return c.getString(0);
			}
		} catch (Throwable ex) {
			AppUtils.logException(ex, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return getNormalizedGuideSku();
	}

	public final String getNormalizedGuideSku() {
		String str = "";
		Cursor c = null;
		try {
			c = database2.rawQuery("select zsku from zguide order  by z_pk asc");
			if (c != null && c.moveToFirst()) {
				str = c.getString(0).toLowerCase(Locale.getDefault()).replace(" ", "_");
			}
		} catch (Throwable ex) {
			AppUtils.logException(ex, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return str;
	}

	public final String[] getGuideSkus() {
		String[] guideProducts = null;
		Cursor c = null;
		try {
			c = database2.rawQuery("select (select ZPRODUCTSKU from zcity where zismain=1 and zguide=1 ), (select zsku from zguide)");
			if (c != null && c.moveToFirst()) {
				String productSku = c.getString(0);
				String sku = c.getString(1).toLowerCase(Locale.getDefault()).replace(" ", "_");
				guideProducts = new String[2];
				guideProducts[0] = AppUtils.isNullOrEmpty(productSku) ? sku : productSku;
				guideProducts[1] = sku;
			}
		} catch (Throwable ex) {
			AppUtils.logException(ex, false);
			guideProducts = null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return guideProducts;
	}

	public final ArrayList<String> getGuideCityProductSkus() {
		Cursor c = null;
		ArrayList<String> skuList = new ArrayList<String>();
		try {
			c = database2.queryGrouped("zcity", new String[] { "ZPRODUCTSKU" }, "zguide=1", null, null);
			while (c != null && c.moveToNext()) {
				skuList.add(c.getString(0));
			}
		} catch (Throwable ex) {
			AppUtils.logException(ex, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return skuList;
	}

	public final int getMainCityId() {
		int id = 1;
		Cursor c = null;
		try {
			c = database2.query("zcity", new String[] { "z_pk" }, "zismain=1 and zguide=1", (String[]) null);
			if (c != null && c.moveToFirst()) {
				id = c.getInt(0);
			}
		} catch (Throwable ex) {
			AppUtils.logException(ex, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return id;
	}

	public final PointOfInterest2 updateAttractionPicture(PointOfInterest2 attraction) {
		try {
			clearValues();
			values.put("ZPICTURE", attraction.mapLink);
			database2.update("ZATTRACTION", "z_pk=" + attraction.poiId, values);
		} catch (Throwable ex) {
			AppUtils.logException(ex, false);
		} finally {
			clearValues();
		}
		return attraction;
	}

	public final boolean setPictureByMtripId(int id, String fileName) {
		boolean isUpdated = false;
		try {
			clearValues();
			values.put("ZPICTURE", fileName);
			if (database2.update("ZATTRACTION", "ZIDMTRIP=" + id, values) > 0) {
				isUpdated = true;
			}
		} catch (Throwable ex) {
			AppUtils.logException(ex, false);
		} finally {
			clearValues();
		}
		return isUpdated;
	}

	public final String getCoverCopyrightOwner() {
		String copyrightOwner = "";
		Cursor c = null;
		try {
			c = database2.query("zgraphic", new String[] { "zcopyrightowner" }, "Zpermalink like ?", new String[] { getNormalizedGuideSku() + "_cover_img" });
			if (c != null && c.moveToFirst()) {
				copyrightOwner = c.getString(0);
			}
		} catch (Throwable ex) {
			AppUtils.logException(ex, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return copyrightOwner;
	}

	public final String getImageFileName(int id) {
		String fileName = "";
		Cursor c = null;
		try {
			c = database2.query("zgraphic", new String[] { "zimagefilename" }, "zidmtrip=" + id, (String[]) null);
			if (c != null && c.moveToFirst()) {
				fileName = c.getString(0);
			}
		} catch (Throwable ex) {
			AppUtils.logException(ex, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return fileName;
	}

	public final String getLanguageCode(String id) {
		String code = "";
		Cursor c = null;
		try {
			if (!AppUtils.isNullOrEmpty(id) && Integer.valueOf(id).intValue() > 0) {
				c = database2.query("zlanguage", new String[] { "zcode" }, "zidmtrip=" + id, (String[]) null);
				if (c != null && c.moveToFirst()) {
					code = c.getString(0);
				}
			}
		} catch (Throwable ex) {
			AppUtils.logException(ex, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return code;
	}

	public final String getLanguagePk(String id) {
		String pk = "";
		Cursor c = null;
		try {
			if (!AppUtils.isNullOrEmpty(id) && Integer.valueOf(id).intValue() > 0) {
				c = database2.query("zlanguage", new String[] { "z_pk" }, "zidmtrip=" + id, (String[]) null);
				if (c != null && c.moveToFirst()) {
					pk = c.getString(0);
				}
			}
		} catch (Throwable ex) {
			AppUtils.logException(ex, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return pk;
	}

	public final String getAttractionPk(String id) {
		String pk = "";
		Cursor c = null;
		try {
			if (!AppUtils.isNullOrEmpty(id) && Integer.valueOf(id).intValue() > 0) {
				c = database2.query("zattraction", new String[] { "z_pk" }, "zidmtrip=?", new String[] { id });
				if (c != null && c.moveToFirst()) {
					pk = c.getString(0);
				}
			}
		} catch (Throwable ex) {
			AppUtils.logException(ex, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return pk;
	}

	public final String getHotelFacilityPk(String id) {
		String pk = "";
		Cursor c = null;
		try {
			if (!AppUtils.isNullOrEmpty(id) && Integer.valueOf(id).intValue() > 0) {
				c = database2.query("ZHOTELFACILITY", new String[] { "z_pk" }, "zidmtrip=?", new String[] { id });
				if (c != null && c.moveToFirst()) {
					pk = c.getString(0);
				}
			}
		} catch (Throwable ex) {
			AppUtils.logException(ex, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return pk;
	}

	public final int getAttractionIdByName(String name) {
		Cursor c = null;
		try {
			c = database2.query("zattraction", new String[] { "z_pk" }, "zname like '" + name.replaceAll("'", "''") + "'", (String[]) null);
			if (c != null && c.moveToFirst()) {
				return c.getInt(0);
			}
		} catch (Throwable ex) {
			AppUtils.logException(ex, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return -1;
	}

	public final String getCategoryPk(String id) {
		String pk = "";
		Cursor c = null;
		try {
			if (!AppUtils.isNullOrEmpty(id) && Integer.valueOf(id).intValue() > 0) {
				c = database2.query("zcategory", new String[] { "z_pk" }, "zidmtrip=?", new String[] { id });
				if (c != null && c.moveToFirst()) {
					pk = c.getString(0);
				}
			}
		} catch (Throwable ex) {
			AppUtils.logException(ex, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return pk;
	}

    public final String getCityPk(String cityIdMtrip) {
        Cursor cursorAreaName = null;
        String cityPk = "";
        try {
            if (AppUtils.isBlank(cityIdMtrip) || Integer.valueOf(cityIdMtrip) <= 0) {
                return cityPk;
            }

            cursorAreaName = database2.query("zcity", new String[]{"z_pk"}, "zidmtrip=?", new String[]{cityIdMtrip});
            if (cursorAreaName != null && cursorAreaName.moveToFirst()) {
                cityPk = cursorAreaName.getString(0);
            }
        } catch (Throwable t) {
            AppUtils.logException(t, false);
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
            AppUtils.logException(t, false);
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
            AppUtils.logException(t, false);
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
            if (cursorAreaName != null && cursorAreaName.moveToFirst()) {
                cityPk = cursorAreaName.getInt(0);
            }
        } catch (Throwable t) {
            AppUtils.logException(t, false);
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
            if (cursorAreaName != null && cursorAreaName.moveToFirst()) {
                cityPk = cursorAreaName.getInt(0);
            }
        } catch (Throwable t) {
            AppUtils.logException(t, false);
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
            if (cursorAreaName != null && cursorAreaName.moveToFirst()) {

                return cursorAreaName.getInt(0);
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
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
                            "zimagefilename LIKE '%" + getMainCitySku() + "%'", (String[]) null);


            if (transportMap != null && transportMap.moveToFirst()) {

                transporMapPath = transportMap.getString(0);

                //delete .jpeg

                if (transporMapPath.lastIndexOf(".jpeg") == -1) {
                    return transporMapPath;
                }

                transporMapPath = transporMapPath.substring(0, transporMapPath.lastIndexOf(".jpeg"));


            }


        } catch (Throwable t) {
            AppUtils.logException(t, false);
        } finally {

            if (transportMap != null) {
                transportMap.close();
            }
        }
        return transporMapPath;
    }

    public final String getMainCitySku() {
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
            AppUtils.logException(t, false);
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
            if (cursorAreaName != null && cursorAreaName.moveToFirst()) {
                caption = cursorAreaName.getString(0);

            }
        } catch (Throwable t) {
            AppUtils.logException(t, false);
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
            AppUtils.logException(e, false);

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
                AppUtils.logException(e, false);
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
                AppUtils.logException(e, false);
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
            boundingBox.south = cursor.getDouble(2);
            boundingBox.east = cursor.getDouble(1);
            boundingBox.north = cursor.getDouble(0);
            boundingBox.west = cursor.getDouble(3);
        }
        return boundingBox;
    }

    private GeoBounds readBoundingBox(boolean searchSpots, Cursor cursor,
            boolean addCity) {

        GeoBounds boundingbox = readBoundingBox(searchSpots, cursor);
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
            AppUtils.logException(e, false);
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
            AppUtils.logException(e, false);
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
            AppUtils.logException(e, false);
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
            AppUtils.logException(e, false);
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
            AppUtils.logException(e, false);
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
            AppUtils.logException(e, false);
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
            AppUtils.logException(e, false);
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
            AppUtils.logException(e, false);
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
            AppUtils.logException(e, false);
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
            AppUtils.logException(e, false);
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
            AppUtils.logException(e, false);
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

	/**
	 * Met à jour l'état actif des attractions en fonction du statut de réservation et des points de départ dans les voyages.
	 * Utilise des requêtes SQL pour marquer les attractions comme actives ou inactives.
	 *
	 * @return false si l'état de synchronisation est inconnu, true sinon
	 */
	public final boolean updateAttractionActivity() {
		try {
			clearValues();
			int syncState = getBookingSyncState();
			if (syncState == -1) {
				return false;
			}

			switch (syncState) {
				case 0: {
					// Marque les attractions réservées comme inactives
					values.put("ZISACTIVE", Integer.valueOf(0));
					database2
							.update(
									"zattraction",
									"zattraction.Zidmtrip IN (SELECT zattraction.zidmtrip FROM zattraction left join zsubject on zattraction.zsubject=zsubject.z_pk WHERE zsubject.zidmtrip=2 and  ZATTRACTION.ZBOOKINGID>0 and ZATTRACTION.ZBOOKINGID is not null and ZATTRACTION.ZBOOKINGID not like 'null' and zattraction.zidmtrip>0 )",
									values);
					clearValues();
					// Marque les autres activités sans réservation comme actives
					values.put("ZISACTIVE", Integer.valueOf(1));
					database2
							.update(
									"zattraction",
									"zattraction.Zidmtrip IN (SELECT zattraction.zidmtrip FROM zattraction left join zsubject on zattraction.zsubject=zsubject.z_pk WHERE zsubject.zidmtrip=2 and ( zattraction.ZBOOKINGID<1 or zattraction.ZBOOKINGID is null ) and zattraction.zidmtrip>0 )",
									values);
					clearValues();
					values.put("ZSTARTINGPOINT", "-8");
					// Réinitialise le point de départ des voyages associés
					database2
							.update("ztrip",
									"ztrip.ZSTARTINGPOINT=" + getAccommodationAttractionId(),
									values);
					removeInactiveVisits();
					break;
				}
				case 1: {
					// Rend les activités réservées actives
					values.put("ZISACTIVE", Integer.valueOf(1));
					database2.update(
							"zattraction",
							"zattraction.Zidmtrip IN (SELECT zattraction.zidmtrip FROM zattraction left join zsubject on zattraction.zsubject=zsubject.z_pk WHERE zsubject.zidmtrip=2 and  ZATTRACTION.ZBOOKINGID>0 and ZATTRACTION.ZBOOKINGID is not null and ZATTRACTION.ZBOOKINGID not like 'null' and zattraction.zidmtrip>0 )",
							values);
					clearValues();
					// Marque les autres comme inactives
					values.put("ZISACTIVE", Integer.valueOf(0));
					database2.update(
							"zattraction",
							"zattraction.Zidmtrip IN (SELECT zattraction.zidmtrip FROM zattraction left join zsubject on zattraction.zsubject=zsubject.z_pk WHERE zsubject.zidmtrip=2 and ( zattraction.ZBOOKINGID<1 or zattraction.ZBOOKINGID is null ) and zattraction.zidmtrip>0 )",
							values);
					break;
				}
			}

		} catch (Throwable localException) {
			AppUtils.logException(localException, false);
		} finally {
			clearValues();
		}

		return true;
	}

	/**
	 * Vérifie l'état de synchronisation avec booking.com pour la ville principale.
	 *
	 * @return l'état de synchronisation, -1 s'il est absent ou en cas d'erreur
	 */
	public final int getBookingSyncState() {
		Cursor cur = null;
		try {
			cur = database2.queryGrouped("zcity",
					new String[]{"zcity.ZSYNCWITHBOOKINGCOM"},
					"zcity.ZSYNCWITHBOOKINGCOM is not null and zcity.zismain=1",
					new String[]{}, null);
			if (cur != null && cur.moveToFirst()) {
				return cur.getInt(0);
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return -1;
	}

	/**
	 * Récupère l'identifiant de l'attraction d'hébergement du jour courant du voyage principal.
	 *
	 * @return l'identifiant de l'attraction, -1 si absent ou en cas d'erreur
	 */
	public final int getAccommodationAttractionId() {
		Cursor cur = null;
		try {
			cur = database2.query("ztrip",
					" left join zvisit on ztrip.z_pk=zvisit.ztrip " +
							"left join zperiodtype on zperiodtype.zidmtrip=zvisit.zperiodtype " +
							"left join zattraction on zvisit.zattraction=zattraction.z_pk ",
					new String[]{"ZATTRACTION.Z_PK as _id"},
					" ztrip.zismain=1 and zperiodtype.ZISACCOMMODATION=1 and  zvisit.zdaynumber= ztrip.ZCURRENTDAYNUMBER",
					new String[]{}, "zvisit.zdaynumber limit 1");
			if (cur != null && cur.moveToNext()) {
				return cur.getInt(cur.getColumnIndex("_id"));
			}
		} catch (Throwable t) {
			AppUtils.logException(t, false);
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return -1;
	}

	/**
	 * Supprime les visites associées à des attractions inactives.
	 *
	 * @return false en cas d'erreur, true sinon
	 */

	private boolean removeInactiveVisits() {
		Cursor cursor = null;
		boolean shouldRecalculate = false;
		try {
			cursor = database2.query("ZVisit",
					"left join zattraction on zattraction.z_pk=zvisit.zattraction",
					new String[] {"zattraction.z_pk"}, "zattraction.ZISACTIVE=0",
					new String[]{}, null);

			while (cursor != null && cursor.moveToNext()) {
				database2.tableExists("ZVisit", "zattraction=" + cursor.getInt(0));
				shouldRecalculate = true;
			}
			if (shouldRecalculate) {
				// zvisit has been deleted, we need to renumber all dayVisit
				renumberAllVisits();
			}
		} catch (Throwable t) {
			AppUtils.logException(t, false);
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return true;
	}

	/**
	 * Réordonne les visites pour tous les voyages.
	 *
	 * @return true si toutes les visites ont été réordonnées sans erreur, false sinon
	 */
	public final boolean renumberAllVisits() {
		boolean result = true;
		Cursor cur = null;
		try {
			cur = database2.queryGrouped("ZTRIP", new String[]{"z_pk"}, null, null, null);
			while (cur != null && cur.moveToNext()) {
				int idTrip = cur.getInt(0);
				if (!this.renumberVisits(0, idTrip) || !this.renumberVisits(1, idTrip)) {
					result = false;
				}
			}
		} catch (Throwable t) {
			AppUtils.logException(t, false);
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return result;
	}

	private boolean renumberVisits(int idPeriodType, int idTrip) {
		if (idTrip < 0 || idPeriodType < 0) {
			return false;
		}

		final String[] requestColumn = new String[]{"zdaynumber"};
		final String requestCondition = "zperiodType=" + idPeriodType + " and ztrip=" + idTrip;
		final String requestOrderColumns = "zdaynumber asc, zorderinperiod asc";
		// On prend les jours des visites et on renumérote les visites de chaque journée à partir de 1
		Cursor cursorAlldays = this.database2.query("ZVisit", requestColumn, requestCondition,
				requestOrderColumns);
		try {
			while (cursorAlldays != null && cursorAlldays.moveToNext()) {
				Cursor cur = null;
				// Récupération des visites du jour courant
				try {
					String conditionToGetCurrentVisitsInDay =
							"zdaynumber=" + cursorAlldays.getInt(0) + " and ztrip=" + idTrip;
					String[] columns = {"z_pk"};
					String orderby = "zorderinperiod asc";
					cur = this.query("ZVisit", columns, conditionToGetCurrentVisitsInDay,
							orderby);
					int increment = 1;
					while (cur != null && cur.moveToNext()) {
						clearValues();
						values.put("zorderinperiod", Integer.valueOf(increment));
						this.markModified(true, values);
						this.update("ZVisit", "z_pk=?", values, new String[]{cur.getString(0)});
						increment++;
					}
					// Si aucune visite alors on ne met pas à jour le voyage
					if (null != cur && (cur.getCount() > 0)) {
						this.touchTrip();
					}

				} catch (Exception e) {
				} finally {
					if (cur != null) {
						cur.close();
					}
				}
			}
		} catch (Throwable localThrowable) {
			AppUtils.logException(localThrowable, false);
			return false;
		} finally {
			if (cursorAlldays != null) {
				cursorAlldays.close();
			}
			clearValues();
		}
		return true;
	}

	public final Cursor query(String table, String[] columns, String selection, String orderBy) {
		return this.database2.queryGrouped(table, columns, selection, null, orderBy);
	}

	private static void markModified(boolean create, ContentValues values) {
		setTimestamps(create, values,
				Utils.convertTimezone(System.currentTimeMillis(), false));
	}

	public final int update(String table, String where, ContentValues values, String[] whereArgs)
			throws Throwable {
		return this.database2.update(table, where, values, whereArgs);
	}

	/**
	 * Marque une attraction comme visitée ou non visitée pour un voyage spécifique.
	 *
	 * @param visited     true pour marquer comme visité, false pour non visité
	 * @param idattraction l'identifiant de l'attraction
	 * @param idtrip      l'identifiant du voyage
	 * @return true si l'opération a réussi, false sinon
	 */
	public final boolean setAttractionVisited(boolean visited, int idattraction, int idtrip) {
		boolean result = true;
		clearValues();
		try {
			values.put("zattraction", Integer.valueOf(idattraction));
			values.put("zvisited", visited ? "1" : "0");
			values.put("ztrip", Integer.valueOf(idtrip));
			boolean isUpdate = hasPoiVisit(idattraction, idtrip);
			markModified(isUpdate, values);
			if (isUpdate) {
				boolean b = database2
						.update("ZPOIVISIT", "zattraction=" + idattraction
								+ " and ztrip=" + idtrip, values) > 0;
				if (!b) {
					b = database2.insert("ZPOIVISIT", values) > 0L;
				}
				result = b;
			} else {
				result = database2.insert("ZPOIVISIT", values) > 0L;
			}
		} catch (Throwable localThrowable) {
			AppUtils.logException(localThrowable, false);
			result = false;
		} finally {
			clearValues();
		}
		return result;
	}

	/**
	 * Vérifie si une visite de POI (Point of Interest) existe déjà pour une attraction et un voyage donnés.
	 *
	 * @param idattraction l'identifiant de l'attraction
	 * @param idtrip      l'identifiant du voyage
	 * @return true si la visite POI existe, false sinon
	 */
	private boolean hasPoiVisit(int idattraction, int idtrip) {
		Cursor cur = null;
		boolean result = false;
		if ((idattraction < -1) && (idtrip < -1)) {
			return result;
		}
		try {
			cur = database2.query("ZPOIVISIT", new String[]{"z_pk"},
					"zattraction=? and ztrip=?", new String[]{
							String.valueOf(idattraction),
							String.valueOf(idtrip)
					});
			result = cur != null && cur.moveToFirst();
		} catch (Throwable t) {
			AppUtils.logException(t, false);
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return result;
	}

	/**
	 * Vérifie si une attraction a été visitée dans un voyage actif.
	 *
	 * @param idattraction l'identifiant de l'attraction
	 * @return true si visitée dans un voyage actif, false sinon
	 */
	public final boolean isVisitedOnActiveTrip(int idattraction) {
		Cursor cur = null;
		boolean result = false;
		if (idattraction >= -1) {
			try {
				cur = database2
						.query("ZPOIVISIT",
								"left join ztrip on ztrip.z_pk=ZPOIVISIT.ztrip",
								new String[]{"ZPOIVISIT.z_pk"},
								"ztrip.ZISACTIVE=1 and zattraction="
										+ idattraction
										+ " and ZPOIVISIT.zvisited=1",
								new String[]{},
								"  ztrip.zismain desc  limit 1 ");
				result = cur != null && cur.moveToFirst();
			} catch (Throwable localThrowable) {
				AppUtils.logException(localThrowable, false);
				result = false;
			} finally {
				if (cur != null) {
					cur.close();
				}
			}
		}
		return result;
	}

	/**
	 * Charge une picture par pictureId ou imageFileName.
	 *
	 * @param imageFileName le nom du fichier image
	 * @param pictureId     l'identifiant de la picture
	 * @param poi           true pour rechercher par pictureId
	 * @return l'objet PointOfInterest si trouvé, null sinon
	 */

	public final PointOfInterest loadPicture(String imageFileName, int pictureId, boolean poi) {
		Cursor cur = null;
		PointOfInterest result = null;
		try {
			cur = database2
					.queryGrouped(
							"ZPICTURE",
							new String[]{"Z_PK", "ZPOSITION",
									"ZATTRACTION", "ZUPDATEDAT",
									"ZLONGITUDE", "ZLATITUDE",
									"ZIMAGEUPDATEDAT", "ZCREATEDAT",
									"ZURI", "ZIMAGEFILENAME",
									"ZBASENAME", "ZCOPYRIGHTOWNER",
									"ZCOPYRIGHT", "ZCAPTION", "ZDATE",
									"ZTRIP", "ZALREADYSUGGESTED",
									"ZSHOULDSHARE", "ZISSUGGEST",
									"ZIDSHARE", "ZSHOULDSHAREONFACEBOOK",
									"ZIDMTRIP"},
							(poi) ? ("Z_PK =" + pictureId) : "ZIMAGEFILENAME like ?",
							(poi) ? null : new String[]{String.valueOf(imageFileName)},
							"ZCREATEDAT desc ");
			if (cur != null && cur.moveToFirst()) {
				PointOfInterest poiObj = new PointOfInterest();
				poiObj.localId = cur.getInt(cur.getColumnIndex("Z_PK"));
				poiObj.mtripId = cur.getInt(cur.getColumnIndex("ZIDMTRIP"));
				poiObj.position = cur.getInt(cur.getColumnIndex("ZPOSITION"));
				poiObj.imageFileName = cur.getString(cur.getColumnIndex("ZIMAGEFILENAME"));
				poiObj.setLongitude(cur.getDouble(cur.getColumnIndex("ZLONGITUDE")));
				poiObj.setLatitude(cur.getDouble(cur.getColumnIndex("ZLATITUDE")));
				poiObj.distance = cur.getDouble(cur.getColumnIndex("ZIMAGEUPDATEDAT"));
				poiObj.setTimeMillis(cur.getLong(cur.getColumnIndex("ZDATE")));
				poiObj.attractionId = cur.getInt(cur.getColumnIndex("ZATTRACTION"));
				poiObj.legend = cur.getString(cur.getColumnIndex("ZCAPTION"));
				poiObj.thumbnailUrl = cur.getString(cur.getColumnIndex("ZCOPYRIGHT"));
				poiObj.rank = cur.getInt(cur.getColumnIndex("ZTRIP"));
				poiObj.alreadySuggested = cur.getInt(cur.getColumnIndex("ZALREADYSUGGESTED")) == 1;
				poiObj.isActive = cur.getInt(cur.getColumnIndex("ZSHOULDSHARE")) == 1;
				poiObj.isSuggest = cur.getInt(cur.getColumnIndex("ZISSUGGEST")) == 1;
				poiObj.poiId = cur.getInt(cur.getColumnIndex("ZIDSHARE"));
				poiObj.shareOnFacebook = cur.getInt(cur.getColumnIndex("ZSHOULDSHAREONFACEBOOK")) == 1;
				result = poiObj;
			}
		} catch (Throwable t) {
			AppUtils.logException(t, false);
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return result;
	}

	/**
	 * Sauvegarde une picture.
	 *
	 * @param poi          l'objet PointOfInterest à sauvegarder
	 * @param isUpdate     true si c'est une mise à jour
	 * @param addRank      true pour retrouver la picture par son identifiant plutôt que par son nom de fichier
	 * @param deleteExisting true pour supprimer l'existant
	 * @return true si sauvegardé, false sinon
	 */
	public final boolean savePicture(PointOfInterest poi, boolean isUpdate,
			boolean addRank, boolean deleteExisting) {
		boolean result = false;
		try {
			clearValues();
			if (deleteExisting) {
				this.deletePicture(poi.imageFileName);
			}
			values.put("zposition", Integer.valueOf(poi.position));
			values.put("zidmtrip", Integer.valueOf(poi.mtripId));
			values.put("zattraction", Integer.valueOf(poi.attractionId));
			values.put("zupdatedat", Long.valueOf(poi.modifiedAt));
			values.put("zlongitude", Double.valueOf(poi.getLongitude()));
			values.put("zlatitude", Double.valueOf(poi.getLatitude()));
			values.put("zimageupdatedat", Double.valueOf(poi.distance));
			values.put("zdate", Long.valueOf(poi.getTimeMillis()));
			values.put("zuri", poi.pictureName);
			values.put("zimagefilename", poi.imageFileName);
			values.put("zbasename", poi.description);
			values.put("zcopyrightowner", poi.imageUrl);
			values.put("zcopyright", poi.thumbnailUrl);
			values.put("ztrip", Integer.valueOf(poi.rank));
			values.put("zalreadySuggested", Boolean.valueOf(poi.alreadySuggested));
			values.put("zshouldShare", Boolean.valueOf(poi.isActive));
			values.put("ZISSUGGEST", Boolean.valueOf(poi.isSuggest));
			values.put("ZSHOULDSHAREONFACEBOOK", Boolean.valueOf(poi.shareOnFacebook));
			values.put("ZCAPTION", poi.legend);
			markModified(isUpdate, values);
			if (isUpdate && !deleteExisting) {
				if (addRank) {
					result = this.database2.update("ZPICTURE", "Z_PK=?", values,
							new String[]{poi.localId + ""}) > 0;
				} else {
					result = this.database2.update("ZPICTURE", "ZPICTURE.ZIMAGEFILENAME LIKE ?",
							values, new String[]{String.valueOf(poi.imageFileName)}) > 0;
				}
				if (!result) {
					result = this.database2.insert("ZPICTURE", values) > 0L;
				}
			} else {
				if (poi.isSuggest) {
					AppPreferences.setUserAskSync(context, true);
				}
				result = this.database2.insert("ZPICTURE", values) > 0L;

			}
			if (result && poi.rank > 0) {
				this.touchTrip();
			}
		} catch (Throwable t) {
			AppUtils.logException(t, false);
		} finally {
			clearValues();
		}
		return result;
	}

	/**
	 * Récupère un cursor pour les visites avec catégories et attractions associées.
	 *
	 * @return le cursor des visites, null en cas d'erreur
	 */

	public final Cursor getVisitCursor() {
		Cursor cursor = null;
		try {
			String[] columnNames = QueryColumns.visitCategoryColumns;
			String condition = "ztrip.zismain=1 and ZATTRACTION.ZISACTIVE=1  and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null)";
			String group = "ZVISIT_ZPERIODTYPE";
			cursor = this.database2.query("ZVISIT",
					"left join ZTRIP on ztrip.z_pk=zvisit.ztrip " +
							"left join zattraction on ZVISIT.ZATTRACTION=zattraction.z_pk " +
							"   left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY ", columnNames,
					condition, null, group);
		} catch (Throwable t) {
			AppUtils.logException(t, false);
			cursor = null;
		}
		return cursor;
	}

	/**
	 * Récupère les objets supprimés.
	 *
	 * @return le cursor des objets supprimés
	 */
	public final Cursor getDeletedObjects() {
		return this.database2.queryGrouped("ZDELETEDOBJECTS",
				QueryColumns.deletedObjectColumns, null, null, "z_pk");
	}

	/**
	 * Récupère les attractions favorites.
	 *
	 * @return le cursor des attractions favorites
	 */
	public final Cursor getFavoriteAttractions() {
		return this.database2.queryGrouped("ZATTRACTION",
				QueryColumns.attractionIdColumns,
				"zfavorite=1", null, null);
	}

	/**
	 * Supprime les visites après un numéro de jour dans un voyage donné.
	 *
	 * @param day    le numéro de jour
	 * @param idTrip l'identifiant du voyage
	 * @return true si supprimées, false sinon
	 */

	public final boolean deleteVisitsAfterDay(double day, int idTrip) {
		boolean result = false;
		try {
			String whereClause = "ztrip=" + idTrip + " and zdaynumber>" + day;
			result = this.database2.tableExists("zvisit", whereClause);
			if (result) {
				this.touchTrip();
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
			result = false;
		}
		return result;
	}

  private AncillaryInfo getAncillaryInfo(int id) {
    android.database.Cursor cursor = null;
    AncillaryInfo info;
    try {
      cursor = database2.rawQuery(
          "select " + QueryColumns.coalesce("ZTRANSLATION.zname", "ZAncillary.zname") + ", ZAncillary.zcolor,ZAncillary.zsymbol " +
              "  from ZAncillary " +
              " left join ZTRANSLATION on ZTRANSLATION.ZANCILLIARY=ZAncillary.z_pk "
              + " and ZTRANSLATION.zlanguage='"
              + language
              + "' where " +
              " ZAncillary.z_pk=" + id);
      if (cursor != null) {
        if (cursor.moveToFirst()) {
          info = new AncillaryInfo();
          String colorString = cursor.getString(1);
          String symbol = cursor.getString(2);
          if (com.velbevik.util.AppUtils.isNullOrEmpty(symbol)) {
            info.symbol = "";
          } else {
            info.symbol = symbol;
          }
          info.color = (com.velbevik.util.AppUtils.isNullOrEmpty(colorString) || colorString.length() < 2 ? 0
              : Color.parseColor(colorString));
          info.id = id;
          info.title = cursor.getString(0);
          return info;
        }
      }
    } catch (Throwable throwable) {
      com.velbevik.util.AppUtils.logException(throwable, false);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return null;
  }

  private boolean hasRows(int subjectIdMtrip) {
    android.database.Cursor cursor = null;
    try {
      cursor = getCategories(subjectIdMtrip, true);
      if (cursor != null) {
        return cursor.getCount() > 0;
      } else {
        return false;
      }
    } catch (Exception e) {
      com.velbevik.util.AppUtils.logException(e, false);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    return false;
  }

  public final int getFirstAttractionIdByTag(int tagIdMtrip) {
    android.database.Cursor cursor = null;

    try {
      cursor = database2.rawQuery(
          "select zsubject.zidmtrip from zattraction left join zmodeltag on zmodeltag.zpoi=zattraction.z_pk "
              +
              "left join ztag on zmodeltag.ztag=ztag.z_pk left join zsubject on zsubject.z_pk=zattraction.zsubject "
              +
              "where zattraction.zisactive=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null)" +
              " and  zsubject.zactive=1" +
              "  and ztag.zidmtrip=" + tagIdMtrip + " limit 1");
      if (cursor != null) {
        if (cursor.moveToFirst()) {
          return cursor.getInt(0); // zsubject.zidmtrip
        }
      }
    } catch (Throwable throwable) {
      com.velbevik.util.AppUtils.logException(throwable, false);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    return -1;
  }

  private boolean hasActiveAttractionOfType(String type) {
    android.database.Cursor cursor = null;
    try {
      cursor = database2.rawQuery(
          " SELECT  zattraction.z_pk FROM zattraction left join " +
              "zsubject on zsubject.z_pk=zattraction.zsubject " +
              "where zsubject.ztype='" + type + "' and " +
              "zattraction.ZISACTIVE=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null)  limit 1");
      if (cursor != null) {
        return cursor.moveToFirst();
      }
    } catch (Throwable throwable) {
      com.velbevik.util.AppUtils.logException(throwable, false);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    return false;
  }

  public final boolean hasActiveAttractionForSubject(int idMtrip) {
    android.database.Cursor cursor = null;
    try {
      cursor = database2.rawQuery(
          " SELECT  zattraction.z_pk FROM zattraction left join " +
              "zsubject on zsubject.z_pk=zattraction.zsubject " +
              "where zsubject.zidmtrip='" + idMtrip + "' and " +
              "zattraction.ZISACTIVE=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null)  limit 1");
      if (cursor != null) {
        return cursor.moveToFirst();
      }
    } catch (Throwable throwable) {
      com.velbevik.util.AppUtils.logException(throwable, false);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    return false;
  }

  private boolean hasArticleOfType(String type) {
    boolean found = false;
    try {
      if (hasArticleForTypeAndLanguage(type, language)) {
        found = true;
      }
    } catch (Throwable throwable) {
      com.velbevik.util.AppUtils.logException(throwable, false);
    }
    return found;
  }

  private boolean hasArticleForTypeAndLanguage(String type, String language) {
    android.database.Cursor cursor = null;
    try {
      cursor = database2.rawQuery(
          "select zarticle.z_pk from " +
              "zarticle left join zsubject on zsubject.z_pk=zarticle.zsubject " +
              "left join zdescription on zdescription.zarticle=zarticle.z_pk " +
              "where zsubject.ztype='" + type + "'  and (zdescription.zlanguage='" + language
              + "' or zdescription.zlanguage"
              +
              " is null ) limit  1\n");
      if (cursor != null) {
        return cursor.moveToFirst();
      }
    } catch (Throwable throwable) {
      com.velbevik.util.AppUtils.logException(throwable, false);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    return false;
  }

  private String getTagName(int tagIdMtrip) {
    android.database.Cursor cursor = null;

    try {
      cursor = database2.rawQuery(
          "select " + QueryColumns.coalesce("ztranslation.zname", "ztag.zname") +
              " from ztag left join ztranslation on " +
              "ztranslation.ztag=ztag.z_pk  and ztranslation.zlanguage='" + language
              + "' where " +
              "ztag.zidmtrip=" + tagIdMtrip);
      if (cursor != null) {
        if (cursor.moveToFirst()) {
          return cursor.getString(0);
        }
      }
    } catch (Throwable throwable) {
      com.velbevik.util.AppUtils.logException(throwable, false);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    return "";
  }

  private int getArticleCategory2(int articleIdMtrip) {
    android.database.Cursor cursor = null;
    try {
      cursor = database2.rawQuery(
          " select zarticle.ZARTICLECATEGORY  from zarticle where zarticle.zidmtrip="
              +
              articleIdMtrip);
      if (cursor != null) {
        if (cursor.moveToFirst()) {
          return cursor.getInt(0);
        }
      }
    } catch (Throwable throwable) {
      com.velbevik.util.AppUtils.logException(throwable, false);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    return -1;
  }

  public final String getCategoryName(int id) {
    String name = getCategoryNameInLanguage(id, language);
    return com.velbevik.util.AppUtils.isNullOrEmpty(name) ? "" : name;
  }

  private String getCategoryNameInLanguage(int id, String language) {
    android.database.Cursor cursor = null;
    try {
      cursor = database2.rawQuery(
          "select " + QueryColumns.coalesce("ZARTICLECATEGORYTRANSLATION.zname", "ZARTICLECATEGORY.zname") +
              "  from ZARTICLECATEGORY  left join ZARTICLECATEGORYTRANSLATION on " +
              "ZARTICLECATEGORYTRANSLATION.zarticlecategory=zarticlecategory.z_pk  and "
              +
              "ZARTICLECATEGORYTRANSLATION.zlanguage='" + language + "' where  " +
              "ZARTICLECATEGORY.zidmtrip=" + id);
      if (cursor != null) {
        if (cursor.moveToFirst()) {
          return cursor.getString(0);
        }
      }
    } catch (Throwable throwable) {
      com.velbevik.util.AppUtils.logException(throwable, false);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    return "";
  }

  public final android.database.Cursor getGuideScreenItems() {
    android.database.Cursor cursor = null;
    try {
      cursor = database2.query("ZGUIDESCREENITEM",
          " left join zsubject on zsubject.z_pk=ZGUIDESCREENITEM.zsubject " +
              "left join ZSUBJECTtranslation on ZSUBJECT.z_pk=ZSUBJECTtranslation.zsubject  " +
              "and ZSUBJECTtranslation.zlanguage like '" + language
              + "' " +
              " left join ZANCILLARY on ZGUIDESCREENITEM.ZANCILLIARY=ZANCILLARY.z_pk "
          ,
          QueryColumns.concatColumns(QueryColumns.subjectColumnsWithTranslation,
              "ZGUIDESCREENITEM.ZSPECIFIC as ZGUIDESCREENITEM_ZSPECIFIC",
              "ZGUIDESCREENITEM.ZARTICLECATEGORY as ZGUIDESCREENITEM_ZARTICLECATEGORY",
              "ZGUIDESCREENITEM.ZANCILLIARY as ZGUIDESCREENITEM_ZANCILLIARY"),
          "ZGUIDESCREENITEM.ZISACTIVE=1 and "
              +
              "(ZSubject.ztype " +
              "  like 'general'  or ZSubject.ztype   like 'tour'  or ZSubject.ztype "
              +
              "  like 'accommodation' ) and ("
              +
              "    ( " +
              mainAttractionCondition() +
              " ) or " +
              " zguidescreenitem.zspecific not null  or ZGUIDESCREENITEM.zarticlecategory>0"
              +
              " or ( ZGUIDESCREENITEM.ZANCILLIARY>0  and ZANCILLARY.zactive=1 ))"
          , null,
          "  ZGUIDESCREENITEM.ZPOSITION asc ");
    } catch (Throwable throwable) {
      com.velbevik.util.AppUtils.logException(throwable, false);
    }
    return cursor;
  }

  // Condition: the subject has an active, visible attraction, limited to the main city area or main city when set.
  private String mainAttractionCondition() {

    if (useCityArea) {
      return "(select zattraction.z_pk " +
          " from zattraction left join ZCITYAREA on ZCITYAREA.z_pk=zattraction.ZCITYAREA " +
          " where zattraction.zisactive=1 and (zattraction.ZHIDDEN=0 " +
          "or zattraction.zhidden is null) and zsubject=zsubject.z_pk " +
          "and zsubject.zactive=1 and ZCITYAREA.zismain=1 limit 1 )>0";
    } else {
      return cityFromCityColumn ? "(select zattraction.z_pk " +
          " from zattraction left join ZCITY on ZCITY.z_pk=zattraction.ZCITY " +
          " where zattraction.zisactive=1 and (zattraction.ZHIDDEN=0 " +
          "or zattraction.zhidden is null) and zsubject=zsubject.z_pk " +
          "and zsubject.zactive=1 and ZCITY.zismain=1 limit 1 )>0" :
          "(select z_pk  from zattraction " +
              "where zattraction.zisactive=1 and (zattraction.ZHIDDEN=0 " +
              "or zattraction.zhidden is null) and zsubject=zsubject.z_pk  " +
              "and zsubject.zactive=1 limit 1 ) >0";
    }
  }

  public final android.database.Cursor getNearbyGuideItems(a_2 geopoint) {
    android.database.Cursor cursor = null;
    try {
      com.velbevik.osm.geo.GeoBounds bounds = com.velbevik.util.GeoUtils
          .boundsAround(geopoint, PreferencesHelper.getInstance(context).nearbyRadius);
      if (bounds == null) {
        return null;
      }

      String latLonCondition = " (ZATTRACTION.ZLATITUDE BETWEEN " + bounds.south + " AND "
          + bounds.north +
          " AND zattraction.zlongitude BETWEEN " + bounds.west + " AND " + bounds.east + ")";
      String filter =
          " (select z_pk  from zattraction where zattraction.zisactive=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null)" +
              " and zsubject=zsubject.z_pk " +
              " and zsubject.zactive=1 and ( " + latLonCondition + " )" +
              "  limit 1 ) >0 ";

      cursor = database2.query("ZGUIDESCREENITEM",
          " left join zsubject on zsubject.z_pk=ZGUIDESCREENITEM.zsubject " +
              "left join ZSUBJECTtranslation on ZSUBJECT.z_pk=ZSUBJECTtranslation.zsubject  " +
              "and ZSUBJECTtranslation.zlanguage like '" + language
              + "' " +
              " left join ZANCILLARY on ZGUIDESCREENITEM.ZANCILLIARY=ZANCILLARY.z_pk "
          ,
          QueryColumns.concatColumns(QueryColumns.subjectColumnsWithTranslation,
              "ZGUIDESCREENITEM.ZSPECIFIC as ZGUIDESCREENITEM_ZSPECIFIC",
              "ZGUIDESCREENITEM.ZARTICLECATEGORY as ZGUIDESCREENITEM_ZARTICLECATEGORY",
              "ZGUIDESCREENITEM.ZANCILLIARY as ZGUIDESCREENITEM_ZANCILLIARY"),
          "ZGUIDESCREENITEM.ZISACTIVE=1 and "
              +
              "(ZSubject.ztype " +
              "like 'general'  or ZSubject.ztype   like 'tour'  or ZSubject.ztype "
              +
              "  like 'accommodation' ) and " +
              filter
          , null,
          "  ZGUIDESCREENITEM.ZPOSITION asc ");
    } catch (Throwable throwable) {
      com.velbevik.util.AppUtils.logException(throwable, false);
    }
    return cursor;
  }

  public final android.database.Cursor getNearbyGuideItemsExcluding(a_2 geopoint,
      int idMtripToExclude) {
    android.database.Cursor cursor = null;
    try {
      com.velbevik.osm.geo.GeoBounds bounds = com.velbevik.util.GeoUtils
          .boundsAround(geopoint, PreferencesHelper.getInstance(context).nearbyRadius);
      if (bounds == null) {
        return null;
      }
      String latLonCondition = " (ZATTRACTION.ZLATITUDE BETWEEN " + bounds.south + " AND "
          + bounds.north +
          " AND zattraction.zlongitude BETWEEN " + bounds.west + " AND " + bounds.east + ")";
      String filter =
          " (select z_pk  from zattraction where zattraction.z_pk!=" + idMtripToExclude +
              " and zattraction.zisactive=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null)" +
              " and zsubject=zsubject.z_pk " +
              " and zsubject.zactive=1 and ( " + latLonCondition + " )" +
              "  limit 1 ) >0 ";
      cursor = database2.query("ZGUIDESCREENITEM",
          " left join zsubject on zsubject.z_pk=ZGUIDESCREENITEM.zsubject " +
              "left join ZSUBJECTtranslation on ZSUBJECT.z_pk=ZSUBJECTtranslation.zsubject  " +
              "and ZSUBJECTtranslation.zlanguage like '" + language
              + "' " +
              " left join ZANCILLARY on ZGUIDESCREENITEM.ZANCILLIARY=ZANCILLARY.z_pk "
          ,
          QueryColumns.concatColumns(QueryColumns.subjectColumnsWithTranslation,
              "ZGUIDESCREENITEM.ZSPECIFIC as ZGUIDESCREENITEM_ZSPECIFIC",
              "ZGUIDESCREENITEM.ZARTICLECATEGORY as ZGUIDESCREENITEM_ZARTICLECATEGORY",
              "ZGUIDESCREENITEM.ZANCILLIARY as ZGUIDESCREENITEM_ZANCILLIARY"),
          "ZGUIDESCREENITEM.ZISACTIVE=1 and "
              +
              "(ZSubject.ztype " +
              "  like 'general'  or ZSubject.ztype   like 'tour'  or ZSubject.ztype "
              +
              "  like 'accommodation' ) " +
              " and " +
              filter
          , null,
          "  ZGUIDESCREENITEM.ZPOSITION asc ");
    } catch (Throwable throwable) {
      com.velbevik.util.AppUtils.logException(throwable, false);
    }

    return cursor;
  }

  public final android.database.Cursor getGuideScreenItemsWithSelection() {
    android.database.Cursor cursor = null;
    try {
      cursor = database2.query("ZGUIDESCREENITEM",
          " left join zsubject on zsubject.z_pk=ZGUIDESCREENITEM.zsubject " +
              "left join ZSUBJECTtranslation on ZSUBJECT.z_pk=ZSUBJECTtranslation.zsubject " +
              " and ZSUBJECTtranslation.zlanguage like '"
              + language
              + "' " +
              " left join ZANCILLARY on ZGUIDESCREENITEM.ZANCILLIARY=ZANCILLARY.z_pk "
          ,
          QueryColumns.concatColumns(QueryColumns.subjectColumnsWithTranslation,
              "ZGUIDESCREENITEM.ZSPECIFIC as ZGUIDESCREENITEM_ZSPECIFIC",
              "ZGUIDESCREENITEM.ZARTICLECATEGORY as ZGUIDESCREENITEM_ZARTICLECATEGORY",
              "ZGUIDESCREENITEM.ZANCILLIARY as ZGUIDESCREENITEM_ZANCILLIARY",
              "ZSUBJECT.ZIS_SELECTED_BY_USER as ZIS_SELECTED_BY_USER"),
          "ZGUIDESCREENITEM.ZISACTIVE=1 and "
              +
              "(ZSubject.ztype " +
              "  like 'general'  or ZSubject.ztype   like 'tour'  or ZSubject.ztype "
              +
              "  like 'accommodation' ) and (" +
              " " +
              "    ( " +
              geofenceAttractionCondition() +
              " ) or " +

              " zguidescreenitem.zspecific not null  or ZGUIDESCREENITEM.zarticlecategory>0" +
              " or ( ZGUIDESCREENITEM.ZANCILLIARY>0  and ZANCILLARY.zactive=1 ))"
          , null,
          "  ZGUIDESCREENITEM.ZPOSITION asc ");
    } catch (Throwable throwable) {
      com.velbevik.util.AppUtils.logException(throwable, false);
    }
    return cursor;
  }

  // Same as mainAttractionCondition, but only attractions with a geofence position count.
  private String geofenceAttractionCondition() {

    if (useCityArea) {
      return "(select zattraction.z_pk " +
          " from zattraction left join ZCITYAREA on ZCITYAREA.z_pk=zattraction.ZCITYAREA " +
          " where  zattraction.ZGEOFENCE_POSITION>0 and zattraction.zisactive=1 and (zattraction.ZHIDDEN=0 " +
          "or zattraction.zhidden is null) and zsubject=zsubject.z_pk and zsubject.zactive=1 and ZCITYAREA.zismain=1 limit 1 )>0";
    } else {
      return cityFromCityColumn ? "(select zattraction.z_pk " +
          " from zattraction left join ZCITY on ZCITY.z_pk=zattraction.ZCITY " +
          " where  zattraction.ZGEOFENCE_POSITION>0 and zattraction.zisactive=1 and (zattraction.ZHIDDEN=0 " +
          "or zattraction.zhidden is null) and zsubject=zsubject.z_pk and zsubject.zactive=1 and ZCITY.zismain=1 limit 1 )>0"
          :
          "(select z_pk  from zattraction where zattraction.ZGEOFENCE_POSITION>0 and zattraction.zisactive=1 and " +
              "(zattraction.ZHIDDEN=0 " +
              "or zattraction.zhidden is null) and zsubject=zsubject.z_pk  " +
              "and zsubject.zactive=1 limit 1 ) >0";
    }
  }

  public final android.database.Cursor getGuideScreenItemsByGeofence() {
    android.database.Cursor cursor = null;
    try {
      cursor = database2.query("ZGUIDESCREENITEM",
          " left join zsubject on zsubject.z_pk=ZGUIDESCREENITEM.zsubject " +
              "left join ZSUBJECTtranslation on ZSUBJECT.z_pk=ZSUBJECTtranslation.zsubject " +
              " and ZSUBJECTtranslation.zlanguage like '" + language
              + "' " +
              " left join ZANCILLARY on ZGUIDESCREENITEM.ZANCILLIARY=ZANCILLARY.z_pk "
          ,
          QueryColumns.concatColumns(QueryColumns.subjectColumnsWithTranslation,
              "ZGUIDESCREENITEM.ZSPECIFIC as ZGUIDESCREENITEM_ZSPECIFIC",
              "ZGUIDESCREENITEM.ZARTICLECATEGORY as ZGUIDESCREENITEM_ZARTICLECATEGORY",
              "ZGUIDESCREENITEM.ZANCILLIARY as ZGUIDESCREENITEM_ZANCILLIARY",
              "ZSUBJECT.ZIS_SELECTED_BY_USER as ZIS_SELECTED_BY_USER"),
          "ZGUIDESCREENITEM.ZISACTIVE=1 and "
              +
              "(ZSubject.ztype " +
              "  like 'general'  or ZSubject.ztype   like 'tour'  or ZSubject.ztype "
              +
              "  like 'accommodation' ) and (" +
              " " +
              "    ( " +
              geofenceAttractionCondition() +
              " ) or " +

              " " +
              " zguidescreenitem.zspecific not null  or ZGUIDESCREENITEM.zarticlecategory>0" +
              " or ( ZGUIDESCREENITEM.ZANCILLIARY>0  and ZANCILLARY.zactive=1 ))"
          , null,
          "  ZGUIDESCREENITEM.ZPOSITION asc ");
    } catch (Throwable throwable) {
      com.velbevik.util.AppUtils.logException(throwable, false);
    }
    return cursor;
  }

  public final android.database.Cursor getGeofenceSubjects() {
    android.database.Cursor cursor = null;
    try {
      cursor = database2.query("ZGUIDESCREENITEM",
          " left join zsubject on zsubject.z_pk=ZGUIDESCREENITEM.zsubject " +
              "left join ZSUBJECTtranslation on ZSUBJECT.z_pk=ZSUBJECTtranslation.zsubject " +
              " and ZSUBJECTtranslation.zlanguage like '" + language
              + "'"
          ,
          QueryColumns.concatColumns(
              QueryColumns.subjectColumnsWithTranslation,
              "ZSUBJECT.ZA_GEOFENCE_ACTIVE as ZA_GEOFENCE_ACTIVE"),
          "ZGUIDESCREENITEM.ZISACTIVE=1 and "
              +
              "(ZSubject.ztype " +
              "  like 'general'  or ZSubject.ztype   like 'tour'  or ZSubject.ztype "
              +
              "  like 'accommodation' ) " +
              "  "
          , null,
          "ZSubject.ZPOSITION IS NULL, ZSubject.ZPOSITION asc ");
    } catch (Throwable throwable) {
      com.velbevik.util.AppUtils.logException(throwable, false);
    }
    return cursor;
  }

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
            AppUtils.logException(t, false);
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
            AppUtils.logException(t, false);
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
                            , "ZSubject.ZTYPE as ZTYPE"
                    },
                    "ZSubject.ztype not like 'advertising' and ZSubject.ztype not like 'free_text' and " + "((select " +
                            "zattraction.z_pk " +
                            " from zattraction where zsubject=zsubject.z_pk and  " +
                            "(zattraction.zlatitude !=0.0 or zattraction.zlongitude !=0.0) limit 1 ) " + ">0 " +
                            " or (zsubject.zidmtrip == 900003 or zsubject.zidmtrip == 900000))"
                    , null, "zsubject.zposition asc");


        } catch (Throwable t) {
            AppUtils.logException(t, false);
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
            AppUtils.logException(e, false);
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
            AppUtils.logException(e, false);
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


                osmLocation.title = cursor.getString(cursor.getColumnIndex("ZBOUNDINGBOX_TILE"));

                items.add(mapView.createLabelItem(osmLocation));

            }
        } catch (Exception t) {
            AppUtils.logException(t, false);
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
            AppUtils.logException(t, false);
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
            AppUtils.logException(t, false);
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
            AppUtils.logException(t, false);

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
                    AppUtils.logException(e, false);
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
            AppUtils.logException(t, false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return geoBounds;
    }

	public final GeoBounds findTileAt(a_2 res2 , boolean onFailureReturnDefault){
			if( res2 == null || !guideEnabled) {
				return getBoundingBox(true, true);
			}
			try {	
					GeoBounds res;
					double lng = res2.getLongitude();
					double lat = res2.getLatitude();
					res=queryBoundingBox("ZBOUNDINGBOX" , 
							useCityArea ? INNER_JOIN_CITY_AREA1 +"  left join ZCITYAREATRANSLATION on ZCITYAREATRANSLATION.zcityarea=zcityarea.z_pk and ZCITYAREATRANSLATION.zlanguage='"+this.language+"' " :  INNER_JOIN_CITY + "left join  ZCITYTRANSLATION on ZCITYTRANSLATION.zcity=zcity.z_pk and ZCITYTRANSLATION.zlanguage='"+this.language+"' "  , 
							(useCityArea ? "ZBOUNDINGBOX.ZCITYAREA>0 and  ":"ZBOUNDINGBOX.ZCITY>0 and " ) + lat + " > "+"ZBOUNDINGBOX" + "." + "ZMINLATITUDE and "+
							lat + " <= "+"ZBOUNDINGBOX" + "." + "ZMAXLATITUDE and "+
							lng + " > "+"ZBOUNDINGBOX" + "." + "ZMINLONGITUDE and "+
							lng + " <= "+"ZBOUNDINGBOX" + "." + "ZMAXLONGITUDE"
							, null
							, true
							, (useCityArea ? QueryColumns.translatedOrDefault("ZCITYAREATRANSLATION.zname", "zcityarea.zname") : QueryColumns.translatedOrDefault("ZCITYTRANSLATION.zname", "zcity.zname") ) + " as ZBOUNDINGBOX_TILE"
							, onFailureReturnDefault);

					if(  res !=null){
						if(res.hasPolygon() && !res.containsPolygonPoint(res2)   ){
							res = getBoundingBox(true, true) ;
						}
					}else
						res=getBoundingBox(true, true);
					return res;
				
			}catch (Exception e) {
				AppUtils.logException(e, false);
			}
			return getBoundingBox(true, true);
	}

	public final GeoBounds findTile(a_2 res2){
			if( res2 == null ) return getBoundingBox(true, true);
			try {	
					GeoBounds res;
					double lng = res2.getLongitude();
					double lat = res2.getLatitude();
					res=queryBoundingBox("ZBOUNDINGBOX" , 
							useCityArea ? INNER_JOIN_CITY_AREA1 +" left join ZCITYAREATRANSLATION on ZCITYAREATRANSLATION.zcityarea=zcityarea.z_pk and ZCITYAREATRANSLATION.zlanguage='"+this.language+"' " :  INNER_JOIN_CITY + " left join  ZCITYTRANSLATION on ZCITYTRANSLATION.zcity=zcity.z_pk and ZCITYTRANSLATION.zlanguage='"+this.language+"' "  , 
							(useCityArea ? "ZBOUNDINGBOX.ZCITYAREA>0 and  ":"ZBOUNDINGBOX.ZCITY>0 and " ) + lat + " > "+"ZBOUNDINGBOX" + "." + "ZMINLATITUDE and "+
								lat + " <= "+"ZBOUNDINGBOX" + "." + "ZMAXLATITUDE and "+
								lng + " > "+"ZBOUNDINGBOX" + "." + "ZMINLONGITUDE and "+
								lng + " <= "+"ZBOUNDINGBOX" + "." + "ZMAXLONGITUDE"
							, null
							, true
							, (useCityArea ? QueryColumns.translatedOrDefault("ZCITYAREATRANSLATION.zname", "zcityarea.zname") : QueryColumns.translatedOrDefault("ZCITYTRANSLATION.zname", "zcity.zname") ) + " as ZBOUNDINGBOX_TILE"
							,true);
				 
					if(  res !=null){
						if(res.hasPolygon() && !res.containsPolygonPoint(res2)   ){
							 res = getBoundingBox(true, true) ;
						}
					}else
						  res=getBoundingBox(true, true);
					return res;
				
			}catch (Exception e) {
				AppUtils.logException(e, false);
			}
			return getBoundingBox(true, true);
	}

	public final GeoBounds findTileByPk(int pk, boolean bFallbackmulticity) {
		GeoBounds res = null;
		if(pk > 0 ) {
			try {
				return queryBoundingBox("ZBOUNDINGBOX" , 
					useCityArea ? INNER_JOIN_CITY_AREA1 +" left join ZCITYAREATRANSLATION on ZCITYAREATRANSLATION.zcityarea=zcityarea.z_pk and ZCITYAREATRANSLATION.zlanguage='"+this.language+"' " :  INNER_JOIN_CITY + " left join  ZCITYTRANSLATION on ZCITYTRANSLATION.zcity=zcity.z_pk and ZCITYTRANSLATION.zlanguage='"+this.language+"' "  , 
                        "ZBOUNDINGBOX.Z_PK="+pk 
						, null
						, true
						, (useCityArea ? QueryColumns.translatedOrDefault("ZCITYAREATRANSLATION.zname", "zcityarea.zname") : QueryColumns.translatedOrDefault("ZCITYTRANSLATION.zname", "zcity.zname") ) + " as ZBOUNDINGBOX_TILE"
						, bFallbackmulticity);
			}catch (Exception e) {
				AppUtils.logException(e, false);
			}
			res=getBoundingBox(true, true);
		}
		return res;
	}

	public final boolean isMainCityLoaded() {
		if(database2==null)
			return false;
		return database2.isOpen();
	}

	public final boolean hasAccountFailure() {
		return isParamEnabled(context.getString(R.string.ERROR_CODE_ACC_F));
	}

	public final boolean hasCaFailure() {
		return isParamEnabled(context.getString(R.string.ERROR_CODE_F_BY_CA_F)) ;
	}

	public final int lookupIntKey(final String trackSel) {
		
		try {
			final String pka = readParam(trackSel);
			if(pka != null){
				
				return Double.valueOf( Utils.decryptDes(
						Utils.decryptDesCbc(context.getString(R.string.db_en_key_sk),context.getString(R.string.db_en_key_em), context.getString(R.string.db_en_key_ss)) , 
						pka))
						.intValue();
				
			}
		} catch (Throwable e) {
			AppUtils.logException(e, false);
		}
		return -1;
	} 

	public final boolean isMainCityOnly() {
		return guideEnabled;
	}

	/**
	 * Returns a station name.
	 * 
	 * @param stationNo Station number
	 * @return Station name or ""
	 */
	public final String getStationName(final int stationNo) {
		final String where ="ZKEY= "+stationNo;
		String name = "";
		Cursor cur = null;
		try {
			cur = database2.query("ZSTATIONNAME", " left join zcity on zcity.z_pk=ZSTATIONNAME.zcity ",new String[] {"ZVALUE"}, 
					"zcity.zismain =1 and "+where
					, null, null);

			if (cur != null && cur.moveToFirst()) {
				name = cur.getString(0);
			}
		} catch (Throwable e) {
			AppUtils.logException(e, false);
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return name;
	}

	/**
	 * Returns a street name.
	 * 
	 * @param streetNo Street number
	 * @return Street name or ""
	 */
	public final String getStreetName(final int streetNo) {
		final String where = " ZKEY= "+streetNo;
		String name = "";
		Cursor cur = null;
		try {
			cur = database2.query("ZSTREETNAME", " left join zcity on zcity.z_pk=ZSTREETNAME.zcity ", new String[] {"ZVALUE"}, 
					"zcity.zismain =1 and "+ where
					, null, null);

			if (cur != null && cur.moveToFirst()) {
				name = cur.getString(0);
			}
		} catch (Throwable e) {
			AppUtils.logException(e, false);
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return name;
	}

	/**
	 * Fetches data for searchAutoComplete.
	 * @param seachValue user entered search value
	 * @return cursor
	 */
	public final Cursor searchStreets(String seachValue) {
		Cursor cur = null;
		try {
			final String term = Utils.removeAccents(seachValue);
			// quotes are doubled so the value stays inside the SQL literal
			cur = database2.query("ZSTREETNAME", " left join zcity on zcity.z_pk=ZSTREETNAME.zcity "
							, new String[] {"ZVALUE as ZA_ZNAME", "ZKEY as _id"}, 
							(!guideEnabled ? " " : "zcity.zismain =1 and ") +Utils.getSearchColumn("ZVALUE", context) +" like '%"+(term == null ? null : term.replace("'", "''"))+"%'"
							, null, "ZA_ZNAME asc ");

		} catch (Throwable e) {
			AppUtils.logException(e, false);
		} 
		return cur;
	}

	/**
	 * Loads metro lines from metro_num_to_line.plist if not already done.
	 * @param context this
	 * @return hash map with ids and short names of metro lines
	 */
	public final HashMap<String, String> getMetroLines(Context context) {
		if (cache == null) {
			try {
				PlistParser parser = new PlistParser(
						new InputSource(new FileInputStream(StoragePaths.getInstance(context).getRouteDirForTrip(this) + "/metro_num_to_line.plist")), "key", "string");
				cache = parser.parse();
			} catch (Exception e) {
				AppUtils.logException(e, false);
			}
		}
		return cache;
	}

	/**
	 * Checks if there is any advertising active. 
	 * 
	 * @return true if there is any advertising
	 */
	public final boolean hasAdvertising() {
		boolean result = false;

		Cursor cur = null;
		try {
			cur = database2.rawQuery("select zpicture.zimagefilename from zsubject left join zattraction on zattraction.zsubject=zsubject.z_pk "
					+ "left join zpicture on zpicture.zattraction=zattraction.z_pk "
					+ "where zsubject.ztype like 'advertising' and zpicture.zimagefilename not null");
			if (cur != null && cur.moveToFirst()) {
				result = true;
			}
		} catch (Throwable e) {
			AppUtils.logException(e, false);
			return result;
		} finally {
			if (cur != null) {
				cur.close();
			}
		}

 
		return result;
	}

	/**
	 * Returns advertisement flags.
	 * @return Boolean[] null or {hasAdvertising,showAdvertising}
	 */
	public final Boolean[] getAdvertisingFlags() {
		Boolean[] res = null;
		Cursor c = null;
		try {
			c = database2
					.rawQuery("  select "
							+ "(select zpicture.zimagefilename from zsubject left join zattraction on zattraction.zsubject=zsubject.z_pk left join zpicture on zpicture.zattraction=zattraction.z_pk where zsubject.ztype like 'advertising' and zpicture.zimagefilename not null) as has_pub, "
							+ "(SELECT count(zvisit.z_pk) FROM zvisit "
							+ "left join zperiodtype on ZPERIODTYPE.zidmtrip=zvisit.ZPERIODTYPE "
							+ "left join ztrip on ztrip.z_pk=zvisit.ztrip "
							+ "where zperiodtype.ZISACCOMMODATION !=1 and    "
							+ "ztrip.zismain=1  and ztrip.zstartdate>0 and ztrip.zenddate>0)" +
							" ");
			if (c != null && c.moveToFirst()) {
				res = new Boolean[2];
				res[0] = c.getInt(0) > 0;
				res[1] = true; 
			}
		}catch (Throwable t) {
			AppUtils.logException(t, false);
		}finally {
			if (c != null) {
				c.close();
			}
		}
		return res;
	}

	/**
	 * Returns publicity item to be displayed in homescreen.
	 * @return 0 : image,1:link url or null
	 */
	public final String[] getPublicityItem() {
		String[] ret = null;
		
		Cursor c = null;
		int row = 0;
		int i = 0;
		String image = null;
		String href = null;
		
		try {
			final int lastDisplayedRow = AppPreferences.getInstance(context).getIntPref("KEY_PUB_ITEM", -1);
			c = database2.query("zpicture", "left join zattraction on zattraction.z_pk=zpicture.zattraction " +
					"left join zsubject on zattraction.zsubject=zsubject.z_pk",
					new String[]{"zpicture.zimagefilename,zattraction.ZHOMEPAGE"},
					"zsubject.ztype= 'advertising' and zattraction.zisactive=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null)  and zpicture.ZLANGUAGE like '"+this.language+"'",
					null,"zattraction.zpopularityrank asc, zpicture.zidmtrip asc");

			if (lastDisplayedRow != -1 && lastDisplayedRow+1 < c.getCount()) {
				row = lastDisplayedRow+1;
			}
				
			while (c != null && c.moveToNext()) {
				image = c.getString(0);
				href = c.getString(1);
				if (i == row) {
					break;
				}
				i++;
			}
			if (AppUtils.isNullOrEmpty(image) && AppUtils.isNullOrEmpty(href)) {
				ret = getPublicityItemFallback();
				
			}else {
				AppPreferences.getInstance(context).setIntPref("KEY_PUB_ITEM", row);
				ret = new String[2];
				ret[0] = image;
				ret[1] = href;
			}						
		} catch (Throwable t) {
			AppUtils.logException(t, false);
			ret = getPublicityItemFallback();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		
		return ret;
	}

	/**
	 * Returns publicity item to be displayed in homescreen - fallback on empty translation.
	 * @return 0 : image,1:link url or null
	 */
	private String[] getPublicityItemFallback() {
		String[] ret = null;
		
		Cursor c = null;
		int row = 0;
		int i = 0;
		String image = null;
		String href = null;
		
		try {
			final int lastDisplayedRow = AppPreferences.getInstance(context).getIntPref("KEY_PUB_ITEM", -1);
			c = database2.query("zpicture", "left join zattraction on zattraction.z_pk=zpicture.zattraction " +
					"left join zsubject on zattraction.zsubject=zsubject.z_pk",
					new String[]{"zpicture.zimagefilename,zattraction.ZHOMEPAGE"},
					"zsubject.ztype= 'advertising'  and zattraction.zisactive=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null)  and zpicture.zlanguage like '"+getCurrentLanguage()+"'",
					null,"zpicture.zidmtrip asc");

			if (lastDisplayedRow != -1 && lastDisplayedRow+1 < c.getCount()) {
				row = lastDisplayedRow+1;
			}
				
			while (c != null && c.moveToNext()) {
				image = c.getString(0);
				href = c.getString(1);
				if (i == row) {
					break;
				}
				i++;
			}
			if (AppUtils.isNullOrEmpty(image) && AppUtils.isNullOrEmpty(href)) {
				ret = getPublicityItemLast();
			}else {
				AppPreferences.getInstance(context).setIntPref("KEY_PUB_ITEM", row);
				ret = new String[2];
				ret[0] = image;
				ret[1] = href;
			}						
		} catch (Throwable t) {
			AppUtils.logException(t, false);
			ret = getPublicityItemLast();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		
		return ret;
	}

	/**
	 * Returns publicity item to be displayed in homescreen - fallback on any advertisement regardless of language.
	 * @return 0 : image,1:link url or null
	 */
	private String[] getPublicityItemLast() {
		String[] ret = null;
		
		Cursor c = null;
		int row = 0;
		int i = 0;
		String image = null;
		String href = null;
		
		try {
			final int lastDisplayedRow = AppPreferences.getInstance(context).getIntPref("KEY_PUB_ITEM", -1);
			c = database2.query("zpicture", "left join zattraction on zattraction.z_pk=zpicture.zattraction " +
					"left join zsubject on zattraction.zsubject=zsubject.z_pk",
					new String[]{"zpicture.zimagefilename,zattraction.ZHOMEPAGE"},
					"zsubject.ztype= 'advertising'",
					null,"zpicture.zidmtrip asc");

			if (lastDisplayedRow != -1 && lastDisplayedRow+1 < c.getCount()) {
				row = lastDisplayedRow+1;
			}
				
			while (c != null && c.moveToNext()) {
				image = c.getString(0);
				href = c.getString(1);
				if (i == row) {
					break;
				}
				i++;
			}
			AppPreferences.getInstance(context).setIntPref("KEY_PUB_ITEM", row);
			ret = new String[2];
			ret[0] = image;
			ret[1] = href;
		} catch (Throwable t) {
			AppUtils.logException(t, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		
		return ret;
	}

	/**
	 * Sets a city or city area as main for the program. 
	 * 
	 * @param rootCountry true to set a city, false to set a city area
	 * @param cityPk id of city to set as main
	 * @return true if ok, or false if an error occurred
	 */
	public final boolean setCityMain(boolean rootCountry, int cityPk) {
		boolean result = false;
		if (cityPk <= 0) {
			return result;
		}
		clearValues();
		try {
			if (rootCountry) {
				values.put("zismain", "0");
				database2.update("zcity", null, values);
				values.put("zismain", "1");
				result = database2.update("zcity", "z_pk="+cityPk, values) > 0;
			} else {				
				values.put("zismain", "0");
				database2.update("zcityArea", null, values);
				values.put("zismain", "1");
				result = database2.update("zcityarea", "z_pk="+cityPk, values) > 0;
			}
			AppPreferences.setFreeGuideV4(context, cityPk > 0 ? false : true);				

			PreferencesHelper.getInstance(context).setCurrentCity((City) null);
		} catch (Throwable t) {
			AppUtils.logException(t, false);
		} finally {
			clearValues();
		}
		return result;
	}

	/**
	 * Resets the free guide flag to true.
	 * 
	 * @return always true
	 */
	public final boolean resetMainFlag() {
		boolean result = true;
		try { 
			AppPreferences.setFreeGuideV4(context, true);
		   
		} catch (Throwable t) {
			AppUtils.logException(t, false);
		} finally {
			clearValues();
		}
		return result;
	} 

	/**
	 * Sets a trip as selected main trip.
	 * @param id trip id
	 * @return true if changed or false if an error occurred
	 */
	public final boolean setTrip(final int id, final boolean istemplate) {
		boolean res=false;
		if(id<0)
			return res;
		clearValues();
		try {
			clearMainTrip();
			values.put("zismain", "1");
			res = database2.update("ZTRIP", "z_pk="+id, values) > 0 ;
			
			AppPreferences.getInstance(context).setIntPref("TRIP_PK",id);
			AppPreferences.getInstance(context).setBoolPref("TRIP_IS_TEMPLATE", istemplate);
			PreferencesHelper.getInstance(context).setCurrentPeriod((ContentPeriod) null);
		} catch (Throwable t) {
			AppUtils.logException(t, false);
		} finally {
			clearValues();
		}
		return res;
	}

	public final boolean clearMainTrip(){
		boolean result =false;
		clearValues();
		try {
			values.put("zismain", "0");
			int updated=database2.update("ZTRIP", null, values);
			if (updated > 0) {
				result = true;
			}
		} catch (Throwable e) {
			AppUtils.logException(e, false);
		}
		finally
		{
			PreferencesHelper.getInstance(context).setCurrentPeriod((ContentPeriod)null);
			clearValues();
		}
		return result;
	}

	public final boolean setShowOnMap(final int z_pk,boolean showonMap){
		boolean result=false;
		if(z_pk>=0){
			clearValues();
			try{
				values.put("ZSHOW_ON_MAP", showonMap?"1":"0");
				int updated=database2.update("ZSUBJECT", "zidmtrip="+z_pk, values);
				if (updated> 0) {
					result = true;
				}
			}
			catch(Throwable t){
				AppUtils.logException(t, false);
			}
			finally{
				clearValues();
			}
		}
		return result;
	}

	public final a_2 getCenterPoint() {
		a_2 centerPoint=null;
		try {
			GeoBounds boundingBox=loadBoundingBox(false, false);
			centerPoint=boundingBox.getCenter();
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
		return centerPoint;
	}

	public final String getGuideProductSku(){
		Cursor c=null;
		try{
			c=database2.query("zcity", new String[]{"ZPRODUCTSKU"},"zguide=1",null,"zismain desc");
			if(c!=null&&c.moveToFirst()){
				return c.getString(0);
			}

		}
		catch(Throwable t){
			AppUtils.logException(t, false);
		}
		finally {
			if (c != null) {
				c.close();
			}
		}
		return null;
	}

	public final String getGuideName(boolean isBlank)
	{
		String result = "";
		Cursor c=null;
		try{
			if(!isBlank){
				c = database2.rawQuery("select zname from zguide");
				if (c != null && c.moveToFirst()) {
					result = c.getString(0);
				}
			}
			else
			{
				result= getGuideName();
			}
		}
		catch(Throwable t){
			AppUtils.logException(t, false);
		}
		finally
		{
			if(c!=null)
			{
				c.close();
			}
		}
		return result;
	}

	public final Cursor getTripListCursor() {
		Cursor c = null;
		try {
				StringBuilder query = new StringBuilder();
				query.append("select ZTRIP.z_pk as _id,ZTRIPINFO.ZNAME,ZTRIP.ZDURATION,ZTRIPINFO.ZTHEME,ZTRIPINFO.ZDESC,ztrip.z_pk,(SELECT zattraction.zpicture ");
				query.append(" FROM zvisit left join zattraction on zvisit.zattraction=zattraction.z_pk  left join zperiodtype on zvisit.zperiodtype=zperiodtype.zidmtrip ");
				query.append("where zperiodtype.ZISACCOMMODATION!=1 and ZVISIT.ztrip=ztrip.z_pk ");
				query.append("and zattraction.zpicture is not null order by zvisit.ZDAYNUMBER asc,zvisit.ZORDERINPERIOD asc ,zperiodtype.zposition asc limit 1) ");
				query.append("AS DEFAULTPICTURE,ztrip.zname,(SELECT zattraction.zidmtrip ");
				query.append(" FROM zvisit left join zattraction on zvisit.zattraction=zattraction.z_pk  left join zperiodtype on zvisit.zperiodtype=zperiodtype.zidmtrip ");
				query.append("where zperiodtype.ZISACCOMMODATION!=1 and ZVISIT.ztrip=ztrip.z_pk ");
				query.append("and zattraction.zpicture is not null order by zvisit.ZDAYNUMBER asc,zvisit.ZORDERINPERIOD asc ,zperiodtype.zposition asc limit 1) ");
				query.append("AS DEFAULTIDMTRIP from ZTRIP ");
				query.append("left  join ZTRIPINFO on ZTRIPINFO.ztrip=ztrip.Z_pk ");
				query.append(" and ZTRIPINFO.ZLANGUAGE like ");
				query.append("'");
				query.append(language);
				query.append("'");
				query.append(" where ZTRIP.zistemplate=1 and ZTRIP.zisactive=1 order by ZTRIP.ZUPDATEDAT  desc");
				c = database2.rawQuery(query.toString());
		} catch (final Throwable e) {
			AppUtils.logException(e, false);
		}
		return c;
	}

	public final Cursor getRecentTripCursor() {
		Cursor c = null;
		try {
			SessionUtils.refreshSession(context);
			StringBuilder query = new StringBuilder();
			query.append("SELECT ZTRIP.z_pk as _id, ZTRIP.ZNAME, ");
			query.append("ztrip.z_pk,");
			query.append("(SELECT zattraction.zpicture ");
			query.append("FROM zvisit left join zperiodtype on zperiodtype.zidmtrip=zvisit.zperiodtype left join zattraction on zvisit.zattraction=zattraction.z_pk ");
			query.append("where zperiodtype.ZISACCOMMODATION!=1 and ZVISIT.ztrip=ztrip.z_pk and zattraction.zpicture is not null ");
			query.append("order by zvisit.ZDAYNUMBER,zvisit.ZORDERINPERIOD limit 1 ) ");
			query.append("AS DEFAULTPICTURE, ");
			query.append(" (select zvisit.z_pk from zvisit where zvisit.ztrip=ztrip.z_pk limit 1) as has_visit ,");
			query.append("(SELECT zattraction.zidmtrip ");
			query.append(" FROM zvisit left join zattraction on zvisit.zattraction=zattraction.z_pk  left join zperiodtype on zvisit.zperiodtype=zperiodtype.zidmtrip ");
			query.append("where zperiodtype.ZISACCOMMODATION!=1 and ZVISIT.ztrip=ztrip.z_pk ");
			query.append("and zattraction.zpicture is not null order by zvisit.ZDAYNUMBER asc,zvisit.ZORDERINPERIOD asc ,zperiodtype.zposition asc limit 1) ");
			query.append("AS DEFAULTIDMTRIP  FROM ZTRIP ");
			query.append("WHERE  ZTRIP.ZENDDATE>0 and ztrip.ZSTARTDATE>0 and ZTRIP.zistemplate!=1 and has_visit>0 ");
			query.append("order by ztrip.ZCREATEDAT ");
			query.append("asc limit 1");
			c = database2.rawQuery(query.toString());
		} catch (final Throwable e) {
			AppUtils.logException(e, false);
		}
		return c;
	}

	public final boolean hasMainTrips() {
		boolean result=false;
		Cursor c=null;
		try {
			c = queryMainTrips();
			if(c.moveToFirst()){
				result=true;
			}
		} catch (final Throwable e) {
			AppUtils.logException(e, false);
		}
		finally
		{
			if (c != null) {
				c.close();
			}
		}
		return result;
	}

	private Cursor queryMainTrips(){
		Cursor c = null;
		try {
			c = database2.query("ZTRIP", new String[] { "ZTRIP.z_pk as _id","ZTRIP.ZNAME",
					"(SELECT COUNT(*) FROM ZVISIT left join zperiodtype on zperiodtype.zidmtrip=zvisit.zperiodtype where  zperiodtype.ZISACCOMMODATION!=1 and  ZVISIT.ztrip=ztrip.z_pk) AS NUMBER_VISIT",
					"ztrip.z_pk",
					"(SELECT zattraction.zpicture FROM zvisit left join zperiodtype on zperiodtype.zidmtrip=zvisit.zperiodtype left join zattraction on zvisit.zattraction=zattraction.z_pk  where zperiodtype.ZISACCOMMODATION!=1 and ZVISIT.ztrip=ztrip.z_pk and zattraction.zpicture is not null order by zvisit.ZDAYNUMBER,zvisit.ZORDERINPERIOD limit 1 ) AS DEFAULTPICTURE"
					,"ZTRIP.ZDURATION"
			},
					"ZTRIP.ZENDDATE>0  and ztrip.ZSTARTDATE>0 and ZTRIP.zistemplate!=1 and ZTRIP.zismain=1",
					null, null);
		} catch (Throwable t) {
			AppUtils.logException(t, false);
		}

		return c;
	}

	public final int getMainTripDays() {
		Cursor c=null;
		int days=0;
		try{
			c = database2.query("ZTRIP", new String[] { "ZTRIP.zduration"},"ZTRIP.zismain=1 and ztrip.ZISTEMPLATE=1 limit 1 ",
					null, null);
			if(c!=null&&c.moveToFirst()){
				long durarion=c.getLong(0);
				days =(int) ((durarion /(1000 * 60 * 60 * 24))%365)  ;
				int hours=(int) ((durarion/(1000 * 60 * 60))%24);
				long minutes=(durarion%(1000*60*60))/(1000*60);
				if(hours>0||minutes>0){
					days+=1;
				}
			}
		}
		catch(Throwable t){
			AppUtils.logException(t, false);
		}
		finally
		{
			if(c!=null)
			{
				c.close();
			}
		}
		return days;
	}

	public final boolean hasSharedTemplate() {
		boolean result=false;
		Cursor c=null;
		try {
			c = database2.query( "ZTRIP", new String[] { "ZTRIP.z_pk" },
					"ztrip.ZISTEMPLATE=1 and ztrip.zidshare>0", (String[]) null);
			if(c!=null&&c.getCount()>0){
				result=true;
			}
		} catch (final Throwable e) {
			AppUtils.logException(e, false);
		}
		finally
		{
			if (c != null) {
				c.close();
			}
		}
		return result;
	}

	public final boolean saveSuggestionCorrection(final int idmtrip,
			final String newName, int oldNameKey) {
		boolean correctionSaved = false;
		if (idmtrip > 0 && newName != null && newName.length() > 0
				&& oldNameKey != -1) {
			try {
				String tripTitle=context.getString(oldNameKey);
				correctionSaved = insertPoiCorrection(idmtrip,newName,tripTitle);
			} catch (Exception e) {
				AppUtils.logException(e, false);
			}
		}
		return correctionSaved;
	}

	private boolean insertPoiCorrection(int z_pk,String newName,String oldName){
		boolean correctionSaved = false;
		try {
			clearValues();
			values.put("ZIDMTRIP", z_pk);
			values.put(oldName,newName);
			values.put("ZCREATEDAT", System.currentTimeMillis() / 1000);
			int update=database2.update("ZSUGGESTPOICORRECTION", "ZIDMTRIP=" + z_pk, values);
			if (update > 0) {
				correctionSaved = true;
			}

			if (!correctionSaved) {
				final long insertId = database2.insert("ZSUGGESTPOICORRECTION", values);
				if (insertId > 0) {
					correctionSaved = true;
				}
			}
			AppPreferences.setUserAskSync(context, true);
		} catch (Throwable e) {
			AppUtils.logException(e, false);
		}
		finally
		{
			clearValues();
		}
		return correctionSaved;
	}

	public final boolean swapVisitDays(int oldDay,int newDay) {
		boolean updated=false;
		try {
			if (!hasMainVisitOnDay(oldDay) && !hasMainVisitOnDay(newDay)) {
				return false;
			}
			clearValues();
			// park the first day's visits on a temporary day number while the days are swapped
			values.put("ZDAYNUMBER", "-400");
			StringBuilder temporaryHarus=new StringBuilder();
			temporaryHarus.append("zvisit.z_pk in (select zvisit.z_pk from zvisit ");
			temporaryHarus.append("left join ztrip on ztrip.z_pk=zvisit.ztrip ");
			temporaryHarus.append("where ztrip.zismain=1 and ztrip.zistemplate!=1 and zvisit.zdaynumber=");
			temporaryHarus.append(oldDay);
			temporaryHarus.append(")");
			database2.update("zvisit", temporaryHarus.toString(),values);
			values.put("ZDAYNUMBER", String.valueOf(oldDay));
			StringBuilder whereClause=new StringBuilder();
			whereClause.append("zvisit.z_pk in (select zvisit.z_pk from zvisit ");
			whereClause.append("left join ztrip on ztrip.z_pk=zvisit.ztrip ");
			whereClause.append("where ztrip.zismain=1 and ztrip.zistemplate!=1 and zvisit.zdaynumber=");
			whereClause.append(newDay);
			whereClause.append(")");
			database2.update("zvisit",whereClause.toString(),values);
			values.put("ZDAYNUMBER", String.valueOf(newDay));
			whereClause=new StringBuilder();
			whereClause.append("zvisit.z_pk in (select zvisit.z_pk from zvisit ");
			whereClause.append("left join ztrip on ztrip.z_pk=zvisit.ztrip ");
			whereClause.append("where ztrip.zismain=1 and ztrip.zistemplate!=1 and zvisit.zdaynumber=");
			whereClause.append(-400);
			whereClause.append(")");
			database2.update("zvisit",whereClause.toString(),values);
			updated = true;
		} catch (Throwable e) {
			AppUtils.logException(e, false);
		}
		finally
		{
			clearValues();
		}
		return updated;
	}

	private boolean hasMainVisitOnDay(final int day) {
		Cursor visitCursor=null;
		try{
			final String dayColumn = "ZVISIT.ZDAYNUMBER";
			boolean result=false;
			try {
				visitCursor = database2.query("ZVISIT"," " +
						" left join ZTRIP on ZVISIT.ztrip=ztrip.z_pk  ", new String[] { dayColumn },
						 "ZTRIP.zismain=1 and "+dayColumn+"=" + day, null, null);
				if (visitCursor != null && visitCursor.moveToFirst()) {
					result = true;
				}
			} catch (final Throwable e) {
				AppUtils.logException(e, false);
			}
			return result;
		}
		finally
		{
			if (visitCursor != null) {
				visitCursor.close();
			}
		}
	}

	public final boolean deleteRecords(String map,String where){
		return database2.tableExists(map,where);
	}

	public final Cursor queryAttractionsNear(final String searchKey,
			final int z_pk, String sortColumn,ArrayList<Integer> categories,
											 final boolean ignoreSorting,a_2 geoPoint) {
		final a_2 centerPoint = getPeriodLocation(true);
		final a_2 centerPoint2 = getPeriodLocation(false);
		return queryAttractionsInArea(searchKey, z_pk, centerPoint,
				centerPoint2, sortColumn,categories, ignoreSorting,geoPoint);
	}

	private Cursor queryAttractionsInArea(final String query,
										  final int tripIdm, final a_2 coordinate1,
										  final a_2 coordinate2, String sortColumn,ArrayList<Integer> categories,
											final boolean ignoreSort,a_2 myLocation) {
		Cursor c = null;
		double span = 500.0;
		if (coordinate1 != null || coordinate2 != null) {
			try {
				GeoBounds bounds1 = null;
				StringBuilder where = null;
				if (coordinate1 != null) {
					bounds1 = GeoUtils.boundsAround(coordinate1, span);
				}
				GeoBounds bounds2 = null;
				if (coordinate2 != null) {
					bounds2 = GeoUtils.boundsAround(coordinate2, span);
				}

				StringBuilder join=new StringBuilder();
				join.append(" left join zsubject on zattraction.zsubject=zsubject.z_pk ")
						.append("  left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY ")
						.append(getCategoryJoinClause()).append(getCityJoinClause())
						.append(" left join zpoivisit on zpoivisit.zattraction=zattraction.z_pk ")
						.append(" left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk")
						.append(" and  ZTRANSLATION.zlanguage like '").append(this.language).append("'")
						.append(" left join zpicture on zattraction.zpicture=zpicture.ZIMAGEFILENAME ")
						.append(" left join ztrip on ztrip.zismain=1 left join zvisit on zvisit.zattraction=zattraction.z_pk ")
						.append(" and zvisit.ztrip=ztrip.z_pk ");


				StringBuilder firstArea =new StringBuilder();

				if (bounds1 != null) {
					firstArea.append("   (ZATTRACTION.ZLATITUDE ")
							.append("BETWEEN ").append(bounds1.south).append(" AND ").append(bounds1.north)
							.append(" AND zattraction.zlongitude BETWEEN ").append(bounds1.west).append(" AND ")
							.append(bounds1.east).append(")");
				}

				StringBuilder otherArea=new StringBuilder();
				if (bounds2 != null) {
					otherArea.append((bounds1==null)?"":" or ")
							.append(" ( ZATTRACTION.ZLATITUDE BETWEEN ").append(bounds2.south).append(" AND ")
							.append(bounds2.north) .append(" AND zattraction.zlongitude BETWEEN ")
							.append(bounds2.west).append(" AND ").append(bounds2.east).append(")");
				}
				if(bounds1!=null||bounds2!=null) {
					where = new StringBuilder();
					where.append(" and ( ").append(firstArea).append(otherArea).append(" ) ");
				}


				StringBuilder placeQuery = new StringBuilder();

				if (!AppUtils.isNullOrEmpty(query)) {
					placeQuery.append(buildSearchClause(query));
				} else {
					placeQuery.append(" ");
				}
				placeQuery.append(buildCategoryClause(categories));
				placeQuery.append("  and zattraction.ZISACTIVE=1  and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) and zsubject.zidmtrip =").append(tripIdm).append(" ");

				if (where != null) {
					placeQuery.append(where);
				}
				sortColumn = QueryColumns.sortOrderWithDistance(sortColumn,  myLocation,  ignoreSort);
				placeQuery.append(sortColumn);
					c = database2.query("zattraction",
							join.toString(),
							QueryColumns.attractionListLocalizedColumns,
							placeQuery.toString(), new String[] {}, null);

			} catch (final Throwable e) {
				AppUtils.logException(e, false);
			}
		}
		return c;
	}

	private a_2 getPeriodLocation(boolean beforeCurrentPeriod) {
		double longitude=0;
		double latitude=0;
		Cursor cursor=null;
		try{
			a_2 centerPoint = null;
			StringBuilder period=new StringBuilder();
			period.append("ztrip.zismain=1  and ZTRIP.ZISTEMPLATE!=1 and ")
					.append("zperiodtype.zposition")
					.append(beforeCurrentPeriod?"<":">")
					.append("(select zperiodtype.zposition from zperiodtype where zperiodtype.zidmtrip= ztrip.ZCURRENTPERIOD limit 1)");
			cursor=database2.query("ztrip",
					"left join zvisit on zvisit.ztrip=ztrip.z_pk left join zperiodtype on zperiodtype.zidmtrip=zvisit.zperiodtype left join zattraction on zattraction.z_pk=zvisit.zattraction ",
					new String[] { "zattraction.zlatitude","zattraction.zlongitude" },
					period.toString(), new String[] {}, "zperiodtype.zposition desc limit 1");
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					latitude =cursor.getDouble(0);
					longitude = cursor.getDouble(1);
					centerPoint = new a_2(
							latitude, longitude);
				}
			}
			return centerPoint;
		}catch(Exception e){
			AppUtils.logException(e, false);

		}
		finally {
			if(cursor!=null){
				cursor.close();
			}
		}
		return null;
	}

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

    /** The active places of a subject (of every subject for 0) within the radius, in kilometres, of the point. */
    public final Cursor queryPoisAround(int subjectId, a_2 point, int radius) {
        if (point == null) return null;
        try {
            GeoBounds bounds = GeoUtils.boundsAround(point, radius * 1000.0);
            String[] columns = QueryColumns.withDistanceColumns(point, new String[]{"distinct (ZATTRACTION.Z_PK) as _id",
                    "ZATTRACTION.ZLATITUDE as ZA_ZLATITUDE", "ZATTRACTION.ZLONGITUDE as ZA_ZLONGITUDE", "ZATTRACTION.ZDURATION as ZA_ZDURATION",
                    QueryColumns.attractionNameColumn(), QueryColumns.categoryNameColumn(), "ZSUBJECT.ZA_MAINCOLOR as ZA_MAINCOLOR",
                    "ZSUBJECT.ZSYMBOL as ZSYMBOL", "ZSUBJECT.ZIDMTRIP as ZIDMTRIP", "ZATTRACTION.ZRATING as ZA_ZRATING",
                    "ZATTRACTION.ZPICTURE as ZA_ZPICTURE", "ZATTRACTION.ZPRICERANGE as ZA_ZPRICERANGE", "ZATTRACTION.ZNUMBEROFVOTES as ZA_ZNUMBEROFVOTES",
                    "ZATTRACTION.ZUSEDINTRIP as ZA_ZUSEDINTRIP", "ZATTRACTION.ZCITYAREA as ZA_ZCITYAREA", "ZCATEGORY.ZIDMTRIP as ZA_ZCATEGORY_ZIDMTRIP",
                    "(select ZSOURCE.zurl from zsource left join ZSOURCETYPE on zsource.ZSOURCETYPE=ZSOURCETYPE.z_pk where ZSOURCETYPE.zvisible=1 and ZSOURCETYPE.zname='yelp' and ZSOURCE.ZPOI=zattraction.z_pk limit 1 ) as ZA_HAS_YELP"});
            String joinClause = " left join zsubject on zattraction.zsubject=zsubject.z_pk left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY "
                    + getCategoryJoinClause() + " left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk and  ZTRANSLATION.zlanguage like '"
                    + language + "'";
            return database2.query("zattraction", joinClause, columns,
                    " zattraction.ZISACTIVE=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) " +
                            (subjectId > 0 ? " and zsubject.zidmtrip = " + subjectId : "") +
                            " and (ZATTRACTION.ZLATITUDE BETWEEN " + bounds.south + " AND " + bounds.north
                            + " AND zattraction.zlongitude BETWEEN " + bounds.west + " AND " + bounds.east + ")",
                    new String[0], "ZA_ZDISTANCE desc  ");
        } catch (Throwable error) {
            AppUtils.logException(error, false);
            return null;
        }
    }

    public final Cursor queryAttractionsAroundCurrent(String search, int subjectId, String sortField, ArrayList<Integer> categoryIds) {
        try {
            PointOfInterest2 currentPoi = loadCurrentAccommodation();
            if (currentPoi == null) return null;
            GeoBounds bounds = GeoUtils.boundsAround(currentPoi, PreferencesHelper.getInstance(context).searchRadius);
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
            String query = (!AppUtils.isNullOrEmpty(search) ? buildSearchClause(search) : " ") +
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
                tag.key = AppUtils.isNullOrEmpty(symbol) ? Constants.DEFAULT_SYMBOL : symbol;
                tag.minZoom = AppUtils.isNullOrEmpty(mainColor) ? 0 : Color.parseColor(mainColor);
                tag.maxZoom = AppUtils.isNullOrEmpty(iconColor) ? -1 : Color.parseColor(iconColor);
                tag.typeId = subjectId;
                // Built-in subjects use a localized label instead of the stored translation
                switch (subjectId) {
                    case 900000:
                        tag.value = context.getString(R.string.Accommodation);
                        break;
                    case 900006:
                        tag.value = context.getString(R.string.Add_a_place);
                        break;
                    case 900007:
                        tag.value = context.getString(R.string.Other_destinations);
                        break;
                    case 900008:
                        tag.value = context.getString(R.string.Book_your_hotel);
                        break;
                    case 900009:
                        tag.value = context.getString(R.string.Premium_Guide);
                        break;
                    default:
                        tag.value = cursor.getString(cursor.getColumnIndex("ZSUBJECT_TRANSLATION"));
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
            String[] columns = QueryColumns.withDistanceColumns(point, QueryColumns.attractionListLocalizedUsage);
            String whereSubject = " zsubject.zidmtrip= " + subjectId;
            String joinClause = "left join zsubject on zattraction.zsubject=zsubject.z_pk   left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY "
                    + getCategoryJoinClause() + getCityJoinClause()
                    + " left join zpoivisit on zpoivisit.zattraction=zattraction.z_pk  left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk and ZTRANSLATION.zlanguage like '"
                    + language
                    + "'  left join zpicture on zattraction.zpicture=zpicture.ZIMAGEFILENAME  left join ztrip on ztrip.zismain=1 left join zvisit on zvisit.zattraction=zattraction.z_pk  and zvisit.ztrip=ztrip.z_pk ";
            String query = " zattraction.ZISACTIVE=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) and (" + whereSubject + ") " + getCityFilterClause(false, false) + " and " + (!AppUtils.isNullOrEmpty(search) ? buildSearchClause(search) : " ") + " " + buildCategoryClause((List) categoryIds) + QueryColumns.sortOrderWithDistance("distance", point, true);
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
                    + cityId + ")  " + getCityFilterClause(false, false) + "  and zsubject.ztype not like 'free_text' " + (!AppUtils.isNullOrEmpty(search) ? " and " + buildSearchClause(search) : "     ") + " order by zattraction.zpopularityrank desc , ZATTRACTION.ZNAME COLLATE NOCASE  asc ";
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
                    (!AppUtils.isNullOrEmpty(search) ? " and " + buildSearchClause(search) : " and ") +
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
                    (!AppUtils.isNullOrEmpty(search) ? buildSearchClause(search) : " ") +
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
            // the columns of the list rows, as queryAttractions gives them
            String[] columns = QueryColumns.concatColumns(
                    QueryColumns.withDistanceColumns(point, QueryColumns.attractionListUsageColumns),
                    QueryColumns.translatedOrDefault("ZCITYAREATRANSLATION.zname", "ZCITYAREA.ZNAME") + " as ZCITYAREA_ZNAME", "ZATTRACTION.ZMUNICIPALITY as ZA_ZMUNICIPALITY");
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
            String query = condition + getCityFilterClause(subjectId == 900001, false) + "  and zsubject.ztype not like 'free_text' and " + (!AppUtils.isNullOrEmpty(search) ? buildSearchClause(search) : " ") + buildCategoryClause((List) categoryIds) + " and zattraction.ZISACTIVE=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) " + QueryColumns.sortOrderWithDistance(sortField, point, true);
            cursor = database2.query("zattraction", joinClause, columns, query, new String[0], null);
        } catch (Throwable error) {
            AppUtils.logException(error, false);
            cursor = null;
        }
        return cursor;
    }

    private long getUpdateTimestamp() {
        Cursor sy = null;
        try {
            sy = database2.queryGrouped("zguide"
                    , new String[]{"ZUPDATETIMESTAMP"}, null, null, null);
            if (sy != null && sy.moveToFirst()) {
                return sy.getLong(0);
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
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
            AppUtils.logException(e, false);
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
                                r = getCityIdByAreaPk(geoBounds.number);
                            } else {
                                r = getCityIdByAreaPk(geoBounds.typeCode);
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
            AppUtils.logException(e, false);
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
            AppUtils.logException(e, false);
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
            AppUtils.logException(e, false);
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
            AppUtils.logException(e, false);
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
            AppUtils.logException(e, false);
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
            database2.tableExists("ZVISIT", "ztrip in (select z_pk from ztrip where ZISTEMPLATE=1)");
            database2.tableExists("ztrip", "ZISTEMPLATE=1");
            database2.tableExists("ZTRIPINFO", (String) null);
            values.put("ZUSEDINTRIP", 0);
            database2.update("ZATTRACTION", "ZUSEDINTRIP=1 and z_pk not in (select zattraction from ZVISIT)", values);
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            PreferencesHelper.getInstance(context).setCurrentPeriod(null);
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
            AppUtils.logException(err, false);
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
            AppUtils.logException(err, false);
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
            AppUtils.logException(e, false);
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
            AppUtils.logException(e, false);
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
                t.showPicture = sy.getInt(sy.getColumnIndex("ZSHOW_PICTURE")) == 1;
                t.showRating = sy.getInt(sy.getColumnIndex("ZSHOW_RATING")) == 1;
                t.subtitle = sy.getString(sy.getColumnIndex("ZSUBJECT_TRANSLATION"));
                t.code = sy.getString(sy.getColumnIndex("ZSYMBOL"));
                t.level = AppUtils.parseColor(sy.getString(sy.getColumnIndex("ZA_MAINCOLOR")));
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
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
            AppUtils.logException(e, false);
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
            AppUtils.logException(e, false);
        } finally {
            if (sy != null) sy.close();
        }
        return "popularityRank";
    }

	public final String getSortKeyName(String sortKey) {
		Cursor c = null;
		try {
			String join = " left join ztranslation on ztranslation.zsortkey=zsortkey.z_pk and ztranslation.zlanguage='"
					+ language + "'";
			c = database2.query("zsortkey", join,
					new String[] { QueryColumns.translatedOrDefault("ztranslation.zname", "zsortkey.zname") },
					" zsortkey.zsortkey='" + sortKey + "'", null, null);
			if ((c != null) && c.moveToFirst()) {
				return c.getString(0);
			}
		} catch (Throwable e) {
			AppUtils.logException(e, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		// no entry in the current language: try the default language
		return getDefaultLanguageSortKeyName(sortKey);
	}

	private String getDefaultLanguageSortKeyName(String sortKey) {
		Cursor c = null;
		try {
			c = database2.query("zsortkey",
					" left join ztranslation on ztranslation.zsortkey=zsortkey.z_pk ",
					new String[] { QueryColumns.translatedOrDefault("ztranslation.zname", "zsortkey.zname") },
					" zsortkey.zsortkey='" + sortKey
							+ "'  and ztranslation.zlanguage in (select zcode from zlanguage where ZDEFAULTLANGUAGE=1)",
					null, null);
			if ((c != null) && c.moveToFirst()) {
				return c.getString(0);
			}
		} catch (Throwable e) {
			AppUtils.logException(e, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return "";
	}

	public final Cursor getSubjectCategories(int subjectId) {
		String sql = "select zsortkey.zidmtrip"
				+ ",("
				+ QueryColumns.translatedOrDefault("ztranslation.zname", "zsortkey.zname")
				+ ") as " + "ZCATEGORY_ZNAME"
				+ ", zsortkey.zsortkey "
				+ "from ZSORTKEYMODEL "
				+ " left join  zsubject  on zsubject.z_pk=zsortkeymodel.zsubject "
				+ "left join zsortkey on zsortkey.z_pk=zsortkeymodel.zsortkey "
				+ "left join ztranslation on ztranslation.zsortkey=zsortkey.z_pk "
				+ " where  ztranslation.zname not null " + " and ztranslation.zname not like ''" + " and "
				+ " ZSUBJECT.zidmtrip=" + subjectId + " and " + "ztranslation.zlanguage='" + language + "' "
				+ "order by ztranslation.zname ";
		Cursor c = null;
		try {
			c = database2.rawQuery(sql);
			if ((c == null) || c.getCount() <= 0) {
				if (c != null) {
					c.close();
				}
				return getGuideCategories();
			}
		} catch (Throwable e) {
			AppUtils.logException(e, false);
			return getGuideCategories();
		}

		return c;
	}

	private Cursor getGuideCategories() {
		String sql1 = "  select zsortkey.zidmtrip"
				+ ",("
				+ QueryColumns.translatedOrDefault("ztranslation.zname", "zsortkey.zname")
				+ ") as " + "ZCATEGORY_ZNAME"
				+ ", zsortkey.zsortkey from zsortkeymodel "
				+ " left join zsortkey on zsortkey.z_pk=zsortkeymodel.zsortkey "
				+ "left join ztranslation on ztranslation.zsortkey=zsortkey.z_pk "
				+ "and ztranslation.zlanguage='" + this.language + "' "
				+ "where  zsortkeymodel.zguide=1 "
				+ "  ORDER BY "
				+ " ZCATEGORY_ZNAME";

		Cursor c = null;
		try {
			c = database2.rawQuery(sql1);
		} catch (Throwable e) {
			AppUtils.logException(e, false);
			return getGuideCategoriesEnglish();
		}

		return c;
	}

	private Cursor getGuideCategoriesEnglish() {
		String sql1 = "  select zsortkey.zidmtrip"
				+ ",("
				+ QueryColumns.translatedOrDefault("ztranslation.zname", "zsortkey.zname")
				+ ") as " + "ZCATEGORY_ZNAME"
				+ ", zsortkey.zsortkey from zsortkeymodel "
				+ " left join zsortkey on zsortkey.z_pk=zsortkeymodel.zsortkey "
				+ "left join ztranslation on ztranslation.zsortkey=zsortkey.z_pk "
				+ "and ztranslation.zlanguage='en' "
				+ "where  zsortkeymodel.zguide=1 "
				+ "  ORDER BY "
				+ " ZCATEGORY_ZNAME";

		Cursor c = null;
		try {
			c = database2.rawQuery(sql1);
		} catch (Throwable e) {
			AppUtils.logException(e, false);
		}

		return c;
	}

	public final ArrayList<String[]> getSubjectColors() {
		ArrayList<String[]> result = new ArrayList<String[]>();
		Cursor cursor = null;
		try {
			cursor = database2.queryGrouped("ZSUBJECT",
					new String[] { "zidmtrip", "ZA_MAINCOLOR", "ZSYMBOL" },
					null, null, null);
			while ((cursor != null) && cursor.moveToNext()) {
				// this subject takes the app's dark grey instead of its stored colour
				if (cursor.getInt(0) == 900002) {
					result.add(new String[] {
							cursor.getString(0),
							String.format("#%06X", (0xFFFFFF & AppUtils.getColor(context, R.color.darkGreyColor))),
							cursor.getString(2) });
				} else {
					result.add(new String[] { cursor.getString(0),
							cursor.getString(1), cursor.getString(2) });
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
		return result;
	}

	public final ArrayList<Integer> getPeriodTypeIds(int subjectId) {
		ArrayList<Integer> result = new ArrayList<Integer>();
		if (subjectId > 0) {
			Cursor c = null;
			try {
				String sql = "select zperiodtype.zidmtrip from ZPERIODTYPESUBJECT left join zsubject on zsubject.z_pk=ZPERIODTYPESUBJECT.zsubject left join zperiodtype on zperiodtype.z_pk=ZPERIODTYPESUBJECT.zperiodtype where zsubject.zidmtrip="
						+ subjectId + " order by zperiodtype.zposition asc ";
				c = database2.rawQuery(sql);
				while ((c != null) && c.moveToNext()) {
					result.add(c.getInt(0));
				}
			} catch (Throwable e) {
				AppUtils.logException(e, false);
			} finally {
				if (c != null) {
					c.close();
				}

			}
		}
		return result;
	}

	public final int getPreviousPeriodType(int periodTypeId) {
		if (periodTypeId > 0) {
			Cursor c = null;
			try {
				String sql = "select zperiodtype.zidmtrip from  zperiodtype  where zperiodtype.zposition=((select zposition from zperiodtype where zidmtrip="
						+ periodTypeId + ")-1)";
				c = database2.rawQuery(sql);
				if (c != null && c.moveToNext()) {
					return c.getInt(0);
				}
				return periodTypeId;
			} catch (Throwable e) {
				AppUtils.logException(e, false);
			} finally {
				if (c != null) {
					c.close();
				}

			}
		}
		return periodTypeId;
	}

	public final int getNextPeriodType(int periodTypeId) {
		if (periodTypeId > 0) {
			Cursor c = null;
			try {
				String sql = "select zperiodtype.zidmtrip from  zperiodtype  where zperiodtype.zposition=((select zposition from zperiodtype where zidmtrip="
						+ periodTypeId + ")+1)";
				c = database2.rawQuery(sql);
				if (c != null && c.moveToNext()) {
					return c.getInt(0);
				}
				return periodTypeId;
			} catch (Throwable e) {
				AppUtils.logException(e, false);
			} finally {
				if (c != null) {
					c.close();
				}

			}
		}
		return periodTypeId;
	}

	public final Cursor getPeriodTypeNames(int subjectId) {
		Cursor c = null;
		if (subjectId > 0) {
			try {
				String sql = "select "
						+ "zperiodtype.zidmtrip as _id,"
						+ QueryColumns.translatedOrDefault("UPPER(ZTRANSLATION.zname)",
								"UPPER(zperiodtype.zname)")
						+ " as "
						+ "ZPERIODTYPE_ZNAME"
						+ " from ZPERIODTYPESUBJECT left join zperiodtype on zperiodtype.z_pk= ZPERIODTYPESUBJECT.zperiodtype"
						+ " left join zsubject on zsubject.z_pk=ZPERIODTYPESUBJECT.zsubject left join ZTRANSLATION on ZTRANSLATION.ZPERIODTYPE=ZPERIODTYPESUBJECT.ZPERIODTYPE "
						+ "and ZTRANSLATION.zlanguage like '" + language + "' "
						+ "where zsubject.zidmtrip=" + subjectId
						+ " order by zperiodtype.zposition asc ";
				c = database2.rawQuery(sql);
			} catch (Throwable e) {
				AppUtils.logException(e, false);
			}
		}
		return c;
	}

	public final Cursor getAllPeriodTypes() {

		Cursor c = null;
		try {
			String sql = " select zperiodtype.zidmtrip,"
					+ "zperiodtype.ZISACCOMMODATION,"
					+ "zperiodtype.zposition,"
					+ "zperiodtype.ZADDCELLWHENEDITING,"
					+ "zperiodtype.ZUSEWHENNUMBERINGVISITS,"
					+ "zperiodtype.ZCLOSEADDAFTERSELECTION ,"
					+ "zperiodtype.z_pk,"
					+ QueryColumns.translatedOrDefault("ZTRANSLATION.zname",
							"zperiodtype.zname")
					+ " from zperiodtype left join ZTRANSLATION on ZTRANSLATION.ZPERIODTYPE=ZPERIODTYPE.z_pk "
					+ " and ZTRANSLATION.zlanguage like '" + language + "'"
					+ " order by zperiodtype.zposition asc ";
			c = database2.rawQuery(sql);
		} catch (Throwable e) {
			AppUtils.logException(e, false);
		}

		return c;
	}

	public final Cursor getSelectablePeriodTypes() {
		Cursor c = null;
		try {
			String sql = "select zperiodtype.zidmtrip as _id,"
					+ QueryColumns.translatedOrDefault("ZTRANSLATION.zname", "zperiodtype.zname")
					+ " from zperiodtype left join ZTRANSLATION on ZTRANSLATION.ZPERIODTYPE=ZPERIODTYPE.z_pk "
					+ " and ZTRANSLATION.zlanguage like '" + language + "' "
					+ "where zperiodtype.ZISACCOMMODATION!=1 and zperiodtype.zposition>-1"
					+ " order by zperiodtype.zposition asc ";
			c = database2.rawQuery(sql);
		} catch (Throwable e) {
			AppUtils.logException(e, false);
		}

		return c;
	}

	public final String getPeriodTypeName(int periodTypeId) {
		if (periodTypeId > 0) {
			Cursor c = null;
			try {
				String sql = "SELECT ZPERIODTYPE.zname,ZTRANSLATION.zname  FROM ZPERIODTYPE"
						+ " left join ZTRANSLATION on ZTRANSLATION.ZPERIODTYPE=ZPERIODTYPE.z_pk "
						+ " and ZTRANSLATION.zlanguage like '" + language + "' "
						+ "where ZPERIODTYPE.zidmtrip=" + periodTypeId;
				c = database2.rawQuery(sql);
				if ((c != null) && c.moveToFirst()) {
					// ha van fordítás, azt adja vissza, egyébként alapértelmezét
					String translated = c.getString(1);
					if (!AppUtils.isBlank(translated)) {
						return translated;
					}
					return c.getString(0);

				}
			} catch (Throwable e) {
				AppUtils.logException(e, false);
			} finally {
				if (c != null) {
					c.close();
				}

			}
		}
		return null;
	}

	public final boolean isAccommodationPeriodType(int periodTypeId) {
		if (periodTypeId > 0) {
			Cursor c = null;

			try {
				String sql = "SELECT ZISACCOMMODATION  FROM ZPERIODTYPE  where zidmtrip="
						+ periodTypeId;
				c = database2.rawQuery(sql);
				if ((c != null) && c.moveToFirst()) {
					if (c.getInt(0) == 1) {
						return true;
					}
				}
			} catch (Throwable e) {
				AppUtils.logException(e, false);
			} finally {
				if (c != null) {
					c.close();
				}

			}
		}
		return false;
	}

	public final boolean isCloseAddAfterSelection(int periodTypeId) {
		if (periodTypeId > 0) {
			Cursor c = null;

			try {
				String sql = "SELECT ZCLOSEADDAFTERSELECTION  FROM ZPERIODTYPE  where zidmtrip="
						+ periodTypeId;
				c = database2.rawQuery(sql);
				if ((c != null) && c.moveToFirst()) {
					if (c.getInt(0) == 1) {
						return true;
					}
				}
			} catch (Throwable e) {
				AppUtils.logException(e, false);
			} finally {
				if (c != null) {
					c.close();
				}

			}
		}
		return false;
	}

	public final int getAccommodationPeriodTypeId() {

		Cursor c = null;

		try {
			String sql = "SELECT  zidmtrip FROM ZPERIODTYPE  where ZISACCOMMODATION=1";
			c = database2.rawQuery(sql);
			if ((c != null) && c.moveToFirst()) {
				return c.getInt(0);
			}
		} catch (Throwable e) {
			AppUtils.logException(e, false);
		} finally {
			if (c != null) {
				c.close();
			}

		}

		return -1;
	}

	public final int getRelatedTourAttraction(int accommodationId) {
		if (accommodationId > 0) {
			Cursor c = null;
			try {
				String sql = " select zattraction.z_pk " + " from zattraction "
						+ " left join zmodeltag on zmodeltag.zpoi=zattraction.z_pk "
						+ "left join ztag on zmodeltag.ztag=ztag.z_pk "
						+ "left join ZPOIRELATION on ZPOIRELATION.zfrompoi=zattraction.z_pk "
						+ "left join zsubject on zsubject.z_pk=zattraction.zsubject " + "where "
						+ " zsubject.ztype='tour' and " + "ztag.zidmtrip=" + TOUR_TAG_ID + " and "
						+ "ZPOIRELATION.ztopoi not null and "
						+ "ZPOIRELATION.ztopoi  =" + accommodationId + " "
						+ "order by zattraction.zpopularityrank desc limit 1 ";
				c = database2.rawQuery(sql);
				if ((c != null) && c.moveToFirst()) {
					return c.getInt(0);
				}
			} catch (Throwable e) {
				AppUtils.logException(e, false);
			} finally {
				if (c != null) {
					c.close();
				}

			}

		}
		return -1;
	}

	public final String getArticleHtml(int subjectId) {
		if (subjectId > 0) {
			Cursor c = null;
			try {
				String sql = "SELECT zdescription.ZTEXTHTML FROM zarticle "
						+ "left join zsubject on zsubject.z_pk=zarticle.zsubject "
						+ "left join zdescription on zdescription.zarticle=zarticle.z_pk and zdescription.zlanguage = '"
						+ language + "' " + "where zsubject.zidmtrip="
						+ subjectId + " "
						+ "and zdescription.ZTEXTHTML not null "
						+ " and " + "zdescription.ZTEXTHTML not like ''";
				c = database2.rawQuery(sql);
				if ((c != null) && c.moveToFirst()) {
					return c.getString(0);
				}
				return null;
			} catch (Throwable e) {
				AppUtils.logException(e, false);
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		return null;
	}

	public final HashMap<String, String> getSourceUrls(int subjectId) {
		HashMap<String, String> result = new HashMap<String, String>();
		if (subjectId > 0) {
			Cursor c = null;
			try {
				String sql = "select distinct(ZSOURCETYPE.ZNAME),ZSOURCE.zurl "
						+ "from zsource "
						+ "left join ZSOURCETYPE on zsource.ZSOURCETYPE=ZSOURCETYPE.z_pk "
						+ "where ZSOURCETYPE.zvisible=1 "
						+ "and zsource.zpoi= " + subjectId;
				c = database2.rawQuery(sql);

				while ((c != null) && c.moveToNext()) {
					result.put(c.getString(0), c.getString(1));
				}

				result.containsKey("mTrip");
			} catch (Throwable e) {
				AppUtils.logException(e, false);
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		return result;
	}

	/**
	 * Returns the subject and HTML text of the article's description in the
	 * current language, or falls back to getDescription when there is none.
	 * 
	 * @param currentSubjectId
	 * @return
	 */

	public final String[] getArticleSubjectAndHtml(int currentSubjectId) {
		Cursor cursor = null;
		try {
			String sql = "SELECT zdescription.ZSUBJECT "
					+ ",zdescription.ztexthtml " + "FROM zarticle "
					+ "left join zdescription on zdescription.zarticle=zarticle.z_pk and zdescription.zlanguage= '" + language
					+ "' " + "where zarticle.zidmtrip=" + currentSubjectId;
			cursor = database2.rawQuery(sql);
			if ((cursor != null) && cursor.moveToFirst()) {
				return new String[] {cursor.getString(0), cursor.getString(1) };
			}
		} catch (Throwable e) {
			AppUtils.logException(e, false);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return getDescription(currentSubjectId);
	}

    public final Cursor querySharedAttractions(int idAttraction) {
        Cursor cursor = null;
        try {
            cursor = database2
                    .rawQuery("SELECT zattraction.z_pk as _id, zsubject.zsymbol as ZSYMBOL, " + QueryColumns.attractionNameColumn() + ", ZSUBJECT.ZTYPE as ZTYPE , ZUSER_POI_RELATIONS.ZATTRACTION_SHARE_ID as ZA_ZIDSHARE,zattraction.zidmtrip as ZA_ZIDMTRIP FROM ZUSER_POI_RELATIONS left join zattraction on ZUSER_POI_RELATIONS.ZPOI_ID_MTRIP_RELATION=zattraction.zidmtrip  left join zsubject on zsubject.z_pk=zattraction.zsubject  left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk and ZTRANSLATION.zlanguage like '"
                            + language + "' where ZUSER_POI_RELATIONS.ZATTRACTION_SHARE_ID = " + idAttraction
                            + " order by ZUSER_POI_RELATIONS.zposition asc");
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        }
        return cursor;
    }

    public final ArrayList<PointOfInterest2> getTourAttractions(int idAttraction) {
        ArrayList<PointOfInterest2> attraction = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = database2

                    .rawQuery(
                            " select  distinct (ZATTRACTION.Z_PK) as _id, ZATTRACTION.ZPICTURE as ZA_ZPICTURE," + QueryColumns.attractionNameColumn() +
                                    " from zattraction" +
                                    "   left join zmodeltag on zmodeltag.zpoi=zattraction.z_pk left join ztag on zmodeltag.ztag=ztag.z_pk left join ZPOIRELATION on ZPOIRELATION.zfrompoi=zattraction.z_pk left join zsubject on zsubject.z_pk=zattraction.zsubject  left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk and ZTRANSLATION.zlanguage like '" + language + "'  " +
                                    "left join zlanguage on zlanguage.ZDEFAULTLANGUAGE=1 left join ZDESCRIPTION on ZDESCRIPTION.ZATTRACTION=ZATTRACTION.z_pk and (zdescription.ZLANGUAGE='"+ language +"' or zdescription.ZLANGUAGE=zlanguage.zcode )  where " +
                                    " ZDESCRIPTION.ZTEXTHTML not null and ZDESCRIPTION.ZTEXTHTML not like '' and   ZPOIRELATION.ztopoi =" + idAttraction + " and zsubject.ztype='tour'  " +
                                    " and zattraction.z_pk not in(select zattraction.z_pk from zattraction left join zmodeltag on zmodeltag.zpoi=zattraction.z_pk left join ztag on zmodeltag.ztag=ztag.z_pk where  ztag.zidmtrip in (69,202)  ) group by zattraction.z_pk order by zattraction.zpopularityrank desc limit 4");
            while (cursor != null && cursor.moveToNext()) {
                PointOfInterest2 attr = new PointOfInterest2(cursor.getInt(0));
                attr.name = cursor.getString(cursor.getColumnIndex("ZA_ZNAME"));
                attr.mapLink = cursor.getString(cursor.getColumnIndex("ZA_ZPICTURE"));
                attraction.add(attr);
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return attraction;
    }

    public final ArrayList<PointOfInterest2> getCouponAttractions(int idAttraction) {
        ArrayList<PointOfInterest2> attractions = new ArrayList<>();
        Cursor cursor = null;
        try {
            long currentDate = Utils.toServerSeconds(Utils.startOfDayOfDate(Calendar.getInstance().getTime()).getTime());
            StringBuilder join = new StringBuilder(
                    "left join zmodeltag on zmodeltag.zpoi=zattraction.z_pk left join ztag on zmodeltag.ztag=ztag.z_pk left join ZPOIRELATION on ZPOIRELATION.zfrompoi=zattraction.z_pk left join zsubject on zsubject.z_pk=zattraction.zsubject    left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY ")
                    .append(getCategoryJoinClause()).append(getCityJoinClause())
                    .append((useCityArea) ? " left join ZCITY  on zattraction.zcity=zcity.z_pk " : "")
                    .append(" left join zpoivisit on zpoivisit.zattraction=zattraction.z_pk  left join ZOPERATIONHOURS on ZOPERATIONHOURS.zattraction=zattraction.z_pk left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk and ZTRANSLATION.zlanguage like '").append(language)
                    .append("' left join zpicture on zattraction.zpicture=zpicture.ZIMAGEFILENAME  left join zsubjecttranslation on zsubjecttranslation.zsubject = zsubject.z_pk and zsubjecttranslation.zlanguage like '").append(language).append("' ");

            String query = " select  distinct (ZATTRACTION.Z_PK) as _id," + QueryColumns.attractionNameColumn() + "," + QueryColumns.subjectTranslationColumn() + " from zattraction " +
                    join.toString() +
                    " where   ZPOIRELATION.ztopoi  =" + idAttraction + " and zsubject.ztype='coupon' and (ZOPERATIONHOURS.zendDate >=" + currentDate + "  or ZOPERATIONHOURS.zendDate is null)  and zattraction.z_pk not in(select zattraction.z_pk from zattraction left join zmodeltag on zmodeltag.zpoi=zattraction.z_pk left join ztag on zmodeltag.ztag=ztag.z_pk where  ztag.zidmtrip in (69,202)  ) group by zattraction.z_pk order by zattraction.zpopularityrank desc limit 4";


            cursor = database2.rawQuery(query);
            while (cursor != null && cursor.moveToNext()) {
                PointOfInterest2 attraction = new PointOfInterest2(cursor.getInt(0));
                attraction.name = cursor.getString(cursor.getColumnIndex("ZA_ZNAME"));
                attraction.mapLink = cursor.getString(cursor.getColumnIndex("ZA_ZPICTURE"));
                attraction.bannerUrl = cursor.getString(cursor.getColumnIndex("ZSUBJECT_TRANSLATION"));
                attractions.add(attraction);
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return attractions;
    }

    public final Cursor queryTourAttractions(int idAttraction) {
        Cursor cursor = null;
        try {
            cursor = database2

                    .rawQuery(
                            " select  " + QueryColumns.joinColumns(QueryColumns.attractionBasicListColumns) +
                                    " from zattraction" +
                                    "   left join zmodeltag on zmodeltag.zpoi=zattraction.z_pk left join ztag on zmodeltag.ztag=ztag.z_pk left join ZPOIRELATION on ZPOIRELATION.zfrompoi=zattraction.z_pk left join zsubject on zsubject.z_pk=zattraction.zsubject  left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk and ZTRANSLATION.zlanguage like '" + language + "' " +
                                    "left join zlanguage on zlanguage.ZDEFAULTLANGUAGE=1 left join ZDESCRIPTION on ZDESCRIPTION.ZATTRACTION=ZATTRACTION.z_pk and (zdescription.ZLANGUAGE='" + language + "' or zdescription.ZLANGUAGE=zlanguage.zcode )   left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY "
                                    + " where  ZDESCRIPTION.ZTEXTHTML not null and ZDESCRIPTION.ZTEXTHTML not like '' and ZPOIRELATION.ztopoi  =" + idAttraction + " and zsubject.ztype='tour'  " +

                                    " and zattraction.z_pk not in(select zattraction.z_pk from zattraction left join zmodeltag on zmodeltag.zpoi=zattraction.z_pk left join ztag on zmodeltag.ztag=ztag.z_pk where  ztag.zidmtrip in (69,202)  ) group by zattraction.z_pk order by zattraction.zpopularityrank desc limit 4");
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        }
        return cursor;
    }

    public final Cursor queryCouponAttractions(int idAttraction) {
        Cursor cursor = null;
        try {
            long currentDate = Utils.toServerSeconds(Utils.startOfDayOfDate(Calendar.getInstance().getTime()).getTime());
            StringBuilder join = new StringBuilder(
                    "left join zmodeltag on zmodeltag.zpoi=zattraction.z_pk left join ztag on zmodeltag.ztag=ztag.z_pk left join ZPOIRELATION on ZPOIRELATION.zfrompoi=zattraction.z_pk left join zsubject on zsubject.z_pk=zattraction.zsubject    left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY ")
                    .append(getCategoryJoinClause()).append(getCityJoinClause())
                    .append((useCityArea) ? " left join ZCITY  on zattraction.zcity=zcity.z_pk " : "")
                    .append(" left join zpoivisit on zpoivisit.zattraction=zattraction.z_pk  left join ZOPERATIONHOURS on ZOPERATIONHOURS.zattraction=zattraction.z_pk left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk and ZTRANSLATION.zlanguage like '").append(language)
                    .append("' left join zpicture on zattraction.zpicture=zpicture.ZIMAGEFILENAME  left join zsubjecttranslation on zsubjecttranslation.zsubject = zsubject.z_pk and zsubjecttranslation.zlanguage like '").append(language).append("' ");

            String query = " select  " + QueryColumns.joinColumns(QueryColumns.attractionTranslatedListColumns) +
                    " from zattraction " +
                    join.toString() +
                    " where   ZPOIRELATION.ztopoi  =" + idAttraction + " and zsubject.ztype='coupon' and (ZOPERATIONHOURS.zendDate >=" + currentDate + "  or ZOPERATIONHOURS.zendDate is null)  and zattraction.z_pk not in(select zattraction.z_pk from zattraction left join zmodeltag on zmodeltag.zpoi=zattraction.z_pk left join ztag on zmodeltag.ztag=ztag.z_pk where  ztag.zidmtrip in (69,202)  ) group by zattraction.z_pk order by zattraction.zpopularityrank desc limit 4";

            cursor = database2.rawQuery(query);
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        }
        return cursor;
    }

    public final Cursor queryRelatedAttractions(int idAttraction) {
        Cursor cursor = null;
        try {
            StringBuilder join = new StringBuilder(
                    "left join zmodeltag on zmodeltag.zpoi=zattraction.z_pk left join ztag on zmodeltag.ztag=ztag.z_pk left join ZPOIRELATION on ZPOIRELATION.zfrompoi=" + idAttraction + " left join zsubject on zsubject.z_pk=zattraction.zsubject    left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY ")
                    .append(getCategoryJoinClause()).append(getCityJoinClause())
                    .append((useCityArea) ? " left join ZCITY  on zattraction.zcity=zcity.z_pk " : "")
                    .append(" left join zpoivisit on zpoivisit.zattraction=zattraction.z_pk  left join ZOPERATIONHOURS on ZOPERATIONHOURS.zattraction=zattraction.z_pk left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk and ZTRANSLATION.zlanguage like '").append(language)
                    .append("' left join zpicture on zattraction.zpicture=zpicture.ZIMAGEFILENAME ");

            String query = " select  " + QueryColumns.joinColumns(QueryColumns.attractionBasicListColumns) +
                    " from zattraction " +
                    "   " +
                    join.toString() +
                    " where ZPOIRELATION.ztopoi  =zattraction.z_pk "

                    + " and zattraction.z_pk not in(select zattraction.z_pk from zattraction left join zmodeltag on zmodeltag.zpoi=zattraction.z_pk left join ztag on zmodeltag.ztag=ztag.z_pk where  ztag.zidmtrip in (69,202)  ) group by zattraction.z_pk" +
                    " order by zattraction.zpopularityrank desc limit 4";

            cursor = database2.rawQuery(query);
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        }
        return cursor;
    }

    public final boolean hasCoupon(int idAtt) {
        Cursor c = null;
        try {
            c = database2
                    .rawQuery("SELECT zsubject.ztype FROM zattraction left join zsubject on zsubject.z_pk=zattraction.zsubject  where zattraction.zidmtrip="+idAtt+" and zsubject.ztype like 'coupon' ");
            if (c != null && c.moveToFirst()) {
                return true;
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

    public final int countAttractionsWithPicture() {
        Cursor c = null;
        try {
            c = database2.rawQuery("select count(Z_pk) from zattraction where zpicture is not null");
            if (c != null && c.moveToFirst()) {
                return c.getInt(0);
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return 2;
    }

    public final boolean hasMultipleStations() {
        Cursor c = null;
        try {
            c = database2.rawQuery("select Z_pk from ZSTATIONNAME where zvalue not null and zvalue not like '' limit 1  ");
            if (c != null && c.moveToFirst()) {
                int number = c.getInt(0);
                if (number > 1) {
                    return true;
                } else {
                    return false;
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

    private String[] getDescription(int idAtt) {
        Cursor c = null;
        try {
            c = database2
                    .rawQuery("SELECT zdescription.ZSUBJECT ,zdescription.ztexthtml FROM zarticle left join zdescription on zdescription.zarticle=zarticle.z_pk  left join ZLANGUAGE on zdescription.ZLANGUAGE=ZLANGUAGE.zcode and zlanguage.ZDEFAULTLANGUAGE=1 where zarticle.zidmtrip=" + idAtt);
            if (c != null && c.moveToFirst()) {
                String desc[] = new String[]{c.getString(0), c.getString(1)};
                return desc;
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

    public final String getPictureUrl(int _id) {
        String path = null;
        if (_id >= 0) {
            Cursor c = null;
            try {
                c = database2
                        .rawQuery("select ZPICTURE.ZIDMTRIP,ZATTRACTION.ZPICTURE from ZATTRACTION left join zpicture on zattraction.zpicture=zpicture.ZIMAGEFILENAME where zattraction.zidmtrip=" + _id);
                if (c != null && c.moveToFirst()) {
                    path = "http://cdn.travelguide.example/img/" + c.getInt(0) + "/original/" + Synchronisation.encodeUrl(c.getString(1));
                    return path;
                }

            } catch (Throwable e) {
                AppUtils.logException(e, false);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        return path;
    }

    public final String getVisitTagNames(final int visitId) {
        String tagNames = "";
        if (visitId >= 0) {
            Cursor c = null;
            try {
                c = database2
                        .rawQuery("select distinct(zmodeltag.ztag)n, " + QueryColumns.translatedOrDefault("ztranslation.zname", "ztag.zname") + " from zmodeltag left join zvisit on zvisit.z_pk=zmodeltag.zvisit left join ztag on ztag.z_pk=zmodeltag.ztag left join ztranslation on ztranslation.ztag=ztag.z_pk and ztranslation.zlanguage ='" + language + "'  where zvisit.z_pk=" + visitId);
                while (c != null && c.moveToNext()) {
                    tagNames += c.getString(1);
                    if (c.getPosition() != c.getCount() - 1) {
                        tagNames += " ";
                    }
                }
            } catch (Throwable e) {
                AppUtils.logException(e, false);
                tagNames = "";
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return tagNames;
    }

    public final String getTagNames(final JSONArray tgs) {
        String tagNames = "";
        if (tgs == null) {
            return tagNames;
        }
        Cursor c = null;
        try {
            String tags = "";
            for (int i = 0; i < tgs.length(); i++) {
                    final String productSku =tgs.optJSONObject(i).optString("product_sku");
                    if(AppUtils.isNullOrEmpty(productSku)){
                        continue;
                    }
                    // quotes are doubled so the SKU stays a single SQL literal
                    tags += "'" + productSku.replace("'", "''") + "'";
                    if (i != tgs.length() - 1) {
                        tags += ",";
                    }

            }
            if(AppUtils.isNullOrEmpty(tags)){return tagNames;}
            c = database2
                    .rawQuery("select " + QueryColumns.translatedOrDefault("ztranslation.zname", "ztag.zname") + " as ztag_zname from ztag left join ztranslation on ztranslation.ztag=ztag.z_pk and ztranslation.zlanguage ='" + language + "'  where ztag.ZPRODUCTSKU in (" + tags + ") and ztag_zname not null  ");
            while (c != null && c.moveToNext()) {
                tagNames += c.getString(0);
                if (c.getPosition() != c.getCount() - 1) {
                    tagNames += " ";
                }
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return tagNames;
    }

    public final int[] getAccommodationIds() {
        Cursor c = null;
        try {
            String query =
                    " SELECT zsubject.zidmtrip, ZCATEGORY.zidmtrip FROM ZCATEGORY " +
                            "left join ZPERIODTYPEsubject on ZPERIODTYPEsubject.zsubject=ZCATEGORY.zsubject " +
                            "  left join ZPERIODTYPE on ZPERIODTYPEsubject.zperiodtype=zperiodtype.z_pk " +
                            "left join zsubject on zsubject.z_pk=zcategory.zsubject " +
                            "where zperiodtype.ZISACCOMMODATION=1 ";

            c = database2
                    .rawQuery(query);
            if (c != null && c.moveToFirst()) {
                int[] ids = new int[]{c.getInt(0), c.getInt(1)};
                return ids;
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

    public final ArrayList<String> getSuggestionLabels(Context context) {
        ArrayList<String> arrayList = new ArrayList<String>();

        Cursor cursor = null;
        try {
            cursor = database2.rawQuery(String.format(
                    "SELECT (SELECT COUNT(*) FROM ZUSERRATING where (zalreadysuggested=0 or zalreadysuggested is null)) AS '%s' , " +
                            "(SELECT COUNT(*) FROM ZREVIEW left join zattraction on zattraction.z_pk=zreview.zattraction where (((zreview.zidmtrip is null or zreview.zidmtrip=0) and (zreview.zalreadysuggested=0 or zreview.zalreadysuggested is null) and zattraction.zidmtrip>0) or zreview.zuserAskToPostOnFacebook=1)) AS " +
                            "'%s',  (SELECT COUNT(*) FROM ZPICTURE where ( zattraction>0 and (zidmtrip is null or zidmtrip=0) and (zalreadysuggested=0 or zalreadysuggested is null) and (zissuggest=1 or zshouldshareonfacebook=1))) AS '%s' , " +
                            "(SELECT COUNT(*) FROM ZATTRACTION where ((zidmtrip is null or zidmtrip=0) and zname not like 'City Center' and (zalreadysuggested=0 or zalreadysuggested is null) and (zisprivate is null or zisprivate=0)) )AS '%s' , "
                            +
                            "(  SELECT COUNT(*) FROM ZSUGGESTPOICORRECTION)AS '%s',(SELECT COUNT(*) FROM zpostcard) AS '%s'",
                    context.getString(com.depaso.euskadiguide.R.string.STRING_STRING_to_share, "%1$d",
                            context.getString(com.depaso.euskadiguide.R.string.rating_s_).replaceAll("'", "''")),
                    context.getString(com.depaso.euskadiguide.R.string.STRING_STRING_to_share, "%1$d",
                            context.getString(com.depaso.euskadiguide.R.string.review_s_).replaceAll("'", "''")),
                    context.getString(com.depaso.euskadiguide.R.string.STRING_STRING_to_share, "%1$d",
                            context.getString(com.depaso.euskadiguide.R.string.picture_s_).replaceAll("'", "''")),
                    context.getString(com.depaso.euskadiguide.R.string.STRING_STRING_to_share, "%1$d",
                            context.getString(com.depaso.euskadiguide.R.string.point_s__of_interest).replaceAll("'", "''")),
                    context.getString(com.depaso.euskadiguide.R.string.STRING_STRING_to_share, "%1$d",
                            context.getString(com.depaso.euskadiguide.R.string.point_of_interest_correction_s_)
                                    .replaceAll("'", "''")),
                    context.getString(com.depaso.euskadiguide.R.string.STRING_STRING_to_share, "%1$d",
                            context.getString(com.depaso.euskadiguide.R.string.postcard_s_).replaceAll("'", "''"))));
            if (cursor != null && cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    int count = cursor.getInt(i);
                    if (count > 0) {
                        arrayList
                                .add(String.format(cursor.getColumnName(i), count));
                    }

                }
            }

        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return arrayList;

    }

    public final boolean resetShareFlags() {
        resetShareColumns("ztrip");
        resetShareColumns("zpoivisit");
        resetShareColumns("zattraction");
        resetShareColumns("zpicture");
        resetShareColumns("zreview");
        resetShareColumns("zuserrating");
        return true;

    }

    private boolean resetShareColumns(String table) {
        boolean bool = false;
        clearValues();
        try {
            values.put("ZIDSHARE", 0);
            values.put("ZSHAREDAT", 0);
            int rows = database2.update(table, null, values);
            if (rows > 0)
                bool = true;

        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            clearValues();
        }
        return bool;

    }

    public static int findImagePosition(String fileName, Cursor cursor) {
        int i = 0;
        if (cursor != null && fileName != null && cursor.getCount() > 0) {
            String name = "ZIMAGEFILENAME";
            int index = cursor.getColumnIndex(name);
            cursor.moveToLast();
            if (cursor.getString(index).equalsIgnoreCase(fileName))
                i = cursor.getPosition();
            else
                while (cursor.moveToPrevious()) {
                    if (cursor.getString(index).equalsIgnoreCase(fileName)) {
                        i = cursor.getPosition();
                        break;
                    }
                }
        }
        return i;
    }

    /**
     *  give the basic url from database, and then replace placeholders by corresponding values
     * */
    public final String getAffiliateUrl(int ancillaryId) {
        Cursor cursor = null;
        try {
            cursor = database2.rawQuery(" select " +
                    " ZAFFILIATE_ID, ZAFFILIATE_SUB_ID , ZURL" +
                    " from ZANCILLARY where z_pk=" + ancillaryId);
            if (cursor != null && cursor.moveToFirst()) {
                String url = cursor.getString(2);
                String affiliateId = cursor.getString(0);
                String affiliateSubId = cursor.getString(1);
                if (AppUtils.isNullOrEmpty(url))
                    return "";

                Currency2 currency = AppPreferences.getCurrency(this);
                if (currency != null && !AppUtils.isNullOrEmpty(currency.code)) {
                    url = url.replace("---currency---", currency.code);
                }
                else {
                    url = url.replace("currency=---currency---", "");
                }

                url = url.replace("---affiliate_id---", affiliateId);
                url = url.replace("---affiliate_sub_id---", affiliateSubId);

                url = url.replace("---language---", language);
                url = url.replace("---destination---", getGuideName(true));

                return url;
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return "";
    }

    /**
     * Adds one row per displayable guide screen item to the given cursor.
     * Returns that cursor, or null when there is no item or the query fails.
     */
    public final MatrixCursor fillGuideScreenItems(MatrixCursor cursor) {

        int defaultLightColor = -1;

        Cursor guideCursor = null;
        try {
            String q = "ZGUIDESCREENITEM"; // FROM

            String[] w = QueryColumns
                    .concatColumns(
                            QueryColumns.subjectColumnsWithTranslation,
                            "ZGUIDESCREENITEM.ZSPECIFIC as ZGUIDESCREENITEM_ZSPECIFIC",
                            "ZGUIDESCREENITEM.ZARTICLECATEGORY as ZGUIDESCREENITEM_ZARTICLECATEGORY",
                            "ZGUIDESCREENITEM.ZANCILLIARY as ZGUIDESCREENITEM_ZANCILLIARY",
                            "zsubject.zname as  ZNAME");

            String whereFilterDestination = buildCityFilter();

            String j = " left join zsubject on zsubject.z_pk=ZGUIDESCREENITEM.zsubject "
                    + "left join ZSUBJECTtranslation on ZSUBJECT.z_pk=ZSUBJECTtranslation.zsubject "
                    + " and ZSUBJECTtranslation.zlanguage like '" + language + "' "
                    + " left join ZANCILLARY on ZGUIDESCREENITEM.ZANCILLIARY=ZANCILLARY.z_pk ";

            guideCursor = database2.query(
                    q, j, w,
                    "ZGUIDESCREENITEM.ZISACTIVE=1 and ((ZSubject.ztype not like 'advertising'  and "
                            +
                            whereFilterDestination + ") or zguidescreenitem.zspecific not null " +
                            " or ZGUIDESCREENITEM.zarticlecategory>0 or " +
                            "( ZGUIDESCREENITEM.ZANCILLIARY>0  and ZANCILLARY.zactive=1 ))",
                    null, "  ZGUIDESCREENITEM.ZPOSITION asc ");

            int mTextColor = AppUtils.getColor(context, R.color.guideTextColor);

            boolean isGuKowAdField = SessionUtils.isUpgradeAvailable(context);
            if (guideCursor != null && guideCursor.getCount() > 0) {
                while (guideCursor.moveToNext()) {
                    try {
                        String bgcolor = guideCursor.getString(guideCursor.getColumnIndex("ZA_MAINCOLOR"));
                        String txcolor = guideCursor.getString(guideCursor.getColumnIndex("ZA_ICONCOLOR"));
                        String symbol = guideCursor.getString(guideCursor
                                .getColumnIndex("ZSYMBOL"));
                        int remoteId = guideCursor.getInt(guideCursor.getColumnIndex("ZIDMTRIP"));
                        int indexStringPos = 0;
                        String indexString = guideCursor.getString(guideCursor.getColumnIndex("ZTYPE"));

                        String specific = guideCursor.getString(guideCursor
                                        .getColumnIndex("ZGUIDESCREENITEM_ZSPECIFIC"));

                        int articleCategory = guideCursor.getInt(
                                guideCursor.getColumnIndex("ZGUIDESCREENITEM_ZARTICLECATEGORY"));


                        int ancillary = guideCursor.getInt(
                                guideCursor.getColumnIndex("ZGUIDESCREENITEM_ZANCILLIARY")
                        );

                        // an article category without any article is not displayed
                        if (remoteId == 900003 &&
                                !hasArticles(articleCategory)) {
                            continue;
                        }

                        if (ancillary > 0) {

                            String url = getAffiliateUrl(ancillary);

                            if (AppUtils.isNullOrEmpty(url))
                                continue;

                            if (url != null) {
                                if (url.startsWith("mtrip://tag/")) {
                                    String tagId = url.substring(12);
                                    int scope = Integer.valueOf(tagId);
                                    scope = getFirstAttractionIdByTag(scope);
                                    if (scope <= 0) {
                                        continue;
                                    }
                                }
                                else if (url.startsWith("mtrip://subjects?type=")) {
                                    String type = url.substring(22);
                                    if (!hasActiveAttractionOfType(type) && !hasArticleOfType(type)) {
                                        continue;
                                    }
                                }
                            }

                            if (url.startsWith("mtrip://poi_tracker")) {
                                AncillaryInfo ancillaryInfo = getAncillaryInfo(ancillary);
                                String ancillaryTitle = "";
                                if (ancillaryInfo != null) {
                                    ancillaryTitle = ancillaryInfo.title;
                                }
                                cursor.addRow(new Object[] {
                                        cursor.getCount(),
                                        ancillaryTitle,
                                        ancillaryInfo.color,
                                        900011,
                                        ancillaryInfo.color == 0
                                                ? AppUtils.getColor(context,
                                                R.color.guideTextColor)
                                                : defaultLightColor,
                                        ancillaryInfo.symbol,
                                        "GEOFENCE",
                                        ancillary,
                                        ""
                                });
                                continue;
                            }
                            AncillaryInfo ancillaryInfo = getAncillaryInfo(ancillary);
                            String ancillaryTitle = "";
                            if (ancillaryInfo != null) {
                                ancillaryTitle = ancillaryInfo.title;
                            }

                            cursor.addRow(new Object[] {
                                    cursor.getCount(),
                                    ancillaryTitle,
                                    ancillaryInfo.color,
                                    900012,
                                    ancillaryInfo.color == 0
                                            ? AppUtils.getColor(context,
                                            R.color.guideTextColor)
                                            : defaultLightColor,
                                    ancillaryInfo.symbol,
                                    "ZANCILLARY",
                                    ancillary,
                                    ""
                            });
                            continue;
                        }

                        if (articleCategory > 0) {


                            int ei = getMtripId(articleCategory, "ZARTICLECATEGORY");
                            ArticleItem articlecategory = getArticleCategory(articleCategory);

                            String n1 = "";
                            if (articlecategory != null) {
                                n1 = articlecategory.title;
                            }

                            int objectType = 900003;

                            int articleId = getArticleId(selectBoundingBox(false,
                                    false, false, false).areaId,ei);

                            if (articleId > 0 || getArticlesForTrips(String.valueOf(ei)).size() > 0) {
                                if (articlecategory == null || AppUtils.isNullOrEmpty(articlecategory.symbol)) {
                                    cursor.addRow(new Object[] {
                                            cursor.getCount(),
                                            n1,
                                            articlecategory != null ? articlecategory.color : 0,
                                            objectType,
                                            articlecategory != null && articlecategory.color == 0 ? mTextColor : defaultLightColor,
                                            ei == 20 ? "\u00e4"
                                                    : articlecategory != null && !AppUtils.isNullOrEmpty(articlecategory.symbol) ? articlecategory.symbol
                                                    : "r", "none", ei, "" });
                                } else {

                                    if (articlecategory.color == 0) {
                                        cursor.addRow(new Object[] {
                                                cursor.getCount(),
                                                n1,
                                                articlecategory.color,
                                                900012,
                                                mTextColor,
                                                ei == 20 ? "\u00e4"
                                                        : articlecategory.symbol, "none", ei, "" });
                                    } else {
                                        cursor.addRow(new Object[] {
                                                cursor.getCount(),
                                                n1,
                                                articlecategory.color,
                                                900012,
                                                -1,
                                                ei == 20 ? "\u00e4"
                                                        : articlecategory.symbol, "none", ei, "" });
                                    }
                                }
                            }
                            continue;
                        }

                        if ("coupon"
                                .equalsIgnoreCase(indexString)) {
                            if (!hasRows(remoteId)) {
                                continue;
                            }
                        }
                        else if ("upgrade".equalsIgnoreCase(specific)) {
                            if (isGuKowAdField) {
                                cursor.addRow(new Object[] {
                                        cursor.getCount(),
                                        context.getString(R.string.Premium_Guide),
                                        AppUtils.getColor(context,
                                                R.color.upgradeColor),
                                        900009,
                                        defaultLightColor,
                                        "8", "none", -1, "" });
                            }
                            continue;
                        }
                        else if ("add_place".equalsIgnoreCase(specific)) {
                            cursor.addRow(new Object[] {
                                    cursor.getCount(),
                                    context.getString(R.string.Add_a_place),
                                    0,
                                    900006,
                                    mTextColor,
                                    "=",
                                    "none", -1, "" });
                            continue;
                        }
                        else if (!AppUtils.isNullOrEmpty(specific) && specific.contains("###")) {
                            try {
                                String[] parts = specific.split("###");
                                if (parts[0].toLowerCase().startsWith("tag")) {
                                    int tagId = Integer.valueOf(parts[1]);

                                    OsmTag tag = loadSubjectInfo(getFirstAttractionIdByTag(tagId));
                                    if (tag != null) {
                                        String tagName = getTagName(tagId);
                                        cursor.addRow(new Object[] {
                                                cursor.getCount(),
                                                AppUtils.isNullOrEmpty(tagName) ? tag.value
                                                        : tagName,
                                                tag.minZoom, remoteId, tag.maxZoom,
                                                tag.key, specific, -1, "" });
                                    }
                                }
                                else if (parts[0].toLowerCase().startsWith("article")) {
                                    int atId = Integer.valueOf(parts[1]);
                                    atId = getArticleCategory2(atId);

                                    int atId2 = Integer.valueOf(parts[1]);
                                    atId2 = getPrimaryKey(atId2, "ZARTICLE");

                                    Article article = getArticleForLanguage(atId2);

                                    if (article == null) {
                                        // articles without description are not displayed
                                        continue;
                                    }

                                    if (AppUtils.isNullOrEmpty(article.textHtml)) {
                                        // articles without description are not displayed
                                        continue;
                                    }

                                    ArticleItem articlecategory = getArticleCategory(atId);

                                    String articleTitle = "";
                                    if (article != null)
                                        articleTitle = article.title;

                                    if (AppUtils.isNullOrEmpty(articleTitle)) {
                                        articleTitle = articlecategory != null ? articlecategory.title : "";
                                    }

                                    if (articlecategory == null || AppUtils.isNullOrEmpty(articlecategory.symbol)) {
                                        cursor.addRow(new Object[] {
                                                cursor.getCount(),
                                                articleTitle,
                                                articlecategory != null ? articlecategory.color : 0,
                                                900003,
                                                articlecategory != null && articlecategory.color == 0 ? mTextColor : defaultLightColor,
                                                atId == 20 ? "\u00e4"
                                                        : articlecategory != null && !AppUtils.isNullOrEmpty(articlecategory.symbol) ? articlecategory.symbol
                                                        : "r",
                                                specific, atId, "" });
                                    } else {
                                        if (articlecategory.color == 0) {
                                            cursor.addRow(new Object[] {
                                                    cursor.getCount(),
                                                    articleTitle,
                                                    articlecategory.color,
                                                    900012,
                                                    mTextColor,
                                                    atId == 20 ? "\u00e4"
                                                            : articlecategory.symbol, specific, atId, "" });
                                        } else {
                                            cursor.addRow(new Object[] {
                                                    cursor.getCount(),
                                                    articleTitle,
                                                    articlecategory.color,
                                                    900012,
                                                    -1,
                                                    atId == 20 ? "\u00e4"
                                                            : articlecategory.symbol, specific, atId, "" });
                                        }
                                    }

                                }
                            } catch (Exception e) {
                                AppUtils.logException(e, false);
                            }

                            continue;
                        }
                        else if ("more_guides".equalsIgnoreCase(specific)) {
                            indexStringPos = 900007;
                            symbol = "u";
                            cursor.addRow(new Object[] {
                                    cursor.getCount(),
                                    context.getString(R.string.Other_destinations),
                                    AppUtils.isNullOrEmpty(bgcolor) ? 0
                                            : Color.parseColor(bgcolor),
                                    indexStringPos,
                                    AppUtils.isNullOrEmpty(txcolor) ? mTextColor
                                            : Color.parseColor(txcolor),
                                    symbol, indexString, -1, "" });
                            continue;
                        }

                        String title = "";
                        if ("booking_hotel".equalsIgnoreCase(specific))
                            title = context.getString(R.string.Book_your_hotel);
                        else
                            title = guideCursor.getString(guideCursor.getColumnIndex("ZSUBJECT_TRANSLATION"));

                        cursor.addRow(new Object[] {
                                cursor.getCount(),
                                title,
                                (remoteId == 900003 ? 0
                                        : AppUtils.isNullOrEmpty(bgcolor) ? 0
                                        : Color.parseColor(bgcolor)),
                                remoteId,
                                (AppUtils.isNullOrEmpty(txcolor) || remoteId == 900003 ? mTextColor
                                        : Color.parseColor(txcolor)),
                                AppUtils.isNullOrEmpty(symbol) ? Constants.DEFAULT_SYMBOL : symbol,
                                indexString, -1, guideCursor.getString(guideCursor.getColumnIndex("ZNAME")) });
                    } catch (Exception e) {
                        AppUtils.logException(e, false);
                    }
                }
                return cursor;
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            if (guideCursor != null)
                guideCursor.close();
        }
        return null;
    }

    private boolean hasArticles(int articleCategory) {
        Cursor cursor = null;
        boolean b = false;
        try {
            cursor = database2
                    .rawQuery(" select  count(zarticle.z_pk)"
                            + " from zarticle"
                            + " left join ZARTICLECATEGORY on ZARTICLECATEGORY.z_pk = zarticle.ZARTICLECATEGORY "
                            + " where zarticle.ZARTICLECATEGORY=" + articleCategory);

            if (cursor != null && cursor.moveToFirst()) {
                int c = cursor.getInt(0);
                b = c > 0;
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return b;
    }


    private ArticleItem getArticleCategory(int categoryId) {
        Cursor cursor = null;
        try {
            cursor = database2.rawQuery(
                    "select "+QueryColumns.translatedOrDefault("ZARTICLECATEGORYTRANSLATION.zname","ZARTICLECATEGORY.zname")+",ZARTICLECATEGORY.zcolor,ZARTICLECATEGORY.zsymbol  " +
                            " from ZARTICLECATEGORY  left join ZARTICLECATEGORYTRANSLATION on " +
                            "ZARTICLECATEGORYTRANSLATION.zarticlecategory=zarticlecategory.z_pk " +
                            " and ZARTICLECATEGORYTRANSLATION.zlanguage='" + language + "' " +
                            "where  ZARTICLECATEGORY.z_pk=" + categoryId);
            if (cursor != null && cursor.moveToFirst()) {
                ArticleItem item = new ArticleItem();
                String bg = cursor.getString(1);
                String symbol = cursor.getString(2);
                item.symbol = AppUtils.isNullOrEmpty(symbol) ? "" :
                        GuideUtils.intToHexChar(cursor.getInt(2));
                item.color = !AppUtils.isNullOrEmpty(bg) ? Color.parseColor("#" + bg) : 0;
                item.id = categoryId;
                item.title = cursor.getString(0);
                return item;
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;

    }

    // ═══════════════════════════════════════════════════════════════════════
    // Lookups the screens, services and tasks ask for by these names
    // ═══════════════════════════════════════════════════════════════════════

    /** Language code the guide content is read in. */
    public final String getCurrentLanguage() {
        return this.language;
    }

    /** Sets the language the content is read in; the guide's first language when it lacks that one. */
    public final void open(String languageCode, boolean keepCachedTrip) {
        rawQuery(languageCode);
        if (!keepCachedTrip) {
            resetContentPeriod();
        }
    }

    public final int getId() {
        return isOpen();
    }

    public final String getProductId() {
        return getGuideSku();
    }

    public final String getGuideId() {
        return getNormalizedGuideSku();
    }

    /** Whether a tour of the subject exists: {found, its picture, its server id}. */
    /** Name of the guide's place, or of an attraction (by primary key). */
    public final String getLocationName(boolean isBlank) {
        String name = getGuideName(isBlank);
        return name == null ? "" : name;
    }

    public final String getLocationName(int attractionId) {
        return getAttractionName2(attractionId);
    }

    public final String getName(int id, String table) {
        if ("zattraction".equalsIgnoreCase(table)) {
            return getAttractionName2(id);
        }
        Cursor cursor = null;
        try {
            cursor = database2.rawQuery("select zname from " + table + " where z_pk=" + id);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return "";
    }

    /** Server id of an attraction, the key the journal stores it under. */
    public final int getPoiKey(int attractionId) {
        return getAttractionIdMtrip(attractionId);
    }

    /** Primary key of the row of table with the given server id. */
    public final int getPoiAttribute(int idMtrip, String table) {
        return tableExists(String.valueOf(idMtrip), table);
    }

    /** Link of the description of the attraction with the given server id. */
    public final String getPoiLink(int idMtrip) {
        return getDescriptionLink(tableExists(String.valueOf(idMtrip), "zattraction"), language);
    }

    /** Name of an attraction in the given language, else in its own name. */
    public final String translate(int attractionId, String languageCode) {
        Cursor cursor = null;
        try {
            cursor = database2.rawQuery("select " + QueryColumns.translatedOrDefault("ZTRANSLATION.ZNAME", "ZATTRACTION.ZNAME")
                    + " from zattraction left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk and ZTRANSLATION.zlanguage like '"
                    + String.valueOf(languageCode).replace("'", "''") + "' where zattraction.z_pk=" + attractionId);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /** Translated name of the subject of an attraction. */
    public final String getTitleForPoi(int attractionId) {
        return getSubjectName(getSubjectIdOfAttraction(attractionId));
    }

    public final String getSubjectName(int subjectIdMtrip) {
        return getSubjectInfo(subjectIdMtrip).subtitle;
    }

    /** Last time the guide content was updated, in milliseconds. */
    public final long getTimestamp() {
        long seconds = getUpdateTimestamp();
        return seconds > 0 ? Utils.toDate(seconds, false).getTime() : 0L;
    }

    /** Picture record of a new user picture: it belongs to the current trip and is shared with it. */
    public final PointOfInterest getCurrentProfile() {
        ContentPeriod trip = getTripPlan();
        PointOfInterest picture = new PointOfInterest();
        picture.rank = trip.id;
        picture.isActive = trip.shouldShare;
        return picture;
    }

    // ── Attractions ──

    public final PointOfInterest2 getPoi(int attractionId) {
        return loadAttraction(attractionId);
    }

    public final PointOfInterest2 getPoiById(int attractionId) {
        return loadAttraction(attractionId);
    }

    /** The picture record of an image file (or of a picture primary key). */
    public final PointOfInterest findPoi(String imageFileName, int pictureId, boolean poi) {
        return loadPicture(imageFileName, pictureId, poi);
    }

    /** First active row of table whose subject has the given server id. */
    public final int findIdByType(int subjectIdMtrip, String table) {
        return findPkByWhere(table + ".zsubject in (select zsubject.z_pk from zsubject where zsubject.zidmtrip=" + subjectIdMtrip + ") and "
                + table + ".ZISACTIVE=1 order by " + table + ".zpopularityrank desc", table);
    }

    /** Coordinates of the active attractions of the guide's city, to frame the map on them. */
    public final ArrayList<a_2> getAllPois() {
        ArrayList<a_2> points = new ArrayList<a_2>();
        Cursor cursor = null;
        try {
            cursor = database2.query("zattraction", " left join zsubject on zattraction.zsubject=zsubject.z_pk " + getCityJoinClause(),
                    new String[]{"zattraction.zlatitude", "zattraction.zlongitude"},
                    " zattraction.ZISACTIVE=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) and zsubject.ZSHOW_ON_MAP=1 "
                            + getCityFilterClause(false, true), new String[0], null);
            while (cursor != null && cursor.moveToNext()) {
                if (GeoUtils.isValidCoordinate(cursor.getDouble(0), cursor.getDouble(1))) {
                    points.add(new a_2(cursor.getDouble(0), cursor.getDouble(1)));
                }
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return points;
    }

    public final void loadLocations(GeoBounds bounds, List<OsmLocation> locations, AbstractMarkerMapView mapView, ArrayList<Integer> subjectIds) {
        List<f> items = loadTopAttractions(bounds, new ArrayList<f>(), mapView, subjectIds);
        for (Object item : items) {
            if (item instanceof OsmLocation) {
                locations.add((OsmLocation) item);
            }
        }
    }

    public final void loadLocations(GeoBounds bounds, List<OsmLocation> locations, AbstractMarkerMapView mapView) {
        loadLocations(bounds, locations, mapView, null);
    }

    /** Subjects with attractions around an attraction, the attraction itself left out. */
    public final Cursor queryNearByPlaces(PointOfInterest2 poi, int attractionId) {
        return getNearbyGuideItemsExcluding(poi, attractionId);
    }

    /** The map legend: every subject with located places, switched on or off (ZSHOW_ON_MAP). */
    public final Cursor getMapCategoryCursor() {
        return getSubjectsWithLocation();
    }

    public final GeoBounds getMapBounds(boolean isFirstStart, boolean startWithMainCity, boolean checkIfDownloadDeleted) {
        return selectBoundingBox(isFirstStart, startWithMainCity, checkIfDownloadDeleted, false);
    }

    /** The tours that stop at an attraction. */
    public final ArrayList<PointOfInterest2> getSuggestedTours(int attractionId) {
        return readAttractionList(queryTourAttractions(attractionId), false);
    }

    /** The coupons of an attraction; each carries the coupon subject's name as its title. */
    public final ArrayList<PointOfInterest2> getRelatedCoupons(int attractionId) {
        return readAttractionList(queryCouponAttractions(attractionId), true);
    }

    private static ArrayList<PointOfInterest2> readAttractionList(Cursor cursor, boolean coupons) {
        ArrayList<PointOfInterest2> items = new ArrayList<PointOfInterest2>();
        try {
            while (cursor != null && cursor.moveToNext()) {
                PointOfInterest2 item = new PointOfInterest2(cursor.getInt(cursor.getColumnIndex("_id")));
                item.name = cursor.getString(cursor.getColumnIndex("ZA_ZNAME"));
                item.setLatitude(cursor.getDouble(cursor.getColumnIndex("ZA_ZLATITUDE")));
                item.setLongitude(cursor.getDouble(cursor.getColumnIndex("ZA_ZLONGITUDE")));
                if (coupons) {
                    item.subjectLabel = cursor.getString(cursor.getColumnIndex("ZSUBJECT_TRANSLATION"));
                }
                items.add(item);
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

    /** Web links of an attraction from its visible sources. */
    public final ArrayList<String> getSocialLinks(int attractionId) {
        ArrayList<String> links = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = database2.rawQuery("select ZSOURCE.zurl from zsource left join ZSOURCETYPE on zsource.ZSOURCETYPE=ZSOURCETYPE.z_pk "
                    + " where ZSOURCETYPE.zvisible=1 and ZSOURCE.ZPOI=" + attractionId + " and ZSOURCE.zurl is not null and ZSOURCE.zurl not like '' ");
            while (cursor != null && cursor.moveToNext()) {
                links.add(cursor.getString(0));
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return links;
    }

    /** Whether a picture is used on a post card. */
    public final boolean isSaved(String imageFileName) {
        Cursor cursor = null;
        try {
            cursor = database2.query("ZPOSTCARD", new String[]{"Z_PK"}, "ZPICTURE like ?", new String[]{String.valueOf(imageFileName)});
            return cursor != null && cursor.moveToFirst();
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    // ── Articles ──

    /** Title and html body of an article; the guide's default article for -1. */
    public final String[] getPageContent(int articleId) {
        Article article = articleId > 0 ? getArticleDescription(articleId) : getDefaultArticle();
        if (article == null) {
            return null;
        }
        String title = "";
        Cursor cursor = null;
        try {
            cursor = database2.rawQuery("select ZARTICLE.ZTITLE from ZARTICLE where ZARTICLE.Z_PK=" + (articleId > 0 ? articleId : article.articleId));
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                title = cursor.getString(0);
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return new String[]{title, article.textHtml};
    }

    // ── Trip ──

    public final ContentPeriod getCurrentPeriod() {
        return getTripPlan();
    }

    public final ContentPeriod getCurrentPeriod(boolean excludeTemplates) {
        return loadActiveTrip(excludeTemplates);
    }

    public final ContentPeriod getCurrentTrip() {
        return getTripPlan();
    }

    public final ContentPeriod getCurrentTrip(boolean prependVisitToNew, boolean markOfflineEnabled, boolean onlyNonTemplateActive) {
        return loadActiveTrip(prependVisitToNew, markOfflineEnabled, onlyNonTemplateActive);
    }

    public final ContentPeriod getCurrentTrip(boolean prependVisitToNew, boolean markOfflineEnabled, boolean onlyNonTemplateActive, boolean cached) {
        return cached ? getTripPlan() : loadActiveTrip(prependVisitToNew, markOfflineEnabled, onlyNonTemplateActive);
    }

    /** Forgets the cached trip, so the next read loads it again. */
    public final void resetContentPeriod() {
        PreferencesHelper.getInstance(context).setCurrentPeriod(null);
    }

    public final void refresh() {
        resetContentPeriod();
    }

    /** Empties the list of attractions reached by a geofence. */
    public final void reset() {
        clearValues();
        try {
            values.put("ZGEOFENCE_POSITION", Integer.valueOf(0));
            values.put("ZGEOFENCE_NOTIFIED", Integer.valueOf(0));
            database2.update("zattraction", "ZGEOFENCE_POSITION>0", values);
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            clearValues();
        }
    }

    public final Cursor getTripsCursor(boolean upcoming) {
        return upcoming ? getTripListCursor() : getRecentTripCursor();
    }

    /** Product skus of the guide's cities, one per uploaded suggestion batch. */
    public final ArrayList<String> getTripKeys() {
        ArrayList<String> keys = getGuideCityProductSkus();
        return keys == null ? new ArrayList<String>() : keys;
    }

    /** The days of the current trip, from its first to its last. */
    public final ArrayList<Date> getTripDates() {
        ArrayList<Date> dates = new ArrayList<Date>();
        ContentPeriod trip = getTripPlan();
        long first = Math.min(trip.getStartMillis(), trip.getEndMillis());
        long last = Math.max(trip.getStartMillis(), trip.getEndMillis());
        if (first <= 0) {
            return dates;
        }
        Calendar day = Calendar.getInstance();
        day.setTime(Utils.startOfDayOfDate(new Date(first)));
        while (day.getTimeInMillis() <= last && dates.size() < 366) {
            dates.add(day.getTime());
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return dates;
    }

    /** The starting point of an itinerary: an attraction, or the first day's accommodation for the starting point -8. */
    public final PointOfInterest2 queryCategoryAttraction(int startPointId, int tripId, boolean currentDayAttraction) {
        if (startPointId > 0) {
            return loadAttractionSummary(startPointId);
        }
        return getVisitAttraction(1, tripId, currentDayAttraction);
    }

    /** The periods of a day (the rows the trip lists read: id, accommodation flag, position, name), in their order. */
    public final Cursor queryVisits() {
        return getPeriodsCursor();
    }

    /** The main trip's visits of a day in a period, with what the trip lists show of their attractions. */
    public final Cursor queryPoiDetails(int dayNumber, int periodType) {
        return getVisitsCursor(dayNumber, periodType);
    }

    public final void saveSelectedDay(int dayNumber, int periodType, int tripId, int shareId) {
        updateDayAndPeriod(dayNumber, periodType, tripId, shareId);
    }

    public final void saveSelectedDay(int dayNumber, int tripId, int shareId) {
        updateCurrentDay(dayNumber, tripId, shareId);
    }

    // ── User contributions ──

    /** Stores a correction the user suggests for an attraction (one column per kind of information). */
    public final Boolean saveToTrip(int attractionIdMtrip, String text, int htmlSourceCode) {
        clearValues();
        try {
            // the kind is an HtmlSource code (SaveToTripTask files the other reports under TRANSPORT_INFOS)
            String column;
            if (htmlSourceCode == com.velbevik.time.HtmlSource.CONTACT_INFOS.code) {
                column = "ZCONTACTINFOS";
            } else if (htmlSourceCode == com.velbevik.time.HtmlSource.OPENING_HOURS.code) {
                column = "ZOPENINGHOURS";
            } else if (htmlSourceCode == com.velbevik.time.HtmlSource.PRICING_INFOS.code) {
                column = "ZPRICINGINFOS";
            } else {
                column = "ZTRANSPORTINFOS";
            }
            values.put("ZIDMTRIP", Integer.valueOf(attractionIdMtrip));
            values.put(column, text);
            markModified(false, values);
            return Boolean.valueOf(database2.insert("ZSUGGESTPOICORRECTION", values) > 0);
        } catch (Throwable e) {
            AppUtils.logException(e, false);
            return Boolean.FALSE;
        } finally {
            clearValues();
        }
    }

    public final void deletePoiCorrections() {
        try {
            database2.tableExists("ZSUGGESTPOICORRECTION", null);
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        }
    }

    /** Next free position among all pictures. */
    public final int getNextPicturePosition() {
        Cursor cursor = null;
        try {
            cursor = database2.rawQuery("select max(ZPOSITION) from zpicture");
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0) + 1;
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /** Whether the user's account has an e-mail address stored. */
    public final Boolean cachedAddress() {
        AccountPrefs settings = getSettings();
        return Boolean.valueOf(settings != null && !AppUtils.isNullOrEmpty(settings.getEmail(context)));
    }

    // ── Guide menu ──

    /** Subjects linked to an itinerary period type; only the subjects with active attractions in the guide's city and the app's own entries. */
    private String buildCityFilter() {
        return " zsubject.zidmtrip>=900000 or zsubject.z_pk in (select zattraction.zsubject from zattraction " + getCityJoinClause()
                + " where zattraction.ZISACTIVE=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) " + getCityFilterClause(false, true) + ") ";
    }

    /** The attractions of a subject (by its server id), the first one only when onlyOne. */
    public final Cursor getSubjectCursor(int subjectIdMtrip, boolean onlyOne) {
        return database2.query("zattraction", " left join zsubject on zattraction.zsubject=zsubject.z_pk " + getCityJoinClause(),
                new String[]{"zattraction.z_pk as _id"},
                " zsubject.zidmtrip=" + subjectIdMtrip + " and zattraction.ZISACTIVE=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) "
                        + getCityFilterClause(false, true) + (onlyOne ? " limit 1" : ""), new String[0], null);
    }

    /** Whether an attraction (primary key) belongs to the subject with the given server id. */
    public final boolean hasSubject(int attractionId, int subjectIdMtrip) {
        return getSubjectIdOfAttraction(attractionId) == subjectIdMtrip;
    }

    /** Whether a home menu article category has an article in the app's language. */
    public final boolean hasGuideData(int articleCategoryIdMtrip) {
        return !getArticlesForTrips(String.valueOf(articleCategoryIdMtrip)).isEmpty();
    }

    /** Web link of a home menu entry: its first article's external link. */
    public final String getGuideUrl(int articleCategoryIdMtrip) {
        ArrayList<ArticleItem> articles = getArticlesForTrips(String.valueOf(articleCategoryIdMtrip));
        if (articles.isEmpty()) {
            return "";
        }
        Article article = getArticleDescription((int) articles.get(0).id);
        return article == null || article.externalLink == null ? "" : String.valueOf(article.externalLink);
    }

    /** Html page of the overview article of a subject. */
    public final String getOverviewPath(int subjectIdMtrip) {
        Cursor cursor = null;
        try {
            cursor = database2.rawQuery("select ZDESCRIPTION.ZEXTERNALLINK from zarticle left join zsubject on zsubject.z_pk=zarticle.zsubject "
                    + " left join ZDESCRIPTION on ZDESCRIPTION.zarticle=zarticle.z_pk and ZDESCRIPTION.zlanguage like '" + language + "' "
                    + " where zsubject.zidmtrip=" + subjectIdMtrip + " order by zarticle.zposition limit 1");
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return "";
    }

    // ── Content updates ──

    /** Time stamp of the last content update applied, in server seconds: it changes with each update. */
    public final int getVersion() {
        return (int) getUpdateTimestamp();
    }

    /** Brings the data derived from the content up to date after an update. */
    public final void updateVersion() {
        updateAttractionActivity();
        resetContentPeriod();
    }

    public final boolean execSql(String sql) {
        return hasResults(sql);
    }

    /** Returns 0 when the guide data of this dao is in place. */
    public final int downloadTrip(Context context2, boolean force) {
        if (!force && database2 != null && database2.isOpen()) {
            return 0;
        }
        downloadGuideIfNeeded();
        return database2 != null && database2.isOpen() ? 0 : -1;
    }

    // ═══════════════════════════════════════════════════════════════════════
    // More lookups of the trip, map and article screens
    // ═══════════════════════════════════════════════════════════════════════

    public final PointOfInterest2 findPoi(int attractionId) {
        return loadAttraction(attractionId);
    }

    /** The most popular active attraction of a subject (by its server id). */
    public final PointOfInterest2 getPoiByType(int subjectIdMtrip, boolean summaryOnly) {
        int attractionId = findIdByType(subjectIdMtrip, "zattraction");
        if (attractionId <= 0) {
            return null;
        }
        return summaryOnly ? loadAttractionSummary(attractionId) : loadAttraction(attractionId);
    }

    public final a_2 getLocation(int attractionId) {
        return loadAttractionSummary(attractionId);
    }

    /** Where the user stays on the current day of the main trip. */
    public final a_2 getMapPosition() {
        return loadCurrentAccommodation();
    }

    public final PointOfInterest2 getSelectedPoi() {
        return loadCurrentAccommodation();
    }

    public final ArrayList<a_2> getPoints() {
        return getAllPois();
    }

    public final ArrayList<ArrayList<a_2>> getPaths(Integer streetIndex, Context context2) {
        return readStreetPolylines(streetIndex.intValue(), context2);
    }

    public final ArrayList<ArrayList<a_2>> getRoute(int streetIndex, Context context2) {
        return readStreetPolylines(streetIndex, context2);
    }

    public final ArrayList<ArrayList<a_2>> getPoiById(int streetIndex, Context context2) {
        return readStreetPolylines(streetIndex, context2);
    }

    /** The category (server id) an attraction belongs to. */
    public final int getCategoryIdFor(int attractionId) {
        Cursor cursor = null;
        try {
            cursor = database2.query("zattraction", " left join ZCATEGORY on ZCATEGORY.Z_PK=zattraction.ZCATEGORY ",
                    new String[]{"ZCATEGORY.ZIDMTRIP"}, "zattraction.z_pk=" + attractionId, new String[0], null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    /** The active attractions of a subject inside the bounds, but the ones listed (comma separated primary keys). */
    public final Cursor queryPoiDetails(int subjectIdMtrip, String excludedIds, GeoBounds bounds) {
        try {
            String where = " zattraction.ZISACTIVE=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) and zsubject.zidmtrip=" + subjectIdMtrip
                    + (AppUtils.isNullOrEmpty(excludedIds) ? "" : " and zattraction.z_pk not in (" + excludedIds + ")");
            if (bounds != null) {
                where += " and zattraction.zlatitude between " + bounds.south + " and " + bounds.north
                        + " and zattraction.zlongitude between " + bounds.west + " and " + bounds.east;
            }
            return database2.query("zattraction", " left join zsubject on zattraction.zsubject=zsubject.z_pk "
                            + " left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk and ZTRANSLATION.zlanguage like '" + language + "'",
                    new String[]{"zattraction.z_pk as _id", "zattraction.zlatitude", "zattraction.zlongitude", "zsubject.zidmtrip", "zattraction.zrating",
                            QueryColumns.attractionNameColumn(), "zsubject.ZA_MAINCOLOR", "zsubject.ZSYMBOL"},
                    where, new String[0], "zattraction.zpopularityrank asc");
        } catch (Throwable e) {
            AppUtils.logException(e, false);
            return null;
        }
    }

    /** The pictures the user took on the day of the date, inside the bounds (anywhere for null). */
    public final List<JournalItem> getMarkers(long dateMillis, GeoBounds bounds) {
        ArrayList<JournalItem> items = new ArrayList<JournalItem>();
        long start = Utils.startOfDayOfDate(new Date(dateMillis)).getTime();
        long end = start + 24L * 60L * 60L * 1000L;
        Cursor cursor = null;
        try {
            String where = " (zpicture.zidmtrip is null or zpicture.zidmtrip=0) and zpicture.zdate>=" + start + " and zpicture.zdate<" + end;
            if (bounds != null) {
                where += " and zpicture.zlatitude between " + bounds.south + " and " + bounds.north
                        + " and zpicture.zlongitude between " + bounds.west + " and " + bounds.east;
            }
            cursor = database2.query("zpicture", " left join zattraction on zattraction.z_pk=zpicture.zattraction ",
                    new String[]{"zpicture.z_pk", "zpicture.zimagefilename", "zpicture.zcaption", "zpicture.zlatitude", "zpicture.zlongitude", "zattraction.zname"},
                    where, new String[0], "zpicture.zdate");
            while (cursor != null && cursor.moveToNext()) {
                JournalItem item = new JournalItem();
                item.id = cursor.getInt(0);
                item.type = 900002;
                item.picturePath = cursor.getString(1);
                item.detail = cursor.getString(2);
                item.latitude = cursor.getDouble(3);
                item.longitude = cursor.getDouble(4);
                item.title = cursor.getString(5);
                items.add(item);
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

    /** The subjects shown on the map, with their colour and symbol. */
    public final Cursor queryPois() {
        return getMapSubjects();
    }

    /** The active attractions inside the bounds (all of them for null), with their subject's colour. */
    public final Cursor queryPoiLocations(GeoBounds bounds) {
        try {
            String where = " zattraction.ZISACTIVE=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) and zsubject.ZSHOW_ON_MAP=1 ";
            if (bounds != null) {
                where += " and zattraction.zlatitude between " + bounds.south + " and " + bounds.north
                        + " and zattraction.zlongitude between " + bounds.west + " and " + bounds.east;
            }
            return database2.query("zattraction", " left join zsubject on zattraction.zsubject=zsubject.z_pk  left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY "
                            + getCategoryJoinClause() + getCityJoinClause()
                            + " left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk and ZTRANSLATION.zlanguage like '" + language + "'",
                    QueryColumns.attractionDetailColumns, where + getCityFilterClause(false, true), new String[0], null);
        } catch (Throwable e) {
            AppUtils.logException(e, false);
            return null;
        }
    }

    // ── Bounds ──

    public final GeoBounds buildBounds(boolean isFirstStart, boolean startWithMainCity, boolean checkIfDownloadDeleted) {
        return selectBoundingBox(isFirstStart, startWithMainCity, checkIfDownloadDeleted, false);
    }

    public final GeoBounds getBounds(boolean isFirstStart, boolean startWithMainCity, boolean checkIfDownloadDeleted) {
        return selectBoundingBox(isFirstStart, startWithMainCity, checkIfDownloadDeleted, false);
    }

    public final GeoBounds getCurrentBounds(boolean isFirstStart, boolean startWithMainCity, boolean checkIfDownloadDeleted) {
        return selectBoundingBox(isFirstStart, startWithMainCity, checkIfDownloadDeleted, false);
    }

    public final GeoBounds getBounds(boolean searchSpots, boolean ordered) {
        return loadBoundingBox(searchSpots, ordered);
    }

    public final int getCityId(int cityAreaPk) {
        return getCityIdByAreaPk(cityAreaPk);
    }

    public final boolean hasCityArea() {
        return this.useCityArea;
    }

    /** The main city area, as a home menu entry. */
    public final OsmTag getCityArea() {
        Cursor cursor = null;
        try {
            cursor = database2.query("zcityarea", " left join ZCITYAREATRANSLATION on ZCITYAREATRANSLATION.zcityarea=zcityarea.z_pk and ZCITYAREATRANSLATION.zlanguage='" + language + "' ",
                    new String[]{"zcityarea.zidmtrip", QueryColumns.translatedOrDefault("ZCITYAREATRANSLATION.zname", "zcityarea.zname")},
                    "zcityarea.zismain=1", new String[0], "zcityarea.zposition");
            if (cursor != null && cursor.moveToFirst()) {
                OsmTag tag = new OsmTag();
                tag.typeId = cursor.getInt(0);
                tag.value = cursor.getString(1);
                return tag;
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /** The city areas of the guide, as menu entries. */
    public final List<GuideCategory> getCityAreas() {
        ArrayList<GuideCategory> areas = new ArrayList<GuideCategory>();
        Cursor cursor = null;
        try {
            cursor = database2.query("zcityarea", " left join ZCITYAREATRANSLATION on ZCITYAREATRANSLATION.zcityarea=zcityarea.z_pk and ZCITYAREATRANSLATION.zlanguage='" + language + "' ",
                    new String[]{"zcityarea.zidmtrip", QueryColumns.translatedOrDefault("ZCITYAREATRANSLATION.zname", "zcityarea.zname"), "zcityarea.zismain"},
                    null, new String[0], "zcityarea.zposition");
            while (cursor != null && cursor.moveToNext()) {
                OsmTag tag = new OsmTag();
                tag.typeId = cursor.getInt(0);
                tag.value = cursor.getString(1);
                areas.add(new GuideCategory(cursor.getInt(2) == 1, tag));
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return areas;
    }

    /** The favourites list (a subject of its own) when it holds anything, else -1. */
    public final int getFavoriteListId() {
        return hasFavoriteAttractions() ? 900001 : -1;
    }

    /** Whether the user has added a private place. */
    public final boolean hasPrivatePoi() {
        return hasResults("select z_pk from zattraction where zisprivate=1 and (zidmtrip is null or zidmtrip=0) and zisactive=1 limit 1");
    }

    // ── Currencies, languages, labels ──

    public final ArrayList<String> getLanguages() {
        return getLanguageCodes();
    }

    /** Name of a sort key. */
    public final String getLabel(String sortKey) {
        Cursor cursor = null;
        try {
            cursor = database2.query("ZSORTKEY", new String[]{"ZNAME"}, "ZSORTKEY like ?", new String[]{String.valueOf(sortKey)});
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return sortKey;
    }

    public final GuideInfo getGuideInfo(int guideIdMtrip) {
        GuideInfo info = new GuideInfo();
        info.shortName = getGuideSku();
        info.localizedTitle = getGuideName();
        info.available = guideIdMtrip <= 0 || guideIdMtrip == isOpen();
        return info;
    }

    // ── Pictures ──

    public final Bitmap getPictureBitmap(String imageFileName) {
        return ImageCache.decodeScaled(imageFileName, 0, 0, context);
    }

    /** Records that a picture has been shared. */
    public final boolean markPictureShared(String imageFileName) {
        clearValues();
        try {
            values.put("ZSHOULDSHAREONFACEBOOK", Integer.valueOf(0));
            values.put("ZSHAREDAT", Long.valueOf(Utils.convertTimezone(System.currentTimeMillis(), false)));
            return database2.update("ZPICTURE", "ZIMAGEFILENAME like ?", values, new String[]{String.valueOf(imageFileName)}) > 0;
        } catch (Throwable e) {
            AppUtils.logException(e, false);
            return false;
        } finally {
            clearValues();
        }
    }

    /** Places visited and pictures taken on the day of the date: {places, pictures}. */
    public final int[] countsFor(long dateMillis) {
        int[] counts = new int[]{0, 0};
        long start = Utils.startOfDayOfDate(new Date(dateMillis)).getTime();
        long end = start + 24L * 60L * 60L * 1000L;
        Cursor cursor = null;
        try {
            cursor = database2.rawQuery("select (select count(*) from zpoivisit where zvisited=1 and zcreatedat>=" + start + " and zcreatedat<" + end + "), "
                    + "(select count(*) from zpicture where (zidmtrip is null or zidmtrip=0) and zdate>=" + start + " and zdate<" + end + ")");
            if (cursor != null && cursor.moveToFirst()) {
                counts[0] = cursor.getInt(0);
                counts[1] = cursor.getInt(1);
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return counts;
    }

    /** The main trip's visits of an attraction. */
    public final Cursor getActivityPois(int attractionId) {
        try {
            return database2.query("zvisit", " left join ztrip on ztrip.z_pk=zvisit.ztrip ", new String[]{"zvisit.z_pk as _id", "zvisit.zdaynumber", "zvisit.zperiodtype"},
                    " ztrip.zismain=1 and zvisit.zattraction=" + attractionId, new String[0], "zvisit.zdaynumber");
        } catch (Throwable e) {
            AppUtils.logException(e, false);
            return null;
        }
    }

    // ── Articles ──

    // ── Trip, visits and periods ──

    public final ContentPeriod loadTripInfo(boolean excludeTemplates) {
        return loadActiveTrip(excludeTemplates);
    }

    public final ContentPeriod loadSettings() {
        return getTripPlan();
    }

    /** Makes sure the trip an attraction is shown with is loaded. */
    public final void loadTripForPoi(int attractionId, ActionCallback callback) {
        getTripPlan();
    }

    public final void onSelectionChanged() {
        resetContentPeriod();
    }

    /** Number of days of the main trip. */
    public final double getTripDayCount() {
        Cursor cursor = null;
        try {
            cursor = database2.query("ZTRIP", new String[]{"ZDURATION"}, "ZISMAIN=1 and ZISACTIVE=1", new String[0], null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /** The starting point (an attraction) of the main trip, or -1. */
    public final int getSelectedCount() {
        Cursor cursor = null;
        try {
            cursor = database2.query("ZTRIP", new String[]{"ZSTARTINGPOINT"}, "ZISMAIN=1 and ZISACTIVE=1", new String[0], null);
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getInt(0);
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    public final boolean hasStartPoint() {
        return getSelectedCount() > 0;
    }

    /** The attraction of the visit at a position of the current day of the main trip, or -1. */
    public final int getPoiAt(int position) {
        Cursor cursor = null;
        try {
            cursor = getVisitsOrderedByPeriod(getTripPlan().dayToShow);
            if (cursor != null && position >= 0 && cursor.moveToPosition(position)) {
                int index = cursor.getColumnIndex("ZVISIT_ZATTRACTION");
                return cursor.getInt(index >= 0 ? index : 0);
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    public final PointOfInterest2 getVisit(int attractionId) {
        return loadAttractionSummary(attractionId);
    }

    /** The accommodation of a day of a trip, as a trip item. */
    public final TripPointOfInterest getVisit(int dayNumber, int tripId, boolean currentDayAttraction) {
        PointOfInterest2 poi = getVisitAttraction(dayNumber, tripId, currentDayAttraction);
        if (poi == null) {
            return null;
        }
        TripPointOfInterest item = new TripPointOfInterest(poi.poiId);
        item.setLatitude(poi.getLatitude());
        item.setLongitude(poi.getLongitude());
        item.name = poi.name;
        item.dayNumber = dayNumber;
        return item;
    }

    /** The user's comments on a visit. */
    public final String getVisitExtra(int visitPk) {
        Cursor cursor = null;
        try {
            cursor = database2.query("ZVISIT", new String[]{"ZCOMMENTS"}, "Z_PK=" + visitPk, new String[0], null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public final Cursor getVisitsCursor(int dayNumber, int periodType) {
        return getVisitsWithPictures(dayNumber, periodType);
    }

    /** Moves the visits of a period one place down, to free the first place. */
    public final boolean shiftOrders(int dayNumber, int periodType, int tripId) {
        try {
            execSql("update zvisit set zorderinperiod=zorderinperiod+1 where zdaynumber=" + dayNumber
                    + " and zperiodtype=" + periodType + " and ztrip=" + tripId);
            touchTrip();
            return true;
        } catch (Throwable e) {
            AppUtils.logException(e, false);
            return false;
        }
    }

    /** Stores the day and period the main trip is shown at, and how its list is shown. */
    public final boolean saveTripState(int dayNumber, int periodType, int listMode, int listFilter) {
        clearValues();
        try {
            values.put("ZCURRENTDAYNUMBER", Integer.valueOf(dayNumber));
            values.put("ZCURRENTPERIOD", Integer.valueOf(periodType));
            AppPreferences preferences = AppPreferences.getInstance(context);
            preferences.setIntPref("TRIP_LIST_MODE", listMode);
            preferences.setIntPref("TRIP_LIST_FILTER", listFilter);
            return database2.update("ZTRIP", "ZISMAIN=1 and ZISACTIVE=1", values) > 0;
        } catch (Throwable e) {
            AppUtils.logException(e, false);
            return false;
        } finally {
            clearValues();
        }
    }

    /** Makes an attraction the accommodation of the current day of the main trip. */
    public final boolean selectAccommodation(int attractionId, ActionCallback callback) {
        ContentPeriod trip = getTripPlan();
        hasAccommodation(trip.id);
        return appendVisit(attractionId, trip.dayToShow, getAccommodationPeriodType(), trip.id, callback);
    }

    public final boolean registerCallback(int attractionId, ActionCallback callback) {
        return selectAccommodation(attractionId, callback);
    }

    /** Takes an attraction off the favourites. */
    public final boolean removeFromCart(boolean favorite, int attractionId) {
        return attractionId > 0 && setFavorite(favorite, attractionId);
    }

    private int getAccommodationPeriodType() {
        Cursor cursor = null;
        try {
            cursor = database2.rawQuery("select zidmtrip from zperiodtype where ZISACCOMMODATION=1 limit 1");
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    /** The period types (server ids) a subject is planned in. */
    public final ArrayList<Integer> getPeriodIds(int subjectIdMtrip) {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        Cursor cursor = null;
        try {
            cursor = database2.rawQuery("select zperiodtype.zidmtrip from ZPERIODTYPESUBJECT left join zperiodtype on zperiodtype.z_pk=ZPERIODTYPESUBJECT.zperiodtype "
                    + " left join zsubject on zsubject.z_pk=ZPERIODTYPESUBJECT.zsubject where zsubject.zidmtrip=" + subjectIdMtrip + " order by zperiodtype.zposition");
            while (cursor != null && cursor.moveToNext()) {
                ids.add(Integer.valueOf(cursor.getInt(0)));
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ids;
    }

    /** Name of a period type (by its server id). */
    public final String getPeriodName(Integer periodType) {
        Cursor cursor = null;
        try {
            cursor = database2.rawQuery("select " + QueryColumns.translatedOrDefault("ZTRANSLATION.zname", "zperiodtype.zname")
                    + " from zperiodtype left join ZTRANSLATION on ZTRANSLATION.zperiodtype=zperiodtype.z_pk and ZTRANSLATION.zlanguage like '" + language + "' "
                    + " where zperiodtype.zidmtrip=" + periodType);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return "";
    }

    public final String getPeriod(int periodType) {
        return getPeriodName(Integer.valueOf(periodType));
    }

    /** The period types, in the order of the day. */
    public final Cursor getPeriodsCursor() {
        try {
            // the trip list reads the id (0), the accommodation flag (1), the position (2) and the name (7)
            return database2.rawQuery("select zperiodtype.zidmtrip as _id, zperiodtype.ZISACCOMMODATION, zperiodtype.zposition, zperiodtype.ZCLOSEADDAFTERSELECTION, "
                    + "zperiodtype.ZADDCELLWHENEDITING, zperiodtype.ZUSEWHENNUMBERINGVISITS, zperiodtype.z_pk, " + QueryColumns.translatedOrDefault("ZTRANSLATION.zname", "zperiodtype.zname")
                    + " as ZNAME from zperiodtype "
                    + " left join ZTRANSLATION on ZTRANSLATION.zperiodtype=zperiodtype.z_pk and ZTRANSLATION.zlanguage like '" + language + "' order by zperiodtype.zposition");
        } catch (Throwable e) {
            AppUtils.logException(e, false);
            return null;
        }
    }

    /** The period type that comes after (or before) one in the day, or {@link #getNoPeriod()}. */
    private int periodBeside(int periodType, boolean next) {
        Cursor cursor = null;
        try {
            cursor = database2.rawQuery("select zidmtrip from zperiodtype where ZISACCOMMODATION!=1 and zposition " + (next ? ">" : "<")
                    + " (select zposition from zperiodtype where zidmtrip=" + periodType + ") order by zposition " + (next ? "asc" : "desc") + " limit 1");
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return getNoPeriod();
    }

    public final int nextPeriodType(int periodType) {
        return periodBeside(periodType, true);
    }

    public final int previousPeriod(int periodType) {
        return periodBeside(periodType, false);
    }

    public final int getNoPeriod() {
        return -1;
    }

    /** An accommodation period holds one visit a day: it is full once it has one on the current day. */
    public final boolean isPeriodFull(int periodType) {
        if (!isAccommodationPeriodType(periodType)) {
            return false;
        }
        ContentPeriod trip = getTripPlan();
        return hasResults("select z_pk from zvisit where ztrip=" + trip.id + " and zperiodtype=" + periodType + " and zdaynumber=" + trip.dayToShow + " limit 1");
    }

    // ── Reviews ──

    public final String getName(int attractionId) {
        return getReviewText(attractionId);
    }

    /** Name the user signs reviews with: the user info's name (region), as the rating screen and the uploads read it. */
    public final void setUserName(String name) {
        AccountPrefs user = getSettings();
        user.region = name;
        AppPreferences.getInstance(context).saveUserInfo(user, context);
    }

    /** The user: the name reviews are signed with, and (as rank) the current trip. */
    public PlaceBooking getCurrentUser() {
        PlaceBooking user = new PlaceBooking();
        user.name = getSettings().region;
        user.rank = getTripPlan().id;
        return user;
    }

    /** Number of reviews of an attraction by other travellers. */
    public final int getSkipLineCount(int attractionId) {
        Cursor cursor = null;
        try {
            cursor = database2.rawQuery("select count(*) from zreview where zattraction=" + attractionId + " and zidmtrip>0");
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /** Reports that an attraction was looked at. */
    public final void trackPoiView(int attractionId, ActionCallback callback) {
        if (callback != null) {
            PointOfInterest2 attraction = loadAttractionSummary(attractionId);
            callback.validateSimple(attraction != null ? getCategoryName2(attraction.categoryId) : "", "view_poi",
                    attraction != null ? attraction.name : String.valueOf(getMtripId(attractionId, "zattraction")));
        }
    }

    // ── Favourites of the account ──

    /** The row of a place the user added, by its share id. */
    public final int findUserPoiRowId(int shareId, String table) {
        return findPkByWhere("ZIDSHARE=" + shareId, table);
    }

    // ── Map screens ──

    /** The picture of an image file, as a bitmap. */
    public final Bitmap loadPicture(String imageFileName) {
        return getPictureBitmap(imageFileName);
    }

    /** Markers of the attractions of a subject (server id); @return the marker of the selected POI, if any. */
    public final MarkerOptions addPoiMarker(int subjectIdMtrip, ArrayList<MarkerOptions> markers, boolean favoritesOnly, BitmapDescriptor icon, int selectedPoiId) {
        return addMarkers(subjectIdMtrip, markers, favoritesOnly, icon, selectedPoiId);
    }

    /** The trip journal entry of a primary key (its picture and location). */
    public final PointOfInterest getTripPoi(int journalEntryPk) {
        return JournalDao.readJournalEntry(context, journalEntryPk);
    }

    public final PointOfInterest loadJournal(int journalEntryPk) {
        return JournalDao.readJournalEntry(context, journalEntryPk);
    }
}
