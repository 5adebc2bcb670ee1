/*
 * Shows one guide module as a screen of its own. onCreate reads GuideParams from the extras and,
 * if they name a guide other than the one in GlobalsUtil, makes it the global guide. makeFragment
 * passes the "url" and "title" extras and the guide id to FragmentResolver for the content, and
 * initActionBar uses the same title.
 */
package com.sydato.android.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.sydato.android.controller.urilauncher.FragmentResolver;
import com.sydato.android.model.GuideParams;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GlobalsUtil;

/**
 * A guide module opened on its own, outside the guide's screen: the fragment that
 * FragmentResolver makes for the extra "url", under the extra "title".
 */
public class GuideModuleActivity extends SingleFragmentModuleActivity {

    private GuideParams params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // params is filled before super.onCreate, so the guide is already global by the time the
        // superclass sets up the screen.
        params = new GuideParams(getIntent().getExtras());
        Guide guide = params.getGuide();
        // A null guide, or one that is already the global guide, leaves GlobalsUtil untouched.
        if (guide != null && guide.getGuideId() != GlobalsUtil.GUIDE_ID) {
            GlobalsUtil.setGuide(guide);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment makeFragment() {
        return FragmentResolver.resolve(getIntent().getStringExtra("url"), this, params.getGuideId(),
                getIntent().getStringExtra("title"));
    }

    @Override
    protected void initActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getIntent().getStringExtra("title"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
