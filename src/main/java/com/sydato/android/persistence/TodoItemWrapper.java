package com.sydato.android.persistence;

import android.content.Context;

import com.sydato.android.TodoItem;
import com.sydato.android.TodoItemDao;
import com.sydato.android.controller.sync.SystemTimestampProvider;
import com.sydato.android.controller.sync.TodoVersionManager;
import com.sydato.android.util.TodoUtil;

import java.util.List;

/**
 * The visible to-do item that points at a guide's point of interest. Hiding it stores the change
 * under a new version and sends it up.
 */
public class TodoItemWrapper {

    private final Context context;
    private final TodoItemDao dao;
    private final TodoItem item;

    private TodoItemWrapper(Context context, TodoItemDao dao, TodoItem item) {
        this.context = context;
        this.dao = dao;
        this.item = item;
    }

    /**
     * Null when the point has no visible to-do item.
     */
    public static TodoItemWrapper getTodoItemWrapper(Context context, String guideId, String poiId) {
        // guideId and poiId must be numeric, or Long.valueOf throws NumberFormatException.
        TodoItemDao dao = new GuidebookDatabase(context).newAppSession().getTodoItemDao();
        List<TodoItem> items = dao.queryBuilder()
                .where(TodoItemDao.Properties.AttachmentUrl.eq(TodoUtil.getPoiUrl(Long.valueOf(guideId), Long.valueOf(poiId))),
                        TodoItemDao.Properties.Hidden.eq(false))
                .list();
        // When several visible items point at the same place, the first one returned is used.
        return items.isEmpty() ? null : new TodoItemWrapper(context, dao, items.get(0));
    }

    public void setHidden(boolean hidden) {
        item.setHidden(hidden);
        item.setVersion(new TodoVersionManager().getNextVersion(context));
        item.setUpdated(new SystemTimestampProvider().currentTimeMillis());
        dao.update(item);
        // The change is sent up at once, not left for a later sync.
        TodoUtil.syncUp(context);
    }
}
