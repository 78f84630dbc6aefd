package com.velbevik.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import com.velbevik.model.StampedText;
import com.velbevik.model.ArticleItem;
import com.velbevik.model.ItemRef;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Utils;
import java.util.ArrayList;

public class AttractionDao
{
	protected String			language;

	public Context				context;

	protected LocalDao			database;

	protected ContentValues		values			= new ContentValues();

	// Image file names of pictures and graphics that have a server id, highest id first
	public Cursor getPictureAndGraphicFileNames()
	{
		Cursor cursor;
		try
		{
			cursor = database.rawQuery("select 'picture' as type,zpicture.ZIMAGEFILENAME, zpicture.ZIdMTRIP as ZIdMTRIP  from zpicture where zattraction>0 and zidmtrip>0   and (zattraction in (select z_pk from zattraction where zattraction.zisactive=1  and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null))) union select 'graphic' as type,ZGRAPHIC.ZIMAGEFILENAME ,ZGRAPHIC.ZIdMTRIP  as ZIdMTRIP from ZGRAPHIC where zidmtrip>0 order by ZIdMTRIP desc");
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
			cursor = database.queryWithJoin(tableName, joins, tableColumns, whereClause, null, "ZARTICLE.ZPOSITION  , ZARTICLE.ZCITY DESC");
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
			cursor = database.queryWithJoin(tableName, joins, tableColumns, whereClause, null, "ZARTICLE.ZPOSITION  , ZARTICLE.ZCITY DESC");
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

		if (AppUtils.isEmpty(textToSearch))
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
			cursor = database.queryWithJoin(tableName, joins, tableColumns, whereClause, null, "ZARTICLE.ZPOSITION , ZARTICLE.ZCITY DESC");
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
			cursor = database.query("ZSUBARTICLE", new String[] { "zparent" }, "ZSUBARTICLE" + "=" + subarticleId, null, null);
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
			cursor = database.query("zvisit", new String[] { "z_pk" }, "zattraction" + "=" + poiId + " and ZDAYNUMBER" + "=" + numberOfTheDay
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

			cursor = database.queryWithJoin(tableName, joins,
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

			cursor = database.queryWithJoin(tableName, joins,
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
			cursor = database.queryWithJoin(tableName, joins, tableColumns, whereClause, null, "ZARTICLE.ZPOSITION  , ZARTICLE.ZCITY DESC");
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
			return (database.insert("zpostcard", values) > 0L);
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
			cursor = database.queryWithJoin("znearbypoi", joins, tableColumns, whereClause, new String[] {}, "ZTRANSLATION.zname");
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
			cursor = database.rawQuery("SELECT SUM(Total) FROM (SELECT COUNT(*) AS Total FROM ZUSERRATING left join zattraction on ZUSERRATING.zattraction=zattraction.z_pk where (ZUSERRATING.zalreadysuggested=0 or ZUSERRATING.zalreadysuggested is null) and zattraction.zidmtrip>0  UNION ALL SELECT COUNT(*) FROM ZREVIEW left join zattraction on zattraction.z_pk=zreview.zattraction where (((zreview.zidmtrip is null or zreview.zidmtrip=0) and (zreview.zalreadysuggested=0 or zreview.zalreadysuggested is null) and zattraction.zidmtrip>0) or zreview.zuserAskToPostOnFacebook=1)  UNION ALL SELECT COUNT(*) FROM ZPICTURE left join zattraction on zpicture.zattraction=zattraction.z_pk where (zpicture.zattraction>0 and zattraction.zidmtrip>0 and (zpicture.zidmtrip is null or zpicture.zidmtrip=0) and (zpicture.zalreadysuggested=0 or zpicture.zalreadysuggested is null) and (zpicture.zissuggest=1 )) UNION ALL SELECT COUNT(*) FROM ZATTRACTION where ((zidmtrip is null or zidmtrip=0) and zname not like 'City Center' and (zalreadysuggested=0 or zalreadysuggested is null) and (zisprivate is null or zisprivate=0)) UNION ALL  SELECT COUNT(*) FROM ZSUGGESTPOICORRECTION UNION ALL  SELECT COUNT(*) FROM zpostcard)");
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

}
