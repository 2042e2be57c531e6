/*
 * Plays a saved video whose file path arrives in the launching intent's EXTRA_TEXT, and offers
 * buttons that send that file to other apps. onCreate registers the file with the media scanner,
 * starts the VideoView and calls seekUpdation once. From then on seekUpdation reposts itself
 * through seekHandler, redrawing the elapsed and total time labels and the seek bar. Three places
 * share bg_video and the play_pause icon: the toggle button, the completion listener, and
 * onResume/onPause. Every share button goes to the single onClick, which turns new_url into a
 * content URI and sends it with ACTION_SEND.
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
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class MP3Share_Activity extends AppCompatActivity implements View.OnClickListener {

    ImageView home, play_pause, album;
    LinearLayout play_lay, tvwhatsup, tvfb, tvinsta, tvhike, tvshare;
    TextView start_time, end_time;
    VideoView bg_video;
    SeekBar player_seek;
    /**
     * File-system path read from the intent; the player and every share branch depend on it, and
     * new File(...) in onClick throws if it is null.
     */
    String new_url;
    /**
     * Holds the last content URI built in onClick; each share branch overwrites it before use.
     */
    Uri videoURI;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mp3share_activity);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        AppManage.getInstance(this).show_BANNER(findViewById(R.id.native_container), AppManage.ADMOB_B1, "");

        bg_video = findViewById(R.id.bg_video);
        album = findViewById(R.id.album);
        home = findViewById(R.id.home);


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


        // The caller must put the path in EXTRA_TEXT; getStringExtra returns null when that extra
        // is absent.
        new_url = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        MediaScannerConnection.scanFile(this, new String[]{new_url}, new String[]{"video/*"}, null);

        // A separate MediaPlayer is prepared synchronously only to read the video's dimensions;
        // the VideoView below loads the file on its own.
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
            // Failures here are only logged, so the playback setup below still runs even if
            // reading the dimensions failed.
            Log.d("MYTAGLOG", "Exception : " + e.getMessage());
            e.printStackTrace();
        }
        mp.release();

        try {

            bg_video.setVideoPath(new_url);
            // When playback ends, the icon goes back to play and the seek bar to zero, so the
            // controls match a stopped player.
            bg_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    play_pause.setImageResource(R.drawable.ic_play);
                    player_seek.setProgress(0);
                }
            });

            bg_video.start();
            // Starts the refresh loop; this is its only direct call, and after it the loop keeps
            // itself going through run.
            seekUpdation();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // home goes through onBackPressed, so the home button and the back key both lead to
        // MainActivity.
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();


            }
        });


        album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent in = new Intent(MP3Share_Activity.this, EditorCreation_Activity.class);
                // CLEAR_TOP brings forward an existing EditorCreation_Activity in the task by
                // removing the activities above it; finish() removes this screen either way.
                in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(in);
                finish();

            }
        });

        play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A background drawable on a VideoView is drawn over the video surface, so it is
                // cleared before the toggle.
                bg_video.setBackgroundDrawable(null);

                // The toggle reads the player's live state, not a stored flag, so it stays correct
                // after onPause, onResume or completion have changed playback.
                if (bg_video.isPlaying()) {
                    bg_video.pause();
                    play_pause.setImageResource(R.drawable.ic_play);
                } else {
                    bg_video.start();
                    play_pause.setImageResource(R.drawable.ic_pause);
                }
            }
        });

        // The seek bar only shows progress; disabled, it cannot be dragged.
        player_seek.setEnabled(false);


        tvwhatsup.setOnClickListener(this);
        tvfb.setOnClickListener(this);
        tvinsta.setOnClickListener(this);
        tvhike.setOnClickListener(this);
        tvshare.setOnClickListener(this);


    }

    /**
     * Builds one File from new_url, then each branch checks that the file still exists before
     * sharing; a missing file only shows a toast.
     */
    @Override
    public void onClick(View view) {

        File file = new File(new_url);
        switch (view.getId()) {
            // video share part
            case R.id.tvshare:
                if (file.exists()) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("audio/*");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, Glob.app_name + "\nCreated By : " + Glob.app_link);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplicationContext(), "melvinex.videomaker.slowmotion.fileprovider", new File(new_url)));
                    startActivity(Intent.createChooser(shareIntent, "Share Video using"));
                } else {
                    Toast.makeText(getApplicationContext(), "Something wen't wrong", Toast.LENGTH_LONG).show();
                }
                break;

            // video facebook part
            case R.id.tvfb:
                if (file.exists()) {

                    videoURI = FileProvider.getUriForFile(
                            this, "melvinex.videomaker.slowmotion.fileprovider", new File(new_url));


                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("audio/*");
                    share.putExtra(Intent.EXTRA_TEXT, Glob.app_name + "\nCreated By : " + Glob.app_link);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        share.putExtra(Intent.EXTRA_STREAM, videoURI);
                    } else {
                        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(new_url)));
                    }

                    // setPackage limits the intent to one app; if that app is not installed,
                    // startActivity throws ActivityNotFoundException, which is caught and reported
                    // with a toast.
                    try {
                        share.setPackage("com.facebook.katana");
                        startActivity(share);
                    } catch (Exception ex) {
                        Toast.makeText(getApplicationContext(), "Facebook doesn't installed", Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(getApplicationContext(), "Something wen't wrong", Toast.LENGTH_LONG).show();
                }
                break;

            // video instagram part
            case R.id.tvinsta:
                // Same steps as the tvfb branch; only the target package and the toast text
                // differ.
                if (file.exists()) {
                    videoURI = FileProvider.getUriForFile(
                            this, "melvinex.videomaker.slowmotion.fileprovider", new File(new_url));
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("audio/*");
                    share.putExtra(Intent.EXTRA_TEXT, Glob.app_name + "\nCreated By : " + Glob.app_link);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        share.putExtra(Intent.EXTRA_STREAM, videoURI);
                    } else {
                        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(new_url)));
                    }

                    try {
                        share.setPackage("com.instagram.android");

                        startActivity(share);
                    } catch (Exception ex) {
                        Toast.makeText(getApplicationContext(), "Instragram doesn't installed", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Something wen't wrong", Toast.LENGTH_LONG).show();
                }
                break;

            // video whatsup part
            case R.id.tvwhatsup:
                // Same steps as the tvfb branch, with a different target package and toast.
                if (file.exists()) {

                    videoURI = FileProvider.getUriForFile(
                            this, "melvinex.videomaker.slowmotion.fileprovider", new File(new_url));

                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("audio/*");
                    share.putExtra(Intent.EXTRA_TEXT, Glob.app_name + "\nCreated By : " + Glob.app_link);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        share.putExtra(Intent.EXTRA_STREAM, videoURI);
                    } else {
                        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(new_url)));
                    }

                    try {
                        share.setPackage("com.whatsapp");
                        startActivity(share);
                    } catch (Exception ex) {
                        Toast.makeText(getApplicationContext(), "WhatsApp doesn't installed", Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(getApplicationContext(), "Something wen't wrong", Toast.LENGTH_LONG).show();
                }
                break;

            // video hike part
            case R.id.tvhike:
                if (file.exists()) {

                    videoURI = FileProvider.getUriForFile(
                            this, "melvinex.videomaker.slowmotion.fileprovider", new File(new_url));


                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("audio/*");
                    share.putExtra(Intent.EXTRA_TEXT, Glob.app_name + "\nCreated By : " + Glob.app_link);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        share.putExtra(Intent.EXTRA_STREAM, videoURI);
                    } else {
                        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(new_url)));
                    }

                    try {
                        share.setPackage("com.bsb.hike");
                        startActivity(share);
                    } catch (Exception ex) {
                        Toast.makeText(getApplicationContext(), "Hike doesn't installed", Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(getApplicationContext(), "Something wen't wrong", Toast.LENGTH_LONG).show();
                }
                break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback restarts on every resume, including the first one right after onCreate has
        // already started it; the icon switches to pause to match.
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
        // Any error while pausing falls into an empty catch, so super.onPause still runs.
        try {
            bg_video.pause();
            play_pause.setImageResource(R.drawable.ic_play);
        } catch (Exception e) {
        }
        seekHandler.removeCallbacks(run);

        super.onPause();
    }

    /**
     * Posted by seekUpdation through seekHandler, so each tick schedules the next one.
     */
    Runnable run = new Runnable() {
        @Override
        public void run() {
            seekUpdation();
        }
    };

    /**
     * Created while the activity is constructed on the main thread, so run is posted to the main
     * looper, where views may be touched.
     */
    Handler seekHandler = new Handler();

    // Refreshes the time labels and seek bar, then reschedules itself
    public void seekUpdation() {

        // The max is reset on every tick to the duration in milliseconds, so progress and max use
        // the same unit.
        player_seek.setMax(bg_video.getDuration());
        // Minutes come from the whole position, and seconds are the total seconds minus those
        // minutes: for 125000 ms, toMinutes gives 2 and toSeconds gives 125, 125 - 120 = 5, so the
        // label reads "02:05".
        start_time.setText(String.format("%02d:%02d"
                , TimeUnit.MILLISECONDS.toMinutes(bg_video
                        .getCurrentPosition())
                , TimeUnit.MILLISECONDS.toSeconds(bg_video
                        .getCurrentPosition())
                        - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
                        .toMinutes(bg_video
                                .getCurrentPosition()))));
        // The full duration is split the same way, so a 61000 ms clip shows "01:01".
        end_time.setText(String.format("%02d:%02d"
                , TimeUnit.MILLISECONDS.toMinutes(bg_video
                        .getDuration())
                , TimeUnit.MILLISECONDS.toSeconds(bg_video
                        .getDuration())
                        - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
                        .toMinutes(bg_video
                                .getDuration()))));

        player_seek.setProgress(bg_video.getCurrentPosition());
        // Reposts itself after 10 ms, so the labels and bar refresh for as long as the handler
        // still holds run.
        seekHandler.postDelayed(run, 10);
    }

    @Override
    public void onBackPressed() {

        // MainActivity is started and this screen finished, so it leaves the back stack.
        Intent mIntent = new Intent(MP3Share_Activity.this, MainActivity.class);
        startActivity(mIntent);
        finish();

    }


}
