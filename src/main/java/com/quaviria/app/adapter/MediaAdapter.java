/*
 * Binds Media items to square image cells of a grid, loading each picture by URL through
 * ImageLoader over a placeholder. Cell size is worked out from the screen's width in dp on every
 * bind. Tapping a cell opens the fragment named FtPhotos with the media id, the tapped position
 * and the whole list.
 */
package com.quaviria.app.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quaviria.app.R;
import com.quaviria.app.infiniteScrollView.InfiniteScrollListAdapter;
import com.quaviria.app.pojo.Media;
import com.quaviria.app.util.ImageLoader;
import com.quaviria.app.util.Utils;

import java.util.ArrayList;

/**
 * A grid adapter that converts media to views
 * 
 */
public class MediaAdapter extends InfiniteScrollListAdapter {
	private final ArrayList<Media> rows;
	private Context ctx;
	ImageLoader imgLoader;

	public MediaAdapter(Context context, ArrayList<Media> aRows) {
		rows = aRows;
		imgLoader = new ImageLoader(context);
		ctx = context;
	}

	@Override
	public int getCount() {
		return rows.size();
	}
	public void add(Media aMedia) {
		rows.add(aMedia);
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
	public View getInfiniteScrollListView(final int position, View convertView, ViewGroup parent) {
		final Media row = rows.get(position);
		LayoutInflater inflater = (LayoutInflater) parent.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
		ViewHolder holder;
		// New cells cache their child views in a ViewHolder set as the tag, and recycled cells get
		// them back from the tag instead of searching the layout again.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.grid_row, parent, false);

			holder = new ViewHolder();
			holder.ivGridImg = (ImageView) convertView.findViewById(R.id.ivGridImg);
			holder.llGridRow = (LinearLayout) convertView.findViewById(R.id.llGridRow);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}		
		// Without a URL nothing in the image is reset, so a recycled cell keeps the previous
		// item's picture and size.
		if (row.getUrl() != null) {
			
			holder.ivGridImg.setImageResource(R.drawable.photo_place_holder);
			
			//size the cells so that a whole number of them fills the available width
	
			Configuration config = ctx.getResources().getConfiguration();
			//large screens in landscape leave 320dp of the width for other content
			if(config.smallestScreenWidthDp >= 600 && config.orientation == Configuration.ORIENTATION_LANDSCAPE){
				int gridcellwidth = 120;
				// For example a 1280dp wide landscape tablet has 960dp left, giving 960 / 120 = 8
				// cells of 960 / 8 = 120dp each.
				int numberOfCell = ((config.screenWidthDp-320))/ gridcellwidth;
				int cellLength = (config.screenWidthDp-320) / numberOfCell;
				int space = ((config.screenWidthDp-320) - (numberOfCell*cellLength))/numberOfCell*2;
				
				LinearLayout.LayoutParams imgLayout = (LinearLayout.LayoutParams)holder.ivGridImg.getLayoutParams();
			    imgLayout.width = Utils.dpi2pixel(cellLength);
			    imgLayout.height = Utils.dpi2pixel(cellLength);
			    
			}else{
				int gridcellwidth = 120;
				// For example a 400dp wide screen gives 400 / 120 = 3 cells, each 400 / 3 = 133dp,
				// converted to pixels below for both width and height.
				int numberOfCell = (config.screenWidthDp) / gridcellwidth;
				int cellLength = (config.screenWidthDp) / numberOfCell;
				int space = ((config.screenWidthDp) - (numberOfCell*cellLength))/numberOfCell*2;
				LinearLayout.LayoutParams imgLayout = (LinearLayout.LayoutParams)holder.ivGridImg.getLayoutParams();
			    imgLayout.width = Utils.dpi2pixel(cellLength);
			    imgLayout.height = Utils.dpi2pixel(cellLength);
				
			}
			
		
		    imgLoader.DisplayImage(row.getUrl(), R.drawable.ic_launcher, holder.ivGridImg);				
			
		}	
		// The listener is set again on each bind so a recycled cell opens the item now shown at
		// that position.
		holder.llGridRow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Bundle b = new Bundle();

				b.putInt("MediaID",row.getMedia_id());
				b.putInt("Position", position);
				// The entire list goes into the bundle along with the tapped position, so the next
				// fragment receives every item rather than just this one.
				b.putSerializable("Medias", rows);

				Utils.addFragment("FtPhotos",ctx,b);
				
			}
		});

		return convertView;
	}
	
	static class ViewHolder {
		ImageView ivGridImg;
		LinearLayout llGridRow;
	}
}
