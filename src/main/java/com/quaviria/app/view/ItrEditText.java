/*
 * Text input field that loads the light Helvetica Neue font from the app's assets and applies it
 * from each of its three constructors, so instances inflated from XML and instances created in
 * code look the same.
 */
package com.quaviria.app.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class ItrEditText extends EditText {

	public ItrEditText(Context context) {
		super(context);
		init(context);
	}

	public ItrEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ItrEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		final String otfName = "fonts/HelveticaNeueLTStd-Lt.otf";
		Typeface font = Typeface.createFromAsset(context.getAssets(), otfName);
		setTypeface(font);
	}
}
