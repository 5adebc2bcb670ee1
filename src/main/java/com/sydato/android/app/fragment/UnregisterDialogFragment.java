/*
 * A yes/no dialog with a fixed title, message and a Remove button, holding the My Schedule data it
 * is about. Make it with create() and call setScheduleToRemove() before showing it, so the
 * positive listener can read the data back through getScheduleToRemove().
 */
package com.sydato.android.app.fragment;

import android.view.View;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.model.MyScheduleData;

/**
 * Asks before a limited session is taken out of My Schedule, since its place goes to someone else.
 */
public class UnregisterDialogFragment extends YesNoDialogFragment {

    /**
     * Kept in a plain field, not in the arguments.
     */
    private MyScheduleData scheduleToRemove;

    public static UnregisterDialogFragment create() {
        return new UnregisterDialogFragment();
    }

    public void setScheduleToRemove(MyScheduleData scheduleToRemove) {
        this.scheduleToRemove = scheduleToRemove;
    }

    public MyScheduleData getScheduleToRemove() {
        return scheduleToRemove;
    }

    @Override
    public int getLayout() {
        return R.layout.dialog_yes_no;
    }

    @Override
    public int getTitle() {
        return R.string.UNREGISTER_TITLE;
    }

    @Override
    public int getPositiveText() {
        // Same label as the Remove item of the schedule's action mode.
        return R.string.EVENT_REMOVE;
    }

    @Override
    public int getNegativeText() {
        return R.string.CANCEL;
    }

    @Override
    public void onCreateView(View rootView) {
        ((TextView) rootView.findViewById(R.id.dialogMessage)).setText(R.string.UNREGISTER_MESSAGE);
    }
}
