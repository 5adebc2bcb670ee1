/*
 * Backs a RecyclerView feed. setAllItems wraps each non-null card in a FeedAdapterItem with the
 * card's view type and keeps that as the full list mItemListAll. It then copies the full list into
 * the shown list mItemList, adding an empty-state row when there are no cards and a banner row on
 * top when enabled. getItemViewType reads a number from the shown list, and onCreateViewHolder and
 * onBindViewHolder switch on that number to pick and fill a holder class. The add, remove and
 * change methods edit both lists, send the matching RecyclerView notification, then call the
 * onLoadingFinished hook. Before the first setAllItems, mItemList is null; methods that check for
 * this edit at most the full list.
 */
package com.sydato.android.feed.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.feed.FeedAdapterItem;
import com.sydato.android.feed.model.card.AdminPost;
import com.sydato.android.feed.model.card.CheckIn;
import com.sydato.android.feed.model.card.FeedCard;
import com.sydato.android.feed.model.card.LatestCheckIn;
import com.sydato.android.feed.model.card.Photos;
import com.sydato.android.feed.model.card.Post;
import com.sydato.android.feed.model.card.Posting;
import com.sydato.android.feed.model.card.SessionCard;
import com.sydato.android.feed.model.card.Sponsor;
import com.sydato.android.util.AnimationUtil;
import com.sydato.android.util.FeedUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * T is the card class accepted by setAllItems and the single-card add, remove and change methods,
 * and returned by getItem through an unchecked cast.
 */
