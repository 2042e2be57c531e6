/*
 * Starts Videoview with a "url" extra naming a 1 s video in the app's external files folder, and
 * checks that its VideoView received that path as its URI and was started.
 */
package melvinex.videomaker.slowmotion.mycreation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

import melvinex.videomaker.slowmotion.R;
import melvinex.videomaker.slowmotion.TestMedia;

@RunWith(RobolectricTestRunner.class)
public class VideoviewTest {

    @Test
    public void playsTheVideoOfUrl() throws Exception {
        File file = TestMedia.video(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "v.mp4"), 1);
        Videoview activity = Robolectric.buildActivity(Videoview.class,
                new Intent().putExtra("url", file.getPath())).setup().get();
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.videoplays));
        assertEquals(file.getPath(), video.getVideoURIString());
        // START means start() was called on the view after its URI was set.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }
}
