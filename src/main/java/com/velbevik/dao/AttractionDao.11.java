package com.velbevik.dao;

import android.content.Context;
import android.database.Cursor;
import com.velbevik.model.Currency2;
import com.velbevik.model.SortableItem;
import com.velbevik.model.TypedValue;
import com.velbevik.time.Recurrence;
import com.velbevik.util.AppUtils;
import com.velbevik.util.PreferencesHelper;
import com.velbevik.util.SessionUtils;
import com.velbevik.util.Utils;
import com.velbevik.view.comparator.RatingComparator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class AttractionDao {
    protected LocalDao database2;
    public Context context;
    protected String language;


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
            AppUtils.handleException(e, false);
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
            AppUtils.handleException(e, false);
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

            SessionUtils.init(context);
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
            AppUtils.handleException(e, false);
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
            AppUtils.handleException(e, false);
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
        if (PreferencesHelper.getInstance(context).getCurrency() != null) {
            currency = PreferencesHelper.getInstance(context).getCurrency();
        } else {
            try {
                cursor = database2.query("zcity", " left join zcurrency on zcurrency.z_pk=zcity.zcurrency  ", new String[]{"zcurrency.zname", "zcurrency.zlongname", "zcurrency.zsymbol", "zcurrency.zrate"}, "zcity.zismain=1 limit 1 ", new String[]{}, null);
                while (cursor != null && cursor.moveToNext()) {
                    if (AppUtils.isEmpty(cursor.getString(0))) {
                        continue;
                    }
                    currency = new Currency2();
                    currency.name = cursor.getString(0);
                    currency.longName = cursor.getString(1);
                    currency.symbol = cursor.getString(2);
                    currency.rate = cursor.getDouble(3);
                    break;


                }
            } catch (Throwable e) {
                AppUtils.handleException(e, false);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                cursor = null;
            }


            PreferencesHelper.getInstance(context).setCurrency(currency);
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
            AppUtils.handleException(e, false);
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


                    SessionUtils.init(context);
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
            AppUtils.handleException(e, false);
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
            AppUtils.handleException(t, false);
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
            AppUtils.handleException(e, false);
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
            AppUtils.handleException(t, false);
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


        cursor = database2.queryWithFlag("zattraction", " left join zsubject on zattraction.zsubject=zsubject.z_pk " + "   left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY " + this.getCategoryJoinClause() + this.getCityJoinClause(), new String[]{"zcategory.zname as ZCATEGORY_ZNAME", SqlHelper.ifNull("ZCATEGORYTRANSLATION.zname", "ZCATEGORY.zname") + " as ZCATEGORYTRANSLATION_zname", "zcategory.ZIDMTRIP as ZCATEGORY_ZIDMTRIP"}, " zattraction.ZISACTIVE=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) and " + (categoryId == 900001 ? " zattraction.zfavorite=1 " : categoryId == 900000 ? "zsubject.ztype='accommodation'" : categoryId == 900011 ? " zattraction.ZGEOFENCE_POSITION>0 " : "zsubject.zidmtrip=" + categoryId) + getCityFilterClause(categoryId == 900001, false), new String[]{}, "zcategory.zposition asc,zcategory.zname", true);
        return cursor;
    }


    public final Cursor getMunicipalities(int categoryId) {


        Cursor cursor;


        cursor = database2.queryWithFlag("zattraction", " left join zsubject on zattraction.zsubject=zsubject.z_pk " + "   left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY " + this.getCategoryJoinClause() + this.getCityJoinClause(), new String[]{" distinct(case when zattraction.zmunicipality is null or zattraction.zmunicipality like '' then '_none_' else ZATTRACTION.zmunicipality end)  as ZA_ZMUNICIPALITY"}, " zattraction.ZISACTIVE=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) and " + (categoryId == 900001 ? " zattraction.zfavorite=1 " : categoryId == 900000 ? "zsubject.ztype='accommodation'" : categoryId == 900011 ? " zattraction.ZGEOFENCE_POSITION>0 " : "zsubject.zidmtrip=" + categoryId) + getCityFilterClause(categoryId == 900001, false), new String[]{}, " ZATTRACTION.ZMUNICIPALITY asc ", false);
        return cursor;
    }

}
