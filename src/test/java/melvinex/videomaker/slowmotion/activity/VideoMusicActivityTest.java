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
        video = TestMedia.video(new File(root, "speed.mp4"), 2);
        Intent next = VideoFilterActivityTest.fromEditor(video, R.id.btnAddMusic);
        // The device's audio: one mp3 in MediaStore; the host's player knows the copy the screen plays.
        song = TestMedia.audio(new File(root, "Music/tone.mp3"), 3);
        int ms = (int) Math.round(TestMedia.duration(song) * 1000);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Media.DATA, song.getAbsolutePath());
        row.put(MediaStore.Audio.Media.TITLE, "Tone");
        row.put(MediaStore.Audio.Media.DURATION, ms);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
        copy = new File(root, "SlowMotion/Audio/audio.mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(copy.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(ms, 0));

        assertEquals(VideoMusicActivity.class.getName(), next.getComponent().getClassName());
        a = Robolectric.buildActivity(VideoMusicActivity.class, next).setup().get();
    }

    private MediaPlayer player() throws Exception {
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

    /** Drags the bar's left thumb (at its track start, inset by the 10dp thumb radius) to the fraction of the track. */
    private static void dragStart(VideoSliceSeekBar bar, double fraction) {
        float r = 10 * bar.getResources().getDisplayMetrics().density;
        float[] xs = {r, (float) (r + fraction * (bar.getWidth() - 2 * r)), 0};
        xs[2] = xs[1];
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            MotionEvent e = MotionEvent.obtain(0, 0, actions[i], xs[i], bar.getHeight() / 2f, 0);
            bar.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    @Test
    public void pickedSongFromTheChosenStartReplacesTheSound() throws Exception {
        ListView list = a.findViewById(R.id.audioListView);
        View row = list.getChildAt(0);
        assertEquals(1, list.getCount());
        assertEquals("Tone", ((TextView) row.findViewById(R.id.row_title)).getText().toString());
        assertEquals("00:03", ((TextView) row.findViewById(R.id.audioDuration)).getText().toString());
        row.performClick();
        TestMedia.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Tone".equals(text(R.id.song_name));
            }
        });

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

        // The range bar's left thumb moved to 2.5 s of the 3 s song.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        VideoSliceSeekBar bar = a.findViewById(R.id.seek_bar);
        assertTrue(bar.getWidth() > 0);
        dragStart(bar, 2500.0 / player().getDuration());
        assertEquals("00:02", text(R.id.total_time));

        a.findViewById(R.id.btn_save).performClick();
        File out = VideoFilterActivityTest.result(a);
        assertEquals(Arrays.asList("video", "audio"), TestMedia.streams(out));
        assertEquals("160x120", TestMedia.frameSize(out));
        // The sound is the song from 2 s on: about a second of it.
        double sound = Double.parseDouble(TestMedia.run("ffprobe", "-v", "error", "-select_streams", "a:0",
                "-show_entries", "stream=duration", "-of", "csv=p=0", out.getAbsolutePath()).trim());
        assertEquals(TestMedia.duration(song) - 2, sound, 0.15);
        assertFalse(copy.exists());
        assertFalse(new File(copy.getParentFile(), "default.mp3").exists());
        assertEquals(0, VideoFilterActivityTest.rows(video));
    }

    @Test
    public void saveWithNoSongAsksForOne() {
        a.findViewById(R.id.btn_save).performClick();
        assertEquals("Select song", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }
}
