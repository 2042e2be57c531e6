/*
 * Lets the user arrange a set of chosen photo paths in a three-column drag-and-drop grid, then
 * turns them into screen-sized slide frames. The working list lives in the static
 * Utils.SelectedItem, which onCreate builds by merging paths from a share intent, the picker's
 * selection and the shared Utils.PhotoPickerSelect list, minus the paths in Utils.DeleteItem.
 * Dragging in the grid reorders that list and dropping on the delete zone removes entries, so the
 * static list always reflects what the grid shows. The Done, Add and Back buttons each check
 * storage permissions first. Done then runs a background task that scales, rotates, blurs and
 * saves every photo as a numbered JPEG before opening SlideShowImageActivity.
 */
package melvinex.videomaker.slowmotion.videomaker.slideshow;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.LevelListDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.io.FilenameUtils;

import melvinex.videomaker.slowmotion.R;
import melvinex.videomaker.slowmotion.Splesh.MainActivity;
import melvinex.videomaker.slowmotion.videoeditor.cutter.Utils;
import melvinex.videomaker.slowmotion.videomaker.slideshow.common.BlurEffect;
import melvinex.videomaker.slowmotion.videomaker.slideshow.dynamicView.DeleteZone;
import melvinex.videomaker.slowmotion.videomaker.slideshow.dynamicView.DragController;
import melvinex.videomaker.slowmotion.videomaker.slideshow.dynamicView.DynGridView;
import melvinex.videomaker.slowmotion.videomaker.slideshow.dynamicView.DynGridViewAdapter;
import melvinex.videomaker.slowmotion.videomaker.slideshow.dynamicView.DynGridViewItemData;
import melvinex.videomaker.slowmotion.videomaker.slideshow.utils.PhotoPickerIntent;

/**
 * The activity is its own click listener for the toolbar buttons and its own grid listener, so the
 * drag, reorder and delete callbacks of DynGridView arrive in the methods below.
 */
public class DynamicGridView extends Activity implements View.OnClickListener, DynGridView.DynGridViewListener {
    public static Activity act;
    public static boolean pickvalue;
    public static DynamicGridView Actvity;
    SharedPreferences prefs;
    /**
     * Request code for the storage permission prompt; onRequestPermissionsResult matches it
     * through the literal case 10, so both values must change together.
     */
    int REQ_EXTERNAL = 10;
    /**
     * The same list instance is handed to every DynGridViewItemData created in onCreate.
     */
    ArrayList<String> createbitmap = new ArrayList();
    /**
     * Paths the user dropped on the delete zone while this instance was showing; Utils.DeleteItem
     * receives the same paths.
     */
    ArrayList<String> delete = new ArrayList();
    DynGridView gridView = null;
    ArrayList<Uri> imageUris = new ArrayList();
    ArrayList<DynGridViewItemData> itemList = null;
    DeleteZone mDeleteZone = null;
    boolean mToggleScroll = false;
    DynGridViewAdapter m_gridviewAdapter = null;
    public String timeStamp;
    /**
     * Remembers which button asked for permission (1 is Done, 2 is Add, 3 is Back), so the
     * permission callback can resume that action after the user answers.
     */
    int clickevent;
    /**
     * Edge length in pixels of each grid cell, set in onCreate to one third of the screen width.
     */
    private int imageSize;

    /**
     * Captures the creation time as text such as hours-minutes-seconds followed by day-month-year.
     */
    public DynamicGridView() {
        Date now = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH-mm-ss_dd-MM-yyyy");
        timeStamp = simpleDateFormat.format(now);
    }

