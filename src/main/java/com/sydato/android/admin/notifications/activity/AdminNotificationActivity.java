package com.sydato.android.admin.notifications.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.sydato.android.R;
import com.sydato.android.admin.notifications.ui.NotificationView;
import com.sydato.android.model.GuideParams;

/**
 * A guide's notifications, scheduled and sent; the inbox id comes as the text extra "i".
 */
public class AdminNotificationActivity extends AppCompatActivity {

    private NotificationView notificationView;

    public static void start(Context context, Integer guideId, int inboxId, String productIdentifier) {
        Intent intent = new Intent(context, AdminNotificationActivity.class);
        new GuideParams(guideId).setAsExtras(intent);
        intent.putExtra("i", String.valueOf(inboxId));
        intent.putExtra("productIdentifier", productIdentifier);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_notifications);
        notificationView = (NotificationView) findViewById(R.id.notificationView);
        notificationView.trackNotificationsView();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.SEND_OR_SCHEDULE_NOTIFICATION);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A notification written or deleted on another screen shows when this one returns.
        notificationView.refresh();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
