/*
 * Inflates the popular-session card. configure sets the header and subtitle by card type, then
 * hands the rest of the binding to SessionCardViewHelper.
 */
package com.sydato.android.feed.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.feed.model.card.SessionCard;

public class ViewHolderPopularSession extends RecyclerView.ViewHolder {

    public ViewHolderPopularSession(View v) {
        super(v);
    }

    public static ViewHolderPopularSession create(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_card_popular_session, parent, false);
        return  new ViewHolderPopularSession(view);
    }

    /**
     * Returns early when the card has no session ids. Card types other than 12 and 10 leave the
     * header and subtitle as they were, but the helper still runs.
     */
    public static void configure(final RecyclerView.ViewHolder holder, final SessionCard sessionCard, int cardType) {
        if (sessionCard == null ||
                sessionCard.getSessionIds() == null ||
                sessionCard.getSessionIds().isEmpty()) return;

        Context context = holder.itemView.getContext();
        TextView sessionHeader = (TextView) holder.itemView.findViewById(R.id.sessionHeader);
        TextView sessionSubTitle = (TextView) holder.itemView.findViewById(R.id.sessionSubTitle);
        // 12: limited space session, 10: popular session
        if (cardType == 12) {
            sessionHeader.setText(context.getString(R.string.LIMITED_SPACE_SESSION_HEADER));
            sessionSubTitle.setVisibility(View.GONE);
        } else if (cardType == 10) {
            sessionHeader.setText(context.getString(R.string.POPULAR_SESSION));
            sessionSubTitle.setVisibility(View.VISIBLE);
            sessionSubTitle.setText(context.getString(R.string.POPULAR_SESSION_HINT));
        }
        // Created only for what its constructor does to the holder's views; the instance is not
        // kept.
        new SessionCardViewHelper(context, holder, sessionCard, cardType);
    }
}
