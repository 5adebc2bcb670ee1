/*
 * Details context for the guide's own page. The guide serves as both the guide and the module, its
 * type is "guide", and it has no image.
 */
package com.sydato.android.app.activity.guide.details.guide;

import android.content.Context;

import com.sydato.android.app.activity.guide.details.ModuleDetailsContext;
import com.sydato.android.guide.Guide;

public class GuideDetailsContext extends ModuleDetailsContext<Guide> {

    public GuideDetailsContext(Context activity, Guide guide) {
        // The guide is passed twice, so module and guide are the same object.
        super(activity, guide, guide);
    }

    @Override
    public String getTitle() {
        return guide.getName();
    }

    @Override
    public String getImage() {
        // The guide page never shows a header image.
        return null;
    }

    @Override
    public String getType() {
        return "guide";
    }

    @Override
    public long getId() {
        return guide.getId();
    }
}
