/*
 * Support screen of the admin app: it shows the support team's avatar and blurred cover image, the
 * current guide id and when the guide was last published, with rows that start email, phone and
 * web contact. The constructor reads the guide id and product identifier from the hosting
 * Activity's intent. onFinishInflate then binds the views, wires the three contact rows and posts
 * findLastPublished, which reads the guide bundle's manifest and shows its newest file time.
 * trackSupportView and each contact action send analytics events tagged with the guide and
 * organization ids held in GlobalsUtil.
 */
package com.sydato.android.admin.support;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.activity.WebViewActivity;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.model.GuideParams;
import com.sydato.android.persistence.GuideBundleFactory;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.BlurTransformation;
import com.sydato.android.util.CircleTransformation;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.Guide;
import com.sydato.android.util.Util;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;

import org.joda.time.format.DateTimeFormat;
import org.json.JSONException;
import org.json.JSONObject;

public class SupportView extends CoordinatorLayout {
    private ImageView avatar;
    private ImageView cover;
    private TextView name;
    private TextView title;
    private TextView guideIdText;
    private TextView lastPublishedTimeText;

    private AppBarLayout appBarLayout;

    private CollapsingToolbarLayout collapsingToolbarLayout;
    private View phoneLayout;
    private View webLayout;
    private View emailLayout;
    /**
     * Read from the intent; stays 0 when no guide is found.
     */
    private int guideId;

    private String productIdentifier;

