/*
 * Copies each entry of a string map into a new JSON object, one string property per key.
 */
package com.sydato.android.rest.util;

import com.google.gson.JsonObject;

import java.util.Map;

public class RestUtil {

    public static JsonObject jsonObjectFromMap(Map<String, String> map) {
        JsonObject json = new JsonObject();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // A null value becomes a JSON null property.
            json.addProperty(entry.getKey(), entry.getValue());
        }
        return json;
    }
}
