package com.velbevik.dao;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.depaso.euskadiguide.R;
import com.velbevik.model.City;
import com.velbevik.model.Trip;
import com.velbevik.osm.geo.GeoBounds;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.PlistParser;
import com.velbevik.util.PreferencesHelper;
import com.velbevik.util.Utils;
import java.io.FileInputStream;
import java.util.HashMap;
import org.mapsforge.a.a.a_2;
import org.xml.sax.InputSource;

/**
 * Gateway class for database transactions.
 */
public class AttractionDao {
	private static final String INNER_JOIN_CITY = " left join ZCITY on ZBOUNDINGBOX.ZCITY=ZCITY.Z_PK ";
	private static final String INNER_JOIN_CITY_AREA1 = " left join ZCITYAREA on ZBOUNDINGBOX.ZCITYAREA=ZCITYAREA.z_pk ";

	/** Cache of the metro lines loaded from the plist file. */
	private HashMap<String, String> cache;

	/** Whether bounding boxes are resolved by city area instead of city. */
	public boolean useCityArea=false;
	
	/** Reusable values for update statements. */
	protected ContentValues values = new ContentValues();
	
	public Context context;

	/** {@link LocalDao} instance to perform tasks. */
	protected LocalDao database2;

	/** Restricts lookups to the main city. */
	boolean guideEnabled;

	/** Language code used for translated content. */
	protected String language;

	public final GeoBounds findTileAt(a_2 res2 , boolean onFailureReturnDefault){
			if( res2 == null || !guideEnabled) {
				return getBoundingBox(true, true);
			}
			try {	
					GeoBounds res;
					double lng = res2.getLongitude();
					double lat = res2.getLatitude();
					res=queryBoundingBox("ZBOUNDINGBOX" , 
							useCityArea ? INNER_JOIN_CITY_AREA1 +"  left join ZCITYAREATRANSLATION on ZCITYAREATRANSLATION.zcityarea=zcityarea.z_pk and ZCITYAREATRANSLATION.zlanguage='"+this.language+"' " :  INNER_JOIN_CITY + "left join  ZCITYTRANSLATION on ZCITYTRANSLATION.zcity=zcity.z_pk and ZCITYTRANSLATION.zlanguage='"+this.language+"' "  , 
							(useCityArea ? "ZBOUNDINGBOX.ZCITYAREA>0 and  ":"ZBOUNDINGBOX.ZCITY>0 and " ) + lat + " > "+"ZBOUNDINGBOX" + "." + "ZMINLATITUDE and "+
							lat + " <= "+"ZBOUNDINGBOX" + "." + "ZMAXLATITUDE and "+
							lng + " > "+"ZBOUNDINGBOX" + "." + "ZMINLONGITUDE and "+
							lng + " <= "+"ZBOUNDINGBOX" + "." + "ZMAXLONGITUDE"
							, null
							, true
							, (useCityArea ? QueryColumns.translatedOrDefault("ZCITYAREATRANSLATION.zname", "zcityarea.zname") : QueryColumns.translatedOrDefault("ZCITYTRANSLATION.zname", "zcity.zname") ) + " as ZBOUNDINGBOX_TILE"
							, onFailureReturnDefault);

					if(  res !=null){
						if(res.hasPolygon() && !res.containsPolygonPoint(res2)   ){
							res = getBoundingBox(true, true) ;
						}
					}else
						res=getBoundingBox(true, true);
					return res;
				
			}catch (Exception e) {
				AppUtils.logException(e, false);
			}
			return getBoundingBox(true, true);
	}
	
