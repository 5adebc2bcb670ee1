/*
 * Coordinates app-wide state changes at launch, sign-in, sign-out and guide opening. It does this
 * by resetting globals in GlobalsUtil, running like sync, filling or clearing per-guide attendance
 * in the CurrentUserAttendingEvents singleton, and posting CurrentUserUpdatedEvent on the default
 * EventBus. onAppLaunch has to run first: it resets globals, sets the REST base URL and loads the
 * cached user, and only then do the analytics properties read GlobalsUtil.CURRENT_USER. Launch,
 * sign-in and sign-out all set the attendee banner preference back to false.
 */
package com.sydato.android.util;

import android.content.Context;
import android.text.TextUtils;

import com.sydato.android.app.activity.settings.Settings;
import com.sydato.android.cache.AttendeeCache;
import com.sydato.android.messaging.event.CurrentUserUpdatedEvent;
import com.sydato.android.model.CurrentUserAttendingEvents;
import com.sydato.android.model.ErrorResponse;
import com.sydato.android.network.CheckInRequest;
import com.sydato.android.network.RequestQueue;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.RestClient;
import com.sydato.android.sync.LikeSync;

import de.greenrobot.event.EventBus;

public class AppStateUtil {

    public static void onAppLaunch(Context appContext) {
        GlobalsUtil.reset();

        String host = Settings.getAPIHost(appContext);
        // The setting is stored with "/" appended in a static field on RestClient, so the
        // configured host becomes the default base URL.
        RestClient.BASE_URL_DEFAULT = host + "/";

        // Must come before setAnalyticsSuperProperties, which reads GlobalsUtil.CURRENT_USER and
        // skips the user properties when it is null.
        AccountUtil.loadCurrentUserFromCache(appContext);

        boolean restrictByGbstJwt = AccountUtil.getJwtForGbst(appContext);

        // Likes are synced at launch only when getJwtForGbst reports false.
        if (!restrictByGbstJwt) {
            LikeSync.syncLikes(appContext);
        }

        resetAttendeeAlertBannerShown(appContext);

        Util.setMaxTextureSize(appContext);

        setAnalyticsSuperProperties(appContext);
    }

    public static void onUserSignedIn(Context appContext) {
        resetAttendeeAlertBannerShown(appContext);
        // Uses the GUIDE_ID global, so after onMyGuides has set it to -1 the guideId > 0 check
        // skips the query.
        checkAttendanceForGuide(appContext, GlobalsUtil.GUIDE_ID);

        LikeSync.syncLikes(appContext);

        EventBus.getDefault().post(new CurrentUserUpdatedEvent());
    }

    public static void onUserSignedOut(Context appContext) {
        // Clears cached attendance so values stored for the signed-out user are not read for
        // whoever signs in next.
        CurrentUserAttendingEvents.getInstance().clearData();
        resetAttendeeAlertBannerShown(appContext);

        EventBus.getDefault().post(new CurrentUserUpdatedEvent());
    }

    public static void onGuideOpen(Context appContext, Guide guide) {
        GlobalsUtil.setGuide(guide);

        checkAttendanceForGuide(appContext, guide);
    }

    public static void onMyGuides(Context appContext) {
        // Clears the current guide id; because -1 is not above zero, later attendance checks on it
        // do nothing.
        GlobalsUtil.GUIDE_ID = -1;
    }

    /**
     * Reads the flag and then sets it, so only the first call returns true; every later call
     * returns false until the preference is cleared.
     */
    public static boolean isFirstLaunch(Context context) {
        boolean isFirstLaunch = !SharedPreferencesUtil.getBooleanPreference(context, Constants.APP_NOT_FIRST_LAUNCH);

        if (isFirstLaunch) {
            SharedPreferencesUtil.setPreference(context, Constants.APP_NOT_FIRST_LAUNCH, true, SharedPreferencesUtil.PREF_TYPE.BOOLEAN);
        }

        return isFirstLaunch;
    }

    private static void resetAttendeeAlertBannerShown(Context appContext) {
        SharedPreferencesUtil.setPreference(appContext, Constants.ATTENDEE_ALERT_BANNER_SHOWN, false, SharedPreferencesUtil.PREF_TYPE.BOOLEAN);
    }

    /**
     * Queries the server only for a positive id, a logged-in user, and a guide not already marked
     * as attended, so a stored true is never rechecked.
     */
    private static void checkAttendanceForGuide(final Context context, final long guideId) {
        //only query if its a guide id
        if (guideId > 0 && context != null && SessionState.getInstance(context).isUserLoggedIn()) {
            final CurrentUserAttendingEvents instance = CurrentUserAttendingEvents.getInstance();

            // if we already know the user is attending this guide, don't query again
            if (!instance.getAttendance(guideId)) {
                // The long id is narrowed to int for the request.
                RequestQueue.getInstance().queue(new CheckInRequest.GetAttendance(context, (int) guideId) {
                    @Override
                    public void onSuccess(CheckInRequest.AttendanceResponse response) {
                        super.onSuccess(response);
                        if (response != null) {
                            // A null response leaves the stored attendance as it was.
                            instance.setAttendance(guideId, response.getAttending());
                        }
                    }

                    @Override
                    public void onError(ErrorResponse response) {
                        // if first check fails, use cache as back-up.
                        super.onError(response);
                        // if we're on a guide and have a current user, verify
                        if (GlobalsUtil.CURRENT_USER != null &&
                                GlobalsUtil.GUIDE != null &&
                                !TextUtils.isEmpty(GlobalsUtil.GUIDE.getProductIdentifier())) {
                            // This fallback keys on the global GUIDE's product identifier, not on
                            // guideId, and builds a fresh AttendeeCache for it.
                            final AttendeeCache cache = new AttendeeCache(context, GlobalsUtil.GUIDE.getProductIdentifier());

                            // if we have the cache and can find our current user, set attending status to true.
                            if (cache != null && cache.getAttendee(GlobalsUtil.CURRENT_USER.getIdLegacy()) != null) {
                                // It can only mark attendance true; if the user is not found in
                                // the cache, the stored value is left unchanged.
                                instance.setAttendance(guideId, true);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * A null guide is ignored.
     */
    private static void checkAttendanceForGuide(Context context, Guide guide) {
        if (guide != null) {
            checkAttendanceForGuide(context, guide.getGuideId());
        }
    }

    /**
     * The device id property is always registered; the user id and gender are registered only when
     * the session is logged in and a current user is loaded.
     */
    private static void setAnalyticsSuperProperties(Context appContext) {
        AnalyticsTrackerUtil.setDeviceIdProperty(appContext);

        if (appContext != null && SessionState.getInstance(appContext).isUserLoggedIn()) {
            if (GlobalsUtil.CURRENT_USER != null) {
                AnalyticsTrackerUtil.registerPersistentProperty("guide_user_id", GlobalsUtil.CURRENT_USER.getIdLegacy());
                AnalyticsTrackerUtil.registerPersistentProperty("guide_user_gender", GlobalsUtil.CURRENT_USER.getGender());
            }
        }
    }
}
