// Replacement for the messaging library that the app uses under the renamed package com.calroto,
// which no registry serves (see sdk/LayerClient).
package com.calroto.sdk.internal;

import android.net.Uri;

import com.calroto.sdk.changes.LayerChange;
import com.calroto.sdk.listeners.LayerTypingIndicatorListener;
import com.calroto.sdk.messaging.Message;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The messaging service of the process: every conversation and message, and the clients that it
 * tells about them, each client about the conversations of its authenticated user.
 */
final class Service {

    static final Service INSTANCE = new Service();

    /**
     * Everything is held only in the memory of this process and lasts as long as it does; the
     * library keeps conversations on its server and in a local store.
     */
    private final Map<Uri, ConversationState> conversations = new LinkedHashMap<>();
    private final List<LayerClientImpl> clients = new CopyOnWriteArrayList<>();

    void add(LayerClientImpl client) {
        clients.add(client);
    }

    synchronized ConversationState create(List<String> participants) {
        ConversationState state = new ConversationState(Uri.parse("layer:///conversations/" + UUID.randomUUID()),
                participants, new Date());
        conversations.put(state.id, state);
        return state;
    }

    synchronized List<ConversationState> conversationsOf(String userId) {
        List<ConversationState> found = new ArrayList<>();
        for (ConversationState state : conversations.values()) {
            if (state.participants.contains(userId)) {
                found.add(state);
            }
        }
        return found;
    }

    void send(ConversationState state, Message message) {
        state.addMessage(message);
        for (LayerClientImpl client : clientsOf(state)) {
            client.changed(state, message, LayerChange.Type.INSERT);
            client.push(state, message);
        }
    }

    void delete(ConversationState state) {
        synchronized (this) {
            conversations.remove(state.id);
        }
        state.setDeleted();
        for (LayerClientImpl client : clientsOf(state)) {
            client.changed(state, null, LayerChange.Type.DELETE);
        }
    }

    void changed(ConversationState state, LayerChange.Type type) {
        for (LayerClientImpl client : clientsOf(state)) {
            client.changed(state, null, type);
        }
    }

    void typing(ConversationState state, String userId, LayerTypingIndicatorListener.TypingIndicator indicator) {
        for (LayerClientImpl client : clientsOf(state)) {
            if (!userId.equals(client.getAuthenticatedUserId())) {
                client.typing(state, userId, indicator);
            }
        }
    }

    private List<LayerClientImpl> clientsOf(ConversationState state) {
        List<LayerClientImpl> found = new ArrayList<>();
        for (LayerClientImpl client : clients) {
            String userId = client.getAuthenticatedUserId();
            if (userId != null && state.participants.contains(userId)) {
                found.add(client);
            }
        }
        return found;
    }
}
