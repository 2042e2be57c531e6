/*
 * Grid adapter over a list of saved video paths. Each row shows a Glide thumbnail and a background
 * that repeats every four positions, plus play, share and delete buttons. Play re-lists the videos
 * and opens the one at this position through a FileProvider URI and a chooser. Share scans the
 * file first and sends the URI the scan returns. Delete asks for confirmation, then removes the
 * file and its list entry, triggers a media scan and refreshes the grid.
 */
package melvinex.videomaker.slowmotion.cretion;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import melvinex.videomaker.slowmotion.R;
import melvinex.videomaker.slowmotion.Subfile.Glob;

public class SavedVideoAdapter extends BaseAdapter {

    /**
     * Static, so every new adapter replaces it; each getView call uses whichever inflater was set
     * most recently.
     */
    private static LayoutInflater inflater;
    ArrayList<String> videoList;
    Context context;
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    public SavedVideoAdapter(Activity context, ArrayList<String> videoList) {

        this.videoList = videoList;
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        return videoList.size();
    }
    /**
     * Returns the position itself, not the path; callers needing the path index videoList.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = new Holder();
        View rowView;

        // A new row is inflated on every call, and convertView is never reused.
        rowView = inflater.inflate(R.layout.mywork_rowlist, null);
        holder.img = rowView.findViewById(R.id.imageView1);
        holder.btnShare = rowView.findViewById(R.id.btnShare);
        holder.btnDelete = rowView.findViewById(R.id.btnDelete);
        holder.imgplay = rowView.findViewById(R.id.btnPlay);
        holder.card_1 = rowView.findViewById(R.id.card_1);
        // background cycles through four styles
        final int pos = position % 4;

        // For example, position 5 gives 5 % 4 = 1, so it gets video_bg_1, and position 8 wraps
        // back to video_bg_.
        if (pos == 0) {
            holder.card_1.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.video_bg_));
        } else if (pos == 1) {
            holder.card_1.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.video_bg_1));
        } else if (pos == 2) {
            holder.card_1.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.video_bg_2));
        } else if (pos == 3) {
            holder.card_1.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.video_bg_3));
        }

        holder.imgplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path comes from a fresh listing rather than videoList, so position is
                // assumed to index both in the same order.
                String url_Path = TimeUtils.listAllVideo(Glob.app_name1).get(position);
                My_Creation.clickCheck = true;

                Bundle arguments = new Bundle();
                arguments.putString( "key" , url_Path);

                String videoPath = TimeUtils.listAllVideo(Glob.app_name1).get(position);
                final Uri videoURI = FileProvider.getUriForFile(context, "melvinex.videomaker.slowmotion.fileprovider", new File(videoPath));
                final Intent intent = new Intent(Intent.ACTION_VIEW, videoURI);
                intent.setDataAndType(videoURI, "video/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Wrapping the intent in a chooser lets the user pick a player each time instead
                // of a default.
                context.startActivity(Intent.createChooser(intent, "Play video"));
            }
        });


        holder.btnShare.setOnClickListener(new View.OnClickListener() {


            public void onClick(View v) {
                notifyDataSetChanged();
                // Shares the path from this adapter's own list at the position bound to this row.
                shareVideo("Share", videoList.get(position));
                notifyDataSetChanged();

            }
        });


        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {


                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

                alertDialogBuilder.setTitle("Confirmation ");
                alertDialogBuilder
                        .setMessage("Are you sure you want to delete ?")
                        .setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {


                                        // Runs in order: delete the file if it exists, drop its
                                        // entry so the grid shrinks, broadcast a media scan for
                                        // the path, then refresh the rows.
                                        File mFile = new File(videoList.get(position));
                                        if (mFile.exists()) {
                                            mFile.delete();
                                        }
                                        videoList.remove(position);
                                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(String.valueOf(mFile)))));
                                        notifyDataSetChanged();
                                        // Shown once the last video has been removed, since the
                                        // grid is then empty.
                                        if (videoList.size()==0) {
                                            Toast.makeText(context, "No Video Found..", Toast.LENGTH_SHORT).show();
                                        }
                                        dialog.dismiss();
                                    }
                                })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();

                alertDialog.show();

            }
        });


        // Glide loads a frame from the video path as the thumbnail, center-cropped to fill the
        // image view.
        Glide.with(context).load((videoList.get(position))).centerCrop().into(holder.img);
        return rowView;
    }


    /**
     * Scans the file before sharing so the share intent can use the content URI the scan returns;
     * the chooser starts only from the scan callback.
     */
    public void shareVideo(final String title, final String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String scannedPath, Uri scannedUri) {
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("video/*");

                // The share text is built from Glob: the app name, then " Created By : ", then the
                // store link.
                String play_link = Glob.app_name+" Created By : "+ Glob.app_link;

                share.putExtra(Intent.EXTRA_TEXT, play_link);
                share.putExtra(Intent.EXTRA_SUBJECT, title);
                share.putExtra(Intent.EXTRA_TITLE, title);
                share.putExtra(Intent.EXTRA_STREAM, scannedUri);
                // Asks that the chooser's activity open as its own document task.
                share.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                context.startActivity(Intent.createChooser(share, "Share Video"));
            }
        });
    }

    /**
     * Groups the views of a single row for one getView call; it is not stored on the row for
     * reuse.
     */
    public class Holder {
        ImageView img, btnShare, btnDelete,imgplay;
        public RelativeLayout card_1;
    }
}
