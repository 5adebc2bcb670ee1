package com.sydato.android.admin.notifications.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.admin.notifications.util.Notification;
import com.sydato.android.admin.notifications.util.NotificationApi;
import com.sydato.android.app.activity.settings.Settings;
import com.sydato.android.model.GuideParams;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.ui.view.OnCheckedChangedVisibilityListener;
import com.sydato.android.util.DateTimeHelper;
import com.sydato.android.util.DateUtil;
import com.sydato.android.util.Guide;
import com.sydato.android.util.ToastUtil;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Writes a notification to a guide's inbox, sent now, or at the time chosen when "schedule" is
 * on.
 */
public class AdminEditNotificationActivity extends AppCompatActivity implements Callback<Notification> {

    private int guideId;
    private int inboxId;
    private EditText title;
    private EditText message;
    private SwitchCompat schedule;
    private DateTimeHelper sendTime;

    public static void start(Context context, int guideId, int inboxId, String productIdentifier) {
        Intent intent = new Intent(context, AdminEditNotificationActivity.class);
        new GuideParams(guideId).setAsExtras(intent);
        intent.putExtra("inbox", inboxId);
        intent.putExtra("productIdentifier", productIdentifier);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_edit_notification);
        GuideParams params = new GuideParams(getIntent().getExtras());
        guideId = params.getGuideId();
        inboxId = getIntent().getIntExtra("inbox", 0);
        title = (EditText) findViewById(R.id.notificationTitle);
        message = (EditText) findViewById(R.id.notificationMessage);
        schedule = (SwitchCompat) findViewById(R.id.scheduleNotification);
        Guide guide = params.getGuide();
        DateTimeZone zone = guide != null ? guide.getSummary().dateTimeZone : DateTimeZone.getDefault();
        sendTime = new DateTimeHelper((TextView) findViewById(R.id.sendTime), zone,
                DateTimeFormat.forPattern("MM'/'dd'/'yyyy '@' h':'mmaa zzz"));
        sendTime.setTimeTopOfHour(1);
        findViewById(R.id.sendTimeContainer).setOnClickListener(sendTime);
        schedule.setOnCheckedChangeListener(new OnCheckedChangedVisibilityListener.Builder()
                .showWhenTrue(findViewById(R.id.sendTimeContainer))
                .notifyInitialState(schedule)
                .build());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.SEND_OR_SCHEDULE_NOTIFICATION);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.admin_done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.adminAction) {
            send();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Nothing is sent without a title and a message.
     */
    void send() {
        if (TextUtils.isEmpty(title.getText()) || TextUtils.isEmpty(message.getText())) {
            ToastUtil.showToastBottom(this, R.string.NOTIFICATION_INCOMPLETE);
            return;
        }
        DateTime time = schedule.isChecked() ? sendTime.getDateTime() : DateTime.now();
        Notification notification = new Notification(guideId, inboxId, title.getText().toString(),
                message.getText().toString(), DateUtil.dateTimeToBuilderTimeString(time.toDateTime(DateTimeZone.UTC)));
        new Retrofit.Builder()
                .baseUrl(Settings.getHost("https://admin.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(NotificationApi.class)
                .createNotification(notification, SessionState.getInstance(this).getData(), getString(R.string.app_id))
                .enqueue(this);
    }

    @Override
    public void onResponse(Call<Notification> call, Response<Notification> response) {
        if (response.isSuccessful()) {
            finish();
        } else {
            ToastUtil.showToastBottom(this, R.string.ERROR);
        }
    }

    @Override
    public void onFailure(Call<Notification> call, Throwable t) {
        ToastUtil.showToastBottom(this, R.string.ERROR_CHECK_CONNECTION);
    }
}
