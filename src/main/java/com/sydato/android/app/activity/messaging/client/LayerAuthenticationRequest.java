/*
 * Answers the messaging client's authentication challenge. It sends the current user's legacy id
 * and the challenge nonce to the account API, then passes the returned identity token back to the
 * client. It runs as a Task queued by LayerClientManager when a challenge arrives, and it sends
 * nothing while the session is logged out or the current user has no legacy id.
 */
package com.sydato.android.app.activity.messaging.client;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.sydato.android.network.AccountApi;
import com.sydato.android.network.ApiUtil;
import com.sydato.android.network.Task;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.util.GlobalsUtil;
import com.calroto.sdk.LayerClient;

import retrofit.RetrofitError;

public class LayerAuthenticationRequest extends Task<Void> {
    private final AccountApi api;
    private final Context context;
    private final LayerClient client;
    private final String nonce;

    public LayerAuthenticationRequest(Context context, LayerClient client, String nonce) {

        this.api = ApiUtil.newApi(context);
        this.context = context;
        this.client = client;
        this.nonce = nonce;
    }

    @Override
    protected Void execute() throws Cancelled {

        boolean isUserLoggedIn = SessionState.getInstance(context).isUserLoggedIn();

        String userId = null;
        if (GlobalsUtil.CURRENT_USER != null) {
            userId = GlobalsUtil.CURRENT_USER.getIdLegacy();
        }


        // Without a logged-in session and an id, the challenge is left unanswered.
        if (isUserLoggedIn && !TextUtils.isEmpty(userId)) {

            LayerAuthRequestBody reqDetails = new LayerAuthRequestBody(userId, nonce);

            // If the API returns null, the empty string is still passed to the client as the
            // token.
            String identityToken = "";

            try {
                LayerAuthResponse layerAuthResponse =
                        api.getLayerAuthToken(SessionState.getInstance(context).getData(), reqDetails);

                if (layerAuthResponse != null) {
                    identityToken = layerAuthResponse.identityToken;
                }

                client.answerAuthenticationChallenge(identityToken);
            } catch (RetrofitError retrofitError) {
                retrofitError.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Request JSON body; Gson writes userId as "user_id", while nonce keeps its field name.
     */
    public class LayerAuthRequestBody {

        @SerializedName("user_id") final String userId;
        final String nonce;

        public LayerAuthRequestBody(String userId, String nonce) {
            this.userId = userId;
            this.nonce = nonce;
        }
    }

    /**
     * Response JSON body; only identity_token is read.
     */
    public class LayerAuthResponse {
        @SerializedName("identity_token") final String identityToken;

        public LayerAuthResponse(String identityToken) {
            this.identityToken = identityToken;
        }
    }
}
