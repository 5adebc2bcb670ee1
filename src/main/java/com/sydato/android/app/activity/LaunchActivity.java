/*
 * Entry screen that shows a splash, runs startup checks in a LaunchTask, then routes the user from
 * the task's onPostExecute. When the install is compatible, the task initializes the build,
 * registers analytics properties and waits up to three seconds for an A/B test variation. Routing
 * then opens SSO login, starts the app, or shows the incompatibility screen. A login result comes
 * back through the observer registered in onCreate. closeActivity finishes the screen and clears
 * the static isLoading flag so a later launch can queue a new task.
 */
package com.sydato.android.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.sydato.android.R;
import com.sydato.android.activity.ActivityDelegate;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.minapp.Compatibility;
import com.sydato.android.app.activity.minapp.IncompatibleActivity;
import com.sydato.android.controller.Build;
import com.sydato.android.controller.abtesting.ABTestCallback;
import com.sydato.android.controller.abtesting.ABTestUtil;
import com.sydato.android.controller.abtesting.ABVariation;
import com.sydato.android.network.Task;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.AnalyticsTrackerUtil;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class LaunchActivity extends ObservableActivity {
    private Context context;
    private ObservableActivity mObservableActivity;
    protected static final int LOGIN_REQUEST_CODE = 10; // request code for the SSO login screen

    /**
     * Static, so a second launch activity does not queue a second launch task while one is
     * still running; closeActivity clears it, and so does a launch activity destroyed without
     * finishing, such as one recreated, whose task is then dropped for the new one's.
     */
    private static boolean isLoading = false;
    private LaunchTask launchTask;

    @Override
    public void onCreate(Bundle bundle){
        super.onCreate(bundle);
        // The observer is registered before initialize queues the task, so it is listening before
        // the login screen can be opened.
        context = this;
        mObservableActivity = this;
        mObservableActivity.activityObservable.register(activityObserver);
        initialize();
    }
    private void initialize(){
        // Enterprise and standalone builds get the configurable splash; any other build gets the
        // standard loading layout.
        if(Build.isEnterprise(this) || Build.isStandalone(this)) {
            setCustomBuildScreen();
        } else {
            setNormalBuildScreen();
        }
        // A launch screen created while another task is still running shows only the splash and
        // queues nothing.
        if(!isLoading){
            isLoading = true;
            launchTask = new LaunchTask();
            launchTask.queue();
        }
    }
    private void setCustomBuildScreen(){
        setContentView(R.layout.loading);

        findViewById(R.id.website).setVisibility(View.GONE);

        // getIdentifier returns 0 when the build ships no launch_bgd drawable. In that case the
        // standard loading screen stays and the powered-by line follows the remove_powered_by
        // flag. When the drawable exists, everything else is hidden and the drawable fills the
        // screen.
        if(getResources().getIdentifier("launch_bgd", "drawable", getPackageName()) == 0) {
            findViewById(R.id.poweredBy).setVisibility(getResources().getBoolean(R.bool.remove_powered_by) ? View.GONE : View.VISIBLE);
        } else {
            findViewById(R.id.poweredBy).setVisibility(View.GONE);
            findViewById(R.id.loadingLaunch).setVisibility(View.GONE);
            findViewById(R.id.logo).setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.fullScreenSplash)).setImageResource(getResources().getIdentifier("launch_bgd", "drawable", getPackageName()));
            findViewById(R.id.fullScreenSplash).setVisibility(View.VISIBLE);
        }
    }

    private void setNormalBuildScreen(){
        setContentView(R.layout.view_guidebook_loading);
    }

    private void startApp(){
        // overridePendingTransition only takes effect when called right after an activity start or
        // finish, which is why it follows launchApp.
        Build.getBuild(this).launchApp();
        if(Build.isNormal(context)) {
            //no transition for the Guidebook build
            overridePendingTransition(0,0);
        }else{
            //slower fade in for white-labels
            overridePendingTransition(R.anim.fadein_long, R.anim.fadeout);
        }
    }

    private void getABTest() {
        if(Build.isNormal(context)) {
            // The latch makes this call block until either callback counts it down. The await
            // gives up after three seconds, so a slow test service delays the launch by at most
            // that long.
            final CountDownLatch latch = new CountDownLatch(1);
            ABTestUtil.getVariation("Guidebook Onboarding Test 2").setCallback(new ABTestCallback() {
                @Override
                public void onComplete(ABVariation ab) {
                    // Only a successful result is saved; an error still releases the wait.
                    ABTestUtil.saveVariation(ab);
                    latch.countDown();
                }

                @Override
                public void onError() {
                    latch.countDown();
                }
            });

            try {
                latch.await(3, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
                latch.countDown();
            }
        }
    }

    private final ActivityDelegate activityObserver = new ActivityDelegate.Observer() {

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            // A successful login starts the app and closes this screen, the same outcome as for a
            // user who is already logged in.
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    case LaunchActivity.LOGIN_REQUEST_CODE: {
                        startApp();
                        closeActivity();
                        break;
                    }
                }
            } else if (requestCode == LaunchActivity.LOGIN_REQUEST_CODE) {
                // A cancelled log-in closes the launch, so the next launch asks again.
                closeActivity();
            }
            // The result is still passed on to the base observer after handling.
            return super.onActivityResult(requestCode, resultCode, data);
        }
    };

    private class LaunchTask extends Task<Compatibility> {
        @Override
        protected Compatibility execute() throws Task.Cancelled {
            // Compatibility is checked before any build setup, so an incompatible install skips
            // initialization, analytics and the A/B wait.
            Compatibility compat = Compatibility.getCompatibility(context);

            if(compat.isCompatible){
                Build.getBuild(context).initializeBuild();
                AnalyticsTrackerUtil.registerPersistentPropertyOnce("platform_id", Build.getPlatformId(context));
                AnalyticsTrackerUtil.registerPersistentPropertyOnce("guide_user_gender", "unknown");
                AnalyticsTrackerUtil.registerPersistentPropertyOnce("app_id", Build.getAppId(context));
                getABTest();
            }

            return compat;
        }

        @Override
        protected void onPostExecute() {
            Compatibility compat = getResult();
            if(compat.isCompatible){
                // SSO builds need a logged-in session. Without one, the login screen opens for a
                // result and this screen stays up until the observer closes it.
                if(AccountUtil.isSSOClient(getApplicationContext()) && !SessionState.getInstance(getApplicationContext()).isUserLoggedIn()){
                    Intent ssoIntent = new Intent(getApplicationContext(), SSOLoginActivity.class);
                    ssoIntent.putExtra("url", getApplicationContext().getString(R.string.gb_sso_login_url));
                    ssoIntent.putExtra("title", getApplicationContext().getString(R.string.LOG_IN));
                    startActivityForResult(ssoIntent, LOGIN_REQUEST_CODE);
                } else{
                    startApp();
                    closeActivity();
                }
            } else {
                IncompatibleActivity.start(context, compat.message);
                closeActivity();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mObservableActivity.activityObservable.unregister(activityObserver);
        // If this screen is finishing, its task is left running and isLoading is not touched here.
        if (launchTask != null && !isFinishing()) {
            launchTask.cancel();
            isLoading = false;
        }
    }

    private void closeActivity() {
        // Called after every routing outcome, so the flag is cleared once startup has settled.
        finish();
        isLoading = false;
    }
}
