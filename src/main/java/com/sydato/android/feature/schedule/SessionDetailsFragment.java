/*
 * Shows the details page for one session. onCreate turns the guide and session ids in its
 * arguments into a DetailsContext. onCreateView then inflates the details layout once, through an
 * inflater wrapped by that context and fitted with a filter that drops views whose type attributes
 * do not match the context's type. The event screen also calls getDetailsContext to get its title
 * and cover image.
 */
package com.sydato.android.feature.schedule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.activity.Filter;
import com.sydato.android.activity.LayoutInterceptor;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.guide.Util;
import com.sydato.android.app.activity.guide.details.DetailsContext;
import com.sydato.android.app.activity.guide.details.guide.GuideDetailsContext;
import com.sydato.android.app.activity.guide.details.session.SessionDetailsContext;
import com.sydato.android.app.fragment.ModuleFragment;
import com.sydato.android.guide.DaoSession;
import com.sydato.android.guide.Guide;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.model.GuideParams;
import com.sydato.android.persistence.Persistence;

/**
 * Retained like the event screen, so the view is inflated once and reused after configuration
 * changes.
 */
public class SessionDetailsFragment extends ModuleFragment {
    private ObservableActivity mObservableActivity;

    private View mContentView;
    private DetailsContext mDetailsContext;
    private LayoutInflater mInflater;

    /**
     * Builds the arguments from an Intent's extras: the guide params, the session id as a string
     * under "id", and the guide id under "guideId".
     */
    public static SessionDetailsFragment newInstance(long guideId, long sessionId) {
        SessionDetailsFragment sessionDetailsFragment = new SessionDetailsFragment();
        Intent intent = new Intent();

        new GuideParams((int) guideId).setAsExtras(intent);
        intent.putExtra("id", String.valueOf(sessionId));
        intent.putExtra("guideId", guideId);

        sessionDetailsFragment.setArguments(intent.getExtras());
        return sessionDetailsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        mObservableActivity = (ObservableActivity) getContext();
        mInflater = LayoutInflater.from(getContext());

        // Setup.
        long guideId = com.sydato.android.util.Util.getInt("guideId", getArguments());
        long sessionId = Util.getLong(getArguments(), "id");
        // Module 1 makes getDetailsContext look the session up as an event.
        mDetailsContext = getDetailsContext(mObservableActivity, 1, guideId, sessionId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mContentView == null) {
            String type = mDetailsContext.getType();
            // The wrapped inflater replaces the field, so any later inflation by this fragment
            // also goes through the context.
            mInflater = mDetailsContext.wrap(mInflater);
            // Registers a TypeFilter for the context's type with the inflater before the layout is
            // inflated.
            LayoutInterceptor.apply(mInflater, new TypeFilter(type));
            mContentView = mInflater.inflate(R.layout.view_event_details, container, false);
        }
        return mContentView;
    }

    /**
     * Returns a SessionDetailsContext only when id is non-zero, moduleId is 1 and the event row
     * exists; every other case falls back to a GuideDetailsContext. For example, id 0 or moduleId
     * 2 both give the guide context.
     */
    public static DetailsContext getDetailsContext(Context context, int moduleId, long guideId, long id) {
        DetailsContext detailsContext;
        // Needs a DAO session for guideId; the guide is loaded before the id is checked.
        Guide guide = Persistence.GUIDE_SESSION.get(guideId).getGuideDao().load(guideId);

        if (id != 0) {
            DaoSession daoSession = Persistence.GUIDE_SESSION.get(guideId);
            GuideEvent event;

            switch (moduleId) {
                case 1:
                    event = daoSession.getGuideEventDao().load(id);
                    if (event != null) {
                        detailsContext = new SessionDetailsContext(context, guide, event);
                    } else {
                        detailsContext = new GuideDetailsContext(context, guide);
                    }
                    break;
                default:
                    detailsContext = new GuideDetailsContext(context, guide);
            }
        } else {
            detailsContext = new GuideDetailsContext(context, guide);
        }

        return detailsContext;
    }

    private static class TypeFilter implements Filter {
        private final String type;

        @Override
        public boolean allow(String name, Context context, AttributeSet attrs) {
            // A view passes when its type attribute is absent or equals this type, and its exclude
            // attribute is absent or differs. For example, with type "talk" a view marked
            // type="talk" stays, one marked exclude="talk" is dropped, and one with neither stays.
            String include = attrs.getAttributeValue(null, "type");
            String exclude = attrs.getAttributeValue(null, "exclude");
            return (include == null || type.equals(include)) && (exclude == null || !type.equals(exclude));
        }

        private TypeFilter(String type) {
            this.type = type;
        }
    }
}
