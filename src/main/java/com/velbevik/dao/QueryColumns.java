/*
 * Holds the SQL select-list fragments used to read places, visits, trips, notes, reviews, ratings,
 * postcards and journal entries. Each is a String array of "expression as alias" entries that
 * joinColumns turns into one comma-separated list. Helper methods build localized name expressions
 * that take a translation table's value when it is non-null and non-empty and otherwise fall back
 * to the base column. Several arrays embed those expressions when the class is initialized.
 * concatColumns and the withDistance methods return either the given array or a longer copy, for
 * example with a ZA_ZDISTANCE column appended for a valid location. sortClause maps a sort key to
 * a GROUP BY and ORDER BY fragment over the aliases defined here, and the public sortOrder methods
 * fill in its distance placeholder.
 */
package com.velbevik.dao;

import com.velbevik.model.PointOfInterest2;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.GuideUtils;
import org.mapsforge.a.a.a_2;

public final class QueryColumns {
    /**
     * Select list for place lists. The first entry must stay first, because DISTINCT is only valid
     * at the start of a select list. It removes duplicate whole rows, not only duplicate Z_PK
     * values; the parentheses just wrap the first expression. Entries reference ZATTRACTION,
     * ZCATEGORY, ZSUBJECT, ZPOIVISIT, zpicture and the three translation tables, so the query
     * using this array must join all of them. The two picture CASE entries test the same
     * condition, so a row's file name and picture id come from the same source.
     */
    public static final String[] attractionListColumns = {
            "distinct (ZATTRACTION.Z_PK) as _id",
            // ATTRACTION
            "ZATTRACTION.ZIDMTRIP as ZA_ZIDMTRIP",
            "ZATTRACTION.ZMUNICIPALITY as ZA_ZMUNICIPALITY",
            "ZATTRACTION.ZUSEDINTRIP as ZA_ZUSEDINTRIP",
            "ZATTRACTION.ZLATITUDE as ZA_ZLATITUDE",
            "ZATTRACTION.ZLONGITUDE as ZA_ZLONGITUDE",
            "ZATTRACTION.ZRATING as ZA_ZRATING",
            "ZATTRACTION.ZPOPULARITYRANK as ZA_ZPOPULARITYRANK",
            attractionNameColumn(),
            "CASE WHEN zpicture.ZIMAGEFILENAME IS NOT NULL and zpicture.ZIMAGEFILENAME  not like '' THEN zpicture.ZIMAGEFILENAME ELSE ZA_ZPICTURE2 END as ZA_ZPICTURE",
            " CASE WHEN zpicture.ZIMAGEFILENAME IS NOT NULL and zpicture.ZIMAGEFILENAME  not like '' THEN zpicture.ZIDMTRIP  ELSE ZA_ZPICTURE_IDMTRIP2 END as ZA_ZPICTURE_IDMTRIP",
            "ZATTRACTION.ZCITYAREA as ZA_ZCITYAREA",
            // CATEGORY
            "ZCATEGORY.ZIDMTRIP as ZA_ZCATEGORY_ZIDMTRIP",
            categoryNameColumn(),
            //CITYAREA
            translatedOrDefault("ZCITYAREATRANSLATION.zname", "ZCITYAREA.ZNAME") + " as ZCITYAREA_ZNAME",
            "ZATTRACTION.ZNUMBEROFVOTES as ZA_ZNUMBEROFVOTES",
            " ZATTRACTION.ZPRICERANGE as ZA_ZPRICERANGE",
            " ZATTRACTION.ZFAVORITE as ZA_ZFAVORITE",
            // SUBJECT
            "ZSUBJECT.ZIDMTRIP as ZIDMTRIP",
            //POIVISIT
            "ZPOIVISIT.ZVISITED as ZPOIVISIT_ZVISITED",
            "ZPOIVISIT.ZTRIP as ZPOIVISIT_ZTRIP",

            "ZATTRACTION.ZFEATURED as ZA_ZFEATURED",
            "ZSUBJECT.ZSYMBOL as ZSYMBOL",
            "ZSUBJECT.ZSHOW_PICTURE as ZSHOW_PICTURE",
            "ZSUBJECT.ZTYPE as ZTYPE"

    };
    /**
     * Plain column references with no aliases, unlike the other arrays, so the result column names
     * are not fixed by an alias here.
     */
    public static final String[] descriptionColumns = {
            "ZDESCRIPTION.Z_PK",
            "ZDESCRIPTION.ZARTICLE",
            "ZDESCRIPTION.ZATTRACTION",
            "ZDESCRIPTION.ZLANGUAGE",
            "ZDESCRIPTION.ZTEXTHTML",
            "ZDESCRIPTION.ZSUBJECT",
            "ZDESCRIPTION.ZEXTERNALLINK",
    };
    /**
     * Detail columns for one place. The last entry is a correlated scalar subquery. For the
     * current zattraction row it returns the zurl of at most one ZSOURCE row whose source type has
     * zvisible=1 and the name given in the literal, or NULL when no such row exists.
     */
    public static final String[] attractionDetailColumns = {
            // ATTRACTION
            "ZATTRACTION.Z_PK as _id",
            "ZATTRACTION.ZFAVORITE as ZA_ZFAVORITE",
            "ZATTRACTION.ZUSEDINTRIP as ZA_ZUSEDINTRIP",
            "ZATTRACTION.ZLATITUDE as ZA_ZLATITUDE",
            "ZATTRACTION.ZLONGITUDE as ZA_ZLONGITUDE",
            "ZATTRACTION.ZRATING as ZA_ZRATING",
            attractionNameColumn(),
            "ZATTRACTION.ZDURATION as ZA_ZDURATION",
            "ZATTRACTION.ZPICTURE as ZA_ZPICTURE",
            // ATTRACTION relaciones
            "ZATTRACTION.ZCITYAREA as ZA_ZCITYAREA",
            // CATEGORY
            "ZCATEGORY.ZIDMTRIP as ZA_ZCATEGORY_ZIDMTRIP",
            categoryNameColumn(),
            // CITYAREA

            "ZCITYAREA.ZNAME as ZCITYAREA_ZNAME",
            "ZCITYAREA.ZCITY as ZCITYAREA_ZCITY",
            "ZATTRACTION.ZNUMBEROFVOTES as ZA_ZNUMBEROFVOTES",
            // SUBJECT
            "ZSUBJECT.ZIDMTRIP as ZIDMTRIP",
            "ZSUBJECT.ZSYMBOL as ZSYMBOL",
            "ZSUBJECT.ZA_MAINCOLOR as ZA_MAINCOLOR",
            " ZATTRACTION.ZPRICERANGE as ZA_ZPRICERANGE",
            "(select ZSOURCE.zurl from zsource left join ZSOURCETYPE on zsource.ZSOURCETYPE=ZSOURCETYPE.z_pk where ZSOURCETYPE.zvisible=1 and ZSOURCETYPE.zname='yelp' and ZSOURCE.ZPOI=zattraction.z_pk limit 1 ) as ZA_HAS_YELP"};
    /**
     * Smallest place set: position, rating, duration, votes and the localized category name. It
     * still uses categoryNameColumn, so ZCATEGORY and ZCATEGORYTRANSLATION must be joined even
     * though no place name is selected.
     */
    public static final String[] attractionSummaryColumns = {
            // ATTRACTION
            "ZATTRACTION.Z_PK as _id",
            "ZATTRACTION.ZFAVORITE as ZA_ZFAVORITE",
            "ZATTRACTION.ZUSEDINTRIP as ZA_ZUSEDINTRIP",
            "ZATTRACTION.ZLATITUDE as ZA_ZLATITUDE",
            "ZATTRACTION.ZLONGITUDE as ZA_ZLONGITUDE",
            "ZATTRACTION.ZRATING as ZA_ZRATING",
            "ZATTRACTION.ZDURATION as ZA_ZDURATION",
            // CATEGORY
            categoryNameColumn(),
            "ZCATEGORY.ZIDMTRIP as ZA_ZCATEGORY_ZIDMTRIP",
            "ZATTRACTION.ZNUMBEROFVOTES as ZA_ZNUMBEROFVOTES"};
    /**
     * Full record columns, including visit placement (day, period type, order) and the description
     * HTML. Unlike most place arrays it selects ZATTRACTION.ZNAME and ZCATEGORY.ZNAME directly
     * with no translation fallback, so these names need no translation joins. The query must join
     * ZVISIT, ZDESCRIPTION, ZSUBJECT, ZCATEGORY and ZCITYAREA for the other entries.
     */
    public static final String[] attractionFullColumns = {
            "ZATTRACTION.Z_PK as _id",
            "ZATTRACTION.ZIDLOCAL as ZA_ZIDLOCAL",
            "ZATTRACTION.ZIDMTRIP as ZA_ZIDMTRIP",
            "ZATTRACTION.ZISPRIVATE as ZA_ZISPRIVATE",
            "ZATTRACTION.ZMANUALLYDELETEDFROMTRIP as ZA_ZMANUALLYDELETEDFROMTRIP",
            "ZATTRACTION.ZALREADYSUGGESTED as ZA_ZALREADYSUGGESTED",
            "ZATTRACTION.ZUSEDINTRIP as ZA_ZUSEDINTRIP",
            "ZATTRACTION.ZLATITUDE as ZA_ZLATITUDE",
            "ZATTRACTION.ZLONGITUDE as ZA_ZLONGITUDE",
            "ZATTRACTION.ZRATING as ZA_ZRATING",
            "ZATTRACTION.ZNAME as ZA_ZNAME",
            "ZATTRACTION.ZPICTURE as ZA_ZPICTURE",
            // ATTRACTION relaciones
            "ZATTRACTION.ZCITYAREA as ZA_ZCITYAREA",
            // CATEGORY
            "ZCATEGORY.ZIDMTRIP as ZA_ZCATEGORY_ZIDMTRIP",
            "ZCATEGORY.ZIDMTRIP as ZCATEGORY_ZIDMTRIP",
            "ZATTRACTION.ZSTREET as ZA_ZSTREET",
            "ZATTRACTION.ZHOUSENO as ZA_ZHOUSE_NUMBER",
            "ZCATEGORY.ZNAME as ZCATEGORY_ZNAME",
            "ZCITYAREA.ZNAME as ZCITYAREA_ZNAME",
            "ZATTRACTION.ZFAVORITE as ZA_ZFAVORITE",
            "ZATTRACTION.ZPHONE as ZA_ZPHONE",
            "ZATTRACTION.ZCITY as ZA_ZCITY",
            "ZATTRACTION.ZADDRESS as ZA_ZADDRESS",
            "ZATTRACTION.ZHOMEPAGE as ZA_ZHOMEPAGE",
            "ZATTRACTION.ZFAX as ZA_ZFAX",
            "ZATTRACTION.ZZIP as ZA_ZZIP",
            "ZATTRACTION.ZMUNICIPALITY as ZA_ZMUNICIPALITY",
            "ZCITYAREA.ZCITY as ZCITYAREA_ZCITY",
            "ZATTRACTION.ZEMAIL as ZA_ZEMAIL",
            //VISIT
            "ZVISIT.Z_PK as ZVISIT_Z_PK",
            "ZVISIT.ZDAYNUMBER as ZVISIT_ZDAYNUMBER",
            "ZVISIT.zperiodType as ZVISIT_ZPERIODTYPE",
            "ZVISIT.ZORDERINPERIOD as ZVISIT_ZORDERINPERIOD",
            "ZVISIT.ZATTRACTION as ZVISIT_ZATTRACTION",
            "ZVISIT.ZTRIP as ZVISIT_ZTRIP",
            // SUBJECT
            "ZSUBJECT.ZIDMTRIP as ZIDMTRIP",
            "ZATTRACTION.ZNUMBEROFVOTES as ZA_ZNUMBEROFVOTES",
            "ZDESCRIPTION.ZTEXTHTML as ZDESCRIPTION_ZTEXTHTML",
            "ZATTRACTION.ZCREATEDAT as ZA_ZCREATEDAT",
            "ZATTRACTION.ZIDSHARE as ZA_ZIDSHARE",

            "ZSUBJECT.ZSYMBOL as ZSYMBOL",
            "ZSUBJECT.ZA_MAINCOLOR as ZA_MAINCOLOR"
    };

