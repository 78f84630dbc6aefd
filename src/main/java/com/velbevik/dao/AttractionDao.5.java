package com.velbevik.dao;

import android.content.Context;
import android.database.Cursor;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.model.PoiNote;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.Utils;
import com.velbevik.osm.geo.GeoBounds;
import com.velbevik.osm.geo.OsmLocation;
import com.velbevik.osm.views.overlays.AbstractMarkerMapView;
import com.velbevik.osm.views.overlays.IconMarkerItem;
import java.util.List;

public class AttractionDao {
	
	public Context context;

	protected LocalDao database2;
	
	protected String language;

	public final PointOfInterest2 getAttractionById(int i) {
		PointOfInterest2 pointOfInterest2 = null;
		if (i < 0)
			i = -1;
		else {
			Cursor cursor = null;
			try {
				cursor = database2.query("zattraction",
						" left join zsubject on zattraction.zsubject=zsubject.z_pk "+
				
				 " left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk and  ZTRANSLATION.zlanguage like '"
						+ language + "'  "
					    +" left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY "
						,new String[]{
						"zattraction.z_pk"	,"zattraction.zlatitude"	
						,"zattraction.zlongitude"
						,"zsubject.zidmtrip as ZIDMTRIP"
						,QueryColumns.attractionNameColumn()
						,"zattraction.zrating"
						,"zattraction.zname"
						,"ZCATEGORY.ZIDMTRIP"
						,"ZATTRACTION.ZSUBJECT as ZA_ZSUBJECT"
						,"zsubject.ZA_MAINCOLOR"
						,"zsubject.ZSYMBOL"

				}
						
						, " zattraction.z_pk=" + Integer.valueOf(i).intValue()
								+ " limit 1", new String[0], null);

				if (cursor!=null&&cursor.moveToFirst()) {
					
					int subjectId ;
					pointOfInterest2 = new PointOfInterest2(
							cursor.getInt(0));
					pointOfInterest2.setLatitude(cursor.getDouble(1));
					pointOfInterest2.setLongitude(cursor.getDouble(2));
					pointOfInterest2.name = cursor.getString(4);
					pointOfInterest2.rating = cursor.getFloat(5);
					subjectId = resolveSubjectId(cursor, cursor.getInt(7));
					pointOfInterest2.subjectId=subjectId;
					pointOfInterest2.mainColor = AppUtils.parseColor(cursor.getString(9));
					pointOfInterest2.symbol = cursor.getString(10);
				} else {
					pointOfInterest2 = null;
				}
			} catch (Throwable localThrowable) {
				AppUtils.logException(localThrowable, false);
				pointOfInterest2 = null;
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		return pointOfInterest2;
	}
	
	
	public final int resolveSubjectId(Cursor localCursor, int categoryId) {
		int subjectId = -1;
		
		try {
			subjectId = localCursor.getInt(localCursor.getColumnIndex("ZIDMTRIP"));
			if (subjectId <= 0) {
				subjectId = this.getMtripId(this.getCategorySubjectId(String.valueOf(categoryId)), "zsubject") ;
				if (subjectId > 0) subjectId = localCursor.getInt(localCursor.getColumnIndex("ZA_ZSUBJECT"));
				if (subjectId > 0) subjectId = 900000;
			} 
			
		} catch (Exception e) {
			AppUtils.logException(e, false);
			subjectId = -1;
		}
		return subjectId;
	}
	
	public final int getMtripId(final int z_pk, String table) {
		int mtripId = -1;
		if (z_pk > 0) {
			Cursor cur = null;
			
			try {
				cur = database2.query(table, new String[]{"zidmtrip"}, "z_pk=?", new String[]{String.valueOf(z_pk)});
				if (cur != null && cur.getCount() > 0) {
					mtripId = cur.getInt(0);
				}
			} catch (Throwable t) {
				AppUtils.logException(t, false);
			} finally {
				if (cur != null) {
					cur.close();
				}
			}
		}
		return mtripId;
	}
	
	public final int getCategorySubjectId(String categoryIdMtrip) {
	
		int result = -1;
		Cursor localCursor = null ;
	  
	    try {
		    if ( AppUtils.isEmpty(categoryIdMtrip) || Integer.valueOf(categoryIdMtrip).intValue()<=0)
			     return -1;
		     localCursor = this.database2.queryGrouped("zcategory", new String[]
					  {
					   "zcategory.zsubject"
					  
					  },
					  "zcategory.zidmtrip=" + categoryIdMtrip,null,null) ;
		    
	    	
			if (localCursor!=null&&localCursor.moveToFirst() && localCursor.getCount() > 0)
		    {
				result = localCursor.getInt(0);
		    }
			else 
				result=-1;
		     
	    }
		catch (Throwable localThrowable)
	    {
			AppUtils.logException(localThrowable, false);
			result=-1;
	    }
	    finally
	    { 
	  	  if (localCursor != null)
	  		  localCursor.close();
	    } 
		
		return result;
	}
	
	
	
	public final int getSubjectIdOfAttraction(int pointId) {
		int subjectId = -1;
		
		if (pointId < 0) 
			pointId = -1;
		else{
			Cursor cursor = null; 
			
		  try
		    {
			cursor = this.database2.query("zattraction", "left join zsubject on zattraction.zsubject=zsubject.z_pk"
				    ,new String[]{
					"zsubject.zidmtrip "
			  
					}
			,  " zattraction.z_pk=" + pointId +" limit 1"
					,new String[0]
					, null);
		     if (cursor!=null&&cursor.moveToFirst())
		     {
		    	
		    	 subjectId = (cursor.getInt(0)) ;
		     }else
			  subjectId = -1;
		    }
		  catch (Throwable localThrowable)
		    {
			   AppUtils.logException(localThrowable, false);
			   subjectId = -1;
		    }
		    finally
		    { 
		  	  if (cursor != null)
		  		  cursor.close();
		    } 
		}
		return subjectId;
	}

	public final String getAttractionName(int mtripId) {
		String attractionName = null;
		Cursor cursor = null;
		
		try {
			cursor = database2.rawQuery("select "+QueryColumns.attractionNameColumn()+" from zattraction left join ZTRANSLATION  on ZTRANSLATION.zattraction=zattraction.z_pk where  zattraction.zidmtrip= "+mtripId);
	
			if(cursor != null && cursor.moveToFirst()) {
				attractionName = cursor.getString(0);
			}
		} catch(Throwable t) {
			AppUtils.logException(t, false);
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return attractionName;
	}

	public final int getAttractionIdMtrip(int pointId) {
		int attractionIdMTrip = 0;
		Cursor cursor = null;
		
		try {
			cursor = database2.query("zattraction",
					new String[] { 
						"zattraction.zidmtrip" },
					" zattraction.z_pk=?",
					new String[] { String.valueOf(pointId)}
				);
			if (cursor != null && cursor.moveToFirst())
				attractionIdMTrip = cursor.getInt(0);
		    } catch (Throwable localThrowable) {
		    	AppUtils.logException(localThrowable, false);
		    } finally { 
				  if (cursor != null)
					  cursor.close();
			}
		return attractionIdMTrip;
	}


	public final PoiNote getAttractionReview(int attractionId) {
		PoiNote note = null;
		Cursor cursor = null;
		
		try {
			cursor = database2.rawQuery("select " + QueryColumns.attractionNameColumn()
					+ ", ZREVIEW.ZTEXT,ZUSERRATING.ZRATING,ZREVIEW.ZCREATEDAT "
					+ "from zattraction "
					+ "left join ZTRANSLATION  on ZTRANSLATION.zattraction=zattraction.z_pk  "
					+ "and  ZTRANSLATION.zlanguage like '" + language + "' "
					+ " left join ZREVIEW on (ZREVIEW.zidmtrip=0 or ZREVIEW.zidmtrip is null) and ZREVIEW.zattraction=" + attractionId
					+ " left join ZUSERRATING on ZUSERRATING.zattraction=" + attractionId
					+ " where zattraction.z_pk=" + attractionId);
			note = new PoiNote();

			if (cursor != null && cursor.moveToFirst()) {
				note.iphoneId = cursor.getString(0);
				note.body =  cursor.getString(1);
				note.rating = cursor.getFloat(2);
				note.date = Utils.toDate(cursor.getLong(3), false);
			} else
				note = null;
		} catch (Throwable t) {
			AppUtils.logException(t, false);
			note = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return note;
	}

	
	/**
	 * Gets the accommodation visited on a day of a trip.
	 * @param dayNumber day number, ignored when currentDayAttraction is set
	 * @param tripId trip primary key, ignored when currentDayAttraction is set
	 * @param currentDayAttraction use the current day of the main trip instead
	 * @return the accommodation, or null if there is none
	 */
	public final PointOfInterest2 getVisitAttraction(
			final int dayNumber,
			final int tripId, 
			final boolean currentDayAttraction) {
		
		PointOfInterest2 currentDayPoi = null;
		if (tripId < 0 && !currentDayAttraction) {
			currentDayPoi = null;
		} else {
			Cursor cursor = null;
			try {
			cursor = this.database2.query("ztrip", 
									"left join zvisit on ztrip.z_pk=zvisit.ztrip "
									+"left join zperiodtype on zperiodtype.zidmtrip=zvisit.zperiodtype "
									+"left join zattraction on zvisit.zattraction=zattraction.z_pk  "  
									+"left join zsubject on zattraction.zsubject=zsubject.z_pk   "  
									+"left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY "
									+categoryLeftJoinWithTranslation()+" left join ZTRANSLATION on zattraction.z_pk=ZTRANSLATION.zattraction and  ZTRANSLATION.zlanguage like '" + language + "' "
									+" left join zpicture on zattraction.zpicture=zpicture.ZIMAGEFILENAME "
									, QueryColumns.attractionVisitDetailColumns, 
									
									(
									((true==(currentDayAttraction) ?  " ztrip.zismain=1 ":"ztrip.z_pk="+tripId))
									+""+
									" and zperiodtype.ZISACCOMMODATION=1"
									+" and  zvisit.zdaynumber="+(true==(currentDayAttraction) ? "ztrip.ZCURRENTDAYNUMBER":String.valueOf(dayNumber))
									)
									,new String[0]
									,"zvisit.zdaynumber limit 1"
			 
									); 
			if (cursor!=null&&cursor.moveToNext()) {
			
				currentDayPoi = new PointOfInterest2(cursor.getInt(cursor.getColumnIndex("_id")));
				currentDayPoi.setLatitude(cursor.getDouble(cursor.getColumnIndex("ZA_ZLATITUDE")));
				currentDayPoi.setLongitude(cursor.getDouble(cursor.getColumnIndex("ZA_ZLONGITUDE")));
				currentDayPoi.name = cursor.getString(cursor.getColumnIndex("ZA_ZNAME"));
	            currentDayPoi.categoryId =  cursor.getInt(cursor.getColumnIndex("ZCATEGORY_ZNAME"));
	            currentDayPoi.iconName = cursor.getString(cursor.getColumnIndex("ZCATEGORY_ZNAME"));
				currentDayPoi.poiCode = cursor.getInt(cursor.getColumnIndex("ZA_ZIDMTRIP"));
				currentDayPoi.rating = cursor.getFloat(cursor.getColumnIndex("ZA_ZRATING"));
				int subjectId = resolveSubjectId(cursor, cursor.getInt(cursor.getColumnIndex("ZA_ZCATEGORY_ZIDMTRIP")));
	        
				currentDayPoi.subjectId=subjectId;
	            currentDayPoi.picture = cursor.getString(cursor.getColumnIndex("ZA_ZPICTURE"));
	            currentDayPoi.symbol = cursor.getString(cursor.getColumnIndex("ZSYMBOL"));
	            currentDayPoi.type = cursor.getString(cursor.getColumnIndex("ZTYPE"));
	            currentDayPoi.municipality = cursor.getString(cursor.getColumnIndex("ZA_ZMUNICIPALITY"));
	            currentDayPoi.visitStartTime = cursor.getString(cursor.getColumnIndex("ZVISIT_ZSTART_TIME"));
	            currentDayPoi.visitComments = cursor.getString(cursor.getColumnIndex("ZVISIT_ZCOMMENTS"));
	            currentDayPoi.reservationCode = cursor.getString(cursor.getColumnIndex("ZVISIT_ZRESERVATION_CODE"));
	            currentDayPoi.roomType = cursor.getString(cursor.getColumnIndex("ZVISIT_ZTYPE_OF_ROOM"));
	            currentDayPoi.pictureIdMtrip = cursor.getInt(cursor.getColumnIndex("ZA_ZPICTURE_IDMTRIP"));
	            currentDayPoi.hasYelp = cursor.getString(cursor.getColumnIndex("ZA_HAS_YELP"));
	            
			} else 
				currentDayPoi = null; 
			// no accommodation for that day
			} catch (Throwable localThrowable) {
				AppUtils.logException(localThrowable, false);
				currentDayPoi = null;
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		return currentDayPoi;
	}

	
	public final int getCurrentDayAttractionId() {
		int attractionId = -1;
		
		Cursor cursor = null;
		try {
			cursor = this.database2.query("ztrip", 
					" left join zvisit on ztrip.z_pk=zvisit.ztrip "
					+" left join zperiodtype on zperiodtype.zidmtrip=zvisit.zperiodtype "
					+" left join zattraction on zvisit.zattraction=zattraction.z_pk ", new String[]{
				   "ZATTRACTION.ZIDMTRIP as ZA_ZIDMTRIP"  }									
					,
				" ztrip.zismain=1"+
				" and zperiodtype.ZISACCOMMODATION=1"+
				" and  zvisit.zdaynumber= ztrip.ZCURRENTDAYNUMBER"
				,new String[0]
				,"zvisit.zdaynumber limit 1");
		     if (cursor!=null&&cursor.moveToNext())
		    	 attractionId = cursor.getInt(cursor.getColumnIndex("ZA_ZIDMTRIP"));
		} catch (Throwable localThrowable) {
    	   attractionId =-1;
    	   AppUtils.logException(localThrowable, false);
        } finally {
      	  if (cursor != null)
      		  cursor.close();
        } 

		return attractionId;
	}
	
	
	public final List<org.mapsforge.android.maps.c.f> getAttractionsInBounds(GeoBounds bounds,List<org.mapsforge.android.maps.c.f> localList1,
			AbstractMarkerMapView paramOsmMapView) {
		Cursor cursor = null;
		try {
			double westLong = bounds.westLongitude;
			double eastLong = bounds.eastLongitude;
			double northLat = bounds.northLatitude;
			double southLat = bounds.southLatitude;
			
			cursor = database2.query("zattraction", 
				    "left join zsubject on zattraction.zsubject=zsubject.z_pk"
				    +" left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk and  ZTRANSLATION.zlanguage like '" + language + "'"
				    ,
				    new String[]{
			"zattraction.z_pk"
			 ,"zattraction.zlatitude"
			,"zattraction.zlongitude"
			,"zsubject.zidmtrip" // id mtrip
			,QueryColumns.attractionNameColumn()
			,"zattraction.zrating"
			,"zsubject.ZA_MAINCOLOR"
			,"zsubject.ZSYMBOL"
			,"zsubject.ZSHOW_RATING"
			,"zsubject.Ztype"
			     }
					 
				,
				" ( "+
				    " zattraction.ZISACTIVE=1 "+ 
				    " and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null)"+ 
				    " and ( ZSubject.ZSHOW_ON_MAP=1 or ZSubject.zidmtrip= 900001)  "+ 
				    " and (zattraction.zlongitude BETWEEN "
						+ westLong +" and "
						+ eastLong 
						+") and (zattraction.zlatitude BETWEEN "
						+ northLat 
						+" and  "
						+ southLat 
						+")"+         
				    ") "
				,
				new String[0]
				
				 ,"zattraction.zpopularityrank desc ");
			
			while ((cursor != null) && (cursor.moveToNext())) {
				OsmLocation geopoint = (new OsmLocation());
				geopoint.attractionId = (cursor.getInt(0));
				geopoint.rating = (cursor.getFloat(5));
				int id = cursor.getInt(3);
				if (id > 0) {
					double latitude = cursor.getDouble(1);
					double longitude = cursor.getDouble(2);
					if (GeoUtils.isValidCoordinate(latitude, longitude)) {
						geopoint.subjectId = id;
						geopoint.mainColor = AppUtils.parseColor(cursor.getString(6));
						geopoint.symbol =  (cursor.getString(7));
						geopoint.showRating = (cursor.getInt(8) == 1);
						geopoint.type = (cursor.getString(9));
						geopoint.setLatitude(latitude);
						geopoint.setLongitude(longitude);
						IconMarkerItem overlayitem1 = paramOsmMapView
								.createMarker(geopoint);
						if (!localList1.contains(overlayitem1))
							localList1.add(overlayitem1);
					} 
				} 
			 }
		 } catch (Throwable localThrowable) {
					AppUtils.logException(localThrowable, false);
		 }finally {
		  if (cursor != null)
				  cursor.close();
		 }
		
		return localList1;
	}


	
}
