/*
 * Drives the first half of the editing chain under Robolectric, from the video list through
 * trimming and speed change to the editor, with real ffmpeg-encoded clips so that output frame
 * sizes and durations can be measured. setUp grants storage access and installs TestMediaStore.
 * Each test then makes its own clips through addVideo, which writes the file, inserts its
 * MediaStore row and feeds the shadow metadata retriever. Screens are built directly with the
 * Intent they expect, buttons are clicked, and the intent each screen starts next is checked. Work
 * done off the main thread is awaited by polling with waitForNext or TestMedia.waitFor, and pathOf
 * reads a row's file path back to check what was written or deleted.
 */
package melvinex.videomaker.slowmotion.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.concurrent.Callable;

import melvinex.videomaker.slowmotion.R;
import melvinex.videomaker.slowmotion.TestMedia;
import melvinex.videomaker.slowmotion.TestMediaStore;
import melvinex.videomaker.slowmotion.utils.VideoSliceSeekBar;

/** The other version's flow: MyVideoActivity -> VideoTrimmerActivity -> VideoSpeedOldActivity -> VideoEditorActivity. */
@RunWith(RobolectricTestRunner.class)
public class MyVideoFlowTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted before any screen is built, so every screen in these tests starts with storage
        // access.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestMediaStore.install();
    }

    /** A real video with sound, registered by the host: metadata under its path and its MediaStore row's Uri. */
    private Uri addVideo(String name, int width, int height, int seconds) throws Exception {
        // The clip goes under external storage's DCIM folder, and mkdirs creates that folder when
        // a fresh test's storage does not have it.
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        file.getParentFile().mkdirs();
        // Encodes a synthetic pattern at 25 fps and a sine tone, each `seconds` long; -shortest
        // ends the file at the shorter stream, so the result has one video and one audio stream of
        // about that length.
        TestMedia.run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=" + width + "x" + height
                        + ":rate=25:duration=" + seconds, "-f", "lavfi", "-i", "sine=duration=" + seconds,
                "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest",
                file.getAbsolutePath());
        return register(file, width, height);
    }

    private Uri register(File file, int width, int height) throws Exception {
        TestMedia.register(file, width, height);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        // DATE_ADDED is in seconds, so the file's millisecond timestamp is divided by 1000.
        values.put(MediaStore.Video.Media.DATE_ADDED, file.lastModified() / 1000);
        Uri uri = app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        // The metadata is keyed by a DataSource built from the content Uri, so only a retriever
        // pointed at this Uri with the app context sees these values.
        DataSource source = DataSource.toDataSource(app, uri);
        // The duration is stored as a millisecond string measured from the real file, e.g. 2.02 s
        // becomes "2020".
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + Math.round(TestMedia.duration(file) * 1000));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + width);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + height);
        return uri;
    }

    private String pathOf(Uri uri) {
        Cursor cursor = app.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
        // Returns null when the Uri has no row, which is how the tests detect a deleted row.
        String path = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return path;
    }

    private static Intent waitForNext(final Activity activity) throws Exception {
        // Screens that start their next screen from a background task are polled until a started
        // intent appears; peek leaves that intent queued so the following call can take it.
        TestMedia.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        // getNextStartedActivity removes the intent, so a later check on the same activity sees
        // only newer starts.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertOpens(Intent intent, Class<?> screen) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private static VideoTrimmerActivity trimmer(Uri uri) {
        // setup takes the activity through create, start, resume and visible, so its views are
        // laid out and their listeners wired.
        return Robolectric.buildActivity(VideoTrimmerActivity.class, new Intent().setData(uri)).setup().get();
    }

    @Test
    public void myVideoListsExistingVideosAndTapOpensTrimmer() throws Exception {
        Uri uri = addVideo("a.mp4", 160, 120, 2);
        // This row's file does not exist on disk; the list is expected to drop it, which is why
        // only one item is counted below.
        ContentValues gone = new ContentValues();
        gone.put(MediaStore.Video.Media.DATA, new File(Environment.getExternalStorageDirectory(), "gone.mp4").getPath());
        app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, gone);

        MyVideoActivity activity = Robolectric.buildActivity(MyVideoActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.videoRecyclerView);
        // The list fills asynchronously, so the check waits for an adapter with at least one bound
        // child.
        TestMedia.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getChildCount() > 0;
            }
        });
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // The 2000 ms from the retriever's metadata is shown as hours:minutes:seconds.
        assertEquals("00:00:02", ((TextView) row.findViewById(R.id.videoDuration)).getText().toString());
        row.performClick();
        // The click starts the trimmer synchronously, so no waiting is needed here.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertOpens(next, VideoTrimmerActivity.class);
        assertEquals(uri, next.getData());
    }

    @Test
    public void trimmerSavesRangeAfterStartAt480WideAndOpensSpeed() throws Exception {
        Uri uri = addVideo("b.mp4", 160, 120, 3);
        String original = pathOf(uri);
        final VideoTrimmerActivity activity = trimmer(uri);
        VideoSliceSeekBar bar = activity.findViewById(R.id.trimRangeBar);
        // The left thumb's centre sits one 10dp radius in from the padding, so touching there
        // grabs it.
        float startX = bar.getPaddingLeft() + 10 * bar.getResources().getDisplayMetrics().density;
        // Releasing a third of the way along the track moves the left thumb to about a third of
        // the 3-second clip, near 1000 ms, which the 500–1500 check allows for.
        float toX = startX + (bar.getWidth() - 2 * startX) / 3;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, startX, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, toX, 5, 0));
        int start = bar.getLeftProgress();
        int end = bar.getRightProgress();
        assertTrue(start > 500 && start < 1500);

        activity.findViewById(R.id.btSave).performClick();
        // Captured before waiting, because the screen dismisses the dialog once the copy is
        // written.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        Intent next = waitForNext(activity);
        // The dialog's message carries the encoding progress as a whole percentage after the
        // ellipsis.
        assertTrue(shadowOf(dialog).getMessage().toString().matches("Please wait\\.\\.\\.\\d+%\\s*"));
        assertFalse(dialog.isShowing());
        assertOpens(next, VideoSpeedOldActivity.class);
        File out = new File(pathOf(next.getData()));
        assertEquals(activity.getExternalFilesDir(null), out.getParentFile());
        assertTrue(out.getName().matches("TRIM_\\d+\\.mp4"));
        // The 160x120 input is scaled to 480 wide with its aspect kept: 120 × 480 / 160 = 360.
        assertEquals("480x360", TestMedia.frameSize(out));
        // The copy's length must match the chosen range within 0.2 s; for example, 1000 to 3000 ms
        // gives about 2.0 s.
        assertEquals((end - start) / 1000.0, TestMedia.duration(out), 0.2);
        assertTrue(activity.isFinishing());
        // The input is replaced by the trimmed copy: its file and its MediaStore row are gone.
        assertFalse(new File(original).exists());
        // pathOf returns null once the input's row has been removed.
        assertEquals(null, pathOf(uri));
    }

    @Test
    public void trimmerSkipsSmallVideosCopiesLargeOnesAndCancels() throws Exception {
        // At most 720 wide, or under 1080 high: skip keeps the original.
        Uri small = addVideo("c.mp4", 160, 120, 1);
        VideoTrimmerActivity activity = null;
        Intent next;
        // For both of these clips, skip hands the same Uri on at once, without a background job to
        // wait for.
        for (Uri uri : new Uri[]{small, addVideo("w.mp4", 1280, 720, 1)}) {
            activity = trimmer(uri);
            activity.findViewById(R.id.btSkip).performClick();
            next = shadowOf(activity).getNextStartedActivity();
            assertOpens(next, VideoSpeedOldActivity.class);
            assertEquals(uri, next.getData());
            assertTrue(activity.isFinishing());
        }

        activity = trimmer(small);
        activity.findViewById(R.id.btSave).performClick();
        // Save with the untouched full range on a small clip also forwards the original Uri
        // synchronously.
        assertEquals(small, shadowOf(activity).getNextStartedActivity().getData());

        // 736 wide and 1080 high: skip and a range from 0 write a 480-wide copy first.
        Uri large = addVideo("d.mp4", 736, 1080, 1);
        activity = trimmer(large);
        activity.findViewById(R.id.btSkip).performClick();
        next = waitForNext(activity);
        assertOpens(next, VideoSpeedOldActivity.class);
        // The next screen receives a new Uri for the copy instead of the input.
        assertNotEquals(large, next.getData());
        File copy = new File(pathOf(next.getData()));
        assertTrue(copy.getName().startsWith("TRIM_"));
        // 736x1080 scaled to 480 wide keeps its aspect: 1080 × 480 / 736 ≈ 704.3, which gives 704.
        assertEquals("480x704", TestMedia.frameSize(copy));
        assertEquals(1.0, TestMedia.duration(copy), 0.2);

        Uri large2 = addVideo("e.mp4", 736, 1080, 1);
        activity = trimmer(large2);
        activity.findViewById(R.id.btSave).performClick();
        next = waitForNext(activity);
        // On a large clip, save with the range starting at 0 makes the same kind of copy as skip.
        assertEquals("480x704", TestMedia.frameSize(new File(pathOf(next.getData()))));

        activity = trimmer(small);
        // Cancel closes the trimmer without starting any screen.
        activity.findViewById(R.id.btCancel).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void trimmerWithoutAFilePathSkipsSmallVideosAndFailsOnLargeOnes() throws Exception {
        // A provider that gives no file path, only the Uri.
        ContentValues noPath = new ContentValues();
        // putNull clears the DATA column, so the rows keep their Uri but resolve to no file path.
        noPath.putNull(MediaStore.Video.Media.DATA);
        Uri small = addVideo("g.mp4", 160, 120, 1);
        Uri large = addVideo("h.mp4", 736, 1080, 1);
        app.getContentResolver().update(small, noPath, null, null);
        app.getContentResolver().update(large, noPath, null, null);
        VideoTrimmerActivity activity = trimmer(small);
        activity.findViewById(R.id.btSkip).performClick();
        // A small clip needs no copy, so the Uri alone is enough to go on.
        assertEquals(small, shadowOf(activity).getNextStartedActivity().getData());

        activity = trimmer(large);
        activity.findViewById(R.id.btSkip).performClick();
        // A large clip needs a copy, which is not made without a path: the screen toasts "Fail",
        // closes its progress dialog and stays open.
        assertEquals("Fail", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void speedWritesVideoAtChosenSpeedAndOpensEditor() throws Exception {
        Uri uri = addVideo("f.mp4", 160, 120, 1);
        VideoSpeedOldActivity activity = Robolectric.buildActivity(VideoSpeedOldActivity.class,
                new Intent().setData(uri)).setup().get();
        // With 0.25 chosen, the 1-second clip should come out about 1 / 0.25 = 4 seconds long.
        activity.findViewById(R.id.speed_025).performClick();
        activity.findViewById(R.id.btnSave).performClick();
        Intent next = waitForNext(activity);
        assertOpens(next, VideoEditorActivity.class);
        // From here on the flow passes a file path in the VideoPath extra instead of a Uri.
        File out = new File(next.getStringExtra("VideoPath"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "SlowMotion/Video"), out.getParentFile());
        assertEquals(4.0, TestMedia.duration(out), 0.3);
        // Both streams survive the speed change, so the audio is kept.
        assertEquals("[video, audio]", TestMedia.streams(out).toString());
    }

    @Test
    public void editorLoopsFittedVideoOpensToolsAndBackDeletesInput() throws Exception {
        File input = TestMedia.video(new File(Environment.getExternalStorageDirectory(), "SlowMotion/Video/Vid_1.mp4"), 1);
        TestMedia.register(input, 160, 120);
        VideoEditorActivity activity = Robolectric.buildActivity(VideoEditorActivity.class,
                new Intent().putExtra("VideoPath", input.getPath())).setup().get();
        VideoView video = activity.findViewById(R.id.videoview);
        ViewGroup frame = activity.findViewById(R.id.videoLayout);
        ShadowVideoView shadowVideo = shadowOf(video);
        assertEquals(input.getPath(), shadowVideo.getVideoPath());

        // The overridden size reports a 160x120 (4:3) frame to the editor's prepared listener,
        // which sizes the view from it.
        MediaPlayer player = new MediaPlayer() {
            @Override
            public int getVideoWidth() {
                return 160;
            }

            @Override
            public int getVideoHeight() {
                return 120;
            }
        };
        player.setDataSource(input.getPath());
        player.prepare();
        // Fires the editor's prepared listener directly, as loading would during real playback.
        shadowVideo.getOnPreparedListener().onPrepared(player);
        ViewGroup.LayoutParams lp = video.getLayoutParams();
        assertTrue(frame.getWidth() > 0 && frame.getHeight() > 0);
        // The fitted view fills the frame along one axis, stays inside it along the other, and
        // keeps the 4:3 ratio within 0.02.
        assertTrue(lp.width == frame.getWidth() || lp.height == frame.getHeight());
        assertTrue(lp.width <= frame.getWidth() && lp.height <= frame.getHeight());
        assertEquals(4 / 3.0, lp.width / (double) lp.height, 0.02);
        assertTrue(player.isPlaying());
        player.pause();
        // A completion while paused must start playback again, so the video loops.
        shadowVideo.getOnCompletionListener().onCompletion(player);
        assertTrue(player.isPlaying());

        // Each tool button is paired by index with the screen it should open, and every one must
        // hand on the same file path.
        int[] buttons = {R.id.btnAddMusic, R.id.btnAddFilter, R.id.btnSave};
        Class<?>[] screens = {VideoMusicActivity.class, VideoFilterActivity.class, ShareVideoActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertOpens(next, screens[i]);
            assertEquals(input.getPath(), next.getStringExtra("VideoPath"));
        }
        activity.findViewById(R.id.btnBack).performClick();
        assertTrue(activity.isFinishing());
        // Back finishes the editor and deletes its input file.
        assertFalse(input.exists());
    }
}
