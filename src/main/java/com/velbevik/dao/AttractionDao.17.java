package com.velbevik.dao;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.velbevik.model.PointOfInterest2;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Utils;
import java.util.ArrayList;
import java.util.Locale;

public class AttractionDao {
	public Context context;
	protected LocalDao database;
	protected String language;
	protected ContentValues values = new ContentValues();

	public final Cursor searchAttractions(String search, org.mapsforge.a.a.a_2 point) {
		try {
			String s = " left join zpoivisit on zpoivisit.zattraction=zattraction.z_pk ";
			String s2 = " left join zsubject on zattraction.zsubject=zsubject.z_pk  ";
			String s3 = new StringBuilder(s2).append(" left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY ").append(getCategoryJoinClause()).append(getCityJoinClause()).append(s).append(" left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk")
					.append(" and ZTRANSLATION.zlanguage like '").append(language).append("'").toString();
			Cursor cursor = database.query("zattraction", s3, QueryColumns.withDistanceColumns(point, QueryColumns.ATTRACTION_COLUMNS), new StringBuilder(" zsubject.ztype not like 'advertising'").append(" and zsubject.ztype not like 'coupon'").append("  and zsubject.ztype not like 'free_text'").append(" ").append(
					" and zsubject.ztype not like 'activity'").toString()
					+ "  and  zattraction.ZISACTIVE=1  and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null)" + "  and ( " + Utils.getSearchColumn("ZA_ZNAME", context) + "  like '%" + Utils.normalizeSearchText(search.toLowerCase(Locale.getDefault()).replaceAll("'", "''")) + "%' or  " + Utils.getSearchColumn("zattraction.zname", context) + "  like '%"
					+ Utils.normalizeSearchText(search.toLowerCase(Locale.getDefault()).replaceAll("'", "''")) + "%'  )" + " group by _id", new String[0], (String) null
			);
			return cursor;
		} catch (Throwable e) {
			AppUtils.logException(e, false);
		}
		return null;
	}

	public final boolean updateAttraction(PointOfInterest2 poi) {
		boolean updated = false;
		try {
			updated = isLocalAttraction(poi);
			deleteDescriptions(poi.poiId);
			deletePicture(poi.mapLink);
		} catch (Throwable ex) {
			AppUtils.logException(ex, false);
		}
		return updated;
	}

	private boolean isLocalAttraction(PointOfInterest2 attraction) {
		boolean exists = false;
		try {
			if (database.tableExists("zattraction", "zattraction.zidmtrip=0 and zattraction.z_pk=" + attraction.poiId)
					&& database.tableExists("ZTRANSLATION", "ZTRANSLATION.zattraction=" + attraction.poiId)) {
				return true;
			}
		} catch (Throwable ex) {
			AppUtils.logException(ex, false);
		}
		return exists;
	}

	private boolean deleteDescriptions(int poiId) {
		boolean exists = false;
		try {
			exists = database.tableExists("zdescription", "zdescription.zattraction=" + poiId);
		} catch (Throwable ex) {
			AppUtils.logException(ex, false);
		}
		return exists;
	}

	public final boolean deletePicture(String pictureLink) {
		try {
			int shareId = getShareId(findPictureId(pictureLink), "zPicture");
			if (shareId > 0) {
				// object class is recorded without the leading "z"
				recordDeletedObject("zPicture".substring(1, "zPicture".length()), shareId);
			}
			String quotedLink = DatabaseUtils.sqlEscapeString(pictureLink);
			database.tableExists("ZPICTURE", " ZIMAGEFILENAME LIKE " + quotedLink);
			clearValues();
			values.put("zpicture", "");
			database.update("zattraction", "zpicture like " + quotedLink, values);
		} catch (Throwable ex) {
			AppUtils.logException(ex, false);
		} finally {
			clearValues();
		}
		return true;
	}

