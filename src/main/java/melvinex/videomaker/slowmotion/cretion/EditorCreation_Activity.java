/*
 * Sets up a full-screen screen with a three-tab pager for video, audio and image content and
 * places a native ad picked by screen height. It then makes sure storage access is available
 * before it touches the shared Utils state. Below Android M, or when both storage permissions are
 * already held, it calls initialization at once. Otherwise it requests them and calls
 * initialization from onRequestPermissionsResult once write access is granted. initialization
 * creates the three VEditor folders, resets the static Utils lists and time totals, and rescans
 * those folders.
 */
package melvinex.videomaker.slowmotion.cretion;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.pesonal.adsdk.AppManage;

import java.io.File;

import melvinex.videomaker.slowmotion.R;
import melvinex.videomaker.slowmotion.videoeditor.cutter.SlidingTabLayout;
import melvinex.videomaker.slowmotion.videoeditor.cutter.Utils;
import melvinex.videomaker.slowmotion.videoeditor.cutter.ViewPagerAdapter;

public class EditorCreation_Activity extends AppCompatActivity {
    ImageView fback;
    private View mLayout;
    /**
     * Request code sent with the storage permission request; onRequestPermissionsResult matches on
     * it to tell its own result apart from others.
     */
    int REQ_EXTERNAL = 4;

    ViewPagerAdapter adapter;
    SlidingTabLayout tabs;
    CharSequence Titles[];
    /**
     * Must equal the length of Titles, which holds three labels, because both go to
     * ViewPagerAdapter together.
     */
    int Numboftabs = 3;
    ViewPager pager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editcreation_activity);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // load native ad
        DisplayMetrics dm = new DisplayMetrics();
        // Reads the display size in pixels; only the height decides which ad layout is used.
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        int screenWidth = dm.widthPixels;


        // smaller screens get the compact native ad layout
        if(screenHeight<=1280) {
            Log.e("size1","onCreate: "+screenHeight+"===="+screenWidth);
            AppManage.getInstance(this).show_NATIVE((ViewGroup)findViewById(R.id.native_container), AppManage.ADMOB_N1,"");

        }else {

            AppManage.getInstance(this).show_NATIVE1((ViewGroup)findViewById(R.id.native_container), AppManage.ADMOB_N1,"");
        }



        // Root view that anchors the Snackbar shown when storage permission is refused.
        mLayout = findViewById(R.id.main_activity);

        Titles = new CharSequence[]{getResources().getString(R.string.lbl_video), getResources().getString(R.string.lbl_audio), getResources().getString(R.string.lbl_image)};

        adapter = new ViewPagerAdapter(getSupportFragmentManager(), Titles, Numboftabs);
        pager = findViewById(R.id.pager);
        pager.setAdapter(adapter);

        tabs = findViewById(R.id.tabs);
        // Gives the three tabs equal widths across the strip.
        tabs.setDistributeEvenly(true);

        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return R.color.Black;
            }
        });
        tabs.setBackgroundColor(Color.WHITE);
        tabs.setSelectedIndicatorColors(Color.RED);
        // Links the tab strip to the pager so tab taps and swipes stay in step; the pager's
        // adapter is set first.
        tabs.setViewPager(pager);

        fback =findViewById(R.id.fback);
        fback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Before API 23, storage permissions are granted at install time, so the folders can be
        // set up straight away.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            initialization();
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            initialization();
        } else {
            // The folder setup is deferred here until the permission result arrives.
            requestexternalPermission();
        }
    }

    private void requestexternalPermission() {
        final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        ActivityCompat.requestPermissions(this, PERMISSIONS, REQ_EXTERNAL);
    }

    /**
     * Order matters: the folders are created before clearandstorearray scans them.
     */
    public void initialization() {
        createanddeletefile();
        clearandstorearray();
    }

    public void createanddeletefile() {
        Utils.createDirIfNotExists("/VEditor/Audios");
        Utils.createDirIfNotExists("/VEditor/Images");
        Utils.createDirIfNotExists("/VEditor/Videos");
    }

    /**
     * Empties the shared Utils gallery lists and zeroes the time totals, so nothing from an
     * earlier visit is carried over, then rescans the three VEditor folders under Utils.rootpath.
     */
    public void clearandstorearray() {

        Utils.VIDEOGALLARY.clear();
        Utils.AUDIOGALLARY.clear();
        Utils.IMAGEGALLARY.clear();
        Utils.AudioStartTime = 0.0f;
        Utils.AudioTotalTime = 0.0f;
        Utils.TotalFastTime = 0.0f;
        Utils.TotalSlowTime = 0.0f;
        Utils.TotalTime = 0.0f;
        Utils.listAllVideos(new File(Utils.rootpath + "/VEditor/Videos/"));
        Utils.listAllAudios(new File(Utils.rootpath + "/VEditor/Audios/"));
        Utils.listAllFiles(new File(Utils.rootpath + "/VEditor/Images/"));

    }

    /**
     * Calls finish after the default back handling so the screen is closed.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only this screen's storage request is handled here; any other code goes to the
        // superclass.
        if (requestCode == REQ_EXTERNAL) {
            // Request for storage permission.
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initialization();
            } else {
                // Permission request was denied.
                Snackbar.make(mLayout, R.string.permissions_not_granted,
                        Snackbar.LENGTH_SHORT)
                        .show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
