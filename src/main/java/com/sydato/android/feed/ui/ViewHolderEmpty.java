/*
 * Builds the holder for an empty feed. It inflates the caller's layout when a network is available
 * and a no-connection layout otherwise; the choice is made once, at creation, and does not change
 * if connectivity returns later.
 */
package com.sydato.android.feed.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.util.NetworkUtil;

public class ViewHolderEmpty extends RecyclerView.ViewHolder {
    public ViewHolderEmpty(View itemView) {
        super(itemView);
    }
    public static ViewHolderEmpty create(ViewGroup parent, int layoutId) {
        View inflatedLayout = LayoutInflater.from(parent.getContext())
                .inflate(NetworkUtil.isNetworkAvailable(parent.getContext()) ? layoutId : R.layout.view_empty_wifi, parent, false);

        return new ViewHolderEmpty(inflatedLayout);
    }
}
