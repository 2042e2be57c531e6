/*
 * Provides the shared set-up for the photo flow and tests the picker itself. photos() resets the
 * app's static selection in Utils and writes three solid-colour JPEGs into a test media store,
 * pick() ticks grid cells by path and presses Done, and arrange() sends a default picker through
 * pick() to reach DynamicGridView. The tests follow a selection from the editor's tool grid into
 * the picker and on to the arrange screen, including a second round started by that screen's add
 * button. Order matters throughout: the picker lists photos newest first, while selections keep
 * tick order.
 */
package melvinex.videomaker.slowmotion.videomaker.slideshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import melvinex.videomaker.slowmotion.R;
import melvinex.videomaker.slowmotion.TestMedia;
import melvinex.videomaker.slowmotion.TestMediaStore;
import melvinex.videomaker.slowmotion.videoeditor.cutter.EditorActivity;
import melvinex.videomaker.slowmotion.videoeditor.cutter.Utils;
import melvinex.videomaker.slowmotion.videomaker.slideshow.dynamicView.DynGridViewItemData;

@RunWith(RobolectricTestRunner.class)
public class PhotoPickerActivityTest {

    /** Grants storage, registers the media store and makes 3 JPEGs a, b, c (added in that order). */
    static List<String> photos() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both storage permissions are granted here, and a test that needs a denial overrides one
        // afterwards, as backClearsSelectionAndOpensMain does for writing.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        TestMediaStore.install();
        // The app keeps its selection in static fields of Utils, so every set-up resets them to
        // keep one test's picks from carrying into the next.
        Utils.SelectPick = false;
        Utils.SelectedItem = new ArrayList<>();
        Utils.DeleteItem.clear();
        Utils.PhotoPickerSelect.clear();
        Utils.DisplaySlide.clear();
        Utils.MUSICSTRING = null;
        List<String> paths = new ArrayList<>();
        String[] colours = {"red", "lime", "blue"};
        for (int i = 0; i < 3; i++) {
            // The files are named a.jpg, b.jpg and c.jpg for i = 0, 1 and 2.
            File jpg = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), (char) ('a' + i) + ".jpg");
            jpg.getParentFile().mkdirs();
            // ffmpeg's lavfi colour source renders a single 160x120 landscape frame in red, lime
            // or blue.
            TestMedia.run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "color=c=" + colours[i] + ":s=160x120",
                    "-frames:v", "1", jpg.getAbsolutePath());
            // date_added is set to i, so c (2) is the newest and is listed first in the picker.
            TestMediaStore.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data", jpg.getAbsolutePath(), "date_added", i);
            paths.add(jpg.getAbsolutePath());
        }
        return paths;
    }

    /** Ticks the photos in the picker (twice unticks), confirms, and starts the screen Done opens. */
    static DynamicGridView pick(PhotoPickerActivity picker, String... chosen) {
        GridView grid = picker.findViewById(R.id.gvPickerPhotos);
        for (String path : chosen) {
            for (int i = 0; i < grid.getCount(); i++) {
                // The camera cell's item is null and never equals a path, so it is skipped; a path
                // given twice is clicked twice, which unticks it.
                if (path.equals(grid.getItemAtPosition(i))) {
                    grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                }
            }
        }
        // Done must start DynamicGridView and finish the picker, and the arrange screen is then
        // built from that same intent.
        picker.findViewById(R.id.btnPickerDone).performClick();
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(DynamicGridView.class.getName(), next.getComponent().getClassName());
        assertTrue(picker.isFinishing());
        return Robolectric.buildActivity(DynamicGridView.class, next).setup().get();
    }

    static DynamicGridView arrange(String... chosen) {
        return pick(Robolectric.buildActivity(PhotoPickerActivity.class).setup().get(), chosen);
    }

    static List<String> shownPaths(DynamicGridView arrange) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < arrange.gridView.getCount(); i++) {
            // Reads each cell's stored path so the grid's order can be compared with
            // Utils.SelectedItem.
            shown.add(((DynGridViewItemData) arrange.gridView.getItemAtPosition(i)).m_szPath);
        }
        return shown;
    }

    @Test
    public void tool8OpensPickerAndConfirmedPicksOpenArrangeScreenInOrder() throws Exception {
        List<String> p = photos();
        // The tool grid belongs to EditorActivity, which is opened here on a one-second video
        // registered as 160x120.
        File video = TestMedia.video(new File(Utils.rootpath, "in.mp4"), 1);
        TestMedia.register(video, 160, 120);
        Intent start = new Intent().putExtra("videofilename", video.getAbsolutePath());
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, start).setup().get();
        GridView tools = editor.findViewById(R.id.gvDrawable);
        // Clicking tool 8 must open the picker allowing up to 100 photos, with the camera cell
        // shown.
        tools.performItemClick(tools.getAdapter().getView(8, null, tools), 8, 8);
        Intent pickerIntent = shadowOf(editor).getNextStartedActivity();
        assertEquals(PhotoPickerActivity.class.getName(), pickerIntent.getComponent().getClassName());
        assertEquals(100, pickerIntent.getIntExtra(PhotoPickerActivity.EXTRA_MAX_COUNT, 0));
        assertTrue(pickerIntent.getBooleanExtra(PhotoPickerActivity.EXTRA_SHOW_CAMERA, false));

        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, pickerIntent).setup().get();
        GridView grid = picker.findViewById(R.id.gvPickerPhotos);
        // camera first, then the photos newest first; nothing ticked yet
        assertEquals(Arrays.asList(null, p.get(2), p.get(1), p.get(0)),
                Arrays.asList(grid.getItemAtPosition(0), grid.getItemAtPosition(1), grid.getItemAtPosition(2), grid.getItemAtPosition(3)));
        assertFalse(picker.findViewById(R.id.btnPickerDone).isEnabled());
        // Ticks a, b and c and then b again, which unticks b; the result keeps tick order [a, c]
        // rather than the grid's newest-first order.
        DynamicGridView arrange = pick(picker, p.get(0), p.get(1), p.get(2), p.get(1));
        assertEquals(Arrays.asList(p.get(0), p.get(2)), Utils.SelectedItem);
        assertEquals(Arrays.asList(p.get(0), p.get(2)), shownPaths(arrange));
    }

    @Test
    public void addButtonPicksMoreAndAnAlreadyChosenPictureGivesToast() throws Exception {
        List<String> p = photos();
        DynamicGridView arrange = arrange(p.get(0));
        // View 104 starts the picker for a result and sets Utils.SelectPick before the second
        // picker opens.
        arrange.findViewById(104).performClick();
        Intent more = shadowOf(arrange).getNextStartedActivityForResult().intent;
        assertTrue(Utils.SelectPick);

        // Ticks b and then a, although a is already in the list.
        DynamicGridView again = pick(Robolectric.buildActivity(PhotoPickerActivity.class, more).setup().get(), p.get(1), p.get(0));
        // PhotoPickerSelect holds this round's ticks in tick order, while SelectedItem gains only
        // the new b after the existing a, and the toast_some_pic_add toast is shown for the
        // repeated a.
        assertEquals(Arrays.asList(p.get(1), p.get(0)), Utils.PhotoPickerSelect);
        assertEquals(Arrays.asList(p.get(0), p.get(1)), Utils.SelectedItem);
        assertEquals(Arrays.asList(p.get(0), p.get(1)), shownPaths(again));
        assertEquals(again.getString(R.string.toast_some_pic_add), ShadowToast.getTextOfLatestToast());
    }
}
