/*
 * Keeps the signed-in user in a database named "user", keyed by user id.
 */
package com.sydato.android.cache;

import android.content.Context;

import com.sydato.android.rest.model.User;

public class CurrentUserCache extends Cache {

    private static final String DB_NAME = "user";

    public CurrentUserCache(Context context) {
        super(context, DB_NAME);
    }

    public User getCurrentUser() {
        // Takes whichever record findKeys lists first. Returns null if the cache is empty or holds
        // no User.
        Object user = read(0, User.class);
        if (user != null && user instanceof User) {
            return (User) user;
        }
        return null;
    }

    @Override
    protected String generateKey(Object o) {
        return String.format("%s", ((User) o).getId());
    }
}
