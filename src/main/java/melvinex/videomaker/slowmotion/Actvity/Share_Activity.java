/*
 * Plays a finished video whose path arrives as EXTRA_TEXT in a VideoView, with play/pause, elapsed
 * and total time labels, and a progress bar, and offers sharing it to fixed target apps or a
 * system chooser. onCreate registers the file with the media scanner, probes it once with a
 * MediaPlayer, starts playback, and starts seekUpdation, which reposts itself through seekHandler
 * every 10 ms to keep the labels and bar current. onResume and onPause start and pause the
 * VideoView and keep the play_pause icon in step with it. The share rows share one onClick that
 * branches on view id, and the album button goes to EditorCreation_Activity only after an
 * interstitial callback.
 */
package melvinex.videomaker.slowmotion.Actvity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.pesonal.adsdk.AppManage;

import java.io.File;
import java.util.concurrent.TimeUnit;

import melvinex.videomaker.slowmotion.R;
import melvinex.videomaker.slowmotion.Splesh.MainActivity;
import melvinex.videomaker.slowmotion.Subfile.Glob;
import melvinex.videomaker.slowmotion.cretion.EditorCreation_Activity;

public class Share_Activity extends AppCompatActivity implements View.OnClickListener {


    VideoView bg_video;
    ImageView album, home, play_pause;
    TextView start_time, end_time;
    /**
     * play_lay is looked up here but no listener or visibility change is applied to it anywhere
     * below.
     */
    LinearLayout play_lay, tvwhatsup, tvfb, tvinsta, tvhike, tvshare;
    RelativeLayout center_lay;
    SeekBar player_seek;

