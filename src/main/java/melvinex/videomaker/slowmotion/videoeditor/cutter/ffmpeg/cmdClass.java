/*
 * Runs FFmpeg jobs through mobile-ffmpeg: one helper writes segment paths into a concat list file,
 * the other cuts a time range from a video at a given frame size, and both report failure through
 * their return value.
 */
package melvinex.videomaker.slowmotion.videoeditor.cutter.ffmpeg;

import android.util.Log;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import melvinex.videomaker.slowmotion.videoeditor.cutter.Utils;

public class cmdClass {
    public static int totalFPSvideo;
    public static float fpsfromvideo;
    public static String generateList(ArrayList<String> segments) {
        // The list always goes to this one fixed path, so each call overwrites the previous list.
        File outFile = new File(Utils.rootpath + "/VEditor/temp/sample.txt");
        outFile.getParentFile().mkdirs();
        try (BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outFile)))) {
            for (String curSegment : segments) {
                // One single-quoted entry per line, the list format the FFmpeg concat demuxer
                // reads.
                out.write("file '" + curSegment + "'\n");
                Log.d("", "Writing to list file: file '" + curSegment + "'");
            }
            Log.d("Wrote list file to " + outFile.getAbsolutePath(), "");
            return outFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when writing the list failed.
        return "/";
    }
    public static String setframerateFIX(String inputvideo, String startpoint, String endpoint, String frameSize, String outputvideo) {
        // FFmpeg reads -t as a duration from startpoint, not an end time, and -r 25 comes before
        // -i, so it sets the input rate.
        String[] command = new String[]{"-ss", "" + startpoint, "-t",
                "" + endpoint, "-r",
                "25", "-i", inputvideo, "-s",frameSize
                , "-c:v",
                "h264",
                "-preset", "ultrafast",
                "-c",
                "copy",
                "-strict", "-2",outputvideo};
        int rc = FFmpeg.execute(command);
        // FFmpeg returns 0 on success
        if (rc == Config.RETURN_CODE_SUCCESS) {
            return outputvideo;

        } else {
            return null;

        }
    }



}
