/*
 * Shows a trimming timeline over the video whose path arrives in the "videofilename" extra, then
 * runs one FFmpeg job on the chosen range when Done is tapped. The "position" extra picks the job:
 * 0 extracts MP3 audio, 1 trims, 2 makes a GIF, 5 mutes and 7 reverses, while 13 opens
 * NewMergeVideoActivity instead. The range is read from the static Utils.MinTime and
 * Utils.TotalTime fields. Each job is an AsyncTask whose onPreExecute shows progress and builds an
 * output path from the timeStamp that onClick has just set. Its doInBackground runs FFmpeg and
 * returns the path, or null on failure. On success, onPostExecute shows a dialog, then an
 * interstitial ad, then a share screen.
 */
package melvinex.videomaker.slowmotion.videoeditor.cutter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.pesonal.adsdk.AppManage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import melvinex.videomaker.slowmotion.Actvity.MP3Share_Activity;
import melvinex.videomaker.slowmotion.Actvity.PhotoShare_Activity;
import melvinex.videomaker.slowmotion.Actvity.Share_Activity;
import melvinex.videomaker.slowmotion.R;
import melvinex.videomaker.slowmotion.videoeditor.cutter.trimvideo.K4LVideoTrimmer;

/**
 * The activity also acts as the click listener for the Done button that initobject wires up.
 */
