/*
 * Shows a saved image whose file path arrives in the launching intent's EXTRA_TEXT, prints that
 * path, and offers buttons that send the file to other apps. new_url is the only shared state: the
 * preview, the label and every branch of onClick read it. Sharing builds a content URI through
 * FileProvider and sends it with ACTION_SEND, either through a chooser or aimed at one package.
 * The home button and the back key both lead to MainActivity.
 */
package melvinex.videomaker.slowmotion.Actvity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.pesonal.adsdk.AppManage;

import java.io.File;

import melvinex.videomaker.slowmotion.R;
import melvinex.videomaker.slowmotion.Splesh.MainActivity;
import melvinex.videomaker.slowmotion.Subfile.Glob;
import melvinex.videomaker.slowmotion.cretion.EditorCreation_Activity;

public class PhotoShare1_Activity extends AppCompatActivity implements View.OnClickListener {
    ImageView album, home, finalimg;
    LinearLayout tvwhatsup, tvfb, tvinsta, tvhike, tvshare;
    /**
     * Path from EXTRA_TEXT; getStringExtra gives null when the extra is absent, and new File(null)
     * in onClick would then throw.
     */
    String new_url;

    TextView tvFinalImagePath;
    RelativeLayout center_lay;

    /**
     * Last content URI built by onClick; each branch overwrites it before use.
     */
    Uri imageURI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photoshare_activity);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        AppManage.getInstance(this).show_BANNER(findViewById(R.id.native_container), AppManage.ADMOB_B1, "");

        new_url = getIntent().getStringExtra(Intent.EXTRA_TEXT);

        album = findViewById(R.id.album);
        home = findViewById(R.id.home);

        center_lay = findViewById(R.id.center_lay);

        tvwhatsup = findViewById(R.id.tvwhatsup);
        tvfb = findViewById(R.id.tvfb);
        tvinsta = findViewById(R.id.tvinsta);
        tvhike = findViewById(R.id.tvhike);
        tvshare = findViewById(R.id.tvshare);

        finalimg = findViewById(R.id.finalimg);
        // The preview is loaded from the same path that the share buttons send.
        finalimg.setImageURI(Uri.parse(new_url));


        tvFinalImagePath = findViewById(R.id.tvFinalImagePath);
        // A TextView must be selected for marquee ellipsizing to scroll, which lets a long path
        // move across the label.
        tvFinalImagePath.setSelected(true);
        tvFinalImagePath.setText(new_url);


        // home goes through onBackPressed, so it behaves exactly like the back key.
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });


        album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(PhotoShare1_Activity.this, EditorCreation_Activity.class);
                // CLEAR_TOP brings forward an existing EditorCreation_Activity by removing the
                // activities above it; finish() removes this screen either way.
                in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(in);
                finish();


            }
        });




        // Every share button is handled by the onClick below, which switches on the view id.
        tvwhatsup.setOnClickListener(this);
        tvfb.setOnClickListener(this);
        tvinsta.setOnClickListener(this);
        tvhike.setOnClickListener(this);
        tvshare.setOnClickListener(this);


    }

    @Override
    public void onClick(View view) {

        // The File is built once per tap, and each branch checks exists() again, so a file deleted
        // since the screen opened only produces a toast.
        File file = new File(new_url);

        switch (view.getId()) {
            // video share part
            case R.id.tvshare:
                if (file.exists()) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, Glob.app_name + "\nCreated By : " + Glob.app_link);
                    // getUriForFile needs the authority to match a FileProvider declared for the
                    // app and the file to lie under its configured paths, or it throws; the
                    // chooser then lists every app that accepts the intent.
                    shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplicationContext(), "melvinex.videomaker.slowmotion.fileprovider", new File(new_url)));
                    startActivity(Intent.createChooser(shareIntent, "Share Video using"));
                } else {
                    Toast.makeText(getApplicationContext(), "Something wen't wrong", Toast.LENGTH_LONG).show();
                }
                break;

            // video facebook part
            case R.id.tvfb:
                if (file.exists()) {

                    imageURI = FileProvider.getUriForFile(
                            this, "melvinex.videomaker.slowmotion.fileprovider", new File(new_url));


                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/*");
                    share.putExtra(Intent.EXTRA_TEXT, Glob.app_name + "\nCreated By : " + Glob.app_link);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        share.putExtra(Intent.EXTRA_STREAM, imageURI);
                    } else {
                        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(new_url)));
                    }

                    // With setPackage the intent reaches only that app; if the app is missing,
                    // startActivity throws ActivityNotFoundException and the catch shows a toast
                    // instead.
                    try {
                        share.setPackage("com.facebook.katana");
                        startActivity(share);
                    } catch (Exception ex) {
                        Toast.makeText(getApplicationContext(), "Facebook doesn't installed", Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(getApplicationContext(), "Something wen't wrong", Toast.LENGTH_LONG).show();
                }
                break;

            // video instagram part
            case R.id.tvinsta:
                // Same steps as the tvfb branch; only the target package and the toast text
                // differ.
                if (file.exists()) {
                    imageURI = FileProvider.getUriForFile(
                            this, "melvinex.videomaker.slowmotion.fileprovider", new File(new_url));
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/*");
                    share.putExtra(Intent.EXTRA_TEXT, Glob.app_name + "\nCreated By : " + Glob.app_link);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        share.putExtra(Intent.EXTRA_STREAM, imageURI);
                    } else {
                        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(new_url)));
                    }

                    try {
                        share.setPackage("com.instagram.android");

                        startActivity(share);
                    } catch (Exception ex) {
                        Toast.makeText(getApplicationContext(), "Instragram doesn't installed", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Something wen't wrong", Toast.LENGTH_LONG).show();
                }
                break;

            // video whatsup part
            case R.id.tvwhatsup:
                // Same steps as the tvfb branch, with a different target package and toast.
                if (file.exists()) {

                    imageURI = FileProvider.getUriForFile(
                            this, "melvinex.videomaker.slowmotion.fileprovider", new File(new_url));

                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/*");
                    share.putExtra(Intent.EXTRA_TEXT, Glob.app_name + "\nCreated By : " + Glob.app_link);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        share.putExtra(Intent.EXTRA_STREAM, imageURI);
                    } else {
                        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(new_url)));
                    }

                    try {
                        share.setPackage("com.whatsapp");
                        startActivity(share);
                    } catch (Exception ex) {
                        Toast.makeText(getApplicationContext(), "WhatsApp doesn't installed", Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(getApplicationContext(), "Something wen't wrong", Toast.LENGTH_LONG).show();
                }
                break;

            // video hike part
            case R.id.tvhike:
                // Same steps as the tvfb branch, with a different target package and toast.
                if (file.exists()) {

                    imageURI = FileProvider.getUriForFile(
                            this, "melvinex.videomaker.slowmotion.fileprovider", new File(new_url));


                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/*");
                    share.putExtra(Intent.EXTRA_TEXT, Glob.app_name + "\nCreated By : " + Glob.app_link);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        share.putExtra(Intent.EXTRA_STREAM, imageURI);
                    } else {
                        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(new_url)));
                    }

                    try {
                        share.setPackage("com.bsb.hike");
                        startActivity(share);
                    } catch (Exception ex) {
                        Toast.makeText(getApplicationContext(), "Hike doesn't installed", Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(getApplicationContext(), "Something wen't wrong", Toast.LENGTH_LONG).show();
                }
                break;

        }

    }

    @Override
    public void onBackPressed() {

        // Starts MainActivity and finishes without calling super, so this screen leaves the back
        // stack either way.
        Intent mIntent = new Intent(PhotoShare1_Activity.this, MainActivity.class);
        startActivity(mIntent);
        finish();

    }


}
