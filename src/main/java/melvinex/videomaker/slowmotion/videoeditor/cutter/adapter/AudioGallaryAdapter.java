/*
 * Binds a list of audio file paths into RecyclerView rows built from R.layout.list_audio. Each row
 * shows the file's last path segment as its title and its size on disk. Each bind wires two
 * listeners: the share icon sends the file through an ACTION_SEND chooser using a FileProvider
 * content URI, and a tap on the row passes the adapter position to the OnItemClickListener given
 * at construction. The path list is held by reference, so getItemCount and every bind read
 * whatever it holds at that moment. If binding throws a RuntimeException of another kind than the
 * two ignored ones, a second block rebinds the row with a shorter title from SubStringBetween.
 */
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
    /**
     * Paths read by every bind and by getItemCount; the constructor stores the caller's list as
     * given.
     */
    ArrayList<String> audiogallary;
    public final OnItemClickListener listener;

    public AudioGallaryAdapter(Activity activity, ArrayList<String> arrayList, OnItemClickListener onItemClickListener) {
        this.vContext = activity;
        this.audiogallary = arrayList;
        this.listener = onItemClickListener;
    }

    @Override
    public AudioGallaryAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(this, this.vContext.getLayoutInflater().inflate(R.layout.list_audio, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        try {
            // The title is everything after the last '/', so "/music/a.mp3" shows as "a.mp3", and
            // a path with no '/' gives lastIndexOf -1 and thus the whole string. Names over 50
            // chars keep the first 49 plus "..", 51 chars in total.
            String name = this.audiogallary.get(position).substring(this.audiogallary.get(position).lastIndexOf("/") + 1);
            if (name.length() > 50) {
                name = name.substring(0, 49) + "..";
            }
            viewHolder.title.setText(name);
            // Size is whole kilobytes by integer division: 3,145,728 bytes gives 3072 KB, which is
            // over 1024 and prints "3 MB" (1536 KB also prints "1 MB"). Under 1024 bytes, or a
            // length of 0 from File.length, gives 0 and the unknown label.
            int sizeInKb = (int) (new File(this.audiogallary.get(position)).length() / 1024);
            if (sizeInKb > 1024) {
                viewHolder.size.setText((sizeInKb / 1024) + " MB");
            } else if (sizeInKb <= 0 || sizeInKb > 1024) {
                viewHolder.size.setText(vContext.getString(R.string.lbl_unknown));
            } else {
                viewHolder.size.setText(sizeInKb + " KB");
            }
            // Listeners are replaced on every bind, so a recycled holder drops the ones from its
            // previous row, and they use the position captured at bind time.
            viewHolder.share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_SUBJECT, AudioGallaryAdapter.this.vContext.getApplicationContext().getResources().getString(R.string.app_name));
                    // FileProvider.getUriForFile throws IllegalArgumentException when the file
                    // lies outside the paths configured for this authority, and that happens at
                    // click time, not during the bind.
                    Uri uriForFile = FileProvider.getUriForFile(AudioGallaryAdapter.this.vContext, "melvinex.videomaker.slowmotion.fileprovider", new File(AudioGallaryAdapter.this.audiogallary.get(position)));
                    intent.setType("audio/mp3");
                    intent.putExtra(Intent.EXTRA_STREAM, uriForFile);
                    AudioGallaryAdapter.this.vContext.startActivity(Intent.createChooser(intent, "Share Video using"));
                }
            });
            viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(position);
                }
            });
        } catch (IllegalArgumentException | StringIndexOutOfBoundsException ignored) {
        } catch (RuntimeException ignored) {
            // Reached only when the try block throws a RuntimeException other than
            // IllegalArgumentException or StringIndexOutOfBoundsException; those two are swallowed
            // and leave the row partly or not bound. This path caps the title at 22 chars by
            // keeping the first 19 plus "..".
            String name = SubStringBetween.subStringBetween(this.audiogallary.get(position), "/", ".");
            if (name.length() > 22) {
                name = name.substring(0, 19) + "..";
            }
            viewHolder.title.setText(name);
            int sizeInKb = (int) (new File(this.audiogallary.get(position)).length() / 1024);
            if (sizeInKb > 1024) {
                viewHolder.size.setText((sizeInKb / 1024) + " MB");
            } else if (sizeInKb <= 0 || sizeInKb > 1024) {
                viewHolder.size.setText(vContext.getString(R.string.lbl_unknown));
            } else {
                viewHolder.size.setText(sizeInKb + " KB");
            }
            viewHolder.share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_SUBJECT, AudioGallaryAdapter.this.vContext.getApplicationContext().getResources().getString(R.string.app_name));
                    Uri uriForFile = FileProvider.getUriForFile(AudioGallaryAdapter.this.vContext, "melvinex.videomaker.slowmotion.fileprovider", new File(AudioGallaryAdapter.this.audiogallary.get(position)));
                    intent.setType("audio/mp3");
                    intent.putExtra(Intent.EXTRA_STREAM, uriForFile);
                    AudioGallaryAdapter.this.vContext.startActivity(Intent.createChooser(intent, "Share Video using"));
                }
            });
            viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Follows the list's live size, so whoever changes the list must then call a RecyclerView
        // notify method before the next layout.
        return this.audiogallary.size();
    }

    /**
     * Caches the row's views once per inflated layout; the adapter argument is not stored, and the
     * imgIconVideo lookup is kept only in a local.
     */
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
    /**
     * Receives the adapter position of the tapped row.
     */
    public interface OnItemClickListener { void onItemClick(int position); }
}
