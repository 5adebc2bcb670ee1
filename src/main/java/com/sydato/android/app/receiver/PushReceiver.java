package com.sydato.android.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sydato.android.controller.PushMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the pushes that Parse delivers, their payload as JSON in the extra "com.parse.Data",
 * and hands each to PushMessage. Parse also tells it when a push is opened or dismissed, which
 * needs nothing more.
 */
public class PushReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.parse.push.intent.RECEIVE";
    public static final String EXTRA_DATA = "com.parse.Data";

    @Override
    public void onReceive(Context context, Intent intent) {
        String data = intent.getStringExtra(EXTRA_DATA);
        // The opened and dismissed broadcasts, and pushes without a payload, are ignored.
        if (!ACTION.equals(intent.getAction()) || data == null) {
            return;
        }
        try {
            PushMessage.fromJson(new JSONObject(data), context.getApplicationContext()).handlePush();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
