package com.sydato.android.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.sydato.android.R;

/**
 * A common base class that looks up the fragment in the layout and adds it
 * if necessary, then lets subclasses set up the action bar.
 */
public abstract class SingleFragmentModuleActivity extends ModuleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_guide);

        ensureFragment();
        // Called after the fragment is in place; the default does nothing.
        initActionBar();
    }

    protected void initActionBar() {
    }

    protected abstract Fragment makeFragment();

    /**
     * Adds the fragment only when the container is empty, so a fragment restored after recreation
     * is not duplicated.
     */
    private void ensureFragment() {

        FragmentManager fm = getSupportFragmentManager();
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
}
