package com.sydato.android.core.messaging;

public interface MessageListener {
    void onMessage();
}
