package melvinex.videomaker.slowmotion.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.Nullable;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import melvinex.videomaker.slowmotion.R;
import melvinex.videomaker.slowmotion.utils.VideoControl;

/** Plays the video of the intent's data Uri at a chosen speed and writes it at that speed for VideoEditorActivity. */
public class VideoSpeedOldActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "VideoSpeedOldActivity";
    public static VideoSpeedOldActivity videoSpeedOldActivity;

    private static final float[] SPEEDS = {0.25f, 0.5f, 0.75f, 1.0f, 1.5f, 2.0f};
    private static final int[] SPEED_IDS = {R.id.speed_025, R.id.speed_05, R.id.speed_075, R.id.speed_1, R.id.speed_15, R.id.speed_2};

    private final TextView[] speedButtons = new TextView[SPEED_IDS.length];
    private float speed = 0.5f;
    private Uri mVideoUri;
    private String videoInputPath;
    private String videoOutputPath;
    private long durationInMs;
    private VideoView videoView;
    private RelativeLayout videoLayout;
    private MediaPlayer mediaPlayer;
    private FFmpeg ffmpeg;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_speed);
        videoSpeedOldActivity = this;
        mVideoUri = getIntent().getData();
        videoInputPath = convertMediaUriToPath(mVideoUri);
        durationInMs = VideoControl.getDuration(this, mVideoUri);

        videoLayout = findViewById(R.id.videoLayout);
        videoView = findViewById(R.id.videoview);
        ImageView btnBack = findViewById(R.id.btnBack);
        ImageView btnSave = findViewById(R.id.btnSave);
        TextView toolbarTitle = findViewById(R.id.toolbarTitle);
        btnBack.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        for (int i = 0; i < SPEED_IDS.length; i++) {
            speedButtons[i] = findViewById(SPEED_IDS[i]);
            speedButtons[i].setOnClickListener(this);
        }
        setMyFont(findViewById(android.R.id.content));
        toolbarTitle.setTypeface(setBoldFont());
        showSelectedSpeed();

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.speed_loader));
        progressDialog.setCancelable(false);

        if (mVideoUri != null) {
            videoView.setVideoURI(mVideoUri);
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    float videoRatio = mp.getVideoWidth() / (float) mp.getVideoHeight();
                    int layoutWidth = videoLayout.getWidth();
                    int layoutHeight = videoLayout.getHeight();
                    ViewGroup.LayoutParams lp = videoView.getLayoutParams();
                    if (videoRatio > layoutWidth / (float) layoutHeight) {
                        lp.width = layoutWidth;
                        lp.height = (int) (layoutWidth / videoRatio);
                    } else {
                        lp.width = (int) (layoutHeight * videoRatio);
                        lp.height = layoutHeight;
                    }
                    videoView.setLayoutParams(lp);
                    mediaPlayer = mp;
                    mp.setLooping(true);
                    applyPreviewSpeed();
                    mp.start();
                }
            });
        }
        loadFFMpegBinary();
    }

    private String convertMediaUriToPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            }
            cursor.close();
        }
        return path;
    }

    private void showSelectedSpeed() {
        for (int i = 0; i < SPEEDS.length; i++) {
            speedButtons[i].setBackgroundColor(SPEEDS[i] == speed ? Color.parseColor("#E91E63") : Color.parseColor("#424242"));
        }
    }

    /** Plays the preview at the chosen speed where the player supports it. */
    private void applyPreviewSpeed() {
        if (mediaPlayer == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        try {
            mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
        } catch (Exception e) {
            Log.e(TAG, "applyPreviewSpeed: " + e);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnBack) {
            onBackPressed();
            return;
        }
        if (id == R.id.btnSave) {
            saveVideo();
            return;
        }
        for (int i = 0; i < SPEED_IDS.length; i++) {
            if (SPEED_IDS[i] == id) {
                speed = SPEEDS[i];
                showSelectedSpeed();
                applyPreviewSpeed();
            }
        }
    }

    /** atempo takes 0.5 to 2.0, so a speed outside that range is made of several steps. */
    private static String atempoFilter(float speed) {
        StringBuilder sb = new StringBuilder();
        float rest = speed;
        while (rest < 0.5f) {
            sb.append("atempo=0.5,");
            rest /= 0.5f;
        }
        while (rest > 2.0f) {
            sb.append("atempo=2.0,");
            rest /= 2.0f;
        }
        sb.append("atempo=").append(rest);
        return sb.toString();
    }

    private void saveVideo() {
        if (videoInputPath == null) {
            Toast.makeText(this, "Fail", Toast.LENGTH_SHORT).show();
            return;
        }
        if (videoView.isPlaying()) {
            videoView.pause();
        }
        videoOutputPath = makeSubAppFolder(makeAppFolder("SlowMotion"), "Video") + "/Vid_" + System.currentTimeMillis() + ".mp4";
        execFFmpegBinary(new String[]{"-y", "-i", videoInputPath, "-filter:v", "setpts=PTS/" + speed,
                "-filter:a", atempoFilter(speed), "-vcodec", "mpeg4", "-b:v", "2097152", "-b:a", "48000",
                "-ac", "2", "-ar", "22050", videoOutputPath});
    }

    private void loadFFMpegBinary() {
        try {
            if (ffmpeg == null) {
                ffmpeg = FFmpeg.getInstance(this);
            }
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                public void onFailure() {
                    Toast.makeText(VideoSpeedOldActivity.this, "Unsuport FFMPEG", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (FFmpegNotSupportedException e) {
            Toast.makeText(this, "Unsuport FFMPEG", Toast.LENGTH_SHORT).show();
        }
    }

    private void execFFmpegBinary(String[] command) {
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                public void onStart() {
                    progressDialog.setMessage(getString(R.string.speed_loader));
                    progressDialog.show();
                }

                public void onProgress(String s) {
                    if (s.contains("time=") && durationInMs > 0) {
                        double outputMs = durationInMs / speed;
                        int percent = (int) (VideoControl.progressDurationInMs(s.substring(s.lastIndexOf("time=") + 5, s.lastIndexOf("time=") + 16)) / outputMs * 100.0d);
                        progressDialog.setMessage("Please wait..." + Math.min(percent, 100) + "%");
                    }
                }

                public void onFailure(String s) {
                    Log.e(TAG, "onFailure: " + s);
                    progressDialog.dismiss();
                    Toast.makeText(VideoSpeedOldActivity.this, "Fail", Toast.LENGTH_SHORT).show();
                    videoView.start();
                }

                public void onSuccess(String s) {
                    progressDialog.dismiss();
                    Intent intent = new Intent(VideoSpeedOldActivity.this, VideoEditorActivity.class);
                    intent.putExtra("VideoPath", videoOutputPath);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                }

                public void onFinish() {
                    progressDialog.dismiss();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            Log.e(TAG, "execFFmpegBinary: " + e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }
}