	public final GeoBounds findTile(a_2 res2){
			if( res2 == null ) return getBoundingBox(true, true);
			try {	
					GeoBounds res;
					double lng = res2.getLongitude();
					double lat = res2.getLatitude();
					res=queryBoundingBox("ZBOUNDINGBOX" , 
							useCityArea ? INNER_JOIN_CITY_AREA1 +" left join ZCITYAREATRANSLATION on ZCITYAREATRANSLATION.zcityarea=zcityarea.z_pk and ZCITYAREATRANSLATION.zlanguage='"+this.language+"' " :  INNER_JOIN_CITY + " left join  ZCITYTRANSLATION on ZCITYTRANSLATION.zcity=zcity.z_pk and ZCITYTRANSLATION.zlanguage='"+this.language+"' "  , 
							(useCityArea ? "ZBOUNDINGBOX.ZCITYAREA>0 and  ":"ZBOUNDINGBOX.ZCITY>0 and " ) + lat + " > "+"ZBOUNDINGBOX" + "." + "ZMINLATITUDE and "+
								lat + " <= "+"ZBOUNDINGBOX" + "." + "ZMAXLATITUDE and "+
								lng + " > "+"ZBOUNDINGBOX" + "." + "ZMINLONGITUDE and "+
								lng + " <= "+"ZBOUNDINGBOX" + "." + "ZMAXLONGITUDE"
							, null
							, true
							, (useCityArea ? QueryColumns.translatedOrDefault("ZCITYAREATRANSLATION.zname", "zcityarea.zname") : QueryColumns.translatedOrDefault("ZCITYTRANSLATION.zname", "zcity.zname") ) + " as ZBOUNDINGBOX_TILE"
							,true);
				 
					if(  res !=null){
						if(res.hasPolygon() && !res.containsPolygonPoint(res2)   ){
							 res = getBoundingBox(true, true) ;
						}
					}else
						  res=getBoundingBox(true, true);
					return res;
				
			}catch (Exception e) {
				AppUtils.logException(e, false);
			}
			return getBoundingBox(true, true);
	}

	public final GeoBounds findTileByPk(int pk, boolean bFallbackmulticity) {
		GeoBounds res = null;
		if(pk > 0 ) {
			try {
				return queryBoundingBox("ZBOUNDINGBOX" , 
					useCityArea ? INNER_JOIN_CITY_AREA1 +" left join ZCITYAREATRANSLATION on ZCITYAREATRANSLATION.zcityarea=zcityarea.z_pk and ZCITYAREATRANSLATION.zlanguage='"+this.language+"' " :  INNER_JOIN_CITY + " left join  ZCITYTRANSLATION on ZCITYTRANSLATION.zcity=zcity.z_pk and ZCITYTRANSLATION.zlanguage='"+this.language+"' "  , 
                        "ZBOUNDINGBOX.Z_PK="+pk 
						, null
						, true
						, (useCityArea ? QueryColumns.translatedOrDefault("ZCITYAREATRANSLATION.zname", "zcityarea.zname") : QueryColumns.translatedOrDefault("ZCITYTRANSLATION.zname", "zcity.zname") ) + " as ZBOUNDINGBOX_TILE"
						, bFallbackmulticity);
			}catch (Exception e) {
				AppUtils.logException(e, false);
			}
			res=getBoundingBox(true, true);
		}
		return res;
	}
	
	public final boolean isMainCityLoaded() {
		if(database2==null)
			return false;
		return database2.hasMainCity();
	}

	public final boolean hasAccountFailure() {
		return hasErrorCode(context.getString(R.string.ERROR_CODE_ACC_F));
	}
	public final boolean hasCaFailure() {
		return hasErrorCode(context.getString(R.string.ERROR_CODE_F_BY_CA_F)) ;
	}

	public final int lookupIntKey(final String trackSel) {
		
		try {
			final String pka = readParam(trackSel);
			if(pka != null){
				
				return Double.valueOf( Utils.decryptDes(
						Utils.decryptDesCbcSafe(context.getString(R.string.db_en_key_sk),context.getString(R.string.db_en_key_em), context.getString(R.string.db_en_key_ss)) , 
						pka))
						.intValue();
				
			}
		} catch (Throwable e) {
			AppUtils.logException(e, false);
		}
		return -1;
	} 

	
	
	public final boolean isMainCityOnly() {
		return guideEnabled;
	}

