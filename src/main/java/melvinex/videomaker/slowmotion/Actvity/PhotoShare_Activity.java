/*
 * Shows a finished media file whose path arrives as the launching Intent's EXTRA_TEXT, loads it
 * into an image view, and offers sharing it through fixed target apps or a system chooser.
 * onCreate reads the path once into new_url, binds the views, and registers this activity as the
 * single click listener for all five share rows. onClick then branches on the clicked view id and
 * builds an ACTION_SEND intent from that same path. The home button and the system back key both
 * route to MainActivity, while the album button opens EditorCreation_Activity; each of these paths
 * finishes this screen.
 */
package melvinex.videomaker.slowmotion.Actvity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.pesonal.adsdk.AppManage;

import java.io.File;

import melvinex.videomaker.slowmotion.R;
import melvinex.videomaker.slowmotion.Splesh.MainActivity;
import melvinex.videomaker.slowmotion.Subfile.Glob;
import melvinex.videomaker.slowmotion.cretion.EditorCreation_Activity;

public class PhotoShare_Activity extends AppCompatActivity implements View.OnClickListener {

    ImageView album, finalimg, home;
    /**
     * Absolute file path from EXTRA_TEXT; the preview, the path label and every share branch read
     * it, so it must be set before any click arrives.
     */
    String new_url;
    TextView tvFinalImagePath;
    RelativeLayout center_lay;
    /**
     * Holds the last content URI built by a targeted share branch; each click overwrites it, and
     * the chooser branch builds its own URI and leaves this field unchanged.
     */
    Uri imageURI;

