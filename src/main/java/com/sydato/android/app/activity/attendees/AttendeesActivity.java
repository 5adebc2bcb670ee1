/*
 * Makes the guide from GuideParams the global guide when it differs from the current one, then
 * leaves all listing to the AttendeesView in the layout. The activity's own job is wiring the
 * search menu item to that view. Every text change filters the list at once, expanding and
 * collapsing the item tell the view that a search started or finished, and the view is refreshed
 * once the menu exists.
 */
package com.sydato.android.app.activity.attendees;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SearchView;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.model.GuideParams;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.Guide;

/**
 * The attendees of the guide given by the extra "guideId", and the user's connections, with a
 * search over both.
 */
public class AttendeesActivity extends ObservableActivity {

    private AttendeesView mAttendeesView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Guide guide = new GuideParams(getIntent().getExtras()).getGuide();
        // The guide is switched before setContentView, so anything built during inflation already
        // sees it.
        if (guide != null && guide.getGuideId() != GlobalsUtil.GUIDE_ID) {
            GlobalsUtil.setGuide(guide);
        }
        setContentView(R.layout.activity_attendees);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mAttendeesView = (AttendeesView) findViewById(R.id.attendeesView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.options_menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the submit to the SearchView, because filtering already
                // happens on every change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Each change reruns the search, including a change that empties the field.
                mAttendeesView.search(query);
                return true;
            }
        });
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                mAttendeesView.onAttendeeSearchStarted();
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // An empty search runs before onAttendeeSearchFinished, so no query is in force
                // when the view ends the search.
                mAttendeesView.search("");
                mAttendeesView.onAttendeeSearchFinished();
                return true;
            }
        });
        // The view gets the search item first, and only then is it refreshed, because the item
        // does not exist until the menu is inflated.
        mAttendeesView.setSearchMenuItem(searchItem);
        mAttendeesView.refresh();
        // Returning true shows the menu.
        return true;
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
