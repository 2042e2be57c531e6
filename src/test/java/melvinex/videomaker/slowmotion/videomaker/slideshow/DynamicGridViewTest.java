/*
 * Drives the arrange screen (DynamicGridView) through synthetic touch gestures and button clicks
 * under Robolectric, checking the shared selection lists in Utils after each step. Photos and the
 * screen itself come from PhotoPickerActivityTest's helpers, so each test starts from three new
 * red, lime and blue JPEGs a, b and c. drag() turns a long press and release into events on the
 * DynGridView, and centre() maps any view, including the delete zone, into the grid's coordinates.
 * slideshow() is reused by SlideShowImageActivityTest to reach the slideshow screen once its
 * slides are written.
 */
package melvinex.videomaker.slowmotion.videomaker.slideshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import melvinex.videomaker.slowmotion.R;
import melvinex.videomaker.slowmotion.Splesh.MainActivity;
import melvinex.videomaker.slowmotion.TestMedia;
import melvinex.videomaker.slowmotion.videoeditor.cutter.Utils;
import melvinex.videomaker.slowmotion.videomaker.slideshow.dynamicView.DynGridView;

@RunWith(RobolectricTestRunner.class)
public class DynamicGridViewTest {

    /** Screen centre of a view, in the grid's own coordinates. */
    private static float[] centre(DynGridView grid, View view) {
        int[] g = new int[2];
        int[] v = new int[2];
        grid.getLocationOnScreen(g);
        view.getLocationOnScreen(v);
        // Subtracting the grid's screen origin gives grid-local coordinates, which is what
        // dispatchTouchEvent on the grid expects; for example, a grid at (0, 100) and a 60x40 view
        // at (80, 150) give (80 + 30, 150 - 100 + 20) = (110, 70).
        return new float[]{v[0] - g[0] + view.getWidth() / 2f, v[1] - g[1] + view.getHeight() / 2f};
    }

