/*
 * Runs a vertically paged, full-screen video feed. It requests a batch of videos from the server
 * and parses them on a background task into MediaObjects, which are appended to one list shared by
 * the VideoPlayerRecyclerView (which plays) and the adapter (which binds). Each time the recycler
 * reports the item now playing, sendPlayer wires that holder's gestures and buttons to liking,
 * opening profiles, saving and deleting, all keyed by currentPage. The type field picks the feed
 * ("related" or "following"), and the static loamore flag stops scrolling and pull-to-refresh from
 * starting overlapping fetches. Lifecycle and visibility callbacks pause or resume playback unless
 * the user paused it with a tap.
 */
package melvinex.videomaker.slowmotion.AppData.Home;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.facebook.FacebookSdk;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.pesonal.adsdk.AppManage;
import com.volokh.danylo.hashtaghelper.HashTagHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import melvinex.videomaker.slowmotion.AppData.Main_Menu.MainMenuActivity;
import melvinex.videomaker.slowmotion.AppData.Main_Menu.MainMenuFragment;
import melvinex.videomaker.slowmotion.AppData.Main_Menu.RelateToFragment_OnBack.RootFragment;
import melvinex.videomaker.slowmotion.AppData.Profile.Profile_F;
import melvinex.videomaker.slowmotion.AppData.SimpleClasses.API_CallBack;
import melvinex.videomaker.slowmotion.AppData.SimpleClasses.ApiRequest;
import melvinex.videomaker.slowmotion.AppData.SimpleClasses.Callback;
import melvinex.videomaker.slowmotion.AppData.SimpleClasses.Fragment_Callback;
import melvinex.videomaker.slowmotion.AppData.SimpleClasses.Functions;
import melvinex.videomaker.slowmotion.AppData.SimpleClasses.Variables;
import melvinex.videomaker.slowmotion.AppData.VideoAction.VideoAction_F;
import melvinex.videomaker.slowmotion.R;

/**
 * Fragment hosting the feed; as the recycler's PlayerCallback it receives sendPlayer for each item
 * that becomes active, and as a player listener it leaves the timeline callbacks empty.
 */
public class Home_F extends RootFragment implements Player.EventListener, View.OnClickListener, VideoPlayerRecyclerView.PlayerCallback {
    View view;

    /**
     * Owns playback; its isPlaying flag and its touchToPlay, touchToPause and releasePlayer
     * methods are what the tap handler and the lifecycle methods drive.
     */
    public VideoPlayerRecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    VideoPlayerRecyclerAdapter adapter;
    /**
     * Index of the item treated as current, set from the scroll offset and from sendPlayer; the
     * like button, delete, comment-count update and profile return all act on this index, and it
     * is -1 until the first item is reported.
     */
    int currentPage = -1;
    SwipeRefreshLayout swiperefresh;
    /**
     * Set true only by a single tap that pauses, so onResume and setUserVisibleHint do not restart
     * a video the user stopped.
     */
    boolean is_user_stop_video = false;
    /**
     * Arms the one-pixel scroll nudge after the first batch is shown; it is re-armed when the list
     * is reset past 100 items.
     */
    boolean loadFirstTime = true;
    /**
     * Static, so it is shared by every instance; it is false while a fetch started by reaching the
     * bottom or by pull-to-refresh is pending, and Parse_data sets it back to true.
     */
    static boolean loamore = true;


    /**
     * The same list instance is handed to both the adapter and the recycler, so in-place edits
     * reach both, but any replacement of this field must be passed to both again, as Parse_data
     * does.
     */
    ArrayList<MediaObjects> mediaObjectList = new ArrayList<>();

    Context context;

    TextView following_btn, related_btn;

    /**
     * Sent as the "type" request parameter; Parse_data flips it when a response comes back empty.
     */
    String type = "related";
    /**
     * Cached from setUserVisibleHint so onResume knows whether the tab is showing before it
     * resumes playback.
     */
    boolean is_visible_to_user;
    RelativeLayout upload_video_layout;
    ImageView uploading_thumb, uploading_icon;


