package com.sydato.android.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sydato.android.core.messaging.BroadcastMessageManager;
import com.sydato.android.persistence.MysSessionState;

import java.util.HashMap;
import java.util.Map;

/**
 * The wait for a guide's schedule import from an outside system. The import ends with a push that
 * cancels the wait; a wait that runs out sets the import back to not started, and says so.
 */
public class ExternalSyncTimeout {

    /**
     * Five minutes: 5 × 60 × 1000 = 300,000 ms.
     */
    static final long TIMEOUT_MILLIS = 5 * 60 * 1000;

    /**
     * Timeouts run on the main thread, whatever thread started the wait.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static final Map<Integer, Runnable> WAITING = new HashMap<>();

    public static synchronized void start(final Context context, final int guideId) {
        // Starting again for a guide replaces its earlier wait, so only one timeout is ever
        // pending per guide.
        cancel(guideId);
        Runnable timeout = new Runnable() {
            @Override
            public void run() {
                // The runnable runs outside the class lock, so it takes the lock to remove its
                // entry.
                synchronized (ExternalSyncTimeout.class) {
                    WAITING.remove(guideId);
                }
                new MysSessionState(context).setSetupState(0);
                new BroadcastMessageManager(context).sendMessage(MysSessionState.makeChangeEventKey(guideId));
            }
        };
        WAITING.put(guideId, timeout);
        HANDLER.postDelayed(timeout, TIMEOUT_MILLIS);
    }

    public static synchronized void cancel(int guideId) {
        Runnable timeout = WAITING.remove(guideId);
        if (timeout != null) {
            HANDLER.removeCallbacks(timeout);
        }
    }
}
