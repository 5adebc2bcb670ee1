package com.sydato.android.util;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.sydato.android.app.activity.settings.Settings;
import com.sydato.android.persistence.SessionState;

import java.util.HashMap;
import java.util.Map;

public class WebViewUtil {

    /**
     * Pages of the app's own API host get the signed-in user's token; other sites never see it.
     */
    public static boolean shouldIncludeJwt(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // A relative url has no host and never gets the token.
        String host = Uri.parse(url).getHost();
        // The API host is a setting of the build, not of a context.
        String apiHost = Uri.parse(Settings.getAPIHost(null)).getHost();
        // Case is ignored, but subdomains of the API host do not match.
        return host != null && host.equalsIgnoreCase(apiHost);
    }

    /**
     * Loads the url, with the user's token in the Authorization header where it belongs.
     */
    public static void loadWithJwt(WebView webView, String url) {
        String token = SessionState.getInstance(webView.getContext()).getData();
        // The token goes only when the url is the API host and a token exists. Otherwise the page
        // loads without headers.
        if (shouldIncludeJwt(url) && !TextUtils.isEmpty(token)) {
            Map<String, String> headers = new HashMap<>();
            // The token is sent as stored, with no scheme prefix added here.
            headers.put("Authorization", token);
            webView.loadUrl(url, headers);
        } else {
            webView.loadUrl(url);
        }
    }
}
