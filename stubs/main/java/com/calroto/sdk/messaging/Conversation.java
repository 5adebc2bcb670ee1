// Replacement for the messaging library that the app uses under the renamed package com.calroto,
// which no registry serves (see sdk/LayerClient).
package com.calroto.sdk.messaging;

import android.net.Uri;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.internal.ConversationState;
import com.calroto.sdk.internal.LayerClientImpl;
import com.calroto.sdk.listeners.LayerTypingIndicatorListener;

import java.util.List;
import java.util.Map;

/**
 * A conversation as one client sees it: what it sends, deletes or changes goes out as that
 * client's user. Two objects for the same conversation are equal.
 */
public class Conversation implements LayerObject {

    public enum Property {
        ID,
        PARTICIPANTS,
        CREATED_AT,
        LAST_MESSAGE_RECEIVED_AT
    }

    private final LayerClientImpl client;
    private final ConversationState state;

    public Conversation(LayerClientImpl client, ConversationState state) {
        this.client = client;
        this.state = state;
    }

    public Uri getId() {
        return state.id;
    }

    public List<String> getParticipants() {
        return state.participants;
    }

    public boolean isDeleted() {
        return state.isDeleted();
    }

    public Map<String, Object> getMetadata() {
        return state.getMetadata();
    }

    /**
     * With merge, the map's entries go into the metadata, maps into maps at every depth; without
     * it, the map replaces the metadata.
     */
    public void putMetadata(Map<String, Object> metadata, boolean merge) {
        client.putMetadata(state, metadata, merge);
    }

    public void send(Message message) {
        client.send(state, message);
    }

    public void send(LayerTypingIndicatorListener.TypingIndicator indicator) {
        client.sendTyping(state, indicator);
    }

    public void delete(LayerClient.DeletionMode mode) {
        client.delete(state, mode);
    }

    public ConversationState getState() {
        return state;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Conversation && ((Conversation) other).state.id.equals(state.id);
    }

    @Override
    public int hashCode() {
        return state.id.hashCode();
    }
}
