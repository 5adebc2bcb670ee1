// Replacement for the messaging library that the app uses under the renamed package com.calroto,
// which no registry serves (see sdk/LayerClient).
package com.calroto.sdk.internal;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.changes.LayerChange;
import com.calroto.sdk.changes.LayerChangeEvent;
import com.calroto.sdk.exceptions.LayerException;
import com.calroto.sdk.internal.messaging.models.MessagePartImpl;
import com.calroto.sdk.internal.push.Gcm;
import com.calroto.sdk.internal.utils.KeyValuesDedup;
import com.calroto.sdk.listeners.LayerAuthenticationListener;
import com.calroto.sdk.listeners.LayerChangeEventListener;
import com.calroto.sdk.listeners.LayerConnectionListener;
import com.calroto.sdk.listeners.LayerSyncListener;
import com.calroto.sdk.listeners.LayerTypingIndicatorListener;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.LayerObject;
import com.calroto.sdk.messaging.Message;
import com.calroto.sdk.messaging.MessagePart;
import com.calroto.sdk.query.Predicate;
import com.calroto.sdk.query.Query;
import com.calroto.sdk.query.SortDescriptor;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * A client of the process's messaging service. Listeners hear from it on the main thread.
 */
public class LayerClientImpl extends LayerClient {

    static final long SYNC_DELAY_MILLIS = 50;

    /** The broadcast that brings a message from another participant. */
    public static final String ACTION_PUSH = "com.calroto.sdk.PUSH";

    private final Context context;
    private final String appId;
    private final Options options;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Executor executor = Executors.newSingleThreadExecutor();
    private final KeyValuesDedup<Uri, Uri> pushed = new KeyValuesDedup<>(60000);
    private final List<LayerConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private final List<LayerAuthenticationListener> authenticationListeners = new CopyOnWriteArrayList<>();
    private final List<LayerSyncListener> syncListeners = new CopyOnWriteArrayList<>();
    private final List<LayerChangeEventListener> eventListeners = new CopyOnWriteArrayList<>();
    private final List<LayerTypingIndicatorListener> typingListeners = new CopyOnWriteArrayList<>();
    private volatile boolean connected;
    private volatile String userId;
    private volatile String nonce;
    private volatile String gcmRegistrationId;

    public LayerClientImpl(Context context, String appId, Options options) {
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.options = options;
        Service.INSTANCE.add(this);
    }

    @Override
    public void registerConnectionListener(LayerConnectionListener listener) {
        connectionListeners.add(listener);
    }

    @Override
    public void registerAuthenticationListener(LayerAuthenticationListener listener) {
        authenticationListeners.add(listener);
    }

    @Override
    public void unregisterAuthenticationListener(LayerAuthenticationListener listener) {
        authenticationListeners.remove(listener);
    }

    @Override
    public void registerSyncListener(LayerSyncListener listener) {
        syncListeners.add(listener);
    }

    @Override
    public void unregisterSyncListener(LayerSyncListener listener) {
        syncListeners.remove(listener);
    }

    @Override
    public void registerEventListener(LayerChangeEventListener listener) {
        eventListeners.add(listener);
    }

    @Override
    public void unregisterEventListener(LayerChangeEventListener listener) {
        eventListeners.remove(listener);
    }

    @Override
    public void registerTypingIndicator(LayerTypingIndicatorListener listener) {
        typingListeners.add(listener);
    }

