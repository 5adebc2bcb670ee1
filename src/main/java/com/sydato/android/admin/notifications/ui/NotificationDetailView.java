/*
 * Shows one notification taken from the hosting activity's intent extras and lets the admin delete
 * it through a REST call. The constructor builds the Retrofit API and reads the extras before
 * inflation finishes, so onFinishInflate can fill the title, message and send time from the
 * notification field. Deleting asks for confirmation, shows the loading overlay and enqueues the
 * request with this view as its callback. onResponse finishes the activity on success and
 * otherwise routes to onFailure, which hides the overlay and shows a snackbar.
 */
package com.sydato.android.admin.notifications.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.activity.settings.Settings;
import com.sydato.android.admin.notifications.util.Notification;
import com.sydato.android.admin.notifications.util.NotificationApi;
import com.sydato.android.model.GuideParams;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.Guide;

import okhttp3.ResponseBody;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NotificationDetailView extends FrameLayout implements Callback<ResponseBody> {

    private Notification notification;
    private int guideId;
    private Guide guide;

    private TextView title;
    private TextView message;
    private TextView sentAtTime;
    private View delete;
    private View loadingOverlay;

    /**
     * Joda pattern in which the quoted slash, at-sign and colon are literal, aa is the AM/PM
     * marker and zzz the short zone name, so output reads month/day/year @ hour:minute, then
     * marker and zone.
     */
    private DateTimeFormatter formatter = DateTimeFormat.forPattern("MM'/'dd'/'yyyy '@' h':'mmaa zzz");

    private NotificationApi api;

    public NotificationDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);

        api = new Retrofit.Builder()
                .baseUrl(Settings.getHost("https://admin.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(NotificationApi.class);

        // Runs in the constructor, before onFinishInflate, so notification is already set when the
        // text views are filled.
        extractIntentExtras();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.title = (TextView) findViewById(R.id.title);
        this.message = (TextView) findViewById(R.id.message);
        this.sentAtTime = (TextView) findViewById(R.id.sentAtTime);
        this.delete = findViewById(R.id.delete);
        this.loadingOverlay = findViewById(R.id.loadingOverlay);

        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(getContext())
                        .setMessage(R.string.DELETE_NOTIFICATION_CONFIRM_MESSAGE)
                        .setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // Shown before the request is sent; onResponse or onFailure hide
                                // it again.
                                loadingOverlay.setVisibility(View.VISIBLE);

                                if (notification != null) {
                                    // Sends the notification id, the session data from
                                    // SessionState and the app_id string resource; this view is
                                    // the Retrofit callback, so the result arrives in onResponse
                                    // or onFailure.
                                    api.deleteNotification(notification.getId(), SessionState.getInstance(getContext()).getData(), getResources().getString(R.string.app_id)).enqueue(NotificationDetailView.this);
                                }
                            }
                        })
                        .setNegativeButton(R.string.NO, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create().show();
            }
        });

        if (notification != null) {
            title.setText(notification.getTitle());
            message.setText(notification.getMessage());

            // The send time is shown only when a global guide with a summary exists, because the
            // summary's dateTimeZone is the zone that the parsed scheduled send time is converted
            // to before formatting.
            if (GlobalsUtil.GUIDE != null && GlobalsUtil.GUIDE.getSummary() != null) {
                sentAtTime.setText(formatter.print(DateTime.parse(notification.getScheduledSendTime()).toDateTime(GlobalsUtil.GUIDE.getSummary().dateTimeZone)));
            }
        }
    }

    private void extractIntentExtras() {
        // Casts the context to Activity, so this view must be inflated with an activity context.
        if (((Activity)getContext()).getIntent() != null) {

            Bundle extras = ((Activity)getContext()).getIntent().getExtras();

            if (extras != null) {
                // A RuntimeException from GuideParams or the parcelable read is printed and
                // swallowed, and any field not yet assigned keeps its default of null or 0.
                try {
                    GuideParams guideParams = new GuideParams(extras);
                    this.guide = guideParams.getGuide();
                    // guideId is 0 when the extras carry no guide.
                    this.guideId = guide != null ? guide.getGuideId() : 0;
                    this.notification = (Notification) extras.getParcelable("notification");
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // Hidden for both outcomes before choosing between finishing and reporting failure.
        loadingOverlay.setVisibility(GONE);

        if (response.isSuccessful()) {
            ((Activity) getContext()).finish();
        } else {
            // A non-2xx response is treated like a network failure; onFailure gets a null
            // throwable and does not read it.
            onFailure(call, null);
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        loadingOverlay.setVisibility(GONE);
        Snackbar.make(this, R.string.NOTIFICATION_DELETE_FAILED, Snackbar.LENGTH_SHORT).show();
    }
}
