package com.velbevik.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.depaso.euskadiguide.R;
import com.velbevik.model.Category;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.util.AppUtils;
import com.velbevik.util.PreferencesHelper;
import com.velbevik.util.Tracker2;
import com.velbevik.util.Utils;

// Loads single attractions from the database, with their address, media, visit and booking
// details, and reads the encrypted app parameters.
public class AttractionDao {
    protected String language;
    protected LocalDao database2;
    public Context context;

    protected ContentValues values = new ContentValues();
    boolean cityFromCityColumn=false;
    public boolean useCityArea = false;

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
                poi2.idMtrip = c.getInt(c.getColumnIndex("ZA_ZIDMTRIP"));
                double lat = c.getDouble(c.getColumnIndex("ZA_ZLATITUDE"));
                double lng = c.getDouble(c.getColumnIndex("ZA_ZLONGITUDE"));
                poi2.setLatitude(lat);
                poi2.setLongitude(lng);
                poi2.street = c.getString(c.getColumnIndex("ZA_ZSTREET"));
                poi2.descriptionHtml = c.getString(c.getColumnIndex("ZDESCRIPTION_ZTEXTHTML"));
                poi2.houseNumber = c.getString(c.getColumnIndex("ZA_ZHOUSE_NUMBER"));
                poi2.phone = c.getString(c.getColumnIndex("ZA_ZPHONE"));
                poi2.rating = c.getFloat(c.getColumnIndex("ZA_ZRATING"));
                poi2.name = c.getString(c.getColumnIndex("ZA_ZNAME"));
                poi2.translatedName = c.getString(c.getColumnIndex("ZA_ZNAME_TRADUCTION"));
                if (poi2.translatedName == null) {
                    poi2.translatedName = poi2.name;
                }
                poi2.picture = c.getString(c.getColumnIndex("ZA_ZPICTURE"));
                poi2.randomPicture = c.getString(c.getColumnIndex("ZA_ZPICTURE_RANDOM"));
                poi2.pictureIdMtrip = c.getInt(c.getColumnIndex("ZA_ZPICTURE_IDMTRIP"));
                poi2.hasReviews = c.getInt(c.getColumnIndex("ZA_REVIEW_NUMBER")) > 0;
                poi2.yelpUrl=c.getString(c.getColumnIndex("ZA_HAS_YELP"));
                poi2.hasYelp=!AppUtils.isEmpty(poi2.yelpUrl);
                poi2.favorite = c.getInt(c.getColumnIndex("ZA_ZFAVORITE")) == 1;
                poi2.categoryIdMtrip = c.getInt(c.getColumnIndex("ZA_ZCATEGORY_ZIDMTRIP"));
                poi2.subjectIdMtrip = c.getInt(c.getColumnIndex("ZIDMTRIP"));
                poi2.mainColor = AppUtils.parseColor(c.getString(c.getColumnIndex("ZA_MAINCOLOR")));
                poi2.symbol = c.getString(c.getColumnIndex("ZSYMBOL"));
                poi2.showRating = c.getInt(c.getColumnIndex("ZSHOW_RATING")) == 1;
                poi2.type = c.getString(c.getColumnIndex("ZTYPE"));
                poi2.municipality = c.getString(c.getColumnIndex("ZA_ZMUNICIPALITY"));
                poi2.categoryName = c.getString(c.getColumnIndex("ZCATEGORY_ZNAME"));
                poi2.email = c.getString(c.getColumnIndex("ZA_ZEMAIL"));
                poi2.duration = c.getLong(c.getColumnIndex("ZA_ZDURATION"));
                if (this.isReversedAddressLocale() || "pt".equalsIgnoreCase(this.language) || "nl".equalsIgnoreCase(this.language)) {
                    if (!AppUtils.isEmpty(poi2.street) && !AppUtils.isEmpty(poi2.houseNumber)) {
                        poi2.address = Utils.orDefault(poi2.street, "") + " " + Utils.orDefault(poi2.houseNumber, "");
                    } else if (!AppUtils.isEmpty(poi2.street)) {
                        poi2.address = Utils.orDefault(poi2.street, "");
                    }
                } else if (!AppUtils.isEmpty(poi2.houseNumber)
                        && !"0".equalsIgnoreCase(poi2.houseNumber)) {
                    poi2.address = Utils.orDefault(poi2.houseNumber, "") + " " + Utils.orDefault(poi2.street, "");
                } else if (!AppUtils.isEmpty(poi2.street)) {
                    poi2.address = Utils.orDefault(poi2.street, "");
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
            AppUtils.logError(t2, false);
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
                res = Integer.valueOf(Utils.decryptDes(Utils.decryptDesCbcSafe(context.getString(R.string.db_en_key_sk), context.getString(R.string.db_en_key_em), context.getString(R.string.db_en_key_ss)), value));
            } else {
                res = null;
            }
            if (res != null) {
                return res.intValue() == 1;
            }
            return false;
        } catch(Throwable t) {
            AppUtils.logError(t, false);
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
            AppUtils.logError(t, false);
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
                poi2.idMtrip = c.getInt(c.getColumnIndex("ZA_ZIDMTRIP"));
                poi2.idShare = c.getInt(c.getColumnIndex("ZA_ZIDSHARE"));
                double lat = c.getDouble(c.getColumnIndex("ZA_ZLATITUDE"));
                double lng = c.getDouble(c.getColumnIndex("ZA_ZLONGITUDE"));
                poi2.setLatitude(lat);
                poi2.setLongitude(lng);
                poi2.zip = c.getString(c.getColumnIndex("ZA_ZZIP"));
                poi2.street = c.getString(c.getColumnIndex("ZA_ZSTREET"));
                poi2.houseNumber = c.getString(c.getColumnIndex("ZA_ZHOUSE_NUMBER"));
                poi2.phone = c.getString(c.getColumnIndex("ZA_ZPHONE"));
                poi2.rating = c.getFloat(c.getColumnIndex("ZA_ZRATING"));
                poi2.name = c.getString(c.getColumnIndex("ZA_ZNAME"));
                poi2.picture = c.getString(c.getColumnIndex("ZA_ZPICTURE"));
                poi2.isPrivate = c.getInt(c.getColumnIndex("ZA_ZISPRIVATE")) == 1;
                poi2.favorite = c.getInt(c.getColumnIndex("ZA_ZFAVORITE")) == 1;
                poi2.fax = c.getString(c.getColumnIndex("ZA_ZFAX"));
                poi2.categoryIdMtrip = c.getInt(c.getColumnIndex("ZA_ZCATEGORY_ZIDMTRIP"));
                poi2.subjectIdMtrip = c.getInt(c.getColumnIndex("ZIDMTRIP"));
                poi2.mainColor = AppUtils.parseColor(c.getString(c.getColumnIndex("ZA_MAINCOLOR")));
                poi2.symbol = c.getString(c.getColumnIndex("ZSYMBOL"));
                poi2.showRating = c.getInt(c.getColumnIndex("ZSHOW_RATING")) == 1;
                poi2.zip = c.getString(c.getColumnIndex("ZA_ZZIP"));
                poi2.municipality = c.getString(c.getColumnIndex("ZA_ZMUNICIPALITY"));
                poi2.categoryName = c.getString(c.getColumnIndex("ZCATEGORY_ZNAME"));
                Category category = new Category();
                category.id=c.getInt(c.getColumnIndex("ZA_ZCITYAREA"));
                poi2.cityArea=category;
                if(cityFromCityColumn)poi2.cityId= c.getInt(c.getColumnIndex("ZA_ZCITY"));
                else poi2.cityId=category.id;

                poi2.email = c.getString(c.getColumnIndex("ZA_ZEMAIL"));

                if (isReversedAddressLocale() || "pt".equalsIgnoreCase(this.language) || "nl".equalsIgnoreCase(this.language)) {
                    poi2.address = Utils.orDefault(poi2.street, "") + " " + Utils.orDefault(poi2.houseNumber, "");
                } else {
                    poi2.address = Utils.orDefault(poi2.houseNumber, "") + " " + Utils.orDefault(poi2.street, "");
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
            AppUtils.logError(t, false);
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
}
