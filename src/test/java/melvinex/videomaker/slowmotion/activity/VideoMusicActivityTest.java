/*
 * Tests the music screen reached from the editor's add-music button. It lists device songs from
 * MediaStore, and picking one copies it to SlowMotion/Audio/audio.mp3 and plays that copy. A range
 * bar trims the song, and saving writes a video whose sound is the chosen part. setUp takes the
 * editor path first with fromEditor, then adds one 3-second song row and gives the shadow media
 * player the copy's length so the copy can be prepared. Helpers read the screen's private player
 * by reflection, drag the range bar's thumbs with synthetic touches, and measure the output's
 * audio stream with ffprobe.
 */
package melvinex.videomaker.slowmotion.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import melvinex.videomaker.slowmotion.R;
import melvinex.videomaker.slowmotion.TestMedia;
import melvinex.videomaker.slowmotion.TestMediaStore;
import melvinex.videomaker.slowmotion.utils.VideoSliceSeekBar;

@RunWith(RobolectricTestRunner.class)
public class VideoMusicActivityTest {
    private File video;
    private File song;
    private File copy;
    private VideoMusicActivity a;

    @Before
    public void setUp() throws Exception {
        TestMediaStore.install();
        File root = Environment.getExternalStorageDirectory();
        // The file name contains a space.
        video = TestMedia.video(new File(root, "my speed.mp4"), 2);
        Intent next = VideoFilterActivityTest.fromEditor(video, R.id.btnAddMusic);
        // The device's audio: one mp3 in MediaStore; the host's player knows the copy the screen plays.
        song = TestMedia.audio(new File(root, "Music/tone.mp3"), 3);
        // The measured length in ms feeds both the MediaStore row and the player info, so the
        // listed duration and the player's duration agree.
        int ms = (int) Math.round(TestMedia.duration(song) * 1000);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Media.DATA, song.getAbsolutePath());
        row.put(MediaStore.Audio.Media.TITLE, "Tone");
        row.put(MediaStore.Audio.Media.DURATION, ms);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
        copy = new File(root, "SlowMotion/Audio/audio.mp3");
        // The media info is keyed by the copy's path, not the song's, because the screen plays the
        // copy.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(copy.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(ms, 0));

