/*
 * Shows one list row per Album in the list passed to the constructor; the adapter keeps that list
 * and `add` appends to it. `getInfiniteScrollListView` inflates `list_row` only when no recycled
 * view is offered and caches the row's child views in a `ViewHolder` stored as the view's tag. It
 * then fills the title with the album title and item count, loads the cover through `ImageLoader`,
 * and wires a click that opens the album's media list. Rows are reused, so the arrow visibility,
 * the image and the click listener are set on both branches of each check.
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
import com.quaviria.app.pojo.Album;
import com.quaviria.app.util.ImageLoader;
import com.quaviria.app.util.Utils;
import com.quaviria.app.view.ItrTextView;

import java.util.ArrayList;

public class AlbumAdapter extends InfiniteScrollListAdapter {

	/**
	 * The caller's own list, not a copy, so `add` also grows the list the caller holds.
	 */
	private final ArrayList<Album> rows;
	ImageLoader imgLoader;
	private Context ctx;

	public AlbumAdapter(Context context, ArrayList<Album> aRows) {
		this.rows = aRows;
		imgLoader = new ImageLoader(context);
		this.ctx = context;
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	public void add(Album aAlbum) {
		rows.add(aAlbum);
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so an id changes whenever rows before it are added or removed.
		return position;
	}

	@Override
	public void onScrollNext() {

	}

	/**
	 * Child views are looked up once per inflated row and kept as the row's tag, so reused rows
	 * skip `findViewById`.
	 */
	static class ViewHolder {
		ItrTextView tvListTitle;
		ItrTextView tvListSubTitle;
		ItrTextView tvListSubTitle2;
		ImageView ivListImg;
		ImageView ivArrow;
		LinearLayout llListRow;
	}

	@Override
	public View getInfiniteScrollListView(final int position, View convertView,
			ViewGroup parent) {
		
		ViewHolder holder;
		final Album row = rows.get(position);
		LayoutInflater inflater = (LayoutInflater) parent.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A null `convertView` means no recycled row is available, so a fresh one is inflated and
		// given its holder.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_row, parent, false);
			holder = new ViewHolder();
			holder.tvListTitle = (ItrTextView) convertView
					.findViewById(R.id.tvListTitle);
			holder.tvListSubTitle = (ItrTextView) convertView
					.findViewById(R.id.tvListSubTitle);
			holder.tvListSubTitle2 = (ItrTextView) convertView
					.findViewById(R.id.tvListSubTitle2);
			holder.ivListImg = (ImageView) convertView
					.findViewById(R.id.ivListImg);
			holder.ivArrow = (ImageView) convertView
					.findViewById(R.id.ivArrow);
			holder.llListRow = (LinearLayout) convertView
					.findViewById(R.id.llListRow);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		
		ctx.getResources();
		// An album titled "Trip" holding 12 items shows as "Trip (12)".
		holder.tvListTitle.setText(row.getAlbum_title() + " (" + row.getCount() + ")");
		holder.tvListSubTitle.setVisibility(View.GONE);
		
		// The arrow appears only on albums with items, the same rows that get a click listener
		// below.
		if (row.getCount() == 0)
			holder.ivArrow.setVisibility(View.GONE);
		else
			holder.ivArrow.setVisibility(View.VISIBLE);
			
		// The placeholder is set before the asynchronous load starts, so a recycled row does not
		// keep showing the previous album's cover. The cover is then sized to 80 by 60 dp with a
		// 10 pixel right margin.
		if (row.getAlbum_cover() != null) {
			holder.ivListImg.setImageResource(R.drawable.icon_place_holder);
			imgLoader.DisplayImage(row.getAlbum_cover().toString(), R.drawable.ic_launcher, holder.ivListImg);
			LinearLayout.LayoutParams paramsIcon = (LinearLayout.LayoutParams) holder.ivListImg.getLayoutParams();
			paramsIcon.height = Utils.dpi2pixel(60);
			paramsIcon.width = Utils.dpi2pixel(80);
			paramsIcon.setMargins(0, 0, 10, 0);
	        holder.ivListImg.setLayoutParams(paramsIcon);
		} else {
			// No cover: the placeholder at list_row's size, as a new row shows it.
			holder.ivListImg.setImageResource(R.drawable.icon_place_holder);
			LinearLayout.LayoutParams paramsIcon = (LinearLayout.LayoutParams) holder.ivListImg.getLayoutParams();
			paramsIcon.width = Utils.dpi2pixel(60);
			paramsIcon.setMargins(0, 0, Utils.dpi2pixel(10), 0);
			holder.ivListImg.setLayoutParams(paramsIcon);
		}
		
		// Only albums that contain items open the media list, passing location "album" and the
		// album id; an empty album's row drops the listener a recycled row may hold.
		if (row.getCount() > 0) {
			holder.llListRow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("Location", "album");
					bundle.putInt("LocationID", row.getAlbum_id());
					Utils.addFragment("FtMedias", ctx, bundle);
				}
			});
		} else {
			holder.llListRow.setOnClickListener(null);
		}
		
		return convertView;

	}
}
