// Replacement for the messaging library that the app uses under the renamed package com.calroto,
// which no registry serves (see sdk/LayerClient).
package com.calroto.sdk.internal;

import android.net.Uri;

import com.calroto.sdk.messaging.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A conversation as the service keeps it, shared by the clients of its participants.
 */
public class ConversationState {

    public final Uri id;
    public final List<String> participants;
    public final Date createdAt;
    private final Map<String, Object> metadata = new HashMap<>();
    private final List<Message> messages = new ArrayList<>();
    private Date lastMessageReceivedAt;
    private boolean deleted;

    ConversationState(Uri id, List<String> participants, Date createdAt) {
        this.id = id;
        this.participants = Collections.unmodifiableList(participants);
        this.createdAt = createdAt;
    }

    public synchronized boolean isDeleted() {
        return deleted;
    }

    synchronized void setDeleted() {
        deleted = true;
    }

    public synchronized Map<String, Object> getMetadata() {
        return copy(metadata);
    }

    synchronized void putMetadata(Map<String, Object> values, boolean merge) {
        if (!merge) {
            metadata.clear();
        }
        merge(metadata, values);
    }

    @SuppressWarnings("unchecked")
    private static void merge(Map<String, Object> into, Map<String, Object> values) {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object existing = into.get(entry.getKey());
            if (existing instanceof Map && entry.getValue() instanceof Map) {
                merge((Map<String, Object>) existing, (Map<String, Object>) entry.getValue());
            } else if (entry.getValue() instanceof Map) {
                Map<String, Object> nested = new HashMap<>();
                merge(nested, (Map<String, Object>) entry.getValue());
                into.put(entry.getKey(), nested);
            } else {
                into.put(entry.getKey(), entry.getValue());
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> copy(Map<String, Object> map) {
        Map<String, Object> copy = new HashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            copy.put(entry.getKey(), entry.getValue() instanceof Map ? copy((Map<String, Object>) entry.getValue()) : entry.getValue());
        }
        return copy;
    }

    synchronized void addMessage(Message message) {
        messages.add(message);
        lastMessageReceivedAt = message.getSentAt();
    }

    public synchronized List<Message> getMessages() {
        return new ArrayList<>(messages);
    }

    public synchronized Date getLastMessageReceivedAt() {
        return lastMessageReceivedAt != null ? lastMessageReceivedAt : createdAt;
    }
}
