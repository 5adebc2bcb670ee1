// Replacement for the messaging library that the app uses under the renamed package com.calroto,
// which no registry serves (see sdk/LayerClient): its views.
package com.calroto.atlas;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.listeners.LayerTypingIndicatorListener;
import com.calroto.sdk.messaging.Conversation;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Who is typing in one conversation; a callback decides what the view shows.
 */
public class AtlasTypingIndicator extends FrameLayout implements LayerTypingIndicatorListener {

    public interface Callback {
        void onTypingUpdate(AtlasTypingIndicator indicator, Set<String> typingUserIds);
    }

    /**
     * Shows "<names> typing…", and nothing while no one types.
     */
    public static class DefaultTypingIndicatorCallback implements Callback {

        private final Atlas.ParticipantProvider provider;

        public DefaultTypingIndicatorCallback(Atlas.ParticipantProvider provider) {
            this.provider = provider;
        }

        @Override
        public void onTypingUpdate(AtlasTypingIndicator indicator, Set<String> typingUserIds) {
            List<String> names = new ArrayList<>();
            for (String userId : typingUserIds) {
                names.add(Atlas.name(provider, userId));
            }
            indicator.text.setText(names.isEmpty() ? "" : android.text.TextUtils.join(", ", names) + " typing…");
            indicator.setVisibility(names.isEmpty() ? GONE : VISIBLE);
        }
    }

    private final TextView text;
    private final Set<String> typists = new LinkedHashSet<>();
    private Conversation conversation;
    private Callback callback;

    public AtlasTypingIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        text = new TextView(context);
        addView(text);
    }

    public AtlasTypingIndicator init(Conversation conversation, Callback callback) {
        this.conversation = conversation;
        this.callback = callback;
        return this;
    }

    public AtlasTypingIndicator clear() {
        typists.clear();
        if (callback != null) {
            callback.onTypingUpdate(this, typists);
        }
        return this;
    }

    @Override
    public void onTypingIndicator(LayerClient client, Conversation conversation, String userId, TypingIndicator indicator) {
        if (!conversation.equals(this.conversation)) {
            return;
        }
        if (indicator == TypingIndicator.STARTED) {
            typists.add(userId);
        } else {
            typists.remove(userId);
        }
        if (callback != null) {
            callback.onTypingUpdate(this, typists);
        }
    }
}
