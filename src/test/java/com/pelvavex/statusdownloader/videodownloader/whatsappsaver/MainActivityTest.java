/*
 * Covers what MainActivity does at start: tabs, the storage prompt, the tutorial, menu links, ads,
 * the remote config answer and the promo button. startWithConfig serves that answer from a local
 * HTTP server at db_api's host, port and path, and stopServer frees the port after each test.
 * Config cases read their effect from the snackbar, from fabPromo's visibility and from
 * ShareHelper's sharing flag.
 */
package com.pelvavex.statusdownloader.videodownloader.whatsappsaver;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class MainActivityTest extends AppTest {
    /**
     * Only one server runs at a time: a test that starts a second one must stop the first, because
     * both bind the same address.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void startShowsTabsAndAsksForStorageAgainAfterDenial() {
        // Uses start, not startSeen, so no permission is granted and the tutorial preference keeps
        // its default.
        MainActivity activity = start();
        assertEquals("", activity.getSupportActionBar().getTitle());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Recent", tabs.getTabAt(0).getText());
        assertEquals("Saved", tabs.getTabAt(1).getText());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(WRITE, request.requestedPermissions[0]);

        // Replies as if both permissions were denied (-1 is PERMISSION_DENIED) under request code
        // 1.
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{-1, -1});
        assertEquals("Permissions required, please grant", snackbarText(activity));
        clickSnackbarAction(activity);
        // The snackbar action must file a new request, so the shadow's last request is a different
        // object.
        assertNotSame(request, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void adsStartAtLaunch() {
        startSeen();
        // MobileAds.initialize logs under this tag, so an entry shows it ran; waitUntil lets the
        // call arrive from whichever thread makes it.
        waitUntil(() -> !ShadowLog.getLogsForTag("MobileAds").isEmpty());
    }

    @Test
    public void tutorialShowsOnceUntilOkAndFromHelp() {
        MainActivity first = start();
        click(tutorial(first).getView().findViewById(R.id.btOk));
        assertNull(tutorial(first));
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("WA_STATUS", 0).getBoolean("TUTORIAL", true));

        // Set back as @Before does, because this second launch stands for a new process within the
        // same test.
        FeatureFlags.INSTANCE.setEnabled(true);
        MainActivity second = start();
        assertNull(tutorial(second));
        shadowOf(second).clickMenuItem(R.id.mHelp);
        shadowOf(getMainLooper()).idle();
        assertTrue(tutorial(second).getDialog().isShowing());
    }

    @Test
    public void menuOpensLinks() {
        MainActivity activity = startSeen();
        shadowOf(activity).clickMenuItem(R.id.mMoreApps);
        assertEquals("android.intent.action.VIEW " + activity.getString(R.string.more_app_link), viewed(activity));
        shadowOf(activity).clickMenuItem(R.id.mPrivacy);
        assertEquals("android.intent.action.VIEW " + activity.getString(R.string.privacy_link), viewed(activity));
        shadowOf(activity).clickMenuItem(R.id.mRate);
        assertEquals("android.intent.action.VIEW " + activity.getString(R.string.app_link), viewed(activity));
    }

    /** Starts the app against a server at db_api's address that answers status and body, and lets the answer arrive. */
    private MainActivity startWithConfig(int status, String body) throws Exception {
        // The server takes its host, port and path from db_api, so the app's config request
        // reaches it.
        URL url = new URL(RuntimeEnvironment.getApplication().getString(R.string.db_api));
        AtomicInteger requests = new AtomicInteger();
        server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        server.createContext(url.getPath(), exchange -> {
            byte[] bytes = body.getBytes();
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
            // Counted only after the answer is written and closed, so a count above zero means a
            // full answer was sent.
            requests.incrementAndGet();
        });
        server.start();
        MainActivity activity = startSeen();
        waitUntil(() -> requests.get() > 0);
        // Then about 500 ms, in 25 steps of 20 ms, for the app to handle the answer on its own
        // thread and post the result; each step runs whatever has been posted.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void newerVersionOffersUpdateAndPromoFlagShowsButton() throws Exception {
        // 4 must count as newer than the installed version, and 3, in the next test, as not newer.
        MainActivity activity = startWithConfig(200, "{\"values\": {\"ver_wa_status\": 4, \"wa_promo_ss\": true}}");
        waitUntil(() -> "A new version is available!".equals(snackbarText(activity)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fabPromo).getVisibility());
        clickSnackbarAction(activity);
        assertEquals("android.intent.action.VIEW " + activity.getString(R.string.app_link), viewed(activity));
    }

    @Test
    public void currentVersionOffersNothingAndPromoFlagOffHidesButton() throws Exception {
        // Sharing is turned on first so the test can see wa_promo_ss false switch it off.
        ShareHelper.setSharingEnabled(true);
        MainActivity activity = startWithConfig(200, "{\"values\": {\"ver_wa_status\": 3, \"wa_promo_ss\": false}}");
        assertFalse(ShareHelper.getSharingEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.fabPromo).getVisibility());
        assertNull(snackbarText(activity));
    }

    @Test
    public void badOrFailedAnswerChangesNothing() throws Exception {
        ShareHelper.setSharingEnabled(true);
        // With wa_promo_ss missing, the whole answer must be dropped: even version 5 offers no
        // update, and sharing stays on.
        MainActivity activity = startWithConfig(200, "{\"values\": {\"ver_wa_status\": 5}}");
        assertTrue(ShareHelper.getSharingEnabled());
        assertNull(snackbarText(activity));

        server.stop(0);
        activity = startWithConfig(500, "{\"values\": {\"ver_wa_status\": 5, \"wa_promo_ss\": false}}");
        assertTrue(ShareHelper.getSharingEnabled());
        // The 500 answer is ignored despite its body, so sharing stays on and the button still
        // shows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fabPromo).getVisibility());
        assertNull(snackbarText(activity));
    }

    @Test
    public void promoButtonOffersInstallUnlessInstalled() {
        ShareHelper.setSharingEnabled(true);
        MainActivity activity = startSeen();
        // With sharing on and the story app absent, the button offers an install through a
        // snackbar whose action opens the store page for story_link.
        click(activity.findViewById(R.id.fabPromo));
        assertEquals("Install Instagram post, reels, tv & story saver", snackbarText(activity));
        clickSnackbarAction(activity);
        String story = activity.getString(R.string.story_link);
        assertEquals("android.intent.action.VIEW market://details?id=" + story, viewed(activity));

        // Installs the story_link package with a MAIN/LAUNCHER activity so it resolves as a
        // launchable app; a fresh start must then hide the button.
        PackageInfo info = new PackageInfo();
        info.packageName = story;
        shadowOf(activity.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(story, story + ".Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter("android.intent.action.MAIN");
        filter.addCategory("android.intent.category.LAUNCHER");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, filter);
        assertEquals(View.GONE, startSeen().findViewById(R.id.fabPromo).getVisibility());
    }

    @Test
    public void reviewPromptTurnsOnAfterTwentySeconds() {
        startSeen();
        // The 20 s mark matches promoTime in AppTest.start: 19 s leaves the posted task pending,
        // and the 20th second runs it.
        ShadowLooper.idleMainLooper(19, TimeUnit.SECONDS);
        assertFalse(FeatureFlags.INSTANCE.getShown());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(FeatureFlags.INSTANCE.getShown());
    }
}
