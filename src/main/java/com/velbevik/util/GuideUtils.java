/*
 * Helpers for a travel-guide app: localized HTML pages and share links, prices with currency
 * conversion, checks for installed companion apps and on-disk guide files, an opening-hours test,
 * and centred custom toasts. The class keeps no state of its own except the languageCodes table,
 * which launchApp and isAppInstalled use to try language-suffixed package names. Shared state
 * lives elsewhere: PreferencesHelper caches the two currency formats, AppPreferences holds flags
 * and the session-keyed update date, and StoragePaths resolves every folder. Marker-file writers
 * pair with readiness checks: writeVersionMarker feeds isGuideReady, and writeVersionMarkerAlt
 * feeds isGuideFolderReady.
 */
package com.velbevik.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.depaso.euskadiguide.R;
import com.velbevik.dao.AttractionDao;
import com.velbevik.dao.JournalDao;
import com.velbevik.model.ContentPeriod;
import com.velbevik.model.Currency2;
import com.velbevik.model.SortableItem;
import com.velbevik.storage.StoragePaths;
import com.velbevik.time.ComparisonResult;
import com.velbevik.time.Recurrence;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

/**
 * Every method is static; its one field, languageCodes, is read by launchApp and isAppInstalled.
 */
public final class GuideUtils
{
  public static String buildDownloadLinks(AttractionDao dao)
  {
    try
    {
      // The SKU fills both store anchors, which go into the localized sentence in order: iPhone
      // first, then Android, one per STRING slot. Any failure, including one inside the dao, is
      // logged and yields "".
      String sku = dao.getGuideSku();

      String it = String.format("<a href=\"http://www.guideapp.example/itunes-link/%s\" style=\"color:#7da955;\">iPhone</a>", sku);
      String ad = String.format("<a href=\"http://www.guideapp.example/google-play-link/%s\" style=\"color:#7da955;\">Android</a>", sku);

      return dao.context.getString(R.string.Download_the_travel_guide_for_STRING_and_STRING, new Object[] {it, ad });
    }
    catch (Exception e)
    {
      AppUtils.logException(e, false);
    }
    return "";
  }

  public static Uri buildTelUri(String num)
  {
    // The number is appended exactly as given, with no escaping, so spaces or symbols pass
    // straight into the tel: URI.
    return Uri.parse(new StringBuilder().append("tel:").append(num).toString());
  }

  public static String toLocalImageName(String imageUrl)
  {
    if (imageUrl != null) try
    {
      // Every occurrence of "thb_" becomes "local_", so "thb_castle" gives "local_castle". A null
      // name is returned unchanged.
      imageUrl = imageUrl.replaceAll("thb_", "local_");
    }
    catch (Exception e) {
      AppUtils.logException(e, false);
    }
    return imageUrl;
  }

  public static int getDrawableId(String imageUrl, Context context) {
    // The name is lower-cased and looked up as a drawable in this app's package. A null name gives
    // -1, while a name with no matching resource gives the 0 that Resources.getIdentifier returns.
    return imageUrl == null ? -1 : context.getResources().getIdentifier(imageUrl.toLowerCase(Locale.getDefault()), "drawable", context.getPackageName());
  }

  // Formats the price in the guide currency and appends the converted amount in the user's currency when it differs.
  public static String formatPrice(double price, Currency2 currency, Context context, AttractionDao dao)
  {
    // The int cast truncates the price to whole units before formatting, so 12.9 shows as 12. The
    // format is the cached guide-currency format, and the result is styled.
    String formatted = HtmlUtils.styleText(getPriceFormat(dao, currency.code).format((int)price), context);
    Currency2 newCurrency = AppPreferences.getCurrency(dao);
    // The conversion goes through both rates: 100 in a guide currency of rate 1 becomes 110 in a
    // user currency of rate 1.1, truncated, shown grey in parentheses after "≈". The 0xffffff mask
    // drops the alpha byte, so "%06X" gives a six-digit RGB colour code.
    if ((newCurrency != null) && (!(newCurrency.equals(currency)))) {
      return new StringBuilder().append(formatted).append(HtmlUtils.colorText(new StringBuilder().append(" (\u2248").append(getCurrencyFormat(newCurrency.code, context).format((int)(newCurrency.rate * price / currency.rate))).append(") ").toString(), String.format("#%06X", new Object[] { Integer.valueOf(0xffffff & AppUtils.getColor(context, R.color.TGLightGreyColor)) }))).toString();
    }
    return formatted;
  }

  private static NumberFormat getPriceFormat(AttractionDao dao, String code)
  {
    // The format is built once and then stored in PreferencesHelper. Later calls return the stored
    // format whatever code they pass, so the first call decides the guide currency. An unknown
    // code falls back to the US currency. Minimum digits of 0 drop the fraction, which matches the
    // int values callers pass.
    NumberFormat format = PreferencesHelper.getInstance(dao.context).getGuideCurrencyFormat();
    if (format == null) {
      format = NumberFormat.getCurrencyInstance(AppPreferences.getInstance(dao.context).locale);
      Currency currency;
      try {
        currency = Currency.getInstance(code);
      } catch (Exception e) {
        currency = Currency.getInstance(Locale.US);
      }
      format.setCurrency(currency);
      format.setMinimumIntegerDigits(0);
      format.setMinimumFractionDigits(0);
      PreferencesHelper.getInstance(dao.context).setGuideCurrencyFormat(format);
    }
    return format;
  }

  public static NumberFormat getCurrencyFormat(String code, Context context)
  {
    // This follows the same build-once rule as getPriceFormat but uses a separate user-currency
    // slot, so the guide format and the user format never replace each other.
    NumberFormat format = PreferencesHelper.getInstance(context).getUserCurrencyFormat();
    if (format == null) {
      format = NumberFormat.getCurrencyInstance(AppPreferences.getInstance(context).locale);
      Currency currency;
      try {
        currency = Currency.getInstance(code);
      } catch (Exception e) {
        currency = Currency.getInstance(Locale.US);
      }
      format.setCurrency(currency);
      format.setMinimumIntegerDigits(0);
      format.setMinimumFractionDigits(0);
      PreferencesHelper.getInstance(context).setUserCurrencyFormat(format);
    }
    return format;
  }

  public static String formatPrice(double price, AttractionDao dao)
  {
    // Prices below 1, including zero and negatives, give "". So does a null dao, so nothing is
    // shown.
    if ((price < 1.0D) || (dao == null)) return "";
    String formatted = String.valueOf(price);
    try {
      Currency2 oldCurrency = dao.getCurrency();
      Currency2 newCurrency = AppPreferences.getCurrency(dao);

      // If the user currency is set but dao.getCurrency() returns null, the rate division throws.
      // The catch logs it, and the raw String.valueOf text is returned.
      if ((newCurrency != null) && (!(newCurrency.equals(oldCurrency))))
      {
        // The rule matches the other formatPrice: price × user rate ÷ guide rate, truncated to
        // int. This branch shows only the converted amount, prefixed by a space and "≈", with no
        // guide-currency figure.
        formatted = " ≈" + getCurrencyFormat(newCurrency.code, dao.context).format((int)(price * newCurrency.rate / oldCurrency.rate));
      }
      else
      {
        // String.valueOf on a whole double ends in ".0", so 12.0 gives "12.0" and cutting at last
        // leaves "12". A value such as 12.5 keeps its fraction. Since price is at least 1, the
        // text has at least three characters, so last is a valid index.
        int last = formatted.length() - 2;
        if ((formatted.charAt(last) == '.') && (formatted.charAt(last + 1) == '0')) {
          formatted = formatted.substring(0, last);
        }
        String code = oldCurrency.code;
        // Currencies that hasCents accepts get their symbol appended. AED and KRW get their code
        // instead, for example "12 KRW".
        if (hasCents(oldCurrency)) {
          formatted = new StringBuilder().append(formatted).append(" ").append(oldCurrency.symbol).toString();
        } else {
          formatted = new StringBuilder().append(formatted).append(" ").append(code).toString();
        }
      }
    }
    catch (Exception e) {
      AppUtils.logException(e, false);
    }
    return formatted;
  }

