/*
 * Hosts one fragment inside a layout container. onCreate inflates the layout from getLayout, adds
 * the subclass's fragment from makeFragment to R.id.container unless one is already there, then
 * sets the action-bar title from the intent's "title" extra and turns on the up arrow. Pressing
 * that arrow goes through onHomeButton, which finishes the activity unless a subclass overrides
 * it.
 */
package com.sydato.android.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.util.ActionBarUtil;

public abstract class SingleFragmentActivity extends ObservableActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must hold an R.id.container view, because the fragment transaction places the
        // fragment into it; subclasses overriding getLayout need that id too.
        setContentView(getLayout());

        ensureFragment();
        showTitle();
        setHomeAsUpIndicator();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            return onHomeButton();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returning true marks the home item as handled; subclasses can override this to do something
     * other than finish.
     */
    protected boolean onHomeButton() {

        finish();
        return true;
    }

    protected abstract Fragment makeFragment();

    protected int getLayout() {
        return R.layout.activity_frame;
    }

    private void ensureFragment() {

        FragmentManager fm = getSupportFragmentManager();
        // After a configuration change the FragmentManager restores the earlier fragment into the
        // container, so this check keeps that restored instance and its state instead of replacing
        // it with a fresh one from makeFragment.
        if (!isFragmentAdded(fm)) {
            addFragment(fm);
        }
    }

    private boolean isFragmentAdded(FragmentManager fm) {

        int containerId = R.id.container;
        Fragment f = fm.findFragmentById(containerId);
        return f != null;
    }

    private void addFragment(FragmentManager fm) {

        Fragment frag = makeFragment();
        fm.beginTransaction().
                replace(R.id.container, frag).
                commit();
    }

    protected void setHomeAsUpIndicator() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ActionBarUtil.setBackButtonIcon(this, R.drawable.ic_actionbar_back, R.color.navbar_icon_primary);
        }

    }

    private void showTitle() {

        // The title changes only when a "title" extra is present; without it the action bar keeps
        // its default title.
        if (getIntent().getExtras() != null &&
                getIntent().getExtras().containsKey("title") &&
                getSupportActionBar() != null) {

            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle(getIntent().getExtras().getString("title"));
        }
    }
}
