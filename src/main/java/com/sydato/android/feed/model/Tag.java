/*
 * Pairs a server content-type string with an object id and a backup title. The static table links
 * each ContentType value to its server string. setContentType looks up the string from the enum,
 * and getContentType searches the table in reverse, giving null for any string it does not hold.
 * Parceling writes content type, id and title in that order, and the Parcel constructor reads them
 * back the same way.
 */
package com.sydato.android.feed.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.sydato.android.util.ComparisonUtil;
import com.sydato.android.util.StringUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Tag implements Parcelable {

    public enum ContentType {
        USER,
        SESSION,
        MAP
    }

    /**
     * Unmodifiable, so the three pairs are fixed once the class loads; a ContentType with no entry
     * here maps to null in setContentType.
     */
    public static final Map<ContentType, String> sTagContentTypeMap;
    static {
        Map<ContentType, String> map = new HashMap<ContentType, String>();
        map.put(ContentType.USER, "core.account");
        map.put(ContentType.SESSION, "schedule.session");
        map.put(ContentType.MAP, "map.map");

        sTagContentTypeMap = Collections.unmodifiableMap(map);
    }

    /**
     * The limit setBackupTitle hands to StringUtil.ellipsize; the Parcel constructor assigns the
     * title directly and does not apply it.
     */
    private static int BACKUP_TITLE_LENGTH_MAX = 255;

    @SerializedName("backup_title")
    private String mBackupTitle;

    @SerializedName("object_id")
    long mObjectId;

    @SerializedName("content_type")
    String mContentType;

    public Tag() {}

    public Tag(Parcel in) {
        mContentType = in.readString();
        mObjectId = in.readLong();
        mBackupTitle = in.readString();
    }

    /**
     * Goes through the setters, so the enum becomes its server string and the title passes through
     * the length limit.
     */
    public Tag(ContentType contentType, long objectId, String backupTitle) {
        setContentType(contentType);
        mObjectId = objectId;
        setBackupTitle(backupTitle);
    }

    public static final Creator<Tag> CREATOR = new Creator<Tag>() {
        @Override
        public Tag createFromParcel(Parcel in) {
            return new Tag(in);
        }

        @Override
        public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };

    public long getObjectId() {
        return mObjectId;
    }

    public void setObjectId(long objectId) {
        mObjectId = objectId;
    }

    public String getBackupTitle() {
        return mBackupTitle;
    }

    public void setBackupTitle(String backupTitle) {
        mBackupTitle = StringUtil.ellipsize(backupTitle, BACKUP_TITLE_LENGTH_MAX);
    }

    public ContentType getContentType() {
        ContentType contentType = null;
        // Linear scan over the three entries. Example: core.account resolves to USER, while a null
        // or unlisted mContentType leaves the result null, since value.equals never matches it.
        Iterator<ContentType> keyIterator = sTagContentTypeMap.keySet().iterator();
        while(keyIterator.hasNext()) {
            ContentType key = keyIterator.next();
            String value = sTagContentTypeMap.get(key);
            if (value.equals(mContentType)) {
                contentType = key;
                break;
            }
        }

        return contentType;
    }

    public String getContentTypeString() {
        return mContentType;
    }

    public void setContentType(ContentType contentType) {
        // A null argument gives a null string, since the table has no null key.
        mContentType = sTagContentTypeMap.get(contentType);
    }

    public String getTagRepresentation() {
        // For content type core.account and id 42 this yields <@core.account:42>; a null content
        // type prints as null.
        return String.format("<@%s:%s>", mContentType, mObjectId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mContentType);
        out.writeLong(mObjectId);
        out.writeString(mBackupTitle);
    }

    @Override
    public boolean equals(Object o) {

        if (o == null || !Tag.class.isAssignableFrom(o.getClass())) {
            return false;
        }

        Tag otherTag = (Tag) o;
        // Compares the resolved enum rather than the raw string, so two tags whose strings both
        // fall outside the table match on this part.
        return ComparisonUtil.equals(getContentType(), otherTag.getContentType()) &&
                getObjectId() == otherTag.getObjectId() &&
                ComparisonUtil.equals(getBackupTitle(), otherTag.getBackupTitle());
    }
}
