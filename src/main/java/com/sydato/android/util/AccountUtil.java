package com.sydato.android.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.activity.SSOLoginActivity;
import com.sydato.android.app.activity.messaging.client.LayerClientManager;
import com.sydato.android.app.activity.registration.LoginActivity;
import com.sydato.android.cache.CurrentUserCache;
import com.sydato.android.controller.Push;
import com.sydato.android.controller.TwitterClient;
import com.sydato.android.controller.sync.MyScheduleItemVersionManager;
import com.sydato.android.controller.sync.TodoVersionManager;
import com.sydato.android.model.CurrentUserAttendingEvents;
import com.sydato.android.model.ErrorResponse;
import com.sydato.android.model.UserSignInResponse;
import com.sydato.android.network.LogoutUser;
import com.sydato.android.network.RequestQueue;
import com.sydato.android.persistence.MysSessionState;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.RestClient;
import com.sydato.android.rest.api.AccountApi;
import com.sydato.android.rest.model.User;
import com.sydato.android.rest.model.UserAccount;
import com.sydato.android.rest.response.GetJwtResponse;
import com.sydato.android.sync.LikeSync;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import retrofit2.Response;

public class AccountUtil {

    /**
     * Milliseconds, since it is passed to Handler.postDelayed before the login screen opens after
     * a failed token exchange.
     */
    private static final int LOGIN_ACTIVITY_LAUNCH_DELAY = 3000;

    /**
     * Returns the first account whose provider equals the given one exactly (case-sensitive),
     * skipping null entries; a null or empty list, or no match, gives null.
     */
    public static UserAccount findProviderAccount(String provider, List<UserAccount> accounts) {
        if (accounts == null || accounts.isEmpty()) {
            return null;
        }

        for (UserAccount account : accounts) {
            if (account != null && account.getProvider().equals(provider)) {
                return account;
            }
        }

        return null;
    }

    /**
     * Clears the pending request queue before anything else, then logs out, wipes the stored
     * session and cached user, resets attendance, social and sync data, cancels alarms and sets
     * the setup state to 0. The analytics user id is removed and gender reset to "unknown",
     * messaging is disconnected and push is refreshed after the session is cleared; AppStateUtil
     * is told last.
     */
    public static void setUserSignedOut(Context context) {
        RequestQueue.getInstance().clear();
        LogoutUser.logout(context);
        SessionState.getInstance(context).clearData();
        setCurrentUser(context, null);
        CurrentUserAttendingEvents.getInstance().clearData();
        TwitterClient.logout(context);
        clearSyncData(context);
        ScheduleUtil.cancelAllAlarms(context);
        new MysSessionState(context).setSetupState(0);
        AnalyticsTrackerUtil.unregisterPersistentProperty("guide_user_id");
        AnalyticsTrackerUtil.registerPersistentProperty("guide_user_gender", "unknown");
        LayerClientManager.getInstance(context).disconnect();
        Push.get(context).refresh();
        AppStateUtil.onUserSignedOut(context);
    }

    /**
     * A null payload does nothing; otherwise its token and user go through the three-argument
     * overload.
     */
    public static void setUserSignedIn(UserSignInResponse.Data data, Context context) {
        if (data != null) {
            setUserSignedIn(data.getJwt(), data.getUser(), context);
        }
    }

    /**
     * The token is stored whenever a context is given, even with a null user; caching, analytics,
     * messaging, sync and push only run when a user is present, and all of them run after the
     * token has been written.
     */
    public static void setUserSignedIn(String jwt, User user, Context context) {
        if (context != null) {
            SessionState.getInstance(context).setData(jwt);
            if (user != null) {
                setCurrentUser(context, user);
                AnalyticsTrackerUtil.registerPersistentProperty("guide_user_id", user.getIdLegacy());
                AnalyticsTrackerUtil.registerPersistentProperty("guide_user_gender", getGenderTrackingValue(user.getGender()));
                LayerClientManager.getInstance(context).connect();
                AccountUtil.sync(context);
                Push.get(context).refresh();
                AppStateUtil.onUserSignedIn(context);
            }
        }
    }

