package com.velbevik.dao;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import com.velbevik.model.PoiNote;
import com.velbevik.model.ContentPeriod;
import com.velbevik.model.AccountPrefs;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.PreferencesHelper;
import com.velbevik.util.TimeUtils;
import com.velbevik.util.Tracker2;
import com.velbevik.view.AbstractMainMtripActivity;
import java.util.ArrayList;

/**
 * 数据库 DAO 类
 */
public class AttractionDao {
  public Context context;

  /**
   * 可以重用的 ContentValues 对象
   */
  protected ContentValues values = new ContentValues();

  protected LocalDao database2;

  /**
   * 加载未提交的 POI review
   */
  public final ArrayList<PoiNote> getUnsuggestedReviews(String productSku) {
    ArrayList<PoiNote> list = new ArrayList<PoiNote>();
    Cursor c = null;
    try
    {
      c = database2.queryWithJoin("ZREVIEW", "left join ZATTRACTION on zreview.ZATTRACTION=ZATTRACTION.z_pk left join zcity on zattraction.zcity=zcity.z_pk", new String[] {
          "ZREVIEW.ztext", "ZREVIEW.zname", "ZATTRACTION.zidmtrip"
        }, " zcity.zproductsku = '" + String.valueOf(productSku).replace("'", "''") + "' and (zreview.zidmtrip is null or zreview.zidmtrip=0) and (zreview.zalreadysuggested=0 or zreview.zalreadysuggested is null) and zattraction.zidmtrip>0", null, null);
      AccountPrefs settings = getSettings();
      while (c != null && c.moveToNext())
      {
        PoiNote pr = new PoiNote();
        pr.text = c.getString(0);
        pr.authorName = settings.userName;
        pr.attractionId = c.getInt(2);
        list.add(pr);
      }
    }
    catch (Throwable local) {
      AppUtils.logError(local, false);
    } finally {
      if (c != null)
        c.close();
    }
    return list;
  }

  /**
   * 获取 Settings 对象
   */
  public final AccountPrefs getSettings() {
    return AppPreferences.getInstance(context).getUserInfo(context);
  }

  /**
   * 判断是否有未提交的 POI review
   */
  public final boolean hasReviews(String productSku) {
    boolean result = false;

    Cursor c = null;
    try
    {
      c = database2
        .queryWithJoin(
        "ZREVIEW",
        "left join ZATTRACTION on zreview.ZATTRACTION=ZATTRACTION.z_pk left join zcity on zattraction.zcity=zcity.z_pk",
        new String[] {
          "ZREVIEW.ztext",
          "ZREVIEW.zname",
          "ZATTRACTION.zidmtrip"
        },

        " zcity.zproductsku = '"
            + String.valueOf(productSku).replace("'", "''")
            + "' and (zreview.zidmtrip is null or zreview.zidmtrip=0) and (zreview.zalreadysuggested=0 or zreview.zalreadysuggested is null) and zattraction.zidmtrip>0 limit 1",
        null, null);
      if ((c != null) && (c.getCount() > 0))
      {
        result = true;
      }
    }
    catch (Throwable local) {
      AppUtils.logError(local, false);
    } finally {
      if (c != null)
      {
        c.close();
      }
    }

    return result;
  }

  /**
   * 标记所有 POI review 为已经提交
   */
  public final boolean markReviewsSuggested(String productSku) {
    boolean result = false;

    try {
      clearValues();
      values.put("zalreadysuggested", "1");
      int i = database2
        .update(
        "ZREVIEW",
        "(zreview.zidmtrip is null or zreview.zidmtrip=0) and (zreview.zalreadysuggested=0 or zreview.zalreadysuggested is null) and  zreview.ZATTRACTION in (SELECT zattraction.Z_PK FROM ZREVIEW left join ZATTRACTION on zreview.ZATTRACTION=ZATTRACTION.z_pk left join zcity on zattraction.zcity=zcity.z_pk WHERE zattraction.ZIDMTRIP>0 and zcity.zproductsku ='"
            + String.valueOf(productSku).replace("'", "''") + "')", values);
      result = i > 0;
    } catch (Throwable local) {
      AppUtils.logError(local, false);
    } finally {
      clearValues();
    }

    return result;
  }

