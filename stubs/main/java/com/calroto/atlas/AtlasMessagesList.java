// Replacement for the messaging library that the app uses under the renamed package com.calroto,
// which no registry serves (see sdk/LayerClient): its views.
package com.calroto.atlas;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.changes.LayerChange;
import com.calroto.sdk.changes.LayerChangeEvent;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.LayerObject;
import com.calroto.sdk.messaging.Message;
import com.calroto.sdk.messaging.MessagePart;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * The messages of one conversation, oldest first: one cell per message part, with the sender's
 * name; the user's own messages stand on the right.
 */
public class AtlasMessagesList extends FrameLayout {

    /**
     * One shown message part.
     */
    public abstract static class Cell {
        public final MessagePart messagePart;

        protected Cell(MessagePart messagePart) {
            this.messagePart = messagePart;
        }
    }

    public interface ItemClickListener {
        void onItemClick(Cell cell);
    }

    private static final class PartCell extends Cell {
        final String sender;

        PartCell(MessagePart part, String sender) {
            super(part);
            this.sender = sender;
        }
    }

    private final RecyclerView list;
    private final List<PartCell> cells = new ArrayList<>();
    private LayerClient client;
    private Atlas.ParticipantProvider provider;
    private Conversation conversation;
    private ItemClickListener itemClickListener;

    public AtlasMessagesList(Context context, AttributeSet attrs) {
        super(context, attrs);
        list = new RecyclerView(context);
        LinearLayoutManager layout = new LinearLayoutManager(context);
        layout.setStackFromEnd(true);
        list.setLayoutManager(layout);
        list.setAdapter(new Adapter());
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void init(LayerClient client, Atlas.ParticipantProvider provider) {
        this.client = client;
        this.provider = provider;
    }

    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
        updateValues();
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void updateValues() {
        cells.clear();
        if (client != null && conversation != null) {
            for (Message message : client.getMessages(conversation)) {
                for (MessagePart part : message.getMessageParts()) {
                    cells.add(new PartCell(part, message.getSender()));
                }
            }
        }
        list.getAdapter().notifyDataSetChanged();
    }

    public void onEventMainThread(LayerChangeEvent event) {
        for (LayerChange change : event.getChanges()) {
            if (change.getObjectType() == LayerObject.Type.MESSAGE) {
                updateValues();
                return;
            }
        }
    }

    private class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout row = new LinearLayout(parent.getContext());
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(16, 8, 16, 8);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            row.addView(new TextView(parent.getContext()));
            row.addView(viewType == 1 ? new ImageView(parent.getContext()) : new TextView(parent.getContext()));
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final PartCell cell = cells.get(position);
            LinearLayout row = (LinearLayout) holder.itemView;
            boolean mine = cell.sender.equals(client.getAuthenticatedUserId());
            row.setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
            ((TextView) row.getChildAt(0)).setText(mine ? "" : Atlas.name(provider, cell.sender));
            View content = row.getChildAt(1);
            byte[] data = cell.messagePart.getData();
            if (content instanceof ImageView) {
                ((ImageView) content).setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
            } else {
                ((TextView) content).setText("location/coordinate".equals(cell.messagePart.getMimeType())
                        ? "\uD83D\uDCCD" : new String(data, Charset.forName("UTF-8")));
            }
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(cell);
                    }
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            return cells.get(position).messagePart.getMimeType().startsWith("image/") ? 1 : 0;
        }

        @Override
        public int getItemCount() {
            return cells.size();
        }
    }
}
