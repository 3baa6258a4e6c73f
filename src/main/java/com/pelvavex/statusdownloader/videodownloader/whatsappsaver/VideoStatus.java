/*
 * An activity that plays a video whose path arrives as the FILE_NAME intent extra, with Save and
 * Share buttons that the SAVE_BUTTON and SHARE_BUTTON extras show or hide. Save copies the file
 * into a WAStatus folder under the public Pictures directory unless a file of that name is already
 * there, then opens SaveDialog with the copy's path and may request an in-app review. Share hands
 * the original path to ShareHelper. Any exception during setup in onCreate ends setup at that
 * point with no error shown.
 */
package com.pelvavex.statusdownloader.videodownloader.whatsappsaver;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

import java.io.File;
import java.util.HashMap;
import java.util.Objects;

import kotlin.io.ConstantsKt;
import kotlin.io.FilesKt;

public final class VideoStatus extends AppCompatActivity {
    /**
     * Set on every Save tap to the copy's target and read back by the same listener afterwards.
     */
    private File destFile;
    private HashMap viewCache;
    private final ShareHelper shareHelper = new ShareHelper();
    /**
     * Built once per activity instance; e.g. with Pictures at /storage/emulated/0/Pictures it
     * becomes /storage/emulated/0/Pictures/WAStatus. The folder is not created here, and
     * FilesKt.copyTo creates missing parent folders on the first save.
     */
    private final String saveDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString()
            + "/WAStatus";

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_video_status);
        try {
            // Runs before the path is read, so the buttons already have the visibility the extras
            // ask for even if later setup throws.
            applyButtonVisibility();
            final String fileName = getIntent().getStringExtra("FILE_NAME");
            // A missing FILE_NAME extra makes Uri.parse throw, and the outer catch absorbs it
            // before any listener is attached.
            Uri parse = Uri.parse(fileName);
            ((VideoView) findCachedView(R.id.videoView)).setVideoURI(parse);
            MediaController mediaController = new MediaController(this);
            ((VideoView) findCachedView(R.id.videoView)).setMediaController(mediaController);
            // Anchors the playback controls to the video view so they appear over it.
            mediaController.setAnchorView(findCachedView(R.id.videoView));
            ((VideoView) findCachedView(R.id.videoView)).start();
            findCachedView(R.id.btSave).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    String str = fileName;
                    Objects.requireNonNull(str);
                    File file = new File(str);
                    // The copy keeps the source name, e.g. ".../abc.mp4" is saved as saveDir
                    // + "/abc.mp4".
                    VideoStatus.setDestFile(VideoStatus.this, new File(VideoStatus.getSaveDir(VideoStatus.this) + "/" + file.getName()));
                    // When a file of that name already exists, the copy and the scan are both
                    // skipped and the existing file is offered in the dialog as if just saved.
                    if (!VideoStatus.getDestFile(VideoStatus.this).exists()) {
                        // overwrite allowed, default 8 KiB copy buffer; a failed copy (source
                        // removed, no storage permission) ends the tap with no dialog.
                        try {
                            FilesKt.copyTo(file, VideoStatus.getDestFile(VideoStatus.this), true, ConstantsKt.DEFAULT_BUFFER_SIZE);
                        } catch (Exception e) {
                            return;
                        }
                        // Registers the new file with the media scanner so it becomes visible to
                        // gallery apps; a null MIME type is taken from the extension.
                        MediaScannerConnection.scanFile(VideoStatus.this, new String[]{VideoStatus.getDestFile(VideoStatus.this).getAbsolutePath()}, null, null);
                    }
                    String absolutePath = VideoStatus.getDestFile(VideoStatus.this).getAbsolutePath();
                    // The dialog gets the copy's path, so sharing from it shares the saved file
                    // rather than the source.
                    SaveDialog.factory.newInstance(absolutePath).show(VideoStatus.this.getSupportFragmentManager(), "SaveDialog");
                    VideoStatus.triggerReview(VideoStatus.this);
                }
            });
            findCachedView(R.id.btShare).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    Objects.requireNonNull(fileName);
                    // Shares the source path directly; nothing is copied for this button.
                    VideoStatus.getShareHelper(VideoStatus.this).shareImage(VideoStatus.this, fileName);
                }
            });
        } catch (Exception unused) {
        }
    }

    /**
     * Static accessors let the anonymous click listeners reach the activity's private fields and
     * methods.
     */
    public static final File getDestFile(VideoStatus videoStatus) {
        return videoStatus.destFile;
    }

    public static final String getSaveDir(VideoStatus videoStatus) {
        return videoStatus.saveDir;
    }

    public static final ShareHelper getShareHelper(VideoStatus videoStatus) {
        return videoStatus.shareHelper;
    }

    public static final void setDestFile(VideoStatus videoStatus, File file) {
        videoStatus.destFile = file;
    }

    public static final void triggerReview(VideoStatus videoStatus) {
        videoStatus.requestInAppReview();
    }

    private final void applyButtonVisibility() {
        // Both extras default to false, so a caller that sends neither gets a player with no
        // buttons.
        boolean showSave = getIntent().getBooleanExtra("SAVE_BUTTON", false);
        boolean showShare = getIntent().getBooleanExtra("SHARE_BUTTON", false);
        if (showSave) {
            findCachedView(R.id.btSave).setVisibility(View.VISIBLE);
        } else {
            findCachedView(R.id.btSave).setVisibility(View.GONE);
        }
        if (showShare) {
            findCachedView(R.id.btShare).setVisibility(View.VISIBLE);
            return;
        }
        findCachedView(R.id.btShare).setVisibility(View.GONE);
    }

    private final void requestInAppReview() {
        // Proceeds only once FeatureFlags.shown has been set true; it starts false.
        if (FeatureFlags.INSTANCE.getShown()) {
            final ReviewManager manager = ReviewManagerFactory.create(this);
            Task<ReviewInfo> request = manager != null ? manager.requestReviewFlow() : null;
            if (request != null) {
                request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                    @Override
                    public final void onComplete(Task<ReviewInfo> task) {
                        // A failed request ends silently; on success the flow is launched with the
                        // returned ReviewInfo, and its outcome goes to the listener that takes no
                        // action.
                        if (task.isSuccessful()) {
                            ReviewInfo reviewInfo = task.getResult();
                            Task<Void> flow = manager.launchReviewFlow(VideoStatus.this, reviewInfo);
                            flow.addOnCompleteListener(ReviewFlowListener.INSTANCE);
                        }
                    }
                });
            }
        }
    }

    // Looks a view up once and keeps it for later calls.
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        // Searches the activity's content, so it finds views once setContentView has run; an id
        // not found caches null and is searched again on the next call.
        View findViewById = findViewById(i);
        this.viewCache.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }
}