  /**
   * 统计数据 POI 打开
   */
  public final void showPoiView(int idShare, AbstractMainMtripActivity activity) {
    Cursor c = null;
    try {
      String sql = "SELECT (SELECT zname FROM zguide),(select zsubject.ZNAME from zattraction  left join zsubject on zsubject.z_pk=zattraction.zsubject where zattraction.z_pk="
          + idShare
          + "),(select ZCATEGORY.ZNAME  from zattraction left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY where zattraction.z_pk="
          + idShare
          + "),(select zattraction.ZNAME from zattraction  left join zsubject on zsubject.z_pk=zattraction.zsubject where zattraction.z_pk="
          + idShare + ")";

      c = database2.rawQuery(sql);
      if ((c != null) && (c.moveToFirst())) {
        String name1 = c.getString(0);
        String name2 = c.getString(1);
        activity.trackScreen(name1 + "/Poi_View/" + name2 + "/" + c.getString(2) + "/" + c.getString(3), false, true);

        activity.sendScreenView("/Poi_View/" + name2, true);
      }
    } catch (Exception local) {
      AppUtils.logError(local, false);
    } finally {
      if (c != null)
        c.close();
    }
  }

  /**
   * 统计数据开启文章视图
   */
  public final void showArticleView(int idShare, AbstractMainMtripActivity activity) {
    Cursor c = null;
    try {
      String sql = "  select zguide_zname,ZARTICLECATEGORY.zname,zarticle.ztitle from zarticle left join (select zname as zguide_zname from zguide) left join ZARTICLECATEGORY on ZARTICLECATEGORY.z_pk=zarticle.ZARTICLECATEGORY where zarticle.z_pk=" + idShare;

      c = database2.rawQuery(sql);
      if ((c != null) && (c.moveToFirst()))
        activity.sendScreenView(c.getString(0) + "/" + c.getString(1) + "/" + c.getString(2), false);
    }
    catch (Exception local) {
      AppUtils.logError(local, false);
    } finally {
      if (c != null)
        c.close();
    }
  }

  /**
   * 保存翻译
   */
  public final boolean saveTranslation(int idShare, String tripName, String produkctsku)
  {
    boolean result = false;
    clearValues();

    if (idShare > 0)
    {
      try {
        boolean set = true;

        values.put("zattraction", Integer.valueOf(idShare));
        values.put("zlanguage", produkctsku);
        values.put("ZNAME", tripName);

        int localUUID = 0;

        if (hasTranslation(idShare, produkctsku))
        {
          localUUID = database2.update("ZTRANSLATION", "ZTRANSLATION.zattraction=" + idShare + " and ZTRANSLATION.zlanguage like '" + String.valueOf(produkctsku).replace("'", "''") + "'", values);
          if (localUUID <= 0) {
            set = false;
          }
        }
        else
        {
          long localUUID1 = database2.insert("ZTRANSLATION", values);
          if (localUUID1 <= 0L) {
            set = false;
          }

        }

        result = set;
      }
      catch (Throwable local) {
        AppUtils.logError(local, false);
      } finally {
        clearValues();
      }

    }
    else
    {
      clearValues();
    }

    return result;
  }

  private boolean hasTranslation(int idShare, String produkctsku)
  {
    Cursor c = null;
    boolean result = false;
    try {
      c = database2
        .rawQuery("select z_pk from ZTRANSLATION where ZTRANSLATION.zlanguage like '" + String.valueOf(produkctsku).replace("'", "''") + "' and zattraction=" + idShare);
      if ((c != null) && (c.moveToFirst()))
      {
        result = true;
      }
    } catch (Throwable local) {
      AppUtils.logError(local, false);
    } finally {
      if (c != null)
      {
        c.close();
      }

    }

    return result;
  }

