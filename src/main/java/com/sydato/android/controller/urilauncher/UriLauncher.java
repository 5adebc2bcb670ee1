package com.sydato.android.controller.urilauncher;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sydato.android.app.activity.GuideModuleActivity;
import com.sydato.android.app.activity.LaunchActivity;
import com.sydato.android.app.activity.MessageActivity;
import com.sydato.android.app.activity.PoiDetailsActivity;
import com.sydato.android.app.activity.ScheduleActivity;
import com.sydato.android.app.activity.WebViewActivity;
import com.sydato.android.app.activity.attendees.AttendeesActivity;
import com.sydato.android.app.activity.guide.container.ContainerActivity;
import com.sydato.android.app.activity.messaging.MessagingActivity;
import com.sydato.android.app.activity.photos.GalleryActivity;
import com.sydato.android.guide.GuideMenuItem;
import com.sydato.android.model.GuideParams;
import com.sydato.android.persistence.MenuItemsPersistence;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.util.ScheduleUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens a link: a guide's module in its screen, a web page inside the app, and anything else in
 * the app that the system picks for it.
 */
public class UriLauncher {

    public static class LauncherNotFoundException extends RuntimeException {
        LauncherNotFoundException(String url) {
            super("no screen for " + url);
        }
    }

    public static void launch(String url, Context context) {
        launch(url, context, null);
    }

    /**
     * Opens the link of a menu item or card, its name handed on as the extra "title".
     */
    public static void launch(String url, Context context, String title) {
        Intent intent = getIntent(url, context);
        if (title != null) {
            intent.putExtra("title", title);
        }
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * A guide link whose module has no screen throws LauncherNotFoundException; "gb://" alone
     * opens the app.
     */
    public static Intent getIntent(String url, Context context) {
        Uri uri = Uri.parse(url);
        if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            return new Intent(context, WebViewActivity.class).putExtra("url", url);
        }
        if (!"gb".equals(uri.getScheme())) {
            return new Intent(Intent.ACTION_VIEW, uri);
        }
        if (uri.getHost() == null || uri.getHost().isEmpty()) {
            return new Intent(context, LaunchActivity.class);
        }
        GuideUri guideUri;
        try {
            guideUri = new GuideUriParser(url, context).parse();
        } catch (GuideUriParser.ParseException e) {
            throw new LauncherNotFoundException(url);
        }
        if (FragmentResolver.canResolve(url, context)) {
            return guideIntent(context, GuideModuleActivity.class, guideUri).putExtra("url", url);
        }
        GuideUri.Module module = guideUri.getModule();
        switch (module != null ? module.getName() : "") {
            case "":
                // As goHome opens it: an open guide screen of this guide goes to its home item.
                return guideIntent(context, ContainerActivity.class, guideUri)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            case "schedule":
                Intent schedule = guideIntent(context, ScheduleActivity.class, guideUri);
                for (String name : uri.getQueryParameterNames()) {
                    schedule.putExtra(name, uri.getQueryParameter(name));
                }
                // The menu item whose link this is decides whether the My Schedule toggle shows.
                MenuItemsPersistence menu = Persistence.MENU_ITEMS_PERSISTENCE.get(guideUri.guideId);
                List<GuideMenuItem> items = menu != null ? menu.getRootMenuItems() : new ArrayList<GuideMenuItem>();
                for (GuideMenuItem item : items) {
                    if (url.equals(item.getUrl())) {
                        schedule.putExtra("enableMyScheduleToggle", String.valueOf(ScheduleUtil.shouldEnableScheduleToggle(item, items)));
                    }
                }
                return schedule;
            case "attendees":
                return guideIntent(context, AttendeesActivity.class, guideUri);
            case "conversations":
                return guideIntent(context, MessagingActivity.class, guideUri);
            case "messages":
                return guideIntent(context, MessageActivity.class, guideUri).putExtra("i", guideUri.getParameter("i"));
            case "album":
                return guideIntent(context, GalleryActivity.class, guideUri)
                        .putExtra(GalleryActivity.ALBUM_ID, (int) module.getId())
                        .putExtra(GalleryActivity.IS_USER_IN_GALLERY, true);
            case "poi":
                return guideIntent(context, PoiDetailsActivity.class, guideUri)
                        .putExtra("id", Long.parseLong(guideUri.getParameter("id")));
            default:
                throw new LauncherNotFoundException(url);
        }
    }

    private static Intent guideIntent(Context context, Class<?> screen, GuideUri guideUri) {
        Intent intent = new Intent(context, screen);
        new GuideParams(guideUri.guideId).setAsExtras(intent);
        return intent;
    }
}
