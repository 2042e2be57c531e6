/*
 * Lists videos from the MediaStore external video table, newest first. Each one whose file still
 * exists on disk becomes a VideoItem carrying its path and duration. getAllVideo queries the
 * content resolver for file paths, reads each file's duration with MediaMetadataRetriever, and
 * collects the items into a list. The cursor and the list are fields that are replaced on every
 * call.
 */
package melvinex.videomaker.slowmotion.utils;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;

import melvinex.videomaker.slowmotion.model.VideoItem;

public class MediaQuery {


    private Context context;
    private Cursor cursor;
    private ArrayList<VideoItem> videoItems;
    private Preferenc preferenc;
    private static final String TAG = "MediaQuery";


    public MediaQuery(Context context) {
        this.context = context;
        preferenc=new Preferenc(context);

    }

    public ArrayList<VideoItem> getAllVideo() {
        // Only the file path column is requested. Sorting by date added in descending order puts
        // the most recently added videos first.
        cursor = context.getApplicationContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.VideoColumns.DATA},
                null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        videoItems = new ArrayList<>();
        int hd = 1;
        long videoDuration = 0L;
        while (cursor.moveToNext()) {
            try {
                // Any exception while handling a row is logged by the outer catch and that row is
                // skipped, so one bad row does not end the scan.
                Uri path = Uri.parse(cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA)));


                File file = new File(path.getPath());

                // Files deleted from disk are skipped even though the MediaStore still lists them.
                if (file.exists()) {
                    String extension = FilenameUtils.getExtension(file.getAbsolutePath());
                    try {
                        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                        mediaMetadataRetriever.setDataSource(context, path);
                        String time = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        mediaMetadataRetriever.release();
                        // The duration metadata is in milliseconds. If reading or parsing it
                        // fails, the catch sets 0 and the item is still added with that duration.
                        videoDuration = Integer.parseInt(time);
                    } catch (Exception e) {
                        videoDuration = 0L;
                        Log.e(TAG, "getAllVideo: ");
                    }

                    try {
                        if (extension.equals("mp4") || extension.equals("MP4")) {

                            if (hd++ % 15 == 0) {
                                videoItems.add(new VideoItem("", file.getPath(), "", videoDuration));
                            } else {
                                videoItems.add(new VideoItem("", file.getPath(), "", videoDuration));
                            }
                        } else {
                            videoItems.add(new VideoItem("", file.getPath(), "", videoDuration));
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "getAllVideo: " + e);
                    }

                }
            } catch (Exception e) {
                Log.e(TAG, "getAllVideo: " + e);
            }
        }
        cursor.close();
        return videoItems;

    }

    /**
     * Runs the whole query and a metadata read for every video just to count them, so the cost
     * grows with the size of the library.
     */
    public int getVideoCount() {
        return getAllVideo().size();
    }


}
