/*
 * Chat room message list that passes its construction through to AtlasMessagesList unchanged.
 */
package com.sydato.android.app.activity.messaging;

import android.content.Context;
import android.util.AttributeSet;

import com.calroto.atlas.AtlasMessagesList;

/**
 * The messages of the chat room.
 */
public class GuidebookAtlasMessagesList extends AtlasMessagesList {

    public GuidebookAtlasMessagesList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
