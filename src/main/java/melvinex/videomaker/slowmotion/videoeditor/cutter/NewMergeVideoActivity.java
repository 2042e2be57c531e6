/*
 * Collects up to five clips in VideoInfo's lists and previews one at a time in a VideoView. It
 * records a trim range for each clip from the static Utils.MinTime and Utils.TotalTime values. On
 * Done it re-encodes every clip to one common frame size in a temp folder, then joins them with
 * FFmpeg into a timestamped file. onCreate appends the incoming path with its duration and
 * first-frame size, fills the thumbnail slots and previews the last clip. updatepathInarray(poss)
 * runs before any clip switch, add or merge, so the trimmer's range is stored against the clip on
 * show. VIDEOFIXMUX, VIDEOMerge and delete run in sequence, each started from the previous one's
 * onPostExecute.
 */
package melvinex.videomaker.slowmotion.videoeditor.cutter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import melvinex.videomaker.slowmotion.R;
import melvinex.videomaker.slowmotion.Splesh.MainActivity;
import melvinex.videomaker.slowmotion.videoeditor.cutter.ffmpeg.cmdClass;
import melvinex.videomaker.slowmotion.videoeditor.cutter.trimvideo.view.VideoInfo;

public class NewMergeVideoActivity extends AppCompatActivity implements View.OnClickListener {
    ImageButton btnAddvideo;
    TextView doneVideo;
    ImageView btnPlay;

    Uri uri;

    VideoView videoView;

