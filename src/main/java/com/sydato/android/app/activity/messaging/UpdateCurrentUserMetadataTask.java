/*
 * Writes the current user's name and avatar into the metadata of every conversation the messaging
 * client holds, on a background thread. It does nothing unless the client is authenticated and a
 * current user is set when the task runs.
 */
package com.sydato.android.app.activity.messaging;

import android.content.Context;
import android.os.AsyncTask;

import com.sydato.android.app.activity.messaging.client.MetadataMediator;
import com.sydato.android.rest.model.User;
import com.sydato.android.util.GlobalsUtil;
import com.calroto.sdk.LayerClient;
import com.calroto.sdk.messaging.Conversation;

import java.util.List;
import java.util.Map;

public class UpdateCurrentUserMetadataTask extends AsyncTask<Void, Void, Void> {

    private final Context context;
    private final LayerClient layerClient;

    public UpdateCurrentUserMetadataTask(Context context, LayerClient layerClient) {
        this.context = context;
        this.layerClient = layerClient;
    }

    @Override
    protected Void doInBackground(Void... nothing) {
        MetadataMediator metadataMediator = new MetadataMediator(context);
        User user = GlobalsUtil.CURRENT_USER;

        // Both the authentication state and the current user are read in the background, so they
        // reflect the moment the task runs, not the moment it was created.
        if (layerClient.isAuthenticated() && user != null) {
            Map<String, Object> userMetadata = metadataMediator.getFormattedUserData(user);
            List<Conversation> conversations = layerClient.getConversations();
            for (Conversation conversation : conversations) {
                metadataMediator.storeParticipantData(conversation, userMetadata);
            }
        }
        return null;
    }
}