    /**
     * Builds the whole layout in code: a top toolbar, a bottom bar, the grid between them and a
     * delete zone above the bottom bar. It then merges the incoming paths into Utils.SelectedItem
     * and binds one grid item to each path.
     */
    public void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        act = Actvity;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        // Three columns of square cells fill the width; on a 1080-pixel-wide screen each cell is
        // 360 by 360 pixels.
        imageSize = metrics.widthPixels / 3;
        RelativeLayout layout = new RelativeLayout(this);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(layout);
        RelativeLayout toolbar = new RelativeLayout(this);
        // These numeric ids serve the RelativeLayout rules, and the buttons' ids (102, 104, 105)
        // are the values onClick compares against.
        toolbar.setId(101);
        toolbar.setPadding(6, 6, 6, 6);
        RelativeLayout.LayoutParams toolpara = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50.0f, getResources().getDisplayMetrics()));
        toolpara.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layout.addView(toolbar, toolpara);
        ImageButton backbutton = new ImageButton(this);
        backbutton.setId(105);
        backbutton.setOnClickListener(this);
        backbutton.setBackgroundResource(R.drawable.backaero);
        backbutton.setPadding(10, 10, 10, 10);
        RelativeLayout.LayoutParams buton = new RelativeLayout.LayoutParams(
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28.0f, getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28.0f, getResources().getDisplayMetrics()));
        buton.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, getResources().getDisplayMetrics()), 1, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0f, getResources().getDisplayMetrics()), 1);
        buton.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        buton.addRule(RelativeLayout.CENTER_VERTICAL);
        toolbar.addView(backbutton, buton);
        toolbar.setBackgroundColor(Color.rgb(255, 0, 0));
        TextView title = new TextView(this);
        title.setText(getResources().getString(R.string.lbl_arrange_photo));
        title.setTextAppearance(this, R.style.ToolbarText);
        title.setTextColor(Color.rgb(255, 255, 255));
        title.setTypeface(Typeface.create("arial", Typeface.BOLD));
        RelativeLayout.LayoutParams textparam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textparam.addRule(RelativeLayout.RIGHT_OF, backbutton.getId());
        textparam.addRule(RelativeLayout.CENTER_VERTICAL);
        textparam.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, getResources().getDisplayMetrics()), 0, 0, 0);
        toolbar.addView(title, textparam);
        ImageButton done = new ImageButton(this);
        done.setId(102);
        done.setOnClickListener(this);
        done.setBackgroundResource(R.drawable.done);
        RelativeLayout.LayoutParams doneparam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        doneparam.setMargins(0, 0, 3, 0);
        doneparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        doneparam.addRule(RelativeLayout.CENTER_VERTICAL);
        toolbar.addView(done, doneparam);
        ImageButton add = new ImageButton(this);
        add.setId(104);
        add.setOnClickListener(this);
        add.setBackgroundResource(R.drawable.addpic);
        RelativeLayout.LayoutParams addparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addparams.setMargins(10, 10, 5, 10);
        addparams.addRule(RelativeLayout.LEFT_OF, done.getId());
        addparams.addRule(RelativeLayout.CENTER_VERTICAL);
        toolbar.addView(add, addparams);
        RelativeLayout bottomToolbar = new RelativeLayout(this);
        bottomToolbar.setId(103);
        RelativeLayout.LayoutParams bottombar = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bottombar.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout.addView(bottomToolbar, bottombar);
        bottomToolbar.setBackgroundColor(Color.rgb(255, 0, 0));
        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).addRule(RelativeLayout.CENTER_IN_PARENT);
        LinearLayout linLay = new LinearLayout(this);
        linLay.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        linLay.setOrientation(LinearLayout.VERTICAL);
        gridView = new DynGridView(this);
        RelativeLayout.LayoutParams gridparam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        gridparam.addRule(RelativeLayout.ABOVE, bottomToolbar.getId());
        gridparam.addRule(RelativeLayout.BELOW, toolbar.getId());
        layout.addView(gridView, gridparam);
        RelativeLayout deleteZoneLayout = new RelativeLayout(this);
        deleteZoneLayout.setId(106);
        // Alpha 0 makes the delete zone's container fully transparent, so only the trash icon
        // shows over the grid.
        deleteZoneLayout.setBackgroundColor(Color.argb(0, 255, 255, 255));
        deleteZoneLayout.setPadding(6, 6, 6, 6);
        // The height of 70 and the icon size of 60 below are raw pixels, not dp, so they look
        // smaller on denser screens.
        RelativeLayout.LayoutParams deleteZoneLayoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 70);
        deleteZoneLayoutParam.addRule(RelativeLayout.ABOVE, bottomToolbar.getId());
        layout.addView(deleteZoneLayout, deleteZoneLayoutParam);
        mDeleteZone = new DeleteZone(this);
        // Both level ranges map to the same drawable, so the trash icon looks the same whatever
        // level DeleteZone sets.
        LevelListDrawable trash_lid = new LevelListDrawable();
        trash_lid.addLevel(0, 1, getResources().getDrawable(R.drawable.delete_btn));
        trash_lid.addLevel(1, 2, getResources().getDrawable(R.drawable.delete_btn));
        mDeleteZone.setImageDrawable(trash_lid);
        RelativeLayout.LayoutParams deleteZoneParam = new RelativeLayout.LayoutParams(60, 60);
        deleteZoneParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        deleteZoneParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        deleteZoneParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, gridView.getId());
        deleteZoneLayout.addView(mDeleteZone, deleteZoneParam);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        String action = intent.getAction();
        // A single shared image: the MediaStore DATA column is read to turn the content URI into a
        // file path.
        if (Intent.ACTION_SEND.equals(action) && bundle.containsKey(Intent.EXTRA_STREAM)) {
            Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (imageUri != null) {
                String[] filePathColumn = new String[]{MediaStore.Images.Media.DATA};
                Cursor cursor = this.getContentResolver().query(imageUri, filePathColumn, null, null, null);
                if (cursor == null) {
                    Utils.PhotoPickerSelect.add(imageUri.getPath());
                } else {
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        String picturePath = cursor.getString(columnIndex);
                        Utils.PhotoPickerSelect.add(picturePath);
                    }
                    cursor.close();
                }
            }
        }

        // Several shared images arrive together; each one is resolved the same way as the single
        // case, but only paths that end in an image extension are kept.
        if (Intent.ACTION_SEND_MULTIPLE.equals(action) && bundle.containsKey(Intent.EXTRA_STREAM)) {
            imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (imageUris != null) {
                for (Uri uri : imageUris) {
                    String path = uri.getPath();
                    String[] filePathColumn = new String[]{MediaStore.Images.Media.DATA};
                    Cursor cursor = this.getContentResolver().query(uri, filePathColumn, null, null, null);
                    if (cursor == null) {
                        File file = new File(path);
                        String extension = FilenameUtils.getExtension(file.getName());
                        // The comparison is exact, so only the six listed spellings pass; an
                        // extension such as "Jpg" or "webp" is dropped without notice.
                        if (extension.equals("jpg") || extension.equals("jpeg") || extension.equals("JPG") || extension.equals("JPEG") || extension.equals("PNG") || extension.equals("png")) {
                            Utils.PhotoPickerSelect.add(path);
                        }
                    } else {
                        if (cursor.moveToFirst()) {
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            String picturePath = cursor.getString(columnIndex);
                            File file = new File(picturePath);
                            String extension = FilenameUtils.getExtension(file.getName());
                            if (extension.equals("jpg") || extension.equals("jpeg") || extension.equals("JPG") || extension.equals("JPEG") || extension.equals("PNG") || extension.equals("png")) {
                                Utils.PhotoPickerSelect.add(picturePath);
                            }

                        }
                        cursor.close();
                    }
                }
            }
        }

        // When the picker was not opened from this screen, Utils.SelectedItem is made to point at
        // the picker's own list, so later changes here also change
        // PhotoPickerActivity.selectedPhotos.
        if (!Utils.SelectPick) {
            Utils.SelectedItem = PhotoPickerActivity.selectedPhotos;
        }
        // A path already in the list is not added a second time; it sets Utils.check and shows a
        // toast for each repeat.
        for (int i = 0; i < Utils.PhotoPickerSelect.size(); i++) {
            String newimage = Utils.PhotoPickerSelect.get(i);
            if (Utils.SelectedItem.contains(newimage)) {
                Utils.check = true;
                Toast.makeText(getApplicationContext(), R.string.toast_some_pic_add, Toast.LENGTH_SHORT).show();
            } else {
                Utils.SelectedItem.add(newimage);
            }

        }
        // Removes paths the user deleted earlier, so they stay out even when the picker still
        // reports them as selected.
        for (int i = 0; i < Utils.DeleteItem.size(); i++) {
            String delete = Utils.DeleteItem.get(i);
            if (Utils.SelectedItem.contains(delete)) {
                Utils.SelectedItem.remove(delete);
            }
        }
        itemList = new ArrayList<DynGridViewItemData>();
        // Each item gets its position and path, and all items share Utils.SelectedItem. The
        // position is what later lets onItemsChanged and onItemDeleted look paths up by index.
        for (int i = 0; i < Utils.SelectedItem.size(); i++) {
            itemList.add(new DynGridViewItemData(imageSize, imageSize, 30, R.drawable.item2, Utils.SelectedItem, i, Utils.SelectedItem.get(i), createbitmap, null));
        }
        m_gridviewAdapter = new DynGridViewAdapter(this, itemList);

        gridView.setAdapter(m_gridviewAdapter);
        // Three columns, to match imageSize being one third of the screen width.
        gridView.setNumColumns(3);
        gridView.setSelection(2);
        gridView.setDynGridViewListener(this);
        gridView.setDeleteView(mDeleteZone);
        gridView.setDragController(new DragController(this));
        gridView.setSwipeEnabled(mToggleScroll);
    }

    /**
     * Runs the action for the Done (102), Add (104) or Back (105) button. It records the action in
     * clickevent first, so a permission prompt can resume it later.
     */
    public void onClick(View v) {
        int api = Build.VERSION.SDK_INT;
        if (v.getId() == 102) {
            clickevent = 1;
            // Below API 23, permissions are granted at install time, so the action runs at once.
            if (api < 23) {
                onDoneintentactivity();
            } else {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    onDoneintentactivity();
                } else {
                    requestexternalPermission();
                }
            }
        }
        if (v.getId() == 104) {
            clickevent = 2;

            if (api < 23) {
                onAddintentactivity();
            } else {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    onAddintentactivity();
                } else {
                    requestexternalPermission();
                }
            }
        }
        if (v.getId() == 105) {
            clickevent = 3;

            if (api < 23) {
                onBackPressed();
            } else {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    onBackPressed();
                } else {
                    requestexternalPermission();
                }
            }
        }
    }

    /**
     * Asks for write and read storage permission in that order; the index checked in the result
     * callback depends on this order.
     */
    private void requestexternalPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQ_EXTERNAL);


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 10:
                // Only the second result, the read permission, is checked before resuming the
                // action stored in clickevent; if it is denied, nothing happens.
                if (grantResults.length == 2 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    if (clickevent == 1) {
                        onDoneintentactivity();
                    } else if (clickevent == 2) {
                        onAddintentactivity();

                    } else if (clickevent == 3) {
                        onBackPressed();

                    }
                }

                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    /**
     * Generates the slide frames only when the grid has at least one photo; otherwise it shows a
     * toast and stays on this screen.
     */
    public void onDoneintentactivity() {
        if (gridView.getAdapter().getCount() > 0) {
            new VeryLongAsyncTask().execute();
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.lbl_atleast_select_one_pic), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clears deleted paths out of the selection, then empties Utils.DeleteItem, since those paths
     * are now gone from the list. It sets the flags that tell the next onCreate the picker was
     * opened from here and opens the picker.
     */
    public void onAddintentactivity() {
        for (int i = 0; i < Utils.DeleteItem.size(); i++) {
            String delete = Utils.DeleteItem.get(i);
            if (Utils.SelectedItem.contains(delete)) {
                Utils.SelectedItem.remove(delete);
            }
        }
        Utils.check = true;

        Utils.DeleteItem.clear();

        pickvalue = true;
        Utils.SelectPick = true;
        PhotoPickerIntent photoPickerIntent = new PhotoPickerIntent(this);
        // Lets the user choose up to 100 photos, with a camera option, using request code 0.
        photoPickerIntent.setPhotoCount(100);
        photoPickerIntent.setShowCamera(true);
        startActivityForResult(photoPickerIntent, 0);
    }

    public void onItemClick(View view, int position, int id) {
    }

    public void onItemFavClick(View view, int position, int id) {
    }

    @Override
    public void onDragStart() {

    }

    @Override
    public void onDragStop() {

    }

    /**
     * Rebuilds Utils.SelectedItem after a drag by swapping the paths at the two positions. For
     * example, with [A,B,C,D], old 0 and new 2: removing A and inserting it at 2 gives [B,C,A,D],
     * then removing C and inserting it at 0 gives [C,B,A,D].
     */
    public void onItemsChanged(int old_position, int new_position) {

        ListAdapter adapter = gridView.getAdapter();
        ArrayList<String> m_gridviewData = new ArrayList<>();
        m_gridviewData.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Paths are read from the static m_nImgRes list of DynGridViewItemData, one for each
            // adapter position.
            String image_adpt = DynGridViewItemData.m_nImgRes.get(i);
            m_gridviewData.add(image_adpt);
        }
        String item = m_gridviewData.get(old_position);
        String old_item = m_gridviewData.get(new_position);
        m_gridviewData.remove(item);
        m_gridviewData.add(new_position, item);
        m_gridviewData.remove(old_item);
        m_gridviewData.add(old_position, old_item);

        Utils.SelectedItem.clear();
        Utils.SelectedItem.addAll(m_gridviewData);
    }

    /**
     * Takes the path at the deleted position out of the selection and records it in both delete
     * lists, so later merges in onCreate, onAddintentactivity and the background task leave it
     * out.
     */
    public void onItemDeleted(int position, int id) {
        String delete_item = DynGridViewItemData.m_nImgRes.get(position);
        if (Utils.SelectedItem.contains(delete_item)) {
            Utils.SelectedItem.remove(delete_item);
        }
        delete.add(delete_item);
        Utils.DeleteItem.add(delete_item);
    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }

    public void onSwipeUp() {
    }

    public void onSwipeDown() {
    }

    /**
     * Drops the whole selection and clears Utils.check before going back to the main screen.
     */
    @Override
    public void onBackPressed() {
        Utils.SelectedItem.clear();
        Utils.check = false;
        intentMain();

    }

    /**
     * CLEAR_TOP brings back an existing MainActivity instance and closes the activities above it;
     * this one also finishes itself with a reverse slide animation.
     */
    public void intentMain() {
        Intent i = new Intent(getApplicationContext(), MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
        overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
    }

    /**
     * Turns every selected path into a numbered slide frame away from the UI thread, showing a
     * progress dialog until the slideshow screen opens.
     */
    private class VeryLongAsyncTask extends AsyncTask<Void, Void, Void> {
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.DisplayProgress(DynamicGridView.this, getResources().getString(R.string.lbl_arrange_your_images));

            // Clearing DisplaySlide first means it holds only the frames written by this run, in
            // the order they are written.
            Utils.DisplaySlide.clear();
            for (int i = 0; i < Utils.DeleteItem.size(); i++) {
                String delete = Utils.DeleteItem.get(i);
                if (Utils.SelectedItem.contains(delete)) {
                    Utils.SelectedItem.remove(delete);
                }
            }
        }

        /**
         * Each photo is scaled to fit the screen, drawn centred over a blurred copy of itself
         * stretched to the full screen, and saved as image_N.jpg.
         */
        protected Void doInBackground(Void... params) {
            Utils.foldersize = Utils.SelectedItem.size();
            Display display = getWindowManager().getDefaultDisplay();
            int i = 0;
            while (i < Utils.SelectedItem.size()) {

                String sel = Utils.SelectedItem.get(i);
                // The counter is incremented before saving, so the first frame is image_1.jpg.
                i++;
                String filepath = compressImageFIXED(sel, display);
                // A null path means scaling failed, and that photo is skipped; the frame numbers
                // still follow list positions, so a skipped photo leaves a gap.
                if (filepath != null) {
                    // Center the photo over a blurred, screen-sized copy of itself
                    Bitmap originalImage = BitmapFactory.decodeFile(filepath);
                    Bitmap bitblur;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        bitblur = BlurEffect.blurRenderScript(DynamicGridView.this.getApplicationContext(), originalImage, 25);
                    } else {
                        bitblur = BlurEffect.fastblur(originalImage, 1.0f, 15);
                    }
                    // The blurred copy is stretched to the exact display size, so every frame has
                    // the same dimensions whatever the photo's shape.
                    Bitmap blurredImage = Bitmap.createScaledBitmap(bitblur, display.getWidth(), display.getHeight(), true);
                    Bitmap overlay = Bitoverlay(blurredImage, originalImage);
                    SaveImageSeries(overlay, i);
                    // The bitmaps are recycled straight after saving, so only one photo's set of
                    // bitmaps is held in memory at a time.
                    bitblur.recycle();
                    originalImage.recycle();
                    blurredImage.recycle();
                    overlay.recycle();
                    System.gc();
                }

            }
            return null;
        }

        /**
         * Runs on the UI thread once every photo is processed: it closes the progress dialog and
         * opens the slideshow screen.
         */
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Utils.CloseProgress();
            Intent intent = new Intent(getApplicationContext(), SlideShowImageActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        }
    }

    /**
     * Returns a new bitmap the size of the background, with the overlay drawn centred on it. For
     * example, a 1080x810 photo on a 1080x1920 background is drawn at x 0 and y 960 - 405 = 555.
     * An overlay larger than the background gets negative offsets and is cropped.
     */
    public static Bitmap Bitoverlay(Bitmap Bitmapbg, Bitmap BitmapOverlay) {
        Bitmap bmOverlay = Bitmap.createBitmap(Bitmapbg.getWidth(), Bitmapbg.getHeight(), Bitmapbg.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(Bitmapbg, new Matrix(), null);
        canvas.drawBitmap(BitmapOverlay, Bitmapbg.getWidth() / 2 - BitmapOverlay.getWidth() / 2, Bitmapbg.getHeight() / 2 - BitmapOverlay.getHeight() / 2, null);

        return bmOverlay;
    }

    /**
     * Writes a frame as 80-quality JPEG to the shared temp Images folder, replacing any older file
     * with the same index.
     */
    public void SaveImageSeries(Bitmap b, int index) {

        File mediaStorageDir = new File(Utils.rootpath + "/VEditor" + "/temp/Images/");

        mediaStorageDir.mkdirs();
        String fname = String.format("image_%d.jpg", index);
        File sdImageMainDirectory = new File(mediaStorageDir, fname);

        if (sdImageMainDirectory.exists()) {
            sdImageMainDirectory.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(sdImageMainDirectory);
            b.compress(Bitmap.CompressFormat.JPEG, 80, out);
            // The path is added only if compress returns without throwing, so a failed write
            // leaves no entry in DisplaySlide.
            Utils.DisplaySlide.add(mediaStorageDir + "/" + fname);
            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Decodes the image at a reduced size, scales it to the target size worked out below, applies
     * the EXIF rotation and writes it to a new temp file, whose path it returns.
     */
    public String compressImageFIXED(String imageUri, Display disp) {
        Bitmap scaledBitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the width and height into options, without decoding any
        // pixels.
        options.inJustDecodeBounds = true;
        Bitmap bmp = BitmapFactory.decodeFile(imageUri, options);
        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;
        float maxHeight = disp.getHeight();
        try {
            float maxWidth = disp.getWidth();
            float imgRatio = (float) actualWidth / actualHeight;
            float maxRatio = maxWidth / maxHeight;
            // Chooses the target size by comparing shapes. For a 4000x3000 photo on a 1080x1920
            // display, 1.33 is more than 0.5625, so the scale is 1080/4000 = 0.27, which gives
            // 1080x810. A taller-than-screen photo takes the first branch instead, with its height
            // set to the display height minus 150.
            if (imgRatio < maxRatio) {
                imgRatio = maxHeight / actualHeight;
                actualWidth = (int) (imgRatio * actualWidth);
                actualHeight = (int) (maxHeight - 150);
            } else if (imgRatio > maxRatio) {
                imgRatio = maxWidth / actualWidth;
                actualHeight = (int) (imgRatio * actualHeight);
                actualWidth = (int) maxWidth;
            } else {
                actualHeight = (int) maxHeight;
                actualWidth = (int) maxWidth;

            }
            // For the 4000x3000 example, calculateInSampleSize returns 4, so the decoder produces
            // 1000x750 instead of the full image.
            options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight);
            options.inJustDecodeBounds = false;
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inTempStorage = new byte[16 * 1024];
            try {
                bmp = BitmapFactory.decodeFile(imageUri, options);
            } catch (OutOfMemoryError exception) {
                exception.printStackTrace();
            }
            try {
                scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError exception) {
                exception.printStackTrace();
            }
            // After the real decode, outWidth and outHeight hold the sampled size, so in the
            // example both ratios are 1080/1000 = 810/750 = 1.08. Scaling about the centre
            // stretches the sampled bitmap to fill the target exactly.
            float ratioX = actualWidth / (float) options.outWidth;
            float ratioY = actualHeight / (float) options.outHeight;
            float middleX = actualWidth / 2.0f;
            float middleY = actualHeight / 2.0f;
            Matrix scaleMatrix = new Matrix();
            scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);
            Canvas canvas = new Canvas(scaledBitmap);
            canvas.setMatrix(scaleMatrix);
            canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
            try {
                // The EXIF orientation is read from the source file; rotation by 90, 180 or 270
                // degrees is applied to the scaled result, and any other value leaves it as it is.
                ExifInterface exif = new ExifInterface(imageUri);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                Matrix matrix = new Matrix();
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    matrix.postRotate(90);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    matrix.postRotate(180);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    matrix.postRotate(270);
                }
                scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
            } catch (IOException e) {
                e.printStackTrace();
            }
            String filename = getFilename();
            try {
                FileOutputStream out = new FileOutputStream(filename);
                // PNG is lossless, so Android ignores the quality value of 40 here.
                scaledBitmap.compress(Bitmap.CompressFormat.PNG, 40, out);
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return filename;

        } catch (ArithmeticException e) {
            return null;
        }

    }


    /**
     * Picks a decode subsample factor. It starts from the smaller of the two rounded size ratios,
     * then raises it until the decoded pixel count is no more than twice the requested area. For
     * 4000x3000 to 1080x810, both ratios round to 4, and 12,000,000 / 16 = 750,000 is within the
     * cap of 1,749,600, so 4 is returned.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        int heightRatio = 1;
        if (height <= reqHeight && width <= reqWidth) {
            inSampleSize = 1;
        } else {
            heightRatio = Math.round((float) height / reqHeight);
            int widthRatio = Math.round((float) width / reqWidth);
            if (heightRatio >= widthRatio) {
                heightRatio = widthRatio;
            }
            inSampleSize = heightRatio;
        }
        // When the image already fits, the factor stays 1, and the loop can still raise it if the
        // image has more than twice the requested pixels.
        float totalPixels = width * height;
        float totalReqPixelsCap = reqWidth * reqHeight * 2;
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }
        return inSampleSize;
    }

    /**
     * Makes a unique temp path in the hidden .Images folder, named by the current time in
     * milliseconds and creating the folder when needed.
     */
    public String getFilename() {
        File file = new File(Utils.rootpath, "/VEditor/temp/.Images");
        if (!file.exists()) {
            file.mkdirs();
        }

        return file.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";

    }
}
