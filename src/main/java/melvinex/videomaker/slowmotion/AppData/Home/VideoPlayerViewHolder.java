/*
 * Holds the views of one video list item and fills them from a MediaObjects entry. onBind stores
 * the holder as the item view's tag along with the entry's list index, which is how
 * VideoPlayerRecyclerView.playVideo finds the holder, its media container, progress bar, play icon
 * and sound layout. Profile and sound images load through Picasso with placeholders, and empty
 * picture strings in the entry are replaced before loading, so binding changes the entry itself.
 */
package melvinex.videomaker.slowmotion.AppData.Home;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.squareup.picasso.Picasso;

import melvinex.videomaker.slowmotion.R;

public class VideoPlayerViewHolder extends RecyclerView.ViewHolder {

    /**
     * Same view as itemView; the tag that playVideo reads is set on it.
     */
    View parent;
    FrameLayout media_container;
    ProgressBar progressBar;
    /**
     * Glide request manager passed in on each bind and kept on the holder.
     */
    RequestManager requestManager;
    ImageView playPause, user_pic, sound_image, varified_btn, like_image, shareLayout;
    TextView username, views, sound_name, desc_txt, like_txt;
    LinearLayout sound_image_layout;
    /**
     * Index into the list of entries, read by playVideo to pick the entry to play.
     */
    int arrayposition;

    public VideoPlayerViewHolder(@NonNull View itemView) {
        super(itemView);
        parent = itemView;
        media_container = itemView.findViewById(R.id.media_container);
        progressBar = itemView.findViewById(R.id.progressBar);
        playPause = itemView.findViewById(R.id.playPause);
        views = itemView.findViewById(R.id.tvViews);
        shareLayout = itemView.findViewById(R.id.share_layout);
        username = itemView.findViewById(R.id.username);
        user_pic = itemView.findViewById(R.id.user_pic);
        sound_name = itemView.findViewById(R.id.sound_name);
        sound_image = itemView.findViewById(R.id.sound_image);
        varified_btn = itemView.findViewById(R.id.varified_btn);
        like_image = itemView.findViewById(R.id.like_image);
        like_txt = itemView.findViewById(R.id.like_txt);
        desc_txt = itemView.findViewById(R.id.desc_txt);
        sound_image_layout = itemView.findViewById(R.id.sound_image_layout);
    }

    /**
     * Must run for every bind, because the tag and arrayposition are what the player list relies
     * on to map a visible child to its entry.
     */
    public void onBind(MediaObjects mediaObject, RequestManager requestManager, int arrayposition) {
        this.requestManager = requestManager;
        // Storing the holder as the tag lets playVideo go from an attached child view to this
        // holder.
        parent.setTag(this);
        this.arrayposition = arrayposition;
        username.setText(mediaObject.username);
        //set sound name

        if (mediaObject.sound_name == null || mediaObject.sound_name.equals("") || mediaObject.sound_name.equals("null")) {
            // With no sound name (null, empty or the literal "null"), the label becomes "original
            // sound - " plus the poster's first and last name.
            sound_name.setText("original sound - " + mediaObject.first_name + " " + mediaObject.last_name);

        } else {
            sound_name.setText(mediaObject.sound_name);
        }
        // Selected state lets a marquee-ellipsized TextView scroll its text.
        sound_name.setSelected(true);
        views.setText(mediaObject.views);
        desc_txt.setText(mediaObject.video_description);
        // Picasso rejects an empty path, so a non-empty value is stored in the entry before
        // loading.
        if (mediaObject.profile_pic.equals("")) {
            mediaObject.profile_pic = "Null";
        }
        Picasso.get()
                .load(mediaObject.profile_pic)
                .centerCrop()
                .placeholder(R.drawable.profile_image_placeholder)
                .resize(100, 100)
                .into(user_pic);

        // Without a sound name, the sound image reuses the profile picture, which is already
        // non-empty from the step above.
        if (mediaObject.sound_name == null || mediaObject.sound_name.equals("") || mediaObject.sound_name.equals("null")) {
            mediaObject.sound_pic = mediaObject.profile_pic;
        } else {
            if (mediaObject.sound_pic.equals("")) {
                mediaObject.sound_pic = "Null";
            }
        }
        Picasso.get()
                .load(mediaObject.sound_pic)
                .centerCrop()
                .placeholder(R.drawable.ic_round_music)
                .resize(100, 100)
                .into(sound_image);
        // liked holds "1" for a liked video; any other value shows the outline icon.
        if (mediaObject.liked.equals("1"))
            like_image.setImageResource(R.drawable.ic_like_fill);
        else
            like_image.setImageResource(R.drawable.ic_like);
        like_txt.setText(mediaObject.like_count);
        // verified may be null; only "1" in any case shows the badge.
        if (mediaObject.verified != null && mediaObject.verified.equalsIgnoreCase("1")) {
            varified_btn.setVisibility(View.VISIBLE);
        } else {
            varified_btn.setVisibility(View.GONE);
        }
    }

}
