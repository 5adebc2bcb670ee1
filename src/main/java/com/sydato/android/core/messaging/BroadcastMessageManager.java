package com.sydato.android.core.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Messages by key within the app: every listener registered for a key hears each message sent
 * with it.
 */
public class BroadcastMessageManager {

    private static final String ACTION_PREFIX = "com.sydato.android.message.";

    private final LocalBroadcastManager broadcastManager;
    private final Map<String, Map<MessageListener, BroadcastReceiver>> receivers = new HashMap<>();

    public BroadcastMessageManager(Context context) {
        broadcastManager = LocalBroadcastManager.getInstance(context.getApplicationContext());
    }

    public void sendMessage(String key) {
        broadcastManager.sendBroadcast(new Intent(ACTION_PREFIX + key));
    }

    public void registerListener(String key, final MessageListener listener) {
        Map<MessageListener, BroadcastReceiver> byListener = receivers.get(key);
        if (byListener == null) {
            byListener = new HashMap<>();
            receivers.put(key, byListener);
        }
        if (!byListener.containsKey(listener)) {
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    listener.onMessage();
                }
            };
            byListener.put(listener, receiver);
            broadcastManager.registerReceiver(receiver, new IntentFilter(ACTION_PREFIX + key));
        }
    }

    public void unregisterListener(String key, MessageListener listener) {
        Map<MessageListener, BroadcastReceiver> byListener = receivers.get(key);
        BroadcastReceiver receiver = byListener != null ? byListener.remove(listener) : null;
        if (receiver != null) {
            broadcastManager.unregisterReceiver(receiver);
        }
    }
}
