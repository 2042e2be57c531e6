package melvinex.videomaker.slowmotion.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import melvinex.videomaker.slowmotion.R;
import melvinex.videomaker.slowmotion.model.VideoItem;
import melvinex.videomaker.slowmotion.utils.ConstantFlag;
import melvinex.videomaker.slowmotion.utils.MediaQuery;
import melvinex.videomaker.slowmotion.utils.VideoControl;

/** First screen of this flow: the device's videos; a tap opens VideoTrimmerActivity on the video's content Uri. */
public class MyVideoActivity extends BaseActivity {

    public static MyVideoActivity myVideoActivity;
    public static boolean SecFb = false;

    private RecyclerView videoRecyclerView;
    private TextView txtNoVideo;
    private TextView toolbarTitle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_video);
        myVideoActivity = this;
        toolbarTitle = findViewById(R.id.toolbarTitle);
        txtNoVideo = findViewById(R.id.txtNoVideo);
        videoRecyclerView = findViewById(R.id.videoRecyclerView);
        videoRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        setMyFont(findViewById(android.R.id.content));
        toolbarTitle.setTypeface(setBoldFont());
        if (!hasReadPermission()) {
            String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    ? new String[]{Manifest.permission.READ_MEDIA_VIDEO}
                    : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            ActivityCompat.requestPermissions(this, permissions, ConstantFlag.PERMISSION_REQUEST_CODE);
        }
    }

    /** Android 13 and later grant video reading as READ_MEDIA_VIDEO instead of READ_EXTERNAL_STORAGE. */
    private boolean hasReadPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listed again on each return, since the later screens may delete or add videos.
        if (hasReadPermission()) {
            new LoadVideos().execute();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == ConstantFlag.PERMISSION_REQUEST_CODE) {
            if (hasReadPermission()) {
                new LoadVideos().execute();
            } else {
                txtNoVideo.setVisibility(View.VISIBLE);
                Toast.makeText(this, getString(R.string.storage_permission_needed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void openTrimmer(VideoItem item) {
        Uri uri = getVideoContentUri(getApplicationContext(), new File(item.getDATA()));
        if (uri == null) {
            return;
        }
        SecFb = true;
        startActivity(new Intent(this, VideoTrimmerActivity.class).setData(uri));
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    private class LoadVideos extends AsyncTask<Void, Void, ArrayList<VideoItem>> {
        @Override
        protected ArrayList<VideoItem> doInBackground(Void... voids) {
            return new MediaQuery(getApplicationContext()).getAllVideo();
        }

        @Override
        protected void onPostExecute(ArrayList<VideoItem> videoItems) {
            if (isFinishing()) {
                return;
            }
            txtNoVideo.setVisibility(videoItems.isEmpty() ? View.VISIBLE : View.GONE);
            videoRecyclerView.setAdapter(new VideoAdapter(MyVideoActivity.this, videoItems));
        }
    }

    private class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder> {
        private final Activity context;
        private final ArrayList<VideoItem> videoItems;

        VideoAdapter(Activity context, ArrayList<VideoItem> videoItems) {
            this.context = context;
            this.videoItems = videoItems;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_my_video, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            final VideoItem item = videoItems.get(position);
            holder.videoDuration.setText(VideoControl.getDurationInSecond(item.getDURATION()));
            Glide.with(context)
                    .load(Uri.fromFile(new File(item.getDATA())))
                    .placeholder(R.drawable.video_place_holder)
                    .into(holder.videoThumb);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTrimmer(item);
                }
            });
        }

        @Override
        public int getItemCount() {
            return videoItems.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView videoThumb;
            TextView videoDuration;

            ViewHolder(View itemView) {
                super(itemView);
                videoThumb = itemView.findViewById(R.id.videoThumb);
                videoDuration = itemView.findViewById(R.id.videoDuration);
            }
        }
    }
}
