package com.sydato.android.rest.model;

import java.util.HashMap;

/**
 * A text in several languages, by language code, such as {"en": "Keynote"}.
 */
public class TranslatableField extends HashMap<String, String> {

    private static final String DEFAULT_LOCALE = "en";

    public String getWithDefaultLocale() {
        // Null when there is no "en" entry; other languages are not tried.
        return get(DEFAULT_LOCALE);
    }

    public void putWithDefaultLocale(String text) {
        put(DEFAULT_LOCALE, text);
    }
}
