/*
 * One tappable row in the admin lists: it shows the bound AdminToolsAction's title and launches
 * that action with this view's context when the row is tapped.
 */
package com.sydato.android.admin.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.admin.util.AdminToolsAction;

public class AdminToolsListItemView extends FrameLayout implements View.OnClickListener {
    private TextView title;

    private AdminToolsAction action;


    public AdminToolsListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindAction(AdminToolsAction action) {
        this.action = action;
        // title is null only before onFinishInflate, and that method does not set the text later;
        // AdminView binds after inflating, so the text is set.
        if (title != null) {
            title.setText(action.getTitle());
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        title = (TextView) findViewById(R.id.title);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A row with no bound action ignores taps.
        if (action != null) {
            action.launchAction(getContext());
        }
    }
}
