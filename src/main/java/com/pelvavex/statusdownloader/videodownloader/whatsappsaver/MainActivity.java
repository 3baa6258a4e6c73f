/*
 * Main screen with a toolbar, two tabs over a ViewPager holding RecentFragment then SavedFragment,
 * and a promo button. onCreate asks for storage permissions, then starts background threads that
 * initialize ads, may show the how-to dialog, schedule DelayedPromoTask and fetch remote settings
 * with Volley. That response sets ShareHelper's sharing flag, which refreshPromoButton reads to
 * show or hide the promo button, and it may raise an update snackbar. Both fragments reload their
 * files on every onResume. The options menu routes help, more apps, privacy and rate entries to
 * HowToDialog or ShareHelper.
 */
package com.pelvavex.statusdownloader.videodownloader.whatsappsaver;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import com.google.android.gms.ads.MobileAds;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.concurrent.ThreadsKt;

import org.json.JSONObject;

import com.pelvavex.statusdownloader.videodownloader.whatsappsaver.fragments.RecentFragment;
import com.pelvavex.statusdownloader.videodownloader.whatsappsaver.fragments.SavedFragment;
import com.pelvavex.statusdownloader.videodownloader.whatsappsaver.ui.fragments.ViewPagerAdapter;

public final class MainActivity extends AppCompatActivity {
   private RecentFragment recentFragment;
   private SavedFragment savedFragment;
   private final ShareHelper shareHelper = new ShareHelper();
   private HashMap cachedViews;

   /**
    * The request is made again if either storage permission is missing.
    */
   private final void checkStoragePermission() {
      // Checked on every onCreate; when both are granted no prompt appears.
      if (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
         this.requestStoragePermission();
      }

   }

