/*
 * loadPhotos fills photos with MediaStore image file paths, and PhotoAdapter shows them in a grid.
 * When a camera cell is shown at position 0, every photo index shifts by one. Taps toggle paths in
 * the static selectedPhotos, up to photoCount, and update the Done button. A camera shot is saved
 * through a MediaStore row and ticked once it appears in the reloaded list. onDone then opens the
 * arrange screen, clearing the activities above it.
 */
package melvinex.videomaker.slowmotion.videomaker.slideshow;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import melvinex.videomaker.slowmotion.R;
import melvinex.videomaker.slowmotion.videoeditor.cutter.Utils;

// Lists the device's images, newest first; the ticked ones go to the arrange screen (DynamicGridView):
// as selectedPhotos for a new slideshow, or as Utils.PhotoPickerSelect when its add button (Utils.SelectPick) asked for more.
public class PhotoPickerActivity extends Activity {
    /**
     * Intent extra: the most photos that may be ticked; 100 when absent.
     */
    public static final String EXTRA_MAX_COUNT = "MAX_COUNT";
    /**
     * Intent extra: when true, the grid starts with a camera cell; off when absent.
     */
    public static final String EXTRA_SHOW_CAMERA = "SHOW_CAMERA";
    /**
     * Request codes that tell the capture result apart from the permission result.
     */
    static final int REQ_CAMERA = 1;
    static final int REQ_CAMERA_PERMISSION = 2;
    /**
     * Static, so other screens can read the ticked paths after this activity finishes. onCreate
     * replaces it with a new list, so each visit starts with nothing ticked.
     */
    public static ArrayList<String> selectedPhotos = new ArrayList<String>();
    ArrayList<String> photos = new ArrayList<String>();
    int photoCount;
    boolean showCamera;
    /**
     * MediaStore row made for a capture in progress; cleared when its result arrives.
     */
    Uri cameraUri;
    Button btnDone;
    PhotoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_photo_picker);
        photoCount = getIntent().getIntExtra(EXTRA_MAX_COUNT, 100);
        showCamera = getIntent().getBooleanExtra(EXTRA_SHOW_CAMERA, false);
        selectedPhotos = new ArrayList<String>();
        loadPhotos();
        GridView gridView = findViewById(R.id.gvPickerPhotos);
        adapter = new PhotoAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the camera cell only when it is shown, and photo indices are
                // shifted down by one in that case.
                if (showCamera && position == 0) {
                    openCamera();
                } else {
                    toggle(photos.get(showCamera ? position - 1 : position));
                }
            }
        });
        btnDone = findViewById(R.id.btnPickerDone);
        btnDone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onDone();
            }
        });
        updateDone();
    }

    void loadPhotos() {
        photos.clear();
        // Reads only the file path column, newest first; rows without a path are skipped.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            while (cursor.moveToNext()) {
                String path = cursor.getString(column);
                if (path != null) {
                    photos.add(path);
                }
            }
            cursor.close();
        }
    }

    void toggle(String path) {
        // A ticked photo can always be unticked, even at the limit. A new one is refused with a
        // toast once photoCount are ticked.
        if (selectedPhotos.contains(path)) {
            selectedPhotos.remove(path);
        } else if (selectedPhotos.size() >= photoCount) {
            Toast.makeText(this, getString(R.string.picker_max_photos, photoCount), Toast.LENGTH_SHORT).show();
        } else {
            selectedPhotos.add(path);
        }
        // Rebinds the cells so the checkboxes match the list.
        adapter.notifyDataSetChanged();
        updateDone();
    }

    void updateDone() {
        btnDone.setText(getString(R.string.picker_done, selectedPhotos.size(), photoCount));
        // Done stays disabled while nothing is ticked, so onDone never runs with an empty
        // selection.
        btnDone.setEnabled(!selectedPhotos.isEmpty());
    }

    void onDone() {
        // Cleared in both modes, so it holds paths only when Utils.SelectPick is set.
        Utils.PhotoPickerSelect.clear();
        if (Utils.SelectPick) {
            Utils.PhotoPickerSelect.addAll(selectedPhotos);
        }
        // Reports success to a caller that started this picker for a result.
        setResult(RESULT_OK);
        Intent intent = new Intent(this, DynamicGridView.class);
        // If DynamicGridView is already in the task, the activities above it are closed instead of
        // a new copy being stacked on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    void openCamera() {
        // Without the permission, the capture starts from onRequestPermissionsResult once the user
        // grants it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            takePhoto();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQ_CAMERA_PERMISSION);
        }
    }

    void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Does nothing when no app on the device can take pictures.
        if (intent.resolveActivity(getPackageManager()) != null) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // An image row is inserted first so the camera app writes into it. The row is deleted
            // again if the capture is cancelled.
            cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            startActivityForResult(intent, REQ_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denial, or any other request code, goes to the default handling; no message is shown.
        if (requestCode == REQ_CAMERA_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePhoto();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_CAMERA && cameraUri != null) {
            if (resultCode == RESULT_OK) {
                // Finds the new photo's file path from its content Uri, then reloads the list so
                // the photo appears in the grid.
                String path = Utils.getRealPathFromURI(this, cameraUri);
                loadPhotos();
                // Ticks the new photo through toggle, so the limit still applies. Otherwise the
                // grid is only refreshed for the reloaded list.
                if (photos.contains(path) && !selectedPhotos.contains(path)) {
                    toggle(path);
                } else {
                    adapter.notifyDataSetChanged();
                }
            } else {
                // A cancelled or failed capture removes the row inserted in takePhoto.
                getContentResolver().delete(cameraUri, null, null);
            }
            cameraUri = null;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    class PhotoAdapter extends BaseAdapter {
        public int getCount() {
            // One extra cell when the camera is shown.
            return photos.size() + (showCamera ? 1 : 0);
        }

        public Object getItem(int position) {
            // Null marks the camera cell, which getView checks for.
            return showCamera && position == 0 ? null : photos.get(showCamera ? position - 1 : position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.item_photo_picker, parent, false);
            // Each cell is a third of the screen width tall.
            int size = getResources().getDisplayMetrics().widthPixels / 3;
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
            ImageView imageView = view.findViewById(R.id.ivPickerPhoto);
            CheckBox checkBox = view.findViewById(R.id.cbPickerPhoto);
            String path = (String) getItem(position);
            if (path == null) {
                // Cancels any Glide load still pending on a recycled view, so a late photo cannot
                // replace the camera icon.
                Glide.with(PhotoPickerActivity.this).clear(imageView);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setImageResource(android.R.drawable.ic_menu_camera);
                imageView.setContentDescription(getString(R.string.picker_camera));
                checkBox.setVisibility(View.GONE);
            } else {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setContentDescription(null);
                // Glide decodes the file off the main thread and replaces any earlier load into
                // this recycled ImageView.
                Glide.with(PhotoPickerActivity.this).load(new File(path)).into(imageView);
                checkBox.setVisibility(View.VISIBLE);
                // The tick is read from the list on every bind, so recycled views show the right
                // state.
                checkBox.setChecked(selectedPhotos.contains(path));
            }
            return view;
        }
    }
}
