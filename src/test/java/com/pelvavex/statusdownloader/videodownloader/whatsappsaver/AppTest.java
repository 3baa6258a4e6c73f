/*
 * Base for the app's tests. Before each test it resets process-wide flags, and it can launch
 * MainActivity fresh or as a returning user with storage granted. Its helpers click and then drain
 * the main looper, read the snackbar, take the next started intent and place files in the statuses
 * and saved folders. Launches poll through waitUntil because what they wait for arrives from other
 * threads.
 */
package com.pelvavex.statusdownloader.videodownloader.whatsappsaver;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/** Starts the app as a person would and waits for what its start-up threads hand the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String WRITE = "android.permission.WRITE_EXTERNAL_STORAGE";
    static final String READ = "android.permission.READ_EXTERNAL_STORAGE";
    /**
     * Set by each start, so a test can pause and resume its latest launch.
     */
    ActivityController<MainActivity> controller;

    @Before
    public void resetProcessFlags() {
        // The app's statics outlive one test in Robolectric's sandbox; a new process starts so.
        FeatureFlags.INSTANCE.setEnabled(true);
        FeatureFlags.INSTANCE.setShown(false);
        ShareHelper.setSharingEnabled(false);
    }

    /** A start after the tutorial was seen, with storage granted. */
    MainActivity startSeen() {
        // commit, unlike apply, writes before returning, so the value is stored before the launch
        // below.
        RuntimeEnvironment.getApplication().getSharedPreferences("WA_STATUS", 0).edit().putBoolean("TUTORIAL", false).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ, WRITE);
        return start();
    }

    /** Launches MainActivity and waits until the tutorial check has run and the review task is posted. */
    MainActivity start() {
        // Taken before setup, so a task that the launch posts 20 s ahead falls at or past it: an
        // uptime of 1000 here gives 21000, which any such post made at 1000 or later meets.
        long promoTime = SystemClock.uptimeMillis() + 20000;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // While FeatureFlags reports disabled, the tutorial dialog is not awaited.
        waitUntil(() -> shadowOf(getMainLooper()).getLastScheduledTaskTime().toMillis() >= promoTime
                && (!FeatureFlags.INSTANCE.getEnabled() || tutorial(activity) != null));
        return activity;
    }

    static HowToDialog tutorial(MainActivity activity) {
        return (HowToDialog) activity.getSupportFragmentManager().findFragmentByTag("show");
    }

    /**
     * Idles the main looper before each check so work handed over by other threads runs. The check
     * comes before the 10 s limit, so a condition met on the last pass still passes.
     */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static String snackbarText(Activity activity) {
        // Runs pending posts first so a snackbar shown from a post is in the views; the result is
        // null when there is none.
        shadowOf(getMainLooper()).idle();
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    static void clickSnackbarAction(Activity activity) {
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        shadowOf(getMainLooper()).idle();
    }

    static void click(View view) {
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    static String viewed(Activity activity) {
        // Consumes the intent, so successive calls see starts in order; with nothing started, the
        // null intent throws.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getAction() + " " + intent.getDataString();
    }

    static File statusesDir() {
        return new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
    }

    static File savedDir() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "WAStatus");
    }

    /** A file in dir, last modified minutesAgo before now. */
    static File file(File dir, String name, int minutesAgo) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The content is the name's bytes, so checks on copies can compare the content against
            // the name.
            out.write(name.getBytes());
        }
        // 30 minutes puts the time 1,800,000 ms back; the L makes the product a long, so large
        // values cannot overflow int.
        file.setLastModified(System.currentTimeMillis() - minutesAgo * 60000L);
        return file;
    }
}
