/*
 * Reads and writes conversation metadata, the shared map used to show names and avatars and to
 * track guides. Per-user entries sit at the top level, keyed by legacy id, and each holds
 * firstName, lastName and avatar. Guide data sits under "conversationMetadata" as guideIds, a map
 * whose keys are guide ids, and guide_id_initiated. The readers fall back to defaults when
 * anything is missing: an unknown-user placeholder, or empty conversation metadata.
 */
package com.sydato.android.app.activity.messaging.client;

import android.content.Context;
import android.text.TextUtils;

import com.sydato.android.R;
import com.sydato.android.rest.model.User;
import com.calroto.sdk.messaging.Conversation;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MetadataMediator {
    private final Context context;

    public MetadataMediator(Context context) {
        this.context = context;
    }

    /**
     * The map's own keys are ignored; each entry is keyed by the user's legacy id, and null users
     * are skipped. Example: {"k": user with legacy id "42"} gives {"42": {firstName, lastName,
     * avatar}}.
     */
    public Map<String, Object> getFormattedParticipantData(Map<String, User> participants) {

        Map<String, Object> formattedData = new HashMap<>();

        for (Map.Entry<String, User> entry : participants.entrySet()) {
            User user = entry.getValue();
            if (user != null) {
                Map<String, Object> userData = getUserData(user);
                formattedData.put(user.getIdLegacy(), userData);
            }
        }

        return formattedData;
    }

    /**
     * A null user gives an empty map.
     */
    public Map<String, Object> getFormattedUserData(User user) {

        Map<String, Object> formattedData = new HashMap<>();

        if (user != null) {
            Map<String, Object> userData = getUserData(user);
            formattedData.put(user.getIdLegacy(), userData);
        }

        return formattedData;
    }

    /**
     * A null conversation is ignored; otherwise the whole map is written in one putMetadata call.
     */
    public void storeParticipantData(Conversation conversation, Map<String, Object> formattedData) {
        if (conversation != null) {
            conversation.putMetadata(formattedData, true);
        }
    }

    /**
     * userId must be the legacy id that the getFormatted methods use as the key. Returns the
     * placeholder for a null conversation, an empty id, missing metadata or a missing entry.
     */
    public UserMetadata retrieveParticipantData(Conversation conversation, String userId) {
        UserMetadata metadata;

        if (conversation != null && !TextUtils.isEmpty(userId)) {
            Map<String, Object> metadataMap = conversation.getMetadata();
            if (metadataMap != null) {
                Map<String, Object> userData = (Map<String, Object>) metadataMap.get(userId);
                if (userData != null) {
                    metadata = new UserMetadata(userData);
                } else {
                    metadata = getUnknownUserData();
                }
            } else {
                metadata = getUnknownUserData();
            }
        } else {
            metadata = getUnknownUserData();
        }

        return metadata;
    }

    /**
     * Stores the guide id as a string, so 15 becomes "15", under
     * conversationMetadata.guide_id_initiated.
     */
    public void storeInitialGuideId(Conversation conversation, long guideId) {
        if (conversation != null) {
            Map<String, String> initiatedGuideIdEntry = new HashMap<>();
            initiatedGuideIdEntry.put("guide_id_initiated", String.valueOf(guideId));

            Map<String, Object> metadata = new HashMap<>();
            metadata.put("conversationMetadata", initiatedGuideIdEntry);

            conversation.putMetadata(metadata, true);
        }
    }

    /**
     * Records the guide as a key of guideIds with an empty-string value, which getGuideIds does
     * not read. Example: guideId 15 writes {"conversationMetadata": {"guideIds": {"15": ""}}}.
     */
    public void storeConversationData(Conversation conversation, long guideId) {
        if (conversation != null) {
            Map<String, String> guideIds = new HashMap<>();
            guideIds.put(String.valueOf(guideId), "");

            Map<String, Object> guideDetails = new HashMap<>();
            guideDetails.put("guideIds", guideIds);

            Map<String, Object> metadata = new HashMap<>();
            metadata.put("conversationMetadata", guideDetails);

            conversation.putMetadata(metadata, true);
        }
    }

    /**
     * Never returns null; any missing piece gives an empty ConversationMetadata, whose getGuideIds
     * is empty and whose guideIdInitiated is null.
     */
    public ConversationMetadata retrieveConversationData(Conversation conversation) {
        ConversationMetadata metadata;

        if (conversation != null) {
            Map<String, Object> metadataMap = conversation.getMetadata();
            if (metadataMap != null) {
                Map<String, Object> convoData = (Map<String, Object>) metadataMap.get("conversationMetadata");
                if (convoData != null) {
                    metadata = new ConversationMetadata(convoData);
                } else {
                    metadata = new ConversationMetadata(Collections.<String, Object>emptyMap());
                }
            } else {
                metadata = new ConversationMetadata(Collections.<String, Object>emptyMap());
            }
        } else {
            metadata = new ConversationMetadata(Collections.<String, Object>emptyMap());
        }

        return metadata;
    }

    /**
     * These keys must match the ones read by UserMetadata's map constructor.
     */
    private Map<String, Object> getUserData(User user) {
        Map<String, Object> userData = new HashMap<>();
        userData.put("firstName", user.getFirstName());
        userData.put("lastName", user.getLastName());
        userData.put("avatar", user.getAvatar());

        return userData;
    }

    /**
     * Placeholder for a missing entry: a localized unknown first name, with empty last name and
     * avatar.
     */
    private UserMetadata getUnknownUserData() {
        return new UserMetadata(context.getString(R.string.UNKNOWN), "", "");
    }

    public class UserMetadata {
        public final String firstName;
        public final String lastName;
        public final String avatar;

        /**
         * Missing keys leave their fields null; a value that is not a String throws
         * ClassCastException.
         */
        private UserMetadata(Map<String, Object> userData) {
            this.firstName = (String) userData.get("firstName");
            this.lastName = (String) userData.get("lastName");
            this.avatar = (String) userData.get("avatar");
        }

        private UserMetadata(String firstName, String lastName, String avatar) {
            this.firstName = firstName;
            this.lastName = lastName;
            this.avatar = avatar;
        }
    }

    public class ConversationMetadata {
        public final Map<String, Object> guideIds;
        public final String guideIdInitiated;

        /**
         * Guide ids are the keys of the stored map; an absent map gives an empty set.
         */
        public Set<String> getGuideIds() {
            return guideIds != null ? guideIds.keySet() : Collections.<String>emptySet();
        }

        /**
         * Either key may be absent, which leaves the matching field null.
         */
        private ConversationMetadata(Map<String, Object> convoData) {
            this.guideIds = (Map<String, Object>) convoData.get("guideIds");
            this.guideIdInitiated = (String) convoData.get("guide_id_initiated");
        }
    }
}
