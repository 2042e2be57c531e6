/*
 * Robolectric tests for EditorActivity, each opening the editor on a 2 s test video registered at
 * 160x120 and passed in the "videofilename" extra. Helpers tap views through the window, pick
 * tools from the 12-cell tool grid, and wait for the success dialog that follows a tool's progress
 * dialog. The tests check the preview's play, pause and seek behavior and the 100 ms time updates.
 * They also check which screen each tool opens, and the image and video files that the snapshot,
 * snap series and split tools write under the VEditor folders.
 */
package melvinex.videomaker.slowmotion.videoeditor.cutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import cn.pedant.SweetAlert.SweetAlertDialog;
import melvinex.videomaker.slowmotion.Actvity.PhotoShare1_Activity;
import melvinex.videomaker.slowmotion.R;
import melvinex.videomaker.slowmotion.TestMedia;
import melvinex.videomaker.slowmotion.cretion.EditorCreation_Activity;

@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {
    /**
     * Application context, shared by the helpers and the assertions.
     */
    private Application app;
    /**
     * Video the editor opens; the split test replaces it with a 5 s one before starting.
     */
    private File video;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Utils.forAct = false; // a fresh process: opened from the gallery
        // A 2 s video in the app's files folder, registered at 160x120; the snap-series test
        // expects that size in its frames.
        video = TestMedia.video(new File(app.getFilesDir(), "in.mp4"), 2);
        TestMedia.register(video, 160, 120);
    }

    private EditorActivity start() {
        Intent intent = new Intent(app, EditorActivity.class).putExtra("videofilename", video.getAbsolutePath());
        return Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
    }

    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A finger down and up at (x, y) inside the view, sent through the window as the host does. */
    private static void tap(View view, float x, float y) {
        int[] at = new int[2];
        // Touches are sent to the root view, so the view's offset in the window is added to the
        // local point.
        view.getLocationInWindow(at);
        View root = view.getRootView();
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
        // The up event comes 50 ms after the down, at the same point, so the pair counts as a tap;
        // idle(0) runs only the work already due.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0));
        idle(0);
    }

    private static void tool(EditorActivity editor, int position) {
        // The grid must offer 12 tools; the clicked cell's view is built from the adapter, so it
        // does not depend on which grid children are laid out.
        GridView grid = editor.findViewById(R.id.gvDrawable);
        assertEquals(12, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
    }

    /** Plays the preview and drags the seek bar to its middle; returns the player's new position. */
    private static int playAndSeek(EditorActivity editor) {
        editor.findViewById(R.id.btnPlay).performClick();
        VideoView preview = editor.findViewById(R.id.ivPreview);
        ((ShadowVideoView) shadowOf(preview)).setDuration(2000); // the host's player has read the video
        idle(250);
        SeekBar seekBar = editor.findViewById(R.id.seekBarVideo);
        // A tap at the seek bar's middle, about 1000 ms of 2000, moves the player there; the
        // result is read after a further 250 ms of idling.
        tap(seekBar, seekBar.getWidth() / 2f, seekBar.getHeight() / 2f);
        idle(250);
        return preview.getCurrentPosition();
    }

    /** Idles until the program shows a success dialog (after its progress dialog), then presses its OK. */
    private static void confirmSuccess() throws Exception {
        TestMedia.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Matches only a showing SweetAlertDialog that is not the progress dialog held in
                // Utils.pDialog.
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog instanceof SweetAlertDialog && dialog != Utils.pDialog && dialog.isShowing();
            }
        });
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
    }

    private static String next(EditorActivity editor) {
        return shadowOf(editor).getNextStartedActivity().getComponent().getClassName();
    }

    private static File[] files(String folder, String regex) {
        List<File> found = new ArrayList<>();
        File[] all = new File(Utils.rootpath + "/VEditor/" + folder).listFiles();
        // listFiles returns null when the folder does not exist, and this is treated as no files.
        for (File file : all == null ? new File[0] : all) {
            if (file.getName().matches(regex)) {
                found.add(file);
            }
        }
        // Sorted by path, so numbered outputs come back in name order, such as _1 before _2 or
        // VidSeries_0 first.
        Collections.sort(found);
        return found.toArray(new File[0]);
    }

    @Test
    public void previewPlaysAndPausesAndSeekBarAndTimesFollowTheVideo() {
        EditorActivity editor = start();
        VideoView preview = editor.findViewById(R.id.ivPreview);
        View play = editor.findViewById(R.id.btnPlay);
        TextView time = editor.findViewById(R.id.txtTime);
        TextView length = editor.findViewById(R.id.txtDuration);
        assertEquals("00:02", length.getText().toString());

        int position = playAndSeek(editor);
        ShadowVideoView player = shadowOf(preview);
        assertEquals(video.getAbsolutePath(), player.getVideoURIString());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        assertEquals(View.GONE, play.getVisibility());
        // A tap near the middle of a 2000 ms bar lands between 500 and 1500 ms; the time label
        // shows whole seconds, so for example 1000 ms gives "00:01".
        assertTrue("" + position, position > 500 && position < 1500);
        SeekBar seekBar = editor.findViewById(R.id.seekBarVideo);
        assertEquals(2000, seekBar.getMax());
        assertEquals(position, seekBar.getProgress());
        assertEquals(String.format("00:%02d", position / 1000), time.getText().toString());
        assertEquals("00:02", length.getText().toString());

        // A tap on the preview pauses it and shows the play button again; pressing that button
        // restarts playback.
        tap(preview, preview.getWidth() / 2f, preview.getHeight() / 2f);
        assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
    }

    @Test
    public void timeUpdatesTenTimesASecondAndWaitWhileTheScreenIsPaused() {
        ActivityController<EditorActivity> screen = Robolectric.buildActivity(EditorActivity.class,
                new Intent(app, EditorActivity.class).putExtra("videofilename", video.getAbsolutePath())).setup();
        // Counts every change of the time label through the TextWatcher.
        final int[] updates = {0};
        ((TextView) screen.get().findViewById(R.id.txtTime)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                updates[0]++;
            }
        });
        VideoView preview = screen.get().findViewById(R.id.ivPreview);
        // play, pause, play again
        screen.get().findViewById(R.id.btnPlay).performClick();
        idle(50);
        tap(preview, preview.getWidth() / 2f, preview.getHeight() / 2f);
        screen.get().findViewById(R.id.btnPlay).performClick();
        // The counter is reset only after play, pause and play again, so any update loop left
        // running from the first play would push the count above 10.
        updates[0] = 0;
        idle(1000);
        // One update every 100 ms gives 10 in 1000 ms; while the screen is paused nothing changes,
        // and after resume it counts 10 more.
        assertEquals(10, updates[0]);
        screen.pause();
        idle(1000);
        assertEquals(10, updates[0]);
        screen.resume();
        idle(1000);
        assertEquals(20, updates[0]);
    }

    @Test
    public void noPathToastsAndGoesBackToGallery() {
        // Started without the "videofilename" extra: the editor shows an error toast, opens the
        // gallery and finishes.
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class).setup().get();
        assertEquals(app.getString(R.string.error_something_goes_wrong), ShadowToast.getTextOfLatestToast());
        assertEquals(GallaryActivity.class.getName(), next(editor));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void backArrowOpensGallery() {
        EditorActivity editor = start();
        editor.findViewById(R.id.imgicon).performClick();
        assertEquals(GallaryActivity.class.getName(), next(editor));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void toolsOpenTheirScreensWithVideoAndPosition() {
        int[] tools = {0, 1, 2, 5, 7, 9, 10, 11};
        for (int position : tools) {
            EditorActivity editor = start();
            tool(editor, position);
            Intent intent = shadowOf(editor).getNextStartedActivity();
            // Positions below 9 open Mp3Activity, and 9 to 11 open FastMotionActivity; each screen
            // gets the path and its grid position.
            Class<?> screen = position < 9 ? Mp3Activity.class : FastMotionActivity.class;
            assertEquals(screen.getName(), intent.getComponent().getClassName());
            assertEquals(video.getAbsolutePath(), intent.getStringExtra("videofilename"));
            assertEquals(position, intent.getIntExtra("position", -1));
            assertTrue(editor.isFinishing());
        }
    }

    @Test
    public void snapshotSavesTheFrameAtThePositionThenOpensPhotoShare1() throws Exception {
        EditorActivity editor = start();
        int position = playAndSeek(editor);
        // the host: the frame there (another size than the others) and the shutter sound
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(video.getAbsolutePath()), position * 1000L,
                Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888));
        // Media info for the raw shutter sound so the shadowed player can open it when the
        // snapshot is taken.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
                + R.raw.screen), new ShadowMediaPlayer.MediaInfo(300, 0));

        tool(editor, 3);
        // Exactly one jpg named SnapShot_ with digit groups is written, before the success dialog
        // is confirmed.
        File[] shots = files("Images", "SnapShot_\\d\\d-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d{4}\\.jpg");
        assertEquals(1, shots.length);
        assertEquals("80x60", TestMedia.frameSize(shots[0]));

        confirmSuccess();
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(PhotoShare1_Activity.class.getName(), share.getComponent().getClassName());
        assertEquals(shots[0].getAbsolutePath(), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void snapSeriesChecksTheIntervalThenWritesOneImagePerInterval() throws Exception {
        EditorActivity editor = start();
        tool(editor, 4);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText interval = dialog.findViewById(R.id.editText1);
        View ok = dialog.findViewById(R.id.button1);
        assertEquals("1", interval.getText().toString());

        // An empty interval shows the enter-a-value toast, and 3 shows the invalid toast while the
        // dialog stays open; only the valid 1 closes it and starts the work.
        interval.setText("");
        ok.performClick();
        assertEquals(app.getString(R.string.toast_enter_value), ShadowToast.getTextOfLatestToast());
        interval.setText("3");
        ok.performClick();
        assertEquals(app.getString(R.string.toast_invalid), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        interval.setText("1");
        ok.performClick();
        assertFalse(dialog.isShowing());
        confirmSuccess();
        File[] images = files("Images", "SnapSeries_\\d\\d-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d{4}_\\d\\.jpg");
        // An interval of 1 on the 2 s video writes two images, numbered _1 and _2, at the video's
        // own 160x120 size, and then opens EditorCreation_Activity.
        assertEquals(2, images.length);
        assertTrue(images[0].getName().endsWith("_1.jpg") && images[1].getName().endsWith("_2.jpg"));
        assertEquals("160x120", TestMedia.frameSize(images[1]));
        assertEquals(EditorCreation_Activity.class.getName(), next(editor));
    }

    @Test
    public void splitWritesTheChosenNumberOfPartsThenOpensCreations() throws Exception {
        video = TestMedia.video(new File(app.getFilesDir(), "five.mp4"), 5);
        TestMedia.register(video, 160, 120);
        EditorActivity editor = start();
        tool(editor, 6);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog shows the video's length in whole seconds, 5, after the label text.
        assertEquals(app.getString(R.string.dia_totle_time_insec) + "5",
                ((TextView) dialog.findViewById(R.id.txtTimetotal)).getText().toString());
        Spinner parts = dialog.findViewById(R.id.spinnersplit);
        assertEquals(9, parts.getCount());
        assertEquals("2", parts.getSelectedItem());
        // The spinner has 9 choices with "2" selected; index 1 is chosen, and the video is then
        // expected to be cut into 3 parts.
        parts.setSelection(1);
        idle(0);

        dialog.findViewById(R.id.btnokk2).performClick();
        confirmSuccess();
        File[] segments = files("Videos", "VidSeries_\\d_\\d\\d-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d{4}\\.mp4");
        assertEquals(3, segments.length);
        double total = 0;
        for (int i = 0; i < 3; i++) {
            assertTrue(segments[i].getName().startsWith("VidSeries_" + i + "_"));
            assertEquals("[video, audio]", TestMedia.streams(segments[i]).toString());
            // each part starts at 0 and lasts about 5/3 s, cut at a keyframe (one a second)
            double length = TestMedia.duration(segments[i]);
            // Example: 5 / 3 is about 1.67 s per part, allowed to differ by up to 1 s each, while
            // the three together must total 5 s within 0.2 s.
            assertEquals(5 / 3.0, length, 1.0);
            total += length;
        }
        assertEquals(5.0, total, 0.2);
        assertEquals(EditorCreation_Activity.class.getName(), next(editor));
    }
}
