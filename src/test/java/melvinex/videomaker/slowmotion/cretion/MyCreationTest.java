/*
 * Tests My_Creation with MediaScannerConnection.scanFile shadowed so that each scan answers at
 * once with a fixed content Uri. A single test fills the app_name1 folder on external storage with
 * two videos, a 1000-byte mp4 and a text file. It checks that the grid lists only the two videos,
 * that a row tap and the play button open the video through a FileProvider content Uri, and that
 * sharing uses the scanned Uri. It then deletes both rows in turn, checking the broadcasts and the
 * final toast, and presses back.
 */
package melvinex.videomaker.slowmotion.cretion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import melvinex.videomaker.slowmotion.Actvity.Opetion_Activity;
import melvinex.videomaker.slowmotion.R;
import melvinex.videomaker.slowmotion.Subfile.Glob;
import melvinex.videomaker.slowmotion.TestMedia;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MyCreationTest.Scanner.class)
public class MyCreationTest {
    /**
     * The Uri every shadowed scan reports; the share intent must carry exactly this Uri as its
     * stream.
     */
    static final Uri SCANNED = Uri.parse("content://media/external/video/media/7");

    /** The host's media scanner: answers every scan with a content Uri. */
    @Implements(MediaScannerConnection.class)
    public static class Scanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] types,
                                       MediaScannerConnection.OnScanCompletedListener listener) {
            // The listener is called at once, on the caller's thread, and only for the first path.
            listener.onScanCompleted(paths[0], SCANNED);
        }
    }

    @Test
    public void listsVideosOpensSharesDeletesAndGoesBack() throws Exception {
        // FileProvider keeps the roots it read first in static state; a host process starts with none.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        File folder = new File(Environment.getExternalStorageDirectory(), Glob.app_name1);
        File one = TestMedia.video(new File(folder, "one.mp4"), 1);
        File two = TestMedia.video(new File(folder, "two.mp4"), 1);
        try (FileOutputStream out = new FileOutputStream(new File(folder, "small.mp4"))) {
            out.write(new byte[1000]);
        }
        try (FileOutputStream out = new FileOutputStream(new File(folder, "notes.txt"))) {
            out.write(new byte[5000]);
        }
        My_Creation activity = Robolectric.buildActivity(My_Creation.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = activity.findViewById(R.id.lstfavouriteVideo);
        // Only the two real videos are listed; the small mp4 and the text file are left out.
        assertEquals(2, grid.getAdapter().getCount());
        // Compared as sets because the test does not fix the listing order; the path in row 0 is
        // kept for the Uri checks.
        assertEquals(new HashSet<>(Arrays.asList(one.getPath(), two.getPath())), new HashSet<>(activity.fvideoAdp.videoList));
        String first = activity.fvideoAdp.videoList.get(0);

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        Uri played = FileProvider.getUriForFile(activity, "melvinex.videomaker.slowmotion.fileprovider", new File(first));
        assertEquals("content", played.getScheme());
        assertEquals(played, view.getData());
        // The view intent must grant read access, or the player app could not open the content
        // Uri.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);

        grid.getChildAt(0).findViewById(R.id.btnPlay).performClick();
        // The play button starts a chooser whose wrapped intent views the same Uri as a row tap.
        Intent play = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(played, play.getData());
        assertEquals("video/*", play.getType());

        grid.getChildAt(0).findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(SCANNED, share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("video/*", share.getType());

        // left counts the rows expected after each delete, 1 then 0; the n-th delete sends a
        // broadcast for the deleted file's file Uri, read at index 1 - left.
        for (int left = 1; left >= 0; left--) {
            String path = activity.fvideoAdp.videoList.get(0);
            grid.getChildAt(0).findViewById(R.id.btnDelete).performClick();
            AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(new File(path).exists());
            assertEquals(left, grid.getAdapter().getCount());
            Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(1 - left);
            assertEquals(Uri.fromFile(new File(path)), scan.getData());
            // The "No Video Found.." toast appears only once the last video is gone; before that
            // no toast has been shown, so the latest toast text is null.
            assertEquals(left == 0 ? "No Video Found.." : null, ShadowToast.getTextOfLatestToast());
        }

        activity.onBackPressed();
        assertEquals(Opetion_Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
