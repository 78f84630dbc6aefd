package com.velbevik.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.util.AppUtils;
import java.util.ArrayList;

public class AttractionDao {

	protected String language;

	public Context context;
	protected ContentValues values = new ContentValues();

    protected LocalDao database2;

	//return attraction from cursor for selected columns in attractionSummaryColumns
	private static PointOfInterest2 cursorToAttraction(Cursor cursor) {

		PointOfInterest2  v = new PointOfInterest2(cursor.getInt(cursor.getColumnIndex("_id")));


		v.setLatitude(cursor.getDouble(cursor.getColumnIndex("ZA_ZLATITUDE")));
		v.setLongitude(cursor.getDouble(cursor.getColumnIndex("ZA_ZLONGITUDE")));
		v.rating=cursor.getDouble(cursor.getColumnIndex("ZA_ZDURATION"));
		v.scale = cursor.getFloat(cursor.getColumnIndex("ZA_ZRATING"));
		v.iconName=cursor.getString(cursor.getColumnIndex("ZCATEGORY_ZNAME"));
		v.usedInTrip = cursor.getInt(cursor.getColumnIndex("ZA_ZUSEDINTRIP"))==1?true:false;
		v.active = cursor.getInt(cursor.getColumnIndex("ZA_ZFAVORITE"))==1?true:false;
		v.rank=cursor.getInt(cursor.getColumnIndex("ZA_ZNUMBEROFVOTES"));
		v.categoryId = cursor.getInt(cursor.getColumnIndex("ZA_ZCATEGORY_ZIDMTRIP"));

        return v;
    }

