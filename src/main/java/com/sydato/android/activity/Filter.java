package com.sydato.android.activity;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Decides, from a view's tag name and attributes, whether it is inflated.
 */
public interface Filter {
    boolean allow(String name, Context context, AttributeSet attrs);
}
