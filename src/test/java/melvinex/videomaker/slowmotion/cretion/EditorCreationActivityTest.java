/*
 * Robolectric tests for EditorCreation_Activity: each test writes media files into the VEditor
 * folders under Utils.rootpath and starts the activity with or without storage permissions. They
 * then click rows, menu buttons and dialogs, and check the started intents, the files left on
 * disk, the static Utils gallery lists, toasts and dialogs. The helpers idle the main looper
 * before reading list rows so that queued layout and adapter work has run. Each test first clears
 * the FileProvider root cache. The same activity instance is reused across several menu actions,
 * so each step depends on the files and list order left by the step before it.
 */
package melvinex.videomaker.slowmotion.cretion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import melvinex.videomaker.slowmotion.R;
import melvinex.videomaker.slowmotion.Splesh.MainActivity;
import melvinex.videomaker.slowmotion.TestMedia;
import melvinex.videomaker.slowmotion.TestMediaStore;
import melvinex.videomaker.slowmotion.videoeditor.cutter.EditorActivity;
import melvinex.videomaker.slowmotion.videoeditor.cutter.FinalVideoShareScreen;
import melvinex.videomaker.slowmotion.videoeditor.cutter.GallaryActivity;
import melvinex.videomaker.slowmotion.videoeditor.cutter.TabAudio;
import melvinex.videomaker.slowmotion.videoeditor.cutter.Utils;

// EditorCreation_Activity and its tabs, with FinalVideoShareScreen (opened by the video menu's play)
@RunWith(RobolectricTestRunner.class)
public class EditorCreationActivityTest {
    /**
     * FileProvider authority used to build the content Uris the tests expect in share intents; a
     * test passes only if the activity builds its Uri with the same authority.
     */
    private static final String AUTHORITY = "melvinex.videomaker.slowmotion.fileprovider";

