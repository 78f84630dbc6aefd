package com.velbevik.dao;

import android.content.ContentValues;
import android.graphics.Color;
import com.velbevik.model.AncillaryItem;
import com.velbevik.util.PreferencesHelper;
import org.mapsforge.a.a.a_2;

public class AttractionDao {
  protected ContentValues values = new ContentValues();
  protected com.velbevik.dao.Database database2;
  public android.content.Context context;
  boolean cityFromCityColumn = false;
  public boolean useCityArea = false;
  protected String language;


  private AncillaryItem getAncillaryInfo(int id) {
    android.database.Cursor cursor = null;
    AncillaryItem info;
    try {
      cursor = database2.rawQuery(
          "select " + SqlHelper.coalesce("ZTRANSLATION.zname", "ZAncillary.zname") + ", ZAncillary.zcolor,ZAncillary.zsymbol " +
              "  from ZAncillary " +
              " left join ZTRANSLATION on ZTRANSLATION.ZANCILLIARY=ZAncillary.z_pk "
              + " and ZTRANSLATION.zlanguage='"
              + language
              + "' where " +
              " ZAncillary.z_pk=" + id);
      if (cursor != null) {
        if (cursor.moveToFirst()) {
          info = new AncillaryItem();
          String colorString = cursor.getString(1);
          String symbol = cursor.getString(2);
          if (com.velbevik.util.AppUtils.isEmpty(symbol)) {
            info.hint = "";
          } else {
            info.hint = symbol;
          }
          info.weight = (com.velbevik.util.AppUtils.isEmpty(colorString) || colorString.length() < 2 ? 0
              : Color.parseColor(colorString));
          info.key = id;
          info.label = cursor.getString(0);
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
      cursor = queryCategories(subjectIdMtrip, true);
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
          "select " + SqlHelper.coalesce("ztranslation.zname", "ztag.zname") +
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
    return com.velbevik.util.AppUtils.isEmpty(name) ? "" : name;
  }


  private String getCategoryNameInLanguage(int id, String language) {
    android.database.Cursor cursor = null;
    try {
      cursor = database2.rawQuery(
          "select " + SqlHelper.coalesce("ZARTICLECATEGORYTRANSLATION.zname", "ZARTICLECATEGORY.zname") +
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
          SqlHelper.concatColumns(SqlHelper.subjectColumnsWithTranslation,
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
          .getBoundingBox(geopoint, PreferencesHelper.getInstance(context).nearbyRadius);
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
          SqlHelper.concatColumns(SqlHelper.subjectColumnsWithTranslation,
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
          .getBoundingBox(geopoint, PreferencesHelper.getInstance(context).nearbyRadius);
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
          SqlHelper.concatColumns(SqlHelper.subjectColumnsWithTranslation,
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
          SqlHelper.concatColumns(SqlHelper.subjectColumnsWithTranslation,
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
          SqlHelper.concatColumns(SqlHelper.subjectColumnsWithTranslation,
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
          SqlHelper.concatColumns(
              SqlHelper.subjectColumnsWithTranslation,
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

}
