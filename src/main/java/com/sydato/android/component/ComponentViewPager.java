/*
 * Turns off paging through setEnabled(false). While disabled, both touch hooks return false, so
 * the pager neither takes touches from its pages nor scrolls. Enabled, it behaves as a normal
 * ViewPager.
 */
package com.sydato.android.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that cannot be swiped while it is disabled.
 */
public class ComponentViewPager extends ViewPager {

    public ComponentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The && stops the superclass from seeing the event while disabled, so no drag can start.
        return isEnabled() && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return isEnabled() && super.onTouchEvent(event);
    }
}
