/*
 * Starts external activities on behalf of screens and dialogs. Four methods open a URI built from
 * a string resource with ACTION_VIEW, and shareImage sends a local file through a chooser as a
 * FileProvider content URI. The static sharing flag is reachable both directly and through the
 * accessor object; shareImage does not read it.
 */
package com.pelvavex.statusdownloader.videodownloader.whatsappsaver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;

public final class ShareHelper {
    public static final ShareHelperAccessor accessor = new ShareHelperAccessor();
    /**
     * Static, so its value is shared by every ShareHelper and lasts for the process.
     */
    private static boolean sharingEnabled;

    public static final class ShareHelperAccessor {
        private ShareHelperAccessor() {
        }

        public final boolean getSharingEnabled() {
            return ShareHelper.getSharingEnabled();
        }

        public final void setSharingEnabled(boolean z) {
            ShareHelper.setSharingEnabled(z);
        }
    }

    public static final boolean getSharingEnabled() {
        return sharingEnabled;
    }

    public static final void setSharingEnabled(boolean z) {
        sharingEnabled = z;
    }

    public final void openStoryLink(Activity activity) {
        Uri parse = Uri.parse("market://details?id=" + activity.getResources().getString(R.string.story_link));
        activity.startActivity(new Intent("android.intent.action.VIEW", parse));
    }

    public final void openMoreApps(Activity activity) {
        // Unlike openStoryLink, the resource here is parsed as a complete URI.
        Uri parse = Uri.parse(activity.getResources().getString(R.string.more_app_link));
        activity.startActivity(new Intent("android.intent.action.VIEW", parse));
    }

    public final void openPrivacyPolicy(Activity activity) {
        Uri parse = Uri.parse(activity.getResources().getString(R.string.privacy_link));
        activity.startActivity(new Intent("android.intent.action.VIEW", parse));
    }

    public final void openAppPage(Activity activity) {
        Uri parse = Uri.parse(activity.getResources().getString(R.string.app_link));
        activity.startActivity(new Intent("android.intent.action.VIEW", parse));
    }

    /**
     * path must lie inside a location the FileProvider configuration covers; otherwise
     * getUriForFile throws IllegalArgumentException, the catch below logs it and no chooser
     * appears.
     */
    public final void shareImage(Context context, String path) {
        Log.d("DEBUG", "shareImage");
        try {
            File file = new File(path);
            // Asks for read permission for all users; the boolean result is ignored and the share
            // goes ahead either way.
            file.setReadable(true, false);
            // The authority string must equal the provider authority declared for the app, or
            // getUriForFile fails.
            Uri uri = FileProvider.getUriForFile(context, "com.pelvavex.statusdownloader.videodownloader.whatsappsaver", file);
            Intent intent = new Intent("android.intent.action.SEND");
            intent.putExtra("android.intent.extra.TEXT", "Download using https://play.google.com/store/apps/details?id=com.pelvavex.statusdownloader.videodownloader.whatsappsaver");
            intent.putExtra("android.intent.extra.STREAM", uri);
            // Lets the receiving app read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType("image/*");
            // Wrapping in a chooser makes the user pick the target app on every share.
            context.startActivity(Intent.createChooser(intent, "Share with"));
        } catch (Exception e) {
            // Any failure, including from startActivity, is only printed; callers get no signal
            // that sharing did not start.
            e.printStackTrace();
        }
    }
}