  /**
   * 新图片应该具有的位置
   */
  public final int getNextPicturePosition(String uuid) {
    int result = 0;
    if (!AppUtils.isEmpty(uuid)) {
      Cursor c = null;
      try {
        c = database2.queryOrdered("zpicture", new String[] {
          "ZPOSITION"
        }, "zimagefilename like '" + uuid.replace("'", "''") + "'", null, "ZPOSITION desc");
        if ((c != null) && (c.moveToFirst())) {
          int position = c.getInt(0);
          if (position >= 0)
            result = position + 1;
        }
      }
      catch (Throwable local)
      {
        AppUtils.logError(local, false);
      } finally {
        if (c != null)
          c.close();
      }
    }
    return result;
  }

  /**
   * 加载当前 Trip
   */
  public final ContentPeriod loadActiveTrip(boolean excludeTemplates) {
    new Tracker2();
    ContentPeriod info = new ContentPeriod();
    Cursor c = null;
    try {
      c = database2.queryOrdered("ZTRIP", QueryColumns.tripColumns, " ZTRIP.zisactive=1" + (excludeTemplates ? " and ZTRIP.ZISTEMPLATE!=1 " : ""), null, "  ztrip.zismain desc  limit 1 ");
      if (c != null && c.moveToFirst()) {
        info.id = c.getInt(c.getColumnIndex("Z_PK"));
        info.currentDayNumber = c.getInt(c.getColumnIndex("ZCURRENTDAYNUMBER"));
        info.currentPeriod = c.getInt(c.getColumnIndex("ZCURRENTPERIOD"));
        info.setEndDate(c.getLong(c
          .getColumnIndex("ZENDDATE")));
        info.setStartDate(c.getLong(c
          .getColumnIndex("ZSTARTDATE")));
        info.isTemplate = (c.getInt(c.getColumnIndex("ZISTEMPLATE")) == 1);

      } else {
        // 没有活动的 Trip 时创建一个新的主 Trip
        info.id = nextTripId();
        info.isMain = true;
        info.isActive = true;
        saveTrip(info, true);
      }
    } catch (Throwable local) {
      AppUtils.logError(local, false);
    } finally {
      if (c != null)
        c.close();
    }
    return info;
  }

  /**
   * 根据分享 id 加载一个 Trip
   */
  public final ContentPeriod loadTripByShareId(int shareId) {
    ContentPeriod info = new ContentPeriod();
    Cursor c = null;
    try {
      c = database2.rawQuery("select " + QueryColumns.joinColumns(QueryColumns.tripColumns) + ", (select ZVISIT.Z_pk from zvisit where ZVISIT.Ztrip= 1 limit 1) as ZVISIT_HAS_VISIT , (SELECT zvisit.z_pk FROM zvisit left join zperiodtype on ZPERIODTYPE.zidmtrip=zvisit.ZPERIODTYPE where zperiodtype.ZISACCOMMODATION !=1 and zvisit.ztrip=Ztrip.z_pk) as ZVISIT_HAS_VISIT_ONLY from ztrip where ztrip.zidshare=" + shareId);
      if (c != null && c.moveToFirst()) {
        readTrip(info, c);

      }
    } catch (Throwable local) {
      AppUtils.logError(local, false);
    } finally {
      if (c != null)
        c.close();
    }
    return info;
  }