    @Override
    public void unregisterTypingIndicator(LayerTypingIndicatorListener listener) {
        typingListeners.remove(listener);
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    /**
     * Connecting also registers the device for pushes, when a sender is given.
     */
    @Override
    public void connect() {
        connected = true;
        if (options.getSenderId() != null && !options.getSenderId().isEmpty()) {
            Gcm.register(executor, context, this, UUID.nameUUIDFromBytes(appId.getBytes(Charset.forName("UTF-8"))), options.getSenderId());
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                // A client disconnected in the meantime tells no connection.
                if (!connected) {
                    return;
                }
                for (LayerConnectionListener listener : connectionListeners) {
                    listener.onConnectionConnected(LayerClientImpl.this);
                }
            }
        });
    }

    @Override
    public void disconnect() {
        connected = false;
    }

    @Override
    public boolean isAuthenticated() {
        return userId != null;
    }

    @Override
    public void authenticate() {
        if (!connected) {
            throw new LayerException("Not connected");
        }
        final String challenge = UUID.randomUUID().toString();
        nonce = challenge;
        main.post(new Runnable() {
            @Override
            public void run() {
                for (LayerAuthenticationListener listener : authenticationListeners) {
                    listener.onAuthenticationChallenge(LayerClientImpl.this, challenge);
                }
            }
        });
    }

    @Override
    public void deauthenticate() {
        userId = null;
        nonce = null;
    }

    /**
     * Takes the user from the token's "sub", when its "nonce" is the one of the last challenge;
     * the user is then authenticated, and the client in sync.
     */
    @Override
    public void answerAuthenticationChallenge(String identityToken) {
        String subject = null;
        try {
            String[] parts = identityToken.split("\\.");
            JSONObject claims = new JSONObject(new String(Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING), "UTF-8"));
            if (nonce != null && nonce.equals(claims.optString("nonce"))) {
                subject = claims.optString("sub", null);
            }
        } catch (JSONException | IllegalArgumentException | ArrayIndexOutOfBoundsException | java.io.UnsupportedEncodingException e) {
            subject = null;
        }
        final String authenticated = subject;
        nonce = null;
        if (authenticated == null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    for (LayerAuthenticationListener listener : authenticationListeners) {
                        listener.onAuthenticationError(LayerClientImpl.this, new LayerException("Invalid identity token"));
                    }
                }
            });
            return;
        }
        userId = authenticated;
        main.post(new Runnable() {
            @Override
            public void run() {
                for (LayerAuthenticationListener listener : authenticationListeners) {
                    listener.onAuthenticated(LayerClientImpl.this, authenticated);
                }
                for (LayerSyncListener listener : syncListeners) {
                    listener.onAfterSync(LayerClientImpl.this);
                }
            }
        });
    }

    @Override
    public String getAuthenticatedUserId() {
        return userId;
    }

    public void setGcmRegistrationId(String registrationId) {
        gcmRegistrationId = registrationId;
    }

    @Override
    public MessagePart newMessagePart(String mimeType, byte[] data) {
        return new MessagePartImpl(mimeType, data, context.getCacheDir());
    }

    @Override
    public MessagePart newMessagePart(String text) {
        return newMessagePart("text/plain", text.getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public Message newMessage(List<MessagePart> parts) {
        return new Message(Uri.parse("layer:///messages/" + UUID.randomUUID()), new ArrayList<>(parts));
    }

    @Override
    public Conversation newConversation(List<String> participants) {
        LinkedHashSet<String> all = new LinkedHashSet<>(participants);
        all.add(requireUser());
        ConversationState state = Service.INSTANCE.create(new ArrayList<>(all));
        Service.INSTANCE.changed(state, LayerChange.Type.INSERT);
        return new Conversation(this, state);
    }

    /**
     * Conversations of the authenticated user; a predicate on the participants matches the
     * conversation of exactly those participants and the user.
     */
    @Override
    public List executeQuery(Query query, Query.ResultType resultType) {
        // The result type is ignored: this stub always returns Conversation objects and only
        // searches conversations, whereas the library also answers queries for messages and can
        // return identifiers or a count.
        List<ConversationState> found = new ArrayList<>();
        Predicate predicate = query.getPredicate();
        for (ConversationState state : Service.INSTANCE.conversationsOf(requireUser())) {
            if (predicate == null) {
                found.add(state);
            } else if (predicate.getProperty() == Conversation.Property.ID) {
                if (state.id.equals(predicate.getValue())) {
                    found.add(state);
                }
            } else if (predicate.getProperty() == Conversation.Property.PARTICIPANTS) {
                HashSet<String> wanted = new HashSet<>((List<String>) predicate.getValue());
                wanted.add(userId);
                if (new HashSet<>(state.participants).equals(wanted)) {
                    found.add(state);
                }
            }
        }
        final SortDescriptor sort = query.getSortDescriptor();
        if (sort != null) {
            Collections.sort(found, new Comparator<ConversationState>() {
                @Override
                public int compare(ConversationState a, ConversationState b) {
                    Date first = sort.getProperty() == Conversation.Property.LAST_MESSAGE_RECEIVED_AT ? a.getLastMessageReceivedAt() : a.createdAt;
                    Date second = sort.getProperty() == Conversation.Property.LAST_MESSAGE_RECEIVED_AT ? b.getLastMessageReceivedAt() : b.createdAt;
                    int order = first.compareTo(second);
                    return sort.getOrder() == SortDescriptor.Order.DESCENDING ? -order : order;
                }
            });
        }
        List<Conversation> conversations = new ArrayList<>();
        for (ConversationState state : found) {
            if (query.getLimit() >= 0 && conversations.size() >= query.getLimit()) {
                break;
            }
            conversations.add(new Conversation(this, state));
        }
        return conversations;
    }

    @Override
    public List<Conversation> getConversations() {
        return executeQuery(Query.builder(Conversation.class).build(), Query.ResultType.OBJECTS);
    }

    @Override
    public List<Message> getMessages(Conversation conversation) {
        return conversation.getState().getMessages();
    }

    private String requireUser() {
        String user = userId;
        if (user == null) {
            throw new LayerException("Not authenticated");
        }
        return user;
    }

    /**
     * Called by Conversation, as this client's user.
     */
    public void send(ConversationState state, Message message) {
        if (state.isDeleted()) {
            throw new LayerException("The conversation is deleted");
        }
        message.sent(state, requireUser(), new Date());
        Service.INSTANCE.send(state, message);
    }

    public void sendTyping(ConversationState state, LayerTypingIndicatorListener.TypingIndicator indicator) {
        Service.INSTANCE.typing(state, requireUser(), indicator);
    }

    public void delete(ConversationState state, DeletionMode mode) {
        requireUser();
        Service.INSTANCE.delete(state);
    }

    public void putMetadata(ConversationState state, java.util.Map<String, Object> metadata, boolean merge) {
        requireUser();
        state.putMetadata(metadata, merge);
        Service.INSTANCE.changed(state, LayerChange.Type.UPDATE);
    }

    /**
     * Called by the service: a change to one of the user's conversations, or a message in it. As
     * from a service's sync, the change is told a moment after it was made.
     */
    void changed(final ConversationState state, final Message message, final LayerChange.Type type) {
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                LayerChange change = message != null
                        ? new LayerChange(LayerObject.Type.MESSAGE, message, type)
                        : new LayerChange(LayerObject.Type.CONVERSATION, new Conversation(LayerClientImpl.this, state), type);
                LayerChangeEvent event = new LayerChangeEvent(Arrays.asList(change));
                for (LayerChangeEventListener listener : eventListeners) {
                    listener.onEventMainThread(event);
                }
            }
        }, SYNC_DELAY_MILLIS);
    }

    void typing(final ConversationState state, final String typist, final LayerTypingIndicatorListener.TypingIndicator indicator) {
        main.post(new Runnable() {
            @Override
            public void run() {
                for (LayerTypingIndicatorListener listener : typingListeners) {
                    listener.onTypingIndicator(LayerClientImpl.this, new Conversation(LayerClientImpl.this, state), typist, indicator);
                }
            }
        });
    }

    /**
     * A message from another participant reaches a device registered for pushes as a broadcast,
     * once, with the conversation, the message and its push text.
     */
    void push(ConversationState state, Message message) {
        if (gcmRegistrationId == null || message.getSender().equals(userId) || !options.getBroadcastPushInForeground()
                || !pushed.addUnique(state.id, message.getId())) {
            return;
        }
        Intent intent = new Intent(ACTION_PUSH)
                .setPackage(context.getPackageName())
                .putExtra("layer-conversation-id", state.id)
                .putExtra("layer-message-id", message.getId())
                .putExtra(Message.ReservedMetadataKeys.PushNotificationAlertMessageKey.getKey(),
                        message.getMetadata().get(Message.ReservedMetadataKeys.PushNotificationAlertMessageKey.getKey()));
        context.sendBroadcast(intent);
    }
}
