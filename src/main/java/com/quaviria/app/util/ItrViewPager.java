/*
 * A ViewPager with nothing added: both constructors pass straight to the superclass, and the
 * second lets layout XML inflate it.
 */
package com.quaviria.app.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The profile's tab pager.
 */
public class ItrViewPager extends ViewPager {

	public ItrViewPager(Context context) {
		super(context);
	}

	public ItrViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
