/*
 * Lets the user pick an image overlay from a horizontal list, previews it over a looping video,
 * and on save burns the chosen image into the video with FFmpeg. onCreate reads the input path,
 * builds the thumbnail, duration, display size and filter arrays, sets up the preview and adapter,
 * reads the video's dimensions and loads the FFmpeg binary. A tap in the adapter stores the chosen
 * index, which the save button later uses to scale the overlay PNG to the video size, write it out
 * and run the encode. On success the input is removed, the running VideoEditorActivity is finished
 * and a new one opens on the output. A receiver registered in onResume and unregistered in
 * onDestroy rebuilds the adapter when a package-specific USER_ACTION broadcast arrives.
 */
package melvinex.videomaker.slowmotion.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import melvinex.videomaker.slowmotion.R;
import melvinex.videomaker.slowmotion.adapter.VideoFilterAdapter;
import melvinex.videomaker.slowmotion.callback.SingleCallback;
import melvinex.videomaker.slowmotion.utils.ConstantFlag;
import melvinex.videomaker.slowmotion.utils.Preferenc;
import melvinex.videomaker.slowmotion.utils.VideoControl;

/**
 * Both the list views and the selection index are static, so the adapter and other classes can
 * reach them without a reference to this activity.
 */
public class VideoFilterActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "VideoFilterActivity";

    public static RecyclerView mRecyclerView;
    public static VideoFilterAdapter videoFilterAdapter;
    public static ImageView overlayIv;
    /**
     * Index into effectsArr of the chosen overlay, with -1 meaning none; executeCutVideoCommand
     * refuses to encode while it is -1. Being static, it would outlive the screen, so onCreate
     * sets it back to -1 and each screen starts with none chosen.
     */
    public static int checkEffectSelectedOrNot = -1;
    private RecyclerView.LayoutManager filterLayoutManager;
    private Integer[] effectsArr;
    private boolean[] unlockArr;
    private String[] filtername;
    private String rotation;
    private ImageView btnBack;
    private ImageView btn_save;
    public static TextView toolbarTitle;
    /**
     * Rebuilds the layout manager and adapter from the arrays and thumbnail prepared in onCreate,
     * so it relies on onCreate having already run.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("FilterActivity_Key").equals(this.getClass())) {
                mRecyclerView.setHasFixedSize(true);
                filterLayoutManager = new LinearLayoutManager(VideoFilterActivity.this, LinearLayoutManager.HORIZONTAL, false);
                mRecyclerView.setLayoutManager(filterLayoutManager);
            } else {
                mRecyclerView.setHasFixedSize(true);
                filterLayoutManager = new LinearLayoutManager(VideoFilterActivity.this, LinearLayoutManager.HORIZONTAL, false);
                mRecyclerView.setLayoutManager(filterLayoutManager);
            }
            videoFilterAdapter = new VideoFilterAdapter(VideoFilterActivity.this, effectsArr, unlockArr, filtername, height, width, thumb);
            mRecyclerView.setAdapter(videoFilterAdapter);
            // Restores the list position saved under "UnlockFilterPosition", or the first item
            // when nothing was saved.
            mRecyclerView.scrollToPosition(preferenc.getInt("UnlockFilterPosition", 0));
            // Same selection handling as in onCreate; it must be attached again because the
            // adapter instance is new.
            videoFilterAdapter.setItemClickCallback(new SingleCallback<Boolean, Integer, Integer>() {
                @Override
                public void onSingleCallback(Boolean isUnlock, Integer pos, Integer unlockPos) {
                    // pos indexes effectsArr, so the preview overlay and the later encode both use
                    // the same drawable.
                    checkEffectSelectedOrNot = pos;
                    ConstantFlag.selectedEffect = pos;
                    overlayIv.setVisibility(View.VISIBLE);
                    overlayIv.setImageResource(effectsArr[pos]);
                    // Rebinds every row so the list redraws against the new selection.
                    videoFilterAdapter.notifyDataSetChanged();
                }
            });
        }
    };
    private FFmpeg ffmpeg;
    private ProgressDialog progressDialog;
    private int height, width;
    private Preferenc preferenc;
    private VideoView videoView;
    private RelativeLayout mRelativeLayout;
    private String outputPath = null;
    private Bitmap thumb = null;
    private long durationInMs;
    private int vidHeight, vidWidth;
    private String videoInputPath = null;
    private String waterMarkerPath = null;

    @Override
    @SuppressLint("ResourceType")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.videofilter);

        preferenc = new Preferenc(getApplicationContext());
        checkEffectSelectedOrNot = -1;

        Intent i = getIntent();
        if (i != null) {
            videoInputPath = i.getStringExtra("VideoPath");
            // The thumbnail goes to the adapter, and the duration becomes the denominator of the
            // progress percentage during encoding.
            thumb = ThumbnailUtils.createVideoThumbnail(videoInputPath, MediaStore.Images.Thumbnails.MINI_KIND);
            durationInMs = VideoControl.getDuration(this, Uri.parse(videoInputPath));
        }

        Display display = getWindowManager().getDefaultDisplay();
        // Screen size is only passed to the adapter; the preview is sized from the container in
        // onPrepared.
        height = display.getHeight();
        width = display.getWidth();

        effectsArr = getFilterImages();
        unlockArr = getUnLockedFilter();
        filtername = getFilterName();

        btnBack = findViewById(R.id.close_btn_images);
        btn_save = findViewById(R.id.btn_save);
        videoView = findViewById(R.id.videoview);
        overlayIv = findViewById(R.id.overlay_iv);
        mRelativeLayout = findViewById(R.id.videoLayout);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        setMyFont(findViewById(android.R.id.content));
        toolbarTitle.setTypeface(setBoldFont());
        videoView.setVideoPath(videoInputPath);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Fits the video inside the container while keeping its aspect ratio. Example: a
                // 1920x1080 video gives 1.778, and a 1080x1500 container gives 0.72; the video is
                // wider, so the width is 1080 and the height is 1080 / 1.778 = 607.
                float videoProportion = (float) mp.getVideoWidth() / (float) mp.getVideoHeight();

                int screenWidth = mRelativeLayout.getWidth();
                int screenHeight = mRelativeLayout.getHeight();

                float screenProportion = (float) screenWidth / (float) screenHeight;
                ViewGroup.LayoutParams lp = videoView.getLayoutParams();

                if (videoProportion > screenProportion) {
                    lp.width = screenWidth;
                    lp.height = (int) ((float) screenWidth / videoProportion);
                } else {
                    lp.width = (int) (videoProportion * (float) screenHeight);
                    lp.height = screenHeight;
                }
                videoView.setLayoutParams(lp);
                // The overlay gets the same params, so it covers exactly the area where the video
                // is drawn.
                overlayIv.setLayoutParams(lp);
                videoView.start();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Restarting on completion makes the preview loop.
                mediaPlayer.start();
            }
        });

        btnBack.setOnClickListener(this);
        btn_save.setOnClickListener(this);

        mRecyclerView = findViewById(R.id.font_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        filterLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(filterLayoutManager);
        videoFilterAdapter = new VideoFilterAdapter(this, effectsArr, unlockArr, filtername, height, width, thumb);
        mRecyclerView.setAdapter(videoFilterAdapter);
        videoFilterAdapter.setItemClickCallback(new SingleCallback<Boolean, Integer, Integer>() {
            @Override
            public void onSingleCallback(Boolean isUnlock, Integer pos, Integer unlockPos) {
                checkEffectSelectedOrNot = pos;
                ConstantFlag.selectedEffect = pos;
                overlayIv.setVisibility(View.VISIBLE);
                overlayIv.setImageResource(effectsArr[pos]);
                videoFilterAdapter.notifyDataSetChanged();
            }
        });

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.apply_loader));
        progressDialog.setCancelable(false);

        gettingVideoDimension(videoInputPath);
        loadFFMpegBinary();

    }
    /**
     * Writes the array length under "unlockFilter" and each value under "unlockFilter_" plus its
     * index in the "unlockFilter" preferences file; commit writes synchronously and returns
     * whether the write succeeded.
     */
    public boolean storeArray(boolean[] array) {

        SharedPreferences pref = getSharedPreferences("unlockFilter", MODE_PRIVATE);
        SharedPreferences.Editor edt = pref.edit();

        //  Set the size of the array
        edt.putInt("unlockFilter", array.length);

        //  Store each boolean in the edt
        for (int i = 0; i < array.length; i++) {
            edt.putBoolean("unlockFilter_" + i, array[i]);
        }

        return edt.commit();
    }

    /**
     * Reads back what storeArray wrote. If nothing was stored the size is 0 and an empty array is
     * returned; any missing entry reads as false.
     */
    public boolean[] get_Unlock_Filter() {
        SharedPreferences pref = getSharedPreferences("unlockFilter", MODE_PRIVATE);

        //  Get the size of the array
        int size = pref.getInt("unlockFilter", 0);

        boolean array[] = new boolean[size];

        //  Get each bool from the shared pref
        for (int i = 0; i < size; i++) {
            array[i] = pref.getBoolean("unlockFilter_" + i, false);
        }

        return array;
    }

    private void gettingVideoDimension(String path) {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            // Integer.parseInt throws NumberFormatException when a key is absent, and that is a
            // subclass of IllegalArgumentException, so it is caught here and the dimensions keep
            // their previous values.
            retriever.setDataSource(path);
            vidHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            vidWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            // String.valueOf turns a missing rotation into the text "null", which matches neither
            // "90" nor "270" and so is treated as unrotated.
            rotation = String.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * FFmpeg.getInstance hands back the library's shared instance. The load handler is empty, so
     * load results are ignored, and only an unsupported device is acted on, through a dialog that
     * closes the activity.
     */
    private void loadFFMpegBinary() {
        if (ffmpeg == null) {
            Log.d(TAG, "ffmpeg : null");
            ffmpeg = FFmpeg.getInstance(this);
        }
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler());
        } catch (FFmpegNotSupportedException e) {
            showUnsupportedExceptionDialog();
        }
    }

    @SuppressLint("ResourceType")
    private void showUnsupportedExceptionDialog() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getResources().getString(R.string.device_not_supported))
                .setMessage(getResources().getString(R.string.device_not_supported_message))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        VideoFilterActivity.this.finish();
                    }
                })
                .create()
                .show();

    }

    private void executeCutVideoCommand() {
        // The dialog is shown and the preview paused before checking the selection, so the
        // no-selection branch must dismiss it again.
        progressDialog.show();
        if (videoView != null) {
            videoView.pause();
        }
        if (checkEffectSelectedOrNot == -1) {
            Toast.makeText(getApplicationContext(), "Please select atleast one filter effect", Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
        } else {
            Bitmap bitmap;
            // The metadata width and height are before rotation, while FFmpeg rotates the input
            // frames by default. A 1920x1080 clip tagged 90 is therefore scaled to 1080x1920.
            // Because the overlay matches the frame size, both overlay offsets work out to 0 and
            // the image covers the whole frame.
            if (rotation.equals("90") || rotation.equals("270")) {
                bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), effectsArr[checkEffectSelectedOrNot]), vidHeight, vidWidth, false);
            } else {
                bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), effectsArr[checkEffectSelectedOrNot]), vidWidth, vidHeight, false);
            }

            File extStore = Environment.getExternalStorageDirectory();
            // The same file name is used on every save, so each run overwrites the previous
            // overlay. A write failure ends the save with "Fail" instead of encoding whatever file
            // is at that path.
            File outputFile = new File(extStore.getAbsolutePath().toString(), "fx_filter.PNG");
            try {
                FileOutputStream fos = new FileOutputStream(outputFile);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
                progressDialog.dismiss();
                Toast.makeText(this, "Fail", Toast.LENGTH_SHORT).show();
                return;
            }

            waterMarkerPath = outputFile.getAbsolutePath();

            // The millisecond timestamp gives each save its own file under the app's Video folder.
            outputPath = makeSubAppFolder(makeAppFolder("SlowMotion"), "Video") + "/" + "Vid_" + System.currentTimeMillis() + ".mp4";

            // Overlay the filter image on the bottom-right corner of the video and re-encode
            String[] complexCommand = new String[]{
                    "-y", "-i", videoInputPath, "-i", waterMarkerPath,
                    "-filter_complex", "overlay=main_w-overlay_w:main_h-overlay_h",
                    "-r", "30", "-b:v", "5000k", "-minrate", "5000k", "-maxrate", "5000k",
                    "-vcodec", "mpeg4", "-acodec", "copy", "-ab", "48000", "-ac", "2", "-ar", "22050",
                    "-c:v", "libx264", "-preset", "superfast",
                    outputPath};

            if (complexCommand.length != 0) {
                execFFmpegBinary(complexCommand);
            } else {
                progressDialog.dismiss();
                Toast.makeText(this, getString(R.string.empty_command_toast), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The handler drives the UI: start shows the dialog, progress updates it as a percentage,
     * success replaces the editor screen and finish dismisses the dialog. If a command is already
     * running the call is only logged.
     */
    private void execFFmpegBinary(final String[] command) {
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String s) {
                    progressDialog.dismiss();
                    Log.d(TAG, "FAILED with output : " + s);
                    // On failure the preview is resumed so the user can pick again.
                    Toast.makeText(VideoFilterActivity.this, "Fail", Toast.LENGTH_SHORT).show();
                    if (videoView != null) {
                        videoView.start();
                    }
                }

                @SuppressLint("WrongConstant")
                @Override
                public void onSuccess(String s) {
                    Log.d(TAG, "SUCCESS with output : " + s);
                    progressDialog.dismiss();
                    // The input is removed only after a successful encode, so a failure leaves the
                    // source video in place.
                    deleteFile(videoInputPath);
                    deleteVideoContentUri(getApplicationContext(), new File(videoInputPath));
                    // The existing editor is finished before a new one is started with the output
                    // path, so only one editor stays open, now showing the filtered video.
                    VideoEditorActivity.videoEditorActivity.finish();
                    Intent intent = new Intent(VideoFilterActivity.this, VideoEditorActivity.class);
                    intent.putExtra("VideoPath", outputPath);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onProgress(String s) {
                    Log.d(TAG, "progress : " + s);
                    // Takes the 11 characters after the last "time=", a timestamp such as
                    // 00:00:05.00, and converts it to milliseconds. Example: 5000 ms of a 20000 ms
                    // clip gives 0.25 * 100, shown as 25%; the int cast drops any fraction.
                    if (s.contains("time=")) {
                        progressDialog.setMessage("Please wait. " + (int) ((VideoControl.progressDurationInMs(s.substring(s.lastIndexOf("time=") + 5, s.lastIndexOf("time=") + 16)) / (double) durationInMs) * 100.0) + "%             ");
                    }
                }

                @Override
                public void onStart() {
                    Log.d(TAG, "Started command : ffmpeg " + command);
                    // Resets the message so an earlier percentage is not shown at the start of a
                    // new run.
                    progressDialog.setMessage(getResources().getString(R.string.apply_loader));
                    progressDialog.show();
                }

                @Override
                public void onFinish() {
                    Log.d(TAG, "Finished command : ffmpeg " + command);
                    // Runs after both success and failure, so the dialog never stays up once
                    // FFmpeg exits.
                    progressDialog.dismiss();
                }

            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            Log.e(TAG, "execFFmpegBinary: " + e);
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The close button goes through onBackPressed, and the save button starts the encode.
        switch (v.getId()) {
            case R.id.close_btn_images:
                onBackPressed();
                break;
            case R.id.btn_save:
                executeCutVideoCommand();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing here and resuming in onResume keeps the preview from playing while the activity
        // is hidden.
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Only broadcasts whose action is the package name plus ".USER_ACTION" reach the receiver.
        // Registration happens on every resume, while unregistering happens once in onDestroy.
        registerReceiver(broadcastReceiver, new IntentFilter(getPackageName() + ".USER_ACTION"));
        super.onResume();
        if (videoView != null) {
            videoView.resume();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
