/*
 * A banner that asks the logged-in user to complete their profile for the current guide. The
 * static shouldShowAlertBanner decides whether it applies: it has not been dismissed yet, a
 * current user exists and is logged in, a guide is set and attended, and some profile field is
 * missing. Once inflated, the view wires its two buttons, each of which stores the dismissal
 * preference and posts AttendeeAlertBannerClicked, and fills in its text and avatar through
 * refresh. While attached to a window it observes CurrentUserAttendingEvents, so attendance
 * changes run refresh again.
 */
package com.sydato.android.app.activity.attendees;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.activity.edit_settings.EditSettingsActivity;
import com.sydato.android.messaging.event.AttendeeAlertBannerClicked;
import com.sydato.android.model.CurrentUserAttendingEvents;
import com.sydato.android.model.SmartObserver;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.model.User;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.SharedPreferencesUtil;

import de.greenrobot.event.EventBus;

import java.util.HashSet;

public class AttendeeAlertBannerView extends RelativeLayout {
    private Context mContext;
    private View mAvatar;
    private ImageView mAvatarImage;
    private View mAvatarEmpty;
    private View mButtonLater;
    private View mButtonUpdateNow;
    private TextView mBannerText;

    public AttendeeAlertBannerView(Context context, AttributeSet attrs){
        super(context, attrs);
        mContext = context;
    }

    /**
     * The conditions short-circuit in order, so getAttendance and isUserProfileComplete are
     * reached only with a non-null current user, a logged-in session and a positive GUIDE_ID.
     */
    public static boolean shouldShowAlertBanner(Context context) {
        return !SharedPreferencesUtil.getBooleanPreference(context, "attendee_alert_banner_shown")
                && (GlobalsUtil.CURRENT_USER != null)
                && SessionState.getInstance(context).isUserLoggedIn()
                && GlobalsUtil.GUIDE_ID > 0
                && CurrentUserAttendingEvents.getInstance().getAttendance(GlobalsUtil.GUIDE_ID)
                && !isUserProfileComplete(GlobalsUtil.CURRENT_USER);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // In the layout editor preview nothing is looked up, wired or filled in; only the inflated
        // layout is drawn.
        if (isInEditMode()) {
            return;
        }

        mAvatar = findViewById(R.id.avatar);
        mAvatarImage = (ImageView) findViewById(R.id.avatarImage);
        mAvatarEmpty = findViewById(R.id.avatarEmpty);
        mButtonLater = findViewById(R.id.buttonLater);
        mButtonUpdateNow = findViewById(R.id.buttonUpdateNow);

        mButtonLater.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferencesUtil.setPreference(mContext,
                        "attendee_alert_banner_shown", true,
                        SharedPreferencesUtil.PREF_TYPE.BOOLEAN);

                EventBus.getDefault().post(new AttendeeAlertBannerClicked());
            }
        });

        mButtonUpdateNow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the settings screen also counts as a dismissal, so the banner is not
                // offered again after the user returns.
                EditSettingsActivity.start(getContext());

                SharedPreferencesUtil.setPreference(mContext,
                        "attendee_alert_banner_shown", true,
                        SharedPreferencesUtil.PREF_TYPE.BOOLEAN);

                EventBus.getDefault().post(new AttendeeAlertBannerClicked());
            }
        });

        mBannerText = (TextView) findViewById(R.id.bannerText);

        refresh();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isInEditMode()) {
            return;
        }

        // Paired with the removal in onDetachedFromWindow, so the singleton stops calling refresh
        // once the banner is detached.
        CurrentUserAttendingEvents.getInstance().addObserver(currentUserAttendingEventsSmartObserver);
    }

    @Override
    protected void onDetachedFromWindow() {
        CurrentUserAttendingEvents.getInstance().deleteObserver(currentUserAttendingEventsSmartObserver);

        super.onDetachedFromWindow();
    }

    private SmartObserver<HashSet> currentUserAttendingEventsSmartObserver = new SmartObserver<HashSet>() {
        @Override
        public void update(HashSet object) {
            refresh();
        }
    };

    private void refresh() {
        // When the banner no longer applies nothing here changes, so the text and avatar keep
        // their last values.
        if(AttendeeAlertBannerView.shouldShowAlertBanner(mContext) && GlobalsUtil.CURRENT_USER != null) {
            // With no avatar the text asks for an image and contact details and the empty-avatar
            // view is shown; with an avatar the text asks only for contact details and the image
            // is loaded into mAvatarImage.
            if (TextUtils.isEmpty(GlobalsUtil.CURRENT_USER.getAvatar())){
                mBannerText.setText(getContext().getString(R.string.ATTENDEES_UPDATE_PROFILE_BANNER_IMAGE_AND_CONTACT));
            } else {
                mBannerText.setText(getContext().getString(R.string.ATTENDEES_UPDATE_PROFILE_BANNER_CONTACT));
                AccountUtil.setAvatar(getContext(), mAvatarImage, GlobalsUtil.CURRENT_USER.getAvatar(), GlobalsUtil.CURRENT_USER.getFirstName());
            }
            mAvatar.setVisibility(TextUtils.isEmpty(GlobalsUtil.CURRENT_USER.getAvatar()) ? View.GONE : View.VISIBLE);
            mAvatarEmpty.setVisibility(TextUtils.isEmpty(GlobalsUtil.CURRENT_USER.getAvatar()) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Every field must be non-empty: for example, a user with a name, avatar and company but an
     * empty position still counts as incomplete, so the banner can show.
     */
    private static boolean isUserProfileComplete(User user) {
        return user != null
                && !TextUtils.isEmpty(user.getFirstName())
                && !TextUtils.isEmpty(user.getLastName())
                && !TextUtils.isEmpty(user.getAvatar())
                && user.getAppProfile() != null
                && !TextUtils.isEmpty(user.getAppProfile().getCompany())
                && !TextUtils.isEmpty(user.getAppProfile().getPosition());
    }
}