    /**
     * Subject display attributes. The table is spelled ZSubject here; identifiers are
     * case-insensitive in SQLite, so it refers to the same table as ZSUBJECT elsewhere.
     */
    public static final String[] subjectColumns =
            {
                    "ZSubject.zidmtrip as ZIDMTRIP",
                    "ZSubject.ZA_MAINCOLOR as ZA_MAINCOLOR",
                    "ZSubject.ZA_ICONCOLOR as ZA_ICONCOLOR",
                    "ZSubject.ZSYMBOL as ZSYMBOL",
                    "ZSubject.ZTYPE as ZTYPE",
                    "ZSubject.ZSHOW_RATING as ZSHOW_RATING",
                    "ZSubject.ZSHOW_PICTURE as ZSHOW_PICTURE"
            };
    /**
     * Built from subjectColumns during class initialization, so it must stay below that field.
     * Static fields initialize in textual order, and an earlier position would hand concatColumns
     * a null array that fails with a NullPointerException. The added ZSUBJECT_TRANSLATION column
     * needs ZSUBJECTTRANSLATION joined.
     */
    public static final String[] subjectColumnsWithTranslation = concatColumns(subjectColumns, subjectTranslationColumn());
    /**
     * Visit placement columns (day, period type, order in period, trip) with the visited place's
     * duration, coordinates and localized category name. The category name is translated here,
     * while visitCategoryColumns selects it untranslated under the same alias.
     */
    public static final String[] visitAttractionColumns = {
            //VISIT
            "ZVISIT.Z_PK as ZVISIT_Z_PK",
            "ZVISIT.ZATTRACTION as ZVISIT_ZATTRACTION",
            "ZVISIT.ZDAYNUMBER as ZVISIT_ZDAYNUMBER",
            "ZVISIT.zperiodType as ZVISIT_ZPERIODTYPE",
            "ZVISIT.ZORDERINPERIOD as ZVISIT_ZORDERINPERIOD",
            "ZVISIT.ZTRIP as ZVISIT_ZTRIP",
            "ZVISIT.ZATTRACTION as ZVISIT_ZATTRACTION",
            // Attractiom
            "ZATTRACTION.ZDURATION as ZA_ZDURATION",
            "ZATTRACTION.ZLATITUDE as ZA_ZLATITUDE",
            "ZATTRACTION.ZLONGITUDE as ZA_ZLONGITUDE",
            "ZCATEGORY.ZIDMTRIP as ZA_ZCATEGORY_ZIDMTRIP",
            categoryNameColumn()
    };
    /**
     * Same visit fields as visitSummaryColumns plus the place's ZIDSHARE and ZIDLOCAL identifiers.
     * The category name is ZCATEGORY.ZNAME with no translation fallback.
     */
    public static final String[] visitCategoryColumns = {
            //VISIT
            "ZVISIT.Z_PK as ZVISIT_Z_PK",
            "ZVISIT.ZATTRACTION as ZVISIT_ZATTRACTION",
            "ZVISIT.ZDAYNUMBER as ZVISIT_ZDAYNUMBER",
            "ZVISIT.zperiodType as ZVISIT_ZPERIODTYPE",
            "ZVISIT.ZORDERINPERIOD as ZVISIT_ZORDERINPERIOD",
            "ZVISIT.ZTRIP as ZVISIT_ZTRIP",
            "ZVISIT.ZATTRACTION as ZVISIT_ZATTRACTION",
            // Attractiom
            "ZATTRACTION.ZDURATION as ZA_ZDURATION",
            "ZATTRACTION.ZIDMTRIP as ZA_ZIDMTRIP",
            "ZATTRACTION.ZLATITUDE as ZA_ZLATITUDE",
            "ZATTRACTION.ZLONGITUDE as ZA_ZLONGITUDE",
            "ZCATEGORY.ZNAME as ZCATEGORY_ZNAME",
            // VISIT
            "ZVISIT.ZCREATEDAT as ZVISIT_ZCREATEDAT",
            // Attraction Mas
            "ZATTRACTION.ZIDSHARE as ZA_ZIDSHARE",
            "ZATTRACTION.ZIDLOCAL as ZA_ZIDLOCAL"
    };
    /**
     * Visit fields with the place's duration, ids, coordinates, untranslated category name and the
     * visit's creation time. It matches visitCategoryColumns without the two trailing place
     * identifiers.
     */
    public static final String[] visitSummaryColumns = {
            //VISIT
            "ZVISIT.Z_PK as ZVISIT_Z_PK",
            "ZVISIT.ZATTRACTION as ZVISIT_ZATTRACTION",
            "ZVISIT.ZDAYNUMBER as ZVISIT_ZDAYNUMBER",
            "ZVISIT.zperiodType as ZVISIT_ZPERIODTYPE",
            "ZVISIT.ZORDERINPERIOD as ZVISIT_ZORDERINPERIOD",
            "ZVISIT.ZTRIP as ZVISIT_ZTRIP",
            "ZVISIT.ZATTRACTION as ZVISIT_ZATTRACTION",
            // Attractiom
            "ZATTRACTION.ZDURATION as ZA_ZDURATION",
            "ZATTRACTION.ZIDMTRIP as ZA_ZIDMTRIP",
            "ZATTRACTION.ZLATITUDE as ZA_ZLATITUDE",
            "ZATTRACTION.ZLONGITUDE as ZA_ZLONGITUDE",
            "ZCATEGORY.ZNAME as ZCATEGORY_ZNAME",
            // VISIT
            "ZVISIT.ZCREATEDAT as ZVISIT_ZCREATEDAT",
    };
    /**
     * Trip row columns, each aliased to its bare column name so the result names match the ZTRIP
     * columns. A leading space inside an entry makes no difference to the SQL.
     */
    public static final String[] tripColumns = {
            "ZTRIP.Z_PK as Z_PK",
            "ZTRIP.ZCURRENTDAYNUMBER as ZCURRENTDAYNUMBER",
            "ZTRIP.ZENDDATE as ZENDDATE",
            "ZTRIP.ZSTARTDATE as ZSTARTDATE",
            "ZTRIP.ZNAME as ZNAME",
            "ZTRIP.ZSHOULDPUBLISH as ZSHOULDPUBLISH",
            "ZTRIP.ZSHOULDSHARE as ZSHOULDSHARE",
            "ZTRIP.ZSHAREINCLUDENOTES as ZSHAREINCLUDENOTES",
            "ZTRIP.ZSHAREINCLUDEPICTURES as ZSHAREINCLUDEPICTURES",
            "ZTRIP.ZISMAIN as ZISMAIN",
            "ZTRIP.ZWEBPAGE as ZWEBPAGE",
            "ZTRIP.ZUPDATEDAT as ZUPDATEDAT",
            "ZTRIP.ZSHAREDAT as ZSHAREDAT",
            "ZTRIP.ZCREATEDAT as ZCREATEDAT",
            "ZTRIP.ZCURRENTPERIOD as ZCURRENTPERIOD",
            "ZTRIP.ZIDSHARE as ZIDSHARE",
            "ZTRIP.ZISTEMPLATE as ZISTEMPLATE",
            " ZTRIP.ZISACTIVE as ZISACTIVE",
            "ZTRIP.ZDURATION as ZDURATION",
            "ZTRIP.ZIDLOCAL as ZIDLOCAL"};
    /**
     * Only the place's identifier columns, with the primary key aliased as _id.
     */
    public static final String[] attractionIdColumns = {
            " ZATTRACTION.ZIDMTRIP as ZA_ZIDMTRIP",
            " ZATTRACTION.ZIDSHARE as ZA_ZIDSHARE",
            "ZATTRACTION.Z_PK as _id",
            "ZATTRACTION.ZIDLOCAL as ZA_ZIDLOCAL",
    };
    /**
     * Deletion records: the shared id and the class of each deleted object.
     */
    public static final String[] deletedObjectColumns = {
            "ZDELETEDOBJECTS.ZOBJECTSHAREID as ZDELETEDOBJECTS_ZOBJECTSHAREID",
            "ZDELETEDOBJECTS.ZOBJECTCLASS as ZDELETEDOBJECTS_ZOBJECTCLASS"
    };
    /**
     * Note columns plus the owning place's ZIDSHARE, so the query must join ZATTRACTION to ZNOTE
     * for the first entry.
     */
    public static final String[] noteColumns = {
            "ZATTRACTION.ZIDSHARE as ZA_ZIDSHARE",
            " ZNOTE.Z_PK as ZNOTE_Z_PK",
            "ZNOTE.ZSHOULDSHARE as ZNOTE_ZSHOULDSHARE",
            " ZNOTE.ZLONGITUDE as ZNOTE_ZLONGITUDE",
            "ZNOTE.ZLATITUDE as ZNOTE_ZLATITUDE",
            "ZNOTE.ZTEXT as ZNOTE_ZTEXT",
            "ZNOTE.ZCREATEDAT as ZNOTE_ZCREATEDAT",
            "ZNOTE.ZUPDATEDAT as ZNOTE_ZUPDATEDAT",
            "ZNOTE.ZATTRACTION as ZNOTE_ZATTRACTION",
            "ZNOTE.ZIDSHARE as ZNOTE_ZIDSHARE",
            "ZNOTE.ZDATE as ZNOTE_ZDATE"
    };
    /**
     * Pairs a place's ids with its ZPOIVISIT row key, share id and creation time.
     */
    public static final String[] poiVisitColumns = {
            // ATTRACTION
            " ZATTRACTION.ZIDMTRIP as ZA_ZIDMTRIP",
            "ZATTRACTION.ZIDSHARE as ZA_ZIDSHARE",
            "ZATTRACTION.Z_PK as _id",
            "ZPOIVISIT.ZCREATEDAT as ZPOIVISIT_ZCREATEDAT",
            "ZPOIVISIT.ZIDSHARE as ZPOIVISIT_ZIDSHARE",
            "ZPOIVISIT.Z_PK as ZPOIVISIT_Z_PK"
    };

