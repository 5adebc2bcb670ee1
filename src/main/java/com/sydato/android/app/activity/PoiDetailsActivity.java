/*
 * Shows one point of interest from a guide's local database. The guide id from GuideParams selects
 * a DaoSession from Persistence.GUIDE_SESSION, and that session loads both the GuidePoi named by
 * the "id" extra and the guide row. The layout is inflated through the inflater returned by a
 * PoiDetailsContext built from this screen, the guide and the point. Only the description and the
 * title are set directly here.
 */
package com.sydato.android.app.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.guide.details.poi.PoiDetailsContext;
import com.sydato.android.guide.DaoSession;
import com.sydato.android.guide.GuidePoi;
import com.sydato.android.model.GuideParams;
import com.sydato.android.persistence.Persistence;

/**
 * A point of interest of a guide, named by the GuideParams extras and the extra "id": its
 * description, its place, its rating and the to-do toggle.
 */
public class PoiDetailsActivity extends ObservableActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long guideId = new GuideParams(getIntent().getExtras()).getGuideId();
        DaoSession session = Persistence.GUIDE_SESSION.get(guideId);
        // If the "id" extra is missing, the id 0 is used.
        GuidePoi poi = session.getGuidePoiDao().load(getIntent().getLongExtra("id", 0));
        PoiDetailsContext context = new PoiDetailsContext(this, session.getGuideDao().load(guideId), poi);
        View view = context.wrap(getLayoutInflater()).inflate(R.layout.activity_poi_details, null);
        TextView description = (TextView) view.findViewById(R.id.poiDetailsDescription);
        // An empty or null description shows nothing. Any other description is rendered as HTML
        // markup rather than plain text.
        description.setText(TextUtils.isEmpty(poi.getDescription()) ? "" : Html.fromHtml(poi.getDescription()));
        setContentView(view);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(poi.getName());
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
