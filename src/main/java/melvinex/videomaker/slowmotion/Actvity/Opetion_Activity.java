/*
 * A start menu that requests an interstitial ad on creation, picks a native ad call by screen
 * height, and opens either the video editor or the creations list. The editor opens only from the
 * callback handed to show_INTERSTIAL, so that route waits for AppManage to call back.
 */
package melvinex.videomaker.slowmotion.Actvity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.pesonal.adsdk.AppManage;

import melvinex.videomaker.slowmotion.R;
import melvinex.videomaker.slowmotion.Splesh.MainActivity;
import melvinex.videomaker.slowmotion.cretion.My_Creation;
import melvinex.videomaker.slowmotion.videoeditor.cutter.GallaryActivity;

public class Opetion_Activity extends AppCompatActivity {

    ImageView cameravideoeditor, creation_btn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opetion_);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The interstitial is requested here in onCreate and shown later from the
        // cameravideoeditor tap.
        AppManage.getInstance(this).loadintertialads(this, AppManage.ADMOB_I1, "");
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;

        // Screens at most 1280 pixels tall get show_NATIVE and taller ones get show_NATIVE1; a
        // 1080x1920 display, for example, takes the show_NATIVE1 branch.
        if (height <= 1280) {
            Log.e("size1", "onCreate: " + height + "====" + width);
            AppManage.getInstance(this).show_NATIVE(findViewById(R.id.native_container), AppManage.ADMOB_N1, "");
        } else {
            AppManage.getInstance(this).show_NATIVE1(findViewById(R.id.native_container), AppManage.ADMOB_N1, "");
        }




        cameravideoeditor = findViewById(R.id.cameravideoeditor);
        cameravideoeditor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManage.getInstance(Opetion_Activity.this).show_INTERSTIAL(Opetion_Activity.this,
                        new AppManage.MyCallback() {
                            @Override
                            public void callbackCall() {

                                // Runs inside callbackCall, so GallaryActivity starts only when
                                // AppManage invokes the callback.
                                startActivity(new Intent(Opetion_Activity.this, GallaryActivity.class));

                            }
                        }, AppManage.ADMOB);

            }
        });

        creation_btn = findViewById(R.id.creation_btn);
        creation_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Opetion_Activity.this, My_Creation.class));
            }
        });



    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() already finishes this activity before MainActivity is started, so
        // the later finish() finds it finishing.
        super.onBackPressed();
        Intent intent = new Intent(Opetion_Activity.this, MainActivity.class);
        startActivity(intent);
        finish();

    }
}
