/*
 * Shows a menu-item card that previews the child entries of a folder. Low display mode keeps the
 * plain card with its icon, selector background and card click, and hides the list and the
 * view-more label. Medium and high modes query up to three children of the card's menu item in
 * rank order and inflate a basic row for each, adding the child's image only in high mode. Tapping
 * a row opens the child as a folder when isFolder says so, and its URL otherwise; the view-more
 * label calls cardClick.
 */
package com.sydato.android.app.activity.menuitem_card;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.guide.GuideMenuItem;
import com.sydato.android.guide.GuideMenuItemDao;
import com.sydato.android.persistence.GuideBundleFactory;
import com.sydato.android.persistence.Persistence;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FolderCardView extends MenuItemCardView {

    private TextView viewMore;
    private View selectorBackground;
    private ViewGroup listContainer;
    private LayoutInflater inflater;

    public FolderCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void setItem(MenuItemCard card) {
        // A null card is ignored and the view keeps its previous content.
        if (card != null) {
            super.setItem(card);
            setListItems(card);
            setViewMoreText(card);
            setSelectorBackground(card);
        }
    }

    @Override
    protected void setIcon(MenuItemCard card) {
        // Only low cards go through the inherited icon setup.
        if (card.isDisplayTypeLow()) {
            super.setIcon(card);
        }
    }

    @Override
    protected void onCardClick() {
        // Medium and high cards skip the card-level click; their rows and the view-more label take
        // the taps.
        if (card.isDisplayTypeLow()) {
            super.onCardClick();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        viewMore = (TextView) findViewById(R.id.viewMore);
        listContainer = (ViewGroup) findViewById(R.id.listContainerView);
        selectorBackground = findViewById(R.id.selectorBackground);
        viewMore.setOnClickListener(viewMoreClickListener);
    }

    private OnClickListener viewMoreClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            cardClick();
        }
    };

    private void setSelectorBackground(MenuItemCard card) {

        selectorBackground.setVisibility(card.isDisplayTypeLow() ? View.VISIBLE : View.GONE);
    }

    private void setViewMoreText(MenuItemCard card) {
        String cardContent = card.getTitle();
        // High mode puts the card title into the VIEW_ALL_CARD_CONTENT format; medium uses
        // VIEW_MORE, and low hides the label.
        String viewMoreText = card.isDisplayTypeHigh() ?
                getResources().getString(R.string.VIEW_ALL_CARD_CONTENT, cardContent) :
                getResources().getString(R.string.VIEW_MORE);
        viewMore.setVisibility(card.isDisplayTypeLow() ? View.GONE : View.VISIBLE);
        viewMore.setText(viewMoreText);
    }

    private void setListItems(MenuItemCard card) {
        // In low mode no rows are built, and the rows of an earlier item are hidden.
        listContainer.setVisibility(card.isDisplayTypeLow() ? View.GONE : View.VISIBLE);
        if (!card.isDisplayTypeLow()) {
            long id = card.getId();
            GuideMenuItem guideMenuItem =
                    Persistence.MENU_ITEMS_PERSISTENCE.get(guideId).getItem(id);
            // If the card's menu item is not found, the rows of an earlier item stay in place.
            if (guideMenuItem != null) {
                List<GuideMenuItem> model = createCardContent(guideMenuItem, card);

                // Cleared before adding so a reused view does not stack rows from earlier items.
                listContainer.removeAllViews();
                for (int i = 0; i < model.size(); i++) {
                    GuideMenuItem item = model.get(i);
                    addItem(item, card);
                }
            }
        }
    }

    private void addItem(final GuideMenuItem item, final MenuItemCard card) {
        View view = createItemView();
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The folder check runs when the row is tapped, using the child's own id.
                if(isFolder(item.getId())) {
                    navigateToFolder(item.getId());
                } else {
                    navigateToUrl(item.getUrl(), item.getName());
                }
            }
        });

        TextView itemName = (TextView) view.findViewById(R.id.name);
        ImageView imageIcon = (ImageView) view.findViewById(R.id.imageIcon);
        // Every row shows the name; only high cards add the child's image, and passing null hides
        // the image view.
        boolean showImageIcon = card.isDisplayTypeHigh();

        setName(itemName, item.getName());
        setImageIcon(imageIcon, showImageIcon ? item.getImage() : null);

        listContainer.addView(view);
    }
    
    private View createItemView() {
        return inflater.inflate(R.layout.item_menuitem_card_basic_list_item, null);
    }

    /**
     * Children are the items of the same guide whose parent id is the card's menu item id, lowest
     * rank first, with the limit fixed at three in every display mode.
     */
    private List<GuideMenuItem> createCardContent(GuideMenuItem menuItem, MenuItemCard card) {
        long parentId = menuItem.getId();
        return Persistence.GUIDE_SESSION.get(guideId)
                        .getGuideMenuItemDao()
                        .queryBuilder()
                        .where(GuideMenuItemDao.Properties.GuideId.eq(guideId),
                                GuideMenuItemDao.Properties.ParentId.eq(parentId))
                        .orderAsc(GuideMenuItemDao.Properties.Rank)
                        .limit(3)
                        .list();
    }

    private void setName(TextView itemNameView, String name) {
        if (itemNameView != null) {
            itemNameView.setText(name);
            int visibility = TextUtils.isEmpty(name) ? View.GONE : View.VISIBLE;
            itemNameView.setVisibility(visibility);
        }
    }
    
    /**
     * Loads the named file from the guide bundle for productIdentifier, fitted and center-cropped
     * with a transparent placeholder; a null or empty name hides the view.
     */
    private void setImageIcon(ImageView imageView, String imageName) {
        if (!TextUtils.isEmpty(productIdentifier) && !TextUtils.isEmpty(imageName) && imageView != null) {
            Uri imageUri = GuideBundleFactory.get(productIdentifier, getContext()).getFileUri(imageName);
            Picasso.with(getContext().getApplicationContext())
                    .load(imageUri)
                    .fit()
                    .placeholder(R.drawable.trans)
                    .centerCrop()
                    .into(imageView);
        }
        if (imageView != null) {
            imageView.setVisibility(TextUtils.isEmpty(imageName) ? View.GONE : View.VISIBLE);
        }
    }
}
