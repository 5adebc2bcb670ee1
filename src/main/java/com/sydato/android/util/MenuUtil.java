/*
 * Sets the icons of menu items and tints them through DrawableUtil.
 */
package com.sydato.android.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;

public class MenuUtil {

    public static void setIcon(Context context, MenuItem item, int drawableResId) {
        item.setIcon(context.getResources().getDrawable(drawableResId));
    }

    public static void tintIcon(Context context, MenuItem item, int colorResId) {
        // A null item, or an item without an icon, is left as it is.
        Drawable icon = item != null ? item.getIcon() : null;
        if (icon != null) {
            item.setIcon(DrawableUtil.tint(context, icon, colorResId));
        }
    }

    public static void tintAllIcons(Context context, Menu menu, int colorResId) {
        // Only this menu's own items are tinted, not the entries inside their submenus.
        for (int i = 0; i < menu.size(); i++) {
            tintIcon(context, menu.getItem(i), colorResId);
        }
    }
}
