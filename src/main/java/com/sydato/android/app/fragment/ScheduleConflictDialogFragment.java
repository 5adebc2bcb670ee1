/*
 * Asks whether to add sessions anyway when they clash with sessions already in My Schedule,
 * listing the clashing events by name.
 */
package com.sydato.android.app.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.guide.GuideEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks whether to add sessions that overlap sessions already in My Schedule, naming those.
 */
public class ScheduleConflictDialogFragment extends YesNoDialogFragment {

    /**
     * Chooses the plural or the singular wording of the message.
     */
    private boolean addingMultipleEvents;
    /**
     * Starts empty, so the dialog still builds without setGuideEvents. Both setters must be called
     * before the view is built, because onCreateView reads them then.
     */
    private List<GuideEvent> guideEvents = new ArrayList<>();

    public void setAddingMultipleEvents(boolean addingMultipleEvents) {
        this.addingMultipleEvents = addingMultipleEvents;
    }

    public void setGuideEvents(List<GuideEvent> guideEvents) {
        this.guideEvents = guideEvents;
    }

    @Override
    public int getLayout() {
        return R.layout.dialog_yes_no;
    }

    @Override
    public int getTitle() {
        return R.string.SCHEDULE_CONFLICT_TITLE;
    }

    @Override
    public int getPositiveText() {
        return R.string.ADD_ANYWAY;
    }

    @Override
    public int getNegativeText() {
        return R.string.CANCEL;
    }

    @Override
    public void onCreateView(View rootView) {
        // The names are joined one per line and passed as the format argument of the chosen
        // message string; an empty list passes an empty string.
        List<String> names = new ArrayList<>();
        for (GuideEvent event : guideEvents) {
            names.add(event.getName());
        }
        ((TextView) rootView.findViewById(R.id.dialogMessage)).setText(getString(addingMultipleEvents
                ? R.string.SCHEDULE_CONFLICT_MESSAGE_MULTIPLE : R.string.SCHEDULE_CONFLICT_MESSAGE, TextUtils.join("\n", names)));
    }
}
