/*
 * Loads a guide's notifications page by page from the REST API and fills the adapter with two
 * sections, scheduled and sent. refresh starts a new load and tells the listener that loading has
 * begun. Each response appends its items and, when there is a next-page URL, enqueues that page,
 * so every page is chained through the same callback. currentCall holds the most recent request,
 * and responses or failures from any other call are ignored, which keeps pages of an older load
 * out of a newer one.
 */
package com.sydato.android.admin.notifications.ui;

import android.content.Context;
import android.text.TextUtils;

import com.sydato.android.R;
import com.sydato.android.app.activity.settings.Settings;
import com.sydato.android.admin.notifications.util.Notification;
import com.sydato.android.admin.notifications.util.NotificationApi;
import com.sydato.android.rest.model.PaginatedResponse;
import com.sydato.android.ui.recyclerview.BindableHeaderRecyclerViewAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NotificationListAdapter extends BindableHeaderRecyclerViewAdapter<NotificationListItemView, Notification> implements Callback<PaginatedResponse<Notification>> {

    private final Context context;
    private final NotificationApi api;
    private final long guideId;
    private final String jwt;
    private final RefreshListener listener;
    /**
     * The call of the current load's latest page; a page of an earlier load that answers after a
     * refresh is dropped.
     */
    private Call<PaginatedResponse<Notification>> currentCall;

    /**
     * Starts the first load during construction, so the listener hears that loading began before
     * the caller gets the adapter back.
     */
    public NotificationListAdapter(Context context, long guideId, String jwt, final RefreshListener listener) {

        super(R.layout.view_admin_notification_list_item, R.layout.view_component_row_header);

        this.context = context;
        this.guideId = guideId;
        this.jwt = jwt;
        this.listener =listener;

        this.api = new Retrofit.Builder()
                .baseUrl(Settings.getHost("https://admin.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(NotificationApi.class);

        refresh();
    }

    public void refresh() {
        // Replacing currentCall here makes any in-flight page of an earlier load stale, so
        // onResponse drops its answer.
        currentCall = api.getNotifications(guideId, jwt, context.getResources().getString(R.string.app_id));
        currentCall.enqueue(this);

        if (listener != null) {
            listener.onRefresh(true);
        }
    }

    @Override
    public void onResponse(Call<PaginatedResponse<Notification>> call, Response<PaginatedResponse<Notification>> response) {
        if (call != currentCall) {
            return;
        }
        // onRefresh(false) is sent for each accepted page, even one that chains a further request,
        // so the listener sees loading end after the first page.
        if (listener != null) {
            listener.onRefresh(false);
        }

        if (response.body() != null) {

            // A page with an empty or null previous URL is the first page of a load. Only then are
            // old items cleared and the two headers added, in the order that the section indexes
            // below rely on.
            boolean isFirstResponse = TextUtils.isEmpty(response.body().getPrevious());

            if (isFirstResponse) {
                clear();

                addSectionHeader(context.getResources().getString(R.string.SCHEDULED));
                addSectionHeader(context.getResources().getString(R.string.SENT));
            }

            for (Notification notification : response.body().getResults()) {
                // Section 0 is the SCHEDULED header added first and section 1 is the SENT header,
                // so a notification whose isSent is true goes under SENT.
                addItem(notification.isSent() ? 1 : 0, notification);
            }

            if (response.body().getNext() != null) {
                // The next URL is passed as it stands; the new call becomes currentCall so that
                // its answer is accepted.
                currentCall = api.getNotifications(response.body().getNext(), jwt, context.getResources().getString(R.string.app_id));
                currentCall.enqueue(this);
            }
        }
    }

    @Override
    public void onFailure(Call<PaginatedResponse<Notification>> call, Throwable t) {
        // Stale failures are ignored in the same way as stale responses.
        if (call != currentCall) {
            return;
        }
        if (listener != null) {
            listener.onRefresh(false);
        }
        t.printStackTrace();
    }

    public interface RefreshListener {
        void onRefresh(boolean isLoading);
    }
}
