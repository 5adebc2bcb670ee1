/*
 * Base for two-step screens: a ViewPager with swiping turned off holds a subclass-supplied primary
 * fragment on page 0 and a secondary one on page 1. Pages change only through next and back.
 * Subclasses are told whenever each fragment is attached, including one restored by the fragment
 * manager.
 */
package com.sydato.android.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.ui.view.DisableableViewPager;

public abstract class DualFragmentActivity extends ObservableActivity implements ViewPager.OnPageChangeListener {

    private DisableableViewPager viewPager;

    /**
     * Returns false without moving when already on the last page, and true after advancing one
     * page.
     */
    public boolean next() {
        if (viewPager.onLastPage()) {
            return false;
        } else {
            viewPager.nextPage();
            return true;
        }
    }

    /**
     * Returns false without moving when on the first page, and true after stepping back one page.
     */
    public boolean back() {
        if (viewPager.onFirstPage()) {
            return false;
        } else {
            viewPager.previousPage();
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager);
        viewPager = (DisableableViewPager) findViewById(R.id.container);
        viewPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.view_pager_fragment_margin));

        Adapter adapter = new Adapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // With scrolling disabled the user cannot swipe between the two fragments, so only next
        // and back change pages.
        viewPager.setScrollEnabled(false);
        viewPager.setOnPageChangeListener(this);
    }

    protected void onPrimaryAttached(Fragment fragment) {}

    protected void onSecondaryAttached(Fragment fragment) {}

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {}

    @Override
    public void onPageScrollStateChanged(int state) {}

    protected abstract Fragment makePrimaryFragment();

    protected abstract Fragment makeSecondaryFragment();

    private class Adapter extends FragmentPagerAdapter {

        private Adapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int i) {
            // Called only when the fragment manager holds no fragment for that position; any
            // position other than 0 yields the secondary fragment.
            return i == 0 ? makePrimaryFragment() : makeSecondaryFragment();
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The hooks live here rather than in getItem because FragmentPagerAdapter reuses a
            // fragment the manager already has, for example after recreation, without calling
            // getItem. The hooks then fire in both cases.
            Fragment object = (Fragment) super.instantiateItem(container, position);
            if (position == 0) { onPrimaryAttached(object); } else { onSecondaryAttached(object); }
            return object;
        }
    }
}
