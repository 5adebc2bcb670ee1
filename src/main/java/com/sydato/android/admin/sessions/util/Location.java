package com.sydato.android.admin.sessions.util;

import com.google.gson.annotations.SerializedName;
import com.sydato.android.rest.model.TranslatableField;

/**
 * A place of a guide that sessions are held in.
 */
public class Location {

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private TranslatableField name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public TranslatableField getName() {
        return name;
    }

    public void setName(TranslatableField name) {
        this.name = name;
    }

    /**
     * The name, as a list of locations shows it.
     */
    @Override
    public String toString() {
        return name != null ? name.getWithDefaultLocale() : "";
    }
}
