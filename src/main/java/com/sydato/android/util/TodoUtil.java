package com.sydato.android.util;

import android.content.Context;

import com.sydato.android.DaoSession;
import com.sydato.android.TodoList;
import com.sydato.android.TodoListDao;
import com.sydato.android.controller.sync.TodoListResourceAsyncEdge;
import com.sydato.android.controller.sync.TodoVersionManager;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.model.User;

import java.nio.charset.Charset;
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
        // Only visible lists count, so a hidden list does not stop a new one being made.
        if (dao.queryBuilder().where(TodoListDao.Properties.Hidden.eq(false)).count() == 0) {
            // A signed-in user's list is one list wherever it is made: its uuid comes from the
            // user, and unchanged, it takes the copy that sync brings down.
            User user = GlobalsUtil.CURRENT_USER;
            // UTF-8 is fixed so the same legacy id gives the same uuid on every device. Without a
            // signed-in user, the uuid is random and the version comes from the local counter.
            dao.insert(new TodoList(null, user != null
                    ? UUID.nameUUIDFromBytes(("To-do " + user.getIdLegacy()).getBytes(Charset.forName("UTF-8"))).toString()
                    : UUID.randomUUID().toString(), null, "To-do", false,
                    user != null ? 0L : new TodoVersionManager().getNextVersion(context), System.currentTimeMillis()));
            // syncUp itself does nothing while signed out.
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
        // Nothing is sent while signed out. Local changes wait for a later call.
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
        // Removes every item and list, hidden ones included.
        session.getTodoItemDao().deleteAll();
        session.getTodoListDao().deleteAll();
    }
}
