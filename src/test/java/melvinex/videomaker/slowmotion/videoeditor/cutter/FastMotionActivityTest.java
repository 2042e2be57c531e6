/*
 * Robolectric tests for the speed and resize tools that the editor grid opens at positions 9, 10
 * and 11. Each test picks a spinner entry, presses Done, and probes the written mp4 with
 * TestMedia. eachSpeed turns each label into a stretch factor and checks the output length against
 * 2 s times that factor. It also checks that lengths change in one direction across the entries.
 * The input video and the Done-and-confirm flow come from static helpers in Mp3ActivityTest, so
 * prepare must run before any tool is opened.
 */
package melvinex.videomaker.slowmotion.videoeditor.cutter;

import static melvinex.videomaker.slowmotion.videoeditor.cutter.Mp3ActivityTest.assertAbout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import melvinex.videomaker.slowmotion.Actvity.Share_Activity;
import melvinex.videomaker.slowmotion.R;
import melvinex.videomaker.slowmotion.TestMedia;

@RunWith(RobolectricTestRunner.class)
public class FastMotionActivityTest {

    @Before
    public void setUp() throws Exception {
        // prepare fills the static video field that openTool and the back-button assertions read,
        // so it runs before each test.
        Mp3ActivityTest.prepare();
    }

    /** Chooses the spinner's item, presses Done and confirms; the file is probed by the caller, then removed. */
    private static File run(FastMotionActivity tool, int choice, String name) throws Exception {
        ((Spinner) tool.findViewById(R.id.spinnerfast)).setSelection(choice);
        // setSelection hands its item-selected callback to the main looper, so idling it makes the
        // tool see the choice before Done is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        return Mp3ActivityTest.done(tool, Share_Activity.class, "Videos/" + name + "_TIME\\.mp4");
    }

    /** Each choice's label is its speed ("3x" or "1/3x"): the video lasts the 2 s range divided by it. */
    private static FastMotionActivity eachSpeed(int position, String name) throws Exception {
        FastMotionActivity tool = Mp3ActivityTest.openTool(FastMotionActivity.class, position);
        Spinner spinner = tool.findViewById(R.id.spinnerfast);
        // For the fast tool, each entry must give a shorter video than the one before, so the
        // bound starts at the input's 2 s; for the slow tool, each must be longer, so it starts at
        // 0. This relies on the spinner listing speeds in increasing strength.
        double last = position == 9 ? 2 : 0;
        for (int i = 0; i < spinner.getCount(); i++) {
            String label = spinner.getItemAtPosition(i).toString().replace("x", "");
            // A label of "1/3" keeps "3" after substring(2), so stretch is 3 and the expected
            // length is 6 s. A label of "3" gives stretch 1/3 and an expected length of about 0.67
            // s.
            double stretch = label.startsWith("1/") ? Double.parseDouble(label.substring(2)) : 1 / Double.parseDouble(label);
            File out = run(tool, i, name);
            assertEquals(Arrays.asList("video"), TestMedia.streams(out));
            double duration = TestMedia.duration(out);
            assertAbout(2 * stretch, duration);
            assertTrue(label, position == 9 ? duration < last : duration > last);
            last = duration;
            out.delete();
        }
        return tool;
    }

    @Test
    public void fastWritesAShorterVideoForEachSpeedAndBackGoesToEditor() throws Exception {
        FastMotionActivity tool = eachSpeed(9, "VidFast");
        // The static flag is cleared first, so its being true afterwards shows the back button set
        // it.
        EditorActivity.value = false;
        tool.findViewById(R.id.imgicon).performClick();
        Intent back = shadowOf(tool).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(Mp3ActivityTest.video.getAbsolutePath(), back.getStringExtra("videofilename"));
        assertTrue(EditorActivity.value);
        assertTrue(tool.isFinishing());
    }

    @Test
    public void slowWritesALongerVideoForEachSpeed() throws Exception {
        eachSpeed(10, "VidSlow");
    }

    @Test
    public void resizeWritesTheChosenFrameSizeOrTheScreenSize() throws Exception {
        FastMotionActivity tool = Mp3ActivityTest.openTool(FastMotionActivity.class, 11);
        File sized = run(tool, 0, "VidResize");
        // Entry 0 writes 240x120 from the 160x120 input that prepare registers, and it keeps the 2
        // s length.
        assertEquals("240x120", TestMedia.frameSize(sized));
        assertAbout(2, TestMedia.duration(sized));
        sized.delete();

        Spinner spinner = tool.findViewById(R.id.spinnerfast);
        // The last entry is the display-fit label; its output must match the screen's pixel size
        // in the test environment.
        assertEquals(tool.getString(R.string.lbl_displayfit), spinner.getItemAtPosition(spinner.getCount() - 1));
        DisplayMetrics screen = tool.getResources().getDisplayMetrics();
        File fit = run(tool, spinner.getCount() - 1, "VidResize");
        assertEquals(screen.widthPixels + "x" + screen.heightPixels, TestMedia.frameSize(fit));
        // Unlike the speed outputs, which hold only video, the resized file keeps the audio
        // stream.
        assertEquals(Arrays.asList("video", "audio"), TestMedia.streams(fit));
    }
}
