/*
 * Builds the admin screen: a list of guide-action cards taken from the guide's root menu items, a
 * helpful-links list with a support link, and a publish header whose visibility follows the
 * server's publish status. The constructor reads the guide id from the intent, looks up the stored
 * menu items for that id and seeds the purpose map; onFinishInflate then builds the cards from
 * that state. A swipe or refreshPublishState enqueues a status request, and onResponse shows the
 * header only for UPDATES_PENDING and stops the spinner.
 */
package com.sydato.android.admin.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.sydato.android.R;
import com.sydato.android.app.activity.settings.Settings;
import com.sydato.android.admin.util.AdminApi;
import com.sydato.android.admin.util.AdminToolsAction;
import com.sydato.android.admin.util.NotificationAction;
import com.sydato.android.admin.util.PublishStatus;
import com.sydato.android.admin.util.ScheduleAction;
import com.sydato.android.admin.util.SupportAction;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.guide.GuideMenuItem;
import com.sydato.android.model.GuideParams;
import com.sydato.android.persistence.MenuItemsPersistence;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.Guide;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AdminView extends LinearLayout implements SwipeRefreshLayout.OnRefreshListener, Callback<PublishStatus> {

    private LinearLayout guideActionsLayout;
    private View guideActionsHeader;
    private LinearLayout helpfulLinksLayout;
    private View helpfulLinksHeader;
    private SwipeRefreshLayout swipeRefreshLayout;
    private AdminPublishHeaderView publishHeaderView;

    private MenuItemsPersistence menuItemsPersistence;

    private int guideId;
    private String productIdentifier;

    /**
     * Its keys are the only menu purposes that get a card; each value stays false until a card for
     * that purpose is added, so each kind appears at most once.
     */
    private final Map<String, Boolean> supportedMap = new HashMap<>();
    private final Map<String, AdminToolsAction> actionMap = new HashMap<>();

    private final AdminApi api = new Retrofit.Builder()
        .baseUrl(Settings.getHost("https://builder.admin-portal.example/"))
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(AdminApi.class);


    public AdminView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must run before the persistence lookup, which is keyed on guideId; without a guide the
        // lookup uses 0.
        extractIntentExtras();
        // When the shared store is null, menuItemsPersistence stays null and no guide-action cards
        // are built.
        if (Persistence.MENU_ITEMS_PERSISTENCE != null) {
            menuItemsPersistence = Persistence.MENU_ITEMS_PERSISTENCE.get((long) guideId);
        }
        initSupportedMap();
    }


    public void refreshPublishState() {
        // setRefreshing(true) only shows the spinner and does not call the listener, so onRefresh
        // is called directly.
        swipeRefreshLayout.setRefreshing(true);
        onRefresh();
    }

    /**
     * The event uses the GlobalsUtil ids, not this view's guideId.
     */
    public void trackAdminView() {
        AnalyticsTrackerUtil.trackEvent(new TrackerEventBuilder()
                .setEvent("MobileAdminRootView")
                .addProperty("guide_id", GlobalsUtil.GUIDE_ID)
                .addProperty("organization_id", GlobalsUtil.GUIDE_OWNER_ID)
                .build());
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        guideActionsLayout = (LinearLayout) findViewById(R.id.guideActionLayout);
        helpfulLinksLayout = (LinearLayout) findViewById(R.id.helpfulLinksLayout);
        guideActionsHeader = findViewById(R.id.guideActionsHeader);
        helpfulLinksHeader = findViewById(R.id.helpfulLinksHeader);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        publishHeaderView = (AdminPublishHeaderView) findViewById(R.id.publishUpdatesHeader);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Relies on guideId, menuItemsPersistence and supportedMap having been set in the
        // constructor, which runs before inflation finishes.
        createCardsFromMenuItems();
        addHelpfulLink(new SupportAction(getResources().getString(R.string.CONTACT_GUIDEBOOK_SUPPORT), guideId));
        // With the single support link this gives link, then divider.
        addDividersEvery(helpfulLinksLayout);
    }

    private void initSupportedMap() {
        supportedMap.put("Messages", false);
        supportedMap.put("Schedule Track", false);
        supportedMap.put("Schedule", false);
    }

    private void createCardsFromMenuItems() {
        if (menuItemsPersistence != null) {
            List<GuideMenuItem> menuItems = menuItemsPersistence.getRootMenuItems();
            if (menuItems != null) {
                for (GuideMenuItem menuItem : menuItems) {
                    if (menuItem != null && shouldAddToList(menuItem)) {
                        addGuideAction(menuItem);
                    }
                }
            }

            // This runs only when menuItemsPersistence exists; otherwise the header keeps its
            // layout visibility.
            if (guideActionsLayout.getChildCount() == 0) {
                guideActionsHeader.setVisibility(GONE);
            }

            addDividersBetween(guideActionsLayout);
        }
    }

    private void addGuideAction(GuideMenuItem menuItem) {
        AdminToolsAction action = null;
        // getPurpose is non-empty here because shouldAddToList checked it. For root items
        // Schedule, Messages, Schedule Track, Info: Schedule and Messages get cards, Schedule
        // Track is skipped as already true, and Info is not a key.
        if (menuItem.getPurpose().equals("Messages")) {
            action = new NotificationAction(menuItem, getContext().getResources().getString(R.string.SEND_OR_SCHEDULE_NOTIFICATION));
            supportedMap.put(menuItem.getPurpose(), true);
        } else if (menuItem.getPurpose().equals("Schedule") || (menuItem.getPurpose().equals("Schedule Track"))) {
            action = new ScheduleAction(menuItem, getContext().getResources().getString(R.string.EDIT_SCHEDULE));
            // Both schedule keys are marked so Schedule and Schedule Track share one card.
            supportedMap.put("Schedule", true);
            supportedMap.put("Schedule Track", true);
        }

        // The row is inflated without being attached, then added explicitly at the end of the
        // list.
        AdminToolsListItemView listItemView = (AdminToolsListItemView) LayoutInflater.from(getContext()).inflate(R.layout.view_admin_tools_list_item, guideActionsLayout, false);
        listItemView.bindAction(action);
        guideActionsLayout.addView(listItemView);
    }

    // Each inserted divider shifts the following items, hence the doubled index.
    private void addDividersBetween(LinearLayout layout) {
        // For children A, B, C, count is 2: inserting at 1 gives A, D, B, C, then inserting at 3
        // gives A, D, B, D, C. With no children count is -1 and nothing is added.
        int count = layout.getChildCount() - 1;
        for (int x = 0; x < count; x++) {
            layout.addView(LayoutInflater.from(getContext()).inflate(R.layout.keyline_margin_start, layout, false), (x * 2) + 1);
        }
    }

    private void addDividersEvery(LinearLayout layout) {
        // One divider per existing child, placed after it, so the last item is followed by a
        // divider too: L1, L2 becomes L1, D, L2, D.
        int count = layout.getChildCount();
        for (int x = 0; x < count; x++) {
            layout.addView(LayoutInflater.from(getContext()).inflate(R.layout.keyline_margin_start, layout, false), (x * 2) + 1);
        }
    }

    private void addHelpfulLink(AdminToolsAction action) {
        AdminToolsListItemView listItemView = (AdminToolsListItemView) LayoutInflater.from(getContext()).inflate(R.layout.view_admin_tools_list_item, guideActionsLayout, false);
        listItemView.bindAction(action);
        helpfulLinksLayout.addView(listItemView);
    }

    private boolean shouldAddToList(GuideMenuItem menuItem) {
        // The get is unboxed only after isSupported has confirmed the key exists, since && stops
        // at the first false.
        return isSupported(menuItem) && (!supportedMap.get(menuItem.getPurpose()));
    }

    private boolean isSupported(GuideMenuItem menuItem) {
        return !TextUtils.isEmpty(menuItem.getPurpose()) && supportedMap.containsKey(menuItem.getPurpose());
    }

    private void extractIntentExtras() {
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
    public void onResponse(Call<PublishStatus> call, Response<PublishStatus> response) {
        // A null body, which Retrofit gives for non-2xx replies, leaves the header as it was.
        if (response.body() != null) {
            if (response.body().getStatus() == PublishStatus.UPDATES_PENDING) {
                publishHeaderView.setVisibility(VISIBLE);
            } else {
                publishHeaderView.setVisibility(GONE);
            }
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onFailure(Call<PublishStatus> call, Throwable t) {
        // A failed request only stops the spinner; the header keeps its last state.
        swipeRefreshLayout.setRefreshing(false);
        t.printStackTrace();
    }

    @Override
    public void onRefresh() {
        // Sends the same guide id, session data and app id as the publish call; Retrofit delivers
        // the result to onResponse or onFailure on the main thread.
        api.getPublishStatus(
            guideId,
            SessionState.getInstance(getContext()).getData(),
            getResources().getString(R.string.app_id)
        ).enqueue(this);
    }

}
