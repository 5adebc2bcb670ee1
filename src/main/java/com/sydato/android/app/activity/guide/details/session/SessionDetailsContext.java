package com.sydato.android.app.activity.guide.details.session;

import android.content.Context;

import com.sydato.android.app.activity.guide.details.ModuleDetailsContext;
import com.sydato.android.guide.Guide;
import com.sydato.android.guide.GuideEvent;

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
}
