/*
 * Shows the first message of one inbox of a guide: title, text and scheduled send time.
 * onCreateView reads the guide and inbox ids from the arguments. It first shows what
 * UpdateMessages already holds, then queues an UpdateMessages task. When that task finishes, its
 * onPostExecute calls show again, and the same views are refilled with the refreshed list.
 */
package com.sydato.android.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.controller.UpdateMessages;
import com.sydato.android.feed.model.card.AdminPost;
import com.sydato.android.model.GuideParams;

import java.util.List;

/**
 * The newest message of a guide's inbox, named by the arguments' guide and "i": as last fetched,
 * then as fetched again.
 */
public class MessageFragment extends Fragment {

    private int guideId;
    private int inboxId;
    /**
     * Kept so that show can refill the same views when the queued update finishes.
     */
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_message, container, false);
        guideId = new GuideParams(getArguments()).getGuideId();
        // The inbox id arrives as a string under "i"; a missing value counts as 0.
        inboxId = Integer.parseInt(getArguments().getString("i", "0"));
        show();
        new UpdateMessages(guideId, inboxId, getContext()) {
            @Override
            protected void onPostExecute() {
                // The update can finish after the fragment has left its activity; without a host,
                // getContext and getString in show could not be used.
                if (isAdded()) {
                    show();
                }
            }
        }.queue();
        return view;
    }

    private void show() {
        List<AdminPost> messages = UpdateMessages.getMessages(getContext(), guideId, inboxId);
        // An empty list shows NO_MESSAGES with empty text and time. The time is also left empty
        // when a message has no scheduled send time.
        AdminPost message = messages.isEmpty() ? null : messages.get(0);
        ((TextView) view.findViewById(R.id.messageTitle)).setText(message != null ? message.getTitle() : getString(R.string.NO_MESSAGES));
        ((TextView) view.findViewById(R.id.messageText)).setText(message != null ? message.getMessage() : "");
        ((TextView) view.findViewById(R.id.messageTime)).setText(message != null && message.getScheduledSendTime() != null
                ? DateUtils.formatDateTime(getContext(), message.getScheduledSendTime().getTime(),
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME)
                : "");
    }
}
