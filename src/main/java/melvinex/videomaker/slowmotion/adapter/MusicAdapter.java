/*
 * Shows audio tracks with a title and formatted duration and keeps one selected row. getView
 * inflates or reuses a row, colors it black when its position equals selectSong and mid-black
 * otherwise, and formats the MusicInfo duration. A tap stores the position in selectSong, calls
 * notifyDataSetChanged so visible rows repaint against the new selection, then reports the track
 * through the SingleCallback given to setItemClickCallback, which must be set before the first
 * tap.
 */
package melvinex.videomaker.slowmotion.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import melvinex.videomaker.slowmotion.R;
import melvinex.videomaker.slowmotion.callback.SingleCallback;
import melvinex.videomaker.slowmotion.model.MusicInfo;

public class MusicAdapter extends BaseAdapter {
    /**
     * Shared by all rows: each newly inflated row loads the font from assets again and overwrites
     * this field, and every bound row gets whatever it holds.
     */
    private Typeface typeface;
    private SingleCallback<Boolean, MusicInfo, Integer> mSingleCallback;
    /**
     * Index of the highlighted row; -1 matches no position, so no row is highlighted until one is
     * tapped.
     */
    private int selectSong = -1;
    /***********
     * Declare Used Variables
     *********/
    protected Activity context;
    protected LayoutInflater layoutInflater;
    protected ArrayList<MusicInfo> arrayList;

    public MusicAdapter(Activity context, ArrayList<MusicInfo> arrayList) {
        super();
        this.arrayList = arrayList;
        this.context = context;
        layoutInflater = LayoutInflater.from(this.context);
    }

    /********
     * Size of the passed ArrayList
     ************/
    public int getCount() {

        return arrayList.size();
    }

    public Object getItem(int position) {

        return arrayList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }


    /****** Depends upon data size called for each row , Create each ListView row *****/
    public View getView(final int position, View convertView, ViewGroup parent) {
        View newView = convertView;
        final ViewHolder holder;


        /****** Inflate music_gridrow.xml file for each row *******/
        if (convertView == null) {
            // With a null parent the inflater does not apply the layout parameters declared on the
            // row's root element.
            newView = layoutInflater.inflate(R.layout.music_gridrow, null);
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/SEGOEUI.TTF");
            // Initialize the view holder.
            holder = new ViewHolder();
            holder.audioThumb = newView.findViewById(R.id.autioThumb);
            holder.audioTitle = newView.findViewById(R.id.row_title);
            holder.audioDuration = newView.findViewById(R.id.audioDuration);
            newView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();

        }
        // Both branches set the selection state and colors because rows are recycled; a view
        // reused from the selected row would otherwise keep black text and a running marquee.
        if (selectSong == position) {
            holder.audioTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            // A repeat limit of -1 loops the marquee forever; it scrolls only on a single-line
            // TextView that is selected.
            holder.audioTitle.setMarqueeRepeatLimit(-1);
            holder.audioTitle.setSingleLine(true);
            holder.audioTitle.setSelected(true);
            holder.audioTitle.setTextColor(context.getResources().getColor(R.color.black));
            holder.audioDuration.setTextColor(context.getResources().getColor(R.color.black));
            holder.audioThumb.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_play));

        } else {
            holder.audioTitle.setSelected(false);
            holder.audioTitle.setTextColor(context.getResources().getColor(R.color.black_mid));
            holder.audioDuration.setTextColor(context.getResources().getColor(R.color.black_mid));
            holder.audioThumb.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_play));
        }
        holder.audioTitle.setText(arrayList.get(position).getAudioname());
        holder.audioTitle.setTypeface(typeface);

        long time = arrayList.get(position).getDuration();

        // Each unit is reduced modulo the next larger one: 3,725,000 ms gives 1 h, 62 % 60 = 2 min
        // and 3725 % 60 = 5 s, shown as "01:02:05"; 185,000 ms has no hours and shows "03:05".
        // Because of % 24, durations of a day or more wrap back to zero hours.
        int hours = (int) TimeUnit.MILLISECONDS.toHours(time) % 24;
        int min = (int) TimeUnit.MILLISECONDS.toMinutes(time) % 60;
        int sec = (int) TimeUnit.MILLISECONDS.toSeconds(time) % 60;

        holder.audioDuration.setText(hours > 0 ? String.format("%02d:%02d:%02d", hours, min, sec) : String.format("%02d:%02d", min, sec));

        /******** Set Item Click Listener for LayoutInflater for each row *******/
        newView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectSong = position;
                for (int j = 0; j < arrayList.size(); j++) {
                    if (j == selectSong) {
                        holder.audioTitle.setTextColor(context.getResources().getColor(R.color.black));
                        holder.audioDuration.setTextColor(context.getResources().getColor(R.color.black));
                        holder.audioThumb.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_play));
                    } else {
                        holder.audioTitle.setTextColor(context.getResources().getColor(R.color.black_mid));
                        holder.audioDuration.setTextColor(context.getResources().getColor(R.color.black_mid));
                        holder.audioThumb.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_play));
                    }
                }

                // notifyDataSetChanged makes the list call getView again for the visible rows,
                // which recolors them from selectSong.
                notifyDataSetChanged();
                // Throws NullPointerException if setItemClickCallback was never called.
                mSingleCallback.onSingleCallback(true, arrayList.get(position), position);

            }
        });

        return newView;
    }

    private static class ViewHolder {
        public ImageView audioThumb;
        public TextView audioTitle;
        public TextView audioDuration;
    }

    /**
     * Accepts a raw SingleCallback; its onSingleCallback receives true, the tapped MusicInfo and
     * that row's position.
     */
    public void setItemClickCallback(final SingleCallback singleCallback) {
        mSingleCallback = singleCallback;
    }


}
