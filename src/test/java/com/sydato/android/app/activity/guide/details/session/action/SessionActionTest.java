package com.sydato.android.app.activity.guide.details.session.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.sydato.android.AppWorld;
import com.sydato.android.R;
import com.sydato.android.app.activity.guide.details.session.EventRegistration;
import com.sydato.android.app.activity.guide.details.session.SessionDetailsContext;
import com.sydato.android.feature.schedule.EventDetailsActivity;
import com.sydato.android.guide.DaoSession;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.persistence.Persistence;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionActionTest {

    private AppWorld world;
    private DaoSession guide;

    @Before
    public void setUp() throws Exception {
        world = new AppWorld();
        world.openGuide();
        guide = Persistence.GUIDE_SESSION.get(1);
    }

    @After
    public void tearDown() {
        world.stop();
    }

    @Test
    public void aSessionWhoseRegistrationOpensLaterHasItsButtonDimmedByTheAlphaItsResourceHolds() {
        GuideEvent session = guide.getGuideEventDao().load(102L);
        session.setRegistrationStartTime("2030-01-01T09:00:00");
        guide.getGuideEventDao().update(session);

        EventDetailsActivity activity = Robolectric.buildActivity(EventDetailsActivity.class,
                EventDetailsActivity.getIntent(world.context, 1, 102)).setup().get();
        View button = activity.findViewById(R.id.eventDetailsFooterButton);
        assertFalse(button.isEnabled());
        assertEquals(0.4f, button.getAlpha(), 0.001f);
    }

    @Test
    public void onAFullSessionOnlyWaitListedUsersAreToldTheyAreOnTheWaitList() {
        SessionDetailsContext context = new SessionDetailsContext(Robolectric.buildActivity(EventDetailsActivity.class,
                EventDetailsActivity.getIntent(world.context, 1, 103)).get(), guide.getGuideDao().load(1L),
                guide.getGuideEventDao().load(103L));
        String waitListed = new LimitedViewModel(context, 0, 2, true, true, true, EventRegistration.WAITLISTED).getStatusString();
        String seated = new LimitedViewModel(context, 0, 2, true, true, true, EventRegistration.REGISTERED).getStatusString();
        assertEquals(world.context.getString(R.string.SESSION_FULL_WAITLIST), waitListed);
        assertEquals(world.context.getString(R.string.SESSION_FULL), seated);
    }
}
