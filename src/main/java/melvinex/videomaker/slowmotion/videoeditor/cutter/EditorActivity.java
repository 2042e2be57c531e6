/*
 * Lets the user preview one video and pick an editing tool for it from a grid: still snapshots,
 * timed image series, equal-length splits, or a hand-off to the audio, speed or photo screens.
 * Start-up runs through storage permission, then initpermission resolves the video path from a
 * share intent or an extra. It then wires the views and reads the duration once with
 * MediaMetadataRetriever. Playback is polled every 100 ms by a Handler runnable that keeps the
 * seek bar and time labels current. The series and split tools run FFmpeg inside AsyncTasks that
 * share the path, interval and segment fields with the dialogs that set them. The retriever
 * created at start-up is also used for snapshots and is released in onDestroy.
 */
package melvinex.videomaker.slowmotion.videoeditor.cutter;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.LogCallback;
import com.arthenica.mobileffmpeg.LogMessage;
import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.pesonal.adsdk.AppManage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import melvinex.videomaker.slowmotion.Actvity.PhotoShare1_Activity;
import melvinex.videomaker.slowmotion.R;
import melvinex.videomaker.slowmotion.Splesh.MainActivity;
import melvinex.videomaker.slowmotion.cretion.EditorCreation_Activity;
import melvinex.videomaker.slowmotion.videoeditor.cutter.adapter.MenuAdapter;
import melvinex.videomaker.slowmotion.videomaker.slideshow.utils.PhotoPickerIntent;

/**
 * Acts as its own seek-bar listener for user scrubbing and its own grid listener for the tool
 * menu.
 */
public class EditorActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, AdapterView.OnItemClickListener {

    /**
     * Length of the loaded video in seconds as a float. It is set by videogetDuration and stays 0
     * when the metadata can't be read; the split, series and dialog code all read it.
     */
    public static float origionalduration;
    public VideoView vvVideo;
    public TextView txtTime, txtDuration;
    public SeekBar sbVideo;
    public Handler mHandler = new Handler();
    public Utils utils;
    /**
     * Set true once a video is loaded. The first play or touch uses it to swap the thumbnail for
     * the real video URI, and then clears it.
     */
    public static boolean value;
    /**
     * Last frame grabbed by snapShot, kept in a static field after the dialog closes.
     */
    public static Bitmap frameAtTime;
    String formatType;
    String VideoPath;
    ImageView tempImage;
    ImageButton btnPlay;
    /**
     * Tap counter shared by the video touch handler and the play button: an odd count plays and an
     * even count pauses.
     */
    int count = 0;
    GridView gvDrawable;
    MenuAdapter adp;
    int currentPosition;
    MediaMetadataRetriever retriever;
    /**
     * Length of each split piece in seconds, passed to FFmpeg as the segment time.
     */
    float segmentSeconds;
    /**
     * Gap in seconds between captured frames, typed into the series dialog.
     */
    int intervalSeconds;
    /**
     * FFmpeg output pattern, written on the UI thread in onPreExecute and read by the background
     * task that follows.
     */
    String output;
    Uri uri;
    Spinner spinner;
    int splitParts;
    SharedPreferences prefs;
    /**
     * Request code that matches the storage permission result to this screen.
     */
    int REQ_EXTERNAL = 201;
    View mLayout;

    /**
     * Reposts itself every 100 ms, so it keeps running until removeCallbacks is called in onPause,
     * onStartTrackingTouch or updateProgressBar.
     */
    private final Runnable updateTimeTask = new Runnable() {

        public void run() {
            sbVideo.setProgress(vvVideo.getCurrentPosition());
            // The max is reset on every tick because the VideoView only reports a duration once
            // playback has been prepared.
            sbVideo.setMax(vvVideo.getDuration());
            mHandler.postDelayed(this, 100);
            txtDuration.setText("" + utils.milliSecondsToTimer(vvVideo.getDuration()));
            txtTime.setText("" + utils.milliSecondsToTimer(vvVideo.getCurrentPosition()));

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        // Hides the status bar so the preview can use the full screen height.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        AppManage.getInstance(this).loadintertialads(this, AppManage.ADMOB_I1, "");

        NewMergeVideoActivity.addvideo = false;
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mLayout = findViewById(R.id.editor_activity);
        // Below API 23, permissions are granted at install time, so setup starts at once.
        if (Build.VERSION.SDK_INT < 23) {
            initpermission();
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                initpermission();
            } else {
                requestexternalPermission();
            }
        }
        // An empty callback receives FFmpeg's log lines and drops them.
        Config.enableLogCallback(new LogCallback() {
            public void apply(LogMessage message) {
            }
        });
    }

