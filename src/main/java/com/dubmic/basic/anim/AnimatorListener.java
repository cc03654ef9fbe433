/*
 * Gives empty bodies to all four Animator.AnimatorListener callbacks, so a subclass overrides only
 * the ones it needs.
 */
package com.dubmic.basic.anim;

import android.animation.Animator;

/** An Animator.AnimatorListener to override only the callbacks needed. */
public abstract class AnimatorListener implements Animator.AnimatorListener {
    @Override
    public void onAnimationStart(Animator animation) {
    }

    /**
     * Also runs after a cancel, because Animator calls onAnimationEnd after onAnimationCancel.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
