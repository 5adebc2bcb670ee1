/*
 * Shows one menu item as a tappable card with its title and, when possible, an icon. setItem
 * stores the card, looks up its guide's product identifier and fills the title and icon; the icon
 * is loaded from that guide's bundle. A tap goes through onCardClick to cardClick, which opens
 * folders by a built link and any other item by its own link. Both paths end in navigateToUrl,
 * which resolves the link to an Intent. setItem must run before a tap, since every click path
 * reads the stored card and guide id.
 */
package com.sydato.android.app.activity.menuitem_card;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydato.android.R;
import com.sydato.android.controller.Build;
import com.sydato.android.controller.urilauncher.UriLauncher;
import com.sydato.android.guide.GuideMenuItem;
import com.sydato.android.persistence.GuideBundleFactory;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;
import com.squareup.picasso.Picasso;

/**
 * A menu item as a card: its icon and title; a tap opens the item.
 */
public class MenuItemCardView extends LinearLayout {

    /**
     * Set by setItem; guideId and productIdentifier are derived from it there and read later by
     * the icon and click paths.
     */
    protected MenuItemCard card;
    protected long guideId;
    /**
     * Null when the card's guide is not among the downloaded guides; then no icon is loaded.
     */
    protected String productIdentifier;

    private TextView title;
    private ImageView icon;

    public MenuItemCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        title = (TextView) findViewById(R.id.cardTitle);
        icon = (ImageView) findViewById(R.id.cardIcon);
        // The whole card is the touch target, not just the title or icon.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onCardClick();
            }
        });
    }

    public void setItem(MenuItemCard card) {
        this.card = card;
        guideId = card.getItem().getGuideId();
        // The guide id is narrowed to int for the lookup.
        Guide guide = GuideSet.get().getDownloadedWithId((int) guideId);
        productIdentifier = guide != null ? guide.getProductIdentifier() : null;
        title.setText(card.getTitle());
        // Hidden first, so the icon only shows when setIcon finds both a product identifier and an
        // image name.
        icon.setVisibility(View.GONE);
        setIcon(card);
    }

    protected void setIcon(MenuItemCard card) {
        String image = card.getItem().getImage();
        // Both must be non-empty; the image name is resolved to a file inside the guide's bundle,
        // and Picasso loads it asynchronously into the icon.
        if (!TextUtils.isEmpty(productIdentifier) && !TextUtils.isEmpty(image)) {
            icon.setVisibility(View.VISIBLE);
            Picasso.with(getContext().getApplicationContext())
                    .load(GuideBundleFactory.get(productIdentifier, getContext()).getFileUri(image))
                    .into(icon);
        }
    }

    protected void onCardClick() {
        cardClick();
    }

    /**
     * Opens the card's item: a folder as a folder, anything else by its link.
     */
    protected void cardClick() {
        // The purpose is read from the persisted menu items of this guide, not from the card's own
        // item.
        if (isFolder(card.getId())) {
            navigateToFolder(card.getId());
        } else {
            navigateToUrl(card.getItem().getUrl(), card.getTitle());
        }
    }

    protected boolean isFolder(long id) {
        // Null from getItem, or any purpose but exactly "Folder", counts as not a folder.
        GuideMenuItem item = Persistence.MENU_ITEMS_PERSISTENCE.get(guideId).getItem(id);
        return item != null && "Folder".equals(item.getPurpose());
    }

    protected void navigateToFolder(long id) {
        navigateToUrl("gb://guide/" + guideId + "/folder/" + id, Persistence.MENU_ITEMS_PERSISTENCE.get(guideId).getItem(id).getName());
    }

    protected void navigateToUrl(String url, String name) {
        try {
            // The name goes along as the "title" extra for the opened screen.
            Intent intent = UriLauncher.getIntent(url, getContext()).putExtra("title", name);
            getContext().startActivity(intent);
        } catch (UriLauncher.LauncherNotFoundException e) {
            // A link with no matching launcher shows the not-supported text as a long toast
            // instead of opening anything.
            Toast.makeText(getContext(), Build.getStringModNotSupported(getContext()), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Null when the item has no link or the link lacks the key; e.g. "...?display=low" with key
     * "display" gives "low".
     */
    protected String getMenuItemParameter(GuideMenuItem item, String key) {
        return item.getUrl() != null ? Uri.parse(item.getUrl()).getQueryParameter(key) : null;
    }
}
