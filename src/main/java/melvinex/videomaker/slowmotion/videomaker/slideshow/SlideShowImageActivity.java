/*
 * Previews a slideshow of the image paths in Utils.DisplaySlide, lets the user attach a music
 * track, and renders the numbered temp images plus the optional audio into an MP4 with FFmpeg.
 * onCreate wires the views and click handlers. A background timer thread advances the preview
 * image and posts each change to the UI thread, while a Handler loop keeps the audio seek bar and
 * time label in step with the MediaPlayer. Shared state lives in static Utils fields (chosen
 * music, slide position, frame rate, durations) and in the flag field, which keeps the timer loop
 * alive and stops it. Saving runs FINALBUTTONCLICK, which sets the frame rate and durations before
 * VeryLongAsyncTask runs FFmpeg and opens the share screen on success.
 */
package melvinex.videomaker.slowmotion.videomaker.slideshow;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextPaint;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.pesonal.adsdk.AppManage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import melvinex.videomaker.slowmotion.Actvity.Share_Activity;
import melvinex.videomaker.slowmotion.R;
import melvinex.videomaker.slowmotion.videoeditor.cutter.Utils;

public class SlideShowImageActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Path returned by the audio picker. It is set back to null when the track is deleted or fails
     * to load.
     */
    public static String musicuri;
    public File[] listFile;
    public SeekBar audioplayer;
    /**
     * Formatted once, when the activity instance is built, as hour-minute-second then
     * day-month-year. Every save from the same instance therefore targets the same output name.
     */
    public String timeStamp = new SimpleDateFormat("HH-mm-ss_dd-MM-yyyy").format(new Date());
    /**
     * Gives the handlers a player object before any music is chosen. MUSICPLAYERPLAY releases it
     * and swaps in a prepared one.
     */
    public MediaPlayer mediaPlayer = new MediaPlayer();
    Thread timerThread;
    SharedPreferences prefs;
    ImageView slideshow;
    TextView audiopathtitle, tvNoofSlide, tvSlideDuration, tvSlideCount, tvSlideCountDesc, audiotime;
    ImageButton deleteaudio, playpause, selectaudio, videoplay;
    LinearLayout playerlayout, llSlideDetail;
    /**
     * playingv and musicToggleCount are click counters, and their parity picks the action: an odd
     * count means playing. DEFAULTSECOND feeds only the duration label.
     */
    int playingv = 0, musicToggleCount, DEFAULTSECOND = 2;
    public double startTime = 0;
    /**
     * Holds the same list object as Utils.DisplaySlide, so clearing either one empties both.
     */
    ArrayList<String> SELECTPATH = Utils.DisplaySlide;
    /**
     * Written on the UI thread and read by the timer thread. The preview loop runs only while it
     * is true.
     */
    boolean flag = true;
    private MenuItem menuDoneItem;
    private boolean menuIsInflated = false;
    String FinalVideo = Utils.rootpath + "/VEditor/Videos/vid_" + timeStamp + ".mp4";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_videoplay);
        // Hides the status bar so the preview uses the whole screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        AppManage.getInstance(SlideShowImageActivity.this).loadintertialads(SlideShowImageActivity.this, "", AppManage.FACEBOOK_I2);

        AppManage.getInstance(SlideShowImageActivity.this).show_BANNER((ViewGroup) findViewById(R.id.native_container), AppManage.ADMOB_B1, "");

        // Asks the player to hold a partial wake lock while it plays.
        mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);

        Toolbar toolbar = findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(R.string.slideshow_preview);
        toolbar.setTitleTextColor(Color.WHITE);
        // Resets the saved slide position so the first preview starts at slide 0.
        Utils.CountValue = 0;
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // FLAG_SECURE keeps the window out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        slideshow = findViewById(R.id.ivPreview);
        ImageView selectedimages = findViewById(R.id.ivPreview2);
        ImageView selectedimages2 = findViewById(R.id.ivPreview3);
        tvNoofSlide = findViewById(R.id.tvNoofSlide);
        tvSlideDuration = findViewById(R.id.tvSlideDuration);
        tvSlideCount = findViewById(R.id.tvSlideCount);
        tvSlideCountDesc = findViewById(R.id.tvSlideCountDesc);
        audiopathtitle = findViewById(R.id.txtAudioTitle);
        audiotime = findViewById(R.id.txttime);
        llSlideDetail = findViewById(R.id.llSlideDetail);
        videoplay = findViewById(R.id.ivBtnPreview);
        deleteaudio = findViewById(R.id.btndeleteaudio);
        playpause = findViewById(R.id.btnplay);
        selectaudio = findViewById(R.id.ivBtnAddMusic);
        playerlayout = findViewById(R.id.llMusicView);
        LinearLayout cropLinearLayout = findViewById(R.id.llBottomView);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPref.edit();
        // A missing key reads as true. The showcase block below runs only when the stored value is
        // false, and it then writes true back.
        Boolean isFirstTimeBoolean = sharedPref.getBoolean("isFirstTimeSlideshow", true);
            if (!isFirstTimeBoolean) {
            editor.putBoolean("isFirstTimeSlideshow", true);
            editor.commit();

            TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(getResources().getDimension(R.dimen.abc_text_size_headline_material));
            paint.setColor(Color.RED);
            // singleShot gives the showcase an id, and the library uses that id to show it only
            // once.
            new ShowcaseView.Builder(SlideShowImageActivity.this, true)
                    .setTarget(new ViewTarget(R.id.tvSlideCount, SlideShowImageActivity.this))
                    .setContentTitle(R.string.show_case_title_slideshow)
                    .setContentTitlePaint(paint)
                    .singleShot(10L)
                    .build();

        }

        // Reset here. The save step later sets it to twice the total duration.
        Utils.PHOTOSSSSS = 0;

        // Shows the first slide at once. An empty list leaves the preview blank.
        if (Utils.DisplaySlide.size() > 0) {
            slideshow.setImageURI(Uri.parse(Utils.DisplaySlide.get(0)));
        }

        // Restores music that was chosen on an earlier visit to this screen.
        if (Utils.MUSICSTRING != null) {
            MUSICPLAYERPLAY();
        }

        int size = Utils.DisplaySlide.size();
        tvNoofSlide.setText(size + " " + getResources().getString(R.string.lbl_slides));
        // Uses DEFAULTSECOND rather than the interval in tvSlideCount, so 5 slides show as 10
        // seconds.
        tvSlideDuration.setText((size * DEFAULTSECOND) + " " + getResources().getString(R.string.lbl_seconds));

        tvSlideCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        tvSlideCountDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Puts the screen back in its no-music state. Zeroing the counter means the next play
        // press gives an odd count, which starts playback.
        deleteaudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                musicuri = null;
                Utils.MUSICSTRING = null;
                audiopathtitle.setText("");
                playerlayout.setVisibility(View.GONE);
                selectaudio.setVisibility(View.VISIBLE);
                llSlideDetail.setGravity(Gravity.CENTER);
                mediaPlayer.stop();
                musicToggleCount = 0;
            }
        });

        playpause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The first press makes the count 1 (odd), which starts playback. The second press
                // makes it 2 (even), which pauses.
                musicToggleCount++;
                if (musicToggleCount % 2 == 0) {
                    mediaPlayer.pause();
                    playpause.setBackgroundResource(R.drawable.playbtn);
                    audioplayer.setProgress(mediaPlayer.getCurrentPosition());
                } else {
                    mediaPlayer.start();
                    playpause.setBackgroundResource(R.drawable.pause);
                    startPlayProgressUpdater();
                }
            }
        });

        selectaudio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Request code 1 is matched in onActivityResult.
                    startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI), 1);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getApplicationContext(), "This features not available on your mobile", Toast.LENGTH_SHORT).show();
                    // With no app to handle the pick intent, the add-music button is hidden for
                    // good.
                    selectaudio.setVisibility(View.GONE);
                }
            }
        });

        videoplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An odd count starts the timer thread. An even count stops it: flag goes false
                // first, then the interrupt wakes the thread from its sleep so it sees the flag.
                playingv++;
                if (playingv % 2 == 0) {
                    flag = false;
                    // timerThread exists by now, because the odd branch created it on the previous
                    // click.
                    timerThread.interrupt();
                    videoplay.setBackgroundResource(R.drawable.playbtn);
                } else {
                    flag = true;
                    startTimerThread();
                    videoplay.setBackgroundResource(R.drawable.pause);
                }
            }
        });

        getFromSdcard();
    }

    /**
     * Reschedules itself every second through the handler for as long as the player reports it is
     * playing. When the track ends, it pauses the player and resets the bar to 0, and the loop
     * stops.
     */
    public void startPlayProgressUpdater() {
        audioplayer.setProgress(mediaPlayer.getCurrentPosition());
        if (mediaPlayer.isPlaying()) {
            Runnable notification = new Runnable() {
                public void run() {
                    startPlayProgressUpdater();
                    startTime = mediaPlayer.getCurrentPosition();
                    // Shows minutes, then the seconds left over. For 75,000 ms, minutes is 1 and
                    // seconds is 75 − 60 = 15, giving "01:15".
                    audiotime.setText(String.format("0%d:%d", TimeUnit.MILLISECONDS.toMinutes((long) startTime), TimeUnit.MILLISECONDS.toSeconds((long) startTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) startTime))));
                }
            };
            handler.postDelayed(notification, 1000);
        } else {
            mediaPlayer.pause();
            audioplayer.setProgress(0);
        }
    }

    /**
     * Created during construction on the main thread, so the Runnables it posts run on the UI
     * thread.
     */
    private final Handler handler = new Handler();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        // Accepts only a completed pick from the audio picker. The path must resolve to an
        // existing file before it is stored and played.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            musicuri = getRealPathFromURI(imageReturnedIntent.getData());
            if (musicuri != null && new File(musicuri).exists()) {
                Utils.MUSICSTRING = musicuri;
                MUSICPLAYERPLAY();
            } else {
                Toast.makeText(getApplicationContext(), R.string.toast_audio_not_exist, Toast.LENGTH_SHORT).show();
            }
        }
        // A result for request code 2 closes this screen.
        if (requestCode == 2) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
    }

    /**
     * Utils.MUSICSTRING must be non-null before this runs, because toString is called on it first.
     */
    private void MUSICPLAYERPLAY() {
        String Selectedpath = Utils.MUSICSTRING.toString();
        // Keeps the text after the last slash, so "/a/b/song.mp3" becomes "song.mp3".
        Selectedpath = Selectedpath.substring(Selectedpath.lastIndexOf("/") + 1);
        selectaudio.setVisibility(View.GONE);
        playerlayout.setVisibility(View.VISIBLE);
        if (Utils.MUSICSTRING != null) {
            musicToggleCount = 0;
            // A name longer than 26 characters is cut to its first 25 plus "..". A 26-character
            // name is shown whole.
            if (Selectedpath.length() > 26) {
                audiopathtitle.setText(Selectedpath.substring(0, 25) + "..");
            } else {
                audiopathtitle.setText(Selectedpath);
            }
            llSlideDetail.setGravity(Gravity.CENTER_VERTICAL);
            try {
                AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                setVolumeControlStream(AudioManager.STREAM_MUSIC);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // Releases the old player before replacing it. MediaPlayer.create returns a player
                // that is already prepared.
                mediaPlayer.release();
                mediaPlayer = MediaPlayer.create(this, Uri.parse(Utils.MUSICSTRING));
                audioplayer = findViewById(R.id.seekBarAudio);
                // The bar's maximum is the track length in milliseconds, so a bar position maps
                // directly to a playback position.
                audioplayer.setMax(mediaPlayer.getDuration());
                long finalTime = mediaPlayer.getDuration();
                startTime = mediaPlayer.getCurrentPosition();
                // Returning false lets the SeekBar still handle the drag itself, while seekChange
                // reads its progress on each touch event.
                audioplayer.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        seekChange(v);
                        return false;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), R.string.error_audio_load_failed, Toast.LENGTH_SHORT).show();
                mediaPlayer = new MediaPlayer();
                musicuri = null;
                Utils.MUSICSTRING = null;
                audiopathtitle.setText("");
                playerlayout.setVisibility(View.GONE);
                selectaudio.setVisibility(View.VISIBLE);
                llSlideDetail.setGravity(Gravity.CENTER);
                musicToggleCount = 0;
            }
        }
    }

    /**
     * Seeks only while playing. A drag while paused moves the bar but not the playback position.
     */
    public void seekChange(View v) {
        if (mediaPlayer.isPlaying()) {
            SeekBar sb = (SeekBar) v;
            mediaPlayer.seekTo(sb.getProgress());
        }
    }

    /**
     * Queries the MediaStore DATA column for the picked content URI and reads the first row.
     * loadInBackground runs on the calling thread here. The call throws if the column is absent.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] projection = {MediaStore.Audio.Media.DATA};
        CursorLoader loader = new CursorLoader(getApplicationContext(), contentUri, projection, null, null, null);
        Cursor cursor = loader.loadInBackground();
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
        cursor.moveToFirst();
        String result = cursor.getString(column_index);
        cursor.close();
        return result;
    }

    ArrayList<String> imagePaths = new ArrayList<>();

    /**
     * Adds the absolute path of each plain file in the temp Images folder to imagePaths and skips
     * subfolders. listFiles returns them in no guaranteed order.
     */
    public void getFromSdcard() {
        File file = new File(Utils.rootpath, "/VEditor/temp/Images");
        if (file.isDirectory()) {
            this.listFile = file.listFiles();
            for (int i = 0; i < this.listFile.length; i++) {
                if (!this.listFile[i].isDirectory()) {
                    imagePaths.add(this.listFile[i].getAbsolutePath());
                } else {
                    Log.i("This is Directory", "not File");
                }
            }
        } else {
            Log.e("Directory not Found..", "null");
        }
    }

    int count = 0;

    public void startTimerThread() {
        // Resumes from the position saved after the last slide shown.
        count = Utils.CountValue;
        timerThread = new Thread() {
            @Override
            public void run() {
                while (flag) {
                    try {
                        // interval between slides, in seconds, taken from tvSlideCount
                        Thread.sleep(Integer.parseInt(tvSlideCount.getText().toString()) * 1000);
                        count++;
                        // After the last slide the count equals the list size. The loop then ends
                        // and the saved position goes back to 0.
                        if (count == Utils.DisplaySlide.size()) {
                            flag = false;
                            Utils.CountValue = 0;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The ImageView and button may be changed only on the UI thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // At the end, the preview returns to the first slide. Decrementing
                            // playingv makes it even again (1 becomes 0), so the next click gives
                            // 1 and restarts the preview.
                            if (count == Utils.DisplaySlide.size()) {
                                slideshow.setImageURI(Uri.parse(SELECTPATH.get(0)));
                                videoplay.setBackgroundResource(R.drawable.playbtn);
                                playingv--;
                            } else {
                                // Shows slide number count and saves it as the resume point.
                                if (SELECTPATH.size() >= count) {
                                    slideshow.setImageURI(Uri.parse(SELECTPATH.get(count)));
                                    Utils.CountValue = count;
                                }
                            }
                        }
                    });
                }
            }
        };
        // start the thread
        timerThread.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu only on the first call, which keeps the save item from being added
        // twice.
        if (menuIsInflated) {
            return false;
        }
        getMenuInflater().inflate(R.menu.menu_slideshow, menu);
        menuDoneItem = menu.findItem(R.id.save);
        menuDoneItem.setEnabled(true);
        menuIsInflated = true;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home discards the session: it stops music and preview, empties the slide list, deletes
        // the temp folder that holds the images FFmpeg would read, and closes the screen.
        if (id == android.R.id.home) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            flag = false;
            Utils.DisplaySlide.clear();
            Utils.DeleteRecursive(new File(Utils.rootpath + "/VEditor/temp/"));
            finish();
            return true;
        } else if (item.getItemId() == R.id.save) {
            FINALBUTTONCLICK();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Unlike home, back keeps the slides and temp files and returns to DynamicGridView.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(this, DynamicGridView.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // the preview and the music end with the screen
        flag = false;
        // Frees the current player's native resources.
        mediaPlayer.release();
    }

    /**
     * With tvSlideCount at "3" and 4 selected items, TOTALDURATION is 12, SETFRAMERATE is "1/3"
     * (one image every 3 seconds) and PHOTOSSSSS is 24. The duration counts Utils.SelectedItem,
     * not DisplaySlide.
     */
    public void FINALBUTTONCLICK() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }

        String no = (String) tvSlideCount.getText();
        int num = Integer.parseInt(no);
        int TOTALDURATION = Utils.SelectedItem.size() * num;

        Utils.SETFRAMERATE = "1/" + num;
        Utils.TOTALDURATION = TOTALDURATION;
        Utils.PHOTOSSSSS = (TOTALDURATION * 2);
        new VeryLongAsyncTask().execute();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Runs the FFmpeg render off the UI thread. onPreExecute shows the progress view, and
     * onPostExecute closes it and handles the result.
     */
    class VeryLongAsyncTask extends AsyncTask<String, Void, String> {
        String inputimage;
        String[] ffmpegCommand;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            Utils.DisplayProgress(SlideShowImageActivity.this, getResources().getString(R.string.lbl_create_your_amazing_video));
            // The %d pattern makes FFmpeg read the consecutively numbered image_N.jpg files as one
            // input stream.
            inputimage = Utils.rootpath + "/VEditor/temp/Images/image_%d.jpg";
            Utils.createDirIfNotExists("/VEditor/Videos");
            // Stays false while rendering and is set back to true in onPostExecute.
            Utils.StartValue = false;
        }

        @Override
        public String doInBackground(String... strings) {
            if (Utils.MUSICSTRING != null) {
                // -shortest ends the video at whichever input runs out first. -r 2 sets 2 output
                // frames per second, so at "1/3" each image fills 6 frames. yuv420p is the pixel
                // format most players accept, and "-strict -2" permits experimental encoders.
                ffmpegCommand = new String[]{"-framerate", Utils.SETFRAMERATE, "-i", inputimage, "-i", Utils.MUSICSTRING, "-pix_fmt",
                        "yuv420p", "-r", "2", "-shortest", "-strict", "-2", FinalVideo};
            } else {
                ffmpegCommand = new String[]{"-framerate", Utils.SETFRAMERATE, "-i", inputimage, "-pix_fmt",
                        "yuv420p", "-r", "2", FinalVideo};
            }

            // Blocks until FFmpeg finishes. A return code of 0 means success, and only then is the
            // output path returned.
            int rc = FFmpeg.execute(ffmpegCommand);

            if (rc == 0) {
                return FinalVideo;
            } else {
                return null;
            }
        }

        @Override
        public void onPostExecute(final String outputPath) {
            super.onPostExecute(outputPath);
            Utils.StartValue = true;
            Utils.CloseProgress();
            // On success the music choice and the temp images are discarded, so the next slideshow
            // starts fresh.
            if (outputPath != null) {
                Utils.MUSICSTRING = null;
                Utils.DeleteRecursive(new File(Utils.rootpath + "/VEditor/temp/"));
                // Built as a progress dialog, then switched to the success style once its title,
                // button and listener are set.
                SweetAlertDialog sweetd = new SweetAlertDialog(SlideShowImageActivity.this, SweetAlertDialog.PROGRESS_TYPE);
                sweetd.show();
                sweetd.setCancelable(false);
                sweetd.setTitleText(getResources().getString(R.string.lbl_successfully))
                        .setConfirmText(getResources().getString(R.string.ok)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                        // Shows an interstitial ad first. Its callback opens Share_Activity with
                        // the video path in EXTRA_TEXT, and CLEAR_TOP removes activities stacked
                        // above an existing Share_Activity.
                        AppManage.getInstance(SlideShowImageActivity.this).show_INTERSTIAL(SlideShowImageActivity.this, new AppManage.MyCallback() {
                            @Override
                            public void callbackCall() {
                                Intent intent = new Intent(SlideShowImageActivity.this, Share_Activity.class);
                                intent.putExtra(Intent.EXTRA_TEXT, outputPath);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        }, AppManage.FACEBOOK);
                    }
                }).changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                sweetd.show();
            } else {
                // the slides and the music stay for another try
                Toast.makeText(getApplicationContext(), R.string.error_something_goes_wrong, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