    /**
     * Postcard rows with Z_PK aliased as _id and two lower-case aliases.
     */
    public static final String[] postcardColumns = {
            " ZPOSTCARD.Z_PK as _id",
            "ZPOSTCARD.ZPICTURE as zpicture",
            "ZPOSTCARD.zcreatedat as zcreatedat"
    };

    /**
     * Review columns plus the reviewed place's ZIDSHARE from ZATTRACTION. The ZREVIEW key is
     * aliased ZREVIEWZ_PK.
     */
    public static final String[] reviewColumns = {
            // ATTRACTION
            "ZATTRACTION.ZIDSHARE as ZA_ZIDSHARE",
            "ZREVIEW.Z_PK as ZREVIEWZ_PK",
            "ZREVIEW.ZIDMTRIP as ZREVIEW_ZIDMTRIP",
            "ZREVIEW.ZATTRACTION as ZATTRACTION",
            " ZREVIEW.ZCREATEDAT as ZCREATEDAT",
            "ZREVIEW.ZUPDATEDAT as ZUPDATEDAT",
            "ZREVIEW.ZLANGUAGE as ZLANGUAGE",
            "ZREVIEW.ZTEXT as ZREVIEW_ZTEXT",
            "ZREVIEW.ZIDSHARE as ZIDSHARE"
    };
    /**
     * User rating columns plus the rated place's ZIDSHARE. Most aliases are the bare column names.
     */
    public static final String[] userRatingColumns = {
            // USER RATING
            "ZATTRACTION.ZIDSHARE as ZA_ZIDSHARE",
            " ZUSERRATING.ZATTRACTION as ZATTRACTION",
            "ZUSERRATING.ZRATING as ZRATING",
            "ZUSERRATING.Z_PK as Z_PK",
            "ZUSERRATING.ZCREATEDAT as ZCREATEDAT",
            "ZUSERRATING.ZIDSHARE as ZIDSHARE"
    };

    /**
     * Localized place name aliased ZA_ZNAME: ZTRANSLATION.ZNAME unless it is NULL or empty,
     * otherwise ZATTRACTION.ZNAME. Most sortClause orderings use ZA_ZNAME, so any array used with
     * them must define that alias, and the query must join ZTRANSLATION.
     */
    public static String attractionNameColumn() {
        return translatedOrDefault("ZTRANSLATION.ZNAME", "ZATTRACTION.ZNAME") + " as ZA_ZNAME";
    }

    // Uses the translated value when present and non-empty, otherwise the fallback column
    public static String translatedOrDefault(String concatenatedString, String attribute) {
        // Both arguments are pasted into the SQL text verbatim, and the first appears three times.
        // For example, translatedOrDefault("T.n", "A.n") gives " CASE WHEN T.n IS NOT NULL and T.n
        // not like '' THEN T.n ELSE A.n END ". A LIKE pattern of '' has no wildcard, so not like
        // '' is true only for a non-empty value, and an empty translation also falls back. The
        // leading and trailing spaces keep the expression apart from text a caller appends, such
        // as " as ZA_ZNAME".
        return " CASE WHEN "+concatenatedString+ " IS NOT NULL and "+concatenatedString+"  not like '' THEN "+concatenatedString+" ELSE "+attribute+" END ";
    }

    /**
     * Localized category name aliased ZCATEGORY_ZNAME; it needs ZCATEGORYTRANSLATION and ZCATEGORY
     * joined.
     */
    public static String categoryNameColumn() {
        return translatedOrDefault("ZCATEGORYTRANSLATION.zname", "ZCATEGORY.zname") + " as ZCATEGORY_ZNAME";
    }

    /**
     * Localized subject name under its own alias ZSUBJECT_TRANSLATION, so it can sit beside the
     * subjectColumns entries without clashing.
     */
    public static String subjectTranslationColumn() { return translatedOrDefault("ZSUBJECTTRANSLATION.ZNAME", "ZSUBJECT.ZNAME") + " as ZSUBJECT_TRANSLATION"; }

    // The column itself, or the fallback when it is NULL
    public static String coalesce(String column, String fallback) {
        // Unlike translatedOrDefault, an empty-string column value is kept here; only NULL yields
        // the fallback. For example, coalesce("T.n", "A.n") gives " coalesce(T.n, A.n) ".
        return " coalesce(" + column + ", " + fallback + ") ";
    }

    /**
     * A null location returns the very same array passed in, not a copy. Callers that passed one
     * of the shared static arrays must not write into the result.
     */
    public static String[] withLocationDistanceColumns(PointOfInterest2 location, String[] columns) {
        if (location != null) {
            // Coordinate validity is checked in withDistanceColumn, so a non-null location with
            // invalid coordinates also gets the input array back.
            return withDistanceColumn(location.getLatitude(), location.getLongitude(), columns);
        } else {
            return columns;
        }
    }

    /**
     * Same as withLocationDistanceColumns but for an a_2 value, using only its getLatitude and
     * getLongitude. Validity is judged by GeoUtils here, not by the object's own isValid as in
     * sortOrderWithDistance.
     */
    public static String[] withDistanceColumns(a_2 currentLocation, String[] columns) {
        if (currentLocation != null) {
            return withDistanceColumn(currentLocation.getLatitude(), currentLocation.getLongitude(), columns);
        } else {
            return columns;
        }
    }