        assertEquals(VideoMusicActivity.class.getName(), next.getComponent().getClassName());
        a = Robolectric.buildActivity(VideoMusicActivity.class, next).setup().get();
    }

    private MediaPlayer player() throws Exception {
        // Reflection reads whatever MediaPlayer the screen currently holds in its private field
        // named player.
        Field f = VideoMusicActivity.class.getDeclaredField("player");
        f.setAccessible(true);
        return (MediaPlayer) f.get(a);
    }

    private int icon() {
        return shadowOf(((ImageView) a.findViewById(R.id.play_music)).getDrawable()).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Drags the thumb at a fraction of the bar's track (inset by the 10dp thumb radius) to another fraction. */
    private static void drag(VideoSliceSeekBar bar, double from, double to) {
        float r = 10 * bar.getResources().getDisplayMetrics().density;
        // Worked example: with a 1000 px bar at density 1, r = 10, and a fraction of 0.4 gives x =
        // 10 + 0.4 × 980 = 402. The up event reuses the move's x, so the thumb ends where it was
        // dragged.
        float[] xs = {(float) (r + from * (bar.getWidth() - 2 * r)), (float) (r + to * (bar.getWidth() - 2 * r)), 0};
        xs[2] = xs[1];
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            // Each event is aimed at the bar's vertical middle and recycled after dispatch.
            MotionEvent e = MotionEvent.obtain(0, 0, actions[i], xs[i], bar.getHeight() / 2f, 0);
            bar.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** Taps the song and waits for its copy to play. */
    private void pick() throws Exception {
        // A pick replaces the player, so a new instance shows that the copy is loaded.
        final MediaPlayer before = player();
        ((ListView) a.findViewById(R.id.audioListView)).getChildAt(0).performClick();
        TestMedia.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return player() != before;
            }
        });
    }

    /** The length of the sound in the editor's new file. */
    private double sound() throws Exception {
        File out = VideoFilterActivityTest.result(a);
        assertEquals(Arrays.asList("video", "audio"), TestMedia.streams(out));
        assertEquals("160x120", TestMedia.frameSize(out));
        // ffprobe prints only the first audio stream's duration, as a plain number of seconds.
        return Double.parseDouble(TestMedia.run("ffprobe", "-v", "error", "-select_streams", "a:0",
                "-show_entries", "stream=duration", "-of", "csv=p=0", out.getAbsolutePath()).trim());
    }

    @Test
    public void pickedSongInTheChosenRangeReplacesTheSound() throws Exception {
        ListView list = a.findViewById(R.id.audioListView);
        View row = list.getChildAt(0);
        assertEquals(1, list.getCount());
        assertEquals("Tone", ((TextView) row.findViewById(R.id.row_title)).getText().toString());
        // The 3000 ms length is shown as minutes:seconds.
        assertEquals("00:03", ((TextView) row.findViewById(R.id.audioDuration)).getText().toString());
        pick();
        assertEquals("Tone", text(R.id.song_name));

        // The copy matches the picked song byte for byte.
        assertArrayEquals(Files.readAllBytes(song.toPath()), Files.readAllBytes(copy.toPath()));
        assertEquals(View.VISIBLE, a.findViewById(R.id.music_control_layout).getVisibility());
        assertTrue(player().isPlaying());

        // Play/pause swaps the icon.
        a.findViewById(R.id.play_music).performClick();
        assertFalse(player().isPlaying());
        assertEquals(R.drawable.ic_play, icon());
        a.findViewById(R.id.play_music).performClick();
        assertTrue(player().isPlaying());
        assertEquals(R.drawable.pause, icon());

        // The range bar narrowed to 1.2 - 2.2 s of the 3 s song.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        VideoSliceSeekBar bar = a.findViewById(R.id.seek_bar);
        assertTrue(bar.getWidth() > 0);
        double ms = player().getDuration();
        // The left thumb goes from 0 to 1200 ms and the right thumb from the end to 2200 ms, each
        // given as a fraction of the player's length.
        drag(bar, 0, 1200 / ms);
        drag(bar, 1, 2200 / ms);
        // The labels show whole seconds: 1200 ms as 00:01 and 2200 ms as 00:02.
        assertEquals("00:01", text(R.id.total_time));
        assertEquals("00:02", text(R.id.current_time));

        a.findViewById(R.id.btn_save).performClick();
        // The sound is the song from 1 s to 2 s: a second of it, in a 2 s video.
        assertEquals(1.0, sound(), 0.15);
        // After saving, the audio copy is gone, no default.mp3 is left beside it, and the input
        // video's row has been removed.
        assertFalse(copy.exists());
        assertFalse(new File(copy.getParentFile(), "default.mp3").exists());
        assertEquals(0, VideoFilterActivityTest.rows(video));
    }

    @Test
    public void songPickedAgainStartsFromItsBeginning() throws Exception {
        pick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // Moving the start to 2500 ms shows 00:02 before the song is picked again.
        drag((VideoSliceSeekBar) a.findViewById(R.id.seek_bar), 0, 2500.0 / player().getDuration());
        assertEquals("00:02", text(R.id.total_time));
        // Picking the same song again resets the range to the whole song.
        pick();
        a.findViewById(R.id.btn_save).performClick();
        // The whole song, cut to the video's 2 s.
        assertEquals(2.0, sound(), 0.15);
    }

    @Test
    public void saveWithNoSongAsksForOne() {
        a.findViewById(R.id.btn_save).performClick();
        assertEquals("Select song", ShadowToast.getTextOfLatestToast());
        // Without a song, save starts nothing and keeps the screen open.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }
}
