/*
 * Tests the filter screen reached from the editor: its list of overlay filters, the overlay on the
 * preview, saving a new file with the filter burned in, and recovery when ffmpeg fails. setUp
 * resets the static selection and Glide and writes a 2-second clip. fromEditor registers that
 * clip, opens the editor on it and returns the intent a given button starts, and openFilter builds
 * the filter screen from that intent. result and rows are shared with the music screen's tests:
 * result waits for a screen to close itself and checks that it reopened the editor on a fresh
 * file, while rows counts a file's MediaStore rows. colour measures a frame so the burned-in tint
 * can be checked by arithmetic.
 */
package melvinex.videomaker.slowmotion.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import melvinex.videomaker.slowmotion.R;
import melvinex.videomaker.slowmotion.TestMedia;
import melvinex.videomaker.slowmotion.TestMediaStore;
import melvinex.videomaker.slowmotion.utils.ConstantFlag;

@RunWith(RobolectricTestRunner.class)
public class VideoFilterActivityTest {
    private File video;

    @Before
    public void setUp() throws Exception {
        // A host process starts with the first row highlighted and no Glide state.
        ConstantFlag.selectedEffect = 0;
        Glide.tearDown();
        video = TestMedia.video(new File(Environment.getExternalStorageDirectory(), "speed.mp4"), 2);
    }

