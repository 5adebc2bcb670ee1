/*
 * Serves the two pages of the attendees pager from views it inflates once in its constructor and
 * keeps for its lifetime. Data and listeners can reach them through the getters,
 * setItemSelectedListener and updateAttendee, whether or not the pager has shown them yet.
 * Position 0 is the attendees page and any other position is the connections page. instantiateItem
 * adds the kept view to the container and destroyItem only removes it, so a page shown again keeps
 * its rows.
 */
package com.sydato.android.app.activity.attendees;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.app.activity.user_profile.UserRecyclerViewAdapter;
import com.sydato.android.rest.model.User;

/**
 * The two pages of the attendees screen: all attendees, and the user's connections. Both pages
 * are made at once, so that data can reach them before the pager shows them.
 */
public class AttendeesPagerAdapter extends PagerAdapter {

    public interface ItemSelectedListener {
        void onItemSelected();
    }

    private final Context context;
    private final AttendeesListContainerView attendeesListView;
    private final AttendeesConnectionListContainerView connectionsListView;

    public AttendeesPagerAdapter(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent, so the root's layout_ attributes are not applied; the ViewPager
        // lays the pages out when instantiateItem adds them.
        attendeesListView = (AttendeesListContainerView) inflater.inflate(R.layout.view_attendees_list, null);
        connectionsListView = (AttendeesConnectionListContainerView) inflater.inflate(R.layout.view_attendees_connections, null);
    }

    public void setItemSelectedListener(ItemSelectedListener listener) {
        attendeesListView.setItemSelectedListener(listener);
        connectionsListView.setItemSelectedListener(listener);
    }

    public AttendeesListContainerView getAttendeesListView() {
        return attendeesListView;
    }

    public AttendeesConnectionListContainerView getAttendeesConnectionListView() {
        return connectionsListView;
    }

    public AttendeesAdapter getAttendeesAdapter() {
        return attendeesListView.getAdapter();
    }

    public UserRecyclerViewAdapter getConnectionsAdapter() {
        return connectionsListView.getAdapter();
    }

    /**
     * A changed user is pushed to both adapters so either page shows the same state.
     */
    public void updateAttendee(User user) {
        attendeesListView.getAdapter().updateUser(user);
        connectionsListView.getAdapter().updateUser(user);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(position == 0 ? R.string.ATTENDEES : R.string.CONNECTIONS);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = position == 0 ? attendeesListView : connectionsListView;
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view itself is the key returned by instantiateItem, so identity is the match.
        return view == object;
    }
}