    /**
     * When GeoUtils accepts the pair, appends GuideUtils.buildGeoDistanceExpr(latitude, longitude)
     * aliased ZA_ZDISTANCE as the last entry; otherwise it returns columns itself. For example, a
     * three-entry array and a valid pair give a new four-entry array whose index 3 holds the
     * distance column. The first entry, including any DISTINCT, stays in front.
     */
    public static String[] withDistanceColumn(double latitude, double longitude, String[] columns) {
        if (GeoUtils.isValidCoordinate(latitude, longitude)) {
            return concatColumns(columns, GuideUtils.buildGeoDistanceExpr(latitude, longitude) + " as ZA_ZDISTANCE");
        } else {
            return columns;
        }
    }
    /**
     * List columns with the visibility-checked source subquery as the last entry. Unlike
     * attractionListColumns, the city area name and the picture come untranslated from
     * ZCITYAREA.ZNAME and ZATTRACTION.ZPICTURE.
     */
    public static final String[] attractionYelpColumns = {
            //  ATTRACTION COLUMNS
            "ZATTRACTION.Z_PK as _id",
            "ZATTRACTION.ZIDMTRIP as ZA_ZIDMTRIP",
            "ZATTRACTION.ZMUNICIPALITY as ZA_ZMUNICIPALITY",
            "ZATTRACTION.ZUSEDINTRIP as ZA_ZUSEDINTRIP",
            "ZATTRACTION.ZLATITUDE as ZA_ZLATITUDE",
            "ZATTRACTION.ZLONGITUDE as ZA_ZLONGITUDE",
            "ZATTRACTION.ZRATING as ZA_ZRATING",
            "ZATTRACTION.ZPOPULARITYRANK as ZA_ZPOPULARITYRANK",
            attractionNameColumn(),
            "ZATTRACTION.ZPICTURE as ZA_ZPICTURE",
            "ZATTRACTION.ZCITYAREA as ZA_ZCITYAREA",
            // CATEGORY
            "ZCATEGORY.ZIDMTRIP as ZA_ZCATEGORY_ZIDMTRIP",
            categoryNameColumn(),
            //CITYAREA
            "ZCITYAREA.ZNAME as ZCITYAREA_ZNAME",
            "ZATTRACTION.ZNUMBEROFVOTES as ZA_ZNUMBEROFVOTES",
            " ZATTRACTION.ZPRICERANGE as ZA_ZPRICERANGE",
            " ZATTRACTION.ZFAVORITE as ZA_ZFAVORITE",
            // SUBJECT
            "ZSUBJECT.ZIDMTRIP as ZIDMTRIP",
            //  POIVISIT
            "ZPOIVISIT.ZVISITED as ZPOIVISIT_ZVISITED" ,
            "ZPOIVISIT.ZTRIP as ZPOIVISIT_ZTRIP" ,
            //  SUBJECT
            "ZSUBJECT.ZSYMBOL as ZSYMBOL",
            "(select ZSOURCE.zurl from zsource left join ZSOURCETYPE on zsource.ZSOURCETYPE=ZSOURCETYPE.z_pk where ZSOURCETYPE.zvisible=1 and ZSOURCETYPE.zname='yelp' and ZSOURCE.ZPOI=zattraction.z_pk limit 1 ) as ZA_HAS_YELP"
    };
    /**
     * Columns for a place shown inside a visit: rating, localized names, position, subject, and
     * the visit's start time, comments, reservation code and room type. zpicture.zidmtrip is read
     * directly, so zpicture must be joined. There is no DISTINCT, so each matching visit row
     * yields its own result row.
     */
    public static final String[] attractionVisitDetailColumns =
            {  //  ATTRACTION COLUMNS
                    "ZATTRACTION.Z_PK as _id",
                    "ZATTRACTION.ZIDMTRIP as ZA_ZIDMTRIP",
                    "ZATTRACTION.ZRATING as ZA_ZRATING",

                    attractionNameColumn(),
                    "ZATTRACTION.ZPICTURE as ZA_ZPICTURE",

                    categoryNameColumn(),

                    "ZATTRACTION.ZLATITUDE as ZA_ZLATITUDE",
                    "ZATTRACTION.ZLONGITUDE as ZA_ZLONGITUDE",
                    "ZSUBJECT.ZIDMTRIP as ZIDMTRIP",
                    "ZATTRACTION.ZSUBJECT as ZA_ZSUBJECT",
                    "ZCATEGORY.ZIDMTRIP as ZA_ZCATEGORY_ZIDMTRIP",
                    "ZSUBJECT.ZSYMBOL as ZSYMBOL",
                    "ZATTRACTION.ZMUNICIPALITY as ZA_ZMUNICIPALITY",
                    // VISIT'S COLUMNS
                    "ZVISIT.ZSTART_TIME as ZVISIT_ZSTART_TIME",
                    "ZSUBJECT.ZTYPE as ZTYPE",
                    "ZVISIT.ZCOMMENTS as ZVISIT_ZCOMMENTS",
                    "ZVISIT.ZRESERVATION_CODE as ZVISIT_ZRESERVATION_CODE",
                    "ZVISIT.ZTYPE_OF_ROOM as ZVISIT_ZTYPE_OF_ROOM",
                    " zpicture.zidmtrip as ZA_ZPICTURE_IDMTRIP",

                    "(select  ZSOURCE.zurl  from zsource left join ZSOURCETYPE on zsource.ZSOURCETYPE=ZSOURCETYPE.z_pk where ZSOURCETYPE.zvisible=1 and ZSOURCETYPE.zname='yelp' and ZSOURCE.ZPOI=zattraction.z_pk limit 1 ) as ZA_HAS_YELP"


            };

    /**
     * Rating-centred columns: the subject's ZSHOW_RATING flag beside the place's ZA_ZRATING, plus
     * localized names, position, subject symbol and colour, and the source subquery.
     */
    public static final String[] attractionRatedColumns = {
            // SUBJECT COLUMNS
            "ZSUBJECT.ZSHOW_RATING  as ZSHOW_RATING",
            //  ATTRACTION COLUMNS
            "ZATTRACTION.Z_PK as _id",
            "ZATTRACTION.ZIDMTRIP as ZA_ZIDMTRIP",
            "ZATTRACTION.ZRATING as ZA_ZRATING",
            attractionNameColumn(),
            "ZATTRACTION.ZPICTURE as ZA_ZPICTURE",
            "ZATTRACTION.ZLATITUDE as ZA_ZLATITUDE",
            "ZATTRACTION.ZLONGITUDE as ZA_ZLONGITUDE",
            "ZSUBJECT.ZIDMTRIP as ZIDMTRIP",
            "ZATTRACTION.ZSUBJECT as ZA_ZSUBJECT",
            "ZCATEGORY.ZIDMTRIP as ZA_ZCATEGORY_ZIDMTRIP",
            "ZSUBJECT.ZSYMBOL as ZSYMBOL",
            "ZSUBJECT.ZA_MAINCOLOR as ZA_MAINCOLOR",
            "(select  ZSOURCE.zurl  from zsource left join ZSOURCETYPE on zsource.ZSOURCETYPE=ZSOURCETYPE.z_pk where ZSOURCETYPE.zvisible=1 and ZSOURCETYPE.zname='yelp' and ZSOURCE.ZPOI=zattraction.z_pk limit 1 ) as ZA_HAS_YELP"
    };

    /**
     * Visit-ordered place columns. They add ZVISIT_ZORDERINPERIOD, ZVISIT_ZPERIODTYPE, the
     * ZPOIVISIT visited flag and the visit start time. The query must join ZVISIT, ZPOIVISIT,
     * ZCITYAREA and zpicture besides the translation tables.
     */
    public static final String[] attractionVisitOrderColumns =
            {  //  ATTRACTION COLUMNS
                    "ZATTRACTION.Z_PK as _id",
                    "ZATTRACTION.ZIDMTRIP as ZA_ZIDMTRIP",
                    "ZATTRACTION.ZRATING as ZA_ZRATING",
                    attractionNameColumn(),
                    "ZATTRACTION.ZPICTURE as ZA_ZPICTURE",

                    categoryNameColumn(),
                    "ZVISIT.ZORDERINPERIOD as ZVISIT_ZORDERINPERIOD",
                    "ZVISIT.zperiodType as ZVISIT_ZPERIODTYPE",
                    "ZATTRACTION.ZLATITUDE as ZA_ZLATITUDE",
                    "ZATTRACTION.ZLONGITUDE as ZA_ZLONGITUDE",
                    "ZSUBJECT.ZIDMTRIP as ZIDMTRIP",

                    "ZCITYAREA.ZNAME as ZCITYAREA_ZNAME",
                    "ZATTRACTION.ZSUBJECT as ZA_ZSUBJECT",
                    "ZCATEGORY.ZIDMTRIP as ZA_ZCATEGORY_ZIDMTRIP",
                    "ZSUBJECT.ZSYMBOL as ZSYMBOL",
                    "ZSUBJECT.ZA_MAINCOLOR as ZA_MAINCOLOR",

                    "ZPOIVISIT.ZVISITED as ZPOIVISIT_ZVISITED",
                    "ZATTRACTION.ZMUNICIPALITY as ZA_ZMUNICIPALITY",

                    "ZVISIT.ZSTART_TIME as ZVISIT_ZSTART_TIME",
                    "ZSUBJECT.ZTYPE as ZTYPE",
                    " zpicture.zidmtrip as ZA_ZPICTURE_IDMTRIP",
                    "ZATTRACTION.ZIDSHARE as ZA_ZIDSHARE",
                    "(select  ZSOURCE.zurl  from zsource left join ZSOURCETYPE on zsource.ZSOURCETYPE=ZSOURCETYPE.z_pk where ZSOURCETYPE.zvisible=1 and ZSOURCETYPE.zname='yelp' and ZSOURCE.ZPOI=zattraction.z_pk limit 1 ) as ZA_HAS_YELP"
            };
    /**
     * Same entries as attractionVisitOrderColumns except the zpicture id. It adds the visit
     * duration, comments, reservation code, room type and key, the description HTML and the
     * category symbol, so ZDESCRIPTION must be joined as well.
     */
    public static final String[] attractionVisitBookingColumns =
            {  //  ATTRACTION COLUMNS
                    "ZATTRACTION.Z_PK as _id",
                    "ZATTRACTION.ZIDMTRIP as ZA_ZIDMTRIP",
                    "ZATTRACTION.ZRATING as ZA_ZRATING",
                    attractionNameColumn(),
                    "ZATTRACTION.ZPICTURE as ZA_ZPICTURE",

                    categoryNameColumn(),
                    "ZVISIT.ZORDERINPERIOD as ZVISIT_ZORDERINPERIOD",
                    "ZVISIT.zperiodType as ZVISIT_ZPERIODTYPE",
                    "ZATTRACTION.ZLATITUDE as ZA_ZLATITUDE",
                    "ZATTRACTION.ZLONGITUDE as ZA_ZLONGITUDE",
                    "ZSUBJECT.ZIDMTRIP as ZIDMTRIP",

                    "ZCITYAREA.ZNAME as ZCITYAREA_ZNAME",
                    "ZATTRACTION.ZSUBJECT as ZA_ZSUBJECT",
                    "ZCATEGORY.ZIDMTRIP as ZA_ZCATEGORY_ZIDMTRIP",
                    "ZSUBJECT.ZSYMBOL as ZSYMBOL",
                    "ZSUBJECT.ZA_MAINCOLOR as ZA_MAINCOLOR",

                    "ZPOIVISIT.ZVISITED as ZPOIVISIT_ZVISITED",
                    "ZATTRACTION.ZMUNICIPALITY as ZA_ZMUNICIPALITY",

                    "ZVISIT.ZSTART_TIME as ZVISIT_ZSTART_TIME",
                    "ZVISIT.ZVISIT_DURATION as ZVISIT_ZVISIT_DURATION",
                    "ZSUBJECT.ZTYPE as ZTYPE",
                    "ZDESCRIPTION.ZTEXTHTML as ZDESCRIPTION_ZTEXTHTML",
                    "ZCATEGORY.ZSYMBOL as ZCATEGORY_ZSYMBOL",
                    "ZATTRACTION.ZIDSHARE as ZA_ZIDSHARE",
                    "ZVISIT.ZCOMMENTS as ZVISIT_ZCOMMENTS",
                    "ZVISIT.ZRESERVATION_CODE as ZVISIT_ZRESERVATION_CODE",
                    "ZVISIT.ZTYPE_OF_ROOM as ZVISIT_ZTYPE_OF_ROOM",
                    "ZVISIT.Z_PK as ZVISIT_Z_PK" ,

                    "(select  ZSOURCE.zurl  from zsource left join ZSOURCETYPE on zsource.ZSOURCETYPE=ZSOURCETYPE.z_pk where ZSOURCETYPE.zvisible=1 and ZSOURCETYPE.zname='yelp' and ZSOURCE.ZPOI=zattraction.z_pk limit 1 ) as ZA_HAS_YELP"
            };
    /**
     * Localized list columns with visit order and period but without ZPOIVISIT, zpicture or the
     * source subquery. ZCITYAREA_ZNAME is untranslated here.
     */
    public static final String[] attractionListLocalizedColumns = {
            //  ATTRACTION COLUMNS
            "ZATTRACTION.Z_PK as _id",
            "ZATTRACTION.ZIDMTRIP as ZA_ZIDMTRIP",
            "ZATTRACTION.ZRATING as ZA_ZRATING",
            attractionNameColumn(),
            "ZATTRACTION.ZPICTURE as ZA_ZPICTURE",

            categoryNameColumn(),
            "ZVISIT.ZORDERINPERIOD as ZVISIT_ZORDERINPERIOD",
            "ZVISIT.zperiodType as ZVISIT_ZPERIODTYPE",
            "ZATTRACTION.ZLATITUDE as ZA_ZLATITUDE",
            "ZATTRACTION.ZLONGITUDE as ZA_ZLONGITUDE",
            "ZSUBJECT.ZIDMTRIP as ZIDMTRIP",
            "ZCITYAREA.ZNAME as ZCITYAREA_ZNAME",

            "ZATTRACTION.ZSUBJECT as ZA_ZSUBJECT",
            "ZCATEGORY.ZIDMTRIP as ZA_ZCATEGORY_ZIDMTRIP",
            "ZSUBJECT.ZSYMBOL as ZSYMBOL",
            "ZSUBJECT.ZA_MAINCOLOR as ZA_MAINCOLOR"
    };

