package com.sydato.android.persistence;

import android.content.Context;

import com.sydato.android.DaoSession;
import com.sydato.android.TodoList;
import com.sydato.android.TodoListDao;
import com.sydato.android.util.TodoUtil;

/**
 * The user's visible to-do list, made first when there is none; the one list serves every guide.
 */
public class TodoListGetter {

    private final Context context;
    private final DaoSession session;

    public TodoListGetter(Context context, DaoSession session, int guideId) {
        this.context = context;
        this.session = session;
    }

    public TodoList get() {
        // Makes a list when none exists, so the query below finds one.
        TodoUtil.createTodoListIfNull(context, false);
        // Only visible lists count. If there are several, limit 1 returns just one of them.
        return session.getTodoListDao().queryBuilder()
                .where(TodoListDao.Properties.Hidden.eq(false))
                .limit(1)
                .unique();
    }
}
