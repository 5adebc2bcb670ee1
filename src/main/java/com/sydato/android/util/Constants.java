/*
 * Holds shared constants: preference keys, request header names and values, the integer
 * content-type codes, validation regexes, and gender strings. It also has two helpers that convert
 * between text and integer content types. The preference keys are read and written through
 * SharedPreferencesUtil elsewhere, for example APP_NOT_FIRST_LAUNCH and
 * ATTENDEE_ALERT_BANNER_SHOWN in AppStateUtil.
 */
package com.sydato.android.util;

public class Constants {

    public static final String BUILDER_BASE_URL = "https://builder.appmaker.example/";

    public static final String UNSPECIFIED = "unspecified";

    /**
     * One constant is a bare header name; the other holds a full "name: value" line.
     */
    public static final String API_GB_APPID_HEADER = "x-gb-appid";
    public static final String API_CLIENT_HEADER_MOBILE_APP = "api-client: GuidebookMobileApp";

    /**
     * Integer codes for content types; stringToIntType yields only EVENT and POI, and
     * intTypeToString maps every other value to "Custom".
     */
    public static final int TYPE_EVENT = 1;
    public static final int TYPE_POI = 2;
    public static final int TYPE_CUSTOM = 3;

    public static final String PREF_MY_GUIDES_SHOW_HEADER               = "PREF_MY_GUIDES_SHOW_HEADER";
    public static final String PREF_MY_GUIDES                           = "PREF_MY_GUIDES";
    public static final String SPLASH_PREF                              = "splash";
    public static final String GUIDE_ID                                 = "guide_id";
    public static final String GUIDE_OWNER_ID                           = "guide_owner_id";
    public static final String PRODUCT_IDENTIFIER_KEY                   = "productIdentifier";
    public static final String PASSWORD_CLEARED                         = "password_cleared";

    public static final int MAX_NAME_LENGTH = 50;

    /**
     * Accepts 4 to 20 characters, each a digit, parenthesis, hyphen, plus sign or space; for
     * example "+1 (555) 0100" is 13 such characters and matches.
     */
    public static final String PHONE_NUMBER_REGEX = "^[0-9\\(\\)\\-\\+ ]{4,20}$";
    public static final String EMAIL_USERNAME_REGEX = "^[-!#$%&'*+/=?^_`{}|~0-9A-Z]+(\\.[-!#$%&'*+/=?^_`{}|~0-9A-Z]+)*$|^\"([\\001-\\010\\013\\014\\016-\\037!#-\\\\[\\\\]-\\0177])*\"$";
    /**
     * Requires one or more labels that each end in a dot, followed by a final label of 2 to 63
     * characters that does not end in a hyphen. The letter classes list only upper case.
     */
    public static final String EMAIL_DOMAIN_REGEX = "((?:[A-Z0-9](?:[A-Z0-9-]{0,61}[A-Z0-9])?\\.)+)(?:[A-Z0-9-]{2,63}(?<!-))\\Z";

    /*
     * This regex ensures that the password has 8 or more characters, and also has a character that is not a letter
     * and is not a whitespace character.
     */
    public static final String PASSWORD_REGEX = "^(?=.*[^a-zA-Z\\s])(?=.*[a-zA-Z])(?!.*\\s).{8,}$";

    public static final String LAST_TIME_VERSION_CHECKED = "last_time_version_checked";

    /**
     * Stored once by AppStateUtil.isFirstLaunch; while it is unset, that method reports a first
     * launch.
     */
    public static final String APP_NOT_FIRST_LAUNCH = "app_not_first_launch";

    public static final String ATTENDEE_ALERT_BANNER_SHOWN = "attendee_alert_banner_shown";

    public static final String PREF_TEXTURE = "PREF_TEXTURE";
    public static final String PREF_TEXTURE_GL_MAX_TEXTURE_SIZE = "GL_MAX_TEXTURE_SIZE";

    public static final String LOCALE = "locale";

    public static final String TERMS_AND_PRIVACY_VIEWED                    = "terms_privacy_viewed";
    public static final String TERMS_AND_PRIVACY_PREF                      = "terms_privacy_pref";
    public static final String TERMS_AND_PRIVACY_LAST_VERSION_SHOWN        = "terms_privacy_last_version_shown";
    public static final String TERMS_AND_PRIVACY_SHOW_COUNT                = "terms_privacy_show_count";
    public static final int    TERMS_AND_PRIVACY_NUM_TIMES_TO_SHOW         = 0;
    public static final String AGREED                                      = "agreed";

    public static final String FEMALE = "female";
    public static final String MALE = "male";
    public static final String NOT_SPECIFIED = "not_specified";

    
    /**
     * Matching ignores case, so "POI" and "poi" both give TYPE_POI. Any other text, including
     * "custom", throws a RuntimeException, and a null argument fails when equalsIgnoreCase is
     * called on it.
     */
    public static int stringToIntType(String type) {
         if (type.equalsIgnoreCase("poi")) {
            return TYPE_POI;
        } else if (type.equalsIgnoreCase("event")) {
            return TYPE_EVENT;
        } else {
            throw new RuntimeException("Cannot convert type: " + type);
        }
    }
    

    /**
     * Round-trips with stringToIntType for EVENT and POI only; the "Custom" returned for other
     * codes would make stringToIntType throw.
     */
    public static String intTypeToString(int type) {
        switch (type) {
            case Constants.TYPE_EVENT:
                return "Event";
            case Constants.TYPE_POI:
                return "POI";
            default:
                return "Custom";
        }
    }

}