  public static boolean hasCents(Currency2 currency) {
    String code = currency.code;
    // The result is true for any non-null code except AED and KRW, compared ignoring case. A null
    // code counts as having no cents.
    return (code != null) && (!(code.equalsIgnoreCase("AED"))) && (!(code.equalsIgnoreCase("KRW")));
  }

  public static byte[] getSalt(Resources resources)
  {
    int[] intSalt = resources.getIntArray(R.array.salt);
    byte[] buffer = new byte[intSalt.length];
    // Each int from the resource array is narrowed to a byte, keeping only its low eight bits.
    // Values above 127 therefore become negative bytes.
    for (int i = 0; i < intSalt.length; i++) {
      buffer[i] = (byte)intSalt[i];
    }
    return buffer;
  }

  public static boolean launchApp(String packageName, Activity thiz)
  {
    // The result stays false if any step throws. That includes the case where no launch intent
    // exists for the chosen package: getLaunchIntentForPackage returns null, and addCategory then
    // fails.
    boolean ok = false;
    try {
      Context c = thiz.getApplicationContext();

      String target = packageName;
      // When the exact package is missing, each language code is tried as a "_xx" suffix. If the
      // name already ends in that suffix, the name without it is tried too. The loop does not stop
      // on a match, so the last matching code in languageCodes decides the target.
      if (!AppUtils.isAppInstalled(packageName, c)) {
        for (String lang : languageCodes) {
          if (AppUtils.isAppInstalled(new StringBuilder().append(packageName).append("_").append(lang).toString(), c)) {
            target = new StringBuilder().append(packageName).append("_").append(lang).toString();
          }
          else if ((packageName.endsWith(new StringBuilder().append("_").append(lang).toString())) && (AppUtils.isAppInstalled(packageName.substring(0, packageName.indexOf(new StringBuilder().append("_").append(lang).toString())), c)))
          {
            target = packageName.substring(0, packageName.indexOf(new StringBuilder().append("_").append(lang).toString()));
          }
        }
      }
      Intent intent = c.getPackageManager().getLaunchIntentForPackage(target);
      intent.addCategory("android.intent.category.LAUNCHER");
      thiz.startActivity(intent);
      ok = true;
    } catch (Exception e) {
      AppUtils.logException(e, false);
    }
    return ok;
  }

  // Turns the download buttons of installed guides into launch buttons.
  public static String markInstalledDownloads(String str, Context c) {
    try {
      // Indices always come from the input str, while replacements build up in html. The edits
      // therefore never shift the positions being scanned.
      String link = "?id=com.velbevik.";
      String html = str;
      int idx = link.indexOf("?id=com.velbevik.");
      while (idx >= 0) {
        if (idx > 0) {
          // The package name starts four characters after the match, just past "?id=", and runs up
          // to the next double quote. For example "?id=com.velbevik.x\"" gives "com.velbevik.x".
          String packageName = str.substring(idx + 4, str.indexOf("\"", idx));
          if (isAppInstalled(packageName, c))
          {
            // The two variants differ only by a space before the closing ">". Whichever is found
            // is rewritten to the plain download_btn class, so the search at btnStr below can find
            // it.
            String defaultVersion = new StringBuilder().append(packageName).append("\"><div class=\"download_btn2\">").toString();
            String defaultVersion2 = new StringBuilder().append(packageName).append("\" ><div class=\"download_btn2\">").toString();
            if (html.indexOf(defaultVersion) > 0) {
              html = html.replace(defaultVersion, new StringBuilder().append(packageName).append("\"><div class=\"download_btn\">").toString());
            }
            else if (html.indexOf(defaultVersion2) > 0) {
              html = html.replace(defaultVersion2, new StringBuilder().append(packageName).append("\"><div class=\"download_btn\">").toString());
            }

            String btnStr = new StringBuilder().append(packageName).append("\"><div class=\"download_btn\">").toString();
            int btnIdx = html.indexOf(btnStr);
            if (btnIdx == -1) {
              btnIdx = html.indexOf(defaultVersion2);
            }
            if (btnIdx != -1) {
              // Everything from the end of btnStr through the next "div>" is replaced by the
              // localized Launch text and a closing "</div>", turning the button label into a
              // launch label.
              html = html.replaceFirst(new StringBuilder().append(btnStr).append(html.substring(btnStr.length() + btnIdx, html.indexOf("div>", btnIdx + btnStr.length()) + 4)).toString(), new StringBuilder().append(btnStr).append(c.getString(R.string.Launch)).append("</div>").toString());
            }
          }
        }
        // The scan continues just past the current match. When no further marker exists, indexOf
        // returns -1 and the loop ends.
        idx = str.indexOf(link, idx + link.length());
      }
      // If anything throws before this assignment, the input str is returned unchanged, not the
      // partly edited html.
      str = html;
    } catch (Exception e) {
      AppUtils.logException(e, false);
    }
    return str;
  }

  public static boolean isAppInstalled(String packageName, Context c) {
    // The variants are the same as in launchApp, but this returns on the first match. An exception
    // while trying variants is logged and counts as not installed.
    if (!(AppUtils.isAppInstalled(packageName, c))) {
      try {
        for (String lang : languageCodes) {
          if (AppUtils.isAppInstalled(new StringBuilder().append(packageName).append("_").append(lang).toString(), c))
            return true;
          if ((packageName.endsWith(new StringBuilder().append("_").append(lang).toString())) && (AppUtils.isAppInstalled(packageName.substring(0, packageName.indexOf(new StringBuilder().append("_").append(lang).toString())), c)))
            return true;
        }
      }
      catch (Exception e) {
        AppUtils.logException(e, false);
      }
      return false;
    }

    return true;
  }

  /**
   * These are the suffix codes, in the order launchApp and isAppInstalled try them.
   */
  static final String[] languageCodes = { "en", "fr", "es", "de", "ja", "it", "us", "pt", "no" };

  public static long getGuideDate(AttractionDao dao) {
    if (dao != null) {
      // A null dao is reported as -1.
      return dao.getDayStartMillis();
    }
    return -1L;
  }

  public static boolean isExpiredSep2014() {
    Calendar expires = Calendar.getInstance();
    // Calendar fields 1, 5 and 2 are YEAR, DAY_OF_MONTH and MONTH, with MONTH counted from 0.
    // Hour, minute and second stay at the current time, so the cut-off falls at today's time of
    // day on that date.
    expires.set(1, 2014);
    expires.set(5, 28);
    expires.set(2, 8);
    Calendar now = Calendar.getInstance();
    return now.getTime().after(expires.getTime());
  }

