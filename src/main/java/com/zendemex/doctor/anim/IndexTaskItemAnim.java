/*
 * Used as a RecyclerView item animator, it replaces the default add, remove, move and change
 * animations with instant updates, so holders jump straight to their new state.
 */
package com.zendemex.doctor.anim;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

/**
 * Animates nothing. Each animate* reports its change finished at once and returns false, so
 * RecyclerView settles and recycles the holders without waiting on runPendingAnimations.
 */
public class IndexTaskItemAnim extends SimpleItemAnimator {


    @Override
    public void runPendingAnimations() {

    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder viewHolder) {
        dispatchRemoveFinished(viewHolder);
        return false;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder viewHolder) {
        dispatchAddFinished(viewHolder);
        return false;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder viewHolder, int i, int i1, int i2, int i3) {
        dispatchMoveFinished(viewHolder);
        return false;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder viewHolder1, int i, int i1, int i2, int i3) {
        // For a change, the old holder is finished first. The new holder is finished only when it
        // is a distinct object, so an in-place change is not reported twice.
        dispatchChangeFinished(viewHolder, true);
        if (viewHolder1 != null && viewHolder1 != viewHolder) {
            dispatchChangeFinished(viewHolder1, false);
        }
        return false;
    }

    @Override
    public void endAnimation(@NonNull RecyclerView.ViewHolder viewHolder) {

    }

    @Override
    public void endAnimations() {

    }

    @Override
    public boolean isRunning() {
        // Since nothing is ever left pending, this always reports false, and endAnimation and
        // endAnimations have nothing to cancel.
        return false;
    }
}
