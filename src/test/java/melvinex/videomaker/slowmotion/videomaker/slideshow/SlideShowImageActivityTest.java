/*
 * Tests the slideshow screen reached through DynamicGridViewTest.slideshow(): the slide count and
 * duration labels, the preview that steps through the written slides, background music picked from
 * the media store, saving to a video, and the ways out of the screen. pickMusic() stands in for
 * the system audio picker by inserting a media row and returning its Uri as the activity result,
 * and save() presses the toolbar's save item and waits for Utils.StartValue. Some tests also build
 * a second SlideShowImageActivity with no intent after slideshow() has prepared the slides.
 */
package melvinex.videomaker.slowmotion.videomaker.slideshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import melvinex.videomaker.slowmotion.Actvity.Share_Activity;
import melvinex.videomaker.slowmotion.R;
import melvinex.videomaker.slowmotion.TestMedia;
import melvinex.videomaker.slowmotion.videoeditor.cutter.Utils;

@RunWith(RobolectricTestRunner.class)
public class SlideShowImageActivityTest {

    private static String slide(int n) {
        // Builds the names that the arrange screen's Done writes, from image_1 to image_3.
        return Utils.rootpath + "/VEditor/temp/Images/image_" + n + ".jpg";
    }

    private static String shown(SlideShowImageActivity show) {
        // Reads the slideshow view's private mUri field by reflection; String.valueOf turns a
        // missing Uri into "null" so it can still be compared.
        return String.valueOf(ReflectionHelpers.<Uri>getField(show.slideshow, "mUri"));
    }

