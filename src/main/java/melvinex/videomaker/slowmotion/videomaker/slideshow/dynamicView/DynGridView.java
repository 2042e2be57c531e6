/*
 * Adds drag-to-reorder, drag-to-delete and swipe detection to GridView. A long press hands the
 * cell to the DragController, whose copy is painted over the children in dispatchDraw. During a
 * drag, onTouchEvent consumes every event, moves the copy and highlights the DeleteZone. On
 * release it either deletes the item or swaps it with the cell under the finger through
 * DynGridViewAdapter. Without a drag, a release may count as a swipe. Drags start only after
 * setDragController, and drops need a DynGridViewAdapter.
 */
package melvinex.videomaker.slowmotion.videomaker.slideshow.dynamicView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

// A grid whose items are dragged after a long press: dropped on another item they change places,
// dropped on the DeleteZone they are removed.
public class DynGridView extends GridView {

    public interface DynGridViewListener {
        void onItemClick(View view, int position, int id);

        void onItemFavClick(View view, int position, int id);

        void onDragStart();

        void onDragStop();

        void onItemsChanged(int old_position, int new_position);

        void onItemDeleted(int position, int id);

        void onSwipeLeft();

        void onSwipeRight();

        void onSwipeUp();

        void onSwipeDown();
    }

    DynGridViewListener mListener;
    DeleteZone mDeleteView;
    DragController mDragController;
    boolean mSwipeEnabled;
    View mDragView;
    float mDownX, mDownY;
    int mSwipeDistance;

    public DynGridView(Context context) {
        this(context, null);
    }

    public DynGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 50 dp in pixels; at density 2 a swipe needs 100 px along its main axis.
        mSwipeDistance = (int) (50 * getResources().getDisplayMetrics().density);
        setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    mListener.onItemClick(view, position, (int) id);
                }
            }
        });
        setOnItemLongClickListener(new OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return startDrag(view, position);
            }
        });
    }

    public void setDynGridViewListener(DynGridViewListener listener) {
        mListener = listener;
    }

    public void setDeleteView(DeleteZone deleteView) {
        mDeleteView = deleteView;
    }

    public void setDragController(DragController dragController) {
        mDragController = dragController;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        mSwipeEnabled = swipeEnabled;
    }

    boolean startDrag(View view, int position) {
        if (mDragController == null) {
            return false;
        }
        // The long-press callback has no coordinates, so the point recorded at the last
        // ACTION_DOWN is used; like view.getLeft(), it is relative to the grid.
        mDragController.startDrag(view, position, mDownX, mDownY);
        mDragView = view;
        // The cell stays dimmed while its copy floats; stopDrag restores full alpha.
        mDragView.setAlpha(0.3f);
        invalidate();
        if (mListener != null) {
            mListener.onDragStart();
        }
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Recorded before children or onTouchEvent see the event, so drags and swipes measure from
        // the true down point.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // During a drag every event is consumed, so GridView neither scrolls nor clicks.
        if (mDragController != null && mDragController.isDragging()) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    mDragController.moveTo(ev.getX(), ev.getY());
                    if (mDeleteView != null) {
                        mDeleteView.setHover(isOverDeleteView(ev.getX(), ev.getY()));
                    }
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    drop(ev.getX(), ev.getY());
                    break;
                case MotionEvent.ACTION_CANCEL:
                    stopDrag();
                    break;
            }
            return true;
        }
        // A swipe is judged on release from the total travel since the down point; the event still
        // reaches GridView.
        if (mSwipeEnabled && ev.getActionMasked() == MotionEvent.ACTION_UP) {
            swipe(ev.getX() - mDownX, ev.getY() - mDownY);
        }
        return super.onTouchEvent(ev);
    }

    void drop(float x, float y) {
        int from = mDragController.getDragPosition();
        DynGridViewAdapter adapter = (DynGridViewAdapter) getAdapter();
        // The delete zone wins even when a cell lies under the finger. In both branches the
        // listener hears before the adapter changes, so its positions refer to the old order.
        if (isOverDeleteView(x, y)) {
            if (mListener != null) {
                mListener.onItemDeleted(from, (int) adapter.getItemId(from));
            }
            adapter.remove(from);
        } else {
            int to = pointToPosition((int) x, (int) y);
            // A drop outside every cell or on the origin cell changes nothing.
            if (to != INVALID_POSITION && to != from) {
                if (mListener != null) {
                    mListener.onItemsChanged(from, to);
                }
                adapter.swap(from, to);
            }
        }
        stopDrag();
    }

    void stopDrag() {
        mDragController.stopDrag();
        if (mDragView != null) {
            mDragView.setAlpha(1.0f);
            mDragView = null;
        }
        if (mDeleteView != null) {
            mDeleteView.setHover(false);
        }
        invalidate();
        if (mListener != null) {
            mListener.onDragStop();
        }
    }

    boolean isOverDeleteView(float x, float y) {
        if (mDeleteView == null) {
            return false;
        }
        int[] location = new int[2];
        getLocationOnScreen(location);
        // Adds the grid's screen origin to the grid-relative point, giving the screen coordinates
        // that DeleteZone.contains expects.
        return mDeleteView.contains(location[0] + (int) x, location[1] + (int) y);
    }

    void swipe(float dx, float dy) {
        // The longer axis decides: with a 100 px threshold, dx=-120 and dy=40 fire onSwipeLeft,
        // and equal magnitudes go vertical.
        if (mListener == null || Math.max(Math.abs(dx), Math.abs(dy)) < mSwipeDistance) {
            return;
        }
        if (Math.abs(dx) > Math.abs(dy)) {
            if (dx < 0) {
                mListener.onSwipeLeft();
            } else {
                mListener.onSwipeRight();
            }
        } else if (dy < 0) {
            mListener.onSwipeUp();
        } else {
            mListener.onSwipeDown();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The copy is drawn after the children so it lies above every cell.
        if (mDragController != null && mDragController.isDragging()) {
            mDragController.draw(canvas);
        }
    }
}
