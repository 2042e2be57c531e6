/*
 * Binds a list of MediaObjects to RecyclerView rows, each shown by a VideoPlayerViewHolder. One
 * Glide RequestManager is built at construction and passed, with the item and its position, to
 * every holder's onBind, so all image loads share the same default options. The list is kept by
 * reference, so the row count follows its current size.
 */
package melvinex.videomaker.slowmotion.AppData.Home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import melvinex.videomaker.slowmotion.AppData.SimpleClasses.Variables;
import melvinex.videomaker.slowmotion.R;

public class VideoPlayerRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int TYPE_AD = 1;
    private final int TYPE_NORMAL = 0;
    private ArrayList<MediaObjects> mediaObjects;
    private RequestManager requestManager;
    Context context;

    public VideoPlayerRecyclerAdapter(ArrayList<MediaObjects> mediaObjects, Context context) {
        this.mediaObjects = mediaObjects;
        this.context = context;
        requestManager = initGlide();

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout depends only on the global Variables.isRatio16by9 flag. viewType is not
        // consulted, so ad rows get the same holder class.
        if (Variables.isRatio16by9){
            return new VideoPlayerViewHolder(
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_home_layout, parent, false)
            );
        }else {
            return new VideoPlayerViewHolder(
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_home_layout_opaque_nav, parent, false)
            );
        }
    }

    /**
     * The cast holds because onCreateViewHolder only creates VideoPlayerViewHolder instances.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((VideoPlayerViewHolder) holder).onBind(mediaObjects.get(position), requestManager,position);
    }

    @Override
    public int getItemCount() {
        return mediaObjects.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Items flagged isAd report TYPE_AD (1); all others report TYPE_NORMAL (0).
        if (mediaObjects.get(position).isAd) {
            return TYPE_AD;
        }
        return TYPE_NORMAL;
    }

    private RequestManager initGlide(){
        // Black is shown while an image loads and when it fails.
        RequestOptions options = new RequestOptions()
                .placeholder(R.color.black)
                .error(R.color.black);

        // Glide is bound to the constructor's context, so loads follow that context's lifecycle.
        return Glide.with(context)
                .setDefaultRequestOptions(options);
    }

}
