package com.velbevik.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;

import com.depaso.euskadiguide.R;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Utils;
import com.velbevik.util.SessionUtils;
import com.velbevik.util.Tracker2;
import org.mapsforge.a.a.a_2;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AttractionDao {
    private HashMap<String, String> cache;
    public Context context;
    boolean guideEnabled;
    protected LocalDao database2;
    protected String language;
    protected ContentValues values;
    boolean cityFromCityColumn;
    public boolean useCityArea;

    private static int getIntOrMinusOne(Cursor cursor, int columnIndex) {
        if (!cursor.isNull(columnIndex)) {
            return cursor.getInt(columnIndex);
        }
        return -1;
    }

    // Returns the given language code if the guide provides it, otherwise the guide's first language.
    public final String getColumnNames(String language2) {
        if (language2 == null || language2.length() <= 0) {
            return close();
        }
        Cursor cursor = null;
        try {
            cursor = this.database2.query("ZLANGUAGE", new String[]{"zcode"}, " zcode like '" + language2.replace("'", "''") + "'", null);
            if (cursor != null && cursor.getCount() > 0) {
                return language2;
            }
        } catch (Exception e) {
            AppUtils.logError(e, false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return close();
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
            AppUtils.logError(th, false);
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
            AppUtils.logError(th, false);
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
        return "(" + Utils.wrapWithAffixes("ZATTRACTION.ZNAME", this.context) + " like '%" + Utils.removeAccents(query.replaceAll("'", "''")) + "%'  OR  ( " + Utils.wrapWithAffixes("ZTRANSLATION.zname", this.context) + " like '%" + Utils.removeAccents(query.replaceAll("'", "''")) + "%'" + " ))  and ";
    }

    public final int isOpen() {
        Cursor cursor = null;
        try {
            cursor = this.database2.queryGrouped("zguide", new String[]{"zidmtrip"}, null, null, null);
            return (cursor == null || !cursor.moveToFirst()) ? -1 : cursor.getInt(0);
        } catch (Throwable th) {
            AppUtils.logError(th, false);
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
                if (AppUtils.isEmpty(clause)) {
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
        this(context2, SessionUtils.getInstance(context2).getCurrentGuide());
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
            boolean hasSearch = !AppUtils.isEmpty(filter);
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
                c = this.database2.queryWithJoins("zattraction", completePredifinedWhereClause2 + " left join zpicture on zattraction.zpicture=zpicture.ZIMAGEFILENAME " + " and zattraction.z_pk=zpicture.zattraction ", new String[]{substring, QueryColumns.translatedOrDefault("ZCITYAREATRANSLATION.zname", " CASE WHEN ZCITYAREA.ZNAME  IS NOT NULL and ZCITYAREA.ZNAME   not like '' THEN  ZCITYAREA.ZNAME else '' END ") + " as ZCITYAREA_ZNAME", " CASE WHEN ZATTRACTION.ZMUNICIPALITY  IS NOT NULL and ZATTRACTION.ZMUNICIPALITY   not like '' THEN  ZATTRACTION.ZMUNICIPALITY else '" + this.context.getString(R.string.Others) + "' END as ZA_ZMUNICIPALITY"}, completeWhereClause, new String[0], null);
            } else {
                String[] cols = isSelectedTab ? !AppUtils.isEmpty(substring) ? QueryColumns.concatColumns(QueryColumns.attractionListUsageColumns, " zpoipricecategory.zprice as ZA_ZPRICECAT", "zattraction.ZBOOKINGID as ZA_ZBOOKINGID", substring, QueryColumns.translatedOrDefault("ZCITYAREATRANSLATION.zname", " CASE WHEN ZCITYAREA.ZNAME  IS NOT NULL and ZCITYAREA.ZNAME   not like '' THEN  ZCITYAREA.ZNAME else '' END ") + " as ZCITYAREA_ZNAME", " CASE WHEN ZATTRACTION.ZMUNICIPALITY  IS NOT NULL and ZATTRACTION.ZMUNICIPALITY   not like '' THEN  ZATTRACTION.ZMUNICIPALITY else '" + this.context.getString(R.string.Others) + "' END as ZA_ZMUNICIPALITY") : QueryColumns.concatColumns(QueryColumns.attractionListUsageColumns, " zpoipricecategory.zprice as ZA_ZPRICECAT", "zattraction.ZBOOKINGID as ZA_ZBOOKINGID", QueryColumns.translatedOrDefault("ZCITYAREATRANSLATION.zname", " CASE WHEN ZCITYAREA.ZNAME  IS NOT NULL and ZCITYAREA.ZNAME   not like '' THEN  ZCITYAREA.ZNAME else '' END ") + " as ZCITYAREA_ZNAME", " CASE WHEN ZATTRACTION.ZMUNICIPALITY  IS NOT NULL and ZATTRACTION.ZMUNICIPALITY   not like '' THEN  ZATTRACTION.ZMUNICIPALITY else '" + this.context.getString(R.string.Others) + "' END as ZA_ZMUNICIPALITY") : !AppUtils.isEmpty(substring) ? QueryColumns.concatColumns(QueryColumns.attractionListUsageColumns, substring, QueryColumns.translatedOrDefault("ZCITYAREATRANSLATION.zname", " CASE WHEN ZCITYAREA.ZNAME  IS NOT NULL and ZCITYAREA.ZNAME   not like '' THEN  ZCITYAREA.ZNAME else '' END ") + " as ZCITYAREA_ZNAME", " CASE WHEN ZATTRACTION.ZMUNICIPALITY  IS NOT NULL and ZATTRACTION.ZMUNICIPALITY   not like '' THEN  ZATTRACTION.ZMUNICIPALITY else '" + this.context.getString(R.string.Others) + "' END as ZA_ZMUNICIPALITY") : QueryColumns.concatColumns(QueryColumns.attractionListUsageColumns, QueryColumns.translatedOrDefault("ZCITYAREATRANSLATION.zname", " CASE WHEN ZCITYAREA.ZNAME  IS NOT NULL and ZCITYAREA.ZNAME   not like '' THEN  ZCITYAREA.ZNAME else '' END ") + " as ZCITYAREA_ZNAME", " CASE WHEN ZATTRACTION.ZMUNICIPALITY  IS NOT NULL and ZATTRACTION.ZMUNICIPALITY   not like '' THEN  ZATTRACTION.ZMUNICIPALITY else '" + this.context.getString(R.string.Others) + "' END as ZA_ZMUNICIPALITY");
                c = this.database2.queryWithJoins("zattraction", completePredifinedWhereClause + " left join zpicture on zattraction.zpicture=zpicture.ZIMAGEFILENAME " + (!hasSearch && "municipality_header".equalsIgnoreCase(sort) || !hasSearch && "cityArea.name_header".equalsIgnoreCase(sort) ? " and zattraction.z_pk=zpicture.zattraction " : ""), cols, completeWhereClause, new String[0], null);
            }
        } catch (Throwable th) {
            AppUtils.logError(th, false);
            c = null;
        }
        return c;
    }

    // First language of the guide, or "en" when none can be read.
    public final String close() {
        String language2 = "en";
        Cursor cursor = null;
        try {
            cursor = this.database2.rawQuery("select zcode from ZLANGUAGE order by zposition asc");
            if (cursor != null && cursor.moveToFirst()) {
                language2 = cursor.getString(0);
            }
        } catch (Exception e) {
            AppUtils.logError(e, false);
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
            AppUtils.logError(e, false);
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
            String where = "zsubject.zidmtrip=" + subjectId + getCityFilterClause(subjectId == 900001, false) + " and zsubject.ztype not like 'free_text' and " + (subjectId == 900011 ? " (zattraction.ZGEOFENCE_POSITION>0 and zsubject.ZIS_SELECTED_BY_USER=1)    and " : "") + (AppUtils.isEmpty(filter) ? " " : buildSearchClause(filter)) + buildCategoryClause(categoryIds) + "  and zattraction.ZISACTIVE=1 " + "and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) and " + "( (ZOPERATIONHOURS.zrangetype like 'all_year' and ZOPERATIONHOURS.zstate not like 'close') " + "or ((ZOPERATIONHOURS.zstartDate <= " + endSeconds + " and ZOPERATIONHOURS.zendDate >=" + startSeconds + ")) " + "or  ZOPERATIONHOURS.z_pk is null " + "or (ZOPERATIONHOURS.zondate between " + startSeconds + " and " + endSeconds + ")) ";
            c = this.database2.queryWithJoins("zattraction", join, defaultColumns, where + QueryColumns.sortOrderWithDistance(sort, null, false), new String[0], null);
        } catch (Throwable th) {
            AppUtils.logError(th, false);
            c = null;
        }
        return c;
    }
}