    /**
     * Assigned once in the static block below. It is declared before attractionListUsageColumns
     * but filled only after it, because static initialization follows textual order.
     */
    public static final String[] attractionListLocalizedUsage;
    /**
     * Usage flags here come from the joined visit and trip instead of stored fields.
     * ZA_ZUSEDINTRIP is 1 when a visit with z_pk greater than 0 matches; with no visit joined,
     * zvisit.z_pk is NULL, NULL>0 is not true, and the CASE gives 0.
     * ZA_ZUSEDINTRIP_IN_CURRENT_DAY_PERIOD is 1 only when that visit's day and period type equal
     * the trip's current ones. For example, a visit on day 2, period 1 against current day 2,
     * period 1 gives 1, while current day 3 gives 0. zvisit and ztrip must both be joined.
     */
    public static final String[] attractionListUsageColumns = {
            "distinct (ZATTRACTION.Z_PK) as _id",
            // ATTRACTION
            "ZATTRACTION.ZIDMTRIP as ZA_ZIDMTRIP",
            " case when zvisit.z_pk>0 then 1 else 0 end as ZA_ZUSEDINTRIP",
            "ZATTRACTION.ZLATITUDE as ZA_ZLATITUDE",
            "ZATTRACTION.ZLONGITUDE as ZA_ZLONGITUDE",
            "ZATTRACTION.ZRATING as ZA_ZRATING",
            "ZATTRACTION.ZPOPULARITYRANK as ZA_ZPOPULARITYRANK",
            attractionNameColumn(),
            "ZATTRACTION.ZPICTURE as ZA_ZPICTURE",
            "ZATTRACTION.ZCITYAREA as ZA_ZCITYAREA",
            // CATEGORY
            "ZCATEGORY.ZIDMTRIP as ZA_ZCATEGORY_ZIDMTRIP",
            categoryNameColumn(),
            "ZATTRACTION.ZNUMBEROFVOTES as ZA_ZNUMBEROFVOTES",
            " ZATTRACTION.ZPRICERANGE as ZA_ZPRICERANGE",
            " ZATTRACTION.ZFAVORITE as ZA_ZFAVORITE",
            // SUBJECT
            "ZSUBJECT.ZIDMTRIP as ZIDMTRIP",
            //POIVISIT
            "ZPOIVISIT.ZVISITED as ZPOIVISIT_ZVISITED",
            "ZPOIVISIT.ZTRIP as ZPOIVISIT_ZTRIP",

            "ZATTRACTION.ZFEATURED as ZA_ZFEATURED",
            "ZSUBJECT.ZSYMBOL as ZSYMBOL",
            "ZSUBJECT.ZSHOW_PICTURE as ZSHOW_PICTURE",
            "ZSUBJECT.ZTYPE as ZTYPE",
            " zpicture.zidmtrip as ZA_ZPICTURE_IDMTRIP",


            " case when zvisit.z_pk>0 and zvisit.zdaynumber=ztrip.ZCURRENTDAYNUMBER and zvisit.zperiodType=ztrip.ZCURRENTPERIOD  then 1 else 0 end as ZA_ZUSEDINTRIP_IN_CURRENT_DAY_PERIOD",


            "(select  ZSOURCE.zurl  from zsource left join ZSOURCETYPE on zsource.ZSOURCETYPE=ZSOURCETYPE.z_pk where ZSOURCETYPE.zvisible=1 and ZSOURCETYPE.zname='yelp' and ZSOURCE.ZPOI=zattraction.z_pk limit 1 ) as ZA_HAS_YELP"
    };