    /** Picks an audio file registered in the media store as the add-music button asks for it. */
    private static void pickMusic(SlideShowImageActivity show, String path) {
        ContentValues values = new ContentValues();
        // The row stores only the file path, which may be null or may name a file that does not
        // exist.
        values.put(MediaStore.Audio.Media.DATA, path);
        Uri song = show.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        show.findViewById(R.id.ivBtnAddMusic).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(show).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        // Returns the new row's Uri as though the user had chosen it in the system picker.
        shadowOf(show).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(song));
    }

    private static void save(SlideShowImageActivity show) throws Exception {
        assertTrue(((Toolbar) show.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.save, 0));
        // Saving ends asynchronously, and Utils.StartValue turns true both after success and after
        // the failure that failedSaveKeepsSlidesAndSaysSoThenSavesAgain provokes.
        TestMedia.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Utils.StartValue;
            }
        });
    }

    @Test
    public void showsFirstSlideCountAndSecondsAndPreviewStepsToTheEnd() throws Exception {
        final SlideShowImageActivity show = DynamicGridViewTest.slideshow();
        // Three slides at 2 s each give the 6-second label.
        assertEquals("3 Slides", ((TextView) show.findViewById(R.id.tvNoofSlide)).getText().toString());
        assertEquals("6 Seconds", ((TextView) show.findViewById(R.id.tvSlideDuration)).getText().toString());
        // The list starts with the slide shown before the preview, so it records every change in
        // order.
        final List<String> seen = new ArrayList<>(Arrays.asList(shown(show)));
        show.findViewById(R.id.ivBtnPreview).performClick();
        TestMedia.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                if (!shown(show).equals(seen.get(seen.size() - 1))) {
                    seen.add(shown(show));
                }
                // Each poll adds the current slide only when it differs from the last one seen,
                // and polling ends once playingv reads 0.
                return show.playingv == 0;
            }
        });
        // The preview steps through 1, 2 and 3 and then returns to the first slide, and afterwards
        // flag must be false.
        assertEquals(Arrays.asList(slide(1), slide(2), slide(3), slide(1)), seen);
        assertFalse(show.flag);
    }

    @Test
    public void pickedMusicPlaysPausesDeletesAndSaveWritesVideoWithItThenShares() throws Exception {
        SlideShowImageActivity show = DynamicGridViewTest.slideshow();
        pickMusic(show, null); // a media row without a file path
        // A row with no path is refused with the audio-not-exist toast.
        assertEquals(show.getString(R.string.toast_audio_not_exist), ShadowToast.getTextOfLatestToast());
        // A path to a file that is not there leaves MUSICSTRING unset.
        pickMusic(show, Utils.rootpath + "/Music/gone.mp3");
        assertNull(Utils.MUSICSTRING); // saving still works without music
        String song = TestMedia.audio(new File(Utils.rootpath, "Music/song.mp3"), 8).getPath();
        // Robolectric's ShadowMediaPlayer needs media info for a source before it can load it, and
        // this gives the song a length of 8000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(8000, 0));
        pickMusic(show, song);
        assertEquals("song.mp3", ((TextView) show.findViewById(R.id.txtAudioTitle)).getText().toString());
        assertEquals(View.VISIBLE, show.findViewById(R.id.llMusicView).getVisibility());
        // The play button toggles: the first click plays and the second pauses.
        show.findViewById(R.id.btnplay).performClick();
        assertTrue(show.mediaPlayer.isPlaying());
        show.findViewById(R.id.btnplay).performClick();
        assertFalse(show.mediaPlayer.isPlaying());
        // Deleting the audio clears MUSICSTRING, hides the music row and shows the add button
        // again.
        show.findViewById(R.id.btndeleteaudio).performClick();
        assertNull(Utils.MUSICSTRING);
        assertEquals(View.GONE, show.findViewById(R.id.llMusicView).getVisibility());
        assertEquals(View.VISIBLE, show.findViewById(R.id.ivBtnAddMusic).getVisibility());

        // the 8 s song is cut to the 3 slides x 2 s
        pickMusic(show, song);
        Toolbar toolbar = show.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.save, 0));
        TestMedia.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Utils.StartValue;
            }
        });
        // A successful save removes the whole temp folder along with its slides.
        assertFalse(new File(Utils.rootpath + "/VEditor/temp").exists());
        File video = new File(show.FinalVideo);
        // The video must last the slides' 6 s within 0.1 s and carry both a video and an audio
        // stream.
        assertEquals(6.0, TestMedia.duration(video), 0.1);
        assertEquals(Arrays.asList("video", "audio"), TestMedia.streams(video));
        // Success is reported in a SweetAlert dialog, whose confirm button opens Share_Activity
        // with the video path in EXTRA_TEXT.
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals(show.getString(R.string.lbl_successfully), ((TextView) done.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString());
        done.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Intent share = shadowOf(show).getNextStartedActivity();
        assertEquals(Share_Activity.class.getName(), share.getComponent().getClassName());
        assertEquals(video.getPath(), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void homeArrowClearsTempAndClosesBackOpensArrangeScreen() throws Exception {
        SlideShowImageActivity show = DynamicGridViewTest.slideshow();
        // Back returns to the arrange screen.
        show.onBackPressed();
        assertEquals(DynamicGridView.class.getName(), shadowOf(show).getNextStartedActivity().getComponent().getClassName());

        show = Robolectric.buildActivity(SlideShowImageActivity.class).setup().get();
        // a song the player cannot open: an error, and the arrow still closes the screen
        pickMusic(show, TestMedia.audio(new File(Utils.rootpath, "Music/noise.mp3"), 1).getPath());
        assertEquals(show.getString(R.string.error_audio_load_failed), ShadowToast.getTextOfLatestToast());
        // Even after that load error, the toolbar's home item must finish the screen, empty
        // DisplaySlide and delete the temp folder.
        shadowOf(show).clickMenuItem(android.R.id.home);
        assertTrue(show.isFinishing());
        assertTrue(Utils.DisplaySlide.isEmpty());
        assertFalse(new File(Utils.rootpath + "/VEditor/temp").exists());
    }

    @Test
    public void newSongReleasesTheOldPlayerAndBackEndsPreviewAndMusic() throws Exception {
        DynamicGridViewTest.slideshow();
        // An ActivityController is kept so the test can drive the screen's pause, stop and destroy
        // callbacks itself.
        ActivityController<SlideShowImageActivity> screen = Robolectric.buildActivity(SlideShowImageActivity.class).setup();
        SlideShowImageActivity show = screen.get();
        String song = TestMedia.audio(new File(Utils.rootpath, "Music/song.mp3"), 8).getPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(8000, 0));
        pickMusic(show, song);
        MediaPlayer first = show.mediaPlayer;
        pickMusic(show, song);
        // Picking a second song must release the first player, which Robolectric reports as the
        // END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        // With the music playing and the preview running, back followed by the full tear-down must
        // release the current player and leave flag false.
        show.findViewById(R.id.btnplay).performClick();
        show.findViewById(R.id.ivBtnPreview).performClick();
        show.onBackPressed();
        screen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(show.mediaPlayer).getState());
        assertFalse(show.flag);
    }

    @Test
    public void failedSaveKeepsSlidesAndSaysSoThenSavesAgain() throws Exception {
        SlideShowImageActivity show = DynamicGridViewTest.slideshow();
        File song = TestMedia.audio(new File(Utils.rootpath, "Music/song.mp3"), 8);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(8000, 0));
        pickMusic(show, song.getPath());
        // Deleting the song's file after it was picked makes the save fail.
        assertTrue(song.delete());
        save(show);
        assertEquals(show.getString(R.string.error_something_goes_wrong), ShadowToast.getTextOfLatestToast());
        // A failed save shows the generic error toast and keeps the slides on disk, which the
        // second save below needs.
        assertTrue(new File(slide(3)).exists());
        // Without the audio, the second save succeeds and writes the full 6 s video.
        show.findViewById(R.id.btndeleteaudio).performClick();
        save(show);
        assertEquals(6.0, TestMedia.duration(new File(show.FinalVideo)), 0.1);
    }
}
