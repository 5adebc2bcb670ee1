/*
 * Hosts a ChooserView built from the incoming intent's target and the activities a
 * ChooserIntentProcessor finds for it; createChooser packs the target and an optional title as
 * standard extras for this activity to read. When a camera (code 10) or storage (code 30)
 * permission request returns here, a grant launches the chosen app and closes the chooser. A
 * denial shows a dialog that either opens the permission settings or just closes.
 */
package com.sydato.android.app.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.controller.ChooserIntentProcessor;
import com.sydato.android.ui.view.ChooserView;
import com.sydato.android.util.PermissionsUtil;

/*
    Shows a chooser that allows the user to select which apps to launch based on the intents that the parent intent can handle
 */
public class ChooserActivity extends ObservableActivity {

    /**
     * Stays null when no target intent was found; the permission handler checks it before
     * launching anything.
     */
    private ChooserView chooserView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getIntent() == null) {
            finish();
        }

        ChooserIntentProcessor intentProcessor = new ChooserIntentProcessor(this, getIntent());

        Intent targetIntent = intentProcessor.getTargetIntent(getIntent());

        // With no resolvable target, the chooser closes without building a view.
        if(targetIntent == null) {
            finish();
        } else {
            chooserView = new ChooserView(this, targetIntent, intentProcessor.getIntentActivities());
            chooserView.initView();
        }
    }

    /**
     * Builds an intent for this activity in the style of Intent.createChooser. The target goes in
     * EXTRA_INTENT, and a null title is left out, so no EXTRA_TITLE is set.
     */
    public static Intent createChooser(Context context, Intent target, String title) {
        Intent intent = new Intent(context, ChooserActivity.class);
        intent.putExtra(Intent.EXTRA_INTENT, target);

        if (title != null) {
            intent.putExtra(Intent.EXTRA_TITLE, title);
        }
        return intent;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The application context is captured so the settings screen can still be opened after the
        // dialog handler has finished this activity.
        final Context context = getApplication();

        switch(requestCode) {
            // camera permission request
            case 10: {
                // On a grant, the view starts the chosen app from its launch intent and the
                // chooser closes. A grant with no view falls through to the dialog.
                if (PermissionsUtil.requestedPermissionGranted(grantResults) && chooserView != null) {
                    chooserView.startFromLaunchIntent();
                    finish();
                } else {
                    // The message names the app through the app_name resource. Both buttons close
                    // the chooser, and only Allow goes on to the permission settings.
                    new AlertDialog.Builder(this)
                            .setTitle(getResources().getString(R.string.CAMERA_PERMISSION_TITLE))
                            .setMessage(getResources().getString(R.string.CAMERA_PERMISSION_MESSAGE, getResources().getString(R.string.app_name)))
                            .setPositiveButton(R.string.ALLOW_PERMISSION, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The chooser is finished first, then the permission settings
                                    // open through the captured application context.
                                    ChooserActivity.this.finish();
                                    PermissionsUtil.displayPermissionScreen(context);
                                }
                            })
                            .setNegativeButton(R.string.DENY_PERMISSION, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ChooserActivity.this.finish();
                                }
                            })
                            .show();
                }
                break;
            }

            // storage permission request
            case 30: {
                // Same flow as the camera case, using storage wording in the dialog.
                if (PermissionsUtil.requestedPermissionGranted(grantResults) && chooserView != null) {
                    chooserView.startFromLaunchIntent();
                    finish();
                } else {
                    new AlertDialog.Builder(this)
                            .setTitle(getResources().getString(R.string.STORAGE_PERMISSION_TITLE))
                            .setMessage(getResources().getString(R.string.STORAGE_PERMISSION_MESSAGE, getResources().getString(R.string.app_name)))
                            .setPositiveButton(R.string.ALLOW_PERMISSION, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ChooserActivity.this.finish();
                                    PermissionsUtil.displayPermissionScreen(context);
                                }
                            })
                            .setNegativeButton(R.string.DENY_PERMISSION, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ChooserActivity.this.finish();
                                }
                            })
                            .show();
                }
                break;
            }
        }
    }
}
