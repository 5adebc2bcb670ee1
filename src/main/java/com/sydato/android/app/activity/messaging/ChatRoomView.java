/*
 * Shows one conversation: a message list, a typing indicator and a composer, all backed by a
 * shared messaging client taken from LayerClientManager. The static inflate methods build the view
 * and resolve its conversation from a User or a Uri. onAttachedToWindow then wires the list, the
 * participants and the typing indicators to that conversation, and onDetachedFromWindow
 * unregisters the listeners again. Change events from the client can finish the activity, refresh
 * participants, or switch to a newly inserted conversation that has the same participants. The
 * message list is shown only while the conversation has messages.
 */
package com.sydato.android.app.activity.messaging;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.ImagePreviewActivity;
import com.sydato.android.app.activity.messaging.client.ConversationParticipant;
import com.sydato.android.app.activity.messaging.client.ConversationsManager;
import com.sydato.android.app.activity.messaging.client.EmptyLayerAuthenticationListener;
import com.sydato.android.app.activity.messaging.client.LayerClientManager;
import com.sydato.android.app.activity.messaging.client.MessagesManager;
import com.sydato.android.app.activity.messaging.client.ParticipantProvider;
import com.sydato.android.model.GuideParams;
import com.sydato.android.rest.model.User;
import com.sydato.android.util.Guide;
import com.sydato.android.util.KeyboardUtil;
import com.sydato.android.util.LocaleUtil;
import com.sydato.android.util.LocationUtil;
import com.calroto.atlas.Atlas;
import com.calroto.atlas.AtlasMessagesList;
import com.calroto.atlas.AtlasTypingIndicator;
import com.calroto.sdk.LayerClient;
import com.calroto.sdk.changes.LayerChange;
import com.calroto.sdk.changes.LayerChangeEvent;
import com.calroto.sdk.exceptions.LayerException;
import com.calroto.sdk.internal.messaging.models.MessagePartImpl;
import com.calroto.sdk.listeners.LayerChangeEventListener;
import com.calroto.sdk.listeners.LayerTypingIndicatorListener;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.LayerObject;
import com.calroto.sdk.messaging.Message;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatRoomView extends RelativeLayout
        implements ChatMessageComposerView.Listener,
                   LayerChangeEventListener {
    /**
     * Stays 0 unless extractExtras finds a guide; it is passed to MetricsProcessor at
     * construction.
     */
    private long guideId = 0;

    /**
     * Stays empty when the activity has no extras; becomes "messages" when extras exist but carry
     * no origin.
     */
    private String contextOrigin = "";

    private GuidebookAtlasMessagesList messagesView;
    private AtlasTypingIndicator       typingIndicatorView;
    private ChatMessageComposerView    messageComposerView;

    /**
     * The constructor casts the inflating context to this type, so the view must be inflated with
     * an ObservableActivity.
     */
    private final ObservableActivity activity;

    private LayerClient     layerClient;
    private Conversation    conversation;
    private MessagesManager messagesManager;
    private MetricsProcessor metricsProcessor;
    private ConversationsManager conversationsManager;
    private ParticipantProvider   participantProvider;

    /**
     * A successful authentication re-runs refresh, so the title, read state and list visibility
     * catch up once the client is logged in.
     */
    private EmptyLayerAuthenticationListener layerAuthenticationListener = new EmptyLayerAuthenticationListener() {
        @Override
        public void onAuthenticated(LayerClient layerClient, String currentUserId) {
            refresh();
        }
    };

    public ChatRoomView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // Throws ClassCastException when inflated from any other kind of context.
        activity = (ObservableActivity) context;

        LayerClientManager instance = LayerClientManager.getInstance(getContext());

        instance.connect();
        layerClient = instance.getLayerClient();

        // Register for Layer change events
        layerClient.registerEventListener(this);
        // Registered here but only unregistered in onDetachedFromWindow, so the callback can fire
        // before onFinishInflate, which is why refresh checks messagesView for null.
        layerClient.registerAuthenticationListener(layerAuthenticationListener);

        // Must run before MetricsProcessor is created, because that constructor receives the
        // guideId read here.
        extractExtras();

        // The managers are created in the constructor so that the static inflate methods can
        // resolve a conversation right after inflation, before attachment.
        conversationsManager = new ConversationsManager(getContext(), layerClient);
        messagesManager = new MessagesManager(getContext(), layerClient);
        metricsProcessor = new MetricsProcessor(getContext(), layerClient, guideId);
    }

    public static ChatRoomView inflate(Context context, User user) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the caller must attach it, for example through
        // setContentView, for onAttachedToWindow to run.
        ChatRoomView chatRoomView = (ChatRoomView) inflater.inflate(R.layout.view_chat_room, null);

        // A null user leads to a lookup with an empty recipient map.
        Conversation conversation = chatRoomView.getConversation(user);
        // setConversation only stores the value; the list and participants are wired to it later,
        // in onAttachedToWindow.
        chatRoomView.setConversation(conversation);

        return chatRoomView;
    }

    public static ChatRoomView inflate(Context context, Uri uri) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ChatRoomView chatRoomView = (ChatRoomView) inflater.inflate(R.layout.view_chat_room, null);

        Conversation conversation = chatRoomView.getConversation(uri);
        chatRoomView.setConversation(conversation);

        return chatRoomView;
    }

    // ChatMessageComposerView.Listener methods
    @Override
    public void onMessageSend(Message message) {
        if(conversation != null) {
            try {
                // A deleted conversation is swapped for the participant's current one before
                // sending, so the message does not go into the deleted conversation.
                if (conversation.isDeleted()) {
                    ConversationParticipant participant = conversationsManager.getParticipant(conversation, participantProvider);
                    if(participant != null) {
                        Conversation existingConversation = getConversation(participant);
                        updateCurrentConversation(existingConversation);
                    }
                }

                // Metrics are recorded before the send; a LayerException from either step is
                // printed and swallowed, so the caller gets no failure signal.
                metricsProcessor.trackChatSent(conversation, message, contextOrigin);
                conversation.send(message);
            } catch (LayerException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onTyping(LayerTypingIndicatorListener.TypingIndicator typingIndicator) {
        // Typing signals are silently dropped while no conversation is set.
        if (conversation != null) {
            conversation.send(typingIndicator);
        }
    }

    // LayerChangeEventListener methods
    public void onEventMainThread(LayerChangeEvent event) {
        for(LayerChange change : event.getChanges()) {
            if(change.getObjectType() == LayerObject.Type.CONVERSATION) {
                // equals returns false while the current conversation is null, so events then only
                // reach the INSERT branch.
                Conversation changedConversation = ((Conversation) change.getObject());
                if(changedConversation.equals(conversation)) {
                    if(change.getChangeType() == LayerChange.Type.DELETE) {
                        // Current conversation has been deleted
                        activity.finish();
                    } else {
                        // Current conversation has changed -- refresh its participants
                        participantProvider.refresh(changedConversation);
                    }
                } else if(change.getChangeType() == LayerChange.Type.INSERT
                          && !isMessagesListVisible()
                          && conversationsManager.sameParticipants(conversation, changedConversation)) {
                    // A new conversation with the same participants has been inserted
                    // while no messages are shown -- switch to it
                    updateCurrentConversation(changedConversation);
                }
            }
        }

        // Runs after any switch above, so the list processes the event against the updated
        // conversation.
        messagesView.onEventMainThread(event);

        toggleMessagesList(messagesManager.hasMessages(conversation));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // These views come from the layout; the click and composer listeners are attached here
        // because the children exist only after inflation finishes.
        messagesView = (GuidebookAtlasMessagesList) findViewById(R.id.messagesView);
        messageComposerView = (ChatMessageComposerView) findViewById(R.id.textBarView);
        messageComposerView.setListener(this);

        messagesView.setItemClickListener(new AtlasMessagesList.ItemClickListener() {
            @Override
            public void onItemClick(AtlasMessagesList.Cell cell) {
                handleMessageListCellClick(cell);
            }
        });

        typingIndicatorView = (AtlasTypingIndicator) findViewById(R.id.typingIndicator);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // participantProvider is created only once the view is attached, so
        // updateCurrentConversation and the change events rely on attachment having happened.
        participantProvider = new ParticipantProvider(getContext());
        participantProvider.refresh(conversation);

        // The list must be initialized with the client and provider before it is given the
        // conversation.
        messagesView.init(layerClient, participantProvider);
        messagesView.setConversation(conversation);

        // Configure display of typing indicators
        typingIndicatorView.init(conversation, new AtlasTypingIndicator.DefaultTypingIndicatorCallback(participantProvider));

        // Configure receiving of typing indicators
        layerClient.registerTypingIndicator(typingIndicatorView.clear());

        refresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        layerClient.unregisterAuthenticationListener(layerAuthenticationListener);

        // Stop receiving typing indicators
        layerClient.unregisterTypingIndicator(typingIndicatorView.clear());

        // Unregister from Layer change events
        layerClient.unregisterEventListener(this);
    }

    /**
     * Runs on attach and after every authentication.
     */
    private void refresh() {
        if(messagesView != null) {
            messagesView.updateValues();
        }

        setHeaderTitle();

        List<Message> messages = messagesManager.getConversationMessages(conversation);
        // Messages are marked read only when a conversation exists and the client is
        // authenticated; the visibility toggle below runs either way.
        if(conversation != null && layerClient.isAuthenticated()) {
            messagesManager.markMessagesAsRead(messages);
        }

        // An empty message list hides the list view, which lets the INSERT handling switch to a
        // matching conversation.
        toggleMessagesList(!messages.isEmpty());
    }

    /**
     * Unlike setConversation, this also refreshes participants and rebinds the list, so it needs
     * the view to be attached.
     */
    private void updateCurrentConversation(Conversation newConversation) {
        this.conversation = newConversation;
        participantProvider.refresh(newConversation);
        messagesView.setConversation(newConversation);
    }

    /**
     * Stores only the value, for use before attachment.
     */
    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    private Conversation getConversation(User user) {
        Map<String, User> idsToRecipients = new HashMap<>();

        if(user != null) {
            // Recipients are keyed by getIdLegacy; a null user gives an empty map.
            idsToRecipients.put(user.getIdLegacy(), user);
        }

        return conversationsManager.getConversationFrom(idsToRecipients);
    }

    private Conversation getConversation(Uri uri) {
        return conversationsManager.getConversationFrom(uri);
    }

    private void setHeaderTitle() {
        // With no conversation the title falls back to the generic messages string.
        String title = conversation == null ? getContext().getString(R.string.MESSAGES) : getParticipantName();
        activity.getSupportActionBar().setTitle(title);
    }

    private String getParticipantName() {
        Atlas.Participant participant = conversationsManager.getParticipant(conversation, participantProvider);

        String senderName = "";

        if(participant != null) {
            senderName = LocaleUtil.getName(getContext(), participant.getFirstName(), participant.getLastName());
        }

        // Falls back to the unknown label when no participant is found or the composed name is
        // empty.
        return TextUtils.isEmpty(senderName) ? getContext().getString(R.string.UNKNOWN) : senderName;
    }

    private void toggleMessagesList(boolean visible) {
        messagesView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private boolean isMessagesListVisible() {
        return messagesView.getVisibility() == View.VISIBLE;
    }

    private void extractExtras() {
        if(activity.getIntent() != null) {
            Bundle extras = activity.getIntent().getExtras();
            if(extras != null) {
                // The second argument applies only when extras exist but lack the key.
                contextOrigin = extras.getString(ChatRoomActivity.CONTEXT_ORIGIN, "messages");

                // When GuideParams throws a RuntimeException, it is printed and guideId stays 0.
                try{
                    GuideParams guideParams = new GuideParams(extras);
                    Guide guide = guideParams.getGuide();
                    if (guide != null) { guideId = guide.getGuideId(); }
                } catch(RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    private void handleMessageListCellClick(AtlasMessagesList.Cell cell) {
        // Location is matched exactly, while images match any MIME type containing "image/", for
        // example "image/jpeg". Other types open nothing.
        if ("location/coordinate".equals(cell.messagePart.getMimeType())) {
            handleLocationCellClick(cell);
        } else if (cell.messagePart.getMimeType().contains("image/")) {
            handleImageCellClick(cell);
        }

        // The keyboard is hidden for every clicked cell, including types that open nothing.
        KeyboardUtil.hideKeyboard(getContext(), messageComposerView.getMessageFieldView());
    }

    private void handleLocationCellClick(AtlasMessagesList.Cell cell) {
        // The payload bytes are decoded with the platform default charset and must be JSON
        // carrying numeric "lat" and "lon".
        String data = new String(cell.messagePart.getData());
        JSONObject jsonObject;

        try {
            jsonObject = new JSONObject(data);
            double longitude = jsonObject.getDouble("lon");
            double latitude = jsonObject.getDouble("lat");
            String query = LocationUtil.getAddressFromLocation(getContext(), latitude, longitude);

            // Locale.US keeps a dot as the decimal mark. For example, lat 52.5 and lon 13.4 give
            // "geo:52.500000,13.400000?z=18&q=" followed by the address, with zoom fixed at 18.
            Uri uri = Uri.parse(String.format(Locale.US, "geo:%f,%f?z=%d&q=%s", latitude, longitude, 18, query));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                uri = Uri.parse(String.format("http://maps.google.com/maps?q=%s", query));
                intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
            }
        } catch (JSONException e) {
            // Ignore
        }
    }

    private void handleImageCellClick(AtlasMessagesList.Cell cell) {
        Intent intent = new Intent(getContext(), ImagePreviewActivity.class);
        File file = null;
        try {
            // Only a MessagePartImpl exposes a file; any other part type leaves file null.
            MessagePartImpl messagePart = (MessagePartImpl) cell.messagePart;
            file = messagePart.getFile();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        // The preview activity is started even when no file was found, in which case it receives a
        // null ImageUri.
        intent.putExtra("ImageUri", file != null ? Uri.fromFile(file) : null);
        activity.startActivity(intent);
    }
}
