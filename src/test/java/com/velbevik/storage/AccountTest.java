/*
 * Runs the account screens against a small HTTP server started for each test on the loopback
 * address, with AccountUtils.serverUrl pointed at it so the join and login screens reach it and
 * not the real account server. The server's one handler records every request as its path, a space
 * and its body text, and always answers 200 with the same session JSON. AccountUtils.saveSession
 * keeps that answer, so the tests can check both what was sent and what the app kept. settle gives
 * background work time to finish and runs the main looper in between, because the screens act on
 * the answer there.
 */
package com.velbevik.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.velbevik.ActivityNavigator;
import com.velbevik.Launch;
import com.velbevik.license.SynchronisationTest;
import com.velbevik.util.AppPreferences;
import com.velbevik.view.GuideJoinMtripActivity;
import com.velbevik.view.GuideLoginActivity;
import com.velbevik.view.MorePanelListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/** The user account: registration, sign-in and sign-out through the account server (AccountUtils). */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private Context ctx;
    private HttpServer server;
    /**
     * Filled by the server's handler, one entry per request as path, space, body text; tests count
     * the entries and search them for the JSON fields the app sent.
     */
    private final List<String> requests = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        SynchronisationTest.forgetEarlierApplication();
        ctx = RuntimeEnvironment.getApplication();
        // The screens need the sample guide's database; the assert stops the test at once if
        // unpacking fails, not later at some screen.
        assertTrue(OfflineDataManager.unpackDatabase("euskadi", false, ctx, null));
        // Port 0 lets the system choose a free port, so parallel or repeated runs do not collide;
        // the chosen port is read back when serverUrl is set.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        HttpHandler account = exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            // Reads the body byte by byte until the stream ends, so the record holds the whole
            // JSON the app wrote.
            for (int b; (b = in.read()) >= 0; ) {
                body.write(b);
            }
            requests.add(exchange.getRequestURI().getPath() + " " + body.toString("UTF-8"));
            // The same answer for every path and body: its session_token is what makes isLoggedIn
            // true afterwards, and its email is what the user info returns.
            byte[] answer = "{\"session_token\": \"tok-1\", \"user_id\": 77, \"email\": \"ane@example.org\", \"name\": \"Ane Etxeberria\"}".getBytes("UTF-8");
            // The length given is the exact byte count, so the app reads a fixed-length body and
            // not a chunked one.
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        };
        server.createContext("/login", account);
        server.createContext("/register", account);
        server.start();
        // serverUrl is a static field, so it outlives the test; each setUp sets it again for its
        // own server's port.
        AccountUtils.serverUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() throws Exception {
        // A delay of 0 stops the server without waiting for exchanges still open.
        server.stop(0);
        SynchronisationTest.forgetEarlierApplication();
    }

    /**
     * Each round runs the main looper's pending tasks, then sleeps 25 ms so the background request
     * can progress; 80 rounds give about 2 seconds, 10 rounds about a quarter of a second.
     */
    private static void settle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /**
     * Reads the message view of the latest dialog; it throws when no dialog has been shown, which
     * fails the test.
     */
    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Opens the join screen the way the More panel does, fills the form and presses its button;
     * the password goes into both the password field and its confirmation, so only the name and
     * e-mail can make the form refuse.
     */
    private Activity joinForm(String name, String email, String password) {
        Activity host = Robolectric.buildActivity(MorePanelListActivity.class).setup().get();
        ActivityNavigator.openJoinMtrip(55, host, 55);
        // The join screen is built from the intent the panel started, so it gets the same extras
        // it would get in the app.
        Activity join = Robolectric.buildActivity(GuideJoinMtripActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ((TextView) join.findViewById(R.id.nameET)).setText(name);
        ((TextView) join.findViewById(R.id.yourEmailET)).setText(email);
        ((TextView) join.findViewById(R.id.couponET)).setText(password);
        ((TextView) join.findViewById(R.id.confirmPasswordET)).setText(password);
        join.findViewById(R.id.joinMtripBtn).performClick();
        return join;
    }

    /** Register with a name, an e-mail and a password: the account server's registration receives them and the app keeps the user. */
    @Test
    public void registeringSendsTheAccountAndKeepsTheUser() throws Exception {
        joinForm("Ane Etxeberria", "ane@example.org", "secret77");
        settle(80);
        // Exactly one request: registering must not also send a separate login.
        assertEquals(1, requests.size());
        // org.json writes no spaces around the colons, so these exact substrings match the body
        // the app sent.
        assertTrue(requests.get(0), requests.get(0).startsWith("/register ") && requests.get(0).contains("\"name\":\"Ane Etxeberria\"")
                && requests.get(0).contains("\"email\":\"ane@example.org\"") && requests.get(0).contains("\"password\":\"secret77\""));
        assertTrue(AccountUtils.isLoggedIn(ctx));
        assertEquals("ane@example.org", AppPreferences.getInstance(ctx).getUserInfo(ctx).getEmail(ctx));
        // Only the first 20 characters of the confirmation text are compared, so the check holds
        // whatever the dialog adds after them.
        assertTrue(dialogMessage().startsWith(ctx.getString(R.string.Please_confirm_your_account_before_logging_in___If_you_did_not_receive_a_confirmation_email__please_check_your_spam_folder_or_click_here_to_resend_the_confirmation_email__).substring(0, 20)));
    }

    /** Register with an empty e-mail: the form says so and nothing is sent. */
    @Test
    public void registeringWithoutEmailAsksForOne() throws Exception {
        joinForm("Ane Etxeberria", "", "secret77");
        settle(10);
        assertEquals(ctx.getString(R.string.Please_enter_a_valid_email), dialogMessage());
        // No request at all shows the e-mail is checked before anything is sent.
        assertTrue(requests.isEmpty());
        assertFalse(AccountUtils.isLoggedIn(ctx));
    }

    /** Log in; the More panel's account row then shows the profile with the user's name, which shares by mail and on Facebook; log out there, and "Log in" shows again. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theAccountRowShowsTheProfileWhereTheUserLogsOut() throws Exception {
        Activity host = Robolectric.buildActivity(MorePanelListActivity.class).setup().get();
        ActivityNavigator.openLoginMain(host, 54);
        Activity login = Robolectric.buildActivity(GuideLoginActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ((TextView) login.findViewById(R.id.yourEmailET)).setText("ane@example.org");
        ((TextView) login.findViewById(R.id.couponET)).setText("secret77");
        // The login screen uses the same button id as the join screen.
        login.findViewById(R.id.joinMtripBtn).performClick();
        settle(80);
        // The screen finishes with RESULT_OK only after the server's 200 has been kept as the
        // session.
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        // Starts the screen chain again from a fresh More panel, now built while signed in, so its
        // account row is "My account".
        Launch.screens.clear();
        Launch.screens.add(Robolectric.buildActivity(MorePanelListActivity.class).setup());
        Activity panel = Launch.follow(Launch.screens.peekLast(), 5000);
        Launch.tap(panel, "My account");
        Activity profile = Launch.follow(Launch.screens.peekLast(), 5000);
        // The list of texts is the failure message, so a failing run shows what the profile did
        // show.
        assertTrue(Launch.texts(Launch.top(profile)).toString(), Launch.texts(Launch.top(profile)).contains("Ane Etxeberria"));

        // the profile's Share, then Email: the dashboard goes out by mail
        Launch.tap(profile, ctx.getString(R.string.Share));
        Launch.follow(Launch.screens.peekLast(), 3000);
        Launch.tap(profile, ctx.getString(R.string.Email));
        Intent mail = null;
        // Polls for up to 100 rounds of about 25 ms each, about 2.5 seconds, until the mail intent
        // has been started.
        for (int i = 0; i < 100 && mail == null; i++) {
            settle(1);
            mail = shadowOf(profile).getNextStartedActivity();
        }
        assertNotNull(mail);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        settle(5);
        // and Share on Facebook: with no Wi-Fi, the post waits for one
        Launch.tap(profile, ctx.getString(R.string.Share));
        Launch.follow(Launch.screens.peekLast(), 3000);
        Launch.tap(profile, ctx.getString(R.string.Share_on_Facebook));
        settle(5);
        assertTrue(Launch.texts(ShadowToast.getLatestToast().getView()).contains(ctx.getString(R.string.Will_be_shared_on_Facebook_when_a_Wifi_connection_is_available)));

        Launch.tap(profile, "Ane Etxeberria");
        Launch.follow(Launch.screens.peekLast(), 3000);
        Launch.tap(profile, ctx.getString(R.string.Logout));
        Launch.follow(Launch.screens.peekLast(), 3000);
        // Logging out must clear the session token, since isLoggedIn checks only that.
        assertFalse(AccountUtils.isLoggedIn(ctx));
        List<String> shown = Launch.texts(Launch.top(profile));
        assertTrue(shown.toString(), shown.contains("Log in") && !shown.contains("Ane Etxeberria"));

        // the panel, opened again, offers to log in
        Launch.screens.clear();
        Launch.screens.add(Robolectric.buildActivity(MorePanelListActivity.class).setup());
        panel = Launch.follow(Launch.screens.peekLast(), 5000);
        shown = Launch.texts(Launch.top(panel));
        // A panel built after the logout offers "Log in" and no longer "My account".
        assertTrue(shown.toString(), shown.contains("Log in") && !shown.contains("My account"));
    }
}
