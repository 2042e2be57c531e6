/*
 * Lets the user speed up, slow down or resize a video with FFmpeg in the background. The mode
 * comes from the "position" extra: 9 is fast, 10 is slow and 11 is resize. onCreate reads the
 * video path, then initobject fills the spinner for that mode and wires the trimmer and the Done
 * button, and the spinner listener stores the chosen index in IDposition. On Done, onClick fills
 * the shared static Utils trim times if none were set, stamps timeStamp and starts one of three
 * AsyncTasks. Each task builds its filter and output path in onPreExecute, runs FFmpeg in
 * doInBackground and shows a success dialog in onPostExecute that leads to an interstitial and
 * Share_Activity.
 */
package melvinex.videomaker.slowmotion.videoeditor.cutter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.pesonal.adsdk.AppManage;

import java.text.SimpleDateFormat;
import java.util.Date;

import melvinex.videomaker.slowmotion.Actvity.Share_Activity;
import melvinex.videomaker.slowmotion.R;
import melvinex.videomaker.slowmotion.Splesh.MainActivity;
import melvinex.videomaker.slowmotion.videoeditor.cutter.trimvideo.K4LVideoTrimmer;

public class FastMotionActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * position is the mode code from the launching intent, not the spinner index. screenWidth and
     * screenHeight are read in initobject for the display-fit resize option.
     */
    int position, screenWidth, screenHeight;
    Spinner spinner;
    /**
     * settimelapse and setResize hold the FFmpeg -vf filter chosen in onPreExecute. VideoPath is
     * both the FFmpeg input and the path handed back to EditorActivity on Back.
     */
    String settimelapse, VideoPath, setResize;
    /**
     * Index of the chosen spinner option. It is 0 until a selection arrives, and each task reads
     * it in onPreExecute to pick its filter.
     */
    int IDposition;
    private String[] spinnerarray;

    Uri uri;
    TextView txtlable, textView1;
    private K4LVideoTrimmer mVideoTrimmer;
    TextView doneVideo;
    /**
     * Read from EditorActivity's static duration once, when this activity object is created. It
     * becomes the trimmer's maximum and the default trim end passed to FFmpeg, which reads it as
     * seconds.
     */
    float maxvalue1 = EditorActivity.origionalduration;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_motion);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        AppManage.getInstance(FastMotionActivity.this).
                loadintertialads(FastMotionActivity.this, AppManage.ADMOB_I1, "");

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        Intent intent = getIntent();
        VideoPath = intent.getStringExtra("videofilename");
        position = intent.getIntExtra("position", 0);
        // The trimmer gets this parsed Uri, while FFmpeg gets the raw VideoPath string.
        uri = Uri.parse(VideoPath);
        initobject();
        onBackAeroPressed();


    }

    public void initobject() {


        spinner = findViewById(R.id.spinnerfast);
        textView1 = findViewById(R.id.textView1);
        txtlable = findViewById(R.id.txtlable);

        // Only 9, 10 and 11 set labels and options. The order of each array is what IDposition
        // indexes in the matching task, so reordering an array needs the same change in that
        // task's if chain.
        if (position == 9) {
            textView1.setText(R.string.title_fastmotion);
            txtlable.setText(R.string.lable_fastmotion);
            spinnerarray = new String[]{"1.5x", "2x", "3x", "4x", "5x", "6x"};
        } else if (position == 10) {
            textView1.setText(R.string.title_slowmotion);
            txtlable.setText(R.string.lable_slowmotion);
            spinnerarray = new String[]{"1/1.5x", "1/2x", "1/2.5x", "1/3x", "1/3.5x", "1/4x"};

        } else if (position == 11) {
            textView1.setText(R.string.title_resize_video);
            txtlable.setText(R.string.lable_resize);
            // Indices 0 to 3 are landscape sizes, 4 to 7 are the same sizes turned to portrait,
            // and 8 is the display-fit entry that VIDEOtoRESIZE turns into the screen size.
            spinnerarray = new String[]{"240x120",
                    "480x320",
                    "840x420",
                    "1080x720",
                    "120x240",
                    "320x480",
                    "420x840",
                    "720x1080",
                    getResources().getString(R.string.lbl_displayfit)};
        }


        doneVideo = findViewById(R.id.btnDone);


        mVideoTrimmer = findViewById(R.id.timeLine);

        // The trimmer is only configured if the layout holds a timeLine view.
        if (mVideoTrimmer != null) {
            mVideoTrimmer.setMaxDuration(maxvalue1);
            mVideoTrimmer.setVideoURI(uri);
            mVideoTrimmer.setVideoInformationVisibility(true);
        }


        doneVideo.setOnClickListener(this);

        // The screen size is captured at setup time, so the display-fit resize uses the size
        // reported here.
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        // Adapter holding the speed or size options for the current mode
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, spinnerarray);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


                // Copies the spinner index 0 to 8 straight into IDposition. The fast and slow
                // lists have six entries, so in those modes IDposition stays in 0 to 5.
                if (position == 0) {
                    IDposition = 0;
                } else if (position == 1) {
                    IDposition = 1;
                } else if (position == 2) {
                    IDposition = 2;
                } else if (position == 3) {
                    IDposition = 3;
                } else if (position == 4) {
                    IDposition = 4;
                } else if (position == 5) {
                    IDposition = 5;
                } else if (position == 6) {
                    IDposition = 6;
                } else if (position == 7) {
                    IDposition = 7;
                } else if (position == 8) {
                    IDposition = 8;
                }


            }

            // With nothing selected, the first option is used.
            public void onNothingSelected(AdapterView<?> parent) {
                IDposition = 0;

            }
        });

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnDone) {
            // When both times are zero, no trim was chosen, so the window becomes 0 to maxvalue1
            // and FFmpeg processes the whole clip. For example, with maxvalue1 = 20 the command
            // gets -ss 0 -t 20.
            if (Utils.MinTime == 0 && Utils.MaxTime == 0) {
                Utils.MinTime = 0;
                Utils.MaxTime = maxvalue1;
                Utils.TotalTime = Utils.MaxTime;
            }

            // This is set before execute() because each task's onPreExecute runs on this thread
            // during execute() and builds the output file name from it. The name has one-second
            // resolution.
            timeStamp = new SimpleDateFormat("HH-mm-ss_dd-MM-yyyy").format(new Date());
            // Mode codes other than 9, 10 and 11 start no task.
            if (position == 9) {
                new FastMotionActivity.VIDEOtoFAST().execute();
            } else if (position == 10) {
                new FastMotionActivity.VIDEOtoSLOW().execute();
            } else if (position == 11) {
                new FastMotionActivity.VIDEOtoRESIZE().execute();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Sets EditorActivity's static flag and reopens EditorActivity with the same video path,
        // then finishes this screen with the back slide animation.
        EditorActivity.value = true;
        Intent intent = new Intent(this, EditorActivity.class);
        intent.putExtra("videofilename", VideoPath);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
        super.onBackPressed();
    }

    public void onBackAeroPressed() {

        // The on-screen back icon goes through the same handling as the system Back key.
        findViewById(R.id.imgicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();

            }
        });
    }

    /**
     * Returns to MainActivity instead of the editor and closes this screen.
     */
    public void intentMain() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);

    }


    /**
     * prefs is loaded in onCreate. timeStamp is set on each Done click, and output is set by
     * whichever task is starting, then read in doInBackground and returned as the result.
     */
    SharedPreferences prefs;
    String timeStamp, output;

    /**
     * Fast-motion task: trims, retimes the video stream faster and writes a silent 12 fps MP4.
     */
    class VIDEOtoFAST extends AsyncTask<String, String, String> {


        @Override
        public void onPreExecute() {
            super.onPreExecute();

            Utils.DisplayProgress(FastMotionActivity.this, getResources().getString(R.string.pd_fastforwading));
            // Each factor is one over the displayed speed, because setpts multiplies frame
            // timestamps. For example, 0.5*PTS makes a 10 s trimmed clip play in 5 s, which is 2x.
            // Likewise 0.667 approximates 1/1.5 and 0.1667 approximates 1/6.
            if (IDposition == 0) {
                settimelapse = "setpts=0.667*PTS";
            } else if (IDposition == 1) {
                settimelapse = "setpts=0.5*PTS";
            } else if (IDposition == 2) {
                settimelapse = "setpts=0.333*PTS";
            } else if (IDposition == 3) {
                settimelapse = "setpts=0.25*PTS";
            } else if (IDposition == 4) {
                settimelapse = "setpts=0.2*PTS";
            } else if (IDposition == 5) {
                settimelapse = "setpts=0.1667*PTS";
            }



            // Output goes to VEditor/Videos under Utils.rootpath with a VidFast_ prefix and the
            // click's timeStamp. The directory is created before FFmpeg writes.
            output = Utils.rootpath + "/VEditor/Videos/VidFast_"+ timeStamp + ".mp4";
            Utils.createDirIfNotExists("/VEditor/Videos");

        }

        @Override
        public String doInBackground(String... strings) {

            // Placing -ss and -t before -i seeks the input and limits reading to TotalTime
            // seconds. -r 12 fixes the output at 12 frames per second, and -an drops the audio
            // track, which setpts does not retime.
            int result = FFmpeg.execute(new String[]{
                    "-ss", "" + Utils.MinTime,
                    "-t", "" + Utils.TotalTime,
                    "-i", VideoPath,
                    "-r", "12",
                    "-vf", settimelapse,
                    "-an", output});
            // Any non-success return code becomes null, so onPostExecute closes the progress
            // dialog without showing a result.
            if (result == Config.RETURN_CODE_SUCCESS) {
                return output;
            } else {
                return null;
            }
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.CloseProgress();
            if (result != null) {
                // The dialog is created as a progress type, given its title and confirm button,
                // then switched to the success type.
                SweetAlertDialog pDialog = new SweetAlertDialog(FastMotionActivity.this, SweetAlertDialog.PROGRESS_TYPE);
                pDialog.show();
                pDialog.setCancelable(false);
                pDialog.setTitleText(getResources().getString(R.string.pd_fastforwading))
                        .setConfirmText(getResources().getString(R.string.ok))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                                // Confirm dismisses the dialog and asks AppManage to show an
                                // interstitial. The callback opens Share_Activity with the output
                                // path in EXTRA_TEXT. This task passes AppManage.FACEBOOK, where
                                // the other two pass ADMOB.
                                AppManage.getInstance(FastMotionActivity.this).
                                        show_INTERSTIAL(FastMotionActivity.this, new AppManage.MyCallback() {
                                            @Override
                                            public void callbackCall() {
                                                Intent shareIntent = new Intent(FastMotionActivity.this, Share_Activity.class);
                                                shareIntent.putExtra(Intent.EXTRA_TEXT, result);
                                                shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(shareIntent);
                                            }
                                        }, AppManage.FACEBOOK);

                            }
                        })
                        .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                pDialog.show();
            }
        }
    }

    /**
     * Slow-motion task: uses the same FFmpeg command as VIDEOtoFAST, but with factors above 1.
     */
    class VIDEOtoSLOW extends AsyncTask<String, String, String> {


        @Override
        public void onPreExecute() {
            super.onPreExecute();
            Utils.DisplayProgress(FastMotionActivity.this, getResources().getString(R.string.pd_slowing_video));


            output = Utils.rootpath + "/VEditor/Videos/VidSlow_"+ timeStamp + ".mp4";
            Utils.createDirIfNotExists("/VEditor/Videos");

            // Each factor equals the divisor shown in the spinner, so "1/2x" becomes 2.0*PTS and
            // stretches a 10 s clip to 20 s. The output is still 12 fps with no audio.
            if (IDposition == 0) {
                settimelapse = "setpts=1.5*PTS";
            } else if (IDposition == 1) {
                settimelapse = "setpts=2.0*PTS";
            } else if (IDposition == 2) {
                settimelapse = "setpts=2.5*PTS";
            } else if (IDposition == 3) {
                settimelapse = "setpts=3.0*PTS";
            } else if (IDposition == 4) {
                settimelapse = "setpts=3.5*PTS";
            } else if (IDposition == 5) {
                settimelapse = "setpts=4.0*PTS";
            }
        }

        @Override
        public String doInBackground(String... strings) {

            // The arguments and their order match the fast task; only settimelapse and the file
            // prefix differ.
            int result = FFmpeg.execute(new String[]{"-ss", "" + Utils.MinTime, "-t", "" + Utils.TotalTime, "-i", VideoPath, "-r", "12", "-vf", settimelapse, "-an", output});
            if (result == Config.RETURN_CODE_SUCCESS) {
                return output;
            } else {
                return null;
            }
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.CloseProgress();
            if (result != null) {
                SweetAlertDialog pDialog = new SweetAlertDialog(FastMotionActivity.this, SweetAlertDialog.PROGRESS_TYPE);
                pDialog.show();
                pDialog.setCancelable(false);
                pDialog.setTitleText(getResources().getString(R.string.pd_slowing_video))
                        .setConfirmText(getResources().getString(R.string.ok))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                                AppManage.getInstance(FastMotionActivity.this).
                                        show_INTERSTIAL(FastMotionActivity.this, new AppManage.MyCallback() {
                                            @Override
                                            public void callbackCall() {
                                                Intent shareIntent = new Intent(FastMotionActivity.this, Share_Activity.class);
                                                shareIntent.putExtra(Intent.EXTRA_TEXT, result);
                                                shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(shareIntent);

                                            }
                                        }, AppManage.ADMOB);

                            }
                        })
                        .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                pDialog.show();
            }
        }
    }

    /**
     * Resize task: trims and scales the video to the chosen size, keeping the default streams.
     */
    class VIDEOtoRESIZE extends AsyncTask<String, String, String> {


        @Override
        public void onPreExecute() {
            super.onPreExecute();
            Utils.DisplayProgress(FastMotionActivity.this,
                    getResources().getString(R.string.pd_resizing_video)
                            +"\n"+getResources().getString(R.string.pd_sitback_and_relax_msg));
            Log.e("====", "onPreExecute: " + IDposition);
            // Maps the index to a scale=W:H filter; for example, index 5 ("320x480") gives
            // scale=320:480. Index 8 uses screenWidth and screenHeight captured in initobject.
            if (IDposition == 0) {
                setResize = "scale=240:120";
                Log.e("====", "onPreExecute: " + setResize);
            } else if (IDposition == 1) {
                setResize = "scale=480:320";
                Log.e("====", "onPreExecute: " + setResize);
            } else if (IDposition == 2) {
                setResize = "scale=840:420";
                Log.e("====", "onPreExecute: " + setResize);
            } else if (IDposition == 3) {
                setResize = "scale=1080:720";
                Log.e("====", "onPreExecute: " + setResize);
            } else if (IDposition == 4) {
                setResize = "scale=120:240";
                Log.e("====", "onPreExecute: " + setResize);
            } else if (IDposition == 5) {
                setResize = "scale=320:480";
                Log.e("====", "onPreExecute: " + setResize);
            } else if (IDposition == 6) {
                setResize = "scale=420:840";
                Log.e("====", "onPreExecute: " + setResize);
            } else if (IDposition == 7) {
                setResize = "scale=720:1080";
                Log.e("====", "onPreExecute: " + setResize);
            } else if (IDposition == 8) {
                setResize = "scale=" + screenWidth + ":" + screenHeight;
                Log.e("====", "onPreExecute: " + setResize);
            }

            output = Utils.rootpath + "/VEditor/Videos/VidResize_"+ timeStamp + ".mp4";
            Utils.createDirIfNotExists("/VEditor/Videos");
        }

        @Override
        public String doInBackground(String... strings) {

            // Unlike the speed tasks, no -r or -an is passed, so audio is kept and no fixed frame
            // rate is forced. -strict experimental lets FFmpeg use encoders it marks as
            // experimental.
            int result = FFmpeg.execute(new String[]{"-ss", "" + Utils.MinTime, "-t", "" + Utils.TotalTime, "-i", VideoPath,
                    "-vf", setResize, "-strict", "experimental", output});
            if (result == Config.RETURN_CODE_SUCCESS) {
                return output;
            } else {
                return null;
            }
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.CloseProgress();
            if (result != null) {

                SweetAlertDialog pDialog = new SweetAlertDialog(FastMotionActivity.this, SweetAlertDialog.PROGRESS_TYPE);
                pDialog.show();
                pDialog.setCancelable(false);
                pDialog.setTitleText(getResources().getString(R.string.pd_resizing_video))
                        .setConfirmText(getResources().getString(R.string.ok))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                                // Same confirm flow as the other tasks, using the ADMOB network
                                // for the interstitial.
                                AppManage.getInstance(FastMotionActivity.this).
                                        show_INTERSTIAL(FastMotionActivity.this, new AppManage.MyCallback() {
                                            @Override
                                            public void callbackCall() {
                                                Intent shareIntent = new Intent(FastMotionActivity.this, Share_Activity.class);
                                                shareIntent.putExtra(Intent.EXTRA_TEXT, result);
                                                shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(shareIntent);
                                            }
                                        }, AppManage.ADMOB);

                            }
                        })
                        .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                pDialog.show();

            }
        }
    }
}