   /**
    * Runs on a worker thread started in onCreate, and Volley calls back with the parsed JSON. Both
    * keys are read before anything changes, so a missing or mistyped ver_wa_status or wa_promo_ss
    * throws, is swallowed, and leaves the sharing flag and promo button as they were.
    */
   private final void fetchUpdateInfo() {
      try {
         String url = this.getResources().getString(R.string.db_api);
         Volley.newRequestQueue(this).add(new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            public final void onResponse(JSONObject response) {
               try {
                  JSONObject values = response.getJSONObject("values");
                  int version = values.getInt("ver_wa_status");
                  boolean promoEnabled = values.getBoolean("wa_promo_ss");
                  // Stored before the version check, so the promo button follows the server even
                  // when no update is offered.
                  ShareHelper.accessor.setSharingEnabled(promoEnabled);
                  MainActivity.this.refreshPromoButton();
                  // A published version newer than this build
                  if (version > 3) {
                     // LENGTH_LONG is replaced below by a fixed 5000 ms.
                     Snackbar snackbar = Snackbar.make(MainActivity.this.findCachedViewById(R.id.mainLayout), "A new version is available!", Snackbar.LENGTH_LONG);
                     String action = "UPDATE";
                     View.OnClickListener listener = new View.OnClickListener() {
                        public final void onClick(View view) {
                           // The action opens the app_link resource in whichever app handles VIEW
                           // for that URI.
                           Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(MainActivity.this.getResources().getString(R.string.app_link)));
                           MainActivity.this.startActivity(intent);
                        }
                     };
                     snackbar.setAction(action, listener);
                     snackbar.setDuration(5000);
                     snackbar.show();
                  }
               } catch (Exception e) {
               }

            }
         }, IgnoreErrorListener.INSTANCE));
      } catch (Exception e) {
      }

   }

   /**
    * Relies on onCreate having created both fragments, which holds because onResume always follows
    * onCreate; each tab reloads its files whenever the activity comes back to the front.
    */
   private final void refreshFragments() {
      this.recentFragment.reloadFiles();
      this.savedFragment.reloadFiles();
   }

   /**
    * Called from onCreate with the flag's start-up value and again once the server response sets
    * it. Example: sharing enabled but a launch intent found for the story_link package gives
    * VISIBLE first, then GONE.
    */
   private final void refreshPromoButton() {
      View fabPromo = this.findCachedViewById(R.id.fabPromo);
      int visibility;
      if (ShareHelper.accessor.getSharingEnabled()) {
         visibility = View.VISIBLE;
      } else {
         visibility = View.GONE;
      }

      fabPromo.setVisibility(visibility);

      try {
         // Hide the promotion when the promoted app is already installed
         Intent launchIntent = this.getPackageManager().getLaunchIntentForPackage(this.getResources().getString(R.string.story_link));
         if (launchIntent != null) {
            fabPromo.setVisibility(View.GONE);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Called at start-up and from the GRANT snackbar; the result arrives in
    * onRequestPermissionsResult, where WRITE, listed first, decides whether the snackbar appears.
    */
   private final void requestStoragePermission() {
      ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, 1);
   }

   /**
    * Posts to the main looper, so DelayedPromoTask runs on the UI thread 20 000 ms later even
    * though this is called from a worker thread.
    */
   private final void schedulePromo() {
      (new Handler(Looper.getMainLooper())).postDelayed(DelayedPromoTask.INSTANCE, 20000L);
   }

   /**
    * Works like the cache in ImageStatus: one findViewById per id, then the stored view; a stored
    * null is looked up again.
    */
   public View findCachedViewById(int id) {
      if (this.cachedViews == null) {
         this.cachedViews = new HashMap();
      }

      View view = (View)this.cachedViews.get(id);
      if (view == null) {
         view = this.findViewById(id);
         this.cachedViews.put(id, view);
      }

      return view;
   }

   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_main);
      this.setSupportActionBar((Toolbar)this.findCachedViewById(R.id.toolbar));
      ActionBar actionBar = this.getSupportActionBar();
      if (actionBar != null) {
         actionBar.setTitle("");
      }

      this.checkStoragePermission();
      // Kotlin's thread starts a non-daemon thread at once with default name and priority (-1
      // leaves priority unset), so ad setup does not hold up the layout work below.
      ThreadsKt.thread(true, false, null, null, -1, () -> {
         MobileAds.initialize(MainActivity.this, AdInitNoOpListener.INSTANCE);
         return Unit.INSTANCE;
      });
      this.recentFragment = RecentFragment.Companion.newInstance();
      this.savedFragment = SavedFragment.Companion.newInstance();
      FragmentManager fragmentManager = this.getSupportFragmentManager();
      ViewPagerAdapter adapter = new ViewPagerAdapter(fragmentManager);
      adapter.addFragment(this.recentFragment);
      adapter.addFragment(this.savedFragment);
      ViewPager viewPager = (ViewPager)this.findCachedViewById(R.id.view_pager);
      // With two pages, a limit of 2 keeps both fragments alive while either tab is shown, so
      // switching tabs does not recreate them.
      viewPager.setOffscreenPageLimit(2);
      viewPager.setAdapter(adapter);
      TabLayout tabs = this.findViewById(R.id.tabs);
      // Tabs are built from the adapter's pages in the order added, so the recent fragment is the
      // first tab.
      tabs.setupWithViewPager(viewPager);
      tabs.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.white));
      // Normal and selected text share one color, so only the indicator marks the active tab.
      tabs.setTabTextColors(ContextCompat.getColor(this, R.color.white), ContextCompat.getColor(this, R.color.white));
      this.findCachedViewById(R.id.fabPromo).setOnClickListener(new View.OnClickListener() {
         public final void onClick(View view) {
            try {
               Snackbar snackbar = Snackbar.make(MainActivity.this.findCachedViewById(R.id.mainLayout), "Install Instagram post, reels, tv & story saver", Snackbar.LENGTH_LONG);
               snackbar.setAction("INSTALL", new View.OnClickListener() {
                  public final void onClick(View view) {
                     MainActivity.this.shareHelper.openStoryLink(MainActivity.this);
                  }
               });
               snackbar.setActionTextColor(ContextCompat.getColor(MainActivity.this, R.color.brightYellow));
               snackbar.setDuration(5000);
               snackbar.show();
            } catch (Exception e) {
               e.printStackTrace();
            }

         }
      });
      // Sets the button from the sharing flag's start-up value, before the server reply can update
      // it.
      this.refreshPromoButton();
      ThreadsKt.thread(true, false, null, null, -1, () -> {
         // Init runs first on this thread, so getEnabled is read only after it; the how-to dialog
         // is shown only when that flag is set.
         TutorialPrefs.INSTANCE.init(MainActivity.this);
         if (FeatureFlags.INSTANCE.getEnabled()) {
            HowToDialog.factory.newInstance().show(MainActivity.this.getSupportFragmentManager(), "show");
         }
         return Unit.INSTANCE;
      });
      ThreadsKt.thread(true, false, null, null, -1, () -> {
         MainActivity.this.schedulePromo();
         return Unit.INSTANCE;
      });
      ThreadsKt.thread(true, false, null, null, -1, () -> {
         MainActivity.this.fetchUpdateInfo();
         return Unit.INSTANCE;
      });
   }

   public boolean onCreateOptionsMenu(Menu menu) {
      this.getMenuInflater().inflate(R.menu.option_menu, menu);
      return true;
   }

   public boolean onOptionsItemSelected(MenuItem item) {
      // Unknown ids fall through untouched; every path ends in the superclass call, whose value is
      // returned.
      switch(item.getItemId()) {
      case R.id.mHelp:
         HowToDialog.factory.newInstance().show(this.getSupportFragmentManager(), "show");
         break;
      case R.id.mMoreApps:
         this.shareHelper.openMoreApps(this);
         break;
      case R.id.mPrivacy:
         this.shareHelper.openPrivacyPolicy(this);
         break;
      case R.id.mRate:
         this.shareHelper.openAppPage(this);
      }

      return super.onOptionsItemSelected(item);
   }

   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      // Only the first result is checked, which is WRITE_EXTERNAL_STORAGE in the request order.
      // LENGTH_INDEFINITE keeps the snackbar up until it is acted on.
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
         Snackbar snackbar = Snackbar.make(this.findCachedViewById(R.id.mainLayout), "Permissions required, please grant", Snackbar.LENGTH_INDEFINITE);
         String action = "GRANT";
         View.OnClickListener listener = new View.OnClickListener() {
            public final void onClick(View view) {
               MainActivity.this.requestStoragePermission();
            }
         };
         snackbar.setAction(action, listener);
         snackbar.show();
      }

   }

   protected void onResume() {
      super.onResume();
      this.refreshFragments();
   }
}
