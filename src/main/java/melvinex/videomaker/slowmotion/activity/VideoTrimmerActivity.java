/*
 * Lets the user pick a clip from the video given in the launch Intent, cuts and re-encodes it with
 * an FFmpeg binary, and then hands the result to VideoSpeedOldActivity. The trimmer view reports
 * the chosen range through the OnTrimVideoListener callbacks. getPosition or skipAction builds an
 * FFmpeg command, and execFFmpegBinary runs it while showing percent progress. On success,
 * updateUri resolves the output and starts the next screen. Videos with width at most 720 or
 * height under 1080 skip encoding and go straight on with their original Uri, and a Facebook
 * interstitial is scheduled three seconds after each resume.
 */
package melvinex.videomaker.slowmotion.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.File;
import java.util.concurrent.TimeUnit;

import net.protyposis.android.mediaplayer.MediaSource;
import net.protyposis.android.mediaplayer.dash.DashSource;

import melvinex.videomaker.slowmotion.R;
import melvinex.videomaker.slowmotion.utils.Preferenc;
import melvinex.videomaker.slowmotion.utils.Utils;
import melvinex.videomaker.slowmotion.utils.VideoControl;
import melvinex.videomaker.slowmotion.videotrim.interfaces.OnTrimVideoListener;
import melvinex.videomaker.slowmotion.videotrim.view.K4LVideoTrimmerNew;

public class VideoTrimmerActivity extends BaseActivity implements OnTrimVideoListener {

    private static final String TAG = "VideoTrimmerActivity";
    /**
     * Static handles to the trimmer view and to the most recent instance; both are replaced on
     * every onCreate.
     */
    public static K4LVideoTrimmerNew mVideoTrimmer;
    public static VideoTrimmerActivity videoTrimmerActivity;
    /**
     * Expected output length in milliseconds, used as the denominator for the progress percent; it
     * is set before each FFmpeg run.
     */
    private long durationInMs;
    private FFmpeg ffmpeg;
    private Uri mVideoUri;
    private Preferenc preferenc;
    private ProgressDialog progressDialog;
    private String videoOutputPAth;
    /**
     * Filesystem path of the source video, read from the MediaStore _data column. It is null if
     * the lookup failed, and in that case execFFmpegBinary refuses to run.
     */
    private String videoPAth1;
    Handler handler = new Handler();
    private InterstitialAd interstitialAdFB;

