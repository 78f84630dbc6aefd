/*
 * Covers the More panel's screens: currency conversion and rate updates, the home currency and
 * distance unit in the settings, the weather and its file cache, and the article, help, about,
 * restore and transport map screens. setUp clears static fields of four helper singletons by
 * reflection, unpacks the euskadi guide and sets USD as the home currency. It then starts a local
 * HTTP server, counts its answers in hits, and points Synchronisation.updateServerUrl and
 * WeatherClient.serverUrl at it; tearDown stops the server. settle pumps the main looper between
 * steps, while findOf and click find and tap views in a screen's tree.
 */
package com.velbevik.view;

import static com.velbevik.Launch.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.sun.net.httpserver.HttpServer;
import com.velbevik.ActivityNavigator;
import com.velbevik.dao.AttractionDao;
import com.velbevik.license.Synchronisation;
import com.velbevik.storage.OfflineDataManager;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.PreferencesHelper;
import com.velbevik.util.SessionUtils;
import com.velbevik.util.Utils;
import com.velbevik.view.fragment.WeatherFragment;
import com.velbevik.weather.WeatherClient;
import com.velbevik.weather.model.WeatherEntry;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The More panel: the currency converter and its daily update, the weather of the guide's area and its cache,
 * the distance unit of the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class MorePanelTest {

    /**
     * The application of the current test, set in setUp.
     */
    private Context ctx;
    private HttpServer server;
    /**
     * Counts every request the local server answers, for currency.json and the weather alike;
     * updatesTheRatesOnceADay reads it.
     */
    private final AtomicInteger hits = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        // the program's singletons keep the application of an earlier test
        for (Class<?> c : new Class<?>[]{PreferencesHelper.class, AppPreferences.class, StoragePaths.class, SessionUtils.class}) {
            // Each class is tried for each of the three names, and a name a class lacks is
            // skipped.
            for (String name : new String[]{"instance", "appContext", "guideKey"}) {
                try {
                    java.lang.reflect.Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    // Static fields take a null receiver; each field found is cleared to null.
                    f.set(null, null);
                } catch (NoSuchFieldException e) {
                    // not kept by this class
                }
            }
        }
        ctx = RuntimeEnvironment.getApplication();
        assertTrue(OfflineDataManager.unpackDatabase("euskadi", false, ctx, null));
        // USD is the home currency that the converter and the settings start with.
        AppPreferences.getInstance(ctx).setStringPref("currencyKey", "USD");
        // Port 0 lets the system choose a free port, which is read back below for the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The currency list is pairs of code and rate: USD at 1.25 and GBP at 0.9.
        serve("/updates/currency.json", "[[\"USD\", \"1.25\"], [\"GBP\", \"0.9\"]]");
        // A null body makes the handler choose its answer by query, either a forecast or the
        // current weather.
        serve("/forecast", null);
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        Synchronisation.updateServerUrl = base;
        // Both clients now ask the local server. Each test's server gets a new port, so these are
        // set again every time.
        WeatherClient.serverUrl = base + "/forecast";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void serve(String path, final String body) {
        server.createContext(path, exchange -> {
            hits.incrementAndGet();
            String answer = body;
            if (answer == null) {
                // A query containing type=forecast gets two days of forecast; any other query gets
                // the current condition.
                answer = exchange.getRequestURI().getQuery().contains("type=forecast")
                        ? "{\"days\": [{\"time\": 1700006400, \"high\": 24.0, \"low\": 15.0, \"icon\": \"CLIMAT_ICON_SUN\", \"description\": \"Sunny\"},"
                        + " {\"time\": 1700092800, \"high\": 19.0, \"low\": 13.0, \"icon\": \"CLIMAT_ICON_RAIN\", \"description\": \"Rain\"}]}"
                        : "{\"time\": 1700000000, \"temperature\": 21.4, \"icon\": \"CLIMAT_ICON_SUN\", \"description\": \"sunny\"}";
            }
            byte[] bytes = answer.getBytes("UTF-8");
            // The length sent is the byte count of the UTF-8 text, not its character count.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
    }

    private static void settle() throws InterruptedException {
        // Runs 40 rounds of idling with 25 ms sleeps, about one second, for posted callbacks and
        // background loads.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /** From the More tab's converter row: 100 euros (the guide's currency) are 108 dollars at the stored rates. */
    @Test
    public void convertsTheGuideCurrencyIntoTheHomeCurrency() throws Exception {
        Activity more = Robolectric.buildActivity(MorePanelListActivity.class).setup().get();
        ActivityNavigator.getInstance().openCurrencyConverter(more);
        Intent next = shadowOf(more).getNextStartedActivity();
        Activity converter = Robolectric.buildActivity(CurrencyConverterActivity.class, next).setup().get();
        TextView result = (TextView) converter.findViewById(R.id.convertorResultTV);
        // Switching the direction with nothing typed leaves the result empty.
        converter.findViewById(R.id.switchConverterIV).performClick();
        assertEquals("", result.getText().toString());
        converter.findViewById(R.id.number1IV).performClick();
        converter.findViewById(R.id.number0IV).performClick();
        converter.findViewById(R.id.number0IV).performClick();
        assertEquals("100", ((TextView) converter.findViewById(R.id.searchFieldTV)).getText().toString());
        // The result of 108 means the switched direction multiplies by the stored dollar rate: 100
        // × 1.08. The unswitched direction divides, as the later tests show.
        assertEquals(108.0, Double.parseDouble(result.getText().toString()), 0.01);
        assertEquals("$", ((TextView) converter.findViewById(R.id.symbolResultConvTV)).getText().toString());
    }

    /** Amounts of ten million and more read in plain digits: 9,999,999 euros in pounds (rate 0.85), and again after switching twice. */
    @Test
    public void convertsAmountsOfTenMillion() throws Exception {
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setStringPref("currencyKey", "GBP");
        Activity more = Robolectric.buildActivity(MorePanelListActivity.class).setup().get();
        ActivityNavigator.getInstance().openCurrencyConverter(more);
        Activity converter = Robolectric.buildActivity(CurrencyConverterActivity.class, shadowOf(more).getNextStartedActivity()).setup().get();
        TextView result = (TextView) converter.findViewById(R.id.convertorResultTV);
        // Seven nines type 9,999,999.
        for (int i = 0; i < 7; i++) {
            converter.findViewById(R.id.number9IV).performClick();
        }
        // Without switching, the amount is divided by the pound's stored rate of 0.85: 9,999,999 /
        // 0.85 ≈ 11,764,705.
        assertEquals(9999999 / 0.85, Double.parseDouble(result.getText().toString()), 0.01);
        converter.findViewById(R.id.switchConverterIV).performClick();
        // The second switch brings back the first direction and the same result.
        converter.findViewById(R.id.switchConverterIV).performClick();
        assertEquals(9999999 / 0.85, Double.parseDouble(result.getText().toString()), 0.01);
    }

    /** The rates come from currency.json at most once a day. */
    @Test
    public void updatesTheRatesOnceADay() throws Exception {
        AttractionDao dao = new AttractionDao(ctx);
        // The first call asks the server and stores the rates it serves.
        assertTrue(new Synchronisation(ctx, dao).updateCurrencies());
        assertEquals(1.25, dao.getCurrencyByName("USD").rate, 1e-9);
        // The second call still reports success, yet the hit count stays at one, so no second
        // request is made.
        assertTrue(new Synchronisation(ctx, dao).updateCurrencies());
        assertEquals(1, hits.get());
    }

    /** "Update the rates" in the converter: the waiting dialog closes and the next conversion is at the new rate. */
    @Test
    public void theConverterConvertsAtTheUpdatedRate() throws Exception {
        // A timestamp two days old, in seconds (86,400 per day), makes the rates due for an
        // update.
        AppPreferences.getInstance(ctx).setLongPref("timestampVersionCurrency", System.currentTimeMillis() / 1000 - 2 * 86400);
        Activity more = Robolectric.buildActivity(MorePanelListActivity.class).setup().get();
        ActivityNavigator.getInstance().openCurrencyConverter(more);
        CurrencyConverterActivity converter = Robolectric.buildActivity(CurrencyConverterActivity.class,
                shadowOf(more).getNextStartedActivity()).setup().get();
        converter.findViewById(R.id.number1IV).performClick();
        // At the stored dollar rate, 1 euro shows 1 / 1.08 ≈ 0.926, within the 0.01 tolerance of
        // 0.92.
        assertEquals(0.92, Double.parseDouble(((TextView) converter.findViewById(R.id.convertorResultTV)).getText().toString()), 0.01);
        converter.findViewById(R.id.updateCurrencyBtn).performClick();
        // Polls up to 5 seconds until the stored timestamp is newer than one day ago, that is,
        // until the update has saved its time.
        for (int i = 0; i < 100 && AppPreferences.getInstance(ctx).getLongPref("timestampVersionCurrency", 0L)
                < System.currentTimeMillis() / 1000 - 86400; i++) {
            Thread.sleep(50);
        }
        settle();
        // The waiting dialog is looked up by the tag that its class's toString gives; null means
        // it was dismissed.
        assertNull(converter.getSupportFragmentManager().findFragmentByTag(
                com.velbevik.view.component.waiting.WaitingDialogFragment.class.toString()));
        // Clears the typed amount so the next digit starts a new one.
        converter.findViewById(R.id.cancel1IV).performClick();
        settle();
        converter.findViewById(R.id.number1IV).performClick();
        // At the served rate of 1.25, 1 / 1.25 = 0.8.
        assertEquals(0.8, Double.parseDouble(((TextView) converter.findViewById(R.id.convertorResultTV)).getText().toString()), 0.01);
    }

    /** The settings' home currency: the arrows move to the previous and the next currency, shown by name, and choose it. */
    @Test
    public void theCurrencyArrowsChooseTheHomeCurrency() throws Exception {
        Activity settings = Robolectric.buildActivity(MoreSettingsActivity.class).setup().get();
        settle();
        TextView currency = (TextView) settings.findViewById(R.id.homeCurrencyTV);
        // The USD code set in setUp is shown by its name.
        assertEquals("US dollar", currency.getText().toString());
        settings.findViewById(R.id.previousHomeCurrencyBtn).performClick();
        assertEquals("Pound sterling", currency.getText().toString());
        // The choice is stored at once under currencyKey.
        assertEquals("GBP", AppPreferences.getInstance(ctx).getStringPrefOr("currencyKey", ""));
        settings.findViewById(R.id.nextHomeCurrencyBtn).performClick();
        assertEquals("US dollar", currency.getText().toString());
        assertEquals("USD", AppPreferences.getInstance(ctx).getStringPrefOr("currencyKey", ""));
    }

    /** The weather of the guide's area in the More panel, in °C, and in °F after the switch; each day of the forecast has its icon. */
    @Test
    public void showsTheWeatherOfTheGuideArea() throws Exception {
        // Starts in Celsius; the switch below turns it off.
        AppPreferences.getInstance(ctx).setBoolPref("IS_CELSIUS_TEMPERATURE_UNIT", true);
        Activity more = Robolectric.buildActivity(MorePanelListActivity.class).setup().get();
        settle();
        TextView temp = (TextView) more.findViewById(R.id.weatherTemp);
        assertNotNull(temp);
        // The served current temperature of 21.4 is shown rounded, as 21°.
        assertEquals("21°", temp.getText().toString());
        assertEquals("\u2600", ((TextView) more.findViewById(R.id.weatherIcon)).getText().toString());
        assertTrue("the weather row is shown", temp.isShown());
        ViewGroup days = (ViewGroup) more.findViewById(R.id.weatherForcastLL);
        // One row per served forecast day, each showing the glyph for its day's icon code.
        assertEquals(2, days.getChildCount());
        assertEquals("\u2600", ((TextView) days.getChildAt(0).findViewById(R.id.weatherIconTV)).getText().toString());
        assertEquals("\u2614", ((TextView) days.getChildAt(1).findViewById(R.id.weatherIconTV)).getText().toString());
        ((android.widget.CompoundButton) more.findViewById(R.id.switchTemperatureUnitLL)).setChecked(false);
        settle();
        // In Fahrenheit, 21.4 × 9 / 5 + 32 = 70.52, shown as 71°.
        assertEquals("71°", temp.getText().toString());
    }

    /** The cached weather is kept 30 minutes, up to 120 offline, and then asked again. */
    @Test
    public void weatherCacheValidity() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // Each case writes a cached -5 and checks whether loadWeather returns it instead of the
        // served 21.4. At 40 minutes old the cache is returned offline but not online. At 130
        // minutes it is past the offline limit. At 10 minutes it is returned online.
        assertTrue(cachedTemperature(now - 40 * 60, false));
        assertFalse(cachedTemperature(now - 40 * 60, true));
        assertFalse(cachedTemperature(now - 130 * 60, false));
        assertTrue(cachedTemperature(now - 10 * 60, true));
    }

    private boolean cachedTemperature(long lastFetch, boolean online) throws Exception {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!online) {
            // No active network reads as offline.
            shadowOf(cm).setActiveNetworkInfo(null);
        } else {
            shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                    android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                    android.net.NetworkInfo.State.CONNECTED));
        }
        // The cache file name carries the current language.
        String language = AppPreferences.getInstance(ctx).locale.getLanguage();
        String file = StoragePaths.getInstance(ctx).weatherCacheFile("g_weather_" + language);
        // Creates the cache directory, which may not exist yet in a fresh test.
        new File(file).getParentFile().mkdirs();
        // The key suffixes carry the same g that is passed to loadWeather below.
        JSONObject cache = new JSONObject().put("last_fetch_g", lastFetch)
                .put("current_condition_g", new JSONObject().put("temperature", -5.0));
        Utils.writeTextFile(file, cache.toString());
        // The returned object's private currentCondition field is read by reflection.
        Object result = WeatherFragment.loadWeather(null, null, "g", ctx);
        java.lang.reflect.Field current = result.getClass().getDeclaredField("currentCondition");
        current.setAccessible(true);
        WeatherEntry condition = (WeatherEntry) current.get(result);
        // True only when the cached -5 came back, rather than the server's 21.4 or no condition at
        // all.
        return condition != null && "-5°".equals(condition.temperature.celsiusText());
    }

    /** The distance unit chosen in the settings is the one of the distances shown. */
    @Test
    public void distancesFollowTheDistanceUnit() throws Exception {
        Activity settings = Robolectric.buildActivity(MoreSettingsActivity.class).setup().get();
        settle();
        // A single ACTION_UP at (0, 0) is what the toggle buttons are given as a tap.
        android.view.MotionEvent up = android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0);
        settings.findViewById(R.id.secondTB).dispatchTouchEvent(up);
        // 1609 m is about one mile (1609.34 m), so it shows as 1.0 mi, or as 1.6 km once
        // kilometres are chosen.
        assertEquals("1.0 mi", AppUtils.formatDistance(1609, ctx));
        settings.findViewById(R.id.firstTB).dispatchTouchEvent(up);
        assertEquals("1.6 km", AppUtils.formatDistance(1609, ctx));
    }

    /** More info: the article tree of the guide, down to an article's HTML page. */
    @Test
    public void opensAnInformationArticle() throws Exception {
        Activity more = Robolectric.buildActivity(MorePanelListActivity.class).setup().get();
        settle();
        // click climbs from the row's text to something clickable, since the rows are list items.
        click(find(more.getWindow().getDecorView(), more.getString(R.string.More_info)));
        Activity list = Robolectric.buildActivity(GuideSearchArticleListActivity.class,
                shadowOf(more).getNextStartedActivity()).setup().get();
        settle();
        click(find(list.getWindow().getDecorView(), "The Basque Country"));
        Activity tree = Robolectric.buildActivity(GuideTreeArticleListActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        settle();
        click(find(tree.getWindow().getDecorView(), "History"));
        Activity page = Robolectric.buildActivity(WebViewActivity.class, shadowOf(tree).getNextStartedActivity()).setup().get();
        settle();
        assertNotNull(find(page.getWindow().getDecorView(), "History"));
        android.webkit.WebView web = (android.webkit.WebView) findOf(page.getWindow().getDecorView(), android.webkit.WebView.class);
        // Robolectric's shadow keeps the last HTML handed to loadDataWithBaseURL.
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // The article keeps its markup and links the stylesheet named new_global.css.
        assertTrue(html, html.contains("<i>fueros</i>") && html.contains("new_global.css"));
    }

    /** About and Other destinations: their pages show the guide's articles of category 6 and 24. */
    @Test
    public void aboutAndOtherDestinationsShowTheirArticles() throws Exception {
        Activity more = Robolectric.buildActivity(MorePanelListActivity.class).setup().get();
        settle();
        click(find(more.getWindow().getDecorView(), more.getString(R.string.About)));
        Activity about = Robolectric.buildActivity(GuideAboutWebViewActivity.class, shadowOf(more).getNextStartedActivity()).setup().get();
        settle();
        // About stays open and starts no other screen.
        assertFalse(about.isFinishing());
        assertNull(shadowOf(about).getNextStartedActivity());
        android.webkit.WebView web = (android.webkit.WebView) findOf(about.getWindow().getDecorView(), android.webkit.WebView.class);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("The Euskadi guide"));

        // The same More screen then opens the second page.
        click(find(more.getWindow().getDecorView(), more.getString(R.string.Other_destinations)));
        Activity others = Robolectric.buildActivity(GuideOthersDestinationsActivity.class, shadowOf(more).getNextStartedActivity()).setup().get();
        settle();
        web = (android.webkit.WebView) findOf(others.getWindow().getDecorView(), android.webkit.WebView.class);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("id=com.velbevik.navarra"));
    }

    /** Restore purchased, with nothing purchased: a dialog says that there is nothing to restore. */
    @Test
    public void restoringWithoutAPurchaseSaysSo() throws Exception {
        Activity more = Robolectric.buildActivity(MorePanelListActivity.class).setup().get();
        settle();
        click(find(more.getWindow().getDecorView(), more.getString(R.string.Restore_purchased)));
        settle();
        View dialog = com.velbevik.Launch.top(more);
        assertNotNull(find(dialog, more.getString(R.string.No_purchase_to_restore)));
    }

    /** Help: the guide's help articles. */
    @Test
    public void listsTheHelpArticles() throws Exception {
        Activity more = Robolectric.buildActivity(MorePanelListActivity.class).setup().get();
        settle();
        click(find(more.getWindow().getDecorView(), more.getString(R.string.Help)));
        Activity help = Robolectric.buildActivity(MorePanelHelpListActivity.class,
                shadowOf(more).getNextStartedActivity()).setup().get();
        settle();
        assertNotNull(find(help.getWindow().getDecorView(), "Using the guide"));
        assertNotNull(find(help.getWindow().getDecorView(), "Offline maps"));
    }

    /** The metro map: the transport map the guide installs, on its image screen. */
    @Test
    public void showsTheTransportMap() throws Exception {
        // The listener always reports that it is running and ignores progress updates.
        assertTrue(OfflineDataManager.downloadGraphics("euskadi", ctx, new com.velbevik.util.ProgressListener() {
            public boolean isRunning() {
                return true;
            }

            public void onExtracting(int count) {
            }

            public void onProgressUpdate(int current, int count) {
            }
        }));
        Activity more = Robolectric.buildActivity(MorePanelListActivity.class).setup().get();
        // The transport map's file name comes from the guide database through AttractionDao.
        ActivityNavigator.getInstance().openMoreSubway(more, new AttractionDao(ctx).getTransportMapFileName());
        Activity map = Robolectric.buildActivity(GuideMoreSubwayActivity.class, shadowOf(more).getNextStartedActivity()).setup().get();
        settle();
        assertFalse(map.isFinishing());
        android.widget.ImageView image = (android.widget.ImageView) findOf(map.getWindow().getDecorView(), android.widget.ImageView.class);
        // The image shown has the map's intrinsic width of 64 px.
        assertEquals(64, image.getDrawable().getIntrinsicWidth());
    }

    private static View findOf(View view, Class<?> type) {
        // Depth-first search for the first view of the type, the given view included; returns null
        // when none matches.
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findOf(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void click(View view) {
        // Climbs to the first ancestor that has a click listener, or to a row whose parent is an
        // AdapterView.
        while (!view.hasOnClickListeners() && !(view.getParent() instanceof android.widget.AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
            // List rows are clicked through their AdapterView, with the row's position and id, so
            // the tap reaches the item click listener as a user's tap would.
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
    }
}
