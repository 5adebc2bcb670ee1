package com.sydato.android.controller.sync;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.sydato.android.DaoSession;
import com.sydato.android.TodoItem;
import com.sydato.android.TodoItemDao;
import com.sydato.android.TodoList;
import com.sydato.android.TodoListDao;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.persistence.SessionState;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Keeps the user's to-do lists in step with the server, one sync at a time in the background.
 * Lists and items are matched by their uuid. Up sends each list changed here, with all its
 * items, since the last upload; down takes what changed on the server since the last download,
 * except what changed here and was not sent yet.
 */
public class TodoListResourceAsyncEdge extends AsyncEdge {

    static class Record {
        @SerializedName("uuid")
        String uuid;
        @SerializedName("guide_id")
        Long guideId;
        @SerializedName("name")
        String name;
        @SerializedName("hidden")
        Boolean hidden;
        @SerializedName("updated")
        Long updated;
        @SerializedName("items")
        List<ItemRecord> items;
    }

    static class ItemRecord {
        @SerializedName("uuid")
        String uuid;
        @SerializedName("title")
        String title;
        @SerializedName("attachment_name")
        String attachmentName;
        @SerializedName("attachment_url")
        String attachmentUrl;
        @SerializedName("completed")
        Boolean completed;
        @SerializedName("hidden")
        Boolean hidden;
        @SerializedName("updated")
        Long updated;
    }

    private static TodoListResourceAsyncEdge instance;

    private final TodoVersionManager versions = new TodoVersionManager();

    private TodoListResourceAsyncEdge(Context context) {
        super(context, "TodoSync");
    }

    public static synchronized TodoListResourceAsyncEdge getInstance(Context context) {
        if (instance == null || !instance.servesApplicationOf(context)) {
            instance = new TodoListResourceAsyncEdge(context);
        }
        return instance;
    }

    private static boolean changedSince(Long version, long syncedUp) {
        return version != null && version > syncedUp;
    }

    @Override
    protected void up() throws IOException {
        DaoSession session = new GuidebookDatabase(context).newAppSession();
        long syncedUp = versions.getLastSyncedUp(context);
        long highest = syncedUp;
        List<Record> records = new ArrayList<>();
        for (TodoList list : session.getTodoListDao().loadAll()) {
            List<TodoItem> items = session.getTodoItemDao().queryBuilder()
                    .where(TodoItemDao.Properties.TodoListId.eq(list.getId())).list();
            boolean changed = changedSince(list.getVersion(), syncedUp);
            Record record = new Record();
            record.uuid = list.getUuid();
            record.guideId = list.getGuideId();
            record.name = list.getName();
            record.hidden = list.getHidden();
            record.updated = list.getUpdated();
            record.items = new ArrayList<>();
            highest = Math.max(highest, list.getVersion() != null ? list.getVersion() : 0L);
            for (TodoItem item : items) {
                changed |= changedSince(item.getVersion(), syncedUp);
                highest = Math.max(highest, item.getVersion() != null ? item.getVersion() : 0L);
                ItemRecord itemRecord = new ItemRecord();
                itemRecord.uuid = item.getUuid();
                itemRecord.title = item.getTitle();
                itemRecord.attachmentName = item.getAttachmentName();
                itemRecord.attachmentUrl = item.getAttachmentUrl();
                itemRecord.completed = item.getCompleted();
                itemRecord.hidden = item.getHidden();
                itemRecord.updated = item.getUpdated();
                record.items.add(itemRecord);
            }
            if (changed) {
                records.add(record);
            }
        }
        if (records.isEmpty()) {
            return;
        }
        Response<SyncApi.Changes<Record>> response = api().putTodoLists(SessionState.getInstance(context).getData(), records).execute();
        if (response.isSuccessful()) {
            versions.setLastSyncedUp(context, highest);
        }
    }

    @Override
    protected void down() throws IOException {
        Response<SyncApi.Changes<Record>> response = api()
                .getTodoLists(SessionState.getInstance(context).getData(), versions.getLastSyncedDown(context)).execute();
        if (!response.isSuccessful() || response.body() == null) {
            return;
        }
        DaoSession session = new GuidebookDatabase(context).newAppSession();
        TodoListDao lists = session.getTodoListDao();
        TodoItemDao items = session.getTodoItemDao();
        long syncedUp = versions.getLastSyncedUp(context);
        for (Record record : response.body().items) {
            TodoList list = lists.queryBuilder().where(TodoListDao.Properties.Uuid.eq(record.uuid)).unique();
            if (list == null) {
                list = new TodoList();
            } else if (changedSince(list.getVersion(), syncedUp)) {
                continue;
            }
            list.setUuid(record.uuid);
            list.setGuideId(record.guideId);
            list.setName(record.name);
            list.setHidden(record.hidden);
            list.setUpdated(record.updated);
            list.setVersion(0L);
            lists.insertOrReplace(list);
            for (ItemRecord itemRecord : record.items) {
                TodoItem item = items.queryBuilder().where(TodoItemDao.Properties.Uuid.eq(itemRecord.uuid)).unique();
                if (item == null) {
                    item = new TodoItem();
                } else if (changedSince(item.getVersion(), syncedUp)) {
                    continue;
                }
                item.setUuid(itemRecord.uuid);
                item.setTodoListId(list.getId());
                item.setTitle(itemRecord.title);
                item.setAttachmentName(itemRecord.attachmentName);
                item.setAttachmentUrl(itemRecord.attachmentUrl);
                item.setCompleted(itemRecord.completed);
                item.setHidden(itemRecord.hidden);
                item.setUpdated(itemRecord.updated);
                item.setVersion(0L);
                items.insertOrReplace(item);
            }
        }
        versions.setLastSyncedDown(context, response.body().version);
    }
}