  /**
   * 从游标当前行读取 Trip 字段
   */
  private static void readTrip(ContentPeriod info, Cursor c) {
    info.id = c.getInt(c.getColumnIndex("Z_PK"));
    info.currentDayNumber = c.getInt(c.getColumnIndex("ZCURRENTDAYNUMBER"));
    info.currentPeriod = c.getInt(c.getColumnIndex("ZCURRENTPERIOD"));

    info.duration = c.getLong(c.getColumnIndex("ZDURATION"));

    info.shouldPublish = (c.getInt(c.getColumnIndex("ZSHOULDPUBLISH")) == 1);
    info.shouldShare = (c.getInt(c.getColumnIndex("ZSHOULDSHARE")) == 1);
    info.shareIncludeNotes = (c.getInt(c.getColumnIndex("ZSHAREINCLUDENOTES")) == 1);
    info.shareIncludePictures = (c.getInt(c.getColumnIndex("ZSHAREINCLUDEPICTURES")) == 1);
    info.isMain = (c.getInt(c.getColumnIndex("ZISMAIN")) == 1);
    info.isActive = (c.getInt(c.getColumnIndex("ZISACTIVE")) == 1);
    info.isTemplate = (c.getInt(c.getColumnIndex("ZISTEMPLATE")) == 1);
    info.webPage = c.getString(c.getColumnIndex("ZWEBPAGE"));

    info.originalSharedAt = (info.sharedAt = c.getLong(c.getColumnIndex("ZSHAREDAT")));

    info.updatedAt = c.getLong(c.getColumnIndex("ZUPDATEDAT"));

    info.localId = c.getString(c.getColumnIndex("ZIDLOCAL"));
    info.shareId = c.getInt(c.getColumnIndex("ZIDSHARE"));

    info.setEndDate(c.getLong(c.getColumnIndex("ZENDDATE")));
    info.setStartDate(c.getLong(c.getColumnIndex("ZSTARTDATE")));

    info.createdAt = TimeUtils.convertTimezone(c
      .getLong(c.getColumnIndex("ZCREATEDAT")), true);
    info.name = c.getString(c.getColumnIndex("ZNAME"));

    info.hasVisit = (c.getInt(c.getColumnIndex("ZVISIT_HAS_VISIT")) > 0);
    info.hasVisitOnly = (c.getInt(c.getColumnIndex("ZVISIT_HAS_VISIT_ONLY")) > 0);
  }

  /**
   * 更新 trip 名称
   */
  public final boolean updateTripName(String tripname, int oldid, int shareId) {
    boolean result = false;

    clearValues();
    try
    {
      values.put("ZNAME", tripname);

      int j = 0;
      boolean set = true;
      if (existsTripById(oldid)) {
        j = database2.update("ZTRIP", "Z_PK=" + oldid, values);
        if (j <= 0)
          set = false;
      }
      else {
        if (existsTripByShareId(shareId)) {
          j = database2.update("ZTRIP", "ZIDSHARE=" + shareId, values);
          if (j <= 0)
            set = false;
        }
        else {
          long k = 0;
          k = database2.insert("ZTRIP", values);
          if (k <= 0L) {
            set = false;
          }
        }
      }

      try {
        PreferencesHelper helper = PreferencesHelper.getInstance(context);
        ContentPeriod ActiveTrip = helper.getActiveTrip();
        ActiveTrip.name = tripname;
      } catch (Throwable localException1) {
        AppUtils.logError(localException1, false);
      }
      result = set;
    } catch (Throwable localException2) {
      AppUtils.logError(localException2, false);
    } finally {
      clearValues();
    }
    return result;
  }

  private boolean existsTripById(int id) {
    Cursor c = null;
    boolean result = false;
    if (id > 0) {
      try {
        c = database2.query("ZTRIP", new String[] {
          "Z_PK"
        }, "Z_PK=?", new String[] {
          String.valueOf(id)
        });
        if ((c != null) && (c.getCount() > 0))
        {
          result = true;
        }
      } catch (Throwable local) {
        AppUtils.logError(local, false);
      } finally {
        if (c != null)
          c.close();
      }
    }
    return result; } 
  private boolean existsTripByShareId(int shareId) { 
    Cursor c = null;
    boolean result = false;
    if (shareId > 0) {
      try {
        c = database2.query("ZTRIP", new String[] {
          "Z_PK"
        }, "ZIDSHARE=?", new String[] {
          String.valueOf(shareId)
        });
        if ((c != null) && (c.getCount() > 0))
        {
          result = true;
        }
      } catch (Throwable local) {
        AppUtils.logError(local, false);
      } finally {
        if (c != null)
          c.close();
      }
    }
    return result; }

