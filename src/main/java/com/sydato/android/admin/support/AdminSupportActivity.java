package com.sydato.android.admin.support;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.sydato.android.R;
import com.sydato.android.model.GuideParams;

/**
 * The ways to reach support about a guide.
 */
public class AdminSupportActivity extends AppCompatActivity {

    public static void start(Context context, int guideId) {
        Intent intent = new Intent(context, AdminSupportActivity.class);
        new GuideParams(guideId).setAsExtras(intent);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_support);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((SupportView) findViewById(R.id.supportView)).trackSupportView();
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
