/*
 * Hosts the chat screen for a single conversation. Callers use one of the two start methods, which
 * put either a User or a conversation Uri into the Intent, along with an optional guide id and an
 * origin label. onCreate reads those extras back and builds a ChatRoomView from them, preferring
 * the Uri when both are present. The push receiver is turned off while the screen is resumed and
 * turned back on when it pauses.
 */
package com.sydato.android.app.activity.messaging;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.rest.model.User;

public class ChatRoomActivity extends ObservableActivity {

    /**
     * Extra key for a label saying where the chat was opened from; ChatRoomView reads it back, and
     * the notification builder writes it too.
     */
    public static final String CONTEXT_ORIGIN = "context-origin";

    /**
     * MessagingNotificationBuilder writes this same text as a literal, so both places must stay
     * identical or notification launches lose their conversation.
     */
    private static final String CONVERSATION_ID = "layer-conversation-id";

    public static void start(Context context, User user, long guideId) {
        Intent chatIntent = new Intent(context, ChatRoomActivity.class);

        if(user != null) {
            Bundle userBundle = new Bundle();
            userBundle.putParcelable("user", user);
            chatIntent.putExtras(userBundle);
        }

        // Ids of zero or below are left out, so the guideId extra is simply absent for them.
        if(guideId > 0)
            chatIntent.putExtra("guideId", (int) guideId);

        chatIntent.putExtra(CONTEXT_ORIGIN, "attendance");
        context.startActivity(chatIntent);
    }

    public static void start(Context context, Uri conversationId, long guideId) {
        Intent chatIntent = new Intent(context, ChatRoomActivity.class);

        if(conversationId != null)
            chatIntent.putExtra(CONVERSATION_ID, conversationId);

        if(guideId > 0)
            chatIntent.putExtra("guideId", (int) guideId);

        // The origin label follows from the guide id: 42 gives "messages", 0 gives "global".
        String origin = guideId > 0 ? "messages" : "global";
        chatIntent.putExtra(CONTEXT_ORIGIN, origin);
        context.startActivity(chatIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        User user = null;

        // With no extras at all, user stays null and only the Uri path can produce a view.
        Bundle userBundle = getIntent().getExtras();
        if(userBundle != null) {
            user = userBundle.getParcelable("user");
        }

        Uri conversationId = getIntent().getParcelableExtra(CONVERSATION_ID);

        ChatRoomView chatRoomView = null;
        // The Uri takes priority over the user; when neither is present, no content view is set
        // and only the action bar is configured.
        if(conversationId != null)
            chatRoomView = ChatRoomView.inflate(this, conversationId);
        else if(user != null)
            chatRoomView = ChatRoomView.inflate(this, user);

        if(chatRoomView != null)
            setContentView(chatRoomView);

        setActionBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with enable in onPause, so the receiver is off only while this screen is in the
        // foreground.
        MessagingPushReceiver.disable(this.getApplicationContext());
    }

    @Override
    protected void onPause() {
        // Re-enabled before super.onPause so it is active again by the time the screen leaves the
        // foreground.
        MessagingPushReceiver.enable(this.getApplicationContext());
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final boolean currentResult;

        switch (item.getItemId()) {
            // The up arrow finishes this screen instead of navigating to a parent activity.
            case android.R.id.home:
                finish();
                currentResult = true;
                break;
            default:
                currentResult = super.onOptionsItemSelected(item);
        }

        return currentResult;
    }

    private void setActionBar() {
        // Shows the up arrow without the app icon, and starts with a generic title that
        // ChatRoomView later replaces with the participant name.
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(R.string.MESSAGES);
    }
}
