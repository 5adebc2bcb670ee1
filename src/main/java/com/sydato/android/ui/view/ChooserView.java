/*
 * Builds the chooser screen for a ChooserActivity. initView lists the label of each given activity
 * and calls choose when one is tapped. choose builds launchIntent from the tapped entry and then
 * either starts it and finishes the activity, or, when the camera or storage permission is
 * missing, asks for it and leaves launchIntent stored. startFromLaunchIntent starts that stored
 * intent, so it is meant to run once the permission is given.
 */
package com.sydato.android.ui.view;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.activity.ChooserActivity;
import com.sydato.android.controller.ChooserIntentProcessor;
import com.sydato.android.util.PermissionsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the apps that can handle the target intent or an initial one. Picking one launches the
 * intent it was found for in it, with the result forwarded to whoever started the chooser; a
 * camera or gallery app first needs the camera or storage permission, and is launched once the
 * chooser hears it was given.
 */
public class ChooserView {

    private final ChooserActivity activity;
    private final Intent target;
    private final List<ResolveInfo> activities;
    /**
     * Null until an entry is tapped; it holds the latest choice so that it can still be started
     * after a permission request.
     */
    private Intent launchIntent;

    public ChooserView(ChooserActivity activity, Intent target, List<ResolveInfo> activities) {
        this.activity = activity;
        this.target = target;
        this.activities = activities;
    }

    public void initView() {
        activity.setContentView(R.layout.view_chooser);
        ((TextView) activity.findViewById(R.id.chooserTitle)).setText(activity.getIntent().getStringExtra(Intent.EXTRA_TITLE));

        final PackageManager packageManager = activity.getPackageManager();
        List<CharSequence> labels = new ArrayList<>();
        for (ResolveInfo info : activities) {
            // Labels are built in the same order as activities, so a tapped position indexes
            // activities directly.
            labels.add(info.loadLabel(packageManager));
        }
        ListView list = (ListView) activity.findViewById(R.id.chooserList);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choose(activities.get(position));
            }
        });
    }

    /**
     * Launches the app chosen last.
     */
    public void startFromLaunchIntent() {
        if (launchIntent != null) {
            activity.startActivity(launchIntent);
        }
    }

    private void choose(ResolveInfo info) {
        // A Choice carries its own intent, which is used instead of target. Copying it means the
        // component and flags set below do not change the source intent.
        launchIntent = new Intent(info instanceof ChooserIntentProcessor.Choice ? ((ChooserIntentProcessor.Choice) info).intent : target);
        launchIntent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        // FORWARD_RESULT sends the chosen app's result to the activity that started the chooser,
        // since the chooser itself finishes.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);

        String action = launchIntent.getAction();
        // Only image capture needs the camera permission, and only get-content and pick need read
        // storage; any other action starts at once.
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(action) && !PermissionsUtil.hasCameraPermission(activity)) {
            PermissionsUtil.showCameraRequest(activity);
        } else if ((Intent.ACTION_GET_CONTENT.equals(action) || Intent.ACTION_PICK.equals(action))
                && !PermissionsUtil.hasReadStoragePermission(activity)) {
            PermissionsUtil.showReadExternalStoragePermission(activity);
        } else {
            // The intent is started and the chooser finished here only when no permission is
            // outstanding; the permission branches leave the chooser open with launchIntent set.
            startFromLaunchIntent();
            activity.finish();
        }
    }
}
