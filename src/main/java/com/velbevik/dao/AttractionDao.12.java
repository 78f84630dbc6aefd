package com.velbevik.dao;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;

import com.depaso.euskadiguide.R;
import com.velbevik.dao.services.AutoSyncHelper;
import com.velbevik.model.Article;
import com.velbevik.model.Currency2;
import com.velbevik.model.PoiNote;
import com.velbevik.model.PointOfInterest;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.PreferencesHelper;
import com.velbevik.util.SessionUtils;
import com.velbevik.util.Utils;
import com.velbevik.view.ActionCallback;
import java.util.ArrayList;
import java.util.UUID;

public class AttractionDao {
	
	protected ContentValues values = new ContentValues();

    private static final String TABLE ="zcategory";

    private static final String TABLE_JOIN = "  left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY ";

    public boolean useCityArea = false;


	protected LocalDao database2;;
	public Context context;	
	
	boolean cityFromCityColumn = false;
	
	protected String language;

    public final Cursor queryAttractions(int tripId) {

        Cursor categoryCursor = null;

        try {
            if (!PreferencesHelper.getInstance(context).mainCityFilterInWhere) {
                String joinClause = new StringBuilder()
                        .append(TABLE_JOIN)
                        .append(getCategoryJoinClause())
                        .append(" left join zsubject on zcategory.zsubject=zsubject.z_pk ")
                        .append(cityFromCityColumn ? " left join ZCITY  on zattraction.zcity=zcity.z_pk " : " left join zcityarea on zcityarea.z_pk=zattraction.zcityarea ")
                        .append(cityFromCityColumn ? " and (zcity.zismain=1 or zcity.z_pk is null or zcity.z_pk <1) " : " and (zcityarea.zismain=1 or zcityarea.z_pk is null or zcityarea.z_pk <1) ").toString();

                categoryCursor = database2.queryWithFlag("zattraction",
                        joinClause,
                        new String[]{"zcategory.z_pk as _id", "zcategory.zidmtrip as ZCATEGORY_ZIDMTRIP", QueryColumns.translatedOrDefault("ZCATEGORYTRANSLATION.zname","ZCATEGORY.zname") + " as ZCATEGORY_ZNAME"},
                        new StringBuilder().append("zattraction.ZISACTIVE=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) and ")
                                .append(tripId == 900000 ? " zsubject.ztype='accommodation' " : "zsubject.zidmtrip=" + tripId).toString(), null, null,
                        true);
                // no active attraction found: list the subject's categories directly
                if (categoryCursor != null && categoryCursor.getCount() <= 0) {
                    if (categoryCursor != null) {
                        categoryCursor.close();
                    }
                    categoryCursor = database2.rawQuery(new StringBuilder().append("SELECT ")
                            .append(TABLE)
                            .append(".z_pk as _id,")
                            .append(TABLE)
                            .append(".z_pk asZCATEGORY_ZIDMTRIP , ")
                            .append(QueryColumns.translatedOrDefault("ZCATEGORYTRANSLATION.zname","ZCATEGORY.zname"))
                            .append(" as ZCATEGORY_ZNAME FROM  ")
                            .append(TABLE)
                            .append(" ")
							.append(" left join zsubject on zcategory.zsubject=zsubject.z_pk ")
                            .append(getCategoryJoinClause())
                            .append(" where ")
							.append(tripId == 900000 ? " zsubject.ztype='accommodation' " : "zsubject.zidmtrip=" + tripId)
							.append(cityFromCityColumn ? " and (zcity.zismain=1 or zcity.z_pk is null or zcity.z_pk <1) " : " and (zcityarea.zismain=1 or zcityarea.z_pk is null or zcityarea.z_pk <1) ").toString());
                }
            } else {
                String joinClause = new StringBuilder()
                        .append(TABLE_JOIN)
                        .append(getCategoryJoinClause())
                            .append(" left join zsubject on zcategory.zsubject=zsubject.z_pk ")
                            .append(cityFromCityColumn ? " left join ZCITY  on zattraction.zcity=zcity.z_pk " : " left join zcityarea on zcityarea.z_pk=zattraction.zcityarea ").toString();


                categoryCursor = database2.queryWithFlag("zattraction",
                        joinClause,
                        new String[]{"zcategory.z_pk as _id", "zcategory.zidmtrip as ZCATEGORY_ZIDMTRIP", QueryColumns.translatedOrDefault("ZCATEGORYTRANSLATION.zname","ZCATEGORY.zname") + " as ZCATEGORY_ZNAME"},
                        new StringBuilder().append("zattraction.ZISACTIVE=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) and ")
                                .append(tripId == 900000 ? " zsubject.ztype='accommodation' " : "zsubject.zidmtrip=" + tripId)
                                .append(cityFromCityColumn ? " and (zcity.zismain=1 or zcity.z_pk is null or zcity.z_pk <1) " : " and (zcityarea.zismain=1 or zcityarea.z_pk is null or zcityarea.z_pk <1) ").toString(), null, null,
                        true);

                if (categoryCursor != null && categoryCursor.getCount() <= 0) {
                    if (categoryCursor != null) {
                        categoryCursor.close();
                    }
                    categoryCursor = database2.rawQuery(new StringBuilder().append("SELECT ").
                            append(TABLE)
                            .append(".z_pk as _id,")
                            .append(TABLE)
                            .append(".z_pk asZCATEGORY_ZIDMTRIP , ")
                            .append(QueryColumns.translatedOrDefault("ZCATEGORYTRANSLATION.zname","ZCATEGORY.zname"))
                            .append(" as ZCATEGORY_ZNAME FROM  ")
                            .append(TABLE)
                            .append(" ")
                            .append(" left join zsubject on zcategory.zsubject=zsubject.z_pk ")
                            .append(getCategoryJoinClause())
                            .append(" where ")
                            .append(tripId == 900000 ? " zsubject.ztype='accommodation' " : "zsubject.zidmtrip=" + tripId)
                            .append(cityFromCityColumn ? " and (zcity.zismain=1 or zcity.z_pk is null or zcity.z_pk <1) " : " and (zcityarea.zismain=1 or zcityarea.z_pk is null or zcityarea.z_pk <1) ").toString());
                }
            }

        } catch (Throwable e) {
            AppUtils.logError(e, false);
            categoryCursor = null;
        }
        return categoryCursor;

    }

	
	public final ArrayList<Currency2> getCurrencies() {
		ArrayList<Currency2> rv;
		rv = new ArrayList<Currency2>();
		
		Cursor cursor = null;
		try {
			
			Currency2 curr = null;
			
			cursor = database2.queryGrouped("zcurrency",new String[] {"Z_PK", "ZRATE", "ZSYMBOL", "ZLONGNAME", "ZNAME" }, null, new String[]{}, "zname");
			
			while (cursor!=null && cursor.moveToNext()) {
				curr = new Currency2();
				String t1 = cursor.getString(cursor.getColumnIndex("ZNAME"));
				String t2 = cursor.getString(cursor.getColumnIndex("ZLONGNAME"));
				String t3 = cursor.getString(cursor.getColumnIndex("ZSYMBOL"));
				
				curr.code=(t1);
				curr.longName=(t2);
				curr.symbol=(t3);
				curr.rate= (cursor.getDouble(cursor.getColumnIndex("ZRATE")));
				
				rv.add(curr);				
			}
			
		} catch (Throwable e) {
			AppUtils.logError(e, false);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return rv;
	}
	
	/**
	 * @param currencyName: will be 3 letter code, like GBP, USD, EUR, etc
	 */
	public final Currency2 getCurrencyByName(String currencyName) {
		
		Currency2 rv = new Currency2();
		
		Cursor cursor = null;
		try {			
			
			cursor = database2.query("ZCURRENCY", new String[] {"Z_PK", "ZRATE", "ZSYMBOL", "ZLONGNAME", "ZNAME" }, "ZNAME=?", new String[]{currencyName});
			
			while (cursor!=null && cursor.moveToFirst()) {
				
				String t1 = cursor.getString(cursor.getColumnIndex("ZNAME"));
				String t2 = cursor.getString(cursor.getColumnIndex("ZLONGNAME"));
				String t3 = cursor.getString(cursor.getColumnIndex("ZSYMBOL"));
				
				rv.code=(t1);
				rv.longName=(t2);
				rv.symbol=(t3);
				rv.rate= (cursor.getDouble(cursor.getColumnIndex("ZRATE")));
				return rv;
			}
			
			rv = getDefaultCurrency();
			
		} catch (Throwable e) {
			AppUtils.logError(e, false);
			rv = getDefaultCurrency();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return rv;
	}
	
	
	private Currency2 getDefaultCurrency() {
		
		Currency2 rv = new Currency2();
		
		Cursor cursor = null;
		try {			
			
			cursor = database2.query("ZCURRENCY", new String[]{"Z_PK", "ZRATE", "ZSYMBOL", "ZLONGNAME", "ZNAME"}, "ZNAME=?", new String[]{"USD"});
			
			while (cursor!=null && cursor.moveToFirst()) {
				
				String t1 = cursor.getString(cursor.getColumnIndex("ZNAME"));
				String t2 = cursor.getString(cursor.getColumnIndex("ZLONGNAME"));
				String t3 = cursor.getString(cursor.getColumnIndex("ZSYMBOL"));
				
				rv.code=(t1);
				rv.longName=(t2);
				rv.symbol=(t3);
				rv.rate= (cursor.getDouble(cursor.getColumnIndex("ZRATE")));
				return rv;
			}
			
		} catch (Throwable e) {
			AppUtils.logError(e, false);			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return rv;
		
	}
	
	public final String getReviewText(int pkAttraction) {	
				
		Cursor cursor = null;
		try {
			
			String strSQL = "(zidmtrip=? or zidmtrip is null) and zattraction=?";
			cursor = database2.query("ZREVIEW", new String[]{"ZTEXT"}, strSQL, new String[]{"0", String.valueOf(pkAttraction)});
			while (cursor != null && cursor.moveToFirst()) {				
				
				return (cursor.getString(0));		
			}
			
		} catch (Throwable e) {
			AppUtils.logError(e, false);			
		} finally {
			if(cursor!=null) {
				cursor.close();
			}
		}
		return null;
	}
	
	
	
	public final PoiNote getReview(int pkAttraction) {	
				
		Cursor c = null;		
		try {

			c = database2.query("ZREVIEW", "left join zattraction on ZREVIEW.zattraction=zattraction.z_pk"
					, new String[]{"ZREVIEW.z_pk", "ZREVIEW.ZTEXT", "ZREVIEW.ZSHOULDPOSTONFACEBOOK", "zattraction.zidmtrip"}
					 ,"(ZREVIEW.zidmtrip=0 or ZREVIEW.zidmtrip is null) and ZREVIEW.zattraction=" +pkAttraction
					 , null
					 , null
					);
			
			while (c != null && c.moveToFirst()) {				

				PoiNote pr = new PoiNote();
				pr.id=c.getInt(0);
				pr.text=c.getString(1);
				pr.shareOnFacebook = c.getInt(2)==1 && c.getInt(3)>0;
								
				return pr;
				
			}
			
		} catch (Throwable e) {		
			AppUtils.logError(e, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return null;
	}
	
	public final boolean addReview(int attractionId, String text, Context context, boolean alsoPostOnFacebook, Activity callback) {

		boolean rv = true;
		try {			
			clearValues();	
			values.put("zattraction", attractionId);		
			text = Utils.defaultIfEmpty(text, "");		
			values.put("ZTEXT", text);
			values.put("ZCREATEDAT", System.currentTimeMillis() / 1000);
			values.put("zname", context.getString(R.string.me));
			values.put("ZLANGUAGE", language);
			values.put("ZSHOULDPOSTONFACEBOOK", alsoPostOnFacebook);
			values.put("ZALREADYSUGGESTED", false);
			
			if (hasUserReview(attractionId, context)) {

				final int updateResult = database2.update("zreview", "(zidmtrip=0 or zidmtrip is null) and zattraction=" + attractionId, values);
				if (updateResult > 0) {
					return true;
				}
				return false;
			}

			long retV = database2.insert("zreview", values);

			rv = retV 	> 0;
			
			if(rv && callback!=null) {
				AutoSyncHelper.startSyncService(callback, 1);
			}
			

		} catch (Throwable e) {		
			AppUtils.logError(e, false);
			return false;
		} finally {
			clearValues();
		}
		return rv;
	}
	
	private boolean hasUserReview(int attractionId, Context context) {
		boolean rv = false;
		Cursor c = null;
		try {
			
			c = database2.query("ZREVIEW", new String[]{"ztext"}
					 ,"zattraction=? and zname like ? and (zidmtrip=0 or zidmtrip is null)"
					 , new String[]{String.valueOf(attractionId), context.getString(R.string.me)}
					);
			
			while (c != null && c.moveToFirst()) {
				return true;				
			}
			
		} catch (Throwable e) {		
			AppUtils.logError(e, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return rv;
	}
	
	public final boolean saveAttraction(PointOfInterest2 p, boolean isDefaultDataImport, String articleText, boolean isMakeHomePage, final ActionCallback callback) {
		
		boolean rv = true;
		try {	
			
			rv = rv & putAttraction(p, isDefaultDataImport);
			int attractionId = getAttractionIdByName(p.name);
			if (attractionId > 0) {
							
				Article a = new Article();
				a.source = p.source;
				a.text=(articleText);
				a.attractionId = attractionId;
				
				rv = rv & saveDescription(a, isDefaultDataImport, p.pk);		
				String picture = p.picture;
				
				if (isMakeHomePage && (picture!=null) && !picture.equalsIgnoreCase("")) {	
					PointOfInterest p1 = new PointOfInterest(p);
					
					p1.attractionId = attractionId;
					p1.pictureUrl = picture;
				
					p1.setLatitude(p.getLatitude());
					p1.setLongitude(p.getLongitude());
					p1.pictureCategory = 0;
					p1.isMainPicture=(true);
					
					rv = rv & saveAttractionLocation(p1, false);
				}
				
				if (rv && callback!=null) {
					
					final String label;
					if (p.isPrivate) {
						label = "create_private_place";
					} else {
						label = "create_public_place";
					}					
					
					callback.trackEvent(getCategoryName2(p.categoryId), label, p.name);
					
					
					if (callback instanceof FragmentActivity) {
						AutoSyncHelper.startSyncService((FragmentActivity)callback, 1);
					}
				}
			}
			AppPreferences preferences = AppPreferences.getInstance(context);
			SessionUtils.init(context);
			preferences.putLong("KY_LAST_SHARE_POP_UP_DISPLAY_" +SessionUtils.getCurrentId()
				, System.currentTimeMillis());
			
		} catch (Throwable e) {
			AppUtils.logError(e, false);		
		} finally {
			clearValues();
		}
		return rv;		
	}	
	
	public final boolean saveAttractionLocation(PointOfInterest attractionLocation, boolean isDefaultDataImport) {
		
		return savePicture(attractionLocation, isDefaultDataImport, false, false);
		
	}
	
	private boolean putAttraction(PointOfInterest2 attraction, boolean isDefaultDataImport) {
		
		boolean rv = false;
		clearValues();		
		try {
						
			values.put("zidmtrip", attraction.idMtrip);
			values.put("ZPRICERANGE", attraction.priceRange);
			
			values.put("ZNUMBEROFVOTES", attraction.numberOfVotes);
			values.put("ZDURATION", "30");
						
			if(attraction.subjectId>0) {	
				if (attraction.subjectId==900000) { // if subject=accommodation
					values.put("ZSUBJECT", getCategorySubjectPk(attraction.categoryId));//Map category to subject instead
				} else {
					values.put("ZSUBJECT", getSubjectPk(attraction.subjectId));
				}
				
			}
			
			values.put("ZCATEGORY", getPrimaryKey(attraction.categoryId, "ZCATEGORY"));		
						
			values.put("ZLATITUDE", attraction.getLatitude());
			values.put("ZLONGITUDE", attraction.getLongitude());
			
			String name = attraction.name;
			
			values.put("ZNAME", name);
			values.put("ZPHONE", attraction.phone);
			values.put("ZMUNICIPALITY", attraction.municipality);
			values.put("ZZIP", attraction.zip);
			
			values.put("ZPICTURE", attraction.picture);
			values.put("ZSTREET", attraction.street);
			values.put("ZEMAIL", attraction.email);
			values.put("ZHOUSENO", attraction.houseNo);
			values.put("ZPOPULARITYRANK", "-1");
			values.put("zfavorite", "1");
			values.put("ZFEATURED", "0");
			values.put("zmanuallydeletedfromtrip", "0");
			values.put("zisactive", "1");
			values.put("ZHIDDEN", "0");
			values.put("zisprivate",	attraction.isPrivate?1:0);
			values.put("zvisited",		attraction.visited?1:0);		;
			values.put("zcity", 		attraction.cityId);
			values.put("ZSINLAT", 		Math.sin(GeoUtils.toRadians(attraction.getLatitude())));
			values.put("ZCOSLAT", 		Math.cos(GeoUtils.toRadians(attraction.getLatitude())));
			values.put("ZSINLON", 		Math.sin(GeoUtils.toRadians(attraction.getLongitude())));
			values.put("ZCOSLON", 		Math.cos(GeoUtils.toRadians(attraction.getLongitude())));
			
			if (!AppUtils.isEmpty(attraction.userId)) {
				values.put("zuserid", attraction.userId);
			}
			
			if (attraction.idShare>0) {
				values.put("zidshare", attraction.idShare);
			}
			
			values.put("zalreadysuggested", attraction.alreadySuggested?1:0);

			if (attraction.idLocal==null) {
				attraction.idLocal=(UUID.randomUUID().toString());
			}
			
			values.put("ZIDLOCAL", attraction.idLocal);		
			
			if (useCityArea) {
				if (attraction.cityArea!=null && attraction.cityArea.id>0) {
					values.put("zcityarea", attraction.cityArea.id);
				}
			}
			
			if (attraction.houseNo != null || attraction.street!=null) {
				values.put("zaddress", Utils.defaultIfEmpty(attraction.houseNo, "")+" "+Utils.defaultIfEmpty(attraction.street, ""));
			} else if (!AppUtils.isEmpty(attraction.address)) {
				values.put("zaddress", attraction.address);
			}
			
			
			markModified(isDefaultDataImport, values);
			
			if (isDefaultDataImport) {	
				if (attraction.pk>0) {
					int cnt = database2.update("ZATTRACTION", "ZATTRACTION.z_pk="+attraction.pk, values);
					
					rv = cnt > 0;
				} else if (attraction.idMtrip>0) {
					final String clause = "ZATTRACTION.ZIDMTRIP="+attraction.idMtrip;		
					int cnt = database2.update("ZATTRACTION", clause, values);
					
					rv = cnt > 0;
				} else if (attraction.idShare>0) {
					final String clause = "ZATTRACTION.ZIDSHARE="+attraction.idShare;		
					int cnt = database2.update("ZATTRACTION", clause, values);
					
					rv = cnt > 0;
				}
				
				if(!rv) {
					rv = database2.insert("ZATTRACTION", values) > 0;
				}
				
			} else {
				long retV = database2.insert("ZATTRACTION", values);
				rv = retV	> 0;
			}
			
			
			if (attraction.idShare>0) {
				int localId = getLocalPkByShareId(attraction.idShare, "zattraction");
				rv = rv & saveTranslation(localId, name, isDefaultDataImport);
			} else {
				final int pk = getAttractionIdByName(attraction.name);
				rv = rv & saveTranslation(pk, name, isDefaultDataImport);				
			}						
			
		} catch (Throwable e) {
			AppUtils.logError(e, false);
		} finally {
			clearValues();
		}
		return rv;
	}
}
