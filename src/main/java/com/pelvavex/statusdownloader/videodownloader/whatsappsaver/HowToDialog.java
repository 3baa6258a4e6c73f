/*
 * A dialog fragment that inflates dialog_howto and, when OK is tapped, records through
 * TutorialPrefs that the tutorial was seen and then closes. Views are fetched through
 * findCachedView, which remembers lookups by id in a map that onDestroyView empties, so a
 * recreated view is never served references from the old hierarchy. The factory builds instances
 * with an empty argument bundle.
 */
package com.pelvavex.statusdownloader.videodownloader.whatsappsaver;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import java.util.HashMap;

public final class HowToDialog extends DialogFragment {
    public static final HowToDialogFactory factory = new HowToDialogFactory();
    /**
     * Maps view id to the view found for it; created lazily on the first lookup.
     */
    private HashMap viewCache;

    public static final class HowToDialogFactory {
        private HowToDialogFactory() {
        }

        public final HowToDialog newInstance() {
            HowToDialog howToDialog = new HowToDialog();
            Bundle bundle = new Bundle();
            howToDialog.setArguments(bundle);
            return howToDialog;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // onViewCreated runs after onCreateView has returned the root, so getView() is non-null
        // here and the lookup succeeds.
        findCachedView(R.id.btOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // TutorialPrefs.init must already have run, because markTutorialShown writes
                // through the preferences handle that init stores.
                TutorialPrefs.INSTANCE.markTutorialShown();
                HowToDialog.this.dismiss();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.dialog_howto, viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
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
        // Before onCreateView has returned or after the view is destroyed, getView() is null, so
        // null is returned and nothing is cached.
        View root = getView();
        if (root == null) {
            return null;
        }
        View findViewById = root.findViewById(i);
        // An id not found caches null; since null counts as a miss, the search repeats on the next
        // call.
        this.viewCache.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }
}
