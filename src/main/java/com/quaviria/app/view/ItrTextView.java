/*
 * Text view that picks its font from bundled asset files by the requested style rather than by the
 * Typeface it is given.
 */
package com.quaviria.app.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

// use this instead of regular TextView

public class ItrTextView extends TextView {

	public ItrTextView(Context context) {
		super(context);
	}

	public ItrTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ItrTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * The Typeface argument is ignored: BOLD, ITALIC and NORMAL each load their own asset file on
	 * every call, and any other style, such as BOLD_ITALIC, leaves the current font unchanged.
	 */
	@Override
	public void setTypeface(Typeface tf, int style) {
		if (style == Typeface.BOLD) {
		    super.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/HelveticaNeueLTStd-Bd.otf"));
		} else if (style == Typeface.ITALIC) {
		    super.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/HelveticaNeueLTStd-LtIt.otf"));
		} else if (style == Typeface.NORMAL) {
		    super.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/HelveticaNeueLTStd-Lt.otf"));
		}
	}
}
