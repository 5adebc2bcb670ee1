package com.sydato.android.controller;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the target out of a chooser intent and finds the activities that can handle it, or one of
 * the chooser's initial intents, leaving out this app's own.
 */
public class ChooserIntentProcessor {

    /**
     * An app found for one of the chooser's initial intents, such as a camera's, with that intent.
     */
    public static class Choice extends ResolveInfo {
        public final Intent intent;

        Choice(ResolveInfo info, Intent intent) {
            super(info);
            this.intent = intent;
        }
    }

    private final Context context;
    private final Intent target;
    private final Parcelable[] initialIntents;

    public ChooserIntentProcessor(Context context, Intent chooserIntent) {
        this.context = context;
        this.target = getTargetIntent(chooserIntent);
        this.initialIntents = chooserIntent != null ? chooserIntent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS) : null;
    }

    public Intent getTargetIntent(Intent chooserIntent) {
        return chooserIntent != null ? (Intent) chooserIntent.getParcelableExtra(Intent.EXTRA_INTENT) : null;
    }

    /**
     * The apps for the target, then those for each initial intent as Choices.
     */
    public List<ResolveInfo> getIntentActivities() {
        List<ResolveInfo> activities = new ArrayList<>();
        if (target == null) {
            return activities;
        }
        addActivities(target, false, activities);
        for (Parcelable initial : initialIntents != null ? initialIntents : new Parcelable[0]) {
            addActivities((Intent) initial, true, activities);
        }
        return activities;
    }

    private void addActivities(Intent intent, boolean initial, List<ResolveInfo> activities) {
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
            if (!context.getPackageName().equals(info.activityInfo.packageName)) {
                activities.add(initial ? new Choice(info, intent) : info);
            }
        }
    }
}
