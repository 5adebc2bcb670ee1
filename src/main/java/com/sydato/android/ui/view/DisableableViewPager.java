/*
 * Puts a flag in front of ViewPager's touch handling so that swiping can be switched off. It also
 * adds paging helpers for moves made from code, and these still work while swiping is off.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off, so that only code moves between its pages.
 */
public class DisableableViewPager extends ViewPager {

    private boolean scrollEnabled = true;

    public DisableableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    public boolean onFirstPage() {
        return getCurrentItem() == 0;
    }

    public boolean onLastPage() {
        // With no adapter the pager counts as being on its last page. With three pages, it is on
        // the last page once the current item is 2 or more.
        return getAdapter() == null || getCurrentItem() >= getAdapter().getCount() - 1;
    }

    public void nextPage() {
        setCurrentItem(getCurrentItem() + 1, true);
    }

    public void previousPage() {
        setCurrentItem(getCurrentItem() - 1, true);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With scrolling off, the pager neither intercepts nor handles touches, so child views
        // still get theirs and no drag ever starts.
        return scrollEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return scrollEnabled && super.onTouchEvent(event);
    }
}