    public Home_F() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_home, container, false);
        // Places a banner ad into native_container before the rest of the view is set up.
        AppManage.getInstance(getContext()).show_BANNER((ViewGroup) view.findViewById(R.id.native_container), AppManage.ADMOB_B1, "");
        context = getContext();
        following_btn = view.findViewById(R.id.following_btn);
        related_btn = view.findViewById(R.id.related_btn);
        following_btn.setOnClickListener(this);
        related_btn.setOnClickListener(this);

        swiperefresh = view.findViewById(R.id.swiperefresh);
        // Spinner starts at offset 0 and pulls down to 200 pixels.
        swiperefresh.setProgressViewOffset(false, 0, 200);
        swiperefresh.setColorSchemeResources(R.color.black);

        recyclerView = view.findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(context);
        // Zero spacing keeps the items touching, so each page is exactly one item.
        VerticalSpacingItemDecorator verticalSpacingItemDecorator = new VerticalSpacingItemDecorator(0);
        recyclerView.addItemDecoration(verticalSpacingItemDecorator);
        recyclerView.setLayoutManager(layoutManager);
        // The recycler and the adapter receive the same list object here, which is what lets later
        // clear and addAll calls reach both.
        recyclerView.setMediaObjects(mediaObjectList);
        recyclerView.setHasFixedSize(true);
        adapter = new VideoPlayerRecyclerAdapter(mediaObjectList, context);
        recyclerView.setAdapter(adapter);
        loamore = false;
        Call_Api_For_get_Allvideos();

        // Snaps each fling to a single item, so one video fills the view at a time.
        final PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
        pagerSnapHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                // canScrollVertically(1) is false only at the bottom edge; because onScrolled
                // keeps firing there, loamore lets just one request start until Parse_data resets
                // it.
                if (!view.canScrollVertically(1)) {// 1 for down
                    if (loamore) {
                        loamore = false;
                        Call_Api_For_get_Allvideos();
                    }
                }

                // Page index is the scroll offset divided by the view height using integer
                // division, e.g. offset 2400 with height 800 gives page 3, and offset 2399 still
                // gives page 2.
                int scrollPosition = view.computeVerticalScrollOffset();
                int elementHeight = view.getHeight();
                int pageScroll = scrollPosition / elementHeight;
                if (pageScroll != currentPage) {
                    currentPage = pageScroll;
                    Log.d("ARRAY_POS", "HOME_F on Scrolled" + currentPage);
                }

            }
        });


        // Registers this fragment so the recycler calls sendPlayer for each item that starts
        // playing.
        recyclerView.playerCall(this);
        swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears the list before refetching so the refreshed batch replaces the old items
                // instead of being appended; nothing happens while another guarded fetch is
                // pending.
                if (loamore) {
                    loamore = false;
                    mediaObjectList.clear();
                    Call_Api_For_get_Allvideos();
                }
            }
        });
        // The fetch above holds loamore until its batch is added, so the feed is not fetched twice.
        if (loamore) {
            loamore = false;
            Call_Api_For_get_Allvideos();
        }
        upload_video_layout = view.findViewById(R.id.upload_video_layout);
        uploading_thumb = view.findViewById(R.id.uploading_thumb);
        uploading_icon = view.findViewById(R.id.uploading_icon);
        return view;
    }

    @Override
    public void onClick(View view) {
        // Switching tabs sets type, swaps the two button colours, empties the list and fetches
        // again, so the new feed replaces the old one.
        switch (view.getId()) {
            case R.id.following_btn:
                type = "following";
                swiperefresh.setRefreshing(true);
                related_btn.setTextColor(context.getResources().getColor(R.color.graycolor2));
                following_btn.setTextColor(context.getResources().getColor(R.color.white));
                mediaObjectList.clear();
                Call_Api_For_get_Allvideos();
                break;

            case R.id.related_btn:
                type = "related";
                swiperefresh.setRefreshing(true);
                related_btn.setTextColor(context.getResources().getColor(R.color.white));
                following_btn.setTextColor(context.getResources().getColor(R.color.graycolor2));
                mediaObjectList.clear();
                Call_Api_For_get_Allvideos();
                break;
        }
    }

    /**
     * Returns false at the first permission not granted; a null context, a null array or an empty
     * array all return true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Timeline changes are not used; both overloads are left as no-ops.
     */
    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
    }

    @Override
    @Deprecated
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }


    /**
     * Called for the holder that has just become active; position becomes currentPage, and every
     * listener on the holder is rebound to this item, replacing listeners set for any earlier item
     * shown in that holder.
     */
    @Override
    public void sendPlayer(final VideoPlayerViewHolder videoPlayerViewHolder, final MediaObjects mediaObjects, final int position) {
        currentPage = position;

        Log.d("ARRAY_POS", "HOME_F on RecyclerViewPlayerCall" + currentPage);

        // Returning true from onTouch consumes every event on the item view, so taps, double taps
        // and flings on it are handled only through this detector.
        videoPlayerViewHolder.itemView.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    super.onFling(e1, e2, velocityX, velocityY);
                    // diffx is start X minus end X, so it is positive for a right-to-left swipe;
                    // e.g. a fling from x=900 to x=300 gives 600, which lies between 100 and 1000
                    // and opens the profile sliding in from the right, while a left-to-right fling
                    // is ignored.
                    float diffx = e1.getX() - e2.getX();
                    float x = Math.abs(diffx);

                    if (x > 100 && x < 1000) {
                        if (diffx > 0) {
                            onPause();
                            OpenProfile(mediaObjects, true);
                        }
                    }
                    return true;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    // Single tap toggles playback and records whether the user paused, which later
                    // stops automatic resume.
                    if (!recyclerView.isPlaying) {

                        is_user_stop_video = false;
                        recyclerView.touchToPlay();
                    } else {
                        is_user_stop_video = true;

                        recyclerView.touchToPause();
                    }
                    return super.onSingleTapConfirmed(e);
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    super.onLongPress(e);
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {

                    // The heart is added to the mainlayout of the row found at position; it is
                    // drawn before Like_Video runs, so the icon reflects the liked state from
                    // before the tap.
                    Show_heart_on_DoubleTap(mediaObjects, (ConstraintLayout) layoutManager.findViewByPosition(position).findViewById(R.id.mainlayout), e);
                    // Double tap only ever likes; an already liked video is not unliked.
                    if (mediaObjects.liked.equals("0")) {
                        Like_Video(position, videoPlayerViewHolder, mediaObjects);
                    }
                    return super.onDoubleTap(e);
                }
            });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });

        // A view-count update is sent only for logged-in users, once each time this item becomes
        // active.
        if (Variables.IS_USER_LOGGED_IN) {
            Functions.Call_Api_For_update_view(getActivity(), mediaObjects.video_id);
        }
        videoPlayerViewHolder.user_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPause();
                OpenProfile(mediaObjects, false);
            }
        });
        videoPlayerViewHolder.like_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses currentPage rather than the captured position, so it acts on whichever
                // index is current when the button is pressed.
                Like_Video(currentPage, videoPlayerViewHolder, mediaObjects);
            }
        });
        videoPlayerViewHolder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The action sheet replies with a bundle whose "action" is "save" or "delete".
                VideoAction_F videoAction_f = new VideoAction_F(mediaObjects.video_id, new Fragment_Callback() {
                    @Override
                    public void Responce(Bundle bundle) {
                        if (bundle.getString("action").equals("save")) {
                            Save_Video(mediaObjects);
                        } else if (bundle.getString("action").equals("delete")) {
                            Functions.Show_loader(context, false, false);
                            Functions.Call_Api_For_Delete_Video(getActivity(), mediaObjects.video_id, new API_CallBack() {
                                @Override
                                public void OnSuccess(String responce) {
                                    // After a successful delete, the item at currentPage is
                                    // removed and the whole adapter is rebound.
                                    mediaObjectList.remove(currentPage);
                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void ArrayData(ArrayList arrayList) {

                                }

                                @Override
                                public void OnFail(String responce) {
                                }
                            });
                        }
                    }
                });
                Bundle args = new Bundle();
                args.putString("video_id", mediaObjects.video_id);
                args.putString("user_id", mediaObjects.fb_id);
                videoAction_f.setArguments(args);
                videoAction_f.show(getChildFragmentManager(), "");
            }
        });

        videoPlayerViewHolder.sound_image_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });


        // Hashtags in the description are coloured maincolor; tapping one only pauses playback.
        HashTagHelper mTextHashTagHelper = HashTagHelper.Creator.create(context.getResources().getColor(R.color.maincolor), new HashTagHelper.OnHashTagClickListener() {
            @Override
            public void onHashTagClicked(String hashTag) {
                onPause();

            }
        });
        mTextHashTagHelper.handle(videoPlayerViewHolder.desc_txt);

    }


    /**
     * Builds the request from the stored user id (default "0"), the activity token and the current
     * type, and passes the response to Parse_data.
     */
    public void Call_Api_For_get_Allvideos() {
        swiperefresh.setRefreshing(true);
        Log.d(Variables.tag, "Requesting videos");
        JSONObject parameters = new JSONObject();
        try {
            parameters.put("fb_id", Variables.sharedPreferences.getString("u_id", "0"));
            parameters.put("token", MainMenuActivity.token);
            parameters.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A preJson response held by MainMenuActivity is used once and then cleared, so the first
        // load can skip the network and every later call makes a request.
        if (MainMenuActivity.preJson != null) {
            Parse_data(MainMenuActivity.preJson);
            MainMenuActivity.preJson = null;
        } else {

            ApiRequest.Call_Api(context, "https://api.videoapp.example/originapi/API/v4.php?p=showAllVideos", parameters, new Callback() {
                @Override
                public void Responce(String resp) {
                    swiperefresh.setRefreshing(false);
                    Parse_data(resp);
                }
            });
        }
    }

    /**
     * Fetches one video by the id at position and replaces that entry; OpenProfile uses it to
     * refresh the current video after the profile screen reports back.
     */
    public void Call_Api_For_Singlevideos(final int position) {

        JSONObject parameters = new JSONObject();
        try {
            parameters.put("fb_id", Variables.sharedPreferences.getString("u_id", "0"));
            parameters.put("token", Variables.sharedPreferences.getString("device_token", "Null"));
            parameters.put("video_id", mediaObjectList.get(position).video_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiRequest.Call_Api(context, "https://api.videoapp.example/originapi/API/v4.php?p=showAllVideos", parameters, new Callback() {
            @Override
            public void Responce(String resp) {
                swiperefresh.setRefreshing(false);

                Singal_Video_Parse_data(position, resp);
            }
        });
    }

    /**
     * Only code "200" is parsed; for any other code the server's msg is shown as a toast.
     */
    public void Singal_Video_Parse_data(int position, String responce) {

        try {
            JSONObject jsonObject = new JSONObject(responce);
            if (jsonObject.optString("code").equals("200")) {

                JSONArray msgArray = jsonObject.getJSONArray("msg");
                for (int i = 0; i < msgArray.length(); i++) {
                    JSONObject dataobj = msgArray.optJSONObject(i);

                    MediaObjects mediaobj = new MediaObjects();
                    mediaobj.fb_id = dataobj.optString("fb_id");
                    JSONObject userinfoobj = dataobj.optJSONObject("user_info");
                    // Missing user fields fall back to the app name for first_name, "User" for
                    // last_name and the text "null" for profile_pic.
                    mediaobj.username = userinfoobj.optString("username");
                    mediaobj.first_name = userinfoobj.optString("first_name", context.getResources().getString(R.string.app_name));
                    mediaobj.last_name = userinfoobj.optString("last_name", "User");
                    mediaobj.profile_pic = userinfoobj.optString("profile_pic", "null");
                    mediaobj.verified = userinfoobj.optString("verified");


                    JSONObject soundobj = dataobj.optJSONObject("sound");
                    // Sound info is optional; without a sound object the sound fields are left as
                    // MediaObjects sets them.
                    if (soundobj != null) {
                        mediaobj.sound_id = soundobj.optString("id");
                        mediaobj.sound_name = soundobj.optString("sound_name");
                        mediaobj.sound_pic = soundobj.optString("thum");

                        JSONObject audiopathobj = soundobj.optJSONObject("audio_path");
                        mediaobj.sound_url_mp3 = audiopathobj.optString("mp3");
                        mediaobj.sound_url_acc = audiopathobj.optString("acc");
                    }


                    JSONObject countobj = dataobj.optJSONObject("count");
                    mediaobj.like_count = countobj.optString("like_count");
                    mediaobj.video_comment_count = countobj.optString("video_comment_count");
                    mediaobj.views = Functions.GetSuffix(countobj.optString("view"));
                    mediaobj.privacy_type = dataobj.optString("privacy_type");
                    mediaobj.allow_comments = dataobj.optString("allow_comments");

                    mediaobj.video_id = dataobj.optString("id");
                    mediaobj.liked = dataobj.optString("liked");
                    mediaobj.video_url = dataobj.optString("video");
                    mediaobj.video_description = dataobj.optString("description");
                    // getInt throws JSONException when a dimension is missing or not numeric,
                    // which ends parsing at the catch below and leaves the list unchanged for that
                    // element.
                    mediaobj.video_width = dataobj.getInt("video_width");
                    mediaobj.video_height = dataobj.getInt("video_height");
                    mediaobj.thum = dataobj.optString("thum");
                    mediaobj.created_date = dataobj.optString("created");

                    // Removing and then adding at the same index swaps the entry while keeping the
                    // list size and order; each element of msg overwrites the same slot.
                    mediaObjectList.remove(position);
                    mediaObjectList.add(position, mediaobj);
                }
            } else {
                Toast.makeText(context, "" + jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Parsing runs on ParserAsynkTask, and the list is updated in processFinish.
     */
    public void Parse_data(String responce) {


        new ParserAsynkTask(responce, new ParserAsynkTask.AsyncResponse() {
            @Override
            public void processFinish(ArrayList re) {
                // Reset once the batch is in, so scrolling meanwhile starts no second fetch.
                loamore = true;
                ArrayList<MediaObjects> share_array = new ArrayList();
                share_array.addAll(re);
                if (!share_array.isEmpty()) {

                    // Keeps the feed bounded: once more than 100 items are held, a new list and
                    // adapter are created, so the incoming batch becomes the whole feed, e.g. with
                    // 105 items held, a batch of 10 leaves 10.
                    if (mediaObjectList.size() > 100) {
                        mediaObjectList = new ArrayList<>();
                        adapter = new VideoPlayerRecyclerAdapter(mediaObjectList, context);
                        recyclerView.setAdapter(adapter);
                        loadFirstTime = true;
                    }

                    mediaObjectList.addAll(share_array);
                    // Passes the list to the recycler again because the line above may have
                    // replaced it.
                    recyclerView.setMediaObjects(mediaObjectList);
                    adapter.notifyDataSetChanged();
                    recyclerView.setKeepScreenOn(true);
                    if (loadFirstTime) {
                        // Scrolling down and back one pixel fires the scroll callbacks without
                        // moving the visible page, so the recycler's scroll handling runs once for
                        // the first batch.
                        recyclerView.smoothScrollBy(0, 1);
                        recyclerView.smoothScrollBy(0, -1);
                        loadFirstTime = false;
                    }
                    swiperefresh.setRefreshing(false);
                } else {
                    // An empty related feed switches type and button colours to following; an
                    // empty following feed shows a hint and switches back to related. The new type
                    // is sent on the next fetch, not right away.
                    if (type.equalsIgnoreCase("related")) {
                        type = "following";
                        related_btn.setTextColor(context.getResources().getColor(R.color.graycolor2));
                        following_btn.setTextColor(context.getResources().getColor(R.color.white));
                    } else if (type.equalsIgnoreCase("following")) {
                        Toast.makeText(context, "Follow an account to see there videos here.", Toast.LENGTH_SHORT).show();
                        type = "related";
                        related_btn.setTextColor(context.getResources().getColor(R.color.white));
                        following_btn.setTextColor(context.getResources().getColor(R.color.graycolor2));
                    }
                }
            }
        }).execute();
    }

    /**
     * Shows a 250 by 250 pixel heart constrained to all four sides of mainlayout, so it is centred
     * in the row, then fades it out and removes it.
     */
    public void Show_heart_on_DoubleTap(final MediaObjects mediaObjects, ConstraintLayout mainlayout, MotionEvent e) {

        float x = e.getX();
        float y = e.getY();
        // The image is built with the application context obtained from FacebookSdk rather than
        // the fragment's context.
        final ImageView image = new ImageView(FacebookSdk.getApplicationContext());
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(250, 250);
        params.bottomToBottom = 0;
        params.endToEnd = 0;
        params.startToStart = 0;
        params.topToTop = 0;
        image.setLayoutParams(params);

        // Shows the outline icon when the video is already liked and the filled icon otherwise.
        if (mediaObjects.liked.equals("1")) {
            image.setImageResource(R.drawable.ic_like);
        } else {
            image.setImageResource(R.drawable.ic_like_fill);
        }
        mainlayout.addView(image);
        Animation fade_out = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        final ConstraintLayout constraintLayout = mainlayout;
        fade_out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hidden when the fade ends, then taken out of the layout 500 ms later.
                image.setVisibility(View.GONE);
                constraintLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        constraintLayout.removeView(image);
                    }
                }, 500);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        image.startAnimation(fade_out);

    }

    /**
     * Sets the comment count of the item at currentPage; a value that is not a whole number makes
     * parseInt throw NumberFormatException.
     */
    public void onDataSent(String yourData) {

        int vid_count = Integer.parseInt(yourData);

        MediaObjects mediaObjects = mediaObjectList.get(currentPage);
        mediaObjects.video_comment_count = vid_count + "";
        mediaObjectList.remove(currentPage);
        mediaObjectList.add(currentPage, mediaObjects);
    }

    /**
     * May run before onCreateView, when recyclerView is still null; only the flag is stored then,
     * and onResume acts on it later.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);
        is_visible_to_user = isVisibleToUser;

        // Becoming visible resumes playback unless the user paused it; becoming hidden always
        // pauses.
        if (recyclerView != null && isVisibleToUser) {
            if (!is_user_stop_video) {
                recyclerView.touchToPlay();
            }
        } else if (recyclerView != null && !isVisibleToUser) {
            recyclerView.touchToPause();
        }
    }


    /**
     * Updates the UI first, then tells the server: liked "0" with like_count "12" becomes liked
     * "1" with "13" and the filled icon, and the server's reply is ignored either way. like_count
     * must parse as an int.
     */
    public void Like_Video(final int position, final VideoPlayerViewHolder holder, final MediaObjects mediaObjects) {
        String newliked = "";
        if (mediaObjects.liked.equals("1")) {
            newliked = "0";
            int lcount = Integer.parseInt(mediaObjects.like_count);
            lcount = lcount - 1;
            mediaObjects.like_count = lcount + "";
            holder.like_image.setImageResource(R.drawable.ic_like);
        } else {
            newliked = "1";
            int lcount = Integer.parseInt(mediaObjects.like_count);
            lcount = lcount + 1;
            mediaObjects.like_count = lcount + "";
            holder.like_image.setImageResource(R.drawable.ic_like_fill);
        }
        holder.like_txt.setText(mediaObjects.like_count);

        // The same object is removed and inserted at the same index, so the list keeps its order
        // and size.
        mediaObjectList.remove(position);
        mediaObjects.liked = newliked;
        mediaObjectList.add(position, mediaObjects);


        Functions.Call_Api_For_like_video(getActivity(), mediaObjects.video_id, newliked, new API_CallBack() {
            @Override
            public void OnSuccess(String responce) {

            }

            @Override
            public void ArrayData(ArrayList arrayList) {
            }

            @Override
            public void OnFail(String responce) {
            }
        });
    }

    /**
     * For the signed-in user's own id it selects tab 4 of MainMenuFragment; for anyone else it
     * pushes Profile_F onto the back stack, and when that screen responds the current video is
     * fetched again.
     */
    public void OpenProfile(MediaObjects mediaObjects, boolean from_right) {
        if (Variables.sharedPreferences.getString("u_id", "0").equals(mediaObjects.fb_id)) {
            MainMenuFragment.tabLayout.getTabAt(4).select();
        } else {
            Profile_F profile_f = new Profile_F(new Fragment_Callback() {
                @Override
                public void Responce(Bundle bundle) {
                    Call_Api_For_Singlevideos(currentPage);
                }
            });
            final FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            // A horizontal transition is used for the swipe gesture and a vertical one for tapping
            // the avatar.
            if (from_right) {
                ft.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left, R.anim.in_from_left, R.anim.out_to_right);
            } else {
                ft.setCustomAnimations(R.anim.in_from_bottom, R.anim.out_to_top, R.anim.in_from_top, R.anim.out_from_bottom);
            }
            Bundle args1 = new Bundle();
            args1.putString("user_id", mediaObjects.fb_id);
            args1.putString("user_name", mediaObjects.first_name + " " + mediaObjects.last_name);
            args1.putString("user_pic", mediaObjects.profile_pic);
            profile_f.setArguments(args1);
            ft.addToBackStack(null);
            ft.replace(R.id.MainMenuFragment, profile_f).commit();
        }
    }

    /**
     * Asks the server for a download_url for the video, then downloads it into app_showing_folder
     * as the video id plus ".mp4", showing a determinate loader.
     */
    public void Save_Video(final MediaObjects mediaObjects) {
        JSONObject parameters = new JSONObject();
        try {

            parameters.put("video_id", mediaObjects.video_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Functions.Show_loader(context, false, false);
        ApiRequest.Call_Api(context, "https://api.videoapp.example/originapi/API/v4.php?p=downloadFile", parameters, new Callback() {
            @Override
            public void Responce(String resp) {

                Functions.cancel_loader();
                try {
                    JSONObject jsonObject = new JSONObject(resp);
                    if (jsonObject.optString("code").equals("200")) {
                        JSONArray msgobj = jsonObject.optJSONArray("msg");
                        JSONObject jsonObject1 = msgobj.optJSONObject(0);
                        // getString throws when download_url is missing, which ends at the catch
                        // below without starting a download.
                        String downloadurl = jsonObject1.getString("download_url");
                        if (downloadurl != null) {
                            Functions.Show_determinent_loader(context, false, false);
                            // The downloader is initialized each time before a download starts.
                            PRDownloader.initialize(getActivity().getApplicationContext());

                            PRDownloader.download(downloadurl, Variables.app_showing_folder, mediaObjects.video_id + ".mp4")
                                    .build()
                                    .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                                        @Override
                                        public void onStartOrResume() {

                                        }
                                    })
                                    .setOnPauseListener(new OnPauseListener() {
                                        @Override
                                        public void onPause() {

                                        }
                                    })
                                    .setOnCancelListener(new OnCancelListener() {
                                        @Override
                                        public void onCancel() {

                                        }
                                    })
                                    .setOnProgressListener(new OnProgressListener() {
                                        @Override
                                        public void onProgress(Progress progress) {
                                            // Percent is bytes done times 100 divided by total,
                                            // e.g. 3,000,000 of 12,000,000 bytes gives 25.
                                            long progressPercent = progress.currentBytes * 100 / progress.totalBytes;
                                            Functions.Show_loading_progress((int) progressPercent);
                                        }
                                    })
                                    .start(new OnDownloadListener() {
                                        @Override
                                        public void onDownloadComplete() {
                                            Functions.cancel_determinent_loader();
                                            Toast.makeText(context, "Video Save Sucessfully......", Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onError(com.downloader.Error error) {
                                            Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
                                            Functions.cancel_determinent_loader();
                                        }

                                    });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Registers the downloaded file with the media scanner; the path is joined without a
     * separator, so it matches the download location only if app_showing_folder ends with one.
     */
    public void Scan_file(MediaObjects mediaObjects) {
        MediaScannerConnection.scanFile(getActivity(), new String[]{Variables.app_showing_folder + mediaObjects.video_id + ".mp4"},
                null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, "I found a great video on Flashy App. ");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        shareIntent.setType("image/*");
                    }
                });
    }

    /**
     * True when the activity's back stack holds any entry, such as a Profile_F pushed by
     * OpenProfile.
     */
    public boolean is_fragment_exits() {
        return getActivity().getSupportFragmentManager().getBackStackEntryCount() != 0;
    }
    /**
     * Resumes only when the tab is visible, the user has not paused by tapping, and no fragment
     * sits on the back stack.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (recyclerView != null && is_visible_to_user) {
            if (!is_user_stop_video) {
                if (! is_fragment_exits()) {
                    recyclerView.touchToPlay();
                }
            }
        }
    }

    /**
     * Playback is paused in both onPause and onStop.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (recyclerView != null) {
            recyclerView.touchToPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (recyclerView != null) {
            recyclerView.touchToPause();
        }
    }


    /**
     * The player is released here, so onResume cannot restart this instance after destroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (recyclerView != null) {
            recyclerView.releasePlayer();
        }
    }

    /**
     * Returns true when all four permissions are already granted; otherwise it requests them with
     * request code 2 and returns false.
     */
    public boolean check_permissions() {
        String[] permissionarray = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};

        if (hasPermissions(context, permissionarray)) {
            return true;
        } else {
            requestPermissions(permissionarray, 2);
            return false;
        }
    }
}
