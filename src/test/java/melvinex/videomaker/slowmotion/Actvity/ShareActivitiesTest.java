/*
 * Robolectric tests for four share screens: two play a video or an MP3 and two show a JPEG, each
 * opened with a file path in EXTRA_TEXT. makeMedia writes the files under Utils.rootpath and
 * registers them with the shadow players. The helpers check play/pause and the time labels, and
 * targeted shares that send ACTION_SEND with a FileProvider URI to a fake installed app or toast
 * for an absent one. They also check the chooser row, the toast for a missing file, and album,
 * home and back navigation.
 */
package melvinex.videomaker.slowmotion.Actvity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import melvinex.videomaker.slowmotion.R;
import melvinex.videomaker.slowmotion.Splesh.MainActivity;
import melvinex.videomaker.slowmotion.TestMedia;
import melvinex.videomaker.slowmotion.cretion.EditorCreation_Activity;
import melvinex.videomaker.slowmotion.videoeditor.cutter.Utils;

@RunWith(RobolectricTestRunner.class)
public class ShareActivitiesTest {
    private File video;
    private File mp3;
    private File jpg;

    @Before
    public void makeMedia() throws Exception {
        // Each test has its own storage folders while FileProvider and Glide keep what they read first in
        // static state; a host process starts with none.
        Glide.tearDown();
        // The map is found by its private field name, so getDeclaredField throws
        // NoSuchFieldException if the library renames it; clearing it makes FileProvider reread
        // its roots.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        video = TestMedia.video(new File(Utils.rootpath, "VEditor/Videos/VidTrim_1.mp4"), 2);
        mp3 = TestMedia.audio(new File(Utils.rootpath, "VEditor/Audios/Audio_1.mp3"), 3);
        TestMedia.register(video, 160, 120);
        // Registers MediaInfo for the MP3's data source with the shadow MediaPlayer: its length is
        // the file's duration rounded to ms, with zero preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo((int) Math.round(TestMedia.duration(mp3) * 1000), 0));
        jpg = new File(Utils.rootpath, "VEditor/Images/SnapShot_1.jpg");
        jpg.getParentFile().mkdirs();
        // A plain blue JPEG; the photo test checks only its 64:48 proportions.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (OutputStream out = new FileOutputStream(jpg)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * setup() runs create, start, postCreate, resume and visible, so the views and click listeners
     * exist on return.
     */
    private static Activity open(Class<? extends Activity> screen, String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(Intent.EXTRA_TEXT, path);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static int icon(Activity a) {
        // Reads which drawable resource was last set on the play/pause button, through
        // Robolectric's drawable shadow.
        return shadowOf(((ImageView) a.findViewById(R.id.play_pause)).getDrawable()).getCreatedFromResId();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The host's part: an app that takes ACTION_SEND for videos, images and audio. */
    private static void install(String pkg) throws Exception {
        ComponentName share = new ComponentName(pkg, pkg + ".ShareActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        // CATEGORY_DEFAULT is needed because startActivity resolves implicit intents only against
        // filters that carry it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("video/*");
        filter.addDataType("image/*");
        filter.addDataType("audio/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(share);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(share, filter);
    }

    /** The host's system chooser, which takes every ACTION_CHOOSER. */
    private static void installChooser() {
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(chooser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(chooser, filter);
    }

    /** A targeted row to an installed app, a row to a missing app, the chooser row, then a missing file. */
    private static void checkShare(Class<? extends Activity> screen, File file, String type, int installedRow,
                                   String pkg, int missingRow, String missingToast) {
        installChooser();
        // With checkActivities on, starting an intent that resolves to nothing throws
        // ActivityNotFoundException, so every launch must match a filter installed here.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Activity a = open(screen, file.getAbsolutePath());
        a.findViewById(installedRow).performClick();
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(pkg, sent.getPackage());
        assertEquals(type, sent.getType());
        Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("melvinex.videomaker.slowmotion.fileprovider", uri.getAuthority());
        // The URI path must end with the file's path after rootpath, showing that the provider
        // mapped the same file.
        assertTrue(uri.getPath().endsWith(file.getAbsolutePath().substring(Utils.rootpath.length())));

        a.findViewById(missingRow).performClick();
        assertEquals(missingToast, ShadowToast.getTextOfLatestToast());
        // An absent target must toast and start nothing.
        assertNull(shadowOf(a).getNextStartedActivity());

        a.findViewById(R.id.tvshare).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, inner.getAction());
        assertEquals(type, inner.getType());
        // The chooser must wrap an ACTION_SEND with the same type and content URI as the targeted
        // row.
        assertEquals(uri, inner.getParcelableExtra(Intent.EXTRA_STREAM));

        // Prefixing the name with gone points at a file never written, so even the installed
        // target must fail with the generic toast.
        Activity gone = open(screen, new File(file.getParentFile(), "gone" + file.getName()).getAbsolutePath());
        gone.findViewById(installedRow).performClick();
        assertEquals("Something wen't wrong", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(gone).getNextStartedActivity());
    }

    /** album opens the creations with CLEAR_TOP and closes this screen; home and back open MainActivity. */
    private static void checkNavigation(Class<? extends Activity> screen, File file) {
        Activity a = open(screen, file.getAbsolutePath());
        a.findViewById(R.id.album).performClick();
        Intent album = shadowOf(a).getNextStartedActivity();
        assertEquals(EditorCreation_Activity.class.getName(), album.getComponent().getClassName());
        // The mask checks only that CLEAR_TOP is set, so other flags may accompany it.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, album.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertTrue(a.isFinishing());

        a = open(screen, file.getAbsolutePath());
        a.findViewById(R.id.home).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        // Back is pressed on the same, already finishing instance and must still start
        // MainActivity.
        a.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    private static void checkPlayer(Class<? extends Activity> screen, File file, String endLabel) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra(Intent.EXTRA_TEXT, file.getAbsolutePath());
        // The controller is kept so the test can pause and resume this screen later.
        ActivityController<? extends Activity> screenState = Robolectric.buildActivity(screen, intent).setup();
        Activity a = screenState.get();
        VideoView player = a.findViewById(R.id.bg_video);
        ShadowVideoView host = shadowOf(player);
        assertEquals(file.getAbsolutePath(), host.getVideoPath());
        // The screen must load the given path and start playing during setup, showing the pause
        // icon.
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.ic_pause, icon(a));

        a.findViewById(R.id.play_pause).performClick();
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.ic_play, icon(a));
        a.findViewById(R.id.play_pause).performClick();
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.ic_pause, icon(a));

        // The host's VideoView reports the file's length and position; the labels follow within a tick.
        int ms = (int) Math.round(TestMedia.duration(file) * 1000);
        // Sets the length the shadow VideoView reports: the file's duration in seconds rounded to
        // ms, so 2.0004 s gives 2000.
        host.setDuration(ms);
        player.seekTo(1500);
        // Idling 20 ms of main-looper time runs the screen's posted label update; 1500 ms must
        // read 00:01, so seconds are truncated.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals("00:01", text(a, R.id.start_time));
        assertEquals(endLabel, text(a, R.id.end_time));
        SeekBar bar = a.findViewById(R.id.player_seek);
        assertEquals(ms, bar.getMax());
        assertEquals(1500, bar.getProgress());

        // Paused, the labels stand still; resumed, they follow the player again.
        screenState.pause();
        // A seek while paused must not move the bar, so the screen's updates have to stop in
        // onPause and restart in onResume.
        player.seekTo(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals(1500, bar.getProgress());
        screenState.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals(0, bar.getProgress());

        // Calls the completion listener the screen registered, as the player would at the end; the
        // icon must then go back to play.
        host.getOnCompletionListener().onCompletion(null);
        assertEquals(R.drawable.ic_play, icon(a));
    }

    @Test
    public void playerScreensPlayPauseAndShowTimes() throws Exception {
        checkPlayer(Share_Activity.class, video, "00:02");
        checkPlayer(MP3Share_Activity.class, mp3, "00:03");
    }

    @Test
    public void playerScreensShareToAppsAndChooser() throws Exception {
        // Only these two packages are installed, so the other two share targets stay absent for
        // the missing-row checks.
        install("com.whatsapp");
        install("com.instagram.android");
        // The two screens use different installed and missing rows, so four distinct rows are
        // covered.
        checkShare(Share_Activity.class, video, "video/*", R.id.tvwhatsup, "com.whatsapp", R.id.tvfb, "Facebook doesn't installed");
        checkShare(MP3Share_Activity.class, mp3, "audio/*", R.id.tvinsta, "com.instagram.android", R.id.tvhike,
                "Hike doesn't installed");
    }

    @Test
    public void playerScreensAlbumHomeAndBack() {
        checkNavigation(Share_Activity.class, video);
        checkNavigation(MP3Share_Activity.class, mp3);
    }

    @Test
    public void photoScreensShowImageAndPath() throws Exception {
        // Both photo screens use the same view ids, so one loop checks them.
        for (Class<? extends Activity> screen : new Class[]{PhotoShare_Activity.class, PhotoShare1_Activity.class}) {
            final Activity a = open(screen, jpg.getAbsolutePath());
            assertEquals(jpg.getAbsolutePath(), text(a, R.id.tvFinalImagePath));
            final ImageView image = a.findViewById(R.id.finalimg);
            // Glide decodes off the main thread, so waitFor polls until the view holds a bitmap
            // not created from the overlay resource.
            TestMedia.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return image.getDrawable() instanceof BitmapDrawable
                            && shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.overlay;
                }
            });
            // Cross-multiplying checks the 64:48 ratio without float rounding: a 128x96 decode
            // gives 128*48 = 96*64 = 6144.
            Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
            // The file's own 64x48 frame, as decoded (Glide scales it to the view).
            assertEquals(shown.getWidth() * 48, shown.getHeight() * 64);
        }
    }

    @Test
    public void photoScreensShareToAppsAndChooser() throws Exception {
        // Installing only these two leaves the targets of tvwhatsup and tvinsta absent.
        install("com.facebook.katana");
        install("com.bsb.hike");
        checkShare(PhotoShare_Activity.class, jpg, "image/*", R.id.tvfb, "com.facebook.katana", R.id.tvwhatsup,
                "WhatsApp doesn't installed");
        // As with the player screens, the two photo screens cover four different rows between
        // them.
        checkShare(PhotoShare1_Activity.class, jpg, "image/*", R.id.tvhike, "com.bsb.hike", R.id.tvinsta,
                "Instragram doesn't installed");
    }

    @Test
    public void photoScreensAlbumHomeAndBack() {
        checkNavigation(PhotoShare_Activity.class, jpg);
        checkNavigation(PhotoShare1_Activity.class, jpg);
    }
}
