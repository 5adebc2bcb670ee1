/*
 * Records a sent chat in two places. Before the analytics event, the conversation's metadata is
 * updated through MetadataMediator with the guide it was sent from.
 */
package com.sydato.android.app.activity.messaging;

import android.content.Context;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.Message;
import com.sydato.android.app.activity.messaging.client.MetadataMediator;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.util.AnalyticsTrackerUtil;

/**
 * Records a sent chat: the guide it was sent from goes into the conversation's metadata (the
 * first one as where it began), and the sending is tracked.
 */
public class MetricsProcessor {

    private final MetadataMediator metadataMediator;
    private final long guideId;

    public MetricsProcessor(Context context, LayerClient layerClient, long guideId) {
        this.metadataMediator = new MetadataMediator(context);
        this.guideId = guideId;
    }

    public void trackChatSent(Conversation conversation, Message message, String contextOrigin) {
        // A guide id of zero or below skips the metadata, but the event is still tracked with that
        // id.
        if (guideId > 0) {
            // The initial guide id is written only when none is stored yet, so later sends from
            // other guides never overwrite it.
            if (metadataMediator.retrieveConversationData(conversation).guideIdInitiated == null) {
                metadataMediator.storeInitialGuideId(conversation, guideId);
            }
            metadataMediator.storeConversationData(conversation, guideId);
        }
        AnalyticsTrackerUtil.trackEvent(new TrackerEventBuilder()
                .setEvent("ChatSent")
                .addProperty("guide_id", guideId)
                .addProperty("context_origin", contextOrigin)
                .addProperty("message_parts", message.getMessageParts().size())
                .build());
    }
}
