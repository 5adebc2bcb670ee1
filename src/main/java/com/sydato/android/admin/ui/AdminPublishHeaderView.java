/*
 * A header bar that, when tapped, asks the admin API to publish the current guide and hides itself
 * once the request succeeds. The guide id comes from the launching Activity's intent extras in the
 * constructor, and the session data and app id are added when the request is built. A loading
 * overlay covers the bar from the tap until either Retrofit callback runs. Whether the bar is
 * shown at all is decided by AdminView from the server's publish status.
 */
package com.sydato.android.admin.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.activity.settings.Settings;
import com.sydato.android.admin.util.AdminApi;
import com.sydato.android.model.GuideParams;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.util.Guide;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AdminPublishHeaderView extends FrameLayout implements View.OnClickListener, Callback<ResponseBody> {
    /**
     * Each instance builds its own client; calls are typed to the raw ResponseBody, so only the
     * HTTP status of a publish is looked at.
     */
    private final AdminApi api = new Retrofit.Builder()
        .baseUrl(Settings.getHost("https://builder.admin-portal.example/"))
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(AdminApi.class);

    private View action;
    private View loadingOverlay;
    private TextView message;

    /**
     * Stays 0 when there are no extras, no guide, or parsing throws.
     */
    private int guideId;
    private String productIdentifier;


    public AdminPublishHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The intent is read only at run time, not in the layout editor's preview.
        if (!isInEditMode()) {
            extractIntentExtras();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        action = findViewById(R.id.action);
        action.setOnClickListener(this);
        loadingOverlay = findViewById(R.id.loadingOverlay);
        message = (TextView) findViewById(R.id.message);
    }

    @Override
    public void onClick(View v) {
        // The overlay stays visible until onResponse or onFailure hides it.
        loadingOverlay.setVisibility(VISIBLE);
        api.publish(
            guideId,
            SessionState.getInstance(getContext()).getData(),
            getResources().getString(R.string.app_id)
        ).enqueue(this);
    }

    private void extractIntentExtras() {
        // The context is cast to Activity to reach its intent; GuideParams turns the extras bundle
        // into a Guide.
        if (getContext() != null && ((Activity)getContext()).getIntent() != null) {
            Bundle extras = ((Activity)getContext()).getIntent().getExtras();
            if (extras != null) {
                try {
                    Guide guide = new GuideParams(extras).getGuide();
                    guideId = guide != null ? guide.getGuideId() : 0;
                    productIdentifier = guide != null ? guide.getProductIdentifier() : "";
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        loadingOverlay.setVisibility(GONE);
        // On a 2xx reply the whole header is hidden, because nothing is left to publish; any other
        // status keeps it visible and shows a dismiss-only dialog.
        if (response.isSuccessful()) {
            setVisibility(GONE);
        } else {
            new AlertDialog.Builder(getContext())
                .setTitle(R.string.UNABLE_TO_PUBLISH_TITLE)
                .setMessage(R.string.UNABLE_TO_PUBLISH_MESSAGE)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        // A network failure only removes the overlay, with no message, so the header stays in
        // place for another tap.
        loadingOverlay.setVisibility(GONE);
    }
}
