package melvinex.videomaker.slowmotion.videomaker.slideshow.dynamicView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

// The drop target of DynGridView: an item dropped on it is deleted.
public class DeleteZone extends ImageView {

    public DeleteZone(Context context) {
        super(context);
    }

    public DeleteZone(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // screen coordinates
    public boolean contains(int x, int y) {
        if (getVisibility() != VISIBLE) {
            return false;
        }
        int[] location = new int[2];
        getLocationOnScreen(location);
        return x >= location[0] && x < location[0] + getWidth() && y >= location[1] && y < location[1] + getHeight();
    }

    // level 2 picks the drawable shown while an item is held over the zone
    public void setHover(boolean hover) {
        setImageLevel(hover ? 2 : 0);
    }
}
