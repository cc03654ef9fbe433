/*
 * LinearLayoutManager whose layout pass catches an IndexOutOfBoundsException from the superclass
 * and logs it instead of letting it crash the app.
 */
package com.dubmic.basic.recycler;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

/** androidx's LinearLayoutManager that survives a layout pass racing an adapter change instead of crashing. */
public class LinearLayoutManager extends androidx.recyclerview.widget.LinearLayoutManager {
    public LinearLayoutManager(Context context) {
        super(context);
    }

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // When the superclass throws, that pass ends early. The exception and its stack trace
            // go to the app Log at error priority.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            com.dubmic.basic.log.Log.e("LinearLayoutManager", "layout skipped", e);
        }
    }
}
