/*
 * Feeds a grid or list with fixed menu icons, one ImageView per entry of mThumbIds, with no item
 * objects or ids behind them: getItem returns null and getItemId returns 0. Recycled views are
 * reused and only their image is replaced.
 */
package melvinex.videomaker.slowmotion.videoeditor.cutter.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import melvinex.videomaker.slowmotion.R;

public class MenuAdapter extends BaseAdapter {
    /**
     * Twelve drawable ids; getCount returns this length and getView indexes it by position
     * directly.
     */
    public Integer[] mThumbIds = {R.drawable.zmp3, R.drawable.ztrim, R.drawable.gif, R.drawable.zsnap, R.drawable.z100images, R.drawable.zmute, R.drawable.zsplit, R.drawable.reverse, R.drawable.zcrop, R.drawable.zfast, R.drawable.zslow, R.drawable.zresize};
    public Context context;



    public MenuAdapter(Context context) {
        this.context = context;
    }

    public int getCount() {
        return this.mThumbIds.length;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) throws NullPointerException {
        ImageView imageView;
        if (convertView == null) {
            try {
                imageView = new ImageView(this.context);
                // 65dp converted with the system display metrics, for example 130px square at
                // density 2.0; the padding set below is in raw pixels.
                int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65.0f, Resources.getSystem().getDisplayMetrics());
                imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setPadding(9, 11, 9, 11);
            } catch (Exception e) {
                // If building the view throws, null is returned to the caller instead of a view.
                return null;
            }
        } else {
            imageView = (ImageView) convertView;
        }
        imageView.setImageResource(this.mThumbIds[position].intValue());
        return imageView;
    }
}
