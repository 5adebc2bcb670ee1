/*
 * Lays out a guide's drawer menu and content area, and swaps the content fragment to match the
 * selected menu item. On attach it loads the guide's menu persistence, wires the MenuView to
 * itself and registers on the EventBus; on detach it cancels the pending commit and unregisters.
 * Picking a selectable item records it as current, then posts a delayed fragment commit and title
 * refresh; other items open outside the content area. Back presses rewind the menu history, and a
 * GoHome event selects the home item.
 */
package com.sydato.android.app.activity.guide.container;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.sydato.android.R;
import com.sydato.android.activity.ActivityDelegate;
import com.sydato.android.app.activity.guide.container.menu.MenuItemsView;
import com.sydato.android.app.activity.guide.container.menu.MenuView;
import com.sydato.android.app.fragment.PlaceholderFragment;
import com.sydato.android.controller.Build;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.controller.urilauncher.FragmentResolver;
import com.sydato.android.controller.urilauncher.GuideUri;
import com.sydato.android.controller.urilauncher.GuideUriParser;
import com.sydato.android.controller.urilauncher.UriLauncher;
import com.sydato.android.guide.GuideMenuItem;
import com.sydato.android.persistence.MenuItemsPersistence;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.ui.view.TitleView;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.IntentUtils;

import java.util.ArrayList;
import java.util.List;

public class ContainerView extends LinearLayout implements MenuItemsView.ItemListener {

    private static final int CONTENT_RESOURCE = R.id.content;
    /**
     * Static, so every ContainerView writes to one log of recent fragment messages, which is
     * attached to the crash report when a commit fails.
     */
    private static final TransactionDebug DEBUG = new TransactionDebug();

    private long guideId;
    private MenuItemsPersistence menuItemsPersistence;
    private TitleView titleView;
    private MenuView menuView;
    private final ContainerActivity activity;
    /**
     * The most recently posted commit, kept so it can be cancelled on detach.
     */
    private CommitTransaction transactionRunnable;


    /**
     * Registered with the activity in the constructor. When previousItem() steps back in the menu
     * history, the folder, content and title are redrawn, and true is returned so the activity
     * does not also handle the press.
     */
    private final ActivityDelegate activityObserver = new ActivityDelegate.Observer() {
        @Override
        public boolean onBackPressed() {
            boolean override = false;
            if (shouldHandleBackPress() && menuItemsPersistence.previousItem()) {
                menuView.refreshFolder();
                showCurrentFragment();
                titleView.refresh();
                override = true; // menu was rewound, so don't call the super's activity handler
            } else {
                override = super.onBackPressed();
            }
            return override;
        }
    };

    /**
     * Called by the EventBus on the main thread for a GoHome posted by
     * ContainerActivity.onNewIntent. A home id of 0 means there is no home item, and nothing
     * changes when the current item is already home, e.g. home 5 with current 5.
     */
    public void onEventMainThread(ContainerActivity.GoHome event) {
        long goHomeId = menuItemsPersistence.getHomeId();
        if (goHomeId != 0L) {
            GuideMenuItem currentItem = menuItemsPersistence.getCurrentItem();
            if (currentItem == null || currentItem.getId().longValue() != goHomeId) {
                onItemClicked(goHomeId);
            }
        }
    }

    @Override
    public void onItemClicked(long menuItemId) {
        GuideMenuItem menuItem = menuItemsPersistence.getItem(menuItemId);
        // Selectable items are shown in the content area; the others go to an external app or the
        // URI launcher.
        if (menuItemsPersistence.isSelectable(getContext(), menuItem)) {
            handleSelectableItem(menuItemId);
        } else {
            handleNonSelectableItem(menuItemId);
        }
    }