  public static boolean isExpiredJun2014() {
    Calendar expires = Calendar.getInstance();
    // This uses the same field scheme as isExpiredSep2014, with month index 5.
    expires.set(1, 2014);
    expires.set(5, 28);
    expires.set(2, 5);
    Calendar now = Calendar.getInstance();
    return now.getTime().after(expires.getTime());
  }

  public static boolean isExpiredDec2016()
  {
    Calendar expires = Calendar.getInstance();
    // This uses the same field scheme as the two checks above, with its own year and month index
    // 11.
    expires.set(1, 2016);
    expires.set(5, 28);
    expires.set(2, 11);
    Calendar now = Calendar.getInstance();
    return now.getTime().after(expires.getTime());
  }

  public static void reportError(Exception e) {
    try {
      // The flag passed here is true, while every other logging call in this class passes false.
      // Anything the logger throws is swallowed, so callers never see an exception from reporting.
      AppUtils.logException(e, true);
    }
    catch (Exception ignored)
    {
    }
  }

  public static boolean validateGuideFile(Context context, String guideSku) {
    boolean ok = false;
    AttractionDao dao = null;
    // A null SKU returns false without touching the disk. Otherwise the database folder is created
    // first, if it is missing.
    if (guideSku != null) {
      String path = StoragePaths.getInstance(context).getDatabaseDir();
      new File(new StringBuilder().append(path).append("/").toString()).mkdirs();

      path = new StringBuilder().append(path).append("/").append(StoragePaths.poiDbName(guideSku, context)).toString();
      File file = new File(path);
      // An existing database counts as valid only if it opens, its main city is loaded, and its
      // normalized SKU matches guideSku ignoring case. Otherwise, or if opening throws, the file
      // is deleted so a later download can replace it. The dao is always closed in finally. A
      // missing file returns false and nothing is deleted.
      if (file.exists())
        try {
          dao = new AttractionDao(context, guideSku, (byte) 0);
          ok = (dao.isMainCityLoaded()) && (guideSku.equalsIgnoreCase(dao.getNormalizedGuideSku()));
          if (!(ok)) file.delete();
        } catch (Exception e) {
          file.delete();
        } finally {
          if (dao != null) dao.close();
        }
    }
    return ok;
  }

  public static boolean isGuideComplete(Context context, String guideSku) {
    boolean ok = false;
    AttractionDao dao = null;
    if (guideSku != null) {
      String path = StoragePaths.getInstance(context).getDatabaseDir();
      new File(new StringBuilder().append(path).append("/").toString()).mkdirs();

      path = new StringBuilder().append(path).append("/").append(StoragePaths.poiDbName(guideSku, context)).toString();
      File file = new File(path);
      // Unlike validateGuideFile, this never deletes the file. The result is true only when the
      // database opens and hasPictures reports true; failures are just logged.
      if (file.exists())
        try {
          dao = new AttractionDao(context, guideSku, (byte) 0);
          ok = dao.hasPictures();
        } catch (Exception e) {
          AppUtils.logException(e, false);
        } finally {
          if (dao != null) dao.close();
        }
    }
    return ok;
  }

  public static boolean hasGuideFile(Context context, String guideSku) {
    boolean ok = false;
    if (guideSku == null) return ok;

    String path = StoragePaths.getInstance(context).getDatabaseDir();
    // Only the file's existence is checked, but mkdirs still creates the database folder as a side
    // effect.
    new File(new StringBuilder().append(path).append("/").toString()).mkdirs();

    path = new StringBuilder().append(path).append("/").append(StoragePaths.poiDbName(guideSku, context)).toString();
    File file = new File(path);
    return file.exists();
  }

  public static boolean hasGraphics(Context context, String guideSku) {
    boolean ok = false;
    try {
      if (guideSku != null) {
        // A secure flag keyed "KY_DO_NOT_CHECK_WIKI_n2" plus the SKU skips the disk check and
        // reports the graphics as present.
        if (AppPreferences.getInstance(context).isSecureFlag("KY_DO_NOT_CHECK_WIKI_n2" + guideSku)) {
          ok = true;
        } else {
          // File.list returns null when the folder is missing or is not a directory, and that
          // counts as no graphics. Any single entry is enough.
          String[] files = new File(new StringBuilder().append(StoragePaths.getInstance(context).getGraphicsDir(guideSku)).append("/graphics").toString()).list();
          ok = (files != null) && (files.length > 0);
        }
      }
    }
    catch (Exception e)
    {
      AppUtils.logException(e, false);
    }
    return ok;
  }

  public static boolean hasGuideArchive(Context context, String guideSku) {
    File paid = new File(StoragePaths.getInstance(context).getDataNameV3Path(guideSku));
    // A file of zero length counts as missing, the same as a file that does not exist.
    return (paid.exists()) && (paid.length() > 0L);
  }

  // Glyphs of the bundled icon font for each transport type.
  public static final String getTransportIcon(String type)
  {
    // Matching ignores case and runs in order. Null or an unknown type falls through to the last
    // glyph. Car and Private car share one glyph.
    return "Tram".equalsIgnoreCase(type) ? "Ã" : "Plane".equalsIgnoreCase(type) ? "Ā" : "Boat".equalsIgnoreCase(type) ? "Ă" : "Ferry".equalsIgnoreCase(type) ? "Ȧ" : "Bus".equalsIgnoreCase(type) ? "Ä" : "shuttle".equalsIgnoreCase(type) ? "\ue601" : "Car".equalsIgnoreCase(type) ? "Ả" : "Private car".equalsIgnoreCase(type) ? "Ả" : "Taxi".equalsIgnoreCase(type) ? "Å" : "Train".equalsIgnoreCase(type) ? "Ǎ" : "accommodation".equalsIgnoreCase(type) ? "J" : "Ë";
  }

  public static final String getTerminalPrefix(String type, Context context)
  {
    // Only planes get the localized Terminal word followed by a space. Every other type, including
    // null, gets "".
    return "Plane".equalsIgnoreCase(type) ? new StringBuilder().append(context.getString(R.string.Terminal)).append(" ").toString() : "";
  }

  public static final int getTransportDrawable(String type) {
    // Several types share a drawable: Tram and Train, Boat and Ferry, Bus and shuttle, Car and
    // Private car. Null or unknown types get the plain train drawable.
    int drawableId = "Tram".equalsIgnoreCase(type) ? R.drawable.train_large : "Plane".equalsIgnoreCase(type) ? R.drawable.air : "Boat".equalsIgnoreCase(type) ? R.drawable.ferry : "Ferry".equalsIgnoreCase(type) ? R.drawable.ferry : "Bus".equalsIgnoreCase(type) ? R.drawable.shuttle_large : "shuttle".equalsIgnoreCase(type) ? R.drawable.shuttle_large : "Car".equalsIgnoreCase(type) ? R.drawable.car_large : "Private car".equalsIgnoreCase(type) ? R.drawable.car_large : "Taxi".equalsIgnoreCase(type) ? R.drawable.taxi_large : "Train".equalsIgnoreCase(type) ? R.drawable.train_large : R.drawable.train;
    return drawableId;
  }

  public static String ensureHttpPrefix(String url) {
    // Values that already start with "http", which includes "https", are left alone. Null and
    // empty values pass through unchanged.
    if ((!(AppUtils.isNullOrEmpty(url))) && (!(url.startsWith("http")))) {
      url = new StringBuilder().append("http://").append(url).toString();
    }
    return url;
  }

