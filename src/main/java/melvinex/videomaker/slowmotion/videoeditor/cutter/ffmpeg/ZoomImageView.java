/*
 * The picture is drawn through its own Matrix (ScaleType.MATRIX). resetZoom sets that matrix to a
 * fit-centre mapping, and gestures post-scale or post-translate it and then call keepInView to
 * pull the picture back into place. mZoom holds the zoom relative to that fit. Touches go to the
 * scale detector first, and to the tap-and-scroll detector only when no pinch is in progress.
 */
package melvinex.videomaker.slowmotion.videoeditor.cutter.ffmpeg;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

// An image view that shows its picture fitted and centred, zooms it with a pinch (1x to 4x) or a
// double tap (2x, and back), and moves the zoomed picture by dragging.
public class ZoomImageView extends AppCompatImageView {
    private static final float MAX_ZOOM = 4f;
    private Matrix mMatrix;
    private float mZoom = 1f;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMatrix = new Matrix();
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event lets the detector go on to report scrolls and double
                // taps.
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above 1, including one from a pinch, makes the next double tap reset.
                if (mZoom > 1f) {
                    resetZoom();
                } else {
                    zoomBy(2f, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Scroll distances are the previous position minus the current one, so they are
                // negated to move the picture with the finger.
                mMatrix.postTranslate(-distanceX, -distanceY);
                keepInView();
                return true;
            }
        });
        // Applies the fit now. Before layout the view has no size, so the matrix stays identity
        // until onSizeChanged calls this again.
        resetZoom();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetZoom();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        resetZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Width and height are zero until layout, so the fit is computed again once a size is
        // known.
        resetZoom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        // Pans are skipped during a pinch, so the two gestures do not move the picture at the same
        // time.
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        // Consuming every event keeps the whole gesture coming to this view.
        return true;
    }

    private void resetZoom() {
        Drawable drawable = getDrawable();
        // Called from the super constructor too, before the fields are set
        if (mMatrix == null) {
            return;
        }
        mZoom = 1f;
        mMatrix.reset();
        // Without a drawable that has a positive size, or without a laid-out view, the matrix
        // stays identity.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0 && getWidth() > 0 && getHeight() > 0) {
            // CENTER scales evenly to fit inside and centres the result: a 2000x1000 picture in a
            // 1000x1000 view becomes 1000x500, offset 250 down.
            mMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        setImageMatrix(mMatrix);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // Clamps the target zoom, then scales by its ratio to the current zoom so the matrix
        // agrees with mZoom. Example: at 3x, a factor of 2 clamps to 4, which is a post-scale of
        // 4/3 about the focus.
        float zoom = Math.max(1f, Math.min(MAX_ZOOM, mZoom * factor));
        mMatrix.postScale(zoom / mZoom, zoom / mZoom, focusX, focusY);
        mZoom = zoom;
        keepInView();
    }

    // Centres the picture on an axis where it is smaller than the view, otherwise keeps its edges
    // from leaving gaps.
    private void keepInView() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            // Maps the picture's bounds through the matrix to find where it now lies in the view.
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mMatrix.mapRect(rect);
            mMatrix.postTranslate(shift(rect.left, rect.right, getWidth()), shift(rect.top, rect.bottom, getHeight()));
        }
        setImageMatrix(mMatrix);
    }

    /**
     * Returns the move needed on one axis. If the picture is smaller than the view, it is centred:
     * a span from 100 to 300 in a size of 1000 gives 400 - 100 = 300. If it is larger, a gap is
     * closed at the start (start 50 gives -50) or at the end (end 900 in 1000 gives +100);
     * otherwise the move is 0.
     */
    private static float shift(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }
}
