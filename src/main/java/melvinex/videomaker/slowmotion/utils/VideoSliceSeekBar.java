/*
 * Maps values between 0 and maxValue linearly onto a track inset by the padding and thumbRadius at
 * each end. valueToX turns values into positions for drawing, and xToValue turns touch positions
 * back into values. A press picks the nearer thumb, and each touch move re-clamps that thumb
 * against the other, redraws and notifies the listener. The programmatic setters only store the
 * value and redraw; they neither clamp nor notify.
 */
package melvinex.videomaker.slowmotion.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** A range bar with two thumbs (start and end, in the units of setMaxValue) and a mark for the playing position. */
public class VideoSliceSeekBar extends View {

    /**
     * Called with both thumb values after each touch-driven move, never from the setters.
     */
    public interface SeekBarChangeListener {
        void SeekBarValueChanged(int leftThumb, int rightThumb);
    }

    /**
     * States for selectedThumb: which thumb the current gesture drags. NONE between gestures makes
     * moveThumb do nothing.
     */
    private static final int SELECT_NONE = 0;
    private static final int SELECT_LEFT = 1;
    private static final int SELECT_RIGHT = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SeekBarChangeListener listener;
    private int maxValue = 100;
    private int leftProgress = 0;
    private int rightProgress = 0;
    private int playingProgress;
    private boolean showPlayingProgress;
    private boolean sliceBlocked;
    private int selectedThumb = SELECT_NONE;
    /**
     * Thumb radius in pixels. It also insets the track at both ends, so a thumb at 0 or at
     * maxValue is drawn fully inside the padding.
     */
    private float thumbRadius;

    public VideoSliceSeekBar(Context context) {
        super(context);
        init();
    }

    public VideoSliceSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoSliceSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // 10dp converted to pixels, e.g. 20px at density 2.
        thumbRadius = 10 * getResources().getDisplayMetrics().density;
    }

    public void setSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }

    /** An end never set (0) or beyond the new maximum becomes the maximum. */
    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        if (rightProgress == 0 || rightProgress > maxValue) {
            rightProgress = maxValue;
        }
        // Keeps left no greater than right after shrinking. For example, with left 80 and right
        // 100, a new maximum of 50 gives right 50, and left is reset to 0 rather than clamped to
        // 50.
        if (leftProgress > rightProgress) {
            leftProgress = 0;
        }
        invalidate();
    }

    /**
     * Not clamped against rightProgress or maxValue. Drawing clamps the position onto the track
     * instead.
     */
    public void setLeftProgress(int leftProgress) {
        this.leftProgress = leftProgress;
        invalidate();
    }

    public void setRightProgress(int rightProgress) {
        this.rightProgress = rightProgress;
        invalidate();
    }

    public int getLeftProgress() {
        return leftProgress;
    }

    public int getRightProgress() {
        return rightProgress;
    }

    /**
     * Stores the playback mark and shows it until removeVideoStatusThumb hides it.
     */
    public void videoPlayingProgress(int progress) {
        playingProgress = progress;
        showPlayingProgress = true;
        invalidate();
    }

    public void removeVideoStatusThumb() {
        showPlayingProgress = false;
        invalidate();
    }

    /** While blocked the thumbs do not follow touches. */
    public void setSliceBlocked(boolean sliceBlocked) {
        this.sliceBlocked = sliceBlocked;
    }

    private float trackStart() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackEnd() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    /**
     * A ratio clamped to [0,1] puts out-of-range values at an end of the track. A maxValue of 0 or
     * less maps every value to the start instead of dividing by zero. Example: with the track from
     * 20 to 220 and max 100, value 25 gives 20 + 0.25 * 200 = 70.
     */
    private float valueToX(int value) {
        if (maxValue <= 0) {
            return trackStart();
        }
        float ratio = Math.max(0f, Math.min(1f, value / (float) maxValue));
        return trackStart() + ratio * (trackEnd() - trackStart());
    }

    /**
     * Inverse of valueToX, rounded to the nearest value. It gives 0 before layout or when the view
     * is too narrow for a track. Example: x 70 on a track from 20 to 220 with max 100 gives
     * round(0.25 * 100) = 25.
     */
    private int xToValue(float x) {
        float width = trackEnd() - trackStart();
        if (width <= 0) {
            return 0;
        }
        float ratio = Math.max(0f, Math.min(1f, (x - trackStart()) / width));
        return Math.round(ratio * maxValue);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for three thumb radii plus the vertical padding, so the circles and the playback
        // mark (1.4 radii above and below the centre) fit. resolveSize lets an exact or smaller
        // height from the parent win.
        int wanted = (int) (thumbRadius * 3) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float left = valueToX(leftProgress);
        // The right end is drawn no lower than the left, so a pair crossed by the setters draws as
        // an empty range at the left thumb.
        float right = valueToX(Math.max(leftProgress, rightProgress));
        paint.setStrokeWidth(thumbRadius / 2);
        paint.setColor(Color.parseColor("#9E9E9E"));
        canvas.drawLine(trackStart(), y, trackEnd(), y, paint);
        paint.setColor(Color.parseColor("#FF5722"));
        canvas.drawLine(left, y, right, y, paint);
        canvas.drawCircle(left, y, thumbRadius, paint);
        canvas.drawCircle(right, y, thumbRadius, paint);
        if (showPlayingProgress) {
            float x = valueToX(playingProgress);
            paint.setColor(Color.parseColor("#1565C0"));
            paint.setStrokeWidth(thumbRadius / 3);
            canvas.drawLine(x, y - thumbRadius * 1.4f, x, y + thumbRadius * 1.4f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here also refuses ACTION_DOWN, so no further events of that gesture
        // reach this view.
        if (sliceBlocked || !isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float toLeft = Math.abs(x - valueToX(leftProgress));
                float toRight = Math.abs(x - valueToX(rightProgress));
                // The nearer thumb wins. On a tie, such as thumbs lying on top of each other, a
                // touch left of the left thumb takes it and any other touch takes the right one,
                // so overlapped thumbs can still be pulled apart in either direction.
                selectedThumb = toLeft < toRight || (toLeft == toRight && x < valueToX(leftProgress)) ? SELECT_LEFT : SELECT_RIGHT;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // The chosen thumb jumps to the finger on the press, not only on the first move.
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_UP:
                moveThumb(x);
                selectedThumb = SELECT_NONE;
                // Reporting the finished gesture as a click lets click listeners and accessibility
                // services see it, as a custom touch handler must do.
                performClick();
                return true;
            case MotionEvent.ACTION_CANCEL:
                selectedThumb = SELECT_NONE;
                return true;
        }
        // Other actions, such as a second finger going down, fall back to the default View
        // handling.
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void moveThumb(float x) {
        int value = xToValue(x);
        if (selectedThumb == SELECT_LEFT) {
            // Clamping each thumb against the other lets them meet but not cross: left stays at or
            // below right, and right stays at or above left.
            leftProgress = Math.min(value, rightProgress);
        } else if (selectedThumb == SELECT_RIGHT) {
            rightProgress = Math.max(value, leftProgress);
        } else {
            // No thumb selected: nothing changes and the listener is not called.
            return;
        }
        invalidate();
        if (listener != null) {
            listener.SeekBarValueChanged(leftProgress, rightProgress);
        }
    }
}
