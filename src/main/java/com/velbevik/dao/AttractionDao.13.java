package com.velbevik.dao;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import com.velbevik.model.Article;
import com.velbevik.model.SuggestedPicture;
import com.velbevik.model.UserRating;
import com.velbevik.util.ErrorLogger;
import java.util.ArrayList;

public class AttractionDao {
    protected ContentValues contentValues = new ContentValues();
    public Context context;
    protected LocalDao localDao;
    protected String label;

    public final boolean saveTranslation(int attractionId, String name, boolean updateExisting) {
        Cursor cursor = null;
        Boolean saved = false;
        clearContentValues();
        try
        {
            contentValues.put("zattraction", attractionId);
            // one row per language, with the existing translation's key when there is one
            cursor = localDao.rawQuery("select zlanguage.zcode,(select ZTRANSLATION.z_pk from ZTRANSLATION where ZTRANSLATION.zlanguage like zlanguage.zcode and zattraction= "+attractionId+" limit 1 ) from zlanguage order by zlanguage.zposition");
            while (cursor != null && cursor.moveToNext()) {
                String lang=cursor.getString(0);
                contentValues.put("zlanguage", lang);
                contentValues.put("ZNAME", name);
                if(updateExisting){
                    if(cursor.getInt(1)>0){
                        saved=this.localDao.update("ZTRANSLATION", "ZTRANSLATION.zattraction=" + attractionId + " and ZTRANSLATION.zlanguage like '"+lang+"'", this.contentValues) > 0;
                    }else{
                        saved=this.localDao.insert("ZTRANSLATION", this.contentValues) > 0;
                    }
                }else{
                    saved=this.localDao.insert("ZTRANSLATION", this.contentValues) > 0;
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
            clearContentValues();
        }
        return saved;
    }

    public final int update(String table, String where, ContentValues values) throws Throwable {
        return this.localDao.update(table, where, values);
    }

    public final long insert(String tableName, ContentValues values) throws Throwable {
        return this.localDao.insert(tableName, values);
    }

    public final ArrayList<String> getLanguageCodes() {
        Cursor cursor = null;
        ArrayList<String> codes=new ArrayList<String>();
        try
        {
            cursor = this.localDao.rawQuery("select zlanguage.zcode from zlanguage order by zlanguage.zposition ");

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
            cursor = this.localDao.query("zsubject", new String[] { "zsubject.z_pk" }, "zsubject.zidmtrip=?", new String[] { String.valueOf(mtid) });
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
                cursor = this.localDao.query("zcategory", new String[] { "zcategory.zsubject " }, " zcategory.zidmtrip="+categoryId+" limit 1", new String[] { }, null);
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
            this.contentValues.put("ZTEXTHTML", poiArticle.textHtml);
            this.contentValues.put("ZEXTERNALLINK", poiArticle.externalLink);
            this.contentValues.put("ZLANGUAGE", poiArticle.language);
            this.contentValues.put("zattraction", poiArticle.attractionId);
            markModified(isUpdate, this.contentValues);
            int updateCount = 0;
            if (isUpdate) {
                updateCount = (	 this.localDao.update("ZDESCRIPTION", "ZDESCRIPTION.ZATTRACTION=" + attractionId, this.contentValues));
                saved = updateCount > 0;
                // no description to update yet, so create it
                if (!saved) {
                    this.contentValues.put( "ZCREATEDAT", (System.currentTimeMillis() / 1000));
                    long aLong = this.localDao.insert("ZDescription", this.contentValues);
                    saved = aLong > 0;
                }
            } else {
                long aLong = this.localDao.insert("ZDescription", this.contentValues);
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
            cursor = this.localDao.query("ZCATEGORY", new String[] { "ZCATEGORY.ZNAME" }, " ZCATEGORY.zidmtrip=" + categoryId, (String[]) null);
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
            cursor = this.localDao.query("ZATTRACTION", join, new String[] { "distinct(ZATTRACTION.Z_PK) as _id", "ZATTRACTION.ZHOUSENO as ZA_ZHOUSE_NUMBER", "ZATTRACTION.ZIDLOCAL as ZA_ZIDLOCAL", "ZATTRACTION.ZLATITUDE as ZA_ZLATITUDE", "ZATTRACTION.ZLONGITUDE as ZA_ZLONGITUDE", "ZATTRACTION.ZEMAIL as ZA_ZEMAIL", "ZATTRACTION.ZSTREET as ZA_ZSTREET", "ZATTRACTION.ZNAME as ZA_ZNAME", "ZATTRACTION.ZPICTURE as ZA_ZPICTURE", "ZATTRACTION.ZZIP as ZA_ZZIP", "ZDESCRIPTION.ZTEXTHTML as ZDESCRIPTION_ZTEXTHTML", "ZATTRACTION.ZPHONE as ZA_ZPHONE" , "ZCATEGORY.ZIDMTRIP as ZCATEGORY_ZIDMTRIP", "ZSUBJECT.ZIDMTRIP as ZIDMTRIP", "ZATTRACTION.ZSUBJECT as ZA_ZSUBJECT" }, "zcity.zproductsku = '" + prodSku + "' and (ZATTRACTION.zname not like 'City Center') and (ZATTRACTION.zalreadysuggested=0 or ZATTRACTION.zalreadysuggested is null) and (ZATTRACTION.zidmtrip=0 or ZATTRACTION.zidmtrip is null) and (ZATTRACTION.zisprivate=0 or ZATTRACTION.zisprivate is null)", (String[]) null, (String) null);
        } catch (Throwable e0) {
            ErrorLogger.log(e0, false);

        }
        return cursor;
    }

    public final boolean hasSuggestableAttractions(String productSku) {
        Cursor cursor = null;
        boolean r = false;
        try {
            cursor = this.localDao.query("ZATTRACTION", "left join zsubject on zattraction.zsubject=zsubject.z_pk   left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY  left join zcity on zcity.z_pk=zattraction.zcity", new String[] { "distinct(ZATTRACTION.Z_PK) as _id" }, "zcity.zproductsku = '" + productSku + "' and (ZATTRACTION.zname not like 'City Center') and (ZATTRACTION.zalreadysuggested=0 or ZATTRACTION.zalreadysuggested is null) and (ZATTRACTION.zidmtrip=0 or ZATTRACTION.zidmtrip is null) and (ZATTRACTION.zisprivate=0 or ZATTRACTION.zisprivate is null)", (String[]) null, (String) null);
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
        clearContentValues();
        try {
            contentValues.put("zalreadysuggested", "1");
            localDao.update("zpicture", "zimagefilename like ?", contentValues, new String[] { String.valueOf(imageFileName) });
            if (localDao.update("zattraction", "z_pk=" +attractionId, contentValues) > 0)
                r = true;
        } catch (Throwable e) {
            ErrorLogger.log(e, false);
            return r;
        } finally {
            clearContentValues();
        }
        return r;
    }

    public final boolean hasPoiCorrections() {
        return this.localDao.tableExists("ZSUGGESTPOICORRECTION", (String) null);
    }

    public final Cursor getPoiCorrectionsCursor() {
        Cursor cursor = null;
        try {
            cursor = this.localDao.query("ZSUGGESTPOICORRECTION", new String[] { "zpricinginfos", "zcontactinfos", "ztransportinfos", "zidpoiiphone", "zopeninghours", "zidmtrip" }, null, null, null);
        } catch (Throwable e0) {
            ErrorLogger.log(e0, false);

        }
        return cursor;

    }

    public final boolean hasPoiCorrectionRows() {
        Cursor cursor = null;
        boolean r = false;
        try {
            cursor = this.localDao.query("ZSUGGESTPOICORRECTION", new String[] { "zpricinginfos", "zcontactinfos", "ztransportinfos", "zidpoiiphone", "zopeninghours", "zidmtrip" }, null, null, null);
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
            cursor = this.localDao.query("zpicture",join, new String[] { "zattraction.zidmtrip", "zpicture.ZIMAGEFILENAME","zpicture.z_pk" },  " (zpicture.ZALREADYSUGGESTED=0 or zpicture.ZALREADYSUGGESTED is null) and zpicture.ZISSUGGEST=1 and zpicture.zattraction>0  and zattraction.zidmtrip>0", null, null);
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
            cursor = this.localDao.query("zpicture", join, new String[] { "zattraction.zidmtrip", "zpicture.ZIMAGEFILENAME","zpicture.z_pk" },  "(zpicture.ZALREADYSUGGESTED=0 or zpicture.ZALREADYSUGGESTED is null) and zpicture.ZISSUGGEST=1 and zpicture.zattraction>0  and zattraction.zidmtrip>0", null, null);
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
            clearContentValues();

            this.contentValues.put("ZALREADYSUGGESTED", Integer.valueOf(1));
            if (localDao.update("zpicture", "z_pk=?", contentValues, new String[] { String.valueOf(id) }) > 0) {
                r = true;
            }
        } catch (Throwable e) {
            ErrorLogger.log(e, false);
        } finally {
            clearContentValues();
        }
        return r;
    }

    public final ArrayList<UserRating> getUserRatings(String productSku) {
        Cursor cursor = null;
        ArrayList<UserRating> ratings = new ArrayList<UserRating>();
        try {
            String join = "left join ZATTRACTION on ZUSERRATING.ZATTRACTION=ZATTRACTION.z_pk left join zcity on zattraction.zcity=zcity.z_pk";
            cursor = this.localDao.query("ZUSERRATING",join, new String[] { "ZUSERRATING.zrating", "ZATTRACTION.zidmtrip" },  "zcity.zproductsku ='"+productSku+"' and (ZUSERRATING.ZALREADYSUGGESTED=0 or ZUSERRATING.ZALREADYSUGGESTED is null) and ZATTRACTION.zidmtrip>0", null, null);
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
            cursor = this.localDao.query("ZUSERRATING",join, new String[] { "ZUSERRATING.zrating", "ZATTRACTION.zidmtrip" },  "zcity.zproductsku ='"+productSku+"' and (ZUSERRATING.ZALREADYSUGGESTED=0 or ZUSERRATING.ZALREADYSUGGESTED is null) and ZATTRACTION.zidmtrip>0 limit 1", null, null);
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
            clearContentValues();
            this.contentValues.put("ZALREADYSUGGESTED", Integer.valueOf(1));
            String where = "(ZUSERRATING.ZALREADYSUGGESTED=0 or ZUSERRATING.ZALREADYSUGGESTED is null) and ZUSERRATING.ZATTRACTION in (select zattraction.z_pk from ZUSERRATING left join ZATTRACTION on ZUSERRATING.ZATTRACTION=ZATTRACTION.z_pk left join zcity on zattraction.zcity=zcity.z_pk where zcity.zproductsku =?)";
            if (this.localDao.update("ZUSERRATING", where, this.contentValues, new String[] { String.valueOf(productSku) }) <= 0) {
                r = false;
            }
        } catch (Throwable e) {
            ErrorLogger.log(e, false);
            return false;
        } finally {
            clearContentValues();
        }
        return r;

    }

}