    /**
     * Reads the user from CurrentUserCache and publishes it to GlobalsUtil.CURRENT_USER; the cache
     * itself is left unchanged.
     */
    public static void loadCurrentUserFromCache(Context context) {
        setCurrentUser(context, null, true);
    }

    /**
     * Replaces the cached user with the given one; passing null empties the cache and clears the
     * global user.
     */
    public static void setCurrentUser(Context context, User user) {
        setCurrentUser(context, user, false);
    }

    /**
     * In cache mode the user argument is ignored and replaced by the cached one; otherwise the
     * cache is fully deleted before writing, so at most one user is stored. Either way the global
     * is set to the resulting user, which may be null.
     */
    private static void setCurrentUser(Context context, User user, boolean shouldLoadUserFromCache) {
        if (context != null) {
            CurrentUserCache userCache = new CurrentUserCache(context);
            if (userCache != null) {
                if (shouldLoadUserFromCache) {
                    user = userCache.getCurrentUser();
                } else {
                    userCache.deleteAll();
                    if (user != null) {
                        userCache.write(user);
                    }
                }
                GlobalsUtil.CURRENT_USER = user;
            }
        }
    }

    @Deprecated
    public static int getDefaultAvatar(String gender) {
        // Only the exact string "female" gives the female drawable; any other value, including
        // null, gives the male one.
        return "female".equals(gender) ? R.drawable.avatar_female : R.drawable.avatar_male;
    }

    /**
     * Matching is exact and case-sensitive; null or any value other than "male" or "female" gives
     * the not-specified string.
     */
    public static String getGenderString(Context context, String gender) {

        String genderString = null;
        if ("male".equals(gender)) {
            genderString = context.getString(R.string.MALE);
        } else if ("female".equals(gender)) {
            genderString = context.getString(R.string.FEMALE);
        } else {
            genderString = context.getString(R.string.GENDER_NOT_SPECIFIED);
        }
        return genderString;
    }

    /**
     * Maps only "not_specified" to "unspecified", e.g. "male" stays "male"; convertGenderToOldAPI
     * is the exact inverse for these two values.
     */
    public static String convertGenderToNewAPI(String gender) {
        if ("not_specified".equals(gender)) {
            return "unspecified";
        } else {
            return gender;
        }
    }

    public static String convertGenderToOldAPI(String gender) {
        if ("unspecified".equals(gender)) {
            return "not_specified";
        } else {
            return gender;
        }
    }

    /**
     * The url must not be null. A url already starting with "http" and not containing
     * "//localhost" is returned unchanged; otherwise the first matching branch applies.
     */
    public static String addHttpToUrl(String url, Context context) {

        if (!url.startsWith("http") || url.contains("//localhost")) {
            // A protocol-relative url pointing at the local host IP gets "http:" prepended.
            if (url.startsWith("//" + DeviceUtil.getLocalhostIp(context))) {
                url = "http:" + url;
            } else if (url.startsWith("/media/upload/users/")) {
                // A bare upload path gets the scheme, local host IP and port 8000 prepended.
                url="http://"+DeviceUtil.getLocalhostIp(context)+":8000"+url;
            } else if (url.startsWith("//localhost")) {
                url=url.replace("//localhost","http://"+DeviceUtil.getLocalhostIp(context));
            } else if (url.startsWith("http://localhost")) {
                url=url.replace("localhost",DeviceUtil.getLocalhostIp(context));
            } else {
                // Any other protocol-relative url, one starting with "//", becomes "https:" plus
                // the url.
                url = "https:" + url;
            }
        }
        return url;
    }

