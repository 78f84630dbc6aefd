package com.velbevik.dao;
import android.content.Context;
import android.database.Cursor;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppUtils;
import java.util.ArrayList;
import java.util.HashMap;

public class AttractionDao {
	private static final int TOUR_TAG_ID = 202;
	protected LocalDao database2;
	public Context context;
	protected String language;

	public final String getSortKeyName(String sortKey) {
		Cursor c = null;
		try {
			String join = " left join ztranslation on ztranslation.zsortkey=zsortkey.z_pk and ztranslation.zlanguage='"
					+ language + "'";
			c = database2.queryWithJoin("zsortkey", join,
					new String[] { SqlHelper.translatedOrDefault("ztranslation.zname", "zsortkey.zname") },
					" zsortkey.zsortkey='" + sortKey + "'", null, null);
			if ((c != null) && c.moveToFirst()) {
				return c.getString(0);
			}
		} catch (Throwable e) {
			AppUtils.logException(e, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		// no entry in the current language: try the default language
		return getDefaultLanguageSortKeyName(sortKey);
	}

	private String getDefaultLanguageSortKeyName(String sortKey) {
		Cursor c = null;
		try {
			c = database2.queryWithJoin("zsortkey",
					" left join ztranslation on ztranslation.zsortkey=zsortkey.z_pk ",
					new String[] { SqlHelper.translatedOrDefault("ztranslation.zname", "zsortkey.zname") },
					" zsortkey.zsortkey='" + sortKey
							+ "'  and ztranslation.zlanguage in (select zcode from zlanguage where ZDEFAULTLANGUAGE=1)",
					null, null);
			if ((c != null) && c.moveToFirst()) {
				return c.getString(0);
			}
		} catch (Throwable e) {
			AppUtils.logException(e, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return "";
	}
	
	public final Cursor getSubjectCategories(int subjectId) {
		String sql = "select zsortkey.zidmtrip"
				+ ",("
				+ SqlHelper.translatedOrDefault("ztranslation.zname", "zsortkey.zname")
				+ ") as " + "ZCATEGORY_ZNAME"
				+ ", zsortkey.zsortkey "
				+ "from ZSORTKEYMODEL "
				+ " left join  zsubject  on zsubject.z_pk=zsortkeymodel.zsubject "
				+ "left join zsortkey on zsortkey.z_pk=zsortkeymodel.zsortkey "
				+ "left join ztranslation on ztranslation.zsortkey=zsortkey.z_pk "
				+ " where  ztranslation.zname not null " + " and ztranslation.zname not like ''" + " and "
				+ " ZSUBJECT.zidmtrip=" + subjectId + " and " + "ztranslation.zlanguage='" + language + "' "
				+ "order by ztranslation.zname ";
		Cursor c = null;
		try {
			c = database2.rawQuery(sql);
			if ((c == null) || c.getCount() <= 0) {
				if (c != null) {
					c.close();
				}
				return getGuideCategories();
			}
		} catch (Throwable e) {
			AppUtils.logException(e, false);
			return getGuideCategories();
		}

		return c;
	}

	private Cursor getGuideCategories() {
		String sql1 = "  select zsortkey.zidmtrip"
				+ ",("
				+ SqlHelper.translatedOrDefault("ztranslation.zname", "zsortkey.zname")
				+ ") as " + "ZCATEGORY_ZNAME"
				+ ", zsortkey.zsortkey from zsortkeymodel "
				+ " left join zsortkey on zsortkey.z_pk=zsortkeymodel.zsortkey "
				+ "left join ztranslation on ztranslation.zsortkey=zsortkey.z_pk "
				+ "and ztranslation.zlanguage='" + this.language + "' "
				+ "where  zsortkeymodel.zguide=1 "
				+ "  ORDER BY "
				+ " ZCATEGORY_ZNAME";

		Cursor c = null;
		try {
			c = database2.rawQuery(sql1);
		} catch (Throwable e) {
			AppUtils.logException(e, false);
			return getGuideCategoriesEnglish();
		}

		return c;
	}

	private Cursor getGuideCategoriesEnglish() {
		String sql1 = "  select zsortkey.zidmtrip"
				+ ",("
				+ SqlHelper.translatedOrDefault("ztranslation.zname", "zsortkey.zname")
				+ ") as " + "ZCATEGORY_ZNAME"
				+ ", zsortkey.zsortkey from zsortkeymodel "
				+ " left join zsortkey on zsortkey.z_pk=zsortkeymodel.zsortkey "
				+ "left join ztranslation on ztranslation.zsortkey=zsortkey.z_pk "
				+ "and ztranslation.zlanguage='en' "
				+ "where  zsortkeymodel.zguide=1 "
				+ "  ORDER BY "
				+ " ZCATEGORY_ZNAME";

		Cursor c = null;
		try {
			c = database2.rawQuery(sql1);
		} catch (Throwable e) {
			AppUtils.logException(e, false);
		}

		return c;
	}

	public final ArrayList<String[]> getSubjectColors() {
		ArrayList<String[]> result = new ArrayList<String[]>();
		Cursor cursor = null;
		try {
			cursor = database2.queryGrouped("ZSUBJECT",
					new String[] { "zidmtrip", "ZA_MAINCOLOR", "ZSYMBOL" },
					null, null, null);
			while ((cursor != null) && cursor.moveToNext()) {
				// this subject takes the app's dark grey instead of its stored colour
				if (cursor.getInt(0) == 900002) {
					result.add(new String[] {
							cursor.getString(0),
							String.format("#%06X", (0xFFFFFF & AppUtils.getColor(context, R.color.darkGreyColor))),
							cursor.getString(2) });
				} else {
					result.add(new String[] { cursor.getString(0),
							cursor.getString(1), cursor.getString(2) });
				}
			}
		} catch (Throwable e) {
			AppUtils.logException(e, false);
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}
		return result;
	}

	public final ArrayList<Integer> getPeriodTypeIds(int subjectId) {
		ArrayList<Integer> result = new ArrayList<Integer>();
		if (subjectId > 0) {
			Cursor c = null;
			try {
				String sql = "select zperiodtype.zidmtrip from ZPERIODTYPESUBJECT left join zsubject on zsubject.z_pk=ZPERIODTYPESUBJECT.zsubject left join zperiodtype on zperiodtype.z_pk=ZPERIODTYPESUBJECT.zperiodtype where zsubject.zidmtrip="
						+ subjectId + " order by zperiodtype.zposition asc ";
				c = database2.rawQuery(sql);
				while ((c != null) && c.moveToNext()) {
					result.add(c.getInt(0));
				}
			} catch (Throwable e) {
				AppUtils.logException(e, false);
			} finally {
				if (c != null) {
					c.close();
				}

			}
		}
		return result;
	}

	public final int getPreviousPeriodType(int periodTypeId) {
		if (periodTypeId > 0) {
			Cursor c = null;
			try {
				String sql = "select zperiodtype.zidmtrip from  zperiodtype  where zperiodtype.zposition=((select zposition from zperiodtype where zidmtrip="
						+ periodTypeId + ")-1)";
				c = database2.rawQuery(sql);
				if (c != null && c.moveToNext()) {
					return c.getInt(0);
				}
				return periodTypeId;
			} catch (Throwable e) {
				AppUtils.logException(e, false);
			} finally {
				if (c != null) {
					c.close();
				}

			}
		}
		return periodTypeId;
	}

	public final int getNextPeriodType(int periodTypeId) {
		if (periodTypeId > 0) {
			Cursor c = null;
			try {
				String sql = "select zperiodtype.zidmtrip from  zperiodtype  where zperiodtype.zposition=((select zposition from zperiodtype where zidmtrip="
						+ periodTypeId + ")+1)";
				c = database2.rawQuery(sql);
				if (c != null && c.moveToNext()) {
					return c.getInt(0);
				}
				return periodTypeId;
			} catch (Throwable e) {
				AppUtils.logException(e, false);
			} finally {
				if (c != null) {
					c.close();
				}

			}
		}
		return periodTypeId;
	}

	public final Cursor getPeriodTypeNames(int subjectId) {
		Cursor c = null;
		if (subjectId > 0) {
			try {
				String sql = "select "
						+ "zperiodtype.zidmtrip as _id,"
						+ SqlHelper.translatedOrDefault("UPPER(ZTRANSLATION.zname)",
								"UPPER(zperiodtype.zname)")
						+ " as "
						+ "ZPERIODTYPE_ZNAME"
						+ " from ZPERIODTYPESUBJECT left join zperiodtype on zperiodtype.z_pk= ZPERIODTYPESUBJECT.zperiodtype"
						+ " left join zsubject on zsubject.z_pk=ZPERIODTYPESUBJECT.zsubject left join ZTRANSLATION on ZTRANSLATION.ZPERIODTYPE=ZPERIODTYPESUBJECT.ZPERIODTYPE "
						+ "and ZTRANSLATION.zlanguage like '" + language + "' "
						+ "where zsubject.zidmtrip=" + subjectId
						+ " order by zperiodtype.zposition asc ";
				c = database2.rawQuery(sql);
			} catch (Throwable e) {
				AppUtils.logException(e, false);
			}
		}
		return c;
	}

	public final Cursor getAllPeriodTypes() {

		Cursor c = null;
		try {
			String sql = " select zperiodtype.zidmtrip,"
					+ "zperiodtype.ZISACCOMMODATION,"
					+ "zperiodtype.zposition,"
					+ "zperiodtype.ZADDCELLWHENEDITING,"
					+ "zperiodtype.ZUSEWHENNUMBERINGVISITS,"
					+ "zperiodtype.ZCLOSEADDAFTERSELECTION ,"
					+ "zperiodtype.z_pk,"
					+ SqlHelper.translatedOrDefault("ZTRANSLATION.zname",
							"zperiodtype.zname")
					+ " from zperiodtype left join ZTRANSLATION on ZTRANSLATION.ZPERIODTYPE=ZPERIODTYPE.z_pk "
					+ " and ZTRANSLATION.zlanguage like '" + language + "'"
					+ " order by zperiodtype.zposition asc ";
			c = database2.rawQuery(sql);
		} catch (Throwable e) {
			AppUtils.logException(e, false);
		}

		return c;
	}

	public final Cursor getSelectablePeriodTypes() {
		Cursor c = null;
		try {
			String sql = "select zperiodtype.zidmtrip as _id,"
					+ SqlHelper.translatedOrDefault("ZTRANSLATION.zname", "zperiodtype.zname")
					+ " from zperiodtype left join ZTRANSLATION on ZTRANSLATION.ZPERIODTYPE=ZPERIODTYPE.z_pk "
					+ " and ZTRANSLATION.zlanguage like '" + language + "' "
					+ "where zperiodtype.ZISACCOMMODATION!=1 and zperiodtype.zposition>-1"
					+ " order by zperiodtype.zposition asc ";
			c = database2.rawQuery(sql);
		} catch (Throwable e) {
			AppUtils.logException(e, false);
		}

		return c;
	}

	public final String getPeriodTypeName(int periodTypeId) {
		if (periodTypeId > 0) {
			Cursor c = null;
			try {
				String sql = "SELECT ZPERIODTYPE.zname,ZTRANSLATION.zname  FROM ZPERIODTYPE"
						+ " left join ZTRANSLATION on ZTRANSLATION.ZPERIODTYPE=ZPERIODTYPE.z_pk "
						+ " and ZTRANSLATION.zlanguage like '" + language + "' "
						+ "where ZPERIODTYPE.zidmtrip=" + periodTypeId;
				c = database2.rawQuery(sql);
				if ((c != null) && c.moveToFirst()) {
					// ha van fordítás, azt adja vissza, egyébként alapértelmezét
					String translated = c.getString(1);
					if (!AppUtils.isBlank(translated)) {
						return translated;
					}
					return c.getString(0);

				}
			} catch (Throwable e) {
				AppUtils.logException(e, false);
			} finally {
				if (c != null) {
					c.close();
				}

			}
		}
		return null;
	}

	public final boolean isAccommodationPeriodType(int periodTypeId) {
		if (periodTypeId > 0) {
			Cursor c = null;

			try {
				String sql = "SELECT ZISACCOMMODATION  FROM ZPERIODTYPE  where zidmtrip="
						+ periodTypeId;
				c = database2.rawQuery(sql);
				if ((c != null) && c.moveToFirst()) {
					if (c.getInt(0) == 1) {
						return true;
					}
				}
			} catch (Throwable e) {
				AppUtils.logException(e, false);
			} finally {
				if (c != null) {
					c.close();
				}

			}
		}
		return false;
	}

	public final boolean isCloseAddAfterSelection(int periodTypeId) {
		if (periodTypeId > 0) {
			Cursor c = null;

			try {
				String sql = "SELECT ZCLOSEADDAFTERSELECTION  FROM ZPERIODTYPE  where zidmtrip="
						+ periodTypeId;
				c = database2.rawQuery(sql);
				if ((c != null) && c.moveToFirst()) {
					if (c.getInt(0) == 1) {
						return true;
					}
				}
			} catch (Throwable e) {
				AppUtils.logException(e, false);
			} finally {
				if (c != null) {
					c.close();
				}

			}
		}
		return false;
	}

	public final int getAccommodationPeriodTypeId() {

		Cursor c = null;

		try {
			String sql = "SELECT  zidmtrip FROM ZPERIODTYPE  where ZISACCOMMODATION=1";
			c = database2.rawQuery(sql);
			if ((c != null) && c.moveToFirst()) {
				return c.getInt(0);
			}
		} catch (Throwable e) {
			AppUtils.logException(e, false);
		} finally {
			if (c != null) {
				c.close();
			}

		}

		return -1;
	}

	public final int getRelatedTourAttraction(int accommodationId) {
		if (accommodationId > 0) {
			Cursor c = null;
			try {
				String sql = " select zattraction.z_pk " + " from zattraction "
						+ " left join zmodeltag on zmodeltag.zpoi=zattraction.z_pk "
						+ "left join ztag on zmodeltag.ztag=ztag.z_pk "
						+ "left join ZPOIRELATION on ZPOIRELATION.zfrompoi=zattraction.z_pk "
						+ "left join zsubject on zsubject.z_pk=zattraction.zsubject " + "where "
						+ " zsubject.ztype='tour' and " + "ztag.zidmtrip=" + TOUR_TAG_ID + " and "
						+ "ZPOIRELATION.ztopoi not null and "
						+ "ZPOIRELATION.ztopoi  =" + accommodationId + " "
						+ "order by zattraction.zpopularityrank desc limit 1 ";
				c = database2.rawQuery(sql);
				if ((c != null) && c.moveToFirst()) {
					return c.getInt(0);
				}
			} catch (Throwable e) {
				AppUtils.logException(e, false);
			} finally {
				if (c != null) {
					c.close();
				}

			}

		}
		return -1;
	}

	public final String getArticleHtml(int subjectId) {
		if (subjectId > 0) {
			Cursor c = null;
			try {
				String sql = "SELECT zdescription.ZTEXTHTML FROM zarticle "
						+ "left join zsubject on zsubject.z_pk=zarticle.zsubject "
						+ "left join zdescription on zdescription.zarticle=zarticle.z_pk and zdescription.zlanguage = '"
						+ language + "' " + "where zsubject.zidmtrip="
						+ subjectId + " "
						+ "and zdescription.ZTEXTHTML not null "
						+ " and " + "zdescription.ZTEXTHTML not like ''";
				c = database2.rawQuery(sql);
				if ((c != null) && c.moveToFirst()) {
					return c.getString(0);
				}
				return null;
			} catch (Throwable e) {
				AppUtils.logException(e, false);
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		return null;
	}

	public final HashMap<String, String> getSourceUrls(int subjectId) {
		HashMap<String, String> result = new HashMap<String, String>();
		if (subjectId > 0) {
			Cursor c = null;
			try {
				String sql = "select distinct(ZSOURCETYPE.ZNAME),ZSOURCE.zurl "
						+ "from zsource "
						+ "left join ZSOURCETYPE on zsource.ZSOURCETYPE=ZSOURCETYPE.z_pk "
						+ "where ZSOURCETYPE.zvisible=1 "
						+ "and zsource.zpoi= " + subjectId;
				c = database2.rawQuery(sql);

				while ((c != null) && c.moveToNext()) {
					result.put(c.getString(0), c.getString(1));
				}

				result.containsKey("mTrip");
			} catch (Throwable e) {
				AppUtils.logException(e, false);
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		return result;
	}

	/**
	 * Returns the subject and HTML text of the article's description in the
	 * current language, or falls back to getDescription when there is none.
	 * 
	 * @param currentSubjectId
	 * @return
	 */

	public final String[] getArticleSubjectAndHtml(int currentSubjectId) {
		Cursor cursor = null;
		try {
			String sql = "SELECT zdescription.ZSUBJECT "
					+ ",zdescription.ztexthtml " + "FROM zarticle "
					+ "left join zdescription on zdescription.zarticle=zarticle.z_pk and zdescription.zlanguage= '" + language
					+ "' " + "where zarticle.zidmtrip=" + currentSubjectId;
			cursor = database2.rawQuery(sql);
			if ((cursor != null) && cursor.moveToFirst()) {
				return new String[] {cursor.getString(0), cursor.getString(1) };
			}
		} catch (Throwable e) {
			AppUtils.logException(e, false);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return getDescription(currentSubjectId);
	}

}
