/*
 * Plays the video of one list item at a time by moving a single PlayerView, bound to one shared
 * SimpleExoPlayer, into the media container of the chosen item. When scrolling settles, playVideo
 * picks a target: the last entry once the list can't scroll further down, otherwise the more
 * visible of the first two visible items. It then detaches the player view from the previous item
 * and reads the new item's views from the VideoPlayerViewHolder stored as the item view's tag. It
 * prepares the player with a caching-proxy URL, and the view is inserted into the item only when
 * the player reports STATE_READY. Call_cache warms the proxy for the next one or two entries with
 * Volley GET requests. The fields playPosition, viewHolderParent, frameLayout, progressBar and
 * playPause carry the current item between these steps, and playVideo calls the callback from
 * playerCall without a null check, so it must be registered before playback starts.
 */
package melvinex.videomaker.slowmotion.AppData.Home;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.danikula.videocache.HttpProxyCacheServer;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;

import melvinex.videomaker.slowmotion.AppData.SimpleClasses.RaftaarApp;
import melvinex.videomaker.slowmotion.AppData.SimpleClasses.Variables;
import melvinex.videomaker.slowmotion.R;

/**
 * RecyclerView that plays the video of one list item at a time with a single shared ExoPlayer.
 * <p>
 * - The video to play is chosen once scrolling has stopped (SCROLL_STATE_IDLE)
 * - Of the first two visible items, the one with the larger visible surface is played
 * - The next videos in the list are pre-cached through the proxy
 */


public class VideoPlayerRecyclerView extends RecyclerView {
    /**
     * Caching proxy obtained from the application; getProxyUrl maps a remote video URL to the
     * address used for both playback and prefetching.
     */
    HttpProxyCacheServer proxy;
    private static final String TAG = "VideoPlayerRecyclerView";

    //ui
    public ProgressBar progressBar;
    //widget
    private PlayerView playerView;
    /**
     * Single player shared by every item; only its PlayerView is moved between item containers.
     */
    public SimpleExoPlayer simpleExoPlayer;

    //vars
    public ArrayList<MediaObjects> mediaObjects = new ArrayList<>();
    /**
     * playPosition is the adapter position last chosen to play, with -1 meaning none, so the next
     * playVideo never matches it and always proceeds; arrayposition is the mediaObjects index read
     * from the holder.
     */
    private int playPosition = -1, arrayposition;
    /**
     * True while playerView sits inside frameLayout; the STATE_READY handler checks it so the view
     * is inserted once per prepared item.
     */
    public boolean isVideoViewAdded;
    private ImageView playPause;
    /**
     * Item view of the playing holder; the detach listener compares against it to know when the
     * playing item leaves the screen.
     */
    private View viewHolderParent;
    private FrameLayout frameLayout;
    /**
     * Records whether playback was last requested or stopped by play, pause or removal.
     */
    boolean isPlaying = true;


    /**
     * Builds the ExtractorMediaSource that playVideo prepares from a proxy URL.
     */
    DataSource.Factory dataSourceFactory;
    /**
     * Rotation animation started on the sound image layout of each non-ad item that begins
     * playing.
     */
    Animation sound_animation;

    private Context context;

