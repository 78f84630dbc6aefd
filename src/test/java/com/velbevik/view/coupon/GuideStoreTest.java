/*
 * Drives the guide store screen under Robolectric against a local HTTP server that plays the
 * coupon and store service. The test unpacks the guide database, starts the server, points both of
 * InAppManager's static URLs at it, then opens the store and finds the guide rows by their text.
 * enterCoupon runs the coupon dialog once per code and reads back the toast it produced. clickable
 * climbs from a matched label to the view that handles clicks. The purchase at the end expects a
 * refusal, so the guide stays unpurchased.
 */
package com.velbevik.view.coupon;

import static com.velbevik.Launch.find;
import static com.velbevik.Launch.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.depaso.euskadiguide.R;
import com.sun.net.httpserver.HttpServer;
import com.velbevik.dao.PoiDetailDaoTest;
import com.velbevik.storage.InAppManager;
import com.velbevik.storage.OfflineDataManager;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.Utils;
import com.velbevik.view.GuideIAMtripActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** The guide store: its product list, a purchase (billing answers "not purchased") and a coupon code. */
@RunWith(RobolectricTestRunner.class)
public class GuideStoreTest {

    /**
     * Kept in a field so stopServer can shut it down even when an assertion fails partway; it
     * stays null if the test fails before the server is created.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        // The null check covers a test that failed before creating the server; stop(0) closes at
        // once without waiting for open exchanges.
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void theStoreListsTheProductsAPurchaseIsRefusedAndTheServerDecidesTheCouponCode() throws Exception {
        PoiDetailDaoTest.forgetGuideOfEarlierTests();
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(OfflineDataManager.unpackDatabase("euskadi", false, context, null));
        // the coupon server accepts BASQUE25 for the product it is asked about
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/validate_in_app_coupon", exchange -> {
            JSONObject request;
            try {
                // The request arrives encrypted in the X-mTrip-Dict header; once decrypted it is a
                // JSON object whose promo_code and product fields decide the answer.
                request = new JSONObject(Utils.decryptAes("", exchange.getRequestHeaders().getFirst("X-mTrip-Dict")));
            } catch (Exception e) {
                // A handler may only throw IOException, so a failed decryption or JSON parse is
                // rethrown unchecked.
                throw new RuntimeException(e);
            }
            // For BASQUE25 the reply echoes the requested product, which ties acceptance to the
            // product the app named; any other code gets an empty object.
            String answer = "BASQUE25".equals(request.optString("promo_code"))
                    ? "{\"promo_code\":{\"key\":\"BASQUE25\"},\"product\":\"" + request.optString("product") + "\"}" : "{}";
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            // The length is the byte count of the UTF-8 body, so the client reads exactly the
            // whole reply.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The port is the one the system chose for the 0 passed to create, so parallel runs do not
        // collide.
        InAppManager.couponServerUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        InAppManager.storeServerUrl = InAppManager.couponServerUrl;

        GuideIAMtripActivity store = Robolectric.buildActivity(GuideIAMtripActivity.class).setup().get();
        // Lets the product list finish loading before rows are looked up by their visible text.
        idle();
        View navarre = find(store.getWindow().getDecorView(), "Navarre");
        assertNotNull(navarre);
        assertNotNull(find(store.getWindow().getDecorView(), "Basque Country"));

        // an empty code is not sent, a refused one and an accepted one show the server's answer
        assertEquals("", enterCoupon(store, navarre, ""));
        assertEquals(store.getString(R.string.This_coupon_code_is_not_valid), enterCoupon(store, navarre, "WRONG"));
        // The refused code must leave the stored coupon empty; only the accepted one is saved
        // under this secure preference key.
        assertEquals("", AppPreferences.getInstance(context).getSecureString("KY_MAP_MODE_ALWAYS_SHOW_FAVORITE_IN_NAV_ONLY"));
        assertEquals(store.getString(R.string.Your_coupon_code_has_been_accepted), enterCoupon(store, navarre, "BASQUE25"));
        assertEquals("BASQUE25", AppPreferences.getInstance(context).getSecureString("KY_MAP_MODE_ALWAYS_SHOW_FAVORITE_IN_NAV_ONLY"));

        // a purchase: the options name the guide chosen; not purchased, nothing unlocked
        clickable(navarre).performClick();
        // Tapping the row opens the purchase options dialog, whose title names the tapped guide.
        idle();
        assertEquals("Navarre", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.titleTV)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.buyBtn).performClick();
        idle();
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The refusal shows as a message box whose text starts with Error purchasing.
        assertTrue(message.getText().toString().startsWith("Error purchasing"));
        assertFalse(AppPreferences.isGuidePurchased("navarra", context));
    }

    /** Opens the guide's purchase options, enters the code: the toast it brought, or "" when none. */
    private static String enterCoupon(GuideIAMtripActivity store, View guide, String code) throws Exception {
        // Clears toasts from earlier calls so a stale one is not taken as this code's answer.
        ShadowToast.reset();
        clickable(guide).performClick();
        idle();
        // The latest dialog is the purchase options; its add-coupon button opens the code input as
        // a newer dialog, fetched next.
        ShadowDialog.getLatestDialog().findViewById(R.id.addCouponCodeBtn).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.textET)).setText(code);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        dialog.dismiss();
        Toast toast = ShadowToast.getLatestToast();
        // The toast has a custom view, so its text comes from messageTV; with no toast the method
        // returns an empty string.
        return toast == null ? "" : ((TextView) toast.getView().findViewById(R.id.messageTV)).getText().toString();
    }

    /**
     * Climbs from a matched label through its parents to the nearest view with a click listener,
     * such as a guide's row; it expects such an ancestor to exist.
     */
    private static View clickable(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }
}
