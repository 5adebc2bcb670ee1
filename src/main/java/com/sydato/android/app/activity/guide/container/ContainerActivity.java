/*
 * Hosts one downloaded guide. It first checks that the guide named in the intent exists and that
 * its database is not corrupted, then sets up the layout, the guide's menu entries and the
 * toolbar. start and goHome bring an existing instance to the front with the guide id in the
 * extras. onNewIntent then either posts a GoHome event, handled by ContainerView, or rebuilds the
 * screen for a different guide. The static justPaused flag stays set for one second after each
 * pause.
 */
package com.sydato.android.app.activity.guide.container;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.sydato.android.R;
import com.sydato.android.activity.menu.MenuItems;
import com.sydato.android.app.activity.SignInProvider;
import com.sydato.android.app.activity.guide.GuideActivity;
import com.sydato.android.app.activity.guide.MyGuideMenuItem;
import com.sydato.android.app.activity.guide.MysSyncMenuItem;
import com.sydato.android.app.activity.guide.SearchGuideMenuItem;
import com.sydato.android.app.activity.guide.UpdateGuideMenuItem;
import com.sydato.android.controller.Build;
import com.sydato.android.model.GuideParams;
import com.sydato.android.persistence.GuideDatabaseErrorHandler;
import com.sydato.android.util.ActionBarUtil;
import com.sydato.android.util.CrashlyticsUtil;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;
import com.sydato.android.util.ToastUtil;
import com.sydato.android.util.Util;

public class ContainerActivity extends GuideActivity implements SignInProvider {

    private Handler handler;
    public static boolean justPaused = false;
    private boolean creating = true;

    public static class GoHome {
    }

    /**
     * CLEAR_TOP with SINGLE_TOP reuses a running instance, which gets the intent through
     * onNewIntent instead of a new onCreate. The id is narrowed to int for GuideParams, so an id
     * outside int range changes in the cast.
     */
    public static void start(Activity context, long guideId) {
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        new GuideParams((int) guideId).setAsExtras(intent);
        context.startActivity(intent);
    }

    public static void goHome(Context context, long guideId) {
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) {
            // Outside an activity the screen needs a task of its own.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        new GuideParams((int) guideId).setAsExtras(intent);
        context.startActivity(intent);
    }

    /**
     * Enterprise and standalone builds name the guide, using NETWORK_WITH_OTHERS_AT with the
     * guide's name. Other builds, or an empty guide name, use NETWORK_WITH_OTHERS_ON with the app
     * name. The guide with guideId must be among the downloaded ones.
     */
    @Override
    public String getSignInText() {
        String appName = Build.getAppNameInSentence(this);
        String network_with_others = getResources().getString(R.string.NETWORK_WITH_OTHERS_ON, appName);

        Guide downloadedGuide = GuideSet.get().getDownloadedWithId((int) guideId);
        String guideName = downloadedGuide.getName();

        return (Build.isEnterprise(this) || Build.isStandalone(this)) && ! TextUtils.isEmpty(guideName) ?
                getString(R.string.NETWORK_WITH_OTHERS_AT, guideName) :
                network_with_others;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Check the guide and its database before anything else
        boolean valid = checkValidGuide();

        // An invalid guide has been finished; the base class is still created, and nothing more.
        super.onCreate(savedInstanceState);
        // The layout, menus, handler and toolbar are set up only for a valid guide.
        if (!valid) {
            return;
        }

        setContentView(R.layout.activity_container);

        // Used by onPause to clear justPaused after a delay.
        handler = new Handler();

        // menus
        MenuItems.add(
                new MysSyncMenuItem(this, guideId),
                new SearchGuideMenuItem(this, guideId),
                new UpdateGuideMenuItem(this, guideId),
                new MyGuideMenuItem(this)
        ).to(this.menuObservable);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);

        // The toolbar is optional in the layout; without it no action bar or icons are set.
        if (toolbar != null) {
            setSupportActionBar(toolbar);

            // Large tablets in landscape mode get no hamburger icon
            if(!Util.isLargeTabletLandscapeMode(getApplicationContext())) {
                ActionBarUtil.setBackButtonIcon(this, R.drawable.ic_hamburger_menu, R.color.navbar_icon_primary);
            }

            ActionBarUtil.setOverflowIcon(toolbar, R.drawable.ic_actionbar_overflow, R.color.navbar_icon_primary);
        }

    }

    /**
     * An intent for this guide, such as goHome's, takes the guide to its home item; one for another
     * guide makes this screen again for that guide, without this guide's content.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (new GuideParams(intent.getExtras()).getGuideId() == guideId) {
            de.greenrobot.event.EventBus.getDefault().post(new GoHome());
        } else {
            // setIntent must come before recreate so the rebuilt activity reads the new guide from
            // getIntent(). The old content fragment is removed synchronously, allowing state loss,
            // so the recreated screen does not restore it.
            setIntent(intent);
            Fragment content = getSupportFragmentManager().findFragmentById(R.id.content);
            if (content != null) {
                getSupportFragmentManager().beginTransaction().remove(content).commitNowAllowingStateLoss();
            }
            recreate();
        }
    }

    @Override
    public void finish() {
        // The transition is set after super.finish(): the screen below holds still while this one
        // slides out to the bottom.
        super.finish();
        int enterAnim = R.anim.hold;
        int exitAnim = R.anim.slide_out_to_bottom;
        overridePendingTransition(enterAnim, exitAnim);
    }

    @Override
    protected void onResume() {
        creating = false;
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // justPaused stays true for 1000 ms after a pause; the flag is static, so every instance
        // sees it, and each pause posts its own reset.
        justPaused = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                justPaused = false;
            }
        }, 1000);
    }

    /**
     *  Finishes the activity if the guide is missing or its database is corrupted, and then
     *  returns false.
     *  */
    private boolean checkValidGuide() {

        // With no intent nothing is checked, and the guide counts as valid.
        if (getIntent() != null) {
            Guide guide = new GuideParams(getIntent().getExtras()).getGuide();

            if (guide == null) {
                // A missing guide is reported along with the requested id before the toast and
                // finish.
                Crashlytics.setString("GUIDE_NULL", String.valueOf(this.guideId));
                Crashlytics.logException(new NullPointerException());
                ToastUtil.showToastBottom(this, R.string.GUIDE_LAUNCH_FAIL);
                this.finish();
                return false;
            } else {

                // The guide's database is opened through its session so it can be checked for
                // corruption.
                SQLiteDatabase db = guide.getDatabase(this).getSession().getDatabase();
                GuideDatabaseErrorHandler guideDatabaseErrorHandler = GuideDatabaseErrorHandler.newInstance();

                if (guideDatabaseErrorHandler.isCorrupted(db)) {
                    CrashlyticsUtil.sendDatabaseDebugReportForEvent(db, new SQLiteDatabaseCorruptException(),
                            guideId, 0L);
                    // The corruption is reported first, with a debug report of the database, then
                    // resolved; the screen still closes with the launch-failure toast.
                    guideDatabaseErrorHandler.resolveCorruption(db);
                    ToastUtil.showToastBottom(this, R.string.GUIDE_LAUNCH_FAIL);
                    this.finish();
                    return false;
                }
            }
        }
        return true;
    }
}
