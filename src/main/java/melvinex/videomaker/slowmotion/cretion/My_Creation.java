/*
 * Shows the user's saved videos in a grid through SavedVideoAdapter, filled from
 * TimeUtils.listAllVideo called with Glob.app_name1. Tapping a grid item re-lists the videos,
 * takes the path at that position, and opens it in an external player through a FileProvider
 * content URI with read permission. Pressing back always starts Opetion_Activity and then finishes
 * this screen.
 */
package melvinex.videomaker.slowmotion.cretion;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;


import melvinex.videomaker.slowmotion.Actvity.Opetion_Activity;
import melvinex.videomaker.slowmotion.R;
import melvinex.videomaker.slowmotion.Subfile.Glob;

public class My_Creation extends AppCompatActivity {
    private ImageView fback;
    /**
     * Static flag set to true whenever a saved video is opened, either from this grid or from the
     * adapter's play button.
     */
    public static boolean clickCheck = false;
    private GridView lstfavouriteVideo;
    SavedVideoAdapter fvideoAdp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my__creation);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        lstfavouriteVideo = findViewById(R.id.lstfavouriteVideo);
        fback =findViewById(R.id.fback);
        fback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The adapter is attached only when at least one video is found; otherwise the grid stays
        // without an adapter and shows nothing.
        if (TimeUtils.listAllVideo(Glob.app_name1).size() > 0) {

            fvideoAdp = new SavedVideoAdapter(My_Creation.this,
                    TimeUtils.listAllVideo(Glob.app_name1));
            lstfavouriteVideo.setAdapter(fvideoAdp);

        }
        lstfavouriteVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // The list is fetched again on each tap, so position is assumed to match the order
                // the adapter was built from.
                String url_Path = TimeUtils.listAllVideo(Glob.app_name1).get(position);
                clickCheck = true;

                Bundle arguments = new Bundle();
                arguments.putString( "key" , url_Path);

                String videoPath = TimeUtils.listAllVideo(Glob.app_name1).get(position);
                // The authority string must match the provider declared for this app, and
                // getUriForFile throws IllegalArgumentException for files outside that provider's
                // configured paths.
                final Uri videoURI = FileProvider.getUriForFile(My_Creation.this, "melvinex.videomaker.slowmotion.fileprovider", new File(videoPath));
                final Intent intent = new Intent(Intent.ACTION_VIEW, videoURI);
                intent.setDataAndType(videoURI, "video/*");
                // Lets the app that receives the intent read the content URI, which it could not
                // open otherwise.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            }

        });
    }

    /**
     * Returns to Opetion_Activity explicitly instead of relying on the back stack, then closes
     * this screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(My_Creation.this,Opetion_Activity.class));

        finish();
    }



}
