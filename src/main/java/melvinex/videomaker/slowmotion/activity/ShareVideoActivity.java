/*
 * Shows a finished video looping inside a frame scaled to its aspect ratio, and offers buttons
 * that hand the file to other apps. Each button sends the file as a FileProvider content URI
 * inside an ACTION_SEND intent, or opens a market: details page when the target package has no
 * launch intent. The path arrives as the "VideoPath" extra and is read once in onCreate, before
 * findViews wires the click handlers and playVideo starts playback. Two interstitial ads run
 * alongside: an AdMob one created and loaded in onCreate and shown from the Home button, and a
 * Facebook one rebuilt on every resume and shown three seconds later only while
 * VideoEditorActivity.ThirdFb is true.
 */
package melvinex.videomaker.slowmotion.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.io.File;
import java.util.List;

import melvinex.videomaker.slowmotion.R;
import melvinex.videomaker.slowmotion.cretion.My_Creation;

public class ShareVideoActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ShareVideoActivity";
    private RelativeLayout rootView;
    private ImageView btnShare, btnShareTwitter, btnShareFacebook, btnShareInstagram, btnShareWhatsApp, btnShareDownlaod;
    private ImageView btnBack, btnHome;
    private int oneTimeSave = 0;
    private ProgressDialog mProgressDialog;

    private RelativeLayout videoLayout;
    private VideoView videoview;
    /**
     * Replaced with a fresh instance on every onResume by loadFBInterstitialAd.
     */
    private InterstitialAd interstitialAdFB;
    /**
     * Created once in onCreate and reloaded after each close, so the Home button can show it more
     * than once.
     */
    private com.google.android.gms.ads.InterstitialAd mInterstitialAdMob;

    /**
     * Stays empty when the intent has no extras; becomes null when extras exist without a
     * "VideoPath" key, because Bundle.getString returns null for a missing key. playVideo checks
     * for both cases.
     */
    private String videoInputPath = "";

    @SuppressLint("ResourceType")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The fullscreen flag is set before super.onCreate and setContentView, so the first layout
        // pass already uses the whole screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_video);

        // Must run before loadAdmobAd, which calls loadAd on this field and would otherwise
        // dereference null.
        mInterstitialAdMob = showAdmobFullAd();
        loadAdmobAd();
        ViewGroup content = findViewById(android.R.id.content);
        setMyFont((content));

        if (getIntent().getExtras() != null) {
            videoInputPath = getIntent().getExtras().getString("VideoPath");
        }
        findViews();
        // Runs after findViews because playback uses videoview and videoLayout.
        playVideo();
    }

    private void playVideo() {

        try {
            if (videoInputPath != null) {

                // An empty path only logs, and the screen stays without playback; the share
                // buttons still receive this empty path.
                if (videoInputPath.equals("")) {
                    Log.e(TAG, "onCreate: null path");
                } else {
                    videoview.setVideoPath(videoInputPath);
                    videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // Worked example: a 1920x1080 video gives a ratio of about 1.78; in a
                            // 1080x1500 layout (ratio 0.72) the first branch sets width 1080 and
                            // height 1080/1.78, about 607, so the video is letterboxed top and
                            // bottom.
                            float videoRatio = mp.getVideoWidth() / (float) mp.getVideoHeight();

                            int pLayoutWidth = videoLayout.getWidth();
                            int pLayoutHeight = videoLayout.getHeight();


                            float pLayoutRatio = pLayoutWidth / (float) pLayoutHeight;

                            ViewGroup.LayoutParams lp = videoview.getLayoutParams();
                            // The video is wider than the frame, so width is pinned and height
                            // shrinks; otherwise a 720x1280 video (ratio 0.5625) in the same
                            // 1080x1500 frame gets height 1500 and width 1500*0.5625, about 843.
                            if (videoRatio > pLayoutRatio) {

                                lp.width = pLayoutWidth;
                                lp.height = (int) ((float) pLayoutWidth / videoRatio);
                            } else {
                                // fit to the layout height, width follows the video ratio
                                lp.width = (int) ((float) pLayoutHeight * videoRatio);
                                lp.height = pLayoutHeight;
                            }
                            videoview.setLayoutParams(lp);
                            // Playback starts only after the view is resized, so the first frame
                            // already has the fitted size.
                            mp.start();
                        }
                    });
                    videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // Restarting on completion makes the video loop until the activity
                            // leaves.
                            mp.start();
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void findViews() {
        rootView = findViewById(0);
        videoLayout = findViewById(R.id.videoLayout);
        videoview = findViewById(R.id.videoview);
        btnShare = findViewById(R.id.btnShare);
        btnShareTwitter = findViewById(R.id.btnShareTwitter);
        btnShareFacebook = findViewById(R.id.btnShareFacebook);
        btnShareInstagram = findViewById(R.id.btnShareInstagram);
        btnShareWhatsApp = findViewById(R.id.btnShareWhatsApp);
        btnShareDownlaod = findViewById(R.id.btnShareDownlaod);

        btnBack = findViewById(R.id.btnBack);
        btnHome = findViewById(R.id.btnHome);
        btnHome.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);
        btnHome.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnShareTwitter.setOnClickListener(this);
        btnShareFacebook.setOnClickListener(this);
        btnShareInstagram.setOnClickListener(this);
        btnShareWhatsApp.setOnClickListener(this);
        btnShareDownlaod.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Every share case passes the same videoInputPath; the view argument is passed along but
        // none of the handlers use it.
        switch (view.getId()) {
            case R.id.btnBack:

                onBackPressed();
                break;

            case R.id.btnHome:
                // The next screen is started first, the ad is shown only if it already finished
                // loading, and then closeAll finishes the earlier editing screens and this one.
                startActivity(new Intent(getApplicationContext(), My_Creation.class));
                showAdmobInterstitial();
                closeAll();
                break;

            case R.id.btnShare:

                shareVideo(videoInputPath);
                break;

            case R.id.btnShareTwitter:

                sendShareTwitter(videoInputPath, view);
                break;

            case R.id.btnShareFacebook:

                sendFacebookAppMsg(videoInputPath, view);
                break;

            case R.id.btnShareInstagram:

                sendInstagramAppMsg(videoInputPath, view);
                break;

            case R.id.btnShareWhatsApp:

                sendwhatsupVideo(videoInputPath, view);
                break;

            case R.id.btnShareDownlaod:

                HikeShare(videoInputPath, view);
                break;
        }
    }

    public void shareVideo(String path) {
        // getUriForFile throws IllegalArgumentException when the file is outside the paths
        // configured for this provider authority; nothing in this method catches it.
        Uri fileUri = FileProvider.getUriForFile(this, "melvinex.videomaker.slowmotion",
                new File(path));
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("video/mp4");
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The chooser lets the user pick any app that accepts video/mp4.
        startActivity(Intent.createChooser(shareIntent, "Share with"));
    }

    public void sendInstagramAppMsg(String path, View view) {

        PackageManager pm = getApplicationContext().getPackageManager();
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity; that null check is what selects between sharing and opening the store
        // page.
        Intent instaIntent = pm.getLaunchIntentForPackage("com.instagram.android");
        if (instaIntent != null) {
            Uri uri = FileProvider.getUriForFile(this, "melvinex.videomaker.slowmotion",
                    new File(path));
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("video/mp4");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // setPackage makes the intent explicit to that one app, so no chooser appears.
            shareIntent.setPackage("com.instagram.android");
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(shareIntent);

        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Opens the store listing for the missing app through the market: scheme.
            intent.setData(Uri.parse("market://details?id=com.instagram.android"));
            startActivity(intent);
        }
    }

    public void sendFacebookAppMsg(String path, View view) {

        Uri uri = FileProvider.getUriForFile(this, "melvinex.videomaker.slowmotion",
                new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Restricting the intent to one package means the chooser below lists only that app's
        // matching activities.
        intent.setPackage("com.facebook.katana");
        PackageManager pm = getApplicationContext().getPackageManager();
        Intent fbIntent = pm.getLaunchIntentForPackage("com.facebook.katana");

        if (fbIntent != null) {
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("video/mp4");
            // Grants the receiving app read access to the content URI for this intent.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, "Share Gif."));
        } else {
            Intent intent2 = new Intent(Intent.ACTION_VIEW);
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent2.setData(Uri.parse("market://details?id=com.facebook.katana"));
            startActivity(intent2);
        }
    }

    public void sendwhatsupVideo(String path, View view) {

        PackageManager pm = getApplicationContext().getPackageManager();
        // Both packages are looked up. The first one is used when present, the second only when
        // the first is missing, and the store page is opened for the first package when neither is
        // installed.
        Intent whatsappIntent = pm.getLaunchIntentForPackage("com.whatsapp");
        Intent waIntent = pm.getLaunchIntentForPackage("com.whatsapp.w4b");
        Uri uri = FileProvider.getUriForFile(this, "melvinex.videomaker.slowmotion",
                new File(path));

        if (whatsappIntent != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("video/mp4");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setPackage("com.whatsapp");
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(shareIntent);
        } else if (waIntent != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("video/mp4");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.setPackage("com.whatsapp.w4b");
            startActivity(shareIntent);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=com.whatsapp"));
            startActivity(intent);
        }
    }


    @SuppressLint("WrongConstant")
    private void sendShareTwitter(String path, View v) {
        try {

            Uri uri = FileProvider.getUriForFile(this, "melvinex.videomaker.slowmotion",
                    new File(path));
            PackageManager pm = getApplicationContext().getPackageManager();
            Intent twitterIntent = pm.getLaunchIntentForPackage("com.twitter.android");
            // Installed check only; the actual target is picked from the activities that resolve
            // the ACTION_SEND below.
            if (twitterIntent != null) {
                Intent email = new Intent(Intent.ACTION_SEND);
                File file = new File(path);
                email.putExtra(Intent.EXTRA_STREAM, uri);
                email.setType("video/mp4");

                PackageManager pmPkg = this.getPackageManager();
                // Lists every activity that can take a video/mp4 ACTION_SEND, in the order
                // PackageManager returns them.
                List<ResolveInfo> activityList = pmPkg.queryIntentActivities(email, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo app : activityList) {
                    // The first activity whose class name contains "twitter" becomes the explicit
                    // component; if none matches, the loop ends and nothing is started.
                    if ((app.activityInfo.name).contains("twitter")) {
                        ActivityInfo activity = app.activityInfo;
                        email.setClassName(activity.packageName, activity.name);
                        email.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(email);
                        break;
                    }
                }

            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("market://details?id=com.twitter.android"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "You don't seem to have twitter installed on this device", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Wired to the download button. It follows the same steps as sendShareTwitter, but matches
     * activity class names containing "hike" and falls back to that package's store page.
     */
    @SuppressLint("WrongConstant")
    private void HikeShare(String path, View v) {
        try {

            Uri uri = FileProvider.getUriForFile(this, "melvinex.videomaker.slowmotion",
                    new File(path));
            PackageManager pm = getApplicationContext().getPackageManager();
            Intent hikeIntent = pm.getLaunchIntentForPackage("com.bsb.hike");
            if (hikeIntent != null) {
                Intent email = new Intent(Intent.ACTION_SEND);
                File file = new File(path);
                email.putExtra(Intent.EXTRA_STREAM, uri);
                email.setType("video/mp4");

                PackageManager pmPkg = this.getPackageManager();
                List<ResolveInfo> activityList = pmPkg.queryIntentActivities(email, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo app : activityList) {
                    // Only the first matching activity is launched; with no match the method
                    // returns silently.
                    if ((app.activityInfo.name).contains("hike")) {
                        ActivityInfo activity = app.activityInfo;
                        email.setClassName(activity.packageName, activity.name);
                        email.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(email);
                        break;
                    }
                }
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("market://details?id=com.bsb.hike"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "You don't seem to have hike installed on this device", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Only builds and configures the ad and attaches a listener that reloads it after each close;
     * showing happens in showAdmobInterstitial.
     */
    private com.google.android.gms.ads.InterstitialAd showAdmobFullAd() {
        final com.google.android.gms.ads.InterstitialAd interstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }


            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                // Requests a new ad once the shown one is closed, because an interstitial can be
                // shown only once per load.
                loadAdmobAd();
            }
        });
        return interstitialAd;
    }

    private void loadAdmobAd() {
        mInterstitialAdMob.loadAd(new AdRequest.Builder().build());
    }

    private void showAdmobInterstitial() {
        // When no ad has finished loading, the Home action proceeds without one.
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }
    }

    private void loadFBInterstitialAd() {

        // A new ad object is created on each resume, replacing any earlier one in
        // interstitialAdFB.
        interstitialAdFB = new
                InterstitialAd(this, getResources().getString(R.string.fb_interstitial2));

        interstitialAdFB.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

                // Clearing the shared flag stops later resumes from showing the ad again until the
                // editor's Save button sets it again; the pending delayed show is also removed.
                VideoEditorActivity.ThirdFb = false;
                interstitialAdFB.loadAd();
                handler.removeCallbacks(runnable);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        interstitialAdFB.loadAd();
    }

    private void showFBInterstitial() {
        if (interstitialAdFB != null && interstitialAdFB.isAdLoaded()) {
            interstitialAdFB.show();
        }
    }


    /**
     * Created on the main thread with the activity, so the runnable runs on the UI thread.
     */
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {

            // Shows the Facebook ad only while the editor's Save button has raised the shared flag
            // and the ad has finished loading by then.
            if (VideoEditorActivity.ThirdFb)
                showFBInterstitial();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        loadFBInterstitialAd();
        // The three-second delay gives the freshly requested ad time to load before the runnable
        // checks isAdLoaded.
        handler.postDelayed(runnable, 3000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the delayed show, so the ad never appears after the activity leaves the
        // foreground.
        handler.removeCallbacks(runnable);
    }


    private void closeAll() {
        // Finishes the earlier screens through the static references they keep to themselves, then
        // finishes this activity.
        MyVideoActivity.myVideoActivity.finish();
        VideoTrimmerActivity.videoTrimmerActivity.finish();
        VideoSpeedOldActivity.videoSpeedOldActivity.finish();
        VideoEditorActivity.videoEditorActivity.finish();
        finish();
    }
}
