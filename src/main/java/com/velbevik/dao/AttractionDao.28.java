package com.velbevik.dao;

import android.database.Cursor;

import com.velbevik.license.Synchronisation;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;

public class AttractionDao {
    protected String language;
    protected LocalDao database2;
    public boolean useCityArea = false;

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
                            " select  " + QueryColumns.joinColumns(QueryColumns.ATTRACTION_LIST_COLUMNS) +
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

            String query = " select  " + QueryColumns.joinColumns(QueryColumns.COUPON_LIST_COLUMNS) +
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

            String query = " select  " + QueryColumns.joinColumns(QueryColumns.ATTRACTION_LIST_COLUMNS) +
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
}
