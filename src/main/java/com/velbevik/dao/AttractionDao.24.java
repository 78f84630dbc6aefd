package com.velbevik.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import com.velbevik.model.ContentPeriod;
import com.velbevik.osm.geo.GeoBounds;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.PreferencesHelper;
import com.velbevik.util.SessionUtils;
import java.util.ArrayList;
import org.mapsforge.a.a.a_2;

public class AttractionDao {


	public Context context;
	protected ContentValues values = new ContentValues();
	protected LocalDao database2;

	protected String language;
	public final boolean clearMainTrip(){
		boolean result =false;
		clearValues();
		try {
			values.put("zismain", "0");
			int updated=database2.update("ZTRIP", null, values);
			if (updated > 0) {
				result = true;
			}
		} catch (Throwable e) {
			AppUtils.logException(e, false);
		}
		finally
		{
			PreferencesHelper.forContext(context).setCurrentPeriod((ContentPeriod)null);
			clearValues();
		}
		return result;
	}

	public final boolean setShowOnMap(final int z_pk,boolean showonMap){
		boolean result=false;
		if(z_pk>=0){
			clearValues();
			try{
				values.put("ZSHOW_ON_MAP", showonMap?"1":"0");
				int updated=database2.update("ZSUBJECT", "zidmtrip="+z_pk, values);
				if (updated> 0) {
					result = true;
				}
			}
			catch(Throwable t){
				AppUtils.logException(t, false);
			}
			finally{
				clearValues();
			}
		}
		return result;
	}

