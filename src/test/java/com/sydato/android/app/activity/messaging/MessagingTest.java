/*
 * A Robolectric test of sending messages from a public profile, run for a signed-in user. The
 * profile's message button leads, after an optional confirmation dialog, to ChatRoomActivity; the
 * typed text is sent and then read back from the LayerClient's conversations. A picked image is
 * then inserted into the message field in place of a backwards selection.
 */
package com.sydato.android.app.activity.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.Message;
import com.google.gson.Gson;
import com.sydato.android.AppWorld;
import com.sydato.android.R;
import com.sydato.android.app.activity.attendees.publicprofile.PublicProfileActivity;
import com.sydato.android.app.activity.messaging.client.LayerClientManager;
import com.sydato.android.rest.model.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest {

    private AppWorld world;

    @Before
    public void setUp() throws Exception {
        world = new AppWorld();
        world.openGuide();
        world.signIn("ann@example.com");
    }

    @After
    public void tearDown() throws Exception {
        world.stop();
    }

    @Test
    public void aMessageFromAProfileStartsAConversationWithThatAttendee() throws Exception {
        // The user is built from JSON; its user_id 1002 is the id later expected among the
        // conversation's participants.
        User ben = new Gson().fromJson("{\"id\": \"u2\", \"user_id\": \"1002\", \"firstName\": \"Ben\", \"lastName\": \"Okafor\"}", User.class);
        PublicProfileActivity.start(world.context, ben);
        Intent profileIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PublicProfileActivity profile = Robolectric.buildActivity(PublicProfileActivity.class, profileIntent).setup().get();
        profile.findViewById(R.id.profileMessage).performClick();
        // A confirmation dialog may or may not appear; if one is showing, its positive button is
        // pressed.
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // The chat screen may be started after the click, so the test waits before taking its
        // intent.
        AppWorld.waitFor(() -> shadowOf(profile).peekNextStartedActivity() != null);
        Intent chatIntent = shadowOf(profile).getNextStartedActivity();
        assertEquals(ChatRoomActivity.class.getName(), chatIntent.getComponent().getClassName());

        ChatRoomActivity chat = Robolectric.buildActivity(ChatRoomActivity.class, chatIntent).setup().get();
        ((EditText) chat.findViewById(R.id.messageField)).setText("See you at the keynote");
        chat.findViewById(R.id.actionSend).performClick();

        final LayerClient layer = LayerClientManager.getInstance(world.context).getLayerClient();
        // The conversation appears on the layer client, possibly later, so it is waited for.
        AppWorld.waitFor(() -> !layer.getConversations().isEmpty());
        Conversation conversation = layer.getConversations().get(0);
        assertTrue(conversation.getParticipants().contains("1002"));
        List<Message> messages = layer.getMessages(conversation);
        // The last message's first part, decoded with the platform charset, must be the text that
        // was sent.
        assertEquals("See you at the keynote", new String(messages.get(messages.size() - 1).getMessageParts().get(0).getData()));

        // An image picked while text is selected backwards takes the selection's place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        EditText field = (EditText) chat.findViewById(R.id.messageField);
        field.setText("hello");
        // Selection start 4 and end 1 select "ell" from the end backwards; the picked image
        // replaces it, so "hello" becomes "h" + "[attachment=0]" + "o".
        field.setSelection(4, 1);
        chat.findViewById(R.id.actionAttachmentImage).performClick();
        // An 8 by 8 PNG is written to the cache directory, so the returned URI points to a real
        // file.
        java.io.File image = new java.io.File(world.context.getCacheDir(), "picked.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(image)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picked result is delivered for the intent the attachment click started.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(image)));
        assertEquals("h[attachment=0]o", field.getText().toString());
    }
}
