/*
 * Builds view animators on alpha or vertical translation with a set duration; the caller starts
 * them.
 */
package com.dubmic.basic.anim;

import android.animation.ObjectAnimator;
import android.view.View;

/** Builds (does not start) common view animators. */
public class AnimUtil {
    /**
     * The values are keyframes; with a single value the animation runs from the property's current
     * value to it.
     */
    public static ObjectAnimator alpha(View view, long duration, float... values) {
        return ObjectAnimator.ofFloat(view, View.ALPHA, values).setDuration(duration);
    }

    public static ObjectAnimator translationY(View view, long duration, float... values) {
        return ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, values).setDuration(duration);
    }
}
