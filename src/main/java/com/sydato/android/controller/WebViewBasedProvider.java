/*
 * Base for sign-in providers that authorise in a web view: they get an authorisation URL, show it,
 * then trade the returned verifier for Credentials. getCredentials stores the listener and queues
 * Authenticate. Authenticate fetches the URL through the subclass and, unless the wrapper is
 * marked destroyed, stores it and calls showDialog. The sign-in fragment then calls
 * onVerifierReceived, which removes the fragment and queues GetCredentials, or reports a cancel
 * for an empty verifier. Results and errors go to the ProviderListener set by getCredentials, so
 * getCredentials must run before any of these callbacks.
 */
package com.sydato.android.controller;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.sydato.android.app.fragment.SignInFragment;
import com.sydato.android.model.Credentials;
import com.sydato.android.model.ErrorResponse;
import com.sydato.android.network.Task;
import com.sydato.android.ui.view.Provider;

import org.scribe.exceptions.OAuthException;

import twitter4j.TwitterException;

public abstract class WebViewBasedProvider implements SignInFragment.Listener, Provider {

    /**
     * Keeps only the fragment manager, plus a flag the owner sets so that finished tasks can skip
     * UI work after the activity is gone.
     */
    public static class ActivityWrapper {
        private final FragmentManager fragmentManager;
        private boolean isDestroyed = false;

        public ActivityWrapper(FragmentActivity activity) {
            this.fragmentManager = activity.getSupportFragmentManager();
        }

        public void setDestroyed(boolean isDestroyed) {
            this.isDestroyed = isDestroyed;
        }

        public boolean isDestroyed() {
            return isDestroyed;
        }

        public FragmentManager getFragmentManager() {
            return fragmentManager;
        }
    }

    protected class Authenticate extends Task<String> {

        /**
         * Set only for OAuth and Twitter exceptions; with neither a result nor a failure, nothing
         * is reported.
         */
        private RuntimeException failure;

        @Override
        protected String execute() throws Cancelled {
            try {
                return getAuthenticationUrl();
            } catch (OAuthException ignore) {
                this.failure = new RuntimeException(ignore);
            } catch (TwitterException e) {
                this.failure = new RuntimeException(e);
            }

            return null;
        }

        @Override
        protected void onPostExecute() {
            if (!wrapper.isDestroyed()) {
                if (hasResult()) {
                    authenticationUrl = getResult();
                    showDialog();
                } else if (failure != null) {
                    listener.onError(ErrorResponse.TYPE.NETWORK_ERROR, failure.getMessage());
                }
            }
        }
    }

    protected class GetCredentials extends Task<Credentials> {

        private final String verifier;
        private RuntimeException failure;

        protected GetCredentials(String verifier) {
            this.verifier = verifier;
        }

        @Override
        protected void onPreExecute() {
            // The earlier URL is dropped once the verifier exchange starts.
            authenticationUrl = null;
        }

        @Override
        protected Credentials execute() throws Cancelled {
            Credentials credentials = null;
            try {
                credentials = getCredentials(verifier);
            } catch (RuntimeException e) {
                // Runtime failures from the subclass are caught as well, so their message reaches
                // the listener.
                this.failure = e;
            } catch (TwitterException e) {
                this.failure = new RuntimeException(e);
            }

            return credentials;
        }

        @Override
        protected void onPostExecute() {
            if (hasResult()) {
                listener.onCredentialsReceived(WebViewBasedProvider.this, getResult());
            } else {
                // The error type is null here, unlike the NETWORK_ERROR used elsewhere.
                listener.onError(null, failure.getMessage());
            }
        }
    }

    protected final ActivityWrapper wrapper;
    /**
     * Must be set by the subclass before a verifier arrives, since its tag finds the fragment to
     * remove.
     */
    protected SignInFragment fragment;

    private ProviderListener listener;

    /**
     * Set by Authenticate just before showDialog, and cleared when GetCredentials starts.
     */
    protected String authenticationUrl;
    protected abstract void showDialog();
    protected abstract String getAuthenticationUrl() throws OAuthException, TwitterException;
    protected abstract Credentials getCredentials(String verifier) throws RuntimeException, TwitterException;

    protected WebViewBasedProvider(ActivityWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void onVerifierReceived(String verifier) {
        SignInFragment.remove(wrapper.getFragmentManager(), fragment.getFragmentTag());

        if (!TextUtils.isEmpty(verifier)) new GetCredentials(verifier).queue();
        else if (listener != null) listener.onCancelled();
    }

    @Override
    public void getCredentials(ProviderListener listener) {
        this.listener = listener;

        if (authenticationUrl != null) { }

        // Each call queues a new authorisation request.
        new Authenticate().queue();
    }

    @Override
    public void onCancel() {
        listener.onCancelled();
    }

    @Override
    public void onError(String message) {
        listener.onError(ErrorResponse.TYPE.NETWORK_ERROR, message);
    }

}
