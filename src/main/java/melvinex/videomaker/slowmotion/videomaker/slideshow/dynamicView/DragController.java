/*
 * Holds one drag: a snapshot of the dragged view, its adapter position and the finger point.
 * startDrag fills them and moveTo updates the point. draw paints the snapshot at alpha 180 of 255,
 * and stopDrag recycles the bitmap and sets the position to -1, which isDragging reads as idle.
 */
package melvinex.videomaker.slowmotion.videomaker.slideshow.dynamicView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

// Holds the item being dragged and draws its floating copy under the finger.
public class DragController {
    Bitmap mDragBitmap;
    int mDragPosition = -1;
    float mOffsetX, mOffsetY, mX, mY;
    Paint mPaint = new Paint();

    public DragController(Context context) {
        mPaint.setAlpha(180);
    }

    public void startDrag(View view, int position, float x, float y) {
        mDragBitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(mDragBitmap));
        // This is the grab offset inside the view; drawing at the finger minus it keeps the
        // grabbed spot under the finger.
        mOffsetX = x - view.getLeft();
        mOffsetY = y - view.getTop();
        mX = x;
        mY = y;
        mDragPosition = position;
    }

    public void moveTo(float x, float y) {
        mX = x;
        mY = y;
    }

    public boolean isDragging() {
        return mDragPosition >= 0;
    }

    public int getDragPosition() {
        return mDragPosition;
    }

    public void draw(Canvas canvas) {
        if (mDragBitmap != null) {
            canvas.drawBitmap(mDragBitmap, mX - mOffsetX, mY - mOffsetY, mPaint);
        }
    }

    public void stopDrag() {
        if (mDragBitmap != null) {
            mDragBitmap.recycle();
            mDragBitmap = null;
        }
        mDragPosition = -1;
    }
}
