/*
 * Shows short toasts, either centred or near the bottom of the screen.
 */
package com.sydato.android.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {

    public static void showToastBottom(Context context, int messageResId) {
        showToastBottom(context, context.getString(messageResId));
    }

    public static void showToastBottom(Context context, String message) {
        show(context, message, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    public static void showToastCenter(Context context, int messageResId) {
        show(context, context.getString(messageResId), Gravity.CENTER);
    }

    private static void show(Context context, String message, int gravity) {
        // Using the application context keeps the toast from referring to the calling activity.
        Toast toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
        // A bottom toast sits an eighth of the screen height above the edge, which is 240 pixels
        // on a display 1920 pixels tall. A centred toast gets no offset.
        toast.setGravity(gravity, 0, gravity == Gravity.CENTER ? 0 : context.getResources().getDisplayMetrics().heightPixels / 8);
        toast.show();
    }
}
