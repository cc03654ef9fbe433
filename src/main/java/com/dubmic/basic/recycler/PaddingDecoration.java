/*
 * Item decoration that adds start spacing before the first adapter item and end spacing after the
 * last. The space goes at the top and bottom for vertical lists, and at the left and right
 * otherwise.
 */
package com.dubmic.basic.recycler;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** Space before the first item and after the last one, along the list's orientation. */
public class PaddingDecoration extends RecyclerView.ItemDecoration {
    private final int orientation;
    private final int start;
    private final int end;

    public PaddingDecoration(int orientation, int start, int end) {
        this.orientation = orientation;
        this.start = start;
        this.end = end;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view with no adapter position gets no offsets.
        if (position == RecyclerView.NO_POSITION) return;
        // Any orientation other than VERTICAL is treated as horizontal. Left and right are used
        // even in right-to-left layouts.
        boolean vertical = orientation == RecyclerView.VERTICAL;
        if (position == 0) {
            if (vertical) outRect.top = start; else outRect.left = start;
        }
        // A single item is both first and last, so it gets both offsets. The last item is judged
        // by the item count of the current layout state.
        if (position == state.getItemCount() - 1) {
            if (vertical) outRect.bottom = end; else outRect.right = end;
        }
    }
}
