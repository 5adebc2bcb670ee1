/*
 * Hosts a MessageFragment that receives this activity's intent extras in the fragment container.
 * An action bar above it has a home button and a fixed message-details title.
 */
package com.sydato.android.app.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;

import com.sydato.android.R;
import com.sydato.android.app.fragment.MessageFragment;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.util.ActionBarUtil;
import com.sydato.android.util.Util;

// displays a single message on its own page
public class MessageActivity extends ModuleActivity {
    private GuidebookDatabase db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_message);

        db = new GuidebookDatabase(this);

        addFragment();
        initActionBar(getSupportActionBar());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initActionBar(ActionBar actionBar) {
        ActionBarUtil.setHomeButton(getApplicationContext(), actionBar);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(getString(R.string.MESSAGE_DETAILS));
    }

    private void addFragment() {
        FragmentManager manager = getSupportFragmentManager();
        MessageFragment fragment = new MessageFragment();

        // The fragment gets this activity's extras before the transaction, so its content comes
        // from the intent that opened this screen.
        Util.transferExtras(this, fragment);

        // replace swaps out any fragment already in the container, such as one restored after
        // recreation, so only the new one remains.
        manager.beginTransaction()
            .replace(R.id.fragment_container, fragment)
            .commit();
    }
}
