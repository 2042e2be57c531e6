/*
 * Binds video file paths into RecyclerView rows with a Glide-loaded icon, a shortened title, a
 * size label and share, delete and open actions. Paths containing ".flv" are shown as blank rows
 * with all listeners removed. A row tap passes its position to the OnItemClickListener. Delete
 * goes through a MaterialDialog confirmation, then removes the file, rebuilds the static
 * Utils.VIDEOGALLARY list from the videos folder and refreshes the whole adapter.
 */
package melvinex.videomaker.slowmotion.videoeditor.cutter.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import melvinex.videomaker.slowmotion.R;
import melvinex.videomaker.slowmotion.videoeditor.cutter.Utils;
import melvinex.videomaker.slowmotion.videoeditor.cutter.dialog.MaterialDialog;
import melvinex.videomaker.slowmotion.videoeditor.cutter.ffmpeg.SubStringBetween;

public class VideoGallaryAdapter extends RecyclerView.Adapter<VideoGallaryAdapter.ViewHolder> {
    /**
     * The most recently opened confirmation dialog, kept so its button callbacks can dismiss it;
     * each MaterialDialogOpen call replaces it.
     */
    MaterialDialog mMaterialDialog;
    public Activity vContext;
    ArrayList<String> videogallary;
    public final OnItemClickListener listener;

    public VideoGallaryAdapter(Activity activity, ArrayList<String> arrayList, OnItemClickListener onItemClickListener) {
        this.vContext = activity;
        this.videogallary = arrayList;
        this.listener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(this, this.vContext.getLayoutInflater().inflate(R.layout.list_videogallary, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        // A substring match, so a path with ".flv" anywhere in it, not only as its extension,
        // takes the blank branch.
        if (!this.videogallary.get(position).contains(".flv")) {
            String name = SubStringBetween.subStringBetween(this.videogallary.get(position), "/", ".");
            // Titles over 22 chars keep the first 19 plus "..", 21 chars in total.
            if (name.length() > 22) {
                name = name.substring(0, 19) + "..";
            }
            viewHolder.title.setText(name);
            // Whole kilobytes by integer division: over 1024 KB prints whole megabytes (2,500 KB
            // prints "2 MB"), and 0 KB prints the unknown label.
            int sizeInKb = (int) (new File(this.videogallary.get(position)).length() / 1024);
            if (sizeInKb > 1024) {
                viewHolder.size.setText((sizeInKb / 1024) + " MB");
            } else if (sizeInKb <= 0 || sizeInKb > 1024) {
                viewHolder.size.setText(vContext.getString(R.string.lbl_unknown));
            } else {
                viewHolder.size.setText(sizeInKb + " KB");
            }
            Glide.with(vContext).load(videogallary.get(position)).into(viewHolder.image);
            viewHolder.share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_SUBJECT, VideoGallaryAdapter.this.vContext.getResources().getString(R.string.app_name));
                    Uri uri = Build.VERSION.SDK_INT >= 23 ? FileProvider.getUriForFile(VideoGallaryAdapter.this.vContext, "melvinex.videomaker.slowmotion.fileprovider", new File(VideoGallaryAdapter.this.videogallary.get(position))) : Uri.fromFile(new File(Uri.parse(VideoGallaryAdapter.this.videogallary.get(position)).getPath()));
                    intent.setType("video/*");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    VideoGallaryAdapter.this.vContext.startActivity(Intent.createChooser(intent, "Share Video using"));
                }
            });
            viewHolder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the confirmation dialog with the position captured at this bind.
                    MaterialDialogOpen(position);
                }
            });
            viewHolder.cardview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(position);
                }
            });
        } else {
            // a recycled holder must not keep the video it showed before
            viewHolder.title.setText("");
            viewHolder.size.setText("");
            Glide.with(vContext).clear(viewHolder.image);
            viewHolder.share.setOnClickListener(null);
            viewHolder.delete.setOnClickListener(null);
            viewHolder.cardview.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return this.videogallary.size();
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout cardview;
        ImageView image, share, delete;
        TextView title, size;

        public ViewHolder(VideoGallaryAdapter videoGallaryAdapter, View view) {
            super(view);
            this.cardview = view.findViewById(R.id.cardview);
            this.image = view.findViewById(R.id.imgIconVideo);
            this.share = view.findViewById(R.id.imgIconshare);
            this.delete = view.findViewById(R.id.imgIcondelete);
            this.title = view.findViewById(R.id.txtAudioTitle);
            this.size = view.findViewById(R.id.txtSize);
        }
    }

    /**
     * Receives the adapter position of the tapped row.
     */
    public interface OnItemClickListener { void onItemClick(int position); }

    /**
     * Builds and shows a non-cancelable-by-outside-touch confirmation dialog. Yes dismisses it
     * first and then deletes, and cancel only dismisses it.
     */
    public void MaterialDialogOpen(final int position) {
        (this.mMaterialDialog = new MaterialDialog(this.vContext)).setTitle(R.string.dia_alert_title).setMessage(R.string.picker_confirm_to_delete).setPositiveButton(R.string.yes, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoGallaryAdapter.this.mMaterialDialog.dismiss();
                // Operates on the static Utils.VIDEOGALLARY, not videogallary, so the adapter
                // shows the rescanned paths only if both name the same list. The list is emptied
                // before Utils.listAllVideos rescans rootpath/VEditor/Videos/, and
                // notifyDataSetChanged rebinds every row because later positions shift.
                if (Utils.VIDEOGALLARY.contains(Utils.VIDEOGALLARY.get(position))) {
                    Utils.DeleteRecursive(new File(Utils.VIDEOGALLARY.get(position)));
                    Utils.VIDEOGALLARY.clear();
                    Utils.listAllVideos(new File(Utils.rootpath + "/VEditor/Videos/"));
                    notifyDataSetChanged();
                }
            }
        }).setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMaterialDialog.dismiss();
            }
        }).setCanceledOnTouchOutside(false).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        }).show();
    }
}
