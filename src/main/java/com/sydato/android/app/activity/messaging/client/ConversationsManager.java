/*
 * Finds, creates and deletes conversations by running queries on the messaging client.
 * getConversationFrom(Map) takes the newest conversation whose participants equal the given ids,
 * or creates one with stored name metadata if none exists, and creates a fresh one if
 * deleteInvalidConversations removes the result. The current user is read once from GlobalsUtil at
 * construction, so this instance does not see later changes. The helper methods compare or resolve
 * participants after removing the authenticated user's own id.
 */
package com.sydato.android.app.activity.messaging.client;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.sydato.android.rest.model.User;
import com.sydato.android.util.GlobalsUtil;
import com.calroto.sdk.LayerClient;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.query.Predicate;
import com.calroto.sdk.query.Query;
import com.calroto.sdk.query.SortDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ConversationsManager {

    final Context context;
    final LayerClient layerClient;
    User currentUser;

    public ConversationsManager(Context context, LayerClient layerClient) {
        this.context = context;
        this.layerClient = layerClient;

        currentUser = GlobalsUtil.CURRENT_USER;
    }

    /**
     * The map's keys are the participant ids and its values supply the metadata. An empty map
     * returns null without running a query.
     */
    public Conversation getConversationFrom(Map<String, User> participants) {
        Conversation conversation = null;

        if (!participants.isEmpty()) {
            ArrayList<String> userIds = new ArrayList<>(participants.keySet());

            Query query = Query.builder(Conversation.class)
                    .predicate(new Predicate(Conversation.Property.PARTICIPANTS, Predicate.Operator.EQUAL_TO, userIds))
                    .limit(1)
                    .sortDescriptor(new SortDescriptor(Conversation.Property.CREATED_AT, SortDescriptor.Order.DESCENDING))
                    .build();
            // limit 1 with CREATED_AT descending keeps only the most recently created match.
            List<Conversation> queryResults = (List<Conversation>) layerClient.executeQuery(query, Query.ResultType.OBJECTS);

            if (queryResults != null && !queryResults.isEmpty()) {
                conversation = queryResults.get(0);
            } else {
                conversation = createConversation(participants);
            }

            // The check runs on found and newly created conversations alike; a conversation
            // recreated after deletion is returned without a second check.
            boolean deleted = deleteInvalidConversations(conversation);
            if (deleted) {
                conversation = createConversation(participants);
            }
        }
        return conversation;
    }

    /**
     * Returns null when no conversation has this id, or when the match fails the validity check
     * and is deleted.
     */
    public Conversation getConversationFrom(Uri id) {
        Query query = Query.builder(Conversation.class)
                .predicate(new Predicate(Conversation.Property.ID, Predicate.Operator.EQUAL_TO, id))
                .limit(1)
                .sortDescriptor(new SortDescriptor(Conversation.Property.CREATED_AT, SortDescriptor.Order.DESCENDING))
                .build();
        List<Conversation> queryResults = (List<Conversation>) layerClient.executeQuery(query, Query.ResultType.OBJECTS);

        Conversation conversation;

        if (queryResults != null && !queryResults.isEmpty()) {
            conversation = queryResults.get(0);
        } else {
            conversation = null;
        }

        if (conversation != null) {
            boolean deleted = deleteInvalidConversations(conversation);
            if (deleted) {
                conversation = null;
            }
        }

        return conversation;
    }

    /**
     * Ordered by most recent received message first; never returns null, and an empty list stands
     * for no results.
     */
    public List<Conversation> getAllConversations() {
        Query query = Query.builder(Conversation.class)
                .sortDescriptor(new SortDescriptor(Conversation.Property.LAST_MESSAGE_RECEIVED_AT, SortDescriptor.Order.DESCENDING))
                .build();
        List<Conversation> queryResults = (List<Conversation>) layerClient.executeQuery(query, Query.ResultType.OBJECTS);

        if (queryResults == null) {
            queryResults = new ArrayList<>();
        }

        return queryResults;
    }

    /**
     * Ignores order and the authenticated user's own id, so [me, a, b] and [b, a] compare equal;
     * remove drops only the first occurrence of that id.
     */
    public boolean sameParticipants(Conversation convo1, Conversation convo2) {
        List<String> convo1Ids = new ArrayList<>(convo1.getParticipants());
        convo1Ids.remove(layerClient.getAuthenticatedUserId());

        List<String> convo2Ids = new ArrayList<>(convo2.getParticipants());
        convo2Ids.remove(layerClient.getAuthenticatedUserId());

        Collections.sort(convo1Ids);
        Collections.sort(convo2Ids);

        return convo1Ids.equals(convo2Ids);
    }

    /**
     * Picks the last id left after removing the authenticated user's id, which in a two-person
     * conversation is the other person. With no other id left, "" is passed to the provider, and a
     * provider result of another type yields null instead of an exception.
     */
    public ConversationParticipant getParticipant(Conversation conversation,
                                                  ParticipantProvider participantProvider) {

        List<String> participantIds = new ArrayList<>(conversation.getParticipants());
        participantIds.remove(layerClient.getAuthenticatedUserId());

        String participantId = "";
        for (String id : participantIds) {
            participantId = id;
        }

        ConversationParticipant participant = null;
        try {
            participant = (ConversationParticipant) participantProvider.getParticipant(participantId);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }

        return participant;
    }

    // deletes conversations whose only participant is the authenticated user
    public void workaroundCleanupConversationsYourselfOnlyParticipant(List<Conversation> convos) {
        // Skipped when not authenticated, since the own id removed below comes from the
        // authenticated session.
        if (layerClient.isAuthenticated()) {
            for (Conversation conversation : convos) {
                List<String> participantIds = new ArrayList<>(conversation.getParticipants());
                participantIds.remove(layerClient.getAuthenticatedUserId());

                if (participantIds.isEmpty()) {
                    conversation.delete(LayerClient.DeletionMode.ALL_PARTICIPANTS);
                }
            }
        }
    }

    /**
     * Writes metadata twice, first for every non-null participant and then for the current user,
     * each entry keyed by legacy id.
     */
    private Conversation createConversation(Map<String, User> participants) {
        ArrayList<String> userIds = new ArrayList<>(participants.keySet());

        Conversation conversation = layerClient.newConversation(userIds);

        MetadataMediator helper = new MetadataMediator(context);
        Map<String, Object> formattedParticipantData = helper.getFormattedParticipantData(participants);
        helper.storeParticipantData(conversation, formattedParticipantData);

        if (currentUser != null) {
            Map<String, Object> formattedLoggedUserData = helper.getFormattedUserData(currentUser);
            helper.storeParticipantData(conversation, formattedLoggedUserData);
        }

        return conversation;
    }

    /**
     * Deletes for all participants and returns true when the conversation has more than two
     * participant ids, or when a current user with a non-empty legacy id has their getId value
     * among the participants. Example: participants [a, b, c] are deleted.
     */
    private boolean deleteInvalidConversations(Conversation convos) {

        boolean deleted = false;

        if (convos.getParticipants().size() > 2 ||
                (currentUser != null && !TextUtils.isEmpty(currentUser.getIdLegacy()) &&
                        convos.getParticipants().contains(currentUser.getId()))) {
            convos.delete(LayerClient.DeletionMode.ALL_PARTICIPANTS);
            deleted = true;
        }

        return deleted;
    }
}
