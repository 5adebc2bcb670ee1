/*
 * Sets up process-wide services when the app starts: crash reporting, time zones, analytics, A/B
 * testing and locale first, then the database and push stack. It publishes itself and its
 * resources in static fields for code that has no Context. It reapplies the saved locale whenever
 * the configuration changes.
 */
package com.sydato.android.app;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteException;

import com.crashlytics.android.Crashlytics;
import com.sydato.android.controller.Push;
import com.sydato.android.controller.abtesting.ABTestingFactory;
import com.sydato.android.controller.abtesting.AmazonABTester;
import com.sydato.android.controller.analytics.AnalyticsTrackerFactory;
import com.sydato.android.controller.analytics.MixPanelTracker;
import com.sydato.android.persistence.FastDateTimeZoneProvider;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.persistence.StoreCache;
import com.sydato.android.persistence.migration.Utils;
import com.sydato.android.stetho.Stetho;
import com.sydato.android.util.AppStateUtil;
import com.sydato.android.util.CrashlyticsUtil;
import com.sydato.android.util.GuideSet;
import com.sydato.android.util.LocaleUtil;
import com.sydato.android.util.ScheduleUtil;

import de.greenrobot.dao.DaoException;

import io.fabric.sdk.android.Fabric;

import net.danlew.android.joda.JodaTimeAndroid;

public class GuidebookApplication extends TrackableApplication {

    /**
     * Set at the start of onCreate and null before then, so read it only after the application has
     * been created.
     */
    public static GuidebookApplication INSTANCE;
    public static Resources RESOURCES;

    @Override
    public void onCreate() {
        super.onCreate();

        GuidebookApplication.INSTANCE = this;
        GuidebookApplication.RESOURCES = getResources();

        Fabric.with(this, new Crashlytics.Builder().disabled(false).build());

        CrashlyticsUtil.setKeyCommitHash(this);

        JodaTimeAndroid.init(this);
        FastDateTimeZoneProvider.initialize();

        AnalyticsTrackerFactory.getInstance().setTracker(new MixPanelTracker(this));
        ABTestingFactory.getInstance().setTester(new AmazonABTester(this));

        Stetho.initialize(this);

        LocaleUtil.setLocaleFromPref(this);
        AppStateUtil.onAppLaunch(this);

        // The database, guide, cache, schedule, migration and push steps run in this order inside
        // one try. A DAO or SQLite failure at any step is logged to Crashlytics, and the process
        // exits instead of continuing with partial setup.
        try {
            GuidebookDatabase.initialize(this);
            GuideSet.initialize(this);
            StoreCache.initialize(this);
            ScheduleUtil.initialize(this);
            Utils.migrateToSyncDb(this);
            Push.checkForPlayServices(getApplicationContext());
            Push push = Push.get(this);
            push.initialize(this);
            push.refresh();
        } catch (DaoException | SQLiteException e) {
            Crashlytics.logException(e);
            System.exit(0);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the locale stored in preferences after each configuration change, overriding
        // the one the system passes in.
        LocaleUtil.setLocaleFromPref(this);
    }

}
