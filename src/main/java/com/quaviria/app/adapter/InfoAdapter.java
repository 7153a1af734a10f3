/*
 * Turns a list of Info rows into title-and-value rows for an infinite scroll list, reading and
 * growing the caller's list directly rather than a copy.
 */
package com.quaviria.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaviria.app.R;
import com.quaviria.app.infiniteScrollView.InfiniteScrollListAdapter;
import com.quaviria.app.pojo.Info;
import com.quaviria.app.view.ItrTextView;

import java.util.ArrayList;

/**
 * A base adapter for infinite scroll lists of type Info
 * 
 */
public class InfoAdapter extends InfiniteScrollListAdapter {
	private final ArrayList<Info> rows;
	private Context ctx;
		
	public InfoAdapter(Context context, ArrayList<Info> aRows) {
		rows = aRows;
		ctx = context;
	}

	@Override
	public int getCount() {
		return rows.size();
	}
	public void add(Info aInfo) {
		rows.add(aInfo);
	}
	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an item's id changes if rows before it are added or
		// removed.
		return position;
	}
	@Override
	public void onScrollNext() {
		
		
	}	
	@Override
	public View getInfiniteScrollListView(int position, View convertView, ViewGroup parent) {
		Info row = rows.get(position);
		View itemView;
		//this view is not recycled
		LayoutInflater inflater = (LayoutInflater) parent.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the layout params on the row's root in the XML are not
		// applied.
		itemView = inflater.inflate(R.layout.info_row, null);

		ItrTextView tvListTitle = (ItrTextView) itemView
				.findViewById(R.id.tvListTitle);
		ItrTextView tvListSubTitle = (ItrTextView) itemView
				.findViewById(R.id.tvListSubTitle);
		
		tvListTitle.setText(row.getTitle());
		tvListSubTitle.setText(row.getValue());
		
		
		return itemView;
	}
	
	
}
