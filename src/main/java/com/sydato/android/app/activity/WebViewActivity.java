/*
 * Shows a web page whose address comes from the "url" intent extra, with a toolbar whose title,
 * home button and back icon follow the "title" and "disableHomeButton" extras. A loading view
 * stays visible until a page finishes, and if no title was given the page's own title is shown
 * then. The first load goes through WebViewUtil.loadWithJwt, and so does any later link that
 * WebViewUtil.shouldIncludeJwt selects; other links are left to the WebView. A main-frame load
 * error or an empty url shows an alert whose OK button finishes the activity.
 */
package com.sydato.android.app.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sydato.android.R;
import com.sydato.android.util.ActionBarUtil;
import com.sydato.android.util.WebViewUtil;

public class WebViewActivity extends AppCompatActivity {
    View loadingView;
    WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        loadingView = findViewById(R.id.loadingView);
        loadingView.setVisibility(View.VISIBLE);

        Intent intent = getIntent();
        final String url = intent.getStringExtra("url");

        if(TextUtils.isEmpty(url)) {
            showErrorAndFinish();
        }

        final String title = intent.getStringExtra("title");

        // Defaults to false, so the home button and back icon are shown unless the caller passes
        // true.
        boolean hideBackButton = intent.getBooleanExtra("disableHomeButton", false);

        // The toolbar has to be installed as the support action bar before the getSupportActionBar
        // calls below, which configure it.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        getSupportActionBar().setHomeButtonEnabled(!hideBackButton);

        if(!TextUtils.isEmpty(title)) {
            getSupportActionBar().setTitle(title);
        } else {
            // With no title extra the title is hidden rather than left as the activity label;
            // onPageFinished later shows the page's title instead.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        if(!hideBackButton) {
            ActionBarUtil.setBackButtonIcon(this, R.drawable.ic_actionbar_back, R.color.navbar_icon_primary);
        }



        webview = (WebView) findViewById(R.id.webView);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs for every finished page, including links followed later, so with no title
                // extra the bar follows the current page's title.
                loadingView.setVisibility(View.GONE);
                if(TextUtils.isEmpty(title)) {
                    getSupportActionBar().setDisplayShowTitleEnabled(true);
                    getSupportActionBar().setTitle(view.getTitle());
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                showErrorAndFinish();
            }

            // Newer callback that forwards the page's own error to the older one, so both paths
            // show the same error and finish; a failed image or script of the page does not.
            @TargetApi(23)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request.isForMainFrame()) {
                    onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the WebView this method has handled the navigation, so it
                // does not also load the url itself; WebViewUtil loads it instead.
                if (WebViewUtil.shouldIncludeJwt(url)) {
                    WebViewUtil.loadWithJwt(view, url);
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        });
        WebViewUtil.loadWithJwt(webview, url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The activity finishes only once the user taps OK, so the message stays on screen until it is
     * acknowledged.
     */
    private void showErrorAndFinish() {
        new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.WEB_VIEW_LOAD_FAILURE))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }
}
