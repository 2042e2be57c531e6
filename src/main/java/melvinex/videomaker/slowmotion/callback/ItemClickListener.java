/*
 * Receives a list item's click, its position, and whether it was long.
 */
package melvinex.videomaker.slowmotion.callback;

import android.view.View;

public interface ItemClickListener {

    public void onClick(View view, int position, boolean isLongClick);
}
