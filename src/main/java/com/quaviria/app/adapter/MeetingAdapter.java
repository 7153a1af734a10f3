/*
 * Binds Meeting items to list rows: a name title, a day, time and fellowship line, an address line
 * assembled from city, state and zip, and a thumbnail loaded through ImageLoader. Rows reuse views
 * through a ViewHolder kept in the view tag. Tapping a row opens the meeting details fragment with
 * the Meeting object in a bundle.
 */
package com.quaviria.app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quaviria.app.R;
import com.quaviria.app.infiniteScrollView.InfiniteScrollListAdapter;
import com.quaviria.app.pojo.Meeting;
import com.quaviria.app.util.ImageLoader;
import com.quaviria.app.util.Utils;
import com.quaviria.app.view.ItrTextView;

import java.util.ArrayList;

/**
 * A base adapter for infinite scroll lists of type Meeting
 * 
 */
public class MeetingAdapter extends InfiniteScrollListAdapter  {
	private final ArrayList<Meeting> rows;
	private Context ctx;
	ImageLoader imgLoader;

	public MeetingAdapter(Context context, ArrayList<Meeting> aRows) {
		rows = aRows;
		imgLoader = new ImageLoader(context);
		ctx = context;
	}
	@Override
	public int getCount() {
		return rows.size();
	}
	public void add(Meeting aMeeting) {
		rows.add(aMeeting);
	}
	/**
	 * Removes by index; no change notification is sent here, so callers must refresh the list
	 * themselves.
	 */
	public void remove(int position) {
		rows.remove(position);
	}
	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public void onScrollNext() {
	}

	@Override
	public View getInfiniteScrollListView(int position, View convertView, ViewGroup parent) {
		final Meeting row = rows.get(position);

		LayoutInflater inflater = (LayoutInflater) parent.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
		
		
		ViewHolder holder;
		// Only a new row looks up its child views; a recycled row gets them from the holder in its
		// tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_row, parent, false);
			
			holder = new ViewHolder();
			holder.tvListTitle = (ItrTextView) convertView.findViewById(R.id.tvListTitle);
			holder.tvListSubTitle = (ItrTextView) convertView.findViewById(R.id.tvListSubTitle);
			holder.tvListSubTitle2 = (ItrTextView) convertView.findViewById(R.id.tvListSubTitle2);
			holder.ivListImg = (ImageView) convertView.findViewById(R.id.ivListImg);
			holder.ivArrow = (ImageView) convertView.findViewById(R.id.ivArrow);
			holder.llListRow = (LinearLayout) convertView.findViewById(R.id.llListRow);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}	
		
		
		ctx.getResources();

		// Visibility is set on every bind rather than relied on from the inflated layout.
		holder.tvListSubTitle2.setVisibility(View.VISIBLE);
		//Big bold text
		holder.tvListTitle.setText(row.getName());		

		//smaller text below
		holder.tvListSubTitle.setText(row.getDay_of_week()+" "+ row.getMeeting_time() +", "+ row.getFellowship_abbv());
		// City, state and zip must be non-null, since equals is called on each. City Boston, state
		// MA and zip 02110 give "Boston, MA 02110". The comma appears only when both city and
		// state are present, and the zip always follows a space, so a zip alone gives a leading
		// space.
		String address = "";

		if (!row.getCity().equals("")) {
			address += row.getCity();
			if (!row.getState().equals("")) {
				address += ", ";
			}
		}
		if (!row.getState().equals("")) {
			address += row.getState();
		}
		if (!row.getZip().equals("")) {
			address += " " + row.getZip();
		}

		holder.tvListSubTitle2.setText(address);

		// The thumbnail must be non-null. When it is empty, the placeholder is shown.
		if (!row.getThumbnail().equals("")) {
			holder.ivListImg.setImageResource(R.drawable.icon_place_holder);
			imgLoader.DisplayImage(row.getThumbnail(), R.drawable.ic_launcher, holder.ivListImg);
			
		} else
			holder.ivListImg.setImageResource(R.drawable.icon_place_holder);
		// The row captured here is final, so the listener rebuilt on each bind always opens the
		// meeting currently shown.
		holder.llListRow.setOnClickListener(new View.OnClickListener() {
			 
			@Override
			public void onClick(View v) {
				new Bundle();
				Bundle b = new Bundle();
				b.putSerializable("Meeting", row);

				Utils.addFragment("FtMeetingDetails",ctx,b);

			}
		});

		return convertView;
	}
	static class ViewHolder {
		ItrTextView tvListTitle;
		ItrTextView tvListSubTitle;
		ItrTextView tvListSubTitle2;
		ImageView ivListImg;
		ImageView ivArrow;
		LinearLayout llListRow;
	}
}
