/*
 * Lets the user pick an audio track for a video, preview a chosen range of it on a looping
 * MediaPlayer, and then replace the video's sound with that range using two chained ffmpeg
 * commands. Picking a list item shows a progress dialog and starts the copyAudioFile task, which
 * copies the track to the app's Audio folder and then calls playSong to load it and attach the
 * range slider listener. The StateObserver handler polls the player every 50 ms to move the
 * slider's play thumb and loop playback inside the chosen range. Saving runs mergeAudioVideo,
 * which trims the copied audio to startingTime/endingTime. audioFlag then makes execFFmpegBinary's
 * success handler mux that audio with the video before reopening VideoEditorActivity on the
 * result.
 */
package melvinex.videomaker.slowmotion.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import melvinex.videomaker.slowmotion.R;
import melvinex.videomaker.slowmotion.adapter.MusicAdapter;
import melvinex.videomaker.slowmotion.callback.SingleCallback;
import melvinex.videomaker.slowmotion.model.MusicInfo;
import melvinex.videomaker.slowmotion.utils.VideoSliceSeekBar;

public class VideoMusicActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "VideoMusicActivity";
    private ListView audioListView;
    private ArrayList<MusicInfo> allAudio;
    private MusicAdapter adapter;
    private TextView total_time, current_time, song_name, play_stop, toolbarTitle;
    private VideoSliceSeekBar seekbars;
    /**
     * videoInpuutPath comes from the "VideoPath" extra; input_audio_path is the copied track being
     * played; output_oudio_path is the trimmed audio; video_output_path is the final muxed video.
     */
    private String videoInpuutPath,input_audio_path,output_oudio_path,video_output_path;
    private MediaPlayer player=null;
    private ImageView btn_play,btnBack,btnSave;
    private FFmpeg ffmpeg;
    private ProgressDialog progressDialog;
    /**
     * noselectSong stays 0 until a list item is picked, and mergeAudioVideo refuses to run while
     * it is 0; selectSongRange is reset to 0 on every pick.
     */
    private int noselectSong,selectSongRange;
    private LinearLayout music_control_layout;
    /**
     * Set to 1 just before the trim command, so the next ffmpeg success runs the mux step instead
     * of finishing; cleared again when the mux starts.
     */
    private int audioFlag=0;
    private String coomandStr="";
    /**
     * Last left-thumb position in ms, used to detect that the left thumb moved and as the seek
     * target when playback wraps at the right thumb.
     */
    int startPos;
    /**
     * ffmpeg -ss/-to values in HH:MM:SS, rebuilt from the slider thumbs on every slider change.
     */
    private String startingTime="00:00:00";
    private String endingTime="00:00:00";
    /**
     * Stays 0 until the slider is first moved; while 0 the observer polls without enforcing the
     * range.
     */
    private int oneTimeFlag;

    /**
     * Formats milliseconds as minutes:seconds with no hour field, so minutes keep counting past
     * 59. For example, 125000 ms gives 125 s, which becomes "02:05" with displayHours true or
     * "2:05" without it, and 3700000 ms gives "61:40". displayHours only controls zero-padding of
     * minutes below 10.
     */
    public static String getTimeForTrackFormat(int timeInMills, boolean displayHours) {
        int totalSeconds = timeInMills / 1000;
        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60;
        String strMinutes =
                displayHours && minutes < 10 ? "0" + String.valueOf(minutes) : "" + String.valueOf(minutes);
        String result = strMinutes + ":";
        return seconds < 10 ? result + "0" + seconds : result + seconds;
    }



    @SuppressLint("ResourceType")
    @Override
        protected void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.videomusic);
            Intent intent = getIntent();
            if (intent != null) {
                videoInpuutPath = intent.getStringExtra("VideoPath");
            }
            allAudio = new ArrayList<>();
            // The list built just above is replaced by the device audio list from the helper, and
            // this list backs the adapter.
            allAudio = getAudioFiles(getApplicationContext());
            audioListView = findViewById(R.id.audioListView);
            if (adapter == null) {
                adapter = new MusicAdapter(VideoMusicActivity.this,allAudio);
                audioListView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            total_time = findViewById(R.id.total_time);
            current_time = findViewById(R.id.current_time);
            song_name = findViewById(R.id.song_name);
            seekbars = findViewById(R.id.seek_bar);
            btn_play = findViewById(R.id.play_music);
            play_stop = findViewById(R.id.play_stop);
            toolbarTitle = findViewById(R.id.toolbarTitle);
            music_control_layout= findViewById(R.id.music_control_layout);
            btnBack = findViewById(R.id.btn_back);
            btnSave = findViewById(R.id.btn_save);
            btnBack.setOnClickListener(this);
            btnSave.setOnClickListener(this);
            btn_play.setOnClickListener(this);
            ViewGroup contentFrameLayout = findViewById(android.R.id.content);
            setMyFont(contentFrameLayout);
            toolbarTitle.setTypeface(setBoldFont());
            // A picked row marks a song as selected, reveals the playback controls, stops any
            // current preview and starts the copy-then-play sequence.
            adapter.setItemClickCallback(new SingleCallback<Boolean, MusicInfo, Integer>() {
                @Override
                public void onSingleCallback(Boolean callbackParam, MusicInfo fileInfo, Integer position) {
                    if(fileInfo != null) {
                        adapter.notifyDataSetChanged();
                        noselectSong=1;
                        selectSongRange=0;
                        music_control_layout.setVisibility(View.VISIBLE);
                        if (player!=null && player.isPlaying() ){
                            player.stop();
                        }
                        copyAudioFile(fileInfo.getAudiopath(),fileInfo.getAudioname(),fileInfo.getDuration());
                    }
                }
            });
            // This dialog is later replaced by a new one in copyAudioFile on each pick;
            // mergeAudioVideo and the ffmpeg callbacks use whichever instance the field holds at
            // that time.
            progressDialog = new ProgressDialog(VideoMusicActivity.this);
            progressDialog.setMessage(getResources().getString(R.string.apply_loader));
            progressDialog.setCancelable(false);
            // The ffmpeg binary is loaded once per activity; if loading fails, a blocking dialog
            // closes the screen.
            loadFFMpegBinary();
        }
    private void copyAudioFile(String audioPath, String songTitle, long songDuration) {
        // The spinner blocks input until the task's onPostExecute dismisses it and starts playback
        // of the copy.
        progressDialog = new ProgressDialog(VideoMusicActivity.this);
        progressDialog.setMessage(getResources().getString(R.string.apply_loader));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
        new copyAudioFile(audioPath,songTitle,songDuration).execute("");
    }
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_back:
                    onBackPressed();
                    break;
                case R.id.btn_save:
                    mergeAudioVideo();
                    break;
                case R.id.play_music:
                    // The play_stop text acts as the play state marker: "isPlaying" means the next
                    // tap pauses, and any other text means the next tap starts.
                    if (play_stop.getText().equals("isPlaying")) {
                        player.pause();
                        play_stop.setText("isPause");
                        btn_play.setImageResource(R.drawable.ic_play);
                    }else  {
                        player.start();
                        play_stop.setText("isPlaying");
                        btn_play.setImageResource(R.drawable.pause);
                    }
                    break;
            }
        }

        /**
         * Runs only the first of the two ffmpeg steps; the mux step is chained from
         * execFFmpegBinary's success callback because audioFlag is 1.
         */
        private void mergeAudioVideo() {
            progressDialog.show();
            output_oudio_path=makeSubAppFolder(makeAppFolder("SlowMotion"),"Audio")+"/default.mp3";
            if(noselectSong==0){
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(),"Select song",Toast.LENGTH_SHORT).show();
            }
            else {
                // Both branches build the same trim command.
                if(selectSongRange==1){
                    audioFlag=1;
                    coomandStr="";
                    if (player.isPlaying()){
                        player.pause();
                    }
                    play_stop.setText("isPause");
                    btn_play.setImageResource(R.drawable.ic_play);
                    try {
                        // With the left thumb at 5 s and the right at 30 s, this gives "-i <in>
                        // -strict experimental -acodec copy -ss 00:00:05 -to 00:00:30 <out>". The
                        // -to part is left out when the right thumb is at the full duration, so
                        // the trim runs to the end. The string is split on single spaces, so each
                        // path must contain no spaces to stay one argument.
                        coomandStr = "-i " + input_audio_path + " -strict experimental -acodec copy" + " -ss " +startingTime+(seekbars.getRightProgress() < player.getDuration() ? " -to " + endingTime : "")+" "+ output_oudio_path;
                        String[] com = coomandStr.split(" ");
                        if (com.length != 0) {
                            execFFmpegBinary(com);
                        } else {
                            progressDialog.dismiss();
                            Toast.makeText(this, getString(R.string.empty_command_toast), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        progressDialog.dismiss();
                        e.printStackTrace();
                    }
                }
                else {
                    audioFlag=1;
                    coomandStr="";
                    if (player.isPlaying()){
                        player.pause();
                    }
                    play_stop.setText("isPause");
                    btn_play.setImageResource(R.drawable.ic_play);
                    try {
                        coomandStr = "-i " + input_audio_path + " -strict experimental -acodec copy" + " -ss " +startingTime+(seekbars.getRightProgress() < player.getDuration() ? " -to " + endingTime : "")+" "+ output_oudio_path;
                        String[] com = coomandStr.split(" ");
                        if (com.length != 0) {
                            execFFmpegBinary(com);
                        } else {
                            progressDialog.dismiss();
                            Toast.makeText(this, getString(R.string.empty_command_toast), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        progressDialog.dismiss();
                        e.printStackTrace();
                    }
                }
            }

        }
    /**
     * FFmpeg.getInstance is called with the application context and the instance is kept in the
     * field used by execFFmpegBinary.
     */
    private void loadFFMpegBinary() {
        ffmpeg = FFmpeg.getInstance(getApplicationContext());
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    showUnsupportedExceptionDialog();
                }
            });
        } catch (FFmpegNotSupportedException e) {
            showUnsupportedExceptionDialog();
        }
    }
    @SuppressLint("ResourceType")
    private void showUnsupportedExceptionDialog() {
        // Not cancelable, and OK finishes the activity, so the screen cannot be used without a
        // working binary.
        new AlertDialog.Builder(VideoMusicActivity.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getResources().getString(R.string.device_not_supported))
                .setMessage(getResources().getString(R.string.device_not_supported_message))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .create()
                .show();
    }
    /**
     * Shared runner for both ffmpeg steps. Which step has just finished is decided only by
     * audioFlag, so the trim and mux commands must run in that order. An already-running command
     * is only logged, and no callback fires for it.
     */
    private void execFFmpegBinary(final String[] command) {
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String s) {
                    Log.d(TAG, "FAILED with output : " + s);
                    // A failed step shows a short toast only and does not change audioFlag.
                    Toast.makeText(VideoMusicActivity.this, "Fail", Toast.LENGTH_SHORT).show();
                }
                @SuppressLint("WrongConstant")
                @Override
                public void onSuccess(String s) {
                    Log.d(TAG, "SUCCESS with output : " + s);
                    // After the trim, this starts the mux. -map 0:v:0 takes the first video stream
                    // of the input video, -map 1:a:0 takes the first audio stream of the trimmed
                    // mp3, -c copy avoids re-encoding, and -shortest ends the output at the
                    // shorter of the two.
                    if (audioFlag == 1){
                        audioFlag=0;
                        video_output_path=makeSubAppFolder(makeAppFolder("SlowMotion"),
                                "Video")+"/Vid_"+System.currentTimeMillis()+".mp4";
                        String[] com = {"-i", videoInpuutPath, "-i", output_oudio_path, "-strict", "experimental", "-vcodec", "mpeg4", "-b", "2097152", "-c", "copy", "-map", "0:v:0", "-map", "1:a:0", "-shortest", video_output_path};
                        if (com.length != 0) {
                            execFFmpegBinary(com);
                        } else {
                            Toast.makeText(VideoMusicActivity.this, getString(R.string.empty_command_toast), Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        // After the mux, the two intermediate audio paths and the source video are
                        // passed to the delete helpers before handing the new file to the editor.
                        deleteFile(output_oudio_path);
                        deleteFile(input_audio_path);
                        deleteVideoContentUri(getApplicationContext(), new File(videoInpuutPath));
                        // Closes the running editor through its static reference, then opens a new
                        // editor in a new task on video_output_path.
                        VideoEditorActivity.videoEditorActivity.finish();
                        Intent intent = new Intent(VideoMusicActivity.this,VideoEditorActivity.class);
                        intent.putExtra("VideoPath",video_output_path);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                }
                @Override
                public void onProgress(String s) {
                    Log.d(TAG, "progress : " + s);
                    if (s.contains("time=")) {
                        // Each ffmpeg progress line containing "time=" resets the message to the
                        // same loader string; no percentage is computed.
                        progressDialog.setMessage(getResources().getString(R.string.apply_loader));
                    }
                }
                @Override
                public void onStart() {
                    Log.d(TAG, "Started command : ffmpeg " + command);
                    progressDialog.setMessage(getResources().getString(R.string.apply_loader));
                }
                @Override
                public void onFinish() {
                    Log.d(TAG, "Finished command : ffmpeg " + command);
                    // Dismisses the dialog whenever a command ends, whether it succeeded or
                    // failed.
                    progressDialog.dismiss();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            Log.e(TAG, "execFFmpegBinary: "+e );
            e.printStackTrace();
        }
    }
        @Override
        protected void onPause() {
            super.onPause();
            // player is null until a song has been picked, so these lifecycle hooks only act after
            // the first pick.
            if (player != null){
                player.pause();
            }
        }
        @Override
        protected void onResume() {
            super.onResume();
            if (player != null){
                // Resumes playback on every return to the screen, whatever the play button state
                // was.
                player.start();
            }

        }
        @Override
        public void onBackPressed() {
            super.onBackPressed();
            if (player != null){
                player.stop();
            }
        }

    /**
     * Called on the UI thread from the copy task with the path of the copied file. It releases any
     * previous player so only one MediaPlayer exists, then prepares synchronously and loops.
     */
    public void playSong(String audipaath,
                         String audioname) {
        input_audio_path=audipaath;
        song_name.setText(audioname);
        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();
        try {
            player.setDataSource(input_audio_path);
            player.prepare();
            player.setLooping(true);
            player.start();
            // On a fresh start, this resets the range to the whole track (left 0, right = duration
            // in ms), restarts from 0 and begins observer polling.
            if (player.isPlaying()) {
                seekbars.setLeftProgress(0);
                startingTime = "00:00:00";
                seekbars.setRightProgress(player.getDuration());
                player.pause();
                player.seekTo(0);
                player.start();
                videoStateObserver.startVideoProgressObserving();
            }
            int duration = player.getDuration() / 1000;
            int h = duration / 3600;
            int m = (duration - h * 3600) / 60;
            int s = duration - (h * 3600 + m * 60);
            // Slider values are in milliseconds, matching MediaPlayer positions, so thumb values
            // can be passed straight to seekTo.
            seekbars.setMaxValue(player.getDuration());
            seekbars.setSeekBarChangeListener(new VideoSliceSeekBar.SeekBarChangeListener() {
                @Override
                public void SeekBarValueChanged(int leftThumb, int rightThumb) {
                    // total_time shows the left thumb and current_time the right thumb.
                    total_time.setText(getTimeForTrackFormat(leftThumb,true));
                    current_time.setText(getTimeForTrackFormat(rightThumb,true));
                    // After the first slider move, the observer starts enforcing the right thumb
                    // as the loop end.
                    oneTimeFlag=1;
                    // Fractional seconds are truncated and hours wrap at 24. For example,
                    // leftThumb 75500 ms gives 0 h, 1 min and 15 s, so "00:01:15".
                    int startHours = (int) TimeUnit.MILLISECONDS.toHours(leftThumb) % 24;
                    int startMinites = (int) TimeUnit.MILLISECONDS.toMinutes(leftThumb) % 60;
                    int startSeconds = (int) TimeUnit.MILLISECONDS.toSeconds(leftThumb) % 60;
                    startingTime = String.format("%02d:%02d:%02d",startHours,startMinites,startSeconds);
                    Log.e(TAG, "SeekBarValueChanged startingTime: "+startingTime);
                    int endHours = (int) TimeUnit.MILLISECONDS.toHours(rightThumb) % 24;
                    int endMinites = (int) TimeUnit.MILLISECONDS.toMinutes(rightThumb) % 60;
                    int endSeconds = (int) TimeUnit.MILLISECONDS.toSeconds(rightThumb) % 60;
                    endingTime = String.format("%02d:%02d:%02d",endHours,endMinites,endSeconds);
                    Log.e(TAG, "SeekBarValueChanged endingTime: "+endingTime);
                    if (startPos == leftThumb){
                        startPos = leftThumb;
                    }else if (startPos != leftThumb && player.isPlaying()){
                        player.pause();
                        player.seekTo(seekbars.getLeftProgress());
                        startPos = leftThumb;
                        seekbars.videoPlayingProgress(seekbars.getLeftProgress());
                        player.start();
                        videoStateObserver.startVideoProgressObserving();
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    private StateObserver videoStateObserver = new StateObserver();
    /**
     * Handler-based polling loop. Its default constructor binds it to the thread that builds the
     * activity, so player and slider calls run on the UI thread. Each message updates the play
     * thumb, then either schedules observerWork after 50 ms (which sends the next message) or
     * stops.
     */
    private class StateObserver extends Handler {
        /**
         * Guards against queuing a second message while one is pending, so repeated start calls do
         * not create parallel polling loops.
         */
        private boolean alreadyStarted = false;
        private Runnable observerWork = new Runnable() {
            @Override
            public void run() {
                // The minutes:seconds string is only logged; the real work is requesting the next
                // poll.
                final int duration = player.getCurrentPosition() / 1000;
                int h = duration / 3600;
                int m = (duration - h * 3600) / 60;
                int s = duration - (h * 3600 + m * 60);
                String formatter = String.format("%02d:%02d", m, s);
                Log.e(TAG, "run: "+formatter);
                startVideoProgressObserving();
            }
        };
        private void startVideoProgressObserving() {
            if (!alreadyStarted) {
                alreadyStarted = true;
                sendEmptyMessage(0);
            }
        }
        @Override
        public void handleMessage(Message msg) {
            // Cleared first so observerWork's start call can queue the next message.
            alreadyStarted = false;
            seekbars.videoPlayingProgress(player.getCurrentPosition());
            // Until the slider has been moved, this polls forever, even while paused.
            if (oneTimeFlag==0) {
                postDelayed(observerWork, 50);
            }else {
                // After a slider move, polling continues only while playing and before the right
                // thumb.
                if (player.isPlaying() && player.getCurrentPosition()<seekbars.getRightProgress()) {
                    postDelayed(observerWork, 50);
                }else {
                    // Reaching the right thumb while playing seeks back to startPos and restarts,
                    // which loops the selected range. If playback is not running, polling stops
                    // and the slider's play thumb is removed until playSong or a left-thumb move
                    // restarts it.
                    if (player.isPlaying()){
                        player.pause();
                        player.seekTo(startPos);
                        seekbars.videoPlayingProgress(seekbars.getLeftProgress());
                        player.start();
                        videoStateObserver.startVideoProgressObserving();
                    }
                    seekbars.setSliceBlocked(false);
                    seekbars.removeVideoStatusThumb();
                }
            }
        }
    }

    /**
     * Copies the picked file on a background thread so the UI stays responsive, then plays the
     * copy on the UI thread. The copy always goes to SlowMotion/Audio/audio.mp3, replacing the
     * previous pick.
     */
    private class copyAudioFile extends AsyncTask<String,Void,Boolean> {
        String audioPath,songTitle,copyAudioPath;
        long songDuration;
        public copyAudioFile(String audipaath, String audioname, long duration) {
            this.audioPath = audipaath;
            this.songTitle = audioname;
            this.songDuration = duration;
        }
        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // The previous copy is removed before the same path is written again.
                deleteFile(makeSubAppFolder(makeAppFolder("SlowMotion"),"Audio")+"/audio.mp3");
                copyAudioPath=makeSubAppFolder(makeAppFolder("SlowMotion"),"Audio")+"/audio.mp3";
                InputStream in = new FileInputStream(audioPath);
                OutputStream out = new FileOutputStream(copyAudioPath);
                // Copies in 1 KB chunks until read returns -1 at end of file.
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns true even when the copy threw, so playback is still attempted on whatever
            // exists at copyAudioPath.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            progressDialog.dismiss();
            // The player plays the copy, and that copy's path becomes input_audio_path used by the
            // trim command.
            playSong(copyAudioPath, songTitle);
        }
    }


}
