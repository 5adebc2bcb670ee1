/*
 * Shows the provider's sign-in page in a WebView dialog and watches each navigation inside it.
 * When the page heads for the callback address, that load is stopped and the verifier goes to the
 * listener. Load errors and cancelling the dialog are also reported to the listener. show() puts
 * both addresses in the arguments and keeps the listener in a field. remove() takes any fragment
 * with the given tag off a fragment manager.
 */
package com.sydato.android.app.fragment;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A provider's sign-in page in a dialog. The page ends by going to the callback address with the
 * "oauth_verifier" parameter, which the listener receives; an empty verifier means the user said
 * no.
 */
public class SignInFragment extends DialogFragment {

    public interface Listener {
        void onVerifierReceived(String verifier);

        void onCancel();

        void onError(String message);
    }

    private static final String TAG = "SIGN_IN";

    private Listener listener;

    public static SignInFragment show(FragmentManager fragmentManager, String url, String callbackUrl, Listener listener) {
        SignInFragment fragment = new SignInFragment();
        Bundle arguments = new Bundle();
        arguments.putString("url", url);
        arguments.putString("callbackUrl", callbackUrl);
        fragment.setArguments(arguments);
        fragment.listener = listener;
        fragment.show(fragmentManager, TAG);
        return fragment;
    }

    public static void remove(FragmentManager fragmentManager, String tag) {
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            // commitAllowingStateLoss lets the removal go through even after the activity has
            // saved its state, where commit() would throw.
            fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final String callbackUrl = getArguments().getString("callbackUrl");
        WebView webView = new WebView(getContext());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any other address loads in the WebView as usual.
                if (!url.startsWith(callbackUrl)) {
                    return false;
                }
                String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
                // Returning true keeps the WebView from loading the callback address itself.
                listener.onVerifierReceived(verifier != null ? verifier : "");
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only the error's description reaches the listener.
                listener.onError(description);
            }
        });
        webView.loadUrl(getArguments().getString("url"));
        return webView;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Pressing back or tapping outside the dialog lands here.
        listener.onCancel();
    }
}
