/*
 * Drives the merge screen through its full loop. Add video opens the gallery, a row tap opens
 * Mp3Activity as a trimmer, and the trimmer's Done returns to a new merge screen with the clip
 * added. clip prepares each input: a real file, its metadata, a first frame and a MediaStore row
 * whose date_modified sets its gallery row. next follows each started intent and checks the old
 * screen is finishing, so only one screen is alive at a time. The test checks the merged length
 * and what happens after a success. It also checks the two-clip minimum and the five-clip cap.
 */
package melvinex.videomaker.slowmotion.videoeditor.cutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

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
import java.util.Arrays;
import java.util.concurrent.Callable;

import cn.pedant.SweetAlert.SweetAlertDialog;
import melvinex.videomaker.slowmotion.R;
import melvinex.videomaker.slowmotion.Splesh.MainActivity;
import melvinex.videomaker.slowmotion.TestMedia;
import melvinex.videomaker.slowmotion.TestMediaStore;

@RunWith(RobolectricTestRunner.class)
public class NewMergeVideoActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestMediaStore.install();
    }

    /** The host's part: a camera clip with its metadata, its first frame and its MediaStore row. */
    private File clip(String name, int seconds, long modified) throws Exception {
        // TestMedia.register gives the metadata a 160x120 size; the frame at time 1 gives the
        // retriever a bitmap for this path.
        File file = TestMedia.video(new File(app.getFilesDir(), name), seconds);
        TestMedia.register(file, 160, 120);
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(file.getPath()), 1,
                Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888));
        // The gallery lists newest first, so a higher modified value means an earlier row.
        TestMediaStore.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data", file.getPath(), "_display_name", name,
                "_size", file.length(), "duration", seconds * 1000L, "date_modified", modified);
        return file;
    }

    private static NewMergeVideoActivity start(File video) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewMergeVideoActivity.class);
        return Robolectric.buildActivity(NewMergeVideoActivity.class, intent.putExtra("videofilename", video.getPath())).setup().get();
    }

    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertTrue(from.isFinishing());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Add video, a tap on the gallery's row, then the trimmer: its Done, after the given start and end (ms) if any. */
    private static NewMergeVideoActivity addVideo(NewMergeVideoActivity merge, int row, int... range) {
        merge.findViewById(R.id.btnaddvideo).performClick();
        GallaryActivity gallary = next(merge, GallaryActivity.class);
        ListView list = gallary.findViewById(R.id.PhoneVideoList);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Mp3Activity trimmer = next(gallary, Mp3Activity.class);
        if (range.length > 0) {
            // b lasts 3 s, so the trimmer's range bar runs to 3000, one unit per millisecond.
            assertEquals(3000, ((SeekBar) trimmer.findViewById(R.id.trimEnd)).getMax());
            Mp3ActivityTest.drag((SeekBar) trimmer.findViewById(R.id.trimStart), range[0]);
            Mp3ActivityTest.drag((SeekBar) trimmer.findViewById(R.id.trimEnd), range[1]);
        }
        trimmer.findViewById(R.id.btnDone).performClick();
        return next(trimmer, NewMergeVideoActivity.class);
    }

    @Test
    public void addedClipsMergeWithTheirRangesAndTheNextMergeStartsAfresh() throws Exception {
        File a = clip("a.mp4", 2, 300);
        clip("b.mp4", 3, 200);
        File c = clip("c.mp4", 1, 100);
        // The output folder must not exist yet, so the one VidMerge file found later comes from
        // this run.
        assertFalse(new File(Utils.rootpath + "/VEditor").exists());
        // With modified values 300, 200 and 100, row 1 is b, which is trimmed to 1000 to 2000. Row
        // 2, added next, is c.
        NewMergeVideoActivity merge = addVideo(start(a), 1, 1000, 2000);
        assertEquals(View.VISIBLE, merge.findViewById(R.id.mvideopath2).getVisibility());
        assertEquals(View.GONE, merge.findViewById(R.id.mvideopath3).getVisibility());
        final NewMergeVideoActivity three = addVideo(merge, 2);
        assertEquals(View.VISIBLE, three.findViewById(R.id.mvideopath3).getVisibility());

        three.findViewById(R.id.btnDone).performClick();
        // The wait only needs some SweetAlertDialog; its success type is checked after the file is
        // probed.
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
        // a whole (2 s), b from 1 s to 2 s, c whole (1 s)
        assertEquals(4.0, TestMedia.duration(merged[0]), 0.3);
        assertEquals(Arrays.asList("video", "audio"), TestMedia.streams(merged[0]));
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(SweetAlertDialog.SUCCESS_TYPE, dialog.getAlertType());
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // Confirming the success dialog opens MainActivity and closes the merge screen.
        assertEquals(MainActivity.class.getName(), shadowOf(three).getNextStartedActivity().getComponent().getClassName());
        assertTrue(three.isFinishing());

        // the next merge holds only its own clip: one is too few
        merge = start(c);
        // A fresh start shows only the first slot, so no clips are kept from the merge that just
        // finished.
        assertEquals(View.GONE, merge.findViewById(R.id.mvideopath2).getVisibility());
        merge.findViewById(R.id.btnDone).performClick();
        assertEquals(merge.getString(R.string.toast_at_least_two_videoselect), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(merge).getNextStartedActivity());

        // five clips at most; the first added has no duration in the metadata the host reads
        File odd = TestMedia.video(new File(app.getFilesDir(), "odd.mp4"), 1);
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(odd.getPath()), 1,
                Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888));
        TestMediaStore.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data", odd.getPath(), "_display_name", "odd.mp4",
                "_size", odd.length(), "duration", 1000L, "date_modified", 50L);
        for (int i = 2; i <= 5; i++) {
            // The first add takes row 3 (odd), and the next three take row 2 (c) again, so
            // duplicates count. With the starting c, this fills all five slots.
            merge = addVideo(merge, i == 2 ? 3 : 2);
        }
        assertEquals(View.VISIBLE, merge.findViewById(R.id.mvideopath5).getVisibility());
        // A sixth add shows the limit toast and starts no screen.
        merge.findViewById(R.id.btnaddvideo).performClick();
        assertEquals(merge.getString(R.string.toast_max_5_video_merge), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(merge).getNextStartedActivity());
        assertFalse(NewMergeVideoActivity.addvideo);
    }
}