    /**
     * Works out the video path and, if one is found, sets up the editor. With no path it returns
     * to the gallery.
     */
    public void initpermission() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        String action = intent.getAction();

        // A shared video arrives as a content URI, so the file path is read from the media store's
        // DATA column.
        if (Intent.ACTION_SEND.equals(action)) {
            if (extras.containsKey(Intent.EXTRA_STREAM)) {
                Uri uris = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (uris != null) {
                    String[] filePathColumn = {MediaStore.Video.Media.DATA};
                    Cursor cursor = getContentResolver().query(uris, filePathColumn, null, null, null);
                    // With no cursor, the URI's own path is used as the file path.
                    if (cursor == null) {
                        VideoPath = uris.getPath();
                    } else {

                        // An empty cursor leaves VideoPath null, and the error branch below then
                        // handles it.
                        if (cursor.moveToFirst()) {
                            try {
                                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                                VideoPath = cursor.getString(columnIndex);

                            } catch (IllegalStateException | CursorIndexOutOfBoundsException ex) {
                                VideoPath = uris.getPath();
                            }
                        }
                        // The cursor is closed whether or not a row was read.
                        cursor.close();
                    }
                }
            }
        } else
            VideoPath = intent.getStringExtra("videofilename");

        // The back arrow is wired even when no path was found.
        onBackAeroPressed();
        if (VideoPath != null) {
            initOnjects();
            Glide.with(getApplicationContext()).load(VideoPath).into(tempImage);
            value = true;
            // Columns of the tool grid are sized from an 80 dp target width. Example: a 1080 px
            // screen at density 2.625 gives 210 px per column and 5 columns. At density 1.5 it
            // gives 120 px and 9 columns, which the next check cuts to 5.
            int maxcolwidth = 80;
            int mDisplayWidth = getWindowManager().getDefaultDisplay().getWidth();
            Resources r = getResources();
            float maxcolumwidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, maxcolwidth, r.getDisplayMetrics());
            int numcols = (int) (mDisplayWidth / maxcolumwidth);
            // Any count of 7 or more becomes 5, while 6 and lower are kept.
            if (numcols > 6) numcols = 5;
            gvDrawable.setNumColumns(numcols);
            gvDrawable.setAdapter(adp);
            Utils.newRotate = "";
        } else {
            Toast.makeText(EditorActivity.this, R.string.error_something_goes_wrong, Toast.LENGTH_LONG).show();
            startActivity(new Intent(getApplicationContext(), GallaryActivity.class));
            finish();
            overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
        }
    }

    private void requestexternalPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQ_EXTERNAL);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQ_EXTERNAL) {
            // Setup runs only when two results came back and the first, the write permission, was
            // granted. Otherwise only a snackbar is shown and the screen stays empty.
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initpermission();
            } else {
                Snackbar.make(mLayout, R.string.permissions_not_granted, Snackbar.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Finds the views, reads the duration and attaches the listeners. Because the handlers use
     * sbVideo, btnPlay and tempImage, this must run before any playback.
     */
    private void initOnjects() {
        vvVideo = findViewById(R.id.ivPreview);
        btnPlay = findViewById(R.id.btnPlay);
        sbVideo = findViewById(R.id.seekBarVideo);
        txtTime = findViewById(R.id.txtTime);
        txtDuration = findViewById(R.id.txtDuration);
        gvDrawable = findViewById(R.id.gvDrawable);
        tempImage = findViewById(R.id.tempImage);
        uri = Uri.parse(VideoPath);
        adp = new MenuAdapter(getApplicationContext());
        // Reads the duration first, because the label on the next line shows it, converted to
        // milliseconds.
        videogetDuration();
        txtDuration.setText(utils.milliSecondsToTimer((long) (origionalduration * 1000)));
        sbVideo.setOnSeekBarChangeListener(this);
        vvVideo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each touch advances the shared counter, so a touch and a button press together
                // flip play/pause state twice.
                count++;
                if (value) {
                    tempImage.setVisibility(View.INVISIBLE);
                    // The video URI is set only on the first interaction, so until then the Glide
                    // thumbnail stays visible.
                    vvVideo.setVideoURI(uri);
                    value = false;
                }
                if ((count % 2) == 0) {
                    vvVideo.pause();
                    btnPlay.setVisibility(View.VISIBLE);
                    btnPlay.setBackgroundResource(R.drawable.playbtn);

                } else {
                    playVideo();
                    btnPlay.setVisibility(View.GONE);
                }
                // Returning false does not consume the event, so the VideoView still gets its own
                // touch handling.
                return false;
            }
        });
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                count++;
                if (value) {
                    tempImage.setVisibility(View.INVISIBLE);
                    vvVideo.setVideoURI(uri);
                    value = false;
                }
                if ((count % 2) == 0) {
                    vvVideo.pause();
                    btnPlay.setVisibility(View.VISIBLE);
                    btnPlay.setBackgroundResource(R.drawable.playbtn);

                } else {
                    playVideo();
                    btnPlay.setVisibility(View.GONE);
                }
            }
        });
        gvDrawable.setOnItemClickListener(this);
        utils = new Utils();

        // These static Utils timing values are cleared so each opened video starts from zero.
        Utils.MinTime = 0f;
        Utils.MaxTime = 0f;
        Utils.TotalTime = 0f;

    }

    /**
     * Starting playback also restarts the polling runnable that moves the seek bar.
     */
    public void playVideo() {
        vvVideo.start();
        updateProgressBar();
    }

    private void updateProgressBar() {
        // Removing before posting keeps only one copy of the runnable queued, so repeated play
        // presses don't speed up the ticks.
        mHandler.removeCallbacks(updateTimeTask);
        mHandler.postDelayed(updateTimeTask, 100);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Polling stops while the user drags, so the runnable can't move the thumb back to the
        // playing position.
        mHandler.removeCallbacks(updateTimeTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mHandler.removeCallbacks(updateTimeTask);
        // Seeks to where the thumb was released (milliseconds, matching the max set from
        // getDuration), then resumes polling.
        vvVideo.seekTo(sbVideo.getProgress());
        updateProgressBar();
    }

    /**
     * Grid positions are fixed. 0, 1, 2, 5 and 7 open Mp3Activity, and 9–11 open
     * FastMotionActivity, each with the position passed on. 3 is a snapshot, 4 an image series, 6
     * a split and 8 the photo picker. Other positions do nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
        if (position == 0) {
            intentMp3(position);
        } else if (position == 1) {
            intentMp3(position);
        } else if (position == 2) {
            intentMp3(position);
        } else if (position == 3) {
            // The snapshot time is captured here, before snapShot reads it.
            currentPosition = vvVideo.getCurrentPosition();
            snapShot();
        } else if (position == 4) {
            snapSeries();
        } else if (position == 5) {
            intentMp3(position);
        } else if (position == 6) {
            splitVideo();
        } else if (position == 7) {
            intentMp3(position);
        } else if (position == 8) {
            intentPhotopicker();
        } else if (position == 9) {
            intentFastmotion(position);
        } else if (position == 10) {
            intentFastmotion(position);
        } else if (position == 11) {
            intentFastmotion(position);
        }
    }

    public void intentPhotopicker() {
        PhotoPickerIntent intent = new PhotoPickerIntent(EditorActivity.this);
        // Lets up to 100 photos be picked, with a camera option, under request code 1.
        intent.setPhotoCount(100);
        intent.setShowCamera(true);
        startActivityForResult(intent, 1);
        finish();
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    /**
     * Hands the video path and the tool position to the audio screen, which uses the position to
     * choose its mode. This screen then finishes.
     */
    public void intentMp3(int position) {
        Intent intent = new Intent(EditorActivity.this, Mp3Activity.class);
        intent.putExtra("videofilename", VideoPath);
        intent.putExtra("position", position);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    public void intentFastmotion(int position) {
        Intent intent = new Intent(EditorActivity.this, FastMotionActivity.class);
        intent.putExtra("videofilename", VideoPath);
        intent.putExtra("position", position);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    /**
     * Converts the retriever's duration string, in milliseconds, to seconds. Example: "12345"
     * becomes 12.345f.
     */
    public void videogetDuration() {
        origionalduration = 0;
        try {
            setMediaRetriver();
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            origionalduration = Long.parseLong(duration) / 1000.0f;
            return;
        } catch (Resources.NotFoundException e) {
        } catch (NumberFormatException numberFormatException) {
        }
    }

    /**
     * A failed setDataSource is caught here, leaving a retriever with no source in the field.
     */
    public void setMediaRetriver() {
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(getApplicationContext(), Uri.parse(VideoPath));
            return;
        } catch (RuntimeException localRuntimeException) {
        }
    }

    /**
     * Asks for a capture interval in seconds. If it is accepted, the series task runs.
     */
    public void snapSeries() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialog);
        LayoutInflater li = getLayoutInflater();
        View dialogView = li.inflate(R.layout.dialog_imageseries, null);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        final EditText editText = dialogView.findViewById(R.id.editText1);
        editText.setText("1");
        // Two characters at most, so the interval tops out at 99 seconds.
        int maxLength = 2;
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(maxLength);
        editText.setFilters(FilterArray);

        int index = editText.length();
        // Puts the cursor after the default "1" so typing replaces or extends it.
        editText.setSelection(index);
        dialogView.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!editText.getText().toString().matches("")) {
                    intervalSeconds = Integer.parseInt(editText.getText().toString());
                    // An interval longer than the video is refused. Example: a 10 s video with 15
                    // entered shows the invalid toast and keeps the dialog open.
                    if ((origionalduration < intervalSeconds) || (editText.getText().toString().matches(""))) {
                        Toast.makeText(getApplicationContext(), R.string.toast_invalid, Toast.LENGTH_SHORT).show();
                    } else {
                        dialog.dismiss();
                        new VIDEOtoIMAGES().execute();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.toast_enter_value, Toast.LENGTH_SHORT).show();

                }
            }
        });
        dialog.show();
    }

    /**
     * Asks how many equal parts to cut the video into, then runs the split task with each part's
     * length in seconds.
     */
    public void splitVideo() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_split, null);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        spinner = dialogView.findViewById(R.id.spinnersplit);
        String[] parts = new String[]{"2", "3", "4", "5", "6", "7", "8", "9", "10"};
        TextView txttime = dialogView.findViewById(R.id.txtTimetotal);
        // The total time is shown in whole seconds. The float is cut down, not rounded.
        txttime.setText(getResources().getString(R.string.dia_totle_time_insec) + (int) origionalduration);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(EditorActivity.this, android.R.layout.simple_spinner_item, parts);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Maps spinner index to part count as index + 2. Example: index 3 gives 5 parts.
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    splitParts = 2;
                } else if (position == 1) {
                    splitParts = 3;
                } else if (position == 2) {
                    splitParts = 4;
                } else if (position == 3) {
                    splitParts = 5;
                } else if (position == 4) {
                    splitParts = 6;
                } else if (position == 5) {
                    splitParts = 7;
                } else if (position == 6) {
                    splitParts = 8;
                } else if (position == 7) {
                    splitParts = 9;
                } else if (position == 8) {
                    splitParts = 10;
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
                splitParts = 2;
            }
        });
        dialogView.findViewById(R.id.btnokk2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: a 30 s video in 3 parts gives 10 s segments.
                segmentSeconds = origionalduration / splitParts;
                // When the whole-second duration is not larger than one segment, nothing is split
                // and the dialog stays open. Example: 0.9 s in 2 parts gives 0.45 s segments, and
                // (int) 0.9 is 0, which is not above 0.45. At 1.5 s, 1 is above 0.75, so the split
                // runs.
                if ((int) origionalduration <= segmentSeconds) {
                    Utils.SplitVideo = (int) (origionalduration / segmentSeconds);
                } else {
                    new VIDEOtoVIDEOS().execute();
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    public void snapShot() {
        // getFrameAtTime takes microseconds, so milliseconds are multiplied by 1000. The L suffix
        // keeps this in long arithmetic: as an int it would overflow past about 2,147,483 ms,
        // roughly 35.8 minutes.
        frameAtTime = retriever.getFrameAtTime(currentPosition * 1000L);
        if (frameAtTime == null) {
            Toast.makeText(EditorActivity.this, R.string.error_something_goes_wrong, Toast.LENGTH_LONG).show();

        } else {
            // Plays a shutter sound as soon as a frame is grabbed, before the file is written.
            MediaPlayer sound = MediaPlayer.create(EditorActivity.this, R.raw.screen);
            sound.start();
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialog);
            LayoutInflater li = getLayoutInflater();
            View dialogView = li.inflate(R.layout.dialog_snapshot, null);
            builder.setView(dialogView);
            AlertDialog dialog = builder.create();
            ImageView image = dialogView.findViewById(R.id.imgSnapshot);
            image.setImageBitmap(frameAtTime);
            dialog.show();
            // The file name is stamped to the second, so two snapshots in the same second map to
            // the same name.
            String timeStamp = new SimpleDateFormat("HH-mm-ss_dd-MM-yyyy").format(new Date());
            File file = new File(Utils.rootpath + "/VEditor/Images/");
            if (!file.exists()) {
                file.mkdirs();
            }
            File mFile = new File(file, String.format("SnapShot_" + timeStamp + ".jpg"));
            // An existing file with that name is deleted, so the newer snapshot replaces it.
            if (mFile.exists())
                mFile.delete();
            try {
                FileOutputStream fos = new FileOutputStream(mFile);
                // Saved as JPEG at quality 80. A write failure shows the error toast and skips the
                // success dialog.
                frameAtTime.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(EditorActivity.this, R.string.error_something_goes_wrong, Toast.LENGTH_LONG).show();
                return;
            }
            // Kept final so the ad callback below can pass the saved path to the share screen.
            final String path = mFile.getAbsolutePath();
            final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.setCancelable(false);
            pDialog.setTitleText(getResources().getString(R.string.toast_capture_snapshot)).setConfirmText(getResources().getString(R.string.ok)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismiss();
                            // The share screen opens only after the interstitial ad callback
                            // fires.
                            AppManage.getInstance(EditorActivity.this).show_INTERSTIAL(EditorActivity.this, new AppManage.MyCallback() {
                                @Override
                                public void callbackCall() {
                                    Intent intent = new Intent(EditorActivity.this, PhotoShare1_Activity.class);
                                    intent.putExtra(Intent.EXTRA_TEXT, path);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }
                            }, AppManage.ADMOB);
                        }
                    })
                    .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
            pDialog.show();
        }
    }

    /**
     * Sends the header back arrow through onBackPressed, so it follows the same main-or-gallery
     * choice as the system back key.
     */
    public void onBackAeroPressed() {
        View back = findViewById(R.id.imgicon);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Polling restarts only if the video is actually playing. A paused video keeps its last
        // seek bar position.
        if (vvVideo != null && vvVideo.isPlaying()) {
            updateProgressBar();
        }
    }

    @Override
    public void onPause() {
        // Stops the 100 ms polling while the screen is hidden. Otherwise the handler would keep
        // rescheduling itself.
        mHandler.removeCallbacks(updateTimeTask);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // The shared Utils.forAct flag decides whether back goes to the main screen or to the
        // gallery.
        if (Utils.forAct) {
            intentMain();
        } else {
            intentGallery();
        }
    }

    public void intentGallery() {
        startActivity(new Intent(getApplicationContext(), GallaryActivity.class));
        finish();
        overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
    }

    @Override
    public void onDestroy() {
        // Closes any progress dialog still open from a background task before the activity goes
        // away.
        Utils.CloseProgress();
        if (retriever != null) {
            try {
                // The retriever holds native resources, so it is released here. Its IOException is
                // declared and ignored.
                retriever.release();
            } catch (IOException ignored) {
            }
        }
        super.onDestroy();
    }

    public void intentMain() {
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
        overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);

    }

    /**
     * Extracts still frames at a fixed interval into numbered JPEGs and then offers the creations
     * screen.
     */
    class VIDEOtoIMAGES extends AsyncTask<String, String, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            Utils.DisplayProgress(EditorActivity.this, getResources().getString(R.string.pd_create_snap));
            String timeStamp = new SimpleDateFormat("HH-mm-ss_dd-MM-yyyy").format(new Date());
            // FFmpeg replaces %d with a frame counter starting at 1. The timestamp keeps separate
            // runs apart.
            output = Utils.rootpath + "/VEditor/Images/SnapSeries_" + timeStamp + "_%d.jpg";
            Utils.createDirIfNotExists("/VEditor/Images");
        }

        @Override
        public String doInBackground(String... uri) {
            // The fps=1/N filter keeps one frame every N seconds. Example: an interval of 5 on a
            // 20 s video yields about four images.
            int result = FFmpeg.execute(new String[]{"-i", VideoPath, "-vf", "fps=" + "1/" + intervalSeconds, output});
            if (result == Config.RETURN_CODE_SUCCESS) {
                return output;
            } else {
                // A null result tells onPostExecute the run failed. It then only closes the
                // progress dialog and shows nothing else.
                return null;
            }
        }

        @Override
        public void onPostExecute(String output) {
            super.onPostExecute(output);
            Utils.CloseProgress();
            if (output != null) {
                final SweetAlertDialog pDialog = new SweetAlertDialog(EditorActivity.this, SweetAlertDialog.PROGRESS_TYPE);
                pDialog.setCancelable(false);
                pDialog.setTitleText(getResources().getString(R.string.lbl_successfully)).setConfirmText(getResources().getString(R.string.ok)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                                startActivity(new Intent(EditorActivity.this, EditorCreation_Activity.class));
                            }
                        })
                        .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                pDialog.show();
            }
        }
    }

    /**
     * Cuts the video into consecutive pieces of segmentSeconds each and then offers the creations
     * screen.
     */
    class VIDEOtoVIDEOS extends AsyncTask<String, String, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            Utils.DisplayProgress(EditorActivity.this, getResources().getString(R.string.pd_create_video));
            String timeStamp = new SimpleDateFormat("HH-mm-ss_dd-MM-yyyy").format(new Date());
            // The segment muxer fills %d with the piece number starting at 0, so a 3-part split
            // writes pieces 0, 1 and 2.
            output = Utils.rootpath + "/VEditor/Videos/VidSeries_%d_" + timeStamp + ".mp4";
            Utils.createDirIfNotExists("/VEditor/Videos");
        }

        @Override
        public String doInBackground(String... uri) {

            // Stream copy (-c copy) skips re-encoding, so cuts fall on keyframes and pieces can
            // differ a little from segmentSeconds. -map 0 keeps every stream, and reset_timestamps
            // makes each piece start at zero.
            int result = FFmpeg.execute(new String[]{"-i", VideoPath, "-f", "segment", "-segment_time", "" + segmentSeconds, "-reset_timestamps", "1", "-c", "copy", "-map", "0",
                    output});
            if (result == Config.RETURN_CODE_SUCCESS) {
                return output;
            } else {
                return null;
            }
        }

        @Override
        public void onPostExecute(String output) {
            super.onPostExecute(output);
            Utils.CloseProgress();
            // On failure the progress dialog closes with no message. On success, OK opens the
            // creations list.
            if (output != null) {
                final SweetAlertDialog pDialog = new SweetAlertDialog(EditorActivity.this, SweetAlertDialog.PROGRESS_TYPE);
                pDialog.setCancelable(false);
                pDialog.setTitleText(getResources().getString(R.string.lbl_successfully)).setConfirmText(getResources().getString(R.string.ok)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                                startActivity(new Intent(EditorActivity.this, EditorCreation_Activity.class));
                            }
                        })
                        .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                pDialog.show();
            }
        }
    }
}
