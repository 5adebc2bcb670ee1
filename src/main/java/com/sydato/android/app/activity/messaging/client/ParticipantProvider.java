/*
 * Maps user ids to participants built from one conversation's metadata. refresh fills the map for
 * a given conversation and getParticipant looks ids up in it, so refresh must run first.
 */
package com.sydato.android.app.activity.messaging.client;

import android.content.Context;

import com.calroto.atlas.Atlas;
import com.calroto.sdk.messaging.Conversation;

import java.util.HashMap;
import java.util.Map;

/**
 * The participants of a conversation, with the names and avatars that its metadata keeps for them.
 */
public class ParticipantProvider implements Atlas.ParticipantProvider {

    private final MetadataMediator metadataMediator;
    private final Map<String, ConversationParticipant> participants = new HashMap<>();

    public ParticipantProvider(Context context) {
        this.metadataMediator = new MetadataMediator(context);
    }

    public void refresh(Conversation conversation) {
        // Cleared first, so participants of a previously refreshed conversation never linger; a
        // null conversation leaves the map empty.
        participants.clear();
        if (conversation != null) {
            for (String id : conversation.getParticipants()) {
                participants.put(id, new ConversationParticipant(id, metadataMediator.retrieveParticipantData(conversation, id)));
            }
        }
    }

    @Override
    public Atlas.Participant getParticipant(String userId) {
        // Null for any id not in the last refreshed conversation.
        return participants.get(userId);
    }
}
