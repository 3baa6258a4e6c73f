/*
 * Opens the image and video viewers as a tap on a list would and checks their Save and Share
 * buttons. Saving must copy the status into the saved folder once, have the media scanner record
 * the copy and open SaveDialog with the copy's path. Sharing must start a chooser over a SEND
 * intent with a content URI. The helpers find the dialog by its tag and check a save or a share
 * after each click.
 */
package com.pelvavex.statusdownloader.videodownloader.whatsappsaver;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

public class ViewersTest extends AppTest {
    /** Starts the viewer that a tap on the list's first item opens. */
    AppCompatActivity openFromList(int list) throws Exception {
        // Robolectric records the viewer's start without running it, so the test builds the named
        // activity itself from the same intent.
        Intent intent = StatusListsTest.tap(startSeen(), list, 0);
        // asSubclass throws if the named class is not an AppCompatActivity.
        Class<? extends AppCompatActivity> viewer = Class.forName(intent.getComponent().getClassName()).asSubclass(AppCompatActivity.class);
        return Robolectric.buildActivity(viewer, intent).setup().get();
    }

    static SaveDialog saveDialog(AppCompatActivity viewer) {
        return (SaveDialog) viewer.getSupportFragmentManager().findFragmentByTag("SaveDialog");
    }

    /** The chooser that the last share started, checked down to the SEND intent's stream. */
    static void assertShared(AppCompatActivity activity, String name) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share with", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // A content URI whose authority is the package name, sent with a read grant, lets the
        // receiving app open the file without storage access of its own.
        assertEquals("content", stream.getScheme());
        assertEquals(activity.getPackageName(), stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/" + name));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getString(R.string.app_link)));
    }

    /** Taps Save after the source was removed: nothing is saved and no dialog opens. */
    static void assertSaveOfRemovedSourceFails(AppCompatActivity viewer, File source) {
        source.delete();
        click(viewer.findViewById(R.id.btSave));
        assertFalse(new File(savedDir(), source.getName()).exists());
        assertNull(saveDialog(viewer));
    }

    /** Taps Save and checks that name was copied into the saved folder, scanned and handed to SaveDialog. */
    static File assertSaves(AppCompatActivity viewer, String name) throws Exception {
        click(viewer.findViewById(R.id.btSave));
        File saved = new File(savedDir(), name);
        // file() wrote the name as the content, so matching text shows the copy came from the
        // source; the singleton shows one scan of exactly that path.
        assertEquals(name, Files.readString(saved.toPath()));
        assertEquals(Collections.singleton(saved.getAbsolutePath()), ShadowMediaScannerConnection.getSavedPaths());
        assertEquals(saved.getAbsolutePath(), saveDialog(viewer).requireArguments().getString("FILE_PATH"));
        return saved;
    }

    @Test
    public void imageSaveCopiesOnceScansAndOpensDialog() throws Exception {
        File source = file(statusesDir(), "a.jpg", 0);
        AppCompatActivity viewer = openFromList(R.id.recentStatusList);
        assertEquals(View.GONE, viewer.findViewById(R.id.btShare).getVisibility());
        // This runs first; then the source is written again so the same viewer can save for real.
        assertSaveOfRemovedSourceFails(viewer, source);
        file(statusesDir(), "a.jpg", 0);
        File saved = assertSaves(viewer, "a.jpg");

        // With a copy already in place, a second Save must keep its content and scan nothing;
        // reset clears the scanner paths recorded so far.
        Files.writeString(saved.toPath(), "kept");
        ShadowMediaScannerConnection.reset();
        click(viewer.findViewById(R.id.btSave));
        assertEquals("kept", Files.readString(saved.toPath()));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
    }

