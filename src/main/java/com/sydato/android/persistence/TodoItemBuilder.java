/*
 * Gathers a to-do item's list, title and attachment through chained setters, then inserts it into
 * the app database in one step. build takes a new sync version and the current time at the moment
 * it runs, so an item built twice gets two different versions.
 */
package com.sydato.android.persistence;

import android.content.Context;

import com.sydato.android.DaoSession;
import com.sydato.android.TodoItem;
import com.sydato.android.TodoList;
import com.sydato.android.controller.sync.SystemTimestampProvider;
import com.sydato.android.controller.sync.TodoVersionManager;

import java.util.UUID;

/**
 * Stores a new, open to-do item in a list, under a new version so that sync sends it.
 */
public class TodoItemBuilder {

    /**
     * Must be set before build, which reads its id; a missing list throws there.
     */
    private TodoList todoList;
    private String title;
    private String attachmentName;
    private String attachmentUrl;

    public TodoItemBuilder setTodoList(TodoList todoList) {
        this.todoList = todoList;
        return this;
    }

    public TodoItemBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public TodoItemBuilder setAttachmentName(String attachmentName) {
        this.attachmentName = attachmentName;
        return this;
    }

    public TodoItemBuilder setAttachmentUrl(String attachmentUrl) {
        this.attachmentUrl = attachmentUrl;
        return this;
    }

    public TodoItem build(Context context, DaoSession session) {
        // A null key lets the database assign the row id, and a random UUID gives the item an
        // identity that doesn't depend on the local row id; the two false flags mark the new item
        // as not yet set either way.
        TodoItem item = new TodoItem(null, UUID.randomUUID().toString(), todoList.getId(), title, attachmentName,
                attachmentUrl, false, false, new TodoVersionManager().getNextVersion(context),
                new SystemTimestampProvider().currentTimeMillis());
        // The item is stored before it is returned, so callers get a row that already has its
        // database id.
        session.getTodoItemDao().insert(item);
        return item;
    }
}
