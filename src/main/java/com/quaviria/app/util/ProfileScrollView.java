package com.quaviria.app.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

public class ProfileScrollView extends ScrollView {
    private boolean mScrollable = true;
    private Button mUpButton;

    public ProfileScrollView(Context context) {
        super(context);
        init(context);
    }

    public ProfileScrollView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    public ProfileScrollView(Context context, AttributeSet attributeSet, int defaultStyle) {
        super(context, attributeSet, defaultStyle);
        init(context);
    }
    
    /**
     * Initialization hook called from every constructor; does nothing here.
     */
    public void init(Context context) {}
    
    /**
     * Scroll to the top of the Scroll View.
     */
    public void scrollToTop() {
        // smoothScrollTo works while touch scrolling is off, because the flag only gates touch
        // handling.
        smoothScrollTo(0, 0);
        setScrollEnable(true);
        if (mUpButton != null) {
            mUpButton.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * Enables or disables scrolling by touch.
     *
     * @param aScrollEnabled True turns on allow scrolling, false turns it off.
     */
    public void setScrollEnable(boolean aScrollEnabled) {
        mScrollable = aScrollEnabled;
    }
    
    /**
     * Whether the Scroll View can scroll or not.
     *
     * @return True if it can scroll, false if it can not.
     */
    public boolean getScrollEnabled() {
        return mScrollable;
    }
    
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Bottom is reached when visible height plus scroll offset covers the child, e.g. 800 +
        // 1200 >= 2000. Touch scrolling then stays off until scrollToTop turns it back on.
        if(getHeight() + t >= getChildAt(0).getHeight()) {
            setScrollEnable(false);
            if(mUpButton != null) {
                mUpButton.setVisibility(View.VISIBLE);
            }
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * aButton must be non-null. It stays hidden until the bottom is reached.
     */
    public void setButton(Button aButton) {
        mUpButton = aButton;
        mUpButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollToTop();
            }
        });
        mUpButton.setVisibility(View.INVISIBLE);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(mScrollable) return super.onTouchEvent(ev);
        else return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With scrolling off, touches are not intercepted, so they still reach the child views.
        if(!mScrollable) return false;
        else return super.onInterceptTouchEvent(ev);
    }

}
