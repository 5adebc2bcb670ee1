package com.sydato.android.controller;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the target out of a chooser intent and finds the activities that can handle it, leaving
 * out this app's own.
 */
public class ChooserIntentProcessor {

    private final Context context;
    private final Intent target;

    public ChooserIntentProcessor(Context context, Intent chooserIntent) {
        this.context = context;
        this.target = getTargetIntent(chooserIntent);
    }

    public Intent getTargetIntent(Intent chooserIntent) {
        return chooserIntent != null ? (Intent) chooserIntent.getParcelableExtra(Intent.EXTRA_INTENT) : null;
    }

    public List<ResolveInfo> getIntentActivities() {
        List<ResolveInfo> activities = new ArrayList<>();
        if (target == null) {
            return activities;
        }
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(target, PackageManager.MATCH_DEFAULT_ONLY)) {
            if (!context.getPackageName().equals(info.activityInfo.packageName)) {
                activities.add(info);
            }
        }
        return activities;
    }
}