    /**
     * Price list columns: each joined zpoipricecategory row contributes its zprice as
     * ZA_ZPRICECAT. DISTINCT compares whole rows, so a place with two different prices appears
     * twice unless the query also groups by _id. Every sortClause ordering except the two header
     * variants does group by _id.
     */
    public static final String[] attractionPriceColumns = {
            "distinct (ZATTRACTION.Z_PK) as _id",
            "zpoipricecategory.zprice as ZA_ZPRICECAT",
            "ZATTRACTION.ZBOOKINGID as ZA_ZBOOKINGID",
            // ATTRACTION
            "ZATTRACTION.ZIDMTRIP as ZA_ZIDMTRIP",
            "ZATTRACTION.ZMUNICIPALITY as ZA_ZMUNICIPALITY",
            "ZATTRACTION.ZUSEDINTRIP as ZA_ZUSEDINTRIP",
            "ZATTRACTION.ZLATITUDE as ZA_ZLATITUDE",
            "ZATTRACTION.ZLONGITUDE as ZA_ZLONGITUDE",
            "ZATTRACTION.ZRATING as ZA_ZRATING",
            "ZATTRACTION.ZPOPULARITYRANK as ZA_ZPOPULARITYRANK",
            attractionNameColumn(),
            "ZATTRACTION.ZPICTURE as ZA_ZPICTURE",

            // CATEGORY
            "ZCATEGORY.ZIDMTRIP as ZA_ZCATEGORY_ZIDMTRIP",


            "ZATTRACTION.ZNUMBEROFVOTES as ZA_ZNUMBEROFVOTES",
            " ZATTRACTION.ZPRICERANGE as ZA_ZPRICERANGE",
            " ZATTRACTION.ZFAVORITE as ZA_ZFAVORITE",
            // SUBJECT
            "ZSUBJECT.ZIDMTRIP as ZIDMTRIP",

            //POIVISIT
            "ZPOIVISIT.ZVISITED as ZPOIVISIT_ZVISITED",
            "ZPOIVISIT.ZTRIP as ZPOIVISIT_ZTRIP",

            "ZATTRACTION.ZFEATURED as ZA_ZFEATURED",
            "ZSUBJECT.ZSYMBOL as ZSYMBOL",
            "ZSUBJECT.ZSHOW_PICTURE as ZSHOW_PICTURE",
            "ZSUBJECT.ZTYPE as ZTYPE",
            " zpicture.zidmtrip as ZA_ZPICTURE_IDMTRIP"

    };
    /**
     * Lean list columns with no ZPOIVISIT, zpicture, city area, localized category name or
     * subquery, so only ZATTRACTION, ZCATEGORY, ZSUBJECT and ZTRANSLATION are referenced. It lacks
     * ZCITYAREA_ZNAME, so it cannot be paired with the cityArea.name sort keys that order by that
     * alias.
     */
    public static final String[] attractionBasicListColumns = {
            "distinct (ZATTRACTION.Z_PK) as _id",
            // ATTRACTION
            "ZATTRACTION.ZIDMTRIP as ZA_ZIDMTRIP",
            "ZATTRACTION.ZMUNICIPALITY as ZA_ZMUNICIPALITY",
            "ZATTRACTION.ZUSEDINTRIP as ZA_ZUSEDINTRIP",
            "ZATTRACTION.ZLATITUDE as ZA_ZLATITUDE",
            "ZATTRACTION.ZLONGITUDE as ZA_ZLONGITUDE",
            "ZATTRACTION.ZRATING as ZA_ZRATING",
            "ZATTRACTION.ZPOPULARITYRANK as ZA_ZPOPULARITYRANK",
            attractionNameColumn(),
            "ZATTRACTION.ZPICTURE as ZA_ZPICTURE",
            // CATEGORY
            "ZCATEGORY.ZIDMTRIP as ZA_ZCATEGORY_ZIDMTRIP",
            "ZATTRACTION.ZNUMBEROFVOTES as ZA_ZNUMBEROFVOTES",
            " ZATTRACTION.ZPRICERANGE as ZA_ZPRICERANGE",
            " ZATTRACTION.ZFAVORITE as ZA_ZFAVORITE",
            // SUBJECT
            "ZSUBJECT.ZIDMTRIP as ZIDMTRIP",
            "ZATTRACTION.ZFEATURED as ZA_ZFEATURED",
            "ZSUBJECT.ZSYMBOL as ZSYMBOL",
            "ZSUBJECT.ZSHOW_PICTURE as ZSHOW_PICTURE",
            "ZSUBJECT.ZTYPE as ZTYPE"
    };
    /**
     * Detail-with-price columns. min(zpoipricecategory.zprice) is an aggregate, so the query needs
     * a GROUP BY such as the group by _id from sortClause; without one, all matching places
     * collapse into a single row. For example, a place joined to prices 40 and 25 yields
     * ZA_ZPRICECAT 25 when grouped by _id.
     */
    public static final String[] attractionPriceDetailColumns = {
            "distinct (ZATTRACTION.Z_PK) as _id",
            // ATTRACTION
            "ZATTRACTION.ZIDMTRIP as ZA_ZIDMTRIP",
            "ZATTRACTION.ZMUNICIPALITY as ZA_ZMUNICIPALITY",
            "ZATTRACTION.ZUSEDINTRIP as ZA_ZUSEDINTRIP",
            "ZATTRACTION.ZLATITUDE as ZA_ZLATITUDE",
            "ZATTRACTION.ZLONGITUDE as ZA_ZLONGITUDE",
            "ZATTRACTION.ZRATING as ZA_ZRATING",
            "ZATTRACTION.ZPOPULARITYRANK as ZA_ZPOPULARITYRANK",
            attractionNameColumn(),
            "ZATTRACTION.ZPICTURE as ZA_ZPICTURE",
            "ZATTRACTION.ZCITYAREA as ZA_ZCITYAREA",
            // CATEGORY
            "ZCATEGORY.ZIDMTRIP as ZA_ZCATEGORY_ZIDMTRIP",
            categoryNameColumn(),

            //CITYAREA
            "ZCITYAREA.ZNAME as ZCITYAREA_ZNAME",
            "ZATTRACTION.ZNUMBEROFVOTES as ZA_ZNUMBEROFVOTES",
            " ZATTRACTION.ZPRICERANGE as ZA_ZPRICERANGE",
            " ZATTRACTION.ZFAVORITE as ZA_ZFAVORITE",
            // SUBJECT
            "ZSUBJECT.ZIDMTRIP as ZIDMTRIP",
            //POIVISIT
            "ZPOIVISIT.ZVISITED as ZPOIVISIT_ZVISITED",
            "ZPOIVISIT.ZTRIP as ZPOIVISIT_ZTRIP",
            "ZATTRACTION.ZFEATURED as ZA_ZFEATURED",
            "ZSUBJECT.ZSYMBOL as ZSYMBOL",
            "ZSUBJECT.ZSHOW_PICTURE as ZSHOW_PICTURE",
            "ZSUBJECT.ZTYPE as ZTYPE",
            "min(zpoipricecategory.zprice) as ZA_ZPRICECAT",
            // ATTRACTION
            "zattraction.ZBOOKINGID as ZA_ZBOOKINGID",
            // PICTURELINK
            " zpicture.zidmtrip as ZA_ZPICTURE_IDMTRIP",
            //SOURCE YELP
            "(select ZSOURCE.zurl from zsource left join ZSOURCETYPE on zsource.ZSOURCETYPE=ZSOURCETYPE.z_pk where ZSOURCETYPE.zvisible=1 and ZSOURCETYPE.zname='yelp' and ZSOURCE.ZPOI=zattraction.z_pk limit 1 ) as ZA_HAS_YELP"
    };
    /** The places found by a search: the joins of the search are the subject, category, city area, visit and translation. */
    public static final String[] ATTRACTION_COLUMNS = {
            "distinct (ZATTRACTION.Z_PK) as _id",
            // ATTRACTION
            "ZATTRACTION.ZIDMTRIP as ZA_ZIDMTRIP",
            "ZATTRACTION.ZMUNICIPALITY as ZA_ZMUNICIPALITY",
            "ZATTRACTION.ZUSEDINTRIP as ZA_ZUSEDINTRIP",
            "ZATTRACTION.ZLATITUDE as ZA_ZLATITUDE",
            "ZATTRACTION.ZLONGITUDE as ZA_ZLONGITUDE",
            "ZATTRACTION.ZRATING as ZA_ZRATING",
            attractionNameColumn(),
            "ZATTRACTION.ZPICTURE as ZA_ZPICTURE",
            // CATEGORY
            "ZCATEGORY.ZIDMTRIP as ZA_ZCATEGORY_ZIDMTRIP",
            categoryNameColumn(),
            //CITYAREA
            translatedOrDefault("ZCITYAREATRANSLATION.zname", "ZCITYAREA.ZNAME") + " as ZCITYAREA_ZNAME",
            " ZATTRACTION.ZPRICERANGE as ZA_ZPRICERANGE",
            " ZATTRACTION.ZFAVORITE as ZA_ZFAVORITE",
            // SUBJECT
            "ZSUBJECT.ZIDMTRIP as ZIDMTRIP",
            //POIVISIT
            "ZPOIVISIT.ZVISITED as ZPOIVISIT_ZVISITED",
            "ZPOIVISIT.ZTRIP as ZPOIVISIT_ZTRIP",
            "ZSUBJECT.ZSYMBOL as ZSYMBOL"
    };

    /**
     * The entries of attractionPriceDetailColumns without the price aggregate, booking id and
     * ZTYPE, so this list does not need a GROUP BY.
     */
    public static final String[] attractionListNoPriceColumns = {
            "distinct (ZATTRACTION.Z_PK) as _id",
            // ATTRACTION
            "ZATTRACTION.ZIDMTRIP as ZA_ZIDMTRIP",
            "ZATTRACTION.ZMUNICIPALITY as ZA_ZMUNICIPALITY",
            "ZATTRACTION.ZUSEDINTRIP as ZA_ZUSEDINTRIP",
            "ZATTRACTION.ZLATITUDE as ZA_ZLATITUDE",
            "ZATTRACTION.ZLONGITUDE as ZA_ZLONGITUDE",
            "ZATTRACTION.ZRATING as ZA_ZRATING",
            "ZATTRACTION.ZPOPULARITYRANK as ZA_ZPOPULARITYRANK",
            attractionNameColumn(),
            "ZATTRACTION.ZPICTURE as ZA_ZPICTURE",

            "ZATTRACTION.ZCITYAREA as ZA_ZCITYAREA",
            // CATEGORY
            "ZCATEGORY.ZIDMTRIP as ZA_ZCATEGORY_ZIDMTRIP",
            categoryNameColumn(),

            //CITYAREA
            "ZCITYAREA.ZNAME as ZCITYAREA_ZNAME",
            "ZATTRACTION.ZNUMBEROFVOTES as ZA_ZNUMBEROFVOTES",
            " ZATTRACTION.ZPRICERANGE as ZA_ZPRICERANGE",
            " ZATTRACTION.ZFAVORITE as ZA_ZFAVORITE",
            // SUBJECT
            "ZSUBJECT.ZIDMTRIP as ZIDMTRIP",
            //POIVISIT
            "ZPOIVISIT.ZVISITED as ZPOIVISIT_ZVISITED",
            "ZPOIVISIT.ZTRIP as ZPOIVISIT_ZTRIP",
            "ZATTRACTION.ZFEATURED as ZA_ZFEATURED",
            "ZSUBJECT.ZSYMBOL as ZSYMBOL",
            "ZSUBJECT.ZSHOW_PICTURE as ZSHOW_PICTURE",
            " zpicture.zidmtrip as ZA_ZPICTURE_IDMTRIP",
            "(select ZSOURCE.zurl from zsource left join ZSOURCETYPE on zsource.ZSOURCETYPE=ZSOURCETYPE.z_pk where ZSOURCETYPE.zvisible=1 and ZSOURCETYPE.zname='yelp' and ZSOURCE.ZPOI=zattraction.z_pk limit 1 ) as ZA_HAS_YELP"
    };