	/**
	 * Returns the active, visible favorite attractions of genius subjects or categories
	 * that are not yet visited
	 *
	 * @return A list of @see PointOfInterest2 objects
	 */
	public final ArrayList<PointOfInterest2> getFavoriteAttractions2() {
		ArrayList<PointOfInterest2> items = new ArrayList<>();
		Cursor cursor = null;
		try {
			String join = "left join zvisit on zattraction.z_pk=zvisit.zattraction left join zsubject on zattraction.zsubject=zsubject.z_pk   left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY ";

			join += getCategoryJoinClause();

			String where =  " zattraction.ZISACTIVE=1  and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null)  and zattraction.zfavorite=1 and (zattraction.zmanuallydeletedfromtrip=0 OR zattraction.zmanuallydeletedfromtrip is Null) and ( (zsubject.ZIS_IN_GENIUS_FAV=1 ) or ( ZCATEGORY.ZIS_IN_GENIUS=1  )) and zattraction.z_pk not IN (SELECT zvisit.zattraction FROM zvisit)";

		cursor = database2.query("ZATTRACTION", join, QueryColumns.attractionSummaryColumns, where, new String[]{}, null);
		while (cursor != null && cursor.moveToNext()) {
			items.add(cursorToAttraction(cursor));
		}
		}catch (Throwable var20){
			AppUtils.logException(var20,false);
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		;
		return items;
	}


	public final int sumCategoryDuration(int categoryId){
		int result=0;
		Cursor cursor= null;
		try {
			String join = " left join zvisit on zattraction.z_pk=zvisit.zattraction left join zsubject on zattraction.zsubject=zsubject.z_pk   left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY ";

			String where =  " zattraction.ZISACTIVE=1  and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) and zattraction.zfavorite=1 and (zattraction.zmanuallydeletedfromtrip=0 OR zattraction.zmanuallydeletedfromtrip is Null) and ZCATEGORY.zidmtrip="
					+ categoryId
					+ " and zattraction.z_pk not IN (SELECT zvisit.zattraction FROM zvisit)";


		cursor = database2.query("ZATTRACTION",join,new String[]{"sum(ZATTRACTION.ZDURATION)"},where,null,null);
			if(cursor!=null && cursor.moveToFirst()){
				result = cursor.getInt(0);
			}
		}catch (Throwable var20){
			AppUtils.logException(var20,false);
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	public final int sumCategoryDurationForTrip(int categoryId){
		int result=0;
		Cursor cursor= null;
		try {


			String join =  " left join zsubject on zattraction.zsubject=zsubject.z_pk   left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY ";

			String where =  " zattraction.ZISACTIVE=1  and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) and ZCATEGORY.zidmtrip="
					+ categoryId
					+ " and  zattraction.zfavorite=1 and (zattraction.zmanuallydeletedfromtrip=0 OR zattraction.zmanuallydeletedfromtrip is Null)";


			cursor = database2.query("zattraction",join,new String[]{"sum(ZATTRACTION.ZDURATION)"},where,new String[]{},null);
			if(cursor!=null && cursor.moveToFirst()){
				result = cursor.getInt(0);
			}
		}catch (Throwable var20){
			AppUtils.logException(var20,false);
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}


	/**
	 * Returns the active favorite attractions of genius subjects or categories.
	 *
	 *
	 * @return A list of @see PointOfInterest2 objects
	 */
	public final ArrayList<PointOfInterest2> getFavoriteSubjectAttractions() {
		ArrayList<PointOfInterest2> items = new ArrayList<>();
		Cursor cursor = null;
		try {
			String join = "left join zsubject on zattraction.zsubject=zsubject.z_pk   left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY ";
			join += getCategoryJoinClause();
			String where =  " zattraction.ZISACTIVE=1 and  ( (zsubject.ZIS_IN_GENIUS_FAV=1 ) or ( ZCATEGORY.ZIS_IN_GENIUS=1  )) and zattraction.zfavorite=1 and (zattraction.zmanuallydeletedfromtrip=0 OR zattraction.zmanuallydeletedfromtrip is Null)";

			cursor = database2.query("zattraction", join, QueryColumns.attractionSummaryColumns, where, new String[]{}, null);
			while (cursor != null && cursor.moveToNext()) {
				items.add(cursorToAttraction(cursor));
			}
		}catch (Throwable var20){
			com.velbevik.util.AppUtils.logException(var20,false);
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		;
		return items;
	}

	/**
	 *
	 * Get Rated, POI's not visited and not added to favorites for viewer,
	 * @param cats selected categories
	 * @param voteLowLimit lower limit of the number of votes
	 * @param voteHighLimit higher limit of the number of votes
	 * @return ArrayList
	 */
	public final ArrayList<PointOfInterest2> getRatedAttractions(ArrayList<Integer> cats, double voteLowLimit, double voteHighLimit) {

		ArrayList<PointOfInterest2> items = new ArrayList<>();
		Cursor cursor = null;
		try {
			String where = " zattraction.ZISACTIVE=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null)  and ( ";
			for (int category : cats) {
				where += " ZCATEGORY.zidmtrip = " + category + "  OR ";
			}
			where = (cats.size() > 0) ? where.substring(0, where.lastIndexOf(" OR ")) : where;

			where +=  ") AND zattraction.z_pk not IN (SELECT zvisit.zattraction FROM zvisit) AND ZA_ZFAVORITE =0 and (zattraction.zmanuallydeletedfromtrip=0 OR zattraction.zmanuallydeletedfromtrip is Null) AND ZA_ZRATING >= 3 AND ZA_ZNUMBEROFVOTES>= "
					+ voteLowLimit + " AND ZA_ZNUMBEROFVOTES <= " + voteHighLimit;

			String join = " " + getCategoryJoinClause() + "  left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY ";


			cursor = database2.query("zattraction",  join, QueryColumns.attractionSummaryColumns, where, new String[]{}, " ZATTRACTION.ZRATING DESC");
			while (cursor != null && cursor.moveToNext()) {
				items.add(cursorToAttraction(cursor));
			}

		}catch (Throwable var20){
			AppUtils.logException(var20,false);
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		;
		return items;
	}

	/**
	 *
	 * Get popular, POI's not visited and not added to favorites for viewer,
	 * @param cats selected categories
	 * @param voteLowLimit lower limit of the number of votes
	 * @param voteHighLimit higher limit of the number of votes
	 * @param voteHighestLimit number of votes above which an attraction is always taken
	 * @return ArrayList
	 */
	public final ArrayList<PointOfInterest2> getPopularAttractions(ArrayList<Integer> cats, double voteLowLimit, double voteHighLimit, double voteHighestLimit) {

		ArrayList<PointOfInterest2> items = new ArrayList<>();
		Cursor cursor = null;

		try {

			String where = " zattraction.ZISACTIVE=1  and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null)  and  ( ";
			for (int category : cats) {
				where += " ZCATEGORY.zidmtrip = " + category + "  OR ";
			}
			where = (cats.size() > 0) ? where.substring(0, where.lastIndexOf(" OR ")) : where;

			where += ") AND zattraction.z_pk not IN (SELECT zvisit.zattraction FROM zvisit) AND ZA_ZFAVORITE =0 and (zattraction.zmanuallydeletedfromtrip=0 OR zattraction.zmanuallydeletedfromtrip is Null) AND ZA_ZRATING >= 3 AND ((ZA_ZNUMBEROFVOTES> "
					+ voteLowLimit + " AND ZA_ZNUMBEROFVOTES < " + voteHighLimit + ") OR ZA_ZNUMBEROFVOTES > " + voteHighestLimit + ")";

			String join = "  left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY ";
			join += getCategoryJoinClause();


			cursor = database2.query("zattraction", join, QueryColumns.attractionSummaryColumns, where, new String[]{}, " ZATTRACTION.ZPOPULARITYRANK DESC");
			while (cursor != null && cursor.moveToNext()) {
				items.add(cursorToAttraction(cursor));
			}
		}catch (Throwable var20){
			AppUtils.logException(var20,false);
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		;
		return items;
	}



	/**
	 *
	 * Get rated (rating of 3 or more), POI's not visited and not added to favorites for viewer,
	 * @param cats selected categories, no category filter when empty
	 * @return ArrayList
	 */
	public final ArrayList<PointOfInterest2> getRecommendedAttractions(ArrayList<Integer> cats) {

		ArrayList<PointOfInterest2> items = new ArrayList<>();
		Cursor cursor = null;

		try {
			String where = "";
			for (int category : cats) {
				where += "ZCATEGORY.zidmtrip =" + category + " OR ";
			}
			String whereFake = " zattraction.ZISACTIVE=1   and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null)  AND  ";
			if (cats.size() > 0) {
				where = " ( " + where.substring(0, where.lastIndexOf(" OR ")) + " )";
				whereFake = whereFake + where + "  AND  ";
			}

			where = whereFake + "  zattraction.z_pk not IN (SELECT zvisit.zattraction FROM zvisit) AND ZA_ZFAVORITE =0 and (zattraction.zmanuallydeletedfromtrip=0 OR zattraction.zmanuallydeletedfromtrip is Null) AND ZA_ZRATING >= 3";

			String join = "  left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY ";
			join += getCategoryJoinClause();

			cursor = database2.query("zattraction", join, QueryColumns.attractionSummaryColumns, where, new String[]{}, " ZATTRACTION.ZPOPULARITYRANK DESC");
			while (cursor != null && cursor.moveToNext()) {
				items.add(cursorToAttraction(cursor));
			}
		}catch (Throwable var20){
			AppUtils.logException(var20,false);
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		;
		return items;
	}

	//** Get at most 50 unrated POIs of a category that are not visited and not favorites
	public final ArrayList<PointOfInterest2> getUnratedAttractionsByCategory(int category) {

		Cursor cursor= null;
		ArrayList<PointOfInterest2> items = new ArrayList<>();
		try {

			String join = "  left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY ";
			join += getCategoryJoinClause();

			String where = " zattraction.ZISACTIVE=1  and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) and  ZCATEGORY.zidmtrip= "
					+ category
					+ "  AND zattraction.z_pk not IN (SELECT zvisit.zattraction FROM zvisit) AND ZA_ZFAVORITE =0 and (zattraction.zmanuallydeletedfromtrip=0 OR zattraction.zmanuallydeletedfromtrip is Null)   and ZA_ZRATING =0 LIMIT 0, 50";


			cursor = database2.query("zattraction", join, QueryColumns.attractionSummaryColumns, where, new String[]{}, null);
			while (cursor != null && cursor.moveToNext()) {
				items.add(cursorToAttraction(cursor));
			}

		}catch (Throwable var20){
			AppUtils.logException(var20,false);
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		;

		return items;
	}

}