    /** The speed screen's result in MediaStore, opened in the editor; the button's screen opens on it. */
    static Intent fromEditor(File video, int button) throws Exception {
        TestMediaStore.install();
        TestMedia.register(video, 160, 120);
        // Fails early if the registered clip cannot be found by its path, before later screens
        // fail for a less obvious reason.
        assertNotNull(BaseActivity.getVideoContentUri(RuntimeEnvironment.getApplication(), video));
        VideoEditorActivity editor = Robolectric.buildActivity(VideoEditorActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), VideoEditorActivity.class).putExtra("VideoPath", video.getAbsolutePath()))
                .setup().get();
        editor.findViewById(button).performClick();
        // The target is not started; the caller builds that screen from this intent.
        return shadowOf(editor).getNextStartedActivity();
    }

    private VideoFilterActivity openFilter() throws Exception {
        Intent next = fromEditor(video, R.id.btnAddFilter);
        assertEquals(VideoFilterActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(VideoFilterActivity.class, next).setup().get();
    }

    /** The MediaStore rows of a file (also used by VideoMusicActivityTest). */
    static int rows(File file) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Video.Media
                .EXTERNAL_CONTENT_URI, null, MediaStore.Video.Media.DATA + "=?", new String[]{file.getAbsolutePath()}, null)) {
            return c.getCount();
        }
    }

    /** The average colour of the first frame, as r, g, b. */
    private static int[] colour(File file) throws Exception {
        File raw = new File(file.getParentFile(), "pixel.rgb");
        // Scaling the first frame down to 1x1 averages it into a single pixel, written as three
        // raw rgb24 bytes.
        TestMedia.run("ffmpeg", "-y", "-v", "error", "-i", file.getAbsolutePath(), "-frames:v", "1", "-vf", "scale=1:1",
                "-f", "rawvideo", "-pix_fmt", "rgb24", raw.getAbsolutePath());
        byte[] b = Files.readAllBytes(raw.toPath());
        // & 255 turns Java's signed bytes into 0..255; for example, byte -1 becomes 255.
        return new int[]{b[0] & 255, b[1] & 255, b[2] & 255};
    }

    /** Waits for the screen to close itself (ffmpeg's work done); returns the new editor's file. */
    static File result(final Activity a) throws Exception {
        // The screen finishes itself only after its background ffmpeg job ends, so finishing marks
        // the output as ready.
        TestMedia.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.isFinishing();
            }
        });
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoEditorActivity.class.getName(), next.getComponent().getClassName());
        String path = next.getStringExtra("VideoPath");
        assertTrue(path, path.matches(Environment.getExternalStorageDirectory() + "/SlowMotion/Video/Vid_\\d+\\.mp4"));
        // The editor that opened this screen is reached through its static field and must be
        // closing too, so only the new editor stays.
        assertTrue(VideoEditorActivity.videoEditorActivity.isFinishing());
        return new File(path);
    }

    @Test
    public void listPreviewAndSaveBurnsTheOverlayIn() throws Exception {
        // A filter chosen on an earlier visit is not chosen on this one.
        VideoFilterActivity earlier = openFilter();
        ((RecyclerView) earlier.findViewById(R.id.font_recycler_view)).getChildAt(2).findViewById(R.id.glitch).performClick();
        earlier.findViewById(R.id.close_btn_images).performClick();
        final VideoFilterActivity a = openFilter();
        final RecyclerView list = a.findViewById(R.id.font_recycler_view);
        // Thumbnails load through Glide off the main thread, and an image in the fourth row means
        // all four rows are bound.
        TestMedia.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) list.getChildAt(3).findViewById(R.id.glitch)).getDrawable() != null;
            }
        });
        assertEquals(4, list.getAdapter().getItemCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            assertEquals("Filter " + (i + 1), ((TextView) row.findViewById(R.id.txtFilterName)).getText().toString());
            assertTrue(((ImageView) row.findViewById(R.id.thumbnail_view)).getDrawable() instanceof BitmapDrawable);
        }

        // Save with nothing chosen.
        a.findViewById(R.id.btn_save).performClick();
        assertEquals("Please select atleast one filter effect", ShadowToast.getTextOfLatestToast());
        // With nothing selected, save shows a toast and starts nothing.
        assertNull(shadowOf(a).getNextStartedActivity());

        // A tap shows that overlay on the preview.
        ImageView overlay = a.findViewById(R.id.overlay_iv);
        list.getChildAt(0).findViewById(R.id.glitch).performClick();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // The overlay's drawable must come from filter_1's resource, matching the tapped first
        // row.
        assertEquals(R.drawable.filter_1, shadowOf(overlay.getDrawable()).getCreatedFromResId());

        // The input's colour is read before saving, because a successful save deletes the input.
        int[] before = colour(video);
        a.findViewById(R.id.btn_save).performClick();
        File out = result(a);
        assertEquals("160x120", TestMedia.frameSize(out));
        assertEquals(2.0, TestMedia.duration(out), 0.2);
        // filter_1 is orange (255, 140, 0) at alpha 0x60 over the whole frame.
        int[] after = colour(out);
        int[] orange = {255, 140, 0};
        for (int c = 0; c < 3; c++) {
            // Alpha blending of the overlay: a red channel at 0 under orange's 255 becomes 255 ×
            // 96 / 255 = 96, and the tolerance of 10 absorbs encoding loss.
            assertEquals(before[c] + (orange[c] - before[c]) * 0x60 / 255.0, after[c], 10);
        }
        assertFalse(video.exists());
        // A successful save removes the input file and its MediaStore row.
        assertEquals(0, rows(video));
    }

    @Test
    public void ffmpegFailureToastsAndResumesThePreview() throws Exception {
        final VideoFilterActivity a = openFilter();
        RecyclerView list = a.findViewById(R.id.font_recycler_view);
        list.getChildAt(1).findViewById(R.id.glitch).performClick();
        // The input is no longer a video when the user saves.
        try (FileOutputStream broken = new FileOutputStream(video)) {
            broken.write("not a video".getBytes());
        }
        a.findViewById(R.id.btn_save).performClick();
        VideoView preview = a.findViewById(R.id.videoview);
        // The preview is paused as soon as the job starts.
        assertEquals(ShadowVideoView.PAUSE, shadowOf(preview).getCurrentVideoState());
        TestMedia.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Fail".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // After the failure toast the preview plays again, and the screen stays open with its
        // input file and row untouched.
        assertEquals(ShadowVideoView.START, shadowOf(preview).getCurrentVideoState());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
        assertTrue(video.exists());
        assertEquals(1, rows(video));
    }
}
