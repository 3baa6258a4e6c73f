/*
 * A dialog fragment shown after a video is saved, carrying the saved file's path in its arguments
 * under FILE_PATH. The factory puts the path in the bundle, onCreate copies it into filePath, and
 * the Share button hands it to a ShareHelper. The other two buttons open the app_link string
 * resource with ACTION_VIEW or call FeatureFlags.setTrialMode and dismiss the dialog. Views come
 * from findCachedView, whose id-to-view map is emptied in onDestroyView.
 */
package com.pelvavex.statusdownloader.videodownloader.whatsappsaver;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import java.util.HashMap;
import java.util.Objects;

public final class SaveDialog extends DialogFragment {
    public static final SaveDialogFactory factory = new SaveDialogFactory();
    /**
     * Empty until onCreate reads the arguments; it stays empty for a fragment that has no
     * arguments, and Share then does nothing.
     */
    private String filePath = "";
    private HashMap viewCache;
    private final ShareHelper shareHelper = new ShareHelper();

    public static final class SaveDialogFactory {
        private SaveDialogFactory() {
        }

        public final SaveDialog newInstance(String path) {
            SaveDialog saveDialog = new SaveDialog();
            Bundle bundle = new Bundle();
            // The key must match the one read back in onCreate, including after the fragment is
            // recreated from its saved arguments.
            bundle.putString("FILE_PATH", path);
            saveDialog.setArguments(bundle);
            return saveDialog;
        }
    }

    /**
     * Static accessors let the anonymous click listeners below reach the private fields of the
     * enclosing dialog.
     */
    public static final String getFilePath(SaveDialog saveDialog) {
        return saveDialog.filePath;
    }

    public static final ShareHelper getShareHelper(SaveDialog saveDialog) {
        return saveDialog.shareHelper;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        findCachedView(R.id.btAppPage).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The link comes from the app_link resource and must be a complete URI, since it
                // is parsed as is.
                Uri uri = Uri.parse(SaveDialog.this.getResources().getString(R.string.app_link));
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                SaveDialog.this.startActivity(intent);
            }
        });
        findCachedView(R.id.btShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The length check skips sharing when no path was supplied, e.g. a fragment
                // created without going through the factory.
                if (SaveDialog.getFilePath(SaveDialog.this).length() > 0) {
                    ShareHelper shareHelper = SaveDialog.getShareHelper(SaveDialog.this);
                    Context context = SaveDialog.this.getContext();
                    // Throws NullPointerException if the fragment is no longer attached when the
                    // tap arrives.
                    Objects.requireNonNull(context);
                    shareHelper.shareImage(context, SaveDialog.getFilePath(SaveDialog.this));
                }
            }
        });
        findCachedView(R.id.btClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                FeatureFlags.INSTANCE.setTrialMode(true);
                SaveDialog.this.dismiss();
            }
        });
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = getArguments();
        if (arguments != null) {
            String string = arguments.getString("FILE_PATH");
            // A bundle that exists but lacks FILE_PATH fails here with NullPointerException
            // instead of leaving the path empty.
            Objects.requireNonNull(string);
            this.filePath = string;
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.dialog_save, viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptying the cache means lookups after the view is recreated search the new hierarchy.
        clearViewCache();
    }

    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    // Looks a view up in the fragment's root view once and keeps it for later calls.
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        // Returning null here keeps a lookup made without a view from caching anything.
        View root = getView();
        if (root == null) {
            return null;
        }
        View findViewById = root.findViewById(i);
        this.viewCache.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }
}