	public final a_2 getCenterPoint() {
		a_2 centerPoint=null;
		try {
			GeoBounds boundingBox=loadBoundingBox(false, false);
			centerPoint=boundingBox.getCenter();
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
		return centerPoint;
	}

	public final String getGuideProductSku(){
		Cursor c=null;
		try{
			c=database2.query("zcity", new String[]{"ZPRODUCTSKU"},"zguide=1",null,"zismain desc");
			if(c!=null&&c.moveToFirst()){
				return c.getString(0);
			}

		}
		catch(Throwable t){
			AppUtils.logException(t, false);
		}
		finally {
			if (c != null) {
				c.close();
			}
		}
		return null;
	}

	public final String getGuideName(boolean isBlank)
	{
		String result = "";
		Cursor c=null;
		try{
			if(!isBlank){
				c = database2.rawQuery("select zname from zguide");
				if (c != null && c.moveToFirst()) {
					result = c.getString(0);
				}
			}
			else
			{
				result= getGuideName();
			}
		}
		catch(Throwable t){
			AppUtils.logException(t, false);
		}
		finally
		{
			if(c!=null)
			{
				c.close();
			}
		}
		return result;
	}

	public final Cursor getTripListCursor() {
		Cursor c = null;
		try {
				StringBuilder query = new StringBuilder();
				query.append("select ZTRIP.z_pk as _id,ZTRIPINFO.ZNAME,ZTRIP.ZDURATION,ZTRIPINFO.ZTHEME,ZTRIPINFO.ZDESC,ztrip.z_pk,(SELECT zattraction.zpicture ");
				query.append(" FROM zvisit left join zattraction on zvisit.zattraction=zattraction.z_pk  left join zperiodtype on zvisit.zperiodtype=zperiodtype.zidmtrip ");
				query.append("where zperiodtype.ZISACCOMMODATION!=1 and ZVISIT.ztrip=ztrip.z_pk ");
				query.append("and zattraction.zpicture is not null order by zvisit.ZDAYNUMBER asc,zvisit.ZORDERINPERIOD asc ,zperiodtype.zposition asc limit 1) ");
				query.append("AS DEFAULTPICTURE,ztrip.zname,(SELECT zattraction.zidmtrip ");
				query.append(" FROM zvisit left join zattraction on zvisit.zattraction=zattraction.z_pk  left join zperiodtype on zvisit.zperiodtype=zperiodtype.zidmtrip ");
				query.append("where zperiodtype.ZISACCOMMODATION!=1 and ZVISIT.ztrip=ztrip.z_pk ");
				query.append("and zattraction.zpicture is not null order by zvisit.ZDAYNUMBER asc,zvisit.ZORDERINPERIOD asc ,zperiodtype.zposition asc limit 1) ");
				query.append("AS DEFAULTIDMTRIP from ZTRIP ");
				query.append("left  join ZTRIPINFO on ZTRIPINFO.ztrip=ztrip.Z_pk ");
				query.append(" and ZTRIPINFO.ZLANGUAGE like ");
				query.append("'");
				query.append(language);
				query.append("'");
				query.append(" where ZTRIP.zistemplate=1 and ZTRIP.zisactive=1 order by ZTRIP.ZUPDATEDAT  desc");
				c = database2.rawQuery(query.toString());
		} catch (final Throwable e) {
			AppUtils.logException(e, false);
		}
		return c;
	}
	public final Cursor getRecentTripCursor() {
		Cursor c = null;
		try {
			SessionUtils.refreshSession(context);
			StringBuilder query = new StringBuilder();
			query.append("SELECT ZTRIP.z_pk as _id, ZTRIP.ZNAME, ");
			query.append("ztrip.z_pk,");
			query.append("(SELECT zattraction.zpicture ");
			query.append("FROM zvisit left join zperiodtype on zperiodtype.zidmtrip=zvisit.zperiodtype left join zattraction on zvisit.zattraction=zattraction.z_pk ");
			query.append("where zperiodtype.ZISACCOMMODATION!=1 and ZVISIT.ztrip=ztrip.z_pk and zattraction.zpicture is not null ");
			query.append("order by zvisit.ZDAYNUMBER,zvisit.ZORDERINPERIOD limit 1 ) ");
			query.append("AS DEFAULTPICTURE, ");
			query.append(" (select zvisit.z_pk from zvisit where zvisit.ztrip=ztrip.z_pk limit 1) as has_visit ,");
			query.append("(SELECT zattraction.zidmtrip ");
			query.append(" FROM zvisit left join zattraction on zvisit.zattraction=zattraction.z_pk  left join zperiodtype on zvisit.zperiodtype=zperiodtype.zidmtrip ");
			query.append("where zperiodtype.ZISACCOMMODATION!=1 and ZVISIT.ztrip=ztrip.z_pk ");
			query.append("and zattraction.zpicture is not null order by zvisit.ZDAYNUMBER asc,zvisit.ZORDERINPERIOD asc ,zperiodtype.zposition asc limit 1) ");
			query.append("AS DEFAULTIDMTRIP  FROM ZTRIP ");
			query.append("WHERE  ZTRIP.ZENDDATE>0 and ztrip.ZSTARTDATE>0 and ZTRIP.zistemplate!=1 and has_visit>0 ");
			query.append("order by ztrip.ZCREATEDAT ");
			query.append("asc limit 1");
			c = database2.rawQuery(query.toString());
		} catch (final Throwable e) {
			AppUtils.logException(e, false);
		}
		return c;
	}

	public final boolean hasMainTrips() {
		boolean result=false;
		Cursor c=null;
		try {
			c = queryMainTrips();
			if(c.moveToFirst()){
				result=true;
			}
		} catch (final Throwable e) {
			AppUtils.logException(e, false);
		}
		finally
		{
			if (c != null) {
				c.close();
			}
		}
		return result;
	}

	private Cursor queryMainTrips(){
		Cursor c = null;
		try {
			c = database2.query("ZTRIP", new String[] { "ZTRIP.z_pk as _id","ZTRIP.ZNAME",
					"(SELECT COUNT(*) FROM ZVISIT left join zperiodtype on zperiodtype.zidmtrip=zvisit.zperiodtype where  zperiodtype.ZISACCOMMODATION!=1 and  ZVISIT.ztrip=ztrip.z_pk) AS NUMBER_VISIT",
					"ztrip.z_pk",
					"(SELECT zattraction.zpicture FROM zvisit left join zperiodtype on zperiodtype.zidmtrip=zvisit.zperiodtype left join zattraction on zvisit.zattraction=zattraction.z_pk  where zperiodtype.ZISACCOMMODATION!=1 and ZVISIT.ztrip=ztrip.z_pk and zattraction.zpicture is not null order by zvisit.ZDAYNUMBER,zvisit.ZORDERINPERIOD limit 1 ) AS DEFAULTPICTURE"
					,"ZTRIP.ZDURATION"
			},
					"ZTRIP.ZENDDATE>0  and ztrip.ZSTARTDATE>0 and ZTRIP.zistemplate!=1 and ZTRIP.zismain=1",
					null, null);
		} catch (Throwable t) {
			AppUtils.logException(t, false);
		}

		return c;
	}

	public final int getMainTripDays() {
		Cursor c=null;
		int days=0;
		try{
			c = database2.query("ZTRIP", new String[] { "ZTRIP.zduration"},"ZTRIP.zismain=1 and ztrip.ZISTEMPLATE=1 limit 1 ",
					null, null);
			if(c!=null&&c.moveToFirst()){
				long durarion=c.getLong(0);
				days =(int) ((durarion /(1000 * 60 * 60 * 24))%365)  ;
				int hours=(int) ((durarion/(1000 * 60 * 60))%24);
				long minutes=(durarion%(1000*60*60))/(1000*60);
				if(hours>0||minutes>0){
					days+=1;
				}
			}
		}
		catch(Throwable t){
			AppUtils.logException(t, false);
		}
		finally
		{
			if(c!=null)
			{
				c.close();
			}
		}
		return days;
	}


	public final boolean hasSharedTemplate() {
		boolean result=false;
		Cursor c=null;
		try {
			c = database2.query( "ZTRIP", new String[] { "ZTRIP.z_pk" },
					"ztrip.ZISTEMPLATE=1 and ztrip.zidshare>0", (String[]) null);
			if(c!=null&&c.getCount()>0){
				result=true;
			}
		} catch (final Throwable e) {
			AppUtils.logException(e, false);
		}
		finally
		{
			if (c != null) {
				c.close();
			}
		}
		return result;
	}

	public final boolean saveSuggestionCorrection(final int idmtrip,
			final String newName, int oldNameKey) {
		boolean correctionSaved = false;
		if (idmtrip > 0 && newName != null && newName.length() > 0
				&& oldNameKey != -1) {
			try {
				String tripTitle=context.getString(oldNameKey);
				correctionSaved = insertPoiCorrection(idmtrip,newName,tripTitle);
			} catch (Exception e) {
				AppUtils.logException(e, false);
			}
		}
		return correctionSaved;
	}


	private boolean insertPoiCorrection(int z_pk,String newName,String oldName){
		boolean correctionSaved = false;
		try {
			clearValues();
			values.put("ZIDMTRIP", z_pk);
			values.put(oldName,newName);
			values.put("ZCREATEDAT", System.currentTimeMillis() / 1000);
			int update=database2.update("ZSUGGESTPOICORRECTION", "ZIDMTRIP=" + z_pk, values);
			if (update > 0) {
				correctionSaved = true;
			}

			if (!correctionSaved) {
				final long insertId = database2.insert("ZSUGGESTPOICORRECTION", values);
				if (insertId > 0) {
					correctionSaved = true;
				}
			}
			AppPreferences.setUserAskSync(context, true);
		} catch (Throwable e) {
			AppUtils.logException(e, false);
		}
		finally
		{
			clearValues();
		}
		return correctionSaved;
	}

	public final boolean swapVisitDays(int oldDay,int newDay) {
		boolean updated=false;
		try {
			if (!hasMainVisitOnDay(oldDay) && !hasMainVisitOnDay(newDay)) {
				return false;
			}
			clearValues();
			// park the first day's visits on a temporary day number while the days are swapped
			values.put("ZDAYNUMBER", "-400");
			StringBuilder temporaryHarus=new StringBuilder();
			temporaryHarus.append("zvisit.z_pk in (select zvisit.z_pk from zvisit ");
			temporaryHarus.append("left join ztrip on ztrip.z_pk=zvisit.ztrip ");
			temporaryHarus.append("where ztrip.zismain=1 and ztrip.zistemplate!=1 and zvisit.zdaynumber=");
			temporaryHarus.append(oldDay);
			temporaryHarus.append(")");
			database2.update("zvisit", temporaryHarus.toString(),values);
			values.put("ZDAYNUMBER", String.valueOf(oldDay));
			StringBuilder whereClause=new StringBuilder();
			whereClause.append("zvisit.z_pk in (select zvisit.z_pk from zvisit ");
			whereClause.append("left join ztrip on ztrip.z_pk=zvisit.ztrip ");
			whereClause.append("where ztrip.zismain=1 and ztrip.zistemplate!=1 and zvisit.zdaynumber=");
			whereClause.append(newDay);
			whereClause.append(")");
			database2.update("zvisit",whereClause.toString(),values);
			values.put("ZDAYNUMBER", String.valueOf(newDay));
			whereClause=new StringBuilder();
			whereClause.append("zvisit.z_pk in (select zvisit.z_pk from zvisit ");
			whereClause.append("left join ztrip on ztrip.z_pk=zvisit.ztrip ");
			whereClause.append("where ztrip.zismain=1 and ztrip.zistemplate!=1 and zvisit.zdaynumber=");
			whereClause.append(-400);
			whereClause.append(")");
			database2.update("zvisit",whereClause.toString(),values);
			updated = true;
		} catch (Throwable e) {
			AppUtils.logException(e, false);
		}
		finally
		{
			clearValues();
		}
		return updated;
	}

	private boolean hasMainVisitOnDay(final int day) {
		Cursor visitCursor=null;
		try{
			final String dayColumn = "ZVISIT.ZDAYNUMBER";
			boolean result=false;
			try {
				visitCursor = database2.query("ZVISIT"," " +
						" left join ZTRIP on ZVISIT.ztrip=ztrip.z_pk  ", new String[] { dayColumn },
						 "ZTRIP.zismain=1 and "+dayColumn+"=" + day, null, null);
				if (visitCursor != null && visitCursor.moveToFirst()) {
					result = true;
				}
			} catch (final Throwable e) {
				AppUtils.logException(e, false);
			}
			return result;
		}
		finally
		{
			if (visitCursor != null) {
				visitCursor.close();
			}
		}
	}


	public final boolean deleteRecords(String map,String where){
		return database2.tableExists(map,where);
	}



	public final Cursor queryAttractionsNear(final String searchKey,
			final int z_pk, String sortColumn,ArrayList<Integer> categories,
											 final boolean ignoreSorting,a_2 geoPoint) {
		final a_2 centerPoint = getPeriodLocation(true);
		final a_2 centerPoint2 = getPeriodLocation(false);
		return queryAttractionsInArea(searchKey, z_pk, centerPoint,
				centerPoint2, sortColumn,categories, ignoreSorting,geoPoint);
	}


	private Cursor queryAttractionsInArea(final String query,
										  final int tripIdm, final a_2 coordinate1,
										  final a_2 coordinate2, String sortColumn,ArrayList<Integer> categories,
											final boolean ignoreSort,a_2 myLocation) {
		Cursor c = null;
		double span = 500.0;
		if (coordinate1 != null || coordinate2 != null) {
			try {
				GeoBounds bounds1 = null;
				StringBuilder where = null;
				if (coordinate1 != null) {
					bounds1 = GeoUtils.boundsAround(coordinate1, span);
				}
				GeoBounds bounds2 = null;
				if (coordinate2 != null) {
					bounds2 = GeoUtils.boundsAround(coordinate2, span);
				}

				StringBuilder join=new StringBuilder();
				join.append(" left join zsubject on zattraction.zsubject=zsubject.z_pk ")
						.append("  left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY ")
						.append(getCategoryJoinClause()).append(getCityJoinClause())
						.append(" left join zpoivisit on zpoivisit.zattraction=zattraction.z_pk ")
						.append(" left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk")
						.append(" and  ZTRANSLATION.zlanguage like '").append(this.language).append("'")
						.append(" left join zpicture on zattraction.zpicture=zpicture.ZIMAGEFILENAME ")
						.append(" left join ztrip on ztrip.zismain=1 left join zvisit on zvisit.zattraction=zattraction.z_pk ")
						.append(" and zvisit.ztrip=ztrip.z_pk ");


				StringBuilder firstArea =new StringBuilder();

				if (bounds1 != null) {
					firstArea.append("   (ZATTRACTION.ZLATITUDE ")
							.append("BETWEEN ").append(bounds1.south).append(" AND ").append(bounds1.north)
							.append(" AND zattraction.zlongitude BETWEEN ").append(bounds1.west).append(" AND ")
							.append(bounds1.east).append(")");
				}

				StringBuilder otherArea=new StringBuilder();
				if (bounds2 != null) {
					otherArea.append((bounds1==null)?"":" or ")
							.append(" ( ZATTRACTION.ZLATITUDE BETWEEN ").append(bounds2.south).append(" AND ")
							.append(bounds2.north) .append(" AND zattraction.zlongitude BETWEEN ")
							.append(bounds2.west).append(" AND ").append(bounds2.east).append(")");
				}
				if(bounds1!=null||bounds2!=null) {
					where = new StringBuilder();
					where.append(" and ( ").append(firstArea).append(otherArea).append(" ) ");
				}


				StringBuilder placeQuery = new StringBuilder();

				if (!AppUtils.isEmpty(query)) {
					placeQuery.append(buildSearchClause(query));
				} else {
					placeQuery.append(" ");
				}
				placeQuery.append(buildCategoryClause(categories));
				placeQuery.append("  and zattraction.ZISACTIVE=1  and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) and zsubject.zidmtrip =").append(tripIdm).append(" ");

				if (where != null) {
					placeQuery.append(where);
				}
				sortColumn = QueryColumns.sortOrderWithDistance(sortColumn,  myLocation,  ignoreSort);
				placeQuery.append(sortColumn);
					c = database2.query("zattraction",
							join.toString(),
							QueryColumns.attractionListLocalizedColumns,
							placeQuery.toString(), new String[] {}, null);

			} catch (final Throwable e) {
				AppUtils.logException(e, false);
			}
		}
		return c;
	}

	private a_2 getPeriodLocation(boolean beforeCurrentPeriod) {
		double longitude=0;
		double latitude=0;
		Cursor cursor=null;
		try{
			a_2 centerPoint = null;
			StringBuilder period=new StringBuilder();
			period.append("ztrip.zismain=1  and ZTRIP.ZISTEMPLATE!=1 and ")
					.append("zperiodtype.zposition")
					.append(beforeCurrentPeriod?"<":">")
					.append("(select zperiodtype.zposition from zperiodtype where zperiodtype.zidmtrip= ztrip.ZCURRENTPERIOD limit 1)");
			cursor=database2.query("ztrip",
					"left join zvisit on zvisit.ztrip=ztrip.z_pk left join zperiodtype on zperiodtype.zidmtrip=zvisit.zperiodtype left join zattraction on zattraction.z_pk=zvisit.zattraction ",
					new String[] { "zattraction.zlatitude","zattraction.zlongitude" },
					period.toString(), new String[] {}, "zperiodtype.zposition desc limit 1");
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					latitude =cursor.getDouble(0);
					longitude = cursor.getDouble(1);
					centerPoint = new a_2(
							latitude, longitude);
				}
			}
			return centerPoint;
		}catch(Exception e){
			AppUtils.logException(e, false);

		}
		finally {
			if(cursor!=null){
				cursor.close();
			}
		}
		return null;
	}
}
