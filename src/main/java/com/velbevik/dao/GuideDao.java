package com.velbevik.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;

import com.depaso.euskadiguide.R;
import com.velbevik.model.AncillaryInfo;
import com.velbevik.model.ArticleItem;
import com.velbevik.model.Article;
import com.velbevik.model.Currency2;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Constants;
import com.velbevik.util.GuideUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.osm.geo.OsmTag;
import java.util.ArrayList;

public class GuideDao {
    protected String language;
    public Context context;
    protected LocalDao database2;

    protected ContentValues values = new ContentValues();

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
            AppUtils.logError(e, false);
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
            AppUtils.logError(e, false);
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
                if (AppUtils.isEmpty(url))
                    return "";

                Currency2 currency = AppPreferences.getInstance(this);
                if (currency != null && !AppUtils.isEmpty(currency.code)) {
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
            AppUtils.logError(e, false);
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

            String w = QueryColumns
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

                            if (AppUtils.isEmpty(url))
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


                            int ei = getRemoteId(articleCategory, "ZARTICLECATEGORY");
                            ArticleItem articlecategory = getArticleCategory(articleCategory);

                            String n1 = "";
                            if (articlecategory != null) {
                                n1 = articlecategory.name;
                            }

                            int objectType = 900003;

                            int articleId = getArticleId(selectBoundingBox(false,
                                    false, false, false).id,ei);

                            if (articleId > 0 || getArticlesForTrips(String.valueOf(ei)).size() > 0) {
                                if (articlecategory == null || AppUtils.isEmpty(articlecategory.symbol)) {
                                    cursor.addRow(new Object[] {
                                            cursor.getCount(),
                                            n1,
                                            articlecategory != null ? articlecategory.color : 0,
                                            objectType,
                                            articlecategory != null && articlecategory.color == 0 ? mTextColor : defaultLightColor,
                                            ei == 20 ? "\u00e4"
                                                    : articlecategory != null && !AppUtils.isEmpty(articlecategory.symbol) ? articlecategory.symbol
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
                        else if (!AppUtils.isEmpty(specific) && specific.contains("###")) {
                            try {
                                String[] parts = specific.split("###");
                                if (parts[0].toLowerCase().startsWith("tag")) {
                                    int tagId = Integer.valueOf(parts[1]);

                                    OsmTag tag = loadSubjectInfo(getFirstAttractionIdByTag(tagId));
                                    if (tag != null) {
                                        String tagName = getTagName(tagId);
                                        cursor.addRow(new Object[] {
                                                cursor.getCount(),
                                                AppUtils.isEmpty(tagName) ? tag.name
                                                        : tagName,
                                                tag.color, remoteId, tag.textColor,
                                                tag.symbol, specific, -1, "" });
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

                                    if (AppUtils.isEmpty(article.description)) {
                                        // articles without description are not displayed
                                        continue;
                                    }

                                    ArticleItem articlecategory = getArticleCategory(atId);

                                    String articleTitle = "";
                                    if (article != null)
                                        articleTitle = article.title;

                                    if (AppUtils.isEmpty(articleTitle)) {
                                        articleTitle = articlecategory != null ? articlecategory.name : "";
                                    }

                                    if (articlecategory == null || AppUtils.isEmpty(articlecategory.symbol)) {
                                        cursor.addRow(new Object[] {
                                                cursor.getCount(),
                                                articleTitle,
                                                articlecategory != null ? articlecategory.color : 0,
                                                900003,
                                                articlecategory != null && articlecategory.color == 0 ? mTextColor : defaultLightColor,
                                                atId == 20 ? "\u00e4"
                                                        : articlecategory != null && !AppUtils.isEmpty(articlecategory.symbol) ? articlecategory.symbol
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
                                AppUtils.logError(e, false);
                            }

                            continue;
                        }
                        else if ("more_guides".equalsIgnoreCase(specific)) {
                            indexStringPos = 900007;
                            symbol = "u";
                            cursor.addRow(new Object[] {
                                    cursor.getCount(),
                                    context.getString(R.string.Other_destinations),
                                    AppUtils.isEmpty(bgcolor) ? 0
                                            : Color.parseColor(bgcolor),
                                    indexStringPos,
                                    AppUtils.isEmpty(txcolor) ? mTextColor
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
                                        : AppUtils.isEmpty(bgcolor) ? 0
                                        : Color.parseColor(bgcolor)),
                                remoteId,
                                (AppUtils.isEmpty(txcolor) || remoteId == 900003 ? mTextColor
                                        : Color.parseColor(txcolor)),
                                AppUtils.isEmpty(symbol) ? Constants.DEFAULT_SYMBOL : symbol,
                                indexString, -1, guideCursor.getString(guideCursor.getColumnIndex("ZNAME")) });
                    } catch (Exception e) {
                        AppUtils.logError(e, false);
                    }
                }
                return cursor;
            }
        } catch (Throwable e) {
            AppUtils.logError(e, false);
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
            AppUtils.logError(e, false);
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
                item.symbol = AppUtils.isEmpty(symbol) ? "" :
                        GuideUtils.symbolFromCode(cursor.getInt(2));
                item.color = !AppUtils.isEmpty(bg) ? Color.parseColor("#" + bg) : 0;
                item.id = categoryId;
                item.name = cursor.getString(0);
                return item;
            }
        } catch (Throwable e) {
            AppUtils.logError(e, false);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;

    }

}
