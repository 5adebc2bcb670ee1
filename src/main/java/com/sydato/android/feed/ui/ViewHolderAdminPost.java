/*
 * Inflates the admin post card layout and fills it from an AdminPost. Title and message are set
 * only when present, the time is shown relative to the scheduled send time, and the avatar loads
 * from the guide's icon path when there is one. The shared footer is set up last.
 */
package com.sydato.android.feed.ui;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.feed.model.card.AdminPost;
import com.sydato.android.util.DateUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.ViewUtils;

public class ViewHolderAdminPost extends RecyclerView.ViewHolder {

    public ViewHolderAdminPost(View itemView) {
        super(itemView);
    }

    public static ViewHolderAdminPost create(ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View adminPost = layoutInflater.inflate(R.layout.feed_card_admin_post, parent, false);
        return new ViewHolderAdminPost(adminPost);
    }

    /**
     * Takes any ViewHolder, so it works on any holder whose item view has these ids. Null title or
     * message leaves those views untouched.
     */
    public static void configure(final RecyclerView.ViewHolder holder, final AdminPost adminPost) {
        if(adminPost.getTitle() != null) {
            TextView title = (TextView)holder.itemView.findViewById(R.id.adminPostTitle);
            title.setText(adminPost.getTitle());
        }

        if(adminPost.getMessage() != null) {
            TextView message = (TextView)holder.itemView.findViewById(R.id.adminPostMessage);
            // The message text is set by the helper, which adds clickable tags.
            FeedViewHelper.setTextWithClickableTags(holder.itemView.getContext(), message, adminPost);
        }

        TextView adminPostTime = (TextView)holder.itemView.findViewById(R.id.adminPostTime);
        adminPostTime.setText(DateUtil.getRelativeTimeSpanString(holder.itemView.getContext(), adminPost.getScheduledSendTime()));

        // Each link in the chain is checked, so a missing guide, summary or empty icon path skips
        // the avatar.
        if(GlobalsUtil.GUIDE != null && GlobalsUtil.GUIDE.getSummary() != null && !TextUtils.isEmpty(GlobalsUtil.GUIDE.getSummary().iconPath)) {
            ImageView avatar = (ImageView) holder.itemView.findViewById(R.id.adminAvatar);
            ViewUtils.setImage(
                    avatar,
                    GlobalsUtil.GUIDE.getBundle().getFile(GlobalsUtil.GUIDE.getSummary().iconPath),
                    true,
                    false,
                    null
            );
        }

        FeedViewHelper.configureFeedCardFooter(holder, adminPost);
    }


}
