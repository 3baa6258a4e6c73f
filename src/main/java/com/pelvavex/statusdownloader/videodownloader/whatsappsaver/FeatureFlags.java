/*
 * Process-wide flags kept in static fields behind one shared instance: enabled starts true and is
 * loaded and cleared by TutorialPrefs, and shown starts false and gates the review request in
 * VideoStatus.
 */
package com.pelvavex.statusdownloader.videodownloader.whatsappsaver;

public final class FeatureFlags {
    private static boolean enabled = true;
    public static final FeatureFlags INSTANCE = new FeatureFlags();
    private static boolean shown;

    private FeatureFlags() {
    }

    public final boolean getShown() {
        return shown;
    }

    public final boolean getEnabled() {
        return enabled;
    }

    public final void setShown(boolean z) {
        shown = z;
    }

    public final void setTrialMode(boolean z) {
    }

    public final void setEnabled(boolean z) {
        enabled = z;
    }
}
