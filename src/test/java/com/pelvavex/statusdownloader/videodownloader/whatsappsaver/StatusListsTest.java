/*
 * Checks the home screen's two lists. For the recent list, it checks which files of the statuses
 * folder show and in what order, and what a tap opens with which button. For the saved list, it
 * checks how the list follows files changed while the activity is paused. tap and count are shared
 * with ViewersTest.
 */
package com.pelvavex.statusdownloader.videodownloader.whatsappsaver;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.io.File;

public class StatusListsTest extends AppTest {
    /** Taps the list's item at position and returns the viewer intent it starts. */
    static Intent tap(MainActivity activity, int list, int position) {
        // The holder lookup gives null for a position that is not laid out, so only rows on screen
        // can be tapped; the started intent is consumed, not just read.
        RecyclerView recycler = activity.findViewById(list);
        click(recycler.findViewHolderForAdapterPosition(position).itemView);
        return shadowOf(activity).getNextStartedActivity();
    }

    static int count(MainActivity activity, int list) {
        // Counts adapter items, not drawn rows.
        return ((RecyclerView) activity.findViewById(list)).getAdapter().getItemCount();
    }

    @Test
    public void recentListsMediaNewestFirstAndOpensViewerWithSave() throws Exception {
        // Of the five files, d.txt and e.gif must be left out and c.PNG kept despite its
        // upper-case extension, giving 3. Newest first by modification time, the order is c (10
        // min), b (20), a (30).
        File picture = file(statusesDir(), "a.jpg", 30);
        File video = file(statusesDir(), "b.mp4", 20);
        File newest = file(statusesDir(), "c.PNG", 10);
        file(statusesDir(), "d.txt", 0);
        file(statusesDir(), "e.gif", 0);
        MainActivity activity = startSeen();
        assertEquals(3, count(activity, R.id.recentStatusList));

        Intent first = tap(activity, R.id.recentStatusList, 0);
        assertEquals(ImageStatus.class.getName(), first.getComponent().getClassName());
        assertEquals(newest.getAbsolutePath(), first.getStringExtra("FILE_NAME"));
        Intent second = tap(activity, R.id.recentStatusList, 1);
        assertEquals(VideoStatus.class.getName(), second.getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), second.getStringExtra("FILE_NAME"));
        // Recent items open with SAVE_BUTTON and saved items with SHARE_BUTTON, each with only one
        // of the two.
        assertTrue(second.getBooleanExtra("SAVE_BUTTON", false));
        assertFalse(second.hasExtra("SHARE_BUTTON"));
        assertEquals(picture.getAbsolutePath(), tap(activity, R.id.recentStatusList, 2).getStringExtra("FILE_NAME"));
    }

    @Test
    public void missingStatusesFolderGivesEmptyList() {
        // A missing folder must give an empty list, not a failure.
        assertEquals(0, count(startSeen(), R.id.recentStatusList));
    }

    @Test
    public void savedListOpensViewerWithShareAndReloadsOnResume() throws Exception {
        File saved = file(savedDir(), "a.mp4", 10);
        MainActivity activity = startSeen();
        assertEquals(1, count(activity, R.id.savedStatusList));
        Intent intent = tap(activity, R.id.savedStatusList, 0);
        assertEquals(VideoStatus.class.getName(), intent.getComponent().getClassName());
        assertEquals(saved.getAbsolutePath(), intent.getStringExtra("FILE_NAME"));
        assertTrue(intent.getBooleanExtra("SHARE_BUTTON", false));
        assertFalse(intent.hasExtra("SAVE_BUTTON"));

        // Files changed while the activity is paused must show after resume.
        controller.pause();
        file(savedDir(), "b.jpg", 0);
        controller.resume();
        assertEquals(2, count(activity, R.id.savedStatusList));

        // Idled so the two rows are laid out before the list empties; childCount then checks that
        // the emptied list draws no rows, not only that the count dropped.
        shadowOf(getMainLooper()).idle();
        controller.pause();
        for (File file : savedDir().listFiles()) file.delete();
        controller.resume();
        shadowOf(getMainLooper()).idle();
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.savedStatusList)).getChildCount());
    }
}
