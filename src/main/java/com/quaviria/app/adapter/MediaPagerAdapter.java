package com.quaviria.app.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quaviria.app.R;
import com.quaviria.app.pojo.Media;
import com.quaviria.app.util.ImageLoader;

import java.util.ArrayList;

/**
 * Full screen image pager adapter
 * 
 */
public class MediaPagerAdapter extends PagerAdapter {
	/**
	 * Full-screen pager, one photo per page. Tapping a page calls the PhotoSelect listener.
	 */
	private final ArrayList<Media> rows;
	private Context ctx;
	ImageLoader imgLoader;
	/**
	 * Set only by the three-argument constructor.
	 */
	private PhotoSelect listener;

	public MediaPagerAdapter(Context context, ArrayList<Media> aRows) {
		ctx = context;
		imgLoader = new ImageLoader(context);
		rows = aRows;
	}
	public MediaPagerAdapter(Context context, ArrayList<Media> aRows, PhotoSelect aListener) {
		ctx = context;
		imgLoader = new ImageLoader(context);
		rows = aRows;
		listener = aListener;
	}
	
	@Override
	public int getCount() {
		return rows.size();
	}
	public void add(Media aMedia) {
		rows.add(aMedia);
	}
	public Media getItem(int position) {
		return rows.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the inflated page itself, so an identity check matches them. The
		// page root must be a LinearLayout.
		return view == ((LinearLayout) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		Media row = rows.get(position);
		LayoutInflater inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		//with the view pager it's not really possible to recycle cells they are all made up front so we 
		//can not pass in the parent layout here
		View itemView = inflater.inflate(R.layout.photo_row, null);

		ImageView ivPhoto = (ImageView) itemView.findViewById(R.id.ivPhoto);
		LinearLayout llPhotoRow = (LinearLayout) itemView.findViewById(R.id.llPhotoRow);
		llPhotoRow.setOnClickListener(new View.OnClickListener() {
			 	
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onPhotoSelect();
			}
		});

		if (row.getFull_pic_url() != null) {
			ivPhoto.setImageResource(R.drawable.photo_place_holder);
			// R.anim.loader is passed as the loader's resource while the full-size picture
			// downloads.
			imgLoader.DisplayImage(row.getFull_pic_url(), R.anim.loader, ivPhoto);
		}

		((ViewPager) container).addView(itemView, 0);

		// The page is added to the pager here and removed in destroyItem, so those two must stay
		// paired.
		return itemView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((LinearLayout) object);

	}
	
	//Call back to let the parent know we clicked on a photo has to be set
	public interface PhotoSelect 
	{
	     public void onPhotoSelect();
	}
}
