package com.sydato.android.app.activity.settings;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The server host, with an override for tests, and the languages the app offers.
 */
public class Settings {

    /**
     * A system property that, when set, replaces the API host, for example with a local server.
     */
    public static final String API_HOST_PROPERTY = "sydato.api.host";

    /**
     * Used whenever the system property is unset.
     */
    private static final String API_HOST = "https://builder.service.example";

    /**
     * The languages the app can be switched to, by name, with their BCP 47 codes.
     */
    public static final Map<String, Language> bcp47Map = new HashMap<>();

    static {
        // Keys are display names. Values hold language and country, e.g. "Korean" is ko-KR.
        bcp47Map.put("English", new Language("en", "US"));
        bcp47Map.put("Korean", new Language("ko", "KR"));
        bcp47Map.put("Japanese", new Language("ja", "JP"));
        bcp47Map.put("Chinese Simplified", new Language("zh", "CN"));
    }

    public static String getAPIHost(Context context) {
        // The property value is returned as it is. getHost adds a trailing "/" to it.
        return System.getProperty(API_HOST_PROPERTY, API_HOST);
    }

    /**
     * A host that code names by its address, replaced by the same system property.
     */
    public static String getHost(String defaultHost) {
        String host = System.getProperty(API_HOST_PROPERTY);
        // With the property set to h, this gives h + "/". Unset, it gives defaultHost unchanged.
        return host != null ? host + "/" : defaultHost;
    }

    public static class Language {
        public final String languageCode;
        public final String countryCode;

        public Language(String languageCode, String countryCode) {
            this.languageCode = languageCode;
            this.countryCode = countryCode;
        }
    }
}
