package melvinex.videomaker.slowmotion.activity;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;

import melvinex.videomaker.slowmotion.R;
import melvinex.videomaker.slowmotion.model.MusicInfo;

public class BaseActivity extends AppCompatActivity {

    private static Typeface appFont;

    private Typeface getAppFont() {
        if (appFont == null) {
            appFont = Typeface.createFromAsset(getAssets(), "fonts/SEGOEUI.TTF");
        }
        return appFont;
    }

    public void setMyFont(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(getAppFont());
            } else if (child instanceof ViewGroup) {
                setMyFont((ViewGroup) child);
            }
        }
    }

    public Typeface setBoldFont() {
        return Typeface.create(getAppFont(), Typeface.BOLD);
    }

    public String makeAppFolder(String name) {
        File folder = new File(Environment.getExternalStorageDirectory(), name);
        folder.mkdirs();
        return folder.getAbsolutePath();
    }

    public String makeSubAppFolder(String parent, String name) {
        File folder = new File(parent, name);
        folder.mkdirs();
        return folder.getAbsolutePath();
    }

    /** Takes an absolute path; a bare name still means a file of the app's private files. */
    @Override
    public boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        if (!path.startsWith(File.separator)) {
            return super.deleteFile(path);
        }
        return new File(path).delete();
    }

    public void deleteVideoContentUri(Context context, File file) {
        context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media.DATA + "=?", new String[]{file.getAbsolutePath()});
    }

    public static Uri getVideoContentUri(Context context, File file) {
        String filePath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID}, MediaStore.Video.Media.DATA + "=?",
                new String[]{filePath}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                    return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                }
            } finally {
                cursor.close();
            }
        }
        if (!file.exists()) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, filePath);
        values.put(MediaStore.Video.Media.TITLE, file.getName());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.SIZE, file.length());
        values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        return context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    public Integer[] getFilterImages() {
        return new Integer[]{R.drawable.filter_1, R.drawable.filter_2, R.drawable.filter_3, R.drawable.filter_4};
    }

    public String[] getFilterName() {
        return new String[]{"Filter 1", "Filter 2", "Filter 3", "Filter 4"};
    }

    /** Same "unlockFilter" preferences as VideoFilterActivity.storeArray; a filter never stored counts as unlocked. */
    public boolean[] getUnLockedFilter() {
        SharedPreferences pref = getSharedPreferences("unlockFilter", MODE_PRIVATE);
        boolean[] array = new boolean[getFilterImages().length];
        for (int i = 0; i < array.length; i++) {
            array[i] = pref.getBoolean("unlockFilter_" + i, true);
        }
        return array;
    }

    public ArrayList<MusicInfo> getAudioFiles(Context context) {
        ArrayList<MusicInfo> audioList = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION},
                null, null, MediaStore.Audio.Media.TITLE + " ASC");
        if (cursor == null) {
            return audioList;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                if (name == null) {
                    name = new File(path).getName();
                }
                long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                audioList.add(new MusicInfo(path, name, duration));
            }
        } finally {
            cursor.close();
        }
        return audioList;
    }
}
