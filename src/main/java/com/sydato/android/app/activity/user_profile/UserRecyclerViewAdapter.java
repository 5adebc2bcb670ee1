/*
 * Holds a list of users as typed rows (each an AttendeeAdapterItem pairing an object with a view
 * type) and drives a RecyclerView and its sticky headers from them. mItemListAll keeps the full
 * data and mItemList is what is shown: a copy of the full list, or the reused search buffer while
 * a query is active. setAllItems and search rebuild mItemList and then call
 * onFinishedSettingAllItems, which adds a placeholder row if needed, refreshes everything and
 * reports the users to the loading listener. The add, remove and change methods edit both lists by
 * position and send item-level notifications. Header ids come from each row's view type, and for
 * directory rows from the first letter of the last name.
 */
package com.sydato.android.app.activity.user_profile;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.c.a.StickyHeaderAdapter;
import com.c.a.StickyHeaderDecor;
import com.sydato.android.R;
import com.sydato.android.app.activity.attendees.AdjustIncomingRequestsEvent;
import com.sydato.android.app.activity.attendees.AttendeeAdapterItem;
import com.sydato.android.app.activity.attendees.AttendeeItemView;
import com.sydato.android.app.activity.attendees.LoadingFinishedListener;
import com.sydato.android.app.activity.attendees.ViewHolderAdjustIncomingRequest;
import com.sydato.android.app.activity.attendees.ViewHolderAttendee;
import com.sydato.android.app.activity.attendees.ViewHolderAttendeeAlertBanner;
import com.sydato.android.app.activity.attendees.ViewHolderNoIncomingRequest;
import com.sydato.android.app.activity.attendees.ViewHolderUser;
import com.sydato.android.component.ComponentRowHeader;
import com.sydato.android.rest.model.User;
import com.sydato.android.util.LocaleUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class UserRecyclerViewAdapter<T extends User> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyHeaderAdapter<UserRecyclerViewAdapter.StickyHeaderViewHolder> {

    // headers
    protected static final int HEADER_ID_NO_HEADER = -1;
    protected static final int HEADER_ID_INCOMING_REQUEST = 0;
    protected static final int HEADER_ID_SEARCH_ATTENDEES = 10001;
    protected static final int HEADER_ID_SEARCH_COMPANIES = 10002;
    protected static final int HEADER_ID_SEARCH_TITLES = 10003;
    /**
     * Letter headers get their alphabet index plus this offset, so they never collide with the ids
     * -1 and 0.
     */
    protected static final int HEADER_ALPHABET_OFFSET = 2;
    protected static final int HEADER_ID_OTHER = 10000;

    /**
     * The constructors set this before anything else; name matching, alphabet lookup and header
     * strings all read it.
     */
    protected Context mContext;
    protected List<AttendeeAdapterItem> mItemListAll = new ArrayList<>();
    /**
     * Stays null until setAllItems or search runs, and many methods check for that. Afterwards it
     * is either a separate copy of mItemListAll or the same object as mItemListSearchFiltered.
     */
    protected List<AttendeeAdapterItem> mItemList;
    /**
     * Cleared and refilled on each non-empty query rather than reallocated, so its identity can be
     * compared to tell whether a search is showing.
     */
    protected List<AttendeeAdapterItem> mItemListSearchFiltered = new ArrayList<>();
    protected View.OnClickListener mOnClickListener;
    protected AttendeeItemView.ItemActionListener mItemActionListener;
    protected LayoutInflater mInflater;
    protected StickyHeaderDecor mHeaderDecor;
    protected LoadingFinishedListener mLoadingFinishedListener;
    /**
     * When false, directory rows get no letter headers.
     */
    protected boolean mShowAlphabetHeaders;

    public UserRecyclerViewAdapter(Context context, View.OnClickListener onClickListener) {
        initialize(context, onClickListener, false);
    }

    public UserRecyclerViewAdapter(Context context, View.OnClickListener onClickListener, boolean showAlphabetHeaders) {
        initialize(context, onClickListener, showAlphabetHeaders);
    }

    /**
     * Null entries are skipped, each user becomes a row of the subclass's directory view type, and
     * the shown list starts as an independent copy. For example, [a, null, b] gives two rows of
     * type 5.
     */
    public void setAllItems(List<T> items) {
        mItemListAll.clear();

        if (items != null) {
            for (T item : items) {
                if (item == null || !(item instanceof User)) {
                    continue;
                }

                mItemListAll.add(new AttendeeAdapterItem(item, getAttendeeAdapterItemViewType()));
            }
        }

        // A copy rather than the same list, so the empty-view placeholder that
        // onFinishedSettingAllItems may add goes only into the shown list.
        mItemList = new ArrayList<>(mItemListAll);

        onFinishedSettingAllItems();
    }

    public List<AttendeeAdapterItem> getAllItems() {
        return mItemList;
    }

    /**
     * Builds one result row per matching field, so a user whose name and company both contain the
     * query appears twice: once as type 8 and once as type 9. Matching is a case-insensitive
     * substring test through queryMatchFound.
     */
    public void search(String query) {

        // if query is empty, then show all
        if (TextUtils.isEmpty(query)) {
            mItemList = new ArrayList<>(mItemListAll);
        }
        // otherwise, filter
        else {
            mItemListSearchFiltered.clear();

            for (AttendeeAdapterItem adapterItem : mItemListAll) {
                if (adapterItem == null || adapterItem.getObject() == null || !(adapterItem.getObject() instanceof User)) {
                    continue;
                }

                User item = (User) adapterItem.getObject();

                if (queryMatchFound(item.getFirstName(), query) || queryMatchFound(item.getLastName(), query)
                    || queryMatchFound(item.getName(mContext), query)) {
                    mItemListSearchFiltered.add(new AttendeeAdapterItem(item, 8));
                }

                // Users without an app profile can only match on their name; the company and
                // position checks are skipped.
                if (item.getAppProfile() == null) {
                    continue;
                }

                if (queryMatchFound(item.getAppProfile().getCompany(), query)) {
                    mItemListSearchFiltered.add(new AttendeeAdapterItem(item, 9));
                }

                if (queryMatchFound(item.getAppProfile().getPosition(), query)) {
                    mItemListSearchFiltered.add(new AttendeeAdapterItem(item, 10));
                }
            }

            // sort search filtered
            Collections.sort(mItemListSearchFiltered);

            // if search filtered has no items, then add an object so the empty list view can display
            if (mItemListSearchFiltered.isEmpty()) {
                // Since this placeholder makes the list non-empty, onFinishedSettingAllItems will
                // not also add the type 11 empty row.
                mItemListSearchFiltered.add(new AttendeeAdapterItem(null, 12));
            }

            // While a search is active, mItemList is the same object as mItemListSearchFiltered,
            // so later add and remove calls also change the filtered list. Calls by position use
            // positions in mItemList for mItemListAll too, so the two lists only stay aligned when
            // no search is active; changes by user reach both.
            mItemList = mItemListSearchFiltered;
        }

        onFinishedSettingAllItems();
    }

    public void setItemActionListener(AttendeeItemView.ItemActionListener itemActionListener) {
        mItemActionListener = itemActionListener;
    }

    /**
     * Returns null for positions past the end and for null rows. A placeholder row also yields
     * null, because its object is null. The cast to T is unchecked.
     */
    public T getItem(int position) {
        return (mItemList != null && mItemList.size() > position && mItemList.get(position) != null)
               ? (T) mItemList.get(position).getObject()
               : null;
    }

    public void setLoadingFinishedListener(LoadingFinishedListener loadingFinishedListener) {
        mLoadingFinishedListener = loadingFinishedListener;
    }

    public StickyHeaderDecor getHeaderDecor() {
        return mHeaderDecor;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Any position without a real row reports 11, the generic empty-view type.
        return (mItemList != null && position < mItemList.size() && mItemList.get(position) != null)
               ? mItemList.get(position).getViewType()
               : 11;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        // Several view types share a holder class. The three search types use a holder that
        // subclasses can swap through getSearchResultViewHolder.
        switch (viewType) {
            case 0:
                viewHolder = ViewHolderAttendeeAlertBanner.create(parent);
                break;

            case 1:
                viewHolder = ViewHolderNoIncomingRequest.create(parent);
                break;

            case 2:
            case 6:
            case 7:
                viewHolder = ViewHolderAttendee.create(parent);
                break;

            case 3:
            case 4:
                viewHolder = ViewHolderAdjustIncomingRequest.create(parent);
                break;

            case 5: {
                viewHolder = ViewHolderUser.create(parent);
                break;
            }

            // search results
            case 8:
            case 9:
            case 10: {
                viewHolder = getSearchResultViewHolder(parent);
                break;
            }

            // Type 12 is the no-search-results placeholder, which uses a separate layout that
            // subclasses may override.
            case 12:
                viewHolder = createEmptyView(parent, getEmptyViewSearchLayoutResource());
                break;

            case 11:
            default:
                viewHolder = createEmptyView(parent);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Types 0, 1, 11 and 12 bind nothing, because their holders carry no user data.
        int itemViewType = getItemViewType(position);

        switch (itemViewType) {
            case 0:
                break;

            case 1:
                break;

            case 2:
                // The last argument is true only on the final row, and only when the subclass
                // allows a keyline there.
                ViewHolderUser.configure(holder, mItemActionListener, mOnClickListener, (User) mItemList.get(position).getObject(), shouldShowRowKeyline(position), position == getItemCount() - 1 && shouldShowRowKeylineLast());
                break;

            case 3:
                ViewHolderAdjustIncomingRequest.configure(holder, AdjustIncomingRequestsEvent.IncomingRequestViewAction.VIEW_ALL);
                break;

            case 4:
                ViewHolderAdjustIncomingRequest.configure(holder, AdjustIncomingRequestsEvent.IncomingRequestViewAction.VIEW_LESS);
                break;

            case 5:
            case 8:
            case 10:
            case 9:
            case 6:
            case 7:
                ViewHolderUser.configure(holder, mItemActionListener, mOnClickListener, (User) mItemList.get(position).getObject(), shouldShowRowKeyline(position), position == getItemCount() - 1 && shouldShowRowKeylineLast());
                break;
        }

        // Runs after binding for every row type. It is empty here, so subclasses can animate rows
        // as they appear.
        runAnimationEnter(holder.itemView, position);
    }

    @Override
    public int getItemCount() {
        return mItemList == null ? 0 : mItemList.size();
    }

    @Override
    public long getHeaderId(int position) {
        // View types not listed below keep -1, meaning no header.
        long headerId = HEADER_ID_NO_HEADER;

        switch (getItemViewType(position)) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                headerId = HEADER_ID_INCOMING_REQUEST;
                break;

            case 5:
            case 6:
            case 7:
                // The alphabet is looked up from the context on each call. A last name starting
                // with a character outside it gets the "#" header id.
                User item = getItem(position);

                if (!mShowAlphabetHeaders || item == null || TextUtils.isEmpty(item.getLastName())) {
                    break;
                }

                // if the header is not a language letter (e.g. ?)
                if (!LocaleUtil.getLocalAlphabet(mContext).contains(item.getLastName().toLowerCase().charAt(0))) {
                    headerId = HEADER_ID_OTHER;
                }
                // otherwise (header IS a language letter (e.g. A, B, etc)
                else {
                    // Example: a last name whose lowercased first character is at index 3 of the
                    // local alphabet gets header id 5.
                    headerId = LocaleUtil.getLocalAlphabet(mContext).indexOf(item.getLastName().toLowerCase().charAt(0)) + HEADER_ALPHABET_OFFSET;
                }
                break;

            case 8:
                headerId = HEADER_ID_SEARCH_ATTENDEES;
                break;

            case 10:
                headerId = HEADER_ID_SEARCH_TITLES;
                break;

            case 9:
                headerId = HEADER_ID_SEARCH_COMPANIES;
                break;
        }

        return headerId;
    }

    @Override
    public StickyHeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // The header view is later cast to TextView by StickyHeaderViewHolder.
        return new StickyHeaderViewHolder(new ComponentRowHeader(mContext, null));
    }

    @Override
    public void onBindHeaderViewHolder(StickyHeaderViewHolder viewholder, int position) {
        // Only the default branch reads the item: letter headers show the first character of the
        // last name as stored, not lowercased.
        T item = getItem(position);
        String totalString = "";

        // The long id is narrowed to int so it can match the int constants. Letter ids fall
        // through to the default branch.
        switch ((int) getHeaderId(position)) {
            case HEADER_ID_NO_HEADER:
                break;

            case HEADER_ID_INCOMING_REQUEST:
                totalString = mContext.getResources().getString(R.string.INCOMING_REQUESTS);
                break;

            case HEADER_ID_SEARCH_ATTENDEES:
                totalString = mContext.getResources().getString(R.string.ATTENDEE_SEARCH_ATTENDEES);
                break;

            case HEADER_ID_SEARCH_TITLES:
                totalString = mContext.getResources().getString(R.string.ATTENDEE_SEARCH_TITLES);
                break;

            case HEADER_ID_SEARCH_COMPANIES:
                totalString = mContext.getResources().getString(R.string.ATTENDEE_SEARCH_COMPANIES);
                break;

            case HEADER_ID_OTHER:
                totalString = "#";
                break;

            default:
                totalString = item.getLastName().substring(0, 1);
                break;
        }

        if (viewholder.getTextView() != null) {
            viewholder.getTextView().setText(totalString);
        }
    }

    /**
     * Inserts into the full list first, then into the shown list if one exists, and notifies only
     * in that case. During a search the same position is used in two lists that are ordered
     * differently.
     */
    public void addItem(AttendeeAdapterItem adapterItem, int position) {
        mItemListAll.add(position, adapterItem);

        if (mItemList != null) {
            mItemList.add(position, adapterItem);
            notifyItemInserted(position);
            onLoadingFinished();
        }
    }

    public void addItem(T item, int viewType, int position) {
        addItem(new AttendeeAdapterItem<>(item, viewType), position);
    }

    public void addItem(T item, int viewType) {
        // Appends after the last row that both lists hold, so the placeholder row of an empty list
        // is not counted. This throws if setAllItems has never been called.
        addItem(item, viewType, Math.min(mItemList.size(), mItemListAll.size()));
    }

    /**
     * Items are inserted one after another from fromPosition, so their order in adapterItems is
     * kept.
     */
    public void addItems(List<AttendeeAdapterItem> adapterItems, int fromPosition) {
        // Inserting at the current item count appends.
        if (adapterItems == null || adapterItems.isEmpty() || fromPosition > getItemCount()) {
            return;
        }

        for (int i = 0; i < adapterItems.size(); i++) {
            mItemListAll.add(fromPosition + i, adapterItems.get(i));

            if (mItemList != null) {
                mItemList.add(fromPosition + i, adapterItems.get(i));
            }
        }

        if (mItemList != null) {
            notifyItemRangeInserted(fromPosition, adapterItems.size());
            onLoadingFinished();
        }
    }

    public void removeItem(int position) {
        // The full list loses this index even when it is beyond the shown list. The shown list and
        // the notification are skipped in that case.
        mItemListAll.remove(position);

        if (mItemList != null && position < mItemList.size()) {
            mItemList.remove(position);
            notifyItemRemoved(position);
            onLoadingFinished();
        }
    }

    /**
     * Matching uses the row object's equals, so every row holding this user is removed. In search
     * results that can be up to three rows.
     */
    public void removeItem(T item) {
        int position = 0;
        // The full list drops the user too, so a later search does not show it again.
        for (Iterator<AttendeeAdapterItem> all = mItemListAll.iterator(); all.hasNext(); ) {
            AttendeeAdapterItem allItem = all.next();
            if (allItem != null && allItem.getObject() instanceof User && allItem.getObject().equals(item)) {
                all.remove();
            }
        }
        // position counts only the rows that remain, so each notifyItemRemoved index matches the
        // list as it is after the earlier removals.
        Iterator<AttendeeAdapterItem> iterator = mItemList.iterator();

        while (iterator.hasNext()) {
            AttendeeAdapterItem adapterItem = iterator.next();

            if (adapterItem.getObject() instanceof User && adapterItem.getObject().equals(item)) {
                iterator.remove();
                notifyItemRemoved(position);
                onLoadingFinished();
                continue;
            }

            position++;
        }
    }

    /**
     * Bounds are checked against the shown item count. Example: with 10 rows, from 8 with length 2
     * passes, and from 8 with length 3 returns without changing anything.
     */
    public void removeItemsInRange(int fromPosition, int length) {
        // A range may end at the last row; one that goes past it is rejected.
        if (length <= 0 || fromPosition < 0 || fromPosition + length > getItemCount()) {
            return;
        }

        // mItemListAll is only trimmed when the range fits inside it, and mItemList is trimmed
        // either way.
        if (mItemListAll != null && fromPosition + length <= mItemListAll.size()) {
            mItemListAll.subList(fromPosition, fromPosition + length).clear();
        }

        if (mItemList != null) {
            mItemList.subList(fromPosition, fromPosition + length).clear();
        }

        if (mItemList != null) {
            notifyItemRangeRemoved(fromPosition, length);
            onLoadingFinished();
        }
    }

    /**
     * Wraps the user and view type in a new row and replaces the row at that position.
     */
    public void changeItem(T item, int viewType, int position) {
        changeItem(new AttendeeAdapterItem<T>(item, viewType), position);
    }

    public void changeItem(AttendeeAdapterItem adapterItem, int position) {
        // A search's positions are not the full list's, so the full list is left to updateUser.
        if (mItemList != mItemListSearchFiltered) {
            mItemListAll.remove(position);
            mItemListAll.add(position, adapterItem);
        }

        if (mItemList != null) {
            mItemList.remove(position);
            mItemList.add(position, adapterItem);
        }

        // Notifies even when mItemList is null.
        notifyItemChanged(position);
        onLoadingFinished();
    }

    public List<User> getAllUsers() {
        return getAllUsers(false);
    }

    /**
     * The result has one entry per shown row, with null for placeholders and for skipped
     * incoming-request rows (type 2). Its indexes therefore match adapter positions.
     */
    public List<User> getAllUsers(boolean shouldSkipIncomingRequests) {
        List<User> users = new ArrayList<>();

        for (AttendeeAdapterItem adapterItem : mItemList) {
            if (adapterItem == null
                || adapterItem.getObject() == null
                || (shouldSkipIncomingRequests && adapterItem.getViewType() == 2)) {
                users.add(null);
                continue;
            }

            users.add(adapterItem.getObject() instanceof User ? (User) adapterItem.getObject() : null);
        }

        return users;
    }

    public void updateUser(User u) {
        // get all indexes and object instances where we find the passed user
        if (u == null || mItemList == null || mItemList.isEmpty()) {
            return;
        }

        // Matches are collected first and replaced afterwards, because changeItem edits mItemList,
        // and doing that inside the for-each would make the iterator fail. Each replacement keeps
        // the list size, so the collected indexes stay valid in any map order.
        Map<Integer, AttendeeAdapterItem> resultList = new HashMap<>();
        int idx = 0;

        for (AttendeeAdapterItem adapterItem : mItemList) {
            if (adapterItem == null
                || adapterItem.getObject() == null
                || !(adapterItem.getObject() instanceof User)
                || !adapterItem.getObject().equals(u)) {
                idx++;
                continue;
            }

            // The row keeps its old view type and gets the new user object.
            resultList.put(idx, new AttendeeAdapterItem<>(u, adapterItem.getViewType()));

            idx++;
        }

        for (Map.Entry<Integer, AttendeeAdapterItem> entry : resultList.entrySet()) {
            changeItem(entry.getValue(), entry.getKey());
        }

        // While a search shows, the full list's rows of the user are replaced where they are.
        for (int i = 0; mItemList == mItemListSearchFiltered && i < mItemListAll.size(); i++) {
            AttendeeAdapterItem allItem = mItemListAll.get(i);
            if (allItem != null && allItem.getObject() instanceof User && allItem.getObject().equals(u)) {
                mItemListAll.set(i, new AttendeeAdapterItem<>(u, allItem.getViewType()));
            }
        }
    }

    protected abstract int getEmptyViewLayoutResource();

    /**
     * Both setAllItems and search end here. notifyDataSetChanged is the notification that reaches
     * the observer registered in initialize, which invalidates the sticky headers.
     */
    protected void onFinishedSettingAllItems() {
        if (shouldShowEmptyView()) {
            mItemList.add(new AttendeeAdapterItem(null, 11));
        }

        notifyDataSetChanged();
        onLoadingFinished();
    }

    protected boolean shouldShowEmptyView() {
        // Subclasses may override this, for example to keep other rows while still showing an
        // empty state.
        return mItemList.isEmpty();
    }

    protected boolean shouldShowRowKeyline(int position) {
        // Draws a keyline under a row only when the next row has the same header id and this is
        // not the last row. The row before a new letter group therefore gets none.
        return getHeaderId(position) == getHeaderId(position + 1) && position != getItemCount() - 1;
    }

    protected boolean shouldShowRowKeylineLast() {
        // Subclasses return false to drop the keyline under the final row.
        return true;
    }

    protected int getEmptyViewSearchLayoutResource() {
        return R.layout.view_no_search_results;
    }

    /**
     * The view type given to every row that setAllItems creates. Subclasses override it to pick
     * another row kind.
     */
    protected int getAttendeeAdapterItemViewType() {
        return 5;
    }

    protected RecyclerView.ViewHolder getSearchResultViewHolder(final ViewGroup parent) {
        return ViewHolderUser.create(parent);
    }

    protected EmptyViewHolder createEmptyView(final ViewGroup parent, int layoutResource) {
        View view = mInflater.inflate(layoutResource, parent, false);
        // The placeholder takes the parent's current height, so the empty message fills the list
        // area.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parent.getHeight()));

        return new EmptyViewHolder(view);
    }

    protected EmptyViewHolder createEmptyView(final ViewGroup parent) {
        return createEmptyView(parent, getEmptyViewLayoutResource());
    }

    protected void runAnimationEnter(View view, int position) {

    }

    /**
     * Called after each content change. It passes the position-aligned user list from getAllUsers,
     * with nulls included.
     */
    protected void onLoadingFinished() {
        if (mLoadingFinishedListener != null) {
            mLoadingFinishedListener.onFinished(getAllUsers());
        }
    }

    protected boolean queryMatchFound(String value, String query) {
        // An empty or null value never matches. Both sides are lowercased with the default locale
        // before the substring test.
        return !TextUtils.isEmpty(value) && value.toLowerCase().contains(query.toLowerCase());
    }

    private void initialize(Context context, View.OnClickListener onClickListener, boolean showAlphabetHeaders) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mOnClickListener = onClickListener;
        // The decor is built from this adapter, so it reads header ids and header views through
        // the StickyHeaderAdapter methods.
        mHeaderDecor = new StickyHeaderDecor(this);
        mShowAlphabetHeaders = showAlphabetHeaders;

        // Only full data-set changes reach onChanged. The item and range notifications sent by the
        // add, remove and change methods go to other observer methods, which are not overridden
        // here.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                mHeaderDecor.invalidateHeaders();
            }
        });
    }

    //**********************************************************************************************
    // Inner classes
    //**********************************************************************************************

    public static class StickyHeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        public StickyHeaderViewHolder(View itemView) {
            super(itemView);
            // The view passed in must be a TextView, or this cast throws.
            textView = (TextView) itemView;
        }

        public TextView getTextView() {
            return textView;
        }
    }

    /**
     * A holder with no binding logic, used for both kinds of placeholder row.
     */
    public static class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

}
