/*
 * Two SeekBars measured in milliseconds bound a range on a VideoView. Their shared listener
 * enforces a minimum length and seeks to a dragged handle. Through updateRange it publishes the
 * range in seconds to the static Utils fields and shows it in a text view. The range comes from
 * setMaxDuration or, if none was given, from the player's duration once the video is prepared. A
 * Runnable polls playback every 100 ms and stops it at the end bar.
 */
package melvinex.videomaker.slowmotion.videoeditor.cutter.trimvideo;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import melvinex.videomaker.slowmotion.R;
import melvinex.videomaker.slowmotion.videoeditor.cutter.Utils;

// Shows a video with a start and an end bar (milliseconds) that choose the part to work on. The
// chosen part goes to Utils.MinTime, Utils.MaxTime and Utils.TotalTime (seconds); a new duration
// chooses the whole video. A tap on the video plays the chosen part.
public class K4LVideoTrimmer extends FrameLayout {
    /**
     * Shortest allowed range: 1 s, or the whole video when that is shorter.
     */
    private static final int MIN_LENGTH_MS = 1000;
    private final VideoView mVideoView;
    private final TextView mTextInfo;
    private final SeekBar mStartBar;
    private final SeekBar mEndBar;
    private int mDurationMs;

    /**
     * Polls while playing. When the position reaches the end bar, it pauses and seeks back to the
     * start bar. It stops rescheduling itself once playback has stopped for any other reason.
     */
    private final Runnable mStopAtEnd = new Runnable() {
        @Override
        public void run() {
            if (mVideoView.isPlaying() && mVideoView.getCurrentPosition() >= mEndBar.getProgress()) {
                mVideoView.pause();
                mVideoView.seekTo(mStartBar.getProgress());
            } else if (mVideoView.isPlaying()) {
                postDelayed(this, 100);
            }
        }
    };

    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_time_line, this, true);
        mVideoView = findViewById(R.id.trimVideoView);
        mTextInfo = findViewById(R.id.trimInfo);
        mStartBar = findViewById(R.id.trimStart);
        mEndBar = findViewById(R.id.trimEnd);

        SeekBar.OnSeekBarChangeListener rangeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: with the end at 5000, a start dragged to 4500 is set back to 4000. That
                // corrective setProgress runs this listener again with a valid value, and only
                // that run updates the range.
                int minLength = Math.min(MIN_LENGTH_MS, mDurationMs);
                if (seekBar == mStartBar && progress > mEndBar.getProgress() - minLength) {
                    seekBar.setProgress(Math.max(0, mEndBar.getProgress() - minLength));
                } else if (seekBar == mEndBar && progress < mStartBar.getProgress() + minLength) {
                    seekBar.setProgress(Math.min(mDurationMs, mStartBar.getProgress() + minLength));
                } else {
                    updateRange();
                    // Only user drags seek the video; setRange and the corrections above leave the
                    // position alone.
                    if (fromUser) {
                        mVideoView.seekTo(progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Grabbing either handle pauses playback, which also ends the mStopAtEnd polling
                // on its next run.
                mVideoView.pause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        mStartBar.setOnSeekBarChangeListener(rangeListener);
        mEndBar.setOnSeekBarChangeListener(rangeListener);

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Fills the range only when no duration is set yet, so a setMaxDuration call made
                // before preparation wins.
                if (mDurationMs <= 0 && mp.getDuration() > 0) {
                    setRange(mp.getDuration());
                }
                // Shows the frame at the start of the range.
                mVideoView.seekTo(mStartBar.getProgress());
            }
        });
        mVideoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                } else {
                    int position = mVideoView.getCurrentPosition();
                    // If the position is outside the range, playback starts again from the start
                    // handle.
                    if (position < mStartBar.getProgress() || position >= mEndBar.getProgress()) {
                        mVideoView.seekTo(mStartBar.getProgress());
                    }
                    mVideoView.start();
                    // Removing the callback first leaves a single polling chain after repeated
                    // taps.
                    removeCallbacks(mStopAtEnd);
                    post(mStopAtEnd);
                }
            }
        });
    }

    public void setVideoURI(Uri uri) {
        mVideoView.setVideoURI(uri);
    }

    // The video's length in seconds: the bars span it and the whole of it is chosen
    public void setMaxDuration(float seconds) {
        // Example: 12.5 s becomes 12500 ms; anything below a millisecond is truncated.
        setRange((int) (seconds * 1000));
    }

    public void setVideoInformationVisibility(boolean visible) {
        mTextInfo.setVisibility(visible ? VISIBLE : GONE);
    }

    private void setRange(int durationMs) {
        // Negative durations become 0. Each setProgress here also runs the bar listener, and the
        // final updateRange publishes the range the bars end up with.
        mDurationMs = Math.max(0, durationMs);
        mStartBar.setMax(mDurationMs);
        mEndBar.setMax(mDurationMs);
        mStartBar.setProgress(0);
        mEndBar.setProgress(mDurationMs);
        updateRange();
    }

    private void updateRange() {
        int start = mStartBar.getProgress();
        int end = mEndBar.getProgress();
        // Seconds as floats: 1500 and 4000 ms give MinTime 1.5, MaxTime 4.0 and TotalTime 2.5.
        Utils.MinTime = start / 1000f;
        Utils.MaxTime = end / 1000f;
        Utils.TotalTime = Utils.MaxTime - Utils.MinTime;
        mTextInfo.setText(getResources().getString(R.string.trim_range_info,
                Utils.milliSecondsToTimer(start), Utils.milliSecondsToTimer(end), Utils.TotalTime));
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the polling Runnable so it no longer runs once the view is detached.
        removeCallbacks(mStopAtEnd);
        super.onDetachedFromWindow();
    }
}
