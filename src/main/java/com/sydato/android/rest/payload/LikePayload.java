/*
 * Builds the body of a like call and supplies a Gson that turns a ContentType into its natural-key
 * string and back through NaturalKey.sContentTypeMap. Writing looks the key up in the map
 * directly, while reading scans the map's entries for a matching value. LikeSync also uses this
 * Gson to read Like records.
 */
package com.sydato.android.rest.payload;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.sydato.android.rest.model.CustomSerializerModel;
import com.sydato.android.rest.model.NaturalKey;

import java.io.IOException;
import java.util.Map;

/**
 * A like or unlike of an object, named by its content type and id. Content types travel as their
 * natural keys, such as "comment.comment".
 */
public class LikePayload implements CustomSerializerModel {

    /**
     * Writes and reads a ContentType as its natural key.
     */
    public static final TypeAdapter<NaturalKey.ContentType> CONTENT_TYPE_ADAPTER = new TypeAdapter<NaturalKey.ContentType>() {
        @Override
        public void write(JsonWriter out, NaturalKey.ContentType value) throws IOException {
            // A content type missing from the map is written as JSON null, the same as a null one.
            out.value(value != null ? NaturalKey.sContentTypeMap.get(value) : null);
        }

        @Override
        public NaturalKey.ContentType read(JsonReader in) throws IOException {
            // Consumes the null token so the reader moves on to the next value.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            String key = in.nextString();
            // Linear search over the map; if two types share a key, the one returned depends on
            // the map's iteration order.
            for (Map.Entry<NaturalKey.ContentType, String> entry : NaturalKey.sContentTypeMap.entrySet()) {
                if (entry.getValue().equals(key)) {
                    return entry.getKey();
                }
            }
            // An unknown key becomes null rather than an error.
            return null;
        }
    };

    @SerializedName("object_id")
    private int mObjectId;

    @SerializedName("content_type")
    private NaturalKey.ContentType mContentType;

    @SerializedName("liked")
    private boolean mLiked;

    public LikePayload() {}

    public LikePayload(int objectId, NaturalKey.ContentType contentType, boolean liked) {
        mObjectId = objectId;
        mContentType = contentType;
        mLiked = liked;
    }

    @Override
    public Gson getGson() {
        // Builds a new Gson on every call.
        return new GsonBuilder().registerTypeAdapter(NaturalKey.ContentType.class, CONTENT_TYPE_ADAPTER).create();
    }
}
