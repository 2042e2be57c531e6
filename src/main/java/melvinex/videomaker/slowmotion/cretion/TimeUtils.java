/*
 * Formats a millisecond duration as a clock string, collects the paths of mp4 files in a folder
 * under external storage, and cuts out the text between two markers; the three static methods
 * share no state.
 */
package melvinex.videomaker.slowmotion.cretion;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class TimeUtils
{
    public static String outputpath;

    /**
     * Hours appear only when nonzero, minutes and seconds are zero-padded to two digits, and
     * leftover milliseconds are dropped; for example 3725000 gives 1:02:05 and 65000 gives 01:05.
     */
    public static String milliSecondsToTimer(long millis) {
        String str = "";
        int hours = (int) (millis / 3600000L);
        millis %= 3600000L;
        int minutes = (int) (millis / 60000);
        int seconds = (int) ((millis % 60000) / 1000);
        if (hours > 0) {
            str = hours + ":";
        }
        if (minutes < 10) {
            str = str + "0";
        }
        str = str + minutes + ":";
        if (seconds < 10) {
            str = str + "0";
        }
        return str + seconds;
    }

    public static ArrayList<String> listAllVideo(String folder) {
        ArrayList<String> arrayList = new ArrayList<>();
        File file = new File(Environment.getExternalStorageDirectory(), "/" + folder);
        // listFiles returns null when the folder is missing or is not a directory, and the method
        // then returns an empty list.
        File[] listFiles = file.listFiles();
        if (listFiles != null) {
            if (listFiles.length > 0) {
                for (int i = 0; i < listFiles.length; i++) {
                    if (listFiles[i].isFile()) {
                        System.out.println("File " + listFiles[i].getName());
                        // Only keep mp4 files larger than 1 KB
                        if (listFiles[i].getName().contains(".mp4") && new File(listFiles[i].getPath().toString()).length() > 1024) {
                            arrayList.add(listFiles[i].getPath());
                        }
                    } else if (listFiles[i].isDirectory()) {
                        System.out.println("Directory " + listFiles[i].getName());
                    }
                }
                // Reverses the order in which listFiles returned the kept entries.
                Collections.reverse(arrayList);
            }
        }
        return arrayList;
    }
    
    public static String substringBetween(String text, String open, String close) {
        if (text == null || open == null || close == null) {
            return null;
        }
        int openIndex = text.indexOf(open);
        if (openIndex == -1) {
            return null;
        }
        // The search for the closing marker starts after the opening marker, so text a[b]c with
        // open [ and close ] gives b; null means either marker is absent.
        int closeIndex = text.indexOf(close, open.length() + openIndex);
        return closeIndex != -1 ? text.substring(open.length() + openIndex, closeIndex) : null;
    }
}