    @Before
    public void forgetOtherTestsFolders() throws Exception {
        // FileProvider keeps the roots it read in a static cache; each test has other folders
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The field is not public, so access checks are turned off before reading it; the null
        // argument reads it as a static field.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Builds a path under Utils.rootpath/VEditor/<dir> and creates the missing parent folders, so
     * a writer can create the file there; the file itself is not created.
     */
    private static File file(String dir, String name) {
        File file = new File(Utils.rootpath + "/VEditor/" + dir, name);
        file.getParentFile().mkdirs();
        return file;
    }

    /** A 1 s video in the creations folder, last changed at the given time. */
    private static File video(String name, long modified) throws Exception {
        File video = TestMedia.video(file("Videos", name), 1);
        // The time is set after the content is written, because writing would otherwise leave the
        // current time; tests give the newer file the larger value to check the newest-first
        // order.
        video.setLastModified(modified);
        return video;
    }

    /**
     * Permissions are granted before the activity is built, so the checks it makes while starting
     * already see them; after setup the main looper is idled so work the activity posted while
     * starting has run before the test reads views.
     */
    private static EditorCreation_Activity start(boolean grant) {
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        EditorCreation_Activity activity = Robolectric.buildActivity(EditorCreation_Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, so the looper
     * is idled first; position 0 is the top row.
     */
    private static View item(Activity activity, int listId, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((RecyclerView) activity.findViewById(listId)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Robolectric removes the intent it returns from its queue, so each call sees the next started
     * activity, or null when none is left.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The share buttons start a chooser, so the chooser action is checked and the wrapped send
     * intent is returned.
     */
    private static Intent shared(Activity activity) {
        Intent chooser = next(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Tapping a row's card opens the video menu as an AlertDialog; its buttons b1 to b6 are looked
     * up in the returned dialog.
     */
    private static AlertDialog menu(Activity activity, int position) {
        item(activity, R.id.video_list, position).findViewById(R.id.cardview).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void deniedPermissionShowsSnackbar() {
        EditorCreation_Activity activity = start(false);
        // Without a grant the activity asks for storage permissions while starting; the test
        // expects request code 4 and answers with the same code below.
        assertEquals(4, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(4, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // The snackbar is shown through posted work, so the looper is idled before its text is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.permissions_not_granted),
                text(activity.findViewById(com.google.android.material.R.id.snackbar_text)));
    }

    @Test
    public void finalScreenAsksForStorageOnceWhenDenied() throws Exception {
        Intent play = new Intent().putExtra("videoPath", video("clip.mp4", 1000000000000L).getPath());
        ActivityController<FinalVideoShareScreen> screen = Robolectric.buildActivity(FinalVideoShareScreen.class, play).setup();
        // The share screen asks for storage as soon as it is set up; the request is kept so the
        // test can compare it after the resume.
        ShadowActivity.PermissionsRequest asked = shadowOf(screen.get()).getLastRequestedPermission();
        assertEquals(12, asked.requestCode);
        // the host's dialog pauses the screen; the user denies; the screen resumes
        screen.pause();
        screen.get().onRequestPermissionsResult(12, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        screen.resume();
        // assertSame passes only if no new request was recorded after the denial, so resuming must
        // not ask again.
        assertSame(asked, shadowOf(screen.get()).getLastRequestedPermission());
    }

    @Test
    public void emptyTabOpensGallery() {
        EditorCreation_Activity activity = start(true);
        // With no files in the folders the empty-state card is visible; tapping it opens the
        // gallery and finishes this activity.
        View empty = activity.findViewById(R.id.cv_wc_screen);
        assertEquals(View.VISIBLE, empty.getVisibility());
        empty.performClick();
        assertEquals(GallaryActivity.class.getName(), next(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tabsListFilesAndVideoMenuPlaysSharesCancelsEdits() throws Exception {
        File older = video("older.mp4", 1000000000000L);
        File newer = video("newer.mp4", 1100000000000L);
        // A 256-byte file, too small to be a real video, which the listing is expected to delete.
        File tiny = Files.write(file("Videos", "tiny.mp4").toPath(), new byte[256]).toFile();
        File song = TestMedia.audio(file("Audios", "song.mp3"), 1);
        // A 2000-byte .wav that the test expects to be left out of the audio list; whether it is
        // deleted is not checked.
        Files.write(file("Audios", "other.wav").toPath(), new byte[2000]);
        EditorCreation_Activity activity = start(true);

        // The first child of the TabLayout is the strip that holds one view per tab, whose text is
        // the tab title.
        ViewGroup tabStrip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        for (int i = 0; i < 3; i++) {
            assertEquals(new String[]{"Video", "Audio", "Image"}[i], text(tabStrip.getChildAt(i)));
        }
        // Newest first: newer has the larger modification time, and tiny is gone from both the
        // list and the disk.
        assertEquals(Arrays.asList(newer.getPath(), older.getPath()), Utils.VIDEOGALLARY);
        assertFalse(tiny.exists());
        assertEquals(Arrays.asList(song.getPath()), Utils.AUDIOGALLARY);
        // The row title is the file name without its extension.
        assertEquals("newer", text(item(activity, R.id.video_list, 0).findViewById(R.id.txtAudioTitle)));

        // play: the video plays in FinalVideoShareScreen; a tap pauses and shows the play icon, another resumes
        menu(activity, 0).findViewById(R.id.b1).performClick();
        Intent play = next(activity);
        assertEquals(FinalVideoShareScreen.class.getName(), play.getComponent().getClassName());
        assertEquals(newer.getPath(), play.getStringExtra("videoPath"));
        // The title extra carries the full path as well, not just the file name.
        assertEquals(newer.getPath(), play.getStringExtra("title"));
        FinalVideoShareScreen screen = Robolectric.buildActivity(FinalVideoShareScreen.class, play).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View icon = screen.findViewById(R.id.play);
        // The MotionEvent action 0 is ACTION_DOWN at (5, 5) on the player view; the loop checks
        // the state before each tap: playing, then paused with the icon shown, then playing again.
        long now = SystemClock.uptimeMillis();
        for (boolean playing : new boolean[]{true, false, true}) {
            assertEquals(playing, screen.player.isPlaying());
            assertEquals(playing ? View.GONE : View.VISIBLE, icon.getVisibility());
            screen.findViewById(R.id.player_view).dispatchTouchEvent(MotionEvent.obtain(now, now, 0, 5, 5, 0));
        }

        // b4 on row 1 shares the older video through a FileProvider content Uri.
        menu(activity, 1).findViewById(R.id.b4).performClick();
        assertEquals(FileProvider.getUriForFile(activity, AUTHORITY, older), shared(activity).getParcelableExtra(Intent.EXTRA_STREAM));

        // b6 closes the menu without starting anything, so the next started activity is null.
        AlertDialog cancelMenu = menu(activity, 0);
        cancelMenu.findViewById(R.id.b6).performClick();
        assertFalse(cancelMenu.isShowing());
        assertNull(next(activity));

        // edit: EditorActivity with the video; back from there goes to MainActivity
        menu(activity, 0).findViewById(R.id.b2).performClick();
        Intent edit = next(activity);
        assertEquals(EditorActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(newer.getPath(), edit.getStringExtra("videofilename"));
        assertTrue(activity.isFinishing());
        // The video is registered with a frame size before EditorActivity opens it, as
        // EditorActivityTest does in its setup.
        TestMedia.register(newer, 160, 120);
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, edit).setup().get();
        editor.onBackPressed();
        assertEquals(MainActivity.class.getName(), next(editor).getComponent().getClassName());
    }

    @Test
    public void videoMenuRenamesAndDeletes() throws Exception {
        File clip = TestMedia.video(file("Videos", "clip.mp4"), 1);
        EditorCreation_Activity activity = start(true);
        // an empty name changes nothing, then a new name renames the file
        for (String typed : new String[]{"", "holiday"}) {
            menu(activity, 0).findViewById(R.id.b3).performClick();
            AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
            EditText name = (EditText) shadowOf(rename).getView();
            assertEquals("clip", name.getText().toString());
            name.setText(typed);
            rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Idled so the list refresh after the rename has run before the next menu is opened.
            shadowOf(Looper.getMainLooper()).idle();
        }
        File renamed = new File(clip.getParent(), "holiday.mp4");
        assertFalse(clip.exists());
        assertEquals(Arrays.asList(renamed.getPath()), Utils.VIDEOGALLARY);
        assertEquals("holiday", text(item(activity, R.id.video_list, 0).findViewById(R.id.txtAudioTitle)));

        // b5 asks for a confirmation; pressing its positive button deletes the file and empties
        // the list.
        menu(activity, 0).findViewById(R.id.b5).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(renamed.exists());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.video_list)).getAdapter().getItemCount());
    }

    @Test
    public void renameToANameInUseKeepsTheOtherVideo() throws Exception {
        // clip has the larger time, so it is row 0 and is the one renamed.
        File clip = video("clip.mp4", 1100000000000L);
        File other = video("other.mp4", 1000000000000L);
        EditorCreation_Activity activity = start(true);
        menu(activity, 0).findViewById(R.id.b3).performClick();
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(rename).getView()).setText("other");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(clip.exists());
        // Both files stay in newest-first order, so renaming onto an existing name must neither
        // overwrite nor delete the other file.
        assertEquals(Arrays.asList(clip.getPath(), other.getPath()), Utils.VIDEOGALLARY);
        assertEquals(activity.getString(R.string.error_something_goes_wrong), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void flvRowKeepsNothingOfTheVideoItsRowShowedBefore() throws Exception {
        video("clip.mp4", 1100000000000L);
        // An older .flv file of 2000 bytes that moves to row 0 once clip is deleted.
        Files.write(file("Videos", "old.flv").toPath(), new byte[2000]).toFile().setLastModified(1000000000000L);
        EditorCreation_Activity activity = start(true);
        item(activity, R.id.video_list, 0).findViewById(R.id.imgIcondelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        View row = item(activity, R.id.video_list, 0);
        // The reused row must show an empty title and no delete listener, not values left from the
        // clip it showed before.
        assertEquals("", text(row.findViewById(R.id.txtAudioTitle)));
        assertFalse(row.findViewById(R.id.imgIcondelete).hasOnClickListeners());
    }

    @Test
    public void rowDeleteIconLeavesOneRowThatPlays() throws Exception {
        File older = video("older.mp4", 1000000000000L);
        File newer = video("newer.mp4", 1100000000000L);
        EditorCreation_Activity activity = start(true);
        item(activity, R.id.video_list, 0).findViewById(R.id.imgIcondelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(newer.exists());
        assertEquals("older", text(item(activity, R.id.video_list, 0).findViewById(R.id.txtAudioTitle)));
        // After the delete, only one row is laid out, and the menu of that row plays the older
        // video.
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.video_list)).getChildCount());
        menu(activity, 0).findViewById(R.id.b1).performClick();
        assertEquals(older.getPath(), next(activity).getStringExtra("videoPath"));
    }

    @Test
    public void audioTabPlaysPausesAndDeletes() throws Exception {
        File song = TestMedia.audio(file("Audios", "song.mp3"), 3);
        EditorCreation_Activity activity = start(true);
        Uri uri = FileProvider.getUriForFile(activity, AUTHORITY, song);
        // Media info is registered for the FileProvider Uri of the song, so the tab's player must
        // open the song through that content Uri; the 3000 ms duration becomes the seek bar's
        // maximum.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, uri), new ShadowMediaPlayer.MediaInfo(3000, 0));
        item(activity, R.id.audio_list, 0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("song", text(dialog.findViewById(R.id.txtAudioTitle)));
        assertEquals(3000, ((SeekBar) dialog.findViewById(R.id.seekBarAudio)).getMax());
        // Idling 1100 ms lets the time label update past one second of playback, so it shows
        // "00:01".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("00:01", text(dialog.findViewById(R.id.txttime)));
        // a tap on the time shows the time left, another the time played
        dialog.findViewById(R.id.txttime).performClick();
        // After the tap the label shows the time left, with a minus sign.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("-00:01", text(dialog.findViewById(R.id.txttime)));
        dialog.findViewById(R.id.txttime).performClick();
        // The fragment at index 1 is the audio tab, the second of the three tabs.
        TabAudio tab = (TabAudio) activity.getSupportFragmentManager().getFragments().get(1);
        // The state is checked before each play-button tap: playing, paused, playing; the last tap
        // leaves the player paused.
        for (boolean playing : new boolean[]{true, false, true}) {
            assertEquals(playing, tab.mediaPlayer.isPlaying());
            dialog.findViewById(R.id.btnplay).performClick();
        }
        // a tap on the time label leaves the play button as it was: the next tap resumes
        dialog.findViewById(R.id.txttime).performClick();
        dialog.findViewById(R.id.btnplay).performClick();
        assertTrue(tab.mediaPlayer.isPlaying());
        // touching outside closes the dialog and ends its player; the song opens again
        MediaPlayer first = tab.mediaPlayer;
        // cancel() acts like touching outside; the player the dialog used must end up in the END
        // state, and opening the song again creates a new player that plays.
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        item(activity, R.id.audio_list, 0).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(tab.mediaPlayer.isPlaying());

        // The delete button closes the player dialog before its confirmation is answered.
        dialog.findViewById(R.id.btndeleteaudio).performClick();
        assertFalse(dialog.isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(song.exists());
        // Confirming removes the file and empties the static audio list.
        assertEquals(0, Utils.AUDIOGALLARY.size());
    }

    @Test
    public void audioThePlayerCannotOpenShowsError() throws Exception {
        TestMedia.audio(file("Audios", "song.mp3"), 1);
        EditorCreation_Activity activity = start(true);
        // No media info is registered for this song, so the shadowed player cannot open it; the
        // activity shows an error toast and leaves the dialog closed.
        item(activity, R.id.audio_list, 0).performClick();
        assertEquals(activity.getString(R.string.error_audio_load_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void photoTabShowsSharesAndDeletes() throws Exception {
        File gif = file("Images", "anim.gif");
        // Both images are made with ffmpeg's test source; the png gets the larger time, so it
        // sorts first at grid position 0 and the gif is at position 1.
        TestMedia.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=64x48:rate=5:duration=1", gif.getPath());
        gif.setLastModified(1000000000000L);
        File png = file("Images", "shot.png");
        TestMedia.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=64x48", "-frames:v", "1", png.getPath());
        png.setLastModified(1100000000000L);
        TestMediaStore.install();
        EditorCreation_Activity activity = start(true);
        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(2).performClick();

        // A gif opens in the gif view, and the plain image view is hidden.
        item(activity, R.id.gridView2, 1).performClick();
        Dialog gifDialog = ShadowDialog.getLatestDialog();
        assertEquals("anim", text(gifDialog.findViewById(R.id.txtImageTitle)));
        assertEquals(View.VISIBLE, gifDialog.findViewById(R.id.imgViewgif).getVisibility());
        assertEquals(View.GONE, gifDialog.findViewById(R.id.imgView).getVisibility());
        gifDialog.dismiss();

        item(activity, R.id.gridView2, 0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.imgView).getVisibility());
        assertNotNull(((ImageView) dialog.findViewById(R.id.imgView)).getDrawable());
        dialog.findViewById(R.id.imgShare).performClick();
        // Sharing the png uses the same FileProvider content Uri as the video shares.
        assertEquals(FileProvider.getUriForFile(activity, AUTHORITY, png), shared(activity).getParcelableExtra(Intent.EXTRA_STREAM));

        dialog.findViewById(R.id.btndeleteImage).performClick();
        assertFalse(png.exists());
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList(gif.getPath()), Utils.IMAGEGALLARY);
        // Besides the file, the delete removes the image's MediaStore row, selected by its path,
        // as the first recorded delete.
        ShadowContentResolver.DeleteStatement row = shadowOf(activity.getContentResolver()).getDeleteStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getUri());
        assertEquals(Arrays.asList(png.getPath()), Arrays.asList(row.getSelectionArgs()));
    }
}