  public static String trimToHttpScheme(String url) {
    try {
      if ((!(AppUtils.isNullOrEmpty(url))) && (url.startsWith("http://")))
        url = url.substring(0, 7);
    }
    catch (Exception ignored)
    {
    }
    return url;
  }

  public static String emptyValue() {
    return "";
  }

  public static CharSequence getLastUpdateText(AttractionDao dao) {
    // A null dao or context gives "", with no preference lookup.
    if ((dao == null) || (dao.context == null)) return "";
    String txt = "";
    long version = dao.getDayStartMillis();
    Context context = dao.context;
    AppPreferences pref = AppPreferences.getInstance(context);
    // ensureSession must run before getSessionKey, so that the preference key carries the current
    // session's suffix.
    SessionUtils.ensureSession(context);
    long lastUpd = pref.getLongPref(new StringBuilder().append("KY_LAST_UPDATE_DATE_").append(SessionUtils.getSessionKey()).toString(), -1L);
    // The later of the stored update time and the guide's day start wins. The -1 default, used
    // when nothing is stored, always loses to a real day start.
    long lastUpdate = lastUpd <= version ? version : lastUpd;
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(lastUpdate);
    // The chosen time is shown through the app's day-month format, so the year and time of day are
    // dropped.
    txt = context.getString(R.string.Last_update_tow_points__STRING, new Object[] { Utils.getDayMonthFormat(context).format(cal.getTime()) });
    return txt;
  }

  public static boolean hasAllStreetsFiles(Context c, AttractionDao dao) {
    if (dao == null) {
      return false;
    }
    boolean hasAllStreetsFiles = true;
    try {
      // The SKU list comes from dao.beginTransaction(). The first SKU missing a streets file ends
      // the check with false. An empty list leaves the result true, and any exception turns it
      // false.
      for (String guideSku : dao.beginTransaction())
        if (!(hasAllStreetsFiles &= hasStreetsFiles(c, guideSku)))
        {
          return false;
        }
    }
    catch (Exception e) {
      hasAllStreetsFiles = false;
    }
    return hasAllStreetsFiles;
  }

  public static boolean hasStreetsFiles(Context context, String guideSku)
  {
    boolean all = false;
    if (guideSku != null) {
      // All seven files must exist in the SKU's route folder, and the first missing one returns
      // false. A null SKU also gives false.
      String[] srcFiles = { "streets_name_dat.PNG", "tile_index_streets_dat.PNG", "streets_tile_def_dat.PNG", "streets_tile_def.plist", "name_to_nodes_dat.PNG", "coord_streets_node_dat.PNG", "adj_streets_node_dat.PNG" };

      String path = StoragePaths.getInstance(context).getRouteFolder(guideSku);
      all = true;
      for (String file : srcFiles) {
        all = new File(new StringBuilder().append(path).append("/").append(file).toString()).exists();
        if (!(all)) {
          return all;
        }
      }
    }
    return all;
  }

  public static boolean hasAllMetroFiles(Context c, AttractionDao dao)
  {
    if (dao == null) {
      return false;
    }
    boolean hasAllMetroFiles = true;
    try {
      // Guides without multiple stations need no metro files, so they report true without any disk
      // check. Otherwise each SKU from beginTransaction() must pass hasMetroFiles.
      if (dao.hasMultipleStations()) {
        for (String guideSku : dao.beginTransaction()) {
          if (!(hasAllMetroFiles &= hasMetroFiles(c, guideSku)))
          {
            return false;
          }
        }
      }
    }
    catch (Exception e) {
      hasAllMetroFiles = false;
    }
    return hasAllMetroFiles;
  }

  public static boolean hasMetroFiles(Context context, String guideSku)
  {
    boolean all = false;
    if (guideSku != null) {
      // All nine metro files must exist in the route folder; the first missing one returns false.
      // A null SKU also gives false.
      String[] srcFiles = { "station_lines_dat.PNG", "tile_index_metro_dat.PNG", "metro_tile_def_dat.PNG", "adj_metro_node_dat.PNG", "metro_tile_def.plist", "metro_way_name_dat.PNG", "metro_way_direction_dat.PNG", "metro_num_to_line.plist", "coord_metro_node_dat.PNG" };

      String path = StoragePaths.getInstance(context).getRouteFolder(guideSku);
      all = true;
      for (String file : srcFiles) {
        all = new File(new StringBuilder().append(path).append("/").append(file).toString()).exists();
        if (!(all)) {
          return all;
        }
      }
    }
    return all;
  }

  public static boolean hasAnyStreetsFile(Context context, String guideSku)
  {
    boolean any = false;
    if (guideSku != null) {
      // This uses the same seven-file list and route folder as hasStreetsFiles. A null SKU gives
      // false.
      String[] srcFiles = { "streets_name_dat.PNG", "tile_index_streets_dat.PNG", "streets_tile_def_dat.PNG", "streets_tile_def.plist", "name_to_nodes_dat.PNG", "coord_streets_node_dat.PNG", "adj_streets_node_dat.PNG" };

      String path = StoragePaths.getInstance(context).getRouteFolder(guideSku);
      any = true;
      for (String file : srcFiles) {
        any = new File(new StringBuilder().append(path).append("/").append(file).toString()).exists() & any;
        if (any) return true;
      }
      return any;
    }
    return any;
  }

  public static boolean hasAnyMetroFile(Context context, String guideSku)
  {
    boolean any = false;
    if (guideSku != null) {
      // This uses the same nine-file list and route folder as hasMetroFiles. A null SKU gives
      // false.
      String[] srcFiles = { "station_lines_dat.PNG", "tile_index_metro_dat.PNG", "metro_tile_def_dat.PNG", "adj_metro_node_dat.PNG", "metro_tile_def.plist", "metro_way_name_dat.PNG", "metro_way_direction_dat.PNG", "metro_num_to_line.plist", "coord_metro_node_dat.PNG" };

      String path = StoragePaths.getInstance(context).getRouteFolder(guideSku);
      any = true;
      for (String file : srcFiles) {
        any = new File(new StringBuilder().append(path).append("/").append(file).toString()).exists() & any;
        if (any) return true;
      }
      return any;
    }
    return any;
  }

