/*
 * Binds a mixed list of meeting rows and section titles to an infinite-scroll list. Each
 * VideoMeeting entry becomes a clickable row showing its name, fellowship, weekday and a start
 * time shifted to device time, and any other object becomes a title row showing its toString().
 * getInfiniteScrollListView picks the builder by the entry's type. Each builder reuses a recycled
 * view only when its tag holds the matching holder type. The rows list is the caller's own list,
 * so add and outside changes to it show up on the next redraw.
 */
package com.quaviria.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quaviria.app.LiveVideoMeeting;
import com.quaviria.app.R;
import com.quaviria.app.infiniteScrollView.InfiniteScrollListAdapter;
import com.quaviria.app.pojo.VideoMeeting;
import com.quaviria.app.util.ImageLoader;
import com.quaviria.app.util.Utils;
import com.quaviria.app.view.ItrTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

public class VideoMeetingAdapter extends InfiniteScrollListAdapter{
	/**
	 * Holds the reference passed in, not a copy; entries that are not VideoMeeting are drawn as
	 * title rows.
	 */
	private final ArrayList<Object> rows;
    private Context ctx;

	ImageLoader imgLoader;
	
	public VideoMeetingAdapter(Context ctx, ArrayList<Object> aRows){
		this.rows = aRows;
		imgLoader = new ImageLoader(ctx);
		this.ctx = ctx;
	}

	public int getCount() {
		return rows.size();
	}
    
	public void add(VideoMeeting aVideoMeeting) {
		rows.add(aVideoMeeting);
	}
	
	public Object getItem(int i) {
		return rows.get(i);
	}

	public long getItemId(int i) {
		// Positions double as ids, so an entry's id changes whenever rows are inserted before it.
		return i;
	}

	public View getInfiniteScrollListView(int position, View convertView, ViewGroup parent) {
		Object row = rows.get(position);
		
		if (row instanceof VideoMeeting) {
			return videoMeeting(position, convertView, parent);
		} else {
			return separator(position, convertView, parent);
		}
	}
	
	private View videoMeeting(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) parent.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
        VideoMeetingAdapter.ViewHolder holder;
        final Object row = rows.get(position);
		
        // Rows of both kinds share one recycling pool, so a view tagged with a SeparatorViewHolder
        // cannot be reused here and a fresh list_row is inflated instead.
        if(convertView == null || convertView.getTag() instanceof VideoMeetingAdapter.SeparatorViewHolder) {
			// Passing parent with false applies its layout params without attaching the view,
			// since the list attaches the returned view itself.
			convertView     = inflater.inflate(R.layout.list_row, parent, false);
			holder          = new VideoMeetingAdapter.ViewHolder(convertView);
			convertView     .setTag(holder);
        }else {
			holder = (VideoMeetingAdapter.ViewHolder) convertView.getTag();
        }

        final Resources res = ctx.getResources();
        holder.tvListTitle.setText(((VideoMeeting) row).getName());

        // Meeting start times are given in EST; shift them to the device's time zone
        TimeZone timezone = TimeZone.getDefault();
        long offsetUTC = timezone.getOffset(System.currentTimeMillis());
        // Five hours turns EST into UTC, then the device's offset now, daylight saving included,
        // turns UTC into device time. In UTC+1: 3,600,000 + 18,000,000 ms = 6 h, so "20:00:00"
        // shows as "02:00 AM".
        long offsetEST_UTC = (60*60*5)*1000;
        long offset = offsetUTC+offsetEST_UTC;

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat sdf_out = new SimpleDateFormat("hh:mm a");
        String out_time = "";

