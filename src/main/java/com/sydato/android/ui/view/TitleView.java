/*
 * Sets a ContainerActivity's action bar title to the current menu item of its guide, falling back
 * to the downloaded guide's name and then to empty text. refresh does nothing when there is no
 * action bar.
 */
package com.sydato.android.ui.view;

import com.sydato.android.app.activity.guide.container.ContainerActivity;
import com.sydato.android.guide.GuideMenuItem;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;

/**
 * The title of a guide's screen: the current menu item's name, else the guide's name.
 */
public class TitleView {

    private final ContainerActivity activity;

    private TitleView(ContainerActivity activity) {
        this.activity = activity;
    }

    public static TitleView create(ContainerActivity activity) {
        return new TitleView(activity);
    }

    public void refresh() {
        if (activity.getSupportActionBar() == null) {
            return;
        }
        GuideMenuItem item = Persistence.MENU_ITEMS_PERSISTENCE.get(activity.guideId).getCurrentItem();
        // Null when the guide is not among the downloaded ones, which gives an empty title if
        // there is no current item either.
        Guide guide = GuideSet.get().getDownloadedWithId((int) activity.guideId);
        activity.getSupportActionBar().setTitle(item != null ? item.getName() : guide != null ? guide.getName() : "");
    }
}
