/*
 * Shows one user's profile from the User parcel that start passes under the "user" extra: cover,
 * avatar, name, title, and the outbound and inbound connection action views. A SendMessageRequest
 * for the current guide is built in onCreate and released in onDestroy. The message button runs
 * it, and the button is hidden when the profile is the signed-in user's own.
 */
package com.sydato.android.app.activity.attendees.publicprofile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.attendees.InboundActionView;
import com.sydato.android.app.activity.attendees.OutboundActionView;
import com.sydato.android.app.activity.messaging.SendMessageRequest;
import com.sydato.android.rest.model.User;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.GlobalsUtil;

/**
 * A user's profile: picture, name and title, with the actions to connect with them and to send
 * them a message.
 */
public class PublicProfileActivity extends ObservableActivity {

    private SendMessageRequest mSendMessage;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers pass a non-Activity context, such as a view's context or
     * the application context.
     */
    public static void start(Context context, User user) {
        Intent intent = new Intent(context, PublicProfileActivity.class);
        intent.putExtra("user", user);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_profile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Read with the same "user" key that start writes; the code that follows expects it to be
        // present.
        User user = getIntent().getParcelableExtra("user");

        AccountUtil.setCover(this, (ImageView) findViewById(R.id.profileCover), user.getCover(), user.getFirstName());
        AccountUtil.setAvatar(this, (ImageView) findViewById(R.id.profileAvatar), user.getAvatar(), user.getFirstName());
        ((TextView) findViewById(R.id.profileName)).setText(user.getName(this));
        AccountUtil.setTitleView(user, (TextView) findViewById(R.id.profileTitle));
        ((OutboundActionView) findViewById(R.id.outboundAction)).refresh(user);
        ((InboundActionView) findViewById(R.id.inboundAction)).refresh(user);

        mSendMessage = new SendMessageRequest(this, GlobalsUtil.GUIDE_ID);
        mSendMessage.setUser(user);
        View message = findViewById(R.id.profileMessage);
        message.setVisibility(AccountUtil.isCurrentUser(this, user) ? View.GONE : View.VISIBLE);
        message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSendMessage.executeAction();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Paired with the construction in onCreate, so each request created there is cleaned up
        // once.
        mSendMessage.cleanUp();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes this screen instead of navigating to a parent, returning to whatever started
        // it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
