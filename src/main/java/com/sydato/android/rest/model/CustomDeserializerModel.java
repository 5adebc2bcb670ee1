package com.sydato.android.rest.model;

import com.google.gson.Gson;

/**
 * A model whose JSON needs its own Gson to be read, such as a list of cards of several classes.
 */
public interface CustomDeserializerModel {
    /**
     * Returns the Gson that should parse this model's JSON, with its adapters registered.
     */
    Gson getGson();
}
