package com.quaviria.app.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviria.app.R;
import com.quaviria.app.pojo.MenuItem;

import java.util.ArrayList;

/**
 * Drawer menu. Position 0 is the logo row, and every other position p shows rows[p - 1], so
 * getCount is one more than the list size.
 */
public class MenuAdapter extends BaseAdapter {
	private final ArrayList<MenuItem> rows;
	private final Context ctx;

	public MenuAdapter(Context context, ArrayList<MenuItem> aRows) {
		rows = aRows;
		ctx = context;
	}

	// the logo counts as the 0th position so we need to up the array size
	@Override
	public int getCount() {
		return rows.size() + 1;
	}

	public void setMessageBadge(int count) {
		// 3 and 4 index rows directly, with no logo offset, so these badges land on adapter
		// positions 4 and 5. The list needs at least five items.
		setBadge(3, count);
	}

	public void setNotificationCountBadge(int count) {
		setBadge(4, count);
	}

	public void setBadge(int position, int count) {
		// position here is an index into rows, not an adapter position.
		rows.get(position).setBadgecount(count);
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		// adjust for the logo on the zeroth position
		return rows.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View itemView;
		// a new row view is inflated every time, views are not recycled
		LayoutInflater inflater = (LayoutInflater) parent.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		itemView = inflater.inflate(R.layout.menu_row, null);

		ImageView ivLogo = (ImageView) itemView.findViewById(R.id.ivLogo);
		TextView tvMenuTitle = (TextView) itemView
				.findViewById(R.id.tvMenuTitle);
		TextView tvMenuBadger = (TextView) itemView
				.findViewById(R.id.tvMenuBadger);

		// the logo counts as the 0th position so we need to subtract 1.
		if (position == 0) {
			ivLogo.setVisibility(View.VISIBLE);
			tvMenuTitle.setVisibility(View.GONE);
			tvMenuBadger.setVisibility(View.GONE);
		} else {
			ivLogo.setVisibility(View.GONE);
			tvMenuTitle.setVisibility(View.VISIBLE);
			tvMenuBadger.setVisibility(View.VISIBLE);
			MenuItem row = rows.get(position - 1);
			tvMenuTitle.setText(row.getTitle());
			// getIcon must return a drawable resource id.
			Drawable myDrawable = ctx.getResources().getDrawable(row.getIcon());
			// left, top, right, bottom
			tvMenuTitle.setCompoundDrawablesWithIntrinsicBounds(myDrawable,
					null, null, null);
			// Zero or negative counts hide the badge.
			if (row.getBadgecount() > 0) {
				tvMenuBadger.setText(String.valueOf(row.getBadgecount()));
				tvMenuBadger.setVisibility(View.VISIBLE);
			} else {
				tvMenuBadger.setVisibility(View.GONE);
			}
		}

		return itemView;
	}

}
