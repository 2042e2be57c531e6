/*
 * Edit screen that loops the incoming "VideoPath" video, scaled to fit its frame, and routes
 * onward. The music and filter buttons open their activities with the same path. The Save button
 * opens ShareVideoActivity after raising the static ThirdFb flag, which lets that screen show its
 * delayed Facebook interstitial. The static videoEditorActivity reference set in onCreate lets
 * ShareVideoActivity.closeAll finish this screen. A separate copy routine, saveFile with its
 * saveVideoFile AsyncTask, copies the video into an app folder and registers it with MediaStore,
 * and oneTimeSave makes further calls after a successful copy only report it as already saved.
 */
package melvinex.videomaker.slowmotion.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.annotation.Nullable;
import com.google.android.material.snackbar.Snackbar;
import androidx.core.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Locale;

import melvinex.videomaker.slowmotion.R;

public class VideoEditorActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "VideoEditorActivity";
    /**
     * Holds the latest created instance so other screens can finish it.
     */
    public static VideoEditorActivity videoEditorActivity;
    private RelativeLayout videoLayout;
    /**
     * Set true by the Save button and cleared by ShareVideoActivity when its Facebook interstitial
     * is dismissed.
     */
    public static boolean ThirdFb = false;

    private VideoView mVideoView;
    private ImageView btnAddMusic, btnAddFilter;
    private ImageView btnSave, btnBack;
    private ProgressDialog mProgressDialog;
    private TextView toolbarTitle;
    /**
     * 0 means no save has succeeded yet. saveFile sets it to 1 before copying, and the task resets
     * it to 0 on failure so the save can be retried.
     */
    private int oneTimeSave = 0;
    private String videoInputPath = "";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videosave_activity);
        videoEditorActivity = this;
        if (getIntent().getExtras() != null) {
            videoInputPath = getIntent().getExtras().getString("VideoPath");
        }
        findView();

        try {
            if (videoInputPath != null) {
                if (videoInputPath.equals("")) {
                    Log.e(TAG, "onCreate: null path");
                } else {
                    File file = new File(videoInputPath);
                    // Playback is set up only for an existing file; a missing file only logs, and
                    // the view stays empty.
                    if (file.exists()) {
                        mVideoView.setVideoPath(videoInputPath);
                        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                // Same fit-to-frame scaling as in ShareVideoActivity: a 1920x1080
                                // video in a 1080x1500 frame becomes 1080 wide and about 607 high.
                                float videoRatio = mp.getVideoWidth() / (float) mp.getVideoHeight();

                                int pLayoutWidth = videoLayout.getWidth();
                                int pLayoutHeight = videoLayout.getHeight();


                                float pLayoutRatio = pLayoutWidth / (float) pLayoutHeight;

                                ViewGroup.LayoutParams lp = mVideoView.getLayoutParams();
                                if (videoRatio > pLayoutRatio) {

                                    lp.width = pLayoutWidth;
                                    lp.height = (int) ((float) pLayoutWidth / videoRatio);
                                } else {
                                    // fit to the layout height, width follows the video ratio
                                    lp.width = (int) ((float) pLayoutHeight * videoRatio);
                                    lp.height = pLayoutHeight;
                                }
                                mVideoView.setLayoutParams(lp);
                                mp.start();
                            }
                        });
                        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // Restarts the player at the end so the video loops.
                                mp.start();
                            }
                        });
                    } else {
                        Log.e(TAG, "onCreate: ");
                    }

                }

            }


        } catch (Exception e) {
            Log.e(TAG, "onCreate: " + e);
        }

    }


    @SuppressLint({"WrongConstant", "ResourceType"})
    private void findView() {
        videoLayout = findViewById(R.id.videoLayout);
        mVideoView = findViewById(R.id.videoview);
        btnAddMusic = findViewById(R.id.btnAddMusic);
        btnAddFilter = findViewById(R.id.btnAddFilter);
        btnBack = findViewById(R.id.btnBack);
        btnSave = findViewById(R.id.btnSave);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        toolbarTitle.setText("Edit");
        btnSave.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnAddMusic.setOnClickListener(this);
        btnAddFilter.setOnClickListener(this);
        ViewGroup content = findViewById(android.R.id.content);
        setMyFont((content));
        toolbarTitle.setTypeface(setBoldFont());
    }


    /**
     * The spinner is shown before the guard check, so a repeat call briefly shows it and then
     * dismisses it next to the "File Already Saved" message.
     */
    private void saveFile(View view) {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(R.string.loader_message));
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        Drawable drawable = new ProgressBar(this).getIndeterminateDrawable().mutate();
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        mProgressDialog.setIndeterminateDrawable(drawable);
        mProgressDialog.show();
        // Setting the flag before the copy starts means a second tap during the copy already
        // counts as saved.
        if (oneTimeSave == 0) {
            oneTimeSave = 1;
            saveVideoFile(videoInputPath, view);

        } else {
            mProgressDialog.dismiss();
            Snackbar.make(view, "File Already Saved", Snackbar.LENGTH_LONG).show();
        }
    }


    private void saveVideoFile(String videoPath, View view) {
        new saveVideoFile(videoPath, view).execute("");
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.btnAddMusic:

                // Music editing opens only for a non-empty, non-null path; otherwise the tap only
                // logs.
                if (videoInputPath != null && !videoInputPath.equals("")) {

                    openMusicActivity();

                } else {
                    Log.e(TAG, "null path: ");
                }

                break;

            case R.id.btnAddFilter:

                openFilterctivity();
                break;
            case R.id.btnBack:

                onBackPressed();
                break;
            case R.id.btnSave:

                // Raising the flag before starting the share screen lets that screen's delayed
                // runnable show the Facebook interstitial.
                ThirdFb = true;
                shareVideo();

                break;
        }
    }

    private void openMusicActivity() {
        Intent intent = new Intent(this, VideoMusicActivity.class);
        intent.putExtra("VideoPath", videoInputPath);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void openFilterctivity() {
        Intent intent = new Intent(this, VideoFilterActivity.class);
        intent.putExtra("VideoPath", videoInputPath);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void shareVideo() {
        Intent intent = new Intent(this, ShareVideoActivity.class);
        intent.putExtra("VideoPath", videoInputPath);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        deleteFile(videoInputPath);
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the looping playback after returning from another screen; onPause pauses it only
        // when it is playing.
        if (mVideoView != null)
            mVideoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.pause();
        }
    }


    /**
     * Runs the copy off the UI thread and reports the result back on the UI thread in
     * onPostExecute.
     */
    private class saveVideoFile extends AsyncTask<String, Void, Boolean> {
        String videoPath;
        View view;
        String savedPath;

        public saveVideoFile(String videoPath, View view) {
            this.videoPath = videoPath;
            this.view = view;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                FileInputStream fis = new FileInputStream(videoPath);
                // The destination is the SlowMotion app folder, then its Video subfolder, then a
                // file named VID_ followed by the current time in milliseconds and .mp4.
                savedPath = makeAppFolder("SlowMotion");
                savedPath = makeSubAppFolder(savedPath, "Video");
                savedPath = savedPath + "/VID_" + System.currentTimeMillis() + ".mp4";
                File exportedFile = new File(savedPath);
                FileOutputStream outFile = new FileOutputStream(savedPath);
                byte[] bArray;
                int bytes_read, buffer_size;
                buffer_size = 1024;
                bArray = new byte[buffer_size];
                // Copies in 1024-byte chunks until read returns -1 at end of file; for example, a
                // 2500-byte file is read as 1024, 1024 and 452 bytes.
                while ((bytes_read = fis.read(bArray)) > 0) {
                    outFile.write(bArray, 0, bytes_read);
                }
                fis.close();
                outFile.close();

                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.TITLE, exportedFile.getName());
                values.put(MediaStore.Video.Media.DESCRIPTION, exportedFile.getName());
                values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
                // The bucket id is the hash of the lowercased full path, and the display name is
                // the lowercased file name.
                values.put(MediaStore.Video.Media.BUCKET_ID, exportedFile.toString().toLowerCase(Locale.US)
                        .hashCode());
                values.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, exportedFile.getName().toLowerCase(Locale.US));
                values.put("_data", exportedFile.getAbsolutePath());
                ContentResolver cr = getContentResolver();
                // Inserting the row makes the copied file visible to gallery apps that query the
                // MediaStore video collection.
                cr.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

            } catch (Exception e) {
                e.printStackTrace();
                // Any failure in opening, copying or inserting resets the guard, so a later
                // saveFile call tries again.
                oneTimeSave = 0;
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Runs on the UI thread after the copy and shows "File Saved" or "Fail" on the view
            // that was tapped.
            mProgressDialog.dismiss();
            super.onPostExecute(aBoolean);
            Snackbar.make(view, aBoolean ? "File Saved" : "Fail", Snackbar.LENGTH_LONG).show();
        }
    }
}
