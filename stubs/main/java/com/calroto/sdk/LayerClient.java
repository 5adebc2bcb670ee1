// Replacement for the messaging library that the app uses under the renamed package com.calroto,
// which no registry serves. It is the messaging service of one process, for its clients: a client
// connects, is challenged with a nonce, and answers with the identity token that the app's API
// server issues for its user (an unsigned JWT whose "sub" is the user's id and whose "nonce" is
// the challenge's); it then sees the conversations of that user, with their participants and
// metadata, sends and reads their messages, runs queries over them, and hears of every change,
// typing indicator and, as a push broadcast, every message from others.
package com.calroto.sdk;

import android.content.Context;

import com.calroto.sdk.internal.LayerClientImpl;
import com.calroto.sdk.listeners.LayerAuthenticationListener;
import com.calroto.sdk.listeners.LayerChangeEventListener;
import com.calroto.sdk.listeners.LayerConnectionListener;
import com.calroto.sdk.listeners.LayerSyncListener;
import com.calroto.sdk.listeners.LayerTypingIndicatorListener;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.Message;
import com.calroto.sdk.messaging.MessagePart;
import com.calroto.sdk.query.Query;

import java.util.List;

public abstract class LayerClient {

    public static class Options {
        private String senderId;
        private boolean broadcastPushInForeground;

        /**
         * Pushes need a device registration with this sender.
         */
        public Options googleCloudMessagingSenderId(String senderId) {
            this.senderId = senderId;
            return this;
        }

        public Options broadcastPushInForeground(boolean broadcast) {
            this.broadcastPushInForeground = broadcast;
            return this;
        }

        public String getSenderId() {
            return senderId;
        }

        public boolean getBroadcastPushInForeground() {
            return broadcastPushInForeground;
        }
    }

    public enum DeletionMode {
        ALL_PARTICIPANTS
    }

    public static LayerClient newInstance(Context context, String appId, Options options) {
        return new LayerClientImpl(context, appId, options);
    }

    public abstract void registerConnectionListener(LayerConnectionListener listener);

    public abstract void registerAuthenticationListener(LayerAuthenticationListener listener);

    public abstract void unregisterAuthenticationListener(LayerAuthenticationListener listener);

    public abstract void registerSyncListener(LayerSyncListener listener);

    public abstract void unregisterSyncListener(LayerSyncListener listener);

    public abstract void registerEventListener(LayerChangeEventListener listener);

    public abstract void unregisterEventListener(LayerChangeEventListener listener);

    public abstract void registerTypingIndicator(LayerTypingIndicatorListener listener);

    public abstract void unregisterTypingIndicator(LayerTypingIndicatorListener listener);

    public abstract boolean isConnected();

    public abstract void connect();

    public abstract void disconnect();

    public abstract boolean isAuthenticated();

    public abstract void authenticate();

    public abstract void deauthenticate();

    public abstract void answerAuthenticationChallenge(String identityToken);

    public abstract String getAuthenticatedUserId();

    public abstract MessagePart newMessagePart(String mimeType, byte[] data);

    /**
     * A text/plain part.
     */
    public abstract MessagePart newMessagePart(String text);

    public abstract Message newMessage(List<MessagePart> parts);

    /**
     * A conversation of the participants and the authenticated user.
     */
    public abstract Conversation newConversation(List<String> participants);

    public abstract List executeQuery(Query query, Query.ResultType resultType);

    public abstract List<Conversation> getConversations();

    public abstract List<Message> getMessages(Conversation conversation);
}
