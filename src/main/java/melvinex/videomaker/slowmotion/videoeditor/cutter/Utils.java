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
    public static String rootpath;
    public static ArrayList<String> PhotoPickerSelect = new ArrayList<String>();
    public static int PHOTOSSSSS;
    public static FileOutputStream fileOutputStream;
    public static final String PREF_FILE = APP_NAME + "_PREF";
    public static String PREF_GCMTOKEN = "PREF_GCMTOKEN";
    private static SharedPreferences sharedPreferences = null;
    public static SweetAlertDialog pDialog;

    public static void openPref(Context ctx) {
        sharedPreferences = ctx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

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
        prefsPrivateEditor.commit();
        sharedPreferences = null;
    }


    public static String milliSecondsToTimer(final long n) {
        final int n2 = (int) (n / 3600000L);
        final long n3 = n % 3600000L;
        final int n4 = (int) n3 / 60000;
        final int n5 = (int) (n3 % 60000L / 1000L);
        String string = "";
        if (n2 > 0) {
            string = n2 + ":";
        }
        String string2;
        if (n4 < 10) {
            string2 = "0" + n4;
        } else {
            string2 = "" + n4;
        }
        final String s = string + string2 + ":";
        String string3;
        if (n5 < 10) {
            string3 = "0" + n5;
        } else {
            string3 = "" + n5;
        }
        return s + string3;
    }

    public static String milliSecondsToTimerReverse(final long n) {
        final int n2 = (int) (n / 3600000L);
        final long n3 = n % 3600000L;
        final int n4 = (int) n3 / 60000;
        final int n5 = (int) (n3 % 60000L / 1000L);
        String string = "";
        if (n2 > 0) {
            string = n2 + ":";
        }
        String string2;
        if (Math.abs(n4) < 10) {
            string2 = "0" + n4;
        } else {
            string2 = "" + n4;
        }
        final String s = string + string2 + ":";
        String string3;
        if (Math.abs(n5) < 10) {
            string3 = "0" + n5;
        } else {
            string3 = "" + n5;
        }
        return s + string3;
    }

    public int getProgressPercentage(final long n, final long n2) {
        final double n3 = (int) (n / 1000L);
        final double n4 = (int) (n2 / 1000L);
        Double.isNaN(n3);
        Double.isNaN(n4);
        Double.isNaN(n3);
        Double.isNaN(n4);
        return Double.valueOf(n3 / n4 * 100.0).intValue();
    }

    public int progressToTimer(final int n, final int n2) {
        final double n3 = n;
        final double n4 = n2 / 1000;
        Double.isNaN(n3);
        Double.isNaN(n4);
        Double.isNaN(n3);
        Double.isNaN(n4);
        return (int) (n3 / 100.0 * n4) * 1000;
    }

    public static String getRealPathFromURI(final Context context, final Uri uri) {
        final ContentResolver applicationContext = context.getContentResolver();
        final Cursor query = applicationContext.query(uri, null, null, null, null);
        if (query == null) {
            return uri.getPath();
        }
        query.moveToFirst();
        String string = "";
        try {
            string = query.getString(query.getColumnIndex(MediaStore.MediaColumns.DATA));
        } catch (Exception ex) {
        }
        query.close();
        return string;
    }

    public static boolean createDirIfNotExists(final String s) {
        final File file = new File(Utils.rootpath, s);
        if (!file.exists()) {
            file.mkdirs();
            if (!file.exists()) {
                Log.e("Problem :: ", "Problem creating Image folder");
                return false;
            }
            Log.v("Done directory ", "Path - " + s);
        }
        return true;
    }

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

    public static void listAllFiles(final File file) {
        final File[] listFiles = file.listFiles();
        if (listFiles != null) {
            Arrays.sort(listFiles, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
            for (final File file2 : listFiles) {
                final String absolutePath = file2.toString();
                final File file3 = new File(absolutePath);
                if (file3.length() > 100L) {
                    Utils.IMAGEGALLARY.add(absolutePath);
                } else {
                    DeleteRecursive(file3);
                }
                System.out.println(absolutePath);
            }
        } else {
            System.out.println("Empty Folder");
        }
    }

    public static void listAllVideos(final File file) {
        final File[] listFiles = file.listFiles();
        if (listFiles != null) {
            try {
                Arrays.sort(listFiles, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
            } catch (RuntimeException ex) {
            }
            for (final File file2 : listFiles) {
                final String absolutePath = file2.toString();
                final File file3 = new File(absolutePath);
                if (file3.length() > 256L) {
                    Utils.VIDEOGALLARY.add(absolutePath);
                } else {
                    DeleteRecursive(file3);
                    Log.i("Invalid Video", "Delete Video");
                }
                System.out.println(absolutePath);
            }
        } else {
            System.out.println("Empty Folder");
        }
    }

    public static void listAllAudios(final File file) {
        final File[] listFiles = file.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(final File file, final String s) {
                return s.endsWith(".mp3");
            }
        });
        if (listFiles != null) {
            Arrays.sort(listFiles, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
            for (final File file2 : listFiles) {
                final String absolutePath = file2.toString();
                final File file3 = new File(absolutePath);
                if (file3.length() > 256L) {
                    Utils.AUDIOGALLARY.add(absolutePath);
                } else {
                    DeleteRecursive(file3);
                }
                System.out.println(absolutePath);
            }
        } else {
            System.out.println("Empty Folder");
        }
    }

    public static void SaveScreenShot(final Bitmap bitmap) {
        final File file = new File(Utils.rootpath + "/VEditor/Images/");
        if (!file.exists()) {
            file.mkdirs();
        }
        final File file2 = new File(file, String.format("SnapShot_" + new SimpleDateFormat("HH-mm-ss_dd-MM-yyyy").format(new Date()) + ".jpg"));
        if (file2.exists()) {
            file2.delete();
        }
        try {
            Utils.fileOutputStream = new FileOutputStream(file2);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, Utils.fileOutputStream);
            Utils.fileOutputStream.flush();
            Utils.fileOutputStream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void SaveBitmap(final Bitmap bitmap, final String s, final String s2) {
        final File file = new File(Utils.rootpath + s);
        if (!file.exists()) {
            file.mkdirs();
        }
        final File file2 = new File(file, s2);
        if (file2.exists()) {
            file2.delete();
        }
        try {
            final FileOutputStream fileOutputStream = new FileOutputStream(file2);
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
                    if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static void DisplayProgress(final Context context, final String s) {
        Utils.pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        Utils.pDialog.setTitleText(s);
        Utils.pDialog.setCancelable(false);
        Utils.pDialog.show();
    }

    public static void CloseProgress() {
        if (Utils.pDialog != null) {
            Utils.pDialog.dismiss();
        }
    }
}
