/*
 * Hosts the admin screen by inflating its layout, then asks the contained AdminView to log a view
 * event and, on each resume, to fetch the current publish status.
 */
package com.sydato.android.admin.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.app.fragment.GuideFragment;

public class AdminFragment extends GuideFragment {

    private AdminView adminView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_admin, container, false);
        adminView = (AdminView) view.findViewById(R.id.adminView);
        adminView.trackAdminView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the publish header reflects changes made
        // elsewhere; on first display both onCreateView and onResume run, so the event is logged
        // twice.
        adminView.refreshPublishState();
        adminView.trackAdminView();
    }

}
