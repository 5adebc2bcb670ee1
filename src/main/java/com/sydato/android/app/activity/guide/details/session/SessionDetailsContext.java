/*
 * Details context for a session page. It reads title, image and id from the GuideEvent and uses
 * the type "session". Its pins come from the event-location rows in the guide's database, and its
 * location text is built from those pins.
 */
package com.sydato.android.app.activity.guide.details.session;

import android.content.Context;

import android.text.TextUtils;

import com.sydato.android.app.activity.guide.details.ModuleDetailsContext;
import com.sydato.android.controller.Pin;
import com.sydato.android.guide.Guide;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.guide.GuideEventLocation;
import com.sydato.android.guide.GuideEventLocationDao;
import com.sydato.android.persistence.Persistence;

import java.util.ArrayList;
import java.util.List;

public class SessionDetailsContext extends ModuleDetailsContext<GuideEvent> {

    public final GuideEvent session;

    public SessionDetailsContext(Context activity, Guide guide, GuideEvent session) {
        super(activity, guide, session);
        this.session = session;
    }

    @Override
    public String getTitle() {
        return session.getName();
    }

    @Override
    public String getImage() {
        return session.getImage();
    }

    @Override
    public String getType() {
        return "session";
    }

    @Override
    public long getId() {
        return session.getId();
    }

    /**
     * The session's locations, by name.
     */
    @Override
    public String getLocation() {
        // Each call runs the pin query again through getPins; it does not cache.
        List<String> names = new ArrayList<>();
        for (Pin pin : getPins()) {
            names.add(pin.getName());
        }
        // Names are joined with commas, for example "Hall A, Room 3"; with no pins the result is
        // an empty string, not the base class's null.
        return TextUtils.join(", ", names);
    }

    @Override
    public List<Pin> getPins() {
        List<Pin> pins = new ArrayList<>();
        // Queries the guide's own database session for every GuideEventLocation row whose EventId
        // equals this session's id.
        for (GuideEventLocation eventLocation : Persistence.GUIDE_SESSION.get(guide.getId()).getGuideEventLocationDao()
                .queryBuilder().where(GuideEventLocationDao.Properties.EventId.eq(session.getId())).list()) {
            // Rows whose location cannot be resolved are skipped, so they give neither a pin nor a
            // name.
            if (eventLocation.getLocation() != null) {
                pins.add(new Pin(eventLocation.getLocationId(), eventLocation.getLocation().getName()));
            }
        }
        return pins;
    }
}
