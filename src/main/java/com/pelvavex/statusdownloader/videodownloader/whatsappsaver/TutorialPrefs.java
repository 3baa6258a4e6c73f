/*
 * Persists the FeatureFlags enabled flag in the WA_STATUS preferences file under the TUTORIAL key.
 * init must run before markTutorialShown, because it stores the SharedPreferences handle used for
 * writing and loads the flag, which defaults to true when nothing is saved.
 */
package com.pelvavex.statusdownloader.videodownloader.whatsappsaver;

import android.content.Context;
import android.content.SharedPreferences;

public final class TutorialPrefs {
    public static final TutorialPrefs INSTANCE = new TutorialPrefs();
    private static SharedPreferences prefs;

    private TutorialPrefs() {
    }

    public final void markTutorialShown() {
        FeatureFlags.INSTANCE.setEnabled(false);
        SharedPreferences sharedPreferences = prefs;
        // Saves false through apply, which writes asynchronously; the in-memory flag has already
        // been cleared above.
        sharedPreferences.edit().putBoolean("TUTORIAL", FeatureFlags.INSTANCE.getEnabled()).apply();
    }

    public final void init(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("WA_STATUS", Context.MODE_PRIVATE);
        prefs = sharedPreferences;
        FeatureFlags flags = FeatureFlags.INSTANCE;
        flags.setEnabled(prefs.getBoolean("TUTORIAL", true));
    }
}
