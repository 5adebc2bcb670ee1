package com.sydato.android.util;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.util.Property;
import android.view.View;

public class AnimationUtil {

    /**
     * Moves the view by the distance along the property while it tilts by the given degrees.
     */
    public static void translateWithTilt(View view, Property<View, Float> property, int distance, int duration, int tilt) {
        AnimatorSet set = new AnimatorSet();
        // Both animators start from zero, so the view snaps back to its resting place and angle
        // before moving, and both share one duration.
        set.playTogether(ObjectAnimator.ofFloat(view, property, 0, distance),
                ObjectAnimator.ofFloat(view, View.ROTATION, 0, tilt));
        set.setDuration(duration);
        set.start();
    }
}
