/*
 * Feeds a RecyclerView with a list of users: setAllItems replaces the list and redraws, each row
 * is inflated from latest_check_in_row with the shared click listener, and binding fills the
 * avatar thumbnail and the name for that position. The listener is attached only when a row is
 * created, so setOnClickListener should be called before the list first lays out rows.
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
import com.sydato.android.rest.model.User;
import com.sydato.android.util.AccountUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The users who checked in last, each with avatar and name; a tap on a row goes to the listener.
 */
public class LatestCheckinsAdapter extends RecyclerView.Adapter<LatestCheckinsAdapter.ViewHolder> {

    private final Context context;
    /**
     * The adapter's own list of rows; setAllItems copies the caller's elements in, so later
     * changes to the caller's list are not seen here.
     */
    private final List<User> users = new ArrayList<>();
    private View.OnClickListener listener;

    public LatestCheckinsAdapter(Context context) {
        this.context = context;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public void setAllItems(List<User> items) {
        users.clear();
        users.addAll(items);
        notifyDataSetChanged();
    }

    public User getItem(int position) {
        // Out-of-range positions such as -1 give null instead of throwing.
        return position >= 0 && position < users.size() ? users.get(position) : null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.latest_check_in_row, parent, false);
        // One listener for every row; it receives the row's view, not its position.
        view.setOnClickListener(listener);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        User user = users.get(position);
        AccountUtil.setAvatarThumbnail(context, holder.avatar, user.getAvatar(), user.getFirstName(), false);
        holder.name.setText(user.getName(context));
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.checkInAvatar);
            name = (TextView) itemView.findViewById(R.id.checkInName);
        }
    }
}
