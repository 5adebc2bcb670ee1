package com.sydato.android.util;

import android.content.Context;

import com.sydato.android.DaoSession;
import com.sydato.android.TodoList;
import com.sydato.android.TodoListDao;
import com.sydato.android.controller.sync.TodoListResourceAsyncEdge;
import com.sydato.android.controller.sync.TodoVersionManager;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.persistence.SessionState;

import java.util.UUID;

/**
 * The user's to-do lists: the one list that every user has, and their sync, which runs only for a
 * signed-in user.
 */
public class TodoUtil {

    /**
     * Makes the user's list when no visible list exists, and sends it up when sync is set.
     */
    public static void createTodoListIfNull(Context context, boolean sync) {
        TodoListDao dao = new GuidebookDatabase(context).newAppSession().getTodoListDao();
        if (dao.queryBuilder().where(TodoListDao.Properties.Hidden.eq(false)).count() == 0) {
            dao.insert(new TodoList(null, UUID.randomUUID().toString(), null, "To-do", false,
                    new TodoVersionManager().getNextVersion(context), System.currentTimeMillis()));
            if (sync) {
                syncUp(context);
            }
        }
    }

    /**
     * The link of a guide's point of interest, which a to-do item keeps as its attachment.
     */
    public static String getPoiUrl(Long guideId, Long poiId) {
        return "gb://guide/" + guideId + "/poi/?id=" + poiId;
    }

    public static void syncUp(Context context) {
        if (SessionState.getInstance(context).isUserLoggedIn()) {
            TodoListResourceAsyncEdge.getInstance(context).syncUp();
        }
    }

    public static void syncDown(Context context) {
        if (SessionState.getInstance(context).isUserLoggedIn()) {
            TodoListResourceAsyncEdge.getInstance(context).syncDown();
        }
    }

    public static void clearTodoDb(Context context) {
        DaoSession session = new GuidebookDatabase(context).newAppSession();
        session.getTodoItemDao().deleteAll();
        session.getTodoListDao().deleteAll();
    }
}
