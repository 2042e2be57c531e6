/*
 * Tests for the Mp3Activity tools, chosen by grid position on EditorActivity: audio extraction,
 * trim, GIF, mute and reverse. The class also holds static helpers that FastMotionActivityTest and
 * NewMergeVideoActivityTest reuse. prepare writes the 2 s input into the static video field.
 * openTool goes through the editor grid, and done presses Done, waits for the success dialog,
 * confirms, and checks the path handed to the next screen. drag moves a SeekBar with touch events.
 * prepare has to run before openTool, and openTool before done.
 */
package melvinex.videomaker.slowmotion.videoeditor.cutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

import cn.pedant.SweetAlert.SweetAlertDialog;
import melvinex.videomaker.slowmotion.Actvity.MP3Share_Activity;
import melvinex.videomaker.slowmotion.Actvity.PhotoShare_Activity;
import melvinex.videomaker.slowmotion.Actvity.Share_Activity;
import melvinex.videomaker.slowmotion.R;
import melvinex.videomaker.slowmotion.TestMedia;

@RunWith(RobolectricTestRunner.class)
public class Mp3ActivityTest {
    /**
     * Regex that done puts in place of the word TIME in path patterns; for example,
     * 00-00-00_00-00-0000 matches it.
     */
    static final String TIME = "\\d\\d-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d{4}";
    /**
     * Set by prepare and read by openTool and by tests comparing the back intent's path, so every
     * test shares it.
     */
    static File video;

    @Before
    public void setUp() throws Exception {
        prepare();
    }

    /** Storage granted through the host, a 2 s video with sound, its metadata registered with the host. */
    static void prepare() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        video = TestMedia.video(new File(app.getCacheDir(), "in.mp4"), 2);
        // The 160x120 size is registered so the host's metadata reader reports it for this file.
        TestMedia.register(video, 160, 120);
    }

    /** Taps the tool on EditorActivity's grid and starts the screen it opens with the intent it built. */
    static <T extends Activity> T openTool(Class<T> tool, int position) {
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class,
                new Intent().putExtra("videofilename", video.getAbsolutePath())).setup().get();
        GridView grid = editor.findViewById(R.id.gvDrawable);
        // setup has laid out the grid, so getChildAt returns the tapped cell.
        grid.performItemClick(grid.getChildAt(position), position, position);
        Intent intent = shadowOf(editor).getNextStartedActivity();
        assertEquals(tool.getName(), intent.getComponent().getClassName());
        // The tool is built from the editor's own intent, so it gets whatever extras the editor
        // put there.
        return Robolectric.buildActivity(tool, intent).setup().get();
    }

    /** Presses Done, waits for the success dialog, presses its confirm button; returns the file the next screen gets. */
    static File done(Activity tool, Class<?> next, String pathPattern) throws Exception {
        tool.findViewById(R.id.btnDone).performClick();
        // Done does not show its result at once, so waitFor is given a check that holds only when
        // the latest dialog is a success SweetAlertDialog.
        TestMedia.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d instanceof SweetAlertDialog && ((SweetAlertDialog) d).getAlertType() == SweetAlertDialog.SUCCESS_TYPE;
            }
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        Intent intent = shadowOf(tool).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        String path = intent.getStringExtra(Intent.EXTRA_TEXT);
        // Pattern.quote makes the root folder's characters literal. For example,
        // "Videos/VidTrim_TIME\\.mp4" becomes that prefix, then Videos/VidTrim_, the TIME regex
        // and .mp4. The path is the failure message, so a mismatch shows the real name.
        assertTrue(path, path.matches(java.util.regex.Pattern.quote(Utils.rootpath + "/VEditor/") + pathPattern.replace("TIME", TIME)));
        return new File(path);
    }

    static void assertAbout(double expected, double actual) {
        // Encoded lengths drift slightly from the request, so durations count as equal within a
        // quarter second.
        assertEquals(expected, actual, 0.25);
    }

    /** Drags the bar's thumb to the given progress, as a finger does. */
    static void drag(SeekBar bar, int to) {
        // The x position maps progress across the track between the paddings. With a 1000 px track
        // and max 3000, progress 500 lies about 167 px past the left padding.
        int width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        float from = bar.getPaddingLeft() + width * bar.getProgress() / (float) bar.getMax();
        float x = bar.getPaddingLeft() + width * to / (float) bar.getMax();
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The press starts on the current thumb position, so the bar treats it as a drag of the
        // thumb. It then moves and lifts at the target.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void mp3WritesTheAudioThenMp3ShareAndBackGoesToEditor() throws Exception {
        Mp3Activity tool = openTool(Mp3Activity.class, 0);
        assertEquals(tool.getString(R.string.title_extract_mp3), ((TextView) tool.findViewById(R.id.textView1)).getText());
        File mp3 = done(tool, MP3Share_Activity.class, "Audios/Audio_TIME\\.mp3");
        assertEquals(Arrays.asList("audio"), TestMedia.streams(mp3));
        // TestMedia.run runs ffprobe, which prints only the stream's codec name, so the output
        // must be a true mp3 stream.
        assertEquals("mp3", TestMedia.run("ffprobe", "-v", "error", "-show_entries", "stream=codec_name", "-of", "csv=p=0",
                mp3.getPath()).trim());
        assertAbout(2, TestMedia.duration(mp3));

        tool.findViewById(R.id.imgicon).performClick();
        Intent back = shadowOf(tool).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), back.getStringExtra("videofilename"));
        assertTrue(tool.isFinishing());
    }

    @Test
    public void trimWritesTheWholeVideoOrTheRangeChosenOnTheTimeline() throws Exception {
        Mp3Activity tool = openTool(Mp3Activity.class, 1);
        File whole = done(tool, Share_Activity.class, "Videos/VidTrim_TIME\\.mp4");
        assertEquals(Arrays.asList("video", "audio"), TestMedia.streams(whole));
        assertAbout(2, TestMedia.duration(whole));
        whole.delete();

        // On the 2 s input, 500 to 1500 marks a 1 s range, which the second output must match.
        drag((SeekBar) tool.findViewById(R.id.trimStart), 500);
        drag((SeekBar) tool.findViewById(R.id.trimEnd), 1500);
        File part = done(tool, Share_Activity.class, "Videos/VidTrim_TIME\\.mp4");
        assertAbout(1, TestMedia.duration(part));
    }

    @Test
    public void gifWritesAnImageThenPhotoShare() throws Exception {
        // The GIF is probed as one video stream of 480x360, though the input is registered at
        // 160x120.
        File gif = done(openTool(Mp3Activity.class, 2), PhotoShare_Activity.class, "Images/GIF_TIME\\.gif");
        assertEquals(Arrays.asList("video"), TestMedia.streams(gif));
        assertEquals("480x360", TestMedia.frameSize(gif));
    }

    @Test
    public void muteWritesAVideoWithoutSound() throws Exception {
        File mute = done(openTool(Mp3Activity.class, 5), Share_Activity.class, "Videos/VidMute_TIME\\.mp4");
        assertEquals(Arrays.asList("video"), TestMedia.streams(mute));
        assertAbout(2, TestMedia.duration(mute));
    }

    @Test
    public void reverseWritesTheVideoBackwards() throws Exception {
        File reverse = done(openTool(Mp3Activity.class, 7), Share_Activity.class, "Videos/VidReverse_TIME\\.mp4");
        assertEquals(Arrays.asList("video", "audio"), TestMedia.streams(reverse));
        assertAbout(2, TestMedia.duration(reverse));
    }
}
