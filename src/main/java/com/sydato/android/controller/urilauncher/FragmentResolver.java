package com.sydato.android.controller.urilauncher;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sydato.android.admin.ui.AdminFragment;
import com.sydato.android.app.fragment.FolderFragment;
import com.sydato.android.app.fragment.GuideFragment;
import com.sydato.android.app.fragment.PoiListFragment;
import com.sydato.android.feed.ui.FullFeedFragment;

/**
 * The guide modules that are shown as a fragment inside a guide's screen: the feed, folders of
 * menu items, lists of points of interest and the admin tools.
 */
public class FragmentResolver {

    public static boolean canResolve(String url, Context context) {
        return makeFragment(url, context) != null;
    }

    /**
     * The fragment gets the guide id, the title and the link as its arguments; null when the link
     * names no such module.
     */
    public static Fragment resolve(String url, Context context, int guideId, String title) {
        Fragment fragment = makeFragment(url, context);
        if (fragment != null) {
            Bundle arguments = new Bundle();
            arguments.putInt(GuideFragment.GUIDE_ID, guideId);
            arguments.putString(GuideFragment.TITLE, title);
            arguments.putString(GuideFragment.URL, url);
            fragment.setArguments(arguments);
        }
        return fragment;
    }

    private static Fragment makeFragment(String url, Context context) {
        GuideUri.Module module;
        try {
            module = new GuideUriParser(url, context).parse().getModule();
        } catch (GuideUriParser.ParseException e) {
            return null;
        }
        String name = module != null ? module.getName() : "";
        switch (name) {
            case "feed":
                return new FullFeedFragment();
            case "folder":
                return new FolderFragment();
            case "list":
                return new PoiListFragment();
            case "admin":
                return new AdminFragment();
            default:
                return null;
        }
    }
}
