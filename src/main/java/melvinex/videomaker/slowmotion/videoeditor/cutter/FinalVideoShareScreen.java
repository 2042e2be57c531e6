/*
 * Plays one video, given by the "videoPath" intent extra, in a looping ExoPlayer with no controls.
 * Taps on the video or on a play icon pause and resume it. playVideo builds the player once in
 * onCreate, onPause only pauses it and onDestroy releases it, while the play icon is shown when
 * paused and hidden when playback is requested. On API 23 and above, onResume asks for storage
 * read and write permissions once per activity instance if either is missing.
 */
package melvinex.videomaker.slowmotion.videoeditor.cutter;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import melvinex.videomaker.slowmotion.R;

public class FinalVideoShareScreen extends AppCompatActivity implements View.OnClickListener {

    public SimpleExoPlayer player;
    PlayerView playerView;
    String path, mytitle;
    ImageView play;

    TextView title;
    ImageView iv_back;
    boolean permissionAsked;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.path = null;

        // FLAG_SECURE keeps the window content out of screenshots and non-secure displays. These
        // window flags are applied before super.onCreate and setContentView.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_final_video_share_screen);

        this.playerView = findViewById(R.id.player_view);

        this.path = getIntent().getStringExtra("videoPath");
        this.mytitle = getIntent().getStringExtra("title");
        title = findViewById(R.id.title);
        iv_back = findViewById(R.id.iv_back);
        play = findViewById(R.id.play);

        play.setOnClickListener(this);
        iv_back.setOnClickListener(this);


        playVideo();

    }

    @Override
    public void onResume() {
        super.onResume();

        if (Build.VERSION.SDK_INT >= 23 && !permissionAsked) {
            checkPermission();
        }


    }

    /**
     * The null check covers a destroy that happens before playVideo has created a player.
     */
    private void releasePlayer() {
        if (this.player != null) {
            this.player.setPlayWhenReady(false);
            this.player.stop();
            this.player.release();
            this.player.setRepeatMode(Player.REPEAT_MODE_OFF);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    /**
     * Pauses without releasing, so a later tap resumes from the same position, and shows the play
     * icon to invite that tap.
     */
    public void onPause() {
        super.onPause();
        playerStop();
        play.setVisibility(View.VISIBLE);
    }

    private void playVideo() {
        System.gc();
        this.playerView.setVisibility(View.VISIBLE);
        this.player = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector());
        this.playerView.setPlayer(this.player);
        this.playerView.setUseController(false);
        // The path is turned into a Uri and read as a single progressive file through a default
        // data source whose user agent carries the app name.
        this.player.prepare(new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(this, Util.getUserAgent(this, getResources().getString(R.string.app_name)))).createMediaSource(Uri.parse(this.path)));
        this.player.setPlayWhenReady(true);
        // Repeat-all loops the single item forever.
        this.player.setRepeatMode(Player.REPEAT_MODE_ALL);
        this.player.setWakeMode(2);
        this.playerView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only ACTION_DOWN toggles playback; returning false for other actions leaves them
                // unconsumed.
                if (motionEvent.getAction() != MotionEvent.ACTION_DOWN) {
                    return false;
                }
                if (player.isPlaying()) {
                    playerStop();
                    play.setVisibility(View.VISIBLE);
                } else {
                    player.setPlayWhenReady(true);
                    play.setVisibility(View.GONE);
                }
                return true;
            }
        });

        this.player.addListener(new Player.DefaultEventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Hides the icon whenever playback is requested, including the first automatic
                // start.
                if (playWhenReady) {
                    play.setVisibility(View.GONE);
                }
            }
        });
    }

    public void playerStop() {
        if (this.player != null) {
            this.player.setPlayWhenReady(false);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.iv_back:
                onBackPressed();
                break;

            case R.id.play:
                // Same toggle as the video touch listener, so both controls keep the icon in step.
                if (player.isPlaying()) {
                    playerStop();
                    play.setVisibility(View.VISIBLE);
                } else {
                    player.setPlayWhenReady(true);
                    play.setVisibility(View.GONE);
                }
                break;
        }
    }

    public void checkPermission() {
        // Requests both permissions when either one is missing.
        if (ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestStoragePermission();
        }
    }

    //Requesting permission
    private void requestStoragePermission() {
        // Set before the request because onResume runs again when the permission dialog closes,
        // and this flag stops a second request.
        permissionAsked = true;
        // Request code 12 must match the check in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 12);
    }

    //This method will be called when the user will tap on allow or deny
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //Checking the request code of our request
        if (12 == requestCode) {
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            }
        }
    }


    /**
     * Uses the default Back behaviour, which finishes this screen; the player is then released in
     * onDestroy.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

}