  public static String buildHtmlPage(Context context, String htmlText, String link, boolean excludeImages, boolean forMetro)
  {
    if (excludeImages) {
      // Extension stripping runs before any other rewrite, so image names inside the graphics
      // paths rewritten below have also lost their extensions.
      htmlText = stripImageExtensions(htmlText);
    }

    // The host swap and the support-address placeholder apply only to the body text; the head and
    // CSS added later are not touched.
    htmlText = htmlText.replace("www.guideapp.example", "blog.guidepress.example");
    htmlText = htmlText.replace("[SUPPORT_EMAIL]", "support@guidepress.example");

    htmlText = htmlText.replace("img alt=\"\" src=", "img src=");
    String graphicsDir = StoragePaths.getInstance(context).getCurrentGraphicsDir(context);
    htmlText = htmlText.replace(" src = \"/graphics", " src=\"file:///" + graphicsDir);
    htmlText = htmlText.replace(" src=\"/graphics", " src=\"file:///" + graphicsDir);
    htmlText = htmlText.replace("url(/graphics", " url(file:///" + graphicsDir);

    htmlText = htmlText.replace("#VERSION#", context.getString(R.string.userDisplayedVersion));

    // "XXXXX" in the text is the placeholder that receives the link argument.
    htmlText = htmlText.replace("XXXXX", link);

    String htmlPage = "<head>";

    // The head links two stylesheets from the app assets and declares three font faces from
    // assets/fonts, so the page renders without network access.
    String cssTag = new StringBuilder().append("  <link href=\"file:///android_asset/css/").append("new_global").append(".css\" rel=\"stylesheet\" type=\"text/css\" />").append(" <link href=\"file:///android_asset/css/").append("custom").append(".css\" rel=\"stylesheet\" type=\"text/css\" />").append(" <style >").append(" .android {}").append(" .full { width:100%;}").append(" @font-face {").append(" font-family: 'mtrip';").append(" src: url('file:///android_asset/fonts/mtrip.ttf');").append(" }").append(" @font-face {").append(" font-family: 'KelsonSans-Bold';").append(" src: url('file:///android_asset/fonts/KSB.otf');").append(" }").append(" @font-face {").append(" font-family: 'OpenSans-Regular';").append(" src: url('file:///android_asset/fonts/OpenSans-Regular.ttf');").append("}").toString();

    // .iphone is hidden in both branches. .genius is hidden as well only for metro pages while
    // geniusEnabled is off.
    if ((forMetro) && (!(PreferencesHelper.getInstance(context).geniusEnabled)))
    {
      cssTag = new StringBuilder().append(cssTag).append(" .iphone { display:none;} ").toString();
      cssTag = new StringBuilder().append(cssTag).append(" .genius {display:none;} ").toString();
    } else {
      cssTag = new StringBuilder().append(cssTag).append(" .iphone { display:none;} ").toString();
    }

    // .pay is hidden on every page built here.
    cssTag = new StringBuilder().append(cssTag).append(" .pay {display:none;} ").toString();

    cssTag = new StringBuilder().append(cssTag).append("  </style> </head>").toString();

    htmlPage = new StringBuilder().append(htmlPage).append(cssTag).toString();
    htmlPage = new StringBuilder().append(htmlPage).append("<body style=\"padding:1px; margin:0px;font-family:OpenSans-Regular, Arial, Helvetica, sans-serif;\">  ").toString();

    htmlPage = new StringBuilder().append(htmlPage).append(htmlText).toString();
    htmlPage = new StringBuilder().append(htmlPage).append("</body>  ").toString();

    // The comment markers are removed last, after the body is inserted, so any commented-out
    // markup in the text becomes visible content.
    htmlPage = htmlPage.replaceAll("-->", "");
    htmlPage = htmlPage.replaceAll("<!--", "");

    return htmlPage;
  }

  public static String stripImageExtensions(String source)
  {
    // Null or empty input gives "" rather than null.
    if (AppUtils.isNullOrEmpty(source)) {
      return "";
    }

    // Every occurrence is removed, not only one at the end of a name, so "photo.jpg" gives
    // "photo". Only the all-lowercase and all-uppercase forms are handled; a mixed-case ".Jpg"
    // stays.
    source = source.replace(".jpg", "");
    source = source.replace(".png", "");
    source = source.replace(".gif", "");

    source = source.replace(".jpg".toUpperCase(Locale.getDefault()), "");
    source = source.replace(".png".toUpperCase(Locale.getDefault()), "");
    source = source.replace(".gif".toUpperCase(Locale.getDefault()), "");

    return source;
  }

  public static String prepareHtml(Context context, String htmlText)
  {
    // Compared with buildHtmlPage, this always strips extensions, rewrites only src paths (not
    // url()), and returns a fragment with no head or body.
    htmlText = stripImageExtensions(htmlText);
    htmlText = htmlText.replace("img alt=\"\" src=", "img src=");
    String graphicsDir = StoragePaths.getInstance(context).getCurrentGraphicsDir(context);
    htmlText = htmlText.replace(" src = \"/graphics", " src=\"file:///" + graphicsDir);
    htmlText = htmlText.replace(" src=\"/graphics", " src=\"file:///" + graphicsDir);

    // Each "color:#" becomes "color:\#", with a backslash before the hash.
    htmlText = htmlText.replace("color:#", "color:\\#");
    return htmlText;
  }

  public static void showShortToast(Activity activity, String message) {
    // Duration 0 is Toast.LENGTH_SHORT. Short toasts use the "{" icon string, long ones "}".
    showToastInternal(activity, message, 0, "{");
  }

  private static void showToastInternal(Activity activity, String message, int duration, String icon)
  {
    // A null activity shows nothing. The activity's content root serves only as the parent for the
    // toast layout's parameters.
    if (activity != null)
      try {
        showToastView(activity, icon, message, (ViewGroup)activity.findViewById(android.R.id.content), duration);
      }
      catch (Exception e)
      {
        AppUtils.logException(e, false);
      }
  }

  private static void showToastView(Context activity, String icon, String message, ViewGroup container, int duration)
  {
    try
    {
      // "layout_inflater" is Context.LAYOUT_INFLATER_SERVICE. Inflating with attachToRoot false
      // keeps the view out of the activity's hierarchy.
      LayoutInflater inflater = (LayoutInflater)activity.getApplicationContext().getSystemService("layout_inflater");
      View layout = inflater.inflate(R.layout.mtrip_toast, container, false);

      TextView iconTV = (TextView)layout.findViewById(R.id.iconIV);
      if (!(AppUtils.isNullOrEmpty(icon)))
        iconTV.setText(icon);
      else {
        // 4 is View.INVISIBLE, so an empty icon or message keeps its space in the layout instead
        // of collapsing.
        iconTV.setVisibility(4);
      }
      TextView textTV = (TextView)layout.findViewById(R.id.messageTV);
      if (!(AppUtils.isNullOrEmpty(message)))
        textTV.setText(message);
      else {
        textTV.setVisibility(4);
      }

      Toast toast = new Toast(activity.getApplicationContext());
      toast.setDuration(duration);
      // 17 is Gravity.CENTER, so the toast appears centred with no offset.
      toast.setGravity(17, 0, 0);
      toast.setView(layout);
      toast.show();
    }
    catch (Exception e)
    {
      AppUtils.logException(e, false);
    }
  }

  public static void showShortToast(Activity activity, int messageResId) {
    showToastResInternal(activity, messageResId, 0, "{");
  }

  private static void showToastResInternal(Activity activity, int messageResId, int duration, String icon)
  {
    if (activity != null)
      try {
        showToastFromResource(activity, icon, messageResId, (ViewGroup)activity.findViewById(android.R.id.content), duration);
      }
      catch (Exception e)
      {
        AppUtils.logException(e, false);
      }
  }

  public static void showToastFromResource(Context activity, String icon, int messageResId, ViewGroup container, int duration)
  {
    try
    {
      // The string is resolved before delegating, so an unknown resource id throws here and is
      // logged. No toast is shown in that case.
      showToastView(activity, icon, activity.getString(messageResId), container, duration);
    }
    catch (Exception e)
    {
      AppUtils.logException(e, false);
    }
  }

  public static void showLongToast(Activity activity, int messageResId) {
    // Duration 1 is Toast.LENGTH_LONG.
    showToastResInternal(activity, messageResId, 1, "}");
  }

  public static void showLongToast(Activity activity, String message) {
    showToastInternal(activity, message, 1, "}");
  }

