package melvinex.videomaker.slowmotion.videoeditor.cutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FilenameFilter;
import java.util.concurrent.Callable;

import cn.pedant.SweetAlert.SweetAlertDialog;
import melvinex.videomaker.slowmotion.R;
import melvinex.videomaker.slowmotion.Splesh.MainActivity;
import melvinex.videomaker.slowmotion.TestMedia;
import melvinex.videomaker.slowmotion.videoeditor.cutter.trimvideo.view.VideoInfo;

@RunWith(RobolectricTestRunner.class)
public class NewMergeVideoActivityTest {
    @Before
    public void clearStaticLists() {
        VideoInfo info = new VideoInfo();
        info.clearVideoinputpath();
        info.clearCmdinputpath();
        info.clearVideominvalue();
        info.clearVideomaxvalue();
        info.clearVideoWidth();
        info.clearVideoHeight();
    }

    private static File input(String name, int seconds) throws Exception {
        File file = TestMedia.video(new File(Utils.rootpath + "/VEditor/Videos/" + name), seconds);
        TestMedia.register(file, 160, 120);
        // getFrameAtTime() asks the host for the frame at 1 us
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(file.getPath()), 1,
                Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888));
        return file;
    }

    private static NewMergeVideoActivity start(File video) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewMergeVideoActivity.class);
        return Robolectric.buildActivity(NewMergeVideoActivity.class, intent.putExtra("videofilename", video.getPath())).setup().get();
    }

    @Test
    public void doneMergesTwoVideosAndConfirmOpensMain() throws Exception {
        // the work folder that the screens adding videos leave behind (Mp3Activity makes it)
        new File(Utils.rootpath + "/VEditor/temp").mkdirs();
        start(input("a.mp4", 2));
        final NewMergeVideoActivity activity = start(input("b.mp4", 1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mvideopath2).getVisibility());
        // what the trimmer leaves for the video on show: its whole length
        Utils.MinTime = 0;
        Utils.TotalTime = 1;
        activity.findViewById(R.id.btnDone).performClick();
        TestMedia.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof SweetAlertDialog;
            }
        });
        File[] merged = new File(Utils.rootpath + "/VEditor/Videos").listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.matches("VidMerge_.*\\.mp4");
            }
        });
        assertEquals(1, merged.length);
        assertEquals(3.0, TestMedia.duration(merged[0]), 0.3);

        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(SweetAlertDialog.SUCCESS_TYPE, dialog.getAlertType());
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void oneVideoIsTooFewAndAddVideoStopsAtFive() throws Exception {
        File video = input("a.mp4", 1);
        NewMergeVideoActivity activity = start(video);
        activity.findViewById(R.id.btnDone).performClick();
        assertEquals(activity.getString(R.string.toast_at_least_two_videoselect), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.btnaddvideo).performClick();
        assertEquals(GallaryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(NewMergeVideoActivity.addvideo);
        assertTrue(activity.isFinishing());

        for (int i = 2; i <= 5; i++) {
            activity = start(video);
        }
        activity.findViewById(R.id.btnaddvideo).performClick();
        assertEquals(activity.getString(R.string.toast_max_5_video_merge), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertFalse(NewMergeVideoActivity.addvideo);
    }
}