    public VideoPlayerRecyclerView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public VideoPlayerRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Shared by both constructors; it creates the player, view and listeners once per RecyclerView
     * instance.
     */
    private void init(Context context) {
        //Caching
        proxy = RaftaarApp.getProxy(context);

        dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, "RecyclerView VideoPlayer"));
        this.sound_animation = AnimationUtils.loadAnimation(context, R.anim.d_clockwise_rotation);

        this.context = context;

        playerView = new PlayerView(this.context);
        // Default resize mode; playVideo switches between zoom and fixed width per video.
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
        playerView.setBackgroundResource(R.color.black);


        // Load control buffers about one second (min and max 1024 ms), starts playback after 500
        // ms, resumes after 1024 ms following a rebuffer, and uses 16-byte allocator segments with
        // trim-on-reset. A target of -1 bytes lets ExoPlayer derive the byte target from the
        // selected tracks, and time thresholds win over size.
        simpleExoPlayer = ExoPlayerFactory.newSimpleInstance(context, new DefaultTrackSelector(new AdaptiveTrackSelection.Factory()), new DefaultLoadControl.Builder().setAllocator(new DefaultAllocator(true, 2 * 8)).setBufferDurationsMs(1024, 1024, 500, 1024).setTargetBufferBytes(-1).setPrioritizeTimeOverSizeThresholds(true).createDefaultLoadControl());
        //binding player


        playerView.setUseController(false);
        // Bind the shared player to the single reusable view, with no on-screen controls.
        playerView.setPlayer(simpleExoPlayer);
        // The gradient replaces the black background set earlier, and it is the one shown while
        // video frames are absent.
        playerView.setBackgroundResource(R.drawable.swipe_background_gradient);


        // Playback is chosen only from scroll state, not per scrolled pixel.
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Acting only at SCROLL_STATE_IDLE avoids switching videos repeatedly during a
                // drag or fling.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Log.d(TAG, "onScrollStateChanged: called.");

                    // setting progress bar initially visible
                    if (progressBar != null)
                        progressBar.setVisibility(VISIBLE);

                    // canScrollVertically(1) is false once the bottom is reached; playVideo(true)
                    // then targets the last entry, e.g. index 9 in a list of 10.
                    if (!recyclerView.canScrollVertically(1)) {
                        playVideo(true);
                    } else {
                        playVideo(false);
                    }
                }
            }
        });

        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // When the playing item is detached, the player view is pulled out and
                // playPosition cleared, so the item restarts when it returns.
                if (viewHolderParent != null && viewHolderParent.equals(view)) {
                    resetVideoView();
                }
            }
        });

        // Only the playback-state callback does work; the other overrides exist to satisfy the
        // interface.
        simpleExoPlayer.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {

            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // progressBar and isVideoViewAdded refer to the item set by the latest playVideo.
                switch (playbackState) {

                    // Show the current item's spinner while data loads.
                    case Player.STATE_BUFFERING:
                        if (progressBar != null) {
                            progressBar.setVisibility(VISIBLE);
                        }
                        break;
                    // Seeking to 0 with playWhenReady still true replays the video, giving a loop.
                    case Player.STATE_ENDED:
                        simpleExoPlayer.seekTo(0);
                        break;
                    case Player.STATE_IDLE:
                        break;
                    // The player view is inserted only when the new source first becomes ready;
                    // isVideoViewAdded blocks a second insert on later READY states after
                    // buffering or the loop seek.
                    case Player.STATE_READY:
                        if (progressBar != null) {
                            progressBar.setVisibility(INVISIBLE);
                        }
                        // if the player view is not added to the item yet, add it
                        if (!isVideoViewAdded) {
                            addVideoView();

                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {

            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {

            }


            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }


            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {

            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onSeekProcessed() {

            }

        });
    }

    /**
     * scrolled=true targets the last entry; otherwise the first two visible items compete. It
     * returns early when the target is already playing, the view is missing, the child isn't
     * attached, or the child has no holder tag. Ad entries get the old view removed but nothing
     * prepared.
     */
    public void playVideo(boolean scrolled) {

        int targetPosition;
        if (!scrolled) {

            // Assumes a LinearLayoutManager; another layout manager would fail this cast.
            LinearLayoutManager mainrvll = (LinearLayoutManager) getLayoutManager();
            targetPosition = mainrvll.findFirstVisibleItemPosition();
            int lastPosition = mainrvll.findLastVisibleItemPosition();

            // only the first two visible items are considered
            if ((lastPosition - targetPosition) > 1) {
                // Clamp to the second visible item, e.g. first 4 and last 7 becomes first 4 and
                // last 5.
                lastPosition = targetPosition + 1;
            }

            // Positions are -1 (NO_POSITION) when nothing is laid out, so there is nothing to
            // play.
            if (targetPosition < 0 || lastPosition < 0) {
                return;
            }

            // play the second item instead when its visible surface is at least as high as the first one's
            if (targetPosition != lastPosition
                    && getVisibleVideoSurfaceHeight(targetPosition) <= getVisibleVideoSurfaceHeight(lastPosition)) {
                // Ties go to the second item. Example with screen height 1920: the first item's
                // top is at -1200, giving 720 visible, and the second's is at 720, giving 1200;
                // since 720 <= 1200, the second plays.
                targetPosition = lastPosition;
            }
        } else {

            // Bottom reached: the last entry of mediaObjects plays regardless of which items are
            // visible.
            targetPosition = mediaObjects.size() - 1;
        }

        Log.d(TAG, "playVideo: target position: " + targetPosition);

        // video is already playing so return
        if (targetPosition == playPosition) {
            // Same item already chosen: keep playing without re-preparing.
            return;
        }

        // set the position of the list-item that is to be played
        playPosition = targetPosition;
        // The position is stored before this check, so a later call for the same position returns
        // at the check above.
        if (playerView == null) {
            return;
        }

        // remove any old surface views from previously playing videos
        playerView.setVisibility(INVISIBLE);
        // Pauses the player and detaches the view from the old container; this must happen before
        // any new insert, because a view can have only one parent.
        removeVideoView(playerView);

        // getting view on specific position
        View currentview = getChildAt(targetPosition - ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition());

        // getChildAt takes an index among attached children, so the adapter position is offset by
        // the first visible position, e.g. target 5 and first 4 give child 1; null means the
        // target isn't attached.
        if (currentview == null) {
            return;
        }

        // getting exoplayer holder of current postion
        final VideoPlayerViewHolder holder = (VideoPlayerViewHolder) currentview.getTag();

        // The holder is found through the tag that onBind sets; without it playPosition returns to
        // -1 so a later idle retries this item.
        if (holder == null) {
            playPosition = -1;
            return;
        }

        // getting specific values form videoplayerholder
        arrayposition = holder.arrayposition;
        // These fields now point at the new item and are used later by addVideoView,
        // removeVideoView, the touch methods and the buffering handler; the old item was already
        // detached above using the previous values.
        playPause = holder.playPause;
        progressBar = holder.progressBar;
        viewHolderParent = holder.itemView;
        frameLayout = holder.media_container;

        // Ad entries get no video playback, animation, prefetch or callback here.
        if (!mediaObjects.get(arrayposition).isAd) {
            holder.sound_image_layout.startAnimation(sound_animation);
            MediaObjects mediaObject = mediaObjects.get(arrayposition);

            // Caching
            String proxyUrl = proxy.getProxyUrl(mediaObject.video_url);

            // Re-binding the player keeps the view attached to the shared player before the new
            // source is prepared.
            playerView.setPlayer(simpleExoPlayer);

            // Starts prefetching the entries after this one while the current one loads.
            Call_cache(arrayposition);
            Log.d("ARRAY_POS", "VideoPlayerRecyclerView on PlayVideo" + arrayposition);
            // Check Video Resize Mode
            int currentResizeMode = playerView.getResizeMode();
            // Tall portrait videos (height at least 640 and narrower than tall, e.g. 720x1280) are
            // zoomed to fill the container; others such as 1280x720 use fixed width.
            if (mediaObject.video_height >= 640 && mediaObject.video_width < mediaObject.video_height) {
                if (currentResizeMode != AspectRatioFrameLayout.RESIZE_MODE_ZOOM) {
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                }
            } else if (currentResizeMode != AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT) {
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
            }

            // PlayUrl = Prepare the player with the source.
            //Play Video
            if (proxyUrl != null) {
                // Preparing replaces the previous source; the view is added to this item once the
                // READY state arrives.
                simpleExoPlayer.prepare(new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(proxyUrl)));
                simpleExoPlayer.setPlayWhenReady(true);
                isPlaying = true;
            }
            // Hands the holder, entry and index to the registered callback.
            playerCallback.sendPlayer(holder, mediaObject, arrayposition);
        }
    }

    /**
     * Estimates an item's visible height from its top in window coordinates. A negative top gives
     * screen_height + top, e.g. -300 on 1920 gives 1620; otherwise it is screen_height - top, e.g.
     * 500 gives 1420.
     */
    private int getVisibleVideoSurfaceHeight(int playPosition) {
        int at = playPosition - ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
        Log.d("VideoPlayerRecyclerView", "getVisibleVideoSurfaceHeight: at: " + at);

        View child = getChildAt(at);
        // A detached child counts as 0, so in the comparison the other candidate is picked.
        if (child == null) {
            return 0;
        }

        int[] location = new int[2];
        child.getLocationInWindow(location);

        if (location[1] < 0) {
            return location[1] + Variables.screen_height;
        } else {
            return Variables.screen_height - location[1];
        }
    }


    // Remove the old player
    private void removeVideoView(PlayerView videoView) {
        // A null parent means the view was never added or was already removed.
        ViewGroup parent = (ViewGroup) videoView.getParent();

        if (parent == null) {
            Log.d("PLAYER", "removed videoview called, parent is null");
            return;
        }

        int index = parent.indexOfChild(videoView);
        // Pause before detaching so the old video doesn't keep playing off-screen.
        if (index >= 0) {
            if (simpleExoPlayer != null) {
                simpleExoPlayer.setPlayWhenReady(false);
            }
            Log.d("PLAYER", "removed videoview called, index is>0");
            parent.removeViewAt(index);
            frameLayout.removeView(playerView);
            isVideoViewAdded = false;
            // At this point viewHolderParent still refers to the previous item, because playVideo
            // reassigns it only afterwards.
            viewHolderParent.setOnClickListener(null);
        }
        isPlaying = false;
    }

    // Add PlayerView
    public void addVideoView() {
        Log.d("PLAYER", "addVideoview Called");
        if (playPause != null) playPause.setVisibility(GONE);
        frameLayout.addView(playerView);
        isVideoViewAdded = true;
        playerView.requestFocus();
        playerView.setVisibility(VISIBLE);
        // Restores full opacity in case the view was faded elsewhere.
        playerView.setAlpha(1);
    }

    /**
     * Acts only when the view is inserted; it clears playPosition so the same item can play again
     * when it is visible.
     */
    public void resetVideoView() {
        Log.d("PLAYER", "resetVideoView called");
        if (isVideoViewAdded) {
            Log.d("PLAYER", "resetVideoView called,isVideoViewAdded is true");
            removeVideoView(playerView);
            playPosition = -1;
            playerView.setVisibility(INVISIBLE);
        }
    }

    /**
     * After release, simpleExoPlayer is null; the touch methods check for that, and the view is no
     * longer usable for playback.
     */
    public void releasePlayer() {
        if (simpleExoPlayer != null) {

            simpleExoPlayer.release();
            simpleExoPlayer = null;
        }
        viewHolderParent = null;
    }


    /**
     * Pauses without detaching the view and shows the play icon of the current item.
     */
    public void touchToPause() {
        if (simpleExoPlayer != null) {
            isPlaying = false;
            simpleExoPlayer.setPlayWhenReady(false);
            if (playPause != null) {
                playPause.setVisibility(VISIBLE);
                progressBar.setVisibility(GONE);
            }
        }
    }

    /**
     * Resumes the current source and hides the play icon; it prepares nothing new.
     */
    public void touchToPlay() {
        if (simpleExoPlayer != null) {
            isPlaying = true;
            simpleExoPlayer.setPlayWhenReady(true);
            if (playPause != null) playPause.setVisibility(GONE);
        }

    }


    /**
     * Replaces the list reference; holder arrayposition values index into this list, so it must
     * match what the adapter binds.
     */
    public void setMediaObjects(ArrayList<MediaObjects> mediaObjects) {
        this.mediaObjects = mediaObjects;
    }

    /**
     * Receives each item that starts playing; set through playerCall.
     */
    PlayerCallback playerCallback;

    /**
     * The thread only enqueues the prefetch request; a new Call_cache interrupts the previous
     * thread before starting another.
     */
    Thread thread;
    RequestQueue requestQueue;

    /**
     * Requests the next entry through the proxy, and once that response arrives, the one after it.
     * Example: index 3 in a list of 5 fetches index 4, then stops because 5 is not below 5.
     * Entries with a null URL are skipped.
     */
    public void Call_cache(int arrayposition) {
        if (thread != null) thread.interrupt();
        if (arrayposition + 1 < mediaObjects.size() && mediaObjects.get(arrayposition + 1).video_url != null) {
            final String proxyUrl = proxy.getProxyUrl(mediaObjects.get(arrayposition + 1).video_url);
            // The queue is created lazily once and reused for all prefetches.
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(context);
            // Effectively final copy so the anonymous thread and lambdas can capture it.
            RequestQueue newRequestQueue = requestQueue;
            thread = new Thread() {
                @Override
                public void run() {
                    newRequestQueue.add(new StringRequest(Request.Method.GET, proxyUrl, response -> {
                        // Cache the video after the next one too
                        if (arrayposition + 2 < mediaObjects.size() && mediaObjects.get(arrayposition + 2).video_url != null) {
                            // Second-level prefetch starts only after the first succeeds; errors
                            // are ignored at both levels.
                            String proxyUrl2 = proxy.getProxyUrl(mediaObjects.get(arrayposition + 2).video_url);
                            newRequestQueue.add(new StringRequest(Request.Method.GET, proxyUrl2, response1 -> {
                            }, error -> {
                            }));
                        }
                    }, error -> {
                    }));
                }
            };
            thread.start();
        }
    }

    /**
     * Registers the callback that playVideo invokes for each non-ad item it starts.
     */
    public void playerCall(PlayerCallback playerCallback) {
        this.playerCallback = playerCallback;
    }

    /**
     * Lets the list's owner react to the item, entry and index that start playing.
     */
    interface PlayerCallback {
        void sendPlayer(VideoPlayerViewHolder holder, MediaObjects mediaObject, int arrayposition);
    }
}
