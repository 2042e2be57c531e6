/*
 * Checks the share screen under Robolectric. It plays the finished video and sends it through a
 * chooser or straight to a chosen app, falling back to an app-store page when that app is not
 * installed. Its home button ends the whole editing chain. setUp clears FileProvider's cached
 * roots, installs the test MediaStore and registers a 2-second clip at SlowMotion/speed.mp4 on
 * external storage, and open builds the screen with that clip's path in the VideoPath extra.
 * assertSent holds the shape every share intent must have, and install adds apps to the shadow
 * package manager so the screen can find send targets.
 */
package melvinex.videomaker.slowmotion.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.widget.VideoView;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import melvinex.videomaker.slowmotion.R;
import melvinex.videomaker.slowmotion.TestMedia;
import melvinex.videomaker.slowmotion.TestMediaStore;
import melvinex.videomaker.slowmotion.cretion.My_Creation;

@RunWith(RobolectricTestRunner.class)
public class ShareVideoActivityTest {
    private File video;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps the roots it read first in static state, while each test has its own storage folder.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        TestMediaStore.install();
        // The location matters, because assertSent expects the content Uri to end in
        // SlowMotion/speed.mp4.
        video = TestMedia.video(new File(Environment.getExternalStorageDirectory(), "SlowMotion/speed.mp4"), 2);
        TestMedia.register(video, 160, 120);
    }

    private Activity open() {
        return Robolectric.buildActivity(ShareVideoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ShareVideoActivity.class).putExtra("VideoPath", video.getAbsolutePath())).setup().get();
    }

    private void assertSent(Intent sent) {
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("video/mp4", sent.getType());
        Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The provider maps the file's place under external storage to the external segment of a
        // content Uri under the app's authority, so no file Uri is sent.
        assertEquals("content://melvinex.videomaker.slowmotion/external/SlowMotion/speed.mp4", uri.toString());
    }

    /** The host's part: an installed app with a launcher screen that also takes shared videos. */
    private static void install(String pkg, String screen) throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName c = new ComponentName(pkg, screen);
        pm.addActivityIfNotPresent(c);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(c, main);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("video/*");
        pm.addIntentFilterForActivity(c, send);
    }

    @Test
    public void playsAndSharesThroughTheChooser() throws Exception {
        Activity a = open();
        ShadowVideoView host = shadowOf((VideoView) a.findViewById(R.id.videoview));
        assertEquals(video.getAbsolutePath(), host.getVideoPath());
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource(video.getAbsolutePath());
        mp.prepare();
        // Fires the prepared listener by hand; the screen should start playback on it.
        host.getOnPreparedListener().onPrepared(mp);
        assertTrue(mp.isPlaying());

        a.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        assertSent((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT));
    }

    @Test
    public void appButtonsSendToTheAppOrOpenItsMarketPage() throws Exception {
        // Buttons and package names are paired by index.
        int[] buttons = {R.id.btnShareTwitter, R.id.btnShareFacebook, R.id.btnShareInstagram, R.id.btnShareWhatsApp,
                R.id.btnShareDownlaod};
        String[] apps = {"com.twitter.android", "com.facebook.katana", "com.instagram.android", "com.whatsapp",
                "com.bsb.hike"};
        Activity a = open();
        // With none of the apps installed, each button opens its package's app-store details page
        // instead of sending.
        for (int i = 0; i < buttons.length; i++) {
            a.findViewById(buttons[i]).performClick();
            Intent market = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, market.getAction());
            assertEquals("market://details?id=" + apps[i], market.getDataString());
        }

        // Only WhatsApp Business: the WhatsApp button sends to it.
        install("com.whatsapp.w4b", "com.whatsapp.w4b.ContactPicker");
        // With only the alternate package installed, the fourth button sends to it by package
        // name.
        a.findViewById(R.id.btnShareWhatsApp).performClick();
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertSent(sent);
        assertEquals("com.whatsapp.w4b", sent.getPackage());

        for (String app : apps) {
            install(app, app + ".ShareActivity");
        }
        // Once every app is installed, each button sends to its own package.
        for (int i = 0; i < buttons.length; i++) {
            a.findViewById(buttons[i]).performClick();
            sent = shadowOf(a).getNextStartedActivity();
            // The second button goes through a chooser, so its inner intent is unwrapped before
            // checking.
            if (buttons[i] == R.id.btnShareFacebook) {
                assertEquals(Intent.ACTION_CHOOSER, sent.getAction());
                sent = sent.getParcelableExtra(Intent.EXTRA_INTENT);
            }
            assertSent(sent);
            // Some buttons target a full component and others only a package, so either one is
            // read.
            String target = sent.getComponent() != null ? sent.getComponent().getPackageName() : sent.getPackage();
            assertEquals(apps[i], target);
        }
    }

    @Test
    public void homeOpensTheCreationsAndClosesTheFlow() {
        // The list and trimmer screens in the chain need media read access to start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Uri data = BaseActivity.getVideoContentUri(RuntimeEnvironment.getApplication(), video);
        // The chain is rebuilt screen by screen, each with the Intent it would receive; the last
        // slot is filled once the editor's save gives the share screen's intent.
        Activity[] flow = {
                Robolectric.buildActivity(MyVideoActivity.class).setup().get(),
                Robolectric.buildActivity(VideoTrimmerActivity.class, new Intent().setData(data)).setup().get(),
                Robolectric.buildActivity(VideoSpeedOldActivity.class, new Intent().setData(data)).setup().get(),
                Robolectric.buildActivity(VideoEditorActivity.class,
                        new Intent().putExtra("VideoPath", video.getAbsolutePath())).setup().get(), null};
        flow[3].findViewById(R.id.btnSave).performClick();
        Intent next = shadowOf(flow[3]).getNextStartedActivity();
        assertEquals(ShareVideoActivity.class.getName(), next.getComponent().getClassName());
        flow[4] = Robolectric.buildActivity(ShareVideoActivity.class, next).setup().get();

        flow[4].findViewById(R.id.btnHome).performClick();
        assertEquals(My_Creation.class.getName(), shadowOf(flow[4]).getNextStartedActivity().getComponent().getClassName());
        // Home must close every screen of the chain, not only the share screen.
        for (Activity screen : flow) {
            assertTrue(screen.getClass().getSimpleName(), screen.isFinishing());
        }
    }
}
