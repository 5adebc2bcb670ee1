/*
 * Supplies the action button's text, icons and flags for sessions with no capacity limit or login
 * rule, and the only state it reads is whether registration for the session opens in the future.
 * While it does, the button is disabled, shows the opening time instead of the add label, has no
 * add icon and gets a selected background. Otherwise the plain add and remove labels and icons
 * apply, and no status text, progress or registration view model is offered.
 */
package com.sydato.android.app.activity.guide.details.session.action;

import com.sydato.android.R;
import com.sydato.android.app.activity.guide.details.RegisterStatusViewModel;
import com.sydato.android.app.activity.guide.details.session.EventLimitedData;
import com.sydato.android.app.activity.guide.details.session.SessionDetailsContext;
import com.sydato.android.util.ScheduleUtil;

public class DefaultViewModel extends ViewModel {

    protected final SessionDetailsContext context;
    /**
     * Built once from the session in the constructor, so a change to the session is only seen by a
     * newly created view model.
     */
    private EventLimitedData limitedInfo;

    public DefaultViewModel(boolean added, SessionDetailsContext context) {
        super(added);

        this.context = context;
        this.limitedInfo = new EventLimitedData(context.session);
    }

    @Override
    public String getStatusString() {
        return limitedInfo != null && limitedInfo.isEventInFuture() ? context.getString(R.string.FUTURE_REGISTRATION_TEXT) : null;
    }

    @Override
    public int getStatusIcon() {
        // Zero is used throughout these view models to mean no icon.
        return 0;
    }

    @Override
    public boolean isEnabled() {
        return limitedInfo == null || !limitedInfo.isEventInFuture();
    }

    @Override
    protected String getMainAddText() {
        return limitedInfo != null && limitedInfo.isEventInFuture() ? ScheduleUtil.getScheduleLocalizedDateTime(context, limitedInfo.getEventRegistrationTime().toDate()) : context.getString(R.string.EVENT_ADD);
    }

    @Override
    protected String getMainRemoveText() {
        return context.getString(R.string.EVENT_REMOVE);
    }

    @Override
    protected int getMainAddIcon() {
        // Unlike the other checks, a null limitedInfo gives no add icon here rather than the
        // default one.
        return limitedInfo != null && !limitedInfo.isEventInFuture() ? R.drawable.button_icon_add : 0;
    }

    @Override
    protected int getMainRemoveIcon() {
        return R.drawable.attending_check;
    }

    @Override
    public boolean shouldShowProgressIndicator() {
        return false;
    }

    @Override
    public boolean shouldShowStatusProgressIndicator() {
        return false;
    }

    @Override
    public boolean shouldShowBackgroundSelected() {
        return limitedInfo != null && limitedInfo.isEventInFuture();
    }

    @Override
    public RegisterStatusViewModel getRegistrationViewModel() {
        return null;
    }

}