public class FeedItemAdapter<T extends FeedCard> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Built from the constructor's context in initialize; kept protected for subclasses.
     */
    protected LayoutInflater mInflater;

    /**
     * Rows as displayed, including the banner and empty-state rows; null until setAllItems runs.
     */
    protected List<FeedAdapterItem> mItemList;
    /**
     * Card rows only, with no banner or empty-state row, so its indexes can trail mItemList's by
     * one when the banner is shown.
     */
    protected List<FeedAdapterItem> mItemListAll = new ArrayList<>();

    /**
     * Read only in onFinishedSettingAllItems, so changing it takes effect on the next setAllItems.
     */
    private boolean mShowBanner = true;

    /**
     * Last check-in holder bound in onBindViewHolder; removeItem(T) animates its view and then
     * clears it.
     */
    private ViewHolderCheckIn checkInCardViewHolder;

    public FeedItemAdapter(Context context) {
        initialize(context);
    }

    public FeedItemAdapter(Context context, boolean showBanner) {
        mShowBanner = showBanner;

        initialize(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 6 and 7 share the photos holder and 10 and 12 share the popular-session holder.
        // Type 14 and any unlisted type get the empty layout from getEmptyViewLayoutResource,
        // which subclasses can override.
        switch (viewType) {
            case 1:
                return ViewHolderPost.create(parent);
            case 2:
                return ViewHolderAdminPost.create(parent);
            case 3:
                return ViewHolderJoinTheFun.create(parent);
            case 0:
                return ViewHolderFeedBanner.create(parent);
            case 4:
                return ViewHolderCheckIn.create(parent);
            case 5:
                return ViewHolderLatestCheckIn.create(parent);
            case 6:
            case 7:
                return ViewHolderPhotos.create(parent);
            // An empty schedule gets an empty row; binding checks the same condition again below
            // before configuring.
            case 11:
                //we don't need myschedule cell if myschedule is empty
                if (FeedUtil.getMyScheduleSessionIds() == null || FeedUtil.getMyScheduleSessionIds().isEmpty()) {
                    // A bare View with no layout, so the row takes no visible content.
                    return new ViewHolderEmpty(new View(parent.getContext()));
                } else {
                    return ViewHolderUpcomingSession.create(parent);
                }
            case 9:
                return ViewHolderUpcomingSession.create(parent);
            case 10:
            case 12:
                return ViewHolderPopularSession.create(parent);
            case 13:
                return ViewHolderSponsor.create(parent);
            case 14:
                return ViewHolderEmpty.create(parent, getEmptyViewLayoutResource());
        }
        return ViewHolderEmpty.create(parent, getEmptyViewLayoutResource());
    }

    /**
     * Any position without a usable entry (list not set, index past the end, or a null entry)
     * reports the empty-state type 14.
     */
    @Override
    public int getItemViewType(int position) {
        return mItemList == null || position >= mItemList.size() || mItemList.get(position) == null
                ? 14
                : mItemList.get(position).getViewType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Switches on the same number that chose the holder, so each cast matches the holder
        // created for it. Type 14 and unlisted types are left unbound.
        switch (getItemViewType(position)) {
            case 1:
                ViewHolderPost.configure(holder, (Post) mItemList.get(position).getObject());
                break;
            case 2:
                ViewHolderAdminPost.configure(holder, (AdminPost) mItemList.get(position).getObject());
                break;
            case 3:
                ViewHolderJoinTheFun.configure(holder);
                break;
            case 0:
                ViewHolderFeedBanner.configure(holder);
                break;
            case 4:
                // Only one check-in holder is remembered; binding another replaces the reference.
                checkInCardViewHolder = (ViewHolderCheckIn) holder;
                ViewHolderCheckIn.configure(holder, (CheckIn) mItemList.get(position).getObject());
                break;
            case 5:
                ViewHolderLatestCheckIn.configure(holder, (LatestCheckIn) mItemList.get(position).getObject());
                break;
            case 6:
            case 7:
                // The view type is passed on because types 6 and 7 share this holder.
                ViewHolderPhotos.configure(holder, getItemViewType(position), (Photos) mItemList.get(position).getObject());
                break;
            case 11:
                // The holder is an empty row when creation found the schedule empty, so it is
                // checked along with the schedule before configuring.
                if (FeedUtil.getMyScheduleSessionIds() != null
                        && !FeedUtil.getMyScheduleSessionIds().isEmpty()
                        && holder instanceof ViewHolderUpcomingSession) {
                    ViewHolderUpcomingSession.configure(holder, (SessionCard) mItemList.get(position).getObject(), (getItemViewType(position)));
                }
                break;
            case 9:
                ViewHolderUpcomingSession.configure(holder, (SessionCard) mItemList.get(position).getObject(), (getItemViewType(position)));
                break;
            case 10:
            case 12:
                ViewHolderPopularSession.configure(holder, (SessionCard) mItemList.get(position).getObject(), (getItemViewType(position)));
                break;
            case 13:
                ViewHolderSponsor.configure(holder, (Sponsor) mItemList.get(position).getObject());
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Zero until setAllItems has run; afterwards the count includes the banner and empty-state
        // rows.
        return mItemList == null ? 0 : mItemList.size();
    }

    /**
     * Rebuilds both lists from scratch. Null input or an all-null list gives an empty card list,
     * which onFinishedSettingAllItems turns into the empty-state row.
     */
    public void setAllItems(List<T> feedCardList) {
        mItemListAll.clear();
        if (feedCardList != null) {
            for (T card : feedCardList) {
                if (card != null) {
                    mItemListAll.add(new FeedAdapterItem(card, card.getCardViewType()));
                }
            }
        }
        // The shown list is a separate copy, so the banner and empty rows added next never enter
        // mItemListAll.
        mItemList = new ArrayList<>(mItemListAll);
        onFinishedSettingAllItems();
    }

    /**
     * The empty row is added before the banner is inserted at 0. With the banner on and no cards,
     * this gives [banner, empty], the shape isEmptyViewShown looks for.
     */
    protected void onFinishedSettingAllItems() {
        if (mItemList.isEmpty()) {
            mItemList.add(new FeedAdapterItem(null, 14));
        }
        if (mShowBanner) {
            mItemList.add(0, new FeedAdapterItem(null, 0));
        }
        // A full refresh, since both lists were replaced.
        notifyDataSetChanged();
        onLoadingFinished();
    }

    /**
     * Hook with no body here; it runs after every edit that notifies the view.
     */
    protected void onLoadingFinished() {
    }

    /**
     * Positions are the same index into both lists. With a banner shown, mItemList is offset by
     * one against mItemListAll, so a position past the end of mItemListAll appends to it.
     */
    public void addItem(FeedAdapterItem item, int position) {
        //if mItemList isn't set yet, the view hasn't loaded all the data, but we still want to record this add
        if (item != null) {
            // Example: with a banner and cards A and B, position 1 gives mItemListAll [A, item, B]
            // and mItemList [banner, item, A, B].
            mItemListAll.add(Math.min(position, mItemListAll.size()), item);
            if (mItemList != null) {
                //the view has loaded, so update the shown list as well
                mItemList.add(position, item);
                notifyItemInserted(position);
                onLoadingFinished();
            }
        }
    }

    /**
     * Wraps the card with the given view type and inserts it at the shown position.
     */
    public void addItem(T feedCard, int viewType, int position) {
        addItem(new FeedAdapterItem(feedCard, viewType), position);
    }

    public void addItem(T feedCard, int viewType) {
        // Appends after the last shown row; it needs mItemList to be set, since it reads its size.
        addItem(feedCard, viewType, mItemList.size());
    }

    /**
     * Null input does nothing. Before the first load only mItemListAll changes and no notification
     * is sent.
     */
    public void addItems(List<FeedAdapterItem> items, int position) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                // Items keep their order: item i lands at position + i in both lists, or at the
                // end of mItemListAll, which is one shorter with a banner shown.
                mItemListAll.add(Math.min(position + i, mItemListAll.size()), items.get(i));
                if (mItemList != null) {
                    mItemList.add(position + i, items.get(i));
                }
            }
            if (mItemList != null) {
                // A single range notification covers the whole batch after all inserts.
                notifyItemRangeInserted(position, items.size());
                onLoadingFinished();
            }
        }
    }

    /**
     * Before the first load, the position indexes mItemListAll directly.
     */
    public void removeItem(int position) {
        // The shown position is offset by the banner, so the entry shown there is removed from the
        // full list; the shown list is only touched when the position is inside it.
        mItemListAll.remove(mItemList != null && position < mItemList.size() ? mItemList.get(position) : mItemListAll.get(position));
        if (mItemList != null && position < mItemList.size()) {
            mItemList.remove(position);
            notifyItemRemoved(position);
            onLoadingFinished();
        }
    }

    /**
     * Compares with equals over the shown list. The loop keeps going after a match, so every equal
     * row is removed, each with its own notification.
     */
    public void removeItem(T feedCard) {
        if (feedCard != null) {
            int i = 0;
            for (Iterator<FeedAdapterItem> iterator = mItemList.iterator(); iterator.hasNext(); i++) {
                FeedAdapterItem temp = iterator.next();
                if (temp != null && temp.getObject() instanceof FeedCard && temp.getObject().equals(feedCard)) {

                    // A check-in card's remembered row slides along X by its own width while the
                    // removal is notified.
                    if(((FeedCard)temp.getObject()).getCardType().equals("check_in") && checkInCardViewHolder!=null) {
                        AnimationUtil.translateWithTilt(
                                checkInCardViewHolder.itemView,
                                View.TRANSLATION_X,
                                checkInCardViewHolder.itemView.getWidth(),
                                200, -30);
                    }
                    // Cleared on any match, so a later check-in removal animates only after a new
                    // check-in bind.
                    checkInCardViewHolder = null;
                    iterator.remove();
                    notifyItemRemoved(i);
                    onLoadingFinished();

                }
            }
        }
    }


    /**
     * Drops every shown row whose card type is "my_schedule", leaving mItemListAll unchanged.
     */
    public void removeMyScheduleItem() {
        int i = 0;
        for (Iterator<FeedAdapterItem> iterator = mItemList.iterator(); iterator.hasNext(); i++) {
            FeedAdapterItem temp = iterator.next();
            if (temp != null && temp.getObject() != null && ((FeedCard) temp.getObject()).getCardType() != null && temp.getObject() instanceof FeedCard && ((FeedCard) temp.getObject()).getCardType().equals("my_schedule")) {
                iterator.remove();
                notifyItemRemoved(i);
                onLoadingFinished();
            }
        }
    }

    public void removeItemsInRange(int fromPosition, int count) {
        // Removes count entries starting at fromPosition from both lists; the shown position is
        // offset by the banner, so the full list loses the entries shown in that range. The range
        // must fit in the shown list (the full list before the first load), or subList throws.
        mItemListAll.removeAll(new ArrayList<>((mItemList != null ? mItemList : mItemListAll).subList(fromPosition, fromPosition + count)));
        if (mItemList != null) {
            // subList is a view, so clearing it removes the range from mItemList itself.
            mItemList.subList(fromPosition, fromPosition + count).clear();
        }
        if (mItemList != null) {
            notifyItemRangeRemoved(fromPosition, count);
            onLoadingFinished();
        }
    }

    /**
     * Wraps the card with the given view type and replaces the shown row at index.
     */
    public void changeItem(T object, int viewType, int index) {
        changeItem(new FeedAdapterItem(object, viewType), index);
    }

    public void changeItem(FeedAdapterItem item, int index) {
        //if mItemList isn't set yet, the view hasn't loaded all the data, but we still want to record this removal
        if (item != null) {
            // The shown index is offset by the banner, so the entry is replaced in mItemListAll
            // where it stands there.
            int indexAll = mItemList != null && index < mItemList.size() ? mItemListAll.indexOf(mItemList.get(index)) : -1;
            if (indexAll != -1) {
                mItemListAll.set(indexAll, item);
            }
            if (mItemList != null) {
                //the view has loaded, so update the shown list as well
                mItemList.remove(index);
                mItemList.add(index, item);
                notifyItemChanged(index);
                onLoadingFinished();
            }
        }
    }

    /**
     * Replaces only the first shown row equal to the card, always with view type 5, through the
     * index-based changeItem.
     */
    public void changeItem(T feedCard) {
        if (feedCard != null) {
            int i = 0;
            for (Iterator<FeedAdapterItem> iterator = mItemList.iterator(); iterator.hasNext(); i++) {
                FeedAdapterItem temp = iterator.next();
                if (temp != null && temp.getObject() instanceof FeedCard && temp.getObject().equals(feedCard)) {
                    changeItem(feedCard, 5, i);
                    break;
                }
            }
        }
    }

    /**
     * Layout for the empty-state row and for unknown view types; subclasses can return their own.
     */
    protected int getEmptyViewLayoutResource() {
        return R.layout.view_empty_feed;
    }

    /**
     * True only for the two-row list [banner, empty] built by onFinishedSettingAllItems, so it is
     * false while the banner is off.
     */
    public boolean isEmptyViewShown() {
        return mItemList != null && mItemList.size() == 2 && getItemViewType(0) == 0
                && getItemViewType(1) == 14;
    }

    /**
     * Banner and empty rows hold null objects, so only card rows are collected, in shown order.
     */
    public List<FeedCard> getAllObjects() {
        List<FeedCard> objectList = new ArrayList<>();
        if (mItemList != null) {
            for (FeedAdapterItem item : mItemList) {
                if (item != null && item.getObject() != null && FeedCard.class.isAssignableFrom(item.getObject().getClass())) {
                    objectList.add((FeedCard) item.getObject());
                }
            }
        }
        return objectList;
    }

    /**
     * Keeps only rows whose object is a SessionCard, whatever their view type.
     */
    public List<FeedCard> getAllSessionCards() {
        List<FeedCard> objectList = new ArrayList<>();
        if (mItemList != null) {
            for (FeedAdapterItem item : mItemList) {
                if (item != null && item.getObject() != null && (item.getObject()) instanceof SessionCard) {
                    objectList.add((FeedCard) item.getObject());
                }
            }
        }
        return objectList;
    }

    /**
     * Returns the shown list itself, not a copy; edits through it skip the notifications sent by
     * the methods above.
     */
    public List<FeedAdapterItem> getAllItems() {
        return mItemList;
    }

    /**
     * Null for a position past the end or a null entry; otherwise the object cast to T unchecked,
     * so banner and empty rows give null.
     */
    public T getItem(int position) {
        return mItemList != null && mItemList.size() > position && mItemList.get(position) != null ? (T) mItemList.get(position).getObject() : null;
    }

    private void initialize(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Returns a shown position counted with the banner row, or -1. It needs mItemList to be set.
     */
    public int findPostItemIndex(int postId) {
        int index = 0;
        for (FeedAdapterItem feedAdapterItem : mItemList) {
            if (feedAdapterItem != null
                    && feedAdapterItem.getObject() instanceof Posting
                    && ((Posting) feedAdapterItem.getObject()).getId() == postId) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * First SessionCard row whose item view type equals the argument, or -1; like
     * findPostItemIndex, it walks mItemList directly.
     */
    public int findSessionCardIndex(int viewType) {
        int index = 0;
        for (FeedAdapterItem feedAdapterItem : mItemList) {
            if (feedAdapterItem != null
                    && feedAdapterItem.getObject() instanceof SessionCard && feedAdapterItem.getViewType() == viewType) {
                return index;
            }
            index++;
        }
        return -1;
    }


}
