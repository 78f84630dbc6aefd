package com.velbevik.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.depaso.euskadiguide.R;
import com.velbevik.model.AccountPrefs;
import com.velbevik.model.RecordInfo;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Utils;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Database access for trip info, visits, reviews, picture credits, articles and sub-articles.
 */
public class AttractionDao {

	public Context context;
	public final boolean hasArticles() {

		String query = "ZDESCRIPTION.ZTEXTHTML is not null "+" and ZDESCRIPTION.ZTEXTHTML not like ' ' and ZDESCRIPTION.ZTEXTHTML not like 'null'" +" and ZDESCRIPTION.ZTEXTHTML not like '' "+" AND "+" ZDESCRIPTION.ZLANGUAGE like " + DatabaseUtils.sqlEscapeString(this.language);

		String[] columns = new String[] { "ZDESCRIPTION.Z_PK " };
		String selection = " ZARTICLECATEGORY.ZIDMTRIP=22 and " + query;
		String orderBy = "ZARTICLE.ZPOSITION  "+", "+"ZARTICLE.ZCITY DESC";
		Cursor cursor = null;

		try {

			cursor = database.query("ZARTICLECATEGORY", "left join zarticle on zarticlecategory.z_pk=zarticle.zarticlecategory left join ZDESCRIPTION on ZDESCRIPTION.zarticle =zarticle.z_pk",
					columns, selection, null, orderBy);

			if (cursor != null) {
				int len = cursor.getCount();

				if (len > 0)
					return true;
			}
		} catch (Throwable t) {
			AppUtils.logException(t, false);

		} finally {
			if (cursor != null)
				cursor.close();
		}

		// fall back to the default language
		return hasDefaultLanguageArticles();
	}
	private boolean hasDefaultLanguageArticles() {

		String query = "ZDESCRIPTION.ZTEXTHTML is not null "+" and ZDESCRIPTION.ZTEXTHTML not like ' ' and ZDESCRIPTION.ZTEXTHTML not like 'null'" +" and ZDESCRIPTION.ZTEXTHTML not like '' ";

		String[] columns = new String[] { "ZDESCRIPTION.Z_PK " };
		String selection = "zlanguage.ZDEFAULTLANGUAGE=1 and ZARTICLECATEGORY.ZIDMTRIP=22 and " + query;
		String orderBy = "ZARTICLE.ZPOSITION  "+", "+"ZARTICLE.ZCITY DESC";
		Cursor cursor = null;

		try {

			cursor = database.query("ZARTICLECATEGORY", "left join zarticle on zarticlecategory.z_pk=zarticle.zarticlecategory left join ZDESCRIPTION on ZDESCRIPTION.zarticle =zarticle.z_pk" +" left join ZLANGUAGE on ZLANGUAGE.zcode=ZDESCRIPTION.ZLANGUAGE " 
					, columns, selection, null, orderBy);

			if (cursor != null) {
				int len = cursor.getCount();

				if (len > 0)
					return true;
			}
		} catch (Throwable t) {
			AppUtils.logException(t, false);

		} finally {
			if (cursor != null)
				cursor.close();
		}

		return false;
	}
	protected String language;
	protected LocalDao database;
	
	private HashMap<String, String> cache;
	public final boolean hasDescription(int articleID) {

		Cursor cursor = null;

		try {

			String query = "SELECT count(ZDESCRIPTION.z_pk) from ZDESCRIPTION  "
					+ " where zarticle=" + articleID + " AND (ZLANGUAGE like " + DatabaseUtils.sqlEscapeString(language) + ") and (ZTEXTHTML is not null" +
					" and ZTEXTHTML  not like '' and ZTEXTHTML  not like 'null')  "
					+ "  limit 1 ";

			cursor = database.rawQuery(query);

			if (cursor != null && cursor.moveToFirst()) {

				int count = cursor.getInt(0);

				if (count > 0) {
					return true;
				}

			}

		} catch (Throwable t) {
			AppUtils.logException(t, false);

		} finally {
			if(cursor != null)
				cursor.close();
		}

		// fall back to the default language
		return hasDefaultLanguageDescription(articleID);
	}
	private boolean hasDefaultLanguageDescription(int articleID) {

		Cursor cursor = null;

		try {

			String query = "SELECT count(ZDESCRIPTION.z_pk) from ZDESCRIPTION"+" left join ZLANGUAGE on ZLANGUAGE.zcode=ZDESCRIPTION.ZLANGUAGE "+"  where zlanguage.ZDEFAULTLANGUAGE=1 and" + "  ZDESCRIPTION.zarticle=" + articleID + " " +
					" and (ZDESCRIPTION.ZTEXTHTML is not null "+
					" and ZDESCRIPTION.ZTEXTHTML not like ' ' and ZDESCRIPTION.ZTEXTHTML not like 'null'" +
					" and ZDESCRIPTION.ZTEXTHTML not like '')  "
					+ "  limit 1 ";

			cursor = database.rawQuery(query);

			if (cursor != null && cursor.moveToFirst()) {

				int count = cursor.getInt(0);

				if (count > 0) {
					return true;
				}

			}

		} catch (Throwable t) {
			AppUtils.logException(t, false);

		} finally {
			if(cursor != null)
				cursor.close();
		}

		return false;
	}