    /**
     * Broadest place record: contact and address fields, visit placement, rooms, booking id and
     * subject styling. ZA_ZUSEDINTRIP is derived from the joined visit: 1 when zvisit.z_pk is
     * greater than 0, and 0 otherwise, including when no visit row matched.
     */
    public static final String[] attractionFullDetailColumns = {
            // ATTRACTION
            "ZATTRACTION.Z_PK as _id",
            "ZATTRACTION.ZIDSHARE as ZA_ZIDSHARE",
            "ZATTRACTION.ZIDMTRIP as ZA_ZIDMTRIP",
            "ZATTRACTION.ZIDLOCAL as ZA_ZIDLOCAL",
            " case when zvisit.z_pk>0 then 1 else 0 end as ZA_ZUSEDINTRIP",
            "ZATTRACTION.ZLATITUDE as ZA_ZLATITUDE",
            "ZATTRACTION.ZLONGITUDE as ZA_ZLONGITUDE",
            "ZATTRACTION.ZRATING as ZA_ZRATING",
            attractionNameColumn(),
            "ZATTRACTION.ZPICTURE as ZA_ZPICTURE",
            "ZATTRACTION.ZCITYAREA as ZA_ZCITYAREA",
            "ZCATEGORY.ZIDMTRIP as ZA_ZCATEGORY_ZIDMTRIP",
            "ZATTRACTION.ZSTREET as ZA_ZSTREET",
            "ZATTRACTION.ZHOUSENO as ZA_ZHOUSE_NUMBER",
            categoryNameColumn(),

            // CITYAREA
            "ZCITYAREA.ZNAME as ZCITYAREA_ZNAME",
            // ATTRACTION
            "ZATTRACTION.ZFAVORITE as ZA_ZFAVORITE",
            "ZATTRACTION.ZISPRIVATE as ZA_ZISPRIVATE",
            // PHONE ATTRACTION
            "ZATTRACTION.ZPHONE as ZA_ZPHONE",
            // ATTRACTION ADDRESS
            "ZATTRACTION.ZADDRESS as ZA_ZADDRESS",
            // Extra FIELDS:
            "ZATTRACTION.ZHOMEPAGE as ZA_ZHOMEPAGE",
            "ZATTRACTION.ZFAX as ZA_ZFAX",
            "ZATTRACTION.ZZIP as ZA_ZZIP",
            "ZATTRACTION.ZMUNICIPALITY as ZA_ZMUNICIPALITY",
            "ZCITYAREA.ZCITY as ZCITYAREA_ZCITY",
            "ZATTRACTION.ZEMAIL as ZA_ZEMAIL",
            //VISIT
            "ZVISIT.Z_PK as ZVISIT_Z_PK",
            "ZVISIT.ZDAYNUMBER as ZVISIT_ZDAYNUMBER",
            "ZVISIT.zperiodType as ZVISIT_ZPERIODTYPE",
            "ZVISIT.ZORDERINPERIOD as ZVISIT_ZORDERINPERIOD",
            "ZVISIT.ZATTRACTION as ZVISIT_ZATTRACTION",
            // SUBJECT
            "ZSUBJECT.ZIDMTRIP as ZIDMTRIP",
            "ZATTRACTION.ZNUMBEROFVOTES as ZA_ZNUMBEROFVOTES",
            "ZATTRACTION.ZNUMBEROFROOMS as ZA_ZNUMBEROFROOMS",
            "ZATTRACTION.ZBOOKINGID as ZA_ZBOOKINGID",

            "ZATTRACTION.ZPRICERANGE as ZA_ZPRICERANGE",
            "ZSUBJECT.ZSYMBOL as ZSYMBOL",
            "ZSUBJECT.ZA_MAINCOLOR as ZA_MAINCOLOR",
            "ZSUBJECT.ZSHOW_RATING as ZSHOW_RATING",
            "ZATTRACTION.ZCITY as ZA_ZCITY",


            attractionNameColumn(),
            "(select ZSOURCE.zurl from zsource left join ZSOURCETYPE on zsource.ZSOURCETYPE=ZSOURCETYPE.z_pk where ZSOURCETYPE.zvisible=1 and ZSOURCETYPE.zname='yelp' and ZSOURCE.ZPOI=zattraction.z_pk limit 1 ) as ZA_HAS_YELP"

    };
    /**
     * Translated detail columns that keep both names apart: ZTRANSLATION.ZNAME as
     * ZA_ZNAME_TRADUCTION and ZATTRACTION.ZNAME as ZA_ZNAME, with no fallback between them. The
     * category name still goes through categoryNameColumn.
     */
    public static final String[] attractionTranslatedColumns = {

            "  ZTRANSLATION.ZNAME as ZA_ZNAME_TRADUCTION",
            " zpicture.zidmtrip as ZA_ZPICTURE_IDMTRIP",
            "ZATTRACTION.Z_PK as _id",
            "ZATTRACTION.ZIDMTRIP as ZA_ZIDMTRIP",
            "ZATTRACTION.ZLATITUDE as ZA_ZLATITUDE",
            "ZATTRACTION.ZLONGITUDE as ZA_ZLONGITUDE",
            "ZATTRACTION.ZRATING as ZA_ZRATING",
            "ZATTRACTION.ZNAME as ZA_ZNAME",
            // ATTRACTION media
            "ZATTRACTION.ZPICTURE as ZA_ZPICTURE",
            // CATEGORY
            "ZCATEGORY.ZIDMTRIP as ZA_ZCATEGORY_ZIDMTRIP",

            "ZATTRACTION.ZSTREET as ZA_ZSTREET",
            "ZATTRACTION.ZHOUSENO as ZA_ZHOUSE_NUMBER",
            // CATEGORY
            categoryNameColumn(),
            "ZATTRACTION.ZFAVORITE as ZA_ZFAVORITE",
            "ZATTRACTION.ZPHONE as ZA_ZPHONE",
            "ZATTRACTION.ZADDRESS as ZA_ZADDRESS",
            "ZATTRACTION.ZHOMEPAGE as ZA_ZHOMEPAGE",
            "ZATTRACTION.ZMUNICIPALITY as ZA_ZMUNICIPALITY",
            // Extra FIELDS:
            "ZATTRACTION.ZEMAIL as ZA_ZEMAIL",
            // SUBJECT
            "ZSUBJECT.ZIDMTRIP as ZIDMTRIP",
            "ZATTRACTION.ZNUMBEROFVOTES as ZA_ZNUMBEROFVOTES",
            "ZATTRACTION.ZNUMBEROFROOMS as ZA_ZNUMBEROFROOMS",
            "ZATTRACTION.ZBOOKINGID as ZA_ZBOOKINGID",

            "ZATTRACTION.ZPRICERANGE as ZA_ZPRICERANGE",
            "ZSUBJECT.ZSYMBOL as ZSYMBOL",
            "ZSUBJECT.ZA_MAINCOLOR as ZA_MAINCOLOR",
            "ZSUBJECT.ZSHOW_RATING as ZSHOW_RATING",
            "ZSUBJECT.ZTYPE as ZTYPE",

            "ZATTRACTION.ZIDSHARE as ZA_ZIDSHARE",
            "ZATTRACTION.ZDURATION as ZA_ZDURATION"


    };
    /**
     * Journal entry columns, each aliased with the ZTRIPJOURNALENTRY_ prefix. The DISTINCT on the
     * first entry removes duplicate whole rows, and the two subject entries require zsubject to be
     * joined.
     */
    public static final String[] journalEntryColumns =
            {
                    "distinct(ZJOURNALENTRY.Z_PK) as _id",
                    "ZJOURNALENTRY.zcreatedat as ZTRIPJOURNALENTRY_ZCREATEDAT",
                    "ZJOURNALENTRY.ZTYPE as ZTRIPJOURNALENTRY_ZTYPE",
                    "ZJOURNALENTRY.ZIMAGEFILENAME as ZTRIPJOURNALENTRY_ZIMAGEFILENAME",
                    "ZJOURNALENTRY.ZTEXT as ZTRIPJOURNALENTRY_ZTEXT",
                    "ZJOURNALENTRY.ZPOINAME as ZTRIPJOURNALENTRY_ZPOINAME",
                    "ZJOURNALENTRY.ZPOIIDMTRIP as ZTRIPJOURNALENTRY_ZPOIIDMTRIP",

                    "ZJOURNALENTRY.ZIDSHARE as ZTRIPJOURNALENTRY_ZIDSHARE",
                    "ZJOURNALENTRY.ZSHOULDSHAREONFACEBOOK as ZTRIPJOURNALENTRY_ZSHOULDSHAREONFACEBOOK",
                    "ZJOURNALENTRY.ZJOURNAL as ZTRIPJOURNALENTRY_ZJOURNAL",
                    "ZJOURNALENTRY.ZLATITUDE as ZTRIPJOURNALENTRY_ZLATITUDE",
                    "ZJOURNALENTRY.ZLONGITUDE as ZTRIPJOURNALENTRY_ZLONGITUDE",
                    "ZJOURNALENTRY.ZSHAREDAT as ZTRIPJOURNALENTRY_ZSHAREDAT",

                    "ZJOURNALENTRY.ZUPDATEDAT as ZTRIPJOURNALENTRY_ZUPDATEDAT",
                    "ZJOURNALENTRY.ZPOIIDLOCAL as ZTRIPJOURNALENTRY_ZPOIIDLOCAL",
                    "ZJOURNALENTRY.ZSUBJECTIDMTRIP as ZTRIPJOURNALENTRY_ZSUBJECTIDMTRIP",

                    "ZJOURNALENTRY.ZCATEGORYNAME as ZTRIPJOURNALENTRY_ZCATEGORYNAME",
                    "ZJOURNALENTRY.ZIDLOCAL as ZTRIPJOURNALENTRY_ZIDLOCAL",

                    "ZJOURNALENTRY.ZPOIIDSHARE as ZTRIPJOURNALENTRY_ZPOIIDSHARE",
                    "ZJOURNALENTRY.ZDATE as ZTRIPJOURNALENTRY_ZDATE",

                    " ZJOURNALENTRY.ZCATEGORYNAME as ZTRIPJOURNALENTRY_ZCATEGORYNAME",


                    "zsubject.ZSBJSMB as ZTRIPJOURNALENTRY_ZSBJSMB",
                    "zsubject.ZSBJMC as ZTRIPJOURNALENTRY_ZSBJMC"


            };

