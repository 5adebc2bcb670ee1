package com.sydato.android.admin.notifications.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.sydato.android.R;
import com.sydato.android.admin.notifications.util.Notification;
import com.sydato.android.model.GuideParams;

/**
 * One notification, with its delete button.
 */
public class AdminNotificationDetailActivity extends AppCompatActivity {

    public static void start(Context context, int guideId, Notification notification) {
        Intent intent = new Intent(context, AdminNotificationDetailActivity.class);
        new GuideParams(guideId).setAsExtras(intent);
        intent.putExtra("notification", notification);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_notification_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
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
