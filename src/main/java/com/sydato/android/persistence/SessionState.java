/*
 * Keeps the session token in memory through SmartObservable and copies it to private
 * SharedPreferences so it outlasts the process. A single shared instance is created by whichever
 * getInstance call runs first, and it loads any stored token. setData makes sure the token carries
 * the "JWT " prefix before saving it, and clearData deletes it. isUserLoggedIn also requires a
 * global current user to be set.
 */
package com.sydato.android.persistence;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sydato.android.model.SmartObservable;
import com.sydato.android.util.GlobalsUtil;

public class SessionState extends SmartObservable<String> {
    private static String KEY = "GB_SESSION_TOKEN";
    private static String JWT_PREFIX = "JWT ";
    private static SessionState ourInstance;

    /**
     * Only the first call uses the context. Later calls return the same instance and ignore their
     * argument.
     */
    public static SessionState getInstance(Context context) {
        if (ourInstance == null) {
            SharedPreferences prefs = context.getSharedPreferences("SessionToken", Context.MODE_PRIVATE);
            ourInstance = new SessionState(prefs);
        }

        return ourInstance;
    }

    /**
     * Whichever overload runs first decides which SharedPreferences back the shared instance for
     * the rest of the process.
     */
    public static SessionState getInstance(SharedPreferences prefs) {
        if (ourInstance == null) {
            ourInstance = new SessionState(prefs);
        }

        return ourInstance;
    }

    private final SharedPreferences prefs;

    @Override
    public String getData() {
        return super.getData();
    }

    @Override
    public void setData(String data) {
        SharedPreferences.Editor editor = prefs.edit();

        // For example, "abc" is stored as "JWT abc", while "JWT abc" is stored unchanged. A null
        // is stored as null, which SharedPreferences treats as removing the key.
        if (data != null && !data.startsWith(JWT_PREFIX)) {
            data = JWT_PREFIX + data;
        }

        editor.putString(KEY, data);
        // commit writes synchronously, so the value is persisted before super.setData runs.
        editor.commit();

        super.setData(data);
    }

    @Override
    public void clearData() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(KEY);
        editor.commit();

        super.clearData();
    }

    /**
     * A stored token alone does not count as logged in. CURRENT_USER must also be non-null.
     */
    public boolean isUserLoggedIn() {
        return !TextUtils.isEmpty(getData()) && GlobalsUtil.CURRENT_USER != null;
    }

    private SessionState(SharedPreferences prefs) {
        this.prefs = prefs;
        // Calls super.setData so that loading does not rewrite the preferences or add the prefix
        // again. Stored values were already prefixed when setData saved them.
        super.setData(prefs.getString(KEY, null));
    }
}
