package com.sydato.android.admin.notifications.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.admin.notifications.activity.AdminNotificationDetailActivity;
import com.sydato.android.admin.notifications.util.Notification;
import com.sydato.android.ui.recyclerview.Bindable;
import com.sydato.android.util.GlobalsUtil;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * One row of the notification list: title and send time; tapping it opens the notification.
 */
public class NotificationListItemView extends LinearLayout implements View.OnClickListener, Bindable<Notification> {

    private final DateTimeFormatter formatter = DateTimeFormat.forPattern("MMM' 'd', 'h':'mmaa");

    private Notification notification;
    private TextView title;
    private TextView subtitle;

    public NotificationListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        title = (TextView) findViewById(R.id.title);
        subtitle = (TextView) findViewById(R.id.subtitle);
        setOnClickListener(this);
    }

    @Override
    public void bindObject(Notification data) {
        notification = data;
        title.setText(data.getTitle());
        subtitle.setText(data.getScheduledSendTime() != null && GlobalsUtil.GUIDE != null
                ? formatter.print(DateTime.parse(data.getScheduledSendTime()).toDateTime(GlobalsUtil.GUIDE.getSummary().dateTimeZone))
                : "");
    }

    @Override
    public void onClick(View view) {
        AdminNotificationDetailActivity.start(getContext(), (int) GlobalsUtil.GUIDE_ID, notification);
    }
}
