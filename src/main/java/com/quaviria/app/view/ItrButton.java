/*
 * A Button that takes its typeface from a font bundled in the app's assets. Each of the three
 * constructors calls init after super, so the font applies whether the button is built in code or
 * inflated from XML, with or without a style.
 */
package com.quaviria.app.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class ItrButton extends Button {

	public ItrButton(Context context) {
		super(context);
		init(context);
	}

	public ItrButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ItrButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * The light Helvetica face, as ItrEditText has.
	 */
	private void init(Context context) {
		final String otfName = "fonts/HelveticaNeueLTStd-Lt.otf";
		// createFromAsset loads the file again for every button, and it throws if the asset is
		// absent.
		Typeface font = Typeface.createFromAsset(context.getAssets(), otfName);
		setTypeface(font);
	}
}
