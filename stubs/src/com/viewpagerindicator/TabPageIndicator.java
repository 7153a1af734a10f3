/*
 * Stand-in for ViewPagerIndicator's TabPageIndicator: a scrollable row with one tab per page of the
 * pager, titled by the adapter's getPageTitle. A tap on a tab shows its page, and the tab of the
 * page shown is selected.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabPageIndicator extends HorizontalScrollView {

	private static final int[] SELECTED = { android.R.attr.state_selected };

	private final LinearLayout tabs;
	private ViewPager viewPager;

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		tabs = new LinearLayout(context);
		addView(tabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager view) {
		// Passing the same pager again rebuilds every tab in this stub, while ViewPagerIndicator
		// returns without change.
		viewPager = view;
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				select(position);
			}
		});
		tabs.removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		// A pager with no adapter gives an empty row in this stub, unlike ViewPagerIndicator,
		// which throws IllegalStateException.
		int count = adapter == null ? 0 : adapter.getCount();
		int padding = Math.round(10 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < count; i++) {
			final int page = i;
			TextView tab = new TextView(getContext());
			CharSequence title = adapter.getPageTitle(i);
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding, padding, padding, padding);
			tab.setTextColor(new ColorStateList(new int[][] { SELECTED, {} }, new int[] { 0xFF000000, 0xFF666666 }));
			StateListDrawable background = new StateListDrawable();
			background.addState(SELECTED, new ColorDrawable(0xFFD8D8D8));
			background.addState(new int[0], new ColorDrawable(0));
			tab.setBackground(background);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(page);
				}
			});
			tabs.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
		}
		select(viewPager.getCurrentItem());
	}

	private void select(int position) {
		for (int i = 0; i < tabs.getChildCount(); i++) {
			View tab = tabs.getChildAt(i);
			tab.setSelected(i == position);
			if (i == position) {
				smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
			}
		}
	}
}