        try {
            // getStart() is read as a 24-hour time and printed in 12-hour form with AM/PM after
            // offset is added; the date part is dropped from the output.
            out_time = sdf_out.format(sdf.parse(((VideoMeeting) row).getStart()).getTime()+offset);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Builds text such as "Fellowship, Monday 02:00 AM"; if parsing failed, out_time is still
        // empty and the raw start string is shown instead.
        String text = ((VideoMeeting) row).getFellowship()+", "+((VideoMeeting) row).getDayOfWeek()+" "+((out_time.equals(""))?((VideoMeeting) row).getStart():out_time);
        holder.tvListSubTitle.setText(text);
        holder.tvListSubTitle.setTextColor(res.getColor(R.color.clickable_text));

        // Recycled views are reset on each bind: the image is hidden and the text block gets a 20
        // dp left margin and 5 dp top and bottom margins.
        holder.ivListImg.setVisibility(View.GONE);
        LinearLayout.LayoutParams params =  (LinearLayout.LayoutParams) holder.llListText.getLayoutParams(); 
        params.leftMargin = Utils.dpi2pixel(20);
        params.topMargin = Utils.dpi2pixel(5);
        params.bottomMargin = Utils.dpi2pixel(5);
        holder.llListText.setLayoutParams(params);
        
        // A new listener is set on each bind so that a recycled row opens the meeting it now
        // shows. The MeetingID extra carries that meeting's id to LiveVideoMeeting, and CLEAR_TOP
        // brings an existing instance of it forward, dropping the activities above it.
        holder.llListRow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.putExtra("MeetingID", ((VideoMeeting) row).getMeetingId());
				i.setClass(ctx, LiveVideoMeeting.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            ctx.startActivity(i);						
			}
		});
        
        // Both branches set the background and the badge visibility, since a recycled view may
        // still carry the other state from the row it showed last.
        if(((VideoMeeting) row).isActive()){
        	holder.llListRow.setBackgroundColor(res.getColor(R.color.list_active_row));
        	holder.tvActive.setVisibility(View.VISIBLE);
        	holder.tvActive.setGravity(Gravity.CENTER);
        }else{
        	holder.llListRow.setBackgroundColor(res.getColor(R.color.white));      	
        	holder.tvActive.setVisibility(View.GONE);
        	holder.tvActive.setGravity(Gravity.CENTER);
        }
		return convertView;
	}
	
	private View separator(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) parent.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
        SeparatorViewHolder holder;
        final Object row = rows.get(position);
		
        // Mirrors the check in videoMeeting: a view tagged with the meeting holder is replaced by
        // a freshly inflated title_row.
        if(convertView == null || convertView.getTag() instanceof VideoMeetingAdapter.ViewHolder) {
			convertView     = inflater.inflate(R.layout.title_row, parent, false);
			holder          = new SeparatorViewHolder(convertView);
			convertView     .setTag(holder);
        }else {
			holder = (SeparatorViewHolder) convertView.getTag();
        }

	    holder.tvSeparatorTitle   .setText(row.toString());
		return convertView;
	}

	static class ViewHolder {
		ItrTextView tvListTitle;
		ItrTextView tvListSubTitle;
		ItrTextView tvActive;
		ImageView ivListImg;
		LinearLayout llListRow;
		LinearLayout llListText;

		ViewHolder(View v) {
			tvListTitle    = (ItrTextView)v.findViewById(R.id.tvListTitle);
			tvListSubTitle = (ItrTextView)v.findViewById(R.id.tvListSubTitle);
			tvActive       = (ItrTextView)v.findViewById(R.id.tvActive);
			ivListImg      = (ImageView)  v.findViewById(R.id.ivListImg);
			llListRow       = (LinearLayout)   v.findViewById(R.id.llListRow);
			llListText     = (LinearLayout)   v.findViewById(R.id.llListText);
		}
	}
	
	static class SeparatorViewHolder {
		ItrTextView tvSeparatorTitle;

		SeparatorViewHolder(View v) {
			tvSeparatorTitle          = (ItrTextView)             v.findViewById(R.id.tvSeparatorTitle);
		}
	}


	/**
	 * Adds nothing when the list scrolls further, so rows hold only what the caller supplied or
	 * add appended.
	 */
	@Override
	public void onScrollNext() {
	}
}
