/*
 * Feeds DynGridView from a list of DynGridViewItemData shared with the caller. It keeps the static
 * path list DynGridViewItemData.m_nImgRes in the same order. getView shows an item's bitmap or
 * loads its file with Glide. swap and remove change both lists at the same indices, then refresh
 * the grid.
 */
package melvinex.videomaker.slowmotion.videomaker.slideshow.dynamicView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

public class DynGridViewAdapter extends BaseAdapter {
    Context mContext;
    ArrayList<DynGridViewItemData> mItems;

    public DynGridViewAdapter(Context context, ArrayList<DynGridViewItemData> items) {
        mContext = context;
        mItems = items;
    }

    public int getCount() {
        return mItems.size();
    }

    public Object getItem(int position) {
        return mItems.get(position);
    }

    public long getItemId(int position) {
        return mItems.get(position).m_nId;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        DynGridViewItemData item = mItems.get(position);
        // A recycled ImageView has every property reset below; alpha matters because DynGridView
        // dims a dragged cell to 0.3.
        ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(mContext);
        imageView.setLayoutParams(new AbsListView.LayoutParams(item.m_nWidth, item.m_nHeight));
        imageView.setPadding(item.m_nPadding, item.m_nPadding, item.m_nPadding, item.m_nPadding);
        imageView.setBackgroundResource(item.m_nBackgroundRes);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setAlpha(1.0f);
        if (item.m_bitmap != null) {
            // Clearing the view's pending Glide request keeps a late load from replacing this
            // bitmap.
            Glide.with(mContext).clear(imageView);
            imageView.setImageBitmap(item.m_bitmap);
        } else {
            Glide.with(mContext).load(new File(item.m_szPath)).into(imageView);
        }
        return imageView;
    }

    // the item dropped at "from" and the one at "to" change places
    public void swap(int from, int to) {
        DynGridViewItemData item = mItems.get(from);
        mItems.set(from, mItems.get(to));
        mItems.set(to, item);
        // Both lists must hold index max(from, to), or get throws IndexOutOfBoundsException.
        String path = DynGridViewItemData.m_nImgRes.get(from);
        DynGridViewItemData.m_nImgRes.set(from, DynGridViewItemData.m_nImgRes.get(to));
        DynGridViewItemData.m_nImgRes.set(to, path);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        mItems.remove(position);
        // Later entries shift down by one in both lists, so the positions above the removed one
        // change.
        DynGridViewItemData.m_nImgRes.remove(position);
        notifyDataSetChanged();
    }
}
