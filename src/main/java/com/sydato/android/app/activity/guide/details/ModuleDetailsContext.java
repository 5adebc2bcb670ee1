package com.sydato.android.app.activity.guide.details;

import android.content.Context;

import com.sydato.android.guide.Guide;

/**
 * The details of one item of a guide module.
 */
public abstract class ModuleDetailsContext<T> extends DetailsContext {

    /**
     * This is the item the page shows. On a guide page it is the guide itself.
     */
    public final T module;

    protected ModuleDetailsContext(Context activity, Guide guide, T module) {
        super(activity, guide);
        this.module = module;
    }
}
