/*
 * Item decoration that puts space before every item except the first, so n items get n - 1 gaps.
 * The space goes at the top for vertical lists and at the left otherwise.
 */
package com.dubmic.basic.recycler;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** Space between neighbouring items, along the list's orientation. */
public class SpacesDecoration extends RecyclerView.ItemDecoration {
    private final int orientation;
    private final int space;

    public SpacesDecoration(int orientation, int space) {
        this.orientation = orientation;
        this.space = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Position 0 and NO_POSITION (-1) both meet <= 0 and get no offset.
        if (parent.getChildAdapterPosition(view) <= 0) return;
        if (orientation == RecyclerView.VERTICAL) outRect.top = space; else outRect.left = space;
    }
}
