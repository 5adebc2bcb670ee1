package com.sydato.android.rest.model;

import com.google.gson.Gson;

/**
 * A model whose JSON needs its own Gson to be written.
 */
public interface CustomSerializerModel {
    /**
     * Returns the Gson that should write this model, with its adapters registered.
     */
    Gson getGson();
}
