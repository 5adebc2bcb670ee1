/*
 * Sends the app's analytics through the Mixpanel library: events go to track with their properties
 * turned into a JSON object, and persistent properties become Mixpanel super properties. Each
 * single property is wrapped in a one-key JSON object before it is handed over.
 */
package com.sydato.android.controller.analytics;

import android.content.Context;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.sydato.android.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Sends the app's analytics to Mixpanel, under the project token of R.string.mixpanel_token.
 */
public class MixPanelTracker implements AnalyticsTracker {

    private final MixpanelAPI mixpanel;

    public MixPanelTracker(Context context) {
        mixpanel = MixpanelAPI.getInstance(context, context.getString(R.string.mixpanel_token));
    }

    @Override
    public void trackEvent(TrackerEvent event) {
        mixpanel.track(event.getName(), toJson(event.getProperties()));
    }

    @Override
    public void registerPersistentProperty(String name, Object value) {
        mixpanel.registerSuperProperties(property(name, value));
    }

    @Override
    public void registerPersistentPropertyOnce(String name, Object value) {
        mixpanel.registerSuperPropertiesOnce(property(name, value));
    }

    @Override
    public void unregisterPersistentProperty(String name) {
        mixpanel.unregisterSuperProperty(name);
    }

    private static JSONObject property(String name, Object value) {
        JSONObject json = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key rather than storing it, so null is
            // mapped to JSONObject.NULL to send the property with an explicit null.
            json.put(name, value == null ? JSONObject.NULL : value);
        } catch (JSONException ignore) {
            // Only a NaN or infinite number is refused; such a property is not sent.
        }
        return json;
    }

    private static JSONObject toJson(Map<String, Object> properties) {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> property : properties.entrySet()) {
            try {
                // Each entry is put separately, so one refused value drops only its own key, e.g.
                // {"a": 1, "b": NaN} sends just {"a": 1}.
                json.put(property.getKey(), property.getValue() == null ? JSONObject.NULL : property.getValue());
            } catch (JSONException ignore) {
                // As above.
            }
        }
        return json;
    }
}