    /** Long-presses the grid's item at position and drops it where the target view is. */
    private static void drag(DynGridView grid, int position, View target) {
        float[] from = centre(grid, grid.getChildAt(position));
        float[] to = centre(grid, target);
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        // Advancing the paused main looper past the tap timeout plus the long-press timeout, with
        // 50 ms to spare, lets any long-press callback posted on the down event run before a move
        // arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 50));
        long now = SystemClock.uptimeMillis();
        // MOVE and UP keep the DOWN time as their downTime so the grid treats them as one gesture:
        // the move carries the item to the target and the release drops it there.
        grid.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_MOVE, to[0], to[1], 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_UP, to[0], to[1], 0));
        // Runs any work posted during the drop so the caller's assertions see its result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dragOntoAnotherSwapsDropOnDeleteZoneRemovesAndDoneWithNoneWarns() throws Exception {
        List<String> p = PhotoPickerActivityTest.photos();
        DynamicGridView arrange = PhotoPickerActivityTest.arrange(p.get(0), p.get(1), p.get(2));
        DynGridView grid = arrange.gridView;
        // Dropping the first item (a) on the third (c) swaps just those two and leaves b in place,
        // giving [c, b, a].
        drag(grid, 0, grid.getChildAt(2));
        assertEquals(Arrays.asList(p.get(2), p.get(1), p.get(0)), Utils.SelectedItem);
        // Item 1 is now b, so dropping it on the delete zone moves it from SelectedItem to
        // DeleteItem and shrinks the adapter to 2.
        drag(grid, 1, arrange.mDeleteZone);
        assertEquals(Arrays.asList(p.get(2), p.get(0)), Utils.SelectedItem);
        assertEquals(Arrays.asList(p.get(1)), Utils.DeleteItem);
        assertEquals(2, grid.getAdapter().getCount());
        // After each removal the next item moves up to position 0, so two drops from there empty
        // the grid.
        drag(grid, 0, arrange.mDeleteZone);
        drag(grid, 0, arrange.mDeleteZone);
        assertEquals(0, grid.getAdapter().getCount());

        // With no photos left, clicking view 102 shows the at-least-one-picture toast and starts
        // no activity.
        arrange.findViewById(102).performClick();
        assertEquals(arrange.getString(R.string.lbl_atleast_select_one_pic), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(arrange).getNextStartedActivity());
    }

    /** Opens the slideshow screen as Done on the arrange screen opens it, with the 3 photos in order. */
    static SlideShowImageActivity slideshow() throws Exception {
        List<String> p = PhotoPickerActivityTest.photos();
        final DynamicGridView arrange = PhotoPickerActivityTest.arrange(p.get(0), p.get(1), p.get(2));
        arrange.findViewById(102).performClick();
        // The click does not start the next screen at once, so this polls until it does; peeking
        // leaves the intent queued for getNextStartedActivity below.
        TestMedia.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(arrange).peekNextStartedActivity() != null;
            }
        });
        Intent next = shadowOf(arrange).getNextStartedActivity();
        assertEquals(SlideShowImageActivity.class.getName(), next.getComponent().getClassName());
        // The slideshow is built from the very intent the arrange screen sent, so it starts as the
        // app would start it.
        return Robolectric.buildActivity(SlideShowImageActivity.class, next).setup().get();
    }

    @Test
    public void doneWritesScreenSizedSlidesAndOpensSlideshow() throws Exception {
        SlideShowImageActivity show = slideshow();
        DisplayMetrics screen = new DisplayMetrics();
        show.getWindowManager().getDefaultDisplay().getMetrics(screen);
        List<String> slides = new ArrayList<>();
        // Slides are numbered from 1, in the order the photos were picked.
        for (int i = 1; i <= 3; i++) {
            File slide = new File(Utils.rootpath + "/VEditor/temp/Images/image_" + i + ".jpg");
            assertEquals(screen.widthPixels + "x" + screen.heightPixels, TestMedia.frameSize(slide));
            // the photo (red, lime, blue in pick order) sits in the middle
            int rgb = ImageIO.read(slide).getRGB(screen.widthPixels / 2, screen.heightPixels / 2);
            // Checks the blue (shift 0), green (8) and red (16) channels; only the channel at 8 *
            // (3 - i) may exceed 150, so slide 1 must be red (16), slide 2 lime (8) and slide 3
            // blue (0).
            for (int shift = 0; shift <= 16; shift += 8) {
                assertEquals(shift == 8 * (3 - i), (rgb >> shift & 0xFF) > 150);
            }
            slides.add(slide.getPath());
        }
        // The slideshow's slide list must name the same three files in the same order.
        assertEquals(slides, Utils.DisplaySlide);
    }

    @Test
    public void portraitPhotoKeepsItsShapeWhenScaledToTheScreen() throws Exception {
        List<String> p = PhotoPickerActivityTest.photos();
        // Overwrites a.jpg with a 120x160 red portrait frame before it is picked.
        TestMedia.run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "color=c=red:s=120x160", "-frames:v", "1", p.get(0));
        final DynamicGridView arrange = PhotoPickerActivityTest.arrange(p.get(0));
        arrange.findViewById(102).performClick();
        TestMedia.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(arrange).peekNextStartedActivity() != null;
            }
        });
        // 3:4 on the 320x470 screen: as wide as the screen, 4/3 of that high
        File[] scaled = new File(Utils.rootpath, "VEditor/temp/.Images").listFiles();
        // Scaling 120x160 to the 320-pixel width gives 160 * 320 / 120 = 426.67, which is cut to
        // 426.
        assertEquals("320x426", TestMedia.frameSize(scaled[0]));
    }

    @Test
    public void backClearsSelectionAndOpensMain() throws Exception {
        List<String> p = PhotoPickerActivityTest.photos();
        DynamicGridView arrange = PhotoPickerActivityTest.arrange(p.get(0));
        // as on Android 13+: reading is granted, writing always denied
        shadowOf(arrange.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // View 105 first asks for storage permissions, and the request lists reading second.
        arrange.findViewById(105).performClick();
        String[] asked = shadowOf(arrange).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked[1]);
        // Answers request code 10 with writing denied and reading granted; that alone must let the
        // screen clear the selection, open MainActivity and finish.
        arrange.onRequestPermissionsResult(10, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        Intent next = shadowOf(arrange).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(Utils.SelectedItem.isEmpty());
        assertTrue(arrange.isFinishing());
    }
}
