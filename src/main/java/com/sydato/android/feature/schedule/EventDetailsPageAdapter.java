/*
 * Supplies the two pages of the event screen: position 0, PAGE_DETAILS, is the session details
 * page and every other position the discussion page, each built from the guide and session ids
 * given to the constructor, with tab titles taken from string resources.
 */
package com.sydato.android.feature.schedule;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.sydato.android.R;

public class EventDetailsPageAdapter extends FragmentPagerAdapter {
    public static final int PAGE_DETAILS = 0;

    private Context mContext;
    private long mGuideId;
    private long mSessionId;

    public EventDetailsPageAdapter(FragmentManager fragmentManager, Context context, long guideId, long sessionId) {
        super(fragmentManager);
        mContext = context;
        mGuideId = guideId;
        mSessionId = sessionId;
    }

    @Override
    public int getCount() {
        // Fixed at two pages; getItem and getPageTitle treat every index other than PAGE_DETAILS
        // as the discussion page.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Resources resources = mContext.getResources();
        return resources.getString(position == PAGE_DETAILS ? R.string.DETAILS : R.string.DISCUSSION);
    }

    @Override
    public Fragment getItem(int position) {
        return position == PAGE_DETAILS
                ? SessionDetailsFragment.newInstance(mGuideId, mSessionId)
                : SessionDiscussionFragment.newInstance(mSessionId, mGuideId);
    }
}
