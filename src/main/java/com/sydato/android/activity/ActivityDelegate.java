package com.sydato.android.activity;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the activity callbacks that an ObservableActivity hands on. Each method returns true
 * when it consumed the event.
 */
public interface ActivityDelegate {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    boolean onBackPressed();

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    /**
     * A delegate that consumes nothing; override only what is needed.
     */
    class Observer implements ActivityDelegate {

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            return false;
        }

        @Override
        public boolean onBackPressed() {
            return false;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        }
    }

    /**
     * The registered delegates. Every delegate hears an event, in registration order, and one may
     * unregister itself while it is being called.
     */
    class Observable implements ActivityDelegate {

        private final List<ActivityDelegate> delegates = new ArrayList<>();

        public void register(ActivityDelegate delegate) {
            if (!delegates.contains(delegate)) {
                delegates.add(delegate);
            }
        }

        public void unregister(ActivityDelegate delegate) {
            delegates.remove(delegate);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            boolean consumed = false;
            for (ActivityDelegate delegate : new ArrayList<>(delegates)) {
                consumed |= delegate.onActivityResult(requestCode, resultCode, data);
            }
            return consumed;
        }

        @Override
        public boolean onBackPressed() {
            boolean consumed = false;
            for (ActivityDelegate delegate : new ArrayList<>(delegates)) {
                consumed |= delegate.onBackPressed();
            }
            return consumed;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            for (ActivityDelegate delegate : new ArrayList<>(delegates)) {
                delegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
