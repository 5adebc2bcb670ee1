/*
 * Locale helpers built on Android resources and ICU. They decide name order and run language
 * checks against the current configuration, and switch the app locale from a language name in
 * Settings.bcp47Map or from a stored preference. They also sort connection and user lists by last
 * name, then first name, with a locale-aware comparator. The Korean, Japanese and Simplified
 * Chinese exemplar character sets are loaded once when the class initializes and are used to
 * detect East Asian names by their first character. setLocale writes the chosen locale into the
 * context's resources, the system resources and the JVM default.
 */
package com.sydato.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.sydato.android.app.activity.settings.Settings;
import com.sydato.android.rest.model.Connection;
import com.sydato.android.rest.model.User;
import com.ibm.icu.text.Collator;
import com.ibm.icu.text.UnicodeSet;
import com.ibm.icu.util.LocaleData;
import com.ibm.icu.util.ULocale;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class LocaleUtil {
    /**
     * ICU exemplar character sets, one per language added in the static block; name detection
     * tests membership against each.
     */
    private static final List<UnicodeSet> sKoreanJapaneseChineseAlphabets;

    static {
        // Settings.bcp47Map must contain all three keys when the class loads, since a missing key
        // throws during class initialization.
        sKoreanJapaneseChineseAlphabets = new ArrayList<>();
        sKoreanJapaneseChineseAlphabets.add(LocaleData.getExemplarSet(ULocale.forLocale(new Locale(Settings.bcp47Map.get("Korean").languageCode, Settings.bcp47Map.get("Korean").countryCode)), 0));
        sKoreanJapaneseChineseAlphabets.add(LocaleData.getExemplarSet(ULocale.forLocale(new Locale(Settings.bcp47Map.get("Japanese").languageCode, Settings.bcp47Map.get("Japanese").countryCode)), 0));
        sKoreanJapaneseChineseAlphabets.add(LocaleData.getExemplarSet(ULocale.forLocale(new Locale(Settings.bcp47Map.get("Chinese Simplified").languageCode, Settings.bcp47Map.get("Chinese Simplified").countryCode)), 0));
    }

    /**
     * Null or empty parts become empty. A last name starting with a Korean, Japanese or Chinese
     * character comes first with no space. Otherwise the result is first name, space, last name,
     * so an empty last name leaves a trailing space after the first name.
     */
    public static String getName(Context context, String firstName, String lastName) {
        firstName = !TextUtils.isEmpty(firstName) ? firstName : "";
        lastName = !TextUtils.isEmpty(lastName) ? lastName : "";

        if (isKoreanOrJapaneseOrChinese(lastName)) {
            return lastName + firstName;
        } else {
            return firstName + " " + lastName;
        }
    }

    /**
     * Compares only the language of the configuration locale with the English entry, ignoring the
     * country.
     */
    public static boolean isEnglish(Context context){
        return context.getResources().getConfiguration().locale.getLanguage().equals(Settings.bcp47Map.get("English").languageCode);
    }

    /**
     * A null context yields an empty language string instead of throwing.
     */
    public static boolean isKoreanOrJapanese(Context context) {
        String language = context != null ? context.getResources().getConfiguration().locale.getLanguage() : "";
        return (!TextUtils.isEmpty(language) &&
                language.equals(Settings.bcp47Map.get("Korean").languageCode))
                || language.equals(Settings.bcp47Map.get("Japanese").languageCode);
    }

    /**
     * The context must be non-null here, since its configuration is read before the Korean or
     * Japanese check runs.
     */
    public static boolean isKoreanOrJapaneseOrChinese(Context context) {
        String language = context.getResources().getConfiguration().locale.getLanguage();
        return isKoreanOrJapanese(context) || language.equals(Settings.bcp47Map.get("Chinese Simplified").languageCode);
    }

    /**
     * Only the first character, lowercased, is tested. The result is true if that character
     * belongs to any of the three sets, and false for null or empty names.
     */
    public static boolean isKoreanOrJapaneseOrChinese(String name) {
        if (!TextUtils.isEmpty(name)) {
            for (UnicodeSet alphabet : sKoreanJapaneseChineseAlphabets) {
                if (alphabet.contains(name.toLowerCase().charAt(0))) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Characters typical of the current configuration locale, taken from ICU exemplar data.
     */
    public static UnicodeSet getLocalAlphabet(Context context) {
        return LocaleData.getExemplarSet(ULocale.forLocale(context.getResources().getConfiguration().locale), 0);
    }

    /**
     * ICU collator for the current configuration locale, for comparing strings in that language's
     * order.
     */
    public static Collator getLocalCollator(Context context) {
        return Collator.getInstance(ULocale.forLocale(context.getResources().getConfiguration().locale));
    }

    /**
     * Change the locale of the app.
     */
    public static void setLocale(Context context, String languageCode, String countryCode) {
        // Sets the locale on the context's resources, then on the system resources, and finally as
        // the JVM default, so code reading any of the three sees the new locale.
        Configuration configuration = context.getResources().getConfiguration();

        Locale locale = new Locale(languageCode, countryCode);

        configuration.locale = locale;
        context.getResources().updateConfiguration(configuration, null);

        Configuration systemConfig = Resources.getSystem().getConfiguration();
        systemConfig.locale = locale;
        Resources.getSystem().updateConfiguration(systemConfig, Resources.getSystem().getDisplayMetrics());

        Locale.setDefault(locale);
    }

    /**
     * Change the locale of the app based on a language name key of Settings.bcp47Map.
     */
    public static void setLocale(Context context, String languageName) {
        // Names missing from the map are ignored and leave the locale unchanged.
        if (Settings.bcp47Map.containsKey(languageName)) {
            setLocale(context, Settings.bcp47Map.get(languageName).languageCode, Settings.bcp47Map.get(languageName).countryCode);
        }
    }

    /**
     * Sets locale from the current stored locale preference
     */
    public static void setLocaleFromPref(Context context) {
        // The stored value is a language name key, not a code, and it is applied only if present.
        SharedPreferences prefs = context.getSharedPreferences("locale", Context.MODE_PRIVATE);
        String language = prefs.getString("locale", null);

        if (language != null) {
            setLocale(context, language);
        }
    }

    /**
     * Sorts the list in place; a null context or list is ignored. The comparator is built once per
     * call from the current locale.
     */
    public static <T extends Connection> void sortConnectionList(Context context, List<T> list) {
        if (context != null && list != null) {
            final LocalAlphabetComparator localAlphabetComparator = new LocalAlphabetComparator(context);
            Collections.sort(list, new Comparator<Connection>() {
                @Override
                public int compare(Connection lhs, Connection rhs) {
                    int ret = 0;
                    // Connections that are null, have no user, or lack either name sort after
                    // complete ones; two incomplete ones compare equal.
                    boolean rhsIncomplete = rhs == null || rhs.getConnectionUser() == null || TextUtils.isEmpty(rhs.getConnectionUser().getLastName()) || TextUtils.isEmpty(rhs.getConnectionUser().getFirstName());
                    if (lhs == null || lhs.getConnectionUser() == null || TextUtils.isEmpty(lhs.getConnectionUser().getLastName()) || TextUtils.isEmpty(lhs.getConnectionUser().getFirstName())) {
                        ret = rhsIncomplete ? 0 : 1;
                    } else if (rhsIncomplete) {
                        ret = -1;
                    } else {
                        // Complete entries compare by last name, then by first name when the last
                        // names tie.
                        ret = localAlphabetComparator.compare(lhs.getConnectionUser().getLastName(), rhs.getConnectionUser().getLastName());
                        if (ret == 0) {
                            ret = localAlphabetComparator.compare(lhs.getConnectionUser().getFirstName(), rhs.getConnectionUser().getFirstName());
                        }
                    }

                    return ret;
                }
            });
        }
    }


    /**
     * Sorts in place with the same last-then-first order as sortConnectionList; a null context or
     * list is ignored.
     */
    public static <T extends User> void sortUserList(Context context, List<T> list) {
        if (context != null && list != null) {
            final LocalAlphabetComparator localAlphabetComparator = new LocalAlphabetComparator(context);
            Collections.sort(list, new Comparator<User>() {
                @Override
                public int compare(User lhs, User rhs) {
                    int ret;
                    // Users sort last only when both names are empty, and two such users compare
                    // equal; one present name is enough to be compared normally, and null list
                    // elements are not accepted.
                    boolean rhsNameless = TextUtils.isEmpty(rhs.getLastName()) && TextUtils.isEmpty(rhs.getFirstName());
                    if (TextUtils.isEmpty(lhs.getLastName()) && TextUtils.isEmpty(lhs.getFirstName())) {
                        ret = rhsNameless ? 0 : 1;
                    } else if (rhsNameless) {
                        ret = -1;
                    } else {
                        // Either name may be empty or null on one side here, and it is passed to
                        // the comparator as it is.
                        ret = localAlphabetComparator.compare(lhs.getLastName(), rhs.getLastName());
                        if (ret == 0) {
                            ret = localAlphabetComparator.compare(lhs.getFirstName(), rhs.getFirstName());
                        }
                    }

                    return ret;
                }
            });
        }
    }
}