    /**
     * The context must be a ContainerActivity, or the cast throws.
     */
    public ContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.activity = (ContainerActivity) context;
        this.activity.activityObservable.register(this.activityObserver);
    }

    protected void handleSelectableItem(long menuItemId) {
        GuideMenuItem currentMenuItem = menuItemsPersistence.getCurrentItem();
        // Picking the item that is already current does nothing, so its fragment is not rebuilt.
        if (currentMenuItem == null || currentMenuItem.getId().longValue() != menuItemId) {
            menuItemsPersistence.setCurrentItem(menuItemId);
            menuView.refreshItems();
            setFragment(menuItemId);
        }
    }

    /**
     * A subclass can return false to leave every back press to the activity.
     */
    protected boolean shouldHandleBackPress() {
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DEBUG.log(this, "ATTACHED TO WINDOW");
        // These fields are set on attach, so they stay unset until the view is first attached.
        guideId = this.activity.guideId;
        menuItemsPersistence = Persistence.MENU_ITEMS_PERSISTENCE.get(guideId);
        titleView = TitleView.create(activity);
        menuView = (MenuView)findViewById(R.id.scroll_view);
        menuView.setItemListener(this);
        // After a configuration change the fragment manager may already hold a content fragment,
        // so it is not replaced, and only its title is shown again.
        if (!fragmentSet()) {
            showCurrentFragment();
        } else {
            titleView.refresh();
        }
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        DEBUG.log(this, "DETACHED FROM WINDOW");
        super.onDetachedFromWindow();
        // Marks the latest posted commit cancelled, so when it runs it leaves the fragment manager
        // alone after the view has left its window.
        if (transactionRunnable != null) {
            transactionRunnable.cancel();
        }
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    private boolean fragmentSet() {
        return activity.getSupportFragmentManager().findFragmentById(CONTENT_RESOURCE) != null;
    }

    private void handleNonSelectableItem(long id) {
        GuideMenuItem menuItem = menuItemsPersistence.getItem(id);
        if (menuItem != null) {
            String url = menuItem.getUrl();

            // The YouTube app is tried first; if that launch reports failure, the checks below
            // still run.
            if (IntentUtils.shouldLaunchWithYoutubeApp(getContext(), menuItem)) {
                if (IntentUtils.launchWithYoutubeApp(getContext(), menuItem)) {
                    return;
                }
            }

            // open with the Google Plus app if possible
            if (IntentUtils.shouldLaunchWithGooglePlusApp(menuItem)) {
                IntentUtils.launchWithGooglePlusApp(getContext(), menuItem);
            } else {
                launchDefaultBehavior(url, menuItem.getName());
            }
        }
    }

    /**
     * Any exception from the launcher shows the app's not-supported message as a long toast.
     */
    private void launchDefaultBehavior(String url, String name) {
        try {
            UriLauncher.launch(url, getContext(), name);
        } catch (Exception e) {
            Toast.makeText(getContext(), Build.getStringModNotSupported(getContext()), Toast.LENGTH_LONG).show();
        }
    }

    private void showCurrentFragment() {
        GuideMenuItem currentItem = menuItemsPersistence.getCurrentItem();
        // With no current item the id is 0; CommitTransaction shows a placeholder when no menu
        // item is found for an id.
        long id = currentItem == null ? 0 : currentItem.getId();
        setFragment(id);
    }

    private void setFragment(long id) {
        DEBUG.log(this, "SET FRAGMENT: " + id);
        transactionRunnable = new CommitTransaction(id);
        // The commit waits 250 ms and the title refresh 251 ms on the same view's queue, so the
        // title is refreshed after the commit task has run.
        this.postDelayed(transactionRunnable, 250L);
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                titleView.refresh();
            }
        }, 251L);
        trackEvent(id);
    }

    private void trackEvent(long id) {
        String type = "";
        String purpose = "";
        // Reports the current item, which handleSelectableItem and showCurrentFragment have set to
        // id. The type is the name of the last module in the item's parsed URL and stays empty
        // when parsing fails.
        GuideMenuItem item = menuItemsPersistence.getCurrentItem();

        if (item != null) {
            purpose = item.getPurpose();
            try {
                GuideUri gu = new GuideUriParser(item.getUrl(), getContext()).parse();
                type = gu.modules[gu.modules.length-1].getName();
            } catch (GuideUriParser.ParseException e) {
                e.printStackTrace();
            }
        }

        AnalyticsTrackerUtil.trackEvent(new TrackerEventBuilder()
                .setEvent("GuideMenuItemLaunch")
                .addProperty("menuitem_id", id)
                .addProperty("menuitem_type", type)
                .addProperty("menuitem_purpose", purpose)
                .addProperty("guide_id", guideId)
                .addProperty("context", "drawer").build(),
                GlobalsUtil.GUIDE_OWNER_ID);
    }

    /**
     * A delayed fragment swap that can be cancelled before it runs.
     */
    private class CommitTransaction implements Runnable {

        private final long itemId;

        private boolean cancelled = false;

        private CommitTransaction(long itemId) {
            this.itemId = itemId;
        }

        public void cancel() {
            cancelled = true;
        }

        @Override public void run() {
            DEBUG.log(ContainerView.this, "COMMIT FRAGMENT: " + itemId + ", CANCELLED: " + cancelled);
            if (!cancelled) {
                GuideMenuItem menuItem = menuItemsPersistence.getItem(itemId);
                Fragment fragment = null;
                // A missing item, an unresolvable URL or a resolver that returns null all end in a
                // PlaceholderFragment.
                if (menuItem == null) {
                    fragment = PlaceholderFragment.create((int)guideId);
                } else if (FragmentResolver.canResolve(menuItem.getUrl(), getContext())) {
                    fragment = FragmentResolver.resolve(menuItem.getUrl(), getContext(), (int) guideId, menuItem.getName());
                }
                fragment = fragment == null ? PlaceholderFragment.create((int)guideId) : fragment;
                FragmentTransaction transaction = activity.getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.fade_in_fast, R.anim.fade_out_fast)
                        .replace(CONTENT_RESOURCE, fragment);
                // An IllegalStateException from commit, as thrown once the activity has saved its
                // state, is reported with the recent debug log instead of crashing.
                try {
                    transaction.commit();
                } catch (IllegalStateException e) {
                    Crashlytics.setString("TRANSACTION DEBUG", DEBUG.toString());
                    Crashlytics.logException(e);
                }
            }
        }
    }

    /**
     * Keeps the last LOG_LIMIT messages, each prefixed with the view's toString; e.g. the 21st
     * message drops the oldest, so 20 remain.
     */
    private static class TransactionDebug {
        private static final int LOG_LIMIT = 20;
        private final List<String> cache = new ArrayList<String>();
        void log(ContainerView view, String message) {
            cache.add(view + ": " + message);
            while (cache.size() > LOG_LIMIT) {
                cache.remove(0);
            }
        }
        @Override public String toString() {
            return cache.toString();
        }
    }

}