	public final boolean hasSubArticles(String articleID) {

		String query = "  ZSUBARTICLE.ZPARENT in ( " + articleID+")  and ZARTICLECATEGORYTRANSLATION.zlanguage like "+DatabaseUtils.sqlEscapeString(this.language)
				+ " and ZDESCRIPTION.ZLANGUAGE like "+DatabaseUtils.sqlEscapeString(this.language)+" and " + "(ZDESCRIPTION.ZTEXTHTML is not null"+
				" or ZDESCRIPTION.ZSUBJECT is not null) ";
		String[] columns = new String[] { "count(ZARTICLE.Z_PK)"};
		String orderBy = "ZARTICLE.ZPOSITION asc ";

		Cursor cursor = null;

		try {

			cursor = database.query("ZSUBARTICLE", "left join ZARTICLE on ZSUBARTICLE.ZSUBARTICLE=ZARTICLE.Z_PK left join ZARTICLECATEGORY " +
					" on ZARTICLECATEGORY.z_pk=ZARTICLE.ZARTICLECATEGORY left join ZARTICLECATEGORYTRANSLATION on ZARTICLECATEGORYTRANSLATION.zarticlecategory=zarticlecategory.z_pk"+ "    left join ZDESCRIPTION on ZDESCRIPTION.zarticle=ZARTICLE.Z_PK" 
					, columns, query, null, orderBy);

			if (cursor != null && cursor.moveToFirst()) {
				int len = cursor.getInt(0);

				if (len > 0)
					return true;
			}
		} catch (Throwable t) {
			AppUtils.logException(t, false);

		} finally {
			if (cursor != null)
				cursor.close();
		}

		// fall back to the default language
		return hasDefaultLanguageSubArticles(articleID);
	}
	private boolean hasDefaultLanguageSubArticles(String articleID) {

		String query = "  ZSUBARTICLE.ZPARENT in ( " + articleID+")  and zlanguage.ZDEFAULTLANGUAGE=1 and " +
		"(ZDESCRIPTION.ZTEXTHTML is not null"+
		" or ZDESCRIPTION.ZSUBJECT is not null) ";
		String[] columns = new String[] { "count(ZARTICLE.Z_PK)"};
		String orderBy = "ZARTICLE.ZPOSITION asc ";

		Cursor cursor = null;

		try {

			cursor = database.query("ZSUBARTICLE", "left join ZARTICLE on ZSUBARTICLE.ZSUBARTICLE=ZARTICLE.Z_PK left join ZARTICLECATEGORY " +
					" on ZARTICLECATEGORY.z_pk=ZARTICLE.ZARTICLECATEGORY left join ZARTICLECATEGORYTRANSLATION on ZARTICLECATEGORYTRANSLATION.zarticlecategory=zarticlecategory.z_pk"+ "    left join ZDESCRIPTION on ZDESCRIPTION.zarticle=ZARTICLE.Z_PK and ZDESCRIPTION.ZLANGUAGE=ZARTICLECATEGORYTRANSLATION.ZLANGUAGE" +
					" left join ZLANGUAGE on ZLANGUAGE.zcode=ZARTICLECATEGORYTRANSLATION.ZLANGUAGE", columns, query, null, orderBy);

			if (cursor != null && cursor.moveToFirst()) {
				int len = cursor.getInt(0);

				if (len > 0)
					return true;
			}
		} catch (Throwable t) {
			AppUtils.logException(t, false);

		} finally {
			if (cursor != null)
				cursor.close();
		}

		return false;
	}
	public final boolean saveTripInfo(RecordInfo itemSet) {

		boolean result = false;

		this.clearValues();

		try {

			values.put("ZDESC" , itemSet.thumbnail);

			values.put("ZLANGUAGE" , itemSet.name);
			values.put("ZNAME" , itemSet.url);
			values.put("ZIDSHARE" , Integer.valueOf(itemSet.type));
			values.put("ZTHEME" , itemSet.description);
			values.put("ZTRIP" , Integer.valueOf(itemSet.position));
			if (tripExists(itemSet.type, itemSet.name)) {
				final String where = "ZIDSHARE=" + itemSet.type;

				int row = database.update("ZTRIPINFO", where, values);

				result = (row > 0 ? true : false);
			}
			else {
				long rowid = database.insert("ZTRIPINFO", values);

				result = (rowid > 0 ? true : false);
			}
		} catch (Throwable t) {
			AppUtils.logException(t, false);
			return false;
		} finally {
			this.clearValues();
		}
		return result;
	}
	private boolean tripExists(int sharedID, String language) {

		if (sharedID <= 0 || language == null || language.length() <= 0)
			return false;

		final String where = "ZIDSHARE=" + sharedID + " and zlanguage = ? ";

		Cursor cursor = null;

		try {

			cursor = this.database.query("ZTRIPINFO", new String[] { "Z_PK" }, where, new String[] { language });

			if (cursor != null && cursor.getCount() > 0) {
				return true;
			}
		} catch (Throwable t) {
			AppUtils.logException(t, false);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return false;
	}
	public final boolean setVisitPeriodType(int id, int period) {

		boolean result = false;
		this.clearValues();
		try {

			values.put("ZPERIODTYPE" ,Integer.valueOf(period));

			int row = database.update("ZVISIT", "Z_PK="+id, values);

			result = (row > 0 ? true : false);

		} catch (Throwable t) {
			AppUtils.logException(t, false);

		} finally {
			this.clearValues();
		}
		return result;
	}
	protected ContentValues values = new ContentValues();
	public final boolean setVisitDayNumber(int id, int dayNumber) {

		boolean result = false;
		this.clearValues();
		try {

			values.put("ZDAYNUMBER" ,Integer.valueOf(dayNumber));
			int row = database.update("ZVISIT", "Z_PK="+id, values);

			result = (row > 0 ? true : false);

		} catch (Throwable t) {
			AppUtils.logException(t, false);

		} finally {
			this.clearValues();
		}
		return result;
	}
	public final Cursor getReviews(int idAttraction, String language, Context context) {

		android.database.Cursor cursor = null;

		try {

			cursor = database.rawQuery(" select "+QueryCreator.joinColumns(new String[] {"ZREVIEW.Z_PK as _id ", "ZREVIEW.ZNAME as ZREVIEW_ZNAME", "ZREVIEW.ZIDMTRIP as ZREVIEW_ZIDMTRIP", "ZREVIEW.ZTEXT as ZREVIEW_ZTEXT", "ZREVIEW.ZIDSHARE as ZIDSHARE", "ZREVIEW.ZCREATEDAT as ZCREATEDAT", "zsourcetype.zidmtrip as ZSOURCETYPE_ZIDMTRIP"})+" from ZREVIEW left join zsource on zsource.z_pk=ZREVIEW.zsource left join zsourcetype on  zsourcetype.z_pk=zsource.zsourcetype" 
					+ " where ZREVIEW.zattraction="+idAttraction +
					" and ZREVIEW.zname!='"+context.getString(R.string.me) +"'" 
					+" order by  "
					+ " ( CASE ZREVIEW.ZLANGUAGE WHEN "+DatabaseUtils.sqlEscapeString(language) +"  THEN 0 END ) desc ,ZREVIEW.zupdatedat desc");
		} catch (Throwable t) {
			AppUtils.logException(t, false);
		}
		return cursor;
	}
	public final boolean saveNamedItem(String name) {

		AccountPrefs itemSet = this.getSettings();
		itemSet.region = name;
		return this.saveItem(itemSet);
	}
	public final boolean saveItem(AccountPrefs itemSet) {
		AppPreferences.getInstance(this.context).saveUserInfo(itemSet,context);
		return true;
	}

	public final void close() {
		if (cache != null) {
			cache.clear();
			cache = null;
		}

		this.context = null;

		if (database != null)
			database.close();
		database = null;
		language = null;

		if (values != null) {
			values.clear();
			values = null;
		}

	}
	public final boolean hasVisit(int idAttraction, int dayNumber, int period, int idTrip) {

		android.database.Cursor cursor = null;
		boolean result = false;

		if (idTrip < 0 || idAttraction < 0 || dayNumber < 0 || period < 0)
			return result;

		try {
			cursor = database.query("zvisit", new String[] { "Z_PK" } , "zattraction=" + idAttraction+" and zdaynumber=" + dayNumber + " and zperiodType=" + period + " and ztrip="
					+ idTrip , (String[]) null);
			if (cursor != null) {
				int len = cursor.getCount();

				if (len > 0) { return true; }
			}
		} catch (Throwable t) {
			AppUtils.logException(t, false);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}				
	public final boolean hasActiveVisit(int idAttraction) {

		android.database.Cursor cursor = null;
		boolean result = false;

		if (idAttraction < 0)
			return result;

		try {
			cursor = database.rawQuery("select zvisit.Z_PK from zvisit left join ztrip on (ztrip.z_pk=zvisit.ztrip and zvisit.zdaynumber=ztrip.ZCURRENTDAYNUMBER and zvisit.zperiodType=ztrip.ZCURRENTPERIOD) where ZTRIP.zisactive=1  and zvisit.zattraction="+idAttraction+" limit 1 ");
			if (cursor != null) {
				int len = cursor.getCount();

				if (len > 0) { return true; }
			}
		} catch (Throwable t) {
			AppUtils.logException(t, false);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}
	public final String getPictureCredit(String fileName) {

		StringBuffer sb = new StringBuffer();
		android.database.Cursor cursor = null;

		try {
			cursor = database.query("zpicture", new String[] {"zcopyrightowner", "zcopyright", "zuri"} 
					, "zimagefilename like ?", new String[] {fileName});

			if (cursor != null && cursor.moveToFirst()) {

				String name = cursor.getString(1);
				if (name != null && ((name != null && name.length() > 0))) {

					sb.append(name.replace("_", " ")).append("\n");

					sb.append(cursor.getString(0)).append(" ");
					String url = cursor.getString(2);
					if(url.toLowerCase().contains("wikipedia") ){
						sb.append("wikipedia.org ");
					} else if(url.toLowerCase().contains("wikimedia") ){
						sb.append("wikimedia.org ");
					} else if(url.toLowerCase().contains("flickr") ) {
						sb.append("flickr.com ");
					}
					
					sb.append(Utils.join(getSourceTypeNames(fileName)));
				}

			}
		} catch (Throwable t) {
			AppUtils.logException(t, false);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return sb.toString();
	}
	private ArrayList<String> getSourceTypeNames(String fileName) {

		ArrayList<String> idShares = null;

		if (!AppUtils.isEmpty(fileName)) {

			ArrayList<String> strNames = new ArrayList<String>();
			Cursor cursor = null;

			try {

				String query = "select distinct(ZSOURCETYPE.ZNAME) from zsource" +
						" left join ZSOURCETYPE on zsource.ZSOURCETYPE=ZSOURCETYPE.z_pk" +
						" left join zpicture on zpicture.zsource=zsource.z_pk"
						+" where zpicture.zimagefilename=" + DatabaseUtils.sqlEscapeString(fileName);

				cursor = database.rawQuery(query );

				while (cursor != null && cursor.moveToNext()) {
					strNames.add(cursor.getString(0));
				}

			} catch (Throwable t) {
				AppUtils.logException(t, false);
			} finally {
				if (cursor != null)
					cursor.close();
			}

			// the names read so far are returned even when the query fails
			idShares = strNames;
		}

		return idShares;
	}
	public final boolean updateVisitOrder(int dayNumber, int period, int idTrip) {

		final String[] columns = new String[] { "z_pk", "zorderinperiod" };
		Cursor cursor = null;
		try {

			clearValues();

			String where = "zperiodType=" + period + " and zdayNumber=" + dayNumber + " and ztrip=" + idTrip;

			String orderBy = "zorderinperiod";

			cursor = database.query("ZVISIT", columns, where, null, orderBy);
			if (cursor != null) {
				cursor.moveToPosition(-1);
				long unixtime = Utils.convertTimezone(System.currentTimeMillis(), false);
				// shift every visit of the period one position down
				while (cursor.moveToNext()) {
					values.put("zorderinperiod", Integer.valueOf(cursor.getInt(1) + 1));

					final String WHERE = "z_pk="+cursor.getInt(0);
					setTimestamps(true, values, unixtime);
					database.update("zvisit", WHERE, values);
					values.clear();
				}
			}
		} catch (Throwable t) {
			AppUtils.logException(t, false);
			return false;
		} finally {
			clearValues();
			if (cursor != null)
				cursor.close();
		}
		return false;
	}

	private static void setTimestamps(final boolean update, ContentValues values, final long unixtime) {

		if (!update) {
			values.put("ZCREATEDAT" ,Long.valueOf(unixtime));
			values.put("ZUPDATEDAT" ,Long.valueOf(unixtime));
		}
		else {
			values.put("ZUPDATEDAT" ,Long.valueOf(unixtime));
		}
	}
}
