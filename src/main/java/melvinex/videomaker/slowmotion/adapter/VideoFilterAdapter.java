/*
 * Fills a RecyclerView with one tile per filter: every tile shows the same bitmap bm as its
 * thumbnail, the filter image filterArray[pos] loaded by Glide into glitchImage, and the label
 * filtername[pos]. A tap on the filter image passes the position to the SingleCallback given to
 * setItemClickCallback. The label of the position equal to the static ConstantFlag.selectedEffect
 * is drawn in the selected color. The tile count comes from filterArray, so filtername must be at
 * least as long.
 */
package melvinex.videomaker.slowmotion.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import melvinex.videomaker.slowmotion.R;
import melvinex.videomaker.slowmotion.callback.ItemClickListener;
import melvinex.videomaker.slowmotion.callback.SingleCallback;
import melvinex.videomaker.slowmotion.utils.ConstantFlag;
import melvinex.videomaker.slowmotion.utils.Preferenc;

public class VideoFilterAdapter extends RecyclerView.Adapter<VideoFilterAdapter.ViewHolder> {

    private static final String TAG = "VideoFilterAdapter";
    private Activity context;
    private Integer[] filterArray;
    private SingleCallback<Boolean, Integer, Integer> mSingleCallback;
    String[] filtername;
    boolean[] unlockFilter;
    private Bitmap bm;
    private int width, height;
    private Preferenc preferenc;

    /**
     * Note the argument order: height comes before width.
     */
    public VideoFilterAdapter(Activity context, Integer[] filterArray, boolean[] unlockFilter, String[] filtername, int height, int width, Bitmap bm) {
        this.context = context;
        this.filterArray = filterArray;
        this.unlockFilter = unlockFilter;
        this.filtername = filtername;
        this.height = height;
        this.width = width;
        this.bm = bm;
        preferenc = new Preferenc(context);
    }

    @Override
    public VideoFilterAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoFilterAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_single_view, parent, false));
    }


    @Override
    public void onBindViewHolder(final VideoFilterAdapter.ViewHolder holder, final int pos) {
        holder.thumbnailImg.setImageBitmap(bm);
        holder.txtFilterName.setText(filtername[pos]);
        // Glide treats the Integer as a drawable resource id; video_place_holder shows until it is
        // decoded.
        Glide.with(context)
                .load(filterArray[pos])
                .placeholder(R.drawable.video_place_holder)
                .into(holder.glitchImage);

        holder.glitchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is sent as both the second and the third callback argument; this
                // throws NullPointerException if no callback was set.
                mSingleCallback.onSingleCallback(true, pos, pos);
            }
        });

        // The lock overlay is hidden for every tile.
        holder.isLocked.setVisibility(View.GONE);
        // Both branches set a color because holders are recycled; since the selection is read from
        // a static field, the list must be rebound, for example with notifyDataSetChanged, before
        // a changed selection shows.
        if (ConstantFlag.selectedEffect == pos) {
            holder.txtFilterName.setTextColor(context.getResources().getColor(R.color.selected_filter_color));
        } else {
            holder.txtFilterName.setTextColor(context.getResources().getColor(R.color.black_mid));
        }
    }

    @Override
    public int getItemCount() {
        return filterArray.length;
    }

    /**
     * Accepts a raw SingleCallback; its onSingleCallback receives true and the tapped position
     * twice.
     */
    public void setItemClickCallback(final SingleCallback singleCallback) {
        this.mSingleCallback = singleCallback;
    }


    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        ImageView glitchImage;
        ImageView thumbnailImg;
        TextView txtFilterName;
        LinearLayout isLocked;

        private ItemClickListener clickListener;

        public ViewHolder(View itemView) {
            super(itemView);
            glitchImage = itemView.findViewById(R.id.glitch);
            thumbnailImg = itemView.findViewById(R.id.thumbnail_view);
            txtFilterName = itemView.findViewById(R.id.txtFilterName);
            isLocked = itemView.findViewById(R.id.isLocked);
        }

        /**
         * Forwards a click to clickListener with the holder's position and false as the long-press
         * flag.
         */
        @Override
        public void onClick(View v) {
            clickListener.onClick(v, getPosition(), false);
        }

        @Override
        public boolean onLongClick(View v) {
            // Forwards with true as the long-press flag; returning true marks the long press as
            // handled so no ordinary click follows it.
            clickListener.onClick(v, getPosition(), true);
            return true;
        }
    }
}
