/*
 * Wraps a view in a FrameLayout that watches each touch passing through it. When a press lasts
 * more than SCROLL_TIME milliseconds, it calls UpdateMapAfterUserInterection. The listener is
 * supplied through the two-argument constructor or setUpdateMapAfterUserInterection.
 */
package com.quaviria.app.util;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchableWrapper extends FrameLayout {

    // Notified when a touch on the wrapped view lasted longer than SCROLL_TIME.
    public interface UpdateMapAfterUserInterection {
        void onUpdateMapAfterUserInterection();
    }

    private static final long SCROLL_TIME = 500L;
    private UpdateMapAfterUserInterection updateMapAfterUserInterection;
    private long lastTouched = 0;

    public TouchableWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchableWrapper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TouchableWrapper(Context context) {
        super(context);
    }
    
    public TouchableWrapper(Context context, UpdateMapAfterUserInterection aListener) {
    	super(context);
    	updateMapAfterUserInterection = aListener;
    }
    
     @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // SystemClock.uptimeMillis is not affected by changes to the wall clock, so the
                // measured press length stays consistent.
                lastTouched = SystemClock.uptimeMillis();
                break;
             
            case MotionEvent.ACTION_UP:
                long now = SystemClock.uptimeMillis();
                // A press from 1000 ms to 1600 ms lasts 600 ms and triggers the listener; one
                // ending at 1500 ms lasts exactly 500 ms and does not.
                if (now - lastTouched > SCROLL_TIME) {
                    if(updateMapAfterUserInterection != null) {
                        updateMapAfterUserInterection.onUpdateMapAfterUserInterection();
                    }
                }
                break;
        }
        // The event is always passed on to the children, so the wrapped view still receives every
        // touch.
        return super.dispatchTouchEvent(ev);
    }
    
    
    public void setUpdateMapAfterUserInterection(UpdateMapAfterUserInterection mUpdateMapAfterUserInterection) {
        this.updateMapAfterUserInterection = mUpdateMapAfterUserInterection;
    }
}
