/*
 * Hosts a DaysFragment that pages through every calendar day covered by the guide's events. The
 * activity reads the guide from GuideParams and gives the fragment a copy of its extras as
 * arguments. The fragment keeps its filter state, the attending flag and the chosen tracks, in
 * those arguments and rebuilds the pager adapter whenever that state changes. ScheduleUtil also
 * keeps per-guide preferences: whether My Schedule is on and the day last viewed. The fragment
 * reaches the guide through getGuide, so it must be attached to a ScheduleActivity.
 */
package com.sydato.android.app.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.controller.Now;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.guide.GuideTrack;
import com.sydato.android.model.GuideParams;
import com.sydato.android.ui.adapter.SchedulePagerAdapter;
import com.sydato.android.util.Guide;
import com.sydato.android.util.ScheduleUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.joda.time.LocalDate;

/**
 * A guide's schedule, one page per day, opened with the guide's id; the extras "track", "tracks",
 * "filterMode", "title" and "startDate" choose what it first shows.
 */
public class ScheduleActivity extends ObservableActivity {

    /**
     * Read by DaysFragment through getGuide.
     */
    private Guide guide;

    public Guide getGuide() {
        return guide;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        guide = new GuideParams(getIntent().getExtras()).getGuide();
        setContentView(R.layout.activity_frame);
        ScheduleUtil.setTitle(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // On recreation the fragment manager restores the existing fragment, so adding the
        // fragment only on first creation avoids a second copy.
        if (savedInstanceState == null) {
            Fragment days = new DaysFragment();
            // The copy lets the fragment write to its arguments without changing the intent's
            // extras.
            days.setArguments(new Bundle(getIntent().getExtras()));
            getSupportFragmentManager().beginTransaction().add(R.id.container, days).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pages the guide's days, with the My Schedule toggle and the track filter in the menu.
     */
    public static class DaysFragment extends Fragment implements ViewPager.OnPageChangeListener {

        private Guide guide;
        private ViewPager pager;
        /**
         * Each distinct day that at least one event covers, in ascending order. Page i is taken to
         * show dates.get(i).
         */
        private final List<LocalDate> dates = new ArrayList<>();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setHasOptionsMenu(true);
            guide = ((ScheduleActivity) getActivity()).getGuide();
            Bundle arguments = getArguments();
            ScheduleUtil.saveOriginalArguments(arguments);
            // An explicit filterMode extra takes precedence. Without one, the attending flag comes
            // from the saved My Schedule preference for this guide.
            if (!arguments.containsKey("filterMode")) {
                ScheduleUtil.setIsAttending(arguments, ScheduleUtil.shouldShowMySchedule(getContext(), guide.getGuideId()));
            }
            // The TreeSet drops days that several events share and keeps the days in date order.
            TreeSet<LocalDate> days = new TreeSet<>();
            for (GuideEvent event : guide.getDatabase(getContext()).getSession().getGuideEventDao().loadAll()) {
                LocalDate day = event.getLocalStartTime().toLocalDate();
                // An event with no end counts on its start day only. An event that ends two days
                // after it starts adds three days.
                LocalDate last = event.getLocalEndTime() != null ? event.getLocalEndTime().toLocalDate() : day;
                for (; !day.isAfter(last); day = day.plusDays(1)) {
                    days.add(day);
                }
            }
            dates.addAll(days);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_schedule_days, container, false);
            pager = (ViewPager) view.findViewById(R.id.schedulePager);
            pager.addOnPageChangeListener(this);
            showDays(getInitialPosition());
            return view;
        }

        private void showDays(int position) {
            // A new adapter replaces the old one, so every page is rebuilt with the current
            // arguments; the given position is then selected again.
            SchedulePagerAdapter adapter = new SchedulePagerAdapter(this);
            adapter.setDates(dates);
            pager.setAdapter(adapter);
            pager.setCurrentItem(position);
        }

        /**
         * The day asked for, else the day last viewed, else today's place in the guide's days.
         */
        private int getInitialPosition() {
            ScheduleActivity activity = (ScheduleActivity) getActivity();
            int position = -1;
            // A start date is used only once. It is cleared after it is read, so a later view
            // creation falls back to the last viewed day.
            if (ScheduleUtil.hasStartDate(activity)) {
                // indexOf gives -1 when the requested day has no events, and the position then
                // falls through to the lookup for today.
                position = dates.indexOf(ScheduleUtil.getStartDate(activity));
                ScheduleUtil.clearStartDate(activity);
            } else if (ScheduleUtil.hasLastViewedDate(activity, guide.getGuideId())) {
                position = dates.indexOf(ScheduleUtil.getLastViewedDate(activity, guide.getGuideId()));
            }
            // If no requested or saved day matched, the position comes from the current time in
            // the guide's time zone. Before the first day it is the first page, and after the last
            // day it is the final page.
            if (position < 0) {
                try {
                    position = ScheduleUtil.getNowPosition(dates, guide.getSummary().dateTimeZone);
                    Now.showNowTime(dates.get(position));
                } catch (Now.BeforeEventException e) {
                    position = 0;
                } catch (Now.AfterEventException e) {
                    position = dates.size() - 1;
                }
            }
            return position;
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            Bundle arguments = getArguments();
            if (ScheduleUtil.enableMyScheduleToggle(arguments)) {
                menu.add(Menu.NONE, R.id.schedule_my_schedule, Menu.NONE, R.string.MY_SCHEDULE)
                        .setCheckable(true)
                        .setChecked(ScheduleUtil.isAttending(arguments));
            }
            if (ScheduleUtil.enableScheduleFilter(getContext(), arguments, guide)) {
                menu.add(Menu.NONE, R.id.schedule_filter, Menu.NONE, R.string.FILTER_TRACKS);
            }
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            Bundle arguments = getArguments();
            if (item.getItemId() == R.id.schedule_my_schedule) {
                // The toggle changes the flag in the arguments and the saved preference together,
                // so the next opening of this guide starts in the same mode.
                boolean attending = !ScheduleUtil.isAttending(arguments);
                ScheduleUtil.setIsAttending(arguments, attending);
                ScheduleUtil.setShowMySchedule(getContext(), attending, guide.getGuideId());
                item.setChecked(attending);
                // Rebuilding the adapter at the current page applies the new filter without moving
                // the user to another day.
                showDays(pager.getCurrentItem());
                return true;
            }
            if (item.getItemId() == R.id.schedule_filter) {
                chooseTracks();
                return true;
            }
            return super.onOptionsItemSelected(item);
        }

        /**
         * Lists the guide's tracks with the chosen ones ticked; none ticked shows every session.
         */
        private void chooseTracks() {
            final List<GuideTrack> tracks = guide.getDatabase(getContext()).getSession().getGuideTrackDao().loadAll();
            List<Long> chosen = ScheduleUtil.getTrackArray(getArguments());
            String[] names = new String[tracks.size()];
            // checked is shared with the dialog listeners and updated in place as boxes are
            // ticked.
            final boolean[] checked = new boolean[tracks.size()];
            for (int i = 0; i < tracks.size(); i++) {
                names[i] = tracks.get(i).getName();
                // A track starts ticked when its id is among those currently held in the
                // arguments.
                checked[i] = chosen.contains(tracks.get(i).getId());
            }
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.FILTER_TRACKS)
                    .setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                            checked[which] = isChecked;
                        }
                    })
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            StringBuilder ids = new StringBuilder();
                            for (int i = 0; i < tracks.size(); i++) {
                                if (checked[i]) {
                                    // Ids are joined with commas and no trailing separator:
                                    // ticking tracks 4 and 9 stores "4,9", and ticking none stores
                                    // an empty string.
                                    ids.append(ids.length() > 0 ? "," : "").append(tracks.get(i).getId());
                                }
                            }
                            // Clearing "track" leaves "tracks" as the only track choice stored in
                            // the arguments.
                            getArguments().putString("track", null);
                            getArguments().putString("tracks", ids.toString());
                            showDays(pager.getCurrentItem());
                        }
                    })
                    .setNegativeButton(R.string.CANCEL, null)
                    .show();
        }

        @Override
        public void onPageSelected(int position) {
            // Saves the day the user lands on, which getInitialPosition returns to on a later
            // opening.
            ScheduleUtil.setLastViewedDate(getContext(), dates.get(position), guide.getGuideId());
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
