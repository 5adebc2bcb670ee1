/*
 * Converts density-independent pixels to whole pixels, rounding; 10 dp at density 1.5 gives 15.
 */
package com.sydato.android.util;

import android.content.Context;

public class DisplayUtil {

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
