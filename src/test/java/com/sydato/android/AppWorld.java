package com.sydato.android;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.RestClient;
import com.sydato.android.rest.api.AccountApi;
import com.sydato.android.rest.response.GetUserProfileResponse;
import com.sydato.android.server.ReplacementServer;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.AppStateUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The world a test runs the app in: the replacement server, the app pointed at it, and, when asked,
 * the demo guide on the device and open, and a user signed in as the log-in screen signs one in.
 */
public class AppWorld {

    public final Context context = RuntimeEnvironment.getApplication();
    public final ReplacementServer server;

    /**
     * Builds a fresh world per test. The server must be pointed at before the launch hook runs, or
     * the app keeps the host it read at launch.
     */
    public AppWorld() throws Exception {
        // A device has an id of its own.
        android.provider.Settings.Secure.putString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "0123456789abcdef");
        server = ReplacementServer.start(0);
        server.pointAppAt();
        // The app reads its host as it launches, before the server was up.
        AppStateUtil.onAppLaunch(context);
    }

    /**
     * Downloads the demo guide and makes it the current guide. Tests that open guide screens need
     * this before building them.
     */
    public Guide openGuide() throws Exception {
        GuideSet.download(context, "demo-conf");
        Guide guide = GuideSet.get().get("demo-conf");
        GlobalsUtil.setGuide(guide);
        return guide;
    }

    /**
     * The server's token is sent with a "JWT " prefix. The profile is fetched synchronously, so
     * the user is stored as signed in before this returns.
     */
    public void signIn(String email) {
        String jwt = "JWT " + server.signIn(email);
        GetUserProfileResponse profile = (GetUserProfileResponse) new RestClient(GetUserProfileResponse.class)
                .requestSync(AccountApi.class, "getUserProfile", jwt);
        AccountUtil.setUserSignedIn(jwt, profile.getUser(), context);
    }

    /**
     * Resets everything a test may have set, so the next test starts from nothing. The queue is
     * drained before the server stops, so queued work still finds the server up.
     */
    public void stop() throws Exception {
        // Work that the test's screens queued in order ends within the test.
        final boolean[] drained = {false};
        new com.sydato.android.network.Task<Void>() {
            @Override
            protected Void execute() {
                return null;
            }

            @Override
            protected void onPostExecute() {
                drained[0] = true;
            }
        }.queueSerial();
        waitFor(() -> drained[0]);
        if (GlobalsUtil.CURRENT_USER != null) {
            AccountUtil.setCurrentUser(context, null);
        }
        SessionState.getInstance(context).clearData();
        com.sydato.android.model.CurrentUserAttendingEvents.getInstance().clearData();
        GlobalsUtil.reset();
        server.stop();
    }

    /**
     * The first text view below the view that shows exactly the text, or null.
     */
    public static android.view.View findText(android.view.View view, String text) {
        // Matches the whole shown text exactly; a view holding the text as part of a longer text
        // does not match.
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            return view;
        }
        // Searches depth first in child order, so the first match in layout order wins.
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.view.View found = findText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The first list below the view, such as the list of a popup, or null.
     */
    public static android.widget.ListView findList(android.view.View view) {
        if (view instanceof android.widget.ListView) {
            return (android.widget.ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.widget.ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Presses the positive button of the dialog showing, if one shows.
     */
    public static void confirmDialog() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The app may show either the support or the platform alert dialog, so both are tried. No
        // dialog, or one already dismissed, presses nothing.
        if (dialog instanceof android.support.v7.app.AlertDialog && dialog.isShowing()) {
            ((android.support.v7.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        } else if (dialog instanceof android.app.AlertDialog && dialog.isShowing()) {
            ((android.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Runs what the click posted, such as the dismissal and the button's handler.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Runs the main looper, its clock 50 ms on each turn, until the condition holds, for up to
     * five seconds.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each turn advances the looper clock 50 ms and sleeps 20 ms of real time. So 250 turns
        // give 12.5 s of looper time and about 5 s of real time. The real sleep lets server and
        // network threads answer.
        for (int i = 0; i < 250 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // Runs what the last turn posted. The condition is then checked once more, so it must be
        // safe to call repeatedly.
        ShadowLooper.idleMainLooper();
        assertTrue(condition.call());
    }
}