  public static String buildJournalUrl(JournalDao journal, Context context) {
    // A null journal or context gives "".
    if ((journal == null) || (context == null)) return "";
    try {
      int shareId = journal.getMainShareId();

      String url = buildUserUrl(context);
      // A share id of 0 or less returns the bare user page. Id 42 appends "/journal/42" after the
      // user path.
      if (shareId > 0) url = new StringBuilder().append(url).append("/journal/").append(shareId).toString();
      return url;
    }
    catch (Exception e) {
      AppUtils.logException(e, false);
      return "";
    }
  }

  public static String buildUserUrl(Context context)
  {
    try
    {
      if (context == null) return "";
      // The URL carries no scheme. It is the fixed host, then "/users/", then the slug from the
      // stored user info. Any failure gives "".
      return new StringBuilder().append("blog.guidepress.example").append("/users/").append(AppPreferences.getInstance(context).getUserInfo(context).getUserSlug(context)).toString();
    }
    catch (Exception e)
    {
      AppUtils.logException(e, false);
    }
    return "";
  }

  public static String buildItineraryUrl(AttractionDao dao)
  {
    try
    {
      if ((dao == null) || (dao.context == null)) return "";
      // The trip plan's maxDay serves as the itinerary id, and a value of 0 or less leaves the
      // bare user page.
      int id = dao.getTripPlan().maxDay;

      String url = buildUserUrl(dao.context);
      if (id > 0) url = new StringBuilder().append(url).append("/itinerary/").append(id).toString();
      return url;
    }
    catch (Exception e) {
      AppUtils.logException(e, false);
      return "";
    }
  }

  // Builds an SQL expression for the angular distance between the given point and each attraction row.
  public static String buildGeoDistanceExpr(double latCur, double lonCur)
  {
    // The expression is the cosine of the central angle by the spherical law of cosines: sin
    // φ1·sin φ2 + cos φ1·cos φ2·cos(λ1−λ2). Here cos(λ1−λ2) is expanded to cos λ1·cos λ2 + sin
    // λ1·sin λ2, so each row needs only its stored ZSINLAT, ZCOSLAT, ZSINLON and ZCOSLON. Values
    // lie in [-1, 1] and rise as points get closer; the same point gives 1. Ordering descending
    // therefore lists the nearest first.
    double latCur_sinB = Math.sin(GeoUtils.toRadians(latCur));
    double latCur_cosB = Math.cos(GeoUtils.toRadians(latCur));
    double lonCur_sinB = Math.sin(GeoUtils.toRadians(lonCur));
    double lonCur_cosB = Math.cos(GeoUtils.toRadians(lonCur));

    return new StringBuilder().append("(").append(latCur_sinB).append("*ZATTRACTION.ZSINLAT+").append(latCur_cosB).append("*ZATTRACTION.ZCOSLAT*(").append(lonCur_cosB).append("*ZATTRACTION.ZCOSLON+").append(lonCur_sinB).append("*ZATTRACTION.ZSINLON))").toString();
  }

  public static void runGarbageCollection()
  {
    // System.gc only requests a collection; the runtime may ignore it.
    System.gc();
  }

