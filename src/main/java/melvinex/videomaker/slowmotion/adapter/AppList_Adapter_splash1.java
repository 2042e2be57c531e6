/*
 * Fills a RecyclerView with app cards from three parallel string lists and opens a card's link
 * when it is tapped. onCreateViewHolder inflates a card and MyViewHolder caches its icon and name
 * views; onBindViewHolder fills them from dName and dIcon at the bound position and sets a
 * listener that builds an ACTION_VIEW intent from dLink at that same position. getItemCount uses
 * dLink, so dName and dIcon must be at least as long.
 */
package melvinex.videomaker.slowmotion.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import androidx.recyclerview.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import melvinex.videomaker.slowmotion.R;

public class AppList_Adapter_splash1 extends RecyclerView.Adapter<AppList_Adapter_splash1.MyViewHolder> {

	private static LayoutInflater inflater;
	int width;
	SparseBooleanArray mSparseBooleanArray;

	ArrayList<String> dLink = new ArrayList<String>();
	ArrayList<String> dName = new ArrayList<String>();
	ArrayList<String> dIcon = new ArrayList<String>();

	private Context context;

	public AppList_Adapter_splash1(Context context, ArrayList<String> dLink, ArrayList<String> dIcon, ArrayList<String> dName) {
		this.context = context;
		this.dLink = dLink;
		this.dName = dName;
		this.dIcon = dIcon;

		mSparseBooleanArray = new SparseBooleanArray(dLink.size());

	}

	@Override
	public AppList_Adapter_splash1.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


			View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_appstore_splash, parent, false);
			return new AppList_Adapter_splash1.MyViewHolder(itemView);


	}

	@Override
	public void onBindViewHolder(AppList_Adapter_splash1.MyViewHolder holder, final int position) {


		// Both views are rewritten on every bind because a recycled holder still shows the
		// previous position's name and icon.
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
				// If no installed app can handle the URI, startActivity throws
				// ActivityNotFoundException and a long toast is shown instead.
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
		public int position;

			public MyViewHolder(View itemView) {
				super(itemView);
				position = getAdapterPosition();

				imgIcon = itemView
						.findViewById(R.id.imglogo);
				txtname = itemView.findViewById(R.id.txtname);
			}

	}
}
