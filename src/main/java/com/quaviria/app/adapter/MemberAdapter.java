/*
 * Binds Member items to the shared list_row layout: the display name as title, an optional
 * nickname line, and a profile icon loaded through ImageLoader with sizes set in code. Views are
 * reused through a ViewHolder in the view tag, so every bind rewrites the margins, visibility and
 * text that an earlier member may have changed. Tapping a row opens the profile fragment with the
 * member's id and display name.
 */
package com.quaviria.app.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quaviria.app.R;
import com.quaviria.app.infiniteScrollView.InfiniteScrollListAdapter;
import com.quaviria.app.pojo.Member;
import com.quaviria.app.util.ImageLoader;
import com.quaviria.app.util.Utils;
import com.quaviria.app.view.ItrTextView;

import java.util.ArrayList;

public class MemberAdapter extends InfiniteScrollListAdapter {
	private final ArrayList<Member> rows;
	private Context ctx;
	ImageLoader imgLoader;

	public MemberAdapter(Context context, ArrayList<Member> aRows) {
		rows = aRows;
		imgLoader = new ImageLoader(context);
		ctx = context;
	}

	@Override
	public int getCount() {
		return rows.size();
	}
	public void add(Member aMember) {
		rows.add(aMember);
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
		final Member row = rows.get(position);
		LayoutInflater inflater = (LayoutInflater) parent.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
		
		ViewHolder holder;
		
	
		
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_row, parent, false);

			holder = new ViewHolder();
			holder.tvListTitle = (ItrTextView) convertView.findViewById(R.id.tvListTitle);
			holder.tvListSubTitle = (ItrTextView) convertView.findViewById(R.id.tvListSubTitle);
			holder.ivListImg = (ImageView) convertView.findViewById(R.id.ivListImg);
			holder.llListRow = (LinearLayout) convertView.findViewById(R.id.llListRow);
			holder.ivArrow = (ImageView) convertView.findViewById(R.id.ivArrow);
			holder.llListText = (LinearLayout) convertView.findViewById(R.id.llListText);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}		
		Resources res = ctx.getResources();

		//Big bold text
		holder.tvListTitle.setText(row.getDisplay_name());
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.tvListTitle.getLayoutParams();
		// The title margins are cleared on each bind, overriding whatever list_row sets for this
		// view.
		params.setMargins(0, 0, 0, 0);
		holder.tvListTitle.setLayoutParams(params);

		// The nickname must be non-null; an empty one hides the subtitle and clears its text so a
		// reused row shows no stale nickname.
		if (!row.getNickname().equals("")) {
			holder.tvListSubTitle.setVisibility(View.VISIBLE);
			// For nickname Bob the line reads the known_as string, a space, then Bob.
			holder.tvListSubTitle.setText(res.getString(R.string.known_as) + " " + row.getNickname());
			
		}else{
			holder.tvListSubTitle.setVisibility(View.GONE);
			holder.tvListSubTitle.setText("");
		}

		// When the icon is null, the placeholder is shown at list_row's size, as a new row shows it.
		if (row.getProfile_icon() != null) {
			
			// The icon's string form is passed to DisplayImage as the URL, and the cell is then
			// sized to 80 by 60dp.
			holder.ivListImg.setImageResource(R.drawable.icon_place_holder);
			imgLoader.DisplayImage(row.getProfile_icon().toString(), R.drawable.ic_launcher, holder.ivListImg);
			LinearLayout.LayoutParams paramsIcon = (LinearLayout.LayoutParams) holder.ivListImg.getLayoutParams();
			paramsIcon.height = Utils.dpi2pixel(60);
			paramsIcon.width = Utils.dpi2pixel(80);
			paramsIcon.setMargins(0, 0, 10, 0);
			holder.ivListImg.setLayoutParams(paramsIcon);

		}else{
			holder.ivListImg.setImageResource(R.drawable.icon_place_holder);
			LinearLayout.LayoutParams paramsIcon = (LinearLayout.LayoutParams) holder.ivListImg.getLayoutParams();
			paramsIcon.width = Utils.dpi2pixel(60);
			paramsIcon.setMargins(0, 0, Utils.dpi2pixel(10), 0);
			holder.ivListImg.setLayoutParams(paramsIcon);
		}
		// Rebuilt on each bind so the click uses the member now shown in a reused row.
		holder.llListRow.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				// The profile fragment is chosen by the name FtProfile and receives the user id
				// under ProfileID and the display name under UserName.
				b.putInt("ProfileID", row.getUser_id());
				b.putString("UserName", row.getDisplay_name());
				Utils.addFragment("FtProfile",ctx,b);	

			}
		});
		
		return convertView;
	}
	static class ViewHolder {
		ItrTextView tvListTitle;
		ItrTextView tvListSubTitle;
		ImageView ivListImg;
		ImageView ivArrow;
		LinearLayout llListRow;
		LinearLayout llListText;
	}
}
