/*
 * RecyclerView holder for a plain attendee row, with a static configure that binds any holder
 * whose item view is an AttendeeItemView: the listeners, the user and two dividers. The other
 * holders reuse configure and differ only in layout.
 */
package com.sydato.android.app.activity.attendees;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.rest.model.User;

public class ViewHolderUser extends RecyclerView.ViewHolder {
    public ViewHolderUser(View itemView) {
        super(itemView);
    }

    public static ViewHolderUser create(ViewGroup parent) {
        return new ViewHolderUser(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_attendee_item, parent, false)
        );
    }

    /**
     * The holder's item view must be an AttendeeItemView or the casts throw. A null listener is
     * not cleared, so a recycled row keeps the listener from its previous binding.
     */
    public static void configure(RecyclerView.ViewHolder holder,
                                 AttendeeItemView.ItemActionListener itemActionListener,
                                 View.OnClickListener viewOnClickListener,
                                 User user,
                                 boolean divider,
                                 boolean dividerLast) {
        if (viewOnClickListener != null) {
            holder.itemView.setOnClickListener(viewOnClickListener);
        }

        if (itemActionListener != null) {
            ((AttendeeItemView) holder.itemView).setItemActionListener(itemActionListener);
        }
        ((AttendeeItemView) holder.itemView).setItem(user);

        // Both dividers are optional in the layout and are toggled independently, for example
        // divider true and dividerLast false shows only the first.
        View dividerView = holder.itemView.findViewById(R.id.divider);
        if (dividerView != null) {
            dividerView.setVisibility(divider ? View.VISIBLE : View.GONE);
        }

        View dividerLastView = holder.itemView.findViewById(R.id.dividerLast);
        if (dividerLastView != null) {
            dividerLastView.setVisibility(dividerLast ? View.VISIBLE : View.GONE);
        }
    }
}
