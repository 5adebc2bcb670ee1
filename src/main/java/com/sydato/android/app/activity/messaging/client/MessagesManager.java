/*
 * Thin wrapper over the Layer client for one conversation's messages. It reads them and marks them
 * read as the authenticated user.
 */
package com.sydato.android.app.activity.messaging.client;

import android.content.Context;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of a conversation, and their read state for the signed-in user.
 */
public class MessagesManager {

    private final LayerClient layerClient;

    public MessagesManager(Context context, LayerClient layerClient) {
        this.layerClient = layerClient;
    }

    /**
     * Never null; no conversation has no messages.
     */
    public List<Message> getConversationMessages(Conversation conversation) {
        // A null conversation gives a new empty list, so hasMessages is false for it.
        return conversation != null ? layerClient.getMessages(conversation) : new ArrayList<Message>();
    }

    public boolean hasMessages(Conversation conversation) {
        return !getConversationMessages(conversation).isEmpty();
    }

    public void markMessagesAsRead(List<Message> messages) {
        for (Message message : messages) {
            // The authenticated user id is fetched again for each message.
            message.markAsRead(layerClient.getAuthenticatedUserId());
        }
    }
}
