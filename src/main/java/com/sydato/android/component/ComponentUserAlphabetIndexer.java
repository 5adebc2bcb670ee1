package com.sydato.android.component;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.rest.model.User;

import java.util.List;

/**
 * The letters down the side of a user list: one per initial of the users' last names, in list
 * order; a tap on a letter scrolls the list to its first user.
 */
public class ComponentUserAlphabetIndexer extends LinearLayout {

    public ComponentUserAlphabetIndexer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    /**
     * The users are those of the list's rows, with null for rows that are not users.
     */
    public void updateAlphabetIndexer(List<User> users, final RecyclerView list) {
        // The letters are rebuilt from scratch on every call.
        removeAllViews();
        String last = null;
        for (int i = 0; i < users.size(); i++) {
            User user = users.get(i);
            // Rows that aren't users, and users without a last name, get no letter.
            if (user == null || TextUtils.isEmpty(user.getLastName())) {
                continue;
            }
            String letter = user.getLastName().substring(0, 1).toUpperCase();
            // A letter is added only when it differs from the one before. The list must be sorted
            // by last name for each letter to appear once: Adams, Baker, Abbot gives A, B, A.
            if (letter.equals(last)) {
                continue;
            }
            last = letter;
            // A tap scrolls to the first user with that letter, placed at the top of the list.
            final int position = i;
            TextView view = new TextView(getContext());
            view.setText(letter);
            view.setTextColor(getResources().getColor(R.color.app_bgd_icon_secondary));
            // The padding is in pixels, not dp.
            view.setPadding(8, 2, 8, 2);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(position, 0);
                }
            });
            addView(view);
        }
    }
}
