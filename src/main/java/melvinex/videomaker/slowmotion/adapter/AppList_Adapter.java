/*
 * Fills a ListView with rows built from three parallel string lists: dName gives each row's label
 * and dIcon the image source Glide loads into the row's icon, while dLink only sets the row count.
 * getView reuses a recycled row through the ViewHolder stored as its tag, so the two findViewById
 * lookups run once per row view rather than once per bind.
 */
package melvinex.videomaker.slowmotion.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import melvinex.videomaker.slowmotion.R;

public class AppList_Adapter extends BaseAdapter {

	private static LayoutInflater inflater;
	int width;
	SparseBooleanArray mSparseBooleanArray;

	/**
	 * Parallel lists indexed by row position, replaced by the caller's lists in the constructor;
	 * dName and dIcon must be at least as long as dLink, or getView throws
	 * IndexOutOfBoundsException.
	 */
	ArrayList<String> dLink = new ArrayList<String>();
	ArrayList<String> dName = new ArrayList<String>();
	ArrayList<String> dIcon = new ArrayList<String>();

	private Activity activity;

	public AppList_Adapter(Activity activity,ArrayList<String> dLink,ArrayList<String> dIcon,ArrayList<String> dName) {
		this.activity = activity;
		this.dLink = dLink;
		this.dName = dName;
		this.dIcon = dIcon;

		inflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mSparseBooleanArray = new SparseBooleanArray(dLink.size());

	}

	@Override
	public int getCount() {
		return dLink.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the row index itself, not an entry from any of the lists.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		width = activity.getResources().getDisplayMetrics().widthPixels;

		ViewHolder holder = null;

		// A null convertView means no row is being recycled, so one is inflated and its views
		// cached in a new holder; otherwise the holder saved in the tag is reused.
		if (convertView == null) {

			convertView = LayoutInflater.from(activity).inflate(R.layout.list_appstore_splash, parent, false);
			holder = new ViewHolder();

			holder.imgIcon = convertView
					.findViewById(R.id.imglogo);
			holder.txtname = convertView.findViewById(R.id.txtname);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.txtname.setText(dName.get(position));
		// Selecting the label lets a marquee-ellipsized TextView scroll its text.
		holder.txtname.setSelected(true);

		// The launcher icon shows until the image at dIcon[position] loads; Glide replaces any
		// earlier request on a recycled ImageView with this one.
		Glide.with(activity)
			.load(dIcon.get(position))
				.placeholder(R.mipmap.ic_launcher)
				.into(holder.imgIcon);

		System.gc();
		return convertView;
	}

	static class ViewHolder {
		ImageView imgIcon;
		TextView txtname;
	}
}
