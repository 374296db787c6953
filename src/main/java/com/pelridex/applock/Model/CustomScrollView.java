/*
 * ScrollView whose touch scrolling can be switched off at run time with setEnableScrolling. While
 * it is off, the view neither intercepts nor handles touch events, so they stay with its children
 * and the content does not move under the finger. Scrolling starts enabled.
 */
package com.pelridex.applock.Model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

    private boolean scrollingEnabled = true;

    public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context) {
        super(context);
    }

    public boolean isScrollingEnabled() {
        return scrollingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isScrollingEnabled()) {
            return super.onInterceptTouchEvent(ev);
        } else {
            // Not intercepting leaves the gesture with the child under the finger.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isScrollingEnabled()) {
            return super.onTouchEvent(ev);
        } else {
            // Reporting the event as unhandled keeps ScrollView's own drag handling from running.
            return false;
        }
    }

    public void setEnableScrolling(boolean value) {
        scrollingEnabled = value;

    }
}
