/*
 * Holds app-wide static state shared between screens: the gallery path lists, timing values, flags
 * and the storage root. It also provides helpers for preferences, time formatting, progress
 * conversion, file scanning and deletion, JPEG saving, connectivity checks and a single progress
 * dialog. The scanners append to VIDEOGALLARY, IMAGEGALLARY and AUDIOGALLARY newest first and
 * delete files too small to keep, so callers clear a list before rescanning it. rootpath must be
 * set before any helper that builds a path from it.
 */
package melvinex.videomaker.slowmotion.videoeditor.cutter;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

public class Utils {
    public static float TotalTime, TotalFastTime, TotalSlowTime, AudioTotalTime;
    /**
     * Absolute video paths, filled by listAllVideos and read by position in the video tab.
     */
    public static ArrayList<String> VIDEOGALLARY = new ArrayList<String>();
    public static ArrayList<String> IMAGEGALLARY = new ArrayList<String>();

    public static float MaxTime;
    public static float MinTime;
    public static float TOTALDURATION;
    public static float AudioStartTime;
    public static boolean SelectPick = false;
    public static boolean check;
    public static boolean StartValue;
    public static int foldersize;
    public static String APP_NAME = "Video Editor";
    public static boolean forAct = false;
    public static int CountValue = 0;

    public static String SETFRAMERATE;
    public static int SplitVideo =0;
    public static String MUSICSTRING;
    public static String newRotate;
    public static ArrayList<String> SelectedItem = new ArrayList<String>();
    public static ArrayList<String> DeleteItem = new ArrayList<String>();
    public static ArrayList<String> AUDIOGALLARY = new ArrayList<String>();
    public static ArrayList<String> DisplaySlide = new ArrayList<String>();
    /**
     * Storage root that every built path starts from. It is joined as text in most helpers, so a
     * null value becomes "null" at the start of those paths.
     */
    public static String rootpath;
    public static ArrayList<String> PhotoPickerSelect = new ArrayList<String>();
    public static int PHOTOSSSSS;
    public static FileOutputStream fileOutputStream;
    public static final String PREF_FILE = APP_NAME + "_PREF";
    public static String PREF_GCMTOKEN = "PREF_GCMTOKEN";
    /**
     * Opened by openPref and set back to null after each read or write, so every access must go
     * through openPref first.
     */
    private static SharedPreferences sharedPreferences = null;
    /**
     * One shared progress dialog. DisplayProgress replaces the reference, and CloseProgress
     * dismisses whichever dialog was shown last.
     */
    public static SweetAlertDialog pDialog;