    /**
     * Localized list columns that also carry the localized subject name. The query must join
     * ZTRANSLATION, ZCATEGORYTRANSLATION, ZCITYAREATRANSLATION and ZSUBJECTTRANSLATION, as well as
     * zpicture and ZPOIVISIT.
     */
    public static final String[] attractionTranslatedListColumns =
            {  //  ATTRACTION COLUMNS
                    "distinct (ZATTRACTION.Z_PK) as _id",
                    "ZATTRACTION.ZIDMTRIP as ZA_ZIDMTRIP",
                    "ZATTRACTION.ZMUNICIPALITY as ZA_ZMUNICIPALITY",
                    "ZATTRACTION.ZUSEDINTRIP as ZA_ZUSEDINTRIP",
                    "ZATTRACTION.ZLATITUDE as ZA_ZLATITUDE",
                    "ZATTRACTION.ZLONGITUDE as ZA_ZLONGITUDE",
                    "ZATTRACTION.ZRATING as ZA_ZRATING",
                    "ZATTRACTION.ZPOPULARITYRANK as ZA_ZPOPULARITYRANK",
                    attractionNameColumn(),
                    // SUBJECT COLUMNS
                    "ZSUBJECT.ZIDMTRIP as ZIDMTRIP",
                    "ZATTRACTION.ZPICTURE as ZA_ZPICTURE",
                    "ZATTRACTION.ZCITYAREA as ZA_ZCITYAREA",
                    // CATEGORY
                    "ZCATEGORY.ZIDMTRIP as ZA_ZCATEGORY_ZIDMTRIP",

                    categoryNameColumn(),

                    //CITYAREA
                    translatedOrDefault("ZCITYAREATRANSLATION.zname", "ZCITYAREA.ZNAME") + " as ZCITYAREA_ZNAME",

                    "ZATTRACTION.ZNUMBEROFVOTES as ZA_ZNUMBEROFVOTES",
                    " ZATTRACTION.ZPRICERANGE as ZA_ZPRICERANGE",
                    " ZATTRACTION.ZFAVORITE as ZA_ZFAVORITE",
                    // SUBJECT
                    "ZSUBJECT.ZIDMTRIP as ZIDMTRIP",
                    // POIVISIT
                    "ZPOIVISIT.ZVISITED as ZPOIVISIT_ZVISITED",
                    "ZPOIVISIT.ZTRIP as ZPOIVISIT_ZTRIP",
                    "ZATTRACTION.ZFEATURED as ZA_ZFEATURED",
                    "ZSUBJECT.ZSYMBOL as ZSYMBOL",
                    "ZSUBJECT.ZSHOW_PICTURE as ZSHOW_PICTURE",
                    "ZSUBJECT.ZTYPE as ZTYPE",
                    " zpicture.zidmtrip as ZA_ZPICTURE_IDMTRIP",

                    subjectTranslationColumn()

            };

    static {
        // Extends attractionListUsageColumns with the localized city area name and the
        // municipality, which are the aliases the cityArea.name and municipality sorts order by;
        // the base array has neither. This block runs after every field above it has been
        // initialized, so attractionListUsageColumns is already set.
        final String localizedCityArea = translatedOrDefault("ZCITYAREATRANSLATION.zname", "ZCITYAREA.ZNAME") + " as ZCITYAREA_ZNAME";
        final String ZA_ZMUNICIPALITY = "ZATTRACTION.ZMUNICIPALITY as ZA_ZMUNICIPALITY";
        attractionListLocalizedUsage = concatColumns(attractionListUsageColumns, localizedCityArea, ZA_ZMUNICIPALITY);
    }

    /**
     * Returns a new array of length left plus right, with leftColumns first and rightColumns after
     * it; neither input is changed. For example, left {"a","b"} and right {"c"} give
     * {"a","b","c"}, with "c" written to index 2. A null leftColumns throws NullPointerException
     * on .length, and zero right columns yields a plain copy.
     */
    public static String[] concatColumns(String[] leftColumns, String... rightColumns) {
        final String[] result = new String[leftColumns.length + rightColumns.length];
        // Fills the tail first. The order of the two copies does not matter because they write
        // disjoint index ranges.
        for (int i = 0; i < rightColumns.length; i++) {
            result[leftColumns.length + i] = rightColumns[i];
        }
        System.arraycopy(leftColumns, 0, result, 0, leftColumns.length);
        return result;
    }

    /**
     * Joins the entries with a bare comma and no spaces, giving the text that goes between SELECT
     * and FROM. For example, {"a as x", "b"} gives "a as x,b". An empty array gives an empty
     * string, and a null entry is appended as the text null.
     */
    public static String joinColumns(String[] columns) {
        StringBuffer result = new StringBuffer();
        int length = columns.length;
        for (int i = 0; i < length; i++) {
            result.append(columns[i]);
            // Skips the comma after the last entry so the list does not end with a separator.
            if (i != length - 1) {
                result.append(",");
            }

        }
        return result.toString();
    }

    /**
     * Maps a sort key, compared ignoring case, to a GROUP BY and ORDER BY fragment. The fragments
     * use the select aliases ZA_ZNAME, ZCITYAREA_ZNAME, ZA_ZMUNICIPALITY, ZA_ZPOPULARITYRANK and
     * ZA_ZPRICERANGE, plus ZATTRACTION.ZFEATURED directly, so the column array in use must define
     * whichever alias the chosen branch names. A null or unknown key matches no literal, because
     * equalsIgnoreCase(null) is false, and gets the last branch.
     */
    private static String sortClause(String sortBy) {
        String query;
        // Every non-header branch groups by _id, which collapses rows repeated for one place by
        // the joins into a single row.
        if ("cityArea.name".equalsIgnoreCase(sortBy)) {
            // NOCASE collation compares ASCII letters without regard to case, so "abbey" and
            // "Abbey" sort together. Featured places come first within each city area.
            query = " group by _id order by ZCITYAREA_ZNAME COLLATE NOCASE  asc ,ZATTRACTION.ZFEATURED desc,ZA_ZNAME COLLATE NOCASE  asc ";
        } else if ("distance".equalsIgnoreCase(sortBy)) {
            // %s receives an optional distance ordering prefix
            query = " group by _id order by  %s ZA_ZNAME COLLATE NOCASE  , ZA_ZNAME COLLATE NOCASE ";
        } else if ("municipality".equalsIgnoreCase(sortBy)) {
            // Orders only by municipality, so places in the same municipality have no defined
            // order among themselves.
            query = " group by _id order by ZA_ZMUNICIPALITY COLLATE NOCASE asc ";
        } else if ("name".equalsIgnoreCase(sortBy)) {
            // The name and subject.name keys give the same fragment: featured places first, then
            // by localized name.
            query = " group by _id order by ZATTRACTION.ZFEATURED desc, ZA_ZNAME COLLATE NOCASE ";
        } else if ("popularityRank".equalsIgnoreCase(sortBy)) {
            // The popularityRank key and the final default produce identical text, so an
            // unrecognized key sorts like popularityRank.
            query = " group by _id order by ZATTRACTION.ZFEATURED desc,ZA_ZPOPULARITYRANK desc ,ZA_ZNAME COLLATE NOCASE asc ";
        } else if ("price".equalsIgnoreCase(sortBy)) {
            // Highest ZA_ZPRICERANGE first, with ties ordered by name.
            query = " group by _id order by ZA_ZPRICERANGE desc ,ZA_ZNAME COLLATE NOCASE asc ";
        } else if ("subject.name".equalsIgnoreCase(sortBy)) {
            query = " group by _id order by ZATTRACTION.ZFEATURED desc, ZA_ZNAME COLLATE NOCASE ";
        }else if ("trip_dates".equalsIgnoreCase(sortBy)) {
            // The trip_dates and ac_date keys both reduce to a plain name order; no date column is
            // used.
            query = " group by _id order by ZA_ZNAME COLLATE NOCASE ";
         }else if ("ac_date".equalsIgnoreCase(sortBy)) {
            query = " group by _id order by ZA_ZNAME COLLATE NOCASE ";
        } else if ("municipality_header".equalsIgnoreCase(sortBy)) {
            // The header variants group by the heading value instead of _id, returning one row per
            // municipality or city area. The other selected columns of that row come from one row
            // of the group.
            query = " group by ZA_ZMUNICIPALITY order by ZA_ZMUNICIPALITY COLLATE NOCASE asc ";
        } else if ("cityArea.name_header".equalsIgnoreCase(sortBy)) {
            query = " group by ZCITYAREA_ZNAME order by ZCITYAREA_ZNAME COLLATE NOCASE  asc ";
        } else {
            query = " group by _id order by ZATTRACTION.ZFEATURED desc,ZA_ZPOPULARITYRANK desc ,ZA_ZNAME COLLATE NOCASE asc ";
        }
        return query;
    }

    /**
     * Builds a sort fragment with no location by delegating with a null location and proximity
     * turned off. The distance key therefore gets an empty prefix and orders by name only.
     */
    public static String sortOrderClause(String sortBy) {

        // For example, sortOrderClause("distance") yields the distance fragment with %s replaced
        // by an empty string and one space appended.
        return sortOrderWithDistance(sortBy, null, false);
    }

    /**
     * Only the distance fragment contains the %s placeholder, so only that branch goes through
     * String.format; the other fragments are returned as sortClause built them.
     */
    public static String sortOrderFromLocation(String sortBy, PointOfInterest2 location, boolean showProximityZone) {
        String query;
        if ("distance".equalsIgnoreCase(sortBy)) {
            // The prefix is added only when showProximityZone is true, location is non-null and
            // GeoUtils accepts its coordinates. The && order checks for null before getLatitude is
            // called. When all three hold, the prefix is the distance expression followed by "
            // desc ,", placed ahead of the name orderings so that distance becomes the primary
            // sort key.
            String proximityZone = showProximityZone && location != null && GeoUtils.isValidCoordinate(location.getLatitude(), location.getLongitude()) ? GuideUtils.buildGeoDistanceExpr(location.getLatitude(), location.getLongitude()) + " desc ," : "";
            // With an empty prefix the result is the name-only ordering; the single space after
            // the formatted text is appended here.
            query = String.format(sortClause(sortBy), proximityZone) + " ";
        } else {
            query = sortClause(sortBy);
        }
        return query;
    }

    /**
     * Same as sortOrderFromLocation, but it takes an a_2 value and checks it with its own
     * isValid() instead of GeoUtils.isValidCoordinate. The latitude and longitude passed to
     * buildGeoDistanceExpr come from its getters.
     */
    public static String sortOrderWithDistance(String sortBy, a_2 currentLocation, boolean showProximityZone) {
        String query;
        if ("distance".equalsIgnoreCase(sortBy)) {
            // currentLocation != null is tested before isValid() is called, so a null location
            // with showProximityZone true still yields an empty prefix instead of throwing.
            String proximityZone = showProximityZone && currentLocation != null && currentLocation.isValid() ? GuideUtils.buildGeoDistanceExpr(currentLocation.getLatitude(), currentLocation.getLongitude()) + " desc ," : "";
            query = String.format(sortClause(sortBy), proximityZone) + " ";
        } else {
            query = sortClause(sortBy);
        }
        return query;
    }

}
