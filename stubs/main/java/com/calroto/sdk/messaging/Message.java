// Replacement for the messaging library that the app uses under the renamed package com.calroto,
// which no registry serves (see sdk/LayerClient).
package com.calroto.sdk.messaging;

import android.net.Uri;

import com.calroto.sdk.internal.ConversationState;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A message of a conversation: its parts, its metadata, who sent it and when, and which of the
 * other participants have read it.
 */
public class Message implements LayerObject {

    public enum ReservedMetadataKeys {
        /** The text that a push of the message shows. */
        PushNotificationAlertMessageKey("layer-push-message");

        private final String key;

        ReservedMetadataKeys(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    private final Uri id;
    private final List<MessagePart> parts;
    private final Map<String, String> metadata = new HashMap<>();
    private final Set<String> readers = new HashSet<>();
    private ConversationState conversation;
    private String sender;
    private Date sentAt;

    public Message(Uri id, List<MessagePart> parts) {
        this.id = id;
        this.parts = Collections.unmodifiableList(parts);
    }

    public Uri getId() {
        return id;
    }

    public List<MessagePart> getMessageParts() {
        return parts;
    }

    public void setMetadata(Map<String, String> metadata) {
        this.metadata.putAll(metadata);
    }

    public Map<String, String> getMetadata() {
        return Collections.unmodifiableMap(metadata);
    }

    public String getSender() {
        return sender;
    }

    public Date getSentAt() {
        return sentAt;
    }

    public ConversationState getConversation() {
        return conversation;
    }

    /**
     * Whether the user has yet to read it; a user's own messages count as read.
     */
    public synchronized boolean isUnread(String userId) {
        return !readers.contains(userId) && !userId.equals(sender);
    }

    public synchronized void markAsRead(String userId) {
        readers.add(userId);
    }

    public synchronized void sent(ConversationState conversation, String sender, Date sentAt) {
        if (this.conversation != null) {
            throw new IllegalStateException("A message is sent once");
        }
        this.conversation = conversation;
        this.sender = sender;
        this.sentAt = sentAt;
    }
}
