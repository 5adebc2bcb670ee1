package com.sydato.android.util;

import android.content.Context;

import com.ibm.icu.text.Collator;

import java.util.Comparator;

/**
 * Orders strings the way the device's language sorts its alphabet; null sorts as an empty string.
 */
public class LocalAlphabetComparator implements Comparator<String> {

    private final Collator collator;

    public LocalAlphabetComparator(Context context) {
        // The collator is fixed here, so a language change later is not picked up by this
        // instance.
        collator = LocaleUtil.getLocalCollator(context);
    }

    @Override
    public int compare(String lhs, String rhs) {
        // Nulls compare as empty strings, so two nulls are equal and lists holding nulls still
        // sort.
        return collator.compare(lhs != null ? lhs : "", rhs != null ? rhs : "");
    }
}