public class Mp3Activity extends AppCompatActivity implements View.OnClickListener {
    private K4LVideoTrimmer mVideoTrimmer;
    SharedPreferences prefs;
    TextView doneVideo;
    Uri uri;
    String VideoPath;
    String timeStamp;
    /**
     * Length offered to the trimmer as its maximum, and used as the end of the range when the user
     * picked none. It is read from EditorActivity when this object is created, and onCreate
     * replaces it for position 13, where it is in seconds.
     */
    float maxvalue1 = EditorActivity.origionalduration;
    TextView textView1;
    ImageView imgicon;
    String gifoutput;
    /**
     * Output path shared by the trim, reverse, MP3 and mute tasks: written in onPreExecute on the
     * UI thread, then read by doInBackground and onPostExecute.
     */
    String output;
    String gifioutput;
    /**
     * Operation code from the intent; it picks the title, the task started on Done and the trim
     * output folder.
     */
    int position;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trim);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);



        // Requests the interstitial early; every success dialog later calls show_INTERSTIAL before
        // opening its share screen.
        AppManage.getInstance(this).loadintertialads(Mp3Activity.this,AppManage.ADMOB_I1,"");
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        final Intent extraIntent = getIntent();
        VideoPath = extraIntent.getStringExtra("videofilename");
        // A missing extra gives 0, which takes the MP3 extraction path.
        position = extraIntent.getIntExtra("position", 0);
        if (position == 13) {
            // a clip added to the merge: the trimmer offers the clip's own length
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(VideoPath);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Metadata gives milliseconds as text, so "12345" becomes 12.345f seconds; a missing
            // value becomes 0.
            maxvalue1 = duration == null ? 0 : Long.parseLong(duration) / 1000f;
        }

        uri = Uri.parse(VideoPath);
        if (uri != null) {
            // Sets the title, the Done listener and the trimmer's video and limit, so it must run
            // before the user can press Done.
            initobject();
        }
        imgicon = findViewById(R.id.imgicon);
        imgicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header icon takes the same route as the system back key.
                onBackPressed();
            }
        });

    }

    public void initobject() {
        doneVideo = findViewById(R.id.btnDone);
        textView1 = findViewById(R.id.textView1);
        // Position 13 matches no branch here, so the title stays as the layout sets it.
        if (position == 0) {
            textView1.setText(R.string.title_extract_mp3);
        } else if (position == 1) {
            textView1.setText(R.string.title_trim_video);
        } else if (position == 7) {
            textView1.setText(R.string.title_reverse_video);
        } else if (position == 5) {
            textView1.setText(R.string.title_mute_video);
        } else if (position == 2) {
            textView1.setText(R.string.title_gif);
        }
        doneVideo.setOnClickListener(this);



        mVideoTrimmer = findViewById(R.id.timeLine);
        if (mVideoTrimmer != null) {

            mVideoTrimmer.setVideoURI(uri);
            // The trimmer's range cannot exceed this value, 0 when position 13 found no duration.
            mVideoTrimmer.setMaxDuration(maxvalue1);
            mVideoTrimmer.setVideoInformationVisibility(true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnDone) {
            // Hour-minute-second then day-month-year, joined by hyphens and an underscore so the
            // result can go into file names with no colons or slashes.
            timeStamp = new SimpleDateFormat("HH-mm-ss_dd-MM-yyyy").format(new Date());
            // No range chosen on the trimmer: use the whole video
            if (Utils.MinTime == 0.0f && Utils.MaxTime == 0.0f) {
                Utils.MinTime = 0;
                Utils.MaxTime = maxvalue1;
                // MinTime is 0 here, so the length equals the end: with maxvalue1 12.5, FFmpeg
                // gets -ss 0 and -t 12.5.
                Utils.TotalTime = Utils.MaxTime;
            }
            // The task is started after timeStamp is set, because each onPreExecute builds its
            // file name from it.
            if (position == 0) {
                new VIDEOtoMP3().execute();
            } else if (position == 1) {
                new VIDEOtoTRIM().execute();
            } else if (position == 7) {
                new encodeMuteREVERSEvideo().execute();
            } else if (position == 5) {
                new VIDEOtoMUTE().execute();
            } else if (position == 2) {
                new VIDEOtoGIFI().execute();
            } else if (position == 13) {
                // the merge cuts the range chosen here when it merges
                Intent intent = new Intent(Mp3Activity.this, NewMergeVideoActivity.class);
                intent.putExtra("videofilename", VideoPath);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Cuts Utils.MinTime to MinTime plus TotalTime out of the video into an MP4 file, for example
     * MinTime 3 and TotalTime 5 keep seconds 3 to 8.
     */
    class VIDEOtoTRIM extends AsyncTask<String, String, String> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            Utils.DisplayProgress(Mp3Activity.this, getResources().getString(R.string.pd_trimming_video));
            if (position == 13) {
                output = Utils.rootpath + "/VEditor/temp/VidTrim_" + timeStamp + ".mp4";
            } else {
                output = Utils.rootpath + "/VEditor/Videos/VidTrim_" + timeStamp + ".mp4";
            }
            // The Videos folder is made through Utils, while the temp folder is made directly with
            // mkdirs, which also creates any missing parents.
            Utils.createDirIfNotExists("/VEditor/Videos");
            if (!new File(Utils.rootpath + "/VEditor/temp/").exists()) {
                new File(Utils.rootpath + "/VEditor/temp/").mkdirs();
            }

        }

        @Override
        public String doInBackground(String... strings) {
            // -ss and -t come before -i, so they seek and limit the input. -y overwrites an
            // existing file. The code gives no codec options, so FFmpeg chooses the encoders for
            // the output.
            int rc = FFmpeg.execute(new String[]{"-y", "-ss", "" + Utils.MinTime, "-t", "" + Utils.TotalTime, "-i", VideoPath, "-async", "1", "-strict", "experimental", output});
            if (rc == Config.RETURN_CODE_SUCCESS) {
                return output;
            }
            return null;
        }

        @Override
        public void onPostExecute(final String result) {
            super.onPostExecute(result);
            Utils.CloseProgress();
            if (result != null) {
                // Built as a progress dialog and switched to success type before show; it cannot
                // be cancelled, so the only way on is OK.
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Mp3Activity.this, SweetAlertDialog.PROGRESS_TYPE);
                sweetAlertDialog.setCancelable(false);
                sweetAlertDialog
                        .setTitleText(getResources().getString(R.string.pd_trimming_video))
                        .setConfirmText(getResources().getString(R.string.ok))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();

                                // The share screen opens only from the ad callback, with the
                                // output path in EXTRA_TEXT and CLEAR_TOP set on the intent.
                                AppManage.getInstance(Mp3Activity.this).show_INTERSTIAL(Mp3Activity.this, new AppManage.MyCallback() {
                                    @Override
                                    public void callbackCall() {
                                        final Intent in = new Intent(Mp3Activity.this, Share_Activity.class);
                                        in.putExtra(Intent.EXTRA_TEXT, result);
                                        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(in);

                                    }
                                },AppManage.ADMOB);

                            }
                        })
                        .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                sweetAlertDialog.show();
            }
        }
    }

    class VIDEOtoGIFI extends AsyncTask<String, String, String> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            Utils.DisplayProgress(Mp3Activity.this, getResources().getString(R.string.pd_converting_gif));
            // GIFs go to the Images folder rather than Videos.
            gifoutput = Utils.rootpath + "/VEditor/Images/GIF_" + timeStamp + ".gif";
            Utils.createDirIfNotExists("/VEditor/Images");
        }

        @Override
        public String doInBackground(String... strings) {
            // Drops to 10 frames per second and scales to 480 pixels wide, with height -1 keeping
            // the aspect ratio. split feeds one copy to palettegen, which builds a palette for
            // each frame (stats_mode=single). paletteuse applies it with new=1 so each frame uses
            // its own palette. -loop 0 makes the GIF repeat endlessly.
            int rc = FFmpeg.execute(new String[]{"-y", "-ss", "" + Utils.MinTime, "-t", "" + Utils.TotalTime, "-i", VideoPath, "-vf", "fps=10,scale=w=480:h=-1,split[a][b];[a]palettegen=stats_mode=single[p];[b][p] paletteuse=new=1", "-loop", "0", gifoutput});
            if (rc == Config.RETURN_CODE_SUCCESS) {
                return gifoutput;
            }
            return null;
        }

        @Override
        public void onPostExecute(final String result) {
            super.onPostExecute(result);
            // Clears the temp folder in the background whatever the result, before the progress is
            // closed.
            new delete().execute();
            Utils.CloseProgress();
            if (result != null) {
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Mp3Activity.this, SweetAlertDialog.PROGRESS_TYPE);
                sweetAlertDialog.setCancelable(false);
                sweetAlertDialog
                        .setTitleText(getResources().getString(R.string.pd_converting_gif))
                        .setConfirmText(getResources().getString(R.string.ok))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {

                                sweetAlertDialog.dismiss();

                                AppManage.getInstance(Mp3Activity.this).show_INTERSTIAL(Mp3Activity.this, new AppManage.MyCallback() {
                                    @Override
                                    public void callbackCall() {
                                        // GIF results go to the photo share screen, not the video
                                        // one.
                                        final Intent in = new Intent(Mp3Activity.this, PhotoShare_Activity.class);
                                        in.putExtra(Intent.EXTRA_TEXT, result);
                                        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(in);

                                    }
                                },AppManage.FACEBOOK);



                            }
                        })
                        .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                sweetAlertDialog.show();
            }
        }
    }

    class encodeMuteREVERSEvideo extends AsyncTask<String, String, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The progress text adds a second line under the reversing title.
            Utils.DisplayProgress(Mp3Activity.this, (getResources().getString(R.string.pd_reversing_title) + "\n" + getResources().getString(R.string.pd_sitback_and_relax_msg)));
            output = Utils.rootpath + "/VEditor/Videos/VidReverse_" + timeStamp + ".mp4";
            Utils.createDirIfNotExists("/VEditor/Videos");

        }

        @Override
        public String doInBackground(String... strings) {
            // The reverse filter keeps the chosen range's frames until it can write them
            // backwards, so a longer range takes more memory and time.
            int rc = FFmpeg.execute(new String[]{"-ss", "" + Utils.MinTime, "-t", "" + Utils.TotalTime, "-i", VideoPath, "-vf", "reverse", output});
            if (rc == Config.RETURN_CODE_SUCCESS) {
                return output;
            }
            return null;
        }

        @Override
        public void onPostExecute(final String result) {
            super.onPostExecute(result);
            Utils.CloseProgress();
            if (result != null) {
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Mp3Activity.this, SweetAlertDialog.PROGRESS_TYPE);
                sweetAlertDialog.setCancelable(false);
                sweetAlertDialog
                        .setTitleText(getResources().getString(R.string.lbl_successfully))
                        .setConfirmText(getResources().getString(R.string.ok))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();

                                AppManage.getInstance(Mp3Activity.this).show_INTERSTIAL(Mp3Activity.this, new AppManage.MyCallback() {
                                    @Override
                                    public void callbackCall() {
                                        final Intent in = new Intent(Mp3Activity.this, Share_Activity.class);
                                        in.putExtra(Intent.EXTRA_TEXT, result);
                                        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(in);
                                    }
                                },AppManage.FACEBOOK);



                            }
                        })
                        .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                sweetAlertDialog.show();
            }
        }
    }

    class VIDEOtoMP3 extends AsyncTask<String, String, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            Utils.DisplayProgress(Mp3Activity.this, getResources().getString(R.string.pd_extracting_mp3));
            // Audio goes to the Audios folder under the same time-stamped naming as the other
            // jobs.
            output = Utils.rootpath + "/VEditor/Audios/Audio_" + timeStamp + ".mp3";
            Utils.createDirIfNotExists("/VEditor/Audios");
        }

        @Override
        public String doInBackground(String... strings) {
            // -vn drops the video stream and libmp3lame encodes the audio as MP3; -y overwrites an
            // existing file.
            int rc = FFmpeg.execute(new String[]{"-ss", "" + Utils.MinTime, "-t", "" + Utils.TotalTime, "-i", VideoPath, "-y", "-vn", "-acodec", "libmp3lame", "-strict", "experimental", output});
            if (rc == Config.RETURN_CODE_SUCCESS) {
                return output;
            }
            return null;
        }

        @Override
        public void onPostExecute(final String result) {
            super.onPostExecute(result);
            Utils.CloseProgress();
            if (result != null) {

                // The audio is encoded into an .mp3 file, which is then renamed with the time it was done
                String timeStamp = new SimpleDateFormat("HH-mm-ss_dd-MM-yyyy").format(new Date());
                File from = new File(output);
                File to = new File(Utils.rootpath + "/VEditor/Audios/Audio_" + timeStamp + ".mp3");
                from.renameTo(to);
                // The share screen gets the renamed path, not the result string from
                // doInBackground.
                final String path = to.getAbsolutePath();

                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Mp3Activity.this, SweetAlertDialog.PROGRESS_TYPE);
                sweetAlertDialog.setCancelable(false);
                sweetAlertDialog
                        .setTitleText(getResources().getString(R.string.pd_extracting_mp3))
                        .setConfirmText(getResources().getString(R.string.ok))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();

                                AppManage.getInstance(Mp3Activity.this).show_INTERSTIAL(Mp3Activity.this, new AppManage.MyCallback() {
                                    @Override
                                    public void callbackCall() {
                                        final Intent in = new Intent(Mp3Activity.this, MP3Share_Activity.class);
                                        in.putExtra(Intent.EXTRA_TEXT, path);
                                        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(in);

                                    }
                                },AppManage.ADMOB);


                            }
                        })
                        .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                sweetAlertDialog.show();
            }
        }
    }

    class VIDEOtoMUTE extends AsyncTask<String, String, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            Utils.DisplayProgress(Mp3Activity.this, getResources().getString(R.string.pd_mute_video));
            output = Utils.rootpath + "/VEditor/Videos/VidMute_" + timeStamp + ".mp4";
            Utils.createDirIfNotExists("/VEditor/Videos");

        }

        @Override
        public String doInBackground(String... strings) {
            // -vcodec copy keeps the video stream without re-encoding, which is fast, and -an
            // leaves the audio out.
            int rc = FFmpeg.execute(new String[]{"-ss", "" + Utils.MinTime, "-t", "" + Utils.TotalTime, "-i", VideoPath, "-vcodec", "copy", "-an", output});
            if (rc == Config.RETURN_CODE_SUCCESS) {
                return output;
            }
            return null;
        }

        @Override
        public void onPostExecute(final String result) {
            super.onPostExecute(result);
            Utils.CloseProgress();
            if (result != null) {
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Mp3Activity.this, SweetAlertDialog.PROGRESS_TYPE);
                sweetAlertDialog.setCancelable(false);
                sweetAlertDialog
                        .setTitleText(getResources().getString(R.string.pd_mute_video))
                        .setConfirmText(getResources().getString(R.string.ok))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();

                                AppManage.getInstance(Mp3Activity.this).show_INTERSTIAL(Mp3Activity.this, new AppManage.MyCallback() {
                                    @Override
                                    public void callbackCall() {
                                        final Intent in = new Intent(Mp3Activity.this, Share_Activity.class);
                                        in.putExtra(Intent.EXTRA_TEXT, result);
                                        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(in);

                                    }
                                },AppManage.FACEBOOK);



                            }
                        })
                        .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                sweetAlertDialog.show();
            }
        }


    }

    /**
     * Deletes the whole temp folder under the root path; it takes no parameters and returns
     * nothing useful.
     */
    class delete extends AsyncTask<String, String, String> {
        @Override
        public String doInBackground(String... strings) {
            Utils.DeleteRecursive(new File(Utils.rootpath + "/VEditor/temp/"));
            return null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back returns to EditorActivity with the same video, then finish removes this screen from
        // the stack.
        Intent i = new Intent(Mp3Activity.this, EditorActivity.class);
        i.putExtra("videofilename", VideoPath);
        startActivity(i);
        finish();
    }
}