    /**
     * Posted with a 3000 ms delay from onResume; it shows the interstitial only while
     * MyVideoActivity.SecFb is true and an ad has loaded.
     */
    Runnable runnable = new Runnable() {
        public void run() {
            if (MyVideoActivity.SecFb) {
                showFBInterstitial();
            }
        }
    };

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The full-screen flag is set before the content view is attached.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videotrimmer);
        this.preferenc = new Preferenc(getApplicationContext());
        videoTrimmerActivity = this;
        // The source video arrives as the Intent's data Uri, and every later step depends on it.
        this.mVideoUri = getIntent().getData();
        mVideoTrimmer = findViewById(R.id.videotrimmer);
        if (mVideoTrimmer != null) {
            mVideoTrimmer.setMaxDuration(10000000);
            mVideoTrimmer.setOnTrimVideoListener(this);
            mVideoTrimmer.setVideoURI(this.mVideoUri, this);
            mVideoTrimmer.setVideoInformationVisibility(true);
        }
        // Loading is asynchronous; a failure only shows a toast.
        loadFFMpegBinary();
        // The lookup runs twice, and a null result leaves videoPAth1 null.
        if (convertMediaUriToPath(this.mVideoUri) != null) {
            this.videoPAth1 = convertMediaUriToPath(this.mVideoUri);
        }
    }

    /**
     * Reads the _data column for the Uri. Any failure is caught and yields null: a null cursor, a
     * missing column, or an empty result (moveToFirst fails and getString throws). The cursor is
     * closed in every case.
     */
    protected String convertMediaUriToPath(Uri uri) {
        Cursor cursor = null;
        String path = null;
        try {
            cursor = getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
            int columnIndexOrThrow = cursor.getColumnIndexOrThrow("_data");
            cursor.moveToFirst();
            path = cursor.getString(columnIndexOrThrow);
            return path;
        } catch (Exception e) {
            e.printStackTrace();
            return path;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Called when the user confirms a trim; it shows the blocking progress dialog that the
     * callbacks in execFFmpegBinary later dismiss.
     */
    public void onTrimStarted() {
        Log.e(TAG, "onTrimStarted: ");
        showDialog();
    }

    public void getResult(Uri uri) {
        Log.e(TAG, "getResult: ");
    }

    /**
     * Receives the selected range in milliseconds and converts it to seconds for FFmpeg. For
     * example, currentPosition 2500 and maxPosition 9800 give a start of 2.5 and a length text of
     * 7.3. durationInMs becomes 7000 because the second count is cast to long before the
     * conversion.
     */
    public void getPosition(float currentPosition, float maxPosition, boolean rangeChanged) {
        Log.e(TAG, "getPosition: ");
        float beforeStartTrimming = currentPosition / 1000.0f;
        this.durationInMs = TimeUnit.SECONDS.toMillis((long) (maxPosition / 1000.0f - beforeStartTrimming));
        // A range that starts at exactly zero first checks the resolution; any other start encodes
        // directly without that check.
        if (0.0d == beforeStartTrimming) {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(this, this.mVideoUri);
            int videoHeight = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            // Only videos wider than 720 and at least 1080 tall are re-encoded. For example,
            // 1280x720 fails the height test and continues with the untouched Uri, while 1920x1080
            // falls through to encoding.
            if (Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)) <= 720 || videoHeight <= 1079) {
                startActivity(new Intent(this, VideoSpeedOldActivity.class).setData(this.mVideoUri));
                finish();
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                return;
            }
            // Output goes into the app-specific external files directory under a TRIM_ name
            // stamped with the current millisecond.
            StringBuilder sb = new StringBuilder();
            sb.append(getExternalFilesDir(null).getPath());
            sb.append("/TRIM_");
            sb.append(System.currentTimeMillis());
            sb.append(".mp4");
            this.videoOutputPAth = sb.toString();
            StringBuilder startText = new StringBuilder();
            startText.append("");
            startText.append(beforeStartTrimming);
            StringBuilder lengthText = new StringBuilder();
            lengthText.append("");
            lengthText.append((maxPosition - currentPosition) / 1000.0f);
            // -ss placed before -i seeks the input, and -t limits the length. scale=480:-2 sets
            // the width to 480 with an even height that keeps the aspect ratio. The stream is
            // encoded as MPEG-4 at 2097152 bit/s video and 48000 bit/s audio, in stereo at 22050
            // Hz. -y overwrites any existing file.
            execFFmpegBinary(new String[]{"-ss", startText.toString(), "-y", "-i", this.videoPAth1, "-t", lengthText.toString(), "-filter:v", "scale=480:-2", "-vcodec", "mpeg4", "-b:v", "2097152", "-b:a", "48000", "-ac", "2", "-ar", "22050", this.videoOutputPAth});
        } else {
            // Same output naming and command as the zero-start branch, but without the resolution
            // check.
            StringBuilder sb = new StringBuilder();
            sb.append(getExternalFilesDir(null).getPath());
            sb.append("/TRIM_");
            sb.append(System.currentTimeMillis());
            sb.append(".mp4");
            this.videoOutputPAth = sb.toString();
            StringBuilder startText = new StringBuilder();
            startText.append("");
            startText.append(beforeStartTrimming);
            StringBuilder lengthText = new StringBuilder();
            lengthText.append("");
            lengthText.append((maxPosition - currentPosition) / 1000.0f);
            execFFmpegBinary(new String[]{"-ss", startText.toString(), "-y", "-i", this.videoPAth1, "-t", lengthText.toString(), "-filter:v", "scale=480:-2", "-vcodec", "mpeg4", "-b:v", "2097152", "-b:a", "48000", "-ac", "2", "-ar", "22050", this.videoOutputPAth});
        }
    }

    /**
     * Cancel goes through onBackPressed, so the deleteFile call there runs for both paths.
     */
    public void cancelAction() {
        Log.e(TAG, "cancelAction: ");
        onBackPressed();
    }

    public void onBackPressed() {
        deleteFile(this.videoPAth1);
        super.onBackPressed();
    }

    /**
     * Encodes the whole video without trimming. It uses the same resolution gate and encoding
     * settings as getPosition but has no -ss or -t. durationInMs comes from
     * VideoControl.getDuration, so progress is measured against the full length.
     */
    public void skipAction() {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(this, this.mVideoUri);
        int videoHeight = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        if (Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)) <= 720 || videoHeight <= 1079) {
            startActivity(new Intent(this, VideoSpeedOldActivity.class).setData(this.mVideoUri));
            finish();
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(getExternalFilesDir(null).getPath());
        sb.append("/TRIM_");
        sb.append(System.currentTimeMillis());
        sb.append(".mp4");
        this.videoOutputPAth = sb.toString();
        String[] command = {"-y", "-i", this.videoPAth1, "-filter:v", "scale=480:-2", "-vcodec", "mpeg4", "-b:v", "2097152", "-b:a", "48000", "-ac", "2", "-ar", "22050", this.videoOutputPAth};
        // The dialog must exist before the command runs, because both the null-path guard and the
        // callbacks dismiss it.
        showDialog();
        this.durationInMs = VideoControl.getDuration(this, this.mVideoUri);
        execFFmpegBinary(command);
    }

    public void onError(String message) {
        Log.e(TAG, "onError: ");
    }

    /**
     * Creation is posted to the UI thread so the method can be called from any thread. The field
     * is replaced on each call, so the callbacks dismiss only the latest dialog.
     */
    private void showDialog() {
        runOnUiThread(new Runnable() {
            public void run() {
                VideoTrimmerActivity.this.progressDialog = new ProgressDialog(VideoTrimmerActivity.this);
                VideoTrimmerActivity.this.progressDialog.setMessage("Please wait. ");
                VideoTrimmerActivity.this.progressDialog.setCancelable(false);
                VideoTrimmerActivity.this.progressDialog.show();
            }
        });
    }

    /**
     * Reuses the FFmpeg instance if one is present. loadBinary reports through the handler, and
     * both the unsupported-device exception and the handler's failure show the same toast.
     */
    private void loadFFMpegBinary() {
        try {
            if (this.ffmpeg == null) {
                Log.d(TAG, "ffmpeg : null");
                this.ffmpeg = FFmpeg.getInstance(this);
            }
            this.ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                public void onFailure() {
                    Toast.makeText(VideoTrimmerActivity.this, "Unsuport FFMPEG", Toast.LENGTH_SHORT).show();
                }

                public void onSuccess() {
                    Log.d(VideoTrimmerActivity.TAG, "ffmpeg : correct Loaded");
                }
            });
        } catch (FFmpegNotSupportedException e) {
            Toast.makeText(this, "Unsuport FFMPEG", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append("EXception not supported :");
            sb.append(e);
            Log.d(TAG, sb.toString());
        }
    }

    /**
     * Runs the command asynchronously and reports through the handler below. If a command is
     * already running, the exception is only logged and the new command is dropped.
     */
    private void execFFmpegBinary(String[] command) {
        if (this.videoPAth1 == null) {
            this.progressDialog.dismiss();
            Toast.makeText(this, "Fail", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            this.ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                public void onFailure(String s) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("onFailure: ");
                    sb.append(s);
                    Log.e(VideoTrimmerActivity.TAG, sb.toString());
                    VideoTrimmerActivity.this.progressDialog.dismiss();
                }

                public void onSuccess(String s) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("onSuccess: ");
                    sb.append(s);
                    Log.e(VideoTrimmerActivity.TAG, sb.toString());
                    // On success, the source's MediaStore entry and its file path are passed for
                    // deletion before moving on.
                    VideoTrimmerActivity.this.deleteVideoContentUri(VideoTrimmerActivity.this.getApplicationContext(), new File(VideoTrimmerActivity.this.videoPAth1));
                    VideoTrimmerActivity.this.deleteFile(VideoTrimmerActivity.this.videoPAth1);
                    VideoTrimmerActivity.this.progressDialog.dismiss();
                    // The output file is mapped to a content Uri and passed on; updateUri then
                    // opens the next screen.
                    VideoTrimmerActivity.this.updateUri(BaseActivity.getVideoContentUri(VideoTrimmerActivity.this.getApplicationContext(), new File(VideoTrimmerActivity.this.videoOutputPAth)));
                }

                public void onProgress(String s) {
                    if (s.contains("time=")) {
                        // Takes the 11 characters after the last "time=" in FFmpeg's log line, a
                        // timestamp such as 00:00:03.50, and converts it with VideoControl. The
                        // percent is elapsed time over durationInMs, so 3500 of 7000 shows 50%.
                        // Values at or above 100 show 100%. This also covers a positive elapsed
                        // time over a zero durationInMs, where the double division gives infinity.
                        double elapsedMs = VideoControl.progressDurationInMs(s.substring(s.lastIndexOf("time=") + 5, s.lastIndexOf("time=") + 16));
                        double totalMs = VideoTrimmerActivity.this.durationInMs;
                        if (((int) ((elapsedMs / totalMs) * 100.0d)) >= 100) {
                            VideoTrimmerActivity.this.progressDialog.setMessage("Please wait...100%");
                        } else {
                            ProgressDialog dialog = VideoTrimmerActivity.this.progressDialog;
                            StringBuilder sb = new StringBuilder();
                            sb.append("Please wait...");
                            double currentMs = VideoControl.progressDurationInMs(s.substring(s.lastIndexOf("time=") + 5, s.lastIndexOf("time=") + 16));
                            double durationMs = VideoTrimmerActivity.this.durationInMs;
                            sb.append((int) ((currentMs / durationMs) * 100.0d));
                            sb.append("%             ");
                            dialog.setMessage(sb.toString());
                        }
                    }
                    StringBuilder sb = new StringBuilder();
                    sb.append("onProgress: ");
                    sb.append(s);
                    Log.e(VideoTrimmerActivity.TAG, sb.toString());
                }

                public void onStart() {
                    Log.e(VideoTrimmerActivity.TAG, "onStart: ");
                }

                public void onFinish() {
                    Log.e(VideoTrimmerActivity.TAG, "onFinish: ");
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            Log.e(TAG, "execFFmpegBinary: ");
        }
    }

    /**
     * Checks that the Uri can be read, then loads it as a MediaSource asynchronously. Only when
     * loading succeeds does it store the Uri, start VideoSpeedOldActivity and finish. It returns
     * false if the read check or the async start throws, and true otherwise, including for a null
     * Uri.
     */
    private boolean updateUri(final Uri uri) {
        Utils.MediaSourceAsyncCallbackHandler callbackHandler = new Utils.MediaSourceAsyncCallbackHandler() {
            public void onMediaSourceLoaded(MediaSource mediaSource) {
                String uriString = uri.toString();
                if (mediaSource instanceof DashSource) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("DASH: ");
                    sb.append(uriString);
                    sb.toString();
                }
                VideoTrimmerActivity.this.mVideoUri = uri;
                VideoTrimmerActivity.this.startActivity(new Intent(VideoTrimmerActivity.this, VideoSpeedOldActivity.class).setData(VideoTrimmerActivity.this.mVideoUri));
                VideoTrimmerActivity.this.finish();
                VideoTrimmerActivity.this.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }

            // Load failures are only logged, so the activity stays on screen.
            public void onException(Exception e) {
                Log.e(VideoTrimmerActivity.TAG, "Error loading video", e);
            }
        };
        if (uri != null) {
            // Called with null, this inner call skips the block and simply returns true.
            updateUri(null);
            try {
                if (uri.getScheme().equals("content")) {
                    // For content Uris, opening and closing a stream checks that the provider can
                    // serve the file before loading begins; a failure lands in the catch.
                    getContentResolver().openInputStream(uri).close();
                }
                Utils.uriToMediaSourceAsync(this, uri, callbackHandler);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Creates a fresh interstitial on every resume. After a dismissal, the flag is cleared,
     * another ad is requested, and any pending show is cancelled.
     */
    private void loadFBInterstitialAd() {
        this.interstitialAdFB = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial2));
        this.interstitialAdFB.setAdListener(new InterstitialAdListener() {
            public void onError(Ad ad, AdError adError) {
            }

            public void onLoggingImpression(Ad ad) {
            }

            public void onAdLoaded(Ad ad) {
            }

            public void onAdClicked(Ad ad) {
            }

            public void onInterstitialDisplayed(Ad ad) {
            }

            public void onInterstitialDismissed(Ad ad) {
                MyVideoActivity.SecFb = false;
                VideoTrimmerActivity.this.interstitialAdFB.loadAd();
                VideoTrimmerActivity.this.handler.removeCallbacks(VideoTrimmerActivity.this.runnable);
            }
        });
        this.interstitialAdFB.loadAd();
    }

    private void showFBInterstitial() {
        // The show is skipped unless the ad exists and has finished loading.
        if (this.interstitialAdFB != null && this.interstitialAdFB.isAdLoaded()) {
            this.interstitialAdFB.show();
        }
    }

    protected void onResume() {
        super.onResume();
        loadFBInterstitialAd();
        // The show is delayed 3000 ms after each resume; onPause removes the pending post, so it
        // does not fire on a paused screen.
        this.handler.postDelayed(this.runnable, 3000);
    }

    protected void onPause() {
        super.onPause();
        this.handler.removeCallbacks(this.runnable);
    }
}
