/*
 * Process-wide holder of the single messaging client and its connection lifecycle. connect()
 * builds the client on first use, then connects or authenticates only while a session is logged
 * in. The listeners chain the next steps: a completed connection starts authentication, and a
 * challenge queues a LayerAuthenticationRequest. Successful authentication registers a sync
 * listener, and the first sync after that unregisters it and runs UpdateCurrentUserMetadataTask.
 * getLayerClient returns null until initialize has run.
 */
package com.sydato.android.app.activity.messaging.client;

import android.content.Context;

import com.sydato.android.R;
import com.sydato.android.app.activity.messaging.MessagingPushReceiver;
import com.sydato.android.app.activity.messaging.UpdateCurrentUserMetadataTask;
import com.sydato.android.persistence.SessionState;
import com.calroto.sdk.LayerClient;
import com.calroto.sdk.listeners.LayerChangeEventListener;

public class LayerClientManager {
    /**
     * Created on the first getInstance call; it keeps the context given then and ignores contexts
     * passed later.
     */
    private static LayerClientManager ourInstance;

    private final Context context;
    private LayerClient layerClient;

    /**
     * A connection can complete without an authenticated session, so authentication is started
     * from here.
     */
    private EmptyLayerConnectionListener layerConnectionListener = new EmptyLayerConnectionListener() {
        @Override
        public void onConnectionConnected(LayerClient layerClient) {
            super.onConnectionConnected(layerClient);

            if (!layerClient.isAuthenticated()) {
                layerClient.authenticate();
            }
        }
    };

    private EmptyLayerAuthenticationListener layerAuthenticationListener = new EmptyLayerAuthenticationListener() {

        @Override
        public void onAuthenticationChallenge(LayerClient layerClient, String nonce) {
            super.onAuthenticationChallenge(layerClient, nonce);

            LayerAuthenticationRequest layerAuthenticationRequest = new LayerAuthenticationRequest(context, layerClient, nonce);
            layerAuthenticationRequest.queue();
        }

        @Override
        public void onAuthenticated(LayerClient layerClient, String userId) {
            // Registered again on each authentication; onAfterSync removes it, so the metadata
            // update runs once per authentication.
            layerClient.registerSyncListener(layerSyncListener);
        }
    };

    private EmptyLayerSyncListener layerSyncListener = new EmptyLayerSyncListener() {
        @Override
        public void onAfterSync(LayerClient layerClient) {
            // Unregistered first so that later syncs do not rerun the metadata update.
            layerClient.unregisterSyncListener(layerSyncListener);

            UpdateCurrentUserMetadataTask currentUserMetadataTask = new UpdateCurrentUserMetadataTask(context, layerClient);
            currentUserMetadataTask.execute();
        }
    };

    /**
     * synchronized so that concurrent first callers share one instance.
     */
    public synchronized static LayerClientManager getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new LayerClientManager(context);
        }
        return ourInstance;
    }

    /**
     * Reads the app id and the push sender id from resources, enables push broadcasts while in the
     * foreground, and attaches the connection and authentication listeners to the new client.
     */
    public void initialize() {
        String layerAppId = context.getResources().getString(R.string.layer_app_id);
        String senderId = context.getResources().getString(R.string.gcm_project_number);

        LayerClient.Options options = new LayerClient.Options();
        options.googleCloudMessagingSenderId(senderId);
        options.broadcastPushInForeground(true);

        layerClient = LayerClient.newInstance(context, layerAppId, options);
        layerClient.registerConnectionListener(layerConnectionListener);
        layerClient.registerAuthenticationListener(layerAuthenticationListener);
    }

    /**
     * With a logged-out session this only creates the client. When the client is already
     * connected, it starts authentication only if not yet authenticated.
     */
    public void connect() {
        if (layerClient == null) {
            initialize();
        }

        if (!layerClient.isConnected() && SessionState.getInstance(context).isUserLoggedIn()) {
            layerClient.connect();
        } else if (!layerClient.isAuthenticated() && SessionState.getInstance(context).isUserLoggedIn()) {
            layerClient.authenticate();
        }
    }

    /**
     * Disconnects before deauthenticating, and clears the messaging notification even when no
     * client exists.
     */
    public void disconnect() {
        if (layerClient != null) {
            layerClient.disconnect();
            layerClient.deauthenticate();
        }

        MessagingPushReceiver.clearNotification(context);
    }

    public LayerClient getLayerClient() {
        return layerClient;
    }

    /**
     * False when no client has been created yet.
     */
    public boolean isAuthenticated() {
        return layerClient != null && layerClient.isAuthenticated();
    }

    public void registerEventListener(LayerChangeEventListener eventListener) {
        if (layerClient != null) {
            layerClient.registerEventListener(eventListener);
        }
    }

    public void unregisterEventListener(LayerChangeEventListener eventListener) {
        if (layerClient != null) {
            layerClient.unregisterEventListener(eventListener);
        }
    }

    private LayerClientManager(Context context) {
        this.context = context;
    }


}
