package com.sydato.android.activity.menu;

import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the options and context menu callbacks of an ObservableActivity.
 */
public interface MenuDelegate {

    void onCreateOptionsMenu(Menu menu);

    boolean onOptionsItemSelected(MenuItem menuItem);

    void onCreateContextMenu(ContextMenu menu);

    void onContextItemSelected(MenuItem item);

    /**
     * The registered delegates, called in registration order; an item selection stops at the
     * first delegate that consumes it.
     */
    class Observable implements MenuDelegate {

        private final List<MenuDelegate> delegates = new ArrayList<>();

        public void register(MenuDelegate delegate) {
            if (!delegates.contains(delegate)) {
                delegates.add(delegate);
            }
        }

        public void unregister(MenuDelegate delegate) {
            delegates.remove(delegate);
        }

        @Override
        public void onCreateOptionsMenu(Menu menu) {
            for (MenuDelegate delegate : new ArrayList<>(delegates)) {
                delegate.onCreateOptionsMenu(menu);
            }
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem menuItem) {
            for (MenuDelegate delegate : new ArrayList<>(delegates)) {
                if (delegate.onOptionsItemSelected(menuItem)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu) {
            for (MenuDelegate delegate : new ArrayList<>(delegates)) {
                delegate.onCreateContextMenu(menu);
            }
        }

        @Override
        public void onContextItemSelected(MenuItem item) {
            for (MenuDelegate delegate : new ArrayList<>(delegates)) {
                delegate.onContextItemSelected(item);
            }
        }
    }
}
