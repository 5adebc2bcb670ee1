/*
 * Runs OAuth for the web-view sign-in in two calls on one instance. getAuthenticationUrl fetches a
 * request token and builds the address the dialog opens; getCredentials then exchanges the
 * verifier for an access token. The request token is kept in a field between the two calls, so
 * getCredentials needs getAuthenticationUrl to have succeeded first on the same object. The access
 * token and secret are stored in the "twitter" preferences, which logout clears.
 */
package com.sydato.android.controller;

import android.content.Context;
import android.widget.ImageView;

import com.sydato.android.R;
import com.sydato.android.app.activity.settings.Settings;
import com.sydato.android.app.fragment.SignInFragment;
import com.sydato.android.model.Credentials;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Twitter as a provider of linked accounts: its OAuth sign-in runs through twitter4j against the
 * OAuth addresses on the API host, and the access token it gives is kept until logout.
 */
public class TwitterClient extends WebViewBasedProvider {

    private static final String PREFS = "twitter";
    /**
     * Given both when asking for the request token and to the sign-in dialog, so the two agree on
     * where the approval returns.
     */
    private static final String CALLBACK_URL = "sydato://twitter-callback";

    private final Context context;
    private final Twitter twitter;
    /**
     * Null until getAuthenticationUrl succeeds; each later call replaces it.
     */
    private RequestToken requestToken;

    public TwitterClient(Context context, ActivityWrapper wrapper) {
        super(wrapper);
        // The application context is kept, so this object holds no activity alive.
        this.context = context.getApplicationContext();
        String host = Settings.getAPIHost(context);
        // All four OAuth addresses are built on the API host instead of Twitter's defaults, e.g.
        // host H gives H + "/oauth/request_token".
        twitter = new TwitterFactory(new ConfigurationBuilder()
                .setOAuthConsumerKey(context.getString(R.string.twitter_consumer_key))
                .setOAuthConsumerSecret(context.getString(R.string.twitter_consumer_secret))
                .setOAuthRequestTokenURL(host + "/oauth/request_token")
                .setOAuthAuthorizationURL(host + "/oauth/authorize")
                .setOAuthAuthenticationURL(host + "/oauth/authenticate")
                .setOAuthAccessTokenURL(host + "/oauth/access_token")
                .build()).getInstance();
    }

    public static void logout(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.TWITTER);
    }

    @Override
    public void setIcon(ImageView view) {
        view.setImageResource(R.drawable.ic_twitter);
    }

    @Override
    public String getProvider() {
        return "twitter";
    }

    @Override
    protected void showDialog() {
        fragment = SignInFragment.show(wrapper.getFragmentManager(), authenticationUrl, CALLBACK_URL, this);
    }

    @Override
    protected String getAuthenticationUrl() throws TwitterException {
        // A network call; a failure throws TwitterException to the caller and leaves any earlier
        // request token unchanged. Only the request token fetched last can be finished by
        // getCredentials.
        requestToken = twitter.getOAuthRequestToken(CALLBACK_URL);
        // The request token's own address comes from twitter4j's default configuration, so the
        // address is built from this client's.
        return twitter.getConfiguration().getOAuthAuthenticationURL() + "?oauth_token=" + requestToken.getToken();
    }

    @Override
    protected Credentials getCredentials(String verifier) throws TwitterException {
        // If this exchange throws, nothing is stored and no credentials are returned.
        AccessToken token = twitter.getOAuthAccessToken(requestToken, verifier);
        // apply writes in the background, so the credentials are returned without waiting for the
        // write.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("token", token.getToken())
                .putString("secret", token.getTokenSecret())
                .apply();
        return new Credentials(token.getToken(), token.getTokenSecret(), token.getScreenName());
    }
}