    public static void setAvatarThumbnail(Context context, ImageView view,
                                          String avatarUrl, String username, boolean useSmallImage) {
        if (!TextUtils.isEmpty(avatarUrl) && useSmallImage) {
            // Hack - use the user's original avatar url
            // but grab the "-60" size variant for smaller views
            int extPos = avatarUrl.lastIndexOf(".");
            // Inserts "-60" before the last dot, e.g. "pic.jpg" becomes "pic-60.jpg"; a url with
            // no dot is left as is. Thumbnails load without the progress placeholder.
            if (extPos != -1) {
                avatarUrl = avatarUrl.substring(0, extPos)
                        + "-60" + avatarUrl.substring(extPos, avatarUrl.length());
            }
        }
        // Thumbnails pass false so the placeholder is drawn without progress.
        setAvatar(context, view, avatarUrl, username, false);
    }

    public static void setAvatar(Context context, ImageView view, String
            avatarUrl, String username) {
        // Full-size avatars pass true so the placeholder shows progress.
        setAvatar(context, view, avatarUrl, username, true);
    }

    /**
     * Cancelling first keeps a slower earlier load into the same view from replacing this one. The
     * initials placeholder is shown at once and stays if the url is empty; otherwise Picasso loads
     * a circle-cropped image with that placeholder.
     */
    private static void setAvatar(Context context, ImageView view, String avatarUrl, String username, boolean showProgress) {
        // Clear previous
        Picasso.with(context).cancelRequest(view);

        Drawable drawable = AvatarPlaceholderDrawer.createAvatar(context, username, showProgress);
        view.setImageDrawable(drawable);
        if (!TextUtils.isEmpty(avatarUrl)) {
            Picasso.with(context)
                    .load(addHttpToUrl(avatarUrl, context))
                    .transform(new CircleTransformation()).placeholder(drawable)
                    .fit()
                    .centerCrop()
                    .into(view);
        }
    }

    public static void setCover(Context context, ImageView view, String
            coverUrl, String userName) {
        // The background colour derived from the user name stays visible when there is no cover
        // url or while the blurred cover loads.
        view.setBackgroundColor(AvatarPlaceholderDrawer.getBackgroundColor(userName));
        if (!TextUtils.isEmpty(coverUrl)) {
            getCoverRequestCreator(context, coverUrl).fit().into(view);
        }
    }

    /**
     * Returns an unfinished blurred, center-cropped request; the caller must size it (fit or
     * resize), since centerCrop needs a target size, and call into.
     */
    public static RequestCreator getCoverRequestCreator(Context context, String coverUrl) {
        return Picasso.with(context)
                .load(addHttpToUrl(coverUrl, context))
                .transform(new BlurTransformation(context))
                .centerCrop();
    }

    /**
     * With an empty url the placeholder resource itself is loaded, still circle-cropped. A
     * placeholderRes of 0 or less sets no placeholder; the caller still has to call into.
     */
    public static RequestCreator getPicassoCreator(Context context, int placeholderRes, String avatarUrl) {
        Picasso picasso = Picasso.with(context);
        RequestCreator creator;

        if (TextUtils.isEmpty(avatarUrl)) {
            creator = picasso.load(placeholderRes);
        } else {
            creator = picasso.load(addHttpToUrl(avatarUrl, context));
        }

        creator.transform(new CircleTransformation());
        if (placeholderRes > 0) {
            creator.placeholder(placeholderRes);
        }

        return creator;
    }

    /**
     * Same as the url variant, except a null file selects the placeholder resource.
     */
    public static RequestCreator getPicassoCreator(Context context, int placeholderRes, File file) {

        Picasso picasso = Picasso.with(context);
        RequestCreator creator;

        if (file == null) {
            creator = picasso.load(placeholderRes);
        } else {
            creator = picasso.load(file);
        }

        creator.transform(new CircleTransformation());
        if (placeholderRes > 0) {
            creator.placeholder(placeholderRes);
        }

        return creator;
    }

