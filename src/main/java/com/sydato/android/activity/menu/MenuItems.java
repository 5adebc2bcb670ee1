package com.sydato.android.activity.menu;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Registers options-menu items (MenuDelegates) on an activity's menu observable.
 */
public class MenuItems {

    private static final Map<MenuDelegate.Observable, Map<Integer, MenuDelegate>> KEYED = new WeakHashMap<>();

    private final List<MenuDelegate> items;

    private MenuItems(List<MenuDelegate> items) {
        this.items = items;
    }

    public static MenuItems add(MenuDelegate... items) {
        return new MenuItems(Arrays.asList(items));
    }

    /**
     * Registers the item under a key, in place of the item registered under the same key before,
     * so a screen that sets its items up again does not show them twice.
     */
    public static void add(MenuDelegate.Observable observable, MenuDelegate item, int key) {
        Map<Integer, MenuDelegate> byKey = KEYED.get(observable);
        if (byKey == null) {
            byKey = new HashMap<>();
            KEYED.put(observable, byKey);
        }
        MenuDelegate previous = byKey.put(key, item);
        if (previous != null) {
            observable.unregister(previous);
        }
        observable.register(item);
    }

    public void to(MenuDelegate.Observable observable) {
        for (MenuDelegate item : items) {
            observable.register(item);
        }
    }
}
