/*
 * Shows a menu-item card whose content is a ranked list of points of interest from one category.
 * In low display mode it stays a plain card: the inherited icon, a selector background and the
 * card click are kept, while the list and the view-more label are hidden. In medium and high modes
 * setItem looks up the card's menu item, queries up to three (medium) or two (high) POIs and
 * inflates one row for each; tapping a row opens that POI's guide URL, and the view-more label
 * calls cardClick. High rows show an image, a plain-text description and the name as subtext;
 * medium rows show only the name.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.guide.GuideMenuItem;
import com.sydato.android.guide.GuidePoi;
import com.sydato.android.guide.GuidePoiDao;
import com.sydato.android.persistence.GuideBundleFactory;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.util.DisplayUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CustomListCardView extends MenuItemCardView {

    private View selectorBackground;
    private TextView viewMore;
    private ViewGroup listContainer;
    private LayoutInflater inflater;

    public CustomListCardView(Context context, AttributeSet attrs) {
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
        // High mode puts the card title into the VIEW_ALL_CARD_CONTENT format; medium uses the
        // fixed VIEW_MORE string, and low hides the label.
        String viewMoreText = card.isDisplayTypeHigh() ?
                getResources().getString(R.string.VIEW_ALL_CARD_CONTENT, cardContent) :
                getResources().getString(R.string.VIEW_MORE);
        viewMore.setVisibility(card.isDisplayTypeLow() ? View.GONE : View.VISIBLE);
        viewMore.setText(viewMoreText);
    }

    private void setListItems(MenuItemCard card) {
        listContainer.setVisibility(card.isDisplayTypeLow() ? View.GONE : View.VISIBLE);
        // Rows are rebuilt only when the card's menu item is found for this guide; if it is not,
        // the rows of an earlier item stay in place.
        if (!card.isDisplayTypeLow()) {
            long id = card.getId();
            GuideMenuItem guideMenuItem =
                    Persistence.MENU_ITEMS_PERSISTENCE.get(guideId).getItem(id);
            if (guideMenuItem != null) {
                List<GuidePoi> model = createCardContent(guideMenuItem, card);

                // Cleared before adding so a reused view does not stack rows from earlier items.
                listContainer.removeAllViews();
                for (int i = 0; i < model.size(); i++) {
                    GuidePoi item = model.get(i);

                    // A divider goes in front of the last row only in high mode with at least two
                    // rows: two results give row, divider, row, and one result gets no divider.
                    if (model.size() > 1 &&
                            i == (model.size() - 1) &&
                            card.isDisplayTypeHigh()) {
                        listContainer.addView(createDivider());
                    }
                    addItem(item, card);
                }
            }
        }
    }

    private void addItem(final GuidePoi item, final MenuItemCard card) {
        View view = createItemView(card);
        // Built once per row and captured by the listener together with the POI's name.
        final String url = getUrl(item.getId());
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateToUrl(url, item.getName());
            }
        });

        TextView name = (TextView) view.findViewById(R.id.name);
        TextView description = (TextView) view.findViewById(R.id.description);
        ImageView imageIcon = (ImageView) view.findViewById(R.id.imageIcon);
        TextView subtext = (TextView) view.findViewById(R.id.subtext);
        View divider = view.findViewById(R.id.rowDivider);

        // High rows hide the name view and show the name as subtext below the image and
        // description; other rows show only the name, and the empty subtext string hides that
        // view.
        if (card.isDisplayTypeHigh()) {
            setName(name, null);
            setImageIcon(imageIcon, item.getImageString());
            setDescriptionText(description, item.getDescription());
            setSubText(subtext, item.getName());

            // The layout's own row divider is hidden, so the divider inserted by setListItems is
            // the only separator.
            if (divider != null) {
                divider.setVisibility(View.GONE);
            }
        } else {
            setName(name, item.getName());
            setImageIcon(imageIcon, null);
            setDescriptionText(description, null);
            setSubText(subtext, "");
        }

        listContainer.addView(view);
    }

    /**
     * Builds a full-width rule indented 75 dp on the left with 10 dp above and below, its height
     * from row_divider_height and its color from row_keyline.
     */
    private View createDivider() {
        View divider = new ImageView(getContext());
        int margin = DisplayUtil.dpToPx(getContext(), 10);
        int keyline = DisplayUtil.dpToPx(getContext(), 75);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.row_divider_height));
        layoutParams.setMargins(keyline, margin, 0, margin);
        divider.setLayoutParams(layoutParams);
        divider.setBackgroundResource(R.color.row_keyline);

        return divider;
    }

    private View createItemView(MenuItemCard card) {
        // Medium cards use the basic row layout; high cards use the custom layout with image,
        // description and subtext.
        return card.isDisplayTypeMedium() ?
                inflater.inflate(R.layout.item_menuitem_card_basic_list_item, null) :
                inflater.inflate(R.layout.item_menuitem_card_custom_list_item, null);
    }

    /**
     * Reads the menu item's category parameter and returns the POIs whose Categories value equals
     * it exactly, lowest rank first, at most two for high cards and three otherwise.
     */
    private List<GuidePoi> createCardContent(GuideMenuItem menuItem, MenuItemCard card) {
        String link = getMenuItemParameter(menuItem, "category");

        return Persistence.GUIDE_SESSION.get(guideId)
                        .getGuidePoiDao()
                        .queryBuilder()
                        .where(GuidePoiDao.Properties.Categories.eq(link))
                        .orderAsc(GuidePoiDao.Properties.Rank)
                        .limit(card.isDisplayTypeHigh() ? 2 : 3)
                        .list();
    }

    private String getUrl(long id) {
        return "gb://guide/" + guideId + "/poi/" + "?id=" + id;
    }

    private void setName(TextView itemNameView, String name) {
        if (itemNameView != null) {
            itemNameView.setText(name);
            int visibility = TextUtils.isEmpty(name) ? View.GONE : View.VISIBLE;
            itemNameView.setVisibility(visibility);
        }
    }

    /**
     * The pattern deletes every run from < to the next >, so "<b>Open</b> daily " becomes "Open
     * daily". Visibility follows the raw string, so a description made only of tags leaves the
     * view shown with empty text.
     */
    private void setDescriptionText(TextView descriptionTextView, String description) {

        if (!TextUtils.isEmpty(description) && descriptionTextView != null) {
            try {
                String processedDescription = description.replaceAll("<[^>]+>", "").trim();
                descriptionTextView.setText(processedDescription);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        if (descriptionTextView != null) {
            int visibility = TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE;
            descriptionTextView.setVisibility(visibility);
        }
    }

    /**
     * A null or empty subtext hides the view and leaves its old text; setText runs only for
     * non-empty values.
     */
    private void setSubText(TextView subtextView, String subText) {
        if (subtextView != null && !TextUtils.isEmpty(subText)) {
            subtextView.setText(subText);
        }

        if (subtextView != null) {
            subtextView.setVisibility(TextUtils.isEmpty(subText) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Loads the named file from the guide bundle for productIdentifier, fitted and center-cropped,
     * with a transparent placeholder while it loads. Visibility depends only on the image name, so
     * a null name hides the view.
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