  // Checks the attraction's opening rules (single dates, all year, periods) against the given moment.
  public static boolean isOpenOn(Date dateTime, AttractionDao dao, int attractionId)
  {
    // An attraction with no rules counts as open. Rules are checked in list order, and the first
    // one that applies with status 0 (closed) or 1 (open) decides. A rule with any other status
    // never decides.
    ArrayList<SortableItem> items = dao.getOperationHours(attractionId);
    if (items.isEmpty()) {
      return true;
    }
    boolean needsClose = false;

    Calendar oCal = Calendar.getInstance();
    oCal.setTime(dateTime);

    // Calendar fields 5, 7 and 2 are DAY_OF_MONTH, DAY_OF_WEEK (1 for Sunday to 7 for Saturday)
    // and MONTH. oMin is the minute of the day from HOUR_OF_DAY (11) and MINUTE (12), so 14:30
    // gives 870.
    int oDate = oCal.get(5);
    int oDay = oCal.get(7);
    int oMonth = oCal.get(2);

    int oMin = 60 * oCal.get(11) + oCal.get(12);

    for (SortableItem item : items) {
      // ON_DATE rules compare only day and month, so they recur every year. oCal is reused as
      // scratch here, which is safe because the needed fields of dateTime were already read.
      if (item.provider == Recurrence.ON_DATE) {
        oCal.setTime(item.startDate);
        int date = oCal.get(5);
        int month = oCal.get(2);
        if ((oDate == date) && (oMonth == month)) {
          // firstRank·60 + rankBase is the start minute and secondRank·60 + rankExtra the end
          // minute. Negative hours on both sides, or all four values zero, make the rule cover the
          // whole day.
          if (((item.secondRank < 0) && (item.firstRank < 0)) || ((item.secondRank == 0) && (item.firstRank == 0) && (item.rankExtra == 0) && (item.rankBase == 0))) {
            if (item.status == 0) return false;
            if (item.status == 1) return true;
          }
          else if ((item.secondRank < 0) && (item.firstRank >= 0)) {
            // With only a start, the rule applies from that minute on. For example firstRank 9 and
            // rankBase 30 give 570, so 9:30 onwards.
            if (item.firstRank * 60 + item.rankBase <= oMin) {
              if (item.status == 0) return false;
              if (item.status == 1) return true;
            }
          }
          else if ((item.secondRank >= 0) && (item.firstRank < 0)) {
            // With only an end, the rule applies up to and including that minute.
            if (item.secondRank * 60 + item.rankExtra >= oMin) {
              if (item.status == 0) return false;
              if (item.status == 1) return true;
            }
          }
          else if ((item.secondRank >= 0) && (item.firstRank >= 0)) {
            // When the start hour is not after the end hour, the window is inclusive: 9:00–17:30
            // is 540..1050, and 14:30 (870) falls inside. Otherwise the window wraps past
            // midnight: 22:00–2:00 covers minute 1320 and later, or 120 and earlier.
            if (item.firstRank <= item.secondRank) {
              if ((item.firstRank * 60 + item.rankBase <= oMin) && (oMin <= item.secondRank * 60 + item.rankExtra)) {
                if (item.status == 0) return false;
                if (item.status == 1) return true;
              }
            }
            else if ((item.firstRank * 60 + item.rankBase <= oMin) || (oMin <= item.secondRank * 60 + item.rankExtra)) {
              if (item.status == 0) return false;
              if (item.status == 1) return true;
            }
          }
        }
        // An open rule that did not decide still records that the attraction has opening times. If
        // no rule decides, reaching the end then means closed.
        if (item.status == 1) needsClose = true;
        continue;
      }
      if (item.provider == Recurrence.ALL_YEAR) {
        boolean hours2use = true;
        // Each weekday reads its own flag field: Sunday photos, Monday menus, Tuesday videos, and
        // so on to Saturday reviews. Only a value of 1 lets the rule apply on that day.
        switch (oDay) {
        case 1:
          hours2use = (item.photos == 1);
          break;
        case 2:
          hours2use = (item.menus == 1);
          break;
        case 3:
          hours2use = (item.videos == 1);
          break;
        case 4:
          hours2use = (item.comments == 1);
          break;
        case 5:
          hours2use = (item.tips == 1);
          break;
        case 6:
          hours2use = (item.checkins == 1);
          break;
        case 7:
          hours2use = (item.reviews == 1);
          break;
        default:
          break;
        }

        // For ALL_YEAR rules, as for FOR_PERIOD ones, the open marker is set before the day and
        // time checks. An open rule for other days therefore still counts at the end.
        if (item.status == 1) needsClose = true;
        if (hours2use) {
          if (((item.secondRank < 0) && (item.firstRank < 0)) || ((item.secondRank == 0) && (item.firstRank == 0) && (item.rankExtra == 0) && (item.rankBase == 0))) {
            if (item.status == 0) return false;
            if (item.status == 1) return true;
          }
          else if ((item.secondRank < 0) && (item.firstRank >= 0)) {
            if (item.firstRank * 60 + item.rankBase <= oMin) {
              if (item.status == 0) return false;
              if (item.status == 1) return true;
            }
          }
          else if ((item.secondRank >= 0) && (item.firstRank < 0)) {
            if (item.secondRank * 60 + item.rankExtra >= oMin) {
              if (item.status == 0) return false;
              if (item.status == 1) return true;
            }
          }
          else if ((item.secondRank >= 0) && (item.firstRank >= 0)) {
            if (item.firstRank <= item.secondRank) {
              if ((item.firstRank * 60 + item.rankBase <= oMin) && (oMin <= item.secondRank * 60 + item.rankExtra)) {
                if (item.status == 0) return false;
                if (item.status == 1) return true;
              }
            }
            else if ((item.firstRank * 60 + item.rankBase <= oMin) || (oMin <= item.secondRank * 60 + item.rankExtra)) {
              if (item.status == 0) return false;
              if (item.status == 1) return true;
            }
          }
        }
      }
      else if (item.provider == Recurrence.FOR_PERIOD)
      {
        if (item.status == 1) needsClose = true;
        boolean hours2use = true;
        switch (oDay) {
        case 1:
          hours2use = (item.photos == 1);
          break;
        case 2:
          hours2use = (item.menus == 1);
          break;
        case 3:
          hours2use = (item.videos == 1);
          break;
        case 4:
          hours2use = (item.comments == 1);
          break;
        case 5:
          hours2use = (item.tips == 1);
          break;
        case 6:
          hours2use = (item.checkins == 1);
          break;
        case 7:
          hours2use = (item.reviews == 1);
          break;
        default:
          break;
        }

        boolean justifiedDate = true;
        // With both dates set, the rule applies directly when the moment lies between them by Date
        // comparison. Otherwise day and month are compared with the year ignored, so the period
        // recurs every year. When the end is not before the start, a strict after/before check on
        // the full dates can still admit the moment.
        if ((item.eventDate != null) && (item.endDate != null)) {
          oCal.setTime(item.eventDate);
          int inDate = oCal.get(5);
          int inMonth = oCal.get(2);
          oCal.setTime(item.endDate);
          int outDate = oCal.get(5);
          int outMonth = oCal.get(2);
          if ((dateTime.compareTo(item.eventDate) != ComparisonResult.NSOrderedAscending.value) && (dateTime.compareTo(item.endDate) != ComparisonResult.NSOrderedDescending.value))
          {
            justifiedDate = true;
          }
          else if (item.endDate.compareTo(item.eventDate) != ComparisonResult.NSOrderedAscending.value) {
            justifiedDate = !(((oMonth <= inMonth) && ((oMonth != inMonth) || (oDate < inDate))) || ((oMonth >= outMonth) && ((oMonth != outMonth) || (oDate > outDate))));
            if (!(justifiedDate)) {
              justifiedDate = (dateTime.after(item.eventDate)) && (dateTime.before(item.endDate));
            }
          }
          else {
            // When endDate precedes eventDate, the rule is excluded only if the day lies strictly
            // after the start day and strictly before the end day, by month and day.
            justifiedDate = !((oMonth >= inMonth) && ((oMonth != inMonth) || (oDate > inDate)) && (oMonth <= outMonth) && ((oMonth != outMonth) || (oDate < outDate)));
          }
        } else if (item.eventDate != null) {
          oCal.setTime(item.eventDate);
          int inDate = oCal.get(5);
          int inMonth = oCal.get(2);
          // With only a start date, the rule applies from that day and month to the end of each
          // year. With only an end date, it applies from the start of the year up to that day.
          justifiedDate = !((oMonth <= inMonth) && ((oMonth != inMonth) || (oDate < inDate)));
        } else if (item.endDate != null) {
          oCal.setTime(item.endDate);
          int outDate = oCal.get(5);
          int outMonth = oCal.get(2);
          justifiedDate = !((oMonth >= outMonth) && ((oMonth != outMonth) || (oDate > outDate)));
        }
        if ((hours2use) && (justifiedDate)) {
          if (((item.secondRank < 0) && (item.firstRank < 0)) || ((item.secondRank == 0) && (item.firstRank == 0) && (item.rankExtra == 0) && (item.rankBase == 0))) {
            if (item.status == 0) return false;
            if (item.status == 1) return true;
          }
          else if ((item.secondRank < 0) && (item.firstRank >= 0)) {
            if (item.firstRank * 60 + item.rankBase <= oMin) {
              if (item.status == 0) return false;
              if (item.status == 1) return true;
            }
          }
          else if ((item.secondRank >= 0) && (item.firstRank < 0)) {
            if (item.secondRank * 60 + item.rankExtra >= oMin) {
              if (item.status == 0) return false;
              if (item.status == 1) return true;
            }
          }
          else if ((item.secondRank >= 0) && (item.firstRank >= 0)) {
            if (item.firstRank <= item.secondRank) {
              if ((item.firstRank * 60 + item.rankBase <= oMin) && (oMin <= item.secondRank * 60 + item.rankExtra)) {
                if (item.status == 0) return false;
                if (item.status == 1) return true;
              }
            }
            else if ((item.firstRank * 60 + item.rankBase <= oMin) || (oMin <= item.secondRank * 60 + item.rankExtra)) {
              if (item.status == 0) return false;
              if (item.status == 1) return true;
            }
          }
        }
      }
    }

    // If no rule decided, the attraction is closed when any open rule was seen. It is open when
    // only closing rules, or rules with other statuses, were present.
    return !(needsClose);
  }

  public static void writeWikiFlagFile(Context context) {
    // Each marker file holds the app's version string. This one goes into the current wiki folder;
    // the two methods below write the per-SKU wiki and picture markers.
    String v = new StringBuilder().append(StoragePaths.getInstance(context).getCurrentWikiDir(context)).append("/wiki.v1.do.not.delete.file").toString();
    Utils.writeTextFile(v, context.getString(R.string.andVersion));
  }

  public static void writeVersionMarker(Context context, String sku) {
    // This writes the wiki marker that isGuideReady accepts when guide is false.
    Utils.writeTextFile(StoragePaths.getInstance(context).getWikiDoNotDeleteFile(sku), context.getString(R.string.andVersion));
  }

  public static void writeVersionMarkerAlt(Context context, String sku)
  {
    // This writes the picture marker that isGuideFolderReady accepts when guide is false.
    Utils.writeTextFile(StoragePaths.getInstance(context).getPicDoNotDeleteFile(sku), context.getString(R.string.andVersion));
  }

