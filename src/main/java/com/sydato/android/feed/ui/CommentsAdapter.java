/*
 * Binds a list of Comment objects into the rows of a RecyclerView, one inflated comments_cell per
 * holder, showing avatar, author name, tagged comment text and a relative timestamp. The list
 * comes in whole through setAllItems and is then changed in place by the add and remove methods.
 * Each change sends the matching RecyclerView notify call and then calls the optional
 * CommentsListener through onLoadingFinished. Binding reads a Context saved when a holder is
 * created, so it relies on onCreateViewHolder having run first, which RecyclerView ensures.
 */
package com.sydato.android.feed.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.activity.attendees.publicprofile.PublicProfileActivity;
import com.sydato.android.feed.model.card.Comment;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.DateUtil;

import java.util.Iterator;
import java.util.List;

public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.ViewHolder> {
    /**
     * This is the caller's own list object from setAllItems, not a copy, so add and remove calls
     * change it for the caller too. It stays null until set, and getItemCount treats null as zero
     * rows.
     */
    private List<Comment> mCommentList;
    private CommentsListener mCommentsListener;
    /**
     * Taken from the parent in onCreateViewHolder and used by onBindViewHolder for the avatar and
     * the author name.
     */
    private Context mContext;

    @Override
    public CommentsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.comments_cell, parent, false);
        CommentsAdapter.ViewHolder holder = new CommentsAdapter.ViewHolder(view);
        mContext = parent.getContext();
        return holder;
    }

    @Override
    public void onBindViewHolder(CommentsAdapter.ViewHolder holder, final int position) {
        final Comment comment = mCommentList.get(position);
        // A null entry skips all binding, so a recycled holder keeps whatever the previous row put
        // into it.
        if (comment != null) {
            // Without an author, the avatar and name keep their recycled content, but the click
            // listener below still passes the author on as is.
            if(comment.getAuthor() != null) {
                String avatar = comment.getAuthor().getAvatar();
                AccountUtil.setAvatarThumbnail(mContext, holder.mAvatarView, avatar, comment.getAuthor().getFirstName(), false);

                holder.mNameView.setText(comment.getAuthor().getName(mContext));
            }

            FeedViewHelper.setTextWithClickableTags(holder.itemView.getContext(), holder.mCommentView, comment);

            holder.mCommentTimeStamp.setText(DateUtil.getRelativeTimeSpanString(holder.itemView.getContext(), comment.getCreatedAt()));

            // set last comment divider visiblity
            boolean isLastComment = position == getItemCount() - 1;
            // Only the last row shows the end divider instead of the inner one; for example, with
            // 3 comments only position 2 does.
            holder.setLastComment(isLastComment);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PublicProfileActivity.start(view.getContext(), comment.getAuthor());
                }
            });

            // A long press opens the overflow popup for this comment, offset by two dimension
            // resources truncated to whole pixels by the int cast.
            holder.itemView.setOnLongClickListener(new OnPostOverFlowSelectedListener(holder.itemView.getContext(), comment,
                    (int) holder.itemView.getContext().getResources().getDimension(R.dimen.feed_comment_spinner_offset_x),
                    (int) holder.itemView.getContext().getResources().getDimension(R.dimen.feed_comment_spinner_offset_y),
                    false));
        }
    }

    @Override
    public int getItemCount() {
        return mCommentList == null ? 0 : mCommentList.size();
    }

    public void setAllItems(List<Comment> items) {
        mCommentList = items;
        onFinishedSettingAllItems();
    }

    public List<Comment> getAllItems() {
        return mCommentList;
    }

    public Comment getItem(int position) {
        // Returns null for an index past the end or for a null entry instead of throwing.
        return mCommentList != null && mCommentList.size() > position  && mCommentList.get(position) != null ? mCommentList.get(position) : null;
    }

    public void addItem(Comment item) {
        addItem(item, -1);
    }

    public void addItem(Comment item, int position) {
        if (mCommentList != null) {
            // Positions outside 0..size are moved to the end, so -1 appends; with 4 items,
            // addItem(c, 9) inserts at 4 and notifies position 4. Nothing happens while no list is
            // set.
            if (position < 0 || position > mCommentList.size()) {
                position = mCommentList.size();
            }

            mCommentList.add(position, item);
            notifyItemInserted(position);
            onLoadingFinished();
        }
    }

    /**
     * Items go in order at startPosition, startPosition+1 and so on, and one range notification
     * covers the whole batch.
     */
    public void addItems(List<Comment> items, int startPosition){
        for(int i = 0; i < items.size(); i++){
            if(mCommentList != null){
                mCommentList.add(startPosition+i, items.get(i));
            }
        }

        if(mCommentList != null){
            notifyItemRangeInserted(startPosition, items.size());
            onLoadingFinished();
        }
    }

    public void removeItem(int position) {
        // Positions at or past the end are ignored, with no notification.
        if (mCommentList != null && position < mCommentList.size()) {
            mCommentList.remove(position);
            notifyItemRemoved(position);
            onLoadingFinished();
        }
    }

    /**
     * Removes every entry equal to the item, not only the first, and sends one removal
     * notification per match.
     */
    public void removeItem(Comment item){
        Iterator<Comment> it = mCommentList.iterator();
        int index = 0;
        while(it.hasNext()){
            Comment c = it.next();
            if(c != null && c.equals(item)) {
                it.remove();
                notifyItemRemoved(index);
                onLoadingFinished();
            }
            index++;
        }
    }

    public void removeItemsInRange(int startPosition, int range) {
        if(mCommentList != null) {
            // The subList view's clear removes the half-open range from start to start+range from
            // the backing list; for example, (2, 3) removes indices 2, 3 and 4.
            mCommentList.subList(startPosition, startPosition+range).clear();
        }
        if(mCommentList != null) {
            notifyItemRangeRemoved(startPosition, range);
            onLoadingFinished();
        }
    }

    public void setCommentsListener(CommentsListener listener) {
        mCommentsListener = listener;
    }

    protected boolean shouldShowEmptyView() {
        return mCommentList.isEmpty();
    }

    /**
     * A full refresh, because a whole new list may share nothing with the old one.
     */
    protected void onFinishedSettingAllItems() {
        notifyDataSetChanged();
        onLoadingFinished();
    }

    /**
     * Runs after every insert and removal as well as after a full set, so the listener fires on
     * each change, not only on the first load.
     */
    protected void onLoadingFinished() {
        if (mCommentsListener != null) {
            mCommentsListener.onCommentsLoaded();
        }
    }

    /**
     * Interface definition for a callback to be invoked when comments have finished loading.
     */
    public interface CommentsListener {
        /**
         * Callback when the comments have finished loading.
         */
        void onCommentsLoaded();
    }

    /**
     * Finds each child view once per holder, so binding does no lookups; setLastComment keeps
     * exactly one of the two dividers visible.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mNameView;
        public TextView mCommentView;
        public TextView mCommentTimeStamp;
        public ImageView mAvatarView;
        public View mDivider;
        public View mLastDivider;

        public ViewHolder(View itemView) {
            super(itemView);
            mNameView = (TextView) itemView.findViewById(R.id.userName);
            mCommentView = (TextView) itemView.findViewById(R.id.userComment);
            mCommentTimeStamp = (TextView) itemView.findViewById(R.id.commentTimeStamp);
            mAvatarView = (ImageView) itemView.findViewById(R.id.commentAvatar);
            mDivider = itemView.findViewById(R.id.commentDivider);
            mLastDivider = itemView.findViewById(R.id.lastCommentDivider);
        }

        public void setLastComment(boolean last) {
            mDivider.setVisibility(last ? View.GONE : View.VISIBLE);
            mLastDivider.setVisibility(last ? View.VISIBLE : View.GONE);
        }
    }
}
