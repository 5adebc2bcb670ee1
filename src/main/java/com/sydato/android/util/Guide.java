package com.sydato.android.util;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.google.gson.annotations.SerializedName;
import com.sydato.android.persistence.GuideBundle;
import com.sydato.android.persistence.GuideDatabase;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

import java.util.Map;

/**
 * A downloaded guide, as its bundle's manifest.json describes it, with its files and database.
 */
public class Guide {

    /**
     * The contents of manifest.json.
     */
    public static class Manifest {
        /**
         * Fields missing from the JSON keep Java defaults: 0 for numbers, false for booleans, null
         * otherwise.
         */
        @SerializedName("guide_id")
        int guideId;

        @SerializedName("owner_id")
        long ownerId;

        @SerializedName("product_identifier")
        String productIdentifier;

        @SerializedName("name")
        String name;

        @SerializedName("summary")
        Summary summary;

        /**
         * Each file of the bundle, with the time it was published, in seconds.
         */
        @SerializedName("files")
        Map<String, Long> files;
    }

    /**
     * What the guide is about: where and when its event is, its pictures, and the features it has.
     */
    public static class Summary {
        @SerializedName("name")
        private String name;

        @SerializedName("icon")
        public String iconPath;

        @SerializedName("cover")
        public String imagePath;

        @SerializedName("location")
        public Location location;

        @SerializedName("start_date")
        private String startDate;

        @SerializedName("end_date")
        private String endDate;

        @SerializedName("timezone")
        private String timezone;

        @SerializedName("allow_notes")
        public boolean allowNotes;

        @SerializedName("sharing")
        public boolean sharing;

        @SerializedName("allow_ratings")
        public boolean allowRatings;

        /**
         * Missing from the manifest means posting is allowed.
         */
        @SerializedName("feed_posting_disabled")
        boolean feedPostingDisabled;

        /**
         * Not read from JSON; the Guide constructor sets it from timezone.
         */
        public transient DateTimeZone dateTimeZone;

        public String getName() {
            return name;
        }

        public boolean hasLocation() {
            return location != null;
        }

        public boolean hasStartDate() {
            return !TextUtils.isEmpty(startDate);
        }

        /**
         * The dates of the event, such as "Feb 5 - 7, 2016".
         */
        public String getDateString(Context context) {
            // Midnight in the device's zone. Call this only when hasStartDate is true; there is
            // nothing to parse otherwise.
            long start = LocalDate.parse(startDate).toDate().getTime();
            // The range ends before its end, so it ends at the start of the day after the last.
            long end = LocalDate.parse(!TextUtils.isEmpty(endDate) ? endDate : startDate).plusDays(1).toDate().getTime();
            // With no end date, the range is the start day alone.
            return DateUtils.formatDateRange(context, start, end,
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH);
        }
    }

    public static class Location {
        @SerializedName("city")
        private String city;

        @SerializedName("state")
        private String state;

        public String getCityStateString() {
            if (TextUtils.isEmpty(state)) {
                // A null or empty state gives the city as it is, which may itself be null.
                return city;
            }
            return TextUtils.isEmpty(city) ? state : city + ", " + state;
        }
    }

    private final Manifest manifest;
    private final GuideBundle bundle;
    private GuideDatabase database;

    public Guide(Manifest manifest, GuideBundle bundle) {
        this.manifest = manifest;
        this.bundle = bundle;
        // A manifest without a summary gets an empty one, so getSummary and isFeedPostingDisabled
        // never return or read null.
        if (manifest.summary == null) {
            manifest.summary = new Summary();
        }
        String timezone = manifest.summary.timezone;
        // No zone means the device's. An unknown id makes forID throw, and GuideSet then leaves
        // the whole bundle out.
        manifest.summary.dateTimeZone = TextUtils.isEmpty(timezone) ? DateTimeZone.getDefault() : DateTimeZone.forID(timezone);
    }

    public int getGuideId() {
        return manifest.guideId;
    }

    public long getOwnerId() {
        return manifest.ownerId;
    }

    public String getProductIdentifier() {
        return manifest.productIdentifier;
    }

    public String getName() {
        return manifest.name;
    }

    public Summary getSummary() {
        return manifest.summary;
    }

    public boolean isFeedPostingDisabled() {
        return manifest.summary.feedPostingDisabled;
    }

    public GuideBundle getBundle() {
        return bundle;
    }

    /**
     * The guide's database, opened on first use and kept open.
     */
    public synchronized GuideDatabase getDatabase(Context context) {
        if (database == null) {
            database = new GuideDatabase(bundle.getFile(GuideBundle.DATABASE));
        }
        return database;
    }
}
