/*
 * Full-screen player for the video whose path arrives in the "url" intent extra; playback starts
 * as soon as the activity is created.
 */
package melvinex.videomaker.slowmotion.mycreation;

import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.VideoView;

import melvinex.videomaker.slowmotion.R;

public class Videoview extends AppCompatActivity {
    VideoView videoplays;
    Uri videoUri;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videoview);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The launching intent must carry "url"; SavedVideoAdapter puts a file path there, which
        // Uri.parse turns into the view's Uri.
        videoUri=Uri.parse(getIntent().getStringExtra("url"));
        videoplays= findViewById(R.id.videoplays);


        videoplays.setVideoURI(videoUri);
        videoplays.start();
    }
}
