/*
 * A LinearLayout inflated from XML that setItem fills from one User. It shows the name, a title
 * line set by AccountUtil and an avatar thumbnail built from the avatar and first name. The
 * outbound and inbound action views are looked up among the inflated children and refreshed only
 * when present, so one class serves rows with and without them. A null user leaves the name blank
 * and passes nulls for the avatar.
 */
package com.sydato.android.app.activity.attendees;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.rest.model.User;
import com.sydato.android.util.AccountUtil;

/**
 * A user's row: avatar, name and "position, company", and the connection actions when the row has
 * them.
 */
public class AttendeeItemView extends LinearLayout {

    /**
     * Told of the actions taken on a row.
     */
    public interface ItemActionListener {
    }

    private ItemActionListener itemActionListener;

    /**
     * Only the XML inflation constructor is defined, so creating this view in code needs an
     * AttributeSet.
     */
    public AttendeeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItemActionListener(ItemActionListener itemActionListener) {
        this.itemActionListener = itemActionListener;
    }

    public void setItem(User user) {
        ((TextView) findViewById(R.id.attendeeName)).setText(user != null ? user.getName(getContext()) : "");
        AccountUtil.setTitleView(user, (TextView) findViewById(R.id.attendeeTitle));
        AccountUtil.setAvatarThumbnail(getContext(), (ImageView) findViewById(R.id.attendeeAvatar),
                user != null ? user.getAvatar() : null, user != null ? user.getFirstName() : null, true);
        OutboundActionView outbound = (OutboundActionView) findViewById(R.id.outboundAction);
        // Layouts without these children make findViewById return null, and the refresh is
        // skipped.
        if (outbound != null) {
            outbound.refresh(user);
        }
        InboundActionView inbound = (InboundActionView) findViewById(R.id.inboundAction);
        if (inbound != null) {
            inbound.refresh(user);
        }
    }
}
