/*
 * Stand-in for the pull-to-refresh fork's GridViewWithHeaderAndFooter: a GridView that shows header
 * views above its items and footer views below them, each on a row of its own drawn across the full
 * width. The adapter is wrapped so that each header or footer takes a whole row of cells (the first
 * holds the view, the others are empty), and the last row of items is filled up with empty cells.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class GridViewWithHeaderAndFooter extends GridView {

	private final List<Cell> headers = new ArrayList<Cell>();
	private final List<Cell> footers = new ArrayList<Cell>();
	private RowAdapter rowAdapter;

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A header's cell draws across the cells beside it.
		setClipChildren(false);
	}

	public void addHeaderView(View view) {
		add(headers, view);
	}

	public void addFooterView(View view) {
		add(footers, view);
	}

	public boolean removeHeaderView(View view) {
		return remove(headers, view);
	}

	public boolean removeFooterView(View view) {
		return remove(footers, view);
	}

	public int getFooterViewCount() {
		return footers.size();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		rowAdapter = new RowAdapter(adapter);
		super.setAdapter(rowAdapter);
	}

	/**
	 * A view already shown is left where it is.
	 */
	private void add(List<Cell> cells, View view) {
		if (find(headers, view) != null || find(footers, view) != null) {
			return;
		}
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		cells.add(new Cell(getContext(), view));
		changed();
	}

	private boolean remove(List<Cell> cells, View view) {
		Cell cell = find(cells, view);
		if (cell == null) {
			return false;
		}
		cell.removeAllViews();
		cells.remove(cell);
		changed();
		return true;
	}

	private static Cell find(List<Cell> cells, View view) {
		for (Cell cell : cells) {
			if (cell.getChildCount() > 0 && cell.getChildAt(0) == view) {
				return cell;
			}
		}
		return null;
	}

	private void changed() {
		if (rowAdapter != null) {
			rowAdapter.observable.notifyChanged();
		}
	}

	/**
	 * A grid cell. With a child (a header or footer) it lays the child out across the grid's full
	 * width; empty, it takes the height of the cell it stands beside, since the grid places the
	 * next row under the last cell of a row.
	 */
	private class Cell extends FrameLayout {

		private View beside;

		Cell(Context context, View child) {
			super(context);
			if (child != null) {
				addView(child);
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			if (getChildCount() == 0) {
				setMeasuredDimension(width, beside == null ? 0 : beside.getMeasuredHeight());
				return;
			}
			GridViewWithHeaderAndFooter grid = GridViewWithHeaderAndFooter.this;
			int fullWidth = grid.getWidth() - grid.getPaddingLeft() - grid.getPaddingRight();
			View child = getChildAt(0);
			child.measure(MeasureSpec.makeMeasureSpec(fullWidth > 0 ? fullWidth : width, MeasureSpec.EXACTLY),
					getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0,
							child.getLayoutParams().height));
			setMeasuredDimension(width, child.getMeasuredHeight());
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			if (getChildCount() > 0) {
				View child = getChildAt(0);
				child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
			}
		}
	}

	/**
	 * The header rows, the items, empty cells to the end of the last item row, then the footer
	 * rows.
	 */
	private class RowAdapter implements ListAdapter {

		final DataSetObservable observable = new DataSetObservable();
		private final ListAdapter items;
		private View lastRowStart;

		RowAdapter(ListAdapter items) {
			this.items = items;
		}

		private int columns() {
			return Math.max(1, getNumColumns());
		}

		private int itemCount() {
			return items == null ? 0 : items.getCount();
		}

		private int itemCells() {
			int columns = columns();
			return (itemCount() + columns - 1) / columns * columns;
		}

		/**
		 * The position among the items, or -1 for a header, footer or empty cell.
		 */
		private int item(int position) {
			int item = position - headers.size() * columns();
			return item >= 0 && item < itemCount() ? item : -1;
		}

		@Override
		public int getCount() {
			return (headers.size() + footers.size()) * columns() + itemCells();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int columns = columns();
			int item = item(position);
			if (item >= 0) {
				View view = items.getView(item, convertView, parent);
				if (item == (itemCount() - 1) / columns * columns) {
					lastRowStart = view;
				}
				return view;
			}
			int afterItems = position - headers.size() * columns - itemCells();
			Cell row;
			if (position < headers.size() * columns) {
				row = headers.get(position / columns);
			} else if (afterItems >= 0) {
				row = footers.get(afterItems / columns);
			} else {
				Cell empty = new Cell(getContext(), null);
				empty.beside = lastRowStart;
				return empty;
			}
			if (position % columns == 0) {
				return row;
			}
			Cell empty = new Cell(getContext(), null);
			empty.beside = row;
			return empty;
		}

		@Override
		public Object getItem(int position) {
			int item = item(position);
			return item >= 0 ? items.getItem(item) : null;
		}

		@Override
		public long getItemId(int position) {
			int item = item(position);
			return item >= 0 ? items.getItemId(item) : -1;
		}

		@Override
		public int getItemViewType(int position) {
			int item = item(position);
			return item >= 0 ? items.getItemViewType(item) : AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
		}

		@Override
		public int getViewTypeCount() {
			return items == null ? 1 : items.getViewTypeCount();
		}

		@Override
		public boolean hasStableIds() {
			return items != null && items.hasStableIds();
		}

		@Override
		public boolean isEmpty() {
			return getCount() == 0;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			int item = item(position);
			return item >= 0 && items.isEnabled(item);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			observable.registerObserver(observer);
			if (items != null) {
				items.registerDataSetObserver(observer);
			}
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			observable.unregisterObserver(observer);
			if (items != null) {
				items.unregisterDataSetObserver(observer);
			}
		}
	}
}