    @Deprecated
    public static void setCover(Context context, ImageView view, String coverUrl) {
        // Without a url the static cover placeholder is shown directly instead of through Picasso.
        if (!TextUtils.isEmpty(coverUrl)) {
            Picasso.with(context)
                    .load(addHttpToUrl(coverUrl, context))
                    .placeholder(R.drawable.cover_placeholder)
                    .fit()
                    .centerCrop()
                    .into(view);
        } else {
            view.setImageResource(R.drawable.cover_placeholder);
        }
    }

    /**
     * The file must be non-null; if it does not exist on disk the initials placeholder is shown
     * and nothing is loaded.
     */
    public static void setAvatarFromFile(Context context, ImageView view, File file, String username) {
        Drawable drawable = AvatarPlaceholderDrawer.createAvatar(context, username, true);
        if (file.exists()) {
            Picasso.with(context)
                    .load(file)
                    .transform(new CircleTransformation())
                    .placeholder(drawable)
                    .fit()
                    .centerCrop().into(view);
        } else {
            view.setImageDrawable(drawable);
        }
    }

    @Deprecated
    public static void setAvatar(Context context, ImageView view, File file, String gender) {
        // A null file shows the gender default avatar directly; otherwise it is the placeholder
        // while the file loads.
        if (file != null) {
            Picasso.with(context)
                    .load(file)
                    .placeholder(getDefaultAvatar(gender))
                    .fit()
                    .centerCrop()
                    .into(view);
        } else {
            view.setImageResource(getDefaultAvatar(gender));
        }
    }

    @Deprecated
    public static void setCover(Context context, ImageView view, File file) {
        // A null file shows the cover placeholder directly; otherwise it is the placeholder during
        // the load.
        if (file != null) {
            Picasso.with(context)
                    .load(file)
                    .placeholder(R.drawable.cover_placeholder)
                    .fit()
                    .centerCrop()
                    .into(view);
        } else {
            view.setImageResource(R.drawable.cover_placeholder);
        }
    }