  public static boolean isGuideFolderReady(Context context, boolean guide, String sku)
  {
    boolean ready = false;
    try {
      // With guide false, only the picture marker file matters. With guide true, the pictures
      // folder must exist and list more than two entries. Errors are logged and give false.
      if (!(guide))
      {
        ready = new File(StoragePaths.getInstance(context).getPicDoNotDeleteFile(sku)).exists();
      } else {
        File dir = new File(StoragePaths.getInstance(context).getPicturesDir(sku));
        if ((dir.exists()) && (dir.list() != null) && (dir.list().length > 2))
        {
          if (!(guide))
          {
            File file = new File(StoragePaths.getInstance(context).getPicDoNotDeleteFile(sku));

            ready = file.exists();
          } else {
            ready = true;
          }
        }
      }
    } catch (Exception e) {
      AppUtils.logException(e, false);
    }
    return ready;
  }

  public static boolean isGuideReady(Context context, boolean guide, String sku)
  {
    boolean ready = false;
    try {
      if (!(guide))
      {
        // With guide false, a secure flag keyed "KY_DO_NOT_CHECK_WIKI_n" plus the SKU, or the wiki
        // marker file, is enough. With guide true, the wiki folder must list more than two
        // entries.
        if ((AppPreferences.getInstance(context).isSecureFlag(new StringBuilder().append("KY_DO_NOT_CHECK_WIKI_n").append(sku).toString())) || (new File(StoragePaths.getInstance(context).getWikiDoNotDeleteFile(sku)).exists()))
        {
          ready = true;
        }
      } else {
        File dir = new File(StoragePaths.getInstance(context).getWikiDirFor(sku));
        if ((dir.exists()) && (dir.list() != null) && (dir.list().length > 2))
        {
          ready = true;
        }
      }
    } catch (Exception e) {
      AppUtils.logException(e, false);
    }
    return ready;
  }

  public static String intToHexChar(int num) {
    if (num > 0) {
      try {
        // Formatting as hex and parsing back in base 16 returns num unchanged, so the result is
        // the char with that code: 65 gives "A". The char cast keeps only the low 16 bits. Zero
        // and negative input give "".
        int l = Integer.parseInt(String.format("%X", new Object[] { Integer.valueOf(num) }), 16);
        return String.valueOf((char)l);
      } catch (Exception e) {
        AppUtils.logException(e, false);
      }
    }
    return "";
  }

  public static Date[] getDateRange(long oo, long cc, ContentPeriod xxx)
  {
    Date open;
    Date close;
    // Explicit times are used only when both are set (not -1), differ, and are at least 60 ms
    // apart, since Date takes milliseconds. For example 0 and 59 fall through to the next case.
    if ((cc != (-1L)) && (oo != (-1L)) && (oo != cc) && (cc - oo >= 60L)) {
      open = new Date(oo);
      close = new Date(cc);
    } else if (xxx.hasValidRange()) {
      open = new Date(xxx.getStartMillis());
      close = new Date(xxx.getEndMillis());
    } else {
      Calendar calendar = Calendar.getInstance();
      open = calendar.getTime();
      calendar.set(11, calendar.getMaximum(11));
      calendar.set(12, calendar.getMaximum(12));
      calendar.set(13, calendar.getMaximum(13));
      calendar.set(14, calendar.getMaximum(14));
      calendar.set(5, calendar.getMaximum(5));
      close = calendar.getTime();
    }return new Date[] { open, close };
  }

  public static String stripFileExtension(String str)
  {
    try {
      if (str != null) {
        int k = str.lastIndexOf(".");
        // Only a three- or four-character extension is removed: "map.png" gives "map", "a.jpeg"
        // gives "a", and "x.gz" stays unchanged. k > 0 keeps names that start with the dot, such
        // as ".png", intact.
        if ((k > 0) && (((str.length() - 4 == k) || (k == str.length() - 5)))) {
          str = str.substring(0, str.lastIndexOf("."));
        }
      }
    }
    catch (Exception e)
    {
      AppUtils.logException(e, false);
    }
    return str;
  }

  public static String getPopularityRankSortKey() {
    return "popularityRank";
  }

  public static String getSortKey(boolean estimate, boolean descending)
  {
    // Descending order gives "ac_date" whatever estimate is. Ascending order gives the popularity
    // rank.
    if (descending) return estimate ? "ac_date" : "ac_date";
    return "popularityRank";
  }

  // Default sort of a subject's list: events by date (trip dates when the trip has some), the rest by popularity.
  public static String getDefaultSortKey(boolean tripHasDates, boolean isEvent)
  {
    // When isEvent is false, tripHasDates has no effect.
    if (isEvent) return tripHasDates ? "trip_dates" : "ac_date";
    return "popularityRank";
  }

  // Default order of the coupons: the order of the list they are opened from.
  public static String getDefaultOrder(boolean tripHasDates, boolean atTraveler)
  {
    return getDefaultSortKey(tripHasDates, atTraveler); // as the list it pages through
  }

  public static String getFallbackOrder()
  {
    return "ac_date";
  }

  // The opening-hour rules of a place as HTML lines.
  public static String formatOpeningHours(ArrayList<SortableItem> rules, AttractionDao dao)
  {
    if ((rules == null) || (rules.isEmpty()) || (dao == null)) return "";
    // Each rule is rendered in the language of the app's locale. Blank lines are skipped, so no
    // empty <br> separators appear.
    String code = AppPreferences.getLocale(dao.context).getLanguage();
    StringBuilder sb = new StringBuilder();
    for (SortableItem rule : rules) {
      String line = RuleText.formatRule(dao.context, rule, code);
      if (AppUtils.isBlank(line)) continue;
      if (sb.length() > 0) sb.append("<br>");
      sb.append(line);
    }
    return sb.toString();
  }

  // The user's page, where the shared journal and itineraries are listed.
  public static String buildDashboardUrl(JournalDao journal, Context context)
  {
    // The result is the same as buildUserUrl(context); the journal argument does not change it.
    return buildUserUrl(context);
  }

  // When the guide data was last installed or updated (now when unknown).
  public static long getDownloadTime(Context context)
  {
    SessionUtils.ensureSession(context);
    // This reads the same session-suffixed key as getLastUpdateText. ensureSession runs first so
    // the key carries the current session.
    return AppPreferences.getInstance(context).getLongPref(new StringBuilder().append("KY_LAST_UPDATE_DATE_").append(SessionUtils.getSessionKey()).toString(), System.currentTimeMillis());
  }

  // Analytics send nothing in this build.
  public static boolean isTrackingDisabled()
  {
    return true;
  }

  // True when the folder has no file yet.
  public static boolean needsDownload(Context context, String folder)
  {
    // A null folder, a missing path, or a path that is not a directory (File.list gives null) all
    // count as needing a download.
    if (folder == null) return true;
    String[] files = new File(folder).list();
    return (files == null) || (files.length == 0);
  }

  // True when the pictures of the guide are not installed yet.
  public static boolean shouldInstallPictures(Context context, String guideSku)
  {
    // This is the negation of the guide=true branch: more than two entries in the pictures folder
    // count as installed.
    return !isGuideFolderReady(context, true, guideSku);
  }

  public static String toFileKey(String name) {
    if (!(AppUtils.isNullOrEmpty(name))) {
      // Spaces become underscores and the result is lower-cased in the default locale, so "Old
      // Town" gives "old_town". Null and "" come back as given.
      return name.replace(" ", "_").toLowerCase();
    }
    return name;
  }
}