    LinearLayout tvwhatsup, tvfb, tvinsta, tvhike, tvshare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photoshare_activity);
        // Hides the status bar; this must run on the window before it is shown to apply on first
        // draw.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The banner goes into the native_container view from the layout, so that id must exist in
        // photoshare_activity.
        AppManage.getInstance(this).show_BANNER((ViewGroup) findViewById(R.id.native_container), AppManage.ADMOB_B1, "");


        // A missing extra leaves new_url null; Glide and setText accept that, but new
        // File(new_url) in onClick throws on a null path.
        new_url = getIntent().getStringExtra(android.content.Intent.EXTRA_TEXT);
        album = findViewById(R.id.album);
        home = findViewById(R.id.home);
        center_lay = findViewById(R.id.center_lay);


        tvwhatsup = findViewById(R.id.tvwhatsup);
        tvfb = findViewById(R.id.tvfb);
        tvinsta = findViewById(R.id.tvinsta);
        tvhike = findViewById(R.id.tvhike);
        tvshare = findViewById(R.id.tvshare);
        finalimg = findViewById(R.id.finalimg);
        // The overlay drawable shows until Glide finishes decoding the file; the load is tied to
        // this activity's lifecycle, so it stops when the screen is destroyed.
        Glide.with(this).load(new_url).placeholder(R.drawable.overlay).into(finalimg);

        tvFinalImagePath = findViewById(R.id.tvFinalImagePath);
        // A TextView only runs a marquee while it is selected, which lets a long path scroll
        // instead of staying cut off.
        tvFinalImagePath.setSelected(true);
        tvFinalImagePath.setText(new_url);

        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Routes through the overridden onBackPressed, so the home icon and the back key
                // behave the same.
                onBackPressed();

            }
        });

        album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PhotoShare_Activity.this, EditorCreation_Activity.class);
                // If EditorCreation_Activity is already on the back stack, the activities above it
                // are cleared rather than a second copy being stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });


        // All five rows share the one onClick below, which tells them apart by view id.
        tvwhatsup.setOnClickListener(this);
        tvfb.setOnClickListener(this);
        tvinsta.setOnClickListener(this);
        tvhike.setOnClickListener(this);
        tvshare.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // Built once per click; each branch checks exists() on it first, so a file deleted since
        // this screen opened gives the generic toast instead of a share attempt.
        File file = new File(new_url);
        switch (view.getId()) {
            case R.id.tvwhatsup:
                if (file.exists()) {
                    // FileProvider.getUriForFile throws IllegalArgumentException unless this
                    // authority string matches a provider declared for the app and the file lies
                    // under one of its configured paths.
                    imageURI = FileProvider.getUriForFile(this, "melvinex.videomaker.slowmotion.fileprovider", new File(new_url));
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, Glob.app_name + "\nCreated By : " + Glob.app_link);
                    if (Build.VERSION.SDK_INT >= 24) {
                        shareIntent.putExtra(Intent.EXTRA_STREAM, imageURI);
                    } else {
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(new_url)));
                    }
                    try {
                        // Restricting the intent to one package means no chooser appears; if that
                        // package is not installed, startActivity throws
                        // ActivityNotFoundException, which the catch turns into a toast.
                        shareIntent.setPackage("com.whatsapp");
                        startActivity(shareIntent);
                    } catch (Exception ex) {
                        Toast.makeText(getApplicationContext(), "WhatsApp doesn't installed", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Reached only when the path does not exist on disk at click time.
                    Toast.makeText(getApplicationContext(), "Something wen't wrong", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.tvinsta:
                if (file.exists()) {
                    imageURI = FileProvider.getUriForFile(this, "melvinex.videomaker.slowmotion.fileprovider", new File(new_url));
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, Glob.app_name + "\nCreated By : " + Glob.app_link);
                    if (Build.VERSION.SDK_INT >= 24) {
                        shareIntent.putExtra(Intent.EXTRA_STREAM, imageURI);
                    } else {
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(new_url)));
                    }
                    try {
                        // Same flow as the first branch; only the target package and the toast
                        // text differ.
                        shareIntent.setPackage("com.instagram.android");
                        startActivity(shareIntent);
                    } catch (Exception ex) {
                        Toast.makeText(getApplicationContext(), "Instragram doesn't installed", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Something wen't wrong", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.tvfb:
                if (file.exists()) {
                    imageURI = FileProvider.getUriForFile(this, "melvinex.videomaker.slowmotion.fileprovider", new File(new_url));
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, Glob.app_name + "\nCreated By : " + Glob.app_link);
                    if (Build.VERSION.SDK_INT >= 24) {
                        shareIntent.putExtra(Intent.EXTRA_STREAM, imageURI);
                    } else {
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(new_url)));
                    }
                    try {
                        // Same flow again, aimed at a different fixed package.
                        shareIntent.setPackage("com.facebook.katana");
                        startActivity(shareIntent);
                    } catch (Exception ex) {
                        Toast.makeText(getApplicationContext(), "Facebook doesn't installed", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Something wen't wrong", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.tvhike:
                if (file.exists()) {
                    imageURI = FileProvider.getUriForFile(this, "melvinex.videomaker.slowmotion.fileprovider", new File(new_url));
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, Glob.app_name + "\nCreated By : " + Glob.app_link);
                    if (Build.VERSION.SDK_INT >= 24) {
                        shareIntent.putExtra(Intent.EXTRA_STREAM, imageURI);
                    } else {
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(new_url)));
                    }
                    try {
                        // Same flow again, aimed at a different fixed package.
                        shareIntent.setPackage("com.bsb.hike");
                        startActivity(shareIntent);
                    } catch (Exception ex) {
                        Toast.makeText(getApplicationContext(), "Hike doesn't installed", Toast.LENGTH_LONG).show();
                    }


                } else {
                    Toast.makeText(getApplicationContext(), "Something wen't wrong", Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.tvshare:
                if (file.exists()) {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, Glob.app_name + "\nCreated By : " + Glob.app_link);
                    // This branch always attaches a content URI, with no API level check, and
                    // resolves it through the application context rather than the activity.
                    shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                            getApplicationContext(), "melvinex.videomaker.slowmotion.fileprovider", new File(new_url)));
                    startActivity(Intent.createChooser(shareIntent, "Share Video using"));
                } else {
                    Toast.makeText(getApplicationContext(), "Something wen't wrong", Toast.LENGTH_LONG).show();
                }

                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: MainActivity is started and this screen finished,
        // so back never returns to whatever screen opened it.
        startActivity(new Intent(PhotoShare_Activity.this, MainActivity.class));
        finish();
    }
}