    @Test
    public void viewerWithoutExtrasHidesBothButtons() throws Exception {
        File picture = file(statusesDir(), "a.jpg", 0);
        // Built directly with only FILE_NAME, so neither SAVE_BUTTON nor SHARE_BUTTON is set.
        Intent intent = new Intent().putExtra("FILE_NAME", picture.getAbsolutePath());
        ImageStatus viewer = Robolectric.buildActivity(ImageStatus.class, intent).setup().get();
        assertEquals(View.GONE, viewer.findViewById(R.id.btSave).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.btShare).getVisibility());
    }

    @Test
    public void videoPlaysWithControlsAndSaves() throws Exception {
        File video = file(statusesDir(), "b.mp4", 0);
        AppCompatActivity viewer = openFromList(R.id.recentStatusList);
        ShadowVideoView videoView = shadowOf((VideoView) viewer.findViewById(R.id.videoView));
        // The viewer must hand over the plain path as the URI and call start, which the shadow
        // records as START.
        assertEquals(video.getAbsolutePath(), videoView.getVideoURIString());
        assertEquals(ShadowVideoView.START, videoView.getCurrentVideoState());
        assertSaveOfRemovedSourceFails(viewer, video);
        file(statusesDir(), "b.mp4", 0);
        assertSaves(viewer, "b.mp4");
    }

    @Test
    public void shareFromViewerAndSaveDialogStartsChooserWithContentUri() throws Exception {
        file(savedDir(), "a.jpg", 0);
        AppCompatActivity saved = openFromList(R.id.savedStatusList);
        assertEquals(View.GONE, saved.findViewById(R.id.btSave).getVisibility());
        click(saved.findViewById(R.id.btShare));
        assertShared(saved, "a.jpg");

        file(statusesDir(), "b.mp4", 0);
        AppCompatActivity recent = openFromList(R.id.recentStatusList);
        click(recent.findViewById(R.id.btSave));
        // The dialog that Save opens must offer the same share as the saved viewer, here for the
        // newly saved b.mp4.
        click(saveDialog(recent).requireView().findViewById(R.id.btShare));
        assertShared(recent, "b.mp4");
    }

    @Test
    public void saveDialogOpensAppPageAndCloses() throws Exception {
        file(statusesDir(), "a.png", 0);
        AppCompatActivity viewer = openFromList(R.id.recentStatusList);
        click(viewer.findViewById(R.id.btSave));
        SaveDialog dialog = saveDialog(viewer);
        click(dialog.requireView().findViewById(R.id.btAppPage));
        assertEquals("android.intent.action.VIEW " + viewer.getString(R.string.app_link), viewed(viewer));
        click(dialog.requireView().findViewById(R.id.btClose));
        // Close must dismiss the dialog, which detaches it from the activity.
        assertFalse(dialog.isAdded());
    }

    @Test
    public void saveAsksForReviewOnlyAfterPromoDelay() throws Exception {
        // b.mp4 is newer, so it sits first and opens the video viewer; a.jpg sits second.
        file(statusesDir(), "a.jpg", 10);
        file(statusesDir(), "b.mp4", 0);
        AppCompatActivity video = openFromList(R.id.recentStatusList);
        click(video.findViewById(R.id.btSave));
        // Before the 20 s promo delay, saving must not reach the review service.
        assertTrue(ShadowLog.getLogsForTag("ReviewManager").isEmpty());

        // Advances the looper clock by 20 s, which runs the task posted at launch for that time.
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(20));
        click(video.findViewById(R.id.btSave));
        // After the delay, one save gives two log lines, from requestReviewFlow and
        // launchReviewFlow; the image viewer's save below adds two more, giving 4.
        assertEquals(2, ShadowLog.getLogsForTag("ReviewManager").size());
        Intent intent = StatusListsTest.tap(startSeen(), R.id.recentStatusList, 1);
        AppCompatActivity image = Robolectric.buildActivity(ImageStatus.class, intent).setup().get();
        click(image.findViewById(R.id.btSave));
        assertEquals(4, ShadowLog.getLogsForTag("ReviewManager").size());
    }
}