    /**
     * Keeps device account names that match the platform email pattern, dropping duplicates while
     * preserving the order AccountManager returns them in; the list is empty when none match.
     */
    public static List<String> getUserEmails(Context context) {

        List<String> emails = new ArrayList<>();

        Pattern emailPattern = android.util.Patterns.EMAIL_ADDRESS;
        Account[] accounts = AccountManager.get(context).getAccounts();
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                String possibleEmail = account.name;
                if (!emails.contains(possibleEmail)) {
                    emails.add(possibleEmail);
                }
            }
        }

        return emails;
    }

    public static void attachEmailAutoCompleter(AppCompatAutoCompleteTextView emailView) {
        ArrayAdapter eMailAdaptor = new ArrayAdapter(
                emailView.getContext(),
                R.layout.auto_complete_textview_dropdown,
                getUserEmails(emailView.getContext()));

        // AutoCompleteTextView applies a threshold of 1 for values of 0 or less, so suggestions
        // appear once one character is typed.
        emailView.setThreshold(0);
        emailView.setAdapter(eMailAdaptor);
    }

    public static void attachEmailAutoCompleterAndAutoFill(AppCompatAutoCompleteTextView emailView) {

        List<String> emails = getUserEmails(emailView.getContext());
        if (!emails.isEmpty()) {
            // Pre-fills the first device email only when at least one exists, before the adapter
            // is attached.
            emailView.setText(emails.get(0));
        }

        ArrayAdapter eMailAdaptor = new ArrayAdapter(
                emailView.getContext(),
                R.layout.auto_complete_textview_dropdown,
                getUserEmails(emailView.getContext()));

        emailView.setThreshold(0);
        emailView.setAdapter(eMailAdaptor);
    }


    /**
     * Both names must contain something other than spaces and be at most 50 characters; context is
     * not read.
     */
    public static boolean validateName(Context context, String firstName, String lastName) {
        return !isStringEmpty(firstName) &&
                !isStringEmpty(lastName) &&
                !isStringTooLong(firstName) &&
                !isStringTooLong(lastName);
    }

    /**
     * Checks run in the same order as validateName, returning the first message that applies, or
     * "" when valid. Both emptiness checks are evaluated because of the single |, which has no
     * side effects here.
     */
    public static String getValidateNameError(Context context, String firstName, String lastName) {

        if (isStringEmpty(firstName) | isStringEmpty(lastName)) {
            return context.getString(R.string.FULL_NAME_REQUIRED);
        } else if (isStringTooLong(firstName)) {
            return context.getString(R.string.FIRST_NAME_LENGTH);
        } else if (isStringTooLong(lastName)) {
            return context.getString(R.string.LAST_NAME_LENGTH);
        }

        return "";
    }

    /**
     * The company must be non-null, since the length check reads it directly; any length up to 50
     * passes.
     */
    public static boolean validateCompany(Context context, String company) {
        return !AccountUtil.isStringTooLong(company);
    }

    public static String getValidateCompanyError(Context context, String company) {

        if (isStringTooLong(company)) {
            return context.getString(R.string.COMPANY_LENGTH);
        }
        return "";
    }

    /**
     * The position must be non-null; up to 50 characters passes.
     */
    public static boolean validatePosition(Context context, String position) {
        return !AccountUtil.isStringTooLong(position);
    }

    public static String getValidatePositionError(Context context, String position) {

        if (isStringTooLong(position)) {
            return context.getString(R.string.POSITION_LENGTH);
        }
        return "";
    }

    /**
     * && binds tighter than ||, so an empty or spaces-only website is valid, and a non-empty one
     * must be at most 50 characters and match the platform web URL pattern.
     */
    public static boolean validateWebsite(Context context, String website) {

        return isStringEmpty(website) ||
                !isStringTooLong(website) &&
                        Patterns.WEB_URL.matcher(website).matches();
    }

    /**
     * Length is checked before format, so an over-long value reports the length message even if it
     * is also malformed.
     */
    public static String getValidateWebsiteError(Context context, String website) {

        if (!isStringEmpty(website)) {
            if (isStringTooLong(website)) {
                return context.getString(R.string.WEBSITE_LENGTH);
            } else if (!Patterns.WEB_URL.matcher(website).matches()) {
                return context.getString(R.string.ENTER_VALID_WEBSITE);
            }
        }
        return "";
    }

    /**
     * Same structure as validateWebsite: empty passes, otherwise at most 50 characters and
     * accepted by validateEmail(String).
     */
    public static boolean validateEmail(Context context, String email) {

        return isStringEmpty(email) ||
                !isStringTooLong(email) &&
                        validateEmail(email);
    }

    /**
     * Empty input returns ""; length is checked before format.
     */
    public static String getValidateEmailError(Context context, String email) {

        if (!isStringEmpty(email)) {
            if (isStringTooLong(email)) {
                return context.getString(R.string.EMAIL_LENGTH);
            } else if (!AccountUtil.validateEmail(email)) {
                return context.getString(R.string.ENTER_VALID_EMAIL);
            }
        }
        return "";
    }

    /**
     * Empty or null is valid; otherwise the whole string must be 4 to 20 characters from digits,
     * parentheses, hyphen, plus and space, e.g. "12-34" (5) passes and "123" (3) fails.
     */
    public static boolean validatePhoneNumber(Context context, String phoneNumber) {

        if (!TextUtils.isEmpty(phoneNumber)) {
            return phoneNumber.matches("^[0-9\\(\\)\\-\\+ ]{4,20}$");
        } else {
            return true;
        }
    }

    /**
     * Uses the same pattern and length range as validatePhoneNumber, so the two always agree.
     */
    public static String getValidatePhoneNumberError(Context context, String phoneNumber) {

        if (!TextUtils.isEmpty(phoneNumber)) {
            if (!phoneNumber.matches("^[0-9\\(\\)\\-\\+ ]{4,20}$")) {
                return context.getString(R.string.ENTER_VALID_PHONE_NUMBER);
            }
        }
        return "";
    }

    public static String getGenderTrackingValue(String gender) {

        // Gender value used for analytics tracking
        String genderChar;
        // Case-insensitive, so "MALE" also gives "m"; null or any other value gives "unknown".
        if ("male".equalsIgnoreCase(gender)) {
            genderChar = "m";
        } else if ("female".equalsIgnoreCase(gender)) {
            genderChar = "f";
        } else {
            genderChar = "unknown";
        }
        return genderChar;
    }

    /**
     * Only ordinary spaces are removed before the check, so a value of tabs alone counts as
     * non-empty.
     */
    private static boolean isStringEmpty(String string) {
        return string == null || TextUtils.isEmpty(string.replaceAll(" ", ""));
    }

    /**
     * Exactly 50 characters is allowed; a null string throws NullPointerException.
     */
    private static boolean isStringTooLong(String string) {
        return string.length() > 50;
    }

    private static boolean isStringTooLong(String string, int length) {
        return string.length() > length;
    }

    private static void sync(Context context) {
        ScheduleUtil.syncDown(context);
        TodoUtil.syncDown(context);
        ScheduleUtil.syncUp(context);
        TodoUtil.syncUp(context);
    }

    /**
     * Each local store is cleared together with both of its last-synced-up and last-synced-down
     * markers, and the event connection table is cleared last.
     */
    private static void clearSyncData(Context context) {
        TodoUtil.clearTodoDb(context);
        TodoVersionManager todoVersionManager = new TodoVersionManager();
        todoVersionManager.clearLastSyncedUp(context);
        todoVersionManager.clearLastSyncedDown(context);
        ScheduleUtil.clearMyScheduleItemSyncDb(context);
        MyScheduleItemVersionManager myScheduleItemVersionManager = new MyScheduleItemVersionManager();
        myScheduleItemVersionManager.clearLastSyncedUp(context);
        myScheduleItemVersionManager.clearLastSyncedDown(context);
        ScheduleUtil.clearEventConnectionDb(context);
    }

    /**
     * Returns true only when this call signed the user out. Any null input, another error type, a
     * logged-out session or a started JWT exchange returns false.
     */
    public static boolean consumeNotAuthorizedError(Context context, ErrorResponse errorResponse, boolean makeToast) {
        boolean didAssignErrorS = false;
        if (context == null || errorResponse == null || errorResponse.getType() == null) {
            return false;
        }
        // A legacy session token is exchanged for a JWT instead of signing out
        if (errorResponse.getType() == ErrorResponse.TYPE.NOT_AUTHORIZED && SessionState.getInstance(context).isUserLoggedIn()
                && !getJwtForGbst(context)) {
            // getJwtForGbst is only reached for a logged-in NOT_AUTHORIZED error; sign-out happens
            // when it returns false, meaning there was no legacy token to exchange.
            if (makeToast) {
                ToastUtil.showToastCenter(context, R.string.NOT_AUTHORIZED_SIGN_OUT);
            }
            AccountUtil.setUserSignedOut(context);
            didAssignErrorS = true;
        }
        return didAssignErrorS;
    }

    public static boolean isCurrentUser(Context context, User user) {
        // Relies on User.equals; context is not read, and a null global or argument gives false.
        return GlobalsUtil.CURRENT_USER != null && user != null && user.equals(GlobalsUtil.CURRENT_USER);
    }

    public static boolean isSSOClient(Context context) {
        // A non-empty SSO login url resource marks the build as an SSO client.
        return !TextUtils.isEmpty(context.getString(R.string.gb_sso_login_url));
    }

    /**
     * Shows "position, company" joined with ", ", or just the one that is set; with neither, or no
     * app profile, the view is hidden. Null user or view does nothing.
     */
    public static void setTitleView(User user, TextView titleView) {

        if (user == null || titleView == null) {
            return;
        }

        List<String> titles = new ArrayList<>();

        if (user.getAppProfile() != null) {

            if (!TextUtils.isEmpty(user.getAppProfile().getPosition())) {
                titles.add(user.getAppProfile().getPosition());
            }

            if (!TextUtils.isEmpty(user.getAppProfile().getCompany())) {
                titles.add(user.getAppProfile().getCompany());
            }

        }

        if (!titles.isEmpty()) {
            String titleText = TextUtils.join(", ", titles);
            titleView.setText(titleText);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    /**
     * Splits at the last @, so for an input with two @ signs the left part keeps the first one and
     * then fails, since @ is outside the left pattern's character set.
     */
    public static boolean validateEmail(String email) {
        if (email == null || email.isEmpty() || !email.contains("@")) {
            // No value or doesn't contain the "@" symbol..invalid
            return false;
        }

        // Break the email into 2 sections, the left part and the domain
        // Uppercased by the rules of no language, so an i becomes the I that the patterns take.
        String leftPart = email.toUpperCase(Locale.ROOT).substring(0, email.lastIndexOf("@"));
        String domainPart = email.toUpperCase(Locale.ROOT).substring(email.lastIndexOf("@") + 1);

        // The left part must be dot-separated runs of the allowed characters or a single quoted
        // string.
        boolean isValidLeft = leftPart.matches("^[-!#$%&'*+/=?^_`{}|~0-9A-Z]+(\\.[-!#$%&'*+/=?^_`{}|~0-9A-Z]+)*$|^\"([\\001-\\010\\013\\014\\016-\\037!#-\\\\[\\\\]-\\0177])*\"$");
        // The domain must be one or more labels each followed by a dot, then a final label of 2 to
        // 63 characters not ending in a hyphen.
        boolean isValidDomain = domainPart.matches("((?:[A-Z0-9](?:[A-Z0-9-]{0,61}[A-Z0-9])?\\.)+)(?:[A-Z0-9-]{2,63}(?<!-))\\Z");

        return isValidLeft && isValidDomain;
    }

    /**
     * Returns true only when an exchange request was sent, which needs a logged-in session whose
     * stored token is non-empty and does not start with "JWT". The reply arrives asynchronously
     * through the callback.
     */
    public static boolean getJwtForGbst(final Context context) {
        if (context == null || !SessionState.getInstance(context).isUserLoggedIn() || TextUtils.isEmpty(SessionState.getInstance(context).getData()) || SessionState.getInstance(context).getData().startsWith("JWT")) {
            return false;
        }
        final RestClient restClient = new RestClient();
        restClient.setCallback(new RestClient.RestCallback() {
            // A transport failure leaves the session as it was, so a later not-authorized error
            // can try the exchange again.
            @Override
            public void onFailure(Throwable error) {
            }

            @Override
            public void onSuccess(Response<Object> response) {
                // A reply without a body of the expected type is ignored; otherwise the JWT
                // replaces the stored token and likes are re-synced.
                if (response == null || response.body() == null || !(response.body() instanceof GetJwtResponse)) {
                    return;
                }
                GetJwtResponse getJwtResponse = (GetJwtResponse) response.body();
                SessionState.getInstance(context).setData(getJwtResponse.getJwt());
                LikeSync.syncLikes(context);
            }

            @Override
            public void onFailure(Response<Object> response) {
                // A server-rejected exchange signs the user out, then after
                // LOGIN_ACTIVITY_LAUNCH_DELAY opens the login screen; new Handler() uses the
                // Looper of the thread running this callback.
                AccountUtil.setUserSignedOut(context);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startLoginActivity(context);
                    }
                }, LOGIN_ACTIVITY_LAUNCH_DELAY);
            }
        });
        // The stored legacy token is sent with the "GBST " prefix.
        restClient.requestAsync(AccountApi.class, "getJwt", "GBST " + SessionState.getInstance(context).getData());
        return true;
    }

    /**
     * Chooses the screen from isSSOClient, which reads a string resource.
     */
    public static void startLoginActivity(Context context) {
        // SSO login or native guidebook login activity
        boolean isSSOClient = isSSOClient(context);
        if (isSSOClient) {
            SSOLoginActivity.start(context);
        } else {
            LoginActivity.start(context);
        }
    }
}
