/*
 * Fills a RecyclerView with app cards, each sized to half the screen width, from three parallel
 * string lists. onCreateViewHolder inflates list_appstore_splash_hor and MyViewHolder caches the
 * card's container, icon and name; onBindViewHolder widens the container, fills the name from
 * dName and the icon from dIcon, and sets a tap listener that opens dLink at the same position as
 * an ACTION_VIEW intent. The item count comes from dLink, so the other two lists must be at least
 * as long.
 */
package melvinex.videomaker.slowmotion.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import androidx.recyclerview.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import melvinex.videomaker.slowmotion.R;

public class AppList_Adapter_splash_hor extends RecyclerView.Adapter<AppList_Adapter_splash_hor.MyViewHolder> {

	private static LayoutInflater inflater;
	int width;
	SparseBooleanArray mSparseBooleanArray;
	SparseBooleanArray mSparseBooleanArray1;

	ArrayList<String> dLink = new ArrayList<String>();
	ArrayList<String> dName = new ArrayList<String>();
	ArrayList<String> dIcon = new ArrayList<String>();

	private Context context;

	public AppList_Adapter_splash_hor(Context context, ArrayList<String> dLink, ArrayList<String> dIcon, ArrayList<String> dName) {
		this.context = context;
		this.dLink = dLink;
		this.dName = dName;
		this.dIcon = dIcon;

		mSparseBooleanArray = new SparseBooleanArray(dLink.size());

	}

	@Override
	public AppList_Adapter_splash_hor.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


			View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_appstore_splash_hor, parent, false);
			return new AppList_Adapter_splash_hor.MyViewHolder(itemView);


	}

	@Override
	public void onBindViewHolder(AppList_Adapter_splash_hor.MyViewHolder holder, final int position) {


		// The context is cast to Activity to read the window's display metrics, so the adapter
		// must be built with an Activity or binding throws ClassCastException.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// Integer division sets the width: a 1080 px wide display gives 540 px cards, and 1081 px
		// also gives 540.
		int width = displaymetrics.widthPixels;

		// Each item takes half of the screen width
		holder.lin1.getLayoutParams().width = width/2;


		holder.txtname.setText(dName.get(position));
		holder.txtname.setSelected(true);

		Glide.with(context)
				.load(dIcon.get(position))
				.placeholder(R.mipmap.ic_launcher)
				.into(holder.imgIcon);



		// The listener is replaced on each bind, so a recycled card opens the link of the position
		// it was most recently bound to.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse(dLink.get(position));
				Intent intentplaystore = new Intent(Intent.ACTION_VIEW, uri);
				// If no installed app can handle the URI, ActivityNotFoundException is caught and
				// a long toast is shown instead.
				try
				{
					context.startActivity(intentplaystore);
				}
				catch (ActivityNotFoundException anfe)
				{
					Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
				}

			}
		});

		System.gc();
	}

	@Override
	public int getItemCount() {
		return dLink.size();
	}

	public class MyViewHolder extends RecyclerView.ViewHolder{
		public ImageView imgIcon;
		public TextView txtname;
		public LinearLayout lin1;
		TextView text;
		public ImageView imgIcon1;
		public TextView txtname1;
		public int position;

			public MyViewHolder(View itemView) {
				super(itemView);
				position = getAdapterPosition();
				// lin1 is the container whose width onBindViewHolder overwrites.
				lin1 = itemView.findViewById(R.id.lin1);
				imgIcon = itemView
						.findViewById(R.id.imglogo);
				txtname = itemView.findViewById(R.id.txtname);


			}

	}
}