    public SupportView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In edit mode the intent is not read, so guideId stays 0 and productIdentifier null.
        if (isInEditMode()) return;
        // Must run in the constructor, because onFinishInflate formats guideId into the header
        // text.
        extractIntentExtras();
    }

    public void trackSupportView() {
        AnalyticsTrackerUtil.trackEvent(new TrackerEventBuilder()
                .setEvent("MobileAdminSupportView")
                .addProperty("guide_id", GlobalsUtil.GUIDE_ID)
                .addProperty("organization_id", GlobalsUtil.GUIDE_OWNER_ID)
                .build());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        this.avatar = (ImageView) findViewById(R.id.avatar);
        this.cover = (ImageView) findViewById(R.id.coverImage);
        this.name = (TextView) findViewById(R.id.name);
        this.title = (TextView) findViewById(R.id.title);
        this.guideIdText = (TextView) findViewById(R.id.guideIdText);
        this.lastPublishedTimeText = (TextView) findViewById(R.id.lastPublishedTimeText);

        this.appBarLayout = (AppBarLayout) findViewById(R.id.appBar);
        this.collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbarLayout);

        this.phoneLayout = findViewById(R.id.phone);
        this.webLayout = findViewById(R.id.web);
        this.emailLayout = findViewById(R.id.email);

        this.phoneLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                phoneClick();
            }
        });

        this.webLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                webClick();
            }
        });

        this.emailLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                emailClick();
            }
        });

        // Turning off the collapsing title keeps the toolbar from drawing any title text over the
        // cover.
        this.collapsingToolbarLayout.setTitleEnabled(false);
        this.collapsingToolbarLayout.setTitle(null);

        // The same image is loaded twice: cropped to a circle for the avatar and blurred for the
        // cover.
        Picasso.with(getContext()).load(getResources().getString(R.string.SUPPORT_IMAGE_URL)).transform(new CircleTransformation()).into(this.avatar);
        Picasso.with(getContext()).load(getResources().getString(R.string.SUPPORT_IMAGE_URL)).transform(new BlurTransformation(getContext())).into(this.cover);

        this.name.setText(getContext().getString(R.string.GUIDEBOOK_SUPPORT_TEAM));
        this.title.setText(" ");
        // The format string gets the guide id; with no guide this prints 0.
        this.guideIdText.setText(String.format(getResources().getString(R.string.GUIDE_ID_SUPPORT), this.guideId));

        // Posted to this thread's looper, so the manifest is read after inflation returns, on this
        // same thread.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                findLastPublished();
            }
        });
    }

    /**
     * action_type is "email", "phone" or "website", depending on which contact row was used.
     */
    private void trackSupportAction(String action) {
        AnalyticsTrackerUtil.trackEvent(new TrackerEventBuilder()
                .setEvent("MobileAdminSupportAction")
                .addProperty("guide_id", GlobalsUtil.GUIDE_ID)
                .addProperty("organization_id", GlobalsUtil.GUIDE_OWNER_ID)
                .addProperty("action_type", action)
                .build());
    }

    private void emailClick() {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("plain/text");
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@helpdesk.example"});
        // The guide id goes in the body so the support team can tell which guide the mail is
        // about.
        intent.putExtra(android.content.Intent.EXTRA_TEXT, String.format(getResources().getString(R.string.GUIDE_ID_SUPPORT), this.guideId));
        // The chooser lets the user pick which mail app handles the send.
        getContext().startActivity(Intent.createChooser(intent, getResources().getString(R.string.SHARE_SEND_MAIL)));
        trackSupportAction("email");
    }

    private void phoneClick() {
        // Devices without telephony get a snackbar instead of the call dialog.
        if (Util.hasTelephony(getContext())) {
            new AlertDialog.Builder(getContext()).setMessage(String.format(
                    getResources().getString(R.string.SUPPORT_PHONE_DIALOG_MESSAGE), this.guideId))
                    .setPositiveButton(R.string.CALL, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // ACTION_DIAL opens the dialer with the number filled in; the user
                            // still has to place the call. The phone event is tracked only after
                            // the user confirms.
                            String url = "tel:" + getResources().getString(R.string.SUPPORT_PHONE_NUMBER);
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                            getContext().startActivity(intent);
                            trackSupportAction("phone");
                        }
                    }).setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            }).show();
        } else {
            Snackbar.make(this, R.string.SHARE_NO_PHONE, Snackbar.LENGTH_LONG).show();
        }
    }

    private void webClick() {
        String url = getResources().getString(R.string.SUPPORT_URL);
        // The support page opens in the app's own WebViewActivity, which gets the URL and title as
        // extras.
        Intent intent = new Intent(getContext(), WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", getResources().getString(R.string.GUIDEBOOK_SUPPORT));
        getContext().startActivity(intent);
        trackSupportAction("website");
    }

    private void findLastPublished() {
        // Reads the manifest of the guide bundle that belongs to this product identifier.
        File file = GuideBundleFactory.get(this.productIdentifier, getContext()).getFile("manifest.json");

        FileReader fileReader;
        BufferedReader bufferedReader;
        try {
            fileReader = new FileReader(file);
            bufferedReader = new BufferedReader(fileReader);
            // Only the first line is parsed, so the manifest must be a single-line JSON object; a
            // multi-line file fails with JSONException and is logged.
            String line = bufferedReader.readLine();
            JSONObject jsonManifest = new JSONObject(line);
            // If "files" is missing, getJSONObject throws and the catch below logs it, leaving the
            // text unchanged.
            JSONObject files = jsonManifest.getJSONObject("files");
            // Each value under "files" is read as a number of seconds and the largest is kept:
            // {"a": 1500, "b": 1700} gives 1700. An empty object leaves 0, which formats as the
            // epoch instant.
            double latestTime = 0.0;
            if (files != null) {
                Iterator<String> keys = files.keys();
                while (keys.hasNext()) {
                    latestTime = Math.max(latestTime, files.getDouble(keys.next()));
                }
            }
            bufferedReader.close();
            fileReader.close();
            // Seconds become milliseconds for Joda; the cast to long drops any fraction of a
            // second before multiplying.
            final String timeText = DateTimeFormat.forPattern("MMMM d, yyyy 'at' h':'mm aa").print(((long)latestTime) * 1000L);

            ((Activity)getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lastPublishedTimeText.setText(timeText);
                }
            });
        } catch (IOException | JSONException e) {
            // On a read or parse error the last-published text stays as it was.
            e.printStackTrace();
        }
    }

    private void extractIntentExtras() {
        // Returns early without a context; otherwise the cast assumes an Activity.
        if (getContext() == null) return;
        if (((Activity)getContext()).getIntent() != null) {
            Bundle bundle = ((Activity)getContext()).getIntent().getExtras();
            if (bundle != null) {
                try {
                    GuideParams params = new GuideParams(bundle);
                    Guide guide = params.getGuide();
                    // guideId and productIdentifier default to 0 and "" when the bundle holds no
                    // guide.
                    this.guideId = (guide != null) ? guide.getGuideId() : 0;
                    this.productIdentifier = (guide != null) ? guide.getProductIdentifier() : "";
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
