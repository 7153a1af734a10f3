/*
 * Shows Info titles in a spinner, using the same text row layout and the same binding for both the
 * closed spinner and its drop-down list. The list given is passed to ArrayAdapter and also kept in
 * rows, which is what the binding reads.
 */
package com.quaviria.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.quaviria.app.R;
import com.quaviria.app.pojo.Info;
import com.quaviria.app.view.ItrTextView;

import java.util.List;

public class ItrSpinnerAdapter extends ArrayAdapter<Info> {
	private final List<Info> rows;
	private Context ctx;

	public ItrSpinnerAdapter(Context context, int resource, List<Info> aRows) {
		super(context, resource, aRows);
		rows = aRows;
		ctx = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = convertView;
		// A recycled view is reused as it is; only its title text is rewritten.
		if (itemView == null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			//the parent is passed for its layout params only, the view is not attached to it
			itemView = inflater.inflate(R.layout.spinner_item_text, parent, false);
		}

		Info row = rows.get(position);
		// A null row leaves the view untouched, so a recycled view keeps the previous item's
		// title.
		if (row != null) {

			ItrTextView tvSpinnerTitle = (ItrTextView) itemView
					.findViewById(R.id.tvSpinnerTitle);
			tvSpinnerTitle.setText(row.getTitle());
		}
		return itemView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// Same steps as getView, so the drop-down rows look like the selected item.
		View itemView = convertView;
		if (itemView == null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			//the parent is passed for its layout params only, the view is not attached to it
			itemView = inflater.inflate(R.layout.spinner_item_text, parent, false);
		}
		Info row = rows.get(position);
		if (row != null) {

			ItrTextView tvSpinnerTitle = (ItrTextView) itemView
					.findViewById(R.id.tvSpinnerTitle);
			tvSpinnerTitle.setText(row.getTitle());
		}
		return itemView;
	}
}
