package com.quaviria.app;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns the touches fed to it into swipes and double taps for its listener. The touches are only
 * watched, never consumed.
 */
public class SimpleGestureFilter extends GestureDetector.SimpleOnGestureListener {
	public static final int SWIPE_UP = 1;
	public static final int SWIPE_DOWN = 2;
	/** The finger moves from right to left. */
	public static final int SWIPE_LEFT = 3;
	public static final int SWIPE_RIGHT = 4;
	/** Shorter flings, in pixels, are not swipes. */
	private static final int SWIPE_MIN_DISTANCE = 100;

	private GestureDetector detector;
	private SimpleGestureListener listener;

	public interface SimpleGestureListener {
		void onSwipe(int direction);

		void onDoubleTap();
	}

	public SimpleGestureFilter(Activity context, SimpleGestureListener sgl) {
		detector = new GestureDetector(context, this);
		listener = sgl;
	}

	public void onTouchEvent(MotionEvent event) {
		detector.onTouchEvent(event);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// The system may give no start event.
		if (e1 == null)
			return false;
		float dx = e2.getX() - e1.getX();
		float dy = e2.getY() - e1.getY();
		if (Math.abs(dx) >= Math.abs(dy)) {
			if (Math.abs(dx) < SWIPE_MIN_DISTANCE)
				return false;
			listener.onSwipe(dx < 0 ? SWIPE_LEFT : SWIPE_RIGHT);
		} else {
			if (Math.abs(dy) < SWIPE_MIN_DISTANCE)
				return false;
			listener.onSwipe(dy < 0 ? SWIPE_UP : SWIPE_DOWN);
		}
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		listener.onDoubleTap();
		return true;
	}
}
