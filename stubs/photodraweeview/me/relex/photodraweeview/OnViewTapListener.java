// Stand-in for the PhotoDraweeView library, which no registry serves: told of a single tap on the view.
package me.relex.photodraweeview;

import android.view.View;

public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
