/*
 * Builds a column of cards for the menu items directly under one folder of a guide. The folder id
 * is parsed from the fragment's url. Its children are then queried from the guide's database
 * session, ordered by Rank. Each child gets a card layout chosen by its purpose and is filled with
 * a MenuItemCard.
 */
package com.sydato.android.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.app.activity.menuitem_card.MenuItemCard;
import com.sydato.android.app.activity.menuitem_card.MenuItemCardView;
import com.sydato.android.controller.urilauncher.GuideUriParser;
import com.sydato.android.guide.GuideMenuItem;
import com.sydato.android.guide.GuideMenuItemDao;
import com.sydato.android.persistence.Persistence;

/**
 * The menu items of a folder, gb://guide/{guideId}/folder/{menuItemId}, as cards in rank order:
 * folders and custom lists show a few of their contents.
 */
public class FolderFragment extends GuideFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_folder, container, false);
        ViewGroup cards = (ViewGroup) view.findViewById(R.id.cards);
        long folderId;
        try {
            // An url that cannot be parsed gives the bare layout with no cards.
            folderId = new GuideUriParser(getUrl(), getContext()).parse().getModule().getId();
        } catch (GuideUriParser.ParseException e) {
            return view;
        }
        for (GuideMenuItem item : Persistence.GUIDE_SESSION.get(getGuideId()).getGuideMenuItemDao().queryBuilder()
                .where(GuideMenuItemDao.Properties.ParentId.eq(folderId))
                .orderAsc(GuideMenuItemDao.Properties.Rank)
                .list()) {
            // "Folder" and "Custom List" get their own card layouts; any other purpose, null
            // included, gets the plain card, since equals is called on the constant.
            int layout = "Folder".equals(item.getPurpose()) ? R.layout.item_menuitem_card_folder
                    : "Custom List".equals(item.getPurpose()) ? R.layout.item_menuitem_card_custom_list
                    : R.layout.item_menuitem_card;
            // The card is inflated without being attached, so it takes layout params from cards
            // and the returned view is the card itself for the cast; addView then attaches it.
            MenuItemCardView card = (MenuItemCardView) inflater.inflate(layout, cards, false);
            card.setItem(new MenuItemCard(item));
            cards.addView(card);
        }
        return view;
    }
}
