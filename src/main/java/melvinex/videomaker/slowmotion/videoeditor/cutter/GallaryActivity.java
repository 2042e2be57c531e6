/*
 * Shows the device's videos from MediaStore, newest first, in a ListView, and lets the user record
 * a new clip with the system camera app. A tapped or freshly recorded file's path goes to
 * EditorActivity inside the AppManage interstitial callback; when NewMergeVideoActivity.addvideo
 * is set, a tapped video goes to Mp3Activity instead. On API 23 and up, the list query waits for
 * storage permission and capture waits for camera and audio permission, so both flows can resume
 * from onRequestPermissionsResult. The list adapter and click listener share videoCursor, moving
 * it to their row before each read, and onDestroy closes it.
 */
package melvinex.videomaker.slowmotion.videoeditor.cutter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.pesonal.adsdk.AppManage;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import melvinex.videomaker.slowmotion.R;

public class GallaryActivity extends Activity {
    SharedPreferences prefs;
    private Uri fileUri;
    ImageView cap_view;
    /**
     * The only type getOutputMediaFile accepts; any other value makes it return null.
     */
    public static final int MEDIA_TYPE_VIDEO = 3;
    /**
     * Set just before the capture intent launches and read back in onActivityResult on API 23 and
     * up, where the path is taken from here rather than from the result intent.
     */
    String filepath;
    /**
     * These request codes must stay distinct, because onRequestPermissionsResult and
     * onActivityResult choose their branch by them.
     */
    int REQ_EXTERNAL = 4;
    int REQ_TAKE_VIDEO = 2, REQ_TAKE_VIDEO_PER = 101;

    private View mLayout;

    ListView videolist;
    ImageView thumbImage;
    /**
     * One cursor shared by getView and the click listener, each repositioning it with
     * moveToPosition before reading, so no code may rely on where it was left.
     */
    public Cursor videoCursor;
    /**
     * Scratch column index, overwritten before every read.
     */
    public int videoColumnIndex;
    String thumbPath;
    VideoListAdapter adapter;

    public GallaryActivity() {
        new Handler();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_gallary);

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        AppManage.getInstance(GallaryActivity.this).loadintertialads(this, "", AppManage.FACEBOOK_I1);

