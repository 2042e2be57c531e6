/*
 * Helpers for video playback and time display. It attaches a VideoView to a MediaController and
 * starts playback, and reads a duration in milliseconds from media metadata. It also formats
 * milliseconds as HH:MM:SS, with or without hundredths, and parses such a string back into
 * milliseconds.
 */
package melvinex.videomaker.slowmotion.utils;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

public class VideoControl {
    public static void injectVideo(Context context, VideoView video, String path) {


        video.setVisibility(View.VISIBLE);
        MediaController mediaController = new MediaController(context);
        video.setVideoPath(path);
        // Controller and view are linked in both directions, so the on-screen controls act on this
        // VideoView.
        mediaController.setMediaPlayer(video);
        video.setMediaController(mediaController);
        video.requestFocus();
        video.start();
    }

    public static long getDuration(Context context, Uri uri) {
        try {

            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(context, uri);
            String time = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            mediaMetadataRetriever.release();

            // Any failure is caught below and reported as 0. This includes missing duration
            // metadata, which leaves the string null.
            return Long.parseLong(time);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return 0l;
    }

    /**
     * Each field is zero-padded to two digits, and hours are not wrapped at 24. For example,
     * 3723456 ms gives hour 1, min 2, sec 3 and mil 456, which formats as "01:02:03.45".
     */
    public static String getDuration(long duration) {

        String hours = "";
        String mins = "";
        String ses = ".";
        long sec = (duration / 1000) % 60;
        long min = ((duration / (1000 * 60)) % 60);
        long hour = (duration / (1000 * 60 * 60));
        long mil = duration % 1000;

        if (hour < 10) {
            hours = "0" + Long.toString(hour);
        } else {
            hours = Long.toString(hour);
        }
        if (min < 10) {
            mins = "0" + Long.toString(min);

        } else {
            mins = Long.toString(min);
        }
        if (sec < 10) {
            ses = "0" + Long.toString(sec);

        } else {
            ses = Long.toString(sec);
        }


        String time = hours + ":" + mins + ":" + ses;
        // Milliseconds are cut down to hundredths, not rounded: 456 becomes 45, and 7 becomes 0,
        // printed as "00".
        long mls = mil / 10;

        if (mls < 10) {

            time += "." + "0" + Long.toString(mls);
        } else {
            time += "." + Long.toString(mls);
        }

        return time;


    }


    /**
     * Same layout as getDuration(long) but without the fraction, so 3723456 ms gives "01:02:03".
     */
    public static String getDurationInSecond(long duration) {

        String hours = "";
        String mins = "";
        String ses = ".";
        long sec = (duration / 1000) % 60;
        long min = ((duration / (1000 * 60)) % 60);
        long hour = (duration / (1000 * 60 * 60));

        if (hour < 10) {
            hours = "0" + Long.toString(hour);
        } else {
            hours = Long.toString(hour);
        }
        if (min < 10) {
            mins = "0" + Long.toString(min);

        } else {
            mins = Long.toString(min);
        }
        if (sec < 10) {
            ses = "0" + Long.toString(sec);

        } else {
            ses = Long.toString(sec);
        }

        String time = hours + ":" + mins + ":" + ses;


        return time;


    }


    /**
     * Reverses the formatters, and the seconds field may carry a fraction: "01:02:03.45" gives
     * 3600000 + 120000 + 3450 = 3723450 ms. Fewer than three colon-separated fields throws
     * ArrayIndexOutOfBoundsException. A non-numeric field throws NumberFormatException.
     */
    public static long progressDurationInMs(String value) {

        String[] arrOfStr = value.split(":");
        double time = Double.parseDouble(arrOfStr[0].trim()) * 60 * 60 * 1000 + Double.parseDouble(arrOfStr[1].trim()) * 60 * 1000 + Double.parseDouble(arrOfStr[2].trim()) * 1000;
        // The cast drops any fractional millisecond instead of rounding it.
        return (long) time;
    }


}
