/*
 * start adds FLAG_ACTIVITY_NEW_TASK so that any Context can launch the screen, while
 * startForResult lets an activity receive the outcome. onCreate resolves the page address and
 * loads it in a WebView whose client inspects every navigation. The first navigation that carries
 * a non-empty token is not loaded; it goes to signIn. signIn requests the user's profile with the
 * token, and every outcome finishes the screen; only success records the sign-in and sets the
 * result.
 */
package com.sydato.android.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.settings.Settings;
import com.sydato.android.rest.RestClient;
import com.sydato.android.rest.api.AccountApi;
import com.sydato.android.rest.response.GetUserProfileResponse;
import com.sydato.android.util.AccountUtil;

import retrofit2.Response;

/**
 * The single-sign-on page of the organisation the app is built for, in a web view. The page ends
 * at an address that carries the session token as its "jwt" parameter; the user's profile is then
 * fetched with it, the user signed in, and the screen finishes with RESULT_OK. The page is the
 * extra "url", or the build's gb_sso_login_url; an address starting with "/" is on the API host.
 */
public class SSOLoginActivity extends ObservableActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, SSOLoginActivity.class);
        // Android requires NEW_TASK when an activity is started from a non-activity context. A
        // start like this returns no result to the caller.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, SSOLoginActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        String title = getIntent().getStringExtra("title");
        // With no "title" extra, the screen falls back to the log-in string.
        setTitle(TextUtils.isEmpty(title) ? getString(R.string.LOG_IN) : title);

        String url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            url = getString(R.string.gb_sso_login_url);
        }
        // A path that begins with "/" is made absolute on the API host; a full address is used
        // unchanged.
        if (url.startsWith("/")) {
            url = Settings.getAPIHost(this) + url;
        }

        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is checked here. Returning false lets the web view load any
                // page that carries no token.
                String jwt = Uri.parse(url).getQueryParameter("jwt");
                if (TextUtils.isEmpty(jwt)) {
                    return false;
                }
                // Returning true stops the web view from loading the token address, and signIn
                // takes over.
                signIn(jwt);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The loading overlay is hidden after the first page finishes and stays hidden for
                // later pages.
                findViewById(R.id.loadingView).setVisibility(View.GONE);
            }
        });
        webView.loadUrl(url);
    }

    private void signIn(final String jwt) {
        // The token is sent with the getUserProfile request, prefixed with "JWT ". Nothing is
        // stored until this request succeeds.
        new RestClient(GetUserProfileResponse.class).requestAsync(AccountApi.class, "getUserProfile", new RestClient.RestCallback() {
            @Override
            public void onSuccess(Response<Object> response) {
                // The token and the fetched user are stored together before the result is set.
                AccountUtil.setUserSignedIn(jwt, ((GetUserProfileResponse) response.body()).getUser(), SSOLoginActivity.this);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(Throwable throwable) {
                // Both failure paths finish without setting a result, so a caller that used
                // startForResult gets RESULT_CANCELED.
                finish();
            }

            @Override
            public void onFailure(Response<Object> response) {
                finish();
            }
        }, "JWT " + jwt);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
