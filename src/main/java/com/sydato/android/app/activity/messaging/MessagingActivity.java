/*
 * Lists the signed-in user's conversations in a RecyclerView and toggles an empty-state view.
 * While resumed it listens for change events and authentication; each event calls refresh, which
 * rebuilds the conversation list from the Layer client and tells the adapter. The adapter binds
 * each row on demand from that list, looking up the other participant's name and the last
 * plain-text message part. A tapped row opens ChatRoomActivity for that conversation.
 */
package com.sydato.android.app.activity.messaging;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.changes.LayerChangeEvent;
import com.calroto.sdk.listeners.LayerChangeEventListener;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.Message;
import com.calroto.sdk.messaging.MessagePart;
import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.messaging.client.ConversationParticipant;
import com.sydato.android.app.activity.messaging.client.ConversationsManager;
import com.sydato.android.app.activity.messaging.client.EmptyLayerAuthenticationListener;
import com.sydato.android.app.activity.messaging.client.LayerClientManager;
import com.sydato.android.app.activity.messaging.client.ParticipantProvider;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.LocaleUtil;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's conversations, newest first, each with the other participant and the last message;
 * without any, attendees to write to.
 */
public class MessagingActivity extends ObservableActivity implements LayerChangeEventListener {

    private LayerClientManager mLayerClientManager;
    private ConversationListEmptyStateView mEmptyState;
    /**
     * The adapter's only data; refresh clears and refills it, and getItemCount and
     * onBindViewHolder read it, so any change must be followed by notifyDataSetChanged.
     */
    private final List<Conversation> mConversations = new ArrayList<>();
    private RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter;

    /**
     * Before authentication refresh finds nothing, so the list is rebuilt once the client reports
     * the signed-in user.
     */
    private final EmptyLayerAuthenticationListener mAuthenticationListener = new EmptyLayerAuthenticationListener() {
        @Override
        public void onAuthenticated(LayerClient client, String userId) {
            refresh();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messaging);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mLayerClientManager = LayerClientManager.getInstance(getApplicationContext());
        // Connecting here lets authentication proceed while the screen is built; the listeners are
        // only attached in onResume.
        mLayerClientManager.connect();

        mEmptyState = (ConversationListEmptyStateView) findViewById(R.id.conversationListEmptyState);
        mEmptyState.initialize();

        RecyclerView list = (RecyclerView) findViewById(R.id.conversationsList);
        list.setLayoutManager(new LinearLayoutManager(this));
        // Rows use the platform two-line layout: text1 holds the participant name, text2 the last
        // message text.
        mAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(android.R.layout.simple_list_item_2, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                bind(holder.itemView, mConversations.get(position));
            }

            @Override
            public int getItemCount() {
                return mConversations.size();
            }
        };
        list.setAdapter(mAdapter);
    }

    private void bind(View row, final Conversation conversation) {
        // Each bind builds a fresh provider filled from this conversation's metadata.
        ParticipantProvider provider = new ParticipantProvider(this);
        provider.refresh(conversation);
        // A null participant shows the UNKNOWN string in place of a name.
        ConversationParticipant participant = new ConversationsManager(this, mLayerClientManager.getLayerClient())
                .getParticipant(conversation, provider);
        ((TextView) row.findViewById(android.R.id.text1)).setText(participant != null
                ? LocaleUtil.getName(this, participant.getFirstName(), participant.getLastName())
                : getString(R.string.UNKNOWN));
        List<Message> messages = mLayerClientManager.getLayerClient().getMessages(conversation);
        // Stays empty when there are no messages or the last message has no text/plain part; among
        // several such parts the last one wins, e.g. parts "hi", an image and "there" give
        // "there". The bytes are decoded as UTF-8.
        String last = "";
        if (!messages.isEmpty()) {
            for (MessagePart part : messages.get(messages.size() - 1).getMessageParts()) {
                if ("text/plain".equals(part.getMimeType())) {
                    last = new String(part.getData(), Charset.forName("UTF-8"));
                }
            }
        }
        ((TextView) row.findViewById(android.R.id.text2)).setText(last);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The guide passed along is the one held in GlobalsUtil, not one tied to the
                // conversation.
                ChatRoomActivity.start(MessagingActivity.this, conversation.getId(), GlobalsUtil.GUIDE_ID);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume and refreshed at once, so changes made while paused still
        // show up.
        mLayerClientManager.getLayerClient().registerAuthenticationListener(mAuthenticationListener);
        mLayerClientManager.registerEventListener(this);
        refresh();
    }

    @Override
    protected void onPause() {
        // Unregistered in reverse order before the activity pauses, so no refresh runs on a paused
        // screen.
        mLayerClientManager.unregisterEventListener(this);
        mLayerClientManager.getLayerClient().unregisterAuthenticationListener(mAuthenticationListener);
        super.onPause();
    }

    @Override
    public void onEventMainThread(LayerChangeEvent event) {
        refresh();
    }

    private void refresh() {
        // Cleared first, so a signed-out client leaves an empty list and the empty state shows.
        mConversations.clear();
        if (mLayerClientManager.isAuthenticated()) {
            ConversationsManager manager = new ConversationsManager(this, mLayerClientManager.getLayerClient());
            List<Conversation> conversations = manager.getAllConversations();
            // The manager's cleanup runs on the fetched list before deleted conversations are
            // filtered out.
            manager.workaroundCleanupConversationsYourselfOnlyParticipant(conversations);
            for (Conversation conversation : conversations) {
                if (!conversation.isDeleted()) {
                    mConversations.add(conversation);
                }
            }
        }
        mAdapter.notifyDataSetChanged();
        // Chosen after the adapter update, from the same list the adapter shows.
        if (mConversations.isEmpty()) {
            mEmptyState.showEmptyStateView();
        } else {
            mEmptyState.hideEmptyStateView();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow in the action bar just finishes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