	public final int findPictureId(String pictureLink) {
		int pictureId = -1;
		Cursor c = null;
		try {
			if (!AppUtils.isEmpty(pictureLink)) {
				c = database.query("ZPICTURE", new String[] { "Z_PK" }, "ZIMAGEFILENAME LIKE ? ", new String[] { pictureLink });
				if (c != null && c.getCount() > 0) {
					pictureId = c.getInt(0);
				}
			}
		} catch (Throwable ex) {
			AppUtils.logException(ex, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return pictureId;
	}

	private int getShareId(int id, String tableName) {
		int shareId = -1;
		Cursor c = null;
		try {
			c = database.query(tableName, new String[] { "ZIDSHARE" }, "z_Pk=?", new String[] { String.valueOf(id) });
			if (c != null && c.getCount() > 0) {
				shareId = c.getInt(0);
			}
		} catch (Throwable ex) {
			AppUtils.logException(ex, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return shareId;
	}

	private boolean recordDeletedObject(String title, int shareId) {
		boolean isInserted = false;
		clearValues();
		try {
			values.put("ZOBJECTCLASS", title);
			values.put("ZOBJECTSHAREID", shareId);
			values.put("ZCREATEDAT", System.currentTimeMillis() / 1000L);
			if (database.insert("ZDELETEDOBJECTS", values) > 0) {
				isInserted = true;
			}
		} catch (Throwable ex) {
			AppUtils.logException(ex, false);
		} finally {
			clearValues();
		}
		return isInserted;
	}

	public final boolean isAttractionPrivate(int id) {
		Cursor c = null;
		boolean isPrivate = false;
		try {
			c = database.queryGrouped("ZATTRACTION", new String[] { "zisprivate" }, "z_pk=" + id, null, null);
			if (c != null && c.moveToFirst() && c.getInt(0) == 1) {
				isPrivate = true;
			}
		} catch (Throwable ex) {
			AppUtils.logException(ex, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return isPrivate;
	}

	public final String getTableSql(String tableName) {
		Cursor c = null;
		String sql = null;
		try {
			c = database.query("sqlite_master", new String[] { "sql" }, "type=? and name like ?", new String[] { "table", tableName });
			if (c != null && c.moveToFirst()) {
				sql = c.getString(0).toLowerCase(Locale.getDefault());
			}
		} catch (Throwable ex) {
			AppUtils.logException(ex, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return sql;
	}

	public final String getGuideSku() {
		Cursor c = null;
		try {
			c = database.rawQuery("select zsku from zguide order  by z_pk asc");
			if (c != null && c.moveToFirst()) {
				return c.getString(0);
			}
		} catch (Throwable ex) {
			AppUtils.logException(ex, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return getNormalizedGuideSku();
	}

	public final String getNormalizedGuideSku() {
		String str = "";
		Cursor c = null;
		try {
			c = database.rawQuery("select zsku from zguide order  by z_pk asc");
			if (c != null && c.moveToFirst()) {
				str = c.getString(0).toLowerCase(Locale.getDefault()).replace(" ", "_");
			}
		} catch (Throwable ex) {
			AppUtils.logException(ex, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return str;
	}

	public final String[] getGuideSkus() {
		String[] guideProducts = null;
		Cursor c = null;
		try {
			c = database.rawQuery("select (select ZPRODUCTSKU from zcity where zismain=1 and zguide=1 ), (select zsku from zguide)");
			if (c != null && c.moveToFirst()) {
				String productSku = c.getString(0);
				String sku = c.getString(1).toLowerCase(Locale.getDefault()).replace(" ", "_");
				guideProducts = new String[2];
				guideProducts[0] = AppUtils.isEmpty(productSku) ? sku : productSku;
				guideProducts[1] = sku;
			}
		} catch (Throwable ex) {
			AppUtils.logException(ex, false);
			guideProducts = null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return guideProducts;
	}

	public final ArrayList<String> getGuideCityProductSkus() {
		Cursor c = null;
		ArrayList<String> skuList = new ArrayList<String>();
		try {
			c = database.queryGrouped("zcity", new String[] { "ZPRODUCTSKU" }, "zguide=1", null, null);
			while (c != null && c.moveToNext()) {
				skuList.add(c.getString(0));
			}
		} catch (Throwable ex) {
			AppUtils.logException(ex, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return skuList;
	}

	public final int getMainCityId() {
		int id = 1;
		Cursor c = null;
		try {
			c = database.query("zcity", new String[] { "z_pk" }, "zismain=1 and zguide=1", (String[]) null);
			if (c != null && c.getCount() > 0) {
				id = c.getInt(0);
			}
		} catch (Throwable ex) {
			AppUtils.logException(ex, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return id;
	}

	public final PointOfInterest2 updateAttractionPicture(PointOfInterest2 attraction) {
		try {
			clearValues();
			values.put("ZPICTURE", attraction.mapLink);
			database.update("ZATTRACTION", "z_pk=" + attraction.poiId, values);
		} catch (Throwable ex) {
			AppUtils.logException(ex, false);
		} finally {
			clearValues();
		}
		return attraction;
	}

	public final boolean setPictureByMtripId(int id, String fileName) {
		boolean isUpdated = false;
		try {
			clearValues();
			values.put("ZPICTURE", fileName);
			if (database.update("ZATTRACTION", "ZIDMTRIP=" + id, values) > 0) {
				isUpdated = true;
			}
		} catch (Throwable ex) {
			AppUtils.logException(ex, false);
		} finally {
			clearValues();
		}
		return isUpdated;
	}

	public final String getCoverCopyrightOwner() {
		String copyrightOwner = "";
		Cursor c = null;
		try {
			c = database.query("zgraphic", new String[] { "zcopyrightowner" }, "Zpermalink like ?", new String[] { getNormalizedGuideSku() + "_cover_img" });
			if (c != null && c.getCount() > 0) {
				copyrightOwner = c.getString(0);
			}
		} catch (Throwable ex) {
			AppUtils.logException(ex, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return copyrightOwner;
	}

	public final String getImageFileName(int id) {
		String fileName = "";
		Cursor c = null;
		try {
			c = database.query("zgraphic", new String[] { "zimagefilename" }, "zidmtrip=" + id, (String[]) null);
			if (c != null && c.getCount() > 0) {
				fileName = c.getString(0);
			}
		} catch (Throwable ex) {
			AppUtils.logException(ex, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return fileName;
	}

	public final String getLanguageCode(String id) {
		String code = "";
		Cursor c = null;
		try {
			if (!AppUtils.isEmpty(id) && Integer.valueOf(id).intValue() > 0) {
				c = database.query("zlanguage", new String[] { "zcode" }, "zidmtrip=" + id, (String[]) null);
				if (c != null && c.getCount() > 0) {
					code = c.getString(0);
				}
			}
		} catch (Throwable ex) {
			AppUtils.logException(ex, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return code;
	}

	public final String getLanguagePk(String id) {
		String pk = "";
		Cursor c = null;
		try {
			if (!AppUtils.isEmpty(id) && Integer.valueOf(id).intValue() > 0) {
				c = database.query("zlanguage", new String[] { "z_pk" }, "zidmtrip=" + id, (String[]) null);
				if (c != null && c.getCount() > 0) {
					pk = c.getString(0);
				}
			}
		} catch (Throwable ex) {
			AppUtils.logException(ex, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return pk;
	}

	public final String getAttractionPk(String id) {
		String pk = "";
		Cursor c = null;
		try {
			if (!AppUtils.isEmpty(id) && Integer.valueOf(id).intValue() > 0) {
				c = database.query("zattraction", new String[] { "z_pk" }, "zidmtrip=?", new String[] { id });
				if (c != null && c.getCount() > 0) {
					pk = c.getString(0);
				}
			}
		} catch (Throwable ex) {
			AppUtils.logException(ex, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return pk;
	}

	public final String getHotelFacilityPk(String id) {
		String pk = "";
		Cursor c = null;
		try {
			if (!AppUtils.isEmpty(id) && Integer.valueOf(id).intValue() > 0) {
				c = database.query("ZHOTELFACILITY", new String[] { "z_pk" }, "zidmtrip=?", new String[] { id });
				if (c != null && c.getCount() > 0) {
					pk = c.getString(0);
				}
			}
		} catch (Throwable ex) {
			AppUtils.logException(ex, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return pk;
	}

	public final int getAttractionIdByName(String name) {
		Cursor c = null;
		try {
			c = database.query("zattraction", new String[] { "z_pk" }, "zname like '" + name.replaceAll("'", "''") + "'", (String[]) null);
			if (c != null && c.getCount() > 0) {
				return c.getInt(0);
			}
		} catch (Throwable ex) {
			AppUtils.logException(ex, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return -1;
	}

	public final String getCategoryPk(String id) {
		String pk = "";
		Cursor c = null;
		try {
			if (!AppUtils.isEmpty(id) && Integer.valueOf(id).intValue() > 0) {
				c = database.query("zcategory", new String[] { "z_pk" }, "zidmtrip=?", new String[] { id });
				if (c != null && c.getCount() > 0) {
					pk = c.getString(0);
				}
			}
		} catch (Throwable ex) {
			AppUtils.logException(ex, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return pk;
	}
}
