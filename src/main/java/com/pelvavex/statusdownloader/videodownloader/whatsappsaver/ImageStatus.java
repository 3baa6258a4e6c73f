/*
 * Full-screen viewer for one image whose filesystem path arrives in the FILE_NAME intent extra and
 * is loaded with Glide. Intent booleans decide whether the save and share buttons appear. Saving
 * copies the file into a WAStatus folder under the public Pictures directory, registers it with
 * the media scanner, shows SaveDialog with the copy's path and then may ask for a Play in-app
 * review. The review is asked for only after DelayedPromoTask has set the FeatureFlags shown flag.
 * Sharing is handed to ShareHelper with the same path.
 */
package com.pelvavex.statusdownloader.videodownloader.whatsappsaver;

import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

import java.io.File;
import java.util.HashMap;

import kotlin.io.ConstantsKt;
import kotlin.io.FilesKt;

public final class ImageStatus extends AppCompatActivity {
   private final ShareHelper shareHelper = new ShareHelper();
   /**
    * Computed when the activity object is built; every saved copy lands here under its source file
    * name.
    */
   private final String saveDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + "/WAStatus";
   /**
    * Set to the target of the latest save tap, whether or not a copy was made.
    */
   private File destFile;
   private HashMap cachedViews;

   /**
    * A missing extra defaults to false, so both buttons stay hidden unless the caller asks for
    * them.
    */
   private void setButtonVisibility() {
      boolean showButton = this.getIntent().getBooleanExtra("SAVE_BUTTON", false);
      if (showButton) {
         this.findCachedViewById(R.id.btSave).setVisibility(View.VISIBLE);
      } else {
         this.findCachedViewById(R.id.btSave).setVisibility(View.GONE);
      }

      showButton = this.getIntent().getBooleanExtra("SHARE_BUTTON", false);
      if (showButton) {
         this.findCachedViewById(R.id.btShare).setVisibility(View.VISIBLE);
      } else {
         this.findCachedViewById(R.id.btShare).setVisibility(View.GONE);
      }

   }

   /**
    * Runs after every save tap but does nothing until the shown flag is set, which
    * DelayedPromoTask does 20 s after MainActivity's onCreate. Review info is requested first; the
    * flow is launched only when that request succeeds, and its outcome goes to
    * ReviewCompleteListener, which ignores it.
    */
   private final void requestReview() {
      if (FeatureFlags.INSTANCE.getShown()) {
         final ReviewManager manager = ReviewManagerFactory.create(this);
         Task<ReviewInfo> reviewRequest = manager != null ? manager.requestReviewFlow() : null;
         if (reviewRequest != null) {
            reviewRequest.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
               @Override
               public final void onComplete(Task<ReviewInfo> request) {
                  if (request.isSuccessful()) {
                     ReviewInfo reviewInfo = request.getResult();
                     Task<Void> flow = manager.launchReviewFlow(ImageStatus.this, reviewInfo);
                     flow.addOnCompleteListener(ReviewCompleteListener.INSTANCE);
                  }

               }
            });
         }
      }

   }

   /**
    * The first call for an id runs findViewById and stores the view in a lazily created map; later
    * calls return the stored view. A null result is stored too, but since get then returns null it
    * is looked up again next time.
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
      final String fileName;
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_image_status);

      // An exception anywhere in this setup, such as in view lookup or Glide, silently ends the
      // remaining setup, so later buttons are left without listeners.
      try {
         this.setButtonVisibility();
         // Read once here; both click handlers capture this same path.
         fileName = this.getIntent().getStringExtra("FILE_NAME");
         Glide.with(this).load(fileName).into((ImageView)this.findCachedViewById(R.id.imageView));
         this.findCachedViewById(R.id.btSave).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
               File sourceFile = new File(fileName);
               // Example: a source ending in /a.jpg becomes saveDir/a.jpg, so two sources with the
               // same file name map to one target.
               File target = new File(ImageStatus.this.saveDir + "/" + sourceFile.getName());
               ImageStatus.this.destFile = target;
               // An existing target is neither copied over nor rescanned, yet the dialog and
               // review request below still run.
               if (!target.exists()) {
                  // Kotlin's copyTo with its default buffer size; creates missing parent folders.
                  // A failed copy (source removed, no storage permission) ends the tap with no dialog.
                  try {
                     FilesKt.copyTo(sourceFile, target, true, ConstantsKt.DEFAULT_BUFFER_SIZE);
                  } catch (Exception e) {
                     return;
                  }
                  String[] paths = new String[]{target.getAbsolutePath()};
                  // Registers the copy with the media store so gallery apps list it without
                  // waiting for a full rescan; a null MIME type is taken from the extension.
                  MediaScannerConnection.scanFile(ImageStatus.this, paths, null, null);
               }

               String absolutePath = target.getAbsolutePath();
               // The dialog gets the copy's path, not the source's.
               SaveDialog dialog = SaveDialog.factory.newInstance(absolutePath);
               dialog.show(ImageStatus.this.getSupportFragmentManager(), "SaveDialog");
               ImageStatus.this.requestReview();
            }
         });
         this.findCachedViewById(R.id.btShare).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
               ImageStatus.this.shareHelper.shareImage(ImageStatus.this, fileName);
            }
         });
      } catch (Exception e) {
      }

   }
}
