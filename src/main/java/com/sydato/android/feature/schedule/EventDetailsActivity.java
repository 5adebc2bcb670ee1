/*
 * Hosts a single EventDetailsFragment and builds the intents that open this screen. The extras set
 * by getIntent reach the fragment through Util.transferExtras when makeFragment creates it.
 */
package com.sydato.android.feature.schedule;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.sydato.android.app.activity.SingleFragmentActivity;
import com.sydato.android.model.GuideParams;
import com.sydato.android.util.Util;

public class EventDetailsActivity extends SingleFragmentActivity {

    private EventDetailsFragment fragment;

    public static void start(Context context) {
        context.startActivity(new Intent(context, EventDetailsActivity.class));
    }

    /**
     * Defaults pageSelection to 0.
     */
    public static Intent getIntent(Context context, int guideId, long sessionId) {
        return getIntent(context, guideId, sessionId, 0);
    }

    public static Intent getIntent(Context context, int guideId, long sessionId, int pageSelection) {

        Intent intent = new Intent(context, EventDetailsActivity.class);
        intent.putExtra("pageSelection", pageSelection);
        new GuideParams(guideId).setAsExtras(intent);
        // The session id is stored as a String under "id", while guideId is stored as an int and
        // is also passed through GuideParams.
        intent.putExtra("id", String.valueOf(sessionId));
        intent.putExtra("guideId", guideId);
        return intent;
    }

    @Override
    protected Fragment makeFragment() {
        fragment = new EventDetailsFragment();
        Util.transferExtras(this, fragment);
        // Keeps the fragment instance across configuration changes, such as rotation, instead of
        // recreating it.
        fragment.setRetainInstance(true);
        return fragment;
    }

}
