/*
 * Robolectric tests for the video gallery: listing, tapping rows, storage permission results, and
 * camera capture. Rows are put into TestMediaStore before the activity is built, so the list loads
 * them during setup. A row whose file exists opens EditorActivity with its path. A row whose file
 * is missing shows a toast and loses its store row. The capture test fakes a camera app and a
 * fresh FileProvider state, then stands in for the camera by writing the file behind the content
 * Uri. It then checks that the editor opens on that file.
 */
package melvinex.videomaker.slowmotion.videoeditor.cutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import melvinex.videomaker.slowmotion.R;
import melvinex.videomaker.slowmotion.TestMedia;
import melvinex.videomaker.slowmotion.TestMediaStore;

@RunWith(RobolectricTestRunner.class)
public class GallaryActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // All four permissions are granted up front, so the activity can load the list without
        // waiting on a permission result.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        TestMediaStore.install();
        // NewMergeVideoActivity.addvideo is static and shared with the merge tests, so it is reset
        // to keep an earlier test's value from carrying over.
        NewMergeVideoActivity.addvideo = false;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsVideosNewestFirstAndTapOpensEditorOrDropsMissingFile() throws Exception {
        File video = TestMedia.video(new File(app.getFilesDir(), "clip.mp4"), 1);
        // This path is never written, so its row stands for a video deleted outside the app.
        String gone = new File(app.getFilesDir(), "gone.mp4").getAbsolutePath();
        Uri table = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // The date_modified values of 100 and 200 put the missing file's row first, since the list
        // is newest first.
        TestMediaStore.add(table, "_data", video.getAbsolutePath(), "_display_name", "clip.mp4", "_size", video.length(),
                "duration", 1000L, "date_modified", 100L);
        TestMediaStore.add(table, "_data", gone, "_display_name", "a_very_long_video_title_from_camera.mp4",
                "_size", 3L * 1024 * 1024, "duration", 2000L, "date_modified", 200L);

        GallaryActivity gallary = Robolectric.buildActivity(GallaryActivity.class).setup().get();
        ListView list = gallary.findViewById(R.id.PhoneVideoList);
        assertEquals(2, list.getAdapter().getCount());
        View newest = list.getAdapter().getView(0, null, list);
        // The 38-character name is cut to its first 25 characters plus "...". Its 3*1024*1024
        // bytes show as "3MB", while the clip's size is whole kilobytes with a "KB" suffix.
        assertEquals("a_very_long_video_title_f...", text(newest, R.id.txtTitle));
        assertEquals("3MB", text(newest, R.id.txtSize));
        View older = list.getAdapter().getView(1, null, list);
        assertEquals("clip.mp4", text(older, R.id.txtTitle));
        assertEquals((video.length() / 1024) + "KB", text(older, R.id.txtSize));

        list.performItemClick(older, 1, 1);
        Intent editor = shadowOf(gallary).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), editor.getStringExtra("videofilename"));

        // Tapping the missing file shows the error toast and deletes its store row. It also starts
        // no screen.
        list.performItemClick(newest, 0, 0);
        assertEquals(app.getString(R.string.error_file_not_exist), ShadowToast.getTextOfLatestToast());
        Cursor left = app.getContentResolver().query(table, new String[]{"_id"}, null, null, null);
        assertEquals(1, left.getCount());
        // The clip's row was added first and so has id 1; it is the only row left.
        assertEquals(1L, left.moveToFirst() ? left.getLong(0) : 0);
        assertEquals(null, shadowOf(gallary).getNextStartedActivity());
    }

    @Test
    public void readGrantedLoadsListThoughWriteIsDenied() {
        // Both permissions are denied before launch, so the activity has to ask for them.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestMediaStore.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data", "/clip.mp4", "_display_name", "clip.mp4",
                "_size", 2048L, "duration", 1000L, "date_modified", 100L);
        GallaryActivity gallary = Robolectric.buildActivity(GallaryActivity.class).setup().get();
        // as on Android 13+: the user allows reading, writing is always denied
        String[] asked = shadowOf(gallary).getLastRequestedPermission().requestedPermissions;
        // The read permission is second in the request, so the result array marks index 0, the
        // write permission, denied and index 1 granted.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked[1]);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The result is delivered with request code 4 and only read granted; the list must still
        // fill.
        gallary.onRequestPermissionsResult(4, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        ListView list = gallary.findViewById(R.id.PhoneVideoList);
        assertEquals("clip.mp4", text(list.getAdapter().getView(0, null, list), R.id.txtTitle));
    }

    @Test
    public void captureSendsContentUriOfNewDcimFileAndOpensEditorOnIt() throws Exception {
        // the host, as a fresh process: public folders lie inside external storage, a camera app takes
        // ACTION_VIDEO_CAPTURE, and FileProvider has cached no roots of other tests' folders
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so it is reached by reflection. Clearing it makes
        // FileProvider build its roots again from the external directory set below.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        PackageManager pm = app.getPackageManager();
        // The camera feature plus an activity whose filter takes ACTION_VIDEO_CAPTURE in the
        // default category make the capture intent resolve.
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Record");
        shadowOf(pm).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_VIDEO_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(pm).addIntentFilterForActivity(camera, filter);

        GallaryActivity gallary = Robolectric.buildActivity(GallaryActivity.class).setup().get();
        gallary.findViewById(R.id.cap_video).performClick();
        Intent capture = shadowOf(gallary).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertEquals("melvinex.videomaker.slowmotion.fileprovider", output.getAuthority());

        // the camera records into the file the Uri stands for (root "external" = external storage)
        assertTrue(output.getPath().startsWith("/external/"));
        // The Uri path starts with "/external/", which is 10 characters. Cutting them leaves the
        // path relative to external storage.
        File target = new File(Environment.getExternalStorageDirectory(), output.getPath().substring(10));
        TestMedia.video(target, 1);
        // Returning RESULT_OK with an empty intent makes the gallery use the file it chose, not
        // any data in the result.
        shadowOf(gallary).receiveResult(capture, Activity.RESULT_OK, new Intent());

        Intent editor = shadowOf(gallary).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(target.getAbsolutePath(), editor.getStringExtra("videofilename"));
        // The new file lies in DCIM/MyVideo and is named VID_, eight digits, an underscore, six
        // digits and .mp4.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "MyVideo"),
                target.getParentFile());
        assertTrue(target.getName().matches("VID_\\d{8}_\\d{6}\\.mp4"));
    }
}
