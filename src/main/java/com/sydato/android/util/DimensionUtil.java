package com.sydato.android.util;

import android.content.Context;

public class DimensionUtil {

    public static int dpToPx(Context context, float dp) {
        return DisplayUtil.dpToPx(context, dp);
    }
}