    public static void openPref(Context ctx) {
        sharedPreferences = ctx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Opens the preferences file, reads the key with defvalue as the fallback, then drops the
     * reference.
     */
    public static String getStringValue(Context ctx, String key, String defvalue) {

        openPref(ctx);
        String value = sharedPreferences.getString(key, defvalue);
        sharedPreferences = null;
        return value;
    }

    public static void setStringValue(Context ctx, String key, String value) {
        openPref(ctx);
        SharedPreferences.Editor prefsPrivateEditor = sharedPreferences.edit();
        prefsPrivateEditor.putString(key, value);
        // commit writes synchronously and returns whether it succeeded, but the result is not
        // checked.
        prefsPrivateEditor.commit();
        sharedPreferences = null;
    }


    /**
     * Formats as [h:]mm:ss, with hours only when nonzero and sub-second milliseconds dropped.
     * Example: 3,725,000 ms gives hours 1, remainder 125,000, minutes 2 and seconds 5, so
     * "1:02:05". 59,000 ms gives "00:59".
     */
    public static String milliSecondsToTimer(final long milliseconds) {
        final int hours = (int) (milliseconds / 3600000L);
        final long millisWithinHour = milliseconds % 3600000L;
        // The cast binds to millisWithinHour before the division. The value fits in an int because
        // it is under 3,600,000.
        final int minutes = (int) millisWithinHour / 60000;
        final int seconds = (int) (millisWithinHour % 60000L / 1000L);
        String hourText = "";
        if (hours > 0) {
            hourText = hours + ":";
        }
        String minuteText;
        if (minutes < 10) {
            minuteText = "0" + minutes;
        } else {
            minuteText = "" + minutes;
        }
        final String hourMinuteText = hourText + minuteText + ":";
        String secondText;
        if (seconds < 10) {
            secondText = "0" + seconds;
        } else {
            secondText = "" + seconds;
        }
        return hourMinuteText + secondText;
    }

    /**
     * Gives the same result as milliSecondsToTimer for non-negative input. The padding tests
     * compare by magnitude, so negative minute or second values are also padded.
     */
    public static String milliSecondsToTimerReverse(final long milliseconds) {
        final int hours = (int) (milliseconds / 3600000L);
        final long millisWithinHour = milliseconds % 3600000L;
        final int minutes = (int) millisWithinHour / 60000;
        final int seconds = (int) (millisWithinHour % 60000L / 1000L);
        String hourText = "";
        if (hours > 0) {
            hourText = hours + ":";
        }
        String minuteText;
        if (Math.abs(minutes) < 10) {
            minuteText = "0" + minutes;
        } else {
            minuteText = "" + minutes;
        }
        final String hourMinuteText = hourText + minuteText + ":";
        String secondText;
        if (Math.abs(seconds) < 10) {
            secondText = "0" + seconds;
        } else {
            secondText = "" + seconds;
        }
        return hourMinuteText + secondText;
    }

    /**
     * Both durations are cut to whole seconds first, so 45,500 of 180,000 ms gives 45 / 180, which
     * is 25. A total under 1000 ms makes the divisor 0: NaN then becomes 0, and positive infinity
     * becomes Integer.MAX_VALUE.
     */
    public int getProgressPercentage(final long currentDuration, final long totalDuration) {
        final double currentSeconds = (int) (currentDuration / 1000L);
        final double totalSeconds = (int) (totalDuration / 1000L);
        return Double.valueOf(currentSeconds / totalSeconds * 100.0).intValue();
    }

    public int progressToTimer(final int progress, final int totalDuration) {
        final double percent = progress;
        // Integer division truncates to whole seconds before the double conversion. Example:
        // progress 25 of 180,500 ms gives 180 s, then 45 s, then 45,000 ms.
        final double totalSeconds = totalDuration / 1000;
        return (int) (percent / 100.0 * totalSeconds) * 1000;
    }

    /**
     * With no cursor, the URI's own path is returned. Otherwise the DATA column of the first row
     * is read, and any exception from that read leaves the empty string.
     */
    public static String getRealPathFromURI(final Context context, final Uri uri) {
        final ContentResolver contentResolver = context.getContentResolver();
        final Cursor cursor = contentResolver.query(uri, null, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        cursor.moveToFirst();
        String path = "";
        try {
            path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
        } catch (Exception ex) {
        }
        cursor.close();
        return path;
    }

    /**
     * Resolves path under rootpath. Success is judged by exists() after mkdirs rather than by the
     * return value of mkdirs, and anything already present at that path, file or directory,
     * returns true.
     */
    public static boolean createDirIfNotExists(final String path) {
        final File file = new File(Utils.rootpath, path);
        if (!file.exists()) {
            file.mkdirs();
            if (!file.exists()) {
                Log.e("Problem :: ", "Problem creating Image folder");
                return false;
            }
            Log.v("Done directory ", "Path - " + path);
        }
        return true;
    }

    /**
     * Children are deleted before their directory because File.delete fails on a non-empty
     * directory. A missing path is ignored.
     */
    public static void DeleteRecursive(final File file) {
        if (file.exists()) {
            if (file.isDirectory()) {
                final File[] listFiles = file.listFiles();
                for (int length = listFiles.length, i = 0; i < length; ++i) {
                    DeleteRecursive(listFiles[i]);
                }
            }
            file.delete();
        }
    }

    /**
     * Appends every entry of folder to IMAGEGALLARY, newest modified first, with no name filter.
     * Entries of 100 bytes or less are deleted instead of listed. If listFiles returns null, as
     * for a missing folder, the list is left unchanged.
     */
    public static void listAllFiles(final File folder) {
        final File[] listFiles = folder.listFiles();
        if (listFiles != null) {
            Arrays.sort(listFiles, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
            for (final File listedFile : listFiles) {
                final String absolutePath = listedFile.toString();
                final File imageFile = new File(absolutePath);
                if (imageFile.length() > 100L) {
                    Utils.IMAGEGALLARY.add(absolutePath);
                } else {
                    DeleteRecursive(imageFile);
                }
                System.out.println(absolutePath);
            }
        } else {
            System.out.println("Empty Folder");
        }
    }

    public static void listAllVideos(final File folder) {
        final File[] listFiles = folder.listFiles();
        if (listFiles != null) {
            try {
                // A RuntimeException from sorting is swallowed, so scanning continues with the
                // array in whatever order the sort left it.
                Arrays.sort(listFiles, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
            } catch (RuntimeException ex) {
            }
            for (final File listedFile : listFiles) {
                final String absolutePath = listedFile.toString();
                final File videoFile = new File(absolutePath);
                if (videoFile.length() > 256L) {
                    Utils.VIDEOGALLARY.add(absolutePath);
                } else {
                    DeleteRecursive(videoFile);
                    Log.i("Invalid Video", "Delete Video");
                }
                System.out.println(absolutePath);
            }
        } else {
            System.out.println("Empty Folder");
        }
    }

    public static void listAllAudios(final File folder) {
        // Only names ending in ".mp3" are listed. The match is case-sensitive, so ".MP3" files are
        // skipped.
        final File[] listFiles = folder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(final File dir, final String name) {
                return name.endsWith(".mp3");
            }
        });
        if (listFiles != null) {
            Arrays.sort(listFiles, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
            for (final File listedFile : listFiles) {
                final String absolutePath = listedFile.toString();
                final File audioFile = new File(absolutePath);
                if (audioFile.length() > 256L) {
                    Utils.AUDIOGALLARY.add(absolutePath);
                } else {
                    DeleteRecursive(audioFile);
                }
                System.out.println(absolutePath);
            }
        } else {
            System.out.println("Empty Folder");
        }
    }

    public static void SaveScreenShot(final Bitmap bitmap) {
        final File folder = new File(Utils.rootpath + "/VEditor/Images/");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // The name has one-second resolution, so two shots in the same second share a name and the
        // later one replaces the earlier.
        final File imageFile = new File(folder, String.format("SnapShot_" + new SimpleDateFormat("HH-mm-ss_dd-MM-yyyy").format(new Date()) + ".jpg"));
        if (imageFile.exists()) {
            imageFile.delete();
        }
        try {
            Utils.fileOutputStream = new FileOutputStream(imageFile);
            // Uses JPEG quality 80 of 100. Any exception is printed, and the image may then be
            // missing or partial.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, Utils.fileOutputStream);
            Utils.fileOutputStream.flush();
            Utils.fileOutputStream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void SaveBitmap(final Bitmap bitmap, final String folderPath, final String fileName) {
        // folderPath is appended to rootpath as text, so it needs its own leading separator, as in
        // "/VEditor/Images/".
        final File folder = new File(Utils.rootpath + folderPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        final File imageFile = new File(folder, fileName);
        if (imageFile.exists()) {
            imageFile.delete();
        }
        try {
            final FileOutputStream fileOutputStream = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static boolean isInternetAvailable(final Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            final NetworkInfo[] allNetworkInfo = connectivityManager.getAllNetworkInfo();
            if (allNetworkInfo != null) {
                for (final NetworkInfo networkInfo : allNetworkInfo) {
                    // Returns true as soon as any network reports CONNECTED. A missing
                    // connectivity service or network list gives false.
                    if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static void DisplayProgress(final Context context, final String title) {
        // The dialog is non-cancelable, so it stays until CloseProgress runs. A previous dialog is
        // not dismissed when this one replaces it.
        Utils.pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        Utils.pDialog.setTitleText(title);
        Utils.pDialog.setCancelable(false);
        Utils.pDialog.show();
    }

    public static void CloseProgress() {
        // The reference is kept after dismissing, so repeated calls dismiss the same dialog again.
        if (Utils.pDialog != null) {
            Utils.pDialog.dismiss();
        }
    }
}
