package com.velbevik.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import com.velbevik.model.Article;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.util.AppUtils;
import com.velbevik.view.ActionCallback;

public class AttractionDao {
    public Context context;
    protected ContentValues values = new ContentValues();
    protected LocalDao database2;
    public boolean useCityArea = false;
    protected String language;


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

    public final boolean hasVisit(int attractionId, int dayNumber, int periodType, int tripId) {

        Cursor cursor = null;
        boolean val = false;
        try {
            cursor = database2.query("zvisit", new String[]{"z_pk"}, "zattraction=? and zdayNumber=? and zperiodType=? and ztrip=?", new String[]{String.valueOf(attractionId), String.valueOf(dayNumber), String.valueOf(periodType), String.valueOf(tripId)});
            val = cursor.getCount() > 0;
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return val;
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
            if (article == null || AppUtils.isBlank(article.body)) {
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
        article.title = cursor.getString(3);
        article.body = cursor.getString(4);
        article.summary = cursor.getString(5);
        article.link = cursor.getString(6);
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

}
