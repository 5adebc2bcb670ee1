/*
 * Pages a schedule with one ScheduleFragment per date. setDates replaces the date list and
 * notifies the pager. Each page gets a copy of the host fragment's arguments plus its own "date"
 * entry.
 */
package com.sydato.android.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.sydato.android.app.fragment.ScheduleFragment;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

public class SchedulePagerAdapter extends FragmentStatePagerAdapter {
    private final List<LocalDate> dates = new ArrayList<LocalDate>();
    private final Bundle baseParams;

    public SchedulePagerAdapter(Fragment fragment) {
        super(fragment.getChildFragmentManager());

        // The host's arguments are read once here and serve as the base for every page.
        this.baseParams = fragment.getArguments();
    }

    public void setDates(List<LocalDate> dates) {
        this.dates.clear();
        this.dates.addAll(dates);
        notifyDataSetChanged();
    }

    public int indexOf(LocalDate date) {
        // Returns -1 when the date is not in the current list.
        return dates.indexOf(date);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = new ScheduleFragment();
        // Each page gets its own copy of the base bundle, so adding "date" never changes the
        // host's arguments or other pages.
        Bundle params = new Bundle(this.baseParams);
        params.putSerializable("date", this.dates.get(position));

        fragment.setArguments(params);

        return fragment;
    }

    @Override
    public int getCount() {
        return this.dates.size();
    }
}