    ImageView videopath1, videopath2, videopath3, videopath4, videopath5;
    View vVideoPath1, vVideoPath2, vVideoPath3, vVideoPath4, vVideoPath5;
    /**
     * Start time stored for a newly added clip; it stays 0, so a new clip starts untrimmed.
     */
    float minValue = 0;
    /**
     * Duration in seconds of the clip passed in, set by videogetDuration and truncated to int when
     * stored.
     */
    float maxvalue;
    int videowidth, videoheight;
    /**
     * Index of the clip now previewed; updatepathInarray writes the trim range to this index.
     */
    int poss;
    /**
     * Common output size as "WIDTHxHEIGHT", computed on Done and passed to every per-clip
     * re-encode.
     */
    String framesize;
    double ratio;
    String VideoPath;
    String output;
    VideoInfo videoInfo = new VideoInfo();
    /**
     * Set true only just before opening the gallery to add another clip, and false again on create
     * and on Done.
     */
    public static boolean addvideo;
    SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newmerge_video);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Cleared here so the flag only stays true between an add request and the next screen.
        addvideo=false;
        prefs= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        VideoPath = getIntent().getStringExtra("videofilename");
        uri = Uri.parse(VideoPath);
        videoView = findViewById(R.id.video_loader);
        // Must run before addpathInarray, which stores the videowidth, videoheight and maxvalue
        // this call fills in.
        videogetDuration(VideoPath);
        addpathInarray(VideoPath);
        vVideoPath1 = findViewById(R.id.mvideopath1);
        vVideoPath2 = findViewById(R.id.mvideopath2);
        vVideoPath3 = findViewById(R.id.mvideopath3);
        vVideoPath4 = findViewById(R.id.mvideopath4);
        vVideoPath5 = findViewById(R.id.mvideopath5);
        btnPlay = findViewById(R.id.icon_video_play);

        videopath1 = vVideoPath1.findViewById(R.id.videopath);
        videopath2 = vVideoPath2.findViewById(R.id.videopath);
        videopath3 = vVideoPath3.findViewById(R.id.videopath);
        videopath4 = vVideoPath4.findViewById(R.id.videopath);
        videopath5 = vVideoPath5.findViewById(R.id.videopath);

        btnAddvideo = findViewById(R.id.btnaddvideo);
        doneVideo = findViewById(R.id.btnDone);
        btnAddvideo.setOnClickListener(this);
        doneVideo.setOnClickListener(this);
        vVideoPath1.setOnClickListener(this);
        vVideoPath2.setOnClickListener(this);
        vVideoPath3.setOnClickListener(this);
        vVideoPath4.setOnClickListener(this);
        vVideoPath5.setOnClickListener(this);

        // Only indexes 0 to 4 have a slot; slots 2 to 5 are made visible only when a clip exists
        // for them, and slot 1 is not toggled here.
        for (int position = 0; position< videoInfo.getVideoinputpath().size(); position++){
            if(position==0){
                Glide.with(getApplicationContext())
                        .load(videoInfo.getVideoinputpath().get(position))
                        .placeholder(R.drawable.overlay)
                        .into(videopath1);
            }else if(position==1){
                vVideoPath2.setVisibility(View.VISIBLE);
                Glide.with(getApplicationContext())
                        .load(videoInfo.getVideoinputpath().get(position))
                        .placeholder(R.drawable.overlay)
                        .into(videopath2);
            }else if(position==2){
                vVideoPath3.setVisibility(View.VISIBLE);
                Glide.with(getApplicationContext())
                        .load(videoInfo.getVideoinputpath().get(position))
                        .placeholder(R.drawable.overlay)
                        .into(videopath3);
            }else if(position==3){
                vVideoPath4.setVisibility(View.VISIBLE);
                Glide.with(getApplicationContext())
                        .load(videoInfo.getVideoinputpath().get(position))
                        .placeholder(R.drawable.overlay)
                        .into(videopath4);
            }else if(position==4){
                vVideoPath5.setVisibility(View.VISIBLE);
                Glide.with(getApplicationContext())
                        .load(videoInfo.getVideoinputpath().get(position))
                        .placeholder(R.drawable.overlay)
                        .into(videopath5);
            }

        }
        // Previews the newest clip and sets poss to its index; with three clips this loads index
        // 2.
        initobject(videoInfo.getVideoinputpath().get(videoInfo.getVideoinputpath().size()-1),(videoInfo.getVideoinputpath().size()-1));
        onBackAeroPressed();

        // Tapping the video toggles play and pause. Returning false leaves the touch event
        // unconsumed.
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    btnPlay.setVisibility(View.VISIBLE);
                    btnPlay.setBackgroundResource(R.drawable.playbtn);
                } else {
                    videoView.start();
                    btnPlay.setVisibility(View.GONE);
                }
                return false;
            }
        });

        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    btnPlay.setVisibility(View.VISIBLE);
                    btnPlay.setBackgroundResource(R.drawable.playbtn);
                } else {
                    videoView.start();
                    btnPlay.setVisibility(View.GONE);
                }

            }
        });

    }


    /**
     * Stopping playback before setVideoURI keeps the play button in step with the view. seekTo(1)
     * moves to 1 ms so a frame is shown instead of a blank view.
     */
    public void initobject(String VideoPath, int pos) {
        poss=pos;
        uri = Uri.parse(VideoPath);
        if (videoView != null) {
            if (videoView.isPlaying()) {
                btnPlay.setVisibility(View.VISIBLE);
                videoView.pause();
            }
            videoView.setVideoURI(uri);
            videoView.seekTo(1);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnDone) {
            addvideo=false;
            // Saves the range for the clip on show before sizes are read, so the last trim isn't
            // lost.
            updatepathInarray(poss);
            try {
                // Finds the smallest and largest width, then the smallest and largest height,
                // across all clips.
                int vw = videoInfo.getVideoWidth().get(0);
                int mw = videoInfo.getVideoWidth().get(0);
                for (Integer w : videoInfo.getVideoWidth()) {
                    if (w < vw) {
                        vw = w;
                    }
                    if (w > mw) {
                        mw = w;
                    }
                }
                int vh = videoInfo.getVideoHeight().get(0);
                int mh = videoInfo.getVideoHeight().get(0);
                for (Integer h : videoInfo.getVideoHeight()) {
                    if (h < vh) {
                        vh = h;
                    }
                    if (h > mh) {
                        mh = h;
                    }
                }
                // ratio of the largest sizes, applied to the smallest ones
                double ratio = ((double) mw / (double) mh);
                this.ratio = ratio;
                // Worked example: widths 1920 and 1280, heights 1080 and 720 give ratio 1920/1080
                // ≈ 1.778. Since ratio > 1, vw becomes 720 and vh becomes (int)(720/1.778) = 405,
                // so framesize is "720x405". With ratio < 1, for example 720/1280 = 0.5625 and a
                // smallest width of 720, vh becomes 720 and vw becomes 405. When ratio is exactly
                // 1, the smallest width and height are kept.
                if (ratio > 1.0d) {
                    vw = vh;
                    vh = (int) (vw / ratio);
                } else if (ratio < 1.0d) {
                    vh = vw;
                    vw = (int) (vh * ratio);
                }
                framesize = vw + "x" + vh;
            } catch (ArithmeticException e) {
                e.getStackTrace();
            }

            // A merge needs at least two clips; otherwise only a toast is shown.
            if (videoInfo.getVideoinputpath().size() > 1) {
                new VIDEOFIXMUX().execute();
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_at_least_two_videoselect), Toast.LENGTH_SHORT).show();
            }

        } else if (v.getId() == R.id.btnaddvideo) {
            updatepathInarray(poss);
            if (videoView.isPlaying()) {
                videoView.pause();
            }

            // Five clips is the limit. This screen finishes after opening the gallery, so the next
            // clip arrives through a new instance of it.
            if (videoInfo.getVideoinputpath().size() < 5) {
                addvideo=true;
                startActivity(new Intent(this, GallaryActivity.class));
                finish();
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_max_5_video_merge), Toast.LENGTH_SHORT).show();
            }

        } else if (v.getId() == R.id.mvideopath1) {
            // Each slot checks the list size, so tapping a slot with no clip does nothing; the
            // current range is saved before another clip is loaded.
            if (videoInfo.getVideoinputpath().size() >= 1) {
                updatepathInarray(poss);
                    initobject(videoInfo.getVideoinputpath().get(0),0);
            }
        } else if (v.getId() == R.id.mvideopath2) {
            if (videoInfo.getVideoinputpath().size() >= 2) {
                updatepathInarray(poss);
                    initobject(videoInfo.getVideoinputpath().get(1),1);
            }
        } else if (v.getId() == R.id.mvideopath3) {
            if (videoInfo.getVideoinputpath().size() >= 3) {
                updatepathInarray(poss);
                    initobject(videoInfo.getVideoinputpath().get(2),2);
            }
        } else if (v.getId() == R.id.mvideopath4) {
            if (videoInfo.getVideoinputpath().size() >= 4) {
                updatepathInarray(poss);
                    initobject(videoInfo.getVideoinputpath().get(3),3);
            }
        } else if (v.getId() == R.id.mvideopath5) {
            if (videoInfo.getVideoinputpath().size() == 5) {
                updatepathInarray(poss);
                    initobject(videoInfo.getVideoinputpath().get(4),4);
            }
        }
    }

    /**
     * Stores a range only when the trimmer reported a length: MinTime becomes the clip's start and
     * TotalTime its end value, both truncated to int. It then zeroes all three statics so a range
     * can't carry over to the next clip.
     */
    public void updatepathInarray(int pos) {
        // the range chosen on the trimmer belongs to the clip on show only; a clip with none stays whole
        if (Utils.TotalTime > 0) {
            videoInfo.addVideominvalue(pos, (int) Utils.MinTime);
            videoInfo.addVideomaxvalue(pos, (int) Utils.TotalTime);
        }
        Utils.MinTime = 0f;
        Utils.MaxTime = 0f;
        Utils.TotalTime = 0f;
    }

    /**
     * Appends one entry to each parallel list, so index i in every list refers to the same clip.
     * The end value is the whole duration, for example 12.7 s stored as 12.
     */
    public void addpathInarray(String pathvideo) {
        videoInfo.setVideoinputpath(pathvideo);
        videoInfo.setVideominvalue((int) minValue);
        videoInfo.setVideomaxvalue((int) maxvalue);
        videoInfo.setVideoWidth(videowidth);
        videoInfo.setVideoHeight(videoheight);
    }


    //video total duration get
    public void videogetDuration(String videoPath) {
        // Tries the plain path first. On a RuntimeException it tries the path as a Uri with the
        // app context, then as a path with an empty header map, releasing the retriever if the
        // last attempt fails.
        MediaMetadataRetriever mMMR = new MediaMetadataRetriever();
        if (videoPath != null) {
            try {
                mMMR.setDataSource(videoPath);
            } catch (NumberFormatException | NullPointerException ex) {
            } catch (RuntimeException ex) {
                mMMR.setDataSource(getApplicationContext(), Uri.parse(videoPath));
                try {
                    mMMR.setDataSource(videoPath, new HashMap<String, String>());
                } catch (Exception e) {
                    try {
                        mMMR.release();
                    } catch (IOException ignored) {
                    }
                }
            }

        }
        try {
            // Size comes from the frame getFrameAtTime returns. Duration metadata is in
            // milliseconds, for example "12700" becomes 12.7 seconds.
            videowidth = mMMR.getFrameAtTime().getWidth();
            videoheight = mMMR.getFrameAtTime().getHeight();
            maxvalue = Long.parseLong(mMMR.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000f;
        } catch (NumberFormatException error) {
            // no duration in the metadata: maxvalue stays 0, unknown
        } catch (IllegalArgumentException error) {
            // When frame reading throws IllegalArgumentException, the VideoView's current size is
            // used instead.
            videoheight = videoView.getHeight();
            videowidth = videoView.getWidth();
            maxvalue = Long.parseLong(mMMR.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000f;
        }
        try {
            mMMR.release();
        } catch (IOException ignored) {
        }
    }

    @Override
    public void onBackPressed() {
        intentEditor();
    }

    /**
     * Sets the static EditorActivity.value, reopens the editor with the original path and closes
     * this screen.
     */
    public void intentEditor() {
        EditorActivity.value = true;
        Intent intent = new Intent(this, EditorActivity.class);
        intent.putExtra("videofilename", VideoPath);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
    }

    public void onBackAeroPressed() {
        ImageView img = findViewById(R.id.imgicon);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Re-encodes each clip in list order through cmdClass.setframerateFIX with its own start, end
     * and the shared framesize, writing temp/Vid_i.mp4. Each temp path is added to the cmd list in
     * the same order, and the last clip's result is returned.
     */
    class VIDEOFIXMUX extends AsyncTask<String, String, String> {
        String outPath;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Clears temp paths from an earlier run so the concat list only holds this run's
            // files.
            videoInfo.clearCmdinputpath();
            Utils.createDirIfNotExists("/VEditor/temp");
        }

        @Override
        public String doInBackground(String... params) {
            int i = 0;
            for (String inputPath : videoInfo.getVideoinputpath()) {
                output = Utils.rootpath + "/VEditor/temp/Vid_"+i+".mp4";
                videoInfo.getCmdinputpath().add(output);
                outPath = cmdClass.setframerateFIX(inputPath, videoInfo.getVideominvalue().get(i)+"",videoInfo.getVideomaxvalue().get(i)+"", framesize, output);
                i++;
            }
            return outPath;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            // The concat step starts only after every clip has been processed.
            new VIDEOMerge().execute();
        }
    }

    class VIDEOMerge extends AsyncTask<String, String, String> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The time-of-day plus date pattern gives a new name each second, so merges don't
            // overwrite each other.
            String timeStamp = new SimpleDateFormat("HH-mm-ss_dd-MM-yyyy").format(new Date());
            output = Utils.rootpath + "/VEditor/Videos/VidMerge_" + timeStamp + ".mp4";
            Utils.createDirIfNotExists("/VEditor/Videos");
        }

        @Override
        public String doInBackground(String... params) {
            // FFmpeg's concat demuxer reads the list file from generateList. "-safe 0" permits
            // absolute paths in that list, and "-c copy" joins streams without re-encoding, which
            // is why the clips were first brought to one frame size.
            int result = FFmpeg.execute(new String[]{"-f", "concat", "-safe", "0",
                    "-i", cmdClass.generateList(videoInfo.getCmdinputpath()),
                    "-c", "copy", output});
            if (result == Config.RETURN_CODE_SUCCESS) {
                return output;
            } else {
               return null;
            }
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            // The progress indicator is closed and temp files removed whether or not the merge
            // worked. On failure no dialog is shown.
            Utils.CloseProgress();
            new delete().execute();
            if(result!=null){
                // the next merge starts from its own clips
                videoInfo.clearVideoinputpath();
                videoInfo.clearVideominvalue();
                videoInfo.clearVideomaxvalue();
                videoInfo.clearVideoWidth();
                videoInfo.clearVideoHeight();
                // opened as a progress dialog, then switched to the success type
                SweetAlertDialog dialog = new SweetAlertDialog(NewMergeVideoActivity.this, SweetAlertDialog.PROGRESS_TYPE);
                dialog.show();
                dialog.setCancelable(false);
                dialog.setTitleText(getResources().getString(R.string.lbl_successfully)+" "+getResources().getString(R.string.pd_merge_video_title))
                        .setConfirmText(getResources().getString(R.string.ok))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                                finish();
                                overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
                            }
                        })
                        .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
            }


        }
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    class delete extends AsyncTask<String, String, String> {
        @Override
        public String doInBackground(String... params) {
            // Deletes the whole temp folder, then recreates it empty for the next merge.
            Utils.DeleteRecursive(new File(Utils.rootpath + "/VEditor/temp/"));
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            if(!new File(Utils.rootpath+"/VEditor/temp/").exists()){
                new File(Utils.rootpath+"/VEditor/temp/").mkdir();
            }
        }
    }
}
