/*
 * Builds a trim screen from view_trimmer_new: a VideoView, a VideoSliceSeekBar holding the range
 * in ms, a time label, and save, skip and cancel buttons. The length comes from the metadata read
 * in setVideoURI or later from the prepared player, and setDuration resets the range. Tapping the
 * video plays from the range start while mProgressWork polls every 100 ms to move the bar's
 * playhead and stop at the end. Moving a thumb pauses playback and seeks to the new start; save
 * passes the range to the listener.
 */
package melvinex.videomaker.slowmotion.videotrim.view;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.Locale;

import melvinex.videomaker.slowmotion.R;
import melvinex.videomaker.slowmotion.utils.VideoSliceSeekBar;
import melvinex.videomaker.slowmotion.videotrim.interfaces.OnTrimVideoListener;

/** Shows a video with a start/end range; save reports the range in ms, skip and cancel go to the listener. */
public class K4LVideoTrimmerNew extends FrameLayout {

    private VideoView mVideoView;
    private VideoSliceSeekBar mRangeBar;
    private TextView mTextTimeSelection;
    private OnTrimVideoListener mOnTrimVideoListener;
    private final Handler mHandler = new Handler();
    /**
     * There is no limit until setMaxDuration is called; setDuration and the thumb listener cap the
     * range at this many ms.
     */
    private int mMaxDuration = Integer.MAX_VALUE;
    /**
     * Stays 0 until a length is known; setDuration ignores a repeat of the same value, so the
     * prepared callback keeps a range already set.
     */
    private int mDuration;
    private int mStartPosition;
    private int mEndPosition;

    /**
     * Reposts itself only while playing, so the chain ends once playback stops. At or past
     * mEndPosition it pauses and rewinds: with a range of 2000-5000, a poll at 5030 returns to
     * 2000.
     */
    private final Runnable mProgressWork = new Runnable() {
        @Override
        public void run() {
            if (!mVideoView.isPlaying()) {
                return;
            }
            int position = mVideoView.getCurrentPosition();
            if (position >= mEndPosition) {
                mVideoView.pause();
                mVideoView.seekTo(mStartPosition);
                mRangeBar.removeVideoStatusThumb();
                return;
            }
            mRangeBar.videoPlayingProgress(position);
            mHandler.postDelayed(this, 100);
        }
    };

    public K4LVideoTrimmerNew(Context context) {
        this(context, null);
    }

    public K4LVideoTrimmerNew(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public K4LVideoTrimmerNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_trimmer_new, this);
        mVideoView = findViewById(R.id.video_loader);
        mRangeBar = findViewById(R.id.trimRangeBar);
        mTextTimeSelection = findViewById(R.id.textTimeSelection);
        setUpListeners();
    }

    private void setUpListeners() {
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp.getDuration() > 0) {
                    setDuration(mp.getDuration());
                }
                mVideoView.seekTo(mStartPosition);
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mOnTrimVideoListener != null) {
                    mOnTrimVideoListener.onError("Something went wrong reason : " + what);
                }
                // Returning true marks the error handled, so VideoView shows no dialog of its own.
                return true;
            }
        });
        mVideoView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true for every event keeps the VideoView's own touch handling out;
                // play toggles on lift only.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    togglePlay();
                }
                return true;
            }
        });
        mRangeBar.setSeekBarChangeListener(new VideoSliceSeekBar.SeekBarChangeListener() {
            @Override
            public void SeekBarValueChanged(int leftThumb, int rightThumb) {
                // Pulls in the right thumb to cap the span: with a 10000 ms limit, thumbs at 2000
                // and 15000 become 2000 and 12000.
                if (rightThumb - leftThumb > mMaxDuration) {
                    rightThumb = leftThumb + mMaxDuration;
                    mRangeBar.setRightProgress(rightThumb);
                }
                mStartPosition = leftThumb;
                mEndPosition = rightThumb;
                // Pausing ends the mProgressWork chain at its next poll.
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                }
                mRangeBar.removeVideoStatusThumb();
                mVideoView.seekTo(mStartPosition);
                updateTimeSelection();
            }
        });
        findViewById(R.id.btSave).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnTrimVideoListener == null) {
                    return;
                }
                mVideoView.pause();
                mOnTrimVideoListener.onTrimStarted();
                // rangeChanged is false only for 0 to the full length. A 60000 ms video with a
                // 30000 ms limit starts at 0-30000, so here it is true.
                mOnTrimVideoListener.getPosition(mStartPosition, mEndPosition,
                        mStartPosition != 0 || mEndPosition != mDuration);
            }
        });
        findViewById(R.id.btSkip).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnTrimVideoListener != null) {
                    mVideoView.pause();
                    mOnTrimVideoListener.skipAction();
                }
            }
        });
        findViewById(R.id.btCancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel releases the player even with no listener, while skip only pauses.
                mVideoView.stopPlayback();
                if (mOnTrimVideoListener != null) {
                    mOnTrimVideoListener.cancelAction();
                }
            }
        });
    }

    private void togglePlay() {
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
            mHandler.removeCallbacks(mProgressWork);
        } else {
            // Play from outside the range restarts at its start, as after mProgressWork rewinds or
            // when the player sits before the left thumb.
            if (mVideoView.getCurrentPosition() < mStartPosition || mVideoView.getCurrentPosition() >= mEndPosition) {
                mVideoView.seekTo(mStartPosition);
            }
            mVideoView.start();
            mHandler.post(mProgressWork);
        }
    }

    /** The longest range in ms that the bar allows. */
    public void setMaxDuration(int maxDuration) {
        mMaxDuration = maxDuration;
    }

    public void setOnTrimVideoListener(OnTrimVideoListener onTrimVideoListener) {
        mOnTrimVideoListener = onTrimVideoListener;
    }

    /** Reads the length with MediaMetadataRetriever so the range is set before the player is prepared. */
    public void setVideoURI(Uri videoURI, Context context) {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(context, videoURI);
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();
            if (time != null) {
                // Duration metadata is a decimal string in ms; if reading or parsing fails, the
                // error is logged and onPrepared sets the length.
                setDuration(Integer.parseInt(time));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mVideoView.setVideoURI(videoURI);
        mVideoView.requestFocus();
    }

    public void setVideoInformationVisibility(boolean visible) {
        mTextTimeSelection.setVisibility(visible ? VISIBLE : GONE);
    }

    private void setDuration(int duration) {
        if (duration == mDuration) {
            return;
        }
        mDuration = duration;
        mStartPosition = 0;
        // The range starts as the whole video or its first mMaxDuration ms: 90000 with a 30000
        // limit gives 0-30000.
        mEndPosition = Math.min(duration, mMaxDuration);
        mRangeBar.setLeftProgress(mStartPosition);
        mRangeBar.setRightProgress(mEndPosition);
        mRangeBar.setMaxValue(duration);
        updateTimeSelection();
    }

    private void updateTimeSelection() {
        mTextTimeSelection.setText(formatTime(mStartPosition) + " - " + formatTime(mEndPosition)
                + "  (" + formatTime(mEndPosition - mStartPosition) + ")");
    }

    private static String formatTime(int timeMs) {
        // Truncates to whole seconds and never rolls into hours: 75500 ms shows 01:15 and 3725000
        // ms shows 62:05. Locale.US keeps the digits ASCII.
        int seconds = timeMs / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the poll on detach stops the Handler from running it against a view no longer
        // shown.
        mHandler.removeCallbacks(mProgressWork);
        super.onDetachedFromWindow();
    }
}
