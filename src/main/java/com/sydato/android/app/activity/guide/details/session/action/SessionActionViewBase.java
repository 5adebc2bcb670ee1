/*
 * Renders one footer action button from a ViewModel and optional event capacity data. show() sets
 * the main and status texts, picks a normal or danger background with a matching text color, tints
 * the icons and both progress spinners with that color, and sets the enabled and selected state.
 * The child views are bound in onFinishInflate and the SessionDetailsContext is taken in
 * onAttachedToWindow, so show() needs both to have run first; in edit mode neither happens.
 */
package com.sydato.android.app.activity.guide.details.session.action;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.guide.details.session.EventLimitedData;
import com.sydato.android.app.activity.guide.details.session.EventStatusViewModel;
import com.sydato.android.app.activity.guide.details.session.SessionDetailsContext;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.util.ApiLevel;
import com.sydato.android.util.DrawableUtil;

/**
 * Represents an action view (Register/RSVP/etc)
 */
public class SessionActionViewBase extends RelativeLayout {

    /**
     * Cast from getContext() on every attach; show() loads drawables and tints icons through it.
     */
    protected SessionDetailsContext context;
    /**
     * Unwrapped in the constructor, so the inflating context must be a ContextWrapper whose base
     * is an ObservableActivity, or the cast throws.
     */
    protected final ObservableActivity activity;

    private TextView statusView;
    private ProgressBar statusProgress;
    private TextView mainView;
    private ProgressBar mainProgress;

    public void show(ViewModel vm, EventLimitedData eventLimitedData, SessionActionView actionView) {
        final String mainText = vm.getMainText();
        
        // Future events show the main label in mixed case; this method only turns caps off, never
        // back on.
        if (eventLimitedData != null && eventLimitedData.isEventInFuture()){
            mainView.setAllCaps(false);    
        }
        mainView.setText(mainText);
        // Built only when capacity data is given; with null data it stays null and the danger
        // branch cannot be taken.
        final EventStatusViewModel eventStatus = eventLimitedData == null ? null : new EventStatusViewModel(
                eventLimitedData.getOpenSpaces(),
                eventLimitedData.getMaxCapacity(),
                eventLimitedData.getWaitList()
        );

        // Set up whether the FAB should have danger state
        final int color;
        // Danger styling needs a LimitedViewModel whose event is full with no open waitlist, and
        // then either no logged-in user, or a logged-in user whose registration model exists and
        // is neither registered nor unregistering. A logged-in, registered user keeps the normal
        // style.
        if (vm instanceof LimitedViewModel
                && null != eventStatus
                && eventStatus.isEventFull()
                && !eventStatus.isOpenWaitlist()
                && (SessionState.getInstance(getContext()).isUserLoggedIn() && !(null != vm.getRegistrationViewModel()
                && vm.getRegistrationViewModel().isRegistered()) && null != vm.getRegistrationViewModel()
                && !vm.getRegistrationViewModel().isUnregistering() || !SessionState.getInstance(getContext()).isUserLoggedIn())) {

            if (ApiLevel.aboveEq(Build.VERSION_CODES.JELLY_BEAN)) {
                actionView.setBackgroundResource(R.drawable.footer_danger_button);
            } else {
                actionView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.footer_danger_button));
            }
            color = R.color.button_footer_text_danger;
        } else {
            if (ApiLevel.aboveEq(Build.VERSION_CODES.JELLY_BEAN)) {
                actionView.setBackgroundResource(R.drawable.footer_button);
            } else {
                actionView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.footer_button));
            }
            // In the normal style the text is the selected color when the action is added or the
            // event is in the future; for example added=false with a past event gives
            // button_footer_text.
            color = vm.added || (eventLimitedData != null && eventLimitedData.isEventInFuture()) ? R.color.button_footer_text_selected : R.color.button_footer_text;
        }

        // One color resource tints both spinners here and both icons below, so icons and spinners
        // match the chosen text style.
        statusProgress.getIndeterminateDrawable().setColorFilter(getResources().getColor(color), PorterDuff.Mode.SRC_IN);
        mainProgress.getIndeterminateDrawable().setColorFilter(getResources().getColor(color), PorterDuff.Mode.SRC_IN);

        // An icon id of 0 means no icon and clears any drawable left from an earlier call.
        if (vm.getMainIcon() == 0) {
            mainView.setCompoundDrawables(null, null, null, null);
        } else {
            mainView.setCompoundDrawablesWithIntrinsicBounds(DrawableUtil.tint(context, vm.getMainIcon(), color), null, null, null);
        }

        final String subtext = vm.getStatusString();
        // A null or empty status string hides the status line; future events also get mixed case
        // and the medium text size, passed in pixels from the dimension.
        if (!TextUtils.isEmpty(subtext)) {
            statusView.setVisibility(VISIBLE);
            if (eventLimitedData != null && eventLimitedData.isEventInFuture()){
                statusView.setAllCaps(false);
                statusView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.base_text_medium));
            }
            statusView.setText(subtext);
        } else {
            statusView.setVisibility(GONE);
        }


        if (vm.getStatusIcon() == 0) {
            statusView.setCompoundDrawables(null, null, null, null);
        } else {
            statusView.setCompoundDrawablesWithIntrinsicBounds(DrawableUtil.tint(context, vm.getStatusIcon(), color), null, null, null);
        }
        mainProgress.setVisibility(vm.shouldShowProgressIndicator() ? VISIBLE : GONE);
        statusProgress.setVisibility(vm.shouldShowStatusProgressIndicator() ? VISIBLE : GONE);

        setEnabledState(vm.isEnabled());

        // Selected when the action is added, or when the model asks for the selected background
        // even though it is not added.
        setSelected(vm.added || vm.shouldShowBackgroundSelected());
    }

    public SessionActionViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) {
            activity = null;
        } else {
            activity = (ObservableActivity) ((ContextWrapper) context).getBaseContext();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (isInEditMode()) return;

        statusView = (TextView) findViewById(R.id.text_status);
        statusProgress = (ProgressBar) findViewById(R.id.stat_progress);
        mainView = (TextView) findViewById(R.id.text);
        mainProgress = (ProgressBar) findViewById(R.id.text_progress);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isInEditMode()) {
            context = null;
        } else {
            context = (SessionDetailsContext) getContext();
        }
    }

    /**
     * From Honeycomb the whole view gets the footerButtonBgdDisabledAlpha value; on older levels
     * only the background drawable is faded, scaled to 0-255, so a value of 0.5 would give (int)
     * 127.5 = 127. Enabled restores 1.0 or 255.
     */
    @SuppressLint("NewApi")
    private void setEnabledState(boolean isEnabled) {
        setEnabled(isEnabled);
        TypedValue disabledAlpha = new TypedValue();
        getResources().getValue(R.dimen.footerButtonBgdDisabledAlpha, disabledAlpha, true);
        if (ApiLevel.aboveEq(Build.VERSION_CODES.HONEYCOMB)) {
            setAlpha(isEnabled ? 1.f : disabledAlpha.getFloat());
        } else {
            Drawable d = getBackground();
            if (d != null) {
                d.setAlpha(isEnabled ? 255 : (int) (255 * disabledAlpha.getFloat()));
            }
        }
    }
}