	/**
	 * Returns a station name.
	 * 
	 * @param stationNo Station number
	 * @return Station name or ""
	 */
	public final String getStationName(final int stationNo) {
		final String where ="ZKEY= "+stationNo;
		String name = "";
		Cursor cur = null;
		try {
			cur = database2.query("ZSTATIONNAME", " left join zcity on zcity.z_pk=ZSTATIONNAME.zcity ",new String[] {"ZVALUE"}, 
					"zcity.zismain =1 and "+where
					, null, null);

			if (cur != null && cur.moveToFirst()) {
				name = cur.getString(0);
			}
		} catch (Throwable e) {
			AppUtils.logException(e, false);
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return name;
	}
	
	
	/**
	 * Returns a street name.
	 * 
	 * @param streetNo Street number
	 * @return Street name or ""
	 */
	public final String getStreetName(final int streetNo) {
		final String where = " ZKEY= "+streetNo;
		String name = "";
		Cursor cur = null;
		try {
			cur = database2.query("ZSTREETNAME", " left join zcity on zcity.z_pk=ZSTREETNAME.zcity ", new String[] {"ZVALUE"}, 
					"zcity.zismain =1 and "+ where
					, null, null);

			if (cur != null && cur.moveToFirst()) {
				name = cur.getString(0);
			}
		} catch (Throwable e) {
			AppUtils.logException(e, false);
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return name;
	}
	
	/**
	 * Fetches data for searchAutoComplete.
	 * @param seachValue user entered search value
	 * @return cursor
	 */
	public final Cursor searchStreets(String seachValue) {
		Cursor cur = null;
		try {
			final String term = Utils.removeAccents(seachValue);
			// quotes are doubled so the value stays inside the SQL literal
			cur = database2.query("ZSTREETNAME", " left join zcity on zcity.z_pk=ZSTREETNAME.zcity "
							, new String[] {"ZVALUE as ZA_ZNAME", "ZKEY as _id"}, 
							(!guideEnabled ? " " : "zcity.zismain =1 and ") +Utils.wrapWithAffixes("ZVALUE", context) +" like '%"+(term == null ? null : term.replace("'", "''"))+"%'"
							, null, "ZA_ZNAME asc ");

		} catch (Throwable e) {
			AppUtils.logException(e, false);
		} 
		return cur;
	}
	

	/**
	 * Loads metro lines from metro_num_to_line.plist if not already done.
	 * @param context this
	 * @return hash map with ids and short names of metro lines
	 */
	public final HashMap<String, String> getMetroLines(Context context) {
		if (cache == null) {
			try {
				PlistParser parser = new PlistParser(
						new InputSource(new FileInputStream(StoragePaths.getInstance(context).getRouteDirForTrip(this) + "/metro_num_to_line.plist")), "key", "string");
				cache = parser.parse();
			} catch (Exception e) {
				AppUtils.logException(e, false);
			}
		}
		return cache;
	}

	/**
	 * Checks if there is any advertising active. 
	 * 
	 * @return true if there is any advertising
	 */
	public final boolean hasAdvertising() {
		boolean result = false;

		Cursor cur = null;
		try {
			cur = database2.rawQuery("select zpicture.zimagefilename from zsubject left join zattraction on zattraction.zsubject=zsubject.z_pk "
					+ "left join zpicture on zpicture.zattraction=zattraction.z_pk "
					+ "where zsubject.ztype like 'advertising' and zpicture.zimagefilename not null");
			if (cur != null && cur.moveToFirst()) {
				result = true;
			}
		} catch (Throwable e) {
			AppUtils.logException(e, false);
			return result;
		} finally {
			if (cur != null) {
				cur.close();
			}
		}

 
		return result;
	}

	/**
	 * Returns advertisement flags.
	 * @return Boolean[] null or {hasAdvertising,showAdvertising}
	 */
	public final Boolean[] getAdvertisingFlags() {
		Boolean[] res = null;
		Cursor c = null;
		try {
			c = database2
					.rawQuery("  select "
							+ "(select zpicture.zimagefilename from zsubject left join zattraction on zattraction.zsubject=zsubject.z_pk left join zpicture on zpicture.zattraction=zattraction.z_pk where zsubject.ztype like 'advertising' and zpicture.zimagefilename not null) as has_pub, "
							+ "(SELECT count(zvisit.z_pk) FROM zvisit "
							+ "left join zperiodtype on ZPERIODTYPE.zidmtrip=zvisit.ZPERIODTYPE "
							+ "left join ztrip on ztrip.z_pk=zvisit.ztrip "
							+ "where zperiodtype.ZISACCOMMODATION !=1 and    "
							+ "ztrip.zismain=1  and ztrip.zstartdate>0 and ztrip.zenddate>0)" +
							" ");
			if (c != null && c.moveToFirst()) {
				res = new Boolean[2];
				res[0] = c.getInt(0) > 0;
				res[1] = true; 
			}
		}catch (Throwable t) {
			AppUtils.logException(t, false);
		}finally {
			if (c != null) {
				c.close();
			}
		}
		return res;
	}
	
	/**
	 * Returns publicity item to be displayed in homescreen.
	 * @return 0 : image,1:link url or null
	 */
	public final String[] getPublicityItem() {
		String[] ret = null;
		
		Cursor c = null;
		int row = 0;
		int i = 0;
		String image = null;
		String href = null;
		
		try {
			final int lastDisplayedRow = AppPreferences.getInstance(context).getIntPref("KEY_PUB_ITEM", -1);
			c = database2.query("zpicture", "left join zattraction on zattraction.z_pk=zpicture.zattraction " +
					"left join zsubject on zattraction.zsubject=zsubject.z_pk",
					new String[]{"zpicture.zimagefilename,zattraction.ZHOMEPAGE"},
					"zsubject.ztype= 'advertising' and zattraction.zisactive=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null)  and zpicture.ZLANGUAGE like '"+this.language+"'",
					null,"zattraction.zpopularityrank asc, zpicture.zidmtrip asc");

			if (lastDisplayedRow != -1 && lastDisplayedRow+1 < c.getCount()) {
				row = lastDisplayedRow+1;
			}
				
			while (c != null && c.moveToNext()) {
				image = c.getString(0);
				href = c.getString(1);
				if (i == row) {
					break;
				}
				i++;
			}
			if (AppUtils.isEmpty(image) && AppUtils.isEmpty(href)) {
				ret = getPublicityItemFallback();
				
			}else {
				AppPreferences.getInstance(context).setIntPref("KEY_PUB_ITEM", row);
				ret = new String[2];
				ret[0] = image;
				ret[1] = href;
			}						
		} catch (Throwable t) {
			AppUtils.logException(t, false);
			ret = getPublicityItemFallback();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		
		return ret;
	}
	
	/**
	 * Returns publicity item to be displayed in homescreen - fallback on empty translation.
	 * @return 0 : image,1:link url or null
	 */
	private String[] getPublicityItemFallback() {
		String[] ret = null;
		
		Cursor c = null;
		int row = 0;
		int i = 0;
		String image = null;
		String href = null;
		
		try {
			final int lastDisplayedRow = AppPreferences.getInstance(context).getIntPref("KEY_PUB_ITEM", -1);
			c = database2.query("zpicture", "left join zattraction on zattraction.z_pk=zpicture.zattraction " +
					"left join zsubject on zattraction.zsubject=zsubject.z_pk",
					new String[]{"zpicture.zimagefilename,zattraction.ZHOMEPAGE"},
					"zsubject.ztype= 'advertising'  and zattraction.zisactive=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null)  and zpicture.zlanguage like '"+getLanguage()+"'",
					null,"zpicture.zidmtrip asc");

			if (lastDisplayedRow != -1 && lastDisplayedRow+1 < c.getCount()) {
				row = lastDisplayedRow+1;
			}
				
			while (c != null && c.moveToNext()) {
				image = c.getString(0);
				href = c.getString(1);
				if (i == row) {
					break;
				}
				i++;
			}
			if (AppUtils.isEmpty(image) && AppUtils.isEmpty(href)) {
				ret = getPublicityItemLast();
			}else {
				AppPreferences.getInstance(context).setIntPref("KEY_PUB_ITEM", row);
				ret = new String[2];
				ret[0] = image;
				ret[1] = href;
			}						
		} catch (Throwable t) {
			AppUtils.logException(t, false);
			ret = getPublicityItemLast();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		
		return ret;
	}

	/**
	 * Returns publicity item to be displayed in homescreen - fallback on any advertisement regardless of language.
	 * @return 0 : image,1:link url or null
	 */
	private String[] getPublicityItemLast() {
		String[] ret = null;
		
		Cursor c = null;
		int row = 0;
		int i = 0;
		String image = null;
		String href = null;
		
		try {
			final int lastDisplayedRow = AppPreferences.getInstance(context).getIntPref("KEY_PUB_ITEM", -1);
			c = database2.query("zpicture", "left join zattraction on zattraction.z_pk=zpicture.zattraction " +
					"left join zsubject on zattraction.zsubject=zsubject.z_pk",
					new String[]{"zpicture.zimagefilename,zattraction.ZHOMEPAGE"},
					"zsubject.ztype= 'advertising'",
					null,"zpicture.zidmtrip asc");

			if (lastDisplayedRow != -1 && lastDisplayedRow+1 < c.getCount()) {
				row = lastDisplayedRow+1;
			}
				
			while (c != null && c.moveToNext()) {
				image = c.getString(0);
				href = c.getString(1);
				if (i == row) {
					break;
				}
				i++;
			}
			AppPreferences.getInstance(context).setIntPref("KEY_PUB_ITEM", row);
			ret = new String[2];
			ret[0] = image;
			ret[1] = href;
		} catch (Throwable t) {
			AppUtils.logException(t, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		
		return ret;
	}
	/**
	 * Sets a city or city area as main for the program. 
	 * 
	 * @param rootCountry true to set a city, false to set a city area
	 * @param cityPk id of city to set as main
	 * @return true if ok, or false if an error occurred
	 */
	public final boolean setCityMain(boolean rootCountry, int cityPk) {
		boolean result = false;
		if (cityPk <= 0) {
			return result;
		}
		clearValues();
		try {
			if (rootCountry) {
				values.put("zismain", "0");
				database2.update("zcity", null, values);
				values.put("zismain", "1");
				result = database2.update("zcity", "z_pk="+cityPk, values) > 0;
			} else {				
				values.put("zismain", "0");
				database2.update("zcityArea", null, values);
				values.put("zismain", "1");
				result = database2.update("zcityarea", "z_pk="+cityPk, values) > 0;
			}
			AppPreferences.setFreeGuideV4(context, cityPk > 0 ? false : true);				

			PreferencesHelper.getInstance(context).setCurrentCity((City) null);
		} catch (Throwable t) {
			AppUtils.logException(t, false);
		} finally {
			clearValues();
		}
		return result;
	}
	/**
	 * Resets the free guide flag to true.
	 * 
	 * @return always true
	 */
	public final boolean resetMainFlag() {
		boolean result = true;
		try { 
			AppPreferences.setFreeGuideV4(context, true);
		   
		} catch (Throwable t) {
			AppUtils.logException(t, false);
		} finally {
			clearValues();
		}
		return result;
	} 
	
	/**
	 * Sets a trip as selected main trip.
	 * @param id trip id
	 * @return true if changed or false if an error occurred
	 */
	public final boolean setTrip(final int id, final boolean istemplate) {
		boolean res=false;
		if(id<0)
			return res;
		clearValues();
		try {
			clearMainTrip();
			values.put("zismain", "1");
			res = database2.update("ZTRIP", "z_pk="+id, values) > 0 ;
			
			AppPreferences.getInstance(context).setIntPref("TRIP_PK",id);
			AppPreferences.getInstance(context).setBoolPref("TRIP_IS_TEMPLATE", istemplate);
			PreferencesHelper.getInstance(context).setCurrentTrip((Trip) null);
		} catch (Throwable t) {
			AppUtils.logException(t, false);
		} finally {
			clearValues();
		}
		return res;
	}
}
