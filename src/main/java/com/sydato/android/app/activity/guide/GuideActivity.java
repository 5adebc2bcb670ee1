package com.sydato.android.app.activity.guide;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.model.GuideParams;
import com.sydato.android.util.AppStateUtil;
import com.sydato.android.util.Guide;

/**
 * A screen of one guide, named by the GuideParams extras; opening it makes that guide the open
 * one. The home button shows or hides the guide's menu.
 */
public class GuideActivity extends ObservableActivity {

    public long guideId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The guide id and guide come from the intent extras.
        GuideParams params = new GuideParams(getIntent().getExtras());
        // Set before super.onCreate, so the value is already in place while the superclass runs.
        guideId = params.getGuideId();
        super.onCreate(savedInstanceState);
        Guide guide = params.getGuide();
        // Without a guide in the extras, the open guide is left as it was.
        if (guide != null) {
            AppStateUtil.onGuideOpen(getApplicationContext(), guide);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        View menu = findViewById(R.id.scroll_view);
        // Home toggles the menu only when the layout has one; otherwise the superclass handles it.
        if (item.getItemId() == android.R.id.home && menu != null) {
            menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
