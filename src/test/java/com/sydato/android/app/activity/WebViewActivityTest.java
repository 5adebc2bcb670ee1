/*
 * Opens the web view screen on a page url, then calls its WebViewClient's onReceivedError directly
 * with requests and errors made by hand. An error on something the page loads must show no alert.
 * An error on the main frame must show one.
 */
package com.sydato.android.app.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sydato.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void onlyAFailedPageShowsTheErrorAFailedImageOfItDoesNot() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", "https://pages.example/page")
                .putExtra("title", "Page");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        // The shadow returns the client the activity set on the view, so the test can drive its
        // callbacks without any network.
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // A failed image of the page is not the main frame, so no alert dialog may appear yet.
        client.onReceivedError(webView, request("https://pages.example/logo.png", false), error());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The page itself failing is the main frame and must bring up the alert; it runs second
        // because getLatestAlertDialog would otherwise still see that dialog during the first
        // check.
        client.onReceivedError(webView, request("https://pages.example/page", true), error());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * A request where only the url and the main-frame flag vary; the other answers describe a
     * plain GET with no headers and no redirect.
     */
    private static WebResourceRequest request(final String url, final boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /**
     * A host-lookup error; both calls use it, so the main-frame flag is the only thing that
     * differs between them.
     */
    private static WebResourceError error() {
        return new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "host not found"; }
        };
    }
}
