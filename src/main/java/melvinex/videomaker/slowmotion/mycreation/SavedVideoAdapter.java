/*
 * Backs an AdapterView of saved videos from a list of file paths, one row per path. Each getView
 * call builds a row showing the file name, the size, and the duration read through one shared
 * MediaMetadataRetriever. It loads a Glide thumbnail and wires three buttons: play opens Videoview
 * with the path in the "url" extra, share scans the file and then offers it through a chooser, and
 * delete asks in a dialog before removing the file and its entry. The adapter keeps the caller's
 * list object, so deletions change that list too.
 */
package melvinex.videomaker.slowmotion.mycreation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import melvinex.videomaker.slowmotion.R;
import melvinex.videomaker.slowmotion.TokanData.Glob;

public class SavedVideoAdapter extends BaseAdapter {
    Context context;
    ArrayList<String> videoList;
    /**
     * Static, so every constructor call replaces the inflater that all instances use.
     */
    private static LayoutInflater inflater = null;
    /**
     * One retriever serves every row, and each getView call points it at a new source before
     * reading.
     */
    MediaMetadataRetriever retriever=new MediaMetadataRetriever();

    public SavedVideoAdapter(Activity mainActivity,  ArrayList<String> videoList) {
        this.videoList = videoList;
        context = mainActivity;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return videoList.size();
    }

    /**
     * Returns the index itself rather than the path; rows read paths from videoList directly.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row and Holder are inflated on every call and convertView is not used, so no row
        // state carries over between positions.
        final View vi;
        final Holder holder = new Holder();

        vi = inflater.inflate(R.layout.item_album_video_list, null);
        holder.txtTitle = vi.findViewById(R.id.txttitle);
        holder.txtTime = vi.findViewById(R.id.txtTime);
        holder.txtSize = vi.findViewById(R.id.txtSize);
        holder.img = vi.findViewById(R.id.imageView1);
        holder.btnShare = vi.findViewById(R.id.btnShare);
        holder.btnDelete = vi.findViewById(R.id.btnDelete);
        holder.imgplay = vi.findViewById(R.id.btnPlay);

        String videoPath=videoList.get(position);
        String videoName= Androtech.substringBetween(videoPath,Androtech.strAppFolder+"/", ".mp4");
        System.out.println("okko--"+videoName);


        // size in KB, shown as MB once above 1024 KB
        int get_file_size = (int) (new File(videoList.get(position)).length() / 1024);


        // Integer division truncates. 3,500,000 bytes gives 3417 KB, shown as "3MB"; 500,000 bytes
        // gives 488 KB, shown as "488KB"; exactly 1024 KB stays "1024KB".
        if (get_file_size>1024){
            holder.txtSize.setText(get_file_size/1024+"MB");
        }else {
            holder.txtSize.setText(get_file_size+"KB");
        }




        // The title is the file's last path segment with its extension, for example "clip.mp4" for
        // a path ending in /clip.mp4.
        SpannableString spanString = new SpannableString(
                new File(videoList.get(position)).getName());
        holder.txtTitle.setText(spanString);

        // Any failure falls back to "unknown", including a file with no duration key, where
        // parseLong gets null and throws; otherwise the millisecond value goes through
        // Androtech.milliSecondsToTimer.
        try {
            retriever.setDataSource(context, Uri.parse(videoList.get(position)));
            holder.txtTime.setText(Androtech.milliSecondsToTimer(Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))));
        } catch (Exception e) {
            holder.txtTime.setText("unknown");
        }

        holder.imgplay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The played path comes from Androtech.listAllVideo on the app folder at this
                // row's index, not from videoList, so the two lists need the same order for the
                // tapped row's file to play; MyAlbumActivity.clickCheck is set before launch.
                String path=(String) Androtech.listAllVideo(Androtech.strAppFolder).get(position);
                MyAlbumActivity.clickCheck= true;
                Bundle extras = new Bundle();
                extras.putString("key", path);

                // Videoview reads this path back from the "url" extra and plays it.
                Intent intent=new Intent(context,Videoview.class);
                intent.putExtra("url",path);
                context.startActivity(intent);

            }
        });

        holder.btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareVideo("Share",videoList.get(position));
            }
        });

        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Translucent, untitled dialog with a transparent window background; touching
                // outside dismisses it without deleting.
                final Dialog dial = new Dialog(context, android.R.style.Theme_Translucent);
                dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dial.setContentView(R.layout.delete_confirmation);
                dial.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dial.setCanceledOnTouchOutside(true);
                TextView delete_yes= dial.findViewById(R.id.delete_yes);
                TextView delete_no= dial.findViewById(R.id.delete_no);
                delete_yes.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("WrongConstant")
                    @Override
                    public void onClick(View view) {
                        File file = new File(videoList.get(position));
                        if (file.exists()) {
                            file.delete();
                        }
                        // The entry leaves the shared list before notifyDataSetChanged, so
                        // getCount already gives the new size when rows redraw; the entry is
                        // removed even if the file was already gone.
                        videoList.remove(position);
                        // The scan broadcast for the deleted path lets the media index drop its
                        // record.
                        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(String.valueOf(file))));
                        context.sendBroadcast(scanFileIntent);
                        notifyDataSetChanged();
                        // An emptied list shows a toast, and the dialog is dismissed in every
                        // case.
                        if (videoList.size() == 0) {
                            Toast.makeText(context, "No Video Found..", Toast.LENGTH_LONG).show();
                        }
                        dial.dismiss();
                    }
                });

                delete_no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dial.dismiss();
                    }
                });

                dial.show();
            }
        });

        // Glide loads the video path into the thumbnail, showing the launcher icon until the image
        // is ready and then fading it in.
        Glide.with(context)
                .load(videoList.get(position))
                .centerCrop()
                .placeholder(R.mipmap.ic_launcher)
                .crossFade()
                .into(holder.img);
        System.gc();
        return vi;
    }

    public class Holder {
        TextView tv;
        ImageView img;
        public TextView txtTitle;
        TextView txtTime;
        TextView txtSize;
        ImageView btnShare;
        ImageView btnDelete;
        public ImageView imgplay;
    }

    @SuppressWarnings("deprecation")
    public void shareVideo(final String title, String VideoPath) {
        MediaScannerConnection.scanFile(context, new String[]{VideoPath}, null,
                new MediaScannerConnection.OnScanCompletedListener() {

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("video/*");
                        // The message text joins Glob.app_name and Glob.app_link, and the title
                        // fills both the subject and title extras.
                        shareIntent.putExtra(Intent.EXTRA_TEXT, Glob.app_name+" Created By : "+Glob.app_link);
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                        shareIntent.putExtra(Intent.EXTRA_TITLE, title);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        context.startActivity(Intent.createChooser(shareIntent, "Share Video"));

                    }
                });

    }
}