    String new_url;
    /**
     * Last content URI built by a targeted share branch; each such click overwrites it.
     */
    Uri videoURI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_activity);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        AppManage.getInstance(this).show_BANNER((ViewGroup) findViewById(R.id.native_container), AppManage.ADMOB_B1, "");
        // Preloads an interstitial now so the album button can show it later; the album listener
        // depends on this preload having happened.
        AppManage.getInstance(this).loadintertialads(this, "", AppManage.FACEBOOK_I2);

        bg_video = findViewById(R.id.bg_video);

        album = findViewById(R.id.album);
        home = findViewById(R.id.home);
        center_lay = findViewById(R.id.center_lay);
        play_lay = findViewById(R.id.play_lay);
        start_time = findViewById(R.id.start_time);
        end_time = findViewById(R.id.end_time);
        play_pause = findViewById(R.id.play_pause);
        player_seek = findViewById(R.id.player_seek);


        tvwhatsup = findViewById(R.id.tvwhatsup);
        tvfb = findViewById(R.id.tvfb);
        tvinsta = findViewById(R.id.tvinsta);
        tvhike = findViewById(R.id.tvhike);
        tvshare = findViewById(R.id.tvshare);

        // Expected to be an absolute file path; it feeds the scanner, the probe player, the
        // VideoView and every share branch.
        new_url = getIntent().getStringExtra(android.content.Intent.EXTRA_TEXT);

        // Asks the media scanner to index the file so other apps and the gallery can see it; the
        // null callback means completion is not awaited.
        MediaScannerConnection.scanFile(this, new String[]{new_url},
                new String[]{"video/*"}, null);


        // A separate probe player: prepare() is synchronous and reads the file so its width and
        // height can be queried; any failure is only logged and setup carries on.
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(new_url);
            mp.prepare();
            if (mp.getVideoWidth() < mp.getVideoHeight()) {
                album.setVisibility(View.VISIBLE);
            } else {
                album.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.d("MYTAGLOG", "Exception : " + e.getMessage());
            e.printStackTrace();
        }
        mp.release();

        try {

            // VideoView prepares asynchronously; the start() below is deferred until preparation
            // completes, so it does not block onCreate.
            bg_video.setVideoPath(new_url);
            bg_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // On completion the icon returns to play and the bar resets to 0 until the
                    // next refresh tick.
                    play_pause.setImageResource(R.drawable.ic_play);
                    player_seek.setProgress(0);
                }
            });
            bg_video.start();
            // Starts the 10 ms refresh loop; it keeps running because each call reposts itself.
            seekUpdation();

        } catch (Exception e) {
            e.printStackTrace();
        }

        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation happens inside callbackCall, so the editor opens only once AppManage
                // invokes that callback, typically after the interstitial is dismissed or fails to
                // show.
                AppManage.getInstance(Share_Activity.this).show_INTERSTIAL(Share_Activity.this, new AppManage.MyCallback() {
                    @Override
                    public void callbackCall() {
                        Intent intent = new Intent(Share_Activity.this, EditorCreation_Activity.class);
                        // If EditorCreation_Activity is already on the back stack, everything
                        // above it is cleared instead of stacking a new copy.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                }, AppManage.FACEBOOK);
            }
        });

        play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears any background drawable on the VideoView first, so a cover image set on
                // it cannot hide the frames once playback is toggled.
                bg_video.setBackgroundDrawable(null);
                // The icon always shows the action the next tap will perform: pause while playing,
                // play while paused.
                if (bg_video.isPlaying()) {
                    bg_video.pause();
                    play_pause.setImageResource(R.drawable.ic_play);
                } else {
                    bg_video.start();
                    play_pause.setImageResource(R.drawable.ic_pause);
                }
            }
        });


        // The bar only displays progress; disabled, it ignores drags, so seeking happens nowhere
        // in this screen.
        player_seek.setEnabled(false);


        tvwhatsup.setOnClickListener(this);
        tvfb.setOnClickListener(this);
        tvinsta.setOnClickListener(this);
        tvhike.setOnClickListener(this);
        tvshare.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // new File throws on a null path, so every branch needs the EXTRA_TEXT extra to have been
        // set.
        File file = new File(new_url);
        switch (view.getId()) {
            case R.id.tvwhatsup:
                if (file.exists()) {
                    // getUriForFile throws IllegalArgumentException unless this authority matches
                    // a provider declared for the app and the file sits under one of its
                    // configured paths.
                    videoURI = FileProvider.getUriForFile(this, "melvinex.videomaker.slowmotion.fileprovider", new File(new_url));
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("video/*");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, Glob.app_name + "\nCreated By : " + Glob.app_link);
                    if (Build.VERSION.SDK_INT >= 24) {
                        shareIntent.putExtra(Intent.EXTRA_STREAM, videoURI);
                    } else {
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(new_url)));
                    }
                    try {
                        // Pinning the package skips the chooser; an uninstalled target makes
                        // startActivity throw ActivityNotFoundException, which becomes a toast.
                        shareIntent.setPackage("com.whatsapp");
                        startActivity(shareIntent);
                    } catch (Exception ex) {
                        Toast.makeText(getApplicationContext(), "WhatsApp doesn't installed", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Something wen't wrong", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.tvinsta:
                if (file.exists()) {
                    // Same flow as the first branch, with a different target package and toast
                    // text.
                    videoURI = FileProvider.getUriForFile(this, "melvinex.videomaker.slowmotion.fileprovider", new File(new_url));
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("video/*");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, Glob.app_name + "\nCreated By : " + Glob.app_link);
                    if (Build.VERSION.SDK_INT >= 24) {
                        shareIntent.putExtra(Intent.EXTRA_STREAM, videoURI);
                    } else {
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(new_url)));
                    }
                    try {
                        shareIntent.setPackage("com.instagram.android");
                        startActivity(shareIntent);
                    } catch (Exception ex) {
                        Toast.makeText(getApplicationContext(), "Instragram doesn't installed", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Something wen't wrong", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.tvfb:
                if (file.exists()) {
                    // Same flow again, aimed at a different fixed package.
                    videoURI = FileProvider.getUriForFile(this, "melvinex.videomaker.slowmotion.fileprovider", new File(new_url));
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("video/*");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, Glob.app_name + "\nCreated By : " + Glob.app_link);
                    if (Build.VERSION.SDK_INT >= 24) {
                        shareIntent.putExtra(Intent.EXTRA_STREAM, videoURI);
                    } else {
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(new_url)));
                    }
                    try {
                        shareIntent.setPackage("com.facebook.katana");
                        startActivity(shareIntent);
                    } catch (Exception ex) {
                        Toast.makeText(getApplicationContext(), "Facebook doesn't installed", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Something wen't wrong", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.tvhike:
                if (file.exists()) {
                    // Same flow again, aimed at a different fixed package.
                    videoURI = FileProvider.getUriForFile(this, "melvinex.videomaker.slowmotion.fileprovider", new File(new_url));
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("video/*");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, Glob.app_name + "\nCreated By : " + Glob.app_link);
                    if (Build.VERSION.SDK_INT >= 24) {
                        shareIntent.putExtra(Intent.EXTRA_STREAM, videoURI);
                    } else {
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(new_url)));
                    }
                    try {
                        shareIntent.setPackage("com.bsb.hike");
                        startActivity(shareIntent);
                    } catch (Exception ex) {
                        Toast.makeText(getApplicationContext(), "Hike doesn't installed", Toast.LENGTH_LONG).show();
                    }


                } else {
                    Toast.makeText(getApplicationContext(), "Something wen't wrong", Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.tvshare:
                if (file.exists()) {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("video/*");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, Glob.app_name + "\nCreated By : " + Glob.app_link);
                    // Always a content URI here, with no API level check, resolved through the
                    // application context.
                    shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                            getApplicationContext(), "melvinex.videomaker.slowmotion.fileprovider", new File(new_url)));
                    startActivity(Intent.createChooser(shareIntent, "Share Video using"));
                } else {
                    Toast.makeText(getApplicationContext(), "Something wen't wrong", Toast.LENGTH_LONG).show();
                }

                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so on first launch start() is called a second
        // time on the same VideoView; the icon is set to pause to match playback.
        if (bg_video != null) {
            bg_video.start();
            play_pause.setImageResource(R.drawable.ic_pause);
            // onPause stops the refresh loop; one loop runs again from here.
            seekHandler.removeCallbacks(run);
            seekHandler.postDelayed(run, 10);
        }
    }

    @Override
    public void onPause() {
        // Any exception while pausing is swallowed so super.onPause() is always reached, which the
        // framework requires.
        try {
            bg_video.pause();
            play_pause.setImageResource(R.drawable.ic_play);
        } catch (Exception ex) {
        }
        seekHandler.removeCallbacks(run);
        super.onPause();
    }

    /**
     * A no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so run executes where views may be touched.
     */
    Handler seekHandler = new Handler();

    /**
     * Calls seekUpdation, which posts this same Runnable again; the pair forms the repeating
     * refresh loop.
     */
    Runnable run = new Runnable() {
        @Override
        public void run() {
            seekUpdation();
        }
    };

    /**
     * Each call sets the bar's max to the duration and its progress to the current position, fills
     * both labels, then reposts run after 10 ms. Before the VideoView is prepared its duration and
     * position read as -1; TimeUnit truncates -1 ms to 0 minutes and 0 seconds, so both labels
     * show 00:00 until playback begins.
     */
    public void seekUpdation() {
        player_seek.setMax(bg_video.getDuration());
        // Minutes, then the seconds left over: for 125000 ms, toMinutes gives 2, toSeconds gives
        // 125, and 125 - 120 = 5, shown as 02:05. Minutes are not capped at 59, so 3725000 ms
        // shows 62:05.
        start_time.setText(String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(bg_video.getCurrentPosition()),
                TimeUnit.MILLISECONDS.toSeconds(bg_video.getCurrentPosition()) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(bg_video.getCurrentPosition())))
        );
        end_time.setText(String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(bg_video.getDuration()),
                TimeUnit.MILLISECONDS.toSeconds(bg_video.getDuration()) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(bg_video.getDuration()))));
        player_seek.setProgress(bg_video.getCurrentPosition());
        // The loop runs until onPause removes run from seekHandler.
        seekHandler.postDelayed(run, 10);
    }

    @Override
    public void onBackPressed() {
        // MainActivity is started and this screen finished, so it leaves the back stack.
        startActivity(new Intent(Share_Activity.this, MainActivity.class));
        finish();
    }
}
