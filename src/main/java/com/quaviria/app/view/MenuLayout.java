package com.quaviria.app.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Root of Home. The first child is the side menu, the second the screen. The menu is 80% of the
 * width and sits left of the screen; while it is hidden the layout is scrolled past it, and shown
 * it pushes the screen to the right.
 */
public class MenuLayout extends LinearLayout {

	public enum MenuState {
		HIDDEN, SHOWING, SHOWN, HIDING
	}

	/**
	 * toggleMenu switches at once, so only HIDDEN and SHOWN are ever held.
	 */
	private MenuState menuState = MenuState.HIDDEN;
	private int menuWidth;

	public MenuLayout(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public MenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		menuWidth = width * 4 / 5;
		getChildAt(0).measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		getChildAt(1).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View menu = getChildAt(0);
		View content = getChildAt(1);
		menu.layout(0, 0, menuWidth, b - t);
		content.layout(menuWidth, 0, menuWidth + r - l, b - t);
		scrollTo(isMenuShown() ? 0 : menuWidth, 0);
	}

	public void toggleMenu() {
		menuState = isMenuShown() ? MenuState.HIDDEN : MenuState.SHOWN;
		scrollTo(isMenuShown() ? 0 : menuWidth, 0);
	}

	public boolean isMenuShown() {
		return menuState == MenuState.SHOWN;
	}

	public MenuState getMenuState() {
		return menuState;
	}

	/**
	 * Home has set the new size on the layout params; measuring again sizes the menu to it.
	 */
	public void updateLayout(Configuration newConfig) {
		requestLayout();
	}
}