    /**
     * 更新当前一天 trip
     */
    public final boolean updateCurrentDay(int dayNumber, int oldid, int shareId)
    {
      boolean result = false;
      clearValues();
      try
      {
        values.put("ZCURRENTDAYNUMBER", Integer.valueOf(dayNumber));

        int j = 0;
        boolean set = true;
        if (existsTripById(oldid)) {
          j = database2.update("ZTRIP", "Z_PK=" + oldid, values);
          if (j <= 0)
            set = false;
        }
        else {
          if (existsTripByShareId(shareId)) {
            j = database2.update("ZTRIP", "ZIDSHARE=" + shareId, values);
            if (j <= 0)
              set = false;
          }
          else {
            long k = 0L;
            k = database2.insert("ZTRIP", values);
            if (k <= 0L) {
              set = false;
            }
          }
        }

        try {
          PreferencesHelper helper = PreferencesHelper.getInstance(context);
          ContentPeriod ActiveTrip = helper.getActiveTrip();
          if (ActiveTrip != null) {
            ActiveTrip.currentDayNumber = dayNumber;
          }
        } catch (Throwable localException1) {
          AppUtils.logError(localException1, false);
        }
        result = set;
      } catch (Throwable local) {
        AppUtils.logError(local, false);
      } finally {
        clearValues();
      }
      return result;
    }

    /**
     * 更新天数和活动
     */
    public final boolean updateDayAndPeriod(int dayNumber, int activePeriodId, int oldid, int shareId)
    {
      boolean result = false;
      clearValues();
      try
      {
        values.put("ZCURRENTDAYNUMBER", Integer.valueOf(dayNumber));
        values.put("ZCURRENTPERIOD", Integer.valueOf(activePeriodId));

        int j = 0;
        boolean set = true;
        if (existsTripById(oldid)) {
          j = database2.update("ZTRIP", "Z_PK=" + oldid, values);
          if (j <= 0)
            set = false;
        }
        else {
          if (existsTripByShareId(shareId)) {
            j = database2.update("ZTRIP", "ZIDSHARE=" + shareId, values);
            if (j <= 0)
              set = false;
          }
          else {
            long k = 0L;
            k = database2.insert("ZTRIP", values);
            if (k <= 0L) {
              set = false;
            }
          }
        }
        try {
          PreferencesHelper helper = PreferencesHelper.getInstance(context);
          ContentPeriod ActiveTrip = helper.getActiveTrip();
          ActiveTrip.currentPeriod = activePeriodId;
          ActiveTrip.currentDayNumber = dayNumber;
        } catch (Throwable localException1) {
          AppUtils.logError(localException1, false);
        }
        result = set;
      } catch (Throwable local) {
        AppUtils.logError(local, false);
      } finally {
        clearValues();
      }
      return result;
    }

    /**
     * 更新活动段 trip
     */
    public final boolean updatePeriod(int activePeriod, int oldid, int shareId) {
      boolean result = false;

      if (activePeriod > 0) {
        clearValues();
        try
        {
          values.put("ZCURRENTPERIOD", Integer.valueOf(activePeriod));

          int j = 0;
          boolean set = true;
          if (existsTripById(oldid)) {
            j = database2.update("ZTRIP", "Z_PK=" + oldid, values);
            if (j <= 0)
              set = false;
          }
          else {
            if (existsTripByShareId(shareId)) {
              j = database2.update("ZTRIP", "ZIDSHARE=" + shareId, values);
              if (j <= 0)
                set = false;
            }
            else {
              long k = 0L;
              k = database2.insert("ZTRIP", values);
              if (k <= 0L) {
                set = false;
              }
            }
          }

          try {
            PreferencesHelper helper = PreferencesHelper.getInstance(context);
            ContentPeriod ActiveTrip = helper.getActiveTrip();
            ActiveTrip.currentPeriod = activePeriod;
          } catch (Throwable localException1) {
            AppUtils.logError(localException1, false);
          }
          result = set;
        } catch (Throwable localException2) {
          AppUtils.logError(localException2, false);
        } finally {
          clearValues();
        }
      }

      return result;
    }

}
