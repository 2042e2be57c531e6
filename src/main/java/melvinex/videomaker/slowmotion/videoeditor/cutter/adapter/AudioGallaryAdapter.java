package melvinex.videomaker.slowmotion.videoeditor.cutter.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

import melvinex.videomaker.slowmotion.R;
import melvinex.videomaker.slowmotion.videoeditor.cutter.ffmpeg.SubStringBetween;

public class AudioGallaryAdapter extends RecyclerView.Adapter<AudioGallaryAdapter.ViewHolder> {
    public Activity vContext;
    ArrayList<String> audiogallary;
    public final OnItemClickListener listener;

    public AudioGallaryAdapter(Activity activity, ArrayList<String> arrayList, OnItemClickListener onItemClickListener) {
        this.vContext = activity;
        this.audiogallary = arrayList;
        this.listener = onItemClickListener;
    }

    @Override
    public AudioGallaryAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(this, this.vContext.getLayoutInflater().inflate(R.layout.list_audio, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int i) {
        try {
            String substring = this.audiogallary.get(i).substring(this.audiogallary.get(i).lastIndexOf("/") + 1);
            if (substring.length() > 50) {
                substring = substring.substring(0, 49) + "..";
            }
            viewHolder.title.setText(substring);
            int length = (int) (new File(this.audiogallary.get(i)).length() / 1024);
            if (length > 1024) {
                viewHolder.size.setText((length / 1024) + " MB");
            } else if (length <= 0 || length > 1024) {
                viewHolder.size.setText(vContext.getString(R.string.lbl_unknown));
            } else {
                viewHolder.size.setText(length + " KB");
            }
            viewHolder.share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_SUBJECT, AudioGallaryAdapter.this.vContext.getApplicationContext().getResources().getString(R.string.app_name));
                    Uri uriForFile = FileProvider.getUriForFile(AudioGallaryAdapter.this.vContext, "melvinex.videomaker.slowmotion.fileprovider", new File(AudioGallaryAdapter.this.audiogallary.get(i)));
                    intent.setType("audio/mp3");
                    intent.putExtra(Intent.EXTRA_STREAM, uriForFile);
                    AudioGallaryAdapter.this.vContext.startActivity(Intent.createChooser(intent, "Share Video using"));
                }
            });
            viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(i);
                }
            });
        } catch (IllegalArgumentException | StringIndexOutOfBoundsException unused) {
        } catch (RuntimeException unused2) {
            String subStringBetween = SubStringBetween.subStringBetween(this.audiogallary.get(i), "/", ".");
            if (subStringBetween.length() > 22) {
                subStringBetween = subStringBetween.substring(0, 19) + "..";
            }
            viewHolder.title.setText(subStringBetween);
            int length2 = (int) (new File(this.audiogallary.get(i)).length() / 1024);
            if (length2 > 1024) {
                viewHolder.size.setText((length2 / 1024) + " MB");
            } else if (length2 <= 0 || length2 > 1024) {
                viewHolder.size.setText(vContext.getString(R.string.lbl_unknown));
            } else {
                viewHolder.size.setText(length2 + " KB");
            }
            viewHolder.share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_SUBJECT, AudioGallaryAdapter.this.vContext.getApplicationContext().getResources().getString(R.string.app_name));
                    Uri uriForFile = FileProvider.getUriForFile(AudioGallaryAdapter.this.vContext, "melvinex.videomaker.slowmotion.fileprovider", new File(AudioGallaryAdapter.this.audiogallary.get(i)));
                    intent.setType("audio/mp3");
                    intent.putExtra(Intent.EXTRA_STREAM, uriForFile);
                    AudioGallaryAdapter.this.vContext.startActivity(Intent.createChooser(intent, "Share Video using"));
                }
            });
            viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(i);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return this.audiogallary.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout cardView;
        ImageView share;
        TextView title, size;

        public ViewHolder(AudioGallaryAdapter audioGallaryAdapter, View view) {
            super(view);
            this.cardView = view.findViewById(R.id.cardView);
            ImageView mimgIconVideo = view.findViewById(R.id.imgIconVideo);
            this.share = view.findViewById(R.id.imgIconshare);
            this.title = view.findViewById(R.id.txtAudioTitle);
            this.size = view.findViewById(R.id.txtSize);
        }
    }
    public interface OnItemClickListener { void onItemClick(int i); }
}
