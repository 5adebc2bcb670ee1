package com.sydato.android.model;

/**
 * A section of a day's sessions: its title and an id that rows of the same section share.
 */
public class Header {

    /**
     * Rows whose ids are equal are grouped under one section.
     */
    public final String text;
    public final long id;

    public Header(String text, long id) {
        this.text = text;
        this.id = id;
    }
}