        cap_view = findViewById(R.id.cap_video);
        mLayout = findViewById(R.id.gallary_activity);
        cap_view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Below API 23 there are no runtime permissions, so capture starts at once; from
                // 23 showCamera checks camera and audio grants first.
                if (Build.VERSION.SDK_INT < 23) {
                    try {
                        checkCameraHardware(getApplicationContext());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        showCamera();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // The list is queried only once storage can be read; otherwise initialization runs later
        // from the REQ_EXTERNAL branch of onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT < 23) {
            initialization();
        } else {
            if (ContextCompat.checkSelfPermission(GallaryActivity.this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestexternalPermission();
            } else {
                initialization();
            }
        }

        onBackAeroPressed();

        Utils.forAct = false;
    }

    /**
     * The editor is started only from the callback handed to show_INTERSTIAL, so it opens when
     * AppManage invokes that callback; the path travels under the "videofilename" extra.
     */
    public void intentEditor(final String strpath) {
        AppManage.getInstance(GallaryActivity.this).show_INTERSTIAL(GallaryActivity.this, new AppManage.MyCallback() {

            @Override
            public void callbackCall() {
                Intent intent = new Intent(
                        GallaryActivity.this, EditorActivity.class);
                intent.putExtra("videofilename", strpath);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(intent);
            }
        }, AppManage.FACEBOOK);
    }

    /**
     * Builds DCIM/MyVideo/VID_<yyyyMMdd_HHmmss>.mp4 but does not create the file itself; returns
     * null if the folder is missing and cannot be made, or if type is not MEDIA_TYPE_VIDEO.
     */
    private static File getOutputMediaFile(int type) {
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "MyVideo");

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            } else
                mediaStorageDir.mkdirs();
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date());
        File mediaFile;

        if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "VID_" + timeStamp + ".mp4");
        } else {
            return null;
        }
        return mediaFile;
    }

    /**
     * Array order matters: the REQ_EXTERNAL branch tests grantResults[1], which is the
     * READ_EXTERNAL_STORAGE entry here.
     */
    private void requestexternalPermission() {
        ActivityCompat.requestPermissions(GallaryActivity.this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                REQ_EXTERNAL);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Camera branch: needs exactly two results and tests only index 0, the CAMERA grant; on
        // success capture resumes through checkCameraHardware.
        if (requestCode == REQ_TAKE_VIDEO_PER) {
            if (grantResults.length == 2
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    checkCameraHardware(getApplicationContext());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                Snackbar.make(mLayout, R.string.permissions_not_granted,
                        Snackbar.LENGTH_SHORT).show();
            }
        } else if (requestCode == REQ_EXTERNAL) {
            // Index 1 is the read-storage grant from requestexternalPermission; a denial leaves
            // the list empty and only shows the snackbar.
            if (grantResults.length == 2
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                initialization();
            } else {
                Snackbar.make(mLayout, R.string.permissions_not_granted,
                        Snackbar.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions,
                    grantResults);
        }
    }

    /**
     * Both CAMERA and RECORD_AUDIO must already be granted; otherwise permission is requested and
     * the flow continues in onRequestPermissionsResult.
     */
    public void showCamera() throws IOException {
        if (ContextCompat.checkSelfPermission(GallaryActivity.this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(GallaryActivity.this,
                Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            checkCameraHardware(getApplicationContext());
        } else {
            requestCameraPermission();
        }
    }

    private void requestCameraPermission() {
        ActivityCompat.requestPermissions(GallaryActivity.this,
                new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO}, REQ_TAKE_VIDEO_PER);
    }

    /**
     * Does nothing if no app handles ACTION_VIDEO_CAPTURE or no output file can be named;
     * otherwise it records the target path before launching so the result handler can find it.
     */
    private void dispatchNTakeVideoIntent() throws IOException {
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (takeVideoIntent.resolveActivity(getPackageManager()) != null) {

            File photoFile = getOutputMediaFile(MEDIA_TYPE_VIDEO);
            if (photoFile != null) {
                filepath = photoFile.getAbsolutePath();
                // Below API 23 a plain file Uri is passed; from 23 a FileProvider content Uri is
                // used, whose authority string must match the app's FileProvider declaration.
                if (Build.VERSION.SDK_INT < 23) {
                    fileUri = Uri.fromFile(photoFile);
                    takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                } else {
                    fileUri = FileProvider.getUriForFile(GallaryActivity.this,
                            "melvinex.videomaker.slowmotion.fileprovider", photoFile);
                    // setFlags replaces any flags on the intent; the read grant lets the capture
                    // app open the content Uri.
                    takeVideoIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                }
                startActivityForResult(takeVideoIntent, REQ_TAKE_VIDEO);
            }
        }
    }

    /**
     * Returns false without launching anything when the device reports no camera; the callers
     * ignore the return value.
     */
    public boolean checkCameraHardware(Context context) throws IOException {
        if (context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {

            dispatchNTakeVideoIntent();

            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed captures, and any other request code, are ignored.
        if (resultCode == RESULT_OK && requestCode == REQ_TAKE_VIDEO) {
            try {
                String strpath;
                if (Build.VERSION.SDK_INT < 23) {
                    // Prefers the Uri the camera app returns and falls back to fileUri; getPath
                    // turns that file Uri into the filesystem path.
                    Uri fileurl = data == null || data.getData() == null ? fileUri : data.getData();
                    strpath = fileurl.getPath();
                } else {
                    strpath = filepath;
                }
                intentEditor(strpath);
            } catch (NullPointerException e) {
                Toast.makeText(getApplicationContext(),
                        R.string.error_file_not_exist, Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Queries six MediaStore video columns sorted by DATE_MODIFIED descending. The adapter and
     * click listener are attached only when the cursor is non-null and has at least one row, so an
     * empty library leaves the ListView without an adapter.
     */
    public void initialization() {
        System.gc();

        String[] proj = {MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.DATE_MODIFIED};
        videoCursor = getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, null, null,
                MediaStore.Video.Media.DATE_MODIFIED + " DESC");

        if (videoCursor != null) {
            if (videoCursor.moveToFirst()) {
                adapter = new VideoListAdapter(getApplicationContext());
                videolist = findViewById(R.id.PhoneVideoList);
                videolist.setAdapter(adapter);
                videolist
                        .setOnItemClickListener(videogridlistener);
            }

        }
    }

    /**
     * Each row mirrors one cursor row; getItem and getItemId both return the position itself.
     */
    public class VideoListAdapter extends BaseAdapter {
        private Context vContext;

        public VideoListAdapter(Context c) {
            vContext = c;

        }

        public int getCount() {
            return videoCursor.getCount();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a fresh row on every call without using convertView, moves the shared cursor to
         * this position, and reads the path, display name and size.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            float videosize;
            LayoutInflater li = LayoutInflater.from(vContext);
            View v = li.inflate(R.layout.list_native_ads, null);
            try {
                String tmpTitle;
                TextView txttitle = v.findViewById(R.id.txtTitle);
                TextView txttSize = v.findViewById(R.id.txtSize);

                thumbImage = v.findViewById(R.id.imgIcon);
                videoColumnIndex = videoCursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                videoCursor.moveToPosition(position);
                thumbPath = videoCursor.getString(videoColumnIndex);

                videoColumnIndex = videoCursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
                videoCursor.moveToPosition(position);
                tmpTitle = videoCursor.getString(videoColumnIndex);
                // A name over 26 characters is cut to its first 25 plus "...": a 30-character name
                // shows 25 characters and the dots, while one of exactly 26 shows in full.
                if (tmpTitle.length() > 26)
                    txttitle.setText(tmpTitle.substring(0, 25) + "...");
                else
                    txttitle.setText(tmpTitle);

                videoColumnIndex = videoCursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
                videoCursor.moveToPosition(position);
                // Integer division runs on the long before the float conversion, so KB is
                // truncated: 5,000,000 bytes gives 4882, which is at least 1024, so 4882/1024 ≈
                // 4.77 prints "4MB"; 500,000 bytes gives "488KB".
                videosize = (Long.parseLong(videoCursor
                        .getString(videoColumnIndex))) / 1024;
                if (videosize < 1024)
                    txttSize.setText((int) (videosize) + "KB");
                else {
                    videosize = videosize / 1024;
                    txttSize.setText((int) (videosize) + "MB");
                }
                // Glide loads the thumbnail straight from the file path, with the loading drawable
                // shown until it arrives.
                Glide.with(vContext).load(thumbPath).placeholder(R.drawable.loading_indicator).into(thumbImage);

            } catch (RuntimeException runtimeException) {
            }

            return v;
        }

        /**
         * Every position is its own view type, so getItemViewType stays below getViewTypeCount as
         * long as the cursor count is unchanged; the count is at least one, because the adapter is
         * only set after moveToFirst succeeds.
         */
        @Override
        public int getViewTypeCount() {
            return videoCursor.getCount();
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }
    }

    /**
     * Resolves the tapped row to its file path through the shared cursor and routes it by
     * NewMergeVideoActivity.addvideo, or removes the entry when the file no longer exists.
     */
    private AdapterView.OnItemClickListener videogridlistener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View v, int position,
                                long id) {

            System.gc();
            videoColumnIndex = videoCursor
                    .getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            videoCursor.moveToPosition(position);
            String filename = videoCursor.getString(videoColumnIndex);
            if (new File(filename).exists()) {
                // In merge mode this screen finishes after handing the path to Mp3Activity, so
                // back navigation will not return here.
                if (NewMergeVideoActivity.addvideo) {
                    Intent pickerIntent = new Intent(GallaryActivity.this,
                            Mp3Activity.class);
                    pickerIntent.putExtra("videofilename", filename);
                    pickerIntent.putExtra("position", 13);
                    pickerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    startActivity(pickerIntent);

                    finish();
                    overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                } else {
                    intentEditor(filename);
                }
            } else {
                // the file is gone from disk, so drop its stale MediaStore entry
                getContentResolver().delete(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Video.Media._ID
                                + "="
                                + videoCursor.getInt(videoCursor
                                .getColumnIndexOrThrow(MediaStore.Video.Media._ID)),
                        null);
                adapter.notifyDataSetChanged();
                Toast.makeText(
                        GallaryActivity.this.getApplicationContext(),
                        R.string.error_file_not_exist,
                        Toast.LENGTH_SHORT).show();
            }

        }
    };

    /**
     * Back finishes with the reverse slide animation instead of the default transition.
     */
    @Override
    public void onBackPressed() {
        intentMain();
    }

    public void intentMain() {
        finish();
        overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
    }

    /**
     * Makes the header's R.id.imgicon view act like the back button.
     */
    public void onBackAeroPressed() {
        findViewById(R.id.imgicon)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The cursor is closed only here, because the adapter and click listener read it for as long
     * as the activity lives.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (videoCursor != null) {
            videoCursor.close();
        }
    }
}
